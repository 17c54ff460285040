package com.elvirel.hotelbooking;

import static com.elvirel.TestSupport.answer;
import static com.elvirel.TestSupport.next;
import static com.elvirel.TestSupport.withText;
import static org.robolectric.Shadows.shadowOf;

import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.elvirel.Activity.Auth.AuthTabActivity;
import com.elvirel.Activity.Book.Hotels.HotelsItineraryActivity;
import com.elvirel.Activity.Home.HomeTabsActivity;
import com.elvirel.Activity.Hotels.HotelDetailsActivity;
import com.elvirel.Activity.Hotels.HotelSearchActivity;
import com.elvirel.Activity.Hotels.HotelSearchResultActivity;
import com.elvirel.Activity.Hotels.HotelSelectRoomsActivity;
import com.elvirel.Activity.Passenger.Hotels.HotelPassengerActivity;
import com.elvirel.R;
import com.elvirel.StartApp;
import com.elvirel.TestSupport;
import com.elvirel.backend.BackendServer;

import org.robolectric.shadows.ShadowGeocoder;

/**
 * Steps the hotel booking tests share: Home (logged in through the drawer when asked), then the
 * Hotels tab, Goa, the search, Palm Grove Inn, its rooms and the first rate, up to the itinerary.
 */
final class HotelBookingSteps {

    private HotelBookingSteps() {
    }

    /** A fresh backend, its requests recorded, and Home; logged in as the traveller when asked. */
    static HomeTabsActivity start(boolean login) {
        BackendServer.startDefault().reset();
        // The host's Geocoder never answers; without one the search goes on with the city picked.
        ShadowGeocoder.setIsPresent(false);
        TestSupport.recordServed();
        HomeTabsActivity home = StartApp.launchHome();
        if (login) {
            ((NavigationView) home.findViewById(R.id.nav_home_view)).getHeaderView(0).findViewById(R.id.img_navdhome_bg).performClick();
            StartApp.idle(500);
            AuthTabActivity auth = next(home, AuthTabActivity.class);
            StartApp.idle(200);
            ((EditText) auth.findViewById(R.id.edt_auth_userloginemail)).setText("traveller@mail.example");
            ((EditText) auth.findViewById(R.id.edt_auth_userloginpassword)).setText("secret123");
            auth.findViewById(R.id.btn_auth_userlogin).performClick();
            StartApp.idle(1500);
            if (!auth.isFinishing()) throw new AssertionError("the login did not finish");
        }
        return home;
    }

    /** The Hotels tab's guests: a child of this age joins the adult of the first room. */
    static void addChild(HomeTabsActivity home, int age) {
        ((TabLayout) home.findViewById(R.id.tab_hometabs_layout)).getTabAt(3).select();
        StartApp.idle(500);
        home.findViewById(R.id.rl_hotel_search_travelers).performClick();
        HotelPassengerActivity guests = next(home, HotelPassengerActivity.class);
        View room = ((ViewGroup) guests.findViewById(R.id.li_hotelpassenger_items)).getChildAt(0);
        room.findViewById(R.id.img_img_hotel_numberpicker_child_plus).performClick();
        // a child starts at 4 years old
        for (int i = 4; i < age; i++) room.findViewById(R.id.li_hotel_passenger_child_age).findViewById(R.id.img_list_numberpicker_plus).performClick();
        shadowOf(guests).clickMenuItem(R.id.action_done);
        answer(guests, home);
    }

    /** Hotels tab, Goa, search, Palm Grove Inn, BOOK, its rate at this row, BOOK: the itinerary once priced. */
    static HotelsItineraryActivity openItinerary(HomeTabsActivity home, int rate) throws InterruptedException {
        ((TabLayout) home.findViewById(R.id.tab_hometabs_layout)).getTabAt(3).select();
        StartApp.idle(500);
        home.findViewById(R.id.li_hotel_search_location).performClick();
        HotelSearchActivity places = next(home, HotelSearchActivity.class);
        StartApp.idle(500);
        ((View) withText(places.findViewById(R.id.li_flightssearch_populartdata), "Goa").getParent()).performClick();
        answer(places, home);
        home.findViewById(R.id.btn_searchhotels).performClick();

        HotelSearchResultActivity results = next(home, HotelSearchResultActivity.class);
        RecyclerView list = results.findViewById(R.id.Recycle_hotelresult);
        TestSupport.idleUntil(() -> list.getAdapter() != null && withText(list, "Palm Grove Inn") != null, 20_000);
        View row = withText(list, "Palm Grove Inn");
        while (row.getParent() != list) row = (View) row.getParent();
        row.performClick();

        HotelDetailsActivity details = next(results, HotelDetailsActivity.class);
        TestSupport.idleUntil(() -> details.findViewById(R.id.rl_btn_hoteldetails_book).getVisibility() == View.VISIBLE, 20_000);
        details.findViewById(R.id.btn_hoteldetails_book).performClick();

        HotelSelectRoomsActivity rooms = next(details, HotelSelectRoomsActivity.class);
        RecyclerView rates = rooms.findViewById(R.id.Recycle_hotelrooms);
        TestSupport.idleUntil(() -> rates.getChildCount() > 0, 10_000);
        rates.scrollToPosition(rate);
        StartApp.idle(300);
        rates.findViewHolderForAdapterPosition(rate).itemView.performClick();
        StartApp.idle(300);
        rooms.findViewById(R.id.btn_hotelslectrooms_book).performClick();

        HotelsItineraryActivity itinerary = next(rooms, HotelsItineraryActivity.class);
        TestSupport.idleUntil(() -> itinerary.findViewById(R.id.layout_loading).getVisibility() != View.VISIBLE, 20_000);
        return itinerary;
    }
}
