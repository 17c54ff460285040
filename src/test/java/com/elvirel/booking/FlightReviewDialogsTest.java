/*
 * Makes the search results and the itinerary's sell reply disagree, and checks how the itinerary
 * reports it. A private field of the first result is changed through reflection before the row is
 * tapped. The sell then finds either a higher fare or a flight it does not sell. The first case
 * keeps the screen with the new amount. The second closes the itinerary with an error result and
 * leaves the results open.
 */
package com.elvirel.booking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.elvirel.Activity.Book.Flights.FlightItineraryActivity;
import com.elvirel.Activity.Flights.OneWayResultActivity;
import com.elvirel.Model.Flights.ResponseFlights;
import com.elvirel.R;
import com.elvirel.StartApp;
import com.elvirel.TestSupport;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The sell of the review screen finds a flight whose fare moved since the search, or one no longer sold. */
@RunWith(RobolectricTestRunner.class)
public class FlightReviewDialogsTest {

    @Test
    public void changedFareShowsBothPrices() throws Exception {
        // The results screen's adapter is static, so the flights it holds can be changed here
        // before a row is tapped.
        OneWayResultActivity result = FlightBookingSteps.results(FlightBookingSteps.start(false));
        // the search showed 6E 2171 at 4,000; it sells at 4,430 now
        set(OneWayResultActivity.adapter.flights.get(0).getFareDescription().getPaxFareDetails().get(0).getOtherInfo(), "GrossAmount", 4000.0);
        FlightItineraryActivity itinerary = FlightBookingSteps.tap(result, 0);
        TestSupport.idleUntil(() -> ((TextView) itinerary.findViewById(R.id.txt_flightitinerary_offer)).getText().toString().startsWith("You get"), 15_000);
        // Both amounts appear in rupees with thousands separators, old fare first.
        assertEquals("The fare of this flight has gone up.\n\n₹4,000 to ₹4,430", FlightBookingSteps.dialogText());
        // The booking amount follows the sell, not the list.
        assertEquals("₹4,430", ((TextView) itinerary.findViewById(R.id.txt_flightitinerary_bookingamount)).getText().toString());
    }

    @Test
    public void flightNoLongerSoldShowsItsDialogAndCloses() throws Exception {
        OneWayResultActivity result = FlightBookingSteps.results(FlightBookingSteps.start(false));
        ResponseFlights.FlightDetailsList segment = OneWayResultActivity.adapter.flights.get(0).getFlightDetails().get(0);
        set(segment, "FlightID", "6E9999" + segment.getFlightID().substring(6));
        FlightItineraryActivity itinerary = FlightBookingSteps.tap(result, 0);
        TestSupport.idleUntil(() -> TestSupport.served.contains("api/sell"), 15_000);
        // The half-second idle after the sell request lets the error dialog appear before it is
        // read.
        StartApp.idle(500);
        assertEquals("Sorry, this flight is no longer available.", FlightBookingSteps.dialogText());

        // the way out is to pick another flight: the itinerary closes, the results stay
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialogerror_ok).performClick();
        assertTrue(itinerary.isFinishing());
        // The itinerary closes with an ErrorType of FAILED in its result intent.
        assertEquals("FAILED", shadowOf(itinerary).getResultIntent().getStringExtra("ErrorType"));
        TestSupport.answer(itinerary, result);
        // Once answer hands it that result, the results screen stays open, so another flight can
        // be picked.
        assertFalse(result.isFinishing());
    }

    /**
     * Writes a field by name, even a private one, on the target's own class. getDeclaredField does
     * not look at superclasses and throws NoSuchFieldException for a missing name, and Field.set
     * throws if the value cannot be assigned to the field's type.
     */
    private static void set(Object target, String name, Object value) throws ReflectiveOperationException {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }
}
