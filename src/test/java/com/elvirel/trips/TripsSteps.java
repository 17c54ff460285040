/*
 * Helpers shared by the trips tests, with two parts. UI steps log in through the drawer, select
 * the Trips tab or a details screen's travellers tab, and wait until an exact number of rows is
 * listed. Seed steps post JSON straight to the backend at BuildConfig.BASE_URL: login for a token,
 * then sell, book and ticket a flight, or add a trip by hand. Tests seed first and then open the
 * UI, because each wait compares an exact row count with what was seeded.
 */
package com.elvirel.trips;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.elvirel.Activity.Auth.AuthTabActivity;
import com.elvirel.Activity.Home.HomeTabsActivity;
import com.elvirel.Activity.Trips.TripsDetailsTabActivity;
import com.elvirel.BuildConfig;
import com.elvirel.R;
import com.elvirel.StartApp;
import com.elvirel.TestSupport;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.robolectric.Robolectric;

/** Steps the trips tests share: log in through the drawer, open the Trips tab, seed the backend over HTTP. */
final class TripsSteps {

    /**
     * The traveller account that loginHome signs in with. bookFlight also sends EMAIL as the
     * customer email on every booking.
     */
    static final String EMAIL = "traveller@mail.example", PASSWORD = "secret123";

    private TripsSteps() {
    }

    /** Home, then the drawer's login screen with the traveller's email and password. */
    static HomeTabsActivity loginHome() {
        HomeTabsActivity home = StartApp.launchHome();
        ((NavigationView) home.findViewById(R.id.nav_home_view)).getHeaderView(0).findViewById(R.id.img_navdhome_bg).performClick();
        StartApp.idle(500);
        Intent intent = shadowOf(home).getNextStartedActivityForResult().intent;
        AuthTabActivity auth = Robolectric.buildActivity(AuthTabActivity.class, intent).setup().get();
        StartApp.idle(500);
        ((EditText) auth.findViewById(R.id.edt_auth_userloginemail)).setText(EMAIL);
        ((EditText) auth.findViewById(R.id.edt_auth_userloginpassword)).setText(PASSWORD);
        auth.findViewById(R.id.btn_auth_userlogin).performClick();
        // Allows 1.5 s for the login call; an auth screen that has not finished by then fails the
        // step.
        StartApp.idle(1500);
        if (!auth.isFinishing()) throw new AssertionError("the login did not finish");
        // Clears the login's started intents, so later getNextStartedActivity calls see only what
        // the test itself starts.
        shadowOf(home).clearNextStartedActivities();
        return home;
    }

    /** Selects Home's Trips tab and waits until its first page is listed. */
    static RecyclerView openTrips(HomeTabsActivity home, int rows) throws InterruptedException {
        ((TabLayout) home.findViewById(R.id.tab_hometabs_layout)).getTabAt(4).select();
        RecyclerView list = home.findViewById(R.id.Recycle_trips);
        // Both conditions are needed: the loading view hides before rows are bound, and an exact
        // count catches an extra or missing page. The 300 ms idle afterwards lets rows be laid out
        // so view holders exist.
        TestSupport.idleUntil(() -> tab(home).getView().findViewById(R.id.layout_loading).getVisibility() == View.GONE
                && list.getAdapter() != null && list.getAdapter().getItemCount() == rows, 20_000);
        StartApp.idle(300);
        return list;
    }

    /** Taps a trip card of the list and shows the details screen that it opens. */
    static TripsDetailsTabActivity openDetails(HomeTabsActivity home, RecyclerView list, int position) {
        ((ViewGroup) list.findViewHolderForAdapterPosition(position).itemView).getChildAt(0).performClick(); // the card
        // The tapped card starts the details screen; TestSupport.next builds it from home's next
        // started intent.
        return TestSupport.next(home, TripsDetailsTabActivity.class);
    }

    /** Selects the details screen's travellers tab and waits for that many fellow travellers. */
    static RecyclerView openTravellers(TripsDetailsTabActivity details, int rows) throws InterruptedException {
        ((TabLayout) details.findViewById(R.id.tab_tripsdetails_tablayout)).getTabAt(1).select();
        RecyclerView travellers = details.findViewById(R.id.Recycle_trips_traveller);
        TestSupport.idleUntil(() -> travellers.getAdapter().getItemCount() == rows, 20_000);
        StartApp.idle(300);
        return travellers;
    }

