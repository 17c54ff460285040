/*
 * Shows one hotel's detail screen. It first fills the header, the image pager and a review request
 * from the search extras in the launching intent. It then posts the search request to the
 * properties endpoint and, on success, rebinds the header and adds facilities, description, map,
 * nearby transit and a pre-selected room set with its price tab. Network results arrive on
 * ApiRequest callbacks that check for cancellation and move to the UI thread before touching
 * views. The binders write fields such as rateType, selectedRooms, SelectedRoomTab and the hotel
 * strings, and the book button reads them and hands them to the room selection screen.
 */
package com.elvirel.Activity.Hotels;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvirel.Activity.Common.MapDirectionActivity;
import com.elvirel.Decorations.LogoLoader;
import com.elvirel.Model.Hotels.RequestHotelResult;
import com.elvirel.Model.Hotels.ResponseHotelDetails;
import com.elvirel.Model.Hotels.ResponseHotelImages;
import com.elvirel.Model.Hotels.ResponseHotelNearestPlace;
import com.elvirel.Model.Hotels.ResponseHotelResult;
import com.elvirel.Model.Hotels.ResponseTripAdvisor;
import com.elvirel.R;
import com.elvirel.Services.hotel.HotelFacilityMapper;
import com.elvirel.Services.network.ApiRequest;
import com.elvirel.Services.network.DisplayUtils;
import com.elvirel.Util.Common.ElvirelApplication;
import com.elvirel.Util.Common.AppPreferences;
import com.elvirel.Util.Common.CommonUtils;
import com.elvirel.Util.Common.RequestManager;
import com.elvirel.adapter.ImagePagerAdapter;
import com.elvirel.listeners.ApiCallback;
import com.designtool.viewpagerindicator.CirclePageIndicator;
import com.fuzzproductions.ratingbar.RatingBar;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.maps.android.SphericalUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Acts as its own listener for three things: app bar collapse (toolbar and status bar styling),
 * pager page changes (auto-scroll position) and clicks. The book button is the only view given
 * this click listener.
 */
public class HotelDetailsActivity extends AppCompatActivity implements AppBarLayout.OnOffsetChangedListener, View.OnClickListener, ViewPager.OnPageChangeListener {

    /**
     * Kept so onOffsetChanged can fade its background and first child as the app bar collapses.
     */
    private Toolbar toolbar;
    /**
     * Passed as the tag to every ApiRequest built here.
     */
    private static final String TAG = "HotelDetailsActivity";
    /**
     * Supplies the user token for the media and review requests; the properties request instead
     * uses the token carried in the intent.
     */
    private AppPreferences appData;
    /**
     * Cache database handed to every ApiRequest. It and appData are set in initViews before any
     * request is built.
     */
    private RequestManager session;

    /**
     * Index of the next page the auto-scroll should show. onPageSelected stores the selected
     * position plus one, and AutoScrollTask wraps to page 0 when this reaches the page count.
     */
    private int currentPage = 0;
    /**
     * Created only after media images arrive. cancelRequests cancels it and sets it to null, and
     * AutoScrollTask checks that before posting a page change.
     */
    private Timer slideTimer;

    private AppBarLayout appBarLayout;
    private Button bookButton;
    /**
     * Mapped titles already shown as header icons, used by addFacilityIcon to skip duplicates. It
     * is recreated in each bindFacilities call, so addFacilityIcon must not run before
     * bindFacilities has created it.
     */
    private List<String> addedFacilities;

    /**
     * Each callback checks its own request's isCanceled before and after moving to the UI thread.
     * searchRequest is assigned by both loadProperties and loadNearbyPlaces, so it holds whichever
     * was built last, and cancelRequests cancels only that one.
     */
    private ApiRequest mediaRequest, tripAdvisorRequest, searchRequest;

    /**
     * Rate data from the properties response. bindRates reads it to pre-select rooms and onClick
     * passes it on. It is null until a response passes the checks in bindHotelDetails.
     */
    private ResponseHotelDetails.RateType rateType;
    /**
     * One entry per non-bundled room. Each holds the chosen rate position and key, or -1 when no
     * free rate was found. It stays null when the response has no non-bundled rates.
     */
    private ResponseHotelDetails.IndividualRoom[] selectedRooms;
    /**
     * 1 when the bundled offer is chosen, 2 when the non-bundled rooms are. bindRates sets it,
     * onClick forwards it, and it defaults to 1.
     */
    private int SelectedRoomTab = 1;

    /**
     * Filled from the intent, the header and the properties response, then forwarded by onClick.
     * Each starts as an empty string, so a value never filled in is sent as empty.
     */
    private String HotelCode = "", HotelName = "", City = "", Address = "", ImageUrl = "", SearchId = "", CheckIn = "", CheckOut = "";

