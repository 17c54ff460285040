package com.elvirel.hotelbooking;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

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

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowGeocoder;

/**
 * Steps the hotel booking tests share: Home (logged in through the drawer when asked), then the
 * Hotels tab, Goa, the search, Palm Grove Inn, its rooms and the first rate, up to the itinerary.
 */
final class HotelBookingSteps {

    /** The paths the backend stand-in served since the last start(), from its log lines. */
    static final List<String> served = Collections.synchronizedList(new ArrayList<String>());
    private static PrintStream console;

    private HotelBookingSteps() {
    }

    /** A fresh backend, its requests recorded, and Home; logged in as the traveller when asked. */
    static HomeTabsActivity start(boolean login) {
        BackendServer.startDefault().reset();
        // The host's Geocoder never answers; without one the search goes on with the city picked.
        ShadowGeocoder.setIsPresent(false);
        if (console == null) {
            console = System.out;
            System.setOut(new PrintStream(console, true) {
                @Override
                public void println(String line) {
                    if (line != null && line.startsWith("[backend] POST /")) served.add(line.substring(16, line.indexOf(' ', 16)));
                    super.println(line);
                }
            });
        }
        served.clear();
        HomeTabsActivity home = StartApp.launchHome();
        if (login) {
            ((NavigationView) home.findViewById(R.id.nav_home_view)).getHeaderView(0).findViewById(R.id.img_navdhome_bg).performClick();
            StartApp.idle(500);
            AuthTabActivity auth = follow(home, AuthTabActivity.class);
            StartApp.idle(200);
            ((EditText) auth.findViewById(R.id.edt_auth_userloginemail)).setText("traveller@mail.example");
            ((EditText) auth.findViewById(R.id.edt_auth_userloginpassword)).setText("secret123");
            auth.findViewById(R.id.btn_auth_userlogin).performClick();
            StartApp.idle(1500);
            if (!auth.isFinishing()) throw new AssertionError("the login did not finish");
        }
        return home;
    }

    /** The activity that this one started last, shown. */
    static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !type.getName().equals(next.getComponent().getClassName()))
            throw new AssertionError(from.getClass().getSimpleName() + " did not open " + type.getSimpleName() + ": " + next);
        T activity = Robolectric.buildActivity(type, next).setup().get();
        StartApp.idle(300);
        return activity;
    }

    /** The first child of the group (depth first) that is a TextView showing the text. */
    static View withText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    /** The Hotels tab's guests: a child of this age joins the adult of the first room. */
    static void addChild(HomeTabsActivity home, int age) {
        ((TabLayout) home.findViewById(R.id.tab_hometabs_layout)).getTabAt(3).select();
        StartApp.idle(500);
        home.findViewById(R.id.rl_hotel_search_travelers).performClick();
        HotelPassengerActivity guests = follow(home, HotelPassengerActivity.class);
        View room = ((ViewGroup) guests.findViewById(R.id.li_hotelpassenger_items)).getChildAt(0);
        room.findViewById(R.id.img_img_hotel_numberpicker_child_plus).performClick();
        // a child starts at 4 years old
        for (int i = 4; i < age; i++) room.findViewById(R.id.li_hotel_passenger_child_age).findViewById(R.id.img_list_numberpicker_plus).performClick();
        shadowOf(guests).clickMenuItem(R.id.action_done);
        shadowOf(home).receiveResult(guests.getIntent(), shadowOf(guests).getResultCode(), shadowOf(guests).getResultIntent());
        StartApp.idle(300);
    }

    /** Hotels tab, Goa, search, Palm Grove Inn, BOOK, its rate at this row, BOOK: the itinerary once priced. */
    static HotelsItineraryActivity openItinerary(HomeTabsActivity home, int rate) throws InterruptedException {
        ((TabLayout) home.findViewById(R.id.tab_hometabs_layout)).getTabAt(3).select();
        StartApp.idle(500);
        home.findViewById(R.id.li_hotel_search_location).performClick();
        Intent pick = shadowOf(home).peekNextStartedActivity();
        HotelSearchActivity places = follow(home, HotelSearchActivity.class);
        StartApp.idle(500);
        ((View) withText(places.findViewById(R.id.li_flightssearch_populartdata), "Goa").getParent()).performClick();
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, shadowOf(places).getResultIntent());
        StartApp.idle(300);
        home.findViewById(R.id.btn_searchhotels).performClick();

        HotelSearchResultActivity results = follow(home, HotelSearchResultActivity.class);
        RecyclerView list = results.findViewById(R.id.Recycle_hotelresult);
        TestSupport.idleUntil(() -> list.getAdapter() != null && withText(list, "Palm Grove Inn") != null, 20_000);
        View row = withText(list, "Palm Grove Inn");
        while (row.getParent() != list) row = (View) row.getParent();
        row.performClick();

        HotelDetailsActivity details = follow(results, HotelDetailsActivity.class);
        TestSupport.idleUntil(() -> details.findViewById(R.id.rl_btn_hoteldetails_book).getVisibility() == View.VISIBLE, 20_000);
        details.findViewById(R.id.btn_hoteldetails_book).performClick();

        HotelSelectRoomsActivity rooms = follow(details, HotelSelectRoomsActivity.class);
        RecyclerView rates = rooms.findViewById(R.id.Recycle_hotelrooms);
        TestSupport.idleUntil(() -> rates.getChildCount() > 0, 10_000);
        rates.scrollToPosition(rate);
        StartApp.idle(300);
        rates.findViewHolderForAdapterPosition(rate).itemView.performClick();
        StartApp.idle(300);
        rooms.findViewById(R.id.btn_hotelslectrooms_book).performClick();

        HotelsItineraryActivity itinerary = follow(rooms, HotelsItineraryActivity.class);
        TestSupport.idleUntil(() -> itinerary.findViewById(R.id.layout_loading).getVisibility() != View.VISIBLE, 20_000);
        return itinerary;
    }
}
