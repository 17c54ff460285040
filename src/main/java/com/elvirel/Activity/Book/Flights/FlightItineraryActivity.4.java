package com.elvirel.Activity.Book.Flights;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.elvirel.Activity.Payment.Flights.PaymentActivity;
import com.elvirel.Model.Flights.RequestBook;
import com.elvirel.Model.Flights.RequestGSTDetails;
import com.elvirel.Model.Flights.RequestSell;
import com.elvirel.Model.Flights.ResponseBook;
import com.elvirel.Model.Flights.ResponseCashback;
import com.elvirel.Model.Flights.ResponseFlights;
import com.elvirel.Model.Payment.CardDetails;
import com.elvirel.R;
import com.elvirel.Services.network.ApiRequest;
import com.elvirel.Services.Format.FlightTimeFormatter;
import com.elvirel.Decorations.image.LogoLoader;
import com.elvirel.Util.Common.AppPreferences;
import com.elvirel.Util.Common.CommonUtils;
import com.elvirel.Util.Common.DatabaseHelper;
import com.elvirel.Util.Common.RequestManager;
import com.elvirel.callbacks.ApiCallback;
import com.elvirel.callbacks.ResultListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Review screen for a flight booking: shows the onward itinerary legs, runs the cashback lookup
 * for the chosen payment option, and hands the collected booking state to PaymentActivity.
 */
public class FlightItineraryActivity extends AppCompatActivity implements ResultListener, View.OnTouchListener, View.OnClickListener, DialogInterface.OnKeyListener {

    private static final String TAG = FlightItineraryActivity.class.getSimpleName();

    // Flight Details for Ticket Booking
    private ResponseFlights.FlightsItinearyIntems oneWayFlights = null;
    private ResponseFlights.FlightsItinearyIntems returnFlight = null;
    private ResponseBook bookResponse = null;
    private RequestGSTDetails gstDetails = null;
    private ResponseFlights.DestAirportsObj destAirports = null;
    private CardDetails cardDetails = null;

    // Traveller Details for Ticket Booking
    private Bundle[] adultBundles = null, childBundles = null, infantBundles = null;

    // Helpers
    private ApiRequest bookingRequest;
    private AppPreferences userSession;
    private RequestManager commonHelper;
    private DatabaseHelper dialogHelper;
    private FlightTimeFormatter flightService;
    private LogoLoader airlineLogoLoader;

    // Local Variables
    private RequestBook bookRequest;
    private double[] totalFarePrices = null;
    private int infantCount, currencyId;
    private String onwardCity = "", destinationCity = "", originIata = "", destinationIata = "", itineraryApiProvider = null, apiProvider = null,
            carrierCode = null, bankKey = null, bankName = null, selectedWallet = null, paymentMethod = "", sellRequestId = null,
            flightType = "", cvv = "", agentFeeLabel = "", payUsdCurrency = "";
    private double price, walletAmount, payUsdTotalPrice = 0, conversionRateToUsd = 0;
    private double paytmAmount = 0, elvirelWalletPoints = 0, elvirelPointsValue = 0, partialRazorpayAmount = 0;
    private boolean isNotActualCurrency;
    private RelativeLayout customBankLayout;
    private ArrayList<RequestSell.SellSegmentMilesObj> sellSegmentMiles;
    /**
     * Passed to PaymentActivity as "PaymentType"; openPayment rewrites 3 to 5 when the Paytm
     * wallet is the selected wallet, and the new value stays in this field.
     */
    private int paymentMode = 0;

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
     * Asks the server for cashback on the current sell request and stores the returned points in
     * the field for the matching payment option.
     */
    private void requestCashback(String paymentId, double gatewayAmout,String WalletName){
        // Cancels earlier requests under this TAG first, so a late reply for a previously chosen
        // payment option cannot overwrite the result for this one.
        commonHelper.cancelRequests(TAG);
        // showCashback gets true before the request and false in both callbacks, so every request
        // ends with a false call whether it succeeds or fails.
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
            e.printStackTrace();
        }

