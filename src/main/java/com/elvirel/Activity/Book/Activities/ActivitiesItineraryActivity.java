/*
 * onCreate reads the booking from the intent, adds one tappable row per traveller, prefills
 * contact fields, offers the user's wallet and calls requestSell. showSell stores the priced
 * result (sell, price, questions), which book and openNext rely on later, so booking only works
 * after a sell succeeded. Traveller rows and the questions link open child screens whose answers
 * come back through onActivityResult into travellers and questions, with editing recording which
 * row is open. book checks the inputs and builds a RequestIssue, saveDetails posts its booking
 * part, and on status 1 openNext starts the payment or booking screen. That screen's SUCCESS
 * result is passed to the caller.
 */
package com.elvirel.Activity.Book.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.elvirel.Activity.Activities.ActivitiesQuestionsAnsActivity;
import com.elvirel.Activity.Passenger.Activities.ActivitiesPassengerDetailsActivity;
import com.elvirel.Activity.Payment.Activities.ActivitiesPaymentActivity;
import com.elvirel.Model.Activities.RequestIssue;
import com.elvirel.Model.Activities.RequestSell;
import com.elvirel.Model.Activities.ResponseSaveDetails;
import com.elvirel.Model.Activities.ResponseSell;
import com.elvirel.Model.Activities.ResponseSuggestion;
import com.elvirel.Model.Auth.ResponseProfile;
import com.elvirel.Model.Flights.ResponseBook;
import com.elvirel.R;
import com.elvirel.Services.network.ApiRequest;
import com.elvirel.Util.Common.AppPreferences;
import com.elvirel.Util.Common.CommonUtils;
import com.elvirel.Util.Common.ElvirelApplication;
import com.elvirel.listeners.ApiCallback;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Reviews an activity booking: prices it with the supplier (sell), collects traveller names,
 * answers to the supplier's questions, contact and payment choice, saves the details and opens the
 * payment screen (or the booking screen when the own wallet covers the price). Returns RESULT_OK
 * with "ErrorType" SUCCESS once the booking is done.
 */
