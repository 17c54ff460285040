/*
 * Shows a read-only profile card, either for another passenger using values passed in the intent,
 * or for the signed-in user using stored preferences. loadProfile picks the source by comparing
 * the Userid extra with the stored user id. For a passenger, the three detail rows are relabelled
 * as flight number, seat number and passenger type. The send button carries the passenger bundle
 * as its tag and opens UserMessageActivity to write to them, and a successful return from that
 * screen shows a toast.
 */
package com.elvirel.Activity.Auth;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.elvirel.Activity.Trips.UserMessageActivity;
import com.elvirel.R;
import com.elvirel.Util.Common.ElvirelApplication;
import com.elvirel.Util.Common.AppPreferences;
import com.elvirel.Util.Common.CommonUtils;
import com.elvirel.Util.Common.LoadingDialog;

public class UserProfileActivity extends AppCompatActivity implements View.OnClickListener {

    private AppPreferences userSession;
    private LoadingDialog progressDialog;

    private void initViews() {
        try {
            android.support.v7.widget.Toolbar toolbar = (android.support.v7.widget.Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            setTitle("Profile");

            userSession = ((ElvirelApplication) getApplication()).getPreferences();
            progressDialog = new LoadingDialog(this);
            progressDialog.setCancelable(false);

            // Send
            findViewById(R.id.btn_auth_userprofile_send).setOnClickListener(this);
            // Profile
            loadProfile();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Reuses the layout's email, mobile and balance rows for flight, seat and type by rewriting
     * their headers. The name puts the title first, followed by a space, only when a title exists:
     * "Mr", "Ann", "Lee" gives "Mr Ann Lee", and with no title it gives "Ann Lee".
     */
    private void showProfile(String userId, Bundle data) {
        // Obj
        String title = data.getString("Title");
        String firstname = data.getString("Firstname");
        String lastname = data.getString("Lastname");
        String flightNo = data.getString("Flightno");
        String seatNo = data.getString("Seatno");
        String type = data.getString("Type");

        // Send
        if (userId != null && !userId.isEmpty()) {
            findViewById(R.id.btn_auth_userprofile_send).setVisibility(View.VISIBLE);
            findViewById(R.id.view_shadow_top).setVisibility(View.VISIBLE);
        }

        // Username
        String username = (title != null && !title.isEmpty() ? title + " " : "") + firstname + " " + lastname;
        ((TextView) findViewById(R.id.txt_profile_username)).setText(username.trim());

        // Flightno
        ((TextView) findViewById(R.id.txt_profile_email_header)).setText("Flight Number");
        if (flightNo != null && !flightNo.isEmpty())
            ((TextView) findViewById(R.id.txt_profile_email)).setText(flightNo);
        else
            ((TextView) findViewById(R.id.txt_profile_email)).setText("-");

        // Seatno
        ((TextView) findViewById(R.id.txt_profile_mobile_header)).setText("Seat Number");
        // A seat of "0" counts as no seat and is shown as "-".
        if (seatNo != null && !seatNo.isEmpty() && !seatNo.trim().equals("0"))
            ((TextView) findViewById(R.id.txt_profile_mobile)).setText(seatNo.trim());
        else
            ((TextView) findViewById(R.id.txt_profile_mobile)).setText("-");

        ((TextView) findViewById(R.id.txt_profile_balance_header)).setText("Type");
        if (type != null && !type.isEmpty()) {
            // Maps passenger type codes ADT, CNN and INF to Adult, Child and Infant. Any other
            // code, or a missing type, shows "-".
            if (type.trim().equals("ADT"))
                ((TextView) findViewById(R.id.txt_profile_balance)).setText("Adult");
            else if (type.trim().equals("CNN"))
                ((TextView) findViewById(R.id.txt_profile_balance)).setText("Child");
            else if (type.trim().equals("INF"))
                ((TextView) findViewById(R.id.txt_profile_balance)).setText("Infant");
            else
                ((TextView) findViewById(R.id.txt_profile_balance)).setText("-");
        } else
            ((TextView) findViewById(R.id.txt_profile_balance)).setText("-");


        // The whole bundle is stored on the button's tag, so onClick can build the message intent
        // without keeping a field.
        findViewById(R.id.btn_auth_userprofile_send).setTag(data);
    }

    private void loadProfile() {
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            String userId = extras.getString("Userid");
            // A bundle with no Userid, or with another user's id, is shown as passed. If the id is
            // the signed-in user's own, the saved profile is shown instead, and the same happens
            // when there are no extras at all.
            if (userId == null || !userId.equals(userSession.getUserId()))
                showProfile(userId, extras);
            else
                showSavedProfile();
        } else
            showSavedProfile();
    }

    private void showSavedProfile() {
        // Username
        ((TextView) findViewById(R.id.txt_profile_username)).setText(userSession.getUserFirstName() + " " + userSession.getUserLastName());

        // Email
        if (userSession.getUserEmail() != null && !userSession.getUserEmail().isEmpty())
            ((TextView) findViewById(R.id.txt_profile_email)).setText(userSession.getUserEmail());
        else
            ((TextView) findViewById(R.id.txt_profile_email)).setText("-");

        // Mobile
        if (userSession.getUserPhoneNumber() != null && !userSession.getUserPhoneNumber().isEmpty())
            ((TextView) findViewById(R.id.txt_profile_mobile)).setText(userSession.getUserPhoneNumber());
        else
            ((TextView) findViewById(R.id.txt_profile_mobile)).setText("-");

        // Wallet Balance
        if (userSession.getWallet() != null && userSession.getWallet().size() > 0) {

            // Each wallet entry with a positive balance adds one line of currency symbol plus
            // formatted amount, and other entries are skipped. Example: balances of 10 and 0 give
            // a single line. If no entry is positive, the row shows the user's currency symbol
            // followed by 0.
            String formatedTotalBalance = "";
            for (int i = 0; i < userSession.getWallet().size(); i++) {

                // Current Balance
                if (userSession.getWallet().get(i).getBalanceAmount() > 0) {
                    formatedTotalBalance += CommonUtils.getCurrencySymbol(this, userSession.getWallet().get(i).getCurrencyAbbreviation())
                            + CommonUtils.formatAmount(String.valueOf(userSession.getWallet().get(i).getBalanceAmount())) + "\n";
                }
            }

            if (formatedTotalBalance.isEmpty())
                formatedTotalBalance = userSession.getUserCurrencySymbol() + "0";

            ((TextView) findViewById(R.id.txt_profile_balance)).setText(formatedTotalBalance.trim());
        } else
            ((TextView) findViewById(R.id.txt_profile_balance)).setText(userSession.getUserCurrencySymbol() + "0");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            // 100 is the request code onClick uses for the message screen.
            if (requestCode == 100) {
                Toast.makeText(this, "Message Send Successfully", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
        this.finish();
    }

    @Override
    public void onClick(View v) {
        // Reads the bundle that showProfile stored on the button and copies the passenger's fields
        // into the message intent. It marks this side as the sender and starts with an empty
        // message.
        Bundle data = (Bundle) v.getTag();
        Intent intent = new Intent(this, UserMessageActivity.class);
        intent.putExtra("isSender", true);
        intent.putExtra("Flightno", data.getString("Flightno"));
        intent.putExtra("Title", data.getString("Title"));
        intent.putExtra("Firstname", data.getString("Firstname"));
        intent.putExtra("Lastname", data.getString("Lastname"));
        intent.putExtra("Userid", data.getString("Userid"));
        intent.putExtra("Seatno", data.getString("Seatno"));
        intent.putExtra("Message", "");
        // Request code 100 lets onActivityResult recognise the result from the message screen.
        startActivityForResult(intent, 100);
        overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_auth_profile);

        initViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home)
            onBackPressed();
        return super.onOptionsItemSelected(item);
    }
}
