/*
 * Shows miles, upgrades and benefits for one flight itinerary in three tabs and lets the user
 * switch loyalty program and tier. On create, initViews gets shared helpers and calls readIntent,
 * which takes the itinerary, program code and tier from the Intent, builds the tabs and calls
 * fetchBenefits. fetchBenefits turns the itinerary plus the static programCode and tierCode into
 * JSON on an AsyncTask and posts it to api/GetFfpBenefits. handleDetailsResponse then stores the
 * outcome in static fields and pushes it to any fragment instances through notifyFragments.
 * Choosing a program reloads tiers from ProgramTier_tbl before refetching, and choosing a tier
 * refetches directly.
 */
package com.elvirel.Activity.Miles;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvirel.Model.Flights.ResponseFlights;
import com.elvirel.Model.Miles.RequestMilesDetails;
import com.elvirel.Model.Miles.ResponseMilesDetails;
import com.elvirel.R;
import com.elvirel.Services.network.ApiRequest;
import com.elvirel.Util.Common.ElvirelApplication;
import com.elvirel.Util.Common.AppPreferences;
import com.elvirel.Util.Common.CommonUtils.ResultStatus;
import com.elvirel.Util.Common.DatabaseHelper;
import com.elvirel.Util.Common.RequestManager;
import com.elvirel.fragment.BenefitsFragment;
import com.elvirel.fragment.MilesDetailsFragment;
import com.elvirel.fragment.UpgradesFragment;
import com.elvirel.listeners.ApiCallback;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles clicks on the program and tier labels, which open the matching picker dialogs.
 */
