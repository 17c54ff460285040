/*
 * Runs the review step of a hotel booking in three stages: price the chosen rooms, save the guest
 * and contact details, then hand over to the next screen. On create it reads the stay from the
 * intent extras and calls requestSell; the sell reply is kept in `sell`, and showSell builds one
 * name row per guest into `guestRows`. The book button runs book, which checks the form, copies
 * names back into the reply's guest objects and builds the issue request. saveDetails posts that
 * data and on success calls openNext. The result of that screen comes back through
 * onActivityResult. `apiRequest` always holds the latest call so onDestroy can cancel it.
 */
package com.elvirel.Activity.Book.Hotels;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.elvirel.Activity.Payment.Hotels.HotelsPaymentActivity;
import com.elvirel.Decorations.LogoLoader;
import com.elvirel.Model.Activities.ResponseSaveDetails;
import com.elvirel.Model.Auth.ResponseProfile;
import com.elvirel.Model.Calender.Calender;
import com.elvirel.Model.Flights.ResponseBook;
import com.elvirel.Model.Hotels.RequestHotelIssue;
import com.elvirel.Model.Hotels.RequestSaveDetails;
import com.elvirel.Model.Hotels.ResponseSell;
import com.elvirel.R;
import com.elvirel.Services.network.ApiRequest;
import com.elvirel.Util.Common.AesCipher;
import com.elvirel.Util.Common.AppPreferences;
import com.elvirel.Util.Common.CommonUtils;
import com.elvirel.Util.Common.ElvirelApplication;
import com.elvirel.Util.Common.RequestManager;
import com.elvirel.listeners.ApiCallback;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Reviews a hotel booking: prices the chosen rooms (sell), collects each guest's title and name,
 * the contact and GST details and the payment choice, saves them and opens the payment screen (or
 * the booking screen when the own wallet covers the price). Returns RESULT_OK with "ErrorType"
 * SUCCESS once the booking is done.
 */
