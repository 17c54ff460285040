/*
 * Prices one flight end to end against the local backend. The test logs in, runs a one-way search
 * through ApiRequest and takes the first flight of the reply. It then opens the itinerary screen
 * with the extras a result row sends and waits for the screen's own sell reply to fill the offer
 * text. The search item and its gross fare feed both the intent and the expected booking amount,
 * so the check does not depend on fixed prices.
 */
package com.elvirel.booking;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.elvirel.Activity.Book.Flights.FlightItineraryActivity;
import com.elvirel.Model.Flights.ResponseFlights;
import com.elvirel.Model.Flights.ResponseOneWay;
import com.elvirel.R;
import com.elvirel.Services.auth.AuthService;
import com.elvirel.Services.network.ApiRequest;
import com.elvirel.TestSupport;
import com.elvirel.Util.Common.AppPreferences;
import com.elvirel.Util.Common.CommonUtils;
import com.elvirel.Util.Common.ElvirelApplication;
import com.elvirel.backend.BackendServer;
import com.elvirel.listeners.ApiCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** The itinerary screen prices the chosen flight through api/sell before it can be booked. */
@RunWith(RobolectricTestRunner.class)
public class FlightItinerarySellTest {

    /**
     * Holds either the parsed search reply or the error status from the callback; null means no
     * answer yet, and that is what the wait polls. If the error path ran, the cast to
     * ResponseOneWay throws.
     */
    private Object searchReply;

    @Test
    public void sellReplyFillsTheFareAndTheCashback() throws Exception {
        // The backend is started and reset before the login, so the search and sell run against it
        // from a known state.
        BackendServer.startDefault().reset();
        ElvirelApplication app = (ElvirelApplication) RuntimeEnvironment.getApplication();
        AppPreferences prefs = app.getPreferences();
        // Logs in with empty credentials; the wait below ends once an auth token is stored, and
        // the search request uses that token.
        new AuthService(app, prefs, app.getCacheDatabase(), null, app.getDatabase()).login("", "", true, false);
        TestSupport.idleUntil(() -> !prefs.getUserAuthToken().isEmpty(), 10_000);

        // Seven days ahead: 7 × 24 × 3600 × 1000 = 604,800,000 ms, and 7L makes the product a
        // long. The search body formats this date as MM/dd/yyyy in Locale.US.
        Date travelDate = new Date(System.currentTimeMillis() + 7L * 24 * 3600 * 1000);
        // five adults in business: 1% of the fare is above the 500 cap of the cashback
        String search = "{\"adults\":5,\"childs\":0,\"infants\":0,\"tripType\":\"O\",\"classType\":\"Business\",\"Currency\":\"INR\","
                + "\"originDestinations\":[{\"origin\":\"BOM\",\"destination\":\"DEL\",\"travelDate\":\""
                + new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(travelDate) + "\"}],\"FFPPrograms\":[]}";
        new ApiRequest("api/search", prefs.getUserAuthToken(), search, app.getCacheDatabase(), "test", ResponseOneWay.class, new ApiCallback() {
            @Override
            public void onSuccess(Object response) {
                searchReply = response;
            }

            @Override
            public void onError(CommonUtils.ResultStatus status) {
                searchReply = status;
            }
        });
        TestSupport.idleUntil(() -> searchReply != null, 10_000);
        ResponseOneWay result = (ResponseOneWay) searchReply;
        // The first item of the first itinerary group is the flight to open; a reply with no
        // groups or items throws here.
        ResponseFlights.FlightsItinearyIntems item = result.getOneWayAvailabilityResponse().getItinearyDetails().get(0).getItems().get(0);
        // The first passenger fare line's gross is sent as LowestPrice and is also the amount the
        // screen must show after the sell.
        double gross = item.getFareDescription().getPaxFareDetails().get(0).getOtherInfo().getGrossAmount();

        // the extras of a one-way result row (OneWayResultActivity)
        Intent intent = new Intent(app, FlightItineraryActivity.class)
                .putExtra("FlightType", CommonUtils.JourneyType.ONWARD.toString())
                .putExtra("OnwardCity", "Mumbai").putExtra("DestinationCity", "Delhi")
                .putExtra("OnwardCountry", "India").putExtra("DestinationCountry", "India")
                .putExtra("OriginIATA", "BOM").putExtra("DestinationIATA", "DEL")
                .putExtra("OneWayFlightsData", item).putExtra("ReturnFlightsData", "").putExtra("DestAirports", "")
                .putExtra("adults", 5).putExtra("childs", 0).putExtra("infants", 0)
                .putExtra("TotalPrice", 0).putExtra("FareType", "N").putExtra("CheckCombineFlights", false)
                .putExtra("TrackID", result.getOneWayAvailabilityResponse().getTrackId())
                .putExtra("travelDate", travelDate).putExtra("LowestPrice", (int) gross)
                .putExtra("RequestId", result.getRequestId()).putExtra("CurrencyId", result.getCurrencyId());
        // setup takes the activity through its lifecycle to resume, so the screen starts its sell
        // call on its own.
        FlightItineraryActivity activity = Robolectric.buildActivity(FlightItineraryActivity.class, intent).setup().get();
        TextView offer = activity.findViewById(R.id.txt_flightitinerary_offer);
        // An offer starting with "You get" marks the sell reply as handled; the assertions before
        // that point would race it.
        TestSupport.idleUntil(() -> offer.getText().toString().startsWith("You get"), 10_000);

        assertEquals(View.GONE, activity.findViewById(R.id.layout_error).getVisibility());
        // Five business fares make 1% more than 500, so the quote shows the cap of 500 rather than
        // the percentage.
        assertEquals("You get " + prefs.getUserCurrencySymbol() + "500 cashback with this trip", offer.getText().toString());
        // The expected amount is the search gross passed through formatAmount, with the user's
        // currency symbol in front.
        assertEquals(prefs.getUserCurrencySymbol() + CommonUtils.formatAmount(String.valueOf(gross)),
                ((TextView) activity.findViewById(R.id.txt_flightitinerary_bookingamount)).getText().toString());
    }
}
