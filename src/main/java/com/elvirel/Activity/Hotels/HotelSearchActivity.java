/*
 * Lets the user pick a hotel destination and returns it to the calling screen as a Hotels extra on
 * a RESULT_OK intent. On start it fills one list with popular cities parsed from cached JSON in
 * preferences and another with up to ten recent searches from the local database. Typing three or
 * more characters triggers a search after a 200 ms pause: the popular list is cleared and filled
 * by two parallel requests, a Places autocomplete lookup and a backend destination lookup. Tapping
 * the current-location row checks permission and connects a GoogleApiClient. It then
 * reverse-geocodes the last known fix, or asks for location updates or for location settings to be
 * switched on. Every list row carries its Hotels object as its view tag, so a single onClick
 * handler returns whichever row was tapped.
 */
package com.elvirel.Activity.Hotels;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import com.elvirel.Model.Hotels.Hotels;
import com.elvirel.Model.Hotels.ResponseHotelPlace;
import com.elvirel.Services.network.LocationResolver;
import com.elvirel.Services.network.ApiRequest;
import com.elvirel.Util.Common.ElvirelApplication;
import com.elvirel.Util.Common.AppPreferences;
import com.elvirel.Util.Common.CommonUtils;
import com.elvirel.Util.Common.DatabaseHelper;
import com.elvirel.Util.Common.LoadingDialog;
import com.elvirel.Util.Common.RequestManager;
import com.elvirel.Util.permission.PermissionConstants;
import com.elvirel.Util.permission.PermissionHelper;
import com.elvirel.listeners.ApiCallback;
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

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * The activity is its own click listener, connection callback, settings-result callback and
 * location listener, so every callback works on the same fields.
 */