public class MilesTabsActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * These statics are shared with the fragments. releaseResources only resets programCode,
     * tierCode and context, so resultStatus and selectedProgram keep their last values after this
     * activity is destroyed.
     */
    public static Context context;

    /**
     * Set to PROCESS while a request is pending, SUCCESS after a usable response, and FAILED or
     * the API's error status otherwise.
     */
    public static ResultStatus resultStatus;

    /**
     * Set to null when a fetch starts and set again only on a successful response.
     */
    public static ResponseMilesDetails.MilesDetails selectedProgram;

    /**
     * These form the program part of each request. They start from the Intent extras "ProgramCode"
     * and "TierID" and are overwritten by the server response and by both pickers.
     */
    public static String programCode = "", tierCode = "";

    /**
     * Tags each API request so cancelRequests can drop every request this screen has pending.
     */
    private static final String TAG = "MilesTabsActivity";

    private MilesDetailsFragment milesFragment;
    private UpgradesFragment upgradesFragment;
    private BenefitsFragment benefitsFragment;
    private AppPreferences userSession;
    private TextView ffpNameView, tierNameView;
    /**
     * Built only while handling the response to the first fetch. Until then, a tap on the program
     * label shows nothing.
     */
    private AlertDialog programDialog;
    private ApiRequest benefitsService;
    private RequestManager progressManager;
    private ResponseFlights.FlightsItinearyIntems itinerary;
    private DatabaseHelper database;
    /**
     * Holds the most recent request-building task so the next fetch or onDestroy can cancel it.
     */
    private AsyncTask<String, String, String> requestTask = null;
    /**
     * tierNames and ffpTiers are parallel lists: the dialog index chosen in showTierPicker is used
     * directly as an index into ffpTiers.
     */
    private List<String> tierNames;
    private List<ResponseMilesDetails.FfpTiers> ffpTiers;

    private View createTabView(Context c, String tabTitle, int tabIcon) {
        // The view is inflated with a null parent, so the TabLayout supplies its layout params
        // when the view is attached.
        View v = LayoutInflater.from(c).inflate(R.layout.tab_txt_ic_control, null);
        ImageView img = (ImageView) v.findViewById(R.id.img_tablayout_icon);
        TextView title = (TextView) v.findViewById(R.id.txt_tablayout_title);
        title.setText(tabTitle);
        img.setImageResource(tabIcon);
        return v;
    }

    private void setupTabs(int tabIndex) {
        milesFragment = new MilesDetailsFragment();
        upgradesFragment = new UpgradesFragment();
        benefitsFragment = new BenefitsFragment();

        TabLayout tabs = (TabLayout) findViewById(R.id.tab_milestabs_layout);
        // Tabs are added with setSelected false, so no fragment is shown until the explicit select
        // call at the end, which fires onTabSelected.
        tabs.addTab(tabs.newTab().setCustomView(createTabView(this, "Miles", R.drawable.tab_ic_miles_selector)), false);
        tabs.addTab(tabs.newTab().setCustomView(createTabView(this, "Upgrades", R.drawable.tab_ic_upgrades_selector)), false);
        tabs.addTab(tabs.newTab().setCustomView(createTabView(this, "Benefits", R.drawable.tab_ic_benefits_selector)), false);

        tabs.setTabGravity(TabLayout.GRAVITY_FILL);
        tabs.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Colours the title and marks the icon as selected so the selector drawable
                // changes with the tab.
                View v = tab.getCustomView();
                ((TextView) v.findViewById(R.id.txt_tablayout_title)).setTextColor(MilesTabsActivity.this
                        .getResources().getColor(R.color.colorPrimary));
                ((ImageView) v.findViewById(R.id.img_tablayout_icon)).setSelected(true);

                // Swaps the container to the fragment for this tab.
                selectTab(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                View v = tab.getCustomView();
                ((TextView) v.findViewById(R.id.txt_tablayout_title)).setTextColor(MilesTabsActivity.this
                        .getResources().getColor(R.color.tabs_unselected));
                ((ImageView) v.findViewById(R.id.img_tablayout_icon)).setSelected(false);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // The listener is already attached, so this first selection shows the requested fragment.
        tabs.getTabAt(tabIndex).select();
    }

    private void handleDetailsResponse(ResponseMilesDetails response, boolean show_programCombo) {
        try {
            // The success path needs status 1, non-empty programs and tier lists, at least one
            // flight, and at least one program on the first flight. Any other case, or an
            // exception such as a null list, ends as FAILED with notifyFragments(0).
            if (response.getstatus() == 1) {
                if (response.getValue().getPrograms().size() > 0 && response.getValue().getFfpTiers
                        ().size() > 0) {
                    if (response.getValue().getFlights().size() > 0) {
                        if (response.getValue().getFlights().get(0).getPrograms().size() > 0) {
                            programCode = response.getValue().getFlights()
                                    .get(0).getPrograms().get(0).getProgramCode().trim();

                            tierCode = response.getValue().getFlights()
                                    .get(0).getPrograms().get(0).getTierCode().trim();

                            // This branch runs only on the initial launch. It fills the labels,
                            // shows the dropdown marker, builds the program dialog, and adopts the
                            // response's tiers as the tier list.
                            if (show_programCombo) {
                                ffpNameView.setText(response.getValue().getFlights
                                        ().get(0).getPrograms().get(0).getProgramName().trim());
                                tierNameView.setText(response.getValue().getFlights
                                        ().get(0).getPrograms().get(0).getTierName().trim());

                                findViewById(R.id.txt_milesdetails_dropdown).setVisibility(View
                                        .VISIBLE);
                                showProgramPicker(response.getValue().getPrograms());

                                ffpTiers = response.getValue().getFfpTiers();
                                for (int i = 0; i < ffpTiers.size(); i++) {
                                    tierNames.add(ffpTiers.get(i).getTierName().trim());
                                }
                            }

                            selectedProgram = response.getValue().getFlights
                                    ().get(0).getPrograms().get(0);
                            resultStatus = ResultStatus.SUCCESS;
                            // Passes 1 as the second onResult argument on success. Failures pass
                            // 0.
                            notifyFragments(1);
                            // Returning here skips the failure notification below.
                            return;
                        } else {
                            resultStatus = ResultStatus.FAILED;
                        }
                    } else {
                        resultStatus = ResultStatus.FAILED;
                    }
                } else {
                    resultStatus = ResultStatus.FAILED;
                }
            } else {
                resultStatus = ResultStatus.FAILED;
            }
            notifyFragments(0);
        } catch (Exception e) {
            e.printStackTrace();

            resultStatus = ResultStatus.FAILED;
            notifyFragments(0);
        }
    }

    /**
     * Runs on the UI thread from the program dialog. It reads the chosen program's tiers, ordered
     * by TierID, from the local database.
     */
    private void loadTiers(String programName, String programCode) {
        database.openDatabase(true);
        Cursor cursor = null;
        try {
            database.beginTransaction();
            String sql = "SELECT TierID,TierName FROM ProgramTier_tbl WHERE ProgramCode=? ORDER BY TierID";
            cursor = database.queryCursor(sql, new String[]{programCode});
            if (cursor != null && cursor.moveToFirst()) {
                // The old tiers are cleared only when the query returns at least one row.
                if (ffpTiers.size() > 0) {
                    ffpTiers.clear();
                    tierNames.clear();
                }

                cursor.moveToFirst();
                do {
                    ResponseMilesDetails.FfpTiers tier = new ResponseMilesDetails().new FfpTiers();
                    // TierID is read as text and parsed. A non-numeric value throws into the catch
                    // below, leaving only the tiers read before it.
                    tier.setTierCode(Integer.parseInt(cursor.getString(cursor.getColumnIndex("TierID"))));
                    tier.setTierName(cursor.getString(cursor.getColumnIndex("TierName")));

                    ffpTiers.add(tier);
                    tierNames.add(tier.getTierName());
                } while (cursor.moveToNext());
                // Closed here on the normal path. The finally block closes the cursor if an
                // exception came first.
                cursor.close();
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            database.endTransaction();
        }
        database.closeDatabase();

        if (ffpTiers.size() > 0) {
            // The first row becomes the default tier: with TierIDs 1 and 2, tierCode becomes "1".
            MilesTabsActivity.programCode = programCode;

            MilesTabsActivity.tierCode = String.valueOf(ffpTiers.get(0).getTierCode());

            tierNameView.setText(ffpTiers.get(0).getTierName().trim());
            ffpNameView.setText(programName);

            // Passing false sends the fragments a PROCESS notice and leaves the program dialog and
            // tier list as they are.
            fetchBenefits(false);
        }
    }

    /**
     * Builds the dialog but does not show it. onClick shows it when the program label is tapped,
     * and choosing the current program code does nothing.
     */
    private void showProgramPicker(final List<ResponseMilesDetails.Programs> programs) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < programs.size(); i++) {
            names.add(programs.get(i).getProgramName());
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(names.toArray(new String[names.size()]), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (!programCode.equals(programs.get(which).getProgramCode())) {
                    loadTiers(programs.get(which).getProgramName().trim(), programs.get(which).getProgramCode());
                }
            }
        });

        programDialog = builder.create();
        android.widget.ListView listView = programDialog.getListView();
        listView.setDivider(new ColorDrawable(getResources().getColor(R.color.LigthGray)));
        listView.setDividerHeight(1);
    }

    private void fetchBenefits(final boolean isInitialLaunch) {
        // The statics are reset before any notification, so the fragments see a pending state
        // rather than the previous program.
        selectedProgram = null;
        resultStatus = ResultStatus.PROCESS;
        // Earlier requests tagged TAG, and a request still being built, are cancelled first, so a
        // stale response cannot overwrite the newer selection.
        progressManager.cancelRequests(TAG);
        if (requestTask != null) {
            requestTask.cancel(true);
        }
        // On the initial launch the fragments are not notified, because initViews has already set
        // PROCESS.
        if (!isInitialLaunch) {
            notifyFragments(0);
        }

        // doInBackground builds the JSON off the UI thread, and onPostExecute starts the network
        // call on the UI thread. A cancelled AsyncTask skips onPostExecute, so a superseded task
        // never sends its request.
        requestTask = new AsyncTask() {
            @Override
            protected void onPostExecute(Object result) {
                sendRequest((String) result);
            }

            protected void sendRequest(String result) {
                super.onPostExecute(result);
                // Null means buildRequestJson caught an exception.
                if (result == null) {
                    resultStatus = ResultStatus.FAILED;
                    notifyFragments(0);
                    return;
                }
                benefitsService = new ApiRequest("api/GetFfpBenefits", userSession.getUserAuthToken(), result,
                        progressManager, TAG, ResponseMilesDetails.class, new ApiCallback() {
                    @Override
                    public void onError(final ResultStatus status) {
                        // Callbacks from a cancelled request are dropped. Accepted results are
                        // posted to the UI thread because the handlers touch views.
                        if (!benefitsService.isCanceled()) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    resultStatus = status;
                                    notifyFragments(0);
                                }
                            });
                        }
                    }

                    @Override
                    public void onSuccess(final Object result) {
                        if (!benefitsService.isCanceled()) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // isInitialLaunch becomes show_programCombo, so only the first
                                    // response builds the program dialog and tier list.
                                    handleDetailsResponse((ResponseMilesDetails) result,
                                            isInitialLaunch);
                                }
                            });
                        }
                    }
                });

            }


            @Override
            protected Object doInBackground(Object[] params) {
                // params is the empty array passed to execute. The request is built entirely from
                // fields and statics.
                return buildRequestJson((String[]) params);


            }

            protected String buildRequestJson(String... params) {
                String json = null;
                try {

                    // The gross amount from the first passenger fare becomes both the request fare
                    // and the price total. The basic amount is parsed into the price fare, and the
                    // currency comes from the first flight.
                    double totaliau = itinerary.getFareDescription().getPaxFareDetails().get(0).getOtherInfo().getGrossAmount();
                    String fareamount = itinerary.getFareDescription().getPaxFareDetails().get(0).getBasicAmount();
                    String currencycode = itinerary.getFlightDetails().get(0).getCurrencyCode();

                    RequestMilesDetails request = new RequestMilesDetails();
                    request.setCurrencyCode(currencycode);
                    request.setFare(String.valueOf(totaliau));

                    List<RequestMilesDetails.Legs> legList = new ArrayList<>();

                    List<RequestMilesDetails.Segments> segList = new ArrayList<>();
                    String flightNum = "";
                    // Each flight detail becomes one segment of a single leg, and their IDs are
                    // joined with "-".
                    for (int i = 0; i < itinerary.getFlightDetails().size(); i++) {
                        flightNum += itinerary.getFlightDetails().get(i).getFlightID() + "-";

                        RequestMilesDetails.Segments seg = request.new Segments();
                        seg.setDestCode(itinerary.getFlightDetails().get(i).getDestination());
                        seg.setDeptCode(itinerary.getFlightDetails().get(i).getOrigin());
                        seg.setDeptDate(itinerary.getFlightDetails().get(i).getDepartureDateTime());
                        seg.setFareCode(itinerary.getFlightDetails().get(i).getClassCode());
                        seg.setFlightNumber(itinerary.getFlightDetails().get(i).getFlightNum());
                        seg.setMarketingAirlineCode(itinerary.getFlightDetails().get(i).getCarrierCode());
                        seg.setOperatingAirlineCode(itinerary.getFlightDetails().get(i).getValidatingCarrier());
                        segList.add(seg);
                    }

                    RequestMilesDetails.Legs legs = request.new Legs();
                    legs.setSegments(segList);
                    legList.add(legs);

                    RequestMilesDetails.Price price = request.new Price();
                    price.setFare(Double.parseDouble(fareamount));
                    price.setCurrencyCode(currencycode);
                    price.setTotal(totaliau);

                    RequestMilesDetails.Flight flight = request.new Flight();
                    // This drops the trailing dash: IDs A1 and B2 give "A1-B2-", which becomes
                    // "A1-B2". With no flight details, lastIndexOf returns -1, substring throws,
                    // and json stays null.
                    flight.setFlightId(flightNum.substring(0, flightNum.lastIndexOf("-")));
                    flight.setLegs(legList);
                    flight.setPrice(price);

                    List<RequestMilesDetails.Programs> programsList = new ArrayList<>();

                    RequestMilesDetails.Programs program = request.new Programs();
                    // The statics are read when the task runs, so the latest picker choice is
                    // sent.
                    program.setProgramCode(MilesTabsActivity.programCode);
                    program.setTierCode(MilesTabsActivity.tierCode);
                    programsList.add(program);

                    RequestMilesDetails.FfpRequest ffpRequest = request.new FfpRequest();
                    ffpRequest.setFlight(flight);
                    ffpRequest.setPrograms(programsList);

                    request.setFfpRequest(ffpRequest);

                    // serializeNulls writes unset fields as explicit JSON nulls instead of
                    // omitting them.
                    json = new GsonBuilder().serializeNulls().create().toJson(request);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                return json;
            }
        };
        // executeOnExecutor on API 11 and later runs the task on the parallel pool rather than the
        // serial default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            requestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
        } else {
            requestTask.execute(new String[0]);
        }
    }

    /**
     * The helpers and lists must be set before readIntent, because readIntent immediately calls
     * fetchBenefits, which uses them. Any exception skips the remaining steps.
     */
    private void initViews() {
        try {
            context = MilesTabsActivity.this;
            resultStatus = ResultStatus.PROCESS;
            ElvirelApplication application = (ElvirelApplication) getApplication();
            progressManager = application.getCacheDatabase();
            database = application.getDatabase();
            userSession = application.getPreferences();
            tierNames = new ArrayList<>();
            ffpTiers = new ArrayList<>();

            ffpNameView = (TextView) findViewById(R.id.txt_milesdetails_ffp);
            tierNameView = (TextView) findViewById(R.id.txt_milesdetails_tier);

            ffpNameView.setOnClickListener(this);
            tierNameView.setOnClickListener(this);

            readIntent();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void selectTab(int tabIndex) {
        // Positions 0 to 2 map to the three fragments. Any other position changes nothing.
        Fragment fragment = null;
        switch (tabIndex) {
            case 0:
                fragment = milesFragment;
                break;

            case 1:
                fragment = upgradesFragment;
                break;

            case 2:
                fragment = benefitsFragment;
                break;

            default:
                return;
        }

        showFragment(fragment);
    }

    private void readIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            itinerary = (ResponseFlights.FlightsItinearyIntems) intent
                    .getSerializableExtra("FlightsItinearyIntems");

            // These are set before fetchBenefits, whose request reads them.
            programCode = intent.getStringExtra("ProgramCode");
            tierCode = intent.getStringExtra("TierID");

            // A missing "TabIndex" extra opens the Miles tab.
            setupTabs(intent.getIntExtra("TabIndex", 0));
            fetchBenefits(true);
        }
    }

    /**
     * Each fragment is reached through its own static reference. References that are null, because
     * the fragment is not created or has been released, are skipped.
     */
    private void notifyFragments(int tabIndex) {
        if (MilesDetailsFragment.instance != null) {
            MilesDetailsFragment.instance
                    .onResult(resultStatus, tabIndex, "", selectedProgram);
        }

        if (UpgradesFragment.current != null) {
            UpgradesFragment.current
                    .onResult(resultStatus, tabIndex, "", selectedProgram);
        }

        if (BenefitsFragment.instance != null) {
            BenefitsFragment.instance
                    .onResult(resultStatus, tabIndex, "", selectedProgram);
        }
    }

    /**
     * A new dialog is built on each tap from the current tierNames. Choosing the tier already in
     * use does nothing.
     */
    private void showTierPicker() {
        AlertDialog.Builder builder = new AlertDialog.Builder(MilesTabsActivity.this);
        builder.setItems(tierNames.toArray(new String[tierNames.size()]),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (!tierCode.equals(String.valueOf(ffpTiers.get(which).getTierCode()))) {
                            tierCode = String.valueOf(ffpTiers.get(which).getTierCode());
                            tierNameView.setText(ffpTiers.get(which).getTierName().trim());

                            fetchBenefits(false);
                        }
                    }
                }
        );
        AlertDialog alertDialog = builder.create();
        android.widget.ListView listView = alertDialog.getListView();
        listView.setDivider(new ColorDrawable(getResources().getColor(R.color.LigthGray)));
        listView.setDividerHeight(1);
        alertDialog.show();
    }

    private void releaseResources() {
        // Clearing these means late callbacks notify no fragment.
        MilesDetailsFragment.instance = null;
        UpgradesFragment.current = null;
        BenefitsFragment.instance = null;

        if (benefitsService != null) {
            // Marks the request cancelled, so its callbacks fail the isCanceled check.
            benefitsService.cancel();
        }

        if (requestTask != null) {
            requestTask.cancel(true);
        }

        programCode = "";
        tierCode = "";
        requestTask = null;
        // context is cleared only if it still points to this instance, so a newer instance's
        // reference survives.
        if (context == this) {
            context = null;
        }
    }

    public void showFragment(Fragment fragment) {
        FragmentTransaction fragTransaction = getSupportFragmentManager()
                .beginTransaction();
        // replace keeps exactly one fragment in the container. commit is applied asynchronously.
        fragTransaction.replace(R.id.frame_miles_container, fragment);
        fragTransaction.commit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_milesdetails_ffp:
                // programDialog is null until the first response has been handled.
                if (programDialog != null) {
                    programDialog.show();
                }
                break;

            case R.id.txt_milesdetails_tier:
                showTierPicker();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_miles_tabs);

        initViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Runs after super.onDestroy. It stops pending work and resets the program and tier codes
        // for the next launch.
        releaseResources();
    }
}
