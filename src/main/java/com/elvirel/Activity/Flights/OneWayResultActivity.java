/*
 * Shows the results of a one-way flight search and lets the user sort, filter and open a flight.
 * onCreate sets up the toolbar, sort helper and list, then reads the search from the launching
 * Intent, fills the toolbar and starts the search. An AsyncTask saves the airport pair as recent
 * and turns the request into JSON off the main thread. onPostExecute then hands that JSON to an
 * ApiRequest for "api/search", whose callbacks post back with runOnUiThread. Every outcome ends in
 * handleResultStatus, which either shows the list and wires the listeners or shows the error
 * panel. Replies from the filter screen (request 100) are copied into sortHelper and applied
 * again, and a reply from the itinerary screen (request 101) may close this screen.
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
import com.elvirel.Activity.Filter.Flights.FilterResultOneWayActivity;
import com.elvirel.Adapter.Airlines.OneWayResultAdapter;
import com.elvirel.Decorations.SpacingItemDecoration;
import com.elvirel.Model.Flights.Airports;
import com.elvirel.Model.Flights.RequestFlights;
import com.elvirel.Model.Flights.ResponseFlights;
import com.elvirel.Model.Flights.ResponseOneWay;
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
import com.elvirel.flights.filter.OneWaySortHelper;
import com.designtool.floatingbutton.FloatingActionButton;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class OneWayResultActivity extends AppCompatActivity
		implements View.OnClickListener, ItemClickSupport.OnItemClickListener, ItemClickSupport.OnItemLongClickListener {
	/**
	 * Passed to ApiRequest as its tag.
	 */
	private static final String TAG = "OneWayResultActivity";
	/**
	 * Held statically so the static showError and hideError can reach the views; it is set in
	 * initialize, so neither may run before initialize.
	 */
	private static Context activityContext; // To show the error in static method
	/**
	 * The list, adapter, sort helper and filter are public static, so code outside this instance
	 * can reach them; adapter and filter stay null until a search succeeds.
	 */
	public static RecyclerView resultList;
	public static OneWayResultAdapter adapter;
	public static OneWaySortHelper sortHelper;
	/**
	 * Set from the response on success; onItemClick reads its minimum price.
	 */
	public static ResponseFlights.FlightsFilter filter;

	/**
	 * Created only in onPostExecute once the body is built, so cancelSearch must check it for
	 * null.
	 */
	private ApiRequest apiRequest;
	private RequestManager requestManager;
	private AppPreferences preferences;
	private DatabaseHelper databaseHelper;

	/**
	 * Kept so cancelSearch can stop it when the activity is destroyed.
	 */
	private AsyncTask<String, String, String> searchTask = null;

	// Data variable
	private String originCity = "", destinationCity = "";
	private String originCountry = "", destinationCountry = "";
	private String trackId = "";
	private String originIata = "", destinationIata = "";
	private String programId = "", tierId = "";
	/**
	 * agentLogin is set in doInBackground from the user's role; longPressed blocks item clicks
	 * after a long press until onResume clears it.
	 */
	private boolean agentLogin = false, longPressed = false;
	/**
	 * currencyId comes from the search response and is forwarded to the itinerary screen.
	 */
	private int adults, childs, infants, currencyId;
	private Date travelDate;
	/**
	 * Filled from the response and sent on with each selected flight.
	 */
	private String requestId = "";

	/**
	 * Any exception is only printed, so a failure part way leaves later fields such as sortHelper
	 * or resultList null for the steps that use them.
	 */
	private void initialize() {
		try {
			activityContext = OneWayResultActivity.this;

			//Toolbar setup
			setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
			// The action bar exists here because setSupportActionBar was just called with the
			// layout toolbar.
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);

			// Setup controller
			ElvirelApplication application = (ElvirelApplication) getApplication();
			preferences = application.getPreferences();
			requestManager = application.getCacheDatabase();
			databaseHelper = application.getDatabase();

			// Setup sorting and filter tab
			sortHelper = new OneWaySortHelper(this, preferences);
			// Starts on the All flights tab with price sorting, shows empty placeholder rows and a
			// progress state that lasts until handleResultStatus calls finishProgress.
			sortHelper.selectAllFlightsTab();
			sortHelper.selectPriceTab();
			sortHelper.addEmptyItems();
			sortHelper.startProgress();

			// Setup listview
			resultList = (RecyclerView) findViewById(R.id.recyvw_resultoneway);

			// Setup float btn with recyclerview
			FloatingActionButton flBtn = (FloatingActionButton) findViewById(R.id.flbtn_resultoneway_filter);
			// Links the filter button to the result list.
			flBtn.attachToRecyclerView(resultList);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the search parameters, builds the toolbar subtitle and starts the search; if the
	 * Intent is null nothing happens and progress keeps running.
	 */
	private void readIntent() {
		try {
			Intent intent = getIntent();
			if (intent != null) {
				Airports originAirport = (Airports) intent.getSerializableExtra("origin");
				Airports destinationAirport = (Airports) intent.getSerializableExtra("destination");
				// getExtras() returning null throws here; the catch below then skips the search.
				travelDate = (Date) intent.getExtras().get("travelDate");
				adults = intent.getExtras().getInt("adults");
				childs = intent.getExtras().getInt("childs");
				infants = intent.getExtras().getInt("infants");

				// Adults are always shown, while children and infants are added only when above
				// zero. For example, 2 adults, 1 child and 0 infants give "<month date> | 2
				// Adults, 1 Child".
				String subTitle = CommonUtils.toCalendar(travelDate).getMonthDate() + " | ";
				if (adults > 1) {
					subTitle = subTitle + String.valueOf(adults) + " Adults";
				}
				else {
					subTitle = subTitle + String.valueOf(adults) + " Adult";
				}
				if (childs > 1) {
					subTitle = subTitle + ", " + String.valueOf(childs) + " Children";
				}
				else if (childs == 1) {
					subTitle = subTitle + ", " + String.valueOf(childs) + " Child";
				}
				if (infants > 1) {
					subTitle = subTitle + ", " + String.valueOf(infants) + " Infants";
				}
				else if (infants == 1) {
					subTitle = subTitle + ", " + String.valueOf(infants) + " Infant";
				}

				// Assign value origin and destination values
				originCountry = originAirport.getCountry().trim();
				originCity = originAirport.getCity().trim();
				originIata = originAirport.getIata().trim();
				destinationCountry = destinationAirport.getCountry().trim();
				destinationCity = destinationAirport.getCity().trim();
				destinationIata = destinationAirport.getIata().trim();
				// Kept as fields because both the request body and the adapter use them.
				programId = intent.getExtras().getString("ProgramId");
				tierId = intent.getExtras().getString("TierId");

				((TextView) findViewById(R.id.txt_toolbaroneway_departure)).setText(originAirport.getIata());
				((TextView) findViewById(R.id.txt_toolbaroneway_destination)).setText(destinationAirport.getIata());
				((TextView) findViewById(R.id.txt_toolbaroneway_subtitle)).setText(subTitle);

				// Called last so that every field it reads has already been set.
				startSearch(intent, originAirport, destinationAirport);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The intent and airports are final so the anonymous task can capture them.
	 */
	private void startSearch(final Intent intent, final Airports origin, final Airports destination) {
		searchTask = new AsyncTask<String, String, String>() {
			@Override
			protected String doInBackground(String[] objects) {
				String requestData = null;
				try {
					// Saving the pair touches the database, so it is done here and not on the main
					// thread.
					RecentAirportStore recentAirportStore = new RecentAirportStore(databaseHelper);
					recentAirportStore.saveRecent(origin, destination);

					// A single origin-destination leg, with the date in the format given by
					// formatUsDate.
					List<RequestFlights.FlightsOriginDestination> flightsOriginDestinations = new ArrayList<>();
					RequestFlights flights = new RequestFlights();
					RequestFlights.FlightsOriginDestination flightsOriginDestination = flights.new FlightsOriginDestination();
					flightsOriginDestination.setorigin(originIata);
					flightsOriginDestination.setdestination(destinationIata);
					flightsOriginDestination.settravelDate(CommonUtils.formatUsDate(travelDate));
					flightsOriginDestinations.add(flightsOriginDestination);

					// A single programme entry, built from the ProgramId and TierId fields plus
					// the names taken from the extras.
					List<RequestFlights.FlightsFPPrograms> flightsFPPrograms = new ArrayList<>();
					RequestFlights mRequestFlights = new RequestFlights();
					RequestFlights.FlightsFPPrograms mFlightsFPPrograms = mRequestFlights.new FlightsFPPrograms();
					mFlightsFPPrograms.setProgramId(programId);
					mFlightsFPPrograms.setProgramName(intent.getExtras().getString("ProgramName"));
					mFlightsFPPrograms.setTierId(tierId);
					mFlightsFPPrograms.setTierName(intent.getExtras().getString("TierName"));
					flightsFPPrograms.add(mFlightsFPPrograms);

					RequestFlights requestFlights = new RequestFlights();
					// Passenger counts are read again from the extras rather than from the fields,
					// and both hold the same values.
					requestFlights.setAdults(intent.getExtras().getInt("adults"));
					requestFlights.setChilds(intent.getExtras().getInt("childs"));
					requestFlights.setInfants(intent.getExtras().getInt("infants"));
					requestFlights.setClassType(intent.getExtras().getString("classType"));
					requestFlights.setTripType("O");
					requestFlights.setIsRefreshed(false);
					requestFlights.setDeviceType(1);
					requestFlights.setDeviceRegId(preferences.getDeviceToken());
					requestFlights.setCurrency(preferences.getUserCurrency());
					requestFlights.setOriginDestinations(flightsOriginDestinations);
					requestFlights.setFFPPrograms(flightsFPPrograms);
					// Empty objects, so with serializeNulls these keys carry {} instead of null.
					requestFlights.setAirlinePrefs(new RequestFlights().new AirlinePrefsObj());
					requestFlights.setAirlineSearchCountData(new RequestFlights().new AirlineSearchCountDataObj());

					// Sets agentLogin if any comma-separated part of the role equals "agent",
					// ignoring case. For example, "User,Agent" splits into two parts and the
					// second one matches. A null role throws, which fails the search.
					String role = preferences.getUserRole();
					String[] roles = role.split(",");
					if(roles.length > 0){
						for(int i = 0; i < roles.length; i++){
							if(roles[i].toLowerCase().equals("Agent".toLowerCase())){
								agentLogin = true;
								break;
							}
						}
					}
					else if(role.toLowerCase().equals("Agent".toLowerCase())){
						agentLogin = true;
					}

					// serializeNulls writes null fields as JSON null instead of leaving them out.
					Gson gson = new GsonBuilder().serializeNulls().create();
					requestData = gson.toJson(requestFlights);
				}
				catch (Exception e) {
					e.printStackTrace();
				}

				return requestData;
			}

			@Override
			protected void onPostExecute(String requestData) {
				super.onPostExecute(requestData);
				if (requestData == null) {
					handleResultStatus(CommonUtils.ResultStatus.FAILED.toString());
					return;
				}

				apiRequest = new ApiRequest("api/search", preferences.getUserAuthToken(), requestData, requestManager, TAG,
						ResponseOneWay.class, new ApiCallback() {

					@Override
					public void onError(CommonUtils.ResultStatus status) {
						// Once cancelSearch has run, canceled requests drop their result so no
						// views are touched after onDestroy.
						if (!apiRequest.isCanceled()) {
							final String resultStatus = status.toString();
							// The status is copied to a final local so the Runnable can use it on
							// the UI thread.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									handleResultStatus(resultStatus);
								}
							});
						}
					}

					@Override
					public void onSuccess(final Object result) {
						if (!apiRequest.isCanceled()) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									ResponseOneWay oneWayFlightsResponse = (ResponseOneWay) result;
									CommonUtils.ResultStatus status;
									// Success needs an availability response, at least one
									// itinerary detail, and at least one item in the first detail.
									// Only that first detail's items are listed, and anything less
									// counts as NO_DATA.
									if (oneWayFlightsResponse.getOneWayAvailabilityResponse() != null &&
											oneWayFlightsResponse.getOneWayAvailabilityResponse().getItinearyDetails().size() > 0 &&
											oneWayFlightsResponse.getOneWayAvailabilityResponse().getItinearyDetails().get(0).getItems().size() > 0) {
										requestId = oneWayFlightsResponse.getRequestId();
										currencyId = oneWayFlightsResponse.getCurrencyId();
										trackId = oneWayFlightsResponse.getOneWayAvailabilityResponse().getTrackId();
										filter = oneWayFlightsResponse.getSearchFilter();
										// The cashback banner uses the first listed item's points
										// value.
										double cashback = oneWayFlightsResponse.getOneWayAvailabilityResponse().getItinearyDetails().get(0).getItems().get(0).getElvirelPoints();
										showCashbackOffer(cashback);
										// A new adapter and layout manager are made for each
										// successful response.
										adapter = new OneWayResultAdapter(OneWayResultActivity.this, oneWayFlightsResponse.getOneWayAvailabilityResponse().getItinearyDetails().get(0).getItems(),
												agentLogin, programId, tierId, preferences);
										LinearLayoutManager mLayoutManager = new LinearLayoutManager(OneWayResultActivity.this);
										mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
										resultList.setLayoutManager(mLayoutManager);
										resultList.setItemAnimator(new DefaultItemAnimator());
										resultList.setAdapter(adapter);
										status = CommonUtils.ResultStatus.SUCCESS;
									}
									else {
										status = CommonUtils.ResultStatus.NO_DATA;
									}
									handleResultStatus(status.toString());
								}
							});
						}
					}
				});
			}
		};

		// On API 11 and later, executeOnExecutor runs the task on the shared thread pool instead
		// of the serial executor that execute() uses.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			searchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		else {
			searchTask.execute();
		}
	}

	/**
	 * Takes a ResultStatus name as a String and compares it with toString(). Every caller reaches
	 * it on the main thread, and either branch first hides the placeholder and stops progress.
	 */
	private void handleResultStatus(String result) {
		hideDefaultLayout();
		sortHelper.finishProgress();
		try {
			if (result.equals(CommonUtils.ResultStatus.SUCCESS.toString())) {
				resultList.setVisibility(View.VISIBLE);
				// Tabs, sorting and the filter button get listeners only after success, so they do
				// nothing while loading or after an error.
				setupListeners();
			}
			else {
				// A thrown exception during the success path falls back to the generic FAILED
				// message.
				showError(result);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			showError(CommonUtils.ResultStatus.FAILED.toString());
		}
	}

	/**
	 * An offer of 0 or less leaves the banner hidden. A positive value is formatted by
	 * formatAmount and shown with the user's currency symbol.
	 */
	private void showCashbackOffer(double offerPrice) {
		if (offerPrice > 0) {
			String price = CommonUtils.formatAmount(String.valueOf(offerPrice));
			TextView tv = (TextView) findViewById(R.id.txt_resultfiltertab_offer);
			tv.setText("Get a minimum of " + preferences.getUserCurrencySymbol() + price + " cashback on these flights");
			tv.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Clears the placeholder rows and removes the container from the layout.
	 */
	private void hideDefaultLayout() {
		((LinearLayout) findViewById(R.id.li_resultoneway_default)).removeAllViews();
		findViewById(R.id.li_resultoneway_default).setVisibility(View.GONE);
	}

	/**
	 * Runs after a successful search and adds the click handlers, the list item spacing and the
	 * long-press handling.
	 */
	private void setupListeners() {
		// Tab click listener
		findViewById(R.id.txt_resultfiltertab_allflights).setOnClickListener(this);
		findViewById(R.id.txt_resultfiltertab_nonstop).setOnClickListener(this);
		findViewById(R.id.txt_resultfiltertab_flightsmiles).setOnClickListener(this);

		// Sorting tab
		findViewById(R.id.rl_onewaysort_departureup_tab).setOnClickListener(this);
		findViewById(R.id.rl_onewaysort_departuredown_tab).setOnClickListener(this);
		findViewById(R.id.rl_onewaysort_duration_tab).setOnClickListener(this);
		findViewById(R.id.rl_onewaysort_price_tab).setOnClickListener(this);
		findViewById(R.id.rl_onewaysort_miles_tab).setOnClickListener(this);

		// Floating button click listener
		findViewById(R.id.flbtn_resultoneway_filter).setOnClickListener(this);

		// Setup merge spacing recyclerview
		resultList.addItemDecoration(
				new SpacingItemDecoration(OneWayResultActivity.activityContext, 0, 0, 0,
						R.dimen.width_height_minus_15));

		// Click item listener
		ItemClickSupport.addTo(resultList).setOnItemClickListener((ItemClickSupport.OnItemClickListener) this)
				.setOnItemLongClickListener((ItemClickSupport.OnItemLongClickListener) this);

		// Scheduled last so the list already has its adapter when the delayed tooltip looks for a
		// row.
		showTooltip();
	}

	/**
	 * Opens the itinerary screen for the tapped row, indexing adapter.flights by position. The
	 * return and combined-flight extras are empty and TotalPrice is 0 because only one leg exists;
	 * request code 101 is matched in onActivityResult.
	 */
	@Override
	public void onItemClick(RecyclerView parent, int position, View v) {
		if (!longPressed) {
			Intent intent = new Intent(OneWayResultActivity.this, FlightItineraryActivity.class);
			intent.putExtra("FlightType", CommonUtils.JourneyType.ONWARD.toString());
			intent.putExtra("OnwardCity", originCity);
			intent.putExtra("DestinationCity", destinationCity);
			intent.putExtra("OnwardCountry", originCountry);
			intent.putExtra("DestinationCountry", destinationCountry);
			intent.putExtra("OriginIATA", originIata);
			intent.putExtra("DestinationIATA", destinationIata);
			intent.putExtra("OneWayFlightsData", adapter.flights.get(position));
			intent.putExtra("ReturnFlightsData", "");
			intent.putExtra("CombineOneWayFlightsData", "");
			intent.putExtra("CombineReturnFlightsData", "");
			intent.putExtra("adults", adults);
			intent.putExtra("childs", childs);
			intent.putExtra("infants", infants);
			intent.putExtra("DestAirports", "");
			intent.putExtra("TotalPrice", 0);
			intent.putExtra("FareType", "N");
			intent.putExtra("TrackID", trackId);
			intent.putExtra("CheckCombineFlights", false);
			intent.putExtra("travelDate", travelDate);
			// Requires filter to be set, which a successful search always does before listeners
			// exist.
			intent.putExtra("LowestPrice", filter.getPrice().getMin());
			intent.putExtra("RequestId", requestId);
			intent.putExtra("CurrencyId", currencyId);
			startActivityForResult(intent, 101);
			overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
		}
	}

	/**
	 * Marks the press so the click that may follow is ignored, then asks the adapter to open the
	 * miles tabs for this row.
	 */
	@Override
	public boolean onItemLongClick(RecyclerView parent, int position, View v) {
		longPressed = true;
		adapter.openMilesTabs(0, position);
		return false;
	}

	/**
	 * Filter tabs map to indexes 0 to 2 (all, non-stop, miles), sort tabs to 0 to 4 (departure up,
	 * departure down, duration, price, miles), and the floating button opens the filter screen.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.txt_resultfiltertab_allflights:
				sortHelper.onFilterTabClick(0, v);
				break;
			case R.id.txt_resultfiltertab_nonstop:
				sortHelper.onFilterTabClick(1, v);
				break;
			case R.id.txt_resultfiltertab_flightsmiles:
				sortHelper.onFilterTabClick(2, v);
				break;
			case R.id.rl_onewaysort_departureup_tab:
				sortHelper.onSortTabClick(0, v);
				break;
			case R.id.rl_onewaysort_departuredown_tab:
				sortHelper.onSortTabClick(1, v);
				break;
			case R.id.rl_onewaysort_duration_tab:
				sortHelper.onSortTabClick(2, v);
				break;
			case R.id.rl_onewaysort_price_tab:
				sortHelper.onSortTabClick(3, v);
				break;
			case R.id.rl_onewaysort_miles_tab:
				sortHelper.onSortTabClick(4, v);
				break;
			case R.id.flbtn_resultoneway_filter:
				openFilter();
				break;
		}
	}

	/**
	 * Packs sortHelper's current state under the same keys that onActivityResult reads back for
	 * request 100, so the two methods must stay in step when a key is added or renamed.
	 */
	private void openFilter() {
		Intent intent = new Intent(OneWayResultActivity.this, FilterResultOneWayActivity.class);
		intent.putExtra("SelectedNonStops", sortHelper.sortKey);
		intent.putExtra("SelectedFFAllinace", sortHelper.filterLabel);
		intent.putExtra("SelectedAirlines", sortHelper.sortOrder);
		intent.putExtra("SelectedAircraft", sortHelper.sortLabel);
		intent.putExtra("SelectedMinPrice", sortHelper.selectedTab);
		intent.putExtra("SelectedMaxPrice", sortHelper.selectedSort);
		intent.putExtra("SelectedMinMiles", sortHelper.selectedFilter);
		intent.putExtra("SelectedMaxMiles", sortHelper.selectedMode);
		intent.putExtra("SelectedMinDepartureTime", sortHelper.departureState);
		intent.putExtra("SelectedMaxDepartureTime", sortHelper.arrivalState);
		intent.putExtra("SelectedMinArrivalTime", sortHelper.durationState);
		intent.putExtra("SelectedMaxArrivalTime", sortHelper.priceState);
		intent.putExtra("SelectedMinLayoverTime", sortHelper.milesState);
		intent.putExtra("SelectedMaxLayoverTime", sortHelper.stopsState);
		intent.putExtra("CheckZeroMiles", sortHelper.milesFilterEnabled);
		// agentLogin is only reliable once doInBackground has finished, which is always the case
		// here because this runs from a listener added after success.
		intent.putExtra("AgentLogin", agentLogin);
		intent.putExtra("AgentCommission", sortHelper.showDefault);
		startActivityForResult(intent, 100);
		overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * After the default back handling, the reverse transition is applied and the activity finishes
	 * explicitly.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
		finish();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (resultCode == RESULT_OK && requestCode == 100) {
			// sortKey and sortValue both start from the same extra, and sortValue is cleared below
			// when the non-stop tab takes over.
			sortHelper.sortKey = intent.getStringExtra("SelectedNonStops");
			sortHelper.sortValue = intent.getStringExtra("SelectedNonStops");
			sortHelper.filterLabel = intent.getStringExtra("SelectedFFAllinace");
			sortHelper.sortOrder = intent.getStringExtra("SelectedAirlines");
			sortHelper.sortLabel = intent.getStringExtra("SelectedAircraft");
			sortHelper.selectedTab = intent.getIntExtra("SelectedMinPrice", 0);
			sortHelper.selectedSort = intent.getIntExtra("SelectedMaxPrice", 0);
			sortHelper.selectedFilter = intent.getIntExtra("SelectedMinMiles", 0);
			sortHelper.selectedMode = intent.getIntExtra("SelectedMaxMiles", 0);
			sortHelper.departureState = intent.getIntExtra("SelectedMinDepartureTime", 0);
			sortHelper.arrivalState = intent.getIntExtra("SelectedMaxDepartureTime", 0);
			sortHelper.durationState = intent.getIntExtra("SelectedMinArrivalTime", 0);
			sortHelper.priceState = intent.getIntExtra("SelectedMaxArrivalTime", 0);
			sortHelper.milesState = intent.getIntExtra("SelectedMinLayoverTime", 0);
			sortHelper.stopsState = intent.getIntExtra("SelectedMaxLayoverTime", 0);
			sortHelper.milesFilterEnabled = intent.getBooleanExtra("CheckZeroMiles", false);
			sortHelper.showDefault = intent.getBooleanExtra("AgentCommission", false);

			// Higlight the non stop
			if (sortHelper.sortKey.equals("0,")) {
				sortHelper.sortValue = "";
				if (sortHelper.onFilterTabClick(1, findViewById(R.id.txt_resultfiltertab_nonstop))) {
					return;
				}
			}
			else if (sortHelper.sortKey.isEmpty() && sortHelper.milesFilterEnabled) {
				if (sortHelper.onFilterTabClick(2, findViewById(R.id.txt_resultfiltertab_flightsmiles))) {
					return;
				}
			}
			else {
				if (sortHelper.onFilterTabClick(0, findViewById(R.id.txt_resultfiltertab_allflights))) {
					return;
				}
			}
			// The filter text is a fixed marker, so the adapter's filter must read its criteria
			// from sortHelper rather than from this string.
			adapter.getFilter().filter("FlightsFilter");
		}
		else if (resultCode == RESULT_OK && requestCode == 101) {
			// The itinerary screen closes this one on SUCCESS, or whenever the role contains
			// "Agent". Unlike the check in startSearch, this test is case-sensitive.
			String errorType = intent.getStringExtra("ErrorType");
			// Check whether the error need to show or result
			if (errorType.equals(CommonUtils.ResultStatus.SUCCESS.toString()) ||
					preferences.getUserRole().contains("Agent")) {
				finish();
			}
		}
	}

	/**
	 * Static and tied to activityContext, so it acts on the last OneWayResultActivity initialised.
	 * The retry button is always hidden. Unknown statuses fall to the generic icon and message;
	 * for example, TIME_OUT shows ic_error with error_timeout.
	 */
	public static void showError(String result) {
		ImageView mImage = (ImageView) ((Activity) activityContext).findViewById(R.id.img_error_icon);
		((Activity) activityContext).findViewById(R.id.btn_error_retry).setVisibility(View.GONE);
		String description;
		if (result.equals(CommonUtils.ResultStatus.CONNECTION.toString())) {
			mImage.setImageResource(R.drawable.ic_error_internet);
			description = activityContext.getResources().getString(R.string.error_connection);
		}
		else if (result.equals(CommonUtils.ResultStatus.NO_DATA.toString())) {
			mImage.setImageResource(R.drawable.ic_error_flight);
			description = activityContext.getResources().getString(R.string.error_flights);
		}
		else if (result.equals(CommonUtils.ResultStatus.TIME_OUT.toString())) {
			mImage.setImageResource(R.drawable.ic_error);
			description = activityContext.getResources().getString(R.string.error_timeout);
		}
		else if (result.equals(CommonUtils.ResultStatus.AUTH_ERROR.toString())) {
			mImage.setImageResource(R.drawable.ic_error);
			description = activityContext.getResources().getString(R.string.error_auth);
		}
		else if (result.equals(CommonUtils.ResultStatus.NO_FILTER_DATA.toString())) {
			mImage.setImageResource(R.drawable.ic_error_filter);
			description = activityContext.getResources().getString(R.string.error_filter_flights);
		}
		else {
			mImage.setImageResource(R.drawable.ic_error);
			description = activityContext.getResources().getString(R.string.error_null);
		}
		((TextView) ((Activity) activityContext).findViewById(R.id.txt_error_message)).setText(description);
		((Activity) activityContext).findViewById(R.id.layout_error).setVisibility(View.VISIBLE);
	}

	/**
	 * Hides the error panel that showError made visible.
	 */
	public static void hideError() {
		((Activity) activityContext).findViewById(R.id.layout_error).setVisibility(View.GONE);
	}

	/**
	 * Waits 500 ms so the list has laid out its first row. An empty list makes getChildAt(0) null,
	 * and the resulting exception is caught, so no tooltip appears. singleShot(1000) lets
	 * ShowcaseView show this tooltip only once for that id.
	 */
	private void showTooltip() {
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					View view = resultList.getChildAt(0);
					View layout = view.findViewById(R.id.txt_resultoneway_miles);
					if (layout != null) {
						ViewTarget target = new ViewTarget(layout);
						new ShowcaseView.Builder(OneWayResultActivity.this).withNewStyleShowcase()
								.setTarget(target)
								.setContentTitle(getResources().getString(R.string.error_tooltip_miles_title))
								.setContentText(getResources().getString(R.string.error_tooltip_miles))
								.setStyle(R.style.CustomShowcaseTheme)
								.singleShot(1000)
								.build();
					}
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, 500);
	}

	/**
	 * The layout must be set before initialize and readIntent look up views, and initialize must
	 * run first because readIntent uses preferences and sortHelper.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_result_oneway);

		initialize();
		readIntent();
	}

	@Override
	public void onResume() {
		super.onResume();
		longPressed = false;
	}

	/**
	 * Cancels the network request and the background task. The AsyncTask is interrupted if it is
	 * running, and the reference is dropped.
	 */
	private void cancelSearch() {
		if (apiRequest != null) {
			apiRequest.cancel();
		}

		if (searchTask != null) {
			searchTask.cancel(true);
		}

		searchTask = null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		cancelSearch();
	}
}