public class HotelsItineraryActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = HotelsItineraryActivity.class.getSimpleName();
    /**
     * Title lists for the per-guest spinner; adults get the first list and children the second,
     * chosen by the guest type in showSell.
     */
    private static final String[] ADULT_TITLES = {"Mr", "Ms", "Mrs"};
    private static final String[] CHILD_TITLES = {"Master", "Miss"};
    /**
     * Parallel to BANK_NAMES: the spinner shows the names, and the selected position picks the
     * code at the same index in book.
     */
    private static final String[] BANK_CODES = {"HDFC", "ICIC", "SBIN", "UTIB", "KKBK"};
    private static final String[] BANK_NAMES = {"HDFC Bank", "ICICI Bank", "State Bank of India", "Axis Bank", "Kotak Mahindra Bank"};
    /**
     * Parallel to WALLET_NAMES in the same way as the bank arrays; the two arrays must stay the
     * same length and order.
     */
    private static final String[] WALLET_CODES = {"mobikwik", "payumoney", "payzapp", "airtelmoney", "freecharge", "olamoney"};
    private static final String[] WALLET_NAMES = {"MobiKwik", "PayUMoney", "PayZapp", "AirtelMoney", "Freecharge", "OlaMoney"};

    private AppPreferences session;
    private RequestManager requestManager;
    private ApiRequest apiRequest;
    private String checkIn, checkOut;
    /**
     * Balance of the user's own wallet in the session currency, or 0 when there is none; book
     * compares it with the total price.
     */
    private double walletAmount;
    /**
     * Last valid sell reply; null until showSell accepts one, and later updated in place with
     * guest titles and names by book.
     */
    private ResponseSell sell;
    /** One row per guest, in the order of the sell reply's rooms and guests. */
    private List<View> guestRows = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Check-in and check-out come as ISO date strings and are shown as month/date plus year,
        // for example "12 Mar 2024 - 14 Mar 2024" in whatever form Calender formats them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hotels_itinerary);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Review Booking");
        ElvirelApplication application = (ElvirelApplication) getApplication();
        session = application.getPreferences();
        requestManager = application.getCacheDatabase();

        Intent intent = getIntent();
        checkIn = intent.getStringExtra("CheckIn");
        checkOut = intent.getStringExtra("CheckOut");
        new LogoLoader(this).loadUrlLogo((ImageView) findViewById(R.id.img_hotelsitinerary_hotel),
                intent.getStringExtra("ImageUrl"), R.drawable.image_hotel_default);
        ((TextView) findViewById(R.id.txt_hotelsitinerary_address)).setText(intent.getStringExtra("Address"));
        Calender from = CommonUtils.toCalendar(CommonUtils.parseIsoDate(checkIn));
        Calender to = CommonUtils.toCalendar(CommonUtils.parseIsoDate(checkOut));
        ((TextView) findViewById(R.id.txt_hotelsitinerary_dates)).setText(from.getMonthDate() + " " + from.getYear()
                + " - " + to.getMonthDate() + " " + to.getYear());

        ((EditText) findViewById(R.id.edt_hotelsitinerary_email)).setText(session.getUserEmail());
        ((EditText) findViewById(R.id.edt_hotelsitinerary_mobile)).setText(session.getUserPhoneNumber());
        // A guest may create an account with the booking.
        if (!session.isUserLoggedIn())
            findViewById(R.id.edt_hotelsitinerary_password).setVisibility(View.VISIBLE);
        ((CheckBox) findViewById(R.id.chk_hotelsitinerary_gst)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                // The GST fields show only while the box is ticked; saveDetails reads them only in
                // that case too.
                findViewById(R.id.li_hotelsitinerary_gst).setVisibility(checked ? View.VISIBLE : View.GONE);
            }
        });
        ((Spinner) findViewById(R.id.spn_hotelsitinerary_bank)).setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, BANK_NAMES));
        ((Spinner) findViewById(R.id.spn_hotelsitinerary_wallet)).setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, WALLET_NAMES));
        ((RadioGroup) findViewById(R.id.rg_hotelsitinerary_payment)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Exactly one extra panel matches the chosen method: card fields, bank spinner or
                // wallet spinner; other choices such as Paytm show none.
                findViewById(R.id.li_hotelsitinerary_card).setVisibility(checkedId == R.id.rb_hotelsitinerary_card ? View.VISIBLE : View.GONE);
                findViewById(R.id.spn_hotelsitinerary_bank).setVisibility(checkedId == R.id.rb_hotelsitinerary_netbanking ? View.VISIBLE : View.GONE);
                findViewById(R.id.spn_hotelsitinerary_wallet).setVisibility(checkedId == R.id.rb_hotelsitinerary_wallet ? View.VISIBLE : View.GONE);
            }
        });

        // The own wallet in the user's currency is offered to a logged-in user with a balance.
        if (session.isUserLoggedIn() && session.getWallet() != null) {
            // Every wallet in the user's currency with a positive balance updates the checkbox, so
            // if several match, the last one's balance is kept in walletAmount.
            for (ResponseProfile.WalletObj wallet : session.getWallet()) {
                if (session.getUserCurrency().equals(wallet.getCurrencyAbbreviation()) && wallet.getBalanceAmount() > 0) {
                    walletAmount = wallet.getBalanceAmount();
                    CheckBox useWallet = (CheckBox) findViewById(R.id.chk_hotelsitinerary_wallet);
                    useWallet.setText(getResources().getString(R.string.itinerary_paymentwallets_Airhobwallet_key) + " (" + session.getUserCurrencySymbol()
                            + CommonUtils.formatAmount(String.valueOf(walletAmount)) + ")");
                    useWallet.setVisibility(View.VISIBLE);
                }
            }
        }

        findViewById(R.id.btn_hotelsitinerary_book).setOnClickListener(this);
        findViewById(R.id.btn_error_retry).setOnClickListener(this);
        // Pricing starts at once; the form stays hidden behind the loading view until showSell
        // shows it.
        requestSell();
    }

    /**
     * Prices the rate keys chosen on the rooms screen.
     */
    private void requestSell() {
        // Prices the rate keys chosen on the rooms screen by posting the search and hotel
        // identifiers, amount and user currency. The reply arrives through showSell, or an error
        // message through showError.
        showLoading();
        Intent intent = getIntent();
        JsonObject body = new JsonObject();
        body.addProperty("search_id", intent.getStringExtra("SearchId"));
        body.addProperty("HotelCode", intent.getStringExtra("HotelCode"));
        body.addProperty("ApiRef", intent.getStringExtra("ApiRef"));
        body.addProperty("GroupCode", intent.getStringExtra("GroupCode"));
        body.addProperty("Amount", intent.getDoubleExtra("Amount", 0));
        body.addProperty("Currency", session.getUserCurrency());
        JsonArray rateKeys = new JsonArray();
        // RateKey must be a serializable list of strings; each key becomes one element of the JSON
        // array.
        for (String rateKey : (List<String>) intent.getSerializableExtra("RateKey"))
            rateKeys.add(rateKey);
        body.add("RateKey", rateKeys);

        apiRequest = new ApiRequest("api/stays/sell", session.getUserAuthToken(), body.toString(),
                requestManager, TAG, ResponseSell.class, new ApiCallback() {
            @Override
            public void onSuccess(final Object response) {
                // Callbacks may come off the UI thread, so results are posted to it; a request
                // cancelled in onDestroy is ignored so no view is touched after the screen is
                // gone.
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
                            // The error view's retry button leads back to requestSell through
                            // onClick.
                            showError(errorText(status));
                        }
                    });
                }
            }
        });
    }

    /**
     * Shows the priced rooms and one name row per guest, grouped by room.
     */
    private void showSell(ResponseSell response) {
        // A reply without a sell id, stay or rooms, or with any listed errors, is treated as
        // failed and shows the generic error, leaving `sell` unchanged.
        if (response.getSellRequestId() == null || response.getDbStay() == null || response.getDbStay().getRooms() == null
                || (response.getErrors() != null && !response.getErrors().isEmpty())) {
            showError(getResources().getString(R.string.error_null));
            return;
        }
        sell = response;
        ResponseSell.DbStay stay = response.getDbStay();
        ((TextView) findViewById(R.id.txt_hotelsitinerary_name)).setText(stay.getHotelName());

        String summary = "";
        LinearLayout guestList = (LinearLayout) findViewById(R.id.li_hotelsitinerary_guests);
        // Clearing both the layout and guestRows lets a retry rebuild the rows without duplicating
        // them.
        guestList.removeAllViews();
        guestRows.clear();
        for (int i = 0; i < stay.getRooms().size(); i++) {
            ResponseSell.Rooms room = stay.getRooms().get(i);
            // Each room adds one summary line, for example "Room 1: Deluxe Room (Breakfast), 2
            // Adults, 1 Child, non refundable". The board part is dropped when empty, and singular
            // or plural follows the count.
            summary += "Room " + (i + 1) + ": " + CommonUtils.toTitleCase(room.getRoomName().trim())
                    + (room.getBoardType() != null && !room.getBoardType().isEmpty() ? " (" + CommonUtils.toTitleCase(room.getBoardType()) + ")" : "")
                    + ", " + room.getAdultCount() + (room.getAdultCount() > 1 ? " Adults" : " Adult")
                    + (room.getChildCount() > 0 ? ", " + room.getChildCount() + (room.getChildCount() > 1 ? " Children" : " Child") : "")
                    + (room.getNonRefundable() ? ", non refundable" : "") + "\n";

            LinearLayout roomLayout = (LinearLayout) View.inflate(this, R.layout.layout_hotel_itinerary_traveller, null);
            ((TextView) roomLayout.findViewById(R.id.txt_hotelitinerary_room)).setText("Room " + (i + 1));
            // A room with no guest list gets a heading but no rows; book skips such rooms in the
            // same way so row indexes stay aligned.
            if (room.getPaxDetails() != null) {
                for (ResponseSell.PaxDetails pax : room.getPaxDetails()) {
                    // Only type "AD" counts as an adult; any other type gets child titles and goes
                    // into the room's child container.
                    boolean adult = "AD".equals(pax.getType());
                    View row = View.inflate(this, R.layout.list_item_hotels_itinerary_guest, null);
                    ((Spinner) row.findViewById(R.id.spn_hotelsitinerary_title)).setAdapter(new ArrayAdapter<>(this,
                            android.R.layout.simple_spinner_dropdown_item, adult ? ADULT_TITLES : CHILD_TITLES));
                    ((LinearLayout) roomLayout.findViewById(adult ? R.id.li_hotelitinerary_travelleradult
                            : R.id.li_hotelitinerary_travellerchild)).addView(row);
                    // Rows are added in room order, then in guest order, which is the order book
                    // walks to match rows with guests.
                    guestRows.add(row);
                }
            }
            guestList.addView(roomLayout);
        }
        ((TextView) findViewById(R.id.txt_hotelsitinerary_rooms)).setText(summary.trim());
        ((TextView) findViewById(R.id.txt_hotelsitinerary_price)).setText("Total " + session.getUserCurrencySymbol()
                + CommonUtils.formatAmount(String.valueOf(stay.getTotalprice())) + " (GST " + session.getUserCurrencySymbol()
                + CommonUtils.formatAmount(String.valueOf(stay.getTaxprice())) + ")");

        // The form appears only after a valid reply, so the book button can't be pressed before
        // `sell` is set.
        findViewById(R.id.layout_loading).setVisibility(View.GONE);
        findViewById(R.id.scr_hotelsitinerary).setVisibility(View.VISIBLE);
    }

    private String errorText(CommonUtils.ResultStatus status) {
        // Maps the failure kind to a message; any status other than connection, timeout or auth
        // falls back to the generic error text.
        return getResources().getString(status == CommonUtils.ResultStatus.CONNECTION ? R.string.error_connection
                : status == CommonUtils.ResultStatus.TIME_OUT ? R.string.error_timeout
                : status == CommonUtils.ResultStatus.AUTH_ERROR ? R.string.error_auth : R.string.error_null);
    }

    private void showLoading() {
        // Hides the error view but leaves the form as it is, so a save in progress shows loading
        // over the filled form.
        findViewById(R.id.layout_error).setVisibility(View.GONE);
        findViewById(R.id.layout_loading).setVisibility(View.VISIBLE);
    }

    private void showError(String message) {
        findViewById(R.id.layout_loading).setVisibility(View.GONE);
        findViewById(R.id.scr_hotelsitinerary).setVisibility(View.GONE);
        ((ImageView) findViewById(R.id.img_error_icon)).setImageResource(R.drawable.ic_error);
        ((TextView) findViewById(R.id.txt_error_message)).setText(message);
        findViewById(R.id.layout_error).setVisibility(View.VISIBLE);
    }

    private String text(int id) {
        // Trimmed text of an EditText; `id` must name an EditText in this layout or the cast
        // fails.
        return ((EditText) findViewById(id)).getText().toString().trim();
    }

    /**
     * Checks the form, writes the guests into the sell reply's rooms and builds the issue request.
     * Nothing is sent while a guest name, the email or the mobile number is missing.
     */
    private void book() {
        // Every guest row needs both a first name and a surname, checked after trimming, so a row
        // of spaces counts as empty.
        for (View row : guestRows) {
            if (((EditText) row.findViewById(R.id.edt_hotelsitinerary_guestname)).getText().toString().trim().isEmpty()
                    || ((EditText) row.findViewById(R.id.edt_hotelsitinerary_guestsurname)).getText().toString().trim().isEmpty()) {
                CommonUtils.showAlertDialog(this, "Please enter the name of every guest", true);
                return;
            }
        }
        String email = text(R.id.edt_hotelsitinerary_email), mobile = text(R.id.edt_hotelsitinerary_mobile);
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches() || mobile.isEmpty()) {
            CommonUtils.showAlertDialog(this, "Please enter a valid email and mobile number", true);
            return;
        }

        // `index` walks guestRows in the same room-then-guest order showSell used; rooms without a
        // guest list are skipped in both places, so each guest gets its own row.
        int index = 0;
        for (ResponseSell.Rooms room : sell.getDbStay().getRooms()) {
            if (room.getPaxDetails() == null)
                continue;
            for (ResponseSell.PaxDetails pax : room.getPaxDetails()) {
                View row = guestRows.get(index++);
                Spinner title = (Spinner) row.findViewById(R.id.spn_hotelsitinerary_title);
                // Both the title text and its spinner position are stored on the guest object.
                pax.setTitle(title.getSelectedItem().toString());
                pax.setTitleIndex(title.getSelectedItemPosition());
                pax.setName(((EditText) row.findViewById(R.id.edt_hotelsitinerary_guestname)).getText().toString().trim());
                pax.setSurname(((EditText) row.findViewById(R.id.edt_hotelsitinerary_guestsurname)).getText().toString().trim());
            }
        }

        double price = sell.getDbStay().getTotalprice();
        int checked = ((RadioGroup) findViewById(R.id.rg_hotelsitinerary_payment)).getCheckedRadioButtonId();
        // Payment type codes: card 1 (also when nothing is checked), net banking 2, third-party
        // wallet 3, Paytm 5.
        int paymentType = checked == R.id.rb_hotelsitinerary_netbanking ? 2 : checked == R.id.rb_hotelsitinerary_wallet ? 3
                : checked == R.id.rb_hotelsitinerary_paytm ? 5 : 1;
        boolean useWallet = ((CheckBox) findViewById(R.id.chk_hotelsitinerary_wallet)).isChecked();
        // Type 4 replaces the chosen method only when the ticked own wallet covers the whole
        // price; for example, balance 1500 against price 1200 becomes type 4.
        if (useWallet && walletAmount >= price)
            paymentType = 4;

        RequestHotelIssue issue = new RequestHotelIssue();
        issue.setSellRequestId(sell.getSellRequestId());
        issue.setprice(price);
        issue.setroePrice(sell.getConversionRate());
        issue.setpaymentType(paymentType);
        // The wallet part is capped at the price. With balance 500 and price 1200 it is 500, and
        // the type stays as chosen for the remaining 700. With balance 1500 it is 1200.
        issue.setairhobWalletAmount(useWallet ? Math.min(walletAmount, price) : 0);
        issue.setAgentFeesLabel(sell.getDbStay().getAgentMarkupLabel());
        issue.setEmail(email);
        issue.setTelephones(mobile);
        // Only the fields of the selected method are set; types 4 and 5 carry no card, bank or
        // wallet details.
        if (paymentType == 1) {
            issue.setcardHolderName(text(R.id.edt_hotelsitinerary_cardname));
            issue.setcardNumber(text(R.id.edt_hotelsitinerary_cardnumber));
            issue.setexpMonth(text(R.id.edt_hotelsitinerary_expmonth));
            issue.setexpYear(text(R.id.edt_hotelsitinerary_expyear));
            issue.setcvc(text(R.id.edt_hotelsitinerary_cvv));
        } else if (paymentType == 2) {
            // The spinner position indexes both bank arrays, so the adapter order from onCreate
            // must match BANK_CODES.
            int bank = ((Spinner) findViewById(R.id.spn_hotelsitinerary_bank)).getSelectedItemPosition();
            issue.setbankName(BANK_CODES[bank]);
            issue.setbankFullName(BANK_NAMES[bank]);
        } else if (paymentType == 3) {
            issue.setWalletName(WALLET_CODES[((Spinner) findViewById(R.id.spn_hotelsitinerary_wallet)).getSelectedItemPosition()]);
        }
        // The issue request is not sent here; it travels to the next screen once the details are
        // saved.
        saveDetails(issue, useWallet, email, mobile);
    }

    /**
     * Saves the guests and the lead guest's contact and GST details with the priced booking.
     */
    private void saveDetails(final RequestHotelIssue issue, final boolean useWallet, String email, String mobile) {
        // Builds the save request from the priced rooms, which now hold the guest names, plus a
        // holder with the lead guest and contact data.
        RequestSaveDetails request = new RequestSaveDetails();
        RequestSaveDetails.Holder holder = request.new Holder();
        ResponseSell.PaxDetails lead = null;
        // The lead guest is the first guest of the first room that has any; with no guests at all
        // the holder gets no name.
        for (ResponseSell.Rooms room : sell.getDbStay().getRooms())
            if (lead == null && room.getPaxDetails() != null && !room.getPaxDetails().isEmpty())
                lead = room.getPaxDetails().get(0);
        if (lead != null) {
            holder.setName(lead.getName());
            holder.setSurname(lead.getSurname());
        }
        // The dialling code of the user's country, 91 when none is stored.
        String dialCode = session.getUserCountryCode().replaceAll("[^0-9]", "");
        holder.setCountryCode(dialCode.isEmpty() ? 91 : Integer.parseInt(dialCode));
        holder.setTelephones(mobile);
        holder.setEmail(email);
        if (((CheckBox) findViewById(R.id.chk_hotelsitinerary_gst)).isChecked()) {
            holder.setGstNo(text(R.id.edt_hotelsitinerary_gstno));
            holder.setGstCompanyName(text(R.id.edt_hotelsitinerary_gstcompany));
            holder.setGstCompanyAddress(text(R.id.edt_hotelsitinerary_gstaddress));
            holder.setGstCity(text(R.id.edt_hotelsitinerary_gstcity));
            holder.setGstState(text(R.id.edt_hotelsitinerary_gststate));
            holder.setGstPincode(text(R.id.edt_hotelsitinerary_gstpincode));
            holder.setGstEmailID(text(R.id.edt_hotelsitinerary_gstemail));
            holder.setGstMobileNumber(text(R.id.edt_hotelsitinerary_gstmobile));
        }
        RequestSaveDetails.BookingEntities entities = request.new BookingEntities();
        entities.setRooms(sell.getDbStay().getRooms());
        entities.setHolder(holder);
        request.setBookingEntities(entities);
        request.setSellRequestId(sell.getSellRequestId());
        request.setLoginUserEmail(session.getUserEmail());
        // The user counts as logged in only for a real session, not a demo one.
        request.setUserLogin(!session.isDemoLoggedIn() && session.isUserLoggedIn());
        // A password typed by a guest is passed through AesCipher before it is added to the
        // request.
        if (!text(R.id.edt_hotelsitinerary_password).isEmpty())
            request.setPassword(AesCipher.encrypt(text(R.id.edt_hotelsitinerary_password), "YOUR_ENCRYPTION_KEY"));

        // Loading is shown over the form; both callbacks hide it again before reporting.
        showLoading();
        apiRequest = new ApiRequest("api/stays/savedetails", session.getUserAuthToken(), new Gson().toJson(request),
                requestManager, TAG, ResponseSaveDetails.class, new ApiCallback() {
            @Override
            public void onSuccess(final Object response) {
                if (!apiRequest.isCanceled()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            findViewById(R.id.layout_loading).setVisibility(View.GONE);
                            ResponseSaveDetails saved = (ResponseSaveDetails) response;
                            // Status 1 means saved and moves on, passing the reply's Paytm keys;
                            // any other status shows the server message, or a generic booking
                            // error when there is none.
                            if (saved.getStatus() == 1)
                                openNext(issue, useWallet, saved.getPaytmKeys());
                            else
                                CommonUtils.showAlertDialog(HotelsItineraryActivity.this, saved.getMessage() != null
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
                            CommonUtils.showAlertDialog(HotelsItineraryActivity.this, errorText(status), true);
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
    private void openNext(RequestHotelIssue issue, boolean useWallet, ResponseBook.PaytmKeys paytmKeys) {
        // Type 4 means the own wallet pays everything, so the payment screen is skipped and the
        // booking screen is opened directly.
        boolean walletOnly = issue.getpaymentType() == 4;
        Intent intent = new Intent(this, walletOnly ? HotelsBookingActivity.class : HotelsPaymentActivity.class);
        intent.putExtra("RequestIssue", issue);
        // The rooms are copied into an ArrayList so they can go into the intent as a serializable
        // extra.
        intent.putExtra("TravelerList", new ArrayList<>(sell.getDbStay().getRooms()));
        intent.putExtra("HotelName", sell.getDbStay().getHotelName());
        intent.putExtra("Tax", sell.getDbStay().getTaxprice());
        intent.putExtra("BaseFare", sell.getDbStay().getFinalprice());
        intent.putExtra("ChargeCurrency", sell.getChargedCurrency());
        intent.putExtra("CheckInDate", checkIn);
        intent.putExtra("CheckOutDate", checkOut);
        if (walletOnly) {
            // No amount is left for a gateway on this path, so zero is passed as the price to
            // capture.
            intent.putExtra("PriceToCapture", 0.0);
            intent.putExtra("HoldBookingStatus", 0);
            intent.putExtra("MinCancelDate", new Date());
        } else {
            boolean paytm = issue.getpaymentType() == 5;
            // Four labels come from two choices: wallet ticked or not, and Paytm or not. For
            // example, ticked with type 1 gives the partial Razorpay label.
            intent.putExtra("UserPaymentGateway", getResources().getString(useWallet
                    ? (paytm ? R.string.itinerary_payment_partial_Paytm : R.string.itinerary_payment_partial_Razorpay)
                    : (paytm ? R.string.itinerary_paymentwallets_paytm : R.string.itinerary_payment_razorpay)));
            intent.putExtra("ChargePrice", sell.getChargedPrice());
            intent.putExtra("IsNotActualCurrency", sell.getIsNotActualCurrency());
            intent.putExtra("PaytmKeys", paytmKeys);
        }
        // Code 103 marks the booking screen and 100 the payment screen; onActivityResult accepts
        // only these two.
        startActivityForResult(intent, walletOnly ? 103 : 100);
        overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
    }

    @Override
    public void onClick(View view) {
        // The same listener serves the error view's retry button and the book button.
        if (view.getId() == R.id.btn_error_retry)
            requestSell();
        else
            book();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled screen, an empty result or an unknown request code leaves this screen open
        // with no message.
        if (resultCode != RESULT_OK || data == null || (requestCode != 100 && requestCode != 103))
            return;
        String errorType = data.getStringExtra("ErrorType");
        // Only a SUCCESS result is passed back to the caller and closes the screen; any other
        // result shows its message and stays open so the user can try again.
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

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home)
            onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Uses the reverse of the opening animation set in openNext.
        overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling marks the last request so its callbacks skip all UI work.
        if (apiRequest != null)
            apiRequest.cancel();
    }
}
