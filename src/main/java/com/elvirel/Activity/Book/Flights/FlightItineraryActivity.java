package com.elvirel.Activity.Book.Flights;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.elvirel.Model.Flights.RequestBook;
import com.elvirel.Model.Flights.RequestGSTDetails;
import com.elvirel.Model.Flights.RequestSell;
import com.elvirel.Model.Flights.ResponseBook;
import com.elvirel.Model.Flights.ResponseFlights;
import com.elvirel.Model.Payment.CardDetails;
import com.elvirel.Services.network.ApiRequest;
import com.elvirel.Util.Common.LoadingDialog;
import com.elvirel.Util.Common.DatabaseHelper;
import com.elvirel.Util.Common.RequestManager;
import com.elvirel.Util.Common.AppPreferences;
import com.elvirel.Services.Format.FlightTimeFormatter;
import com.elvirel.Decorations.image.LogoLoader;
import com.elvirel.listeners.ResultListener;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/*
 * Flight itinerary booking screen. Holds the screen's state and builds the sell
 * request sent before a flight is booked.
 */
public class FlightItineraryActivity extends AppCompatActivity implements DialogInterface.OnKeyListener, View.OnClickListener,
        View.OnTouchListener, ResultListener {
    private static final String TAG = FlightItineraryActivity.class.getSimpleName();
    private Date travelDate;
    private EditText emailField, mobileEditText, passwordField;
    private String email = "", mobile = "";
    private String dateOfBirth = "";
    private DatabaseHelper dialogHelper;
    private AppPreferences userSession;

    private RequestManager commonHelper;
    private RequestBook bookRequest;
    private ResponseFlights.FlightsItinearyIntems oneWayFlights = null, returnFlight = null, combineOnwardFlight = null, combineReturnFlight = null;
    private ResponseBook bookResponse = null;
    private ResultListener callback;
    private ApiRequest bookingRequest;
    private LoadingDialog progressDialog;
    private LogoLoader airlineLogoLoader;
    private RequestGSTDetails gstDetails = null;
    private ResponseFlights.DestAirportsObj destAirports = null;
    private String bookingReference = null;
    private String apiProvider = null;
    private RelativeLayout paymentLayout, contactLayout, customBankLayout;
    private CardDetails cardDetails = null;
    private RelativeLayout couponLayout = null;
    private LinearLayout walletListLayout = null, layoutFare = null;
    private double conversionRateToUsd = 0.0;

    private int currencyId;
    private ArrayList<RequestSell.SellSegmentMilesObj> sellSegmentMiles;
    private double elvirelPoints = 0.0;
    private double paytmAmount = 0.0, elvirelWalletPoints = 0.0, elvirelPointsValue = 0.0;
    private Bundle adultBundles[] = null, childBundles[] = null, infantBundles[] = null;
    private int infantCount, paymentMode = 0;

    private TextView bankNameText;
    private double price, walletAmount;
    private boolean isNotActualCurrency;
    private boolean convenienceFeeApplied = false;
    private String onwardCity = "", destinationCity = "", destinationCountry = "";
    private boolean combineFlights = false;
    private int bookerTravelerType = 0;
    private String originIata = "", destinationIata = "";
    private String carrierCode = null, carrierCode2 = null;
    private FlightTimeFormatter flightService;
    private String countryCode = "91";
    private double[] totalFarePrices = null;
    private double convenienceFee = 0.0, couponAmount = 0.0;
    private String bankKey = null, bankName = null;
    private String selectedWallet = null;
    private String paymentMethod = "";
    private double partialRazorpayAmount = 0.0;
    private int searchLowPrice = 0;

    private String sellRequestId = null;
    private String flightType = "";
    private String cvv = "";
    private String agentFeeLabel = "";
    private String requestId = "";
    private String payUsdCurrency = "";
    private String userType = "";
    private double payUsdTotalPrice = 0.0;

    private boolean bookingInProgress = false;

    // Builds the JSON sell request for an onward and a return itinerary.
    private String buildSellRequestJson(
            ResponseFlights.FlightsItinearyIntems onwardFlight, ResponseFlights.FlightsItinearyIntems returnFlight,
            String tripType, String segmentType, String fareRuleKey,
            String origin, String destination,
            int adults, int children, int infants, String fareTypes) {

        RequestSell requestSell = new RequestSell();

        requestSell.setTrackId(fareRuleKey);
        requestSell.setTripType(tripType);
        requestSell.setFareType(fareTypes);
        requestSell.setSegmentType(segmentType);
        // Passenger counts are sent as decimal strings, for example 2 adults becomes "2".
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
        // Points are always sent as zero in the sell request, whatever the screen's point fields
        // hold.
        requestSell.setElvirelPoints(0.0);
        requestSell.setRequestId(requestId);
        requestSell.setSearchLowPrice(String.valueOf(searchLowPrice));

        // The discount flag is set only when both legs name an API provider, the fare type is "Y"
        // and the flights are combined. Otherwise the flag is left as RequestSell creates it.
        // fareTypes must be non-null whenever both providers are present.
        if (onwardFlight.getApiProvider() != null && returnFlight.getApiProvider() != null) {
            if (fareTypes.equals("Y") && combineFlights)
                requestSell.setIsDiscount(true);
        }

        // Segment, item and miles objects are non-static inner classes, so each needs an enclosing
        // RequestSell instance. A fresh throwaway instance serves for that; it is not the request
        // being built.
        RequestSell.SellSegmentsObj sellSegmentsObj1 = (new RequestSell()).new SellSegmentsObj();
        RequestSell.SellSegmentsObj sellSegmentsObj2 = (new RequestSell()).new SellSegmentsObj();

        sellSegmentsObj1.setValidatingCarrier(onwardFlight.getValidatingCarrier());
        sellSegmentsObj2.setValidatingCarrier(returnFlight.getValidatingCarrier());
        // The segment price is the gross amount of the first passenger fare entry only. If the
        // list is empty the price stays unset and is written as JSON null, because of
        // serializeNulls below.
        if (onwardFlight.getFareDescription().getPaxFareDetails().size() > 0)
            sellSegmentsObj1.setPrice(String.valueOf(onwardFlight.getFareDescription().getPaxFareDetails().get(0).getOtherInfo().getGrossAmount()));
        String isRefundable1 = "";
        // The refundable status is always one of two literal labels, derived from the
        // non-refundable flag.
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

        // One sell item per flight detail, in the same order, so items line up with the leg's
        // flight details.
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
            if (onwardFlight.getFlightDetails().get(itemC1).getMealCode() != null)
                sellItemsObj.setMeal(onwardFlight.getFlightDetails().get(itemC1).getMealCode().getMealCodeDescription());
            // Every item on the leg gets the same mile value. It comes from the first accrual of
            // the first programme, not from the programme chosen for segment miles below. An empty
            // programme or accrual list leaves the mile unset.
            if (onwardFlight.getMiles().getAprg().size() > 0) {
                if (onwardFlight.getMiles().getAprg().get(0).getMi().size() > 0)
                    sellItemsObj.setMile(String.valueOf(onwardFlight.getMiles().getAprg().get(0).getMi().get(0).getVal()));
            }
            if (onwardFlight.getFlightDetails().get(itemC1).getBaggage() != null) {
                String checkInBaggage = String.valueOf(onwardFlight.getFlightDetails().get(itemC1).getBaggage().getWeight()).trim();
                String baggageUnit = String.valueOf(onwardFlight.getFlightDetails().get(itemC1).getBaggage().getUnit()).trim();
                // String.valueOf turns a null weight or unit into the text "null", hence the
                // "null" checks. A unit of "0" is also treated as missing. For example, weight 15
                // and unit "KG" produce "15KG"; weight 15 with unit "0" sets nothing.
                if ((!baggageUnit.isEmpty() && !baggageUnit.equals("null") && !baggageUnit.equals("0")) && !checkInBaggage.isEmpty() && !checkInBaggage.equals("null"))
                    sellItemsObj.setCarryOnBaggage(checkInBaggage + baggageUnit);
            }
            sellItems1.add(sellItemsObj);
        }

        List<RequestSell.SellItemsObj> sellItems2 = new ArrayList<>();

        // The return leg is built the same way as the onward leg, field for field.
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
        // Empty lists are set so the PNR field serializes as [] rather than null.
        sellSegmentsObj1.setSegmentPnrs(new ArrayList<>());
        sellSegmentsObj2.setSegmentPnrs(new ArrayList<>());
        List<RequestSell.SellSegmentsObj> segments = new ArrayList<>();
        segments.add(sellSegmentsObj1);
        segments.add(sellSegmentsObj2);
        RequestSell.ItinearyDetailsObj itinearyDetailsObj = (new RequestSell()).new ItinearyDetailsObj();
        itinearyDetailsObj.setSegments(segments);
        requestSell.setItinearyDetails(itinearyDetailsObj);

        // This local list shadows the field of the same name, so the field is not updated here.
        // Entries are appended onward first, then return. If the onward leg has no programmes, the
        // return entry lands at index 0, so list position alone does not identify the leg.
        List<RequestSell.SellSegmentMilesObj> sellSegmentMiles = new ArrayList<>();
        // Segment miles are added only when the leg has at least one programme.
        if (onwardFlight.getMiles().getAprg().size() > 0) {
            // Pick the programme whose first accrual offers the most miles
            double miles = 0.0;
            // The seed is programme 0's first accrual value, or 0.0 if programme 0 has none. Only
            // a strictly greater first value replaces it, so ties keep the earlier programme. If
            // no value is positive, programme 0 is used. For example, first values 500, 800, 800
            // select index 1.
            int miles_i = 0;
            if (onwardFlight.getMiles().getAprg().get(0).getMi().size() > 0) {
                miles = onwardFlight.getMiles().getAprg().get(0).getMi().get(0).getVal();
                miles_i = 0;
            }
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
            // Every accrual of the chosen programme is copied, not just the first. If the chosen
            // programme has no accruals, the accrual list is sent empty.
            for (int micount = 0; micount < onwardFlight.getMiles().getAprg().get(miles_i).getMi().size(); micount++) {

                RequestSell.SellAcrualTypeObj acrualTypeObj = (new RequestSell()).new SellAcrualTypeObj();
                acrualTypeObj.setAt(onwardFlight.getMiles().getAprg().get(miles_i).getMi().get(micount).getAtn());
                acrualTypeObj.setMi(String.valueOf(onwardFlight.getMiles().getAprg().get(miles_i).getMi().get(micount).getVal()));
                acrualTypes.add(acrualTypeObj);
            }
            ArrayList<RequestSell.SellFFPAllianceObj> ffpAllianceObjs = new ArrayList<>();
            RequestSell.SellMilesDataObj milesDataObj = (new RequestSell()).new SellMilesDataObj();
            // The programme name comes from the chosen programme, so it matches the accruals
            // copied above.
            milesDataObj.setFFPProgram(onwardFlight.getMiles().getAprg().get(miles_i).getPrg().getPn());
            milesDataObj.setAcrualType(acrualTypes);
            // The alliance and airline-code lists are always sent empty, never null.
            milesDataObj.setFFPAlliance(ffpAllianceObjs);
            milesDataObj.setFFProgramAirlineCode(new ArrayList<>());
            List<RequestSell.SellMilesDataObj> milesData = new ArrayList<>();
            milesData.add(milesDataObj);
            RequestSell.SellSegmentMilesObj segmentMilesObj = (new RequestSell()).new SellSegmentMilesObj();
            segmentMilesObj.setMilesData(milesData);
            sellSegmentMiles.add(segmentMilesObj);
            // The same list is set again when the return leg adds its entry. The request ends up
            // holding one list with up to two entries.
            requestSell.setSegmentMiles(sellSegmentMiles);
        }
        // Miles for the return leg are chosen by the same rule as for the onward leg.
        if (returnFlight.getMiles().getAprg().size() > 0) {
            // Pick the programme whose first accrual offers the most miles
            double miles = 0.0;
            // The seed and tie rule match the onward leg: the first strictly greater first value
            // wins.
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
            // Every accrual of the chosen return-leg programme is copied.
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

        List<RequestSell.SellDurationObj> sellDurationObjs = new ArrayList<>();

        // Two empty duration objects are sent, one per leg, so the list length matches the two
        // segments.
        RequestSell.SellDurationObj durationObj = (new RequestSell()).new SellDurationObj();
        sellDurationObjs.add(durationObj);
        sellDurationObjs.add((new RequestSell()).new SellDurationObj());
        requestSell.setFlightTimeAndDuration(sellDurationObjs);

        // With serializeNulls, every unset field is written as JSON null instead of being left
        // out. The receiving side therefore always sees the full set of keys.
        Gson gson = new GsonBuilder().serializeNulls().create();
        String json = gson.toJson(requestSell);
        return json;
    }

}
