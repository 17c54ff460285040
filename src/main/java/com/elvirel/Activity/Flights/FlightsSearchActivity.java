/*
 * Lets the user pick a departure or destination airport and returns the choice to the calling
 * activity as result extras. On start it reads a popular list and a full list from JSON in the app
 * preferences, shows the popular ones, and lists the ten latest rows of the recent-airport table.
 * Typing three or more characters filters the full list after a 200 ms pause. The current-location
 * row connects a Google API client, checks GPS, gets a fix and reverse-geocodes it, then matches
 * the address fields against airport cities. Each route ends in finishWithAirport.
 */
package com.elvirel.Activity.Flights;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvirel.R;
import com.elvirel.Model.Flights.Airports;
import com.elvirel.Util.Common.ElvirelApplication;
import com.elvirel.Util.Common.AppPreferences;
import com.elvirel.Util.Common.CommonUtils;
import com.elvirel.Util.Common.DatabaseHelper;
import com.elvirel.Util.Common.LoadingDialog;
import com.elvirel.Util.permission.PermissionConstants;
import com.elvirel.Util.permission.PermissionHelper;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The activity is its own click listener for every airport row and the location row. It also
 * receives the Google API client's connection callbacks, the location-settings result and fused
 * location updates, so the whole location flow runs through the methods of this one object.
 */
public class FlightsSearchActivity extends AppCompatActivity implements View.OnClickListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, ResultCallback, LocationListener {

    /**
     * Modal spinner shown in onConnected while a location is resolved. Cancelled in the geocode
     * result handler, on a suspended or failed connection, and dismissed in onDestroy.
     */
    private LoadingDialog loadingDialog;
    /**
     * Debounce timer for the search box. A cancelled java.util.Timer cannot schedule again, so
     * afterTextChanged replaces it with a new one on every edit.
     */
    private Timer searchTimer = new Timer();
    /**
     * Source of the two airport lists, held as JSON strings and parsed with Gson in loadAirports.
     */
    private AppPreferences airportRepository;
    /**
     * Database holding RecentAirport_tbl. loadAirports opens it, reads it inside a transaction,
     * and closes it again.
     */
    private DatabaseHelper airportDatabase;

    /**
     * airports stays null until loadAirports parses it, and the search listener checks for that.
     * popularAirports is what filterAirports returns for empty text.
     */
    private List<Airports> airports, popularAirports;

    private LinearLayout recentCitiesLayout, popularCitiesLayout;

    /**
     * True while the recent and popular sections are shown and false while search results are
     * shown. It lets the listener restore the default view once when the text drops below three
     * characters, rather than on every keystroke.
     */
    private boolean showingRecent = true;

    /**
     * Built in startLocationClient before the client connects, because onConnected uses it both
     * for the settings check and for location updates.
     */
    protected LocationRequest locationRequest;
    protected GoogleApiClient googleApiClient;

