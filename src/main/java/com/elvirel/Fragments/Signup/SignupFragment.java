/*
 * Checks the sign-up form, posts it to api/accounts/Register, and on status 1 logs in through
 * AuthService with the same email and password. The login outcome returns through onResult, since
 * the fragment passes itself to AuthService as its ResultListener. AuthTabActivity's shared
 * progress dialog is shown when the post starts. It is cancelled on a register failure, or stays
 * up through the login until onResult. responseCallback also acts as a gate: it is nulled after a
 * successful login and in onDestroy, so later results are ignored.
 */
package com.elvirel.Fragments.Signup;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.elvirel.Activity.Auth.AuthTabActivity;
import com.elvirel.Model.Auth.RequestSignup;
import com.elvirel.Model.Auth.ResponseProfile;
import com.elvirel.R;
import com.elvirel.Services.auth.AuthService;
import com.elvirel.Services.network.ApiRequest;
import com.elvirel.Util.Common.AppPreferences;
import com.elvirel.Util.Common.CommonUtils;
import com.elvirel.Util.Common.ElvirelApplication;
import com.elvirel.Util.Common.RequestManager;
import com.elvirel.listeners.ApiCallback;
import com.elvirel.listeners.ResultListener;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.regex.Pattern;

/**
 * Sign up tab of AuthTabActivity: posts the form as a RequestSignup, then logs the new account in
 * with the same email and password.
 */
public class SignupFragment extends Fragment implements View.OnClickListener, ResultListener {

    /**
     * Passed to the register ApiRequest as its tag.
     */
    private static final String TAG = "SignupFragment";

    /**
     * Kept so onDestroy can cancel it; its callbacks check it for cancellation.
     */
    private ApiRequest currentRequest;
    /**
     * Cached so the layout is inflated and wired only once, however often onCreateView runs.
     */
    private View rootView;

    private AppPreferences session;
    private RequestManager apiClient;
    /**
     * Set to this fragment in initViews and handed to AuthService. onResult acts only while it is
     * non-null.
     */
    private ResultListener responseCallback;
    private AuthService authService;

