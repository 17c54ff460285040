/*
 * Runs the booking step for a chosen flight itinerary. onCreate calls initialize and then
 * loadItinerary, which reads the search extras and draws the legs for one of three journey types.
 * It then builds the contact, traveller, coupon and payment sections and, on a background task,
 * turns the itinerary into sell request JSON posted to api/sell. handleSellResponse checks that
 * reply and calls calculateFare, which fills totalFarePrices and price. From then on
 * selectPaymentOption keeps price, paymentMethod, the pay button and the cashback line in step
 * with the account wallet row and the chosen card, bank or wallet. The book button runs the form
 * checks and may ask for a reason, a wallet confirmation or a CVV; bookFlight then posts
 * api/BookFlight with passengers taken from the per-type traveller Bundles, and
 * proceedAfterBooking hands the shared state to PaymentActivity or BookingConfirmActivity.
 */
package com.elvirel.Activity.Book.Flights;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.elvirel.Activity.Book.AddGSTDetailsActivity;
import com.elvirel.Activity.Common.WebviewActivity;
import com.elvirel.Activity.Passenger.Flights.PassengerDetailsActivity;
import com.elvirel.Activity.Payment.BankSelectActivity;
import com.elvirel.Activity.Payment.CardAddActivity;
import com.elvirel.Activity.Payment.Flights.PaymentActivity;
import com.elvirel.Decorations.LogoLoader;
import com.elvirel.Model.Auth.ResponseCountryCode;
import com.elvirel.Model.Flights.RequestBook;
import com.elvirel.Model.Flights.RequestGSTDetails;
import com.elvirel.Model.Flights.RequestSell;
import com.elvirel.Model.Flights.ResponseBook;
import com.elvirel.Model.Flights.ResponseCashback;
import com.elvirel.Model.Flights.ResponseFlights;
import com.elvirel.Model.Flights.ResponseSell;
import com.elvirel.Model.Payment.CardDetails;
import com.elvirel.R;
import com.elvirel.Services.Format.FlightTimeFormatter;
import com.elvirel.Services.auth.AuthService;
import com.elvirel.Services.cards.CardTypeDetector;
import com.elvirel.Services.network.ApiRequest;
import com.elvirel.Services.network.NetworkUtil;
import com.elvirel.Services.network.RawResourceReader;
import com.elvirel.Util.Common.AesCipher;
import com.elvirel.Util.Common.AppPreferences;
import com.elvirel.Util.Common.CommonUtils;
import com.elvirel.Util.Common.DatabaseHelper;
import com.elvirel.Util.Common.ElvirelApplication;
import com.elvirel.Util.Common.LoadingDialog;
import com.elvirel.Util.Common.RequestManager;
import com.elvirel.listeners.ApiCallback;
import com.elvirel.listeners.ResultListener;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

/*
 * Flight itinerary booking screen. Holds the screen's state and builds the sell
 * request sent before a flight is booked.
 *
 * Itinerary screen for a flight: it draws the onward and return legs, the booking amount and
 * terms, and the net banking choices, and it reads the sell response that decides whether the fare
 * can be booked.
 *
 * Review screen for a flight booking: shows the onward itinerary legs, runs the cashback lookup
 * for the chosen payment option, and hands the collected booking state to PaymentActivity.
 *
 * Review-itinerary screen. It holds the booking request, the chosen payment option (saved card,
 * listed wallet or account wallet) and the fare totals. It is also its own key, click, touch and
 * result listener.
 *
 * Review and payment screen for a chosen flight itinerary: shows the legs, collects contact and
 * traveller details, splits payment between the wallet and a gateway, and sends the sell request.
 */