    /** Home's Trips tab. */
    static TripsFragment tab(HomeTabsActivity home) {
        // Returns the first TripsFragment the fragment manager holds. It throws if the Trips tab
        // has never been selected.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) if (f instanceof TripsFragment) return (TripsFragment) f;
        throw new AssertionError("no Trips tab");
    }

    /** A JSON POST to the backend stand-in, as the app sends it. */
    static JsonObject post(String path, String token, String json) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(BuildConfig.BASE_URL + path).openConnection();
        http.setRequestMethod("POST");
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", "application/json");
        // A null token sends no Authorization header; only the login call below does this.
        if (token != null) http.setRequestProperty("Authorization", "Bearer " + token);
        try (OutputStream out = http.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        // getInputStream throws on an error status, so any failed seed call fails the test. A body
        // that is not a JSON object throws too.
        return JsonParser.parseReader(new InputStreamReader(http.getInputStream(), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /**
     * Logs in over HTTP and returns the access_token inside the response's Token object.
     */
    static String token(String email, String password) throws Exception {
        return post("api/accounts/Login", null, "{\"Username\":\"" + email + "\",\"Password\":\"" + password + "\"}")
                .getAsJsonObject("Token").get("access_token").getAsString();
    }

    /** Books and tickets one flight of the stand-in's data for the token's user; returns the trip id (ItineraryRef). */
    static String bookFlight(String token, String flightId, LocalDate date, String... names) throws Exception {
        StringBuilder people = new StringBuilder();
        // Each name is split on spaces into first and last name; "Ravi Rao" gives FirstName Ravi
        // and LastName Rao. A name without a space throws ArrayIndexOutOfBoundsException, and
        // words after the second are dropped. Every passenger is sent with Title Mr and type ADT.
        for (String name : names)
            people.append(people.length() == 0 ? "" : ",").append("{\"Title\":\"Mr\",\"FirstName\":\"").append(name.split(" ")[0])
                    .append("\",\"LastName\":\"").append(name.split(" ")[1]).append("\",\"PassengerType\":\"ADT\"}");
        // Sells one segment for names.length adults in class Y. The FlightID is the flight id, the
        // date as eight digits yyyyMMdd, and "-0", joined by hyphens. The response's SellRequestId
        // feeds the booking.
        String sell = post("api/sell", token, "{\"CurrencyId\":0,\"NoofAdult\":" + names.length + ",\"ItinearyDetails\":{\"Segments\":[{\"item\":[{\"FlightID\":\""
                + flightId + "-" + date.format(DateTimeFormatter.BASIC_ISO_DATE) + "-0\",\"ClassCode\":\"Y\"}]}]}}").get("SellRequestId").getAsString();
        // Books the sell request. The customer email is always EMAIL, whichever account the token
        // belongs to.
        String ref = post("api/BookFlight", token, "{\"sellRequestId\":\"" + sell + "\",\"IsBookerTraveler\":1,\"customer\":{\"Email\":\"" + EMAIL
                + "\",\"CustomerDetails\":[" + people + "]}}").get("ItineraryRef").getAsString();
        // Issues the ticket with a fixed payment id and price, and ignores the response beyond its
        // being JSON.
        post("api/IssueTicket", token, "{\"itineraryRef\":\"" + ref + "\",\"paymentId\":\"pay_1\",\"price\":1000000}");
        return ref;
    }

    /** A trip added by hand for the token's user (api/AddTrip, as TripAddActivity sends it). */
    static void addTrip(String token, String flight, String from, String to, String date) throws Exception {
        // The first two characters of flight are the airline and the rest the number: "AI504"
        // gives AirlineName AI and FlightNumber 504. A flight under two characters throws
        // StringIndexOutOfBoundsException.
        post("api/AddTrip", token, "{\"TravelType\":\"Flight\",\"TripDetails\":[{\"AirlineName\":\"" + flight.substring(0, 2) + "\",\"FlightNumber\":\""
                + flight.substring(2) + "\",\"Origin\":\"" + from + "\",\"Destination\":\"" + to + "\",\"TravelDate\":\"" + date + "\"}]}");
    }
}
