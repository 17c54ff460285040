/*
 * Runs a login screen with three routes: email and password, Facebook, and mobile number with a
 * one-time code. Clicks go through onClick to methods that validate fields, show the progress
 * dialog held by AuthTabActivity and pass credentials to AuthService, which reports back through
 * onResult because this fragment is its ResultListener. The mobile route first posts a generated
 * four-digit code with the number, then shows the code panel; the typed code is checked locally
 * against otpCode before a second request goes through AuthService. An SMS receiver, registered
 * when the view is first created, can fill in and verify the code by itself. The fields
 * countryCode, mobileNumber and otpCode carry state from the send step to the verify step, and the
 * toggle card's tag decides which form is shown next.
 */
package com.elvirel.Fragments.Signup;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.telephony.SmsMessage;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elvirel.Activity.Auth.AuthTabActivity;
import com.elvirel.Activity.Auth.ChangePasswordActivity;
import com.elvirel.Activity.Common.WebviewActivity;
import com.elvirel.Model.Auth.RequestLogin;
import com.elvirel.Model.Auth.ResponseProfile;
import com.elvirel.R;
import com.elvirel.Services.auth.AuthService;
import com.elvirel.Services.network.ApiRequest;
import com.elvirel.Services.network.NetworkUtil;
import com.elvirel.Util.Common.ElvirelApplication;
import com.elvirel.Util.Common.AppPreferences;
import com.elvirel.Util.Common.CommonUtils;
import com.elvirel.Util.Common.DatabaseHelper;
import com.elvirel.Util.Common.RequestManager;
import com.elvirel.listeners.ApiCallback;
import com.elvirel.listeners.ResultListener;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.regex.Pattern;

public class LoginFragment extends Fragment implements View.OnClickListener, View.OnFocusChangeListener, View.OnTouchListener, ResultListener {

    private static final String TAG = "a";

    /**
     * Holds the latest mobile-login request. Its callbacks read this field rather than the request
     * they were built for, so a resend replaces what they check. releaseResources cancels it, and
     * the callbacks then skip all UI work.
     */
    private ApiRequest currentRequest;
    private View rootView;
    private CardView otpToggleCard;
    private EditText countryCodeField;
    private TextView toggleText;
    /**
     * Country picker, built once in setupCountryPicker. It stays null if initViews throws before
     * that call, which is why onClick and onFocusChange check for null.
     */
    private AlertDialog dialog = null;

    private DatabaseHelper config;
    private AppPreferences session;
    private RequestManager apiClient;
    /**
     * Set to this in initViews and cleared on a successful result and in releaseResources.
     * onResult drops every result while it is null, so results that arrive after the first success
     * are ignored.
     */
    private ResultListener responseCallback;
    /**
     * Stays null until registerSmsReceiver runs. A non-null value means the receiver is
     * registered, and releaseResources unregisters it on that basis.
     */
    private BroadcastReceiver smsReceiver = null;
    private AuthService authService;

    /**
     * otpCode is replaced by a freshly generated code on each send and goes back to the fixed
     * default when the user switches to email. mobileNumber is only filled in when a code is sent.
     */
    private String countryCode = "91", mobileNumber = "", otpCode = "4455";

    /**
     * Builds a new session on every call. It activates and opens that session for reading when a
     * cached token was loaded or login UI is allowed; otherwise it returns null and leaves the
     * active session unchanged.
     */
    private static Session openFacebookSession(Activity activity, boolean allowLoginUI, Session.StatusCallback callback, List<String> permissions) {
        Session.OpenRequest request = new Session.OpenRequest(activity).setPermissions(permissions).setCallback(callback);
        Session session = new Session.Builder(activity).build();
        if (SessionState.CREATED_TOKEN_LOADED.equals(session.getState()) || allowLoginUI) {
            Session.setActiveSession(session);
            session.openForRead(request);
            return session;
        }
        return null;
    }