    /**
     * Read from the launching intent's "SearchType" extra and sent back unchanged in the result,
     * so the caller knows which field the pick is for.
     */
    private String searchType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_flights_search);

        initViews();

    }

    /*
     *  FILTER AIRPORTS ACCORDING TO SEARCH TEXT
     */
    private List<Airports> filterAirports(String text) {

        // Lower-casing the query and each airport field makes the match case-insensitive.
        text = text.toLowerCase();

        // An empty query returns the popular list itself, not a copy. The search listener relies
        // on this to restore the default view after the box is cleared.
        if (text.isEmpty()) return popularAirports;

        List<Airports> filteredAirports = new ArrayList<>();

        // Linear scan over the full list, which keeps the order of the JSON.
        for (Airports temp : airports) {

            // Substring match on any of code, city or country. For example "lon" matches an
            // airport whose city contains "lon" even when its code and country do not.
            if (temp.getIata().toLowerCase().contains(text) || temp.getCity().toLowerCase().contains(text) || temp.getCountry().toLowerCase().contains(text)) {

                // A null name is treated as empty, so the label fallback below can fill it.
                String airport = temp.getAirport() == null ? "" : temp.getAirport().trim();

                /*
                 *  HANDLE NULL AIRPORT NAME
                 */
                if ((airport.isEmpty() || airport == null) && temp.getLabel().contains("-")) {

                    // Takes the text between the first "-" and the first "(" of the label. A label
                    // like "City, Country - Name Airport (XYZ)" yields " Name Airport ", which is
                    // trimmed when stored. The label must contain "(" after "-", or substring
                    // throws.
                    airport = temp.getLabel().substring(temp.getLabel().indexOf("-") + 1, temp.getLabel().indexOf("("));

                }

                // Writes the name back into the shared Airports object, so the list keeps the
                // derived name for later rows and for the result intent.
                temp.setAirport(airport.trim());

                filteredAirports.add(temp);

            }

        }

        return filteredAirports;

    }

    /*
     *  ADD RECENT CITIYES TO SCREEN DYNAMICALLY
     */
    private void addRecentCity(Cursor cursor) {

        // Each recent row is a fresh copy of the same item layout used for popular rows, so both
        // kinds of row look alike and both route clicks to onClick.
        RelativeLayout recentLayout = (RelativeLayout) View.inflate(this, R.layout.list_item_flights_search, null);

        TextView txtRecentCity = (TextView) recentLayout.findViewById(R.id.txt_flightssearch_control_city);
        TextView txtRecentAirport = (TextView) recentLayout.findViewById(R.id.txt_flightssearch_control_airport);
        ImageView imgRecent = (ImageView) recentLayout.findViewById(R.id.img_flightssearch_icon);

        /*
         *  GET DATA FROM RESULT SET AND BIND THE TAG
         */
        Airports airportName = new Airports();

        // Column names must match RecentAirport_tbl. getColumnIndex returns -1 for a missing
        // column, and getString then fails.
        airportName.setCity(cursor.getString(cursor.getColumnIndex("city")));
        airportName.setCountry(cursor.getString(cursor.getColumnIndex("country")));
        airportName.setIata(cursor.getString(cursor.getColumnIndex("iata")));
        airportName.setLabel(cursor.getString(cursor.getColumnIndex("label")));

        // Read separately because it may be null and goes through the same label fallback as in
        // filterAirports.
        String airport = cursor.getString(cursor.getColumnIndex("airport"));

        if (airport == null) airport = "";

        /*
         *  HANDLE NULL AIRPORT NAME
         */
        if ((airport.isEmpty() || airport == null) && airportName.getLabel().contains("-")) {

            // Same rule as in filterAirports: the text between "-" and "(" of the label, trimmed
            // on the next line.
            airport = airportName.getLabel().substring(airportName.getLabel().indexOf("-") + 1, airportName.getLabel().indexOf("("));

        }

        airportName.setAirport(airport.trim());

        // The label must contain a comma, because highlightLabel splits on it.
        highlightLabel(txtRecentCity, airportName.getLabel().trim());

        /*
         *  HANDLE NULL AIRPORT NAME
         */
        if (airportName.getAirport().trim().isEmpty()) {

            // Rows with no airport name, even after the fallback, hide the second text line
            // instead of showing an empty one.
            txtRecentAirport.setVisibility(View.GONE);

        } else {

            txtRecentAirport.setVisibility(View.VISIBLE);

            txtRecentAirport.setText(airportName.getAirport().trim());

        }

        // A clock icon marks recent rows; popular and search rows use the flight icon.
        imgRecent.setImageResource(R.drawable.ic_clock);

        /*
         *  SET THE UI WIDGETS
         */
        recentLayout.setTag(airportName);
        recentLayout.setOnClickListener(this);
        recentCitiesLayout.addView(recentLayout);
        // The recent section is shown when the first row is added, so it stays hidden if the table
        // is empty.
        findViewById(R.id.li_flightssearch_recentcities).setVisibility(View.VISIBLE);

    }

    /*
     *  GET AIRPORT OBJECT FROM CURRENT LOCATION
     */
    private void searchCityFromLocation(final Location location) {

        /*
         *  EXECUTE TASK IN BACKGROUND
         */
        AsyncTask<String, String, String> currentLocationTask = new AsyncTask<String, String, String>() {

            // Runs on a worker thread because Geocoder.getFromLocation does blocking I/O. It
            // returns a ResultStatus string that decides in handleResult whether the error dialog
            // appears.
            protected String runInBackground(final String... params) {

                // FAILED is the default, so a null location, an empty geocode result, no matching
                // city or an exception all end in the error dialog.
                String status = CommonUtils.ResultStatus.FAILED.toString();

                try {

                    if (location != null) {

                        List<Address> locations;

                        // Only the first address is requested (max results 1), and matching uses
                        // only that address.
                        Geocoder geoLocation = new Geocoder(FlightsSearchActivity.this, Locale.getDefault());

                        try {

                            // Any exception here, such as an I/O error from the geocoder, is
                            // caught below and reported as FAILED.
                            locations = geoLocation.getFromLocation(location.getLatitude(), location.getLongitude(), 1);

                            if (locations.size() > 0) {

                                // A null Address field is read as an empty string, so the other
                                // fields are still compared against the airports.
                                String sublocality = locations.get(0).getSubLocality() == null ? "" : locations.get(0).getSubLocality().toLowerCase();
                                String adminArea = locations.get(0).getAdminArea() == null ? "" : locations.get(0).getAdminArea().toLowerCase();
                                String City = locations.get(0).getLocality() == null ? "" : locations.get(0).getLocality().toLowerCase();
                                String subAdminArea = locations.get(0).getSubAdminArea() == null ? "" : locations.get(0).getSubAdminArea().toLowerCase();

                                /*
                                 *  SEARCH THE AIRPORT BASED ON LOCATION
                                 */
                                for (final Airports airports : airports) {

                                    // Sublocality uses contains, the other three fields use exact
                                    // equality, all lower-cased. For example sublocality "north
                                    // paris" matches city "paris", but admin area "paris region"
                                    // does not. The first airport in list order that matches wins.
                                    if (sublocality.contains(airports.getCity().toLowerCase()) || adminArea.equals(airports.getCity().toLowerCase()) || City.equals(airports.getCity().toLowerCase()) || subAdminArea.equals(airports.getCity().toLowerCase())) {

                                        status = CommonUtils.ResultStatus.SUCCESS.toString();

                                        // finishWithAirport touches the activity and its result,
                                        // so it is posted to the main thread instead of being
                                        // called from the worker.
                                        runOnUiThread(new Runnable() {

                                            @Override
                                            public void run() {

                                                finishWithAirport(airports);

                                            }

                                        });

                                        // Returning on the first match stops the scan, so only one
                                        // airport is ever sent back.
                                        return status;

                                    }

                                }

                            }

                        } catch (Exception e) {

                            e.printStackTrace();

                            status = CommonUtils.ResultStatus.FAILED.toString();

                        }

                    }

                } catch (SecurityException e) {

                    e.printStackTrace();

                }

                // Reached when nothing matched or an exception occurred, so status is still
                // FAILED.
                return status;

            }

            // Runs on the main thread after the lookup. It clears the spinner shown in onConnected
            // and stops updates that requestLocationUpdates may have started, whether or not a
            // match was found.
            protected void handleResult(String status) {

                super.onPostExecute(status);

                // The dialog is not cancelable by the user, so this is the only exit on the
                // geocode path.
                loadingDialog.cancel();

                /*
                 *  STOP THE LOCATION UPDATES
                 */
                removeLocationUpdates();

                /*
                 *  SHOW THE FAILED DIALOG
                 */
                if (status.equals(CommonUtils.ResultStatus.FAILED.toString())) {

                    // On SUCCESS nothing else is needed, because finishWithAirport has already
                    // been posted.
                    showErrorDialog();

                }

            }

            @Override
            protected String doInBackground(String... params) {

                return runInBackground(params);

            }

            @Override
            protected void onPostExecute(String status) {

                handleResult(status);

            }

        };

        /*
         *  CHECK ANDROID VERSION AND EXECUTE TASK
         */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

            // From Honeycomb on, execute() runs tasks one after another. The thread pool keeps
            // this lookup from waiting behind the airport loading task.
            currentLocationTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);

        } else {

            // Before Honeycomb, execute() already runs tasks in parallel.
            currentLocationTask.execute(new String[0]);

        }

    }

    /*
     *  CHANGES THE STYLE AND COLOR OF THE TEXT
     */
    private void highlightLabel(TextView text, String label) {

        // Split at the first comma: for "Paris, France", "Paris" becomes bold and ", France" takes
        // the header1 color.
        Spannable labelStyle = new SpannableString(label);

        // indexOf returns -1 for a label without a comma, which setSpan rejects, so every label
        // passed here needs a comma.
        labelStyle.setSpan(new StyleSpan(Typeface.BOLD), 0, label.indexOf(","), 0);
        // The colored span starts at the comma and runs to the end of the label.
        labelStyle.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.header1)), label.indexOf(","), label.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        text.setText(labelStyle);

    }

    /*
     *  FINISH THE ACTIVITY WITH SELECTED AIRPORT
     */
    private void finishWithAirport(Airports airports) {

        /*
         *  SEND DATA BACK TO CALLER
         */
        Intent resultIntent = new Intent();

        // These extra keys are what the caller reads; the airport name is the one possibly derived
        // from the label.
        resultIntent.putExtra("SearchType", searchType);
        resultIntent.putExtra("label", airports.getLabel());
        resultIntent.putExtra("city", airports.getCity());
        resultIntent.putExtra("country", airports.getCountry());
        resultIntent.putExtra("iata", airports.getIata());
        resultIntent.putExtra("airport", airports.getAirport());

        // The result has to be set before the activity finishes, or the caller does not receive
        // it.
        setResult(Activity.RESULT_OK, resultIntent);

        // Goes through onBackPressed so the same exit animation plays as for a back press.
        onBackPressed();

    }

    /*
     *  DISPLAY UP TO 10 AIRPORTS FROM THE GIVEN LIST
     */
    private void showPopularCities(List<Airports> popularCities) {

        // Shared by the default popular list and by search results; both replace the contents of
        // the one popular section.
        RelativeLayout popularLayout;
        TextView txtPopularCity, txtPopularAirport;
        ImageView imgPopularCity;

        // Clears the previous rows first, so repeated searches replace results instead of adding
        // to them.
        popularCitiesLayout.removeAllViews();

        int count = popularCities.size();

        if (count > 0) {

            // At most 10 rows: a list of 25 matches shows the first 10 in list order, and a list
            // of 3 shows all 3.
            count = (count >= 10) ? 10 : count;

            for (int i = 0; i < count; i++) {

                popularLayout = (RelativeLayout) View.inflate(this, R.layout.list_item_flights_search, null);

                txtPopularCity = (TextView) popularLayout.findViewById(R.id.txt_flightssearch_control_city);
                txtPopularAirport = (TextView) popularLayout.findViewById(R.id.txt_flightssearch_control_airport);
                imgPopularCity = (ImageView) popularLayout.findViewById(R.id.img_flightssearch_icon);

                highlightLabel(txtPopularCity, popularCities.get(i).getLabel().trim());

                /*
                 *  HANDLE NULL AIRPORT NAME
                 */
                if (popularCities.get(i).getAirport().trim().isEmpty()) {

                    txtPopularAirport.setVisibility(View.GONE);

                } else {

                    txtPopularAirport.setVisibility(View.VISIBLE);

                    txtPopularAirport.setText(popularCities.get(i).getAirport().trim());

                }

                imgPopularCity.setImageResource(R.drawable.ic_tab_flight);

                /*
                 *  SET THE UI WIDGETS
                 */
                popularLayout.setTag(popularCities.get(i));
                popularLayout.setOnClickListener(this);
                popularCitiesLayout.addView(popularLayout);

            }

            // Shown after the rows are added, because showNoResults may have hidden the section
            // earlier.
            findViewById(R.id.li_flightssearch_popularcities).setVisibility(View.VISIBLE);

        } else {

            // An empty list, such as a query with no match, hides both sections and shows the
            // error text until the next edit calls hideError.
            showNoResults();

        }

    }

    /*
     *  INITIALIZE OBJECTS AND CONTROLS
     *  ASSIGN SEARCH OPTIONS
     */
    private void initViews() {

        // The steps run in order: the preferences and database must be set and the two layouts
        // found before loadAirports fills them. Any exception is printed, and the steps after it
        // are skipped.
        try {

            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

            /*
             *  LOAD THE ACTION BAR
             */
            setSupportActionBar(toolbar);

            /*
             *  ENABLE HOME BUTTOM AS UP
             */
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            /*
             *  GET BACK-END COMPONENTS
             */
            ElvirelApplication application = (ElvirelApplication) getApplication();

            // Both come from the application object, so this screen shares one preferences
            // instance and one database helper with the rest of the app.
            airportRepository = application.getPreferences();
            airportDatabase = application.getDatabase();

            /*
             * INITIALIZE OBJECTS
             */
            loadingDialog = new LoadingDialog(this);
            loadingDialog.setCancelable(false);

            // Recent rows go into one container and popular or search rows into the other; the
            // search listener shows and hides their parent sections separately.
            recentCitiesLayout = (LinearLayout) findViewById(R.id.li_flightssearch_recentdata);
            popularCitiesLayout = (LinearLayout) findViewById(R.id.li_flightssearch_populartdata);

            // The location row gets a click listener now but only becomes visible once
            // loadAirports succeeds.
            findViewById(R.id.li_flightssearch_currentlocation).setOnClickListener(this);

            // Also sets searchType, which finishWithAirport later returns.
            applySearchHint();

            // Loading is queued as an AsyncTask, so the listener below is attached before the
            // lists exist; the listener skips searching while airports is null.
            loadAirports();

            // Typing before the lists load has no effect, because the listener checks that
            // airports is loaded.
            addSearchListener();

        } catch (Exception e) {

            e.printStackTrace();

        }

    }

    /*
     *  ASSIGN SEARCH HINT TO SEARCH BOX
     */
    private void applySearchHint() {

        // Without extras, searchType stays null and the box keeps the hint from the layout.
        Bundle flightsBundle = getIntent().getExtras();

        if (flightsBundle != null) {

            // The value must be "Departure" or "Destination" to change the hint; other values
            // leave the layout hint.
            searchType = flightsBundle.getString("SearchType");

            // The comparison is case-sensitive, so "departure" falls through to the final branch.
            if (searchType.equals("Departure")) {

                ((EditText) findViewById(R.id.edt_toolbar_search)).setHint(getResources().getString(R.string.flightsearch_searchedt_dept));

            } else if (searchType.equals("Destination")) {

                ((EditText) findViewById(R.id.edt_toolbar_search)).setHint(getResources().getString(R.string.flightsearch_searchedt_dest));

            } else {

                // Only ends the method, since nothing follows the if chain.
                return;

            }

        }

    }

    /*
     *  DISPLAYS NO RESULTS MESSAGE
     */
    private void showNoResults() {

        // Both sections are hidden so the error text is the only content shown; the search
        // listener's restore branch shows them again.
        findViewById(R.id.li_flightssearch_recentcities).setVisibility(View.GONE);
        findViewById(R.id.li_flightssearch_popularcities).setVisibility(View.GONE);

        findViewById(R.id.txt_flightssearch_error).setVisibility(View.VISIBLE);

    }

    /*
     *  DISPLAY ERROR DIALOG
     */
    private void showErrorDialog() {

        // The dialog uses the app's custom theme and has no title bar, so the layout is its whole
        // content.
        final Dialog errorDialog = new Dialog(this, R.style.CustomDialogTheme);

        errorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        errorDialog.setContentView(R.layout.dialog_error);

        ((TextView) errorDialog.findViewById(R.id.txt_dialogerror_message)).setText(getResources().getString(R.string.flightsearch_searchcontrol_error));

        ((Button) errorDialog.findViewById(R.id.btn_dialogerror_ok)).setText("PICK YOUR CITY");
        // The OK button only closes the dialog and the user stays on this screen to pick a city by
        // hand.
        errorDialog.findViewById(R.id.btn_dialogerror_ok).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                errorDialog.dismiss();

            }

        });

        errorDialog.show();

    }

    /*
     *  HIDE ERROR MESSAGE INDICATOR
     */
    private void hideError() {

        // Called on every debounced edit, so a no-results message does not outlive the query that
        // caused it.
        findViewById(R.id.txt_flightssearch_error).setVisibility(View.GONE);

    }

    /*
     *  LOAD AIRPORTS FROM REPOSITORY
     */
    private void loadAirports() {

        /*
         *  EXECUTE TASK IN BACKGROUND
         */
        AsyncTask<String, String, String> loadingTask = new AsyncTask<String, String, String>() {

            // This method runs on the worker thread but posts all of its work to the main thread,
            // because it inflates and adds views. The worker returns at once with null.
            protected String runInBackground(final String... params) {

                // The lists are assigned inside this runnable, so airports and popularAirports
                // only become non-null once it runs on the main thread.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        // openDatabase(true) is paired with closeDatabase after the finally block,
                        // so the helper is closed whether or not loading succeeds.
                        airportDatabase.openDatabase(true);

                        Cursor resultSet = null;

                        try {

                            /*
                             *  BEGIN THE TRANSACTION
                             */
                            airportDatabase.beginTransaction();

                            Gson gson = new Gson();

                            /*
                             *  POPULAR AIRPORTS LIST
                             */
                            Type popularList = new TypeToken<List<Airports>>() {
                            }.getType();

                            // Gson needs the TypeToken to keep the generic element type; a plain
                            // List.class would produce maps rather than Airports objects.
                            popularAirports = gson.fromJson(airportRepository.getAirportsPopularList(), popularList);

                            // Popular cities are shown before the full list is parsed, so they
                            // appear even if the full list fails to parse.
                            showPopularCities(popularAirports);

                            /*
                             *  ALL AIRPORTS LIST
                             */
                            Type airportsList = new TypeToken<List<Airports>>() {
                            }.getType();

                            // The full list is the only source filterAirports and the location
                            // match search.
                            airports = gson.fromJson(airportRepository.getAirportsList(), airportsList);

                            /*
                             *  GET THE LAST 10 SEARCHED AIRPORTS
                             */
                            String recentQuery = "SELECT * FROM RecentAirport_tbl ORDER BY date desc limit 10";

                            // The query sorts newest first and keeps at most 10 rows; with 3
                            // stored searches all 3 appear, with 40 only the latest 10.
                            resultSet = airportDatabase.queryCursor(recentQuery, null);

                            if (resultSet != null) {

                                if (resultSet.moveToFirst()) {

                                    do {

                                        /*
                                         *  ADD RECENT CITIES
                                         */
                                        addRecentCity(resultSet);

                                    } while (resultSet.moveToNext());

                                }

                            }

                            /*
                             *  MARK THE TRANSACTION AS SUCCESSFUL
                             */
                            airportDatabase.setTransactionSuccessful();

                            // Reached only if every step above succeeded, so the location option
                            // stays hidden after any exception.
                            findViewById(R.id.li_flightssearch_currentlocation).setVisibility(View.VISIBLE);

                        } catch (Exception e) {

                            e.printStackTrace();

                        } finally {

                            // The cursor is closed before the transaction ends and before the
                            // database is closed.
                            if (resultSet != null) {

                                resultSet.close();

                            }

                            /*
                             *  END THE TRANSACTION
                             */
                            airportDatabase.endTransaction();

                        }

                        /*
                         *  CLOSE THE DATABASE
                         */
                        airportDatabase.closeDatabase();

                    }

                });

                // The return value is unused; handleResult ignores its argument.
                return null;

            }

            protected void handleResult(String status) {

                super.onPostExecute(status);

                // Hides the loading overlay after the worker finishes.
                findViewById(R.id.layout_loading).setVisibility(View.GONE);

            }

            @Override
            protected String doInBackground(String... params) {

                return runInBackground(params);

            }

            @Override
            protected void onPostExecute(String status) {

                handleResult(status);

            }

        };

        // Uses the default execute, not the thread pool, since this task only posts a runnable and
        // returns.
        loadingTask.execute(new String[0]);

    }

    /*
     *  ADD LISTENER TO SEARCH BOX
     */
    private void addSearchListener() {

        ((EditText) findViewById(R.id.edt_toolbar_search)).addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Each keystroke cancels the pending search, so only the last edit in a burst runs
                // a search.
                if (searchTimer != null) {

                    searchTimer.cancel();

                }

            }

            @Override
            public void afterTextChanged(final Editable search) {

                /*
                 *  INITIATE THE SEARCH AS USER TYPES
                 */
                searchTimer = new Timer();

                // Runs on the Timer's own thread, so the UI work inside is posted to the main
                // thread.
                TimerTask searchTask = new TimerTask() {

                    @Override
                    public void run() {

                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {

                                /*
                                 *  HIDE THE ERROR ON USER INTERACTION
                                 */
                                hideError();

                                // Skips searching until loadAirports has set the full list and
                                // while that list is empty.
                                if (airports != null && airports.size() > 0) {

                                    /*
                                     *  ON SEARCH, HIDE RECENT CITIES AND SHOW MATCHING AIRPORTS
                                     *  ON CLEAR, SHOW RECENT AND POPULAR CITIES AGAIN
                                     */
                                    if (search.length() >= 3) {

                                        // Example: typing "lon" runs a search; deleting to "lo"
                                        // restores the default view once; deleting to "l" changes
                                        // nothing, because showingRecent is already true.
                                        showingRecent = false;

                                        findViewById(R.id.li_flightssearch_recentcities).setVisibility(View.GONE);

                                        showPopularCities(filterAirports(search.toString()));

                                    } else if (search.length() < 3 && !showingRecent) {

                                        // Resetting the flag first keeps later short edits from
                                        // rebuilding the popular list again.
                                        showingRecent = true;

                                        showPopularCities(filterAirports(""));

                                        // Recent rows are never removed, so the count shows
                                        // whether any were loaded from the table.
                                        if (recentCitiesLayout.getChildCount() > 0) {

                                            findViewById(R.id.li_flightssearch_recentcities).setVisibility(View.VISIBLE);

                                        }

                                    }

                                }

                            }

                        });

                    }

                };

                // 200 ms delay: a key typed within 200 ms of the last one cancels this task in
                // onTextChanged before it runs.
                searchTimer.schedule(searchTask, 200);

            }

        });

    }

    /*
     *  HIDE THE VIRTUAL KEYBOARD
     */
    private void hideKeyboard() {

        // Uses the decor view's token, so the keyboard hides whichever view holds focus; any
        // exception is printed and ignored.
        try {

            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getWindow().getDecorView().getRootView().getWindowToken(), 0);

        } catch (Exception e) {

            e.printStackTrace();

        }

    }

    /*
     *  GET CURRENT LOCATION OF THE USER
     */
    private void requestCurrentLocation() {

        /*
         *  INITIALIZE PERMISSION HELPER
         */
        PermissionHelper helper = new PermissionHelper(this);

        /*
         * CHECK IF RUNTIME PERMISSION IS REQUIRED.
         * AND IF IT'S REQUIRED CHECK IF PERMISSIONS ARE ALREADY GRANTED
         */
        if (!helper.needsRuntimePermission() || helper.checkPermission(PermissionConstants.PermissionGroup.PHONE_LOCATION)) {

            // Only this branch starts the location flow. Without the permission, nothing happens
            // here, and onRequestPermissionsResult starts the client for request code 1 once
            // everything is granted.
            startLocationClient();

        }

    }

    /*
     *  ENSURE GOOGLE API CLIENT IS CONNECTED
     */
    private void ensureGoogleApiConnected() {

        // Does nothing if startLocationClient has never run.
        if (googleApiClient != null) {

            // A connected or connecting client is disconnected and reconnected, which makes
            // onConnected run again and recheck GPS and the last location.
            if (googleApiClient.isConnected() || googleApiClient.isConnecting()) {

                googleApiClient.disconnect();

                googleApiClient.connect();

            } else if (googleApiClient.isConnected()) {

                return;

            } else {

                // A disconnected client, such as after onStop, is connected again.
                googleApiClient.connect();

            }

        }

    }

    /*
     *  START LOCATION CLIENT
     */
    protected void startLocationClient() {

        /*
         *  REQUEST FOR 10 SEC INTERVAL UPDATES ON CURRENT LOCATION
         */
        locationRequest = LocationRequest.create();

        // High accuracy with a 10 second interval and a 5 second fastest interval. The same
        // request also drives the settings check in onConnected.
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(5000);

        // A new client is built on every call, replacing any earlier one. Its callbacks all go to
        // this activity.
        googleApiClient = new GoogleApiClient.Builder(this).addConnectionCallbacks(this).addOnConnectionFailedListener(this).addApi(LocationServices.API).build();

        // Connecting is asynchronous and ends in onConnected, onConnectionFailed or
        // onConnectionSuspended.
        googleApiClient.connect();

    }

    /*
     *  HANDLE SETTINGS RESULT TO ENABLE GPS
     */
    public void handleSettingsResult(LocationSettingsResult result) {

        // Reached through onResult after the settings check started in onConnected.
        final Status status = result.getStatus();

        // Only RESOLUTION_REQUIRED is handled; other status codes do nothing.
        switch (status.getStatusCode()) {

            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:

                try {

                    /*
                     *  SHOW ENABLE GPS DIALOG
                     */
                    status.startResolutionForResult(FlightsSearchActivity.this, 100);

                } catch (IntentSender.SendIntentException e) {

                    /*
                     *  IGNORE ERROR
                     */
                }

                // The result of the resolution dialog comes back to onActivityResult with request
                // code 100.
                break;

        }

    }

    /*
     *  REQUEST LOCATION UPDATES
     */
    protected void requestLocationUpdates() {

        // Each fix is delivered to onLocationChanged on this activity.
        try {

            // A SecurityException here, thrown when the location permission is missing, is printed
            // and no updates start.
            LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);

        } catch (SecurityException e) {

            e.printStackTrace();

        }

    }

    /*
     *  STOP LOCATION UPDATES
     */
    protected void removeLocationUpdates() {

        try {

            // Called after every geocode attempt even if no updates were started; any exception is
            // printed and ignored.
            LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);

        } catch (Exception e) {

            e.printStackTrace();

        }

    }

    /*
     *  HANDLE ACTIVITY RESULT
     */
    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {

        // Code 100 is used both for the GPS settings dialog and for a connection-failure
        // resolution; both end in a reconnect.
        super.onActivityResult(requestCode, resultCode, data);

        // If the user declines (resultCode is not RESULT_OK), nothing is retried and the user
        // picks a city by hand.
        if (resultCode == RESULT_OK && requestCode == 100) {

            /*
             *  RE-ENSURE GOOGLE CLIENT API IS CONNECTED
             */
            ensureGoogleApiConnected();

        }

    }

    /*
     *  HANDLE BACK PRESS
     */
    @Override
    public void onBackPressed() {

        // The superclass finishes the activity; the transition set next replaces its default exit
        // animation.
        super.onBackPressed();

        overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);

        // The extra finish() makes sure the activity ends even if the superclass does not finish
        // it.
        finish();

    }

    /*
     *  HANDLE CLICK EVENTS
     */
    @Override
    public void onClick(View view) {

        // Hides the keyboard before any route, whether the activity finishes or a location lookup
        // starts.
        hideKeyboard();

        // The location row is the only view with a click listener whose tag is not an Airports
        // object.
        if (view.getId() == R.id.li_flightssearch_currentlocation) {

            requestCurrentLocation();

        } else {

            // Recent and popular rows carry their Airports object as the tag, set where each row
            // is built.
            finishWithAirport((Airports) view.getTag());

        }

    }

    /*
     *  HANDLE CLIENT CONNECTION
     */
    @Override
    public void onConnected(Bundle arg0) {

        // The check looks only at the GPS provider, so network-only location still leads to the
        // settings prompt.
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        // If GPS is on, the location is read; otherwise the settings flow below asks the user to
        // turn it on.
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {

            // The spinner stays up until the geocode task cancels it, or until a connection
            // callback cancels it.
            loadingDialog.show();

            /*
             *  TRY TO GET THE LAST KNOWN LOCATION
             */
            Location userLocation = null;

            try {

                // May be null, for example when no fix has been stored yet.
                userLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);

            } catch (SecurityException e) {

                e.printStackTrace();
            }

            // With no stored fix, updates are requested. onLocationChanged then reconnects, and
            // this method runs again and reads the newer last location.
            if (userLocation == null) {

                /*
                 *  REQUEST FOR LOCATION UPDATES IF LAST KNOWN LOCATION NOT PRESENT
                 */
                requestLocationUpdates();

            } else {

                /*
                 *  SEARCH CITY FROM THE CURRENT LOCATION
                 */
                searchCityFromLocation(userLocation);

            }

        } else {

            /*
             *  SHOW ENBLE LOCATION POPUP
             */
            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);

            // setAlwaysShow asks Play services to show the enable dialog even when it would
            // normally be skipped.
            builder.setAlwaysShow(true);

            // The check needs the connected client, which is why it runs here rather than in
            // startLocationClient.
            PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());

            // The result arrives in onResult, which forwards it to handleSettingsResult.
            result.setResultCallback(this);

        }

    }

    /*
     *  HANDLE SUSPENDED CONNECTIONS
     */
    @Override
    public void onConnectionSuspended(int cause) {

        // A suspended connection ends the location attempt; the user can tap the location row
        // again to restart it.
        loadingDialog.cancel();

        /*
         * SHOW FAILED DIALOG
         */
        showErrorDialog();

    }

    /*
     *  HANDLE FAILED CONNECTIONS
     */
    @Override
    public void onConnectionFailed(ConnectionResult result) {

        // The spinner is cleared first, because no location result will follow a failed
        // connection.
        loadingDialog.cancel();

        // A failure without a resolution, or with no client, goes straight to the error dialog.
        if (googleApiClient != null && result.hasResolution()) {

            try {

                // The user can resolve the failure; onActivityResult reconnects on success.
                result.startResolutionForResult(this, 100);

            } catch (IntentSender.SendIntentException e) {

                e.printStackTrace();

                showErrorDialog();

            }

        } else {

            showErrorDialog();

        }

    }

    /*
     *  HANDLE DESTROY ACTIVITY
     */
    @Override
    public void onDestroy() {

        // The dialog is dismissed so it does not outlive the activity window.
        super.onDestroy();

        loadingDialog.dismiss();

        // Cancels a pending debounced search, so its task does not run against destroyed views.
        if (searchTimer != null) {

            searchTimer.cancel();

        }

    }

    /*
     *  HANDLE LOCATION CHANGE
     */
    @Override
    public void onLocationChanged(Location arg0) {

        /*
         * RE-ENSURE GOOGLE CLIENT API IS CONNECTED
         */
        ensureGoogleApiConnected();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toolbar's up arrow leaves the screen the same way as the back key, with the same
        // animation.
        if (item.getItemId() == android.R.id.home) {

            onBackPressed();

        }

        // Always passes the item on to the superclass, even after handling home.
        return super.onOptionsItemSelected(item);
    }

    /*
     *  PERMISSION RESULT HANDLER
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only request code 1 is handled; results for other codes are ignored.
        if (requestCode == 1) {

            // Starts true, so an empty grantResults array counts as granted and starts the client.
            boolean permissionGranted = true;

            /*
             * LOOP THROUGH EACH GRANTED PERMISSION
             */
            for (int result : grantResults) {

                /*
                 * CHECK IF PERMISSION GRANTED
                 */
                if (result != PackageManager.PERMISSION_GRANTED) {

                    // One denied permission is enough to stop, so the client starts only if every
                    // result is granted.
                    permissionGranted = false;

                    break;

                }

            }

            /*
             * IF ALL REQUIRED APP PERMISSIONS GRANTED.
             */
            if (permissionGranted) {

                // The same start as in requestCurrentLocation when permission was already granted.
                startLocationClient();

            }

        }

    }

    @Override
    public void onResult(Result result) {

        // The cast holds because the only PendingResult given this callback is the
        // location-settings check in onConnected.
        handleSettingsResult((LocationSettingsResult) result);

    }

    /*
     *  UNREGISTER CONNECTIONS
     */
    @Override
    protected void onStop() {

        // Disconnecting on stop also ends any location updates the client was delivering.
        super.onStop();

        // After this the location flow is idle until the user taps the location row or
        // onActivityResult reconnects the client.
        if (googleApiClient != null) {

            googleApiClient.disconnect();

        }

    }

}
