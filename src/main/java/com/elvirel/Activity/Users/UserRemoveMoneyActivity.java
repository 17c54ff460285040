/*
 * Takes an amount back out of a sub-user's wallet, following the same path as the add-money
 * screen. onCreate sets the layout, setupViews wires the shared objects and listeners, and
 * readIntentExtras loads the sub-user's balance, ids and currency. validateAndSubmit caps the
 * amount at that balance, and submitRemoveMoney posts a "Remove" operation. On status 1,
 * handleResult refreshes the user's details and returns the amount to UserDetailsActivity with
 * RESULT_OK for request code 101, and a notification with the same payload follows. onDestroy
 * cancels a pending request.
 */
package com.elvirel.Activity.Users;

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
import android.widget.TextView;

import com.elvirel.Model.Common.ResponseDefault;
import com.elvirel.R;
import com.elvirel.Services.auth.AuthService;
import com.elvirel.Services.network.ApiRequest;
import com.elvirel.Util.Common.ElvirelApplication;
import com.elvirel.Util.Common.AppPreferences;
import com.elvirel.Util.Common.CommonUtils;
import com.elvirel.Util.Common.DatabaseHelper;
import com.elvirel.Util.Common.LoadingDialog;
import com.elvirel.Util.Common.RequestManager;
import com.elvirel.listeners.ApiCallback;

import org.json.JSONObject;

public class UserRemoveMoneyActivity extends AppCompatActivity implements View.OnClickListener,View.OnTouchListener
{
    private static final String LOG_TAG = "UserRemoveMoneyActivity";

    /**
     * Filled from the application in setupViews; left null if an earlier step there throws.
     */
    private AppPreferences session;
    private RequestManager requestHeaders;
    private DatabaseHelper userProfile;
    private LoadingDialog loadingDialog;

    /**
     * Held so releaseResources can cancel it; both callbacks check isCanceled before doing UI
     * work.
     */
    private ApiRequest request;
    /**
     * balance comes from the Userbalance extra, which UserDetailsActivity sets to the sub-user's
     * wallet balance (0 if missing); amount is the last parsed input.
     */
    private double balance,amount;
    /**
     * Replaced from the extras in readIntentExtras and sent as CorporateUserId and SubUserId.
     */
    private String subUserId = "", corporateUserId = "";

    /**
     * Must run after setContentView because it looks up views; an exception skips the remaining
     * wiring and is only printed.
     */
    private void setupViews()
    {
        try
        {
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            setTitle("Remove Money");

            ElvirelApplication application = (ElvirelApplication) getApplication();
            session = application.getPreferences();
            requestHeaders = application.getCacheDatabase();
            userProfile = application.getDatabase();

            // Not cancellable, so it stays up until handleResult or the error callback closes it.
            loadingDialog = new LoadingDialog(this);
            loadingDialog.setCancelable(false);

            findViewById(R.id.btn_addusers_removemoney).setOnClickListener(this);
            // Touching the scroll area hides the keyboard through onTouch.
            findViewById(R.id.scr_users_removemoney).setOnTouchListener(this);
        } catch (Exception ex)

        {
            ex.printStackTrace();
        }
    }

    /**
     * Runs on the UI thread after a response arrives. Status 1 closes the screen with a result;
     * any other status shows the server's message and leaves the form open.
     */
    private void handleResult(ResponseDefault result)
    {
        loadingDialog.cancel();
        if (result.getStatus() == 1)
        {
            AuthService authService = new AuthService(this, session, requestHeaders, null, userProfile);
            authService.refreshUserDetails();

            // Userbalance on the returned intent now holds the removed amount, which
            // UserDetailsActivity subtracts for request code 101.
            Intent intent = getIntent();
            intent.putExtra("Userbalance", amount);
            setResult(RESULT_OK, intent);
            onBackPressed();

        } else
        {
            CommonUtils.showAlertDialog(this, result.getMessage(), true);
        }
    }

    // Notification request whose responses are ignored
    private void sendEmailNotification(String jsonString) {
        try {
            // Both callbacks are empty, so the outcome of this request is never shown.
            new ApiRequest("EmailCorporateAddRemoveMoney", session.getUserAuthToken(), jsonString, requestHeaders, LOG_TAG, ResponseDefault.class, new ApiCallback() {
                @Override
                public void onSuccess(Object result)
                {

                }

                @Override
                public void onError(CommonUtils.ResultStatus status)
                {

                }
            });
        } catch (Exception ex)

        {
            ex.printStackTrace();
        }
    }

    /**
     * The header reuses the add-money balance message string followed by the role, which is "User"
     * when this screen is opened from UserDetailsActivity.
     */
    private void readIntentExtras() {
        try {
            Intent intent = getIntent();
            if (intent != null) {
                balance = intent.getDoubleExtra("Userbalance", 0);
                String role = intent.getStringExtra("UserRole");
                String currency = intent.getStringExtra("UserCurrency");
                subUserId = intent.getStringExtra("SubUserID");
                corporateUserId = intent.getStringExtra("CorporateUserID");

                TextView txtView = (TextView) findViewById(R.id.txt_addusers_balancemessage);
                txtView.setText(getResources().getString(R.string.users_addmoney_balancemessage) + " " + role);

                String balString = CommonUtils.formatAmount(String.valueOf(balance));
                txtView = (TextView) findViewById(R.id.txt_addusers_balance);
                txtView.setText(CommonUtils.getCurrencySymbol(this, currency) + balString);
            }
        } catch (Exception ex)

        {
            ex.printStackTrace();
        }
    }

