/*
 * Walks a Goa hotel search to Sea Breeze Resort and checks its details screen, photo gallery and
 * map hand-off, then its rooms and rates. openSeaBreeze sets the room count and picks stay dates
 * relative to today with day. It then searches, opens the first result and waits for the details
 * screen's three loads; both tests start from it. HotelsTab provides the tab opening, destination
 * pick, day and row taps and the text reader. The rooms test chooses one rate for all rooms, then
 * a rate per room, and checks the rate keys handed to the itinerary.
 */
package com.elvirel.hotels;

import static com.elvirel.TestSupport.answer;
import static com.elvirel.TestSupport.next;
import static com.elvirel.hotels.HotelsTab.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Point;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvirel.Activity.Book.Hotels.HotelsItineraryActivity;
import com.elvirel.Activity.Calender.CalenderReturnActivity;
import com.elvirel.Activity.Common.MapDirectionActivity;
import com.elvirel.Activity.Home.HomeTabsActivity;
import com.elvirel.Activity.Hotels.HotelDetailsActivity;
import com.elvirel.Activity.Hotels.HotelGalleryTabActivity;
import com.elvirel.Activity.Hotels.HotelSearchResultActivity;
import com.elvirel.Activity.Hotels.HotelSelectRoomsActivity;
import com.elvirel.Activity.Passenger.Hotels.HotelPassengerActivity;
import com.elvirel.R;
import com.elvirel.StartApp;
import com.elvirel.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/** A hotel of a Goa search: its details, photos, map, then its rooms and rates. */
@RunWith(RobolectricTestRunner.class)
public class HotelDetailsTest {

