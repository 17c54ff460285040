package com.elvirel.Activity.Book.Flights;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.elvirel.Activity.Payment.BankSelectActivity;
import com.elvirel.Decorations.Images.LogoLoader;
import com.elvirel.Listeners.ResultListener;
import com.elvirel.Model.Flights.RequestBook;
import com.elvirel.Model.Flights.RequestGSTDetails;
import com.elvirel.Model.Flights.ResponseFlights;
import com.elvirel.Model.Flights.ResponseSell;
import com.elvirel.R;
import com.elvirel.Services.Format.FlightTimeFormatter;
import com.elvirel.Services.api.FlightService;
import com.elvirel.Util.Common.AppPreferences;
import com.elvirel.Util.Common.CommonUtils;
import com.elvirel.Util.Common.DatabaseHelper;
import com.elvirel.Util.Common.LoadingDialog;
import com.elvirel.Util.Common.RequestManager;

/**
 * Itinerary screen for a flight: it draws the onward and return legs, the booking amount and
 * terms, and the net banking choices, and it reads the sell response that decides whether the fare
 * can be booked.
 */
public class FlightItineraryActivity extends AppCompatActivity implements DialogInterface.OnKeyListener, View.OnClickListener,
        View.OnTouchListener, ResultListener {

  private static final String TAG = FlightItineraryActivity.class.getSimpleName();

  //UI Widgets

  private LinearLayout layoutFare = null;
  private RelativeLayout  customBankLayout;
  private TextView bankNameText;
  private LoadingDialog progressDialog;

  //Fare

  private RequestGSTDetails gstDetails = null;
  private double couponAmount = 0.0;
  private String payUsdCurrency = "";
  private double payUsdTotalPrice = 0.0;
  private double conversionRateToUsd = 0.0;
  private double elvirelPoints = 0.0;

  //Request

  private RequestManager commonHelper;
  private RequestBook bookRequest;
  private String sellRequestId = null;
  private FlightService flightService;

  //Others

  private LogoLoader airlineLogoLoader;
  private String apiProviderName = null;
  private String apiProvider = null;
  private String carrierCode = null;
  private boolean isNotActualCurrency;

  //Data Persistence

  private String bankKey = null;
  private String bankName = null;
  private AppPreferences userSession;
  private DatabaseHelper dialogHelper;

  // Net banking options: picking a bank row stores its key and name and selects the payment option.
  private void showNetBanking(LinearLayout layoutPayment) {
    // The bank list is inflated and wired only once. Later calls, when the container already has
    // children, just make it visible again.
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
      // The name text starts with an empty tag.
      bankNameText.setTag("");

      layoutHDFC.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // A tap on the bank that is already selected does nothing, so the payment option is not
          // selected again.
          if (!v.isSelected()) {
            v.setSelected(true);
            layoutIDBI.setSelected(false);
            layoutSBI.setSelected(false);
            layoutAxis.setSelected(false);
            layoutKotak.setSelected(false);
            layoutICICI.setSelected(false);
            layoutCustomBank.setSelected(false);
            // The bank key comes from the row's tag, so each bank row needs a tag in its layout.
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
            // The custom row clears any stored bank until a bank is picked in the next screen.
            bankKey = null;
            bankName = null;
          }
          // This opens on every tap, even if the row was already selected, so another bank can be
          // chosen. The result comes back under request code 102.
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
   * Only direct children of mainLayout are cleared before selectedView is marked. A selectedView
   * outside mainLayout leaves no child selected.
   */
  private void selectExclusively(LinearLayout mainLayout,View selectedView){
    for (int i=0;i<mainLayout.getChildCount();i++){
      mainLayout.getChildAt(i).setSelected(false);
    }
    selectedView.setSelected(true);
  }


  private void showAmountAndTerms(ResponseFlights.FlightsItinearyIntems itinerary){

    //Initializing Widgets

    View convinenceLayout = findViewById(R.id.li_flightitinerary_bookingamount);
    convinenceLayout.setVisibility(View.VISIBLE);
    // The amount comes from the first passenger fare only. With no passenger fares, the amount
    // text is left as it was.
    if(itinerary.getFareDescription().getPaxFareDetails().size()>0){
      String manipulatedPrice = CommonUtils.formatAmount(String.valueOf(itinerary.getFareDescription().getPaxFareDetails().get(0).getOtherInfo().getGrossAmount()));
      TextView convinenceAmount = (TextView) findViewById(R.id.txt_flightitinerary_bookingamount);
      convinenceAmount.setText(userSession.getUserCurrencySymbol()+manipulatedPrice);
    }


    //Setting the text for terms and conditions for flight booking

    String termsText = getResources().getString(R.string.itinerary_leg_termscondition);
    Spannable spannable = new SpannableString(termsText);
    // Colors the text after the last space, which is the last word. Text with no space gets
    // lastIndexOf -1, so the span starts at 0 and colors all of it.
    spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorPrimary)),termsText.lastIndexOf(" ")+1,termsText.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

    TextView termsConditions = (TextView) findViewById(R.id.txt_flightitinerary_termscondition);
    termsConditions.setText(spannable);

  }


  private void showItineraryLegs(ResponseFlights.FlightsItinearyIntems itinerary,ResponseFlights.DestAirportsObj destObj,String originCode,String destinationCode){


    //Getting number of flights in itinerary
    int flightCount = itinerary.getFlightDetails().size();

    //Initializing Widgets
    TextView originCodeHeader = (TextView) findViewById(R.id.txt_headeritinerary_onwardflights);
    originCodeHeader.setText(originCode);

    TextView destinationCodeHeader = (TextView) findViewById(R.id.txt_headeritinerary_returnflights);
    destinationCodeHeader.setText(destinationCode);


    //Handling Total Duration Labels for the header
    //In some of the case elapsedTime may not be passed.
    //Thus checking whether there is atleast one element.

    if(itinerary.getElapsedTime().size()>0){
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



      // Both fields take the same provider value. carrierCode is overwritten for each flight, so
      // after the loop it holds the last flight's carrier.
      apiProviderName = itinerary.getApiProvider();
      apiProvider = itinerary.getApiProvider();
      carrierCode= itinerary.getFlightDetails().get(i).getCarrierCode().trim();

      //Setting the Flight Logo
      airlineLogoLoader.loadLogo(airlineLogo,carrierCode);


      //Setting the Airline Code If there is marketing Airline.
      String validatingCarrier="";
      // "Operated by" is added only when the trimmed carrier code differs from the validating
      // carrier.
      if(!carrierCode.equals(itinerary.getFlightDetails().get(i).getValidatingCarrier())){
        validatingCarrier="(Operated by "+itinerary.getFlightDetails().get(i).getValidatingCarrier()+")";
      }

      airlineCode.setText(itinerary.getFlightDetails().get(i).getAirlineName().trim()+"  "+carrierCode+" "+itinerary.getFlightDetails().get(i).getFlightNum().trim()+" "+validatingCarrier.trim());


      //Getting the Flight Duration
      String destinationDateTime = itinerary.getFlightDetails().get(i).getArrivalDateTime();
      String originDateTime = itinerary.getFlightDetails().get(i).getDepartureDateTime();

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

      // String.valueOf turns a null terminal into the text "null", which the next lines treat as
      // absent.
      String originTerminal = String.valueOf(itinerary.getFlightDetails().get(i).getOrgTerminal());
      String destTerminal = String.valueOf(itinerary.getFlightDetails().get(i).getDesTerminal());

      // Example: terminal "3" gives "Terminal 3," and a null terminal gives "". The trim below
      // then removes the leading space, leaving "<airport>, <city>".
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

        // A unit of "0" counts as missing. Weight with unit reads like "20KG". Without a unit, the
        // piece count is shown, as in "1 Pieces". With a unit but no weight, nothing is set and
        // pieces are not used.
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

      // The aircraft type is preferred, and the equipment type is only a fallback.
      if (!aircraftVal.isEmpty() && !aircraftVal.equals("null")) {
        aircraftType.setText(aircraftVal);
      }else if(!equipVal.isEmpty() && !equipVal.equals("null")){
        aircraftType.setText(equipVal);
      }

      if(itinerary.getFlightDetails().get(i).getMealCode() != null) {
        String mealCode = String.valueOf(itinerary.getFlightDetails().get(i).getMealCode().getMealCode()).trim();
        String mealCodeDesc = String.valueOf(itinerary.getFlightDetails().get(i).getMealCode().getMealCodeDescription()).trim();

        // The meal description is preferred over the bare meal code.
        if (!mealCodeDesc.isEmpty() && !mealCodeDesc.equals("null")) {
          meals.setText(mealCodeDesc);
        } else if (!mealCode.isEmpty() && !mealCode.equals("null")) {
          meals.setText(mealCode);
        }
      }


      if(!isConnectingReachedOnward){
        String DepartureDateTime = "";
        String Destination = "";

        int j = 0;
        // A flight whose destination is not destination airport j adds one to transitCount for
        // each such airport checked. A match resets the count to 0, so with two destination
        // airports, a flight landing at the second one still ends with no transit shown.
        while(j<destObj.getAirports().size()){
          if(!destObj.getAirports().get(j).getcode().equals(itinerary.getFlightDetails().get(i).getDestination())){
            transitCount++;
            Destination = itinerary.getFlightDetails().get(i).getArrivalDateTime();
            // Reads flight i+1, so this needs a later flight in the list whenever flight i does
            // not match every destination airport.
            DepartureDateTime = itinerary.getFlightDetails().get(i+1).getDepartureDateTime();
            j++;
            continue;
          }
          Destination = itinerary.getFlightDetails().get(i).getArrivalDateTime();
          // flightIndex = i+1 makes the flight that reaches the destination stay onward only. The
          // return check below needs flightIndex <= i, so this same view is never added to a
          // second parent.
          flightIndex = i+1;
          // Reads flight i+1 as well, so the flight reaching the destination must not be the last
          // one in the itinerary.
          DepartureDateTime = itinerary.getFlightDetails().get(flightIndex).getDepartureDateTime();
          transitCount = 0;
          isConnectingReachedOnward = true;
          break;
        }

        // transitCount > 0 here means this onward flight landed at none of the destination
        // airports, so the gap until the next departure is shown as transit time.
        if(transitCount>0){
          // The later time goes first, as with arrival before departure for the flight duration
          // above.
          long layoverMillis = FlightTimeFormatter.durationMinutes(DepartureDateTime, Destination);
          layOverTime.setText("Transit Time: " + FlightTimeFormatter.formatDuration(String.valueOf(layoverMillis)));
          layOverLayout.setVisibility(View.VISIBLE);
        }

        LinearLayout onwardLayout = (LinearLayout)findViewById(R.id.li_flightitinerary_onwardterminal);
        onwardLayout.addView(inflatedFlightDetails);

      }

      // After the destination is reached, every flight from flightIndex onward goes to the return
      // list.
      if(isConnectingReachedOnward && flightIndex<=i){
        // The last flight has no next departure, so it gets no transit row.
        if(i != (flightCount-1)){
          // Despite the names, DepartureDateTime holds this flight's arrival and Destination holds
          // the next flight's departure. The call below still passes the later time first.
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
          // These fields are stored before the bookability check, so they keep the response values
          // even when the flight is then reported unavailable.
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
              // The tag "PriceChanged_DOWN" goes with the higher sell price. Example: a searched
              // price of 5000 and a sell price of 5200 give the increase message "... 5000 to
              // 5200" (each with the currency symbol) under the tag "PriceChanged_DOWN".
              String dialogUpdate = couponAmount > sellResponse.getSearchedPrize() ? "PriceChanged_DOWN" : "PriceChanged_UP";
              String dialogMessage = couponAmount > sellResponse.getSearchedPrize() ?
                  getResources().getString(R.string.error_flight_price_increase_changed)+"\n\n"+searchPriceText+" to "+sellPriceText :
                  getResources().getString(R.string.error_flight_price_decrease_changed)+"\n\n"+searchPriceText+" to "+sellPriceText;

              showErrorDialog(dialogUpdate,dialogMessage);
            }

            // The fare is still calculated after a price-change dialog, using the new sell values.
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
    }
  }



  }
