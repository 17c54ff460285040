/*
 * Shows domestic round-trip flight search results as two lists, onward and return, from which the
 * user picks one flight each before going on to booking. onCreate lays out the views, builds the
 * fare summary and filter controller, then reads the search from the launching intent and starts
 * it. A background task turns the search into JSON, an ApiRequest sends it, and
 * handleSearchResponse either binds both lists or shows the error panel. Selected indices,
 * adapters, the fare view, the filter controller and the agent flag live in static fields that
 * instance and static methods share, and releaseResources resets them in onDestroy. The filter
 * screen (request 100) and the itinerary screen (request 101) report back through
 * onActivityResult.
 */
package com.elvirel.Activity.Flights;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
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
import com.elvirel.Adapter.Airlines.ItineraryAdapter;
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
import com.elvirel.flights.filter.RoundTripFareView;
import com.elvirel.flights.filter.RoundTripFilterController;
import com.designtool.floatingbutton.FloatingActionButton;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Acts as its own click, item-click and item-long-click listener, so onClick, onItemClick and
 * onItemLongClick dispatch on view or RecyclerView ids.
 */
public class RoundTripDomesticResultActivity extends AppCompatActivity implements View.OnClickListener, ItemClickSupport.OnItemClickListener, ItemClickSupport.OnItemLongClickListener {

    /**
     * Static, so the static helpers and the fare view calls can reach the lists without an
     * activity reference; they are assigned in initViews.
     */
    public static RecyclerView onwardsRecycler, returnRecycler;
    /**
     * Created in bindItineraries; openItinerary reads their visibleFlights at the selected
     * indices, so those lists and indices must stay in step.
     */
    public static ItineraryAdapter onwardsAdapter, returnAdapter;
    /**
     * Filter data from the last successful response, replaced on every successful search.
     */
    public static ResponseFlights.FlightsFilter searchFilter;
    /**
     * Built in initViews; bindItineraries fills its fares and combined itineraries, and
     * openItinerary reads its displayed total and cut amount.
     */
    public static RoundTripFareView priceSummary;
    /**
     * Combined-fare itineraries from the response; bindItineraries reads index 0 for onward and
     * index 1 for return, which is why handleSearchResponse demands more than one entry.
     */
    public static List<ResponseFlights.ItinearyDetailsList> combineItineraries;
    /**
     * Positions of the chosen onward and return rows; seeded from the server's minimum-price
     * indices and updated on item clicks.
     */
    public static int onwardSelectedIndex = 0, returnSelectedIndex = 0;
    public static RoundTripFilterController filterController;
    /**
     * agentLogin is set while the request is built and stays set until releaseResources;
     * itemSelectionLocked blocks row selection after a long click until onResume.
     */
    public static boolean agentLogin = false, itemSelectionLocked = false;

    private static final String LOG_TAG = "RoundTripDomesticResultActivity";
    /**
     * Holds this activity so the static showResults and showError can cast it back and find views;
     * set first in initViews.
     */
    private static Context appContext;

    /**
     * Kept so releaseResources can cancel the JSON-building task if the screen closes first.
     */
    private AsyncTask<String, String, String> searchAsyncTask = null;
    /**
     * Passenger counts are copied from the intent for the subtitle and forwarded to the itinerary
     * screen; currencyId comes from the response.
     */
    private int adultCount, childCount, infantCount, currencyId;

    private Date onwardDate, returnDate;

    /**
     * Trimmed origin and destination details and loyalty program ids taken from the intent, plus
     * trackId and requestId taken from the response; all are passed on when booking.
     */
    private String originCity = "", destinationCity = "", originCountry = "", destinationCountry = "", originIata = "",
            destinationIata = "", programId = "", tierId = "", trackId = "", requestId = "";
    /**
     * Fare the summary shows first: the total initial price, or the discounted total when the
     * discount applies; sent to the itinerary screen as LowestPrice.
     */
    private int lowestPrice = 0;
    /**
     * Per-airline track ids from the combined response; openItinerary searches it by the onward
     * carrier code for a combined fare.
     */
    private List<ResponseFlights.TrackIdListObj> trackIds;

    private AppPreferences userSession;
    private RequestManager apiClient;
    private DatabaseHelper apiContext;
    /**
     * The live API call; its canceled flag lets late callbacks be dropped once releaseResources
     * cancels it.
     */
    private ApiRequest searchTask;
    private FloatingActionButton filterButton;

    /**
     * Static so code holding no activity reference can switch from the error panel back to the
     * list and booking bar; it depends on appContext being set.
     */
    public static void showResults() {

        ((Activity)appContext).findViewById(R.id.layout_error).setVisibility(View.GONE);
        ((Activity)appContext).findViewById(R.id.li_resultroundtripdomestic_list).setVisibility(View.VISIBLE);
        ((Activity)appContext).findViewById(R.id.rl_resultroundtripdomestic_book).setVisibility(View.VISIBLE);
    }

