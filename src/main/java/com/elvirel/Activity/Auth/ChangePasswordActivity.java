/*
 * Lets a signed-in user either change their password using old, new and confirm fields, or set a
 * new password using only the new and confirm fields; the NewPassword boolean extra picks the
 * mode. initViews reads that mode and wires the button and touch handlers, and onClick hides the
 * keyboard and sends control to submitChangePassword or submitNewPassword. Each submit validates
 * the form, shows a blocking dialog, and sends an AES-encrypted JSON payload with the stored auth
 * token through ApiRequest, then handles the callback on the UI thread. On status 1 the new
 * password is saved to preferences and the screen closes; otherwise an alert explains the failure.
 * onDestroy cancels any request still running.
 */
package com.elvirel.Activity.Auth;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.elvirel.Model.Common.ResponseDefault;
import com.elvirel.R;
import com.elvirel.Services.network.ApiRequest;
import com.elvirel.Util.Common.AesCipher;
import com.elvirel.Util.Common.ElvirelApplication;
import com.elvirel.Util.Common.AppPreferences;
import com.elvirel.Util.Common.CommonUtils;
import com.elvirel.Util.Common.LoadingDialog;
import com.elvirel.Util.Common.RequestManager;
import com.elvirel.listeners.ApiCallback;

import org.json.JSONObject;

public class ChangePasswordActivity extends AppCompatActivity implements View.OnClickListener, View.OnTouchListener {

    // Static
    private final static String TAG = ChangePasswordActivity.class.getSimpleName();

    /**
     * In new-password mode this field is hidden and never validated.
     */
    private EditText oldPasswordInput;
    private EditText newPasswordInput;
    private EditText confirmPasswordInput;

    /**
     * Cache database handed to each ApiRequest.
     */
    private RequestManager appInfo;
    private LoadingDialog progressDialog;
    private AppPreferences userSession;

    /**
     * Holds the latest request so callbacks can check isCanceled and cancelRequest can stop it.
     * Each submit replaces it.
     */
    private ApiRequest apiRequest;
    /**
     * Set once from the intent in readIntentMode. It decides which submit method, and therefore
     * which validations, onClick runs.
     */
    private boolean isNewPasswordMode;