    /**
     * The layout must be set before initViews looks up its views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hotel_details);

        initViews();
    }

    /**
     * Changes the status bar color only on API 21 and later, where Window.setStatusBarColor
     * exists; on older devices the call does nothing.
     */
    private void setStatusBarColor3(int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(color);
        }
    }

    /**
     * Wires the toolbar, the app bar listener and the book button, takes the cache database and
     * preferences from the application, and then starts loading. Exceptions here are only printed,
     * so a failure leaves the screen as inflated with nothing bound.
     */
    private void initViews() {
        try {
            toolbar = findViewById(R.id.toolbar);
            // setSupportActionBar must come first, otherwise getSupportActionBar has no bar on
            // which to enable the up arrow.
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            toolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));

            // session and appData are set before loadIntentData because every request it starts
            // reads them.
            final ElvirelApplication application = (ElvirelApplication) getApplication();
            session = application.getCacheDatabase();
            appData = application.getPreferences();

            bookButton = findViewById(R.id.btn_hoteldetails_book);
            appBarLayout = findViewById(R.id.appbar);
            appBarLayout.addOnOffsetChangedListener(this);

            bookButton.setOnClickListener(this);

            loadIntentData();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reads the search request, name, address, star rating, token and first search images from the
     * launching intent, fills the header and pager, and starts the properties and review requests.
     * A missing or wrongly typed extra throws, which is caught here and turns the screen into the
     * parsing error state.
     */
    private void loadIntentData() {
        try {
            final Intent intentData = getIntent();

            if (intentData != null) {
                final RequestHotelResult request = (RequestHotelResult) intentData.getSerializableExtra("HotelRequest");

                // HotelCode must be set before bindImages, which puts it into the media request
                // body.
                HotelCode = request.getHotelCodes();
                HotelName = intentData.getStringExtra("HotelName");

                final ResponseHotelResult.HotelAddress address = (ResponseHotelResult.HotelAddress) intentData.getSerializableExtra("HotelAddress");
                final float starRating = intentData.getFloatExtra("HotelRating", 0);
                final String authToken = intentData.getStringExtra("AuthToken");
                final List<ResponseHotelResult.HotelImages> hotelImages = (List<ResponseHotelResult.HotelImages>) intentData.getSerializableExtra("HotelImage");

                // City is kept for bindHeader, which falls back to it when no street is given,
                // both now and again after the properties response.
                City = request.getCity();

                setTitle(HotelName);

                // The header shown here is provisional; bindHotelDetails calls bindHeader again
                // with the name, street and stars from the properties response.
                bindHeader(HotelName, address.getStreet(), City, starRating);
                bindImages(hotelImages);
                loadProperties(request, authToken);
                // The review lookup uses the coordinates from the intent's address, not those
                // later returned by the properties response.
                loadTripAdvisor(address.getLatitude(), address.getLongitude(), HotelName);
            }
        } catch (Exception ex) {
            ex.printStackTrace();

            showErrorState();
        }
    }

    /**
     * Starts the pager with one page built from the first search image, or an empty URL when there
     * is none, then asks the media endpoint for the full set. On success it clears and refills the
     * URL list it gave the adapter, sets the adapter's images, tells it to refresh and starts the
     * auto-scroll timer. A media error leaves the single page and no timer.
     */
    private void bindImages(final List<ResponseHotelResult.HotelImages> hotelImages) {
        // If building the JSON fails, the request body stays an empty string and the call is still
        // made.
        String jsonRequest = "";

        try {
            JSONObject request = new JSONObject();
            request.put("HotelCode", HotelCode);

            jsonRequest = request.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        final List<String> imageUrls = new ArrayList<>();
        imageUrls.add(hotelImages != null && hotelImages.size() > 0 ? hotelImages.get(0).getUrl() : "");
        final DisplayUtils displayUtils = new DisplayUtils();
        // The 300 dp height is converted to pixels once and applied to both the app bar and the
        // pager, so the images fill the collapsing header.
        final int height = (int) displayUtils.dpToPx(300, this);

        // requestLayout is called because the params are changed in place and the new height would
        // otherwise not be laid out.
        appBarLayout.getLayoutParams().height = height;
        appBarLayout.requestLayout();

        final CirclePageIndicator mIndicator = findViewById(R.id.indicator_activities_viewpager);

        final ViewPager viewPager = findViewById(R.id.viewPager_activities);
        final ImagePagerAdapter imagePagerAdapter = new ImagePagerAdapter(this, imageUrls,
                true, "Hotels", HotelName, R.drawable.image_hotel_default, height);
        viewPager.getLayoutParams().height = height;
        viewPager.requestLayout();
        viewPager.setAdapter(imagePagerAdapter);
        // This activity tracks the selected page, so the auto-scroll continues from where a swipe
        // left off.
        viewPager.addOnPageChangeListener(this);
        mIndicator.setViewPager(viewPager);

        mediaRequest = new ApiRequest("api/stays/media", appData.getUserAuthToken(), jsonRequest,
                session, TAG, ResponseHotelImages[].class, new ApiCallback() {
            @Override
            public void onError(CommonUtils.ResultStatus status) {

            }

            @Override
            public void onSuccess(Object result) {
                // Checked here and again on the UI thread, because onDestroy can cancel the
                // request between the network thread and the posted runnable.
                if (!mediaRequest.isCanceled()) {
                    final Object _result = result;

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            final ResponseHotelImages[] hotelImages = (ResponseHotelImages[]) _result;

                            // A null or empty media result keeps the placeholder page and never
                            // starts the slide timer.
                            if (hotelImages != null && hotelImages.length > 0 && !mediaRequest.isCanceled()) {
                                // Clearing the list drops the placeholder URL from the first
                                // search.
                                imageUrls.clear();

                                boolean isBreak = false;

                                for (int index = 0; index < hotelImages.length; index++) {
                                    if (hotelImages[index].getImagePathList() != null && hotelImages[index].getImagePathList().size() > 0) {
                                        for (int itemIndex = 0; itemIndex < hotelImages[index].getImagePathList().size(); itemIndex++) {
                                            String url = hotelImages[index].getImagePathList().get(itemIndex);

                                            if (url != null && !url.isEmpty()) {
                                                // The size is tested before each add, so at most six
                                                // URLs are kept. Sizes 0 through 5 pass, and the
                                                // seventh non-empty URL finds size 6 and ends both
                                                // loops.
                                                if (imageUrls.size() > 5) {
                                                    isBreak = true;
                                                    break;
                                                } else {
                                                    imageUrls.add(url);
                                                }
                                            }
                                        }
                                    }

                                    // Leaves the outer loop as well once the cap has been reached.
                                    if (isBreak)
                                        break;
                                }

                                imagePagerAdapter.hotelImages = hotelImages;
                                imagePagerAdapter.notifyDataSetChanged();

                                // The first tick fires at once and then every 5000 ms. The page
                                // count is read once here and kept in the task, so later adapter
                                // changes do not update it.
                                slideTimer = new Timer();
                                slideTimer.scheduleAtFixedRate(new AutoScrollTask(viewPager, imagePagerAdapter.getCount()),
                                        0, 5000);
                            }
                        }
                    });
                }
            }
        });

    }

    /**
     * Sets the title, the address line and the star rating. The address prefers the street and
     * falls back to the given city, and the choice is also stored in Address for the room screen.
     */
    private void bindHeader(final String name, final String street, final String city, final float starRating) {
        ((TextView) findViewById(R.id.txt_hoteldetails_title)).setText(name);

        if (street != null && !street.isEmpty()) {
            ((TextView) findViewById(R.id.txt_hoteldetails_address)).setText(street);
            Address = street;
        } else {
            ((TextView) findViewById(R.id.txt_hoteldetails_address)).setText(city);
            Address = city;
        }

        final RatingBar ratingBar = findViewById(R.id.rating_bar_hoteldetails);
        // The bar's maximum is the rating rounded up. For example, 3.5 stars gives a four-star bar
        // with three and a half filled, and a rating of 0 gives a maximum of 0.
        ratingBar.setMax((int) Math.ceil(starRating));
        ratingBar.setRating(starRating);

        // This pattern drops a trailing zero, so 4.0 shows as 4 and 3.5 shows as 3.5.
        final DecimalFormat df = new DecimalFormat("###.#");

        ((TextView) findViewById(R.id.txt_hoteldetails_starrating)).
                setText(df.format(starRating) + " " + getResources().getString(R.string.hotel_details_star_rating));
    }

    /**
     * Uses only the first facility category. It shows icons for distinct mapped facilities, shows
     * a count badge when there is more than one facility, and makes both the section and the icon
     * row open the full list dialog. Nothing is shown when that category is missing or empty.
     */
    private void bindFacilities(final List<ResponseHotelResult.HotelFacilityCategory> facilities) {
        if (facilities != null && facilities.size() > 0) {
            if (facilities.get(0).getHotelFacilities() != null && facilities.get(0).getHotelFacilities().size() > 0) {
                final LinearLayout movieGenre = findViewById(R.id.li_hoteldetails_facility_item);
                final LogoLoader logoLoader = new LogoLoader(this);
                final HotelFacilityMapper hotelFacilityMapper = new HotelFacilityMapper();

                final int facilityCount = facilities.get(0).getHotelFacilities().size();

                // Reset here so icons are de-duplicated only within this call.
                addedFacilities = new ArrayList<>();

                for (int index = 0; index < facilityCount; index++) {
                    final String title = facilities.get(0).getHotelFacilities().get(index).getTitle().trim();

                    // Titles are trimmed and lowercased before mapping, so differences in case or
                    // surrounding spaces do not create separate icons.
                    addFacilityIcon(movieGenre, logoLoader, hotelFacilityMapper, title.toLowerCase(), false);
                }

                // An empty row means every title mapped to an empty result, so the first facility
                // is forced in and the row always shows at least one icon.
                if (movieGenre.getChildCount() <= 0) {
                    final String title = facilities.get(0).getHotelFacilities().get(0).getTitle().trim();

                    addFacilityIcon(movieGenre, logoLoader, hotelFacilityMapper, title.toLowerCase(), true);
                }

                // The badge shows the total count, not the remainder: eight facilities give "+ 8".
                if (facilityCount > 1) {
                    ((TextView) findViewById(R.id.txt_hoteldetails_morefacility)).setText("+ " + facilityCount);
                    findViewById(R.id.rl_hoteldetails_morefacility).setVisibility(View.VISIBLE);
                }

                findViewById(R.id.rl_hoteldetails_facility).setVisibility(View.VISIBLE);

                findViewById(R.id.rl_hoteldetails_facility).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showFacilitiesDialog(facilities);
                    }
                });

                findViewById(R.id.li_hoteldetails_facility_item).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showFacilitiesDialog(facilities);
                    }
                });
            }
        }
    }

    /**
     * Inflates an icon view, sizes it, lets the mapper set its image and return a mapped title,
     * and adds the view to the row only if that title is new or the call is forced. A view that is
     * not added is simply dropped.
     */
    private void addFacilityIcon(final LinearLayout addLayout, final LogoLoader logoLoader,
                                 final HotelFacilityMapper hotelFacilityMapper,
                                 final String title, final boolean isForce) {
        final RelativeLayout relativeLayout = (RelativeLayout) View.inflate(this, R.layout.list_item_passenger_icon, null);

        final ImageView logoImage = relativeLayout.findViewById(R.id.img_passengericon);

        // 25 dp converted to pixels for the screen density, for example 50 px at density 2.0.
        final int imageSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, getResources().getDisplayMetrics());
        final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(imageSize, imageSize);
        // setMargins takes pixels, so this right margin of 15 is not scaled by density.
        layoutParams.setMargins(0, 0, 15, 0);
        logoImage.setLayoutParams(layoutParams);

        // The mapper's return value is the key used for the duplicate check below.
        final String mappedTitle = hotelFacilityMapper.applyFacilityIcon(this, title.toLowerCase(), logoImage, logoLoader);

        // A facility is shown once per mapped icon, unless it is forced
        if ((!mappedTitle.isEmpty() && !addedFacilities.contains(mappedTitle)) || isForce) {
            // A forced add records its mapped title too, even when that title is empty.
            addedFacilities.add(mappedTitle);
            addLayout.addView(relativeLayout);
        }
    }

    /**
     * Queries the Google Places nearby search for train stations, airports and bus stations within
     * 10000 metres of the hotel. From the first result that has types it shows one distance line,
     * and it adds a link to a dialog listing all results when more than one came back. Errors are
     * ignored, which leaves the section hidden.
     */
    private void loadNearbyPlaces(final double lattitude, final double longitude) {
        // Captured by the callback and the dialog so distances are measured from the hotel.
        final LatLng originLatLng = new LatLng(lattitude, longitude);

        String url = "https://maps.googleapis.com/maps/api/place/nearbysearch/json?" +
                "location=" + lattitude + "," + longitude +
                "&radius=10000&types=[train_station,airport,bus_station]&keyword=[airport,train_station,bus_station]&key=" + getResources().getString(R.string.google_maps_key);

        // This constructor takes a full URL and no user token, unlike the app endpoints. The
        // assignment replaces the properties request held in searchRequest.
        searchRequest = new ApiRequest(url, session, TAG, ResponseHotelNearestPlace.class, new ApiCallback() {
            @Override
            public void onError(CommonUtils.ResultStatus status) {

            }

            @Override
            public void onSuccess(Object result) {
                if (!searchRequest.isCanceled()) {
                    final Object _result = result;

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            final ResponseHotelNearestPlace nearestPlace = (ResponseHotelNearestPlace) _result;

                            if (nearestPlace != null && nearestPlace.getResults() != null && nearestPlace.getResults().size() > 0) {
                                for (int index = 0; index < nearestPlace.getResults().size(); index++) {
                                    if (nearestPlace.getResults().get(index).getTypes() != null && nearestPlace.getResults().get(index).getTypes().size() > 0) {
                                        // The icon follows a fixed priority, so a place typed both
                                        // airport and train station gets the train icon. A place
                                        // with none of the three types gets the generic location
                                        // icon.
                                        final int imageDrawable = nearestPlace.getResults().get(index).getTypes().contains("train_station") ?
                                                R.drawable.ic_tab_train : nearestPlace.getResults().get(index).getTypes().contains("airport") ?
                                                R.drawable.ic_tab_flight : nearestPlace.getResults().get(index).getTypes().contains("bus_station") ?
                                                R.drawable.ic_tab_bus : R.drawable.ic_location_outline;

                                        if (nearestPlace.getResults().get(index).getGeometry() != null && nearestPlace.getResults().get(index).getGeometry().getLocation() != null) {
                                            final double latitude = nearestPlace.getResults().get(index).getGeometry().getLocation().getLat();
                                            final double longitude = nearestPlace.getResults().get(index).getGeometry().getLocation().getLng();

                                            // Any coordinates count, except a latitude and
                                            // longitude that are both zero, which is not shown
                                            // inline.
                                            if (latitude != 0 || longitude != 0) {
                                                final LatLng latLng = new LatLng(latitude, longitude);

                                                // computeDistanceBetween returns metres, so dividing
                                                // by 1000 gives kilometres; for example 2345 m
                                                // becomes 2.345 and is shown as 2.3.
                                                final double distance = SphericalUtil.computeDistanceBetween(originLatLng, latLng) / 1000;

                                                // Looked up in the activity layout and restyled for
                                                // the distance line: 14-size text on a single line
                                                // and a 23 dp icon.
                                                final ImageView logoImage = findViewById(R.id.img_airlines_logo);
                                                final TextView airlinesName = findViewById(R.id.txt_airlinesname_title);

                                                final int textSize = getResources().getDimensionPixelSize(R.dimen.textsize_14);
                                                airlinesName.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                                                airlinesName.setSingleLine(true);
                                                airlinesName.setTextColor(ResourcesCompat.getColor(getResources(), R.color.blackcolor1, null));

                                                final int imageSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 23, getResources().getDisplayMetrics());
                                                logoImage.getLayoutParams().height = imageSize;
                                                logoImage.getLayoutParams().width = imageSize;
                                                logoImage.requestLayout();

                                                logoImage.setImageResource(imageDrawable);

                                                final DecimalFormat df = new DecimalFormat("###.#");

                                                airlinesName.setText(df.format(distance) + " KM From " + nearestPlace.getResults().get(index).getName());

                                                findViewById(R.id.layout_hotel_details_distance).setVisibility(View.VISIBLE);

                                                // This test counts every result, including results
                                                // without types, which the dialog then leaves out.
                                                if (nearestPlace.getResults().size() > 1) {
                                                    findViewById(R.id.txt_hoteldetails_moreplace).setVisibility(View.VISIBLE);

                                                    findViewById(R.id.txt_hoteldetails_moreplace).setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            showNearbyPlacesDialog(nearestPlace, originLatLng);
                                                        }
                                                    });
                                                }

                                                // Stops after the first place has been shown.
                                                break;
                                            }
                                        }

                                        // Only the first place that has types is considered
                                        break;
                                    }
                                }
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Posts the hotel's coordinates and name to the review endpoint and passes the parsed result
     * to bindTripAdvisor on the UI thread. An error leaves the review section hidden.
     */
    private void loadTripAdvisor(final double lattitude, final double longitude, final String hotelName) {
        JSONObject request = new JSONObject();

        try {
            // JSONObject.put throws for a non-finite double such as a NaN latitude. The request is
            // then sent with only the fields added before the failure.
            request.put("Latitude", lattitude);
            request.put("Longitude", longitude);
            request.put("HotelName", hotelName);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        tripAdvisorRequest = new ApiRequest("api/stays/tripadvisor", appData.getUserAuthToken(),
                request.toString(), session, TAG, ResponseTripAdvisor.class, new ApiCallback() {
            @Override
            public void onError(CommonUtils.ResultStatus status) {

            }

            @Override
            public void onSuccess(Object result) {
                if (!tripAdvisorRequest.isCanceled()) {
                    final Object _result = result;

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            final ResponseTripAdvisor tripAdvisor = (ResponseTripAdvisor) _result;
                            bindTripAdvisor(tripAdvisor);
                        }
                    });
                }
            }
        });
    }

    /**
     * Fills the rank, average rating, review count and one bar per rating bucket, then shows the
     * section. It runs only when the result is present and has at least one bucket.
     */
    private void bindTripAdvisor(final ResponseTripAdvisor tripAdvisor) {
        if (tripAdvisor != null && tripAdvisor.getRatingDetails().size() > 0) {
            ((TextView) findViewById(R.id.txt_hoteldetails_review_rank)).setText(String.valueOf(tripAdvisor.getRankingString()));
            ((TextView) findViewById(R.id.txt_hoteldetails_review_rating)).setText(String.valueOf(tripAdvisor.getRating()));

            ((RatingBar) findViewById(R.id.rating_bar_hoteldetails_review)).setRating(tripAdvisor.getRating());

            final int reviewCount = tripAdvisor.getNumberOfReviews();

            // Only counts above one get the plural, so both 0 and 1 read "Review".
            if (reviewCount > 1) {
                ((TextView) findViewById(R.id.txt_hoteldetails_review_count)).
                        setText(reviewCount + " Reviews");
            } else {
                ((TextView) findViewById(R.id.txt_hoteldetails_review_count)).
                        setText(reviewCount + " Review");
            }

            // Buckets are appended in reverse list order, so a list ordered 1 to 5 shows Excellent
            // first.
            for (int index = tripAdvisor.getRatingDetails().size() - 1; index >= 0; index--) {
                String displayText = "";
                final RelativeLayout reviewLayout = (RelativeLayout) View.inflate(this, R.layout.list_item_hotel_details_tripadviser, null);

                final TextView reviewTitle = reviewLayout.findViewById(R.id.txt_review_title);
                final TextView reviewCount1 = reviewLayout.findViewById(R.id.txt_review_count);
                final ProgressBar progressBar = reviewLayout.findViewById(R.id.progressBar_reviewbar);

                reviewCount1.setText(tripAdvisor.getRatingDetails().get(index).getValue());
                // Each bar is scaled against the total review count. With 120 reviews and a bucket
                // value of "80", the bar is two-thirds full. The value string must parse as an
                // integer.
                progressBar.setMax(reviewCount);
                progressBar.setProgress(Integer.parseInt(tripAdvisor.getRatingDetails().get(index).getValue()));

                // Bucket names "5" down to "1" map to labels; any other name keeps the layout's
                // default title text.
                if (tripAdvisor.getRatingDetails().get(index).getName().equals("5")) {
                    displayText = "Excellent";
                    reviewTitle.setText(displayText);
                } else if (tripAdvisor.getRatingDetails().get(index).getName().equals("4")) {
                    displayText = "Very Good";
                    reviewTitle.setText(displayText);
                } else if (tripAdvisor.getRatingDetails().get(index).getName().equals("3")) {
                    displayText = "Average";
                    reviewTitle.setText(displayText);
                } else if (tripAdvisor.getRatingDetails().get(index).getName().equals("2")) {
                    displayText = "Poor";
                    reviewTitle.setText(displayText);
                } else if (tripAdvisor.getRatingDetails().get(index).getName().equals("1")) {
                    displayText = "Terrible";
                    reviewTitle.setText(displayText);
                }

                // Rows accumulate in this list, so calling the method twice would list every
                // bucket twice.
                final LinearLayout reviewList = findViewById(R.id.li_hoteldetails_reviews_list);

                reviewList.addView(reviewLayout);
            }

            findViewById(R.id.li_hoteldetails_reviews).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Binds the first description and a static map. The map and nearby places appear only when the
     * hotel's coordinates are not both zero.
     */
    private void bindDescriptionAndMap(final List<ResponseHotelDetails.HotelDescription> description, final ResponseHotelDetails.HotelAddress address, final String addressValue) {
        // Only the first description is used, and only when it is non-empty.
        if (description != null && description.size() > 0) {
            final String hotelDesc = description.get(0).getDescription();

            if (hotelDesc != null && !hotelDesc.isEmpty()) {
                final TextView descriptionView = findViewById(R.id.txt_hoteldetails_desc);

                setHtmlText(hotelDesc, descriptionView);

                // The 160-character test counts the raw string with its tags, so a short text
                // wrapped in markup can still get the read-more link.
                if (hotelDesc.length() > 160) {
                    final TextView readMoreView = findViewById(R.id.txt_hoteldetails_readmore);

                    readMoreView.setVisibility(View.VISIBLE);

                    readMoreView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The link's tag holds its state. "0" means collapsed, and a click
                            // expands to unlimited lines; any other tag collapses back to five
                            // lines. getTag is dereferenced directly, so the layout must give the
                            // view a tag.
                            if (v.getTag().equals("0")) {
                                v.setTag("1");
                                descriptionView.setMaxLines(Integer.MAX_VALUE);
                                readMoreView.setText(getResources().getString(R.string.activities_details_btn_read_less));
                            } else {
                                v.setTag("0");
                                descriptionView.setMaxLines(5);
                                readMoreView.setText(getResources().getString(R.string.activities_details_btn_read_more));
                            }
                        }
                    });
                }

                findViewById(R.id.li_hoteldetails_desc).setVisibility(View.VISIBLE);
            }
        }

        // These coordinates come from the properties response, and the map is only wired when they
        // are not both zero.
        if (address != null) {
            final double latitude = address.getLatitude();
            final double longitude = address.getLongitude();

            if (latitude != 0 || longitude != 0) {
                ((TextView) findViewById(R.id.txt_hoteldetails_location)).setText(addressValue);

                // This is a framework MapFragment, so it is found through getFragmentManager
                // rather than the support manager.
                MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.google_map_hoteldetails);
                mapFragment.getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap googleMap) {
                        // All gestures and zoom controls are turned off so the map stays a static
                        // preview, and a tap opens the directions screen instead.
                        googleMap.getUiSettings().setAllGesturesEnabled(false);
                        googleMap.getUiSettings().setRotateGesturesEnabled(false);
                        googleMap.getUiSettings().setZoomGesturesEnabled(false);
                        googleMap.getUiSettings().setScrollGesturesEnabled(false);
                        googleMap.getUiSettings().setTiltGesturesEnabled(false);
                        googleMap.getUiSettings().setZoomControlsEnabled(false);

                        googleMap.getProjection().getVisibleRegion();

                        final LatLng origin = new LatLng(latitude, longitude);
                        final Marker marker = googleMap.addMarker(new MarkerOptions().position(origin));

                        // Zoom level 15, centred on the marker placed at the hotel.
                        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), 15));

                        // Map clicks and marker clicks build the same intent with the hotel's
                        // coordinates, address text and name.
                        googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                            @Override
                            public void onMapClick(LatLng latLng) {
                                Intent openMap = new Intent(HotelDetailsActivity.this, MapDirectionActivity.class);
                                openMap.putExtra("lat", latitude);
                                openMap.putExtra("lng", longitude);
                                openMap.putExtra("address", addressValue);
                                openMap.putExtra("name", HotelName);
                                startActivity(openMap);
                                overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
                            }
                        });

                        googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                            @Override
                            public boolean onMarkerClick(com.google.android.gms.maps.model.Marker marker) {
                                Intent openMap = new Intent(HotelDetailsActivity.this, MapDirectionActivity.class);
                                openMap.putExtra("lat", latitude);
                                openMap.putExtra("lng", longitude);
                                openMap.putExtra("address", addressValue);
                                openMap.putExtra("name", HotelName);
                                startActivity(openMap);
                                overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
                                // Returning true consumes the click, so the map's default marker
                                // handling does not run before the directions screen opens.
                                return true;
                            }
                        });
                    }
                });

                findViewById(R.id.rl_google_map_hoteldetails).setVisibility(View.VISIBLE);

                // Nearby places are requested only here, so they depend on the same non-zero
                // coordinate check as the map.
                loadNearbyPlaces(latitude, longitude);
            }
        }
    }

    /**
     * Treats the text as HTML only when it contains something shaped like a tag. For example,
     * "Pool and spa" is set directly, while "<p>Pool</p>" goes through Html.fromHtml.
     */
    private void setHtmlText(String html, TextView text) {
        // DOTALL lets the surrounding .* span line breaks, so a tag anywhere in a multi-line text
        // still matches.
        Pattern pattern = Pattern.compile(".*\\<[^>]+>.*", Pattern.DOTALL);

        if (!pattern.matcher(html).matches()) {
            text.setText(html);
            return;
        }

        // API 24 added the overload that takes flags; older devices use the single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            text.setText(Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY));
        } else {
            text.setText(Html.fromHtml(html));
        }
    }

    /**
     * Serializes the original search request as the body, keeping null fields, and posts it with
     * the token from the intent. On success the response is bound and the loading view hidden. On
     * error only the loading view is hidden.
     */
    private void loadProperties(final RequestHotelResult request, final String authToken) {
        String requestValue = "";

        try {
            final Gson gson = new Gson();
            // serializeNulls writes null fields as JSON null instead of dropping them. If
            // serialization throws, an empty body is posted.
            requestValue = new GsonBuilder().serializeNulls().create().toJson(request);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        searchRequest = new ApiRequest("api/stays/properties", authToken, requestValue,
                session, TAG, ResponseHotelDetails.class, new ApiCallback() {
            @Override
            public void onError(CommonUtils.ResultStatus status) {
                if (!searchRequest.isCanceled()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideLoading();
                        }
                    });
                }
            }

            @Override
            public void onSuccess(Object result) {
                if (!searchRequest.isCanceled()) {
                    final Object _result = result;

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            final ResponseHotelDetails hotelDetails = (ResponseHotelDetails) _result;
                            bindHotelDetails(hotelDetails);

                            // Hidden after binding, whether or not the response passed the checks
                            // in bindHotelDetails.
                            hideLoading();
                        }
                    });
                }
            }
        });
    }

    /**
     * Accepts a response only when it has no errors and carries hotel info. It stores the rate
     * data, search id and stay dates, rebinds the header, binds facilities, description, map and
     * rates, and finally shows the book bar. An exception is only printed, which can leave later
     * sections unbound.
     */
    private void bindHotelDetails(final ResponseHotelDetails hotelDetailsResponse) {
        try {
            if (hotelDetailsResponse != null  && (hotelDetailsResponse.getErrors() == null
                    || hotelDetailsResponse.getErrors().size() <= 0)
                    && hotelDetailsResponse.getHotel() != null && hotelDetailsResponse.getHotel().getHotelInfo() != null) {

                rateType = hotelDetailsResponse.getHotel().getRateType();
                SearchId =  hotelDetailsResponse.getSearchId();
                CheckIn =  hotelDetailsResponse.getCheckIn();
                CheckOut = hotelDetailsResponse.getCheckout();

                final String hotelName = hotelDetailsResponse.getHotel().getHotelInfo().getFullName();
                final float starRating = hotelDetailsResponse.getHotel().getHotelInfo().getStarCategory();

                // Street wins over city. When both are empty the address stays empty, and
                // bindHeader then falls back to the City from the search request.
                String address = "";

                if (hotelDetailsResponse.getHotel().getHotelInfo().getHotelAddress() != null) {
                    final String street = hotelDetailsResponse.getHotel().getHotelInfo().getHotelAddress().getStreet();
                    final String city = hotelDetailsResponse.getHotel().getHotelInfo().getHotelAddress().getCity();

                    if (street != null && !street.isEmpty()) {
                        address = street;
                    } else if (city != null && !city.isEmpty()) {
                        address = city;
                    }
                }

                if (hotelDetailsResponse.getHotel().getHotelInfo().getHotelImages() != null
                        && hotelDetailsResponse.getHotel().getHotelInfo().getHotelImages().size() > 0) {
                    // Only the first image URL is kept, and it is passed on to the room selection
                    // screen.
                    ImageUrl = hotelDetailsResponse.getHotel().getHotelInfo().getHotelImages().get(0).getUrl();
                }

                bindHeader(hotelName, address, City, starRating);
                bindFacilities(hotelDetailsResponse.getHotel().getHotelInfo().getHotelFacilityCategory());
                bindDescriptionAndMap(hotelDetailsResponse.getHotel().getHotelInfo().getHotelDescription(),
                        hotelDetailsResponse.getHotel().getHotelInfo().getHotelAddress(), address);
                // Reads the rateType field stored at the start of this method.
                bindRates();

                // The book bar is made visible only here, after the checks above have passed.
                findViewById(R.id.rl_btn_hoteldetails_book).setVisibility(View.VISIBLE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Pre-selects one rate per non-bundled room and totals them, totals the first bundled offer,
     * picks the cheaper offer as SelectedRoomTab, and shows the free-cancellation note when the
     * chosen offer's deadline has not passed. It is called from the UI thread, where runOnUiThread
     * runs the block immediately.
     */
    private void bindRates() {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (rateType != null) {
                        double nonBundleTotalValue = 0;
                        double bundleTotalValue = 0;

                        final List<ResponseHotelDetails.NonBundledRates> nonBundledRates = rateType.getNonBundledRates();
                        final List<ResponseHotelDetails.BundledRates> bundledRates = rateType.getBundledRates();

                        if (nonBundledRates != null && nonBundledRates.size() > 0) {
                            if (bundledRates != null && bundledRates.size() > 0) {
                                // A bundled total is the last net amount plus the first GST amount
                                // of the first bundled offer; for example, net amounts 4800 and
                                // 5000 with GST 900 give 5900.
                                final ResponseHotelDetails.BundledRates bundledRate = bundledRates.get(0);

                                if (bundledRate.getPriceDetails() != null) {
                                    if (bundledRate.getPriceDetails().getNet() != null
                                            && bundledRate.getPriceDetails().getNet().size() > 0) {
                                        final int priceSize = bundledRate.getPriceDetails().getNet().size();
                                        bundleTotalValue = bundledRate.getPriceDetails().getNet().get(priceSize - 1).getAmount();
                                    }

                                    if (bundledRate.getPriceDetails().getGST() != null
                                            && bundledRate.getPriceDetails().getGST().size() > 0) {
                                        bundleTotalValue += bundledRate.getPriceDetails().getGST().get(0).getAmount();
                                    }
                                }
                            }

                            final int roomCount = nonBundledRates.size();
                            final List<Date> freeCancellationDates = new ArrayList<>();

                            // Sized to the number of non-bundled entries, one per room. Every slot
                            // starts with position -1 until the loop below fills it.
                            selectedRooms = new ResponseHotelDetails.IndividualRoom[roomCount];

                            for (int index = 0; index < roomCount; index++) {
                                // IndividualRoom is an inner class, so each one needs an enclosing
                                // ResponseHotelDetails, and a new one is created for every room.
                                ResponseHotelDetails.IndividualRoom individualRoom = (new ResponseHotelDetails()).new IndividualRoom();
                                individualRoom.setSelectedPosition(-1);
                                individualRoom.setSelectedRateKey("");

                                selectedRooms[index] = individualRoom;
                            }

                            // Pre-select for each room the first rate whose key no other room has taken
                            for (int roomIndex = 0; roomIndex < roomCount; roomIndex++) {
                                final List<Date> cancellationDate = new ArrayList<>();

                                for (int rateIndex = 0; rateIndex < nonBundledRates.get(roomIndex).getRates().size(); rateIndex++) {
                                    String currentRateKey = nonBundledRates.get(roomIndex).getRates().get(rateIndex).getRateKey();

                                    final int selectedPosition = selectedRooms[roomIndex].getSelectedPosition();
                                    final int foundIndex = findRoomIndex(currentRateKey);
                                    // The loop breaks after a pick, so selectedPosition is still
                                    // -1 whenever it is read here. A rate is therefore taken as
                                    // soon as no other room holds its key.
                                    boolean isRoomAvailable = true;

                                    if (selectedPosition < 0) {
                                        isRoomAvailable = false;
                                    }

                                    // Example: room 0 has rates keyed A and B, and room 1 has
                                    // rates keyed A and C. Room 0 takes A, and room 1 finds A
                                    // already held and takes C. A room whose keys are all held
                                    // keeps -1 and adds nothing to the total.
                                    if (foundIndex < 0 && !isRoomAvailable) {
                                        selectedRooms[roomIndex].setSelectedPosition(rateIndex);
                                        selectedRooms[roomIndex].setSelectedRateKey(currentRateKey);

                                        final ResponseHotelDetails.Rates currentRate = nonBundledRates.get(roomIndex).getRates().get(rateIndex);

                                        if (currentRate.getPriceDetails() != null) {
                                            if (currentRate.getPriceDetails().getNet() != null
                                                    && currentRate.getPriceDetails().getNet().size() > 0) {
                                                final int priceSize = currentRate.getPriceDetails().getNet().size();
                                                // Each picked rate adds its last net amount and its
                                                // first GST amount to the non-bundled total.
                                                nonBundleTotalValue += currentRate.getPriceDetails().getNet().get(priceSize - 1).getAmount();
                                            }

                                            if (currentRate.getPriceDetails().getGST() != null
                                                    && currentRate.getPriceDetails().getGST().size() > 0) {
                                                nonBundleTotalValue += currentRate.getPriceDetails().getGST().get(0).getAmount();
                                            }
                                        }

                                        // Dates are collected only for the picked rate, and only
                                        // the earliest is kept. freeCancellationDates therefore
                                        // holds one date per room that has a policy.
                                        for (int cancellationIndex = 0; cancellationIndex < currentRate.getCancellationPolicy().size(); cancellationIndex++) {
                                            final Date date = CommonUtils.parseIsoDate(currentRate.getCancellationPolicy().get(cancellationIndex).getDate());
                                            cancellationDate.add(date);
                                        }

                                        if (cancellationDate.size() > 0) {
                                            freeCancellationDates.add(Collections.min(cancellationDate));
                                        }

                                        break;
                                    }
                                }
                            }

                            // Bundled wins ties. When there are no bundled rates, non-bundled is
                            // used. Example: bundled 5000 + 900 = 5900,
                            // and non-bundled rooms 3000 + 540 and 2800 + 504 = 6844, so tab 1 is
                            // used. If non-bundled came to 5500, tab 2 would be used instead.
                            if (bundledRates != null && bundledRates.size() > 0 && bundleTotalValue <= nonBundleTotalValue) {
                                SelectedRoomTab = 1;
                            } else {
                                SelectedRoomTab = 2;

                                // When the non-bundled rooms are chosen, the note uses the
                                // earliest deadline across all picked rooms.
                                if (freeCancellationDates.size() > 0) {
                                    Date freeCancellationDate = Collections.min(freeCancellationDates);
                                    showCancellationIfValid(null, freeCancellationDate, true);
                                }

                                // Returns so the bundled cancellation check below is skipped.
                                return;
                            }
                        }

                        // Reached when tab 1 was chosen or there were no non-bundled rates; with
                        // no bundled rates either, there is nothing left to check.
                        if (bundledRates == null || bundledRates.size() <= 0) {
                            return;
                        }

                        // The bundled offer's policy object goes to showCancellationIfValid, which
                        // moves its deadline one day earlier.
                        final ResponseHotelDetails.CancellationPolicy cancellationPolicy = bundledRates.get(0).getCancellationPolicy();
                        showCancellationIfValid(cancellationPolicy, null, false);
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Shows the free-cancellation note when the relevant date is now or later. Non-bundled mode
     * uses the given date as it is; bundled mode takes the policy's first detail date and moves it
     * one day earlier. In this class the note is only ever made visible, never hidden again.
     */
    private void showCancellationIfValid(ResponseHotelDetails.CancellationPolicy cancellationPolicy, Date selectedDate, boolean isNonBundleOnly) {
        if (isNonBundleOnly) {
            // equals matches only to the exact millisecond, so in practice this tests whether the
            // date lies after the current time.
            if (selectedDate.equals(new Date()) || (selectedDate).after(new Date())) {
                findViewById(R.id.txt_hoteldetails_cancellation).setVisibility(View.VISIBLE);
            }
        } else {
            if (cancellationPolicy != null && cancellationPolicy.getDetailsCancellation() != null
                    && cancellationPolicy.getDetailsCancellation().size() > 0) {
                String propertyDeadLineDate = cancellationPolicy.getDetailsCancellation().get(0).getDate();

                if (propertyDeadLineDate != null && !propertyDeadLineDate.isEmpty()) {
                    // Example: a deadline two days ahead becomes one day ahead and the note shows.
                    // A deadline twelve hours ahead becomes twelve hours past and the note stays
                    // hidden.
                    final Date freeCancellationDate = addDays(CommonUtils.parseIsoDate(propertyDeadLineDate), -1);

                    if (freeCancellationDate.equals(new Date()) || (freeCancellationDate).after(new Date())) {
                        findViewById(R.id.txt_hoteldetails_cancellation).setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    /**
     * Linear search for the room that already holds this rate key; returns its index or -1.
     * selectedRooms must be allocated before this is called.
     */
    private int findRoomIndex(String newRateKey) {
        for (int i = 0; i < selectedRooms.length; i++) {
            if (newRateKey.equals(selectedRooms[i].getSelectedRateKey())) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Moves the date by whole calendar days in the device's default time zone; a negative count
     * moves it back.
     */
    private Date addDays(final Date date, int days) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);

        cal.add(Calendar.DATE, days);
        return cal.getTime();
    }

    /**
     * Lists every facility of the first category, each with its mapped icon and a title-cased
     * name, unlike the header row, which de-duplicates by mapped icon. It reuses the generic
     * options dialog and the airline row layout.
     */
    private void showFacilitiesDialog(final List<ResponseHotelResult.HotelFacilityCategory> facilities) {
        final Dialog dialog = new Dialog(this, R.style.CustomDialogTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_choose_options);

        TextView titleText = dialog.findViewById(R.id.txt_dialogoptions_header);
        titleText.setText("Hotel Facilities");

        LinearLayout flightsList = dialog.findViewById(R.id.li_dialogoptions_list);

        final HotelFacilityMapper hotelFacilityMapper = new HotelFacilityMapper();
        final LogoLoader logoLoader = new LogoLoader(this);

        for (int index = 0; index < facilities.get(0).getHotelFacilities().size(); index++) {
            final LinearLayout lineView = (LinearLayout) View.inflate(this, R.layout.list_item_flights_airlines, null);

            final ImageView logoImage = lineView.findViewById(R.id.img_airlines_logo);
            final TextView airlinesName = lineView.findViewById(R.id.txt_airlinesname_title);

            final int textSize = getResources().getDimensionPixelSize(R.dimen.textsize_14);
            airlinesName.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

            final int imageSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, getResources().getDisplayMetrics());
            logoImage.getLayoutParams().height = imageSize;
            logoImage.getLayoutParams().width = imageSize;
            logoImage.requestLayout();

            final String title = facilities.get(0).getHotelFacilities().get(index).getTitle().trim();

            hotelFacilityMapper.applyFacilityIcon(this, title.toLowerCase(), logoImage, logoLoader);

            // Title case is applied to the trimmed title, while the mapper received a lowercased
            // copy.
            airlinesName.setText(CommonUtils.toTitleCase(title));

            flightsList.addView(lineView);
        }

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog1) {
                dialog1.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Lists every result that has types. A row for a place without a location or with both
     * coordinates zero keeps the layout's default text.
     */
    private void showNearbyPlacesDialog(final ResponseHotelNearestPlace nearestPlace, final LatLng originLatLng) {
        final Dialog dialog = new Dialog(this, R.style.CustomDialogTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_choose_options);

        TextView titleText = dialog.findViewById(R.id.txt_dialogoptions_header);
        titleText.setText("Near By Sights");

        LinearLayout flightsList = dialog.findViewById(R.id.li_dialogoptions_list);
        final LogoLoader logoLoader = new LogoLoader(this);

        // Results without types get no row at all.
        for (int index = 0; index < nearestPlace.getResults().size(); index++) {
            if (nearestPlace.getResults().get(index).getTypes() != null && nearestPlace.getResults().get(index).getTypes().size() > 0) {
                final LinearLayout lineView = (LinearLayout) View.inflate(this, R.layout.list_item_flights_airlines, null);

                final ImageView logoImage = lineView.findViewById(R.id.img_airlines_logo);
                final TextView airlinesName = lineView.findViewById(R.id.txt_airlinesname_title);

                final int textSize = getResources().getDimensionPixelSize(R.dimen.textsize_14);
                airlinesName.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

                final int imageSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, getResources().getDisplayMetrics());
                logoImage.getLayoutParams().height = imageSize;
                logoImage.getLayoutParams().width = imageSize;
                logoImage.requestLayout();

                // Same icon priority as the inline line: train first, then airport, then bus,
                // otherwise the generic icon.
                final int imageDrawable = nearestPlace.getResults().get(index).getTypes().contains("train_station") ?
                        R.drawable.ic_tab_train : nearestPlace.getResults().get(index).getTypes().contains("airport") ?
                        R.drawable.ic_tab_flight : nearestPlace.getResults().get(index).getTypes().contains("bus_station") ?
                        R.drawable.ic_tab_bus : R.drawable.ic_location_outline;

                // In this dialog the icon is set through LogoLoader with a color resource instead
                // of being set directly.
                logoLoader.loadResourceLogo(logoImage, imageDrawable, R.color.com_facebook_picker_search_bar_background);

                if (nearestPlace.getResults().get(index).getGeometry() != null && nearestPlace.getResults().get(index).getGeometry().getLocation() != null) {
                    final double latitude = nearestPlace.getResults().get(index).getGeometry().getLocation().getLat();
                    final double longitude = nearestPlace.getResults().get(index).getGeometry().getLocation().getLng();

                    if (latitude != 0 || longitude != 0) {
                        final LatLng latLng = new LatLng(latitude, longitude);

                        // Distance from the hotel in kilometres, formatted to at most one decimal.
                        final double distance = SphericalUtil.computeDistanceBetween(originLatLng, latLng) / 1000;

                        final DecimalFormat df = new DecimalFormat("###.#");

                        airlinesName.setText(df.format(distance) + " KM From " + nearestPlace.getResults().get(index).getName());
                    }
                }

                flightsList.addView(lineView);
            }
        }

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog1) {
                dialog1.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Cancels every request still referenced, then stops the slide timer. Nulling slideTimer makes
     * a tick already running skip its page change.
     */
    private void cancelRequests() {
        if (mediaRequest != null)
            mediaRequest.cancel();

        if (searchRequest != null)
            searchRequest.cancel();

        if (tripAdvisorRequest != null) {
            tripAdvisorRequest.cancel();
        }

        if (slideTimer != null)
            slideTimer.cancel();

        slideTimer = null;
    }

    /**
     * Used only when reading the intent fails. It hides the content and the book bar, shows the
     * parsing error message, and hides retry.
     */
    private void showErrorState() {
        findViewById(R.id.rl_btn_hoteldetails_book).setVisibility(View.GONE);
        findViewById(R.id.CoordinatorLayout_hoteldetails).setVisibility(View.GONE);

        ((ImageView) findViewById(R.id.img_error_icon)).setImageResource(R.drawable.ic_error);
        ((TextView) findViewById(R.id.txt_error_message)).setText(getResources().getString(R.string.error_Parsing));
        findViewById(R.id.btn_error_retry).setVisibility(View.GONE);

        findViewById(R.id.layout_error).setVisibility(View.VISIBLE);
    }

    /**
     * Called from both properties callbacks, so the loading view goes away on success and on
     * failure.
     */
    private void hideLoading() {
        findViewById(R.id.layout_more_loading).setVisibility(View.GONE);
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // The toolbar turns opaque only when the app bar is fully collapsed. With a scroll range
        // of 500, an offset of -500 shows it, while -499 keeps it transparent over the images.
        if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()){
            toolbar.getBackground().setAlpha(255);
            toolbar.getChildAt(0).setAlpha(1);
            findViewById(R.id.view_shadow_bottom).setVisibility(View.VISIBLE);
            setStatusBarColor3(getResources().getColor(R.color.colorPrimaryDark));
        } else {
            toolbar.getBackground().setAlpha(0);
            toolbar.getChildAt(0).setAlpha(0);
            findViewById(R.id.view_shadow_bottom).setVisibility(View.GONE);
            setStatusBarColor3(Color.TRANSPARENT);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int position) {

    }

    @Override
    public void onPageSelected(int position) {
        // Together with the next line this stores the page after the selected one, which
        // AutoScrollTask shows next.
        currentPage = position;
        currentPage = currentPage + 1;
    }

    @Override
    public void onClick(View v) {
        // Hands the rates, pre-selected rooms, chosen tab and hotel fields to the room selection
        // screen. Request code 100 is matched in onActivityResult.
        Intent hotelRoomIntent = new Intent(this, HotelSelectRoomsActivity.class);
        hotelRoomIntent.putExtra("RateTypes", rateType);
        hotelRoomIntent.putExtra("SelectedRooms", selectedRooms);
        hotelRoomIntent.putExtra("SelectedRoomTab", SelectedRoomTab);
        hotelRoomIntent.putExtra("Address", Address);
        hotelRoomIntent.putExtra("ImageUrl", ImageUrl);
        hotelRoomIntent.putExtra("HotelCode", HotelCode);
        hotelRoomIntent.putExtra("SearchId", SearchId);
        hotelRoomIntent.putExtra("CheckIn", CheckIn);
        hotelRoomIntent.putExtra("CheckOut", CheckOut);
        startActivityForResult(hotelRoomIntent, 100);
        overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An OK result from the room screen closes this screen as well, so going back from later
        // screens skips it.
        if (resultCode == Activity.RESULT_OK && requestCode == 100) {
            finish();
        }
    }

    /**
     * Posts a page change to the UI thread on each timer tick. Trace with 3 pages: currentPage 0
     * shows page 0 and becomes 1. Pages 1 and 2 then follow, each selection moving currentPage to
     * 2 and then 3. At 3 it equals the count, page 0 is shown, and its selection sets currentPage
     * back to 1.
     */
    private class AutoScrollTask extends TimerTask {
        private ViewPager pager;
        private int pageCount;

        public AutoScrollTask(final ViewPager pager, final int pageCount) {
            this.pager = pager;
            this.pageCount = pageCount;
        }

        @Override
        public void run() {
            try {
                // Read on the timer thread; once cancelRequests has nulled the field, no further
                // page change is posted.
                if (slideTimer != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (currentPage == 0) {
                                // The post-increment shows page 0 and advances currentPage to 1
                                // directly, without relying on onPageSelected.
                                pager.setCurrentItem(currentPage++, true);
                            } else if (currentPage == pageCount) {
                                pager.setCurrentItem(0, true);
                            } else
                                pager.setCurrentItem(currentPage, true);
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The transition is overridden after super so that it applies to this exit.
        super.onBackPressed();

        overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cancelling stops pending callbacks, which check isCanceled, from binding data to this
        // destroyed screen, and stops the slide timer.
        cancelRequests();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow behaves like the back button, including its exit animation.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }
}