    /**
     * Today plus fromToday days by the device clock. The search dates and the expected
     * cancellation date both come from here, so the expectations follow the day the test runs.
     */
    private static Date day(int fromToday) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, fromToday);
        return day.getTime();
    }

    /** Searches Goa, 10 to 12 days from today, one adult a room, and opens the first hotel, Sea Breeze Resort. */
    private static HotelDetailsActivity openSeaBreeze(int rooms) throws Exception {
        HomeTabsActivity home = HotelsTab.open();
        HotelsTab.pickDestination(home, "goa", "Goa");
        home.findViewById(R.id.rl_hotel_search_travelers).performClick();
        HotelPassengerActivity guests = next(home, HotelPassengerActivity.class);
        // The guest screen starts with one room and each press adds another, so rooms - 1 presses
        // give the requested count; with 1 nothing is pressed.
        for (int i = 1; i < rooms; i++) guests.findViewById(R.id.flbtn_hotelpassenger_roomadd).performClick();
        shadowOf(guests).clickMenuItem(R.id.action_done);
        answer(guests, home);
        home.findViewById(R.id.rl_hotel_search_calender1).performClick();
        CalenderReturnActivity calendar = next(home, CalenderReturnActivity.class);
        // Check-in 10 days out, then check-out 12 days out, a two-night stay; the short idle lets
        // the first tap register before the second.
        HotelsTab.tapDay(calendar.findViewById(R.id.calendar_view), day(10));
        StartApp.idle(100);
        HotelsTab.tapDay(calendar.findViewById(R.id.calendar_view), day(12));
        StartApp.idle(100);
        answer(calendar, home);
        HotelSearchResultActivity result = HotelsTab.search(home);
        // Row 0 of the results is expected to be Sea Breeze Resort.
        HotelsTab.tapRow(result.findViewById(R.id.Recycle_hotelresult), 0);
        HotelDetailsActivity details = next(result, HotelDetailsActivity.class);
        // properties, photos and reviews come from three requests
        TestSupport.idleUntil(() -> details.findViewById(R.id.rl_btn_hoteldetails_book).getVisibility() == View.VISIBLE
                && details.findViewById(R.id.li_hoteldetails_reviews).getVisibility() == View.VISIBLE
                && ((ViewPager) details.findViewById(R.id.viewPager_activities)).getAdapter().getCount() > 1, 15_000);
        // A short idle after the three loads lets the screen settle before anything is read.
        StartApp.idle(300);
        return details;
    }

    @Test
    public void detailsShowTheHotelItsPhotosByRoomAndItsMap() throws Exception {
        HotelDetailsActivity details = openSeaBreeze(1);
        assertEquals("Sea Breeze Resort", text(details, R.id.txt_hoteldetails_title));
        assertEquals("Calangute Beach Road, Calangute", text(details, R.id.txt_hoteldetails_address));
        assertTrue(text(details, R.id.txt_hoteldetails_desc).startsWith("A beach-front resort"));
        // + 4 matches the four rows the facilities dialog lists.
        assertEquals("+ 4", text(details, R.id.txt_hoteldetails_morefacility));
        details.findViewById(R.id.rl_hoteldetails_facility).performClick();
        ViewGroup facilities = ShadowDialog.getLatestDialog().findViewById(R.id.li_dialogoptions_list);
        assertEquals(4, facilities.getChildCount());
        assertEquals("Swimming Pool", ((TextView) facilities.getChildAt(0).findViewById(R.id.txt_airlinesname_title)).getText().toString());
        ShadowDialog.getLatestDialog().dismiss();
        assertEquals("792 Reviews", text(details, R.id.txt_hoteldetails_review_count));
        assertEquals("#2 of 3 hotels in Goa", text(details, R.id.txt_hoteldetails_review_rank));
        ViewGroup reviews = details.findViewById(R.id.li_hoteldetails_reviews_list);
        assertEquals(5, reviews.getChildCount());
        assertEquals("Excellent", ((TextView) reviews.getChildAt(0).findViewById(R.id.txt_review_title)).getText().toString());

        // the photos, one tab per room
        ViewPager slides = details.findViewById(R.id.viewPager_activities);
        // Five slides in the details pager, while the gallery splits photos into three room tabs.
        assertEquals(5, slides.getAdapter().getCount());
        slides.getChildAt(0).findViewById(R.id.img_viewpager).performClick();
        HotelGalleryTabActivity gallery = next(details, HotelGalleryTabActivity.class);
        TabLayout tabs = gallery.findViewById(R.id.tab_hotelgallerytabs_layout);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Sea View Suite", tabs.getTabAt(2).getText().toString());
        ViewPager photos = gallery.findViewById(R.id.viewPager_hotelgallerytabs);
        // The first tab shows three photos; selecting the Sea View Suite tab swaps in its single
        // photo.
        assertEquals(3, photos.getAdapter().getCount());
        tabs.getTabAt(2).select();
        StartApp.idle(200);
        assertEquals(1, photos.getAdapter().getCount());

        // the small map opens the full map, which hands the place to a maps app
        assertEquals(View.VISIBLE, details.findViewById(R.id.rl_google_map_hoteldetails).getVisibility());
        View map = details.getFragmentManager().findFragmentById(R.id.google_map_hoteldetails).getView();
        // Taps the centre of the map fragment's view to open the full map.
        HotelsTab.tap(map, new Point(map.getWidth() / 2, map.getHeight() / 2));
        MapDirectionActivity place = next(details, MapDirectionActivity.class);
        assertEquals("Sea Breeze Resort", place.getTitle().toString());
        assertEquals("Calangute Beach Road, Calangute", text(place, R.id.txt_mapdirection_address));
        place.findViewById(R.id.btn_mapdirection_directions).performClick();
        Intent directions = shadowOf(place).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, directions.getAction());
        // A geo URI carrying the coordinates both as the position and as the q query, for any app
        // that handles ACTION_VIEW.
        assertEquals("geo:15.5494,73.7535?q=15.5494,73.7535", directions.getDataString());
    }

    @Test
    public void roomsAndRatesAreChosen() throws Exception {
        HotelDetailsActivity details = openSeaBreeze(2);
        details.findViewById(R.id.btn_hoteldetails_book).performClick();
        HotelSelectRoomsActivity rooms = next(details, HotelSelectRoomsActivity.class);
        StartApp.idle(800);
        RecyclerView rates = rooms.findViewById(R.id.Recycle_hotelrooms);
        // bundled rates, the same room twice for two nights: net and 12% GST
        assertEquals(3, rates.getAdapter().getItemCount());
        assertTrue(text(rooms, R.id.txt_hotelslectrooms_totalprice).endsWith("13,600"));
        // Row 1 replaces the rate for both rooms; 2,496 is 12% of 20,800.
        HotelsTab.tapRow(rates, 1);
        assertTrue(text(rooms, R.id.txt_hotelslectrooms_totalprice).endsWith("20,800"));
        assertTrue(text(rooms, R.id.txt_hotelslectrooms_totaltax).endsWith("2,496 Taxes"));

        // Tapping the total opens a charges dialog whose first row gives the free-cancellation
        // deadline.
        rooms.findViewById(R.id.li_hotelslectrooms_totalprice).performClick();
        ViewGroup charges = ShadowDialog.getLatestDialog().findViewById(R.id.li_dialogoptions_list);
        // the deluxe room is free to cancel until two days before the stay
        assertEquals("Until 23:59 PM on " + new SimpleDateFormat("MMM dd, yyyy").format(day(7)) + " - Free",
                ((TextView) charges.getChildAt(0).findViewById(R.id.txt_activities_pay_question)).getText().toString());
        ShadowDialog.getLatestDialog().dismiss();

        // a rate per room: the standard room stays in room 1, room 2 takes the suite
        rooms.findViewById(R.id.txt_hotelslectrooms_tab2).performClick();
        StartApp.idle(800);
        TabLayout roomTabs = rooms.findViewById(R.id.tab_hotelslectrooms_roomstab);
        // Per-room mode shows one tab per room, and tab index 1 is room 2.
        assertEquals(View.VISIBLE, roomTabs.getVisibility());
        assertEquals("Room 2", roomTabs.getTabAt(1).getText().toString());
        roomTabs.getTabAt(1).select();
        StartApp.idle(300);
        HotelsTab.tapRow(rates, 2);
        // Room 1 keeps the standard rate, half of 13,600 or 6,800, so the suite in room 2 accounts
        // for 26,400 - 6,800 = 19,600.
        assertTrue(text(rooms, R.id.txt_hotelslectrooms_totalprice).endsWith("26,400"));

        rooms.findViewById(R.id.btn_hotelslectrooms_book).performClick();
        Intent book = shadowOf(rooms).getNextStartedActivity();
        assertEquals(HotelsItineraryActivity.class.getName(), book.getComponent().getClassName());
        // One rate key per room, in room order; the two differ in the room code and in the
        // trailing value, 0 then 1, matching their list positions.
        ArrayList<?> keys = (ArrayList<?>) book.getSerializableExtra("RateKey");
        assertEquals(2, keys.size());
        assertTrue(keys.get(0).toString().endsWith("|GOASEA|STD|0"));
        assertTrue(keys.get(1).toString().endsWith("|GOASEA|STE|1"));
    }
}