    /**
     * Closes the keyboard using the root view's window token regardless of which field has focus.
     */
    private void hideKeyboard()
    {
        try
        {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(UserRemoveMoneyActivity.this.getWindow().getDecorView().getRootView().getWindowToken(), 0);
        } catch (Exception ex)

        {
            ex.printStackTrace();
        }
    }

    /**
     * Checks empty text, then parse, then a positive value, then the balance limit, showing a
     * separate alert for each failure. With a sub-user balance of 80, entering 100 shows the
     * balance alert and 80 is sent; 0 or a negative number gets the greater-than-0 alert.
     */
    private void validateAndSubmit()

    {
        EditText editText = (EditText) findViewById(R.id.edt_addusers_removemoney);
        if (!editText.getText().toString().isEmpty())
        {
            try
            {
                // Trimming happens only here, so whitespace-only text passes the isEmpty test and
                // then fails the parse.
                amount = Double.parseDouble(editText.getText().toString().trim());
            } catch (NumberFormatException ex)
            {
                CommonUtils.showAlertDialog(UserRemoveMoneyActivity.this, "Please enter a valid amount", true);
                return;
            }
            if (amount > 0)
            {
                if (balance >= amount)
                {
                    // Shown before the request starts; every response path closes it.
                    loadingDialog.show();
                    submitRemoveMoney();
                } else
                {
                    CommonUtils.showAlertDialog(UserRemoveMoneyActivity.this, "Remove amount should be less than or equal to your present balance.", true);
                }
            } else
            {
                CommonUtils.showAlertDialog(UserRemoveMoneyActivity.this, "Remove amount should be greater than 0", true);
            }
        } else
        {
            CommonUtils.showAlertDialog(UserRemoveMoneyActivity.this, "Please enter amount", true);
        }
    }

    /**
     * Builds the payload with OperationType "Remove" and starts the request; json is final so the
     * success callback can reuse it for the notification.
     */
    private void submitRemoveMoney() {
        try {
            final JSONObject json = new JSONObject();
            json.put("OperationType", "Remove");
            json.put("CorporateUserId", corporateUserId);
            json.put("SubUserId", subUserId);
            json.put("Amount", amount);

            request = new ApiRequest("api/AddRemoveCorporateSubUserWalletMoney", session.getUserAuthToken(), json.toString(), requestHeaders, LOG_TAG, ResponseDefault.class, new ApiCallback() {
                @Override
                public void onSuccess(final Object result) {
                    // Once releaseResources has cancelled the request, the response is dropped
                    // without touching the UI.
                    if (!request.isCanceled()) {
                        // Response handling runs on the UI thread because it changes dialogs,
                        // views and the activity result.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                handleResult((ResponseDefault) result);
                                // Sent with the transfer payload only when the server reports
                                // status 1.
                                if (((ResponseDefault) result).getStatus() == 1)
                                {
                                    sendEmailNotification(json.toString());
                                }
                            }
                        });
                    }
                }

                @Override
                public void onError(final CommonUtils.ResultStatus result) {
                    if (!request.isCanceled()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadingDialog.cancel();

                                // Only CONNECTION maps to a resource string here; every other
                                // status, AUTH_ERROR included, shows this default.
                                String strErrorMsg = "Money not remove. Please try again";
                                if (result.equals(CommonUtils.ResultStatus.CONNECTION)) {
                                    strErrorMsg = getResources().getString(R.string.error_connection);
                                }
                                CommonUtils.showAlertDialog(UserRemoveMoneyActivity.this, strErrorMsg, true);

                            }
                        });
                    }
                }
            });
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Runs from onDestroy: it closes the dialog with the window and cancels the request so its
     * callbacks do nothing.
     */
    private void releaseResources()
    {
        loadingDialog.dismiss();

        if (request != null) {
            request.cancel();
        }
    }

    @Override
    public void onBackPressed()
    {
        // Shared by the back key, the toolbar up arrow and a successful removal; it applies the
        // closing animation.
        super.onBackPressed();
        overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
        finish();
    }

    @Override
    public void onClick(View view)
    {
        // Hides the keyboard before handling any click.
        hideKeyboard();
        switch (view.getId())
        {
            case R.id.btn_addusers_removemoney:
                validateAndSubmit();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The layout is set first because setupViews and readIntentExtras both look up views.
        setContentView(R.layout.activity_users_remove_money);
        setupViews();
        readIntentExtras();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Stops a request still pending when the screen is destroyed.
        releaseResources();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                onBackPressed();
                break;

            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent)
    {
        hideKeyboard();
        // Returns false so the touch still reaches the scroll view.
        return false;
    }
}
