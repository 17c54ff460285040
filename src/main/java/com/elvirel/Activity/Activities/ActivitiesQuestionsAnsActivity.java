/*
 * Lets the user answer the booking questions passed in the "Questions" intent extra and returns
 * them, with the answers updated, as the result of this activity. loadQuestions reads the list and
 * populateQuestions adds one editable row per question, skipping code "PAX NAME" and prefilling
 * any existing answer. On save, submitAnswers copies each row's text back into its matching
 * question, sets RESULT_OK with the list under the same key, and closes the screen. Touching the
 * scroll view or pressing save hides the soft keyboard.
 */
package com.elvirel.Activity.Activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvirel.Model.Activities.ResponseSell;
import com.elvirel.R;

import java.io.Serializable;
import java.util.List;

public class ActivitiesQuestionsAnsActivity extends AppCompatActivity implements View.OnClickListener, View.OnTouchListener {

    /**
     * Question list received from the caller; answers are written into these same objects and the
     * list is sent back.
     */
    private List<ResponseSell.Questions> questions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activities_questions_ans);
        setupToolbar();
    }

    private void setupToolbar() {

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("More Information");
        findViewById(R.id.btn_activities_questions_save).setOnClickListener(this);
        findViewById(R.id.scr_activities_questions).setOnTouchListener(this);
        loadQuestions();
    }

    @SuppressWarnings("unchecked")
    private void loadQuestions() {

        try {
            Intent intent = getIntent();
            if (intent != null) {
                questions = (List<ResponseSell.Questions>) intent.getSerializableExtra("Questions");

                populateQuestions();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Each row shows the question text with only its first character left as given and the rest in
     * lowercase, e.g. "PICKUP HOTEL" becomes "Pickup hotel".
     */
    private void populateQuestions() {

        for (int i = 0; i < questions.size(); i++) {

            if(!questions.get(i).getcode().equals("PAX NAME")) {
                LinearLayout questionItem = (LinearLayout) View.inflate(this, R.layout.list_item_activities_questions_ans, null);
                TextView edt_list_questions_ans = (TextView) questionItem.findViewById(R.id.txt_list_questions);
                EditText edt_questions_ans = (EditText) questionItem.findViewById(R.id.edt_list_questions_ans);
                String text = questions.get(i).gettext().trim();
                edt_list_questions_ans.setText(text.substring(0, 1) + text.substring(1).toLowerCase());
                String ans = questions.get(i).getanswer();
                if (ans != null && !ans.isEmpty())
                    edt_questions_ans.setText(ans.trim());
                // Rows are added in question order, and submitAnswers relies on that order to
                // match rows back to questions.
                LinearLayout li_questions = (LinearLayout) findViewById(R.id.li_scr_activities_questions);
                li_questions.addView(questionItem);
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home)
            onBackPressed();
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onClick(View view) {

        hideKeyboard();
        submitAnswers();
    }

    private void submitAnswers() {

        LinearLayout li_questions = (LinearLayout) findViewById(R.id.li_scr_activities_questions);

        // Rows exist only for questions other than "PAX NAME", so those are skipped when matching rows to questions
        int questionIndex = 0;
        // Example: questions [A, PAX NAME, B] give rows [A, B]; row 0 writes into index 0, and for
        // row 1 the while loop steps past index 1 so the answer goes to index 2.
        for (int i = 0; i < li_questions.getChildCount(); i++) {
            while (this.questions.get(questionIndex).getcode().equals("PAX NAME"))
                questionIndex++;
            View questionView = li_questions.getChildAt(i);
            EditText edt_question = (EditText) questionView.findViewById(R.id.edt_list_questions_ans);
            this.questions.get(questionIndex++).setanswer(edt_question.getText().toString().trim());
        }

        // The whole list goes back under the "Questions" key, including the "PAX NAME" entries,
        // which are left untouched.
        Intent intent = new Intent();
        intent.putExtra("Questions", (Serializable) questions);
        setResult(RESULT_OK, intent);
        // setResult must come before this call, because closing the activity delivers whatever
        // result is set at that moment.
        onBackPressed();
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        hideKeyboard();
        return false;
    }

    private void hideKeyboard() {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // Uses the decor root view's window token, so the keyboard closes whichever field has
            // focus; failures are only printed.
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getRootView().getWindowToken(), 0);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