    /**
     * Shows a cashback banner only for a positive amount; for zero or less the banner is left as
     * the layout has it.
     */
    private void showCashbackOffer(double elvirelPoints) {

        if (elvirelPoints > 0) {

            TextView promoMessage = (TextView) findViewById(R.id.txt_resultfiltertab_offer);
            // The number is formatted by CommonUtils and prefixed with the user's currency symbol,
            // so 250.0 points read as the symbol plus the formatted 250.
            String cashbackPoints = CommonUtils.formatAmount(String.valueOf(elvirelPoints));
            promoMessage.setText("Get a minimum of " +userSession.getUserCurrencySymbol() + cashbackPoints + " cashback on these flights");
            promoMessage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the search JSON off the main thread, then sends it from onPostExecute; the callbacks
     * route the result to handleSearchResponse or showSearchResult.
     */
    private void startSearch(final Intent intent, final Airports origin, final Airports destination) {

        searchAsyncTask = new AsyncTask<String, String, String>() {

            // Returns the JSON body, or null if any step throws, which onPostExecute turns into a
            // FAILED status.
            @Override
            protected String doInBackground(String... params) {

                String request = null;
                RecentAirportStore recentAirportStore;

                try {

                    // Stores the origin and destination pair as a recent search before the request
                    // is built.
                    recentAirportStore = new RecentAirportStore(apiContext);
                    recentAirportStore.saveRecent(origin, destination);

                    // Two legs in order: origin to destination on the onward date, then the
                    // reverse on the return date; the response is read assuming this order.
                    List<RequestFlights.FlightsOriginDestination> originDestinations = new ArrayList<>();

                    RequestFlights.FlightsOriginDestination flightsOriginDestination = new RequestFlights().new FlightsOriginDestination();
                    flightsOriginDestination.setorigin(originIata);
                    flightsOriginDestination.setdestination(destinationIata);
                    flightsOriginDestination.settravelDate(CommonUtils.formatUsDate(onwardDate));
                    originDestinations.add(flightsOriginDestination);

                    RequestFlights.FlightsOriginDestination flightsReturnOriginDestination = new RequestFlights().new FlightsOriginDestination();
                    flightsReturnOriginDestination.setorigin(destinationIata);
                    flightsReturnOriginDestination.setdestination(originIata);
                    flightsReturnOriginDestination.settravelDate(CommonUtils.formatUsDate(returnDate));
                    originDestinations.add(flightsReturnOriginDestination);

                    // A single loyalty program entry built from the intent's program and tier ids
                    // and names.
                    List<RequestFlights.FlightsFPPrograms> airlineCategoryId = new ArrayList<>();

                    RequestFlights.FlightsFPPrograms flightsFPPrograms = new RequestFlights().new FlightsFPPrograms();
                    flightsFPPrograms.setProgramId(programId);
                    flightsFPPrograms.setProgramName(intent.getExtras().getString("ProgramName"));
                    flightsFPPrograms.setTierId(tierId);
                    flightsFPPrograms.setTierName(intent.getExtras().getString("TierName"));
                    airlineCategoryId.add(flightsFPPrograms);

                    RequestFlights requestFlights = new RequestFlights();
                    requestFlights.setAdults(intent.getExtras().getInt("adults"));
                    requestFlights.setChilds(intent.getExtras().getInt("childs"));
                    requestFlights.setInfants(intent.getExtras().getInt("infants"));
                    requestFlights.setClassType(intent.getExtras().getString("classType"));
                    // Trip type R marks a round trip; the request is not a refresh and carries the
                    // device token and the user's currency.
                    requestFlights.setTripType("R");
                    requestFlights.setIsRefreshed(false);
                    requestFlights.setDeviceType(1);
                    requestFlights.setDeviceRegId(userSession.getDeviceToken());
                    requestFlights.setCurrency(userSession.getUserCurrency());
                    requestFlights.setOriginDestinations(originDestinations);
                    requestFlights.setFFPPrograms(airlineCategoryId);

                    // Airline preference and search count objects are sent as fresh, empty
                    // instances rather than left out.
                    requestFlights.setAirlinePrefs(new RequestFlights().new AirlinePrefsObj());
                    requestFlights.setAirlineSearchCountData(new RequestFlights().new AirlineSearchCountDataObj());

                    Gson gson;
                    String userRoles = userSession.getUserRole();
                    // Roles are comma separated; each is compared case-insensitively with Agent,
                    // and the first match sets agentLogin and ends the loop.
                    String[] roles = userRoles.split(",");

                    if (roles.length > 0) {

                        for (int i = 0; i < roles.length; i++) {

                            if (roles[i].toLowerCase().equals("Agent".toLowerCase())) {

                                agentLogin = true;
                                break;
                            }
                        }

                    } else if (userRoles.toLowerCase().equals("Agent".toLowerCase())) {
                        agentLogin = true;
                    }

                    // serializeNulls keeps null fields in the JSON as explicit nulls instead of
                    // dropping them.
                    gson = new GsonBuilder().serializeNulls().create();
                    request = gson.toJson(requestFlights);

                } catch (Exception e) {
                    e.printStackTrace();
                }

                return request;
            }

            @Override
            protected void onPostExecute(String request) {
                // Runs on the main thread, so the null check and the ApiRequest setup happen
                // there.
                super.onPostExecute(request);

                if (request == null) {
                    showSearchResult(CommonUtils.ResultStatus.FAILED.toString());
                    return;
                }

                // The JSON goes to the api/search path with the user's auth token, and the reply
                // is mapped to ResponseRoundTrip.
                searchTask = new ApiRequest("api/search", userSession.getUserAuthToken(), request, apiClient,
                        LOG_TAG, ResponseRoundTrip.class, new ApiCallback() {

                    @Override
                    public void onSuccess(final Object response) {

                        // Once releaseResources has canceled the request, a late success is
                        // dropped instead of touching a closed screen.
                        if (!searchTask.isCanceled()) {

                            // The result is moved onto the main thread because
                            // handleSearchResponse changes views.
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {

                                    handleSearchResponse(response);
                                }
                            });
                        }
                    }

                    @Override
                    public void onError(final CommonUtils.ResultStatus errorStatus) {

                        // Errors after cancellation are ignored as well; otherwise the status name
                        // is shown as an error panel on the main thread.
                        if (!searchTask.isCanceled()) {

                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {

                                    showSearchResult(errorStatus.toString());
                                }
                            });
                        }
                    }
                });
            }
        };

        // From Honeycomb on, the thread pool executor lets this task run alongside other
        // AsyncTasks instead of waiting in the default serial queue.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            searchAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            searchAsyncTask.execute();
        }
    }

    /**
     * Binds the lists only when the onward, return and combined responses are all present, onward
     * and return each have a group, the combined list has at least two groups, and the first group
     * of each has items; any gap gives NO_DATA.
     */
    private void handleSearchResponse(Object response) {

        ResponseRoundTrip responseRoundTrip;

        responseRoundTrip = (ResponseRoundTrip) response;

        if (responseRoundTrip.getOneWayAvailabilityResponse() != null
                && responseRoundTrip.getRoundAvailabilityResponse() != null
                && responseRoundTrip.getCombineAvailabilityResponse() != null
                && responseRoundTrip.getOneWayAvailabilityResponse().getItinearyDetails().size() > 0
                && responseRoundTrip.getRoundAvailabilityResponse().getItinearyDetails().size() > 0
                && responseRoundTrip.getCombineAvailabilityResponse().getItinearyDetails().size() > 1) {

            if (responseRoundTrip.getOneWayAvailabilityResponse().getItinearyDetails().get(0).getItems().size() > 0
                    && responseRoundTrip.getRoundAvailabilityResponse().getItinearyDetails().get(0).getItems().size() > 0
                    && responseRoundTrip.getCombineAvailabilityResponse().getItinearyDetails().get(0).getItems().size() > 0
                    && responseRoundTrip.getCombineAvailabilityResponse().getItinearyDetails().get(1).getItems().size() > 0) {

                // Without initial minimum-price data there are no starting indices or totals to
                // show, so this case also counts as NO_DATA.
                if (responseRoundTrip.getInitialMinPriceData() != null) {

                    // The cashback figure adds the points on the first onward item and the first
                    // return item, e.g. 120 plus 80 gives a banner for 200.
                    double onwardElvirelPoints = responseRoundTrip.getOneWayAvailabilityResponse().getItinearyDetails().get(0).
                            getItems().get(0).getElvirelPoints();
                    double returnElvirelPoints = responseRoundTrip.getRoundAvailabilityResponse().getItinearyDetails().get(0).
                            getItems().get(0).getElvirelPoints();
                    requestId = responseRoundTrip.getRequestId();
                    currencyId = responseRoundTrip.getCurrencyId();
                    trackId = responseRoundTrip.getOneWayAvailabilityResponse().getTrackId();
                    trackIds = responseRoundTrip.getCombineAvailabilityResponse().getTrackIdList();
                    searchFilter = responseRoundTrip.getSearchFilter();
                    combineItineraries = responseRoundTrip.getCombineAvailabilityResponse().getItinearyDetails();

                    showCashbackOffer(onwardElvirelPoints + returnElvirelPoints);
                    // Success is shown before the adapters are set, which also wires the click
                    // listeners and scroll listeners onto the lists.
                    showSearchResult(CommonUtils.ResultStatus.SUCCESS.toString());
                    bindItineraries(responseRoundTrip.getOneWayAvailabilityResponse().getItinearyDetails().get(0).getItems(),
                            responseRoundTrip.getRoundAvailabilityResponse().getItinearyDetails().get(0).getItems(),
                            responseRoundTrip.getInitialMinPriceData());

                } else {

                    showSearchResult(CommonUtils.ResultStatus.NO_DATA.toString());
                }
            } else {

                showSearchResult(CommonUtils.ResultStatus.NO_DATA.toString());
            }
        } else {

            showSearchResult(CommonUtils.ResultStatus.NO_DATA.toString());
        }
    }

    /**
     * Seeds the selection from the server's cheapest indices, derives miles, upgrades, benefits
     * and agent commission for those two rows, fills the fare summary, then attaches fresh
     * adapters to both lists.
     */
    private void bindItineraries(List<ResponseFlights.FlightsItinearyIntems> onwardItineraire,
                                 List<ResponseFlights.FlightsItinearyIntems> returnItineraire, ResponseRoundTrip.TripInitial roundInitial) {

        double onwardMilesCount = 0, returnMilesCount = 0, agentCommission = 0, agentOnwardCommission = 0, agentReturnCommission = 0;
        // No-upgrades and no-benefits texts are defaults, kept when a row has no airline program
        // entry.
        String onwardUpgrades = getResources().getString(R.string.ff_milesdetails_noupgrades);
        String onwardBenefits = getResources().getString(R.string.ff_milesdetails_nobenefits);
        String returnUpgrades = getResources().getString(R.string.ff_milesdetails_noupgrades);
        String returnBenefits = getResources().getString(R.string.ff_milesdetails_nobenefits);

        onwardSelectedIndex = roundInitial.getOnwardMinPriceIndex();
        returnSelectedIndex = roundInitial.getReturnMinPriceIndex();

        // Miles come from the first program's first mile value, or 0 if that program lists none;
        // upgrade and benefit texts come from the same program.
        if (onwardItineraire.get(onwardSelectedIndex).getMiles().getAprg().size() > 0) {

            onwardMilesCount = onwardItineraire.get(onwardSelectedIndex).getMiles().getAprg().get(0).getMi().size() > 0
                    ? onwardItineraire.get(onwardSelectedIndex).getMiles().getAprg().get(0).getMi().get(0).getVal() : 0;
            onwardUpgrades = priceSummary.describeUpgrades(onwardItineraire.get(onwardSelectedIndex).getMiles().getAprg().get(0).getupgrades());
            onwardBenefits = priceSummary.describeBenefits(onwardItineraire.get(onwardSelectedIndex).getMiles().getAprg().get(0).getbenefits());
        }

        if (returnItineraire.get(returnSelectedIndex).getMiles().getAprg().size() > 0) {

            returnMilesCount = returnItineraire.get(returnSelectedIndex).getMiles().getAprg().get(0).getMi().size() > 0
                    ? returnItineraire.get(returnSelectedIndex).getMiles().getAprg().get(0).getMi().get(0).getVal() : 0;
            returnUpgrades = priceSummary.describeUpgrades(returnItineraire.get(returnSelectedIndex).getMiles().getAprg().get(0).getupgrades());
            returnBenefits = priceSummary.describeBenefits(returnItineraire.get(returnSelectedIndex).getMiles().getAprg().get(0).getbenefits());
        }

        // Commission is only summed for agents, and each leg only counts when it has passenger
        // fare details, e.g. 150 onward plus 0 return gives 150.
        if (agentLogin) {

            if (onwardItineraire.get(onwardSelectedIndex).getFareDescription().getPaxFareDetails().size() > 0) {
                agentOnwardCommission = onwardItineraire.get(onwardSelectedIndex).getFareDescription().getElvirelAgentCommissionOnFlight();
            }

            if (returnItineraire.get(returnSelectedIndex).getFareDescription().getPaxFareDetails().size() > 0) {
                agentReturnCommission = returnItineraire.get(returnSelectedIndex).getFareDescription().getElvirelAgentCommissionOnFlight();
            }

            agentCommission = agentOnwardCommission + agentReturnCommission;
        }

        // Without a discount the summary gets 0 as its first amount and the initial total as the
        // price; with one it gets the initial total as first amount and the discounted total as
        // price.
        if (!roundInitial.getIsDiscountApplicableToMinPrice()) {

            lowestPrice = roundInitial.getTotalInitialPrice();
            priceSummary.showFares(0, roundInitial.getTotalInitialPrice(), onwardMilesCount
                    + returnMilesCount, agentCommission, agentLogin, onwardUpgrades, onwardBenefits, returnUpgrades, returnBenefits);

        } else if (roundInitial.getIsDiscountApplicableToMinPrice()) {

            // Only when both chosen rows lack an api provider are the combined itineraries at the
            // server's combine indices stored on the fare summary for booking.
            if ((onwardItineraire.get(onwardSelectedIndex).getApiProvider() == null
                    && returnItineraire.get(returnSelectedIndex).getApiProvider() == null)) {

                priceSummary.onwardItinerary = combineItineraries.get(0).getItems().get(roundInitial.getCombineOnwardIndex());
                priceSummary.returnItinerary = combineItineraries.get(1).getItems().get(roundInitial.getCombineReturnIndex());
            }

            lowestPrice = roundInitial.getTotalDiscountedPrice();
            priceSummary.showFares(roundInitial.getTotalInitialPrice(), roundInitial.getTotalDiscountedPrice(),
                    onwardMilesCount + returnMilesCount, agentCommission, agentLogin, onwardUpgrades, onwardBenefits, returnUpgrades, returnBenefits);
        }

        // Each adapter gets its starting index and a side label, OneWay or Return, plus the agent
        // flag and program ids.
        onwardsAdapter = new ItineraryAdapter(this, onwardItineraire, onwardSelectedIndex, "OneWay", agentLogin, programId, tierId, userSession);
        returnAdapter = new ItineraryAdapter(this, returnItineraire, returnSelectedIndex, "Return", agentLogin, programId, tierId, userSession);

        // Each list needs its own layout manager; a RecyclerView cannot share one with another.
        RecyclerView.LayoutManager onwardLayoutManager = new LinearLayoutManager(this);
        RecyclerView.LayoutManager returnLayoutManager = new LinearLayoutManager(this);

        ((LinearLayoutManager) onwardLayoutManager).setOrientation(LinearLayoutManager.VERTICAL);
        ((LinearLayoutManager) returnLayoutManager).setOrientation(LinearLayoutManager.VERTICAL);

        onwardsRecycler.setLayoutManager(onwardLayoutManager);
        returnRecycler.setLayoutManager(returnLayoutManager);
        onwardsRecycler.setItemAnimator(new DefaultItemAnimator());
        returnRecycler.setItemAnimator(new DefaultItemAnimator());
        onwardsRecycler.setAdapter(onwardsAdapter);
        returnRecycler.setAdapter(returnAdapter);
    }

    /**
     * Clears the default layout and stops the filter controller's progress before showing either
     * the results or the error for the status name.
     */
    private void showSearchResult(String resultType) {

        hideDefaultLayout();
        filterController.finishProgress();

        try {

            if (resultType.equals(CommonUtils.ResultStatus.SUCCESS.toString())) {

                findViewById(R.id.rl_resultroundtripdomestic_book).setVisibility(View.VISIBLE);
                findViewById(R.id.li_resultroundtripdomestic_upgradebenebit).setVisibility(View.VISIBLE);
                findViewById(R.id.li_resultroundtripdomestic_list).setVisibility(View.VISIBLE);
                // Listeners are wired only after a successful search, so tabs and buttons do
                // nothing while loading or after an error.
                setClickListeners();

            } else {
                showError(resultType);
            }

        } catch (Exception e) {
            e.printStackTrace();
            showError(CommonUtils.ResultStatus.FAILED.toString());
        }
    }

    /**
     * Maps a status name to an icon and message, hides the retry button, list and booking bar, and
     * shows the error panel; names not listed, such as FAILED, get the generic message.
     */
    public static void showError(String resultType) {

        int message;

        ImageView errorImage = (ImageView)((Activity)appContext).findViewById(R.id.img_error_icon);
        View retryButton = ((Activity)appContext).findViewById(R.id.btn_error_retry);
        retryButton.setVisibility(View.GONE);

        if (resultType.equals(CommonUtils.ResultStatus.CONNECTION.toString())) {

            errorImage.setImageResource(R.drawable.ic_error_internet);
            message = R.string.error_connection;

        } else if (resultType.equals(CommonUtils.ResultStatus.NO_DATA.toString())) {

            errorImage.setImageResource(R.drawable.ic_error_flight);
            message = R.string.error_flights;

        } else if (resultType.equals(CommonUtils.ResultStatus.TIME_OUT.toString())) {

            errorImage.setImageResource(R.drawable.ic_error);
            message = R.string.error_timeout;

        } else if (resultType.equals(CommonUtils.ResultStatus.AUTH_ERROR.toString())) {

            errorImage.setImageResource(R.drawable.ic_error);
            message = R.string.error_auth;

        } else if (resultType.equals(CommonUtils.ResultStatus.NO_FILTER_DATA.toString())) {

            errorImage.setImageResource(R.drawable.ic_error_filter);
            message = R.string.error_filter_flights;

        } else {

            errorImage.setImageResource(R.drawable.ic_error);
            message = R.string.error_null;
        }

        ((Activity)appContext).findViewById(R.id.li_resultroundtripdomestic_list).setVisibility(View.GONE);
        ((Activity)appContext).findViewById(R.id.rl_resultroundtripdomestic_book).setVisibility(View.GONE);
        ((TextView)((Activity)appContext).findViewById(R.id.txt_error_message)).setText(((Activity)appContext).getResources().getString(message));
        ((Activity)appContext).findViewById(R.id.layout_error).setVisibility(View.VISIBLE);
    }

    /**
     * Steps are ordered so that appContext, the fare view and the filter controller exist before
     * readIntentExtras starts the search whose callbacks use them; any exception is only logged.
     */
    private void initViews() {

        try {

            appContext = this;

            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            ElvirelApplication elvirelApplication = (ElvirelApplication) getApplication();
            userSession = elvirelApplication.getPreferences();
            apiClient = elvirelApplication.getCacheDatabase();
            apiContext = elvirelApplication.getDatabase();

            priceSummary = new RoundTripFareView(this, userSession);
            filterController = new RoundTripFilterController(this, userSession);
            // The filter bar starts on the all-flights tab with price sort icons, placeholder rows
            // and a running progress indicator until a result arrives.
            filterController.selectAllFlightsTab();
            filterController.showPriceSortIcons();
            filterController.addPlaceholderRows();
            filterController.startProgress();

            onwardsRecycler = (RecyclerView) findViewById(R.id.recyvw_resultroundtripdomestic_onwards);
            returnRecycler = (RecyclerView) findViewById(R.id.recyvw_resultroundtripdomestic_return);
            filterButton = (FloatingActionButton) findViewById(R.id.flbtn_resultroundtripdomestic_filter);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the search from the intent, writes the toolbar and starts the search; if the intent is
     * null nothing starts, and any exception is only logged.
     */
    private void readIntentExtras() {

        try {

            String subtitle = "";
            Intent intent = getIntent();

            if (intent != null) {

                Airports origin = (Airports) intent.getSerializableExtra("origin");
                Airports destination = (Airports) intent.getSerializableExtra("destination");

                onwardDate = (Date) intent.getExtras().get("travelDateOnward");
                returnDate = (Date) intent.getExtras().get("travelDateReturn");

                adultCount = intent.getExtras().getInt("adults");
                childCount = intent.getExtras().getInt("childs");
                infantCount = intent.getExtras().getInt("infants");

                // Subtitle example: 2 adults, 1 child and no infants give the two month-dates then
                // " | 2 Adults, 1 Child"; adults always appear, children and infants only above
                // zero.
                subtitle = CommonUtils.toCalendar(onwardDate).getMonthDate() + " - " + CommonUtils.toCalendar(returnDate).getMonthDate() + " | ";

                if (adultCount > 1) {
                    subtitle += String.valueOf(adultCount + " Adults");
                } else {
                    subtitle += String.valueOf(adultCount + " Adult");
                }


                if (childCount > 1) {
                    subtitle += ", " + String.valueOf(childCount + " Children");
                } else if (childCount == 1) {
                    subtitle += ", " + String.valueOf(childCount + " Child");
                }


                if (infantCount > 1) {
                    subtitle += ", " + String.valueOf(infantCount + " Infants");
                } else if (infantCount == 1) {
                    subtitle += ", " + String.valueOf(infantCount + " Infant");
                }


                // Stored values are trimmed, while the toolbar below shows the IATA codes as
                // received.
                originCountry = origin.getCountry().trim();
                originCity = origin.getCity().trim();
                originIata = origin.getIata().trim();
                destinationCountry = destination.getCountry().trim();
                destinationCity = destination.getCity().trim();
                destinationIata = destination.getIata().trim();
                programId = intent.getExtras().getString("ProgramId");
                tierId = intent.getExtras().getString("TierId");
                ((TextView) findViewById(R.id.txt_toolbarreturn_departure)).setText(origin.getIata());
                ((TextView) findViewById(R.id.txt_toolbarreturn_destination)).setText(destination.getIata());
                ((TextView) findViewById(R.id.txt_toolbarreturn_subtitle)).setText(subtitle);

                // Started last so the fields the background task reads are already set.
                startSearch(intent, origin, destination);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wires the filter tabs, both sets of sort tabs, booking, upgrade and benefit rows and the
     * filter button to onClick, then the list decorations, item clicks and scroll listeners.
     */
    private void setClickListeners() {

        findViewById(R.id.txt_resultfiltertab_allflights).setOnClickListener(this);
        findViewById(R.id.txt_resultfiltertab_nonstop).setOnClickListener(this);
        findViewById(R.id.txt_resultfiltertab_flightsmiles).setOnClickListener(this);

        findViewById(R.id.rl_roundtriponwards_departure_tab).setOnClickListener(this);
        findViewById(R.id.rl_roundtriponwards_duration_tab).setOnClickListener(this);
        findViewById(R.id.rl_roundtriponwards_price_tab).setOnClickListener(this);
        findViewById(R.id.rl_roundtriponwards_miles_tab).setOnClickListener(this);

        findViewById(R.id.rl_roundtripreturn_departure_tab).setOnClickListener(this);
        findViewById(R.id.rl_roundtripreturn_duration_tab).setOnClickListener(this);
        findViewById(R.id.rl_roundtripreturn_price_tab).setOnClickListener(this);
        findViewById(R.id.rl_roundtripreturn_miles_tab).setOnClickListener(this);

        findViewById(R.id.btn_resultroundtripdomestic_book).setOnClickListener(this);
        findViewById(R.id.rl_resultroundtripdomestic_upgradeoneway).setOnClickListener(this);
        findViewById(R.id.rl_resultroundtripdomestic_benefitsoneway).setOnClickListener(this);
        findViewById(R.id.rl_resultroundtripdomestic_upgradereturn).setOnClickListener(this);
        findViewById(R.id.rl_resultroundtripdomestic_benefitsreturn).setOnClickListener(this);

        findViewById(R.id.flbtn_resultroundtripdomestic_filter).setOnClickListener(this);

        // Both lists use the same spacing decoration with a negative dimension on one side.
        onwardsRecycler.addItemDecoration(new SpacingItemDecoration(appContext, 0, 0, 0, R.dimen.width_height_minus_15));
        returnRecycler.addItemDecoration(new SpacingItemDecoration(appContext, 0, 0, 0, R.dimen.width_height_minus_15));

        // Both lists report taps and long presses to this activity, which tells them apart by
        // RecyclerView id.
        ItemClickSupport.addTo(onwardsRecycler).setOnItemClickListener(this).
                setOnItemLongClickListener(this);
        ItemClickSupport.addTo(returnRecycler).setOnItemClickListener(this).
                setOnItemLongClickListener(this);

        // On each scroll state change the filter button is tied to the list being scrolled.
        onwardsRecycler.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                filterButton.attachToRecyclerView(onwardsRecycler);
            }
        });

        returnRecycler.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                filterButton.attachToRecyclerView(returnRecycler);
            }
        });

        // The tooltip is scheduled after the lists are wired.
        showFilterTooltip();

    }

    /**
     * Waits 500 ms so the return list has laid out rows, then points a showcase at the miles view
     * of its first visible row.
     */
    private void showFilterTooltip() {

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {

                try {

                    // If no row exists yet, getChildAt returns null and the exception is caught,
                    // so the tooltip is just skipped.
                    View milesTab = returnRecycler.getChildAt(0).findViewById(R.id.txt_resultroundtrip_miles);

                    if (milesTab != null) {

                        ViewTarget viewTarget = new ViewTarget(milesTab);
                        // The single-shot id makes the showcase library show this tooltip only
                        // once for that id.
                        new ShowcaseView.Builder(RoundTripDomesticResultActivity.this).withNewStyleShowcase()
                                .setTarget(viewTarget)
                                .setContentTitle(getResources().getString(R.string.error_tooltip_miles_title))
                                .setContentText(getResources().getString(R.string.error_tooltip_miles))
                                .setStyle(R.style.CustomShowcaseTheme)
                                .singleShot(2000)
                                .build();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 500);
    }

    /**
     * Removes all child views of the default layout and then hides it.
     */
    private void hideDefaultLayout() {

        ((LinearLayout)findViewById(R.id.li_resultroundtripdomestic_default)).removeAllViews();
        findViewById(R.id.li_resultroundtripdomestic_default).setVisibility(View.GONE);
    }

    /**
     * Opens the filter screen with the controller's current settings under fixed keys;
     * onActivityResult reads the same keys back for request 100.
     */
    private void openFilter() {

        Intent intent = new Intent(this, FilterResultRoundTripActivity.class);

        intent.putExtra("SelectedNonStops", filterController.onwardSortAttr);
        intent.putExtra("SelectedFFAllinace", filterController.sortDirectionAttr);
        intent.putExtra("SelectedAirlines", filterController.onwardPriceAttr);
        intent.putExtra("SelectedAircraft", filterController.returnPriceAttr);
        intent.putExtra("SelectedMinPrice", filterController.selectedMinPrice);
        intent.putExtra("SelectedMaxPrice", filterController.selectedMaxPrice);
        intent.putExtra("SelectedMinMiles", filterController.selectedMinMiles);
        intent.putExtra("SelectedMaxMiles", filterController.selectedMaxMiles);
        intent.putExtra("SelectedMinDepartureTime", filterController.selectedMinDepartureTime);
        intent.putExtra("SelectedMaxDepartureTime", filterController.selectedMaxDepartureTime);
        intent.putExtra("SelectedMinDepartureReturnTime", filterController.selectedMinDepartureReturnTime);
        intent.putExtra("SelectedMaxDepartureReturnTime", filterController.selectedMaxDepartureReturnTime);
        intent.putExtra("SelectedMinArrivalTime", filterController.selectedMinArrivalTime);
        intent.putExtra("SelectedMaxArrivalTime", filterController.selectedMaxArrivalTime);
        intent.putExtra("SelectedMinArrivalReturnTime", filterController.selectedMinArrivalReturnTime);
        intent.putExtra("SelectedMaxArrivalReturnTime", filterController.selectedMaxArrivalReturnTime);
        intent.putExtra("SelectedMinLayoverTime", filterController.selectedMinLayoverTime);
        intent.putExtra("SelectedMaxLayoverTime", filterController.selectedMaxLayoverTime);
        intent.putExtra("CheckZeroMiles", filterController.nonStopOnly);
        intent.putExtra("AgentLogin", agentLogin);
        intent.putExtra("AgentCommission", filterController.allFlightsSelected);
        intent.putExtra("Activity", "RoundTripDomesticResultActivity");

        // Request code 100 is the one onActivityResult treats as a filter result.
        startActivityForResult(intent, 100);
        overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
    }

    /**
     * Checks the chosen onward and return rows, decides whether they book as a combined fare, and
     * opens the itinerary screen, or shows the overlap alert when the return leaves before the
     * onward arrives.
     */
    private void openItinerary() {

        runOnUiThread(new Runnable() {

            @Override
            public void run() {

                Date date1 = null, date2 = null;
                boolean flightsValid = true;
                String fareType = "N", trackIdList = trackId;
                Intent intent;

                // Rows are taken from each adapter's visibleFlights at the selected indices.
                final ResponseFlights.FlightsItinearyIntems Onwardflights = onwardsAdapter.visibleFlights.get(onwardSelectedIndex);
                final ResponseFlights.FlightsItinearyIntems Returnflights = returnAdapter.visibleFlights.get(returnSelectedIndex);
                ResponseFlights.FlightsItinearyIntems combineOnwardFlights = null, combineReturnFlights = null;

                try {

                    // The onward arrival is the last segment's arrival; the return departure is
                    // the first segment's departure.
                    int indexE = Onwardflights.getFlightDetails().size();

                    if (Onwardflights.getApiProvider() != null) {
                        // With an api provider, times use a T separator that is replaced by a
                        // space so the "yyyy-MM-dd HH:mm:ss" pattern parses; without one,
                        // "dd/MM/yyyy HH:mm" is used.
                        date1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(Onwardflights.getFlightDetails().get(indexE - 1).getArrivalDateTime().replaceAll("T", " "));
                    } else {
                        date1 = new SimpleDateFormat("dd/MM/yyyy HH:mm").parse(Onwardflights.getFlightDetails().get(indexE - 1).getArrivalDateTime());
                    }

                    if (Returnflights.getApiProvider() != null) {
                        date2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(Returnflights.getFlightDetails().get(0).getDepartureDateTime().replaceAll("T", " "));
                    } else {
                        date2 = new SimpleDateFormat("dd/MM/yyyy HH:mm").parse(Returnflights.getFlightDetails().get(0).getDepartureDateTime());
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The return flight must not depart before the onward flight arrives
                if (date1 != null && date2 != null && date2.before(date1)) {
                    flightsValid = false;
                }

                // flightsValid now switches meaning: past this point it says whether a combined
                // fare applies, sent as CheckCombineFlights.
                if (flightsValid) {

                    // A combined fare needs a shown total below the cut amount and the same
                    // carrier on both first segments, e.g. 9000 against 10000 with matching
                    // carrier codes.
                    if (RoundTripDomesticResultActivity.priceSummary.displayedTotal < RoundTripDomesticResultActivity.priceSummary.displayedCutAmount
                            && Onwardflights.getFlightDetails().get(0).getCarrierCode().equals(Returnflights.getFlightDetails().get(0).getCarrierCode())) {

                        fareType = "Y";
                        flightsValid = true;

                        // Without an api provider on either row, the combined fare needs a track
                        // id for the onward carrier; the loop takes the first match.
                        if (Onwardflights.getApiProvider() == null && Returnflights.getApiProvider() == null) {

                            int s = 0;
                            for (s = 0; s < trackIds.size(); s++) {

                                if (Onwardflights.getFlightDetails().get(0).getCarrierCode().equals(trackIds.get(s).getAirlineId())) {

                                    trackIdList = trackIds.get(s).getTrackId();

                                    // The combined itineraries stored by bindItineraries are used
                                    // if both are set; otherwise the combined fare is dropped.
                                    if (priceSummary.onwardItinerary != null && priceSummary.returnItinerary != null) {

                                        combineOnwardFlights = priceSummary.onwardItinerary;
                                        combineReturnFlights = priceSummary.returnItinerary;
                                    } else {

                                        combineOnwardFlights = null;
                                        combineReturnFlights = null;
                                        flightsValid = false;
                                    }
                                    break;
                                }
                            }

                            // When the loop ends without a match, s equals the list size, so no
                            // combined fare applies.
                            if (s >= trackIds.size()) {
                                flightsValid = false;
                            }
                        } else if (Onwardflights.getApiProvider() != null && Returnflights.getApiProvider() != null) {

                            if (priceSummary.onwardItinerary != null && priceSummary.returnItinerary != null) {

                                combineOnwardFlights = priceSummary.onwardItinerary;
                                combineReturnFlights = priceSummary.returnItinerary;
                            } else {

                                combineOnwardFlights = null;
                                combineReturnFlights = null;
                                flightsValid = false;
                            }
                        } else {

                            combineOnwardFlights = null;
                            combineReturnFlights = null;
                            flightsValid = false;
                        }
                    } else {

                        flightsValid = false;
                    }

                    // The screen opens even when no combined fare applies; fare type N and the
                    // single trackId are sent then.
                    intent = new Intent(RoundTripDomesticResultActivity.this, FlightItineraryActivity.class);
                    intent.putExtra("FlightType", CommonUtils.JourneyType.RETURN_DOMESTIC.toString());
                    intent.putExtra("OnwardCity", originCity);
                    intent.putExtra("DestinationCity", destinationCity);
                    intent.putExtra("OnwardCountry", originCountry);
                    intent.putExtra("DestinationCountry", destinationCountry);
                    intent.putExtra("OriginIATA", originIata);
                    intent.putExtra("DestinationIATA", destinationIata);
                    intent.putExtra("OneWayFlightsData", Onwardflights);
                    intent.putExtra("ReturnFlightsData", Returnflights);
                    intent.putExtra("CombineOneWayFlightsData", combineOnwardFlights);
                    intent.putExtra("CombineReturnFlightsData", combineReturnFlights);
                    intent.putExtra("adults", adultCount);
                    intent.putExtra("childs", childCount);
                    intent.putExtra("infants", infantCount);
                    intent.putExtra("DestAirports", "");
                    intent.putExtra("TotalPrice", priceSummary.displayedTotal);
                    intent.putExtra("FareType", fareType);
                    intent.putExtra("TrackID", trackIdList);
                    intent.putExtra("CheckCombineFlights", flightsValid);

                    intent.putExtra("travelDate", onwardDate);
                    intent.putExtra("LowestPrice", lowestPrice);
                    intent.putExtra("RequestId", requestId);
                    intent.putExtra("CurrencyId", currencyId);

                    // Request code 101 is the one onActivityResult treats as the itinerary result.
                    startActivityForResult(intent, 101);
                    overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);

                } else {
                    // Reached only when both dates parsed and the return departs before the onward
                    // arrival.
                    CommonUtils.showAlertDialog(RoundTripDomesticResultActivity.this, getResources().getString(R.string.error_flight_overlap), true);
                }
            }
        });
    }

    /**
     * Cancels the network call and the JSON task, empties the combined list and resets the static
     * selection, agent and lock flags.
     */
    private void releaseResources() {

        if (searchTask != null) {
            searchTask.cancel();
        }

        if (searchAsyncTask != null) {
            searchAsyncTask.cancel(true);
        }

        if (combineItineraries != null) {
            combineItineraries.clear();
        }

        searchAsyncTask = null;
        onwardSelectedIndex = 0;
        returnSelectedIndex = 0;
        agentLogin = false;
        itemSelectionLocked = false;
    }

    /**
     * Ignored while a long click has locked selection; the tapped row is marked as selected, and
     * the fare summary reloads only when the position actually changes.
     */
    @Override
    public void onItemClick(RecyclerView recyclerView, int position, View v) {

        if (!itemSelectionLocked) {

            switch (recyclerView.getId()) {
                case R.id.recyvw_resultroundtripdomestic_onwards:
                    onwardsAdapter.selectItem(v.findViewById(R.id.li_resultroundtrip), position);

                    if (onwardSelectedIndex != position) {

                        onwardSelectedIndex = position;
                        // loadItineraries gets the changed side's label, its new index and then
                        // the other side's index.
                        priceSummary.loadItineraries("Onward", onwardSelectedIndex, returnSelectedIndex, agentLogin);
                    }
                    break;
                case R.id.recyvw_resultroundtripdomestic_return:
                    returnAdapter.selectItem(v.findViewById(R.id.li_resultroundtrip), position);

                    if (returnSelectedIndex != position) {

                        returnSelectedIndex = position;
                        priceSummary.loadItineraries("Return", returnSelectedIndex, onwardSelectedIndex, agentLogin);
                    }
                    break;
            }
        }
    }

    /**
     * Locks item clicks and opens the miles tabs at tab 0 for the pressed row; the lock stays
     * until onResume clears it.
     */
    @Override
    public boolean onItemLongClick(RecyclerView recyclerView, int position, View view) {

        itemSelectionLocked = true;

        switch (recyclerView.getId()) {

            case R.id.recyvw_resultroundtripdomestic_onwards:
                onwardsAdapter.openMilesTabs(0, position);
                break;
            case R.id.recyvw_resultroundtripdomestic_return:
                returnAdapter.openMilesTabs(0, position);
                break;
            default:
                return false;
        }

        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A filter result copies every setting back into the controller; the single
        // SelectedNonStops value fills both the onward and the return sort fields.
        if (resultCode == RESULT_OK && requestCode == 100) {

            filterController.onwardSortAttr = data.getStringExtra("SelectedNonStops");
            filterController.returnSortAttr = data.getStringExtra("SelectedNonStops");
            filterController.sortDirectionAttr = data.getStringExtra("SelectedFFAllinace");
            filterController.onwardPriceAttr = data.getStringExtra("SelectedAirlines");
            filterController.returnPriceAttr = data.getStringExtra("SelectedAircraft");
            filterController.selectedMinPrice = data.getIntExtra("SelectedMinPrice", 0);
            filterController.selectedMaxPrice = data.getIntExtra("SelectedMaxPrice", 0);
            filterController.selectedMinMiles = data.getIntExtra("SelectedMinMiles", 0);
            filterController.selectedMaxMiles = data.getIntExtra("SelectedMaxMiles", 0);
            filterController.selectedMinDepartureTime = data.getIntExtra("SelectedMinDepartureTime", 0);
            filterController.selectedMaxDepartureTime = data.getIntExtra("SelectedMaxDepartureTime", 0);
            filterController.selectedMinDepartureReturnTime = data.getIntExtra("SelectedMinDepartureReturnTime", 0);
            filterController.selectedMaxDepartureReturnTime = data.getIntExtra("SelectedMaxDepartureReturnTime", 0);
            filterController.selectedMinArrivalTime = data.getIntExtra("SelectedMinArrivalTime", 0);
            filterController.selectedMaxArrivalTime = data.getIntExtra("SelectedMaxArrivalTime", 0);
            filterController.selectedMinArrivalReturnTime = data.getIntExtra("SelectedMinArrivalReturnTime", 0);
            filterController.selectedMaxArrivalReturnTime = data.getIntExtra("SelectedMaxArrivalReturnTime", 0);
            filterController.selectedMinLayoverTime = data.getIntExtra("SelectedMinLayoverTime", 0);
            filterController.selectedMaxLayoverTime = data.getIntExtra("SelectedMaxLayoverTime", 0);
            filterController.nonStopOnly = data.getBooleanExtra("CheckZeroMiles", false);
            filterController.allFlightsSelected = data.getBooleanExtra("AgentCommission", false);

            // A value of "0," selects the non-stop tab and clears the return field; an empty value
            // with the boolean set selects the third tab; anything else selects all flights.
            if (filterController.onwardSortAttr.equals("0,")) {

                filterController.returnSortAttr = "";

                // When onFilterTabClick returns true the handler stops here and the adapters are
                // not filtered again below.
                if (filterController.onFilterTabClick(1, findViewById(R.id.txt_resultfiltertab_nonstop))) {
                    return;
                }

            } else if (filterController.onwardSortAttr.isEmpty() && filterController.nonStopOnly) {

                if (filterController.onFilterTabClick(2, findViewById(R.id.txt_resultfiltertab_flightsmiles))) {
                    return;
                }

            } else {

                if (filterController.onFilterTabClick(0, findViewById(R.id.txt_resultfiltertab_allflights))) {
                    return;
                }
            }

            // Both adapters re-run their filters with the same key so the two lists update
            // together.
            onwardsAdapter.getFilter().filter("FlightsFilter");
            returnAdapter.getFilter().filter("FlightsFilter");

        } else if (resultCode == RESULT_OK && requestCode == 101) {

            // An itinerary result closes this screen on SUCCESS, or for any status when the user's
            // role contains Agent.
            String error = data.getStringExtra("ErrorType");

            if (error.equals(CommonUtils.ResultStatus.SUCCESS.toString())) {
                finish();
            } else if (userSession.getUserRole().contains("Agent")) {
                finish();
            }
        }
    }

    /**
     * Plays the closing transition and finishes after the default back handling.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
        finish();
    }

    /**
     * Tab and sort positions are passed as numbers: 0 to 2 for the filter tabs, 0 to 3 for the
     * sort tabs; in openMilesTabs 1 opens upgrades and 2 benefits for the selected row.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.btn_resultroundtripdomestic_book:
                openItinerary();
                break;

            case R.id.rl_resultroundtripdomestic_upgradeoneway:
                onwardsAdapter.openMilesTabs(1, onwardSelectedIndex);
                break;

            case R.id.rl_resultroundtripdomestic_benefitsoneway:
                onwardsAdapter.openMilesTabs(2, onwardSelectedIndex);
                break;

            case R.id.rl_resultroundtripdomestic_upgradereturn:
                returnAdapter.openMilesTabs(1, returnSelectedIndex);
                break;

            case R.id.rl_resultroundtripdomestic_benefitsreturn:
                returnAdapter.openMilesTabs(2, returnSelectedIndex);
                break;

            case R.id.flbtn_resultroundtripdomestic_filter:
                openFilter();
                break;

            case R.id.txt_resultfiltertab_allflights:
                filterController.onFilterTabClick(0, v);
                break;

            case R.id.txt_resultfiltertab_nonstop:
                filterController.onFilterTabClick(1, v);
                break;

            case R.id.txt_resultfiltertab_flightsmiles:
                filterController.onFilterTabClick(2, v);
                break;

            case R.id.rl_roundtriponwards_departure_tab:
                filterController.onOnwardSortClick(0, v);
                break;

            case R.id.rl_roundtriponwards_duration_tab:
                filterController.onOnwardSortClick(1, v);
                break;

            case R.id.rl_roundtriponwards_price_tab:
                filterController.onOnwardSortClick(2, v);
                break;

            case R.id.rl_roundtriponwards_miles_tab:
                filterController.onOnwardSortClick(3, v);
                break;

            case R.id.rl_roundtripreturn_departure_tab:
                filterController.onReturnSortClick(0, v);
                break;

            case R.id.rl_roundtripreturn_duration_tab:
                filterController.onReturnSortClick(1, v);
                break;

            case R.id.rl_roundtripreturn_price_tab:
                filterController.onReturnSortClick(2, v);
                break;

            case R.id.rl_roundtripreturn_miles_tab:
                filterController.onReturnSortClick(3, v);
                break;
        }
    }

    /**
     * initViews must run before readIntentExtras, which starts the search.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_result_roundtrip_domestic);
        initViews();
        readIntentExtras();
    }

    /**
     * Releases after the superclass call, so the search and static state are reset whenever the
     * activity is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        releaseResources();
    }

    /**
     * The toolbar's home arrow behaves like the back button.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Clears the lock a long click set, for example after returning from another screen.
     */
    @Override
    public void onResume() {
        super.onResume();

        itemSelectionLocked = false;
    }
}
