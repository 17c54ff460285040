/*
 * Moves an amount from the signed-in user's wallet into a sub-user's wallet. onCreate sets the
 * layout, setupViews wires the toolbar, the shared application objects and the listeners, and
 * readIntentExtras loads the caller's balance, ids and currency into fields. A click on the add
 * button runs validateAndSubmit, which checks the typed amount against that balance and then calls
 * submitAddMoney to post an "Add" operation. On server status 1, handleResult refreshes the user's
 * details and hands the amount back to the caller with RESULT_OK, and a notification request
 * follows with the same payload. onDestroy cancels a pending request so late callbacks leave the
 * UI alone.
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

public class UserAddMoneyActivity extends AppCompatActivity implements View.OnClickListener,View.OnTouchListener
{
    private static final String LOG_TAG = "UserAddMoneyActivity";

    /**
     * These shared objects are taken from the application in setupViews; they stay null if
     * setupViews throws before reaching them.
     */
    private AppPreferences session;
    private RequestManager requestHeaders;
    private DatabaseHelper userProfile;
    private LoadingDialog loadingDialog;

    /**
     * Holds the most recent transfer request, so releaseResources can cancel it and both callbacks
     * can check isCanceled before touching the UI.
     */
    private ApiRequest request;
    /**
     * balance is the caller's balance from the Userbalance extra (0 when absent) and caps the
     * transfer; amount is the last parsed input, which is sent to the server and returned to the
     * caller.
     */
    private double balance,amount;
    /**
     * Both are overwritten in readIntentExtras, and getStringExtra yields null when an extra is
     * missing, so these can end up null.
     */
    private String subUserId = "", corporateUserId = "";

    /**
     * Needs the layout already set by onCreate because it looks up views; any exception is printed
     * and the remaining steps are skipped.
     */
    private void setupViews()
    {
        try
        {
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            setTitle("Add Money");

            ElvirelApplication application = (ElvirelApplication) getApplication();
            session = application.getPreferences();
            requestHeaders = application.getCacheDatabase();
            userProfile = application.getDatabase();

            // Not cancellable, so the user cannot dismiss it mid-request; handleResult or the
            // error callback closes it.
            loadingDialog = new LoadingDialog(this);
            loadingDialog.setCancelable(false);

            findViewById(R.id.btn_addusers_addmoney).setOnClickListener(this);
            // Touching the scroll area hides the keyboard through onTouch.
            findViewById(R.id.scr_users_addmoney).setOnTouchListener(this);
        } catch (Exception ex)

        {
            ex.printStackTrace();
        }
    }

    /**
     * Runs on the UI thread for each successful response. Status 1 means the transfer went
     * through; any other status shows the server's message and keeps the screen open for another
     * try.
     */
    private void handleResult(ResponseDefault result)
    {
        loadingDialog.cancel();
        if (result.getStatus() == 1)
        {
            AuthService authService = new AuthService(this, session, requestHeaders, null, userProfile);
            authService.refreshUserDetails();

            // Reuses the launching intent as the result: Userbalance now carries the transferred
            // amount, which UserDetailsActivity adds to the sub-user's shown balance for request
            // code 100.
            Intent intent = getIntent();
            intent.putExtra("Userbalance", amount);
            setResult(RESULT_OK, intent);
            // Closes the screen with the back animation, delivering the result set above.
            onBackPressed();
        } else
        {
            CommonUtils.showAlertDialog(this, result.getMessage(), true);
        }
    }

    // Notification request whose responses are ignored
    private void sendEmailNotification(String jsonString)
    {
        try
        {
            // Both callbacks are empty, so success or failure of this request has no visible
            // effect.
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
     * Fills the header and balance views from the extras set by UserDetailsActivity.openAddMoney.
     * For a balance of 1500, the text passed to formatAmount is "1500.0", which is shown after the
     * currency symbol.
     */
    private void readIntentExtras()
    {
        try
        {
            Intent intent = getIntent();
            if (intent != null)
            {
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
     * Uses the root view's window token so the keyboard closes whichever field has focus; failures
     * are only printed.
     */
    private void hideKeyboard()

    {
        try
        {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(UserAddMoneyActivity.this.getWindow().getDecorView().getRootView().getWindowToken(), 0);
        } catch (Exception ex)

        {
            ex.printStackTrace();
        }
    }

    /**
     * The checks run in order: empty text, parse, positive value, within balance, and each failing
     * check shows its own alert. Whitespace-only input passes the isEmpty test but trims to an
     * empty string, which parseDouble rejects. With a balance of 500, an input of 600 is refused
     * and 500 is sent.
     */
    private void validateAndSubmit()

    {

        EditText editText = (EditText) findViewById(R.id.edt_addusers_addmoney);
        if (!editText.getText().toString().isEmpty())
        {
            try
            {
                // amount is written before the range checks, so it can hold a rejected value until
                // the next attempt.
                amount = Double.parseDouble(editText.getText().toString().trim());
            } catch (NumberFormatException ex)
            {
                CommonUtils.showAlertDialog(UserAddMoneyActivity.this, "Please enter a valid amount", true);
                return;
            }
            if (amount > 0)
            {
                if (balance >= amount)
                {
                    // Shown before the request starts; each response path closes it.
                    loadingDialog.show();
                    submitAddMoney();
                } else
                {
                    CommonUtils.showAlertDialog(UserAddMoneyActivity.this, "Transfer amount should be less than or equal to your present balance. Please add money to your wallet and try again", true);
                }
            } else
            {
                CommonUtils.showAlertDialog(UserAddMoneyActivity.this, "Transfer amount should be greater than 0", true);
            }
        } else
        {
            CommonUtils.showAlertDialog(UserAddMoneyActivity.this, "Please enter amount", true);
        }
    }

    /**
     * Builds the transfer payload and starts the request. json is final so the success callback
     * can send the identical payload as the notification.
     */
    private void submitAddMoney() {
        try {
            final JSONObject json = new JSONObject();
            json.put("OperationType", "Add");
            json.put("CorporateUserId", corporateUserId);
            json.put("SubUserId", subUserId);
            json.put("Amount", amount);

            request = new ApiRequest("api/AddRemoveCorporateSubUserWalletMoney", session.getUserAuthToken(), json.toString(), requestHeaders, LOG_TAG, ResponseDefault.class, new ApiCallback() {
                @Override
                public void onSuccess(final Object result) {
                    // Skips all UI work once releaseResources has cancelled the request.
                    if (!request.isCanceled()) {
                        // The response work moves to the UI thread because it touches dialogs,
                        // views and the activity result.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                handleResult((ResponseDefault) result);
                                // Sends the same payload as the transfer. It runs only when the
                                // server reports status 1.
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

                                // CONNECTION and AUTH_ERROR get their text from string resources;
                                // every other status keeps this default.
                                String strErrorMsg = "Money not added. Please try again";
                                if (result.equals(CommonUtils.ResultStatus.CONNECTION)) {
                                    strErrorMsg = getResources().getString(R.string.error_connection);
                                }
                                else if (result.equals(CommonUtils.ResultStatus.AUTH_ERROR)) {
                                    strErrorMsg = getResources().getString(R.string.error_auth);
                                }
                                CommonUtils.showAlertDialog(UserAddMoneyActivity.this, strErrorMsg, true);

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
     * Called from onDestroy. It dismisses the dialog so it does not outlive the window, and it
     * cancels the request so its callbacks return without doing anything.
     */
    private void releaseResources()
    {
        loadingDialog.dismiss();

        if (request != null)
        {
            request.cancel();
        }
    }

    /**
     * Used by the back key, the toolbar home button and a successful transfer; it swaps in the
     * closing animation.
     */
    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
        finish();
    }

    @Override
    public void onClick(View view)
    {
        // Any click hides the keyboard first.
        hideKeyboard();
        switch (view.getId())
        {
            case R.id.btn_addusers_addmoney:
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
        // The layout must be set before setupViews and readIntentExtras, because both look up
        // views.
        setContentView(R.layout.activity_users_add_money);
        setupViews();
        readIntentExtras();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Cancels a request still in flight when the screen goes away.
        releaseResources();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            // The toolbar up arrow behaves like the back key, with the same animation.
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
        // Returns false so the scroll view still receives the touch and keeps scrolling.
        return false;
    }
}
