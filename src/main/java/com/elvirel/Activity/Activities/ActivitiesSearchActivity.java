/*
 * onCreate reads the "type" extra once, fixes the mode, attaches the matching adapter to the list
 * and starts load. load posts one request whose endpoint and response class both follow the mode.
 * Results are moved to the UI thread and dropped once apiRequest is canceled. showList appends the
 * rows to the adapter's backing list and filters them by whatever is already typed, and
 * afterTextChanged refilters on every edit. A tap or the search key ends in finishWith, which
 * returns two extras and closes the screen.
 */
package com.elvirel.Activity.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvirel.Model.Activities.ResponseActivities;
import com.elvirel.Model.Activities.ResponseDestination;
import com.elvirel.R;
import com.elvirel.Services.network.ApiRequest;
import com.elvirel.Util.Common.AppPreferences;
import com.elvirel.Util.Common.CommonUtils;
import com.elvirel.Util.Common.ElvirelApplication;
import com.elvirel.activities.adapter.ActivityNameAdapter;
import com.elvirel.activities.adapter.DestinationAdapter;
import com.elvirel.listeners.ApiCallback;
import com.elvirel.listeners.ItemClickSupport;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks a destination (type "Anywhere": returns label and destcode) or an activity (type
 * "Anything": returns ActivityName and ActivityCode). The list is loaded once and filtered as the
 * user types; the search key on an activity query returns the typed name with an empty code.
 */
