/*
 * Shows the detail screen for one bookable activity passed in the launching intent, and lets the
 * user pick an option, dates and traveller counts before booking. On creation it reads the intent
 * and fills in the title, address, map and description, then asks the server for more images and
 * for availability. The availability reply feeds selectModality, which sets the prices and date
 * range that the book button and itinerary screen use. The passenger, calendar and itinerary
 * screens are started for a result, and their replies update the counts or dates, or close this
 * screen. A timer rotates the image pager every five seconds until onDestroy cancels it along with
 * the network requests.
 */
package com.elvirel.Activity.Activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvirel.Activity.Book.Activities.ActivitiesItineraryActivity;
import com.elvirel.Activity.Calender.CalenderOnwardActivity;
import com.elvirel.Activity.Common.MapDirectionActivity;
import com.elvirel.Activity.Passenger.Activities.ActivitiesPassengerActivity;
import com.elvirel.Model.Activities.ResponseAvailability;
import com.elvirel.Model.Activities.ResponseSuggestion;
import com.elvirel.Model.Calender.Calender;
import com.elvirel.R;
import com.elvirel.Services.network.ApiRequest;
import com.elvirel.Services.network.DisplayUtils;
import com.elvirel.Util.Common.ElvirelApplication;
import com.elvirel.Util.Common.AppPreferences;
import com.elvirel.Util.Common.CommonUtils;
import com.elvirel.Util.Common.RequestManager;
import com.elvirel.adapter.ImagePagerAdapter;
import com.elvirel.listeners.ApiCallback;
import com.designtool.viewpagerindicator.CirclePageIndicator;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * The screen listens to app bar collapse, image pager page changes and clicks on its own controls,
 * with one handler routing all view clicks by id.
 */
