/*
 * Shows the results of a hotel search. It reads the stay details and the per-room passenger list
 * from the launching intent, builds a search request on a background thread, sends it to the stays
 * search endpoint and passes the outcome to the HotelSearchListFragment and HotelSearchMapFragment
 * instances of a two-page pager. While the request runs, a worker thread moves a progress bar
 * toward 90, and hideProgress completes it. Results and the chosen filter values sit in public
 * static fields, and releaseResources resets them when the activity is destroyed. A debounced
 * search box offers up to 20 name or street suggestions; picking one, clearing it, choosing a sort
 * order or returning from the filter screen each re-run the filter.
 */
package com.elvirel.Activity.Hotels;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvirel.Activity.Filter.Hotels.FilterHotelResultActivity;
import com.elvirel.Model.Hotels.HotelPassenger;
import com.elvirel.Model.Hotels.Hotels;
import com.elvirel.Model.Hotels.RequestHotelResult;
import com.elvirel.Model.Hotels.ResponseHotelResult;
import com.elvirel.R;
import com.elvirel.Services.hotel.RecentHotelSearchStore;
import com.elvirel.Services.network.ApiRequest;
import com.elvirel.Services.network.LocationResolver;
import com.elvirel.Util.Common.ElvirelApplication;
import com.elvirel.Util.Common.AppPreferences;
import com.elvirel.Util.Common.CommonUtils;
import com.elvirel.Util.Common.DatabaseHelper;
import com.elvirel.Util.Common.RequestManager;
import com.elvirel.hotel.result.HotelResultPagerAdapter;
import com.elvirel.filter.HotelResultFilter;
import com.elvirel.hotel.search.HotelSearchListFragment;
import com.elvirel.hotel.search.HotelSearchMapFragment;
import com.elvirel.listeners.ApiCallback;
import com.elvirel.listeners.ResultListener;
import com.designtool.edittext.CustomEditText;
import com.designtool.viewpager.CustomViewPager;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class HotelSearchResultActivity extends AppCompatActivity implements View.OnClickListener,
        Filterable, ResultListener {

    /****************************Final Variables****************************/
    private static final String TAG = "HotelSearchResultActivity";
    /****************************Variables****************************/

    public static List<ResponseHotelResult.HotelsData> hotelsData;

    /**
     * Companion list to hotelsData. Both start as empty lists in initViews, take the server's
     * hotel list on a successful search and are emptied in releaseResources.
     */
    public static List<ResponseHotelResult.HotelsData> filteredHotels;

    /**
     * Built on the background thread in startSearch, then given the search id from the response;
     * releaseResources sets it back to null.
     */
    public static RequestHotelResult hotelRequest;

    /**
     * The application's cache database, handed to ApiRequest with each search.
     */
    private RequestManager requestSettings;

    /**
     * Application preferences that supply the currency, nationality and auth token used by the
     * search request.
     */
    public static AppPreferences requestContext;

    /**
     * Application database that receives the recent search record.
     */
    private DatabaseHelper sessionStore;

    /**
     * Kept so its callbacks can check for cancellation and releaseResources can cancel it.
     */
    private ApiRequest apiRequestTask;

    /**
     * Builds the request JSON off the UI thread; releaseResources cancels it and drops the
     * reference.
     */
    private AsyncTask<String, String, String> searchTask = null;

    /**
     * Holds the suggestion rows under the search box; filterResults never lets it grow past 20
     * children.
     */
    private LinearLayout resultContainer;

    /**
     * Created with the activity on the UI thread, so runnables that the progress thread posts here
     * update views on that thread.
     */
    private Handler handler = new Handler();

    /**
     * Canceled on every text change and replaced in afterTextChanged, so at most one pending
     * filter task exists at a time.
     */
    private Timer debounceTimer = new Timer();

    /**
     * Set to this in initViews and cleared in releaseResources; onResult moves the filter panel
     * only while it is non-null.
     */
    public static ResultListener activeListener;

    /**
     * Static reference to the current activity; releaseResources clears it only while it still
     * points at this instance.
     */
    public static Context appContext;

    /**
     * Label text of the chosen sort row, empty until the user picks one, so no row starts marked.
     */
    private String sortOrder = "";

    /**
     * Static, and cleared together with appContext in releaseResources only when this instance
     * still owns it.
     */
    public static RelativeLayout filterLayout;

    /**
     * Null until onCreateOptionsMenu runs; toggleMapList checks for that before changing the icon.
     */
    private MenuItem mapMenuItem;

    /**
     * Runs from 0 up to 90 on the progress thread; hideProgress sets it to 100.
     */
    private int progressValue = 0;

    /**
     * volatile so the progress thread sees hideProgress clear it; nothing sets it back to true.
     */
    private volatile boolean progressRunning = true;

    /**
     * False while suggestions from a query of 3 or more characters may be showing; lets a shorter
     * query clear the list just once.
     */
    private boolean showAllResults = true;

    /**
     * True when no filter panel animation is running; hideFilterPanel and showFilterPanel clear it
     * and the animation end restores it.
     */
    private boolean animating = true;

    /**
     * True while the pager shows page 0 and the map action is offered; toggleMapList flips it. It
     * also gates the filter-panel updates in onResult and what the back key does.
     */
    private boolean mapVisible = true;

    private ProgressBar progressBar;

    /**
     * Built in updateHeader, shown in the toolbar and geocoded in startSearch.
     */
    private String locationText;

    private CustomViewPager viewPager;

    private CustomEditText searchEditText;

    /**
     * One entry per room, each with adult and child counts and the children's ages.
     */
    private List<HotelPassenger> passengers;

    /**
     * Search details from the intent, later filled with geocoded country and coordinates and with
     * the city from the response.
     */
    private Hotels hotelsDetails;

    /**
     * selectedHotelName is non-empty while a row picked from the suggestions is applied; it also
     * blocks the text watcher's filtering. All three strings and the prices are reset in
     * releaseResources.
     */
    public static String selectedHotelName = "",
            selectedFacilities = "", selectedStarRatings = "";

    /**
     * Price bounds returned by the filter screen; -1 is both the starting value and the value
     * releaseResources restores.
     */
    public static double selectedMinPrice = -1, selectedMaxPrice = -1;

    /**
     * Filter options from the last successful response, handed to the filter screen in openFilter.
     */
    private ResponseHotelResult.StayFilter stayFilter;

    /**
     * Created in initViews with this activity as its argument; getFilter returns this one
     * instance.
     */
    private HotelResultFilter hotelResultFilter;

    /**
     * Loaded once in initViews; every hide or show call replaces the listener set on them.
     */
    private Animation hideAnimation, showAnimation;

    /**
     * Runs on the UI thread once the search ends, whatever the outcome. It first finishes the
     * progress bar. On SUCCESS it notifies both fragment instances with result 1 and makes the
     * filter panel, search box and map action usable. Any other status reaches only the list
     * fragment, with result 0. A null fragment instance is skipped, and an exception anywhere in
     * between is reported to the list fragment as FAILED.
     */
    private void onSearchFinished(CommonUtils.ResultStatus statusFromService) {
        hideProgress();
        try {
            if (statusFromService == CommonUtils.ResultStatus.SUCCESS) {
                if (HotelSearchListFragment.instance != null) {
                    HotelSearchListFragment.instance.onResult(statusFromService,
                            1, "ALL", null);
                }
                if (HotelSearchMapFragment.instance != null) {
                    HotelSearchMapFragment.instance.onResult(statusFromService,
                            1, "", null);
                }
                filterLayout.setVisibility(View.VISIBLE);
                searchEditText.setEnabled(true);
                mapMenuItem.setEnabled(true);
            } else if (HotelSearchListFragment.instance != null) {
                HotelSearchListFragment.instance.onResult(statusFromService,
                        0, "ALL", null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (HotelSearchListFragment.instance != null) {
                HotelSearchListFragment.instance.onResult(
                        CommonUtils.ResultStatus.FAILED, 0,
                        "ALL", null);
            }
        }
    }

    /**
     * Turns the ApiRequest success payload into a result status. Only a response with no error
     * message and a non-empty hotel list counts as SUCCESS. A missing list, an empty list, an
     * error message or any exception, including a payload that is not a ResponseHotelResult, ends
     * as NO_DATA.
     */
    private void handleSearchResponse(Object responseData) {
        try {
            CommonUtils.ResultStatus resultStatus;
            ResponseHotelResult responseHotelResult= (ResponseHotelResult) responseData;
            if (responseHotelResult.getErrorMessage() == null
                    && responseHotelResult.getHotelData() != null) {
                if (responseHotelResult.getHotelData().size() > 0) {
                    resultStatus = CommonUtils.ResultStatus.SUCCESS;
                    hotelsDetails.setCity(responseHotelResult.getCity());
                    hotelRequest.setSearchId(responseHotelResult.getSearchID());
                    // Both the full and the filtered list start from the server's hotel list,
                    // before any name, sort or filter choice is applied.
                    hotelsData = responseHotelResult.getHotelData();
                    filteredHotels = responseHotelResult.getHotelData();
                    stayFilter = responseHotelResult.getStayFilter();

                    // Example: one hotel gives "1 Hotel" and twelve give "12 Hotels". Zero never
                    // reaches this point, because an empty list is NO_DATA.
                    int rows = responseHotelResult.getHotelData().size();
                    if (rows > 1) {
                        // Showing the result count in plural
                        ((TextView) findViewById(R.id.txt_hotelresult_count))
                                .setText(rows + " Hotels");
                    } else {
                        // Showing the result count in singular
                        ((TextView) findViewById(R.id.txt_hotelresult_count))
                                .setText(rows + " Hotel");
                    }
                } else {
                    resultStatus = CommonUtils.ResultStatus.NO_DATA;
                }
            } else {
                resultStatus = CommonUtils.ResultStatus.NO_DATA;
            }
            onSearchFinished(resultStatus);
        } catch (Exception e) {
            e.printStackTrace();
            onSearchFinished(CommonUtils.ResultStatus.NO_DATA);
        }
    }

    /**
     * Rebuilds the suggestion rows from hotelsData. The text is lowercased and matched as a
     * substring, first against the trimmed hotel full name and then against the trimmed street. A
     * name match shows the name over the street, or over "city, country" when there is no street.
     * A street-only match shows the street over "city, country". An empty string clears the rows
     * and hides the panel. A non-empty text with no match clears the rows but leaves the panel's
     * visibility unchanged.
     */
    private void filterResults(String searchText) {
        resultContainer.removeAllViews();
        searchText = searchText.toLowerCase();
        if (!searchText.isEmpty()) {
            String cityName, country;
            for (ResponseHotelResult.HotelsData hotel : hotelsData) {
                // Once 20 rows exist the loop stops at the next hotel, so any later matches are
                // not shown.
                if (resultContainer.getChildCount() < 20) {
                    cityName = hotel.getFullName().trim();
                    // country holds the street here, and stays empty when the address or its
                    // street is missing.
                    country = "";
                    if (hotel.getHotelAddress() != null
                            && hotel.getHotelAddress().getStreet() != null) {
                        country = hotel.getHotelAddress().getStreet().trim();
                    }
                    // Example: typing "BAY" becomes "bay" and matches a hotel named "Blue Bay
                    // Resort". With no street, its second line shows hotelsDetails' city and
                    // country.
                    if (cityName.toLowerCase().contains(searchText)) {
                        if (country.isEmpty()) {
                            country = hotelsDetails.getCity() + ", " + hotelsDetails.getCountry();
                        }
                        addSuggestionRow(cityName, country);
                    } else if (country.toLowerCase().contains(searchText)) {
                        addSuggestionRow(country, hotelsDetails.getCity()
                                + ", " + hotelsDetails.getCountry());
                    }
                } else {
                    break;
                }
            }
            if (resultContainer.getChildCount() > 0) {
                findViewById(R.id.scr_hotelresult_searchfilter).setVisibility(View.VISIBLE);
            }
        } else {
            findViewById(R.id.scr_hotelresult_searchfilter).setVisibility(View.GONE);
        }
    }

    /**
     * Adds one tappable suggestion row, reusing the flights search row layout with its icon hidden
     * and both lines cut to a single line with an ellipsis. The first line's text is stored as the
     * view tag and becomes the selected hotel name when the row is tapped.
     */
    private void addSuggestionRow(String cityName, String airportInfo) {
        final RelativeLayout suggestionView
                = (RelativeLayout) View.inflate(this, R.layout.list_item_flights_search, null);
        TextView textCityName
                = (TextView) suggestionView.findViewById(R.id.txt_flightssearch_control_city);
        TextView textAirportInfo
                = (TextView) suggestionView.findViewById(R.id.txt_flightssearch_control_airport);
        ImageView iconView
                = (ImageView) suggestionView.findViewById(R.id.img_flightssearch_icon);
        textCityName.setSingleLine(true);
        textCityName.setEllipsize(TextUtils.TruncateAt.END);
        textAirportInfo.setSingleLine(true);
        textAirportInfo.setEllipsize(TextUtils.TruncateAt.END);

        iconView.setVisibility(View.GONE);

        textCityName.setText(cityName);
        textAirportInfo.setText(airportInfo);
        suggestionView.setTag(cityName);
        resultContainer.addView(suggestionView);
        suggestionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard();
                filterResults("");
                // selectedHotelName is set before setText because the text watcher only schedules
                // filtering while no hotel is selected, so the suggestion list is not rebuilt for
                // this text.
                selectedHotelName = view.getTag().toString();
                // The box stays locked until the clear button, made visible next, resets the
                // selection through clearSearch.
                searchEditText.setEnabled(false);
                findViewById(R.id.txt_hotelresult_clear).setVisibility(View.VISIBLE);
                searchEditText.setText(selectedHotelName);
                // The constant "HotelFilter" constraint re-runs the result filter now that a name
                // is selected.
                getFilter().filter("HotelFilter");
            }
        });
    }

    /********************************Methods********************************/
    private void hideFilterPanel(boolean isAnimated) {
        // Hides the filter panel with the fab_hide animation. Nothing happens when the panel is
        // already GONE, when isAnimated is false, or while another panel animation is running.
        // animating is cleared here and set back to true only in onAnimationEnd, so a second call
        // during the animation is ignored.
        if (filterLayout.getVisibility() != View.GONE) {
            if (isAnimated && animating) {
                hideAnimation.setAnimationListener(new Animation.AnimationListener() {
                    public void onAnimationStart(Animation a) {
                    }

                    public void onAnimationRepeat(Animation a) {
                    }

                    public void onAnimationEnd(Animation a) {
                        animating = true;
                    }
                });

                animating = false;
                filterLayout.clearAnimation();
                filterLayout.setAnimation(hideAnimation);
                filterLayout.startAnimation(hideAnimation);
                filterLayout.setVisibility(View.GONE);
            }
        }
    }

    /********************************Methods********************************/
    private void showFilterPanel(boolean isAnimated) {
        // Mirror of hideFilterPanel using fab_show. It acts only when the panel is GONE,
        // isAnimated is true and no panel animation is running.
        if (filterLayout.getVisibility() == View.GONE) {
            if (isAnimated && animating) {
                showAnimation.setAnimationListener(new Animation.AnimationListener() {
                    public void onAnimationStart(Animation a) {
                    }

                    public void onAnimationRepeat(Animation a) {
                    }

                    public void onAnimationEnd(Animation a) {
                        animating = true;
                    }
                });

                animating = false;
                filterLayout.clearAnimation();
                filterLayout.setAnimation(showAnimation);
                filterLayout.startAnimation(showAnimation);
                filterLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /********************************Methods********************************/
    private void initViews() {
        // Wires up the screen in this order: static references to this activity, toolbar, the
        // application's preferences and databases, views and click handlers, animations, empty
        // result lists and the filter, the two-page pager, and only then readIntent. readIntent
        // already starts the search, so it needs all of the above. Any exception is printed and
        // the rest of the setup is skipped.
        try {
            appContext = this;
            activeListener = this;

            this.setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

            this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            ElvirelApplication appInstance = (ElvirelApplication) this.getApplication();
            requestContext = appInstance.getPreferences();
            requestSettings = appInstance.getCacheDatabase();
            sessionStore = appInstance.getDatabase();

            searchEditText = (CustomEditText) findViewById(R.id.edt_hotelresult_search);
            progressBar = (ProgressBar) findViewById(R.id.progressBar_hotelresult);
            resultContainer = (LinearLayout) findViewById(R.id.li_hotelresult_searchfilter);

            filterLayout = (RelativeLayout) findViewById(R.id.rl_hotelresult_filter);
            viewPager = (CustomViewPager) findViewById(R.id.viewpager_hotelresult);

            findViewById(R.id.txt_hotelresult_clear).setOnClickListener(this);
            findViewById(R.id.btn_hotelresult_filter).setOnClickListener(this);
            findViewById(R.id.btn_hotelresult_sort).setOnClickListener(this);
            findViewById(R.id.txt_hotelresult_count).setOnClickListener(this);

            hideAnimation = AnimationUtils.loadAnimation(this, R.anim.fab_hide);
            showAnimation = AnimationUtils.loadAnimation(this, R.anim.fab_show);

            // Raising the filter panel and the suggestion panel keeps both drawn above the pager.
            filterLayout.bringToFront();
            findViewById(R.id.scr_hotelresult_searchfilter).bringToFront();
            // The lists start empty so filterResults and releaseResources can run before any
            // result arrives.
            hotelsData = new ArrayList<>();
            filteredHotels = new ArrayList<>();
            hotelResultFilter = new HotelResultFilter(this);

            HotelResultPagerAdapter pagerAdapter = new HotelResultPagerAdapter(
                    getSupportFragmentManager(), 2);
            viewPager.setAdapter(pagerAdapter);
            // Swiping is off, so only toggleMapList changes the page. With two pages and an
            // offscreen limit of 2, both fragments stay created.
            viewPager.setEnabledSwipe(false);
            viewPager.setOffscreenPageLimit(2);

            readIntent();
            setupSearchBox();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /********************************Methods********************************/
    private void readIntent() {
        // Reads the stay details and the per-room passenger list from the intent extras, then
        // fills the toolbar and starts the search. A missing extra makes updateHeader throw, which
        // lands in this catch before startSearch, so no search runs.
        try {
            Intent initiator = getIntent();
            if (initiator != null) {
                hotelsDetails
                        = (Hotels) initiator.getSerializableExtra("HotelsDetails");
                passengers = (List<HotelPassenger>) initiator
                        .getSerializableExtra("HotelPassenger");

                updateHeader();
                startSearch();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /********************************Methods********************************/
    private void updateHeader() {
        // Builds the toolbar title and subtitle. Each passenger entry counts as one room and adds
        // its adults and children to the guest total. For example, entries (2 adults, 1 child) and
        // (1 adult, 0 children) give "<in> - <out> | 2 Rooms, 4 Guests". With no entries or no
        // guests, the matching part is left out.
        String checkInDate = CommonUtils.toCalendar(hotelsDetails.getCheckInDate())
                .getMonthDate();
        String checkOutDate = CommonUtils.toCalendar(hotelsDetails.getCheckOutDate())
                .getMonthDate();
        int rooms = passengers.size();
        int travelers = 0;
        for (int i = 0; i < passengers.size(); i++) {
            travelers += passengers.get(i).getAdult() + passengers.get(i).getChild();
        }

        String toolbarSubTitle = checkInDate + " - " + checkOutDate + " | ";
        if (rooms == 1) {
            toolbarSubTitle += rooms + " Room";
        } else if (rooms > 1) {
            toolbarSubTitle += rooms + " Rooms";
        }
        if (travelers == 1) {
            toolbarSubTitle += ", " + travelers + " Guest";
        } else if (travelers > 1) {
            toolbarSubTitle += ", " + travelers + " Guests";
        }

        // locationText is the location, plus the address when one is set. The same text is later
        // geocoded in startSearch.
        locationText =
                hotelsDetails.getAddress() == null || hotelsDetails.getAddress().isEmpty()
                        ? hotelsDetails.getLocation()
                        : hotelsDetails.getLocation() + ", " + hotelsDetails.getAddress();

        ((TextView) findViewById(R.id.txt_toolbar_hotelresult_place))
                .setText(locationText);
        ((TextView) findViewById(R.id.txt_toolbar_hotelresult_subtitle))
                .setText(toolbarSubTitle);
    }

    /********************************Methods********************************/
    private void startSearch() {
        // Starts the progress bar, then runs the request building on a pool thread: save the
        // search as recent, geocode locationText, then build and serialize the request.
        // onPostExecute sends it from the UI thread, and the ApiRequest callbacks hop back to the
        // UI thread for onSearchFinished or handleSearchResponse. Results are dropped once
        // apiRequestTask reports it was canceled, which releaseResources does.
        startProgressAnimation();
        // Perform search in non UI thread
        searchTask = new AsyncTask<String, String, String>() {
            @Override
            protected String doInBackground(String... params) {
                String requestMessage = null;
                try {
                    JsonElement jsonElement = new Gson().toJsonTree(passengers,
                            new TypeToken<List<HotelPassenger>>() {
                            }.getType());
                    // The passenger list is stored on hotelsDetails as a JSON array string before
                    // saveSearch, so it is part of the object being saved.
                    hotelsDetails.setPassenger(jsonElement.getAsJsonArray().toString());
                    new RecentHotelSearchStore(sessionStore).saveSearch(hotelsDetails);

                    String city = hotelsDetails.getCity();
                    LocationResolver locationResolver = new LocationResolver();
                    Hotels resolvedDetails = locationResolver.geocodeAddress(
                            HotelSearchResultActivity.this, locationText);

                    // A null geocode result leaves country, country code and coordinates as the
                    // intent gave them. The geocoded city fills in only when the intent had no
                    // city.
                    if (resolvedDetails != null) {
                        if (city == null || city.isEmpty()) {
                            city = resolvedDetails.getCity();
                        }
                        hotelsDetails.setCountryCode(resolvedDetails.getCountryCode());
                        hotelsDetails.setCountry(resolvedDetails.getCountry());
                        hotelsDetails.setLatitude(resolvedDetails.getLatitude());
                        hotelsDetails.setLongitude(resolvedDetails.getLongitude());
                    }

                    hotelRequest = new RequestHotelResult();
                    List<RequestHotelResult.Occupancy> occupancies = new ArrayList<>();
                    hotelRequest.setCity(city);
                    hotelRequest.setCountry(hotelsDetails.getCountry());
                    hotelRequest.setCountryCode(hotelsDetails.getCountryCode());
                    hotelRequest.setCurrency(requestContext.getUserCurrency());
                    hotelRequest.setFromDate(CommonUtils
                            .formatIsoDate(hotelsDetails.getCheckInDate()));
                    hotelRequest.setToDate(CommonUtils
                            .formatIsoDate(hotelsDetails.getCheckOutDate()));
                    hotelRequest.setLatitude(hotelsDetails.getLatitude());
                    hotelRequest.setLongitude(hotelsDetails.getLongitude());
                    hotelRequest.setNationality(requestContext.getUserNationality());

                    // isValidCity is set only when the intent itself supplied a city, not when the
                    // city came from geocoding. Otherwise the field keeps the value
                    // RequestHotelResult starts with.
                    if (hotelsDetails.getCity() != null && !hotelsDetails.getCity().isEmpty()) {
                        hotelRequest.setIsValidCity(true);
                    }

                    // Each passenger entry becomes one occupancy of exactly one room. Adults are
                    // sent with a fixed age of 30 and type AD, and children with their listed ages
                    // and type CH. For example, 2 adults and one child aged 7 give the travelers
                    // [30 AD, 30 AD, 7 CH].
                    for (int i = 0; i < passengers.size(); i++) {
                        // A throwaway outer RequestHotelResult is created because Occupancy and
                        // Travelers are inner classes, and constructing one needs an enclosing
                        // instance.
                        RequestHotelResult hotelResult = new RequestHotelResult();
                        RequestHotelResult.Occupancy occupancy = hotelResult.new Occupancy();
                        List<RequestHotelResult.Travelers> travelers = new ArrayList<>();
                        occupancy.setRooms(1);
                        occupancy.setAdults(passengers.get(i).getAdult());
                        occupancy.setChildrens(passengers.get(i).getChild());

                        for (int j = 0; j < passengers.get(i).getAdult(); j++) {
                            RequestHotelResult.Travelers travelersDetails = new RequestHotelResult().new Travelers();
                            travelersDetails.setPaxAge(30);
                            travelersDetails.setPaxType("AD");
                            travelers.add(travelersDetails);
                        }
                        for (int j = 0; j < passengers.get(i).getChildAge().size(); j++) {
                            RequestHotelResult.Travelers travelersDetails = new RequestHotelResult().new Travelers();
                            travelersDetails.setPaxAge(passengers.get(i).getChildAge().get(j));
                            travelersDetails.setPaxType("CH");
                            travelers.add(travelersDetails);
                        }
                        occupancy.setTravelers(travelers);
                        occupancies.add(occupancy);
                    }

                    hotelRequest.setOccupancy(occupancies);

                    // serializeNulls keeps unset fields in the JSON as null instead of leaving
                    // them out.
                    Gson gson = new GsonBuilder().serializeNulls().create();
                    requestMessage = gson.toJson(hotelRequest);
                } catch (Exception e) {
                    // On any exception the task returns null, and onPostExecute ends the search
                    // as failed without sending a request.
                    e.printStackTrace();
                }
                return requestMessage;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                if (result == null) {
                    onSearchFinished(CommonUtils.ResultStatus.FAILED);
                    return;
                }
                // Sending request to search API
                apiRequestTask = new ApiRequest("api/stays/search", requestContext
                        .getUserAuthToken(), result, requestSettings, TAG,
                        ResponseHotelResult.class, new ApiCallback() {
                    @Override
                    public void onError(final CommonUtils.ResultStatus status) {
                        // Both callbacks post to the UI thread because their handlers touch views.
                        // Once the request is canceled, the outcome is ignored.
                        if (!apiRequestTask.isCanceled()) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    onSearchFinished(status);
                                }
                            });
                        }
                    }

                    @Override
                    public void onSuccess(final Object response) {
                        if (!apiRequestTask.isCanceled()) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    handleSearchResponse(response);
                                }
                            });
                        }
                    }
                });
            }
        };
        // From Honeycomb on, execute() runs AsyncTasks one after another, so the pool executor
        // lets this task run alongside other tasks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            searchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            searchTask.execute();
        }
    }

    /********************************Methods********************************/
    private void setupSearchBox() {
        // Debounces the search box. Each text change cancels the pending timer, and
        // afterTextChanged schedules a new task 200 ms out that runs on the UI thread. At 3 or
        // more characters the suggestions are rebuilt; dropping below 3 clears them once. For
        // example, typing "bea" shows matches 200 ms after the last key, deleting to "be" clears
        // them, and a further delete to "b" does nothing. While a hotel is selected, no timer is
        // scheduled.
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Timer.cancel discards the pending task and ends the timer's thread, so only a
                // pause of 200 ms after typing leads to filtering.
                if (debounceTimer != null) {
                    debounceTimer.cancel();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(final Editable editable) {
                if (selectedHotelName.isEmpty()) {
                    // Filter only after typing pauses for a moment
                    debounceTimer = new Timer();
                    debounceTimer.schedule(
                            new TimerTask() {
                                @Override
                                public void run() {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // editable is read when the timer fires, so the check
                                            // sees the text at that moment rather than at the
                                            // keystroke.
                                            if (editable.length() >= 3) {
                                                showAllResults = false;
                                                filterResults(editable.toString());
                                            } else if (editable.length() < 3
                                                    && !showAllResults) {
                                                showAllResults = true;
                                                filterResults("");
                                            }
                                        }
                                    });
                                }
                            }, 200);
                }
            }
        });

        // Pressing back inside the edit text closes the suggestion list.
        searchEditText.setOnBackPressedListener(
                new CustomEditText.OnBackPressedListener() {
                    @Override
                    public void onBackPressed(CustomEditText editText) {
                        filterResults("");
                    }
                });
    }

    /********************************Methods********************************/
    private void clearSearch() {
        // Undoes a suggestion pick. selectedHotelName is emptied before setText so the watcher
        // treats the cleared box as normal typing. The filter is then re-run with the constant
        // constraint.
        selectedHotelName = "";
        searchEditText.setEnabled(true);
        searchEditText.setText(selectedHotelName);
        findViewById(R.id.txt_hotelresult_clear).setVisibility(View.GONE);
        getFilter().filter("HotelFilter");
    }

    /********************************Methods********************************/
    private void showSortDialog() {
        // Opens a bottom sheet with three sort rows and marks the one whose label equals
        // sortOrder. Tapping a row stores its label as sortOrder and, unless that row was already
        // selected, passes the label text as the filter constraint. The dialog closes either way,
        // so choosing the current order again only closes it.
        final android.support.design.widget.BottomSheetDialog dialog = new android.support.design.widget.BottomSheetDialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_sort);

        final RelativeLayout ratingRow
                = (RelativeLayout) dialog.findViewById(R.id.rl_sort_rating);
        final RelativeLayout priceLowRow
                = (RelativeLayout) dialog.findViewById(R.id.rl_sort_price_low);
        final RelativeLayout priceHighRow
                = (RelativeLayout) dialog.findViewById(R.id.rl_sort_price_high);

        if (sortOrder.equals(getResources().getString(R.string.hotel_result_sort_rating))) {
            ratingRow.setSelected(true);
        } else if (sortOrder.equals(getResources().getString(R.string.hotel_result_sort_price_low))) {
            priceLowRow.setSelected(true);
        } else if (sortOrder.equals(getResources().getString(R.string.hotel_result_sort_price_high))) {
            priceHighRow.setSelected(true);
        }
        ratingRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sortOrder = getResources().getString(R.string.hotel_result_sort_rating);
                if (!ratingRow.isSelected()) {
                    ratingRow.setSelected(true);
                    getFilter().filter(sortOrder);
                }
                dialog.dismiss();
            }
        });
        priceLowRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sortOrder = getResources().getString(R.string.hotel_result_sort_price_low);
                if (!priceLowRow.isSelected()) {
                    priceLowRow.setSelected(true);
                    getFilter().filter(sortOrder);
                }
                dialog.dismiss();
            }
        });
        priceHighRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sortOrder = getResources().getString(R.string.hotel_result_sort_price_high);
                if (!priceHighRow.isSelected()) {
                    priceHighRow.setSelected(true);
                    getFilter().filter(sortOrder);
                }
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /********************************Methods********************************/
    private void hideKeyboard() {
        // Hides the soft keyboard using the window's root view token; any failure is only printed.
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView()
                    .getRootView().getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /********************************Methods********************************/
    private void toggleMapList() {
        // Swaps between pager page 0 and page 1. Going to page 1 dims and disables the sort button
        // and shows the filter panel; going back re-enables sorting but leaves the panel as it is.
        // The menu icon changes only once onCreateOptionsMenu has set mapMenuItem.
        if (mapVisible) {
            viewPager.setCurrentItem(1, true);
            findViewById(R.id.btn_hotelresult_sort).setAlpha(0.5f);
            findViewById(R.id.btn_hotelresult_sort).setEnabled(false);
            showFilterPanel(true);
            mapVisible = false;
            if (mapMenuItem != null) {
                mapMenuItem.setIcon(R.drawable.ic_action_list);
            }
        } else {
            viewPager.setCurrentItem(0, true);
            findViewById(R.id.btn_hotelresult_sort).setAlpha(1f);
            findViewById(R.id.btn_hotelresult_sort).setEnabled(true);
            mapVisible = true;
            if (mapMenuItem != null) {
                mapMenuItem.setIcon(R.drawable.ic_action_map);
            }
        }
    }

    /********************************Methods********************************/
    private void openFilter() {
        // Opens the filter screen with the stay filter options from the last response and the
        // current selections. Request code 100 is the one onActivityResult checks.
        Intent initiator = new Intent(this, FilterHotelResultActivity.class);
        initiator.putExtra("StayFilter", stayFilter);
        initiator.putExtra("SelectedStarRatings", selectedStarRatings);
        initiator.putExtra("SelectedFacilities", selectedFacilities);
        initiator.putExtra("SelectedMinPrice", selectedMinPrice);
        initiator.putExtra("SelectedMaxPrice", selectedMaxPrice);
        startActivityForResult(initiator, 100);
        overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
    }

    /********************************Methods********************************/
    private void releaseResources() {
        // Called from onDestroy. Cancels the network request, the background task and the debounce
        // timer, then resets the shared static state. appContext and filterLayout are cleared only
        // while they still point at this instance, so a newer instance that already replaced them
        // keeps its own. hotelRequest, the fragment instances and the selections are reset
        // regardless.
        if (apiRequestTask != null) {
            apiRequestTask.cancel();
        }
        if (searchTask != null) {
            searchTask.cancel(true);
        }
        debounceTimer.cancel();
        searchTask = null;
        activeListener = null;
        if (appContext == this) {
            appContext = null;
            filterLayout = null;
        }
        hotelRequest = null;
        HotelSearchMapFragment.instance = null;
        HotelSearchListFragment.instance = null;
        selectedStarRatings = "";
        selectedFacilities = "";
        selectedHotelName = "";
        selectedMinPrice = -1;
        selectedMaxPrice = -1;
        hotelsData.clear();
        filteredHotels.clear();
    }

    /**
     * Drives the progress bar from a plain thread. Every 200 ms it adds 1 and posts an update
     * through handler, and it stops at 90 or when hideProgress clears progressRunning. Reaching 90
     * takes 90 × 200 ms = 18 s, so a slower search leaves the bar at 90 until it ends.
     */
    public void startProgressAnimation() {
        // Show the progress bar
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (progressValue < 90 && progressRunning) {
                    progressValue += 1;
                    try {
                        // Sleep for 200 milliseconds.
                        // Just to display the progress slowly
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    handler.post(new Runnable() {
                        public void run() {
                            // A tick posted just before hideProgress ran must not overwrite its
                            // value of 100, hence this check.
                            if (!progressRunning) {
                                return;
                            }
                            if (progressBar.getVisibility() == View.INVISIBLE) {
                                progressBar.setVisibility(View.VISIBLE);
                            }
                            progressBar.setProgress(progressValue);
                        }
                    });
                }
            }
        }).start();
    }

    /************************************Events*****************************************/
    @Override
    public void onResult(CommonUtils.ResultStatus resultStatus, int result,
                                      String flag, Object data) {
        // ResultListener callback. It moves the filter panel only while page 0 is showing and this
        // activity is still registered as activeListener: result 1 shows the panel and any other
        // value hides it. The status, flag and data arguments are not used.
        try {
            if (activeListener != null) {
                if (mapVisible) {
                    if (result == 1) {
                        showFilterPanel(true);
                    } else {
                        hideFilterPanel(true);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /************************************************Methods***************************************************/
    public void hideProgress() {
        // Ends the progress display. Clearing progressRunning stops the worker loop and any ticks
        // already posted, and the bar is set to 100. After 600 ms a one-shot timer hides the bar
        // on the UI thread, so the full bar is briefly visible.
        progressRunning = false;
        progressValue = 100;
        progressBar.setProgress(progressValue);
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                        // Cancelling the timer also ends its thread.
                        timer.cancel();
                    }
                });
            }
        }, 600);
    }

    /*************************Methods or Events*************************/
    @Override
    public Filter getFilter() {
        // Every name, sort and filter change in this activity goes through this single
        // HotelResultFilter built in initViews.
        return hotelResultFilter;
    }

    /************************************************Events***************************************************/
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Takes the selections back from the filter screen only for request 100 with RESULT_OK, so
        // a cancel keeps the previous selections, then re-runs the filter. Prices are read as int
        // extras with a default of 0 and stored in the double fields.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 100) {
            selectedStarRatings = data.getStringExtra("SelectedStarRatings");
            selectedFacilities = data.getStringExtra("SelectedFacilities");
            selectedMinPrice = data.getIntExtra("SelectedMinPrice", 0);
            selectedMaxPrice = data.getIntExtra("SelectedMaxPrice", 0);
            getFilter().filter("HotelFilter");
        }
    }

    /************************************************Methods and Events*****************************************/
    @Override
    public void onBackPressed() {
        // On page 1, back first closes the suggestions and the keyboard and returns to page 0.
        // Only on page 0 does it leave the screen, using the reverse transition.
        if (!mapVisible) {
            hideKeyboard();
            filterResults("");
            toggleMapList();
        } else {
            super.onBackPressed();
            overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
            this.finish();
        }
    }

    /************************************************Methods************************************************/
    public void onClick(View control) {
        // Handles the clear, filter and sort buttons; any other view id is ignored.
        switch (control.getId()) {
            case R.id.txt_hotelresult_clear:
                clearSearch();
                break;
            case R.id.btn_hotelresult_filter:
                openFilter();
                break;
            case R.id.btn_hotelresult_sort:
                showSortDialog();
                break;
        }
    }

    /********************************Methods and Events***********************************/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initViews looks up views from this layout, so the content view must be set first.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hotel_search_result);
        initViews();
    }

    /*******************************Methods and Events*******************************/
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_hotel_result, menu);
        // Kept so onSearchFinished can enable the map action and toggleMapList can swap its icon.
        mapMenuItem = menu.findItem(R.id.action_hotel_result_map);
        return true;
    }

    /********************************************Methods********************************************/
    @Override
    public void onDestroy() {
        // After releaseResources cancels the request, a search that finishes late is ignored by
        // the callbacks.
        super.onDestroy();
        releaseResources();
    }

    /*******************************Methods and Events*******************************/
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home behaves like back. The map action closes the suggestions and the keyboard before
        // swapping pages. Both cases still return the superclass result.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        } else if (item.getItemId() == R.id.action_hotel_result_map) {
            hideKeyboard();
            filterResults("");
            toggleMapList();
        }
        return super.onOptionsItemSelected(item);
    }

    /********************************************Methods********************************************/
    @Override
    protected void onPause() {
        // Suggestions are closed whenever the screen leaves the foreground.
        super.onPause();
        filterResults("");
    }
}