public class ActivitiesSearchActivity extends AppCompatActivity implements TextWatcher,
        TextView.OnEditorActionListener, ItemClickSupport.OnItemClickListener, View.OnClickListener {

    private static final String TAG = ActivitiesSearchActivity.class.getSimpleName();
    /**
     * Set once in onCreate; every later branch (adapter, endpoint, cast, result keys) follows it.
     */
    private boolean isDestination;
    private EditText searchField;
    private DestinationAdapter destinationAdapter;
    private ActivityNameAdapter nameAdapter;
    /**
     * The backing lists given to the adapters; showList appends to them, while clicks index the
     * adapter's own items list.
     */
    private final List<ResponseDestination.Data> destinations = new ArrayList<>();
    private final List<ResponseActivities.Data> names = new ArrayList<>();
    private AppPreferences session;
    /**
     * Replaced on each load; the callbacks check it for cancellation and onDestroy cancels it.
     */
    private ApiRequest apiRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activities_search);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(getIntent().getStringExtra("title"));
        // The literal is the receiver, so a missing "type" extra gives false (activity mode)
        // without a null check.
        isDestination = "Anywhere".equals(getIntent().getStringExtra("type"));
        session = ((ElvirelApplication) getApplication()).getPreferences();

        RecyclerView list = (RecyclerView) findViewById(R.id.Recycle_activities_search);
        list.setLayoutManager(new LinearLayoutManager(this));
        destinationAdapter = new DestinationAdapter(this, destinations);
        nameAdapter = new ActivityNameAdapter(this, names);
        // The cast gives both branches of the conditional a common adapter type.
        list.setAdapter(isDestination ? (RecyclerView.Adapter) destinationAdapter : nameAdapter);
        ItemClickSupport.addTo(list).setOnItemClickListener(this);

        searchField = (EditText) findViewById(R.id.edt_activities_search);
        searchField.setHint(getIntent().getStringExtra("title"));
        searchField.addTextChangedListener(this);
        searchField.setOnEditorActionListener(this);
        // The retry button is the only view given this click listener, so onClick always means
        // reload.
        findViewById(R.id.btn_error_retry).setOnClickListener(this);
        load();
    }

    /**
     * Hides any earlier error, shows the spinner and sends {"currency": <user currency>}; if
     * building that JSON throws, the body stays "" and the request is still sent.
     */
    private void load() {
        findViewById(R.id.layout_error).setVisibility(View.GONE);
        findViewById(R.id.layout_loading).setVisibility(View.VISIBLE);
        String body = "";
        try {
            body = new JSONObject().put("currency", session.getUserCurrency()).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Endpoint and response class switch together on isDestination, which is what lets
        // showList cast the response safely.
        apiRequest = new ApiRequest(isDestination ? "api/activity/destinations" : "api/activity/activitynames",
                session.getUserAuthToken(), body, ((ElvirelApplication) getApplication()).getCacheDatabase(), TAG,
                isDestination ? ResponseDestination.class : ResponseActivities.class, new ApiCallback() {
                    @Override
                    public void onSuccess(final Object response) {
                        // Callbacks hop to the UI thread with runOnUiThread and are skipped after
                        // cancel, so a response arriving after onDestroy touches no views.
                        if (!apiRequest.isCanceled()) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showList(response);
                                }
                            });
                        }
                    }

                    @Override
                    public void onError(final CommonUtils.ResultStatus status) {
                        if (!apiRequest.isCanceled()) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showError(status);
                                }
                            });
                        }
                    }
                });
    }

    /**
     * Shows rows or the empty-result error, then applies the current search text so anything typed
     * during loading already filters the list.
     */
    private void showList(Object response) {
        findViewById(R.id.layout_loading).setVisibility(View.GONE);
        List<?> data = isDestination ? ((ResponseDestination) response).getdata() : ((ResponseActivities) response).getdata();
        // A null or empty list is reported as NO_DATA, which also hides the retry button.
        if (data == null || data.isEmpty()) {
            showError(CommonUtils.ResultStatus.NO_DATA);
            return;
        }
        if (isDestination) {
            // addAll appends to what is already there; the list is empty here because a retry is
            // only offered after a failed load.
            destinations.addAll(((ResponseDestination) response).getdata());
            destinationAdapter.getFilter().filter(searchField.getText().toString());
        } else {
            names.addAll(((ResponseActivities) response).getdata());
            nameAdapter.getFilter().filter(searchField.getText().toString());
        }
    }

    /**
     * Maps the status to icon and message: CONNECTION gets the internet icon, NO_DATA, TIME_OUT
     * and CONNECTION get their own texts and anything else the generic one.
     */
    private void showError(CommonUtils.ResultStatus status) {
        findViewById(R.id.layout_loading).setVisibility(View.GONE);
        ((ImageView) findViewById(R.id.img_error_icon)).setImageResource(status == CommonUtils.ResultStatus.CONNECTION ? R.drawable.ic_error_internet : R.drawable.ic_error);
        ((TextView) findViewById(R.id.txt_error_message)).setText(getResources().getString(status == CommonUtils.ResultStatus.CONNECTION ? R.string.error_connection
                : status == CommonUtils.ResultStatus.NO_DATA ? R.string.error_activities_empty
                : status == CommonUtils.ResultStatus.TIME_OUT ? R.string.error_timeout : R.string.error_null));
        // For NO_DATA the retry button is hidden, so the error screen stays.
        findViewById(R.id.btn_error_retry).setVisibility(status == CommonUtils.ResultStatus.NO_DATA ? View.GONE : View.VISIBLE);
        findViewById(R.id.layout_error).setVisibility(View.VISIBLE);
    }

    /**
     * Puts both extras on a result intent with RESULT_OK, then leaves through onBackPressed so the
     * closing animation runs.
     */
    private void finishWith(String nameKey, String name, String codeKey, String code) {
        Intent data = new Intent();
        data.putExtra(nameKey, name);
        data.putExtra(codeKey, code);
        setResult(RESULT_OK, data);
        onBackPressed();
    }

    @Override
    public void onItemClick(RecyclerView recyclerView, int position, View v) {
        if (isDestination) {
            // The position indexes the adapter's items list, which is what the RecyclerView
            // displays, not the backing destinations list.
            ResponseDestination.Data item = destinationAdapter.items.get(position);
            finishWith("label", item.getlabel().trim(), "destcode", item.getdestcode());
        } else {
            ResponseActivities.Data item = nameAdapter.items.get(position);
            finishWith("ActivityName", item.getActivityName().trim(), "ActivityCode", item.getActivityCode());
        }
    }

    /**
     * Consumes only the search action in activity mode with non-blank text; e.g. "  kayak "
     * returns ActivityName "kayak" and ActivityCode "". Every other case returns false, leaving
     * the keyboard's default handling.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        String text = searchField.getText().toString().trim();
        if (actionId == EditorInfo.IME_ACTION_SEARCH && !isDestination && !text.isEmpty()) {
            finishWith("ActivityName", text, "ActivityCode", "");
            return true;
        }
        return false;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs after each edit, so the list always matches the full current text.
        if (isDestination)
            destinationAdapter.getFilter().filter(s.toString());
        else
            nameAdapter.getFilter().filter(s.toString());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void onClick(View v) {
        load();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Toolbar up arrow behaves like the back key; the event still goes to super.
        if (item.getItemId() == android.R.id.home)
            onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Applied after super.onBackPressed so this screen's exit uses the scale/translate pair.
        overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Canceling makes the isCanceled checks in the callbacks drop any late response.
        if (apiRequest != null)
            apiRequest.cancel();
    }
}