        // The callbacks may run off the main thread, so all view and field updates are posted with
        // runOnUiThread.
        bookingRequest = new ApiRequest("api/GetElvirelCaskbak", userSession.getUserAuthToken(), cashbackRequestBody, commonHelper, TAG, ResponseCashback.class, new ApiCallback() {
            @Override
            public void onError(CommonUtils.ResultStatus resultStatus) {
                // A cancelled request must not touch the UI, because a newer request has already
                // taken over the cashback display.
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
                        // Only these four payment ids store their points; any other id is still
                        // shown but not kept for later use.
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

            // The airline code is bound as a query argument, not concatenated into the SQL text.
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
                airlineCodes.add(flightType);
                afflationPrograms.setFFProgramAirlineCode(airlineCodes);
                // The do/while reads the current row before advancing, so it relies on moveToFirst
                // having placed the cursor on a row.
                cursor.moveToFirst();

                do {

                    // Check for Current Airline
                    if(cursor.getString(cursor.getColumnIndex("AirplaneID")).equals(flightType)) {
                        afflationPrograms.setFFPProgram(cursor.getString(cursor.getColumnIndex("ProgramName")));
                    }

                    // Set FFP Programs Object and Alliance Programs
                    RequestSell.SellFFPAllianceObj allianceProgram = (new RequestSell()).new SellFFPAllianceObj();
                    allianceProgram.setAirlineCode(cursor.getString(cursor.getColumnIndex("AirplaneID")));
                    allianceProgram.setAirlineName(cursor.getString(cursor.getColumnIndex("AirplaneName")));
                    allianceProgram.setffp(cursor.getString(cursor.getColumnIndex("ProgramCode")));
                    allianceProgram.setFfpName(cursor.getString(cursor.getColumnIndex("ProgramName")));
                    alliancePrograms.add(allianceProgram);

                    // The same list instance is set on every pass, so after the loop it holds one
                    // alliance entry per returned row.
                    afflationPrograms.setFFPAlliance(alliancePrograms);

                } while(cursor.moveToNext());
                cursor.close();

                // Set Alliance Programs
                afflationList.add(afflationPrograms);
                flightCategory.setMilesData(afflationList);
                // add(index, ...) shifts later entries right; noSlotsReq must be between 0 and the
                // current size or the call throws, and that exception is caught below.
                sellSegmentMiles.add(noSlotsReq,flightCategory);

            }

            // Reached only when nothing above threw; endTransaction in the finally block then
            // commits, and otherwise it rolls back.
            dialogHelper.setTransactionSuccessful();

        } catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            dialogHelper.endTransaction();
        }

