/*
 * Shows the results of a round-trip international flight search and lets the user filter, sort and
 * open one itinerary. onCreate sets up the toolbar, a shared ResultSortController, placeholder
 * rows and a progress indicator, then reads the intent extras to build the header and start the
 * search. The request JSON is built on an AsyncTask background thread and posted through
 * ApiRequest to "api/search". The callback hops back to the UI thread, where handleSearchResult
 * binds an adapter or falls through to showStatus and the error layout. Static fields (context,
 * filters, resultsList, adapter, searchFilter) let the static helpers reach this screen, so
 * initialize must run before they are called. The filter screen uses request code 100 and the
 * itinerary screen uses 101, both read back in onActivityResult.
 */
package com.elvirel.Activity.Flights;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvirel.Activity.Book.Flights.FlightItineraryActivity;
import com.elvirel.Activity.Filter.Flights.FilterResultRoundTripActivity;
import com.elvirel.Adapter.Airlines.RoundTripResultAdapter;
import com.elvirel.Decorations.SpacingItemDecoration;
import com.elvirel.Model.Flights.Airports;
import com.elvirel.Model.Flights.RequestFlights;
import com.elvirel.Model.Flights.ResponseFlights;
import com.elvirel.Model.Flights.ResponseRoundTrip;
import com.elvirel.R;
import com.elvirel.Services.Format.RecentAirportStore;
import com.elvirel.Services.network.ApiRequest;
import com.elvirel.Util.Common.ElvirelApplication;
import com.elvirel.Util.Common.AppPreferences;
import com.elvirel.Util.Common.CommonUtils;
import com.elvirel.Util.Common.DatabaseHelper;
import com.elvirel.Util.Common.RequestManager;
import com.elvirel.listeners.ApiCallback;
import com.elvirel.listeners.ItemClickSupport;
import com.elvirel.flights.filter.ResultSortController;
import com.designtool.floatingbutton.FloatingActionButton;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RoundTripInternationalResultActivity extends AppCompatActivity implements View.OnClickListener, ItemClickSupport.OnItemClickListener, ItemClickSupport.OnItemLongClickListener {

    /**
     * Passed to ApiRequest as its tag.
     */
    private final static String LOG_TAG              = RoundTripInternationalResultActivity.class.getSimpleName();

    // //////////////////////////////////////////////////////////////////////////////////// //
    // // COMMON OBJECTS // //
    // //////////////////////////////////////////////////////////////////////////////////// //
    private static Context context;
    /**
     * Cache database handed to ApiRequest with every search call.
     */
    private RequestManager config;
    /**
     * Main database, used only to build the RecentAirportStore that records searched airports.
     */
    private DatabaseHelper appServices;
    /**
     * Preferences source for the currency, auth token, device token and user role used in the
     * request and the UI.
     */
    private AppPreferences session;
    /**
     * Created in initialize and shared through this static field. It holds the tab selection plus
     * the filter texts and states exchanged with the filter screen. showStatus calls
     * finishProgress on it, so it must exist before any search completes.
     */
    public static ResultSortController filters;
    /**
     * Kept so the callbacks can check isCanceled and cancelSearch can stop the call when the
     * activity is destroyed.
     */
    private ApiRequest serverRequest;
    /**
     * Background task that builds the request JSON. It is cleared to null by cancelSearch.
     */
    private AsyncTask<String, String, String> searchTask                              = null;

    // //////////////////////////////////////////////////////////////////////////////////// //
    // // PASSING OBJECTS FROM DASHBOARD (PRIMARY INPUTS) // //
    // //////////////////////////////////////////////////////////////////////////////////// //
    private String trackId                            = "";
    /**
     * Set to the trimmed IATA code from the origin extra. The outbound leg uses it as origin and
     * the return leg uses it as destination.
     */
    private String originIata                         = "";
    /**
     * Trimmed destination IATA code, used the opposite way round to originIata in the two legs.
     */
    private String destinationIata                    = "";
    /**
     * Outbound travel date. It is formatted into the first leg and forwarded as "travelDate" to
     * the itinerary screen.
     */
    private Date travelDateOnward;
    /**
     * Filled from the search response and passed to both the adapter and the itinerary screen.
     */
    private ResponseFlights.DestAirportsObj destAirports;
    /**
     * Passenger counts from the "adults", "childs" and "infants" extras. They are used for the
     * header text and forwarded on item click.
     */
    private int adults;
    private int children;
    private int infants;
    /**
     * Overwritten from the "ProgramId" extra. Bundle.getString returns null when that key is
     * absent, replacing this empty default.
     */
    private String programId                          = "";
    private String tierId                             = "";


    // //////////////////////////////////////////////////////////////////////////////////// //
    // SEARCH CRITERIA // //
    // //////////////////////////////////////////////////////////////////////////////////// //
    private String originCity                         = "";
    /**
     * City and country values are trimmed in readIntentExtras and only forwarded to the itinerary
     * screen.
     */
    private String destinationCity                    = "";
    private String originCountry                      = "";
    private String destinationCountry                 = "";
    /**
     * Set true on the background thread while the request is built. It is read afterwards by
     * handleSearchResult and openFilter.
     */
    private boolean agentLogin                        = false;

    // //////////////////////////////////////////////////////////////////////////////////// //
    // // SEARCH RESULTS // //
    // //////////////////////////////////////////////////////////////////////////////////// //
    public static RecyclerView resultsList;

    /**
     * Rebuilt on each successful search. onItemClick reads the clicked itinerary from its
     * itineraries list by position.
     */
    public static RoundTripResultAdapter adapter;
    /**
     * Search filter bounds from the response. Its minimum price is forwarded as "LowestPrice".
     */
    public static ResponseFlights.FlightsFilter searchFilter;
    /**
     * Request and currency ids from the response, forwarded unchanged to the itinerary screen.
     */
    private String requestId                          = "";
    private int currencyId;

    /**
     * Set by a long press so the click that can follow it does not open the itinerary. onResume
     * resets it.
     */
    private boolean longPressed                       = false;

    /**
     * Static helper that reaches the view through the static context. It needs initialize to have
     * set context first.
     */
    public static void hideErrorLayout() {
        ((Activity) context).findViewById(R.id.layout_error).setVisibility(View.GONE);
    }

    // //////////////////////////////////////////////////////////////////////////////////// //
    // // FLIGHTS CASHBACK OFFER // //
    // //////////////////////////////////////////////////////////////////////////////////// //
    private void showCashbackOffer(double elvirelPoints) {

        // shows cashback only if its min value is more than 0
        if (elvirelPoints > 0.0) {
            // Only reached for a positive amount. For zero or less, the offer text keeps whatever
            // visibility the layout gives it.
            final TextView txtCashbackOffer = (TextView) findViewById(R.id.txt_resultfiltertab_offer);
            String min = String.valueOf(elvirelPoints);
            min = CommonUtils.formatAmount(min);
            // For points 12.5, String.valueOf gives "12.5", which is passed through formatAmount
            // and placed after the user's currency symbol.
            txtCashbackOffer.setText("Get a minimum of " + session.getUserCurrencySymbol() + min + " cashback on these flights");
            txtCashbackOffer.setVisibility(View.VISIBLE);
        }
    }

    // //////////////////////////////////////////////////////////////////////////////////// //
    // // API CAll TO GET LIST OF FLIGHTS // //
    // //////////////////////////////////////////////////////////////////////////////////// //
    private void startSearch(final Intent intent, final Airports origin, final Airports destination, final Date returnDate) {

        // launch json formation & server request in background thread
        searchTask = new AsyncTask<String, String, String>() {

            /*
             * OBJECT CREATION & REQUEST PACKING
             */
            private String buildSearchRequest(String... args) {

                // Runs in doInBackground. Any exception while building returns null, which
                // sendSearchRequest turns into a FAILED status.
                try {
                    // saving the searched airports as recent ones
                    RecentAirportStore recentAirportCache = new RecentAirportStore(appServices);
                    // Recent airports are saved before the request is built, so they are recorded
                    // even if the search later fails.
                    recentAirportCache.saveRecent(origin, destination);

                    // Exactly two legs are sent: origin to destination on the onward date, then
                    // the reverse on the return date.
                    List<RequestFlights.FlightsOriginDestination> originDestinations = new ArrayList<>();

                    RequestFlights.FlightsOriginDestination item = new RequestFlights().new FlightsOriginDestination();
                    item.setorigin(originIata);
                    item.setdestination(destinationIata);
                    item.settravelDate(CommonUtils.formatUsDate(travelDateOnward));
                    originDestinations.add(item);

                    // A fresh instance is created for the return leg, so reusing the variable does
                    // not overwrite the first list entry.
                    item = new RequestFlights().new FlightsOriginDestination();
                    item.setorigin(destinationIata);
                    item.setdestination(originIata);
                    item.settravelDate(CommonUtils.formatUsDate(returnDate));
                    originDestinations.add(item);

                    // A single frequent-flyer program entry is sent, built from the program and
                    // tier ids plus the "ProgramName" and "TierName" extras.
                    List<RequestFlights.FlightsFPPrograms> FFPPrograms = new ArrayList<>();
                    RequestFlights.FlightsFPPrograms fppItem = new RequestFlights().new FlightsFPPrograms();
                    fppItem.setProgramId(programId);
                    fppItem.setProgramName(intent.getExtras().getString("ProgramName"));
                    fppItem.setTierId(tierId);
                    fppItem.setTierName(intent.getExtras().getString("TierName"));
                    FFPPrograms.add(fppItem);

                    RequestFlights request = new RequestFlights();
                    // Passenger counts are read from the same extras keys that readIntentExtras
                    // used for the fields.
                    request.setAdults(intent.getExtras().getInt("adults"));
                    request.setChilds(intent.getExtras().getInt("childs"));
                    request.setInfants(intent.getExtras().getInt("infants"));
                    request.setClassType(intent.getExtras().getString("classType"));
                    request.setTripType("R");
                    request.setIsRefreshed(false);
                    request.setDeviceType(1);
                    request.setDeviceRegId(session.getDeviceToken());
                    request.setCurrency(session.getUserCurrency());
                    request.setOriginDestinations(originDestinations);
                    request.setFFPPrograms(FFPPrograms);
                    // Empty preference and count objects are attached so these properties appear
                    // in the JSON as objects.
                    request.setAirlinePrefs(new RequestFlights().new AirlinePrefsObj());
                    request.setAirlineSearchCountData(new RequestFlights().new AirlineSearchCountDataObj());

                    // Getting User Role
                    String userRole = session.getUserRole();
                    // The role string is treated as comma-separated. For "Customer,agent", the
                    // second entry equals "agent" ignoring case, so agentLogin becomes true.
                    String[] userRoles = userRole.split(",");

                    if (userRoles.length > 0) {
                        for (int i = 0; i < userRoles.length; i++) {
                            if (userRoles[i].toLowerCase().equals("Agent".toLowerCase())) {
                                agentLogin = true;
                                break;
                            }
                        }
                    } else {
                        if (userRole.toLowerCase().equals("Agent".toLowerCase())) {
                            agentLogin = true;
                        }
                    }

                    // serializeNulls writes unset request properties as explicit JSON nulls
                    // instead of omitting them.
                    Gson myJson = new GsonBuilder().serializeNulls().create();
                    return myJson.toJson(request);

                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }

            /*
             * SERVER REQUEST
             */
            private void sendSearchRequest(String args) {
                super.onPostExecute(args);
                // Reached from onPostExecute on the UI thread. A null body means building failed,
                // and FAILED matches no branch in showError, so the generic icon and the
                // error_null message are shown.
                if (args == null) {
                    showStatus(CommonUtils.ResultStatus.FAILED.toString());
                    return;
                }
                // Posts the JSON with the user's auth token and parses the reply as
                // ResponseRoundTrip. Both callbacks move to the UI thread with runOnUiThread
                // before touching views.
                serverRequest = new ApiRequest("api/search", session.getUserAuthToken(), args, config, LOG_TAG, ResponseRoundTrip.class,
                        new ApiCallback() {

                            @Override
                            public void onSuccess(Object responseObject) {
                                // After cancelSearch has cancelled the request, results are
                                // dropped so views of a destroyed screen are not updated.
                                if (!serverRequest.isCanceled()) {
                                    final Object response = responseObject;
                                    runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            handleSearchResult(response);
                                        }
                                    });
                                }
                            }

                            @Override
                            public void onError(final CommonUtils.ResultStatus status) {
                                // Errors are likewise ignored once the request has been cancelled.
                                if (!serverRequest.isCanceled()) {
                                    runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            // The enum name is passed as a string, which
                                            // showStatus and showError compare against the
                                            // ResultStatus names.
                                            showStatus(status.toString());
                                        }
                                    });
                                }
                            }
                        });
            }

            @Override
            protected String doInBackground(String... args) {
                // Runs off the main thread, so only request building and the recent-airport save
                // happen here.
                return buildSearchRequest(args);
            }

            @Override
            protected void onPostExecute(String args) {
                // Runs on the main thread. AsyncTask does not call it after cancel, so a cancelled
                // task never sends the request.
                sendSearchRequest(args);
            }
        };

        // request calling (using new parallel thread Pool executor(only in
        // Honeycomb and newer))
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            searchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else
            searchTask.execute();
    }

    /**
     * Called on the UI thread with the parsed response from the search callback.
     */
    private void handleSearchResult(Object result) {

        ResponseRoundTrip roundTripResponse = (ResponseRoundTrip) result;
        CommonUtils.ResultStatus status;

        // Success requires a non-null availability block with at least one itinerary group whose
        // first group has at least one item. Otherwise the status is NO_DATA and showError shows
        // the flight icon with error_flights. Only the first group is displayed.
        if ((roundTripResponse.getOneWayAvailabilityResponse() != null) && (roundTripResponse.getOneWayAvailabilityResponse().getItinearyDetails().size() > 0)
                && (roundTripResponse.getOneWayAvailabilityResponse().getItinearyDetails().get(0).getItems().size() > 0)) {

            // These ids are kept for the itinerary screen opened from onItemClick.
            requestId = roundTripResponse.getRequestId();
            currencyId = roundTripResponse.getCurrencyId();
            trackId = roundTripResponse.getOneWayAvailabilityResponse().getTrackId();
            searchFilter = roundTripResponse.getSearchFilter();
            destAirports = roundTripResponse.getOneWayAvailabilityResponse().getDestAirports();

            // The cashback text uses the points of the first item in the first group.
            double elvirelPoints = roundTripResponse.getOneWayAvailabilityResponse().getItinearyDetails().get(0).getItems().get(0).getElvirelPoints();
            showCashbackOffer(elvirelPoints);

            // agentLogin is already final at this point, because it was set while building the
            // request before the call was sent.
            adapter = new RoundTripResultAdapter(this, roundTripResponse.getOneWayAvailabilityResponse().getItinearyDetails().get(0).getItems(),
                    destAirports, agentLogin, programId, tierId,session);
            // A vertical layout manager is attached on each successful bind.
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            resultsList.setLayoutManager(layoutManager);
            resultsList.setItemAnimator(new DefaultItemAnimator());
            resultsList.setAdapter(adapter);

            status = CommonUtils.ResultStatus.SUCCESS;
        } else {
            status = CommonUtils.ResultStatus.NO_DATA;
        }

        // Success or NO_DATA both go through showStatus, which clears placeholders and progress.
        showStatus(status.toString());
    }

    // //////////////////////////////////////////////////////////////////////////////////// //
    // // ERROR RESPONSE HANDLING // //
    // //////////////////////////////////////////////////////////////////////////////////// //

    public static void showError(String status) {

        // Uses the static context, so it works only after initialize. The retry button is hidden
        // for every status.
        ImageView error = (ImageView) ((Activity) context).findViewById(R.id.img_error_icon);
        ((Activity) context).findViewById(R.id.btn_error_retry).setVisibility(View.GONE);
        String msg;

        // Statuses are matched by enum name string. Any unmatched name, including FAILED and
        // SUCCESS, falls to the last branch with error_null.
        if (status.equals(CommonUtils.ResultStatus.CONNECTION.toString())) {
            error.setImageResource(R.drawable.ic_error_internet);
            msg = context.getResources().getString(R.string.error_connection);
        } else if (status.equals(CommonUtils.ResultStatus.NO_DATA.toString())) {
            error.setImageResource(R.drawable.ic_error_flight);
            msg = context.getResources().getString(R.string.error_flights);
        } else if (status.equals(CommonUtils.ResultStatus.AUTH_ERROR.toString())) {
            error.setImageResource(R.drawable.ic_error);
            msg = context.getResources().getString(R.string.error_auth);
        } else if (status.equals(CommonUtils.ResultStatus.NO_FILTER_DATA.toString())) {
            error.setImageResource(R.drawable.ic_error_filter);
            msg = context.getResources().getString(R.string.error_filter_flights);
        } else if (status.equals(CommonUtils.ResultStatus.TIME_OUT.toString())) {
            error.setImageResource(R.drawable.ic_error);
            msg = context.getResources().getString(R.string.error_timeout);
        } else {
            error.setImageResource(R.drawable.ic_error);
            msg = context.getResources().getString(R.string.error_null);
        }

        // The message chosen above is shown, then the whole error layout becomes visible.
        TextView txtEmptyState = (TextView) ((Activity) context).findViewById(R.id.txt_error_message);
        txtEmptyState.setText(msg);

        ((Activity) context).findViewById(R.id.layout_error).setVisibility(View.VISIBLE);
    }

    /**
     * Placeholders are removed and progress stopped before branching, so both success and error
     * leave the loading state.
     */
    private void showStatus(String status) {

        hideDefaultLayout();
        filters.finishProgress();

        try {

            // Tab, filter button and item listeners are bound only after a successful result, so
            // these controls get no handler from this class before data exists.
            if (status.equals(CommonUtils.ResultStatus.SUCCESS.toString())) {

                resultsList.setVisibility(View.VISIBLE);

                // bind listeners to the tabs, the filter button and the result items
                bindListeners();

            } else {
                // Every non-success status, including NO_DATA and FAILED, goes to showError.
                showError(status);
            }

        } catch (Exception e) {
            // An exception on the success path, such as from bindListeners, is shown as FAILED,
            // which gives the generic error.
            e.printStackTrace();
            showError(CommonUtils.ResultStatus.FAILED.toString());
        }
    }

    // //////////////////////////////////////////////////////////////////////////////////// //
    // // EVENT HANDLING // //
    // //////////////////////////////////////////////////////////////////////////////////// //
    private void initialize() {

        // context is set first because the static error helpers cast it to Activity.
        try {
            context = this;
            setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            // Preferences and both databases come from the application object, so every screen
            // shares the same instances.
            ElvirelApplication controller = (ElvirelApplication) getApplication();
            this.session = controller.getPreferences();
            this.config = controller.getCacheDatabase();
            this.appServices = controller.getDatabase();

            // The controller starts on the all-flights and price-sort tabs and shows placeholder
            // rows. It then starts progress, which showStatus later finishes.
            filters = new ResultSortController(this, session);

            filters.selectAllFlightsTab();
            filters.selectPriceSortTab();

            filters.addEmptyPlaceholders();

            // launch filter progress
            filters.startProgress();

            // Static reference used by handleSearchResult, bindListeners and showTooltip.
            resultsList = (RecyclerView) findViewById(R.id.recyvw_resultroundtripinternational);

            // The filter button is attached to the result list through the library's
            // attachToRecyclerView.
            FloatingActionButton padForScroll = (FloatingActionButton) findViewById(R.id.flbtn_resultroundtripinternational_filter);
            padForScroll.attachToRecyclerView(resultsList);

        } catch (Exception e) {
            // Exceptions are only logged, so later code may still run with some of these fields
            // unset.
            e.printStackTrace();
        }
    }

    /**
     * Must run after initialize, since it writes toolbar views and starts the search that reports
     * through filters.
     */
    private void readIntentExtras() {

        try {
            Intent intent = getIntent();

            if (intent != null) {

                // input from dashboard
                Airports origin = (Airports) intent.getSerializableExtra("origin");
                Airports destination = (Airports) intent.getSerializableExtra("destination");

                String header2 = "";
                // The return date stays local and is only passed to startSearch for the second
                // leg.
                travelDateOnward = (Date) intent.getExtras().get("travelDateOnward");
                Date returnOnward = (Date) intent.getExtras().get("travelDateReturn");
                adults = intent.getExtras().getInt("adults");
                children = intent.getExtras().getInt("childs");
                infants = intent.getExtras().getInt("infants");

                // for Header date
                String monthOne = (CommonUtils.toCalendar(travelDateOnward)).getMonthDate();
                String monthTwo = (CommonUtils.toCalendar(returnOnward)).getMonthDate();

                String monthSet = monthOne + " - " + monthTwo + " | ";

                // Any count of 1 or less uses the singular form, so 0 adults gives "0 Adult".
                // Children and infants are left out entirely when 0.
                if (adults > 1) {
                    header2 = monthSet + String.valueOf(adults) + " Adults";
                } else {
                    header2 = monthSet + String.valueOf(adults) + " Adult";
                }

                if (children > 1) {
                    header2 = header2 + ", " + String.valueOf(children) + " Children";
                } else if (children == 1) {
                    header2 = header2 + ", " + String.valueOf(children) + " Child";
                }

                if (infants > 1) {
                    header2 = header2 + ", " + String.valueOf(infants) + " Infants";
                } else if (infants == 1) {
                    header2 = header2 + ", " + String.valueOf(infants) + " Infant";
                }

                // Trimmed values are used in the request. The toolbar below shows the IATA codes
                // as received.
                originCountry = origin.getCountry().trim();
                originCity = origin.getCity().trim();
                originIata = origin.getIata().trim();

                destinationCountry = destination.getCountry().trim();
                destinationCity = destination.getCity().trim();
                destinationIata = destination.getIata().trim();
                programId = intent.getExtras().getString("ProgramId");
                tierId = intent.getExtras().getString("TierId");

                // set toolbar text
                final TextView txtDeparture = (TextView) findViewById(R.id.txt_toolbarreturn_departure);
                txtDeparture.setText(origin.getIata());
                final TextView txtDestination = (TextView) findViewById(R.id.txt_toolbarreturn_destination);
                txtDestination.setText(destination.getIata());
                final TextView txtHeader2 = (TextView) findViewById(R.id.txt_toolbarreturn_subtitle);
                txtHeader2.setText(header2);

                // fire request server from this activity itself and display
                // response using recycler view
                startSearch(intent, origin, destination, returnOnward);
            }

        } catch (Exception e) {
            // Any exception here, for example a missing origin extra, is only logged, and
            // startSearch is then not reached.
            e.printStackTrace();
        }
    }

    /**
     * Called once per successful search, from showStatus.
     */
    private void bindListeners() {

        // onclick
        findViewById(R.id.txt_resultfiltertab_allflights).setOnClickListener(RoundTripInternationalResultActivity.this);
        findViewById(R.id.txt_resultfiltertab_nonstop).setOnClickListener(RoundTripInternationalResultActivity.this);
        findViewById(R.id.txt_resultfiltertab_flightsmiles).setOnClickListener(RoundTripInternationalResultActivity.this);

        findViewById(R.id.rl_onewaysort_departureup_tab).setOnClickListener(RoundTripInternationalResultActivity.this);
        findViewById(R.id.rl_onewaysort_departuredown_tab).setOnClickListener(RoundTripInternationalResultActivity.this);
        findViewById(R.id.rl_onewaysort_duration_tab).setOnClickListener(RoundTripInternationalResultActivity.this);

        findViewById(R.id.rl_onewaysort_price_tab).setOnClickListener(RoundTripInternationalResultActivity.this);
        findViewById(R.id.rl_onewaysort_miles_tab).setOnClickListener(RoundTripInternationalResultActivity.this);
        findViewById(R.id.flbtn_resultroundtripinternational_filter).setOnClickListener(RoundTripInternationalResultActivity.this);

        // adding customized item spacing
        resultsList.addItemDecoration(new SpacingItemDecoration(context, 0, 0, 0, R.dimen.width_height_minus_15));
        // adding support for item click
        ItemClickSupport.addTo(resultsList).setOnItemClickListener(this).setOnItemLongClickListener(this);

        // showing tooltip
        showTooltip();
    }

    private void showTooltip() {

        // Waits 500 ms so the list has laid out its first row before that row is looked up.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                // If no row exists yet, getChildAt(0) returns null and the resulting exception is
                // only logged, so no tooltip appears.
                try {
                    // finding view to show user tooltip
                    final View roundTripMilesTab = resultsList.getChildAt(0).findViewById(R.id.txt_resultrountripinternational_miles);

                    // The tooltip points at the miles view inside the first result row. singleShot
                    // with id 3000 makes ShowcaseView show it only once for that id.
                    if (roundTripMilesTab != null) {
                        // Set the showcase to display on View
                        ViewTarget target = new ViewTarget(roundTripMilesTab);

                        // Build the showcase
                        new ShowcaseView.Builder(RoundTripInternationalResultActivity.this).withNewStyleShowcase().setTarget(target)
                                .setContentTitle(getResources().getString(R.string.error_tooltip_miles_title))
                                .setContentText(getResources().getString(R.string.error_tooltip_miles)).setStyle(R.style.CustomShowcaseTheme)
                                .singleShot(3000).build();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 500);
    }

    /**
     * Clears the placeholder rows added by filters.addEmptyPlaceholders and hides their container.
     */
    private void hideDefaultLayout() {

        // removing the placeholder items and hiding their layout
        LinearLayout layoutDefaultItem = (LinearLayout) findViewById(R.id.li_resultroundtripinternational_default);
        layoutDefaultItem.removeAllViews();
        findViewById(R.id.li_resultroundtripinternational_default).setVisibility(View.GONE);
    }

    private void openFilter() {

        // Current filter texts and states are sent under these extras keys. onActivityResult reads
        // the same keys back, so each pair must stay matched.
        Intent intent = new Intent(this, FilterResultRoundTripActivity.class);
        intent.putExtra("SelectedNonStops", filters.stopsFilterText);
        intent.putExtra("SelectedFFAllinace", filters.durationFilterText);
        intent.putExtra("SelectedAirlines", filters.timeFilterText);
        intent.putExtra("SelectedAircraft", filters.priceFilterText);

        intent.putExtra("SelectedMinPrice", filters.departureUpSortState);
        intent.putExtra("SelectedMaxPrice", filters.departureDownSortState);
        intent.putExtra("SelectedMinMiles", filters.arrivalUpSortState);
        intent.putExtra("SelectedMaxMiles", filters.arrivalDownSortState);
        intent.putExtra("SelectedMinDepartureTime", filters.durationSortState);
        intent.putExtra("SelectedMaxDepartureTime", filters.durationDownSortState);
        intent.putExtra("SelectedMinDepartureReturnTime", filters.priceSortState);
        intent.putExtra("SelectedMaxDepartureReturnTime", filters.priceDownSortState);
        intent.putExtra("SelectedMinArrivalTime", filters.stopsFilterState);
        intent.putExtra("SelectedMaxArrivalTime", filters.airlineFilterState);
        intent.putExtra("SelectedMinArrivalReturnTime", filters.milesSortState);
        intent.putExtra("SelectedMaxArrivalReturnTime", filters.milesDownSortState);
        intent.putExtra("SelectedMinLayoverTime", filters.timeFilterState);
        intent.putExtra("SelectedMaxLayoverTime", filters.durationFilterState);

        // The boolean flags and agentLogin follow. The "Activity" extra names this screen to the
        // filter screen.
        intent.putExtra("CheckZeroMiles", filters.nonStopOnly);
        intent.putExtra("AgentLogin", agentLogin);
        intent.putExtra("AgentCommission", filters.allFlightsShown);
        intent.putExtra("Activity", "RoundTripInternationalResultActivity");
        // Request code 100 selects the filter branch in onActivityResult.
        startActivityForResult(intent, 100);
        overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
    }

    // //////////////////////////////////////////////////////////////////////////////////// //
    // // ON CLICK CALLBACKS // //
    // //////////////////////////////////////////////////////////////////////////////////// //

    @Override
    public void onClick(View v) {

        // Stops tabs use indices 0 to 2 and sort tabs use indices 0 to 4 on the controller.
        // Unlisted ids are ignored.
        switch (v.getId()) {

            // toggle the desired tab to be selected and rest of them to normal/not selected
            case R.id.txt_resultfiltertab_allflights:
                filters.onStopsTabClicked(0, v);
                break;

            case R.id.txt_resultfiltertab_nonstop:
                filters.onStopsTabClicked(1, v);
                break;

            case R.id.txt_resultfiltertab_flightsmiles:
                filters.onStopsTabClicked(2, v);
                break;


            case R.id.rl_onewaysort_departureup_tab:
                filters.onSortTabClicked(0, v);
                break;

            case R.id.rl_onewaysort_departuredown_tab:
                filters.onSortTabClicked(1, v);
                break;

            case R.id.rl_onewaysort_duration_tab:
                filters.onSortTabClicked(2, v);
                break;

            case R.id.rl_onewaysort_price_tab:
                filters.onSortTabClicked(3, v);
                break;

            case R.id.rl_onewaysort_miles_tab:
                filters.onSortTabClicked(4, v);
                break;

            case R.id.flbtn_resultroundtripinternational_filter:
                openFilter();
                break;
        }
    }

    /**
     * Order matters: the layout must exist before initialize finds views, and initialize must set
     * session and filters before readIntentExtras starts the search.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result_roundtrip_international);
        initialize();
        readIntentExtras();
    }

    /**
     * Stops the pending search when the screen is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        cancelSearch();
    }

    /**
     * The request is cancelled first so its callbacks see isCanceled. The task is then cancelled
     * and dropped.
     */
    private void cancelSearch() {

        // stops server request if still present and user event handlings
        if (serverRequest != null)
            serverRequest.cancel();

        if (searchTask != null)
            searchTask.cancel(true);
        searchTask = null;
    }

    /**
     * The toolbar's up arrow behaves like back, including its transition and finish.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home)
            onBackPressed();

        return super.onOptionsItemSelected(item);
    }

    /**
     * Ignored after a long press until onResume clears longPressed. Otherwise it opens the
     * itinerary for the tapped row.
     */
    @Override
    public void onItemClick(RecyclerView parent, int position, View v) {

        if (!longPressed) {
            Intent intent = new Intent(this, FlightItineraryActivity.class);
            intent.putExtra("FlightType", CommonUtils.JourneyType.RETURN_INTERNATIONAL.toString());
            intent.putExtra("OnwardCity", originCity);
            intent.putExtra("DestinationCity", destinationCity);
            intent.putExtra("OnwardCountry", originCountry);
            intent.putExtra("DestinationCountry", destinationCountry);
            intent.putExtra("OriginIATA", originIata);
            intent.putExtra("DestinationIATA", destinationIata);
            intent.putExtra("OneWayFlightsData", "");
            // The tapped itinerary goes in "ReturnFlightsData", while the one-way and combined
            // slots are sent empty.
            intent.putExtra("ReturnFlightsData", adapter.itineraries.get(position));
            intent.putExtra("CombineOneWayFlightsData", "");
            intent.putExtra("CombineReturnFlightsData", "");
            intent.putExtra("adults", adults);
            intent.putExtra("childs", children);
            intent.putExtra("infants", infants);
            intent.putExtra("DestAirports", destAirports);
            intent.putExtra("TotalPrice", 0);
            intent.putExtra("TrackID", trackId);
            intent.putExtra("FareType", "N");
            intent.putExtra("CheckCombineFlights", false);
            intent.putExtra("travelDate", travelDateOnward);
            // searchFilter is set by the same successful search that made the rows, so it exists
            // whenever a row can be tapped.
            intent.putExtra("LowestPrice", searchFilter.getPrice().getMin());
            intent.putExtra("RequestId", requestId);
            intent.putExtra("CurrencyId", currencyId);
            // Request code 101 selects the itinerary branch in onActivityResult.
            startActivityForResult(intent, 101);
            overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);

        }
    }

    /**
     * Sets longPressed before opening the miles tab of that row, so any item click that follows is
     * skipped until onResume.
     */
    @Override
    public boolean onItemLongClick(RecyclerView parent, int position, View v) {
        longPressed = true;
        adapter.openMilesTab(0, position);
        return false;
    }

    /**
     * Code 100 returns filter choices. Code 101 returns from the itinerary screen.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Each value is read back under the same key openFilter used, with 0 or false when a key
        // is missing.
        if (resultCode == RESULT_OK && requestCode == 100) {

            // saving previous filter states
            filters.stopsFilterText = data.getStringExtra("SelectedNonStops");
            filters.airlineFilterText = data.getStringExtra("SelectedNonStops");
            filters.durationFilterText = data.getStringExtra("SelectedFFAllinace");
            filters.timeFilterText = data.getStringExtra("SelectedAirlines");
            filters.priceFilterText = data.getStringExtra("SelectedAircraft");

            filters.departureUpSortState = data.getIntExtra("SelectedMinPrice", 0);
            filters.departureDownSortState = data.getIntExtra("SelectedMaxPrice", 0);
            filters.arrivalUpSortState = data.getIntExtra("SelectedMinMiles", 0);
            filters.arrivalDownSortState = data.getIntExtra("SelectedMaxMiles", 0);
            filters.durationSortState = data.getIntExtra("SelectedMinDepartureTime", 0);
            filters.durationDownSortState = data.getIntExtra("SelectedMaxDepartureTime", 0);
            filters.priceSortState = data.getIntExtra("SelectedMinDepartureReturnTime", 0);
            filters.priceDownSortState = data.getIntExtra("SelectedMaxDepartureReturnTime", 0);
            filters.stopsFilterState = data.getIntExtra("SelectedMinArrivalTime", 0);
            filters.airlineFilterState = data.getIntExtra("SelectedMaxArrivalTime", 0);
            filters.milesSortState = data.getIntExtra("SelectedMinArrivalReturnTime", 0);
            filters.milesDownSortState = data.getIntExtra("SelectedMaxArrivalReturnTime", 0);
            filters.timeFilterState = data.getIntExtra("SelectedMinLayoverTime", 0);
            filters.durationFilterState = data.getIntExtra("SelectedMaxLayoverTime", 0);

            filters.nonStopOnly = data.getBooleanExtra("CheckZeroMiles", false);
            filters.allFlightsShown = data.getBooleanExtra("AgentCommission", false);


            // non-stop selection only: switch to the non-stop tab
            if (filters.stopsFilterText.equals("0,")) {
                filters.airlineFilterText = "";

                // When onStopsTabClicked returns true, the method returns here and the adapter
                // filter below is skipped.
                if (filters.onStopsTabClicked(1, findViewById(R.id.txt_resultfiltertab_nonstop)))
                    return;

            } else if (!filters.stopsFilterText.isEmpty() || !filters.nonStopOnly) {

                // All filter tab check
                if (filters.onStopsTabClicked(0, findViewById(R.id.txt_resultfiltertab_allflights)))
                    return;

            } else {

                // Miles tab check
                if (filters.onStopsTabClicked(2, findViewById(R.id.txt_resultfiltertab_flightsmiles)))
                    return;
            }

            // apply the selected filters to the result list
            adapter.getFilter().filter("FlightsFilter");

        } else if (resultCode == RESULT_OK && requestCode == 101) {

            // Closes this screen when the itinerary screen reports SUCCESS, or when the role
            // string contains "Agent" as a case-sensitive substring.
            if (data.getStringExtra("ErrorType").equals(CommonUtils.ResultStatus.SUCCESS.toString()) || session.getUserRole().contains("Agent")) {
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
        // A custom transition is applied and finish is called explicitly after the default back
        // handling.
        overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
        finish();

    }

    @Override
    public void onResume() {

        super.onResume();
        // Re-enables item clicks that a long press disabled, for example after returning from
        // another screen.
        longPressed = false;

    }
}