    /**
     * Requires rootView to be inflated and the fragment to be attached to its activity; any
     * failure is caught and printed.
     */
    private void initViews() {
        try {
            ElvirelApplication app = (ElvirelApplication) getActivity().getApplication();
            this.session = app.getPreferences();
            this.apiClient = app.getCacheDatabase();
            this.responseCallback = this;
            this.authService = new AuthService(getActivity(), this.session, this.apiClient, this.responseCallback, app.getDatabase());

            this.rootView.findViewById(R.id.btn_auth_usersignup).setOnClickListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Trims the text, so spaces alone count as empty and surrounding spaces never reach the
     * server.
     */
    private String fieldText(int id) {
        return ((EditText) this.rootView.findViewById(id)).getText().toString().trim();
    }

    private boolean validateSignup() {
        String error = null;
        if (fieldText(R.id.edt_auth_signupfirstname).isEmpty())
            error = getResources().getString(R.string.error_firstnameempty);
        else if (fieldText(R.id.edt_auth_signuplastname).isEmpty())
            error = getResources().getString(R.string.error_lastnameempty);
        else if (fieldText(R.id.edt_auth_signupemail).isEmpty())
            error = getResources().getString(R.string.error_emailempty);
        else if (!Pattern.matches("^[_A-Za-z0-9\\+]+(\\.[_A-Za-z0-9]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$", fieldText(R.id.edt_auth_signupemail)))
            error = getResources().getString(R.string.error_emailinvalid);
        else if (fieldText(R.id.edt_auth_signuppassword).isEmpty())
            error = getResources().getString(R.string.error_passwordloginempty);
        else if (fieldText(R.id.edt_auth_signupconfirmpassword).isEmpty())
            error = getResources().getString(R.string.error_passwordconfirmempty);
        else if (!fieldText(R.id.edt_auth_signuppassword).equals(fieldText(R.id.edt_auth_signupconfirmpassword)))
            error = getResources().getString(R.string.error_passwordunmatch);
        if (error != null)
            CommonUtils.showAlertDialog(getActivity(), error, true);
        // True only when every check passed and no alert was shown.
        return error == null;
    }

    private void signup() {
        if (!validateSignup())
            return;
        // A static dialog owned by AuthTabActivity, shared with its other tabs.
        AuthTabActivity.progressDialog.show();

        // Kept final so the success callback can log in with exactly these values.
        final String email = fieldText(R.id.edt_auth_signupemail);
        final String password = fieldText(R.id.edt_auth_signuppassword);

        RequestSignup model = new RequestSignup();
        model.setFirstName(fieldText(R.id.edt_auth_signupfirstname));
        model.setLastName(fieldText(R.id.edt_auth_signuplastname));
        model.setEmail(email);
        // The email also serves as the username.
        model.setUsername(email);
        model.setPassword(password);
        model.setConfirmPassword(fieldText(R.id.edt_auth_signupconfirmpassword));
        model.setCountryName(this.session.getUserCountry());
        model.setDeviceType(1);
        model.setImeiNumber(this.session.getDeviceId());
        model.setDeviceRegId(this.session.getDeviceToken());
        // Sent as empty strings rather than left null.
        model.setFacebookId("");
        model.setProvider("");
        model.setAgentSignUp(false);

        Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
        String json = gson.toJson(model);

        this.currentRequest = new ApiRequest("api/accounts/Register", this.session.getUserAuthToken(), json, this.apiClient, TAG, ResponseProfile.class, new ApiCallback() {
            @Override
            public void onError(final CommonUtils.ResultStatus resultStatus) {
                if (!currentRequest.isCanceled())
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            AuthTabActivity.progressDialog.cancel();
                            // A CONNECTION status gets the connection message; every other failure
                            // gets the HTTP error message.
                            CommonUtils.showAlertDialog(getActivity(), getResources().getString(resultStatus.equals(CommonUtils.ResultStatus.CONNECTION)
                                    ? R.string.error_connection : R.string.error_httpStatusError), true);
                        }
                    });
            }

            @Override
            public void onSuccess(final Object response) {
                if (!currentRequest.isCanceled())
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            ResponseProfile mResponse = (ResponseProfile) response;
                            if (mResponse.getStatus() == 1) {
                                // The new account logs in like the login tab; onResult closes the screen.
                                authService.loginWithPassword(email, password, false, false);
                            } else {
                                // The dialog is cancelled only on this branch; on success it stays
                                // up until onResult.
                                AuthTabActivity.progressDialog.cancel();
                                CommonUtils.showAlertDialog(getActivity(), mResponse.getMessage(), true);
                            }
                        }
                    });
            }
        });
    }

    @Override
    public void onResult(final CommonUtils.ResultStatus status, final int statusCode, final String message, final Object objModel) {
        // Results that arrive after a successful login or after onDestroy are dropped.
        if (this.responseCallback != null)
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    AuthTabActivity.progressDialog.cancel();
                    if (status.equals(CommonUtils.ResultStatus.SUCCESS)) {
                        // Cleared before finishing, so a repeated result does nothing.
                        responseCallback = null;
                        AuthTabActivity.finishWithSuccess();
                    } else {
                        // For statuses other than CONNECTION, the message from AuthService is
                        // shown as given.
                        String errorMsg = message;
                        if (status.equals(CommonUtils.ResultStatus.CONNECTION))
                            errorMsg = getResources().getString(R.string.error_connection);
                        CommonUtils.showAlertDialog(getActivity(), errorMsg, true);
                    }
                }
            });
    }

    @Override
    public void onClick(View view) {
        // The sign-up button is the only view registered here.
        signup();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A returning fragment reuses the existing view and skips initViews.
        if (this.rootView == null) {
            this.rootView = inflater.inflate(R.layout.fragment_auth_signup, container, false);
            this.initViews();
        }
        return this.rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Nulling this makes onResult ignore a login result that arrives late.
        this.responseCallback = null;
        if (this.currentRequest != null) this.currentRequest.cancel();
    }
}