public class ActivitiesDetailsActivity extends AppCompatActivity implements
        AppBarLayout.OnOffsetChangedListener,
        ViewPager.OnPageChangeListener, View.OnClickListener {

    /**
     * The class simple name, passed to each ApiRequest as its requestFor value.
     */
    private final static String LOG_TAG = ActivitiesDetailsActivity.class.getSimpleName();

    private Toolbar toolbar;
    private Button bookButton;
    private AppBarLayout appBar;

    /**
     * The activity summary from the intent's "Details" extra, read throughout for name, code,
     * content and location.
     */
    private ResponseSuggestion.Activities activity;
    /**
     * Kept so onSuccess can check isCanceled and releaseRequests can cancel it.
     */
    private ApiRequest mediaRequest;
    private AppPreferences dataStore;
    private RequestManager preferences;
    private ApiRequest detailsRequest;
    /**
     * Drives PageRotateTask. releaseRequests sets it to null, and the task checks that before
     * touching the pager.
     */
    private Timer refreshTimer;
    /**
     * Holds one more than the last page the pager reported selected. PageRotateTask moves to this
     * index and wraps to 0 when it equals the page count.
     */
    private int currentPage = 0;
    /**
     * Starts at one adult and no children until the passenger screen returns new counts.
     */
    private int adultCount = 1;
    private int childCount;
    /**
     * The duration value of the selected option, set by selectModality and read by updateDates.
     */
    private int dayCount;
    /**
     * ISO date strings set by updateDates, sent to the availability call and handed to the
     * itinerary.
     */
    private String fromDate = "";
    private String toDate = "";
    /**
     * Per-person converted amounts of the selected option, which updateTotalPrice multiplies by
     * the counts.
     */
    private double childPrice;
    private double adultPrice;
    /**
     * Age bounds taken from the selected option's price entries and passed to the passenger
     * screen.
     */
    private int adultAgeFrom;
    private int childAgeTo;
    private int childAgeFrom;
    /**
     * The start of the booking range, taken from the intent and replaced by the calendar screen's
     * result.
     */
    private Date onwardDate;
    /**
     * Ages of the children, one slot each, sent to the passenger and itinerary screens and
     * replaced by the passenger result.
     */
    private int[] childAges;
    private double totalPrice;
    /**
     * Options from the availability response, null until showAvailability receives a non-empty
     * list.
     */
    private List<ResponseSuggestion.Modalities> modalities;
    /**
     * Index into modalities of the chosen option, used by updateDates, the dialog highlight and
     * openItinerary.
     */
    private int selectedModality;


    /**
     * Uses Calendar so month and year rollover are handled, e.g. 30 March plus 3 days gives 2
     * April.
     */
    private Date addDays(Date date, int days) {
        final Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.DAY_OF_MONTH, days);
        return cal.getTime();
    }

    /**
     * Binds views, listeners and app-wide stores, then hands off to readIntent, which loads the
     * data. An exception at any step is printed and the rest of the setup is skipped.
     */
    private void initViews() {

        try {

            toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            // Shows the up arrow, whose press arrives as android.R.id.home in
            // onOptionsItemSelected.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            toolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));

            // The preferences store supplies the auth token and currency. The cache database is
            // passed to every ApiRequest as its RequestManager.
            ElvirelApplication application = (ElvirelApplication) getApplication();
            dataStore = application.getPreferences();
            preferences = application.getCacheDatabase();

            bookButton = (Button) findViewById(R.id.btn_book_activity);
            appBar = (AppBarLayout) findViewById(R.id.appbar);
            View dateLayout = findViewById(R.id.rl_calender2);
            // The second date box shows the range end that updateDates sets.
            dateLayout.setVisibility(View.VISIBLE);

            // Collapse tracking drives the toolbar fade in onOffsetChanged.
            appBar.addOnOffsetChangedListener(this);
            bookButton.setOnClickListener(this);
            // All these views share onClick, which dispatches by view id.
            findViewById(R.id.rl_traveller_adult).setOnClickListener(this);
            findViewById(R.id.rl_traveller_child).setOnClickListener(this);
            findViewById(R.id.rl_calender1).setOnClickListener(this);
            findViewById(R.id.rl_calender2).setOnClickListener(this);
            findViewById(R.id.txt_activities_details_option).setOnClickListener(this);

            // Holds up to 20 child ages, all 0, until the passenger screen returns its own array.
            childAges = new int[20];

            // Must come after the view lookups above, because readIntent goes on to bindDetails,
            // which fills these views.
            readIntent();
            styleTextColors();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a fixed preview map with a marker at the meeting point. Tapping the map or the marker
     * opens MapDirectionActivity with the same coordinates, address and activity name.
     */
    private void showMap(final double lat, final double lng, final String address) {

        MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.google_map);
        // The map loads asynchronously, so the marker and listeners are set only once the callback
        // supplies the GoogleMap.
        mapFragment.getMapAsync(new OnMapReadyCallback() {

            @Override
            public void onMapReady(GoogleMap googleMap) {

                // Gestures and zoom buttons are turned off so the map stays a static preview and
                // touches reach the click listeners below.
                googleMap.getUiSettings().setAllGesturesEnabled(false);
                googleMap.getUiSettings().setRotateGesturesEnabled(false);
                googleMap.getUiSettings().setZoomGesturesEnabled(false);
                googleMap.getUiSettings().setScrollGesturesEnabled(false);
                googleMap.getUiSettings().setTiltGesturesEnabled(false);
                googleMap.getUiSettings().setZoomControlsEnabled(false);
                googleMap.getProjection().getVisibleRegion();
                LatLng latLng = new LatLng(lat, lng);
                Marker marker = googleMap.addMarker(new MarkerOptions().position(latLng));
                // Centres on the marker at zoom level 15.
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), 15));

                googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {

                    @Override
                    public void onMapClick(LatLng latLng) {
                        Intent intent = new Intent(ActivitiesDetailsActivity.this, MapDirectionActivity.class);
                        intent.putExtra("lat", lat);
                        intent.putExtra("lng", lng);
                        intent.putExtra("address", address);
                        intent.putExtra("name", activity.getName().trim());
                        startActivity(intent);
                        overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
                    }

                });

                googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

                    @Override
                    public boolean onMarkerClick(Marker marker) {
                        Intent intent = new Intent(ActivitiesDetailsActivity.this, MapDirectionActivity.class);
                        intent.putExtra("lat", lat);
                        intent.putExtra("lng", lng);
                        intent.putExtra("address", address);
                        intent.putExtra("name", activity.getName().trim());
                        startActivity(intent);
                        overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
                        // Returning true consumes the tap, so the map's default marker handling
                        // does not run after the new screen starts.
                        return true;
                    }

                });

            }

        });

    }

    /**
     * Takes the server's options, selects the first one and reveals the option area and book
     * button. With a null or empty list these stay as laid out and nothing is selected.
     */
    private void showAvailability(ResponseAvailability availability) {

        try {

            if (availability.getModalities() != null && availability.getModalities().size() > 0) {
                modalities = availability.getModalities();
                // Selecting index 0 runs updateDates and updateTotalPrice, so the dates and the
                // book button label are filled before the button becomes visible.
                selectModality(0);
                updateCounts();
                // The chooser link appears only when there are two or more options, and its tag
                // carries the list.
                if (modalities.size() > 1) {
                    findViewById(R.id.txt_activities_details_option).setVisibility(View.VISIBLE);
                    findViewById(R.id.txt_activities_details_option).setTag(modalities);
                }
                findViewById(R.id.li_activities_details_option).setVisibility(View.VISIBLE);
                findViewById(R.id.rl_btn_book_activity).setVisibility(View.VISIBLE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Sets up the image pager at 400dp with the single URL found in the summary. It then asks the
     * server for the full media list and, on success, swaps in one URL per image and starts the
     * auto rotation.
     */
    private void loadMedia(final String url) {

        String request = "";

        try {
            JSONObject jsonObject = new JSONObject();
            // The request body is {"ActCode": code}. If building it fails, the request is sent
            // with the empty body it started with.
            jsonObject.put("ActCode", activity.getCode().trim());
            request = jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 400dp converted to pixels, shared by the app bar, the pager and the adapter so all three
        // match.
        int height = (int) new DisplayUtils().dpToPx(400, this);
        appBar.getLayoutParams().height = height;
        appBar.requestLayout();

        List<String> imageUrls = new ArrayList<>();
        List<String> images = new ArrayList<>();
        imageUrls.add(url);
        images.add(url);

        CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.indicator_activities_viewpager);
        final ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager_activities);
        final String title = activity.getName().trim();
        // The adapter starts with the one summary image so the header is not empty while media
        // loads.
        final ImagePagerAdapter adapter = new ImagePagerAdapter(ActivitiesDetailsActivity.this, imageUrls, true, "Activities", title, R.color.com_facebook_picker_search_bar_background, height);

        viewPager.getLayoutParams().height = height;
        viewPager.requestLayout();
        viewPager.setAdapter(adapter);
        // Page changes update currentPage, which PageRotateTask reads.
        viewPager.addOnPageChangeListener(ActivitiesDetailsActivity.this);
        indicator.setViewPager(viewPager);
        String authToken = dataStore.getUserAuthToken();
        RequestManager requestManager = preferences;
        String requestFor = LOG_TAG;

        mediaRequest = new ApiRequest("api/activity/GetActivityMedia", authToken, request, requestManager, requestFor, ResponseSuggestion.Media.class, new ApiCallback() {

            @Override
            public void onSuccess(final Object response) {

                // A response that arrives after releaseRequests has cancelled the request is
                // ignored.
                if (!mediaRequest.isCanceled()) {

                    // Adapter and timer work is posted to the UI thread with runOnUiThread rather
                    // than done in the callback.
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            ResponseSuggestion.Media media = (ResponseSuggestion.Media) response;
                            // With no images in the response, the summary image stays and no timer
                            // starts.
                            if (media != null && media.getImages().size() > 0) {

                                imageUrls.clear();
                                images.clear();

                                // For each image, the first URL whose resource contains "B" is
                                // taken and the rest are skipped by the break. An image with no
                                // such URL adds nothing.
                                for (int i = 0; i < media.getImages().size(); i++) {
                                    for (int j = 0; j < media.getImages().get(i).getUrls().size(); j++) {
                                        String imageUrl = media.getImages().get(i).getUrls().get(j).getResource().trim();
                                        if (imageUrl != null && !imageUrl.isEmpty() && imageUrl.contains("B")) {
                                            images.add(imageUrl);
                                            if (imageUrls.size() <= 5) {
                                                imageUrls.add(imageUrl);
                                            }
                                            break;
                                        }
                                    }
                                }

                                // The adapter's list is replaced, not appended to, so the summary
                                // image shows again only if the response contains it.
                                adapter.images = images;
                                adapter.notifyDataSetChanged();
                                refreshTimer = new Timer();
                                // Starts at once and repeats every 5000 ms. The page count is read
                                // now, after the update, and stays fixed in the task.
                                refreshTimer.scheduleAtFixedRate(new PageRotateTask(viewPager, adapter.getCount()), 0, 5000);

                            }

                        }

                    });

                }

            }

            // On failure the pager keeps the summary image and no rotation starts.
            @Override
            public void onError(CommonUtils.ResultStatus status) {

            }

        });

    }

    /**
     * Renders the value as HTML when it contains anything shaped like a tag, and as plain text
     * otherwise. For example, "Tour <b>now</b>" matches and is parsed, while "Meet at 9" is set as
     * is. DOTALL lets the match span line breaks in long descriptions.
     */
    private void setHtmlText(String value, TextView textView) {

        boolean ishtml = Pattern.compile(".*\\<[^>]+>.*", Pattern.DOTALL).matcher(value).matches();
        if (ishtml) {
            // The overload with flags exists from Android N onward; older versions use the
            // single-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                textView.setText(Html.fromHtml(value, Html.FROM_HTML_MODE_LEGACY));
            } else {
                textView.setText(Html.fromHtml(value));
            }
        } else {
            textView.setText(value);
        }

    }

    /**
     * Loads the activity summary and onward date from the launching intent and binds them. A
     * missing extra or bad cast lands in the catch, which replaces the screen with the parsing
     * error layout.
     */
    private void readIntent() {

        try {

            Intent intent = getIntent();
            if (intent != null) {
                activity = (ResponseSuggestion.Activities) intent.getSerializableExtra("Details");
                // Read from the extras bundle as a Date, the same way the calendar result is read
                // in onActivityResult.
                onwardDate = (Date) intent.getExtras().get("OnwardDate");
                setTitle(activity.getName().trim());
                bindDetails();
            }

        } catch (Exception e) {
            e.printStackTrace();
            showError();
        }

    }

    /**
     * Gives the date and traveller boxes a dark text colour, with size 16 for dates and labels and
     * size 14 for years and counts.
     */
    private void styleTextColors() {

        TextView date1 = (TextView) findViewById(R.id.txt_calender_date1);
        TextView date2 = (TextView) findViewById(R.id.txt_calender_date2);
        TextView year1 = (TextView) findViewById(R.id.txt_calender_year1);
        TextView year2 = (TextView) findViewById(R.id.txt_calender_year2);
        TextView adults = (TextView) findViewById(R.id.txt_traveller_adult);
        // The local TextViews named adultCount and childCount hide the int fields of the same
        // names within this method.
        TextView adultCount = (TextView) findViewById(R.id.txt_traveller_adult_count);
        TextView childs = (TextView) findViewById(R.id.txt_traveller_child);
        TextView childCount = (TextView) findViewById(R.id.txt_traveller_child_count);

        date1.setTextColor(ResourcesCompat.getColor(getResources(), R.color.blackcolor1, null));
        date2.setTextColor(ResourcesCompat.getColor(getResources(), R.color.blackcolor1, null));
        year1.setTextColor(ResourcesCompat.getColor(getResources(), R.color.blackcolor1, null));
        year2.setTextColor(ResourcesCompat.getColor(getResources(), R.color.blackcolor1, null));
        adults.setTextColor(ResourcesCompat.getColor(getResources(), R.color.blackcolor1, null));
        adultCount.setTextColor(ResourcesCompat.getColor(getResources(), R.color.blackcolor1, null));
        childs.setTextColor(ResourcesCompat.getColor(getResources(), R.color.blackcolor1, null));
        childCount.setTextColor(ResourcesCompat.getColor(getResources(), R.color.blackcolor1, null));

        date1.setTextSize(16);
        date2.setTextSize(16);
        adults.setTextSize(16);
        childs.setTextSize(16);

        year1.setTextSize(14);
        year2.setTextSize(14);
        adultCount.setTextSize(14);
        childCount.setTextSize(14);

    }

    /**
     * Makes the option at position current. It fills the summary row and derives dayCount, the
     * per-person prices and the age bounds from the option's price entries, then refreshes the
     * dates and total. It is called for index 0 when availability arrives and for the tapped row
     * from the option dialog.
     */
    private void selectModality(int position) {

        RelativeLayout space = (RelativeLayout) findViewById(R.id.rl_modality_space);
        RelativeLayout child = (RelativeLayout) findViewById(R.id.rl_activity_modality_child);
        TextView adultPricePerUnit = (TextView) findViewById(R.id.txt_activity_modality_adult_price);
        TextView childPricePerUnit = (TextView) findViewById(R.id.txt_activity_modality_child_price);
        TextView modalityName = (TextView) findViewById(R.id.txt_activity_modality_name);
        TextView modalityDays = (TextView) findViewById(R.id.txt_activity_modality_days);
        ImageView tick = (ImageView) findViewById(R.id.img_activity_modality_tick);

        tick.setSelected(true);
        modalityName.setText(modalities.get(position).getName().trim());
        dayCount = modalities.get(position).getDuration().getValue();

        String days = modalities.get(position).getDuration().getMetric().trim();
        // A duration of one or less drops a trailing S from the metric, then only the first letter
        // stays capitalised. For example, 1 with "DAYS" shows "1 Day" and 3 with "HOURS" shows "3
        // Hours".
        if (dayCount <= 1 && days.endsWith("S")) {
            days = days.substring(0, days.length() - 1);
        }
        String totalDays = days.substring(0, 1) + days.substring(1).toLowerCase();
        modalityDays.setText(dayCount + " " + totalDays);

        // If several entries share a pax type, the last one wins. An option without a CHILD entry
        // prices children at 0, not at the previous option's rate.
        childPrice = 0;
        // The child price row starts hidden and is shown only if a CHILD entry follows.
        space.setVisibility(View.GONE);
        child.setVisibility(View.GONE);
        for (int i = 0; i < modalities.get(position).getAmountsFrom().size(); i++) {

            // Each entry's converted amount is formatted for display after the user's currency
            // symbol.
            String amount = CommonUtils.formatAmount(String.valueOf(modalities.get(position).getAmountsFrom().get(i).getConvertedAmount()));

            if (modalities.get(position).getAmountsFrom().get(i).getPaxType().equals("ADULT")) {
                adultPrice = modalities.get(position).getAmountsFrom().get(i).getConvertedAmount();
                adultAgeFrom = modalities.get(position).getAmountsFrom().get(i).getAgeFrom();
                adultPricePerUnit.setText(dataStore.getUserCurrencySymbol() + amount);
            } else if (modalities.get(position).getAmountsFrom().get(i).getPaxType().equals("CHILD")) {
                // A child price also reveals the child traveller box on the main screen.
                findViewById(R.id.rl_traveller_child).setVisibility(View.VISIBLE);
                childAgeTo = modalities.get(position).getAmountsFrom().get(i).getAgeTo();
                childAgeFrom = modalities.get(position).getAmountsFrom().get(i).getAgeFrom();
                childPrice = modalities.get(position).getAmountsFrom().get(i).getConvertedAmount();
                space.setVisibility(View.VISIBLE);
                child.setVisibility(View.VISIBLE);
                childPricePerUnit.setText(dataStore.getUserCurrencySymbol() + amount);
            }

        }

        // Set before updateDates, which reads the duration metric of
        // modalities.get(selectedModality).
        selectedModality = position;

        updateDates();
        updateTotalPrice();

    }

    /**
     * Fills the page from the activity summary: header image, title, meeting-point address and
     * map, and description with read-more. It then starts the availability request. Each content
     * section is hidden when its data is absent.
     */
    private void bindDetails() {

        // The header loads only if the first image has URL entries. The first resource containing
        // "B" is used, and without one no media request is made.
        if (activity.getContent() != null
                && activity.getContent().getMedia() != null
                && activity.getContent().getMedia().getImages() != null
                && activity.getContent().getMedia().getImages().size() > 0
                && activity.getContent().getMedia().getImages().get(0).getUrls() != null) {
            for (int i = 0; i < activity.getContent().getMedia().getImages().get(0).getUrls().size(); i++) {
                String url = activity.getContent().getMedia().getImages().get(0).getUrls().get(i).getResource().trim();
                if (url.contains("B")) {
                    loadMedia(url);
                    break;
                }
            }
        }

        ((TextView) findViewById(R.id.txt_activities_details_title)).setText(activity.getName().trim());

        // Only the first starting point's meeting point is used for the address and the map.
        if (activity.getContent() != null &&
                activity.getContent().getLocation() != null &&
                activity.getContent().getLocation().getStartingPoints().size() > 0 &&
                activity.getContent().getLocation().getStartingPoints().get(0).getMeetingPoint() != null) {

            // Built as "City, Country" from whichever parts exist and trimmed before display. With
            // neither part, the address line is hidden.
            String address = "";

            if (activity.getContent().getLocation().getStartingPoints().get(0).getMeetingPoint().getCity() != null) {
                address += activity.getContent().getLocation().getStartingPoints().get(0).getMeetingPoint().getCity().trim() + ", ";
            }

            if (activity.getContent().getLocation().getStartingPoints().get(0).getMeetingPoint().getCountry() != null
                    && activity.getContent().getLocation().getStartingPoints().get(0).getMeetingPoint().getCountry().getName() != null) {
                address += activity.getContent().getLocation().getStartingPoints().get(0).getMeetingPoint().getCountry().getName().trim();
            }

            if (!address.isEmpty()) {
                ((TextView) findViewById(R.id.txt_activities_details_address)).setText(address.trim());
            } else {
                findViewById(R.id.txt_activities_details_address).setVisibility(View.GONE);
            }

            if (activity.getContent().getLocation().getStartingPoints().get(0).getMeetingPoint().getGeolocation() != null) {
                double lat = activity.getContent().getLocation().getStartingPoints().get(0).getMeetingPoint().getGeolocation().getLatitude();
                double lng = activity.getContent().getLocation().getStartingPoints().get(0).getMeetingPoint().getGeolocation().getLongitude();
                // Any coordinates show the map, except a latitude and longitude that are both
                // zero, which hides it.
                if (lat != 0 || lng != 0) {
                    showMap(lat, lng, address);
                } else {
                    hideMap();
                }
            } else {
                hideMap();
            }

        } else {
            findViewById(R.id.txt_activities_details_address).setVisibility(View.GONE);
            hideMap();
        }

        if (activity.getContent() != null && activity.getContent().getDescription() != null) {

            final String desc = activity.getContent().getDescription().trim();
            final TextView descTextView = (TextView) findViewById(R.id.txt_activities_details_desc);
            setHtmlText(desc, descTextView);

            // The read-more control appears only for a description over 160 characters, counted on
            // the trimmed raw text including any markup.
            if (desc.length() > 160) {
                final TextView readMoreTextView = (TextView) findViewById(R.id.txt_activities_details_readmore);
                readMoreTextView.setVisibility(View.VISIBLE);
                readMoreTextView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // The view's tag holds the state. "0" expands the text to all lines and
                        // labels the control read less; any other tag collapses it to 5 lines.
                        if (v.getTag().equals("0")) {
                            v.setTag("1");
                            descTextView.setMaxLines(Integer.MAX_VALUE);
                            readMoreTextView.setText(getResources().getString(R.string.activities_details_btn_read_less));
                        } else {
                            v.setTag("0");
                            descTextView.setMaxLines(5);
                            readMoreTextView.setText(getResources().getString(R.string.activities_details_btn_read_more));
                        }

                    }

                });

            }

        } else {
            findViewById(R.id.li_activities_details_desc).setVisibility(View.GONE);
        }

        // Runs on every bind, whether or not the media and map sections were shown. On this call
        // updateDates has not yet run, so FromDate and ToDate carry the fields' initial values.
        loadAvailability();

    }

    /**
     * The status bar colour can be set only from Lollipop onward; on older versions this does
     * nothing.
     */
    private void setStatusBarColor2(int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(color);
        }
    }

    private void hideMap() {
        findViewById(R.id.rl_google_map).setVisibility(View.GONE);
    }

    /**
     * Posts the currency, activity code and current date range to the details endpoint. On success
     * the parsed ResponseAvailability goes to showAvailability. Either outcome hides the loading
     * layout unless the request was cancelled.
     */
    private void loadAvailability() {

        String request = "";

        try {

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("Curr", dataStore.getUserCurrency());
            jsonObject.put("ActCode", activity.getCode().trim());
            jsonObject.put("ToDate", toDate);
            jsonObject.put("FromDate", fromDate);

            request = jsonObject.toString();

        } catch (Exception e) {
            e.printStackTrace();
        }

        detailsRequest = new ApiRequest(
                "api/activity/activiydetails",
                dataStore.getUserAuthToken(),
                request,
                preferences,
                LOG_TAG,
                ResponseAvailability.class,
                new ApiCallback() {

                    @Override
                    public void onSuccess(final Object response) {

                        // Skips all UI work once releaseRequests has cancelled the request.
                        if (!detailsRequest.isCanceled()) {

                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {

                                    ResponseAvailability availability = (ResponseAvailability) response;
                                    // showAvailability runs before the loader is hidden, so the
                                    // options are in place when the loader goes.
                                    showAvailability(availability);
                                    hideLoading();

                                }

                            });

                        }

                    }

                    @Override
                    public void onError(CommonUtils.ResultStatus status) {

                        if (!detailsRequest.isCanceled()) {

                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    // On error only the loader is hidden, and the option area and
                                    // book button stay as laid out.
                                    hideLoading();
                                }

                            });

                        }

                    }

                });

    }

    /**
     * Lists every option in a dialog, each row showing its name, formatted duration and adult and
     * child prices, with the current option marked. Tapping a row selects that option through
     * selectModality and closes the dialog. Building the dialog changes no prices or counts.
     */
    private void showModalityDialog() {

        final Dialog dialog = new Dialog(this, R.style.CustomDialogTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_choose_options);
        LinearLayout optionList = (LinearLayout) dialog.findViewById(R.id.li_dialogoptions_list);

        for (int i = 0; i < modalities.size(); i++) {

            // A fresh row is inflated for each option, and its views are looked up in the row, not
            // the activity.
            RelativeLayout modality = (RelativeLayout) View.inflate(this, R.layout.list_item_activities_modality, null);
            RelativeLayout item = (RelativeLayout) modality.findViewById(R.id.rl_activity_modality_item);
            RelativeLayout space = (RelativeLayout) modality.findViewById(R.id.rl_modality_space);
            RelativeLayout child = (RelativeLayout) modality.findViewById(R.id.rl_activity_modality_child);
            TextView adultPricePerUnit = (TextView) modality.findViewById(R.id.txt_activity_modality_adult_price);
            TextView childPricePerUnit = (TextView) modality.findViewById(R.id.txt_activity_modality_child_price);
            TextView modalityName = (TextView) modality.findViewById(R.id.txt_activity_modality_name);
            TextView modalityDays = (TextView) modality.findViewById(R.id.txt_activity_modality_days);

            modalityName.setText(modalities.get(i).getName().trim());

            // This local dayCount hides the field, so listing the options does not change the
            // selected duration.
            int dayCount = modalities.get(i).getDuration().getValue();
            String days = modalities.get(i).getDuration().getMetric().trim();
            if (dayCount <= 1 && days.endsWith("S")) {
                days = days.substring(0, days.length() - 1);
            }
            String totalDays = days.substring(0, 1) + days.substring(1).toLowerCase();
            modalityDays.setText(dayCount + " " + totalDays);

            for (int j = 0; j < modalities.get(i).getAmountsFrom().size(); j++) {

                String amount = CommonUtils.formatAmount(String.valueOf(modalities.get(i).getAmountsFrom().get(j).getConvertedAmount()));

                if (modalities.get(i).getAmountsFrom().get(j).getPaxType().equals("ADULT")) {
                    adultPricePerUnit.setText(dataStore.getUserCurrencySymbol() + amount);
                } else if (modalities.get(i).getAmountsFrom().get(j).getPaxType().equals("CHILD")) {
                    // Unlike the row views, this one is found in the activity, so any option with
                    // a child price reveals the main child traveller box.
                    findViewById(R.id.rl_traveller_child).setVisibility(View.VISIBLE);
                    space.setVisibility(View.VISIBLE);
                    child.setVisibility(View.VISIBLE);
                    childPricePerUnit.setText(dataStore.getUserCurrencySymbol() + amount);
                }

            }

            optionList.addView(modality);

            // The row's tag holds its index, which the click handler reads back because the
            // listener cannot capture the changing loop variable.
            item.setTag(i);
            item.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    selectModality(Integer.valueOf(v.getTag().toString()));
                    dialog.dismiss();

                }

            });

            // Highlights the row for the option already chosen.
            if (i == selectedModality) {
                item.setSelected(true);
            }

        }

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                dialog.dismiss();
            }

        });

        dialog.show();

    }

    /**
     * Derives the range from onwardDate and the selected option and shows month-day and year in
     * both boxes. It also stores ISO strings for the server and the itinerary. It needs modalities
     * loaded and selectedModality valid.
     */
    private void updateDates() {

        Date from = onwardDate;
        Date to = from;
        // Only durations of more than one day widen the range. Onward day d with 3 DAYS gives
        // d + 3 as the end, while 0 or 1 day, or a duration in hours, keeps both ends on d.
        if (dayCount > 1 && modalities.get(selectedModality).getDuration().getMetric().trim().toUpperCase().startsWith("DAY")) {
            to = addDays(from, dayCount);
        }

        Calender calender1 = CommonUtils.toCalendar(from);
        Calender calender2 = CommonUtils.toCalendar(to);

        ((TextView) findViewById(R.id.txt_calender_date1)).setText(calender1.getMonthDate());
        ((TextView) findViewById(R.id.txt_calender_year1)).setText(calender1.getYear());
        ((TextView) findViewById(R.id.txt_calender_date2)).setText(calender2.getMonthDate());
        ((TextView) findViewById(R.id.txt_calender_year2)).setText(calender2.getYear());

        // These strings, not the Date values, are what loadAvailability and openItinerary send.
        fromDate = CommonUtils.formatIsoDate(from);
        toDate = CommonUtils.formatIsoDate(to);

    }

    /**
     * Writes the counts into the traveller boxes without recomputing the price.
     */
    private void updateCounts() {
        ((TextView) findViewById(R.id.txt_traveller_adult_count)).setText(String.valueOf(adultCount));
        ((TextView) findViewById(R.id.txt_traveller_child_count)).setText(String.valueOf(childCount));
    }

    /**
     * The total is adults times the adult price plus children times the child price. For example,
     * 2 adults at 50.0 and 1 child at 20.0 give 120.0, shown on the button after the user's
     * currency symbol.
     */
    private void updateTotalPrice() {
        totalPrice = (adultCount * adultPrice) + (childCount * childPrice);
        String price = CommonUtils.formatAmount(String.valueOf(totalPrice));
        ((Button) findViewById(R.id.btn_book_activity)).setText("BOOK AT " + dataStore.getUserCurrencySymbol() + price + " ONLY");
    }

    /**
     * Replaces the screen content with the parsing error layout and hides the book bar and the
     * retry button, leaving only navigation back.
     */
    private void showError() {
        findViewById(R.id.rl_btn_book_activity).setVisibility(View.GONE);
        findViewById(R.id.CoordinatorLayout_activities).setVisibility(View.GONE);
        ImageView errorIcon = (ImageView) findViewById(R.id.img_error_icon);
        TextView errorMessage = (TextView) findViewById(R.id.txt_error_message);
        errorIcon.setImageResource(R.drawable.ic_error);
        errorMessage.setText(getResources().getString(R.string.error_Parsing));
        findViewById(R.id.btn_error_retry).setVisibility(View.GONE);
        findViewById(R.id.layout_error).setVisibility(View.VISIBLE);
    }

    /**
     * Hides the loader once availability answers, whatever the outcome.
     */
    private void hideLoading() {
        findViewById(R.id.layout_more_loading).setVisibility(View.GONE);
    }

    /**
     * Opens the traveller picker with the current counts, the selected option's age bounds and the
     * child ages. Request code 100 brings the new counts and ages back to onActivityResult.
     */
    private void openPassengers() {
        Intent intent = new Intent(this, ActivitiesPassengerActivity.class);
        intent.putExtra("AdultsCount", adultCount);
        intent.putExtra("ChildCount", childCount);
        intent.putExtra("ChildAgeTo", childAgeTo);
        intent.putExtra("ChildAgeFrom", childAgeFrom);
        intent.putExtra("AdultAgeFrom", adultAgeFrom);
        intent.putExtra("ChildAge", childAges);
        startActivityForResult(intent, 100);
        overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
    }

    /**
     * Opens the date picker at the current onward date. Request code 101 returns a new date, which
     * only moves the range and sends no new availability request.
     */
    private void openCalendar() {
        Intent intent = new Intent(this, CalenderOnwardActivity.class);
        intent.putExtra("OnwardDate", onwardDate);
        intent.putExtra("FlightsType", CommonUtils.JourneyType.DEFAULT);
        startActivityForResult(intent, 101);
        overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
    }

    /**
     * Passes the counts, total, ISO dates, activity code and name, child ages and selected option
     * to the itinerary screen. The book button is visible only after options load, so modalities
     * is set when this runs from it. Request code 102 closes this screen when the booking
     * succeeds.
     */
    private void openItinerary() {
        Intent intent = new Intent(this, ActivitiesItineraryActivity.class);
        intent.putExtra("adults", adultCount);
        intent.putExtra("childs", childCount);
        intent.putExtra("price", totalPrice);
        intent.putExtra("fromDate", fromDate);
        intent.putExtra("toDate", toDate);
        intent.putExtra("ActivityCode", activity.getCode().trim());
        intent.putExtra("ActivityName", activity.getName().trim());
        intent.putExtra("ChildAges", childAges);
        intent.putExtra("Modality", modalities.get(selectedModality));
        startActivityForResult(intent, 102);
        overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
    }

    /**
     * Cancels both network requests so their callbacks skip UI work, and stops the rotation timer.
     * Setting the timer to null also makes a task that is already running skip its page change.
     */
    private void releaseRequests() {

        if (mediaRequest != null) {
            mediaRequest.cancel();
        }

        if (detailsRequest != null) {
            detailsRequest.cancel();
        }

        if (refreshTimer != null) {
            refreshTimer.cancel();
        }

        refreshTimer = null;

    }

    /**
     * Required by ViewPager.OnPageChangeListener; the scroll state is not used.
     */
    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * When the header has scrolled fully away, the toolbar background, its first child and the
     * shadow become visible and the status bar takes the dark primary colour. Otherwise they are
     * transparent over the image. For example, with a total scroll range of 600 px, an offset of
     * -600 shows the bar and -599 hides it.
     */
    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {

        if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
            toolbar.getBackground().setAlpha(255);
            // Child 0 is the first view inside the toolbar, faded together with the background.
            toolbar.getChildAt(0).setAlpha(1);
            findViewById(R.id.view_shadow_bottom).setVisibility(View.VISIBLE);
            setStatusBarColor2(getResources().getColor(R.color.colorPrimaryDark));
        } else {
            toolbar.getBackground().setAlpha(0);
            toolbar.getChildAt(0).setAlpha(0);
            findViewById(R.id.view_shadow_bottom).setVisibility(View.GONE);
            setStatusBarColor2(0);
        }

    }

    /**
     * Stores the next page to show. For example, selecting page 2 of 4 sets 3, so PageRotateTask
     * moves forward, while selecting the last page sets the page count, which the task wraps to 0.
     */
    @Override
    public void onPageSelected(int position) {
        currentPage = position;
        currentPage++;
    }


    /**
     * Applies the results of the three screens this one starts, chosen by request code. Results
     * other than RESULT_OK (-1) are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == -1
                && requestCode == 100) {
            // Missing count extras fall back to 0, and the labels and total are then refreshed.
            adultCount = data.getIntExtra("AdultsCount", 0);
            childCount = data.getIntExtra("ChildCount", 0);
            childAges = data.getIntArrayExtra("ChildAge");
            updateCounts();
            updateTotalPrice();
        } else if (resultCode == -1
                && requestCode == 101) {
            // Only the dates change; the option and prices stay as they were.
            onwardDate = (Date) data.getExtras().get("OnwardDate");
            updateDates();
        } else if (resultCode == -1
                && requestCode == 102) {
            // A booking success finishes this screen with RESULT_OK for its own caller. Any other
            // ErrorType leaves it open.
            String result = data.getStringExtra("ErrorType");
            if (result.equals(CommonUtils.ResultStatus.SUCCESS.toString())) {
                setResult(RESULT_OK, new Intent());
                finish();
            }
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The closing animation is applied after the default back handling, and finish ends the
        // screen explicitly.
        overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
        finish();
    }

    /**
     * Routes clicks by view id. Both traveller boxes fall through to the passenger picker, both
     * date boxes open the calendar, the option link opens the chooser and the book button opens
     * the itinerary.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.rl_traveller_adult:

            case R.id.rl_traveller_child:
                openPassengers();
                break;

            case R.id.txt_activities_details_option:
                showModalityDialog();
                break;

            case R.id.rl_calender1:
                openCalendar();
                break;

            case R.id.rl_calender2:
                openCalendar();
                break;

            case R.id.btn_book_activity:
                openItinerary();
                break;

            default:
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The layout must be set before initViews, which looks up every view by id.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activities_details);
        initViews();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the network callbacks and the timer once the screen is destroyed.
        releaseRequests();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toolbar's up arrow acts like back, and the result of super is still returned.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * A timer task that advances the image pager on the UI thread, using currentPage as the next
     * index and wrapping after pageCount. With 3 pages it shows 0, 1, 2, then wraps to 0.
     */
    private class PageRotateTask extends TimerTask {

        private ViewPager pager;
        private int pageCount;

        public PageRotateTask(ViewPager pager, int pageCount) {
            this.pager = pager;
            this.pageCount = pageCount;
        }

        @Override
        public void run() {

            try {

                // A null timer means releaseRequests has run, so no page change is posted.
                if (refreshTimer != null) {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            if (currentPage == 0) {
                                // The first tick shows page 0 and moves currentPage to 1 directly
                                // through the post-increment.
                                pager.setCurrentItem(currentPage++, true);
                            } else if (currentPage == pageCount) {
                                // Past the last page, rotation wraps to the first.
                                pager.setCurrentItem(0, true);
                            } else {
                                pager.setCurrentItem(currentPage, true);
                            }
                        }

                    });
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

}