    /**
     * Pulls the shared database, preferences and request manager from the application and wires
     * every listener. The whole body sits in one try block, so a failure partway through leaves
     * the later listeners unset and the picker dialog null.
     */
    private void initViews() {
        try {
            ElvirelApplication app = (ElvirelApplication) getActivity().getApplication();
            this.config = app.getDatabase();
            this.session = app.getPreferences();
            this.apiClient = app.getCacheDatabase();
            this.responseCallback = this;
            // Passing this as the listener routes AuthService results to onResult below.
            this.authService = new AuthService(getActivity(), this.session, this.apiClient, this.responseCallback, this.config);

            this.countryCodeField = (EditText) this.rootView.findViewById(R.id.edt_login_countrycode);
            this.otpToggleCard = (CardView) this.rootView.findViewById(R.id.cardview_auth_userotplogin);
            this.toggleText = (TextView) this.rootView.findViewById(R.id.txt_auth_userotplogin);

            this.rootView.findViewById(R.id.scr_auth_userlogin).setOnTouchListener(this);

            this.rootView.findViewById(R.id.btn_auth_userlogin).setOnClickListener(this);
            this.rootView.findViewById(R.id.cardview_auth_userfblogin).setOnClickListener(this);
            this.rootView.findViewById(R.id.btn_auth_otpsend).setOnClickListener(this);
            this.rootView.findViewById(R.id.btn_auth_userloginotpverify).setOnClickListener(this);
            this.rootView.findViewById(R.id.txt_auth_userloginresendotp).setOnClickListener(this);

            this.otpToggleCard.setOnClickListener(this);

            this.countryCodeField.setOnClickListener(this);
            // With no key listener the field cannot be typed into, so the country code can only
            // change through the picker dialog, which opens on click or focus.
            this.countryCodeField.setKeyListener(null);
            this.countryCodeField.setOnFocusChangeListener(this);

            this.rootView.findViewById(R.id.txt_auth_userforgotpassword).setOnClickListener(this);

            EditText passwordField = (EditText) this.rootView.findViewById(R.id.edt_auth_userloginpassword);
            // Password input types can switch an EditText to a monospace face; this puts the
            // default typeface back.
            passwordField.setTypeface(Typeface.DEFAULT);

            setupCountryPicker();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the Graph API for the user's id and email. A null user cancels the progress dialog and
     * shows a login error. Otherwise the email and the Facebook id go to loginWithPassword, with
     * the id in the password position.
     */
    private void requestFacebookProfile(Session session) {
        try {
            Request request = Request.newMeRequest(session, new Request.GraphUserCallback() {
                @Override
                public void onCompleted(GraphUser user, Response response) {
                    if (user == null) {
                        AuthTabActivity.progressDialog.cancel();
                        CommonUtils.showAlertDialog(getActivity(), getResources().getString(R.string.error_loginfailed), true);
                        return;
                    }
                    String fbId = user.getId(), emailId = "";
                    try {
                        // If the email property is missing or the call throws, emailId stays empty
                        // and the login still goes ahead with the id.
                        emailId = user.getProperty("email").toString();
                    } catch (Exception e) {
                        //nothing to do
                    }
                    authService.loginWithPassword(emailId, fbId, false, false);
                }
            });
            // The progress dialog is shown before the async call so it covers the whole wait;
            // every failure path here cancels it again.
            AuthTabActivity.progressDialog.show();
            Bundle params = new Bundle();
            // The fields parameter limits the Graph response to the id and email the callback
            // reads.
            params.putString("fields", "id, email");
            request.setParameters(params);
            request.executeAsync();
        } catch (Exception e) {
            e.printStackTrace();
            AuthTabActivity.progressDialog.cancel();
            CommonUtils.showAlertDialog(getActivity(), getResources().getString(R.string.error_loginfailed), true);
        }
    }


    /**
     * Validates the number, makes a new code, and posts it with the number to
     * api/LoginViaContactNumber with IsSendOtp set to true. On status 1 a first send swaps the
     * number panel for the code panel. A resend leaves the panels as they are, because the code
     * panel is already showing.
     */
    private void requestMobileLogin(final boolean isResend) {
        if (validateMobile()) {
            AuthTabActivity.progressDialog.show();

            // Each send, resends included, replaces the code, so a code from an earlier message no
            // longer matches in verifyOtp or in the SMS receiver.
            otpCode = this.generateOtp();
            mobileNumber = ((EditText) this.rootView.findViewById(R.id.edt_login_userloginmobile)).getText().toString();

            RequestLogin model = new RequestLogin();
            model.setContactNumber(mobileNumber);
            model.setCountryCode(countryCode);
            model.setVerifyCode(otpCode);
            model.setDeviceType(1);
            model.setImeiNumber(this.session.getDeviceId());
            model.setDeviceRegId(this.session.getDeviceToken());
            model.setIsSendOtp(true);

            // serializeNulls writes null fields as JSON null instead of leaving them out, and
            // disableHtmlEscaping keeps characters such as < > = & literal in the body.
            Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
            String json = gson.toJson(model);

            // Both callbacks post their work with runOnUiThread before they touch the progress
            // dialog or any view.
            this.currentRequest = new ApiRequest("api/LoginViaContactNumber", this.session.getUserAuthToken(), json, this.apiClient, TAG, ResponseProfile.class, new ApiCallback() {
                @Override
                public void onError(CommonUtils.ResultStatus resultStatus) {
                    // Once releaseResources has cancelled the request, nothing is shown, so the
                    // callback does not reach for an activity the fragment may no longer have.
                    if (!currentRequest.isCanceled())
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                AuthTabActivity.progressDialog.cancel();
                                CommonUtils.showAlertDialog(getActivity(), getResources().getString(R.string.error_httpStatusError), true);
                            }
                        });
                }

                @Override
                public void onSuccess(final Object response) {
                    if (!currentRequest.isCanceled())
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                AuthTabActivity.progressDialog.cancel();
                                ResponseProfile mResponse = (ResponseProfile) response;
                                // Status 1 counts as success; any other status shows the server's
                                // message.
                                if (mResponse.getStatus() == 1) {
                                    if (!isResend) {
                                        hideMobileForm();
                                        showMobileOtp();
                                    }
                                } else {
                                    CommonUtils.showAlertDialog(getActivity(), mResponse.getMessage(), true);
                                }
                            }
                        });
                }
            });
        }
    }

    /**
     * Lists AuthTabActivity.countryNames, and the tapped index is looked up in countryCodes, so
     * both lists must share order and length. For example, tapping item 3 sets countryCode to
     * countryCodes.get(3), and the field shows "+" followed by that code.
     */
    private void setupCountryPicker() {
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setItems(AuthTabActivity.countryNames.toArray(new String[AuthTabActivity.countryNames.size()]), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                countryCode = AuthTabActivity.countryCodes.get(which);
                countryCodeField.setText("+" + countryCode);
                // dialog is the field assigned below; by the time a user can tap an item it
                // already holds this dialog.
                dialog.cancel();
            }
        });
        dialog = alert.create();
        ListView listView = dialog.getListView();
        // Gives each row a one-pixel light gray divider.
        listView.setDivider(new ColorDrawable(getResources().getColor(R.color.LigthGray)));
        listView.setDividerHeight(1);
    }

    /**
     * Registers the receiver only once, guarded by the null check, for the system SMS broadcast.
     */
    private void registerSmsReceiver() {
        try {
            if (smsReceiver == null) {
                smsReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        Bundle bundle = intent.getExtras();
                        if (bundle != null) {
                            // Only the first PDU of the pdus array is read, so for a message split
                            // into several parts only the first part's body is checked.
                            SmsMessage mSMS = SmsMessage.createFromPdu((byte[]) ((Object[]) bundle.get("pdus"))[0]);
                            String message = mSMS.getDisplayMessageBody(); // get body
                            // If the last word of the message is the sent code, fill it in and verify it
                            String verificationCode = message.substring(message.lastIndexOf(" ") + 1); //catch only OTP
                            // The match is against the current otpCode, so only the latest sent
                            // code fills the field and triggers verification.
                            if (verificationCode.equals(otpCode)) {
                                ((EditText) rootView.findViewById(R.id.edt_auth_userloginmobileotp)).setText(otpCode);
                                verifyOtp();
                            }
                        }
                    }
                };

                IntentFilter smsfilter = new IntentFilter();
                smsfilter.addAction("android.provider.Telephony.SMS_RECEIVED");
                getActivity().registerReceiver(smsReceiver, smsfilter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the soft keyboard using the decor view's window token. Exceptions, for example when
     * there is no activity, are printed and ignored.
     */
    private void hideKeyboard() {
        try {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getRootView().getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks for a network connection first; without one it only shows a connection error.
     */
    private void facebookLogin() {
        if (NetworkUtil.isNetworkAvailable(getActivity())) {
            List<String> permissions = new ArrayList<String>();
            permissions.add("email");
            // Because allowLoginUI is true, a session is always opened here, so the return value
            // is not needed. The status callback only starts the profile request once the session
            // reports it is open.
            openFacebookSession(getActivity(), true, new Session.StatusCallback() {
                @Override
                public void call(Session session, SessionState sessionState, Exception e) {
                    if (session.isOpened()) {
                        requestFacebookProfile(session);
                    }
                }
            }, permissions);
        } else {
            CommonUtils.showAlertDialog(getActivity(), getResources().getString(R.string.error_connection), true);
        }
    }

    /**
     * Both values are trimmed before they are sent. The result arrives through onResult, which
     * cancels the progress dialog.
     */
    private void loginWithEmail() {
        if (this.validateEmailLogin()) {
            AuthTabActivity.progressDialog.show();
            String emailId = ((EditText) this.rootView.findViewById(R.id.edt_auth_userloginemail)).getText().toString().trim();
            String password = ((EditText) this.rootView.findViewById(R.id.edt_auth_userloginpassword)).getText().toString().trim();
            this.authService.loginWithPassword(emailId, password, false, false);
        }
    }

    /**
     * The && short-circuits, so the password is only checked after the email passes, and at most
     * one alert is shown.
     */
    private boolean validateEmailLogin() {
        return this.validateEmail() && this.validatePassword();
    }

    private boolean validateEmail() {
        EditText emailField = (EditText) this.rootView.findViewById(R.id.edt_auth_userloginemail);
        // Check for a valid email address.
        if (emailField.getText().toString().isEmpty()) {
            CommonUtils.showAlertDialog(getActivity(), getResources().getString(R.string.error_emailempty), true);
            return false;
        } else if (!Pattern.matches("^[_A-Za-z0-9\\+]+(\\.[_A-Za-z0-9]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$", emailField.getText().toString())) {
            CommonUtils.showAlertDialog(getActivity(), getResources().getString(R.string.error_emailinvalid), true);
            return false;
        }
        return true;
    }

    private boolean validatePassword() {
        EditText passwordField = (EditText) this.rootView.findViewById(R.id.edt_auth_userloginpassword);
        if (passwordField.getText().toString().trim().isEmpty()) {
            CommonUtils.showAlertDialog(getActivity(), getResources().getString(R.string.error_passwordloginempty), true);
            return false;
        }
        return true;
    }

    /**
     * Rejects empty input, a leading zero, or any length other than 10. For example, "9876543210"
     * passes, while "0987654321" and "98765" fail with the invalid-number alert.
     */
    private boolean validateMobile() {
        EditText mobileField = (EditText) this.rootView.findViewById(R.id.edt_login_userloginmobile);
        // Check for a valid phone number.
        if (mobileField.getText().toString().isEmpty()) {
            CommonUtils.showAlertDialog(getActivity(), getResources().getString(R.string.error_mobilenumber_empty), true);
            return false;
        } else if (mobileField.getText().toString().startsWith("0") || !(mobileField.getText().toString().length() == 10)) {
            CommonUtils.showAlertDialog(getActivity(), getResources().getString(R.string.error_mobilenumber_invalid), true);
            return false;
        }
        return true;
    }

    /**
     * Slides the email panel in. The toggle tag becomes "OTP" only when the animation ends, so
     * from then on a tap on the toggle switches to the mobile form.
     */
    private void showEmailLogin() {
        Animation loginAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_right);
        loginAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                toggleText.setText(getActivity().getResources().getString(R.string.auth_btn_loginotp));
                toggleText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_mobile_lock, 0, 0, 0);
                otpToggleCard.setTag("OTP");
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        this.rootView.findViewById(R.id.li_auth_userloginemail).startAnimation(loginAnimation);
        this.rootView.findViewById(R.id.li_auth_userloginemail).setVisibility(View.VISIBLE);
    }

    /**
     * The panel is set to GONE only at the end of the animation, so it stays visible while it
     * slides out.
     */
    private void hideEmailLogin() {
        Animation hideAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_left);
        hideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                rootView.findViewById(R.id.li_auth_userloginemail).setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        this.rootView.findViewById(R.id.li_auth_userloginemail).startAnimation(hideAnimation);
    }

    /**
     * Mirrors showEmailLogin for the mobile panel and sets the toggle tag to "Email" when the
     * animation ends.
     */
    private void showMobileLogin() {
        Animation loginAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_right);
        loginAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                toggleText.setText(getActivity().getResources().getString(R.string.auth_btn_loginemail));
                toggleText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_email, 0, 0, 0);
                otpToggleCard.setTag("Email");
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        this.rootView.findViewById(R.id.li_auth_userloginmobile).startAnimation(loginAnimation);
        this.rootView.findViewById(R.id.li_auth_userloginmobile).setVisibility(View.VISIBLE);
    }

    /**
     * Hides whichever mobile panel is showing: the code panel if it is visible, otherwise the
     * number panel. After a first send this hides the number panel; when the user switches back to
     * email after a send, it hides the code panel.
     */
    private void hideMobileForm() {
        Animation hideAnimation;
        if (this.rootView.findViewById(R.id.li_auth_userloginmobileotp).getVisibility() == View.VISIBLE) {
            hideAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_left);
            hideAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    rootView.findViewById(R.id.li_auth_userloginmobileotp).setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            this.rootView.findViewById(R.id.li_auth_userloginmobileotp).startAnimation(hideAnimation);
        } else {
            hideAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_left);
            hideAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    rootView.findViewById(R.id.li_auth_userloginmobile).setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            this.rootView.findViewById(R.id.li_auth_userloginmobile).startAnimation(hideAnimation);
        }
    }

    /**
     * Slides the code-entry panel in and makes it visible right away; the listener does nothing.
     */
    private void showMobileOtp() {
        Animation loginAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_right);
        loginAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        this.rootView.findViewById(R.id.li_auth_userloginmobileotp).startAnimation(loginAnimation);
        this.rootView.findViewById(R.id.li_auth_userloginmobileotp).setVisibility(View.VISIBLE);
    }

    /**
     * nextInt(9000) returns 0 to 8999, and adding 1000 gives 1000 to 9999. For example, 0 becomes
     * "1000" and 8999 becomes "9999". If generation throws, the fixed default is returned.
     */
    private String generateOtp() {
        String randomotp = "4455";
        try {
            Random r = new SecureRandom();
            randomotp = String.valueOf(r.nextInt(9000) + 1000);
            if (randomotp.length() != 4) if (randomotp.length() > 4)
                randomotp = randomotp.substring(0, 4);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return randomotp;
    }

    /**
     * Called from the verify button and from the SMS receiver. An empty field shows an alert. A
     * code that matches otpCode sends the login request through AuthService; a wrong code clears
     * the field and shows an error.
     */
    private void verifyOtp() {
        try {
            this.hideKeyboard();

            EditText otpField = (EditText) this.rootView.findViewById(R.id.edt_auth_userloginmobileotp);
            if (otpField.getText().toString().isEmpty()) {
                CommonUtils.showAlertDialog(getActivity(), getResources().getString(R.string.error_otpempty), true);
                return;
            } else {
                if (otpCode.equals(otpField.getText().toString())) {
                    AuthTabActivity.progressDialog.show();

                    RequestLogin model = new RequestLogin();
                    model.setContactNumber(mobileNumber);
                    model.setCountryCode(countryCode);
                    // Unlike the send step, this request carries an empty verify code and sets
                    // IsSendOtp to false.
                    model.setVerifyCode("");
                    model.setDeviceType(1);
                    model.setImeiNumber(this.session.getDeviceId());
                    model.setDeviceRegId(this.session.getDeviceToken());
                    model.setIsSendOtp(false);

                    Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
                    String json = gson.toJson(model);

                    // The outcome arrives through onResult, which cancels the progress dialog
                    // shown above.
                    this.authService.loginViaContactNumber(json);

                    return;

                } else {
                    otpField.setText("");
                    CommonUtils.showAlertDialog(getActivity(), getResources().getString(R.string.error_otpinvalid), true);
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.showAlertDialog(getActivity(), getResources().getString(R.string.error_Parsing), true);
        }
    }

    /**
     * Opens the forgot-password page in WebviewActivity, passing the title and address as extras,
     * and applies the slide transition on AuthTabActivity.activity.
     */
    private void openForgotPassword() {
        Intent settingsIntent = new Intent(getActivity(), WebviewActivity.class);
        settingsIntent.putExtra("WebviewTitle", "Forgot Password");
        settingsIntent.putExtra("WebviewUrl", "http://travel.example/Account/Account/ForgotPassword");
        startActivity(settingsIntent);
        ((Activity) AuthTabActivity.activity).overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
    }

    /**
     * Opens ChangePasswordActivity with the NewPassword flag only when the preferences report that
     * no user password is saved.
     */
    private void openChangePassword() {
        if (!this.session.isUserPasswordSaved()) {
            Intent settingsIntent = new Intent(getActivity(), ChangePasswordActivity.class);
            settingsIntent.putExtra("NewPassword", true);
            startActivity(settingsIntent);
            ((Activity) AuthTabActivity.activity).overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
        }
    }

    /**
     * Clearing responseCallback first makes onResult ignore late results. The receiver is
     * unregistered so it stops firing, and cancelling the request makes its callbacks skip the UI.
     */
    private void releaseResources() {
        this.responseCallback = null;
        if (this.smsReceiver != null) getActivity().unregisterReceiver(this.smsReceiver);
        if (this.currentRequest != null) this.currentRequest.cancel();
    }

    /**
     * Handles AuthService results on the UI thread. Success clears responseCallback and calls
     * finishWithSuccess. A failure shows the message, except that a CONNECTION status is replaced
     * by the generic connection error.
     */
    @Override
    public void onResult(final CommonUtils.ResultStatus status, final int statusCode, final String message, final Object objModel) {
        try {
            if (this.responseCallback != null)
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        AuthTabActivity.progressDialog.cancel();
                        if (status.equals(CommonUtils.ResultStatus.SUCCESS)) {
                            // Clearing the callback here means any later result is dropped at the
                            // null check above.
                            responseCallback = null;
                            AuthTabActivity.finishWithSuccess();
                            // Only a message of exactly "OTP" leads on to openChangePassword,
                            // which still applies its own saved-password check.
                            if (message != null && message.equals("OTP")) {
                                openChangePassword();
                            }
                        } else {
                            String errorMsg = message;
                            if (status.equals(CommonUtils.ResultStatus.CONNECTION))
                                errorMsg = getResources().getString(R.string.error_connection);
                            CommonUtils.showAlertDialog(getActivity(), errorMsg, true);
                        }
                    }
                });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the keyboard on every click, then dispatches on the view id. The toggle card's tag
     * picks the direction: "OTP" switches to the mobile form, while "Email" clears the number,
     * resets the code to the default and returns to the email form.
     */
    @Override
    public void onClick(View view) {
        this.hideKeyboard();
        switch (view.getId()) {
            case R.id.btn_auth_userlogin:
                this.loginWithEmail();
                break;
            case R.id.cardview_auth_userfblogin:
                this.facebookLogin();
                break;
            case R.id.btn_auth_otpsend:
                this.requestMobileLogin(false);
                break;
            case R.id.btn_auth_userloginotpverify:
                this.verifyOtp();
                break;
            case R.id.txt_auth_userloginresendotp:
                this.requestMobileLogin(true);
                break;
            case R.id.cardview_auth_userotplogin:
                if (view.getTag().toString().equals("OTP")) {
                    hideEmailLogin();
                    showMobileLogin();
                } else if (view.getTag().toString().equals("Email")) {
                    // Resetting these means a code sent before the switch no longer matches later
                    // SMS messages or verify taps.
                    mobileNumber = "";
                    otpCode = "4455";
                    hideMobileForm();
                    showEmailLogin();
                }
                break;
            case R.id.edt_login_countrycode:
                // The picker may be null if initViews failed before building it.
                if (dialog != null) dialog.show();
                break;
            case R.id.txt_auth_userforgotpassword:
                this.openForgotPassword();
                break;
        }
    }

    /**
     * Inflates the layout only once and keeps it in rootView. When the view is created again the
     * same root is returned, and initViews and SMS registration are not repeated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (this.rootView == null) {
            this.rootView = inflater.inflate(R.layout.fragment_auth_login, container, false);
            this.initViews();
            this.registerSmsReceiver();
        }
        return this.rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the pending request, drops result delivery and unregisters the SMS receiver.
        this.releaseResources();
    }

    /**
     * Gaining focus on the country-code field opens the picker too, so reaching it without a tap
     * still shows the list.
     */
    @Override
    public void onFocusChange(View view, boolean focus) {
        this.hideKeyboard();
        if (focus && dialog != null) dialog.show();
    }

    /**
     * Hides the keyboard when the scroll area is touched. Returning false leaves the touch
     * unconsumed, so scrolling still works.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        this.hideKeyboard();
        return false;
    }
}