public class ActivitiesItineraryActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = ActivitiesItineraryActivity.class.getSimpleName();
    /**
     * Parallel arrays: the spinner shows the names and its selected position picks the code at the
     * same index, so both arrays must keep the same order and length.
     */
    private static final String[] BANK_CODES = {"HDFC", "ICIC", "SBIN", "UTIB", "KKBK"};
    private static final String[] BANK_NAMES = {"HDFC Bank", "ICICI Bank", "State Bank of India", "Axis Bank", "Kotak Mahindra Bank"};
    /**
     * Same pairing as the bank arrays, used for the wallet spinner and book's payment type 3.
     */
    private static final String[] WALLET_CODES = {"mobikwik", "payumoney", "payzapp", "airtelmoney", "freecharge", "olamoney"};
    private static final String[] WALLET_NAMES = {"MobiKwik", "PayUMoney", "PayZapp", "AirtelMoney", "Freecharge", "OlaMoney"};

    private AppPreferences session;
    private ApiRequest apiRequest;
    /**
     * editing holds the index of the traveller row whose detail screen is open; onActivityResult
     * uses it to store the returned Bundle.
     */
    private int adults, childs, editing;
    /**
     * Ages for children only, indexed from 0 in child order; it needs at least childs entries
     * because buildPaxes reads childAges[i - adults].
     */
    private int[] childAges;
    /**
     * price starts as the intent's value and is replaced by the sell total; walletAmount stays 0
     * unless a matching positive balance is found.
     */
    private double price, walletAmount;
    private String fromDate, toDate, activityCode, activityName;
    private ResponseSuggestion.Modalities modality;
    private ResponseSell sell;
    private ArrayList<ResponseSell.Questions> questions = new ArrayList<>();
    /**
     * One slot per traveller, adults first; a slot is null until its name screen returns, and book
     * refuses to continue while any slot is null.
     */
    private Bundle[] travellers;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activities_itinerary);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Review Booking");
        session = ((ElvirelApplication) getApplication()).getPreferences();

        Intent intent = getIntent();
        // Missing extras default to one adult and no children.
        adults = intent.getIntExtra("adults", 1);
        childs = intent.getIntExtra("childs", 0);
        price = intent.getDoubleExtra("price", 0);
        fromDate = intent.getStringExtra("fromDate");
        toDate = intent.getStringExtra("toDate");
        activityCode = intent.getStringExtra("ActivityCode");
        activityName = intent.getStringExtra("ActivityName");
        childAges = intent.getIntArrayExtra("ChildAges");
        modality = (ResponseSuggestion.Modalities) intent.getSerializableExtra("Modality");

        ((TextView) findViewById(R.id.txt_activitiesitinerary_name)).setText(activityName + "\n" + modality.getName().trim() + "\n" + fromDate + " - " + toDate);
        // Example: 2 adults and 1 child give 3 rows labelled "Adult 1", "Adult 2" and "Child 1"
        // (index 2 gives 2 - 2 + 1).
        travellers = new Bundle[adults + childs];
        LinearLayout travellerList = (LinearLayout) findViewById(R.id.li_activitiesitinerary_travellers);
        for (int i = 0; i < travellers.length; i++) {
            TextView row = (TextView) View.inflate(this, R.layout.list_item_activities_traveller, null);
            row.setText((i < adults ? "Adult " + (i + 1) : "Child " + (i - adults + 1)) + ": tap to enter name");
            // The tag carries the row's index, read back in onClick's default branch.
            row.setTag(i);
            row.setOnClickListener(this);
            travellerList.addView(row);
        }

        ((EditText) findViewById(R.id.edt_activitiesitinerary_email)).setText(session.getUserEmail());
        ((EditText) findViewById(R.id.edt_activitiesitinerary_mobile)).setText(session.getUserPhoneNumber());
        ((Spinner) findViewById(R.id.spn_activitiesitinerary_bank)).setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, BANK_NAMES));
        ((Spinner) findViewById(R.id.spn_activitiesitinerary_wallet)).setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, WALLET_NAMES));
        ((RadioGroup) findViewById(R.id.rg_activitiesitinerary_payment)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Only the input matching the checked option stays visible; the remaining options
                // show no extra field.
                findViewById(R.id.li_activitiesitinerary_card).setVisibility(checkedId == R.id.rb_activitiesitinerary_card ? View.VISIBLE : View.GONE);
                findViewById(R.id.spn_activitiesitinerary_bank).setVisibility(checkedId == R.id.rb_activitiesitinerary_netbanking ? View.VISIBLE : View.GONE);
                findViewById(R.id.spn_activitiesitinerary_wallet).setVisibility(checkedId == R.id.rb_activitiesitinerary_wallet ? View.VISIBLE : View.GONE);
            }
        });

        // The own wallet in the user's currency is offered to a logged-in user with a balance.
        if (session.isUserLoggedIn() && session.getWallet() != null) {
            // Each wallet in the user's currency with a positive balance overwrites walletAmount,
            // so with several matches the last one wins.
            for (ResponseProfile.WalletObj wallet : session.getWallet()) {
                if (session.getUserCurrency().equals(wallet.getCurrencyAbbreviation()) && wallet.getBalanceAmount() > 0) {
                    walletAmount = wallet.getBalanceAmount();
                    CheckBox useWallet = (CheckBox) findViewById(R.id.chk_activitiesitinerary_wallet);
                    useWallet.setText(getResources().getString(R.string.itinerary_paymentwallets_Airhobwallet_key) + " (" + session.getUserCurrencySymbol()
                            + CommonUtils.formatAmount(String.valueOf(walletAmount)) + ")");
                    useWallet.setVisibility(View.VISIBLE);
                }
            }
        }

        findViewById(R.id.txt_activitiesitinerary_questions).setOnClickListener(this);
        findViewById(R.id.btn_activitiesitinerary_book).setOnClickListener(this);
        findViewById(R.id.btn_error_retry).setOnClickListener(this);
        // Called last, after all listeners are set, because the retry button and later screens
        // depend on them.
        requestSell();
    }

    /**
     * One pax per traveller, adults first, with the names entered so far.
     */
    private List<RequestSell.Paxes> buildPaxes() {
        // Paxes is an inner class, so an owning RequestSell instance is needed to create it.
        // Example: with 2 adults, index 2 is the first child and gets childAges[0]. Travellers
        // without names yet get only type and age, which is why requestSell can call this before
        // any name is entered.
        RequestSell owner = new RequestSell();
        List<RequestSell.Paxes> paxes = new ArrayList<>();
        for (int i = 0; i < travellers.length; i++) {
            RequestSell.Paxes pax = owner.new Paxes();
            pax.settype(i < adults ? "ADULT" : "CHILD");
            if (i >= adults)
                pax.setage(childAges[i - adults]);
            if (travellers[i] != null) {
                pax.settitle(travellers[i].getString("Title"));
                pax.setname(travellers[i].getString("FirstName"));
                pax.setsurname(travellers[i].getString("LastName"));
            }
            paxes.add(pax);
        }
        return paxes;
    }

    /**
     * Shows loading and asks the server to price the chosen modality for the dates and traveller
     * counts; the reply goes to showSell, and failures go to the error screen with its retry
     * button.
     */
    private void requestSell() {
        showLoading();
        RequestSell request = new RequestSell();
        request.setcurrency(session.getUserCurrency());
        request.setfromDate(fromDate);
        request.settoDate(toDate);
        request.setdeviceRegId(session.getDeviceToken());
        request.setipAddress("");
        request.setlanguage(Locale.getDefault().getLanguage());
        request.setappVersion(String.valueOf(session.getAppVersion()));
        request.setmodalityCode(modality.getCode());
        request.setcode(activityCode);
        request.setipCountry(session.getUserCountryCode());
        request.setdeviceType(1);
        request.setAdultcount(adults);
        request.setChildcount(childs);
        // The cast drops the fraction, e.g. 1499.75 is sent as 1499.
        request.setOldprice((int) price);
        request.setPaxes(buildPaxes());
        // serializeNulls writes unset fields as explicit nulls rather than omitting them.
        String body = new GsonBuilder().serializeNulls().create().toJson(request);

        apiRequest = new ApiRequest("api/activity/sell", session.getUserAuthToken(), body,
                ((ElvirelApplication) getApplication()).getCacheDatabase(), TAG, ResponseSell.class, new ApiCallback() {
            @Override
            public void onSuccess(final Object response) {
                // Responses move to the UI thread and are ignored once onDestroy has canceled the
                // request.
                if (!apiRequest.isCanceled()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showSell((ResponseSell) response);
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
                            showError(errorText(status));
                        }
                    });
                }
            }
        });
    }

    /**
     * A reply without a sell request id or activity, or with any error, shows the first error text
     * (or the generic one) and leaves sell unset. Otherwise price becomes the server total and the
     * question list is rebuilt from scratch.
     */
    private void showSell(ResponseSell response) {
        if (response.getsellRequestId() == null || response.getDbactivity() == null
                || (response.getErrors() != null && !response.getErrors().isEmpty())) {
            showError(response.getErrors() != null && !response.getErrors().isEmpty()
                    ? response.getErrors().get(0).getText() : getResources().getString(R.string.error_null));
            return;
        }
        sell = response;
        price = response.getTotalPrice();
        questions.clear();
        if (response.getDbactivity().getQuestions() != null)
            questions.addAll(response.getDbactivity().getQuestions());
        boolean hasQuestions = false;
        for (ResponseSell.Questions question : questions)
            hasQuestions |= !"PAX NAME".equals(question.getcode());
        findViewById(R.id.txt_activitiesitinerary_questions).setVisibility(hasQuestions ? View.VISIBLE : View.GONE);

        // Comments come first, then one line per cancellation policy; trim removes the final
        // newline.
        String info = "";
        if (response.getDbactivity().getComments() != null)
            for (ResponseSell.Comments comment : response.getDbactivity().getComments())
                info += comment.getText() + "\n";
        if (response.getDbactivity().getCancellationPolicies() != null)
            for (ResponseSell.CancellationPolicies policy : response.getDbactivity().getCancellationPolicies())
                info += "Cancellation from " + policy.getDateFrom() + ": " + session.getUserCurrencySymbol()
                        + CommonUtils.formatAmount(String.valueOf(policy.getConvertedAmount())) + "\n";
        ((TextView) findViewById(R.id.txt_activitiesitinerary_info)).setText(info.trim());
        ((TextView) findViewById(R.id.txt_activitiesitinerary_price)).setText("Total " + session.getUserCurrencySymbol()
                + CommonUtils.formatAmount(String.valueOf(price)));

        // The booking form becomes visible only after a usable sell result.
        findViewById(R.id.layout_loading).setVisibility(View.GONE);
        findViewById(R.id.scr_activitiesitinerary).setVisibility(View.VISIBLE);
    }

    /**
     * Statuses without their own text, NO_DATA among them, fall back to the generic error.
     */
    private String errorText(CommonUtils.ResultStatus status) {
        return getResources().getString(status == CommonUtils.ResultStatus.CONNECTION ? R.string.error_connection
                : status == CommonUtils.ResultStatus.TIME_OUT ? R.string.error_timeout
                : status == CommonUtils.ResultStatus.AUTH_ERROR ? R.string.error_auth : R.string.error_null);
    }

    private void showLoading() {
        findViewById(R.id.layout_error).setVisibility(View.GONE);
        findViewById(R.id.layout_loading).setVisibility(View.VISIBLE);
    }

    /**
     * Hides the form as well as the spinner, so only the error layout and its retry button remain.
     */
    private void showError(String message) {
        findViewById(R.id.layout_loading).setVisibility(View.GONE);
        findViewById(R.id.scr_activitiesitinerary).setVisibility(View.GONE);
        ((ImageView) findViewById(R.id.img_error_icon)).setImageResource(R.drawable.ic_error);
        ((TextView) findViewById(R.id.txt_error_message)).setText(message);
        findViewById(R.id.layout_error).setVisibility(View.VISIBLE);
    }

    /**
     * Checks run in order (every traveller named, required non-name questions answered, valid
     * email and non-empty mobile) and the first failure shows an alert and stops.
     */
    private void book() {
        String email = ((EditText) findViewById(R.id.edt_activitiesitinerary_email)).getText().toString().trim();
        String mobile = ((EditText) findViewById(R.id.edt_activitiesitinerary_mobile)).getText().toString().trim();
        for (int i = 0; i < travellers.length; i++) {
            if (travellers[i] == null) {
                CommonUtils.showAlertDialog(this, "Please enter the name of traveller " + (i + 1), true);
                return;
            }
        }
        for (ResponseSell.Questions question : questions) {
            if (question.getrequired() && !"PAX NAME".equals(question.getcode()) && (question.getanswer() == null || question.getanswer().isEmpty())) {
                CommonUtils.showAlertDialog(this, "Please answer: " + question.gettext(), true);
                return;
            }
        }
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches() || mobile.isEmpty()) {
            CommonUtils.showAlertDialog(this, "Please enter a valid email and mobile number", true);
            return;
        }

        int checked = ((RadioGroup) findViewById(R.id.rg_activitiesitinerary_payment)).getCheckedRadioButtonId();
        // Net banking 2, wallet 3, payment type 5 and anything else, including no selection, 1
        // (card).
        int paymentType = checked == R.id.rb_activitiesitinerary_netbanking ? 2 : checked == R.id.rb_activitiesitinerary_wallet ? 3
                : checked == R.id.rb_activitiesitinerary_paytm ? 5 : 1;
        boolean useWallet = ((CheckBox) findViewById(R.id.chk_activitiesitinerary_wallet)).isChecked();
        // Example: wallet 500 against price 450 switches to type 4; wallet 300 keeps the radio
        // choice and the wallet only pays part.
        if (useWallet && walletAmount >= price)
            paymentType = 4;

        // The nested types are inner classes, so they are created through this issue instance.
        RequestIssue issue = new RequestIssue();
        RequestIssue.BookingDetails details = issue.new BookingDetails();
        RequestIssue.Activities activity = issue.new Activities();
        activity.setPaxes(buildPaxes());
        activity.setQuestionAnswer(questions);
        List<RequestIssue.Activities> activities = new ArrayList<>();
        activities.add(activity);
        RequestIssue.Holder holder = issue.new Holder();
        // The holder's name is taken from the first traveller slot, which the check above has
        // ensured is filled.
        holder.setname(travellers[0].getString("FirstName"));
        holder.setsurname(travellers[0].getString("LastName"));
        holder.setemail(email);
        holder.settelephones(mobile);
        holder.setcountryCode(session.getUserCountryCode());
        details.setSellRequestId(sell.getsellRequestId());
        details.setActivities(activities);
        details.setHolder(holder);
        issue.setBookingDetails(details);
        issue.setSellRequestId(sell.getsellRequestId());
        issue.setprice(String.valueOf(price));
        issue.setroePrice(String.valueOf(sell.getConversionRate()));
        issue.setpaymentType(paymentType);
        issue.setAgentFees("");
        // Sends the smaller of balance and price when the box is ticked: 300 vs 450 sends 300, 500
        // vs 450 sends 450; unticked sends 0.
        issue.setairhobWalletAmount(useWallet ? Math.min(walletAmount, price) : 0);
        // Only the fields of the chosen type are filled; types 4 and 5 add nothing here.
        if (paymentType == 1) {
            issue.setcardHolderName(((EditText) findViewById(R.id.edt_activitiesitinerary_cardname)).getText().toString().trim());
            issue.setcardNumber(((EditText) findViewById(R.id.edt_activitiesitinerary_cardnumber)).getText().toString().trim());
            issue.setexpMonth(((EditText) findViewById(R.id.edt_activitiesitinerary_expmonth)).getText().toString().trim());
            issue.setexpYear(((EditText) findViewById(R.id.edt_activitiesitinerary_expyear)).getText().toString().trim());
            issue.setcvc(((EditText) findViewById(R.id.edt_activitiesitinerary_cvv)).getText().toString().trim());
        } else if (paymentType == 2) {
            int bank = ((Spinner) findViewById(R.id.spn_activitiesitinerary_bank)).getSelectedItemPosition();
            // The spinner position indexes both parallel arrays.
            issue.setbankName(BANK_CODES[bank]);
            issue.setbankFullName(BANK_NAMES[bank]);
        } else if (paymentType == 3) {
            issue.setWalletName(WALLET_CODES[((Spinner) findViewById(R.id.spn_activitiesitinerary_wallet)).getSelectedItemPosition()]);
        }
        saveDetails(issue, useWallet);
    }

    /**
     * Posts only the booking details (holder, paxes, answers) with the sell id and login email;
     * the payment fields stay in issue, which is passed on to openNext on success.
     */
    private void saveDetails(final RequestIssue issue, final boolean useWallet) {
        showLoading();
        JsonObject body = new JsonObject();
        body.addProperty("sellRequestId", sell.getsellRequestId());
        body.addProperty("LoginUserEmail", session.getUserEmail());
        body.add("BookRequest", new Gson().toJsonTree(issue.getBookingDetails()));

        apiRequest = new ApiRequest("api/activity/savedetails", session.getUserAuthToken(), body.toString(),
                ((ElvirelApplication) getApplication()).getCacheDatabase(), TAG, ResponseSaveDetails.class, new ApiCallback() {
            @Override
            public void onSuccess(final Object response) {
                if (!apiRequest.isCanceled()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            findViewById(R.id.layout_loading).setVisibility(View.GONE);
                            ResponseSaveDetails saved = (ResponseSaveDetails) response;
                            // Status 1 is the only value that continues; anything else shows the
                            // server message or a generic failure and stays on this screen.
                            if (saved.getStatus() == 1)
                                openNext(issue, useWallet, saved.getPaytmKeys());
                            else
                                CommonUtils.showAlertDialog(ActivitiesItineraryActivity.this, saved.getMessage() != null
                                        ? saved.getMessage() : getResources().getString(R.string.error_bookingFailed), true);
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
                            findViewById(R.id.layout_loading).setVisibility(View.GONE);
                            CommonUtils.showAlertDialog(ActivitiesItineraryActivity.this, errorText(status), true);
                        }
                    });
                }
            }
        });
    }

    /**
     * A price the own wallet covers goes straight to the booking screen (payment type 4); any other
     * payment goes through the payment screen, partly from the wallet when it is ticked.
     */
    private void openNext(RequestIssue issue, boolean useWallet, ResponseBook.PaytmKeys paytmKeys) {
        // The type-4 case sends no gateway or charge extras and a capture amount of 0.0.
        boolean walletOnly = issue.getpaymentType() == 4;
        Intent intent = new Intent(this, walletOnly ? ActivitiesBookingActivity.class : ActivitiesPaymentActivity.class);
        intent.putExtra("RequestIssue", issue);
        intent.putExtra("ActivityName", activityName);
        intent.putExtra("Tax", sell.getDbactivity().gettaxprice());
        intent.putExtra("BaseFare", sell.getDbactivity().getfinalprice());
        intent.putExtra("ChargeCurrency", sell.getChargedCurrency());
        intent.putExtra("fromDate", fromDate);
        intent.putExtra("toDate", toDate);
        if (walletOnly) {
            intent.putExtra("PriceToCapture", 0.0);
        } else {
            boolean paytm = issue.getpaymentType() == 5;
            // The gateway label depends on whether payment type is 5 and whether the wallet box is
            // ticked, giving four possible texts.
            intent.putExtra("UserPaymentGateway", getResources().getString(useWallet
                    ? (paytm ? R.string.itinerary_payment_partial_Paytm : R.string.itinerary_payment_partial_Razorpay)
                    : (paytm ? R.string.itinerary_paymentwallets_paytm : R.string.itinerary_payment_razorpay)));
            intent.putExtra("ChargePrice", sell.getChargedPrice());
            intent.putExtra("IsNotActualCurrency", sell.getIsNotActualCurrency());
            intent.putExtra("PaytmKeys", paytmKeys);
        }
        // Request codes 100 and 103 are handled identically in onActivityResult.
        startActivityForResult(intent, walletOnly ? 103 : 100);
        overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_error_retry:
                requestSell();
                break;
            case R.id.btn_activitiesitinerary_book:
                book();
                break;
            case R.id.txt_activitiesitinerary_questions:
                Intent questionsIntent = new Intent(this, ActivitiesQuestionsAnsActivity.class);
                // The current list is sent and replaced wholesale by the list returned under code
                // 102.
                questionsIntent.putExtra("Questions", questions);
                startActivityForResult(questionsIntent, 102);
                overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
                break;
            default:
                // A traveller row: its tag is the traveller's index.
                editing = (Integer) view.getTag();
                // A first visit uses an empty Bundle, so the screen opens with title index 0 and
                // blank strings.
                Bundle traveller = travellers[editing] != null ? travellers[editing] : new Bundle();
                Intent intent = new Intent(this, ActivitiesPassengerDetailsActivity.class);
                intent.putExtra("TravellerType", editing < adults ? "Adult" : "Child");
                intent.putExtra("TitleIndex", traveller.getInt("TitleIndex"));
                intent.putExtra("Title", traveller.getString("Title", ""));
                intent.putExtra("FirstName", traveller.getString("FirstName", ""));
                intent.putExtra("LastName", traveller.getString("LastName", ""));
                startActivityForResult(intent, 101);
                overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
                break;
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A canceled or data-less result changes nothing; the traveller slot or answers stay as
        // they were.
        if (resultCode != RESULT_OK || data == null)
            return;
        if (requestCode == 101) {
            travellers[editing] = data.getBundleExtra("TravellerBundle");
            Bundle traveller = travellers[editing];
            ((TextView) ((LinearLayout) findViewById(R.id.li_activitiesitinerary_travellers)).getChildAt(editing)).setText(
                    (traveller.getString("Title") != null ? traveller.getString("Title") + " " : "") + traveller.getString("FirstName") + " " + traveller.getString("LastName"));
        } else if (requestCode == 102) {
            questions = (ArrayList<ResponseSell.Questions>) data.getSerializableExtra("Questions");
        } else if (requestCode == 100 || requestCode == 103) {
            // Only SUCCESS is passed to the caller with RESULT_OK and closes this screen; any
            // other outcome shows the returned message (or a generic one) and stays here so the
            // user can try again.
            String errorType = data.getStringExtra("ErrorType");
            if (CommonUtils.ResultStatus.SUCCESS.toString().equals(errorType)) {
                Intent result = new Intent();
                result.putExtra("ErrorType", errorType);
                setResult(RESULT_OK, result);
                finish();
            } else {
                String message = data.getStringExtra("Message");
                CommonUtils.showAlertDialog(this, message != null && !message.isEmpty() ? message
                        : getResources().getString(R.string.error_bookingFailed), true);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home)
            onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Applied after super.onBackPressed so the exit uses the scale/translate pair.
        overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Canceling makes the callbacks' isCanceled checks drop any response that arrives after
        // the screen is gone.
        if (apiRequest != null)
            apiRequest.cancel();
    }
}
