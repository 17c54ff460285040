/*
 * Collects a company's GST billing details in an Android form and hands them back to the calling
 * screen as the activity result. Details passed in under the "GstDetails" extra prefill the form,
 * and a country list read from a raw JSON resource sets the phone country code. On submit, the
 * fields are checked locally in a fixed order, then only the GST number is posted to the server
 * for validation. A successful check replaces the held details with the new ones, and leaving the
 * screen by any path returns whatever details are held at that moment.
 */
package com.elvirel.Activity.Book;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elvirel.Model.Auth.ResponseCountryCode;
import com.elvirel.Model.Common.ResponseDefault;
import com.elvirel.Model.Flights.RequestGSTDetails;
import com.elvirel.R;
import com.elvirel.Services.network.ApiRequest;
import com.elvirel.Services.network.RawResourceReader;
import com.elvirel.Util.Common.ElvirelApplication;
import com.elvirel.Util.Common.AppPreferences;
import com.elvirel.Util.Common.CommonUtils;
import com.elvirel.Util.Common.LoadingDialog;
import com.elvirel.Util.Common.RequestManager;
import com.elvirel.listeners.ApiCallback;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class AddGSTDetailsActivity extends AppCompatActivity implements View.OnClickListener, View.OnTouchListener {
    private static final String logTag = AddGSTDetailsActivity.class.getSimpleName();

    /**
     * Supplies the auth token for the validation call and the fallback country code when prefilled
     * details carry none.
     */
    private AppPreferences session;
    private LoadingDialog loadingDialog;
    private ApiRequest validateRequest;
    /**
     * Handed unchanged to ApiRequest together with the auth token and post body.
     */
    private RequestManager apiConfig;

    /**
     * Built once in onCreate; a row click in it writes straight into countryCode and
     * countryCodeView.
     */
    private AlertDialog countryDialog = null;
    private TextView countryCodeView;
    private EditText gstNumberInput, companyInput, addressInput, cityInput, stateInput,
            pincodeInput, mobileInput, emailInput;

    /**
     * Starts as "91" and stays so when no details are passed in, because fillForm only changes it
     * for a non-null gstDetails.
     */
    private String countryCode = "91";

    /**
     * Holds the details to be returned. It is replaced only after the server accepts a GST number,
     * and the clear menu item blanks it in place.
     */
    private RequestGSTDetails gstDetails;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_add_gst_details);
        // Views are bound before the country dialog is built, since that dialog's click handler
        // writes to countryCodeView.
        initViews();
        setupCountryDialog();
    }

    private void initViews() {
        // Any exception here is only printed, so later handlers can meet unbound (null) view
        // fields.
        try {
            setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            setTitle(getResources().getString(R.string.menu_gst_add_details));

            ElvirelApplication application = (ElvirelApplication) getApplication();
            session = application.getPreferences();
            apiConfig = application.getCacheDatabase();

            loadingDialog = new LoadingDialog(this);
            loadingDialog.setCancelable(false);

            gstNumberInput = findViewById(R.id.edt_gstdetails_gstno);
            companyInput = findViewById(R.id.edt_gstdetails_company);
            addressInput = findViewById(R.id.edt_gstdetails_address);
            cityInput = findViewById(R.id.edt_gstdetails_city);
            stateInput = findViewById(R.id.edt_gstdetails_state);
            pincodeInput = findViewById(R.id.edt_gstdetails_pincode);
            mobileInput = findViewById(R.id.edt_gstdetails_mobilenumber);
            emailInput = findViewById(R.id.edt_gstdetails_email);

            countryCodeView = findViewById(R.id.txt_gstdetails_countrycode);

            findViewById(R.id.scr_gstdetails).setOnTouchListener(this);
            findViewById(R.id.btn_gstdetails_add).setOnClickListener(this);
            countryCodeView.setOnClickListener(this);

            // Runs last so that every EditText and the session are already bound when fillForm
            // writes into them.
            readIntent();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void readIntent() {
        try {
            Intent i = getIntent();
            if (i != null) {
                // Yields null when the extra is absent, and fillForm then leaves every field and
                // the country code untouched.
                gstDetails = (RequestGSTDetails) i.getSerializableExtra("GstDetails");
                fillForm();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void fillForm() {
        if (gstDetails != null) {
            // Each field is filled only when its value is non-null and non-empty, so blank saved
            // values keep the layout's default text.
            if (gstDetails.getGstNo() != null && !gstDetails.getGstNo().isEmpty())
                gstNumberInput.setText(gstDetails.getGstNo().trim());
            if (gstDetails.getGstCompanyName() != null && !gstDetails.getGstCompanyName().isEmpty())
                companyInput.setText(gstDetails.getGstCompanyName().trim());
            if (gstDetails.getGstCompanyAddress() != null && !gstDetails.getGstCompanyAddress().isEmpty())
                addressInput.setText(gstDetails.getGstCompanyAddress().trim());
            if (gstDetails.getGstCity() != null && !gstDetails.getGstCity().isEmpty())
                cityInput.setText(gstDetails.getGstCity().trim());
            if (gstDetails.getGstState() != null && !gstDetails.getGstState().isEmpty())
                stateInput.setText(gstDetails.getGstState().trim());
            if (gstDetails.getGstPincode() != null && !gstDetails.getGstPincode().isEmpty())
                pincodeInput.setText(gstDetails.getGstPincode().trim());
            if (gstDetails.getGstEmailID() != null && !gstDetails.getGstEmailID().isEmpty())
                emailInput.setText(gstDetails.getGstEmailID().trim());
            if (gstDetails.getNumber() != null && !gstDetails.getNumber().isEmpty())
                mobileInput.setText(gstDetails.getNumber().trim());
            // An empty saved code falls back to the user's country code from preferences, so the
            // "+" prefix is always followed by a stored code.
            if (gstDetails.getCountryCode() != null && !gstDetails.getCountryCode().isEmpty()) {
                countryCode = gstDetails.getCountryCode().trim();
                countryCodeView.setText("+" + countryCode);
            } else {
                countryCode = session.getUserCountryCode();
                countryCodeView.setText("+" + countryCode);
            }
        }
    }

    private void setupCountryDialog() {
        Gson gson = new Gson();
        final ArrayList<String> mItems = new ArrayList<>();
        // Parses the bundled country_code resource with Gson. If it parses to null, the list stays
        // empty and no row can be clicked.
        final ResponseCountryCode response = gson.fromJson(new RawResourceReader()
                .readRawResource(this, R.raw.country_code), ResponseCountryCode.class);
        if (response != null) {
            // Rows are added in the same order as response.getdata(), so a clicked row position is
            // also the index of its entry in that data.
            for (int i = 0; i < response.getdata().size(); i++)
                mItems.add(response.getdata().get(i).getCountry());
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(mItems.toArray(new String[mItems.size()]), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int position) {
                // Trims the selected code before use; it then feeds both the "+code" label and
                // phone validation.
                countryCode = response.getdata().get(position).getCountryCode().trim();
                countryCodeView.setText("+" + countryCode);
                countryDialog.cancel();
            }
        });
        countryDialog = builder.create();
        ListView listView = countryDialog.getListView();
        // Draws 1px light-gray lines between country rows.
        listView.setDivider(new ColorDrawable(getResources().getColor(R.color.LigthGray)));
        listView.setDividerHeight(1);
    }

    private void hideKeyboard() {
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) this
                    .getSystemService(AppCompatActivity.INPUT_METHOD_SERVICE);
            // Uses the window's root view token, so the keyboard closes whichever field currently
            // has focus.
            inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().
                    getRootView().getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void submitGst() {
        // A blank (after trim) GST number skips validation and the server call and just leaves the
        // screen, returning the current gstDetails unchanged.
        if (!gstNumberInput.getText().toString().trim().isEmpty()) {
            if (validateAll()) {
                loadingDialog.show();
                loadingDialog.setMessage("Hang on\nGST Number Checking...");

                // Built from the trimmed form values, this object is adopted into gstDetails only
                // when the server reports status 1.
                final RequestGSTDetails request = new RequestGSTDetails();
                String postData = "";
                try {
                    request.setGstNo(gstNumberInput.getText().toString().trim());
                    request.setGstCompanyName(companyInput.getText().toString().trim());
                    request.setGstCompanyAddress(addressInput.getText().toString().trim());
                    request.setGstCity(cityInput.getText().toString().trim());
                    request.setGstState(stateInput.getText().toString().trim());
                    request.setGstPincode(pincodeInput.getText().toString().trim());
                    request.setGstEmailID(emailInput.getText().toString().trim());
                    // The country code and number are joined with no "+" or separator, so "91" and
                    // "9876543210" give "919876543210"; the parts are also stored separately
                    // below.
                    request.setGstMobileNumber(countryCode + mobileInput.getText().toString().trim());
                    request.setCountryCode(countryCode);
                    request.setNumber(mobileInput.getText().toString().trim());

                    // Only the GST number goes to the server, as {"GstNo":"<value>"}. If building
                    // the JSON fails, postData stays an empty string.
                    JSONObject object = new JSONObject();
                    object.put("GstNo", gstNumberInput.getText().toString().trim());
                    postData = object.toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                validateRequest = new ApiRequest("api/ValidateGSTNumber", session.getUserAuthToken(),
                        postData, apiConfig, logTag, ResponseDefault.class, new ApiCallback() {
                    @Override
                    public void onSuccess(final Object response) {
                        // Skips all UI work once releaseResources has cancelled this request, such
                        // as after the activity is destroyed.
                        if (!validateRequest.isCanceled())
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Status 1 means the number passed. The new details are stored
                                    // and onBackPressed returns them at once; any other status
                                    // keeps the old details and shows an alert.
                                    if (((ResponseDefault) response).getStatus() == 1) {
                                        loadingDialog.cancel();
                                        gstDetails = request;
                                        onBackPressed();
                                    } else {
                                        loadingDialog.cancel();
                                        CommonUtils.showAlertDialog(AddGSTDetailsActivity.this,
                                                "Your GST Number is Invalid", true);
                                    }
                                }
                            });
                    }

                    @Override
                    public void onError(final CommonUtils.ResultStatus status) {
                        if (!validateRequest.isCanceled())
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    loadingDialog.cancel();
                                    // Maps CONNECTION and AUTH_ERROR to their own messages; every
                                    // other status gets the generic error_null text.
                                    if (status.equals(CommonUtils.ResultStatus.CONNECTION))
                                        CommonUtils.showAlertDialog(AddGSTDetailsActivity.this,
                                                getResources().getString(R.string.error_connection), true);
                                    else if (status.equals(CommonUtils.ResultStatus.AUTH_ERROR))
                                        CommonUtils.showAlertDialog(AddGSTDetailsActivity.this,
                                                getResources().getString(R.string.error_auth), true);
                                    else
                                        CommonUtils.showAlertDialog(AddGSTDetailsActivity.this,
                                                getResources().getString(R.string.error_null), true);
                                }
                            });
                    }
                });
            }
        } else
            onBackPressed();
    }

    private boolean validateAll() {
        // The && chain stops at the first failing check, so the user sees one alert at a time, in
        // form order from GST number to mobile.
        return validateGstNumber() && validateCompany() && validateAddress() && validateCity()
                && validateState() && validatePincode() && validateEmail() && validateMobile();
    }

    private boolean validateGstNumber() {
        // Checks the untrimmed text, so spaces alone pass here; submitGst has already returned
        // early on a blank GST number.
        if (gstNumberInput.getText().toString().isEmpty()) {
            CommonUtils.showAlertDialog(AddGSTDetailsActivity.this,
                    getResources().getString(R.string.error_gst_number_empty), true);
            return false;
        }
        return true;
    }

    private boolean validateCompany() {
        if (companyInput.getText().toString().isEmpty()) {
            CommonUtils.showAlertDialog(AddGSTDetailsActivity.this,
                    getResources().getString(R.string.error_gst_company_empty), true);
            return false;
        }
        return true;
    }

    private boolean validateAddress() {
        if (addressInput.getText().toString().isEmpty()) {
            CommonUtils.showAlertDialog(AddGSTDetailsActivity.this,
                    getResources().getString(R.string.error_gst_address_empty), true);
            return false;
        }
        return true;
    }

    private boolean validateCity() {
        if (cityInput.getText().toString().isEmpty()) {
            CommonUtils.showAlertDialog(AddGSTDetailsActivity.this,
                    getResources().getString(R.string.error_gst_city_empty), true);
            return false;
        }
        return true;
    }

    private boolean validateState() {
        if (stateInput.getText().toString().isEmpty()) {
            CommonUtils.showAlertDialog(AddGSTDetailsActivity.this,
                    getResources().getString(R.string.error_gst_state_empty), true);
            return false;
        }
        return true;
    }

    private boolean validatePincode() {
        if (pincodeInput.getText().toString().isEmpty()) {
            CommonUtils.showAlertDialog(AddGSTDetailsActivity.this,
                    getResources().getString(R.string.error_gst_pincode_empty), true);
            return false;
        }
        return true;
    }

    private boolean validateEmail() {
        if (emailInput.getText().toString().isEmpty()) {
            CommonUtils.showAlertDialog(AddGSTDetailsActivity.this,
                    getResources().getString(R.string.error_emailempty), true);
            return false;
        } else if (!Pattern.matches("^[_A-Za-z0-9\\+]+(\\.[_A-Za-z0-9]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$",
                emailInput.getText().toString())) {
            CommonUtils.showAlertDialog(AddGSTDetailsActivity.this,
                    getResources().getString(R.string.error_emailinvalid), true);
            return false;
        }
        return true;
    }

    private boolean validateMobile() {
        if (mobileInput.getText().toString().isEmpty()) {
            CommonUtils.showAlertDialog(AddGSTDetailsActivity.this,
                    getResources().getString(R.string.error_mobilenumber_empty), true);
            return false;
        } else if (!CommonUtils.isValidPhoneNumber(countryCode, mobileInput.getText().toString().trim())) {
            CommonUtils.showAlertDialog(AddGSTDetailsActivity.this,
                    getResources().getString(R.string.error_mobilenumber_invalid), true);
            return false;
        }
        return true;
    }

    /**
     * Dismisses the loading dialog and cancels a pending validation; validateRequest is null if
     * the user never submitted.
     */
    private void releaseResources() {
        loadingDialog.dismiss();
        if (validateRequest != null)
            validateRequest.cancel();
    }

    @Override
    public void onBackPressed() {
        // The result is set before super.onBackPressed ends the activity, so the caller gets
        // RESULT_OK with gstDetails even when that is null or blanked.
        Intent intent = new Intent();
        intent.putExtra("GstDetails", gstDetails);
        setResult(RESULT_OK, intent);
        super.onBackPressed();
        // Replaces the default close animation.
        overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
        finish();
    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden before either button is handled.
        hideKeyboard();
        switch (v.getId()) {
            case R.id.btn_gstdetails_add: {
                submitGst();
            }
            break;

            case R.id.txt_gstdetails_countrycode: {
                if (countryDialog != null)
                    countryDialog.show();
            }
            break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_gst_details, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here makes the request callbacks see isCanceled() and skip any UI updates
        // after destruction.
        releaseResources();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow goes through onBackPressed, so it returns the same result as the
        // system back key.
        if (item.getItemId() == android.R.id.home)
            onBackPressed();
        else if (item.getItemId() == R.id.action_clear) {
            // Clear empties every input but leaves the country code and its label as they are.
            gstNumberInput.setText("");
            companyInput.setText("");
            addressInput.setText("");
            cityInput.setText("");
            stateInput.setText("");
            pincodeInput.setText("");
            emailInput.setText("");
            mobileInput.setText("");
            // No details are passed in when the screen is opened without saved GST data
            if (gstDetails != null) {
                // Blanking the held object in place means a later back press returns empty
                // strings, not the previously saved details.
                gstDetails.setGstNo("");
                gstDetails.setGstCompanyName("");
                gstDetails.setGstCompanyAddress("");
                gstDetails.setGstCity("");
                gstDetails.setGstState("");
                gstDetails.setGstPincode("");
                gstDetails.setGstEmailID("");
                gstDetails.setGstMobileNumber("");
                gstDetails.setCountryCode("");
                gstDetails.setNumber("");
            }
        }
        // Passes every item on to the superclass and returns its result.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        hideKeyboard();
        // Returning false leaves the touch unconsumed, so the scroll view still scrolls after the
        // keyboard is hidden.
        return false;
    }
}