    private void initViews() {
        try {
            android.support.v7.widget.Toolbar toolbar = (android.support.v7.widget.Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            ElvirelApplication application = (ElvirelApplication) getApplication();
            userSession = application.getPreferences();
            appInfo = application.getCacheDatabase();

            progressDialog = new LoadingDialog(this);
            progressDialog.setCancelable(false);

            oldPasswordInput = (EditText) findViewById(R.id.edt_auth_oldpassword);
            newPasswordInput = (EditText) findViewById(R.id.edt_auth_newpassword);
            confirmPasswordInput = (EditText) findViewById(R.id.edt_auth_confirmpassword);

            oldPasswordInput.setTypeface(Typeface.DEFAULT);
            newPasswordInput.setTypeface(Typeface.DEFAULT);
            confirmPasswordInput.setTypeface(Typeface.DEFAULT);

            // Touching the scroll area hides the keyboard. onTouch returns false, so the touch
            // still reaches the scroll view.
            findViewById(R.id.scr_auth_changepassword).setOnTouchListener(this);

            findViewById(R.id.btn_auth_changepassword).setOnClickListener(this);

            // Must run after the views are bound, because it hides the old-password field and
            // relabels the button.
            readIntentMode();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void readIntentMode() {
        try {
            Intent intent = getIntent();
            if (intent != null) {

                // A missing extra defaults to false, which means change-password mode.
                isNewPasswordMode = intent.getBooleanExtra("NewPassword", false);
                if (isNewPasswordMode) {
                    setTitle(getResources().getString(R.string.menu_account_new_password));

                    findViewById(R.id.edt_auth_oldpassword).setVisibility(View.GONE);

                    Button sendButton = (Button) findViewById(R.id.btn_auth_changepassword);
                    sendButton.setText("SET");
                } else {
                    setTitle(getResources().getString(R.string.menu_account_password));
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void hideKeyboard() {
        try {
            InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);

            // Uses the root view's window token, so the keyboard is hidden whichever field has
            // focus.
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getRootView().getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void submitChangePassword() {
        // Each validator shows its own alert, and nothing is sent unless all of them pass.
        if (validateChangeForm() == true) {

            String payload = "";

            // Show Dialog
            progressDialog.show();

            // Payload, passwords are encrypted before sending
            try {
                JSONObject jRoot = new JSONObject();

                // Both passwords are trimmed before encryption, matching the trimmed values the
                // validators checked and the value stored on success.
                jRoot.put("OldPassword", AesCipher.encrypt(oldPasswordInput.getText().toString().trim(), "ENCRYPTION_KEY_PLACEHOLDER"));
                jRoot.put("NewPassword", AesCipher.encrypt(newPasswordInput.getText().toString().trim(), "ENCRYPTION_KEY_PLACEHOLDER"));

                payload = jRoot.toString();

            } catch (Exception e) {
                e.printStackTrace();
            }

            // API Call
            apiRequest = new ApiRequest("api/accounts/ChangeUserPassword", userSession.getUserAuthToken(), payload, appInfo, TAG, ResponseDefault.class, new ApiCallback() {
                @Override
                public void onError(final CommonUtils.ResultStatus status) {
                    if (!apiRequest.isCanceled()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Cancel Dialog
                                progressDialog.cancel();

                                // Error Response
                                String message = "";
                                // CONNECTION and AUTH_ERROR get their own messages. Every other
                                // status falls back to the generic change-failed text.
                                if (status.equals(CommonUtils.ResultStatus.CONNECTION))
                                    message = getResources().getString(R.string.error_connection);
                                else if (status.equals(CommonUtils.ResultStatus.AUTH_ERROR))
                                    message = getResources().getString(R.string.error_auth);
                                else
                                    message = getResources().getString(R.string.error_passwordchangefailed);
                                CommonUtils.showAlertDialog(ChangePasswordActivity.this, message, true);
                            }
                        });
                    }
                }

                @Override
                public void onSuccess(final Object response) {
                    // A server status of 1 means success: the trimmed new password is stored so
                    // the saved session matches, and the screen closes. Any other status shows the
                    // server's own message in an alert.
                    if (!apiRequest.isCanceled()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Profile Response
                                ResponseDefault rd = (ResponseDefault) response;
                                // Cancel Dialog
                                progressDialog.cancel();

                                // Result Message
                                if (rd.getStatus() == 1) {
                                    // Set new password
                                    userSession.setUserPassword(newPasswordInput.getText().toString().trim());
                                    // Finish
                                    onBackPressed();
                                } else {
                                    // Result
                                    CommonUtils.showAlertDialog(ChangePasswordActivity.this, rd.getMessage(), true);
                                }
                            }

                        });
                    }
                }
            });
        }
    }

    /**
     * Short-circuit order is old, then new, then confirm, so only the first problem is reported.
     * Example: an empty old password together with a 3-character new one reports only the empty
     * old password.
     */
    private boolean validateChangeForm() {
        return validateOldPassword() && validateNewPassword() && validateConfirmPassword();
    }

    private boolean validateOldPassword() {
        if (oldPasswordInput.getText().toString().trim().isEmpty()) {
            CommonUtils.showAlertDialog(this, getResources().getString(R.string.error_passwordoldempty), true);
            return false;
        }
        return true;
    }

    /**
     * Length is measured after trimming, so "  abc12  " counts as 5 characters and fails the
     * 6-character minimum.
     */
    private boolean validateNewPassword() {
        if (newPasswordInput.getText().toString().trim().isEmpty()) {
            CommonUtils.showAlertDialog(this, getResources().getString(R.string.error_passwordnewempty), true);
            return false;
        } else if (newPasswordInput.getText().toString().trim().length() < 6) {
            CommonUtils.showAlertDialog(this, getResources().getString(R.string.error_passwordlength), true);
            return false;
        }
        return true;
    }

    private boolean validateConfirmPassword() {
        if (confirmPasswordInput.getText().toString().trim().isEmpty()) {
            CommonUtils.showAlertDialog(this, getResources().getString(R.string.error_passwordconfirmempty), true);
            return false;
        } else if (newPasswordInput.getText().toString().trim().equals(confirmPasswordInput.getText().toString().trim()) == false) {
            CommonUtils.showAlertDialog(this, getResources().getString(R.string.error_passwordunmatch), true);
            return false;
        }
        return true;
    }

    /**
     * Follows the same flow as submitChangePassword, but sends only NewPassword to a different
     * endpoint and validates with validateNewForm, which skips the hidden old-password field.
     */
    private void submitNewPassword() {
        if (validateNewForm() == true) {

            String payload = "";

            // Show Dialog
            progressDialog.show();

            // Payload, password is encrypted before sending
            try {
                JSONObject jRoot = new JSONObject();

                jRoot.put("NewPassword", AesCipher.encrypt(newPasswordInput.getText().toString().trim(), "ENCRYPTION_KEY_PLACEHOLDER"));

                payload = jRoot.toString();

            } catch (Exception e) {
                e.printStackTrace();
            }

            // API Call
            apiRequest = new ApiRequest("api/accounts/SetNewPassword", userSession.getUserAuthToken(), payload, appInfo, TAG, ResponseDefault.class, new ApiCallback() {
                @Override
                public void onError(final CommonUtils.ResultStatus status) {
                    // Error mapping matches the change flow except that the fallback text is the
                    // new-password failure message.
                    if (!apiRequest.isCanceled()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Cancel Dialog
                                progressDialog.cancel();

                                // Error Response
                                String message = "";
                                if (status.equals(CommonUtils.ResultStatus.CONNECTION))
                                    message = getResources().getString(R.string.error_connection);
                                else if (status.equals(CommonUtils.ResultStatus.AUTH_ERROR))
                                    message = getResources().getString(R.string.error_auth);
                                else
                                    message = getResources().getString(R.string.error_newpasswordfailed);
                                CommonUtils.showAlertDialog(ChangePasswordActivity.this, message, true);
                            }
                        });
                    }
                }

                @Override
                public void onSuccess(final Object response) {
                    // As in the change flow, status 1 stores the trimmed new password and closes
                    // the screen; otherwise the server's message is shown.
                    if (!apiRequest.isCanceled()) {
                        ChangePasswordActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Profile Response
                                ResponseDefault rd = (ResponseDefault) response;
                                // Cancel Dialog
                                progressDialog.cancel();

                                // Result Message
                                if (rd.getStatus() == 1) {
                                    // Set new password
                                    userSession.setUserPassword(newPasswordInput.getText().toString().trim());
                                    // Finish
                                    onBackPressed();
                                } else {
                                    CommonUtils.showAlertDialog(ChangePasswordActivity.this, rd.getMessage(), true);
                                }
                            }
                        });
                    }
                }

            });

        }
    }

    /**
     * The old password is not checked here because its field is hidden in this mode.
     */
    private boolean validateNewForm() {
        return validateNewPassword() && validateConfirmPassword();
    }

    /**
     * Dismisses the dialog so it does not outlive the activity. The request is cancelled only if
     * one was started, and its callbacks then skip their UI work.
     */
    private void cancelRequest() {
        progressDialog.dismiss();
        if (apiRequest != null)
            apiRequest.cancel();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
        this.finish();
    }

    @Override
    public void onClick(View v) {
        // Hide Keyboard
        hideKeyboard();
        // The mode was fixed in readIntentMode, so the same button drives either endpoint.
        if (isNewPasswordMode)
            submitNewPassword();
        else
            submitChangePassword();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_auth_change_password);

        initViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here keeps a late response from touching the views of a destroyed activity.
        cancelRequest();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home)
            onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        hideKeyboard();
        // Returns false so the event is not consumed and scrolling still works.
        return false;
    }
}
