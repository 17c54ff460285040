/*
 * Drives the app's hotel search end to end under Robolectric, through the screens a person would
 * use. Each test starts with HotelsTab.open, which resets the backend and lands on Home's Hotels
 * tab. A test then opens a picker or filter screen, takes it with next, acts on it, and hands its
 * result back with answer before checking the form's texts. Searches go through HotelsTab.search,
 * which waits for a count or the error layout. Lists and suggestions change asynchronously, so
 * checks poll with TestSupport.idleUntil or awaitColumn instead of asserting at once.
 */
package com.elvirel.hotels;

import static com.elvirel.TestSupport.answer;
import static com.elvirel.TestSupport.next;
import static com.elvirel.hotels.HotelsTab.awaitColumn;
import static com.elvirel.hotels.HotelsTab.column;
import static com.elvirel.hotels.HotelsTab.row;
import static com.elvirel.hotels.HotelsTab.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Point;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvirel.Activity.Calender.CalenderReturnActivity;
import com.elvirel.Activity.Filter.Hotels.FilterHotelResultActivity;
import com.elvirel.Activity.Home.HomeTabsActivity;
import com.elvirel.Activity.Hotels.HotelSearchActivity;
import com.elvirel.Activity.Hotels.HotelSearchResultActivity;
import com.elvirel.Activity.Passenger.Hotels.HotelPassengerActivity;
import com.elvirel.R;
import com.elvirel.StartApp;
import com.elvirel.TestSupport;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/** The hotel search from Home's Hotels tab: the form, its pickers, the results and their filters. */
@RunWith(RobolectricTestRunner.class)
public class HotelSearchTest {