        // Runs after the finally block, so the database is closed on both the success and the
        // exception path.
        dialogHelper.closeDatabase();
    }

    /**
     * Shows a chosen traveller in customBankLayout and stores the Bundle at index infantCount of
     * the array for that type. infantCount must be a valid index for that array. An unknown type
     * only updates the name.
     */
    private void showTraveller(String type, Bundle traveller) {

        ImageView img_travellerlist_adulticon = (ImageView)customBankLayout.findViewById(R.id.img_travellerlist_adulticon);
        TextView txt_travellerlist_adultname = (TextView)customBankLayout.findViewById(R.id.txt_travellerlist_adultname);
        customBankLayout.findViewById(R.id.li_travellerlist_details).setVisibility(View.GONE);

        txt_travellerlist_adultname.setText(traveller.getString("FirstName") + " " + traveller.getString("LastName"));
        txt_travellerlist_adultname.setVisibility(View.VISIBLE);

        if(type.equals("Adult")) {
            adultBundles[infantCount] = traveller;
            img_travellerlist_adulticon.setImageResource(R.drawable.ic_adult_selected);
        }
        else if(type.equals("Child")) {
            childBundles[infantCount] = traveller;
            img_travellerlist_adulticon.setImageResource(R.drawable.ic_children_selected);
        }
        else if(type.equals("Infant")) {
            infantBundles[infantCount] = traveller;
            img_travellerlist_adulticon.setImageResource(R.drawable.ic_infant_selected);
        }


    }

    /**
     * Packs the whole booking state into the Intent for PaymentActivity. bookResponse must already
     * be set, because its Paytm keys are read here.
     */
    private void openPayment(String paytmOrderId, RequestBook requestBook) {
        double elvirelWalletAmount = 0;
        // Only the two partial-payment methods pass the wallet amount; every other method sends 0.
        if (paymentMethod.equals(getResources().getString(R.string.itinerary_payment_partial_Razorpay)) ||
                paymentMethod.equals(getResources().getString(R.string.itinerary_payment_partial_Paytm)) ) //if for partial payments get the wallet amount
            elvirelWalletAmount = walletAmount;
        // selectedWallet is dereferenced only when paymentMode is 3, so it must be non-null in
        // that mode.
        if(paymentMode == 3 &&
                selectedWallet.equals(getResources().getString(R.string.itinerary_paymentwallets_paytm)) )
            paymentMode = 5;  //if paytm wallet was selected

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
        explicitIntent.putExtra("PaymentType", paymentMode);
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
        explicitIntent.putExtra("PaytmKeys", bookResponse.getPaytmKeys());
        explicitIntent.putExtra("CurrencyId", currencyId);
        // The outcome comes back through onActivityResult with request code 104.
        startActivityForResult(explicitIntent, 104);
        overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);

    }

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

        // Only the first elapsed-time entry is shown; with no entries the duration row is hidden.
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
            apiProvider = oneWayFlights.getApiProvider();
            carrierCode = oneWayFlights.getFlightDetails().get(count).getCarrierCode().trim();
            airlineLogoLoader.loadLogo(airlineLogo, carrierCode);

            String showOperatedBy="";

            // When the carrier code differs from the validating carrier, that carrier is shown as
            // "(Operated by X)" after the flight number.
            if(!carrierCode.equals(oneWayFlights.getFlightDetails().get(count).getValidatingCarrier())){

                String marketingcarrier = oneWayFlights.getFlightDetails().get(count).getValidatingCarrier();
                showOperatedBy="(Operated by " + marketingcarrier + ")" ;
            }

            // Update Airline Details
            titleAirlineCode.setText(oneWayFlights.getFlightDetails().get(count).getAirlineName().trim() + "  " + carrierCode + " " + oneWayFlights.getFlightDetails().get(count).getFlightNum().trim() + " " + showOperatedBy.trim());

            String sourceArrivalDateTime = oneWayFlights.getFlightDetails().get(count).getArrivalDateTime();
            String sourceDepartureDateTime = oneWayFlights.getFlightDetails().get(count).getDepartureDateTime();
            // Arrival is passed first and departure second. Keep this order, because the transit
            // calculation below uses the same arrival-then-departure pattern.
            long minutes = flightService.durationMinutes(sourceArrivalDateTime, sourceDepartureDateTime);


            txt_itineraryleg_duration.setText(flightService.formatDuration(String.valueOf(minutes)));

            // The last leg has no following leg, so its layover row is hidden; for other legs,
            // count + 1 is always in range.
            if(legCount-1 == count) {
                rl_flightitineraryleg_layovertime.setVisibility(View.GONE);
            }
            else {
                String destDepartureDateTime = oneWayFlights.getFlightDetails().get(count).getArrivalDateTime();
                String destArrivalDateTime  = oneWayFlights.getFlightDetails().get(count + 1).getDepartureDateTime();
                // Layover is the gap from this leg's arrival to the next leg's departure, e.g.
                // arrival 10:00 and next departure 12:30 give 150 minutes.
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

            // String.valueOf turns a null terminal into the text "null", which is why that text is
            // checked along with the empty string.
            String source_terminal = String.valueOf(oneWayFlights.getFlightDetails().get(count).getOrgTerminal());
            String destination_terminal = String.valueOf(oneWayFlights.getFlightDetails().get(count).getDesTerminal());

            String fromTerminal = "";
            if (!source_terminal.isEmpty() && !source_terminal.equals("null"))

                fromTerminal = "Terminal " +source_terminal.trim()+",";


            String toTerminal = "";
            if (!destination_terminal.isEmpty() && !destination_terminal.equals("null"))

                toTerminal = "Terminal " +destination_terminal.trim()+",";

            // With no terminal the address starts with a space ("  Name, City"), which the trim
            // below removes.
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

                // A unit of "0", empty or "null" means weight is not usable, so the piece count is
                // shown instead, e.g. "2 Pieces"; with a usable unit, weight and unit are joined
                // without a space, e.g. "15KG".
                if(!unit.isEmpty() && !unit.equals("null")&& !unit.equals("0")){

                    if(!weight.isEmpty() && !weight.equals("null"))
                        txt_itineraryleg_terminalcheckin1.setText(weight+unit);

                }
                else if(!pieces.isEmpty() && !pieces.equals("null"))
                    txt_itineraryleg_terminalcheckin1.setText(pieces +" "+"Pieces");
            }



            String acType =  String.valueOf(oneWayFlights.getFlightDetails().get(count).getAirCraftType()).trim();
            String acEType =  String.valueOf(oneWayFlights.getFlightDetails().get(count).getAirEquipType()).trim();
            // Aircraft type is preferred and equipment type is the fallback; when both are missing
            // the view keeps its layout default.
            if(!acType.isEmpty() && !acType.equals("null"))
                txt_itineraryleg_terminalaircraft2.setText(acType);
            else if(!acEType.isEmpty()&& !acEType.equals("null"))
                txt_itineraryleg_terminalaircraft2.setText(acEType);

            // Update Snack Value
            if(oneWayFlights.getFlightDetails().get(count).getMealCode()!=null) {
                String snackCode = String.valueOf(oneWayFlights.getFlightDetails().get(count).getMealCode().getMealCode()).trim();
                String snackType = String.valueOf(oneWayFlights.getFlightDetails().get(count).getMealCode().getMealCodeDescription()).trim();

                // The meal description is preferred over the bare meal code.
                if(!snackType.isEmpty() && !snackType.equals("null"))
                    txt_itineraryleg_terminalsnack2.setText(snackType);
                else if(!snackCode.isEmpty() && !snackCode.equals("null"))
                    txt_itineraryleg_terminalsnack2.setText(snackCode);

            }


            // Add Leg to Itinerary
            LinearLayout flightLegList = (LinearLayout) findViewById(R.id.li_flightitinerary_onwardterminal);
            flightLegList.addView(flightLegItem);

        }

        // getFareDescription() must be non-null here; refundable fares keep the layout's default
        // text and color.
        if(oneWayFlights.getFareDescription().getIsNonRefundable()){
            TextView txtRefundStatus = (TextView) findViewById(R.id.txt_flightitinerary_onwardrefundTxt);
            txtRefundStatus.setText("Non Refundable");
            txtRefundStatus.setTextColor(getResources().getColor(R.color.primary_gray));

        }

        findViewById(R.id.li_flightitinerary_onward).setVisibility(View.VISIBLE);

    }

}