public class HotelSearchActivity extends AppCompatActivity implements View.OnClickListener,
  GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
  ResultCallback, LocationListener {
  /**
   * Passed as the tag argument of each ApiRequest, together with requestHelper.
   */
  private static final String TAG = "HotelSearchActivity";
  /**
   * Search debounce timer; replaced on every afterTextChanged and cancelled on every onTextChanged
   * and in onDestroy.
   */
  private Timer searchTimer;

  /**
   * Becomes false once a search of three or more characters runs. Dropping back below three
   * characters then restores the popular and recent lists only once, not on every later keystroke.
   */
  private boolean showingRecent;
  /**
   * recentContainer holds recent-search rows; popularContainer holds popular cities and is reused
   * for search results.
   */
  private LinearLayout recentContainer, popularContainer;

  private AppPreferences sessionStore;
  private DatabaseHelper localDatabase;
  private LoadingDialog loadingDialog;

  protected GoogleApiClient apiClient;
  protected LocationRequest locationRequest;

  /**
   * Taken from the application's cache database in setupToolbar and handed to every ApiRequest.
   */
  private RequestManager requestHelper;
  /**
   * Both requests are kept so a newer search can cancel them and their callbacks can check
   * isCanceled.
   */
  private ApiRequest placesRequest;
  private ApiRequest destinationRequest;
  /**
   * Popular list parsed once in loadRecentSearches and redrawn whenever the search text is
   * cleared.
   */
  private List<Hotels> cachedHotels;

  {
    // Runs before onCreate, so the first onTextChanged already has a timer to cancel.
    searchTimer = new Timer();
    showingRecent = true;
  }

  /**
   * Builds one recent-search row from the cursor's current position; the caller must already have
   * moved the cursor onto a valid row.
   */
  private void addRecentSearchView(Cursor row) {
    // initialize view
    RelativeLayout recentView = (RelativeLayout) View.inflate(this, R.layout.list_item_flights_search, null);
    TextView controlCity = (TextView) recentView.findViewById(R.id.txt_flightssearch_control_city);
    TextView controlAirport = (TextView) recentView.findViewById(R.id.txt_flightssearch_control_airport);
    ImageView airportIcon = (ImageView) recentView.findViewById(R.id.img_flightssearch_icon);

    controlCity.setSingleLine(true);
    controlCity.setEllipsize(TextUtils.TruncateAt.END);
    controlAirport.setSingleLine(true);
    controlAirport.setEllipsize(TextUtils.TruncateAt.END);

    // load data from cursor
    String locationName = row.getString(row.getColumnIndex("location"));
    String address = row.getString(row.getColumnIndex("address"));
    String city=row.getString(row.getColumnIndex("city"));

    controlCity.setText(locationName);
    Hotels HotelLocation = new Hotels();
    HotelLocation.setLocation(locationName);
    HotelLocation.setCity(city);
    HotelLocation.setCountry(row.getString(row.getColumnIndex("country")));

    // A null or empty address hides the second text line and stores "" so the returned Hotels
    // still has an address string.
    if (address != null && !address.isEmpty()) {
      HotelLocation.setAddress(address);
      controlAirport.setText(address);
    }
    else {
      HotelLocation.setAddress("");
      controlAirport.setVisibility(View.GONE);
    }

    // set icon
    airportIcon.setImageResource(R.drawable.ic_clock);

    // add to view
    recentView.setTag(HotelLocation);
    recentView.setOnClickListener(this);
    recentContainer.addView(recentView);

    //  show recent if hidden
    findViewById(R.id.li_flightssearch_recentcities).setVisibility(View.VISIBLE);
  }

  /**
   * Reverse-geocodes on a background thread and hands the status string to onPostExecute on the
   * main thread. A null location, a null geocode result or a SecurityException all leave the
   * status FAILED, which shows the error dialog.
   */
  private void lookupCityByLocation(final Location currentLocation) {
    AsyncTask<String, String, String> task = new AsyncTask<String, String, String>() {
      // Written in doInBackground and read in onPostExecute; AsyncTask makes the background write
      // visible to the main thread.
      Hotels hotelLocation;
      @Override
      protected String doInBackground(String... params) {
        String resultStatus = CommonUtils.ResultStatus.FAILED.toString();

        try {
          if (currentLocation != null) {
           hotelLocation = new LocationResolver().reverseGeocode(HotelSearchActivity.this,
                currentLocation.getLatitude(), currentLocation.getLongitude());
           
            if (hotelLocation != null) {
              // The returned location always has its city cleared to "" before it is passed back.
              hotelLocation.setCity("");
              resultStatus = CommonUtils.ResultStatus.SUCCESS.toString();
            }
          }
        }
        catch (SecurityException e) {
          e.printStackTrace();
        }

        return resultStatus;
      }

      @Override
      protected void onPostExecute(String resultStatus) {
        super.onPostExecute(resultStatus);

        // Both outcomes close the loading dialog opened in onConnected and stop any location
        // updates started there.
        loadingDialog.cancel();
        stopLocationUpdates();

        if (resultStatus.equals(CommonUtils.ResultStatus.SUCCESS.toString())) {
          returnSelectedHotel(hotelLocation);
        }
        else showErrorDialog();
      }
    };
    // executeOnExecutor only exists from API 11; older versions fall back to plain execute.
    if (Build.VERSION.SDK_INT >= 11) {
      task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    else {
      task.execute();
    }
  }

  /**
   * setResult must come first, because onBackPressed finishes the activity and the result is
   * delivered at that point.
   */
  private void returnSelectedHotel(Hotels hotel) {
    Intent mainActivity = new Intent();
    mainActivity.putExtra("hotelLocation", hotel);
    setResult(RESULT_OK, mainActivity);
    onBackPressed();
  }

  //******** Used to fetch places suggestions
  private void searchPlaces(String keyword) {
    // An empty keyword skips the network and redraws the cached popular cities.
    if (!keyword.isEmpty()) {
      // cancel previous search requests
      cancelRequests();

      // clear previous results
      popularContainer.removeAllViews();

      String encodedKeyword;
      try {
        // UTF-8 is always available, so the fallback is only a guard; it would turn "new york"
        // into "new+york".
        encodedKeyword = URLEncoder.encode(keyword, "UTF-8");
      }
      catch (UnsupportedEncodingException e) {
        encodedKeyword = keyword.replaceAll(" ", "+");
      }

      String searchUrl = "https://maps.googleapis.com/maps/api/place/autocomplete/json?input=" + encodedKeyword + "&key=" +
     getResources().getString(R.string.google_maps_key);

      placesRequest = new ApiRequest(searchUrl, requestHelper, TAG, ResponseHotelPlace.class,
        new ApiCallback() {
          @Override
          public void onSuccess(final Object response) {

            // The response may arrive off the main thread, so view work is posted with
            // runOnUiThread.
            if (!placesRequest.isCanceled()) {
              runOnUiThread(new Runnable() {
                @Override
                public void run() {
                 ResponseHotelPlace suggestionslist = (ResponseHotelPlace) response;
                  // Only a status equal to "OK" draws predictions; any other status leaves the
                  // container as searchPlaces cleared it.
                  if (suggestionslist.getStatus().equals(CommonUtils.ResultStatus.OK.toString())) {
                    showPredictions(suggestionslist.getPredictions());
                  }
                }
              });
            }
          }

          @Override
          public void onError(CommonUtils.ResultStatus resultStatus) {

          }
        });
      // The body is {"SearchText": keyword} with the raw keyword; if building it throws, the
      // Places URL string is sent instead.
      String jsonreq=searchUrl;
      try {

        JSONObject placeJSONinfo = new JSONObject();
        placeJSONinfo.put("SearchText",keyword);
        jsonreq=placeJSONinfo.toString();

      }
      catch (Exception e) {
        e.printStackTrace();
      }
      // Backend lookup authorised by the user's stored token. showCityList inserts its cities at
      // index 0, so they sit above the Places predictions whichever response arrives first.
      destinationRequest = new ApiRequest("api/stays/getclouddestination",sessionStore.getUserAuthToken(), jsonreq,requestHelper, TAG, ResponseHotelPlace.class,
        new ApiCallback() {
          @Override
          public void onSuccess(final Object response) {

            if (!destinationRequest.isCanceled()) {
              runOnUiThread(new Runnable() {
                @Override
                public void run() {
                  ResponseHotelPlace suggestioninfo = (ResponseHotelPlace) response;
                  showCityList(suggestioninfo.getCityList());
                }
              });
            }
          }

          @Override
          public void onError(CommonUtils.ResultStatus resultStatus) {

          }
        });
    }
    else showPopularCities(cachedHotels);
  }

  /**
   * Clears the container and shows at most the first ten cached cities. For example, 25 cached
   * cities give 10 rows, and an empty list adds nothing and leaves the section's visibility as it
   * was.
   */
  private void showPopularCities(List<Hotels> popularHotels) {

    popularContainer.removeAllViews();

    int itemCount = popularHotels.size();

    if (itemCount > 0) {
      if (itemCount >= 10)
        itemCount = 10;

      for (int cityIndex = 0; cityIndex < itemCount; cityIndex++) {

        // initialize view
        RelativeLayout cityView = (RelativeLayout) View.inflate(this, R.layout.list_item_flights_search, null);
        TextView controlCity = (TextView) cityView.findViewById(R.id.txt_flightssearch_control_city);
        TextView controlAirport = (TextView) cityView.findViewById(R.id.txt_flightssearch_control_airport);
        ImageView airportIcon = (ImageView) cityView.findViewById(R.id.img_flightssearch_icon);

        controlCity.setSingleLine(true);
        controlCity.setEllipsize(TextUtils.TruncateAt.END);
        controlAirport.setSingleLine(true);
        controlAirport.setEllipsize(TextUtils.TruncateAt.END);

        // The trimmed city name fills both location and city. The trimmed country fills both
        // address and country, so it also appears as the row's second line.
        String cityName = popularHotels.get(cityIndex).getCity().trim();
        String airportName = popularHotels.get(cityIndex).getCountry().trim();

        controlCity.setText(cityName);
        Hotels HotelLocation = new Hotels();
        HotelLocation.setLocation(cityName);
        HotelLocation.setCity(cityName);

        if (airportName != null && !airportName.isEmpty()) {
          HotelLocation.setAddress(airportName);
          HotelLocation.setCountry(airportName);
          controlAirport.setText(airportName);
        }
        else {
          HotelLocation.setAddress("");
          controlAirport.setVisibility(View.GONE);
        }

        // set icon
        airportIcon.setImageResource(R.drawable.ic_tab_hotels);

        // add to view
        cityView.setTag(HotelLocation);
        cityView.setOnClickListener(this);
        popularContainer.addView(cityView);

      }

      // show popular if hidden
      findViewById(R.id.li_flightssearch_popularcities).setVisibility(View.VISIBLE);
    }
  }
  /**
   * Appends rows without clearing, because searchPlaces already cleared the container. It examines
   * at most the first ten predictions. An entry without structured formatting or main text is
   * skipped but still counts. For example, with 12 predictions where the third has no main text,
   * indices 0 to 9 are examined and 9 rows are added.
   */
  private void showPredictions(List<ResponseHotelPlace.Predictions> predictionsList)
  {
    if((predictionsList!=null) && predictionsList.size()>0 )
    {
      int itemCount = predictionsList.size();
      if (itemCount > 0)
      {
        if (itemCount >= 10)
          itemCount = 10;
        for (int i = 0; i < itemCount; i++) {

          if(predictionsList.get(i).getStructuredFormatting()!=null)
          {
          String locationRetName=null;
          locationRetName= predictionsList.get(i).getStructuredFormatting().getMainText();
          String Address=predictionsList.get(i).getStructuredFormatting().getSecondaryText();

          if (locationRetName != null && !locationRetName.isEmpty())
          {
            // initialize view
            RelativeLayout cityView = (RelativeLayout) View.inflate(this, R.layout.list_item_flights_search, null);
            TextView controlCity = (TextView) cityView.findViewById(R.id.txt_flightssearch_control_city);
            TextView controlAirport = (TextView) cityView.findViewById(R.id.txt_flightssearch_control_airport);
            ImageView airportIcon = (ImageView) cityView.findViewById(R.id.img_flightssearch_icon);

            controlCity.setSingleLine(true);
            controlCity.setEllipsize(TextUtils.TruncateAt.END);
            controlAirport.setSingleLine(true);
            controlAirport.setEllipsize(TextUtils.TruncateAt.END);

            controlCity.setText(locationRetName);
            // Prediction rows set only location and address; city and country stay unset on the
            // returned Hotels.
            Hotels hotelLocation = new Hotels();
            hotelLocation.setLocation(locationRetName);

            if (Address != null && !Address.isEmpty())
            {
              hotelLocation.setAddress(Address);
              controlAirport.setText(Address);
            }
            else {
              hotelLocation.setAddress("");
              controlAirport.setVisibility(View.GONE);
            }
            // set icon
            airportIcon.setImageResource(R.drawable.ic_tab_hotels);
            // add to view
            cityView.setTag(hotelLocation);
            cityView.setOnClickListener(this);
            popularContainer.addView(cityView);
          }
        }
        }
        // The section is shown for any non-empty list, even if every entry was skipped.
        findViewById(R.id.li_flightssearch_popularcities).setVisibility(View.VISIBLE);
      }

    }
  }
  /**
   * Adds every backend city, with no cap, and also stores the country code on each Hotels.
   */
  private void showCityList(List<ResponseHotelPlace.CityList> cityList)
  {
    if((cityList!=null) && cityList.size()>0)
    {
      for(int i=0;i<cityList.size();i++)
      {
        // initialize view
        RelativeLayout cityView = (RelativeLayout) View.inflate(this, R.layout.list_item_flights_search, null);
        TextView controlCity = (TextView) cityView.findViewById(R.id.txt_flightssearch_control_city);
        TextView controlAirport = (TextView) cityView.findViewById(R.id.txt_flightssearch_control_airport);
        ImageView airportIcon = (ImageView) cityView.findViewById(R.id.img_flightssearch_icon);

        controlCity.setSingleLine(true);
        controlCity.setEllipsize(TextUtils.TruncateAt.END);
        controlAirport.setSingleLine(true);
        controlAirport.setEllipsize(TextUtils.TruncateAt.END);

        String cityName=cityList.get(i).getCityname();
        String countryName=cityList.get(i).getCountryname();

        controlCity.setText(cityName);
        Hotels hotelLocation = new Hotels();
        hotelLocation.setLocation(cityName);
        hotelLocation.setCity(cityName);
        hotelLocation.setCountryCode(cityList.get(i).getCountrycode());

        if (countryName != null && !countryName.isEmpty())
        {
          hotelLocation.setAddress(countryName);
          hotelLocation.setCountry(countryName);
          controlAirport.setText(countryName);
        }
        else
        {
          hotelLocation.setAddress("");
          controlAirport.setVisibility(View.GONE);
        }

        // set icon
        airportIcon.setImageResource(R.drawable.ic_tab_hotels);

        // add to view
        cityView.setTag(hotelLocation);
        cityView.setOnClickListener(this);
        // Inserting at index 0 reverses the order and puts these rows first. For example, cities
        // A, B, C over existing rows X, Y end up as C, B, A, X, Y.
        popularContainer.addView(cityView, 0);

      }
      // show popular if hidden
      findViewById(R.id.li_flightssearch_popularcities).setVisibility(View.VISIBLE);
    }
  }
  /**
   * Also wires the application's preferences, cache and database. These must be assigned before
   * loadRecentSearches and watchSearchText, which read them.
   */
  private void setupToolbar() {
    try {
      setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);

      EditText editSearch = (EditText) findViewById(R.id.edt_toolbar_search);
      editSearch.setHint(getResources().getString(R.string.hotel_search_toolbar_edt_location));

      ElvirelApplication myApp = (ElvirelApplication) getApplication();
      sessionStore = myApp.getPreferences();
      requestHelper = myApp.getCacheDatabase();
      localDatabase = myApp.getDatabase();

      loadingDialog = new LoadingDialog(this);
      // The loading dialog cannot be dismissed by the user. It closes only when the location
      // lookup finishes, the connection is suspended or fails, or the activity is destroyed.
      loadingDialog.setCancelable(false);

      recentContainer = (LinearLayout) findViewById(R.id.li_flightssearch_recentdata);
      popularContainer = (LinearLayout) findViewById(R.id.li_flightssearch_populartdata);
      findViewById(R.id.li_flightssearch_currentlocation).setOnClickListener(this);

      loadRecentSearches();
      watchSearchText();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Shared error dialog for a failed location lookup and for a failed or suspended connection; its
   * button only dismisses it.
   */
  private void showErrorDialog() {
    final Dialog errorDialog = new Dialog(this, R.style.CustomDialogTheme);
    errorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    errorDialog.setContentView(R.layout.dialog_error);

    // setup view
    ImageView errorIcon = (ImageView) errorDialog.findViewById(R.id.img_dialogerror_icon);
    TextView errorMessage = (TextView) errorDialog.findViewById(R.id.txt_dialogerror_message);
    Button okButton = (Button) errorDialog.findViewById(R.id.btn_dialogerror_ok);

    errorIcon.setImageResource(R.drawable.ic_error_hotel);
    errorMessage.setText(getResources().getString(R.string.flightsearch_searchcontrol_error));
    okButton.setText("PICK YOUR CITY");
    errorDialog.findViewById(R.id.btn_dialogerror_ok).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        errorDialog.dismiss();
      }
    });

    errorDialog.show();
  }

  /**
   * The work builds views, so doInBackground posts it to the main thread instead of running it
   * itself.
   */
  private void loadRecentSearches() {
    new AsyncTask<String, String, String>() {

      @Override
      protected String doInBackground(String... params) {
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            localDatabase.openDatabase(true);
            try {
              localDatabase.beginTransaction();
              Gson gson= new Gson();
              Type listHotel = new TypeToken<List<Hotels>>(){}.getType();
               // Gson needs the TypeToken to keep the generic List<Hotels> type when parsing the
               // JSON stored in preferences.
               cachedHotels = gson.fromJson(sessionStore.getAirportsPopularList(),listHotel);
              showPopularCities(cachedHotels);

              // Newest searches first, at most ten rows.
              Cursor recentData = localDatabase.queryCursor("SELECT * FROM RecentHotelSearch_tbl ORDER BY date desc limit 10", null);
              if (recentData != null) {
                // an empty cursor has no first row to read
                if (recentData.moveToFirst()) {
                  do {
                    addRecentSearchView(recentData);
                  }
                  while (recentData.moveToNext());
                }

                recentData.close();
              }

              // Reached only if nothing above threw. endTransaction in the finally block always
              // runs, and the database is closed afterwards.
              localDatabase.setTransactionSuccessful();
              findViewById(R.id.li_flightssearch_currentlocation).setVisibility(View.VISIBLE);
            }
            catch (Exception ex) {
              ex.printStackTrace();
            }
            finally {
              localDatabase.endTransaction();
            }

            localDatabase.closeDatabase();
          }
        });

        return null;
      }

      // Runs on the main thread after doInBackground returns; it hides the loading indicator and
      // shows the current-location row.
      protected void onPostExecute(String result) {
        super.onPostExecute(result);

        findViewById(R.id.li_flightssearch_currentlocation).setVisibility(View.VISIBLE);
        findViewById(R.id.layout_loading).setVisibility(View.GONE);

      }

    }.execute();
  }

  /**
   * Debounces typing: each change cancels the pending timer and afterTextChanged schedules a new
   * one 200 ms out. Typing "par" quickly cancels the timers for "p" and "pa", so only "par" is
   * searched.
   */
  private void watchSearchText() {
    EditText editSearch = (EditText) findViewById(R.id.edt_toolbar_search);

    editSearch.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        // reset timer if user is typing
        if (searchTimer != null)
          searchTimer.cancel();
      }

      @Override
      public void afterTextChanged(final Editable s) {
        // set timer to search after 200ms
        searchTimer = new Timer();
        searchTimer.schedule(new TimerTask() {
          @Override
          public void run() {
            // TimerTask runs on the timer's own thread, so the checks and view changes are posted
            // to the main thread.
            runOnUiThread(new Runnable() {
              @Override
              public void run() {
                // Three or more characters search the lowercased text and hide the recent list.
                // Falling below three after a search restores the popular list once and shows
                // recents again if there are any rows.
                if (s.length() >= 3) {
                  showingRecent = false;
                  findViewById(R.id.li_flightssearch_recentcities).setVisibility(View.GONE);
                  searchPlaces(s.toString().toLowerCase());

                }
                else if ((s.length() < 3) && (!showingRecent)) {
                  showingRecent = true;
                  searchPlaces("");

                  // show recents if used previously
                  if (recentContainer.getChildCount() > 0)
                    findViewById(R.id.li_flightssearch_recentcities).setVisibility(View.VISIBLE);
                }
              }
            });
          }
        }, 200);
      }
    });
  }

  /**
   * Uses the decor view's window token, so the keyboard closes whichever view has focus.
   */
  private void hideKeyboard() {
    try {
      InputMethodManager inputMethodManager = (InputMethodManager)
       getSystemService(Activity.INPUT_METHOD_SERVICE);
      inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getRootView().getWindowToken(), 0);
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * The client is built only when no runtime permission is needed or location permission is
   * already held. A later grant under request code 1 builds it in onRequestPermissionsResult.
   */
  private void onCurrentLocationClicked() {
    PermissionHelper permission = new PermissionHelper(this);
    if ((!permission.needsRuntimePermission()) ||
     permission.checkPermission(PermissionConstants.PermissionGroup.PHONE_LOCATION)) {
      buildLocationClient();
    }
  }

  // reconnect google api client
  private void reconnectApiClient() {
    if (apiClient != null) {
      if (apiClient.isConnected() || apiClient.isConnecting()) {
        apiClient.disconnect();
      }
      else if (apiClient.isConnected()) {
        return;
      }

      apiClient.connect();
    }
  }

  /**
   * Used before each new search and in onDestroy.
   */
  private void cancelRequests() {
    if (placesRequest != null)
      placesRequest.cancel();
    if(destinationRequest!=null)
      destinationRequest.cancel();
  }

  // Google Api Load location
  protected void buildLocationClient() {
    locationRequest = LocationRequest.create();
    locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    locationRequest.setInterval(10000);
    locationRequest.setFastestInterval(5000);

    apiClient = new GoogleApiClient.Builder(this)
     .addConnectionCallbacks(this)
     .addOnConnectionFailedListener(this)
     .addApi(LocationServices.API)
     .build();
    apiClient.connect();
  }

  /**
   * Only RESOLUTION_REQUIRED is acted on: the system dialog opens under request code 100, and a
   * RESULT_OK reply reconnects in onActivityResult. Other status codes are ignored.
   */
  public void handleSettingsResult(LocationSettingsResult locationSettingsResult) {
    final Status status = locationSettingsResult.getStatus();

    switch (status.getStatusCode()) {
      case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
        try {
          status.startResolutionForResult(this, 100);
        } catch (IntentSender.SendIntentException e) {

        }
        break;
    }

  }

  /**
   * Updates arrive in onLocationChanged; without location permission the SecurityException is only
   * printed.
   */
  protected void startLocationUpdates() {
    try {
      LocationServices.FusedLocationApi.requestLocationUpdates(
       apiClient, locationRequest,this);
    } catch (SecurityException e) {
      e.printStackTrace();
    }
  }

  protected void stopLocationUpdates() {
    try {
      // The cast selects the removeLocationUpdates overload that takes the gms LocationListener.
      LocationServices.FusedLocationApi.removeLocationUpdates(
       apiClient, (LocationListener) this);
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    super.onActivityResult(requestCode, resultCode, intent);

    // Request code 100 is used by both the settings resolution and the connection-failure
    // resolution, and both end in a reconnect.
    if (resultCode == RESULT_OK) {
      if (requestCode == 100) reconnectApiClient();
    }
  }

  /*
   * Activity overrides
   */
  @Override
  public void onBackPressed() {
    // Also used to close the screen after a selection; it applies the custom exit animation.
    super.onBackPressed();
    overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
    finish();
  }

  @Override
  public void onClick(View v) {
    hideKeyboard();

    // Any view other than the current-location row must carry a Hotels tag, because the tag is
    // cast and returned.
    if (v.getId() == R.id.li_flightssearch_currentlocation) onCurrentLocationClicked();
    else {
      returnSelectedHotel((Hotels) v.getTag());
    }
  }


  @Override
  public void onConnected(Bundle bundle) {
    // Only the GPS provider is checked; when it is off, the settings check runs instead and its
    // result reaches onResult.
    LocationManager locManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
    if (locManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
      loadingDialog.show();

      Location lastLocation = null;

      try {
        lastLocation = LocationServices.FusedLocationApi.getLastLocation(apiClient);
      } catch (SecurityException e) {
        e.printStackTrace();
      }

      // With no cached fix, updates start. Each update reconnects the client and re-enters here to
      // read the last location again; a non-null fix goes straight to reverse geocoding.
      if (lastLocation == null) startLocationUpdates();
      else lookupCityByLocation(lastLocation);
    }
    else {
      LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
       .addLocationRequest(locationRequest);
      // setAlwaysShow asks for the settings dialog to be shown.
      builder.setAlwaysShow(true);
      PendingResult<LocationSettingsResult> result =
       LocationServices.SettingsApi.checkLocationSettings(apiClient, builder.build());
      result.setResultCallback(this);
    }
  }

  @Override
  public void onConnectionFailed(ConnectionResult connectionResult) {
    // A failed connection is resolved by the user when possible; onActivityResult reconnects.
    loadingDialog.cancel();
    if (connectionResult.hasResolution()) {
      try {
        connectionResult.startResolutionForResult(this, 100);
      } catch (IntentSender.SendIntentException e) {
        e.printStackTrace();
        showErrorDialog();
      }
    }
    else showErrorDialog();
  }

  @Override
  public void onConnectionSuspended(int cause) {
    loadingDialog.cancel();
    showErrorDialog();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_flights_search);

    setupToolbar();
  }

  @Override
  public void onDestroy() {
    // Closing the dialog, cancelling pending requests and stopping the debounce timer keep later
    // callbacks from working on this finished screen.
    super.onDestroy();

    loadingDialog.dismiss();
    cancelRequests();
    if (searchTimer != null)
      searchTimer.cancel();
  }

  @Override
  public void onLocationChanged(Location location) {
    reconnectApiClient();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // The toolbar home arrow behaves like the back button.
    if (item.getItemId() == android.R.id.home) onBackPressed();
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    switch (requestCode) {
      // Builds the client only if every requested permission was granted.
      case 1: {
        boolean permissionGranted = true;

        // check if all permissions are granted
        for (int result : grantResults) {
          if (result != PackageManager.PERMISSION_GRANTED) {
            permissionGranted = false;
            break;
          }
        }

        if (permissionGranted) buildLocationClient();
        return;
      }
    }
  }

  /*
   * overridden methods
   */
  @Override
  public void onResult(Result result) {
    // This activity registers itself as a result callback only for checkLocationSettings, so the
    // cast matches the result it receives.
    handleSettingsResult((LocationSettingsResult) result);
  }

  @Override
  protected void onStop() {
    // The client is not reconnected on restart, so the location flow resumes only through the
    // current-location row or a resolution result.
    super.onStop();

    if (apiClient != null)
      apiClient.disconnect();
  }
}