public class FlightItineraryActivity extends AppCompatActivity implements DialogInterface.OnKeyListener, View.OnClickListener,
        View.OnTouchListener, ResultListener {
    /**
     * Tag given to every ApiRequest made here and to commonHelper.cancelRequests. The sell,
     * cashback and book calls all carry this same tag, so a cancel by tag is not limited to one of
     * them.
     */
    private static final String TAG = FlightItineraryActivity.class.getSimpleName();
    /**
     * Travel date read from the launching intent in loadItinerary. It is passed to the traveller
     * form only when the passport fields are shown there.
     */
    private Date travelDate;
    // Elements
    private EditText emailField, mobileEditText, passwordField;
    private String email = "";
    private String dateOfBirth = "";

    // Helpers
    private DatabaseHelper dialogHelper;
    /**
     * Preferences taken from the application object in initialize. Login state, role, currency,
     * wallets, saved cards, device id, country code and the auth token are all read from here.
     */
    private AppPreferences userSession;

    /**
     * Request manager taken from the application object. Every ApiRequest here receives it, and
     * requestCashback uses it to cancel requests by TAG before starting.
     */
    private RequestManager commonHelper;
    /**
     * Booking request built on bookFlight's background task. proceedAfterBooking passes it on to
     * PaymentActivity or BookingConfirmActivity.
     */
    private RequestBook bookRequest;
    // Flight Details for Ticket Booking
    private ResponseFlights.FlightsItinearyIntems oneWayFlights = null, returnFlight = null, combineOnwardFlight = null, combineReturnFlight = null;
    /**
     * Last api/BookFlight reply whose status was 1. While it is non-null, bookFlight skips a
     * second booking call and goes straight to the login check or to proceedAfterBooking. A reply
     * with any other status sets it back to null.
     */
    private ResponseBook bookResponse = null;
    /**
     * Set to this activity in initialize and handed to AuthService, which reports the post-booking
     * login through onResult. onResult nulls it after a successful login, after which later
     * results are ignored.
     */
    private ResultListener callback;
    /**
     * Holds whichever ApiRequest was started last: sell, cashback or book. Each callback tests
     * isCanceled on the request held here when the callback runs, and releaseResources cancels
     * only the request held here at that time.
     */
    private ApiRequest bookingRequest;
    /**
     * Progress dialog shown during the sell and book calls. It is set not cancelable, and its key
     * listener is this activity (see onKey).
     */
    private LoadingDialog progressDialog;
    /**
     * Loads airline logos by carrier code into each leg row.
     */
    private LogoLoader airlineLogoLoader;
    /**
     * GST details sent with the booking. initialize starts it as an empty object, and the result
     * of request code 106 replaces it.
     */
    private RequestGSTDetails gstDetails = null;
    /**
     * Destination airports of the international return. They split its single flight list into
     * onward and return rows and are passed on to the next screen.
     */
    private ResponseFlights.DestAirportsObj destAirports = null;
    // Local Variables
    private String bookingReference = null;
    //Others
    private String itineraryApiProvider = null;
    /**
     * Provider of the last itinerary drawn. showReturnFlights sets only this field, while the
     * other two leg builders also set itineraryApiProvider. Whether either field is non-null
     * decides the FFP and passport fields, the provider sent in the book request and the PNR
     * checks after booking.
     */
    private String apiProvider = null;
    /**
     * paymentLayout is the inflated payment section holding the card, net banking and wallet
     * lists. contactLayout holds the contact form and the GST tick. selectedTravellerLayout is the
     * traveller row tapped last, which showTraveller fills in.
     */
    private RelativeLayout paymentLayout, contactLayout, selectedTravellerLayout;
    /**
     * Saved card chosen in the card list, or null. showCardList and the add-card row clear it, and
     * so does applying the account wallet in full while the card tab is open.
     */
    private CardDetails cardDetails = null;
    /**
     * Despite its name, holds the account wallet row set up by setupWalletPayment. While it is
     * null, selectPaymentOption takes its short no-wallet branch. While the row is selected, the
     * wallet balance counts as applied to the price.
     */
    private RelativeLayout couponLayout = null;
    /**
     * walletListLayout is the wallet options view and layoutFare the net banking view. Each is
     * inflated once and then reused, which lets selectPaymentOption clear their selections when
     * the wallet pays everything.
     */
    private LinearLayout walletListLayout = null, layoutFare = null;
    /**
     * Rate from the sell reply. A value above zero makes the booking bookable in a non-actual
     * currency, and it turns on the charged-amount message in updatePriceBreakdown unless the
     * method is the wallet key.
     */
    private double conversionRateToUsd = 0.0;

    /**
     * Currency id read from the intent. It is sent in the sell request and passed to
     * PaymentActivity and BookingConfirmActivity.
     */
    private int currencyId;
    /**
     * Alliance programme data that loadAirlinePrograms fills on the sell task: slot 0 for the
     * onward carrier, slot 1 for the return carrier. It is passed to the traveller form as
     * SegmentMiles and is not part of the sell JSON.
     */
    private ArrayList<RequestSell.SellSegmentMilesObj> sellSegmentMiles;
    /**
     * Cashback from the sell reply. It is shown when the gateway takes the full price, or when no
     * wallet row exists.
     */
    private double elvirelPoints = 0.0;
    /**
     * Cashback cached per payment option from the cashback replies. selectPaymentOption shows a
     * cached value above zero instead of asking again, so a value of zero leads to a new request
     * each time.
     */
    private double paytmAmount = 0.0, elvirelWalletPoints = 0.0, elvirelPointsValue = 0.0;
    // Traveller Details for Ticket Booking
    private Bundle adultBundles[] = null, childBundles[] = null, infantBundles[] = null;
    /**
     * Passed to PaymentActivity as "PaymentType"; openPayment sends 5 instead of 3 when the Paytm
     * wallet is the selected wallet, without changing this field.
     * paymentMode 1 is cards, 2 net banking and 3 wallets; bookerTravelerType is 1 while the
     * own-travel row is selected.
     */
    private int travellerPosition, paymentMode = 0;

    //UI Widgets
    private TextView bankNameText;
    //Fare
    private double price, walletAmount;
    /**
     * True when the sell price is not in the currency actually charged. Such a fare is bookable
     * only with a positive conversionRateToUsd, and its partial charge is scaled by
     * payUsdTotalPrice.
     */
    private boolean isNotActualCurrency;
    /**
     * True while the convenience fee is included in price and in slot 2. calculateFare sets it,
     * updateWalletPriceBreakdown clears it when it removes the fee, and updatePriceBreakdown adds
     * the fee back once when the method is not the wallet key.
     */
    private boolean convenienceFeeApplied = false;
    /**
     * City names label the leg headers and the traveller form. destinationCountry equal to US can
     * turn on the passport fields in openPassengerDetails.
     */
    private String onwardCity = "", destinationCity = "", destinationCountry = "";
    private String onwardCountry = "", sectorType = "", tripType = "", sellKey = null;
    /**
     * Intent flag. Together with fare type Y and a provider on both itineraries, it makes
     * buildReturnSellRequestJson mark the sell request as discounted.
     */
    private boolean combineFlights = false;
    /**
     * 1 while the own-travel row in the contact form is selected, else 0; sent as BookerTraveler
     * in the book request.
     */
    private int bookerTravelerType = 0;
    /**
     * IATA codes from the intent. They are used as origin and destination of the sell request and
     * passed on to the next screens.
     */
    private String originIata = "", destinationIata = "";
    /**
     * carrierCode is the carrier of the last onward leg drawn, and carrierCode2 that of the last
     * return leg drawn. The sell task passes them to loadAirlinePrograms, so the legs must be
     * drawn before that task starts.
     */
    private String carrierCode = null, carrierCode2 = null;
    /**
     * FlightTimeFormatter instance used by showItineraryLegs; the other leg builders call the same
     * methods through the class.
     */
    private FlightTimeFormatter flightService;
    /**
     * Dialling code without the plus sign. setupContactDetails replaces it with the saved one and
     * the picker updates it. It is used to check the mobile number and is sent with the booking.
     */
    private String countryCode = "91";
    /**
     * Null until calculateFare runs. After that it has seven slots in the order listed there.
     * Fare slots: 0 base fare, 1 taxes, 2 convenience fee, 3 service charges, 4 agent markup, 5
     * commission, 6 total. Code that writes slots 2 and 6 needs a length of at least 7.
     */
    private double[] totalFarePrices = null;
    /**
     * convenienceFee is the gateway fee from the sell reply. couponAmount holds the sold price
     * from getSellResponsePrize: it is tested against zero, compared with the searched price, and
     * compared with searchLowPrice before booking.
     */
    private double convenienceFee = 0.0, couponAmount = 0.0;
    //Data Persistence
    private String bankKey = null, bankName = null;
    /**
     * Tag of the wallet row picked in the wallet list, or null. It is compared with the
     * itinerary_paymentwallets_paytm string to choose that wallet's full or partial path.
     */
    private String selectedWallet = null;
    private String selectedFlightID = null;
    /**
     * Payment option for the booking, holding one of the payment resource strings. initialize sets
     * it to the itinerary_payment_razorpay string, selectPaymentOption changes it, and it is sent
     * to PaymentActivity as UserPaymentGateway.
     */
    private String paymentMethod = "";
    /**
     * Cached cashback for the partial gateway option, the itinerary_payment_partial_Razorpay
     * string.
     */
    private double partialRazorpayAmount = 0.0;
    /**
     * Lowest fare found by the search. A user whose role contains SubUser and who books a dearer
     * fare must give a reason first.
     */
    private int searchLowPrice = 0;

    //Request
    private String sellRequestId = null;
    /**
     * Journey type from the intent. It is compared with the CommonUtils.JourneyType names to
     * choose which legs to draw and which sell request to build.
     */
    private String flightType = "";
    /**
     * CVV typed in the card dialog. It is cleared whenever the card choice changes and is passed
     * to PaymentActivity.
     */
    private String cvv = "";
    /**
     * Label typed with a manual agent fee, passed on as AgentFeeLable. It is empty when no fee is
     * applied or when the fee came from the server.
     */
    private String agentFeeLabel = "";
    /**
     * Search request id from the intent, copied into the sell request.
     */
    private String requestId = "";
    /**
     * payUsdCurrency names the currency in the charged-amount message. payUsdTotalPrice multiplies
     * the remaining amount there when isNotActualCurrency is set. Both come from the sell reply
     * and go to the next screen.
     */
    private String payUsdCurrency = "";
    /**
     * User role, read and trimmed from userSession in loadItinerary. Roles containing Agent,
     * Admin, Developer or SubUser change the commission source, the fee lines, the agent fee box
     * and the reason dialog.
     */
    private String userType = "";
    private double payUsdTotalPrice = 0.0;

    /**
     * True from the start of bookFlight until its outcome is handled. While it is set, the back
     * key on the progress dialog does not close the screen.
     */
    private boolean bookingInProgress = false;

    // Builds the JSON sell request for an onward and a return itinerary.
    private String buildReturnSellRequestJson(
            ResponseFlights.FlightsItinearyIntems onwardFlight, ResponseFlights.FlightsItinearyIntems returnFlight,
            String tripType, String segmentType, String fareRuleKey,
            String origin, String destination,
            int adults, int children, int infants, String fareTypes) {

        // Called on the sell task for RETURN_DOMESTIC, with either the combined pair or the two
        // separately chosen itineraries. The top-level fields come from the arguments, userSession
        // and the fields set in loadItinerary. The onward itinerary's provider stands for the
        // whole request, and passenger counts are sent as strings.
        RequestSell requestSell = new RequestSell();

        requestSell.setTrackId(fareRuleKey);
        requestSell.setTripType(tripType);
        requestSell.setFareType(fareTypes);
        requestSell.setSegmentType(segmentType);
        requestSell.setNoofAdult(String.valueOf(adults));
        requestSell.setNoofChild(String.valueOf(children));
        requestSell.setNoofInfant(String.valueOf(infants));
        requestSell.setOrigin(origin);
        requestSell.setDestination(destination);
        requestSell.setApiProvider(onwardFlight.getApiProvider());
        requestSell.setDeviceType(1);
        requestSell.setDeviceRegId(userSession.getDeviceId());
        requestSell.setCurrencySymbol(userSession.getUserCurrencySymbol());
        requestSell.setCurrencyId(currencyId);
        requestSell.setElvirelPoints(0.0);
        requestSell.setRequestId(requestId);
        requestSell.setSearchLowPrice(String.valueOf(searchLowPrice));

        // The discount flag is set only when both itineraries name a provider, the fare type is Y
        // and the intent marked combined flights; otherwise it is left unset.
        if (onwardFlight.getApiProvider() != null && returnFlight.getApiProvider() != null) {
            if (fareTypes.equals("Y") && combineFlights)
                requestSell.setIsDiscount(true);
        }

        // Segment objects are built in a fixed order: the onward itinerary goes into the list
        // first and the return one second.
        RequestSell.SellSegmentsObj sellSegmentsObj1 = (new RequestSell()).new SellSegmentsObj();
        RequestSell.SellSegmentsObj sellSegmentsObj2 = (new RequestSell()).new SellSegmentsObj();

        sellSegmentsObj1.setValidatingCarrier(onwardFlight.getValidatingCarrier());
        sellSegmentsObj2.setValidatingCarrier(returnFlight.getValidatingCarrier());
        // Segment price is the gross amount of the first passenger fare entry; with no entries the
        // price is left unset.
        if (onwardFlight.getFareDescription().getPaxFareDetails().size() > 0)
            sellSegmentsObj1.setPrice(String.valueOf(onwardFlight.getFareDescription().getPaxFareDetails().get(0).getOtherInfo().getGrossAmount()));
        // Refund status is sent as one of two fixed texts chosen by the fare's non-refundable
        // flag.
        String isRefundable1 = "";
        if (onwardFlight.getFareDescription().getIsNonRefundable()) {
            isRefundable1 = "Non Refundable";
        } else
            isRefundable1 = "Refundable";
        String isRefundable2 = "";
        if (returnFlight.getFareDescription().getPaxFareDetails().size() > 0)
            sellSegmentsObj2.setPrice(String.valueOf(returnFlight.getFareDescription().getPaxFareDetails().get(0).getOtherInfo().getGrossAmount()));
        if (returnFlight.getFareDescription().getIsNonRefundable()) {
            isRefundable2 = "Non Refundable";
        } else
            isRefundable2 = "Refundable";
        sellSegmentsObj1.setRefundableStatus(isRefundable1);
        sellSegmentsObj2.setRefundableStatus(isRefundable2);

        List<RequestSell.SellItemsObj> sellItems1 = new ArrayList<>();

        // One item per flight of the onward itinerary, copying its fields one by one. The
        // operating carrier id gets the same carrier code as CarrierId.
        for (int itemC1 = 0; itemC1 < onwardFlight.getFlightDetails().size(); itemC1++) {
            RequestSell.SellItemsObj sellItemsObj = (new RequestSell()).new SellItemsObj();
            sellItemsObj.setFlightID(onwardFlight.getFlightDetails().get(itemC1).getFlightID());
            sellItemsObj.setFlightNum(onwardFlight.getFlightDetails().get(itemC1).getFlightNum());
            sellItemsObj.setCarrierId(onwardFlight.getFlightDetails().get(itemC1).getCarrierCode());
            sellItemsObj.setAircraftType(onwardFlight.getFlightDetails().get(itemC1).getAirCraftType());
            sellItemsObj.setOrigin(onwardFlight.getFlightDetails().get(itemC1).getOrigin());
            sellItemsObj.setDestination(onwardFlight.getFlightDetails().get(itemC1).getDestination());
            sellItemsObj.setDepartureDateTime(onwardFlight.getFlightDetails().get(itemC1).getDepartureDateTime());
            sellItemsObj.setArrivalDateTime(onwardFlight.getFlightDetails().get(itemC1).getArrivalDateTime());
            sellItemsObj.setClassCode(onwardFlight.getFlightDetails().get(itemC1).getClassCode());
            sellItemsObj.setEquipmentType(onwardFlight.getFlightDetails().get(itemC1).getAirEquipType());
            sellItemsObj.setOrgTerminal(onwardFlight.getFlightDetails().get(itemC1).getOrgTerminal());
            sellItemsObj.setDestTerminal(onwardFlight.getFlightDetails().get(itemC1).getDesTerminal());
            sellItemsObj.setMajorClassCode(onwardFlight.getFlightDetails().get(itemC1).getMajorClassCode());
            sellItemsObj.setDuration(onwardFlight.getFlightDetails().get(itemC1).getDuration());
            sellItemsObj.setApiProvider(onwardFlight.getApiProvider());
            sellItemsObj.setMarriageGroup(onwardFlight.getFlightDetails().get(itemC1).getMarriageGroup());
            sellItemsObj.setIsStopAirport(onwardFlight.getFlightDetails().get(itemC1).getIsStopAirport());
            sellItemsObj.setOriginCityName(onwardFlight.getFlightDetails().get(itemC1).getOriginAirportCity());
            sellItemsObj.setDestinationCityName(onwardFlight.getFlightDetails().get(itemC1).getDestinationAirportCity());
            sellItemsObj.setOriginAirportName(onwardFlight.getFlightDetails().get(itemC1).getOriginAirportName());
            sellItemsObj.setDestinationAirportName(onwardFlight.getFlightDetails().get(itemC1).getDestinationAirportName());
            sellItemsObj.setOperatingCarrierId(onwardFlight.getFlightDetails().get(itemC1).getCarrierCode());
            // The meal description is sent only when a meal code object exists.
            if (onwardFlight.getFlightDetails().get(itemC1).getMealCode() != null)
                sellItemsObj.setMeal(onwardFlight.getFlightDetails().get(itemC1).getMealCode().getMealCodeDescription());
            // Each item's mile value is the first accrual of the first programme, not of the best
            // programme picked further down.
            if (onwardFlight.getMiles().getAprg().size() > 0) {
                if (onwardFlight.getMiles().getAprg().get(0).getMi().size() > 0)
                    sellItemsObj.setMile(String.valueOf(onwardFlight.getMiles().getAprg().get(0).getMi().get(0).getVal()));
            }
            // String.valueOf turns a null weight or unit into the text null, hence the string
            // checks. Weight 15 with unit KG gives 15KG; a unit that is empty, null or 0 leaves
            // the field unset.
            if (onwardFlight.getFlightDetails().get(itemC1).getBaggage() != null) {
                String checkInBaggage = String.valueOf(onwardFlight.getFlightDetails().get(itemC1).getBaggage().getWeight()).trim();
                String baggageUnit = String.valueOf(onwardFlight.getFlightDetails().get(itemC1).getBaggage().getUnit()).trim();
                if ((!baggageUnit.isEmpty() && !baggageUnit.equals("null") && !baggageUnit.equals("0")) && !checkInBaggage.isEmpty() && !checkInBaggage.equals("null"))
                    sellItemsObj.setCarryOnBaggage(checkInBaggage + baggageUnit);
            }
            sellItems1.add(sellItemsObj);
        }

        List<RequestSell.SellItemsObj> sellItems2 = new ArrayList<>();

        // Same copy for the return itinerary's flights, each item carrying the return itinerary's
        // provider.
        for (int itemC1 = 0; itemC1 < returnFlight.getFlightDetails().size(); itemC1++) {
            RequestSell.SellItemsObj sellItemsObj = (new RequestSell()).new SellItemsObj();
            sellItemsObj.setFlightID(returnFlight.getFlightDetails().get(itemC1).getFlightID());
            sellItemsObj.setFlightNum(returnFlight.getFlightDetails().get(itemC1).getFlightNum());
            sellItemsObj.setCarrierId(returnFlight.getFlightDetails().get(itemC1).getCarrierCode());
            sellItemsObj.setAircraftType(returnFlight.getFlightDetails().get(itemC1).getAirCraftType());
            sellItemsObj.setOrigin(returnFlight.getFlightDetails().get(itemC1).getOrigin());
            sellItemsObj.setDestination(returnFlight.getFlightDetails().get(itemC1).getDestination());
            sellItemsObj.setDepartureDateTime(returnFlight.getFlightDetails().get(itemC1).getDepartureDateTime());
            sellItemsObj.setArrivalDateTime(returnFlight.getFlightDetails().get(itemC1).getArrivalDateTime());
            sellItemsObj.setClassCode(returnFlight.getFlightDetails().get(itemC1).getClassCode());
            sellItemsObj.setEquipmentType(returnFlight.getFlightDetails().get(itemC1).getAirEquipType());
            sellItemsObj.setOrgTerminal(returnFlight.getFlightDetails().get(itemC1).getOrgTerminal());
            sellItemsObj.setDestTerminal(returnFlight.getFlightDetails().get(itemC1).getDesTerminal());
            sellItemsObj.setMajorClassCode(returnFlight.getFlightDetails().get(itemC1).getMajorClassCode());
            sellItemsObj.setDuration(returnFlight.getFlightDetails().get(itemC1).getDuration());
            sellItemsObj.setApiProvider(returnFlight.getApiProvider());
            sellItemsObj.setMarriageGroup(returnFlight.getFlightDetails().get(itemC1).getMarriageGroup());
            sellItemsObj.setIsStopAirport(returnFlight.getFlightDetails().get(itemC1).getIsStopAirport());
            sellItemsObj.setOriginCityName(returnFlight.getFlightDetails().get(itemC1).getOriginAirportCity());
            sellItemsObj.setDestinationCityName(returnFlight.getFlightDetails().get(itemC1).getDestinationAirportCity());
            sellItemsObj.setOriginAirportName(returnFlight.getFlightDetails().get(itemC1).getOriginAirportName());
            sellItemsObj.setDestinationAirportName(returnFlight.getFlightDetails().get(itemC1).getDestinationAirportName());
            sellItemsObj.setOperatingCarrierId(returnFlight.getFlightDetails().get(itemC1).getCarrierCode());
            if (returnFlight.getFlightDetails().get(itemC1).getMealCode() != null)
                sellItemsObj.setMeal(returnFlight.getFlightDetails().get(itemC1).getMealCode().getMealCodeDescription());
            if (returnFlight.getMiles().getAprg().size() > 0) {
                if (returnFlight.getMiles().getAprg().get(0).getMi().size() > 0)
                    sellItemsObj.setMile(String.valueOf(returnFlight.getMiles().getAprg().get(0).getMi().get(0).getVal()));
            }
            if (returnFlight.getFlightDetails().get(itemC1).getBaggage() != null) {
                String checkInBaggage = String.valueOf(returnFlight.getFlightDetails().get(itemC1).getBaggage().getWeight()).trim();
                String baggageUnit = String.valueOf(returnFlight.getFlightDetails().get(itemC1).getBaggage().getUnit()).trim();
                if ((!baggageUnit.isEmpty() && !baggageUnit.equals("null") && !baggageUnit.equals("0")) && !checkInBaggage.isEmpty() && !checkInBaggage.equals("null"))
                    sellItemsObj.setCarryOnBaggage(checkInBaggage + baggageUnit);
            }

            sellItems2.add(sellItemsObj);
        }
        sellSegmentsObj1.setItem(sellItems1);
        sellSegmentsObj2.setItem(sellItems2);
        // Each segment gets an empty PNR list, which serialises as an empty array rather than
        // null.
        sellSegmentsObj1.setSegmentPnrs(new ArrayList<>());
        sellSegmentsObj2.setSegmentPnrs(new ArrayList<>());
        List<RequestSell.SellSegmentsObj> segments = new ArrayList<>();
        segments.add(sellSegmentsObj1);
        segments.add(sellSegmentsObj2);
        RequestSell.ItinearyDetailsObj itinearyDetailsObj = (new RequestSell()).new ItinearyDetailsObj();
        itinearyDetailsObj.setSegments(segments);
        requestSell.setItinearyDetails(itinearyDetailsObj);

        // Local list that shadows the sellSegmentMiles field; only this one goes into the request.
        // It gets one entry per itinerary that has programmes, onward first, so a programme on the
        // return only ends up at index 0.
        List<RequestSell.SellSegmentMilesObj> sellSegmentMiles = new ArrayList<>();
        if (onwardFlight.getMiles().getAprg().size() > 0) {
            // Pick the programme whose first accrual offers the most miles
            double miles = 0.0;
            int miles_i = 0;
            if (onwardFlight.getMiles().getAprg().get(0).getMi().size() > 0) {
                miles = onwardFlight.getMiles().getAprg().get(0).getMi().get(0).getVal();
                miles_i = 0;
            }
            // The strict comparison keeps the earliest programme on ties. With first accruals 500,
            // 800, 800 the pick is index 1. If the first programme has no accruals the start value
            // is 0, so the first programme with a positive first accrual wins.
            for (int milec = 0; milec < onwardFlight.getMiles().getAprg().size(); milec++) {
                if (onwardFlight.getMiles().getAprg().get(milec).getMi().size() > 0) {
                    double miles1 = onwardFlight.getMiles().getAprg().get(milec).getMi().get(0).getVal();
                    if (miles1 > miles) {
                        miles = miles1;
                        miles_i = milec;
                    }
                }
            }
            List<RequestSell.SellAcrualTypeObj> acrualTypes = new ArrayList<>();
            // Every accrual entry of the picked programme is copied, with its type and its value
            // as text.
            for (int micount = 0; micount < onwardFlight.getMiles().getAprg().get(miles_i).getMi().size(); micount++) {

                RequestSell.SellAcrualTypeObj acrualTypeObj = (new RequestSell()).new SellAcrualTypeObj();
                acrualTypeObj.setAt(onwardFlight.getMiles().getAprg().get(miles_i).getMi().get(micount).getAtn());
                acrualTypeObj.setMi(String.valueOf(onwardFlight.getMiles().getAprg().get(miles_i).getMi().get(micount).getVal()));
                acrualTypes.add(acrualTypeObj);
            }
            // Alliance and airline-code lists are sent empty; only the programme name of the
            // picked programme is filled.
            ArrayList<RequestSell.SellFFPAllianceObj> ffpAllianceObjs = new ArrayList<>();
            RequestSell.SellMilesDataObj milesDataObj = (new RequestSell()).new SellMilesDataObj();
            milesDataObj.setFFPProgram(onwardFlight.getMiles().getAprg().get(miles_i).getPrg().getPn());
            milesDataObj.setAcrualType(acrualTypes);
            milesDataObj.setFFPAlliance(ffpAllianceObjs);
            milesDataObj.setFFProgramAirlineCode(new ArrayList<>());
            List<RequestSell.SellMilesDataObj> milesData = new ArrayList<>();
            milesData.add(milesDataObj);
            RequestSell.SellSegmentMilesObj segmentMilesObj = (new RequestSell()).new SellSegmentMilesObj();
            segmentMilesObj.setMilesData(milesData);
            sellSegmentMiles.add(segmentMilesObj);
            requestSell.setSegmentMiles(sellSegmentMiles);
        }
        // Same pick for the return itinerary, appended after any onward entry.
        if (returnFlight.getMiles().getAprg().size() > 0) {
            // Pick the programme whose first accrual offers the most miles
            double miles = 0.0;
            int miles_i = 0;
            if (returnFlight.getMiles().getAprg().get(0).getMi().size() > 0) {
                miles = returnFlight.getMiles().getAprg().get(0).getMi().get(0).getVal();
                miles_i = 0;
            }
            for (int milec = 0; milec < returnFlight.getMiles().getAprg().size(); milec++) {
                if (returnFlight.getMiles().getAprg().get(milec).getMi().size() > 0) {
                    double miles1 = returnFlight.getMiles().getAprg().get(milec).getMi().get(0).getVal();
                    if (miles1 > miles) {
                        miles = miles1;
                        miles_i = milec;
                    }
                }
            }
            List<RequestSell.SellAcrualTypeObj> acrualTypes = new ArrayList<>();
            for (int micount = 0; micount < returnFlight.getMiles().getAprg().get(miles_i).getMi().size(); micount++) {
                RequestSell.SellAcrualTypeObj acrualTypeObj = (new RequestSell()).new SellAcrualTypeObj();
                acrualTypeObj.setAt(returnFlight.getMiles().getAprg().get(miles_i).getMi().get(micount).getAtn());
                acrualTypeObj.setMi(String.valueOf(returnFlight.getMiles().getAprg().get(miles_i).getMi().get(micount).getVal()));
                acrualTypes.add(acrualTypeObj);
            }
            ArrayList<RequestSell.SellFFPAllianceObj> ffpAllianceObjs = new ArrayList<>();
            RequestSell.SellMilesDataObj milesDataObj = (new RequestSell()).new SellMilesDataObj();
            milesDataObj.setFFPProgram(returnFlight.getMiles().getAprg().get(miles_i).getPrg().getPn());
            milesDataObj.setAcrualType(acrualTypes);
            milesDataObj.setFFPAlliance(ffpAllianceObjs);
            milesDataObj.setFFProgramAirlineCode(new ArrayList<>());
            List<RequestSell.SellMilesDataObj> milesData = new ArrayList<>();
            milesData.add(milesDataObj);
            RequestSell.SellSegmentMilesObj segmentMilesObj = (new RequestSell()).new SellSegmentMilesObj();
            segmentMilesObj.setMilesData(milesData);
            sellSegmentMiles.add(segmentMilesObj);
            requestSell.setSegmentMiles(sellSegmentMiles);
        }

        // Two empty duration objects, one per itinerary.
        List<RequestSell.SellDurationObj> sellDurationObjs = new ArrayList<>();

        RequestSell.SellDurationObj durationObj = (new RequestSell()).new SellDurationObj();
        sellDurationObjs.add(durationObj);
        sellDurationObjs.add((new RequestSell()).new SellDurationObj());
        requestSell.setFlightTimeAndDuration(sellDurationObjs);

        // serializeNulls keeps unset fields as explicit nulls in the JSON instead of dropping
        // them.
        Gson gson = new GsonBuilder().serializeNulls().create();
        String json = gson.toJson(requestSell);
        return json;
    }

    /**
     * Builds the sell request JSON for one itinerary: the onward flight, or the international
     * return whose single itinerary holds both directions. It follows the per-itinerary steps of
     * buildReturnSellRequestJson, but never sets the discount flag and sends one segment, at most
     * one miles entry and one duration object.
     */
    private String buildSellRequestJson(ResponseFlights.FlightsItinearyIntems itineraryIntem, String tripType, String segmentType, String trackId, String origin,
                                        String destination, int adultCount, int childCount, int infantCount, String fareType) {
        RequestSell requestSell = new RequestSell();
        requestSell.setTrackId(trackId);
        requestSell.setTripType(tripType);
        requestSell.setFareType(fareType);
        requestSell.setSegmentType(segmentType);

        requestSell.setNoofAdult(String.valueOf(adultCount));
        requestSell.setNoofChild(String.valueOf(childCount));
        requestSell.setNoofInfant(String.valueOf(infantCount));

        requestSell.setOrigin(origin);
        requestSell.setDestination(destination);
        requestSell.setApiProvider(itineraryIntem.getApiProvider());

        requestSell.setDeviceType(1);
        requestSell.setDeviceRegId(userSession.getDeviceId());
        requestSell.setCurrencySymbol(userSession.getUserCurrencySymbol());
        requestSell.setCurrencyId(currencyId);
        // Points are sent as zero in the sell request.
        requestSell.setElvirelPoints(0);
        requestSell.setRequestId(requestId);
        requestSell.setSearchLowPrice(String.valueOf(searchLowPrice));

        //itinerary details path
        RequestSell requestSellObj = new RequestSell();
        // Inner objects are created from one spare RequestSell instance; only requestSell is
        // serialised.
        RequestSell.ItinearyDetailsObj itinearyDetailsObj = requestSellObj.new ItinearyDetailsObj();
        RequestSell.SellSegmentsObj segmentsObj = requestSellObj.new SellSegmentsObj();
        segmentsObj.setValidatingCarrier(itineraryIntem.getValidatingCarrier());

        if (itineraryIntem.getFareDescription().getPaxFareDetails().size() > 0)
            segmentsObj.setPrice(String.valueOf(itineraryIntem.getFareDescription().getPaxFareDetails().get(0).getOtherInfo().getGrossAmount()));

        segmentsObj.setRefundableStatus(itineraryIntem.getFareDescription().getIsNonRefundable() ? "Non Refundable" : "Refundable");
        List<RequestSell.SellItemsObj> itemsObjList = new ArrayList<>();

        for (int i = 0; i < itineraryIntem.getFlightDetails().size(); i++) {
            RequestSell.SellItemsObj itemsObj = requestSellObj.new SellItemsObj();
            itemsObj.setFlightID(itineraryIntem.getFlightDetails().get(i).getFlightID());
            itemsObj.setFlightNum(itineraryIntem.getFlightDetails().get(i).getFlightNum());
            itemsObj.setCarrierId(itineraryIntem.getFlightDetails().get(i).getCarrierCode());
            itemsObj.setAircraftType(itineraryIntem.getFlightDetails().get(i).getAirCraftType());
            itemsObj.setOrigin(itineraryIntem.getFlightDetails().get(i).getOrigin());
            itemsObj.setDestination(itineraryIntem.getFlightDetails().get(i).getDestination());
            itemsObj.setDepartureDateTime(itineraryIntem.getFlightDetails().get(i).getDepartureDateTime());
            itemsObj.setArrivalDateTime(itineraryIntem.getFlightDetails().get(i).getArrivalDateTime());
            itemsObj.setClassCode(itineraryIntem.getFlightDetails().get(i).getClassCode());
            itemsObj.setEquipmentType(itineraryIntem.getFlightDetails().get(i).getAirEquipType());
            itemsObj.setOrgTerminal(itineraryIntem.getFlightDetails().get(i).getOrgTerminal());
            itemsObj.setDestTerminal(itineraryIntem.getFlightDetails().get(i).getDesTerminal());
            itemsObj.setMajorClassCode(itineraryIntem.getFlightDetails().get(i).getMajorClassCode());
            itemsObj.setDuration(itineraryIntem.getFlightDetails().get(i).getDuration());
            itemsObj.setApiProvider(itineraryIntem.getApiProvider());
            itemsObj.setMarriageGroup(itineraryIntem.getFlightDetails().get(i).getMarriageGroup());
            itemsObj.setIsStopAirport(itineraryIntem.getFlightDetails().get(i).getIsStopAirport());

            itemsObj.setOriginCityName(itineraryIntem.getFlightDetails().get(i).getOriginAirportCity());
            itemsObj.setDestinationCityName(itineraryIntem.getFlightDetails().get(i).getDestinationAirportCity());
            itemsObj.setOriginAirportName(itineraryIntem.getFlightDetails().get(i).getOriginAirportName());
            itemsObj.setDestinationAirportName(itineraryIntem.getFlightDetails().get(i).getDestinationAirportName());
            itemsObj.setOperatingCarrierId(itineraryIntem.getFlightDetails().get(i).getCarrierCode());

            if (itineraryIntem.getFlightDetails().get(i).getMealCode() != null)
                itemsObj.setMeal(itineraryIntem.getFlightDetails().get(i).getMealCode().getMealCodeDescription());
            // The mile field needs a programme and an accrual in it, and uses the first
            // programme's first accrual.
            if (itineraryIntem.getMiles().getAprg().size() > 0 && itineraryIntem.getMiles().getAprg().get(0).getMi().size() > 0)
                itemsObj.setMile(String.valueOf(itineraryIntem.getMiles().getAprg().get(0).getMi().get(0).getVal()));
            // Same null-text checks as in the return builder: weight and unit together, skipped
            // when the unit is empty, null or 0.
            if (itineraryIntem.getFlightDetails().get(i).getBaggage() != null) {
                String weight = String.valueOf(itineraryIntem.getFlightDetails().get(i).getBaggage().getWeight()).trim();
                String unit = String.valueOf(itineraryIntem.getFlightDetails().get(i).getBaggage().getUnit()).trim();
                if ((!unit.isEmpty() && !unit.equals("null") && !unit.equals("0")) && !weight.isEmpty() && !weight.equals("null"))
                    itemsObj.setCarryOnBaggage(weight + unit);
            }
            itemsObjList.add(itemsObj);
        }
        segmentsObj.setItem(itemsObjList);
        segmentsObj.setSegmentPnrs(new ArrayList<>());
        List<RequestSell.SellSegmentsObj> segmentsObjList = new ArrayList<>();
        segmentsObjList.add(segmentsObj);
        itinearyDetailsObj.setSegments(segmentsObjList);
        requestSell.setItinearyDetails(itinearyDetailsObj);

        //miles details path
        if (itineraryIntem.getMiles().getAprg().size() > 0) {
            // firstAprgMileVal stays 0 when the first programme has no accruals. The loop then
            // takes the first programme whose first accrual is larger, keeping the earliest one on
            // ties. First accruals 300, 0, 900 give maxPosition 2.
            double firstAprgMileVal = 0.0, maxAprgMileVal = 0.0;
            if (itineraryIntem.getMiles().getAprg().get(0).getMi().size() > 0)
                firstAprgMileVal = itineraryIntem.getMiles().getAprg().get(0).getMi().get(0).getVal();
            maxAprgMileVal = firstAprgMileVal;
            int maxPosition = 0;
            for (int i = 0; i < itineraryIntem.getMiles().getAprg().size(); i++) {
                if (itineraryIntem.getMiles().getAprg().get(i).getMi().size() > 0) {
                    double aPrgMileVal = itineraryIntem.getMiles().getAprg().get(i).getMi().get(0).getVal();
                    if (aPrgMileVal > maxAprgMileVal) {
                        maxPosition = i;//position by max aprg mile value
                        maxAprgMileVal = aPrgMileVal;
                    }
                }
            }
            List<RequestSell.SellAcrualTypeObj> acrualTypes = new ArrayList<>();
            // Copies every accrual of the chosen programme.
            for (int i = 0; i < itineraryIntem.getMiles().getAprg().get(maxPosition).getMi().size(); i++) {
                RequestSell.SellAcrualTypeObj sellAcrualTypeObj = requestSellObj.new SellAcrualTypeObj();
                sellAcrualTypeObj.setAt(itineraryIntem.getMiles().getAprg().get(maxPosition).getMi().get(i).getAtn());
                sellAcrualTypeObj.setMi(String.valueOf(itineraryIntem.getMiles().getAprg().get(maxPosition).getMi().get(i).getVal()));
                acrualTypes.add(sellAcrualTypeObj);
            }
            List<RequestSell.SellFFPAllianceObj> ffpAllianceList = new ArrayList<>();
            RequestSell.SellMilesDataObj milesDataObj = requestSellObj.new SellMilesDataObj();
            milesDataObj.setFFPProgram(itineraryIntem.getMiles().getAprg().get(maxPosition).getPrg().getPn());
            milesDataObj.setAcrualType(acrualTypes);
            milesDataObj.setFFPAlliance(ffpAllianceList);
            milesDataObj.setFFProgramAirlineCode(new ArrayList<>());
            List<RequestSell.SellMilesDataObj> milesDataObjList = new ArrayList<>();
            milesDataObjList.add(milesDataObj);
            RequestSell.SellSegmentMilesObj sellSegmentMilesObj = requestSellObj.new SellSegmentMilesObj();
            sellSegmentMilesObj.setMilesData(milesDataObjList);
            List<RequestSell.SellSegmentMilesObj> sellSegmentMilesObjList = new ArrayList<>();
            sellSegmentMilesObjList.add(sellSegmentMilesObj);
            // Set only when the itinerary has programmes; otherwise segmentMiles keeps whatever
            // RequestSell holds by default.
            requestSell.setSegmentMiles(sellSegmentMilesObjList);
        }
        List<RequestSell.SellDurationObj> sellDurationObjList = new ArrayList<>();
        RequestSell.SellDurationObj sellDurationObj = requestSellObj.new SellDurationObj();
        sellDurationObjList.add(sellDurationObj);
        // One empty duration object for the single itinerary.
        requestSell.setFlightTimeAndDuration(sellDurationObjList);

        Gson gson = new GsonBuilder().serializeNulls().create();
        String jsonObj = gson.toJson(requestSell);
        return jsonObj;
    }


    /**
     * Adds the agent fee box under the fare for a logged-in user whose role contains agent in any
     * letter case. calculateFare calls it once per sell reply with that reply's agent markup, and
     * a markup above zero is applied at once with the inputs hidden. The box is added to its
     * container on every call.
     */
    private void showAgentFee(final double agentFee) {
        if (userSession.isUserLoggedIn() && userType.toLowerCase().contains("Agent".toLowerCase())) {
            RelativeLayout rlAgentFee = findViewById(R.id.rl_flightitinerary_agentfee);
            final RelativeLayout layoutAgentFee = (RelativeLayout) View.inflate(this, R.layout.layout_flights_itinerary_agentfee, null);
            final LinearLayout llSuccess = layoutAgentFee.findViewById(R.id.li_agentfee_success);
            final TextView txtAdd = layoutAgentFee.findViewById(R.id.txt_agentfee_add);
            final EditText etFee = layoutAgentFee.findViewById(R.id.edt_agentfee_fee);
            final EditText etLabel = layoutAgentFee.findViewById(R.id.edt_agentfee_lable);
            // Add needs both a label and a fee. applyAgentFee then also requires the fee to parse
            // as a number above zero.
            txtAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideKeyboard();
                    if (!etLabel.getText().toString().isEmpty()) {
                        if (!etFee.getText().toString().isEmpty()) {
                            applyAgentFee(agentFee, etFee, etLabel, layoutAgentFee, llSuccess, txtAdd, true, false);
                        } else
                            CommonUtils.showAlertDialog(FlightItineraryActivity.this, FlightItineraryActivity.this.getResources().getString(R.string.error_agentfee_empty), true);
                    } else
                        CommonUtils.showAlertDialog(FlightItineraryActivity.this, FlightItineraryActivity.this.getResources().getString(R.string.error_agentfeelable_empty), true);

                }
            });
            // The close icon clears the fee and label and shows the inputs again.
            layoutAgentFee.findViewById(R.id.img_couponcode_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    applyAgentFee(agentFee, etFee, etLabel, layoutAgentFee, llSuccess, txtAdd, false, false);
                }
            });
            // Applies the server markup with isFromList true, which skips updatePriceBreakdown
            // because calculateFare draws the breakdown after this call.
            applyAgentFee(agentFee, etFee, etLabel, layoutAgentFee, llSuccess, txtAdd, true, true);

            rlAgentFee.addView(layoutAgentFee);
            rlAgentFee.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Writes or clears fare slot 4 and switches the box between its input and success views.
     * totalFarePrices must already exist; calculateFare creates it before it calls showAgentFee.
     */
    private void applyAgentFee(double agentFee, EditText etFee, EditText etLabel, RelativeLayout layoutAgentFee, LinearLayout llSuccess, TextView txtAdd, boolean isAdd, boolean isFromList) {
        if (isAdd) {
            if (!isFromList) {
                double finalAgentFee;
                try {
                    // Text that does not parse, such as 12a, shows the empty-fee alert and returns
                    // before updatePriceBreakdown.
                    finalAgentFee = Double.parseDouble(etFee.getText().toString().trim());
                } catch (NumberFormatException e) {
                    CommonUtils.showAlertDialog(FlightItineraryActivity.this, getResources().getString(R.string.error_agentfee_empty), true);
                    return;
                }
                // A fee of zero or below changes nothing, though the breakdown is still redrawn.
                if (finalAgentFee > 0) {
                    totalFarePrices[4] = finalAgentFee;
                    agentFeeLabel = etLabel.getText().toString().trim();
                    ((TextView) layoutAgentFee.findViewById(R.id.txt_couponcode_successtitle)).setText(getResources().getString(R.string.error_agentfee_success));
                    llSuccess.setVisibility(View.VISIBLE);
                    txtAdd.setVisibility(View.GONE);
                    etFee.setVisibility(View.GONE);
                    etLabel.setVisibility(View.GONE);
                }
            } else if (agentFee > 0) {
                // The label is read from the label field, which is still empty at this point, so
                // agentFeeLabel becomes an empty string.
                totalFarePrices[4] = agentFee;
                agentFeeLabel = etLabel.getText().toString().trim();
                ((TextView) layoutAgentFee.findViewById(R.id.txt_couponcode_successtitle)).setText(getResources().getString(R.string.error_agentfee_success));
                llSuccess.setVisibility(View.VISIBLE);
                txtAdd.setVisibility(View.GONE);
                etFee.setVisibility(View.GONE);
                etLabel.setVisibility(View.GONE);
            }

        } else {
            // Removing restores empty, visible inputs and clears slot 4 and the label.
            llSuccess.setVisibility(View.GONE);
            txtAdd.setVisibility(View.VISIBLE);
            etFee.setVisibility(View.VISIBLE);
            etLabel.setVisibility(View.VISIBLE);
            etFee.setText("");
            etLabel.setText("");
            agentFeeLabel = "";
            totalFarePrices[4] = 0.0;
        }
        // The breakdown is redrawn only for user actions; for the initial server apply,
        // calculateFare draws it.
        if (!isFromList)
            updatePriceBreakdown();
    }


    /**
     * Sets the offer line in one of three states. While isChecking it shows a fixed calculating
     * text. A balance above zero becomes the cashback sentence in the primary colour. Otherwise
     * the line is cleared and hidden. Example: a balance of 150 shows You get, the currency
     * symbol, the formatted 150 and cashback with this trip.
     */
    private void showCashback(double balance, boolean isChecking) {
        TextView txtOffer = findViewById(R.id.txt_flightitinerary_offer);
        txtOffer.setVisibility(View.VISIBLE);
        if (isChecking) {
            txtOffer.setText("Calculating Cashback...");
            txtOffer.setTextColor(getResources().getColor(R.color.blackcolor1));
        } else if (balance > 0) {
            String cashback = CommonUtils.formatAmount(String.valueOf(balance));
            String finalCashback = "You get " + userSession.getUserCurrencySymbol() + cashback + " cashback with this trip";
            txtOffer.setText(finalCashback);
            txtOffer.setTextColor(getResources().getColor(R.color.colorPrimary));
        } else {
            txtOffer.setText("");
            txtOffer.setVisibility(View.GONE);
        }
    }


    /**
     * Builds one row per traveller, grouped by type, and sizes adultBundles, childBundles and
     * infantBundles to the counts. Slots stay null until the traveller form returns, and the
     * details checks look for those nulls. A zero count leaves that array null, which the checks
     * accept.
     */
    private void addTravellerViews(int adultCount, int childCount, int infantCount) {
        RelativeLayout rlTravellerView = findViewById(R.id.rl_flightitinerary_travellerdetails);
        LinearLayout layoutTravellers = (LinearLayout) View.inflate(this, R.layout.layout_flights_itinerary_traveller, null);
        LinearLayout llAdults = layoutTravellers.findViewById(R.id.li_flightitinerary_travelleradult);
        LinearLayout llChildren = layoutTravellers.findViewById(R.id.li_flightitinerary_travellerchild);
        LinearLayout llInfants = layoutTravellers.findViewById(R.id.li_flightitinerary_travellerinfant);
        if (adultCount > 0) {
            adultBundles = new Bundle[adultCount];
            for (int i = 0; i < adultCount; i++) {
                RelativeLayout travellerlist = (RelativeLayout) View.inflate(this, R.layout.list_item_flights_itinerary_traveller, null);
                ImageView img = travellerlist.findViewById(R.id.img_travellerlist_adulticon);
                TextView txtTitle = travellerlist.findViewById(R.id.txt_travellerlist_title);
                txtTitle.setText("Adult " + (i + 1));
                img.setImageResource(R.drawable.ic_adult);
                // The tag is the row's index inside its own type group. The click handler uses it
                // as travellerPosition and also to find the row in the group's LinearLayout, which
                // holds only rows of that type, in order.
                travellerlist.setTag(i);
                travellerlist.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        LinearLayout layout = (LinearLayout) view.getParent();
                        travellerPosition = Integer.parseInt(view.getTag().toString());
                        selectedTravellerLayout = (RelativeLayout) layout.getChildAt(travellerPosition);
                        openPassengerDetails("Adult");

                    }
                });

                llAdults.addView(travellerlist);
            }
        }

        if (childCount > 0) {
            // Child rows mirror the adult rows, with their own array, icon and title.
            childBundles = new Bundle[childCount];
            for (int i = 0; i < childCount; i++) {
                RelativeLayout travellerlist = (RelativeLayout) View.inflate(this, R.layout.list_item_flights_itinerary_traveller, null);
                ImageView img = travellerlist.findViewById(R.id.img_travellerlist_adulticon);
                TextView txtTitle = travellerlist.findViewById(R.id.txt_travellerlist_title);
                txtTitle.setText("Child " + (i + 1));
                img.setImageResource(R.drawable.ic_children);
                travellerlist.setTag(i);
                travellerlist.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        LinearLayout layout = (LinearLayout) view.getParent();
                        travellerPosition = Integer.parseInt(view.getTag().toString());
                        selectedTravellerLayout = (RelativeLayout) layout.getChildAt(travellerPosition);
                        openPassengerDetails("Child");
                    }
                });
                llChildren.addView(travellerlist);
            }

        }

        if (infantCount > 0) {
            // Infant rows follow the same pattern; the form opened for them never shows FFP
            // fields.
            infantBundles = new Bundle[infantCount];
            for (int i = 0; i < infantCount; i++) {
                RelativeLayout travellerlist = (RelativeLayout) View.inflate(this, R.layout.list_item_flights_itinerary_traveller, null);
                ImageView img = travellerlist.findViewById(R.id.img_travellerlist_adulticon);
                TextView txtTitle = travellerlist.findViewById(R.id.txt_travellerlist_title);
                txtTitle.setText("Infant " + (i + 1));
                img.setImageResource(R.drawable.ic_infant);
                travellerlist.setTag(i);
                travellerlist.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        LinearLayout layout = (LinearLayout) view.getParent();
                        travellerPosition = Integer.parseInt(view.getTag().toString());
                        selectedTravellerLayout = (RelativeLayout) layout.getChildAt(travellerPosition);
                        openPassengerDetails("Infant");

                    }
                });

                llInfants.addView(travellerlist);
            }

        }

        rlTravellerView.addView(layoutTravellers);
        rlTravellerView.setVisibility(View.VISIBLE);
    }

    /**
     * Switches between the card tab (tab1), net banking (tab2) and wallets (tab3). The two
     * TextView arguments are the other two tabs, which get deselected. A tab that is already
     * selected is ignored. If the newly opened tab has no card, bank or wallet chosen yet, the
     * method returns before selectPaymentOption, so paymentMethod and the pay button keep their
     * previous state.
     */
    private void onPaymentTabSelected(View view, TextView txtPayTab1, TextView txtPayTab2) {
        hideKeyboard();
        String payOption;
        if (view.getId() == R.id.txt_payment_tab1) {
            if (view.isSelected())
                return;

            // paymentMode records the tab: 1 for cards, 2 for net banking, 3 for wallets.
            paymentMode = 1;
            view.setSelected(true);
            txtPayTab1.setSelected(false);
            txtPayTab2.setSelected(false);
            paymentLayout.findViewById(R.id.li_payment_netbanklist).setVisibility(View.GONE);
            paymentLayout.findViewById(R.id.li_payment_walletlist).setVisibility(View.GONE);
            paymentLayout.findViewById(R.id.li_payment_cardlist).setVisibility(View.VISIBLE);
            // No saved card chosen yet: stop after showing the list.
            if (cardDetails == null)
                return;
            payOption = getResources().getString(R.string.itinerary_payment_razorpay);
        } else if (view.getId() == R.id.txt_payment_tab2) {
            if (view.isSelected())
                return;

            paymentMode = 2;
            view.setSelected(true);
            txtPayTab1.setSelected(false);
            txtPayTab2.setSelected(false);
            paymentLayout.findViewById(R.id.li_payment_cardlist).setVisibility(View.GONE);
            paymentLayout.findViewById(R.id.li_payment_walletlist).setVisibility(View.GONE);
            LinearLayout llListView = paymentLayout.findViewById(R.id.li_payment_netbanklist);
            // showNetBanking inflates the bank list only on its first use.
            showNetBanking(llListView);
            if (bankKey == null)
                return;
            payOption = getResources().getString(R.string.itinerary_payment_razorpay);

        } else if (view.getId() == R.id.txt_payment_tab3) {
            if (view.isSelected())
                return;

            paymentMode = 3;
            view.setSelected(true);
            txtPayTab1.setSelected(false);
            txtPayTab2.setSelected(false);
            paymentLayout.findViewById(R.id.li_payment_cardlist).setVisibility(View.GONE);
            paymentLayout.findViewById(R.id.li_payment_netbanklist).setVisibility(View.GONE);
            LinearLayout llListView = paymentLayout.findViewById(R.id.li_payment_walletlist);
            showWalletOptions(llListView);
            if (selectedWallet == null)
                return;
            // A wallet whose tag equals the itinerary_paymentwallets_paytm string gets that
            // option; any other wallet goes through the default gateway option.
            if (selectedWallet.equals(getResources().getString(R.string.itinerary_paymentwallets_paytm)))
                payOption = getResources().getString(R.string.itinerary_paymentwallets_paytm);
            else
                payOption = getResources().getString(R.string.itinerary_payment_razorpay);
        } else
            return;
        selectPaymentOption(payOption);
    }

  // Net banking options: picking a bank row stores its key and name and selects the payment option.
  private void showNetBanking(LinearLayout layoutPayment) {
    // Built only while the container is empty, so every later visit just shows it again and keeps
    // the earlier selection, bankKey and bankName.
    if(layoutPayment.getChildCount() == 0) {
      layoutFare = (LinearLayout) View.inflate(this, R.layout.list_item_flights_itinerary_netbank, null);
      LinearLayout layoutHDFC = (LinearLayout) layoutFare.findViewById(R.id.li_paymentnetbank_hdfc);
      LinearLayout layoutIDBI = (LinearLayout) layoutFare.findViewById(R.id.li_paymentnetbank_idbi);
      LinearLayout layoutSBI = (LinearLayout) layoutFare.findViewById(R.id.li_paymentnetbank_sbi);
      LinearLayout layoutAxis = (LinearLayout) layoutFare.findViewById(R.id.li_paymentnetbank_axis);
      LinearLayout layoutKotak = (LinearLayout) layoutFare.findViewById(R.id.li_paymentnetbank_kotak);
      LinearLayout layoutICICI = (LinearLayout) layoutFare.findViewById(R.id.li_paymentnetbank_icici);
      RelativeLayout layoutCustomBank = (RelativeLayout) layoutFare.findViewById(R.id.rl_paymentnetbank_custombank);
      bankNameText = (TextView) layoutFare.findViewById(R.id.txt_paymentnetbank_bankname);
      // The tag stays empty until BankSelectActivity returns a bank under request code 102, which
      // sets the tag to that bank's key.
      bankNameText.setTag("");

      // Each fixed bank row selects itself, deselects the other six rows and stores its own view
      // tag as bankKey. Tapping a row that is already selected does nothing.
      layoutHDFC.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (!v.isSelected()) {
            v.setSelected(true);
            layoutIDBI.setSelected(false);
            layoutSBI.setSelected(false);
            layoutAxis.setSelected(false);
            layoutKotak.setSelected(false);
            layoutICICI.setSelected(false);
            layoutCustomBank.setSelected(false);
            bankKey = v.getTag().toString();
            bankName = "HDFC Bank";
            selectPaymentOption(getResources().getString(R.string.itinerary_payment_razorpay));
          }
        }
      });

      layoutIDBI.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (!v.isSelected()) {
            v.setSelected(true);
            layoutHDFC.setSelected(false);
            layoutSBI.setSelected(false);
            layoutAxis.setSelected(false);
            layoutKotak.setSelected(false);
            layoutICICI.setSelected(false);
            layoutCustomBank.setSelected(false);
            bankKey = v.getTag().toString();
            bankName = "IDBI Bank";
            selectPaymentOption(getResources().getString(R.string.itinerary_payment_razorpay));
          }
        }
      });

      layoutSBI.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (!v.isSelected()) {
            v.setSelected(true);
            layoutHDFC.setSelected(false);
            layoutIDBI.setSelected(false);
            layoutAxis.setSelected(false);
            layoutKotak.setSelected(false);
            layoutICICI.setSelected(false);
            layoutCustomBank.setSelected(false);
            bankKey = v.getTag().toString();
            bankName = "State Bank of India";
            selectPaymentOption(getResources().getString(R.string.itinerary_payment_razorpay));
          }
        }
      });

      layoutAxis.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (!v.isSelected()) {
            v.setSelected(true);
            layoutHDFC.setSelected(false);
            layoutIDBI.setSelected(false);
            layoutSBI.setSelected(false);
            layoutKotak.setSelected(false);
            layoutICICI.setSelected(false);
            layoutCustomBank.setSelected(false);
            bankKey = v.getTag().toString();
            bankName = "Axis Bank";
            selectPaymentOption(getResources().getString(R.string.itinerary_payment_razorpay));
          }
        }
      });

      layoutKotak.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (!v.isSelected()) {
            v.setSelected(true);
            layoutHDFC.setSelected(false);
            layoutIDBI.setSelected(false);
            layoutSBI.setSelected(false);
            layoutAxis.setSelected(false);
            layoutICICI.setSelected(false);
            layoutCustomBank.setSelected(false);
            bankKey = v.getTag().toString();
            bankName = "Kotak Mahindra Bank";
            selectPaymentOption(getResources().getString(R.string.itinerary_payment_razorpay));
          }
        }
      });

      layoutICICI.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (!v.isSelected()) {
            v.setSelected(true);
            layoutHDFC.setSelected(false);
            layoutIDBI.setSelected(false);
            layoutSBI.setSelected(false);
            layoutAxis.setSelected(false);
            layoutKotak.setSelected(false);
            layoutCustomBank.setSelected(false);
            bankKey = v.getTag().toString();
            bankName = "ICICI Bank";
            selectPaymentOption(getResources().getString(R.string.itinerary_payment_razorpay));
          }
        }
      });

      // The custom bank row clears any fixed bank and opens BankSelectActivity on every tap, even
      // when already selected. The pick arrives in onActivityResult under request code 102, which
      // also calls selectPaymentOption.
      layoutCustomBank.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (!v.isSelected()) {
            v.setSelected(true);
            layoutHDFC.setSelected(false);
            layoutIDBI.setSelected(false);
            layoutSBI.setSelected(false);
            layoutAxis.setSelected(false);
            layoutKotak.setSelected(false);
            layoutICICI.setSelected(false);
            bankKey = null;
            bankName = null;
          }
          Intent intent = new Intent(FlightItineraryActivity.this, BankSelectActivity.class);
          startActivityForResult(intent, 102);
          overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
        }
      });

      layoutPayment.addView(layoutFare);
    }

    layoutPayment.setVisibility(View.VISIBLE);
  }


  /**
   * Deselects every direct child of mainLayout, then selects selectedView. selectedView is
   * selected even when it is not one of those children, which is how selectPaymentOption marks the
   * wallet row.
   */
  private void selectExclusively(LinearLayout mainLayout,View selectedView){
    for (int i=0;i<mainLayout.getChildCount();i++){
      mainLayout.getChildAt(i).setSelected(false);
    }
    selectedView.setSelected(true);
  }


  /**
   * Shows the booking amount and the terms line for the onward journey and the international
   * return. The amount is the gross amount of the first passenger fare entry and is left unset
   * when there are none. After the sell reply, updatePriceBreakdown overwrites the same amount
   * field.
   */
  private void showAmountAndTerms(ResponseFlights.FlightsItinearyIntems itinerary){

    //Initializing Widgets

    View convinenceLayout = findViewById(R.id.li_flightitinerary_bookingamount);
    convinenceLayout.setVisibility(View.VISIBLE);
    if(itinerary.getFareDescription().getPaxFareDetails().size()>0){
      String manipulatedPrice = CommonUtils.formatAmount(String.valueOf(itinerary.getFareDescription().getPaxFareDetails().get(0).getOtherInfo().getGrossAmount()));
      TextView convinenceAmount = (TextView) findViewById(R.id.txt_flightitinerary_bookingamount);
      convinenceAmount.setText(userSession.getUserCurrencySymbol()+manipulatedPrice);
    }


    //Setting the text for terms and conditions for flight booking

    String termsText = getResources().getString(R.string.itinerary_leg_termscondition);
    Spannable spannable = new SpannableString(termsText);
    // Colours from just after the last space to the end, so only the last word is highlighted.
    // Text without a space gives a start of 0 and is coloured whole.
    spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorPrimary)),termsText.lastIndexOf(" ")+1,termsText.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

    TextView termsConditions = (TextView) findViewById(R.id.txt_flightitinerary_termscondition);
    termsConditions.setText(spannable);

  }


  /**
   * Draws the international return, whose single itinerary lists both directions in one flight
   * list. The header shows both city pairs and, when elapsedTime has two entries, both durations.
   * Legs go to the onward list until one lands at an airport in destObj, and the rest go to the
   * return list. A transit row is shown under every leg except the last of each direction.
   */
  private void showInternationalItineraryLegs(ResponseFlights.FlightsItinearyIntems itinerary,ResponseFlights.DestAirportsObj destObj,String originCode,String destinationCode){


    //Getting number of flights in itinerary
    int flightCount = itinerary.getFlightDetails().size();

    //Initializing Widgets
    TextView originCodeHeader = (TextView) findViewById(R.id.txt_headeritinerary_onwardflights);
    originCodeHeader.setText(originCode);

    TextView destinationCodeHeader = (TextView) findViewById(R.id.txt_headeritinerary_returnflights);
    destinationCodeHeader.setText(destinationCode);


    //Handling Total Duration Labels for the header
    //In some of the case elapsedTime may not be passed.
    //Thus checking whether there are at least two elements, one for each direction.

    if(itinerary.getElapsedTime().size()>1){
      String onwardDuration = FlightTimeFormatter.formatDuration(itinerary.getElapsedTime().get(0));
      String returnDuration = FlightTimeFormatter.formatDuration(itinerary.getElapsedTime().get(1));
      TextView onwardDurationText = (TextView) findViewById(R.id.txt_headeritinerary_onwardduration);
      TextView returnDurationText = (TextView) findViewById(R.id.txt_headeritinerary_returnduration);
      onwardDurationText.setText(onwardDuration);
      returnDurationText.setText(returnDuration);
    }else{
      findViewById(R.id.li_headeritinerary_onwardduration).setVisibility(View.GONE);
      findViewById(R.id.li_headeritinerary_returnduration).setVisibility(View.GONE);
    }

    //Onward legs go until the first flight landing at one of the destination airports; the rest are return legs.
    boolean isConnectingReachedOnward = false;
    int flightIndex = 0;
    int transitCount = 0;

    //Adding list items as a leg for each flight
    for(int i =0;i<flightCount;i++){

      String defaultLabel="";
      LinearLayout inflatedFlightDetails = (LinearLayout) View.inflate(FlightItineraryActivity.this, R.layout.list_item_flights_itinerary_leg, null);
      ImageView airlineLogo =(ImageView) inflatedFlightDetails.findViewById(R.id.img_flightitineraryleg_logo);
      TextView airlineCode =(TextView) inflatedFlightDetails.findViewById(R.id.txt_flightitineraryleg_airlinecode);
      TextView flightDuration =(TextView) inflatedFlightDetails.findViewById(R.id.txt_itineraryleg_duration);
      TextView iataCode1 =(TextView) inflatedFlightDetails.findViewById(R.id.txt_itineraryleg_terminalheaderiata1);
      TextView iataDuration1 =(TextView) inflatedFlightDetails.findViewById(R.id.txt_itineraryleg_terminalheaderdur1);
      TextView iataDate1 =(TextView) inflatedFlightDetails.findViewById(R.id.txt_itineraryleg_terminaldate1);
      TextView airportName1 =(TextView) inflatedFlightDetails.findViewById(R.id.txt_itineraryleg_terminalname1);
      TextView baggage =(TextView) inflatedFlightDetails.findViewById(R.id.txt_itineraryleg_terminalcheckin1);
      TextView iataCode2 =(TextView) inflatedFlightDetails.findViewById(R.id.txt_itineraryleg_terminalheaderiata2);
      TextView iataDuration2 =(TextView) inflatedFlightDetails.findViewById(R.id.txt_itineraryleg_terminalheaderdur2);
      TextView iataDate2 =(TextView) inflatedFlightDetails.findViewById(R.id.txt_itineraryleg_terminaldate2);
      TextView airportName2 =(TextView) inflatedFlightDetails.findViewById(R.id.txt_itineraryleg_terminalname2);
      TextView aircraftType =(TextView) inflatedFlightDetails.findViewById(R.id.txt_itineraryleg_terminalaircraft2);
      TextView meals =(TextView) inflatedFlightDetails.findViewById(R.id.txt_itineraryleg_terminalsnack2);
      TextView layOverTime= (TextView) inflatedFlightDetails.findViewById(R.id.txt_flightitineraryleg_layovertime);
      final RelativeLayout layOverLayout= (RelativeLayout) inflatedFlightDetails.findViewById(R.id.rl_flightitineraryleg_layovertime);



      // Both provider fields and carrierCode are overwritten on every leg. After the loop,
      // carrierCode holds the last leg's carrier, which the sell task passes to
      // loadAirlinePrograms.
      itineraryApiProvider = itinerary.getApiProvider();
      apiProvider = itinerary.getApiProvider();
      carrierCode= itinerary.getFlightDetails().get(i).getCarrierCode().trim();

      //Setting the Flight Logo
      airlineLogoLoader.loadLogo(airlineLogo,carrierCode);


      //Setting the Airline Code If there is marketing Airline.
      String validatingCarrier="";
      // The operated-by note appears when the validating carrier differs from the leg's carrier
      // code.
      if(!carrierCode.equals(itinerary.getFlightDetails().get(i).getValidatingCarrier())){
        validatingCarrier="(Operated by "+itinerary.getFlightDetails().get(i).getValidatingCarrier()+")";
      }

      airlineCode.setText(itinerary.getFlightDetails().get(i).getAirlineName().trim()+"  "+carrierCode+" "+itinerary.getFlightDetails().get(i).getFlightNum().trim()+" "+validatingCarrier.trim());


      //Getting the Flight Duration
      String destinationDateTime = itinerary.getFlightDetails().get(i).getArrivalDateTime();
      String originDateTime = itinerary.getFlightDetails().get(i).getDepartureDateTime();

      // The later time is passed first, as in every duration call in this class; the result is
      // then formatted as a duration.
      long durationMillis = FlightTimeFormatter.durationMinutes(destinationDateTime, originDateTime);
      flightDuration.setText(FlightTimeFormatter.formatDuration(String.valueOf(durationMillis)));


      //Setting Up Terminal Details
      String originDate = itinerary.getFlightDetails().get(i).getDepartureDateTime().trim();
      String destinationDate1 = itinerary.getFlightDetails().get(i).getArrivalDateTime().trim();

      iataCode1.setText(itinerary.getFlightDetails().get(i).getOrigin().trim());
      iataCode2.setText(itinerary.getFlightDetails().get(i).getDestination().trim());

      iataDuration1.setText(FlightTimeFormatter.extractTime(originDate));
      iataDuration2.setText(FlightTimeFormatter.extractTime(destinationDate1));

      iataDate1.setText(FlightTimeFormatter.formatDayMonth(originDate));
      iataDate2.setText(FlightTimeFormatter.formatDayMonth(destinationDate1));

      String originTerminal = String.valueOf(itinerary.getFlightDetails().get(i).getOrgTerminal());
      String destTerminal = String.valueOf(itinerary.getFlightDetails().get(i).getDesTerminal());

      // A missing terminal becomes an empty label, so after trimming the text reads Terminal 3,
      // name, city or just name, city.
      originTerminal = !originTerminal.isEmpty() && !originTerminal.equals("null") ? "Terminal "+originTerminal.trim()+"," : defaultLabel;
      destTerminal  = !destTerminal.isEmpty() && !destTerminal.equals("null") ? "Terminal "+destTerminal.trim()+"," : defaultLabel;

      originTerminal = originTerminal+" "+itinerary.getFlightDetails().get(i).getOriginAirportName().trim()+", "+itinerary.getFlightDetails().get(i).getOriginAirportCity().trim();
      destTerminal= destTerminal+" "+itinerary.getFlightDetails().get(i).getDestinationAirportName().trim()+", "+itinerary.getFlightDetails().get(i).getDestinationAirportCity().trim();

      airportName1.setText(originTerminal.trim());
      airportName2.setText(destTerminal.trim());


      //Setting up the check in baggage
      if(itinerary.getFlightDetails().get(i).getBaggage()!=null) {
        String weight = String.valueOf(itinerary.getFlightDetails().get(i).getBaggage().getWeight()).trim();
        String units = String.valueOf(itinerary.getFlightDetails().get(i).getBaggage().getUnit()).trim();
        String pieces = String.valueOf(itinerary.getFlightDetails().get(i).getBaggage().getPieces()).trim();

        // Weight plus unit is preferred; the piece count is shown only when the unit is empty,
        // null or 0.
        if (!units.isEmpty() && !units.equals("null") && !units.equals("0")) {
          if (!weight.isEmpty() && !weight.equals("null")) {
            baggage.setText(weight + units);
          }
        } else if (!pieces.isEmpty() && !pieces.equals("null")) {
          baggage.setText(pieces + " Pieces");
        }
      }



      String aircraftVal = String.valueOf(itinerary.getFlightDetails().get(i).getAirCraftType()).trim();
      String equipVal = String.valueOf(itinerary.getFlightDetails().get(i).getAirEquipType()).trim();

      // Aircraft type wins over equipment type, and further down the meal description wins over
      // the meal code.
      if (!aircraftVal.isEmpty() && !aircraftVal.equals("null")) {
        aircraftType.setText(aircraftVal);
      }else if(!equipVal.isEmpty() && !equipVal.equals("null")){
        aircraftType.setText(equipVal);
      }

      if(itinerary.getFlightDetails().get(i).getMealCode() != null) {
        String mealCode = String.valueOf(itinerary.getFlightDetails().get(i).getMealCode().getMealCode()).trim();
        String mealCodeDesc = String.valueOf(itinerary.getFlightDetails().get(i).getMealCode().getMealCodeDescription()).trim();

        if (!mealCodeDesc.isEmpty() && !mealCodeDesc.equals("null")) {
          meals.setText(mealCodeDesc);
        } else if (!mealCode.isEmpty() && !mealCode.equals("null")) {
          meals.setText(mealCode);
        }
      }


      // Example with destination airport JFK and legs DEL-DXB, DXB-JFK, JFK-DXB, DXB-DEL. Leg 0
      // misses, so transitCount is above zero and its transit to leg 1 is shown. Leg 1 matches, so
      // flightIndex becomes 2, transitCount 0 and no transit row is shown. Legs 2 and 3 go to the
      // return list, with a transit row on leg 2 only.
      if(!isConnectingReachedOnward){
        String DepartureDateTime = "";
        String Destination = "";

        int j = 0;
        while(j<destObj.getAirports().size()){
          // Each airport that differs from the leg's destination raises transitCount and records
          // this arrival and the next leg's departure. The next leg is read here, so a following
          // leg has to exist.
          if(!destObj.getAirports().get(j).getcode().equals(itinerary.getFlightDetails().get(i).getDestination())){
            transitCount++;
            Destination = itinerary.getFlightDetails().get(i).getArrivalDateTime();
            DepartureDateTime = itinerary.getFlightDetails().get(i+1).getDepartureDateTime();
            j++;
            continue;
          }
          Destination = itinerary.getFlightDetails().get(i).getArrivalDateTime();
          flightIndex = i+1;
          DepartureDateTime = itinerary.getFlightDetails().get(flightIndex).getDepartureDateTime();
          transitCount = 0;
          isConnectingReachedOnward = true;
          break;
        }

        if(transitCount>0){
          long layoverMillis = FlightTimeFormatter.durationMinutes(DepartureDateTime, Destination);
          layOverTime.setText("Transit Time: " + FlightTimeFormatter.formatDuration(String.valueOf(layoverMillis)));
          layOverLayout.setVisibility(View.VISIBLE);
        }

        LinearLayout onwardLayout = (LinearLayout)findViewById(R.id.li_flightitinerary_onwardterminal);
        onwardLayout.addView(inflatedFlightDetails);

      }

      // flightIndex is i+1 for the leg that reached the destination, so that leg is skipped here
      // and only later legs enter the return list.
      if(isConnectingReachedOnward && flightIndex<=i){
        if(i != (flightCount-1)){
          String DepartureDateTime = itinerary.getFlightDetails().get(i).getArrivalDateTime();
          String Destination = itinerary.getFlightDetails().get(i+1).getDepartureDateTime();

          long layoverMillis = FlightTimeFormatter.durationMinutes(Destination, DepartureDateTime);
          layOverTime.setText("Transit Time: " + FlightTimeFormatter.formatDuration(String.valueOf(layoverMillis)));
          layOverLayout.setVisibility(View.VISIBLE);
        }



        LinearLayout returnLayout = (LinearLayout)findViewById(R.id.li_flightitinerary_returnterminal);
        returnLayout.addView(inflatedFlightDetails);
      }

    }

    //Handling For Non Refundable
    if(itinerary.getFareDescription().getIsNonRefundable()){
      // One non-refundable flag covers the whole itinerary, so both labels change together.
      TextView onwardRefundable = (TextView) findViewById(R.id.txt_flightitinerary_onwardrefundTxt);
      TextView returnRefundable = (TextView) findViewById(R.id.txt_flightitinerary_returnrefundTxt);
      onwardRefundable.setText("Non Refundable");
      returnRefundable.setText("Non Refundable");
      onwardRefundable.setTextColor(getResources().getColor(R.color.primary_gray));
      returnRefundable.setTextColor(getResources().getColor(R.color.primary_gray));
    }

    findViewById(R.id.li_flightitinerary_onward).setVisibility(View.VISIBLE);
    findViewById(R.id.li_flightitinerary_return).setVisibility(View.VISIBLE);

  }



  /**
   * Reads the api/sell reply on the UI thread. A non-null halt code means the fare cannot be sold.
   * An error description, or an empty ticket price list, shows the server error screen. Otherwise
   * it stores the sell id, price and currency data, warns when the price moved from the searched
   * one, and calls calculateFare. Any exception, such as a failed cast or a ticket price that does
   * not parse, also shows the server error screen.
   */
  private void handleSellResponse(Object object){

    try{
      ResponseSell sellResponse = (ResponseSell) object;

      //Checking whether the response from the server is intact.
      if(sellResponse.getHaltOnStatus().getCode() == null){


        //Checking error description

        if(sellResponse.getErrorDescription() != null && !sellResponse.getErrorDescription().isEmpty()){
          showError(CommonUtils.ResultStatus.SERVER_ERROR.toString());
        }

        //A response without ticket prices is treated as a server error.
        else if(sellResponse.getMultiTicketTotalPrice().size() > 0){
          // sellRequestId ties the later cashback and book calls to this sell.
          sellRequestId = sellResponse.getSellRequestId();
          couponAmount = sellResponse.getSellResponsePrize();

          isNotActualCurrency = sellResponse.getIsNotActualCurrency();
          conversionRateToUsd = sellResponse.getConversionRateToUsd();
          elvirelPoints = sellResponse.getElvirelPoints();
          payUsdCurrency = sellResponse.getCurrency();
          payUsdTotalPrice = sellResponse.getTotalPrice();

          //A price in another currency needs a conversion rate, and the price must be positive; else the flight is not bookable.
          if((!isNotActualCurrency || !(conversionRateToUsd <= 0)) && !(couponAmount <= 0)) {
            //Compare the price from server and price from before. Show the dialog if the amount has changed.
            if(sellResponse.getSearchedPrize() != couponAmount){
              String searchPriceText = userSession.getUserCurrencySymbol()+ CommonUtils.formatAmount(String.valueOf(sellResponse.getSearchedPrize()));
              String sellPriceText = userSession.getUserCurrencySymbol()+ CommonUtils.formatAmount(String.valueOf(couponAmount));
              // A higher sell price picks PriceChanged_DOWN, which showErrorDialog draws with the
              // thumb-down icon, together with the increase message. Example: searched 5000 and
              // sold 5200 gives PriceChanged_DOWN and the text 5000 to 5200, each with the
              // currency symbol.
              String dialogUpdate = couponAmount > sellResponse.getSearchedPrize() ? "PriceChanged_DOWN" : "PriceChanged_UP";
              String dialogMessage = couponAmount > sellResponse.getSearchedPrize() ?
                  getResources().getString(R.string.error_flight_price_increase_changed)+"\n\n"+searchPriceText+" to "+sellPriceText :
                  getResources().getString(R.string.error_flight_price_decrease_changed)+"\n\n"+searchPriceText+" to "+sellPriceText;

              showErrorDialog(dialogUpdate,dialogMessage);
            }

            // The dialog does not hold anything back: the fare is worked out straight away, and
            // the user only dismisses the notice.
            calculateFare(sellResponse.getMultiTicketTotalPrice(),sellResponse.getPriceBreakUp(),sellResponse.getOtherCharges()
                ,sellResponse.getElvirelTotalAgentCommission(),sellResponse.getAgentMarkup());
          }else {
            showErrorDialog("FlightUnavailable", "");
          }
        }else {
          showError(CommonUtils.ResultStatus.SERVER_ERROR.toString());
        }
      }else{
        showErrorDialog("FlightUnavailable", "");
      }
    }catch (Exception e){
      e.printStackTrace();
      showError(CommonUtils.ResultStatus.SERVER_ERROR.toString());
    }
  }

    /**
     * Replaces the whole screen with the error panel. It picks the icon and message by
     * ResultStatus name and hides retry, the book button, the top shadow and the scroll view. Any
     * other text, such as the empty string the sell error path sends for other statuses, gets the
     * generic error_null message.
     */
    private void showError(String resultStatus) {

        ImageView alertIcon = (ImageView) findViewById(R.id.img_error_icon);
        findViewById(R.id.btn_error_retry).setVisibility(View.GONE);

        String message;
        if(resultStatus.equals(CommonUtils.ResultStatus.CONNECTION.toString())) {
            alertIcon.setImageResource(R.drawable.ic_error_internet);
            message = getResources().getString(R.string.error_connection);
        }
        else if(resultStatus.equals(CommonUtils.ResultStatus.NO_DATA.toString())) {
            alertIcon.setImageResource(R.drawable.ic_error_flight);
            message = getResources().getString(R.string.error_flight_unavailable);
        }
        else if(resultStatus.equals(CommonUtils.ResultStatus.SERVER_ERROR.toString())) {
            alertIcon.setImageResource(R.drawable.ic_error);
            message = getResources().getString(R.string.error_httpStatusError);
        }
        else if(resultStatus.equals(CommonUtils.ResultStatus.TIME_OUT.toString())) {
            alertIcon.setImageResource(R.drawable.ic_error);
            message = getResources().getString(R.string.error_timeout);
        }
        else if(resultStatus.equals(CommonUtils.ResultStatus.AUTH_ERROR.toString())) {
            alertIcon.setImageResource(R.drawable.ic_error);
            message = getResources().getString(R.string.error_auth);
        }
        else {
            alertIcon.setImageResource(R.drawable.ic_error);
            message = getResources().getString(R.string.error_null);
        }

        ((TextView) findViewById(R.id.txt_error_message)).setText(message);
        findViewById(R.id.layout_error).setVisibility(View.VISIBLE);
        findViewById(R.id.btn_flightsreviewitinerary_book).setVisibility(View.GONE);
        findViewById(R.id.view_shadow_top).setVisibility(View.GONE);
        findViewById(R.id.scr_flightsreviewitinerary).setVisibility(View.GONE);

    }

    /**
     * Asks the cashback endpoint for the cashback of one payment option and shows the calculating
     * state meanwhile. Before starting, it passes TAG to commonHelper.cancelRequests; the sell and
     * book requests carry the same tag. The reply's PaymentId picks which cache field stores the
     * points, so selectPaymentOption can reuse a value above zero later. An error hides the offer
     * line.
     */
    private void requestCashback(String paymentId, double gatewayAmout,String WalletName){
        commonHelper.cancelRequests(TAG);
        showCashback(0.0, true);
        String cashbackRequestBody = "";
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("SellRequestId", sellRequestId);
            jsonObject.put("PaymentId", paymentId);
            jsonObject.put("GatewayAmount", gatewayAmout);
            jsonObject.put("WalletName", WalletName);
            cashbackRequestBody = jsonObject.toString();

        }catch (Exception e){
            // If building the JSON fails, the body stays an empty string and the request is still
            // sent.
            e.printStackTrace();
        }

        // Reassigning bookingRequest makes the isCanceled checks and releaseResources refer to
        // this request from now on.
        bookingRequest = new ApiRequest("api/GetElvirelCaskbak", userSession.getUserAuthToken(), cashbackRequestBody, commonHelper, TAG, ResponseCashback.class, new ApiCallback() {
            @Override
            public void onError(CommonUtils.ResultStatus resultStatus) {
                if (bookingRequest.isCanceled()){
                    return;}
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showCashback(0.0, false);
                    }
                });

            }

            @Override
            public void onSuccess(final Object response) {
                if (bookingRequest.isCanceled())
                    return;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Store the cashback points for the matching payment option
                        ResponseCashback responseCashback = (ResponseCashback) response;
                        String paymentId = responseCashback.getPaymentId();
                        // A PaymentId that matches none of the four option strings caches nothing,
                        // but its points are still shown.
                        if (paymentId.equals(getResources().getString(R.string.itinerary_payment_partial_Razorpay)))
                            partialRazorpayAmount = responseCashback.getElvirelPoints();
                        else if (paymentId.equals(getResources().getString(R.string.itinerary_payment_partial_Paytm)))
                            elvirelPointsValue = responseCashback.getElvirelPoints();
                        else if (paymentId.equals(getResources().getString(R.string.itinerary_paymentwallets_paytm)))
                            paytmAmount = responseCashback.getElvirelPoints();
                        else if (paymentId.equals(getResources().getString(R.string.itinerary_paymentwallets_Airhobwallet_key)))
                            elvirelWalletPoints = responseCashback.getElvirelPoints();
                        showCashback(responseCashback.getElvirelPoints(), false);
                    }
                });
            }
        });

    }

    /**
     * Runs on the sell task's background thread. For the carrier code passed as flightType, it
     * finds every airline whose programme is in an alliance of that carrier's programmes, and
     * inserts one SellSegmentMilesObj holding all of them at index noSlotsReq of the
     * sellSegmentMiles field. The database is opened for the call and closed at the end. The read
     * runs in a transaction that is marked successful only when no exception occurs.
     */
    @SuppressWarnings("all")
    private void loadAirlinePrograms(String flightType, int noSlotsReq) {

        // Get Airline Programs
        Cursor cursor = null;
        dialogHelper.openDatabase(true);

        try {

            dialogHelper.beginTransaction();

            // SQL Query to Get Airline Programs
            String query = "SELECT pa.AirplaneID, pa. AirplaneName, pa. ProgramCode, pc. ProgramName from ProgramAirlines_tbl pa INNER JOIN ProgramCodeList_tbl pc " +
                            "on pc. ProgramCode= pa. ProgramCode WHERE pc. AllianceCode in (SELECT progcode. AllianceCode from ProgramAirlines_tbl progair INNER JOIN ProgramCodeList_tbl progcode " +
                            "on progcode. ProgramCode = progair. ProgramCode WHERE progair. AirplaneID=?) ORDER BY pa. AirplaneID";

            // The carrier code is bound as the only query argument.
            cursor = dialogHelper.queryCursor(query, new String[] {flightType});

            // Process Results
            if(cursor != null) {

                // Construct Objects
                RequestSell.SellSegmentMilesObj flightCategory = (new RequestSell()).new SellSegmentMilesObj();
                RequestSell.SellMilesDataObj afflationPrograms = (new RequestSell()).new SellMilesDataObj();
                List<RequestSell.SellFFPAllianceObj> alliancePrograms = new ArrayList<>();
                ArrayList<RequestSell.SellAcrualTypeObj> acrualTypes = new ArrayList<>();
                List<String> airlineCodes = new ArrayList<>();
                List<RequestSell.SellMilesDataObj> afflationList = new ArrayList<>();

                // Set Airline Programs
                afflationPrograms.setAcrualType(acrualTypes);
                // The carrier's own code is the only entry in the airline code list.
                airlineCodes.add(flightType);
                afflationPrograms.setFFProgramAirlineCode(airlineCodes);
                // The result of moveToFirst is not checked. On an empty result the first getString
                // throws, the catch logs it and nothing is inserted.
                cursor.moveToFirst();

                do {

                    // Check for Current Airline
                    if(cursor.getString(cursor.getColumnIndex("AirplaneID")).equals(flightType)) {
                        // When several rows belong to the carrier itself, the programme name of
                        // the last one is kept.
                        afflationPrograms.setFFPProgram(cursor.getString(cursor.getColumnIndex("ProgramName")));
                    }

                    // Set FFP Programs Object and Alliance Programs
                    RequestSell.SellFFPAllianceObj allianceProgram = (new RequestSell()).new SellFFPAllianceObj();
                    // Every row, the carrier's own included, becomes an alliance entry, in the
                    // query's AirplaneID order.
                    allianceProgram.setAirlineCode(cursor.getString(cursor.getColumnIndex("AirplaneID")));
                    allianceProgram.setAirlineName(cursor.getString(cursor.getColumnIndex("AirplaneName")));
                    allianceProgram.setffp(cursor.getString(cursor.getColumnIndex("ProgramCode")));
                    allianceProgram.setFfpName(cursor.getString(cursor.getColumnIndex("ProgramName")));
                    alliancePrograms.add(allianceProgram);

                    afflationPrograms.setFFPAlliance(alliancePrograms);

                } while(cursor.moveToNext());
                cursor.close();

                // Set Alliance Programs
                afflationList.add(afflationPrograms);
                flightCategory.setMilesData(afflationList);
                // Index 1 is used for the return carrier and needs the onward entry already at
                // index 0. Otherwise the IndexOutOfBoundsException is caught and logged below, and
                // the list stays as it was.
                sellSegmentMiles.add(noSlotsReq,flightCategory);

            }

            dialogHelper.setTransactionSuccessful();

        } catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
            dialogHelper.endTransaction();
        }

        dialogHelper.closeDatabase();
    }

    /**
     * Shows a chosen traveller in selectedTravellerLayout and stores the Bundle at index travellerPosition of
     * the array for that type. travellerPosition must be a valid index for that array. An unknown type
     * only updates the name.
     */
    private void showTraveller(String type, Bundle traveller) {

        ImageView img_travellerlist_adulticon = (ImageView)selectedTravellerLayout.findViewById(R.id.img_travellerlist_adulticon);
        TextView txt_travellerlist_adultname = (TextView)selectedTravellerLayout.findViewById(R.id.txt_travellerlist_adultname);
        // Hides the row's empty-state block and shows the traveller's first and last name instead.
        selectedTravellerLayout.findViewById(R.id.li_travellerlist_details).setVisibility(View.GONE);

        txt_travellerlist_adultname.setText(traveller.getString("FirstName") + " " + traveller.getString("LastName"));
        txt_travellerlist_adultname.setVisibility(View.VISIBLE);

        // The array slot written here is what the details checks test and what
        // buildPassengerDetails reads when booking.
        if(type.equals("Adult")) {
            adultBundles[travellerPosition] = traveller;
            img_travellerlist_adulticon.setImageResource(R.drawable.ic_adult_selected);
        }
        else if(type.equals("Child")) {
            childBundles[travellerPosition] = traveller;
            img_travellerlist_adulticon.setImageResource(R.drawable.ic_children_selected);
        }
        else if(type.equals("Infant")) {
            infantBundles[travellerPosition] = traveller;
            img_travellerlist_adulticon.setImageResource(R.drawable.ic_infant_selected);
        }


    }

    /**
     * Starts PaymentActivity under request code 104 with the itinerary, the booking request and
     * the chosen payment data. elvirelWalletAmount is the wallet balance for the two partial
     * methods and 0 otherwise. onActivityResult handles the reply under 104.
     */
    private void openPayment(String paytmOrderId, RequestBook requestBook) {
        double elvirelWalletAmount = 0;
        if (paymentMethod.equals(getResources().getString(R.string.itinerary_payment_partial_Razorpay)) ||
                paymentMethod.equals(getResources().getString(R.string.itinerary_payment_partial_Paytm)) ) //if for partial payments get the wallet amount
            elvirelWalletAmount = walletAmount;
        int paymentType = paymentMode;
        if(paymentMode == 3 &&
                selectedWallet.equals(getResources().getString(R.string.itinerary_paymentwallets_paytm)) )
            paymentType = 5;  //if paytm wallet was selected

        // Open Activity
        Intent explicitIntent = new Intent(FlightItineraryActivity.this, PaymentActivity.class);
        explicitIntent.putExtra("FlightType", flightType);
        explicitIntent.putExtra("OnwardCity", onwardCity);
        explicitIntent.putExtra("DestinationCity", destinationCity);
        explicitIntent.putExtra("OriginIATA", originIata);
        explicitIntent.putExtra("DestinationIATA", destinationIata);
        explicitIntent.putExtra("OneWayFlightsData", oneWayFlights);
        explicitIntent.putExtra("ReturnFlightsData", returnFlight);
        explicitIntent.putExtra("DestAirports", destAirports);
        explicitIntent.putExtra("RequestBook", requestBook);
        explicitIntent.putExtra("CardDetails", cardDetails);
        explicitIntent.putExtra("cvv", cvv);
        explicitIntent.putExtra("PaymentType", paymentType);
        explicitIntent.putExtra("UserPaymentGateway", paymentMethod);
        explicitIntent.putExtra("elvirelWalletAmount", elvirelWalletAmount);
        explicitIntent.putExtra("BankKey", bankKey);
        explicitIntent.putExtra("BankName", bankName);
        explicitIntent.putExtra("WalletKey", selectedWallet);
        explicitIntent.putExtra("PayUsdCurrency", payUsdCurrency);
        explicitIntent.putExtra("PayUsdTotalPrice", payUsdTotalPrice);
        explicitIntent.putExtra("Price", price);
        explicitIntent.putExtra("ItineraryRef", paytmOrderId);
        explicitIntent.putExtra("TotalFarePrice", totalFarePrices);
        explicitIntent.putExtra("AgentFeeLable", agentFeeLabel);
        explicitIntent.putExtra("IsNotActualCurrency", isNotActualCurrency);
        explicitIntent.putExtra("ConversionRateToUsd", conversionRateToUsd);
        // bookResponse is non-null here, because proceedAfterBooking checks it before calling this
        // method.
        explicitIntent.putExtra("PaytmKeys", bookResponse.getPaytmKeys());
        explicitIntent.putExtra("CurrencyId", currencyId);
        startActivityForResult(explicitIntent, 104);
        overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);

    }

    /**
     * Draws one direction's legs into the onward list: the onward journey, or the onward half of
     * the domestic return. The header shows the given title and the first elapsed time, or hides
     * the duration when there is none. Each leg row gets logo, flight number, times, terminals,
     * baggage, aircraft and meal, and a transit row unless it is the last leg.
     */
    @SuppressWarnings("all")
    private void showItineraryLegs(String flightType, ResponseFlights.FlightsItinearyIntems oneWayFlights) {

        LinearLayout flightLegItem;
        // Initialize Views
        ImageView airlineLogo;
        TextView titleAirlineCode, ratingLayovertime;

        TextView txt_itineraryleg_duration,
                txt_itineraryleg_terminalheaderiata1,txt_itineraryleg_terminalheaderdur1, txt_itineraryleg_terminaldate1, txt_itineraryleg_terminalname1,
                txt_itineraryleg_terminalcheckin1,
                txt_itineraryleg_terminalheaderiata2,txt_itineraryleg_terminalheaderdur2, txt_itineraryleg_terminaldate2, txt_itineraryleg_terminalname2,
                txt_itineraryleg_terminalaircraft2, txt_itineraryleg_terminalsnack2;

        RelativeLayout rl_flightitineraryleg_layovertime;

        // Get Legs Count
        int legCount = oneWayFlights.getFlightDetails().size();

        TextView reviewTitle = (TextView) findViewById(R.id.txt_headeritinerary_onwardflights);
        reviewTitle.setText(flightType);

        if(oneWayFlights.getElapsedTime().size() > 0) {
            String elapsedTime = flightService.formatDuration(oneWayFlights.getElapsedTime().get(0));
            TextView reviewDuration = (TextView) findViewById(R.id.txt_headeritinerary_onwardduration);
            reviewDuration.setText(elapsedTime);
        }
        else {
            findViewById(R.id.li_headeritinerary_onwardduration).setVisibility(View.GONE);
        }

        // Create Legs List
        for(int count = 0; count < legCount; count++) {

            // Initialize Layout
            flightLegItem =	(LinearLayout)View.inflate(FlightItineraryActivity.this, R.layout.list_item_flights_itinerary_leg,null);

            // Initialize Views
            airlineLogo =  (ImageView)flightLegItem.findViewById(R.id.img_flightitineraryleg_logo);
            titleAirlineCode =  (TextView)flightLegItem.findViewById(R.id.txt_flightitineraryleg_airlinecode);
            txt_itineraryleg_duration = (TextView)flightLegItem.findViewById(R.id.txt_itineraryleg_duration);

            txt_itineraryleg_terminalheaderiata1= (TextView)flightLegItem.findViewById(R.id.txt_itineraryleg_terminalheaderiata1);
            txt_itineraryleg_terminalheaderdur1= (TextView)flightLegItem.findViewById(R.id.txt_itineraryleg_terminalheaderdur1);
            txt_itineraryleg_terminaldate1= (TextView)flightLegItem.findViewById(R.id.txt_itineraryleg_terminaldate1);
            txt_itineraryleg_terminalname1= (TextView)flightLegItem.findViewById(R.id.txt_itineraryleg_terminalname1);
            txt_itineraryleg_terminalcheckin1 = (TextView)flightLegItem.findViewById(R.id.txt_itineraryleg_terminalcheckin1);

            txt_itineraryleg_terminalheaderiata2= (TextView)flightLegItem.findViewById(R.id.txt_itineraryleg_terminalheaderiata2);
            txt_itineraryleg_terminalheaderdur2= (TextView)flightLegItem.findViewById(R.id.txt_itineraryleg_terminalheaderdur2);
            txt_itineraryleg_terminaldate2 = (TextView)flightLegItem.findViewById(R.id.txt_itineraryleg_terminaldate2);
            txt_itineraryleg_terminalname2 = (TextView)flightLegItem.findViewById(R.id.txt_itineraryleg_terminalname2);
            txt_itineraryleg_terminalaircraft2 = (TextView)flightLegItem.findViewById(R.id.txt_itineraryleg_terminalaircraft2);
            txt_itineraryleg_terminalsnack2 = (TextView)flightLegItem.findViewById(R.id.txt_itineraryleg_terminalsnack2);

            ratingLayovertime = (TextView)flightLegItem.findViewById(R.id.txt_flightitineraryleg_layovertime);
            rl_flightitineraryleg_layovertime = (RelativeLayout)flightLegItem.findViewById(R.id.rl_flightitineraryleg_layovertime);

            // Load Airline Logo
            itineraryApiProvider = oneWayFlights.getApiProvider();
            // Overwritten per leg, so after the loop carrierCode is this itinerary's last carrier
            // and both provider fields hold its provider.
            apiProvider = oneWayFlights.getApiProvider();
            carrierCode = oneWayFlights.getFlightDetails().get(count).getCarrierCode().trim();
            airlineLogoLoader.loadLogo(airlineLogo, carrierCode);

            String showOperatedBy="";

            if(!carrierCode.equals(oneWayFlights.getFlightDetails().get(count).getValidatingCarrier())){

                String marketingcarrier = oneWayFlights.getFlightDetails().get(count).getValidatingCarrier();
                showOperatedBy="(Operated by " + marketingcarrier + ")" ;
            }

            // Update Airline Details
            titleAirlineCode.setText(oneWayFlights.getFlightDetails().get(count).getAirlineName().trim() + "  " + carrierCode + " " + oneWayFlights.getFlightDetails().get(count).getFlightNum().trim() + " " + showOperatedBy.trim());

            String sourceArrivalDateTime = oneWayFlights.getFlightDetails().get(count).getArrivalDateTime();
            String sourceDepartureDateTime = oneWayFlights.getFlightDetails().get(count).getDepartureDateTime();
            long minutes = flightService.durationMinutes(sourceArrivalDateTime, sourceDepartureDateTime);


            txt_itineraryleg_duration.setText(flightService.formatDuration(String.valueOf(minutes)));

            // The last leg has no transit row; every other leg shows the gap from its arrival to
            // the next leg's departure.
            if(legCount-1 == count) {
                rl_flightitineraryleg_layovertime.setVisibility(View.GONE);
            }
            else {
                String destDepartureDateTime = oneWayFlights.getFlightDetails().get(count).getArrivalDateTime();
                String destArrivalDateTime  = oneWayFlights.getFlightDetails().get(count + 1).getDepartureDateTime();
                long transitTime = flightService.durationMinutes(destArrivalDateTime, destDepartureDateTime);
                String transitMinutes = flightService.formatDuration(String.valueOf(transitTime));
                ratingLayovertime.setText("Transit Time: " + transitMinutes);
                rl_flightitineraryleg_layovertime.setVisibility(View.VISIBLE);
            }


            String sourceDate = oneWayFlights.getFlightDetails().get(count).getDepartureDateTime().trim();
            String destinationDate = oneWayFlights.getFlightDetails().get(count).getArrivalDateTime().trim();


            txt_itineraryleg_terminalheaderiata1.setText(oneWayFlights.getFlightDetails().get(count).getOrigin().trim());
            txt_itineraryleg_terminalheaderiata2.setText(oneWayFlights.getFlightDetails().get(count).getDestination().trim());



            txt_itineraryleg_terminalheaderdur1.setText(flightService.extractTime(sourceDate));
            txt_itineraryleg_terminalheaderdur2.setText(flightService.extractTime( destinationDate));

            txt_itineraryleg_terminaldate1.setText(flightService.formatDayMonth(sourceDate));
            txt_itineraryleg_terminaldate2.setText(flightService.formatDayMonth(destinationDate));

            String source_terminal = String.valueOf(oneWayFlights.getFlightDetails().get(count).getOrgTerminal());
            String destination_terminal = String.valueOf(oneWayFlights.getFlightDetails().get(count).getDesTerminal());

            String fromTerminal = "";
            if (!source_terminal.isEmpty() && !source_terminal.equals("null"))

                fromTerminal = "Terminal " +source_terminal.trim()+",";


            String toTerminal = "";
            if (!destination_terminal.isEmpty() && !destination_terminal.equals("null"))

                toTerminal = "Terminal " +destination_terminal.trim()+",";

            String fromAddress = fromTerminal + " " + oneWayFlights.getFlightDetails().get(count).getOriginAirportName().trim() + ", " +
                    oneWayFlights.getFlightDetails().get(count).getOriginAirportCity().trim();
            String toAddress =  toTerminal + " " + oneWayFlights.getFlightDetails().get(count).getDestinationAirportName().trim() + ", " +
                    oneWayFlights.getFlightDetails().get(count).getDestinationAirportCity().trim();

            txt_itineraryleg_terminalname1.setText(fromAddress.trim());
            txt_itineraryleg_terminalname2.setText(toAddress.trim());

            if(oneWayFlights.getFlightDetails().get(count).getBaggage()!=null ){
                String weight = String.valueOf(oneWayFlights.getFlightDetails().get(count).getBaggage().getWeight()).trim();
                String unit = String.valueOf(oneWayFlights.getFlightDetails().get(count).getBaggage().getUnit()).trim();
                String pieces = String.valueOf(oneWayFlights.getFlightDetails().get(count).getBaggage().getPieces()).trim();

                // Weight plus unit is preferred; the piece count is used only when the unit is
                // empty, null or 0.
                if(!unit.isEmpty() && !unit.equals("null")&& !unit.equals("0")){

                    if(!weight.isEmpty() && !weight.equals("null"))
                        txt_itineraryleg_terminalcheckin1.setText(weight+unit);

                }
                else if(!pieces.isEmpty() && !pieces.equals("null"))
                    txt_itineraryleg_terminalcheckin1.setText(pieces +" "+"Pieces");
            }



            String acType =  String.valueOf(oneWayFlights.getFlightDetails().get(count).getAirCraftType()).trim();
            String acEType =  String.valueOf(oneWayFlights.getFlightDetails().get(count).getAirEquipType()).trim();
            if(!acType.isEmpty() && !acType.equals("null"))
                txt_itineraryleg_terminalaircraft2.setText(acType);
            else if(!acEType.isEmpty()&& !acEType.equals("null"))
                txt_itineraryleg_terminalaircraft2.setText(acEType);

            // Update Snack Value
            if(oneWayFlights.getFlightDetails().get(count).getMealCode()!=null) {
                String snackCode = String.valueOf(oneWayFlights.getFlightDetails().get(count).getMealCode().getMealCode()).trim();
                String snackType = String.valueOf(oneWayFlights.getFlightDetails().get(count).getMealCode().getMealCodeDescription()).trim();

                if(!snackType.isEmpty() && !snackType.equals("null"))
                    txt_itineraryleg_terminalsnack2.setText(snackType);
                else if(!snackCode.isEmpty() && !snackCode.equals("null"))
                    txt_itineraryleg_terminalsnack2.setText(snackCode);

            }


            // Add Leg to Itinerary
            LinearLayout flightLegList = (LinearLayout) findViewById(R.id.li_flightitinerary_onwardterminal);
            flightLegList.addView(flightLegItem);

        }

        // Only the onward refund label changes here.
        if(oneWayFlights.getFareDescription().getIsNonRefundable()){
            TextView txtRefundStatus = (TextView) findViewById(R.id.txt_flightitinerary_onwardrefundTxt);
            txtRefundStatus.setText("Non Refundable");
            txtRefundStatus.setTextColor(getResources().getColor(R.color.primary_gray));

        }

        findViewById(R.id.li_flightitinerary_onward).setVisibility(View.VISIBLE);

    }

   /**
    * Shows the shared error dialog in one of four forms keyed by errorType. The two price-change
    * forms can be cancelled, and OK only dismisses. Failed and FlightUnavailable cannot be
    * cancelled; their OK returns ErrorType FAILED with RESULT_OK and leaves through onBackPressed.
    * Any other errorType shows the layout as inflated, and its OK does not close the dialog.
    */
   private void showErrorDialog(final String errorType, String description) {
      final Dialog dialog = new Dialog(FlightItineraryActivity.this, R.style.CustomDialogTheme);
      dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
      dialog.setContentView(R.layout.dialog_error);

      if (errorType.equals("PriceChanged_UP")) {
         ((ImageView) dialog.findViewById(R.id.img_dialogerror_icon)).setImageResource(R.drawable.ic_thumb_up);
         ((TextView) dialog.findViewById(R.id.txt_dialogerror_message)).setText(description);
         ((Button) dialog.findViewById(R.id.btn_dialogerror_ok)).setText(getResources().getString(R.string.default_btn_ok));
      } else if (errorType.equals("PriceChanged_DOWN")) {
         ((ImageView) dialog.findViewById(R.id.img_dialogerror_icon)).setImageResource(R.drawable.ic_thumb_down);
         ((TextView) dialog.findViewById(R.id.txt_dialogerror_message)).setText(description);
         ((Button) dialog.findViewById(R.id.btn_dialogerror_ok)).setText(getResources().getString(R.string.default_btn_ok));
      } else if (errorType.equals("Failed")) {
         dialog.setCancelable(false);
         ((ImageView) dialog.findViewById(R.id.img_dialogerror_icon)).setImageResource(R.drawable.ic_error_flight);
         ((TextView) dialog.findViewById(R.id.txt_dialogerror_message)).setText(description);
         ((Button) dialog.findViewById(R.id.btn_dialogerror_ok)).setText(getResources().getString(R.string.default_btn_ok));
      } else if (errorType.equals("FlightUnavailable")) {
         // FlightUnavailable ignores description and uses its own message and button text.
         dialog.setCancelable(false);
         ((ImageView) dialog.findViewById(R.id.img_dialogerror_icon)).setImageResource(R.drawable.ic_error_flight);
         ((TextView) dialog.findViewById(R.id.txt_dialogerror_message)).setText(getResources().getString(R.string.error_flight_unavailable));
         ((Button) dialog.findViewById(R.id.btn_dialogerror_ok)).setText(getResources().getString(R.string.itinerary_leg_anotherflightbook));
      }

      (dialog.findViewById(R.id.btn_dialogerror_ok)).setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            if (errorType.equals("PriceChanged_UP") || errorType.equals("PriceChanged_DOWN")) {
               dialog.dismiss();
            } else {
               if (errorType.equals("FlightUnavailable") || errorType.equals("Failed")) {
                  dialog.dismiss();

                  Intent returnIntent = new Intent();
                  returnIntent.putExtra("ErrorType", CommonUtils.ResultStatus.FAILED.toString());
                  setResult(Activity.RESULT_OK, returnIntent);
                  onBackPressed();
               }
            }
         }
      });
      dialog.show();
   }

   /**
    * List dialog of country names. The picked index is looked up in countryCodes.getdata(), so
    * countryNames must be in the same order, which is how setupContactDetails builds it. The
    * choice updates countryCode, the label with a leading plus sign and the user's saved code.
    */
   private void showCountryCodePicker(ArrayList<String> countryNames, final ResponseCountryCode countryCodes, final TextView countryCodeText) {
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setItems(countryNames.toArray(new String[countryNames.size()]), new DialogInterface.OnClickListener() {
         @Override
         public void onClick(DialogInterface dialogInterface, int which) {
            if (countryCodeText != null) {
               countryCode = countryCodes.getdata().get(which).getCountryCode().trim();
               countryCodeText.setText("+" + countryCode);
               userSession.setUserCountryCode(countryCode);
               dialogInterface.dismiss();
            }
         }
      });
      AlertDialog countryDialog = builder.create();
      ListView countryListView = countryDialog.getListView();
      countryListView.setDivider(new ColorDrawable(getResources().getColor(R.color.LigthGray)));
      countryListView.setDividerHeight(1);
      countryDialog.show();
   }

   /**
    * Rebuilds the card list: an add-card row first, then each saved card inserted at position 0,
    * so cards A, B, C show as C, B, A above the add row. The current card and CVV are cleared, so
    * a card must be picked again after every rebuild.
    */
   private void showCardList(final List<CardDetails> userCards) {
      CardDetails cardDataModel;
      final LinearLayout cardListLayout = (LinearLayout) paymentLayout.findViewById(R.id.li_payment_cardlist);
      LinearLayout cardLayout;
      cardListLayout.removeAllViews();

      cardDetails = null;
      cvv = "";

      //region Plus/Add Card Block
      cardLayout = (LinearLayout) View.inflate(this, R.layout.list_item_flights_itinerary_creditcard, null);

      // The add row opens CardAddActivity under request code 103 on every tap. The new card is
      // saved and the list rebuilt in onActivityResult.
      cardLayout.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            if (!view.isSelected()) {
               selectExclusively(cardListLayout, view);

               cardDetails = null;
               cvv = "";
            }

            Intent intent = new Intent(FlightItineraryActivity.this, CardAddActivity.class);
            startActivityForResult(intent, 103);
            overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
         }
      });

      cardListLayout.addView(cardLayout);
      //endregion

      //region Card Show Block
      if (userCards != null) {
         for (int i = 0; i < userCards.size(); i++) {
            cardDataModel = userCards.get(i);
            cardLayout = (LinearLayout) View.inflate(this, R.layout.list_item_flights_itinerary_creditcard, null);

            ImageView cardImage = (ImageView) cardLayout.findViewById(R.id.img_paymentcard_cardlogo);
            TextView cardNumber = (TextView) cardLayout.findViewById(R.id.txt_paymentcard_cardnumber);

            new CardTypeDetector().showCardLogo(cardDataModel.getCardname(), cardImage);
            // Only a masked card number is shown.
            cardNumber.setText(CommonUtils.maskString(cardDataModel.getCardnumber()));
            cardLayout.setTag(cardDataModel);
            // A card tap stores the card held in the row tag, clears the CVV and selects the
            // default gateway option.
            cardLayout.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View view) {
                  if (!view.isSelected()) {
                     selectExclusively(cardListLayout, view);
                     cardDetails = (CardDetails) view.getTag();
                     cvv = "";
                     selectPaymentOption(getResources().getString(R.string.itinerary_payment_razorpay));
                  }
               }
            });
            cardListLayout.addView(cardLayout, 0);
         }
      }
      //endregion

      cardListLayout.setVisibility(View.VISIBLE);
   }

   /**
    * Fills the seven fare slots and the payable price from the sell reply. price is the sum of the
    * non-empty ticket prices plus the gateway fee and the client commission. Example: prices 4000
    * and 1500, fee 200 and commission 100 give price 5800, also stored in slot 6. A ticket price
    * that does not parse throws up to handleSellResponse, which shows the server error screen.
    */
   private void calculateFare(List<String> summaryFareBreakup,
                              ResponseSell.PriceBreakUpObj priceBreakUp,
                              ResponseSell.OtherChargesObj otherCharges,
                              double serviceTax,
                              double agentFee) {
      double baseFare = 0;
      double totalTax = 0;
      double serviceCharges = 0;
      double clientCommission = 0;

      // base fare, tax, gateway fee, commission, service charges, service tax, total
      totalFarePrices = new double[7];

      if (priceBreakUp != null) {
         baseFare = priceBreakUp.getBaseFare();
         totalTax = priceBreakUp.getTotalTax();
      }

      totalFarePrices[0] = baseFare;
      totalFarePrices[1] = totalTax;

      if (otherCharges != null) {
         convenienceFee = otherCharges.getGatewayFee();

         // Roles containing Agent, Admin or Developer, matched with letter case, take the service
         // charges as commission; all other users take the corporate commission.
         if (userType.contains("SelfAgent") || userType.contains("Agent") || userType.contains("Admin") || userType.contains("Developer"))
            clientCommission = otherCharges.getServiceChareges();
         else
            clientCommission = otherCharges.getCorporateCommission();
      }

      totalFarePrices[2] = convenienceFee;
      totalFarePrices[3] = clientCommission;
      // The local serviceCharges is always 0 here; the agent fee later fills slot 4. Slot 5 takes
      // the serviceTax argument, which handleSellResponse passes from
      // getElvirelTotalAgentCommission.
      totalFarePrices[4] = serviceCharges;
      totalFarePrices[5] = serviceTax;

      double fareTotal = 0;
      for (int i = 0; i < summaryFareBreakup.size(); i++) {
         if (summaryFareBreakup.get(i) != null && !summaryFareBreakup.get(i).isEmpty())
            fareTotal += Double.parseDouble(summaryFareBreakup.get(i));
      }

      price = fareTotal + convenienceFee + clientCommission;

      totalFarePrices[6] = price;
      // The fee is already in price, so it is marked applied; updateWalletPriceBreakdown can take
      // it back out later.
      convenienceFeeApplied = true;

      showAgentFee(agentFee);

      // When the wallet row is set up, its selectPaymentOption call draws the breakdown and
      // cashback; otherwise both are drawn here.
      if (!setupWalletPayment(paymentLayout)) {
         showCashback(elvirelPoints, false);
         updatePriceBreakdown();

      }
   }

   /**
    * Appends one CustomerDetailsObj per Bundle in the array, tagged with the given passenger type.
    * A null array adds nothing. Each Bundle must be non-null, which the details checks ensure
    * before booking.
    */
   private void buildPassengerDetails(List<RequestBook.CustomerDetailsObj> customerDetailsObj, Bundle[] passengerDetailsBundle, String type) {
      RequestBook.CustomerDetailsObj customerDetails;
      RequestBook.CustomerFFPObj frequentFlyerProgram;
      RequestBook.DOBObj passengerDOB;

      String passengerPassportExpiryDay;
      String passengerPassportExpiryMonth;
      String passengerPassportExpiryYear;
      int passengerPassportCurrentDay;
      int passengerPassportCurrentMonth;
      int passengerPassportCurrentYear;

      String passengerDayOfBirthDay;
      String passengerDayOfBirthMonth;
      String passengerDayOfBirthYear;
      int passengerDayOfBirthCurrentDay;
      int passengerDayOfBirthCurrentMonth;
      int passengerDayOfBirthCurrentYear;

      if (passengerDetailsBundle != null) {
         for (int i = 0; i < passengerDetailsBundle.length; i++) {
            customerDetails = new RequestBook().new CustomerDetailsObj();
            customerDetails.setTitle(passengerDetailsBundle[i].getString("Title"));
            customerDetails.setPassengerType(type);
            customerDetails.setFirstName(passengerDetailsBundle[i].getString("FirstName"));
            customerDetails.setLastName(passengerDetailsBundle[i].getString("LastName"));

            passengerPassportExpiryDay = passengerDayOfBirthDay = "";
            passengerPassportExpiryMonth = passengerDayOfBirthMonth = "";
            passengerPassportExpiryYear = passengerDayOfBirthYear = "";
            passengerDayOfBirthCurrentDay = passengerDetailsBundle[i].getInt("DobDay");
            passengerDayOfBirthCurrentMonth = passengerDetailsBundle[i].getInt("DobMonth");
            passengerDayOfBirthCurrentYear = passengerDetailsBundle[i].getInt("DobYear");

            // Dates are sent as two-digit day and month plus the full year only when all three
            // parts are above zero; otherwise all three are empty strings. Example: 5, 3, 1990
            // gives 05, 03, 1990.
            if (passengerDayOfBirthCurrentDay > 0 && passengerDayOfBirthCurrentMonth > 0 && passengerDayOfBirthCurrentYear > 0) {
               passengerDayOfBirthDay = passengerDayOfBirthCurrentDay < 10 ? "0" + passengerDayOfBirthCurrentDay : Integer.toString(passengerDayOfBirthCurrentDay);
               passengerDayOfBirthMonth = passengerDayOfBirthCurrentMonth < 10 ? "0" + passengerDayOfBirthCurrentMonth : Integer.toString(passengerDayOfBirthCurrentMonth);
               passengerDayOfBirthYear = String.valueOf(passengerDayOfBirthCurrentYear);
            }
            
            passengerDOB = new RequestBook().new DOBObj();
            passengerDOB.setDay(passengerDayOfBirthDay);
            passengerDOB.setMonth(passengerDayOfBirthMonth);
            passengerDOB.setYear(passengerDayOfBirthYear);
            customerDetails.setDOB(passengerDOB);
            customerDetails.setPassportNumber(passengerDetailsBundle[i].getString("PassportNumber"));

            // Only the trimmed text before the first hyphen is sent, so AB - Name gives AB. A
            // string without a hyphen is sent whole.
            String[] issueCountryArray = passengerDetailsBundle[i].getString("IssueCountry").split("-");

            if (issueCountryArray.length > 0)
               customerDetails.setIssueCountry(issueCountryArray[0].trim());

            String[] nationalityCountryArray = passengerDetailsBundle[i].getString("NationalityCountry").split("-");

            if (nationalityCountryArray.length > 0)
               customerDetails.setNationalityCountry(nationalityCountryArray[0].trim());

            passengerPassportCurrentDay = passengerDetailsBundle[i].getInt("PassportDay");
            passengerPassportCurrentMonth = passengerDetailsBundle[i].getInt("PassportMonth");
            passengerPassportCurrentYear = passengerDetailsBundle[i].getInt("PassportYear");

            if (passengerPassportCurrentDay > 0 && passengerPassportCurrentMonth > 0 && passengerPassportCurrentYear > 0) {
               passengerPassportExpiryDay = passengerPassportCurrentDay < 10 ? "0" + passengerPassportCurrentDay : Integer.toString(passengerPassportCurrentDay);
               passengerPassportExpiryMonth = passengerPassportCurrentMonth < 10 ? "0" + passengerPassportCurrentMonth : Integer.toString(passengerPassportCurrentMonth);
               passengerPassportExpiryYear = String.valueOf(passengerPassportCurrentYear);
            }

            customerDetails.setPassportExpiryDay(passengerPassportExpiryDay);
            customerDetails.setPassportExpiryMonth(passengerPassportExpiryMonth);
            customerDetails.setPassportExpiryYear(passengerPassportExpiryYear);

            List<RequestBook.CustomerFFPObj> frequentFlyerProgramList = new ArrayList<>();
            // The ProgramId list sets the count, and the other three lists are read at the same
            // index, so they must be at least as long. A missing list throws, which bookFlight's
            // task catches and reports as a generic error.
            for (int j = 0; j < passengerDetailsBundle[i].getStringArrayList("ProgramId").size(); j++) {
               frequentFlyerProgram = new RequestBook().new CustomerFFPObj();
               frequentFlyerProgram.setMemberShipId(passengerDetailsBundle[i].getStringArrayList("MemberShipId").get(j));
               frequentFlyerProgram.setProgramId(passengerDetailsBundle[i].getStringArrayList("ProgramId").get(j));
               frequentFlyerProgram.setFFPProgramName(passengerDetailsBundle[i].getStringArrayList("FFPProgramName").get(j));
               frequentFlyerProgram.setAirlineIata(passengerDetailsBundle[i].getStringArrayList("AirlineIata").get(j));
               frequentFlyerProgramList.add(frequentFlyerProgram);
            }

            customerDetails.setFFPProgram(frequentFlyerProgramList);
            customerDetailsObj.add(customerDetails);
         }
      }
   }

   /**
    * For a logged-in user, finds the first wallet in the user's currency with a positive balance.
    * It shows the wallet row with that balance and selects the wallet option at once. walletAmount
    * is assigned for each wallet in that currency checked on the way, so it can end at 0 when none
    * has a balance. Returns true only when the row was shown.
    */
   private boolean setupWalletPayment(RelativeLayout paymentLayout) {
      boolean isWalletdataexist = false;
      if (userSession.isUserLoggedIn()) {
         if (userSession.getWallet() != null && userSession.getWallet().size() > 0) {
            for (int i = 0; i < userSession.getWallet().size(); i++) {
               String currency = userSession.getWallet().get(i).getCurrencyAbbreviation();
               if (currency.equals(userSession.getUserCurrency())) {
                  walletAmount = userSession.getWallet().get(i).getBalanceAmount();
                  if (walletAmount > 0) {
                     //region WALLET VIEW

                     isWalletdataexist = true;

                     couponLayout = (RelativeLayout) paymentLayout.findViewById(R.id.rl_payment_airhobwallet);
                     TextView txtadvailwalletbalance = (TextView) paymentLayout.findViewById(R.id.txt_payment_airhobwalletprice);
                     txtadvailwalletbalance.setText(CommonUtils.getCurrencySymbol(FlightItineraryActivity.this, currency) + CommonUtils.formatAmount(String.valueOf(walletAmount)));
                     couponLayout.setVisibility(View.VISIBLE);
                     // The row starts unselected, so this call applies the balance straight away,
                     // in full or in part.
                     selectPaymentOption(getResources().getString(R.string.itinerary_paymentwallets_Airhobwallet_key));
                     // Later taps go through selectPaymentOption, which applies or releases the
                     // wallet depending on the row's selected state.
                     couponLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                           selectPaymentOption(getResources().getString(R.string.itinerary_paymentwallets_Airhobwallet_key));
                        }
                     });
                     //endregion
                     break;
                  }
               }
            }
         }
      }

      return isWalletdataexist;
   }

   /**
    * Sets up the toolbar and the shared helpers. loadItinerary, which onCreate calls right after,
    * depends on userSession, progressDialog and airlineLogoLoader from here. Any exception is only
    * logged.
    */
   private void initialize() {
      Toolbar toolbar;
      try {
         toolbar = (Toolbar) findViewById(R.id.toolbar);
         setSupportActionBar(toolbar);
         getSupportActionBar().setDisplayHomeAsUpEnabled(true);
         setTitle("Review Itinerary");
         ElvirelApplication applicationContext = (ElvirelApplication) getApplication();
         userSession = applicationContext.getPreferences();
         commonHelper = applicationContext.getCacheDatabase();
         dialogHelper = applicationContext.getDatabase();
         callback = this;
         airlineLogoLoader = new LogoLoader(this);
         flightService = new FlightTimeFormatter();
         progressDialog = new LoadingDialog(this);
         progressDialog.setCancelable(false);
         // See onKey: back on the progress dialog closes the screen unless a booking is running.
         progressDialog.setOnKeyListener(this);

         findViewById(R.id.btn_flightsreviewitinerary_book).setOnClickListener(this);
         findViewById(R.id.txt_flightitinerary_farebreakup).setOnClickListener(this);
         findViewById(R.id.txt_flightitinerary_termscondition).setOnClickListener(this);
         findViewById(R.id.scr_flightsreviewitinerary).setOnTouchListener(this);

         gstDetails = new RequestGSTDetails();
         // Filled by loadAirlinePrograms on the sell task.
         sellSegmentMiles = new ArrayList<>();

         paymentMethod = getResources().getString(R.string.itinerary_payment_razorpay);

      } catch (Exception e) {
         e.printStackTrace();
      }
   }




   /**
    * Used for the domestic return, whose amount comes from the TotalPrice extra rather than a fare
    * entry. The terms line is highlighted the same way as in showAmountAndTerms.
    */
   private void showBookingAmount(double amount) {
      String price = String.valueOf(amount);
      findViewById(R.id.li_flightitinerary_bookingamount).setVisibility(View.VISIBLE);
      String strPrice = CommonUtils.formatAmount(price);
      ((TextView) findViewById(R.id.txt_flightitinerary_bookingamount)).setText(userSession.getUserCurrencySymbol() + strPrice);
      String tncText = getResources().getString(R.string.itinerary_leg_termscondition);
      Spannable hyperlink = new SpannableString(tncText);
      hyperlink.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorPrimary)), tncText.lastIndexOf(" ") + 1, tncText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      ((TextView) findViewById(R.id.txt_flightitinerary_termscondition)).setText(hyperlink);
   }


   /**
    * Builds the wallet list on its first use. Each row stores its own tag as selectedWallet. The
    * li_paymentwallet_paytm row selects the itinerary_paymentwallets_paytm option, and the six
    * others select the default gateway option. Tapping a row that is already selected does
    * nothing.
    */
   private void showWalletOptions(LinearLayout listLayout) {
      if (listLayout.getChildCount() == 0) {
         walletListLayout = (LinearLayout) View.inflate(FlightItineraryActivity.this, R.layout.list_item_flights_itinerary_wallets, null);

         LinearLayout wallet1Layout = (LinearLayout) walletListLayout.findViewById(R.id.li_paymentwallet_paytm);
         LinearLayout wallet2Layout = (LinearLayout) walletListLayout.findViewById(R.id.li_paymentwallet_mobikwik);
         LinearLayout wallet3Layout = (LinearLayout) walletListLayout.findViewById(R.id.li_paymentwallet_payumoney);
         LinearLayout wallet4Layout = (LinearLayout) walletListLayout.findViewById(R.id.li_paymentwallet_payzapp);
         LinearLayout wallet5Layout = (LinearLayout) walletListLayout.findViewById(R.id.li_paymentwallet_olamoney);
         LinearLayout wallet6Layout = (LinearLayout) walletListLayout.findViewById(R.id.li_paymentwallet_freecharge);
         LinearLayout wallet7Layout = (LinearLayout) walletListLayout.findViewById(R.id.li_paymentwallet_airtelmoney);

         wallet1Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               if (!v.isSelected()) {
                  selectExclusively(walletListLayout, v);
                  selectedWallet = v.getTag().toString();
                  selectPaymentOption(getResources().getString(R.string.itinerary_paymentwallets_paytm));
               }
            }
         });

         wallet2Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               if (!v.isSelected()) {
                  selectExclusively(walletListLayout, v);
                  selectedWallet = v.getTag().toString();
                  selectPaymentOption(getResources().getString(R.string.itinerary_payment_razorpay));
               }
            }
         });

         wallet3Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               if (!v.isSelected()) {
                  selectExclusively(walletListLayout, v);
                  selectedWallet = v.getTag().toString();
                  selectPaymentOption(getResources().getString(R.string.itinerary_payment_razorpay));
               }
            }
         });

         wallet4Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               if (!v.isSelected()) {
                  selectExclusively(walletListLayout, v);
                  selectedWallet = v.getTag().toString();
                  selectPaymentOption(getResources().getString(R.string.itinerary_payment_razorpay));
               }
            }
         });

         wallet5Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               if (!v.isSelected()) {
                  selectExclusively(walletListLayout, v);
                  selectedWallet = v.getTag().toString();
                  selectPaymentOption(getResources().getString(R.string.itinerary_payment_razorpay));
               }
            }
         });

         wallet6Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               if (!v.isSelected()) {
                  selectExclusively(walletListLayout, v);
                  selectedWallet = v.getTag().toString();
                  selectPaymentOption(getResources().getString(R.string.itinerary_payment_razorpay));
               }
            }
         });

         wallet7Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               if (!v.isSelected()) {
                  selectExclusively(walletListLayout, v);
                  selectedWallet = v.getTag().toString();
                  selectPaymentOption(getResources().getString(R.string.itinerary_payment_razorpay));
               }
            }
         });

         listLayout.addView(walletListLayout);
      }
      listLayout.setVisibility(View.VISIBLE);
   }

	/**
	 * Opens the traveller form for one passenger type and pre-fills it from any saved bundle. All
	 * three types index their array by travellerPosition. An unmatched type or a null slot leaves the
	 * defaults, with titleIndex at 1.
	 */
	private void openPassengerDetails(String type) {
		hideKeyboard();

		String title = "", firstName = "", lastName = "", passportNumber = "", issueCountry = "", nationalityCountry = "";
		int titleIndex = 1, dobDay = 0, dobMonth = 0, dobYear = 0, passportDay = 0, passportMonth = 0, passportYear = 0;
		ArrayList<String> ffpProgramName = null, programId = null, airlineIata = null, memberShipId = null, displayffp = null;

		Bundle bundle = null;
		if (type.equals("Adult")) {
			bundle = adultBundles[travellerPosition];
		} else if (type.equals("Child")) {
			bundle = childBundles[travellerPosition];
		} else if (type.equals("Infant")) {
			bundle = infantBundles[travellerPosition];
		}
		if (bundle != null) {
			titleIndex 			= bundle.getInt("TitleIndex");
			title 				= bundle.getString("Title");
			firstName 			= bundle.getString("FirstName");
			lastName 			= bundle.getString("LastName");
			dobDay 				= bundle.getInt("DobDay");
			dobMonth 			= bundle.getInt("DobMonth");
			dobYear 			= bundle.getInt("DobYear");
			passportNumber 		= bundle.getString("PassportNumber");
			passportDay 		= bundle.getInt("PassportDay");
			passportMonth 		= bundle.getInt("PassportMonth");
			passportYear 		= bundle.getInt("PassportYear");
			issueCountry 		= bundle.getString("IssueCountry");
			nationalityCountry 	= bundle.getString("NationalityCountry");

			ffpProgramName 		= bundle.getStringArrayList("FFPProgramName");
			programId 			= bundle.getStringArrayList("ProgramId");
			airlineIata 		= bundle.getStringArrayList("AirlineIata");
			memberShipId 		= bundle.getStringArrayList("MemberShipId");
			displayffp 			= bundle.getStringArrayList("DisplayFFP");
		}

		// FFP fields are offered when either provider field is set; infants never get them.
		boolean pFFP = false;
		if (itineraryApiProvider != null || apiProvider != null) {
			pFFP = true;
		}

		// When both provider fields are set, as the leg builders leave them for an itinerary with
		// a provider, passports are asked only for international trips to US. Otherwise any
		// international trip asks for them.
		boolean pPassport = false;
		if (itineraryApiProvider != null && apiProvider != null) {
			if ((sectorType.equals("I") && destinationCountry.equals("US"))) {
				pPassport = true;
			}
		} else if (sectorType.equals("I")) {
			pPassport = true;
		}

		Intent intent = new Intent(this, PassengerDetailsActivity.class);
		intent.putExtra("OneWayCity", onwardCity + " - " + destinationCity);
		intent.putExtra("ReturnCity", destinationCity + " - " + onwardCity);
		intent.putExtra("TitleIndex", titleIndex);
		intent.putExtra("PassportVisible", pPassport);
		intent.putExtra("TravellerType", type);
		intent.putExtra("Title", title);
		intent.putExtra("FirstName", firstName.trim());
		intent.putExtra("LastName", lastName.trim());
		intent.putExtra("DobDay", dobDay);
		intent.putExtra("DobMonth", dobMonth);
		intent.putExtra("DobYear", dobYear);
		intent.putExtra("SegmentType", sectorType);
		// Passport values and the travel date are sent only when the passport fields are visible.
		if (pPassport) {
			intent.putExtra("PassportNumber", passportNumber);
			intent.putExtra("PassportDay", passportDay);
			intent.putExtra("PassportMonth", passportMonth);
			intent.putExtra("PassportYear", passportYear);
			intent.putExtra("IssueCountry", issueCountry);
			intent.putExtra("NationalityCountry", nationalityCountry);
			intent.putExtra("travelDate", travelDate);
		}
		// pFFP is reset for infants, so PFFPVisible is false for them.
		if (pFFP && !type.equals("Infant")) {
			intent.putExtra("SegmentMiles", sellSegmentMiles);
			intent.putStringArrayListExtra("FFPProgramName", ffpProgramName);
			intent.putStringArrayListExtra("ProgramId", programId);
			intent.putStringArrayListExtra("AirlineIata", airlineIata);
			intent.putStringArrayListExtra("MemberShipId", memberShipId);
			intent.putStringArrayListExtra("DisplayFFP", displayffp);
		} else {
			pFFP = false;
		}
		intent.putExtra("PFFPVisible", pFFP);
		// The filled Bundle comes back under request code 101 and is stored by showTraveller.
		startActivityForResult(intent, 101);
		overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
	}

	/**
	 * Starts BookingConfirmActivity under request code 105 for a booking paid fully from the
	 * account wallet. It sends PaymentType 4, the wallet key as both payment and wallet id, and
	 * the full price as the wallet amount. type is the itinerary reference.
	 */
	private void openBookingConfirm(String type, RequestBook requestBook) {
		Intent intent = new Intent(this, BookingConfirmActivity.class);
		intent.putExtra("FlightType", flightType);
		intent.putExtra("OnwardCity", onwardCity);
		intent.putExtra("DestinationCity", destinationCity);
		intent.putExtra("OriginIATA", originIata);
		intent.putExtra("DestinationIATA", destinationIata);
		intent.putExtra("OneWayFlightsData", oneWayFlights);
		intent.putExtra("ReturnFlightsData", returnFlight);
		intent.putExtra("DestAirports", destAirports);
		intent.putExtra("RequestBook", requestBook);

		intent.putExtra("PaymentType", 4);
		intent.putExtra("PaymentID", getResources().getString(R.string.itinerary_paymentwallets_Airhobwallet_key));
		intent.putExtra("BankKey", bankKey);
		intent.putExtra("BankName", bankName);

		intent.putExtra("WalletKey", getResources().getString(R.string.itinerary_paymentwallets_Airhobwallet_key));
		// The same price value is sent as both elvirelWalletAmount and Price.
		intent.putExtra("elvirelWalletAmount", price);
		intent.putExtra("PayUsdCurrency", payUsdCurrency);
		intent.putExtra("PayUsdTotalPrice", payUsdTotalPrice);
		intent.putExtra("Price", price);

		intent.putExtra("ItineraryRef", type);
		intent.putExtra("CardDetails", cardDetails);
		intent.putExtra("TotalFarePrice", totalFarePrices);
		intent.putExtra("AgentFeeLable", agentFeeLabel);
		intent.putExtra("CurrencyId", currencyId);
		intent.putExtra("PriceToCapture", 0);
		startActivityForResult(intent, 105);
		overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
	}

	/**
	 * Draws the return half of the domestic return into the return list, the same way
	 * showItineraryLegs draws the onward half. It sets apiProvider but not itineraryApiProvider,
	 * and leaves carrierCode2 at the last return leg's carrier for loadAirlinePrograms.
	 */
	private void showReturnFlights(String type, ResponseFlights.FlightsItinearyIntems flights) {
		int legsLength = flights.getFlightDetails().size();
		((TextView) findViewById(R.id.txt_headeritinerary_returnflights)).setText(type);

		if (flights.getElapsedTime().size() > 0) {
			String duration = FlightTimeFormatter.formatDuration(flights.getElapsedTime().get(0));
			((TextView) findViewById(R.id.txt_headeritinerary_returnduration)).setText(duration);
		} else {
			findViewById(R.id.li_headeritinerary_returnduration).setVisibility(View.GONE);
		}
			for (int leg = 0; leg < legsLength; leg++) {
				LinearLayout legLayout = (LinearLayout) View.inflate(this,
						R.layout.list_item_flights_itinerary_leg, null);
				ImageView airlineLogo = (ImageView) legLayout
						.findViewById(R.id.img_flightitineraryleg_logo);
				TextView airlineCode = (TextView) legLayout
						.findViewById(R.id.txt_flightitineraryleg_airlinecode);
				TextView itineraryDuration = (TextView) legLayout
						.findViewById(R.id.txt_itineraryleg_duration);
				TextView terminalIata1 = (TextView) legLayout
						.findViewById(R.id.txt_itineraryleg_terminalheaderiata1);
				TextView terminalDuration1 = (TextView) legLayout
						.findViewById(R.id.txt_itineraryleg_terminalheaderdur1);
				TextView terminalDate1 = (TextView) legLayout
						.findViewById(R.id.txt_itineraryleg_terminaldate1);
				TextView terminalName1 = (TextView) legLayout
						.findViewById(R.id.txt_itineraryleg_terminalname1);
				TextView terminalCheckin1 = (TextView) legLayout
						.findViewById(R.id.txt_itineraryleg_terminalcheckin1);
				TextView terminalIata2 = (TextView) legLayout
						.findViewById(R.id.txt_itineraryleg_terminalheaderiata2);
				TextView terminalDuration2 = (TextView) legLayout
						.findViewById(R.id.txt_itineraryleg_terminalheaderdur2);
				TextView terminalDate2 = (TextView) legLayout
						.findViewById(R.id.txt_itineraryleg_terminaldate2);
				TextView terminalName2 = (TextView) legLayout
						.findViewById(R.id.txt_itineraryleg_terminalname2);
				TextView terminalAircraft2 = (TextView) legLayout
						.findViewById(R.id.txt_itineraryleg_terminalaircraft2);
				TextView terminalSnack2 = (TextView) legLayout
						.findViewById(R.id.txt_itineraryleg_terminalsnack2);
				TextView layoverDuration = (TextView) legLayout
						.findViewById(R.id.txt_flightitineraryleg_layovertime);
				RelativeLayout volover = (RelativeLayout) legLayout
						.findViewById(R.id.rl_flightitineraryleg_layovertime);

				apiProvider = flights.getApiProvider();
				carrierCode2 = flights.getFlightDetails().get(leg)
						.getCarrierCode().trim();
				airlineLogoLoader.loadLogo(airlineLogo, carrierCode2);

				String operatedBy = "";
				if (!carrierCode2.equals(flights.getFlightDetails().get(leg)
						.getValidatingCarrier())) {
					operatedBy = "(Operated by "
							+ flights.getFlightDetails()
							.get(leg).getValidatingCarrier() + ")";
				}

				airlineCode
						.setText(flights.getFlightDetails().get(leg)
								.getAirlineName().trim()
								+ "  "
								+ carrierCode2
								+ " "
								+ flights.getFlightDetails().get(leg)
								.getFlightNum().trim()
								+ " "
								+ operatedBy.trim());

				String leg1ArrDate = flights.getFlightDetails().get(leg)
						.getArrivalDateTime();
				String leg1DepDate = flights.getFlightDetails().get(leg)
						.getDepartureDateTime();
				long leg1DurationMinutes = FlightTimeFormatter.durationMinutes(
						leg1ArrDate, leg1DepDate);

				itineraryDuration.setText(FlightTimeFormatter
						.formatDuration(String.valueOf(leg1DurationMinutes)));

				// The last return leg has no transit row; the others show the gap to the next
				// departure.
				if (legsLength - 1 == leg) {
					volover.setVisibility(View.GONE);
				} else {
					String arrivalDate = flights.getFlightDetails()
							.get(leg).getArrivalDateTime();
					String departDate = flights.getFlightDetails()
							.get(leg + 1).getDepartureDateTime();
					long layoverDurationMinutes = FlightTimeFormatter
							.durationMinutes(departDate, arrivalDate);
					layoverDuration.setText("Transit Time: "
							+ ""
							+ FlightTimeFormatter.formatDuration(String
							.valueOf(layoverDurationMinutes)));

					volover.setVisibility(View.VISIBLE);
				}

				String leg1DeptDateTime = flights.getFlightDetails()
						.get(leg).getDepartureDateTime().trim();
				String leg1DestDateTime = flights.getFlightDetails()
						.get(leg).getArrivalDateTime().trim();
				terminalIata1.setText(flights.getFlightDetails()
						.get(leg).getOrigin().trim());
				terminalIata2.setText(flights.getFlightDetails()
						.get(leg).getDestination().trim());

				terminalDuration1.setText(FlightTimeFormatter
						.extractTime(leg1DeptDateTime));
				terminalDuration2.setText(FlightTimeFormatter
						.extractTime(leg1DestDateTime));

				terminalDate1.setText(FlightTimeFormatter
						.formatDayMonth(leg1DeptDateTime));
				terminalDate2.setText(FlightTimeFormatter
						.formatDayMonth(leg1DestDateTime));

				String orgTerminal = String.valueOf(flights
						.getFlightDetails().get(leg)
						.getOrgTerminal());
				String desTerminal = String.valueOf(flights
						.getFlightDetails().get(leg)
						.getDesTerminal());
				orgTerminal = !orgTerminal.isEmpty()
						&& !orgTerminal.equals("null") ? "Terminal "
						+ orgTerminal.trim() + ","
						: "";
				desTerminal = !desTerminal.isEmpty()
						&& !desTerminal.equals("null") ? "Terminal "
						+ desTerminal.trim() + ","
						: "";
				orgTerminal = orgTerminal
						+ " "
						+ flights.getFlightDetails()
						.get(leg)
						.getOriginAirportName()
						.trim()
						+ ", "
						+ flights.getFlightDetails()
						.get(leg)
						.getOriginAirportCity()
						.trim();
				desTerminal = desTerminal
						+ " "
						+ flights.getFlightDetails()
						.get(leg)
						.getDestinationAirportName()
						.trim()
						+ ", "
						+ flights.getFlightDetails()
						.get(leg)
						.getDestinationAirportCity()
						.trim();

				terminalName1.setText(orgTerminal.trim());
				terminalName2.setText(desTerminal.trim());

				if (flights.getFlightDetails().get(leg).getBaggage() != null) {
					String baggageWeight = String.valueOf(flights
							.getFlightDetails().get(leg).getBaggage()
							.getWeight()).trim();
					String baggageUnit = String.valueOf(flights
							.getFlightDetails().get(leg).getBaggage()
							.getUnit()).trim();

					String baggagePieces = String.valueOf(flights
							.getFlightDetails().get(leg).getBaggage()
							.getPieces()).trim();
					String checkinBag = "";
					if (!baggageUnit.isEmpty()
							&& !baggageUnit.equals("null")
							&& !baggageUnit.equals("0")) {
						if (!baggageWeight.isEmpty()
								&& !baggageWeight.equals("null")) {
							checkinBag = baggageWeight + baggageUnit;
							terminalCheckin1.setText(checkinBag);
						}
					} else if (!baggagePieces.isEmpty()
							&& !baggagePieces.equals("null")) {
						checkinBag = baggagePieces + " Pieces";
						terminalCheckin1.setText(checkinBag);
					}
				}
				String equpmentType = "";

				String aircraftType = String.valueOf(flights
						.getFlightDetails().get(leg)
						.getAirCraftType()).trim();
				String airEquipType = String.valueOf(flights
						.getFlightDetails().get(leg)
						.getAirEquipType()).trim();
				if (!aircraftType.isEmpty()
						&& !aircraftType.equals("null")) {
					equpmentType = aircraftType;
					terminalAircraft2.setText(equpmentType);
				} else if (!airEquipType.isEmpty()
						&& !airEquipType.equals("null")) {
					equpmentType = airEquipType;
					terminalAircraft2.setText(equpmentType);
				}

				if (flights.getFlightDetails().get(leg)
						.getMealCode() != null) {
					String mealCode = String.valueOf(flights
							.getFlightDetails().get(leg)
							.getMealCode().getMealCode()).trim();
					String mealCodeDescripton = String.valueOf(flights
							.getFlightDetails().get(leg)
							.getMealCode()
							.getMealCodeDescription()).trim();
					if (!mealCodeDescripton.isEmpty()
							&& !mealCodeDescripton.equals("null")) {
						mealCode = mealCodeDescripton;
						terminalSnack2.setText(mealCode);
					} else if (!mealCode.isEmpty()
							&& !mealCode.equals("null")) {
						terminalSnack2.setText(mealCode);
					}
				}
				((LinearLayout) findViewById(R.id.li_flightitinerary_returnterminal))
						.addView(legLayout);
		}
		// Only the return refund label changes here.
		if (flights.getFareDescription().getIsNonRefundable()) {
			TextView free = ((TextView) findViewById(R.id.txt_flightitinerary_returnrefundTxt));
			free.setText("Non Refundable");
			free.setTextColor(getResources().getColor(
					R.color.primary_gray));
		}
		findViewById(R.id.li_flightitinerary_return).setVisibility(View.VISIBLE);
	}

    /**
     * Reads the search extras, draws the itinerary and the input sections, then starts a
     * background task that builds the sell JSON and posts api/sell. Without a network it shows the
     * connection error, and without an intent the no-data error. Any exception cancels the
     * progress dialog and shows the no-data error.
     */
    private void loadItinerary() {
        String messgae = "";
        try {
            final Intent intent = getIntent();
            if (intent != null) {
                if (NetworkUtil.isConnected(this)) {
                    progressDialog.show();
                    progressDialog.setMessage("Hang on\nCreating your itinerary");
                    flightType = intent.getExtras().getString("FlightType");
                    onwardCity = intent.getExtras().getString("OnwardCity");
                    destinationCity = intent.getExtras().getString("DestinationCity");
                    onwardCountry = intent.getExtras().getString("OnwardCountry");
                    destinationCountry = intent.getExtras().getString("DestinationCountry");
                    originIata = intent.getExtras().getString("OriginIATA");
                    destinationIata = intent.getExtras().getString("DestinationIATA");
                    final int adults = intent.getExtras().getInt("adults");
                    final int childs = intent.getExtras().getInt("childs");
                    final int infants = intent.getExtras().getInt("infants");
                    final String trackId = intent.getExtras().getString("TrackID");
                    final String fareType = intent.getExtras().getString("FareType");
                    travelDate = (Date) intent.getExtras().get("travelDate");
                    combineFlights = intent.getExtras().getBoolean("CheckCombineFlights");
                    searchLowPrice = intent.getExtras().getInt("LowestPrice");
                    currencyId = intent.getExtras().getInt("CurrencyId");
                    requestId = intent.getExtras().getString("RequestId");
                    // userType is set here, before any fee or role check can run.
                    userType = userSession.getUserRole().trim();

                    // Domestic only when both ends are in India
                    if (onwardCountry.equals("India") && destinationCountry.equals("India")) {
                        sectorType = "D";
                    } else sectorType = "I";

                    // Each journey type draws its legs before the task starts; this sets
                    // carrierCode and carrierCode2, which the task reads.
                    if (flightType.equals(CommonUtils.JourneyType.ONWARD.toString())) {
                        oneWayFlights = (ResponseFlights.FlightsItinearyIntems) intent.getSerializableExtra("OneWayFlightsData");
                        showAmountAndTerms(oneWayFlights);
                        showItineraryLegs(onwardCity + " - " + destinationCity, oneWayFlights);
                    } else if (flightType.equals(CommonUtils.JourneyType.RETURN_INTERNATIONAL.toString())) {
                        returnFlight = (ResponseFlights.FlightsItinearyIntems) intent.getSerializableExtra("ReturnFlightsData");
                        destAirports = (ResponseFlights.DestAirportsObj) intent.getSerializableExtra("DestAirports");
                        showAmountAndTerms(returnFlight);
                        showInternationalItineraryLegs(returnFlight, destAirports, onwardCity + " - " + destinationCity, destinationCity + " - " + onwardCity);
                    } else if (flightType.equals(CommonUtils.JourneyType.RETURN_DOMESTIC.toString())) {
                        oneWayFlights = (ResponseFlights.FlightsItinearyIntems) intent.getSerializableExtra("OneWayFlightsData");
                        returnFlight = (ResponseFlights.FlightsItinearyIntems) intent.getSerializableExtra("ReturnFlightsData");
                        combineOnwardFlight = (ResponseFlights.FlightsItinearyIntems) intent.getSerializableExtra("CombineOneWayFlightsData");
                        combineReturnFlight = (ResponseFlights.FlightsItinearyIntems) intent.getSerializableExtra("CombineReturnFlightsData");

                        final double totalPrice = intent.getExtras().getDouble("TotalPrice");

                        showBookingAmount(totalPrice);
                        showItineraryLegs(onwardCity + " - " + destinationCity, oneWayFlights);
                        showReturnFlights(destinationCity + " - " + onwardCity, returnFlight);
                    }

                    // These sections exist before the sell reply arrives; calculateFare later
                    // needs paymentLayout from addPaymentTabs.
                    setupContactDetails();
                    addTravellerViews(adults, childs, infants);
                    addCouponView();
                    addPaymentTabs();

                    //For Sell Request
                    AsyncTask<String, String, String> newTask = new AsyncTask<String, String, String>() {
                        @Override
                        protected String doInBackground(String... options) {
                            String sellRequest = "";
                            if (flightType.equals(CommonUtils.JourneyType.ONWARD.toString())) {
                                tripType = "O";
                                // Loads the alliance programmes into slot 0 before building the
                                // JSON; the JSON itself does not include them.
                                loadAirlinePrograms(carrierCode, 0);
                                sellRequest = buildSellRequestJson(oneWayFlights, tripType, sectorType, trackId, originIata, destinationIata, adults, childs, infants, fareType);
                            } else if (flightType.equals(CommonUtils.JourneyType.RETURN_INTERNATIONAL.toString())) {
                                tripType = "R";
                                loadAirlinePrograms(carrierCode, 0);
                                sellRequest = buildSellRequestJson(returnFlight, tripType, sectorType, trackId, originIata, destinationIata, adults, childs, infants, fareType);
                            } else if (flightType.equals(CommonUtils.JourneyType.RETURN_DOMESTIC.toString())) {
                                tripType = "R";
                                // Onward carrier into slot 0, then return carrier into slot 1. The
                                // order matters because slot 1 is an insert at index 1.
                                loadAirlinePrograms(carrierCode, 0);
                                loadAirlinePrograms(carrierCode2, 1);
                                // Fare type Y with both combined itineraries present sells the
                                // combined pair; otherwise the separately chosen pair is sold.
                                if (fareType.equals("Y") && combineOnwardFlight != null && combineReturnFlight != null) {
                                    sellRequest = buildReturnSellRequestJson(combineOnwardFlight, combineReturnFlight, tripType, sectorType, trackId, originIata, destinationIata, adults, childs, infants, fareType);
                                } else {
                                    sellRequest = buildReturnSellRequestJson(oneWayFlights, returnFlight, tripType, sectorType, trackId, originIata, destinationIata, adults, childs, infants, fareType);
                                }
                            }
                            // For a flightType that matches none of the three, an empty body is
                            // still posted.
                            return sellRequest;
                        }

                        @Override
                        protected void onPostExecute(final String sellRequest) {
                            super.onPostExecute(sellRequest);
                            bookingRequest = new ApiRequest("api/sell", userSession.getUserAuthToken(), sellRequest, commonHelper, TAG, ResponseSell.class, new ApiCallback() {
                                @Override
                                public void onError(final CommonUtils.ResultStatus status) {
                                    if (!bookingRequest.isCanceled()) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                progressDialog.cancel();
                                                String message = "";
                                                // Only connection and auth errors keep their status;
                                                // any other status passes an empty string, which
                                                // showError shows as the generic message.
                                                if (status.equals(CommonUtils.ResultStatus.CONNECTION)) {
                                                    message = CommonUtils.ResultStatus.CONNECTION.toString();
                                                } else if (status.equals(CommonUtils.ResultStatus.AUTH_ERROR)) {
                                                    message = CommonUtils.ResultStatus.AUTH_ERROR.toString();
                                                }
                                                showError(message);
                                            }
                                        });
                                    }
                                }

                                @Override
                                public void onSuccess(final Object response) {
                                    if (!bookingRequest.isCanceled()) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                handleSellResponse(response);
                                                progressDialog.cancel();
                                            }
                                        });
                                    }
                                }
                            });
                        }
                    };
                    // On API 11 and later the task runs on the thread pool executor instead of the
                    // default serial one.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                        newTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        newTask.execute();
                    }
                    return;
                } else messgae = CommonUtils.ResultStatus.CONNECTION.toString();
            } else messgae = CommonUtils.ResultStatus.NO_DATA.toString();
            showError(messgae);
        } catch (Exception exception) {
            exception.printStackTrace();
            progressDialog.cancel();
            showError(CommonUtils.ResultStatus.NO_DATA.toString());
        }
    }

    /**
     * Central switch for the payment choice. With the wallet row present, check says whether the
     * wallet balance is applied. The chosen option then sets paymentMethod to a full, partial or
     * wallet-only method, sets the pay button text and redraws the breakdown and cashback.
     * paymentMethod is assigned before each updatePriceBreakdown call, because that method adds
     * the convenience fee back unless the method is the wallet key.
     */
    private void selectPaymentOption(final String paymentType) {
        if (couponLayout != null) {
            final Button bookButton = (Button) findViewById(R.id.btn_flightsreviewitinerary_book);
            final boolean check = couponLayout.isSelected();
            if (paymentType.equals(getResources().getString(R.string.itinerary_payment_razorpay))) {
                // Wallet applied but short of the price: the gateway takes the rest. Example:
                // price 5800 and wallet 2000 give the partial gateway method and a PAY button for
                // 3800.
                if (check && walletAmount < price) {
                    double payAmount = price - walletAmount;
                    paymentMethod = getResources().getString(R.string.itinerary_payment_partial_Razorpay);
                    String totalPrice = CommonUtils.formatAmount(String.valueOf(payAmount));
                    bookButton.setText("PAY " + userSession.getUserCurrencySymbol() + totalPrice);
                    updatePriceBreakdown();
                    if (partialRazorpayAmount > 0.0)
                        showCashback(partialRazorpayAmount, false);
                    else requestCashback(paymentMethod, payAmount, "");
                } else {
                    // Either the wallet is not applied or it covers the whole price; in both cases
                    // the wallet is released and the gateway takes the full price.
                    if (check) couponLayout.setSelected(false);
                    paymentMethod = getResources().getString(R.string.itinerary_payment_razorpay);
                    bookButton.setText(getResources().getString(R.string.itinerary_leg_continuebook));
                    updatePriceBreakdown();
                    showCashback(elvirelPoints, false);
                }
            } else if (paymentType.equals(getResources().getString(R.string.itinerary_paymentwallets_paytm))) {
                // Same three cases for the itinerary_paymentwallets_paytm option, with its own
                // partial method and its own cached cashback.
                if (!check) {
                    paymentMethod = getResources().getString(R.string.itinerary_paymentwallets_paytm);
                    bookButton.setText(getResources().getString(R.string.itinerary_leg_continuebook));
                    updatePriceBreakdown();
                    if (paytmAmount > 0.0) {
                        showCashback(paytmAmount, false);
                    } else {
                        requestCashback(paymentMethod, price, paymentMethod);
                    }
                } else {
                    if (walletAmount >= price) {
                        couponLayout.setSelected(false);
                        paymentMethod = getResources().getString(R.string.itinerary_paymentwallets_paytm);
                        bookButton.setText(getResources().getString(R.string.itinerary_leg_continuebook));
                        updatePriceBreakdown();
                        if (paytmAmount > 0.0) {
                            showCashback(paytmAmount, false);
                        } else {
                            requestCashback(paymentMethod, price, paymentMethod);
                        }
                    } else {
                        double payAmount = price - walletAmount;
                        paymentMethod = getResources().getString(R.string.itinerary_payment_partial_Paytm);
                        String totalPrice = CommonUtils.formatAmount(String.valueOf(payAmount));
                        bookButton.setText("PAY " + userSession.getUserCurrencySymbol() + totalPrice);
                        updatePriceBreakdown();
                        if (elvirelPointsValue > 0.0)
                            showCashback(elvirelPointsValue, false);
                        else requestCashback(paymentMethod, payAmount, "");
                    }
                }
            } else if (paymentType.equals(getResources().getString(R.string.itinerary_paymentwallets_Airhobwallet_key))) {
                // Tapping the wallet row while the balance is not applied.
                if (!check) {
                    // The wallet covers everything: the wallet key becomes the method and the
                    // convenience fee is removed. The card, bank or wallet choice of the current
                    // tab is cleared, so the wallet row is the only selection.
                    if (walletAmount >= price) {
                        paymentMethod = getResources().getString(R.string.itinerary_paymentwallets_Airhobwallet_key);
                        bookButton.setText(getResources().getString(R.string.itinerary_leg_continuebook));
                        updateWalletPriceBreakdown();
                        if (elvirelWalletPoints > 0.0) {
                            showCashback(elvirelWalletPoints, false);
                        } else {
                            requestCashback(paymentMethod, price, paymentMethod);
                        }
                        if (paymentMode == 1) {
                            if (paymentLayout != null) {
                                selectExclusively((LinearLayout) paymentLayout.findViewById(R.id.li_payment_cardlist), couponLayout);
                                cardDetails = null;
                                cvv = "";
                            }
                        }
                        if (paymentMode == 2) {
                            if (layoutFare != null) {
                                couponLayout.setSelected(true);
                                layoutFare.findViewById(R.id.li_paymentnetbank_hdfc).setSelected(false);
                                layoutFare.findViewById(R.id.li_paymentnetbank_idbi).setSelected(false);
                                layoutFare.findViewById(R.id.li_paymentnetbank_sbi).setSelected(false);
                                layoutFare.findViewById(R.id.li_paymentnetbank_axis).setSelected(false);
                                layoutFare.findViewById(R.id.li_paymentnetbank_kotak).setSelected(false);
                                layoutFare.findViewById(R.id.li_paymentnetbank_icici).setSelected(false);
                                layoutFare.findViewById(R.id.rl_paymentnetbank_custombank).setSelected(false);
                                bankKey = null;
                                bankName = null;
                            }
                        }
                        if (paymentMode == 3) {
                            if (walletListLayout != null) {
                                selectExclusively(walletListLayout, couponLayout);
                                selectedWallet = null;
                            }
                        }
                    } else {
                        // The wallet is short: it is applied and the rest goes through the
                        // gateway, or through the itinerary_payment_partial_Paytm method when that
                        // wallet is chosen in wallet mode. Example: price 5800 and wallet 2000
                        // leave 3800 on the button.
                        couponLayout.setSelected(true);
                        paymentMethod = getResources().getString(R.string.itinerary_payment_partial_Razorpay);
                        if (paymentMode == 3) {
                            if (selectedWallet != null) {
                                if (selectedWallet.equals(getResources().getString(R.string.itinerary_paymentwallets_paytm))) {
                                    paymentMethod = getResources().getString(R.string.itinerary_payment_partial_Paytm);
                                }
                            }
                        }
                        double payAmount = price - walletAmount;
                        String totalPrice = CommonUtils.formatAmount(String.valueOf(payAmount));
                        bookButton.setText("PAY " + userSession.getUserCurrencySymbol() + totalPrice);
                        updatePriceBreakdown();

                        if (paymentMethod.equals(getResources().getString(R.string.itinerary_payment_partial_Paytm))) {
                            if (elvirelPointsValue > 0.0)
                                showCashback(elvirelPointsValue, false);
                            else requestCashback(paymentMethod, payAmount, "");
                        } else {
                            if (partialRazorpayAmount > 0.0)
                                showCashback(partialRazorpayAmount, false);
                            else requestCashback(paymentMethod, payAmount, "");
                        }
                    }
                } else {
                    // Tapping the applied wallet row releases it. The full price then goes to the
                    // gateway, or to the itinerary_paymentwallets_paytm wallet when it is the
                    // chosen wallet in wallet mode.
                    couponLayout.setSelected(false);
                    paymentMethod = getResources().getString(R.string.itinerary_payment_razorpay);
                    if (paymentMode == 3) {
                        if (selectedWallet != null) {
                            if (selectedWallet.equals(getResources().getString(R.string.itinerary_paymentwallets_paytm))) {
                                paymentMethod = getResources().getString(R.string.itinerary_paymentwallets_paytm);
                            }
                        }
                    }
                    bookButton.setText(getResources().getString(R.string.itinerary_leg_continuebook));
                    updatePriceBreakdown();
                    if (paymentMethod.equals(getResources().getString(R.string.itinerary_paymentwallets_paytm))) {
                        if (paytmAmount > 0.0) {
                            showCashback(paytmAmount, false);
                        } else {
                            requestCashback(paymentMethod, price, paymentMethod);
                        }
                    } else {
                        showCashback(elvirelPoints, false);
                    }
                }
            }
        } else {
            // No wallet row: the itinerary_paymentwallets_paytm option only shows or requests its
            // cashback and leaves paymentMethod as it was. Any other option resets paymentMethod
            // to the default gateway.
            if (paymentType.equals(getResources().getString(R.string.itinerary_paymentwallets_paytm))) {
                final String orderType = getResources().getString(R.string.itinerary_paymentwallets_paytm);
                if (paytmAmount > 0.0) {
                    showCashback(paytmAmount, false);
                } else {
                    requestCashback(orderType, price, orderType);
                }
            } else {
                paymentMethod = getResources().getString(R.string.itinerary_payment_razorpay);
                showCashback(elvirelPoints, false);
            }
            updatePriceBreakdown();
        }
    }

    /**
     * Builds the contact form: email, mobile with country code, password, the own-travel toggle
     * and, for trips starting in India, the GST row. A logged-in user gets the saved email. A
     * guest sees the password field, whose text bookFlight encrypts into the request and may use
     * to log in afterwards.
     */
    private void setupContactDetails() {
        final RelativeLayout contactDetails = (RelativeLayout) findViewById(R.id.rl_flightitinerary_contactdetails);
        contactLayout = (RelativeLayout) View.inflate(this, R.layout.layout_flights_itinerary_contact, null);

        emailField = (EditText) contactLayout.findViewById(R.id.edt_flightitinerary_email);

        mobileEditText = (EditText) contactLayout.findViewById(R.id.edt_flightitinerary_mobileno);

        passwordField = (EditText) contactLayout.findViewById(R.id.edt_flightitinerary_password);
        passwordField.setTypeface(Typeface.DEFAULT);

        final TextView codeField = (TextView) contactLayout.findViewById(R.id.txt_flightitinerary_countrycode);
        final LinearLayout ownTravelLayout = (LinearLayout) contactLayout.findViewById(R.id.li_flightitinerary_owntravel);

        countryCode = userSession.getUserCountryCode();
        codeField.setText("+" + countryCode);

        final Gson gson = new Gson();
        final RawResourceReader rawResourceReader = new RawResourceReader();
        final ArrayList<String> countries = new ArrayList<>();
        // The country list comes from the bundled country_code raw JSON. When it does not parse to
        // an object, the list stays empty and the picker shows no items.
        final ResponseCountryCode countryCodeResponse = gson.fromJson(rawResourceReader.readRawResource(this, R.raw.country_code), ResponseCountryCode.class);
        if (countryCodeResponse != null) {
            for (int index = 0; index < countryCodeResponse.getdata().size(); index++) {
                countries.add(countryCodeResponse.getdata().get(index).getCountry());
            }
        }

        if (userSession.isUserLoggedIn()) {
            if (userSession.getUserEmail() != null) emailField.setText(userSession.getUserEmail());
        } else passwordField.setVisibility(View.VISIBLE);

        codeField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                hideKeyboard();
                showCountryCodePicker(countries, countryCodeResponse, (TextView) view);
            }
        });

        ownTravelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Toggles between 1 when selected and 0 when not.
                bookerTravelerType = (ownTravelLayout.isSelected() ? 0 : 1);
                ownTravelLayout.setSelected(bookerTravelerType != 0);
            }
        });

        if (onwardCountry.equals("India")) {
            final RelativeLayout gstLayout = (RelativeLayout) contactLayout.findViewById(R.id.rl_flightitinerary_gst);
            gstLayout.setVisibility(View.VISIBLE);
            gstLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    // The current GST details go in, and the edited ones come back under request
                    // code 106.
                    final Intent intent = new Intent(FlightItineraryActivity.this, AddGSTDetailsActivity.class);
                    intent.putExtra("GstDetails", gstDetails);
                    startActivityForResult(intent, 106);
                    overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
                }
            });
        }

        contactDetails.addView(contactLayout);
        contactDetails.setVisibility(View.VISIBLE);
    }

    /**
     * Final step before booking, chosen by method. Paying fully from the wallet asks for
     * confirmation. Card mode asks for a CVV and keeps it in cvv for PaymentActivity. Other modes
     * book straight away. reason is passed through to bookFlight.
     */
    private void confirmAndBook(final String reason) {
        if (paymentMethod.equals(getResources().getString(R.string.itinerary_paymentwallets_Airhobwallet_key))) {
            final AlertDialog dialog = new AlertDialog.Builder(FlightItineraryActivity.this).create();
            dialog.setCancelable(true);
            dialog.setMessage(getResources().getString(R.string.error_wallet_confirm_message));
            dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "CANCEL", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });
            dialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    bookFlight(reason);
                }
            });
            dialog.show();
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
        } else if (paymentMode == 1) {
            final Dialog dialog = new Dialog(FlightItineraryActivity.this, R.style.CustomDialogTheme);
            dialog.setContentView(R.layout.dialog_payment_cvv);
            dialog.findViewById(R.id.btn_dialogcvv_pay).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An invalid CVV leaves the dialog open and shows an alert.
                    cvv = ((EditText) dialog.findViewById(R.id.edt_dialogcvv_cvv)).getText().toString().trim();
                    if (isValidCvv(cvv)) {
                        dialog.dismiss();
                        bookFlight(reason);
                    }
                }
            });
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    dialogInterface.dismiss();
                }
            });
            dialog.show();
        } else {
            bookFlight(reason);
        }
    }

    /**
     * Adds the coupon box. Apply only shows an alert: the empty-code message when the field is
     * empty, the invalid-code message otherwise. Close resets the box to its input state.
     */
    private void addCouponView() {
        final RelativeLayout couponcontainer = findViewById(R.id.rl_flightitinerary_couponcode);
        LinearLayout couponView = (LinearLayout) View.inflate(this, R.layout.layout_flights_itinerary_coupon, null);
        final LinearLayout successLayout = (LinearLayout) couponView.findViewById(R.id.li_couponcode_success);
        final TextView applyButton = (TextView) couponView.findViewById(R.id.txt_couponcode_apply);
        final EditText couponField = (EditText) couponView.findViewById(R.id.edt_couponcode);
        TextView successTitle = (TextView) couponView.findViewById(R.id.txt_couponcode_successtitle);
        successTitle.setText(getResources().getString(R.string.error_coupon_code_success));
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard();
                CommonUtils.showAlertDialog(FlightItineraryActivity.this, couponField.getText().toString().isEmpty() ? getResources().getString(R.string.error_coupon_code_empty) : getResources().getString(R.string.error_coupon_code_invalid), true);
            }
        });
        couponView.findViewById(R.id.img_couponcode_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                successLayout.setVisibility(View.GONE);
                applyButton.setVisibility(View.VISIBLE);
                couponField.setVisibility(View.VISIBLE);
                couponField.setText("");
            }
        });
        couponcontainer.addView(couponView);
        couponcontainer.setVisibility(View.VISIBLE);
    }

    /**
     * Builds the booking request on a background task and, unless a booking already succeeded,
     * posts it to api/BookFlight. email and phone are read on the UI thread before the task
     * starts. A status-1 reply is kept in bookResponse. If its user details have status 1,
     * AuthService logs in with the email and password and reports to onResult; otherwise
     * proceedAfterBooking runs.
     */
    private void bookFlight(final String reason) {
        bookingInProgress = true;
        progressDialog.show();
        progressDialog.setMessage("Hang on\nRechecking availability");
        final String email = emailField.getText().toString().trim(), // Extract email
                phone = mobileEditText.getText().toString().trim(); // Extract phone
        AsyncTask<String, String, String> task = new AsyncTask<String, String, String>() {
            @Override
            protected String doInBackground(String... arg0) {
                String url = null;
                try {
                    // The provider is "Sabre" when either itineraryApiProvider or the apiProvider field is
                    // set, and null otherwise. The local shadows the field, so the field is
                    // reached through the outer-class reference.
                    String apiProvider = (itineraryApiProvider != null) || FlightItineraryActivity.this.apiProvider != null ? "Sabre" : null; // Check above values and respond accordingly
                    bookRequest = new RequestBook();
                    bookRequest.setApiProvider(apiProvider);
                    bookRequest.setsellRequestId(sellRequestId);
                    bookRequest.setReason(reason);
                    bookRequest.setBookerTraveler(bookerTravelerType);
                    bookRequest.setPassword(AesCipher.encrypt(passwordField.getText().toString().trim(), "YOUR_ENCRYPTION_KEY"));
                    // A demo login sends false and a real login true; a guest leaves the flag
                    // unset.
                    if (userSession.isDemoLoggedIn())
                        bookRequest.setIsLogin(false);
                    else if (userSession.isUserLoggedIn())
                        bookRequest.setIsLogin(true);
                    bookRequest.setLoginUserEmail(userSession.getUserEmail());
                    RequestBook.customerObj customerObj = (new RequestBook()).new customerObj();
                    customerObj.setEmail(email);
                    customerObj.setCountryCode(countryCode);
                    customerObj.setPhoneNumber(phone);
                    customerObj.setRequestSell(new RequestSell());
                    customerObj.setGstNo(gstDetails.getGstNo());
                    customerObj.setGstCompanyName(gstDetails.getGstCompanyName());
                    customerObj.setGstCompanyAddress(gstDetails.getGstCompanyAddress());
                    customerObj.setGstCity(gstDetails.getGstCity());
                    customerObj.setGstState(gstDetails.getGstState());
                    customerObj.setGstPincode(gstDetails.getGstPincode());
                    customerObj.setGstEmailID(gstDetails.getGstEmailID());
                    customerObj.setGstMobileNumber(gstDetails.getGstMobileNumber());
                    ArrayList<RequestBook.CustomerDetailsObj> customerDetailsObjArrayList = new ArrayList<>();
                    // Passengers are added in the order adults, children, infants, typed ADT, CNN
                    // and INF.
                    buildPassengerDetails(customerDetailsObjArrayList, adultBundles, "ADT");
                    buildPassengerDetails(customerDetailsObjArrayList, childBundles, "CNN");
                    buildPassengerDetails(customerDetailsObjArrayList, infantBundles, "INF");
                    customerObj.setCustomerDetails(customerDetailsObjArrayList);
                    bookRequest.setcustomer(customerObj);
                    // With a stored bookResponse, the SUCCESS name is returned instead of JSON, so
                    // no second booking is made.
                    url = (bookResponse == null) ? new GsonBuilder().serializeNulls().create().toJson(bookRequest) : CommonUtils.ResultStatus.SUCCESS.toString();
                } catch (Exception exc) {
                    // Any failure while building the request leaves url null, which onPostExecute
                    // reports as a generic error.
                    exc.printStackTrace();
                }
                return url;
            }

            @Override
            protected void onPostExecute(String url) {
                super.onPostExecute(url);
                if (url == null) {
                    progressDialog.cancel();
                    bookingInProgress = false;
                    CommonUtils.showAlertDialog(FlightItineraryActivity.this, getResources().getString(R.string.error_null), true);
                    return;
                }
                // Any other value than the SUCCESS sentinel is taken as the JSON body of a new
                // BookFlight request.
                if (url.equals(CommonUtils.ResultStatus.SUCCESS.toString())) {
                    // bookResponse is non-null here, because only that case returns the SUCCESS
                    // name.
                    if ((bookResponse.getUserDetails() != null) && (bookResponse.getUserDetails().getStatus() == 1))
                        new AuthService(FlightItineraryActivity.this, userSession, commonHelper, callback, dialogHelper).loginWithPassword(email, passwordField.getText().toString().trim(), false, false);
                    else {
                        progressDialog.cancel();
                        bookingInProgress = false;
                        proceedAfterBooking();
                    }
                } else {
                    bookingRequest = new ApiRequest("api/BookFlight", userSession.getUserAuthToken(), url, commonHelper, TAG, ResponseBook.class, new ApiCallback() {
                        @Override
                        public void onError(final CommonUtils.ResultStatus resultCode) {
                            if (!bookingRequest.isCanceled())
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressDialog.cancel();
                                        bookingInProgress = false;
                                        if (resultCode.equals(CommonUtils.ResultStatus.CONNECTION))
                                            CommonUtils.showAlertDialog(FlightItineraryActivity.this, getResources().getString(R.string.error_connection), true);
                                        else if (resultCode.equals(CommonUtils.ResultStatus.SERVER_ERROR))
                                            CommonUtils.showAlertDialog(FlightItineraryActivity.this, getResources().getString(R.string.error_null), true);
                                        else if (resultCode.equals(CommonUtils.ResultStatus.AUTH_ERROR))
                                            CommonUtils.showAlertDialog(FlightItineraryActivity.this, getResources().getString(R.string.error_auth), true);
                                        else showErrorDialog("FlightUnavailable", "");
                                    }
                                });
                        }

                        @Override
                        public void onSuccess(final Object responseObject) {
                            if (!bookingRequest.isCanceled())
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ResponseBook book = (ResponseBook) responseObject;
                                        // Status 1 means success; any other status clears
                                        // bookResponse so the next tap books again.
                                        if (book.getStatus() == 1) {
                                            bookResponse = book;
                                            if ((bookResponse.getUserDetails() != null) && (bookResponse.getUserDetails().getStatus() == 1))
                                                new AuthService(FlightItineraryActivity.this, userSession, commonHelper, callback, dialogHelper).loginWithPassword(email, passwordField.getText().toString().trim(), false, false);
                                            else {
                                                bookingInProgress = false;
                                                progressDialog.cancel();
                                                proceedAfterBooking();
                                            }
                                        } else {
                                            progressDialog.cancel();
                                            bookResponse = null;
                                            CommonUtils.showAlertDialog(FlightItineraryActivity.this, getResources().getString(R.string.error_null), true);
                                        }
                                    }
                                });
                        }
                    });
                }
            }
        };
        if (Build.VERSION.SDK_INT >= 11)
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else task.execute();
    }

    // UI Setup block
    private void addPaymentTabs() {
        // Inflates the payment section and assigns paymentLayout first, because
        // onPaymentTabSelected and showCardList read it. The first call opens the card tab with
        // paymentMode 1. Only INR users get listeners on the tabs; other currencies keep the card
        // list alone, with net banking and wallets hidden.
        RelativeLayout paymentcontainer = findViewById(R.id.rl_flightitinerary_payment);
        paymentLayout = (RelativeLayout) View.inflate(this, R.layout.layout_flights_itinerary_payment, null);
        final TextView paytab1 = (TextView) paymentLayout.findViewById(R.id.txt_payment_tab1);
        final TextView paytab2 = (TextView) paymentLayout.findViewById(R.id.txt_payment_tab2);
        final TextView paytab3 = (TextView) paymentLayout.findViewById(R.id.txt_payment_tab3);
        // The arguments are the card tab and the other two tabs, so the initial selection
        // deselects tabs 2 and 3.
        onPaymentTabSelected(paytab1, paytab2, paytab3);
        showCardList(userSession.getCardDetails());
        paymentcontainer.addView(paymentLayout);
        paymentcontainer.setVisibility(View.VISIBLE);
        // Set listeners to tabs
        if (userSession.getUserCurrency().equals("INR")) {
            paytab1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onPaymentTabSelected(view, paytab2, paytab3);
                }
            });
            paytab2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onPaymentTabSelected(view, paytab1, paytab3);
                }
            });
            paytab3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onPaymentTabSelected(view, paytab1, paytab2);
                }
            });
        } else {
            paytab1.setSelected(false);
            paytab2.setVisibility(View.GONE);
            paytab3.setVisibility(View.GONE);
            paymentLayout.findViewById(R.id.li_payment_netbanklist).setVisibility(View.GONE);
            paymentLayout.findViewById(R.id.li_payment_walletlist).setVisibility(View.GONE);
        }
    }

    /**
     * A CVV passes with at least three characters. Otherwise an alert names the problem and the
     * method returns false.
     */
    private boolean isValidCvv(String cvv) {
        String message = null;
        if (cvv.isEmpty()) message = "Please enter CVV code";
        else if (cvv.length() < 3) message = "Please enter valid CVV code";
        if (message != null) {
            CommonUtils.showAlertDialog(FlightItineraryActivity.this, message, true);
            return false;
        } else return true;
    }

    /**
     * Redraws the amount, the charged-amount message and the fee lines from totalFarePrices, and
     * does nothing before calculateFare has run. Before drawing, it puts the convenience fee back
     * into price and slots 2 and 6 once, if it was taken out and the method is not the wallet key.
     * Only slots above zero are listed: 2 is the fee, 3 the service charges and 5 the commission
     * line, while 4 goes to the separate agent markup view.
     */
    private void updatePriceBreakdown() {
        if (totalFarePrices != null) {
            TextView conveniencefee = findViewById(R.id.txt_flightitinerary_conviencefee);
            TextView agentmarkup = findViewById(R.id.txt_flightitinerary_agentmarkup);
            TextView paymentmessage = findViewById(R.id.txt_flightitinerary_payusd_message);
            if (!convenienceFeeApplied && !paymentMethod.equals(getResources().getString(R.string.itinerary_paymentwallets_Airhobwallet_key))) {
                price = price + convenienceFee;
                totalFarePrices[2] = convenienceFee; // Append Convenience fee
                totalFarePrices[6] = price; // Append Total fare
                convenienceFeeApplied = true;
            }
            final String formatAmount = CommonUtils.formatAmount(String.valueOf(price));
            ((TextView) findViewById(R.id.txt_flightitinerary_bookingamount)).setText(userSession.getUserCurrencySymbol() + formatAmount);
            conveniencefee.setText("");
            agentmarkup.setVisibility(View.GONE);
            // The message shows only with a positive rate and a method other than the wallet key.
            if ((conversionRateToUsd > 0) && (!paymentMethod.equals(getResources().getString(R.string.itinerary_paymentwallets_Airhobwallet_key)))) {
                String paymentPrice;
                if (paymentMethod.equals(getResources().getString(R.string.itinerary_payment_partial_Razorpay)) || paymentMethod.equals(getResources().getString(R.string.itinerary_payment_partial_Paytm))) {
                    // For partial methods the remaining amount is shown, multiplied by
                    // payUsdTotalPrice and rounded up when isNotActualCurrency is set. Example:
                    // price 5800, wallet 2000 and a factor of 0.012 give ceil(45.6) = 46. Full
                    // gateway payments show conversionRateToUsd itself.
                    paymentPrice = ((isNotActualCurrency) ? CommonUtils.formatAmount(String.valueOf(Math.ceil((price - walletAmount) * payUsdTotalPrice))) : CommonUtils.formatAmount(String.valueOf((price - walletAmount))));
                } else paymentPrice = CommonUtils.formatAmount(String.valueOf(conversionRateToUsd));
                paymentmessage.setText("You will be charged " + payUsdCurrency + " " + paymentPrice + " for this booking.");
                paymentmessage.setVisibility(View.VISIBLE);
            } else paymentmessage.setVisibility(View.GONE);
            String priceBreakdown = "";
            for (int index = 0; index < totalFarePrices.length; index++) {
                if (totalFarePrices[index] > 0) {
                    final String price = userSession.getUserCurrencySymbol() + CommonUtils.formatAmount(String.valueOf(totalFarePrices[index]));
                    if (index == 2)
                        priceBreakdown = priceBreakdown + price + " " + getResources().getString(R.string.itinerary_leg_convience) + "\n";
                    else if (index == 3) {
                        // Roles containing Agent, Admin or Developer see the service charges as a
                        // fee line; other users see them as a deduction notice per sector and
                        // traveller.
                        if (userType.contains("SelfAgent") || userType.contains("Agent") || userType.contains("Admin") || userType.contains("Developer"))
                            priceBreakdown = priceBreakdown + price + " " + getResources().getString(R.string.itinerary_leg_servicecharge) + "\n";
                        else
                            priceBreakdown = priceBreakdown + "An extra airline service charge of " + price + " will be deducted on this booking per-sector-per-traveler." + "\n";
                    } else if (index == 4) {
                        // The loop's local price shadows the field, so this.price is the payable
                        // total. With price 5800 and a markup of 300, the ticket total reads 6100.
                        String agentprice = CommonUtils.formatAmount(String.valueOf(this.price + totalFarePrices[index]));
                        agentmarkup.setText("" + price + " is added as agent markup. " + userSession.getUserCurrencySymbol() + agentprice + " will be shown as total fare on the ticket.");
                        agentmarkup.setVisibility(View.VISIBLE);
                    } else if (index == 5)
                        priceBreakdown = priceBreakdown + price + " " + getResources().getString(R.string.itinerary_leg_airhobcommission) + "\n";
                }
            }
            if (!priceBreakdown.isEmpty()) {
                conveniencefee.setText(priceBreakdown);
                conveniencefee.setVisibility(View.VISIBLE);
            } else conveniencefee.setVisibility(View.GONE);
        }
    }

    /**
     * Takes the convenience fee out of price and slot 2 when the wallet pays everything. It acts
     * only while the fee is included, so a repeat call changes nothing. Example: 5800 with a fee
     * of 200 becomes 5600.
     */
    private void updateWalletPriceBreakdown() {
        if (convenienceFeeApplied) {
            price = price - convenienceFee;
            totalFarePrices[2] = 0; // Remove convenience fee
            totalFarePrices[6] = price; // Append Total fare
            convenienceFeeApplied = false;
            updatePriceBreakdown();
        }
    }

    /**
     * Lists the fare slots above zero in a dialog: base fare, taxes, convenience fee, service
     * charges and total. Slots 4 and 5 are skipped after their row is inflated, so they never
     * appear. totalFarePrices must already be set by calculateFare.
     */
    private void showFarePriceDialog() {
        final Dialog dialog = new Dialog(FlightItineraryActivity.this, R.style.CustomDialogTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_fareprice);
        for (int priceIndex = 0; priceIndex < totalFarePrices.length; priceIndex++) {
            if (totalFarePrices[priceIndex] > 0) {
                LinearLayout listItemLayout = (LinearLayout) View.inflate(FlightItineraryActivity.this, R.layout.list_item_flights_fareprice, null);
                TextView pricename = listItemLayout.findViewById(R.id.txt_fareprice_title);
                TextView pricevalue = listItemLayout.findViewById(R.id.txt_fareprice_price);
                if (priceIndex == 0) pricename.setText("Base Fare");
                else if (priceIndex == 1) pricename.setText("Taxes & Surcharges");
                else if (priceIndex == 2) pricename.setText("Convenience Fee");
                else if (priceIndex == 3) pricename.setText("Service Charges");
                else if (priceIndex == 6) pricename.setText("Total Fare");
                if ((priceIndex == 5) || (priceIndex == 4)) continue;
                pricevalue.setText(userSession.getUserCurrencySymbol() + CommonUtils.formatAmount(String.valueOf(totalFarePrices[priceIndex])));
                LinearLayout pricelist = (LinearLayout) dialog.findViewById(R.id.li_dialogfareprice_list);
                pricelist.addView(listItemLayout);
            }
        }
        dialog.findViewById(R.id.btn_dialogfareprice_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                dialogInterface.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Entry point of the book button. After the form checks pass, a user whose role contains
     * SubUser and whose search found a lower fare than the sell price must type a reason first;
     * everyone else books with an empty reason. Example: lowest 4500 and sell price 5200 open the
     * reason dialog.
     */
    private void bookFlight() {
        hideKeyboard();
        if (isFormValid()) {
            if (userType.toLowerCase().contains("SubUser".toLowerCase()) && searchLowPrice < couponAmount) {
                final Dialog dialog = new Dialog(this, R.style.CustomDialogTheme);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_corporate_message);
                String lowPrice = userSession.getUserCurrencySymbol() + CommonUtils.formatAmount(String.valueOf(searchLowPrice));
                String price = userSession.getUserCurrencySymbol() + CommonUtils.formatAmount(String.valueOf(couponAmount));
                TextView messageText = dialog.findViewById(R.id.txt_corporatemessage_lable);
                messageText.setText("There’s a lower fare available for " + lowPrice + " but you’ve selected a flight with higher fare of " + price + ". Please mention a simple reason for this.");
                dialog.findViewById(R.id.btn_corporatemessage_save).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EditText reasonEditText = dialog.findViewById(R.id.edt_corporatemessage_reason);
                        String reason = reasonEditText.getText().toString().trim();
                        // An empty reason keeps the dialog open.
                        if (!reason.isEmpty()) {
                            dialog.dismiss();
                            confirmAndBook(reason);
                        }
                    }
                });
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        dialogInterface.dismiss();
                    }
                });
                dialog.show();
            } else {
                confirmAndBook("");
            }
        }
    }

    /**
     * Checks run in this order and stop at the first failure, so only one alert is shown.
     */
    private boolean isFormValid() {
        return isEmailValid() && isMobileValid() && areAdultDetailsComplete() &&
                areChildDetailsComplete() && areInfantDetailsComplete() && isPaymentValid();
    }

    private boolean isEmailValid() {
        if (emailField.getText().toString().isEmpty()) {
            CommonUtils.showAlertDialog(this, getResources().getString(R.string.error_emailempty), true);
            return false;
        } else if (!Pattern.matches("^[_A-Za-z0-9\\+]+(\\.[_A-Za-z0-9]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$", emailField.getText().toString())) {
            CommonUtils.showAlertDialog(this, getResources().getString(R.string.error_emailinvalid), true);
            return false;
        }
        return true;
    }

    /**
     * An empty number gets its own message; otherwise CommonUtils.isValidPhoneNumber judges the
     * number for the chosen countryCode.
     */
    private boolean isMobileValid() {
        if (mobileEditText.getText().toString().isEmpty()) {
            CommonUtils.showAlertDialog(this, getResources().getString(R.string.error_mobilenumber_empty), true);
            return false;
        } else if (!CommonUtils.isValidPhoneNumber(countryCode, mobileEditText.getText().toString().trim())) {
            CommonUtils.showAlertDialog(this, getResources().getString(R.string.error_mobilenumber_invalid), true);
            return false;
        }
        return true;
    }

    /**
     * Every adult slot must hold a returned Bundle. A null array, which means no adults, passes.
     */
    private boolean areAdultDetailsComplete() {
        if (adultBundles != null) {
            for (int i = 0; i < adultBundles.length; i++) {
                if (adultBundles[i] == null) {
                    CommonUtils.showAlertDialog(this, getResources().getString(R.string.error_travellerdetailsempty), true);
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Same rule for the child slots.
     */
    private boolean areChildDetailsComplete() {
        if (childBundles != null) {
            for (int i = 0; i < childBundles.length; i++) {
                if (childBundles[i] == null) {
                    CommonUtils.showAlertDialog(this, getResources().getString(R.string.error_travellerdetailsempty), true);
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Same rule for the infant slots.
     */
    private boolean areInfantDetailsComplete() {
        if (infantBundles != null) {
            for (int i = 0; i < infantBundles.length; i++) {
                if (infantBundles[i] == null) {
                    CommonUtils.showAlertDialog(this, getResources().getString(R.string.error_travellerdetailsempty), true);
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Paying fully from the wallet needs no further choice. Otherwise the current tab needs its
     * card, bank or wallet. A paymentMode outside 1 to 3 fails without an alert.
     */
    private boolean isPaymentValid() {
        if (paymentMethod.equals(getResources().getString(R.string.itinerary_paymentwallets_Airhobwallet_key))) {
            return true;
        } else {
            // payment modes: 1 = card, 2 = net banking, 3 = wallet
            if (paymentMode == 1) {
                if (cardDetails == null) {
                    CommonUtils.showAlertDialog(this, getResources().getString(R.string.error_selectcarderror), true);
                    return false;
                }

            } else if (paymentMode == 2) {
                if (bankKey == null) {
                    CommonUtils.showAlertDialog(this, getResources().getString(R.string.error_selectbankerror), true);
                    return false;
                }

            } else if (paymentMode == 3) {
                if (selectedWallet == null) {
                    CommonUtils.showAlertDialog(this, getResources().getString(R.string.error_selectwalleterror), true);
                    return false;
                }
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * Routes a successful booking: the wallet-key method goes to openBookingConfirm, any other
     * method to openPayment. With neither provider field set, the reference is empty and no
     * further checks apply. With a provider, the reply needs at least one airline PNR and all
     * three success flags, and its itinerary reference is passed on; otherwise the
     * flight-unavailable dialog shows.
     */
    private void proceedAfterBooking() {
        if (bookResponse != null && bookResponse.getStatus() == 1) {
            String bookreference = "";
            if (itineraryApiProvider == null && apiProvider == null) {
                if (paymentMethod.equals(getResources().getString(R.string.itinerary_paymentwallets_Airhobwallet_key))) {
                    openBookingConfirm(bookreference, bookRequest);

                } else {
                    openPayment(bookreference, bookRequest);
                }

            } else {
                if (bookResponse.getAirlinePnr().size() > 0 && bookResponse.getIsPDRSuccess() && bookResponse.getIsTIRSuccess() && bookResponse.getIsOTASuccess()) {
                    if (paymentMethod.equals(getResources().getString(R.string.itinerary_paymentwallets_Airhobwallet_key))) {
                        openBookingConfirm(bookResponse.getItineraryRef(), bookRequest);
                    } else {
                        openPayment(bookResponse.getItineraryRef(), bookRequest);
                    }
                } else {
                    showErrorDialog("FlightUnavailable", "");
                }
            }

        } else {
            CommonUtils.showAlertDialog(this, getResources().getString(R.string.error_null), true);
        }
    }

    /**
     * Hides the soft keyboard using the decor view's window token; any failure is logged and
     * ignored.
     */
    private void hideKeyboard() {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getRootView().getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the terms page in WebviewActivity with a fixed title and address.
     */
    private void openTermsPage() {
        Intent intent = new Intent(this, WebviewActivity.class);
        intent.putExtra("WebviewTitle", "Terms & Conditions");
        intent.putExtra("WebviewUrl", "http://flights-portal.example/Flights/About/Terms");
        startActivity(intent);
        overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
    }

    /**
     * Called from onDestroy. It cancels only the request bookingRequest holds at that time.
     */
    private void releaseResources() {
        progressDialog.dismiss();
        if (bookingRequest != null)
            bookingRequest.cancel();
    }

    /**
     * ResultListener callback from AuthService after the post-booking login. It runs on the UI
     * thread and clears the progress dialog and the booking flag. On success it nulls callback, so
     * later results are ignored, and continues with proceedAfterBooking. Connection failures and
     * other failures each get their own alert.
     */
    @Override
    public void onResult(final CommonUtils.ResultStatus status, final int statusCode, final String errorMsg, final Object data) {
        try {
            if (callback != null) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.cancel();
                        bookingInProgress = false;
                        if (status.equals(CommonUtils.ResultStatus.SUCCESS)) {
                            callback = null;
                            proceedAfterBooking();
                        } else {
                            if (status.equals(CommonUtils.ResultStatus.CONNECTION)) {
                                CommonUtils.showAlertDialog(FlightItineraryActivity.this, getResources().getString(R.string.error_connection), true);
                            } else {
                                CommonUtils.showAlertDialog(FlightItineraryActivity.this, getResources().getString(R.string.error_null), true);
                            }
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Routes child screen results by request code: 101 traveller, 102 bank, 103 new card, 104
     * payment, 105 wallet booking confirmation, 106 GST. Only RESULT_OK is handled.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 101) {
            String type = data.getStringExtra("TravellerType");
            Bundle bundle = data.getBundleExtra("TravellerBundle");
            showTraveller(type, bundle);
        } else if (resultCode == RESULT_OK && requestCode == 102) {
            bankKey = data.getStringExtra("BankKey");
            bankName = data.getStringExtra("Bankname");
            bankNameText.setText(bankName);
            bankNameText.setTag(bankKey);
            selectPaymentOption(getResources().getString(R.string.itinerary_payment_razorpay));
        }else if (resultCode == RESULT_OK && requestCode == 103) {
            // The new card is appended to the saved list in userSession and the list is rebuilt,
            // which clears the current card choice.
            List<CardDetails> savedCard = new ArrayList<>();
            if (userSession.getCardDetails()!=null) {
                savedCard = userSession.getCardDetails();
            }
            CardDetails cardDetail = new CardDetails();
            cardDetail.setCardHoldername(data.getStringExtra("CardHoldername"));
            cardDetail.setCardnumber(data.getStringExtra("Cardnumber"));
            cardDetail.setExpiryMonth(data.getStringExtra("ExpiryMonth"));
            cardDetail.setExpiryYear(data.getStringExtra("ExpiryYear"));
            cardDetail.setCardname(data.getStringExtra("Cardname"));
            cvv = "";
            savedCard.add(cardDetail);
            userSession.setCardDetails(savedCard);
            showCardList(savedCard);
        } else if (resultCode == RESULT_OK && requestCode == 104) {
            String errorType = data.getStringExtra("ErrorType");
            String message = data.getStringExtra("Message");
            // A SUCCESS result from payment is passed up with RESULT_OK and the screen closes.
            // Anything else shows the Failed dialog with the returned message, whose OK also
            // leaves the screen.
            if (CommonUtils.ResultStatus.SUCCESS.toString().equals(errorType)) {
                Intent wallet = new Intent();
                wallet.putExtra("ErrorType", errorType);
                setResult(RESULT_OK, wallet);
                finish();
            } else {
                showErrorDialog("Failed", message);
            }
        } else if (resultCode == RESULT_OK && requestCode == 106) {
            gstDetails = (RequestGSTDetails) data.getSerializableExtra("GstDetails");
            // The tick shows only when a non-empty GST number came back.
            if (gstDetails.getGstNo() != null && !gstDetails.getGstNo().isEmpty()) {
                contactLayout.findViewById(R.id.img_flightitinerary_gst_tick).setVisibility(View.VISIBLE);
            } else {
                contactLayout.findViewById(R.id.img_flightitinerary_gst_tick).setVisibility(View.GONE);
            }
        } else if (resultCode == RESULT_OK && requestCode == 105) {
            String errorType = data.getStringExtra("ErrorType");
            String message = data.getStringExtra("Message");
            if (CommonUtils.ResultStatus.SUCCESS.toString().equals(errorType)) {
                Intent flight = new Intent();
                flight.putExtra("ErrorType", errorType);
                setResult(RESULT_OK, flight);
                finish();
            } else {
                showErrorDialog("Failed", message);
            }
        }
    }

    /**
     * Plays the closing transition and finishes; showErrorDialog and the toolbar's up arrow rely
     * on this to leave the screen.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
        finish();
    }

    /**
     * Click handler for the terms text, the fare breakup link and the book button, all registered
     * in initialize.
     */
    @Override
    public void onClick(View v) {
        hideKeyboard();
        switch (v.getId()) {
            case R.id.txt_flightitinerary_termscondition: {
                openTermsPage();
                break;
            }
            case R.id.txt_flightitinerary_farebreakup: {
                showFarePriceDialog();
                break;
            }
            case R.id.btn_flightsreviewitinerary_book: {
                bookFlight();
                break;
            }
        }
    }

    /**
     * initialize must run before loadItinerary, which uses the helpers it sets.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_flight_itinerary);
        initialize();
        loadItinerary();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseResources();
    }

    /**
     * Key listener of the progress dialog: back closes the screen only when no booking is running.
     * Otherwise the key is not consumed, and the dialog, set not cancelable, stays open.
     */
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && !bookingInProgress) {
            onBackPressed();
            return true;
        }
        return false;
    }

    /**
     * The toolbar's up arrow acts as back.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Touches on the scroll view hide the keyboard; returning false lets the scroll view still
     * handle them.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        hideKeyboard();
        return false;
    }

}