    /**
     * Builds the form's date text for a day counted from today, formatted as "MMM dd" in the
     * default locale and time zone. Calendar.add rolls over month and year ends, so day(3) near
     * the end of a month still names the right day.
     */
    private static String day(int fromToday) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, fromToday);
        return new SimpleDateFormat("MMM dd").format(day.getTime());
    }

    /**
     * Checks the form's defaults: the popular city, check-in tomorrow and check-out three days on,
     * which gives 3 - 1 = 2 nights.
     */
    @Test
    public void hotelsTabOpensWithThePopularCity() {
        HomeTabsActivity home = HotelsTab.open();
        assertEquals("Mumbai, India", text(home, R.id.txt_hotel_search_location));
        assertEquals(day(1), text(home, R.id.txt_hotel_search_date1));
        assertEquals(day(3), text(home, R.id.txt_hotel_search_date2));
        assertEquals("2", text(home, R.id.txt_hotel_search_nightcount));
        assertEquals("1 Room, 1 Adult", text(home, R.id.txt_hotel_search_roomcount));
    }

    @Test
    public void destinationIsLookedUpOnceThreeLettersAreTyped() throws Exception {
        HomeTabsActivity home = HotelsTab.open();
        home.findViewById(R.id.li_hotel_search_location).performClick();
        HotelSearchActivity picker = next(home, HotelSearchActivity.class);
        LinearLayout rows = picker.findViewById(R.id.li_flightssearch_populartdata);
        // The popular rows fill in after the screen opens, so the test waits for the first one
        // before reading the list.
        TestSupport.idleUntil(() -> rows.getChildCount() > 0, 5_000);
        assertEquals("Mumbai / India", row(rows, 0));
        // Keeps the popular count so later steps can tell the popular list is back, rather than
        // just any non-empty list.
        int popular = rows.getChildCount();

        EditText typed = picker.findViewById(R.id.edt_toolbar_search);
        typed.setText("go");
        // Gives any lookup time to land, so an unchanged row count below really means no lookup
        // was made.
        StartApp.idle(1500);
        // two letters are not looked up: the popular cities stay
        assertEquals(popular, rows.getChildCount());
        assertEquals("Mumbai / India", row(rows, 0));

        typed.setText("goa");
        // Waits for a row starting with "Goa"; the list may still hold popular rows while the
        // answer is on its way.
        TestSupport.idleUntil(() -> rows.getChildCount() > 0 && row(rows, 0).startsWith("Goa"), 10_000);
        // The extra wait lets any later answer land before the count is checked, so a single row
        // is a settled result.
        StartApp.idle(1500);
        // Google's places service is out of reach: the backend's city is the only row
        assertEquals(1, rows.getChildCount());
        assertEquals("Goa / India", row(rows, 0));
        // back under three letters, the popular cities return
        typed.setText("go");
        TestSupport.idleUntil(() -> rows.getChildCount() == popular, 10_000);
        assertEquals("Mumbai / India", row(rows, 0));
        typed.setText("goa");
        // Types the three letters again so the single Goa row is present for the tap.
        TestSupport.idleUntil(() -> rows.getChildCount() == 1, 10_000);

        rows.getChildAt(0).performClick();
        // The picked row "Goa / India" comes back to the form as "Goa, India".
        answer(picker, home);
        assertEquals("Goa, India", text(home, R.id.txt_hotel_search_location));
    }

    @Test
    public void datesRoomsAndGuestsAreChosen() {
        HomeTabsActivity home = HotelsTab.open();
        // The second date is check-out: five days on, with check-in still tomorrow, gives 5 - 1 =
        // 4 nights.
        home.findViewById(R.id.rl_hotel_search_calender2).performClick();
        CalenderReturnActivity calendar = next(home, CalenderReturnActivity.class);
        Calendar checkOut = Calendar.getInstance();
        checkOut.add(Calendar.DAY_OF_MONTH, 5);
        HotelsTab.tapDay(calendar.findViewById(R.id.calendar_view), checkOut.getTime());
        // Lets the calendar handle the tap before its result is handed back to Home.
        StartApp.idle(200);
        answer(calendar, home);
        assertEquals(day(5), text(home, R.id.txt_hotel_search_date2));
        assertEquals("4", text(home, R.id.txt_hotel_search_nightcount));

        home.findViewById(R.id.rl_hotel_search_travelers).performClick();
        HotelPassengerActivity guests = next(home, HotelPassengerActivity.class);
        LinearLayout rooms = guests.findViewById(R.id.li_hotelpassenger_items);
        // Room 1 goes from one to two adults and then gets one child, whose age row appears below.
        rooms.getChildAt(0).findViewById(R.id.img_img_hotel_numberpicker_adult_plus).performClick();
        rooms.getChildAt(0).findViewById(R.id.img_img_hotel_numberpicker_child_plus).performClick();
        View age = rooms.getChildAt(0).findViewById(R.id.li_hotel_passenger_child_age);
        age.findViewById(R.id.img_list_numberpicker_plus).performClick();
        assertEquals("5", ((TextView) age.findViewById(R.id.txt_list_numberpicker_age)).getText().toString());
        // Room 2 starts with one adult, so the totals become 2 rooms, 2 + 1 = 3 adults and 1
        // child.
        guests.findViewById(R.id.flbtn_hotelpassenger_roomadd).performClick();
        assertEquals("ROOM 2", ((TextView) rooms.getChildAt(1).findViewById(R.id.txt_hotelpassenger_header)).getText().toString());
        shadowOf(guests).clickMenuItem(R.id.action_done);
        answer(guests, home);
        assertEquals("2 Rooms, 3 Adults, 1 Child", text(home, R.id.txt_hotel_search_roomcount));
    }

    /** A room holds at most four guests, at least one adult, children of 1 to 11; at most five rooms. */
    @Test
    public void roomsAndGuestsStayWithinTheLimits() {
        HomeTabsActivity home = HotelsTab.open();
        home.findViewById(R.id.rl_hotel_search_travelers).performClick();
        HotelPassengerActivity guests = next(home, HotelPassengerActivity.class);
        LinearLayout rooms = guests.findViewById(R.id.li_hotelpassenger_items);
        View room = rooms.getChildAt(0);
        // Minus on the only adult leaves 1, because a room keeps at least one adult.
        room.findViewById(R.id.img_hotel_numberpicker_adult_minus).performClick();
        assertEquals("1", ((TextView) room.findViewById(R.id.txt_hotel_numberpicker_adultcount)).getText().toString());
        for (int i = 0; i < 3; i++) room.findViewById(R.id.img_img_hotel_numberpicker_child_plus).performClick();
        // One adult and three children already make four guests, so this plus is refused and the
        // count stays 1.
        room.findViewById(R.id.img_img_hotel_numberpicker_adult_plus).performClick();
        assertEquals("1", ((TextView) room.findViewById(R.id.txt_hotel_numberpicker_adultcount)).getText().toString());
        assertEquals("3", ((TextView) room.findViewById(R.id.txt_hotel_numberpicker_childcount)).getText().toString());
        View age = ((ViewGroup) room.findViewById(R.id.li_hotel_passenger_child_age)).getChildAt(2);
        // Nine taps on the third child's age land on 11, the highest age.
        for (int i = 0; i < 9; i++) age.findViewById(R.id.img_list_numberpicker_plus).performClick();
        assertEquals("11", ((TextView) age.findViewById(R.id.txt_list_numberpicker_age)).getText().toString());

        View add = guests.findViewById(R.id.flbtn_hotelpassenger_roomadd);
        // Four taps add rooms 2 to 5; at five rooms the add button is hidden, and removing one
        // shows it again.
        for (int i = 0; i < 4; i++) add.performClick();
        assertEquals(5, rooms.getChildCount());
        assertFalse(add.isShown());
        rooms.getChildAt(4).findViewById(R.id.txt_hotelpassenger_remove).performClick();
        assertTrue(add.isShown());

        shadowOf(guests).clickMenuItem(R.id.action_done);
        answer(guests, home);
        // Room 1 holds 1 adult and 3 children, and rooms 2 to 4 hold one adult each: 4 adults and
        // 3 children in 4 rooms.
        assertEquals("4 Rooms, 4 Adults, 3 Children", text(home, R.id.txt_hotel_search_roomcount));
    }

    @Test
    public void searchListsTheCitysHotelsOnAListAndAMapAndIsRemembered() throws Exception {
        HomeTabsActivity home = HotelsTab.open();
        HotelsTab.pickDestination(home, "goa", "Goa");
        // The list keeps the backend's order, and rupee prices carry no decimals.
        HotelSearchResultActivity result = HotelsTab.search(home);
        assertEquals("3 Hotels", text(result, R.id.txt_hotelresult_count));
        assertEquals("Goa, India", text(result, R.id.txt_toolbar_hotelresult_place));
        RecyclerView list = result.findViewById(R.id.Recycle_hotelresult);
        assertEquals("Sea Breeze Resort, Palm Grove Inn, Fort View Heritage", column(list, R.id.txt_list_hotel_title));
        assertEquals("₹6,800, ₹4,400, ₹16,400", column(list, R.id.txt_list_hotel_price));
        assertEquals(View.GONE, result.findViewById(R.id.layout_error).getVisibility());

        // the map: a price marker per hotel; a tap on one shows its card
        shadowOf(result).clickMenuItem(R.id.action_hotel_result_map);
        StartApp.idle(500);
        // The map is the pager's second page, index 1.
        assertEquals(1, ((ViewPager) result.findViewById(R.id.viewpager_hotelresult)).getCurrentItem());
        MapView mapView = result.findViewById(R.id.google_map_hotelresult);
        // The one-element array lets the callback lambda hand back the map, since a lambda can
        // only capture effectively final locals.
        GoogleMap[] map = new GoogleMap[1];
        mapView.getMapAsync(m -> map[0] = m);
        StartApp.idle(100);
        // the markers are placed from a background task, then the camera moves to them
        TestSupport.idleUntil(() -> map[0].getCameraPosition().zoom == 10f, 30_000);
        // Lets the camera settle after the zoom is reached, so the projection below uses its final
        // centre.
        StartApp.idle(300);
        // Taps the screen point of a hotel's coordinates; the card that opens must be Palm Grove
        // Inn's.
        HotelsTab.tap(mapView, onScreen(mapView, map[0], new LatLng(15.5937, 73.7397)));
        RecyclerView cards = result.findViewById(R.id.Recycle_hotelmap_result);
        TestSupport.idleUntil(() -> cards.getVisibility() == View.VISIBLE && cards.getChildCount() > 0, 5_000);
        assertEquals("Palm Grove Inn", ((TextView) cards.getChildAt(0).findViewById(R.id.txt_list_hotel_title)).getText().toString());

        // the search is the newest recent search: the tab opens with it and the picker lists it
        result.finish();
        HomeTabsActivity again = HotelsTab.open();
        assertEquals("Goa, India", text(again, R.id.txt_hotel_search_location));
        again.findViewById(R.id.li_hotel_search_location).performClick();
        HotelSearchActivity picker = next(again, HotelSearchActivity.class);
        LinearLayout recent = picker.findViewById(R.id.li_flightssearch_recentdata);
        assertEquals("Goa / India", row(recent, 0));

        // picked again, the recent search keeps its country: the results' street suggestions name it
        recent.getChildAt(0).performClick();
        answer(picker, again);
        HotelSearchResultActivity repeated = HotelsTab.search(again);
        ((EditText) repeated.findViewById(R.id.edt_hotelresult_search)).setText("calangute");
        LinearLayout suggestions = repeated.findViewById(R.id.li_hotelresult_searchfilter);
        // Street suggestions arrive asynchronously; the first row names the country kept by the
        // recent search.
        TestSupport.idleUntil(() -> suggestions.getChildCount() > 0, 5_000);
        assertEquals("Calangute Beach Road, Calangute / Goa, India", row(suggestions, 0));
    }

    /** A city with no hotels shows the no-hotels message instead of a list. */
    @Test
    public void searchWithNoHotelsSaysSo() throws Exception {
        HomeTabsActivity home = HotelsTab.open();
        // "new" is typed because lookups start only at three letters.
        HotelsTab.pickDestination(home, "new", "New Delhi");
        HotelSearchResultActivity result = HotelsTab.search(home);
        assertEquals(View.VISIBLE, result.findViewById(R.id.layout_error).getVisibility());
        assertEquals("No hotels were found for this search.", text(result, R.id.txt_error_message));
        // The empty adapter shows the message replaces the list rather than being drawn over old
        // rows.
        assertEquals(0, ((RecyclerView) result.findViewById(R.id.Recycle_hotelresult)).getAdapter().getItemCount());
    }

    @Test
    public void resultsAreFilteredByNameAndSorted() throws Exception {
        HomeTabsActivity home = HotelsTab.open();
        HotelsTab.pickDestination(home, "goa", "Goa");
        HotelSearchResultActivity result = HotelsTab.search(home);
        RecyclerView list = result.findViewById(R.id.Recycle_hotelresult);
        assertEquals("Sea Breeze Resort, Palm Grove Inn, Fort View Heritage", column(list, R.id.txt_list_hotel_title));

        ((EditText) result.findViewById(R.id.edt_hotelresult_search)).setText("fort");
        LinearLayout suggestions = result.findViewById(R.id.li_hotelresult_searchfilter);
        TestSupport.idleUntil(() -> suggestions.getChildCount() > 0, 5_000);
        assertEquals(1, suggestions.getChildCount());
        // A suggestion row reads hotel name / street, and only one Goa hotel matches "fort".
        assertEquals("Fort View Heritage / Fort Aguada Road, Candolim", row(suggestions, 0));
        suggestions.getChildAt(0).performClick();
        // Tapping the suggestion narrows the list to that hotel; clear then brings all three back
        // in their first order.
        awaitColumn(list, R.id.txt_list_hotel_title, "Fort View Heritage");
        result.findViewById(R.id.txt_hotelresult_clear).performClick();
        awaitColumn(list, R.id.txt_list_hotel_title, "Sea Breeze Resort, Palm Grove Inn, Fort View Heritage");

        // Price high to low: ₹16,400, ₹6,800, ₹4,400, the reverse of the low-to-high order below.
        sort(result, R.id.rl_sort_price_high);
        awaitColumn(list, R.id.txt_list_hotel_title, "Fort View Heritage, Sea Breeze Resort, Palm Grove Inn");
        sort(result, R.id.rl_sort_price_low);
        awaitColumn(list, R.id.txt_list_hotel_title, "Palm Grove Inn, Sea Breeze Resort, Fort View Heritage");
        sort(result, R.id.rl_sort_rating);
        awaitColumn(list, R.id.txt_list_hotel_title, "Fort View Heritage, Sea Breeze Resort, Palm Grove Inn");
    }

    @Test
    public void resultsAreFilteredByPriceStarsAndFacilities() throws Exception {
        HomeTabsActivity home = HotelsTab.open();
        // prices in dollars have cents: Goa's hotels cost $52.80, $81.60 and $196.80
        HotelsTab.chooseCurrency(home, "USD");
        HotelsTab.pickDestination(home, "goa", "Goa");
        HotelSearchResultActivity result = HotelsTab.search(home);
        RecyclerView list = result.findViewById(R.id.Recycle_hotelresult);

        // the dearest third of the price range is left out
        result.findViewById(R.id.btn_hotelresult_filter).performClick();
        FilterHotelResultActivity filter = next(result, FilterHotelResultActivity.class);
        View bar = filter.findViewById(R.id.rangebar_filter_price);
        // Taps two-thirds along the bar at half height. Taking the bar as linear over its width,
        // the cut lands near 52.80 + (196.80 - 52.80) × 2/3 = $148.80. That is well above $81.60
        // and well below $196.80.
        HotelsTab.tap(bar, new Point(bar.getWidth() * 2 / 3, bar.getHeight() / 2));
        filter.findViewById(R.id.btn_filter_apply).performClick();
        answer(filter, result);
        awaitColumn(list, R.id.txt_list_hotel_title, "Sea Breeze Resort, Palm Grove Inn");

        // the whole range again keeps every hotel, the dearest too
        result.findViewById(R.id.btn_hotelresult_filter).performClick();
        filter = next(result, FilterHotelResultActivity.class);
        // Reset brings back the whole range before the star and facility filters are tried.
        shadowOf(filter).clickMenuItem(R.id.action_reset);
        filter.findViewById(R.id.btn_filter_apply).performClick();
        answer(filter, result);
        awaitColumn(list, R.id.txt_list_hotel_title, "Sea Breeze Resort, Palm Grove Inn, Fort View Heritage");

        // 3 or 4 stars, with a spa
        result.findViewById(R.id.btn_hotelresult_filter).performClick();
        filter = next(result, FilterHotelResultActivity.class);
        LinearLayout stars = filter.findViewById(R.id.li_filter_starratings);
        // Exactly three star rows are offered; the first two are tapped.
        assertEquals(3, stars.getChildCount());
        stars.getChildAt(0).performClick();
        stars.getChildAt(1).performClick();
        LinearLayout facilities = filter.findViewById(R.id.li_filter_facilities);
        // The spa box is found by its label, not its position, so the facility order does not
        // matter.
        for (int i = 0; i < facilities.getChildCount(); i++) {
            TextView box = facilities.getChildAt(i).findViewById(R.id.chkbox_filter_type);
            if (box.getText().toString().equals("Spa")) facilities.getChildAt(i).performClick();
        }
        filter.findViewById(R.id.btn_filter_apply).performClick();
        answer(filter, result);
        awaitColumn(list, R.id.txt_list_hotel_title, "Sea Breeze Resort");
    }

    /**
     * Opens the sort dialog and taps one of its rows by id, through the latest dialog that
     * Robolectric tracks.
     */
    private static void sort(HotelSearchResultActivity result, int row) {
        result.findViewById(R.id.btn_hotelresult_sort).performClick();
        ShadowDialog.getLatestDialog().findViewById(row).performClick();
    }

    /** Where the map view shows the point: Web Mercator, a world 256 dp wide at zoom 0. */
    private static Point onScreen(MapView view, GoogleMap map, LatLng point) {
        // The world's width in pixels at this zoom. At zoom 10 and density 1 it is 256 × 1024 =
        // 262,144 px, so 0.01° of longitude is 0.01 / 360 × 262,144 ≈ 7.3 px.
        double world = 256 * view.getResources().getDisplayMetrics().density * Math.pow(2, map.getCameraPosition().zoom);
        LatLng centre = map.getCameraPosition().target;
        // The point is offset from the view's centre, where the camera target sits. The x offset
        // is the longitude difference as a share of 360°, and the y offset is the Mercator
        // difference, both scaled by the world's width.
        return new Point((int) Math.round(view.getWidth() / 2.0 + (point.longitude - centre.longitude) / 360 * world),
                (int) Math.round(view.getHeight() / 2.0 + (mercatorY(point.latitude) - mercatorY(centre.latitude)) * world));
    }

    /**
     * Gives latitude as a Mercator y in world widths: 0 at the equator, negative to the north, so
     * northern points get smaller screen y. At ±90° the log's argument is 0 or unbounded, so it
     * only holds away from the poles.
     */
    private static double mercatorY(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return -Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }
}
