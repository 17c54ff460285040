/*
 * Shows the user's trips in a paged, pull-to-refresh list inside a tab, and sets the tab up only
 * when it first becomes visible. Tab visibility, the retry button, pull-to-refresh, scrolling to
 * the end, a successful add-trip result and outside update notices all go through loadTrips with a
 * mode of "Main", "Refresh" or "More". loadTrips prepares the screen, requestTrips sends the
 * paging offset to the server, and handleResponse applies the reply on the UI thread. The fields
 * loading, startLimit and allLoaded are shared by these paths: loading blocks overlapping
 * requests, startLimit is the offset and allLoaded stops paging. initViews must run before any
 * load, because it creates the list, the adapter and the preference handles that the other methods
 * use.
 */
package com.elvirel.trips;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elvirel.Activity.Home.HomeTabsActivity;
import com.elvirel.Activity.Trips.TripAddActivity;
import com.elvirel.Adapters.TripsAdapter;
import com.elvirel.Decorations.SpacingItemDecoration;
import com.elvirel.Model.Trips.ResponseTrips;
import com.elvirel.R;
import com.elvirel.Services.network.ApiRequest;
import com.elvirel.Util.Common.AppPreferences;
import com.elvirel.Util.Common.ElvirelApplication;
import com.elvirel.Util.Common.CommonUtils;
import com.elvirel.Util.Common.RequestManager;
import com.elvirel.listeners.ApiCallback;
import com.elvirel.listeners.ResultListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class TripsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, Toolbar.OnMenuItemClickListener, View.OnClickListener, ResultListener {
    /**
     * Set to this fragment in initViews, so that other code can send it trips-update notices
     * through onResult; onResult does nothing while it is still null.
     */
    public static ResultListener activeFragment;
    /**
     * Passed to each ApiRequest as its tag.
     */
    private static final String TAG = "c";
    private View rootView;
    private AppPreferences session;
    private RequestManager appHelper;
    private ApiRequest tripsRequest;
    private SwipeRefreshLayout refreshLayout;
    private List<ResponseTrips.TripDetails> trips;
    private TripsAdapter adapter;
    private MenuItem addTripMenuItem;
    /**
     * startLimit is the offset sent as "StartLimit": 0 for a fresh or refreshed list, and raised
     * by 10 after each page with data. The other three are scroll metrics, rewritten on every
     * scroll event.
     */
    private int firstVisiblePosition, visibleItemCount, totalItemCount, startLimit = 0;
    /**
     * loading is true from the start of requestTrips until a callback runs, and blocks new loads.
     * allLoaded stops scroll paging. initialized makes sure initViews runs once. visibleToUser is
     * read by onResult.
     */
    private boolean allLoaded = false, initialized = false, loading = false, visibleToUser = false;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup parent, Bundle savedInstanceState) {

        // The view is inflated once and reused while this instance lives. The instance is not
        // retained, so a configuration change rebuilds the view, list and paging state.
        if (rootView == null) {
            rootView = layoutInflater.inflate(R.layout.fragment_trips, parent, false);
            setRetainInstance(false);
        }

        return rootView;
    }

//Handle Menu Click Event
    @Override
    public boolean onMenuItemClick(MenuItem item) {

        int id = item.getItemId();

        // Only the add-trip item is handled; returning false for anything else lets other
        // listeners handle the click.
        if (id != R.id.action_trip_add) {
            return false;
        }

        openAddTrip();

        return true;
    }

//Get if Fragment visible to user
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {

        super.setUserVisibleHint(isVisibleToUser);
        visibleToUser = isVisibleToUser;

        // isAdded() is required because initViews uses getActivity() and the application object.
        // Pager hints can arrive before the fragment is attached, and in that case setup waits for
        // a later visible hint.
        if (isVisibleToUser && isAdded() && !initialized) {   // Load only for first time.

            initialized = true;
            initViews();

        } else if (isVisibleToUser && initialized && CommonUtils.tripsUpdated) {

            CommonUtils.tripsUpdated = false;
            loadTrips("Main");
        }

    }

//Request Trips from server
    private void requestTrips(final String type) {

        // Marks loading before the request is built, so that scroll paging and a second refresh
        // are refused while it is in flight. Each callback returns to the UI thread and does
        // nothing if the request was cancelled. Either callback is where loading is cleared again.
        JSONObject params;
        String strParams = "";

        try {
            loading = true;

            params = new JSONObject();

            // A guest has no user account, so the device id is sent to identify whose trips to
            // return.
            if (!session.isUserLoggedIn()) {
                params.put("ImeiNumber", session.getDeviceId());
            }

            params.put("StartLimit", startLimit);

            strParams = params.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        tripsRequest = new ApiRequest("api/UserTrips", session.getUserAuthToken(), strParams, appHelper, TAG, ResponseTrips.class, new ApiCallback() {
            @Override
            public void onError(final CommonUtils.ResultStatus resultStatus) {

                if (!tripsRequest.isCanceled()) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            if (type.equals("Main")) {
                                hideLoading();
                                hideEmptyPlaceholders();
                            } else if (type.equals("Refresh")) {
                                refreshLayout.setRefreshing(false);
                                // Refresh reset startLimit to 0, but the old rows are still shown
                                // after a failure. The offset is set back to the row count so the
                                // next More page follows them; with 20 rows shown, startLimit
                                // becomes 20 again.
                                startLimit = trips.size();
                            } else if (type.equals("More")) {
                                hideMoreLoading();
                            }

                            // An empty result on the first load still offers the add button, so
                            // the user can create a first trip. Errors from Refresh or More change
                            // only the indicators and leave the list as it was.
                            if (resultStatus == CommonUtils.ResultStatus.NO_DATA) {

                                if (type.equals("Main")) {
                                    showError(resultStatus);
                                    updateAddMenuVisibility(true);
                                }

                            } else {
                                if (type.equals("Main"))
                                    showError(resultStatus);
                            }

                            loading = false;
                        }
                    });
                }
            }

            @Override
            public void onSuccess(final Object responseObj) {

                if (!tripsRequest.isCanceled()) {
                    getActivity().runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            ResponseTrips response = (ResponseTrips) responseObj;
                            handleResponse(response, type);
                            loading = false;
                        }
                    });

                }
            }

        });

    }

//Display Trips in list or error message
    private void handleResponse(ResponseTrips response, final String type) {

        try {
            // Only status 1 with a non-empty TripDetails list adds rows; every other outcome ends
            // with allLoaded set to true.
            if (response.getStatus() == 1) {
                if (response.getTripDetails() != null && response.getTripDetails().size() > 0) {

                    // On refresh the old rows are cleared only once new data has arrived, so a
                    // refresh that fails keeps the current list on screen.
                    if (type.equals("Refresh")) {
                        clearTrips();
                    }

                    for (int i = 0; i < response.getTripDetails().size(); i++) {
                        trips.add(response.getTripDetails().get(i));
                    }
                    // The server is treated as returning pages of 10. With pages of 10 and then 4
                    // rows, startLimit goes 0 → 10 → 20, and the short page sets allLoaded, so
                    // scrolling stops asking for more.
                    startLimit += 10;

                    if (response.getTripDetails().size() < 10) {
                        allLoaded = true;
                    }

                    if (type.equals("Main")) {
                        hideLoading();
                        hideEmptyPlaceholders();
                        showList();
                    } else if (type.equals("Refresh")) {
                        refreshLayout.setRefreshing(false);
                    } else if (type.equals("More")) {
                        hideMoreLoading();
                    }

                    updateAddMenuVisibility(true);
                    adapter.notifyDataSetChanged();
                    // Returns early so the allLoaded = true at the end of the try does not stop
                    // paging after a full page.
                    return;
                } else {

                    // An empty More page only hides the bottom spinner and keeps the rows already
                    // shown. Main and Refresh clear the list and show the empty-trips message
                    // instead.
                    if (type.equals("More")) {
                        hideMoreLoading();
                    } else {
                        if (type.equals("Main")) {
                            hideLoading();
                            hideEmptyPlaceholders();
                        } else if (type.equals("Refresh")) {
                            refreshLayout.setRefreshing(false);
                        }

                        clearTrips();
                        showError(CommonUtils.ResultStatus.NO_DATA);
                        showList();
                        updateAddMenuVisibility(true);
                    }
                }

            } else {

                if (type.equals("More")) {
                    hideMoreLoading();
                } else {
                    if (type.equals("Main")) {
                        hideLoading();
                        hideEmptyPlaceholders();
                    } else if (type.equals("Refresh")) {
                        refreshLayout.setRefreshing(false);
                    }

                    clearTrips();
                    showError(CommonUtils.ResultStatus.NO_DATA);
                    showList();
                    updateAddMenuVisibility(true);
                }

            }

            // Reached only for replies with no rows or a status other than 1. In both cases there
            // is nothing further to page.
            allLoaded = true;
        } catch (Exception e) {

            // On a parse or UI failure only the indicators are reset; the failure message is shown
            // only for the first load. allLoaded is left as it was.
            e.printStackTrace();

            if (type.equals("Main")) {
                hideLoading();
                hideEmptyPlaceholders();
                showError(CommonUtils.ResultStatus.FAILED);

            } else if (type.equals("Refresh")) {
                refreshLayout.setRefreshing(false);
            } else if (type.equals("More")) {
                hideMoreLoading();
            }
        }
    }

//Display Error message
    private void showError(CommonUtils.ResultStatus resultStatus) {

        Button btnRetry = (Button) rootView.findViewById(R.id.btn_error_retry);
        TextView txtErrorMessage = (TextView) rootView.findViewById(R.id.txt_error_message);
        ImageView imgIcon = (ImageView) rootView.findViewById(R.id.img_error_icon);

        // NO_DATA is the only status that hides the retry button. Every other status, including
        // unknown ones, offers retry, and the retry button calls onClick, which starts a full Main
        // load.
        if (resultStatus == CommonUtils.ResultStatus.CONNECTION) {
            btnRetry.setVisibility(View.VISIBLE);
            imgIcon.setImageResource(R.drawable.ic_error_internet);
            txtErrorMessage.setText(getResources().getString(R.string.error_connection));
        } else {
            if (resultStatus == CommonUtils.ResultStatus.NO_DATA) {
                btnRetry.setVisibility(View.GONE);
                imgIcon.setImageResource(R.drawable.ic_error_trips);
                txtErrorMessage.setText(getResources().getString(R.string.error_trips_empty));
            } else {
                if (resultStatus == CommonUtils.ResultStatus.TIME_OUT) {
                    btnRetry.setVisibility(View.VISIBLE);
                    imgIcon.setImageResource(R.drawable.ic_error);
                    txtErrorMessage.setText(getResources().getString(R.string.error_timeout));
                } else {
                    if (resultStatus == CommonUtils.ResultStatus.AUTH_ERROR) {
                        btnRetry.setVisibility(View.VISIBLE);
                        imgIcon.setImageResource(R.drawable.ic_error);
                        txtErrorMessage.setText(getResources().getString(R.string.error_auth));
                    } else {
                        btnRetry.setVisibility(View.VISIBLE);
                        imgIcon.setImageResource(R.drawable.ic_error);
                        txtErrorMessage.setText(getResources().getString(R.string.error_null));
                    }
                }
            }
        }

        rootView.findViewById(R.id.layout_error).setVisibility(View.VISIBLE);

    }

//Register RecyclerList as paging
    private void addPagingListener(RecyclerView recyclerView, final LinearLayoutManager linearLayoutManager) {

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                visibleItemCount = linearLayoutManager.getChildCount();
                totalItemCount = linearLayoutManager.getItemCount();
                firstVisiblePosition = linearLayoutManager.findFirstVisibleItemPosition();

                // Fires when the last adapter row is on screen. For example, with 10 rows, first
                // visible row 4 and 6 rows laid out, 6 + 4 == 10, so a More load starts. The
                // loading and allLoaded checks stop repeated scroll events from sending duplicate
                // requests or paging past the end. The size check keeps an empty list from paging.
                if (visibleItemCount + firstVisiblePosition == totalItemCount && !loading && !allLoaded && trips.size() > 0) {
                    loadTrips("More");
                }
            }
        });
    }

//Initialize Views
    private void initViews() {

        try {
            setHasOptionsMenu(true);

            Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
            toolbar.setNavigationIcon(R.drawable.ic_action_navigation_drawer);
            toolbar.inflateMenu(R.menu.menu_trips);
            toolbar.setOnMenuItemClickListener(this);
            toolbar.setTitle(getResources().getString(R.string.tab_home_trips));

            // session and appHelper are first assigned here. requestTrips and
            // updateAddMenuVisibility use them, so they depend on this method having run.
            session = ((ElvirelApplication) getActivity().getApplication()).getPreferences();
            appHelper = ((ElvirelApplication) getActivity().getApplication()).getCacheDatabase();

            // Kept so the add item can be shown or hidden later; updateAddMenuVisibility skips its
            // work while this is null.
            addTripMenuItem = toolbar.getMenu().findItem(R.id.action_trip_add);

            activeFragment = this;

            refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_trips_refresh);
            RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.Recycle_trips);

            // The adapter holds this same list instance. Rows are added and cleared in place and
            // then announced with notifyDataSetChanged, so replacing the list object would
            // disconnect it from the adapter.
            trips = new ArrayList<>();
            adapter = new TripsAdapter(getActivity(), recyclerView, trips, session);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(adapter);
            recyclerView.addItemDecoration(new SpacingItemDecoration(getActivity(), 0, 0, 0, R.dimen.width_height_minus_15));

            refreshLayout.setColorSchemeColors(getActivity().getResources().getColor(R.color.colorPrimary));

            rootView.findViewById(R.id.btn_error_retry).setOnClickListener(this);
            refreshLayout.setOnRefreshListener(this);
            refreshLayout.setColorSchemeColors(getActivity().getResources().getColor(R.color.colorPrimary));

            // Raised above its siblings so the bottom "more" spinner draws over the list.
            rootView.findViewById(R.id.layout_more_loading).bringToFront();

            // Handle navigation Icon Event
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HomeTabsActivity.drawerLayout.openDrawer(Gravity.LEFT);
                }
            });

            addPagingListener(recyclerView, linearLayoutManager);

            // Starts the first load once all views and listeners exist. Any exception during setup
            // is only printed, and the tab stays without data.
            loadTrips("Main");

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

//Display Loading indicator
    private void showLoading() {
        rootView.findViewById(R.id.layout_loading).setVisibility(View.VISIBLE);
    }

//Remove Loading indicator
    private void hideLoading() {
        rootView.findViewById(R.id.layout_loading).setVisibility(View.GONE);
    }

//Make Trip list visible
    private void showList() {
        rootView.findViewById(R.id.swipe_trips_refresh).setVisibility(View.VISIBLE);
    }

//Hide Trip list
    private void hideList() {
        rootView.findViewById(R.id.swipe_trips_refresh).setVisibility(View.GONE);
    }

//Hide Error View
    private void hideError() {
        rootView.findViewById(R.id.layout_error).setVisibility(View.GONE);
    }

//Display empty trip view placeholder
    private void showEmptyPlaceholders() {

        RelativeLayout view;
        // Adds 15 placeholder rows each time it runs. hideEmptyPlaceholders removes them all,
        // which stops repeated Main loads from piling them up.
        rootView.findViewById(R.id.li_trips_empty).setVisibility(View.VISIBLE);

        for (int i = 0; i < 15; i++) {

            view = (RelativeLayout) View.inflate(getActivity(), R.layout.list_item_trips_empty, null);
            ((LinearLayout) rootView.findViewById(R.id.li_trips_empty)).addView(view);
        }

    }

//Hide empty trip view place holder
    private void hideEmptyPlaceholders() {

        ((LinearLayout) rootView.findViewById(R.id.li_trips_empty)).removeAllViews();
        rootView.findViewById(R.id.li_trips_empty).setVisibility(View.GONE);

    }

//Clear Trips list
    private void clearTrips() {

        // Notifies the adapter only when there was something to remove.
        if (trips.size() > 0) {
            trips.clear();
            adapter.notifyDataSetChanged();
        }
    }

//Load Trips
    private void loadTrips(String type) {

        // While a request is in flight, a new load is refused. The refresh spinner is stopped so a
        // pull-to-refresh does not keep spinning, and a toast tells the user.
        if (!loading) {

            // Main resets the whole screen to its loading state: placeholders are shown, the add
            // item is hidden, and paging starts again from offset 0. Refresh keeps the current
            // rows visible and resets only the paging state. More keeps startLimit, so the next
            // page follows the rows already shown.
            if (type.equals("Main")) {
                hideError();
                clearTrips();
                hideList();
                hideMoreLoading();
                showLoading();
                showEmptyPlaceholders();
                updateAddMenuVisibility(false);
                startLimit = 0;
                allLoaded = false;
            } else if (type.equals("Refresh")) {
                hideError();
                refreshLayout.setRefreshing(true);
                startLimit = 0;
                allLoaded = false;
            } else if (type.equals("More")) {
                showMoreLoading();
            }
            requestTrips(type);
        } else {
            refreshLayout.setRefreshing(false);
            Toast.makeText(getActivity(), "Trips Updating...", Toast.LENGTH_SHORT).show();
        }
    }

//Add Trip
    private void openAddTrip() {

        Intent intent = new Intent(getActivity(), TripAddActivity.class);
        // Request code 101 is matched in onActivityResult, which reloads the list after the add
        // screen returns RESULT_OK.
        startActivityForResult(intent, 101);
        ((Activity) HomeTabsActivity.appContext).overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);

    }

//Hide/display Add trip Menu item
    private void updateAddMenuVisibility(boolean isVisible) {
        if (addTripMenuItem != null) {

            String userRole = session.getUserRole();

            // Users whose role contains "Agent" or "Developer" never see the add item, whatever
            // isVisible says.
            if (userRole.contains("Agent") || userRole.contains("Developer")) {

                addTripMenuItem.setVisible(false);

            } else {
                addTripMenuItem.setVisible(isVisible);
            }

        }
    }

//Cancel request
    private void cancelRequest() {
        // Marks the request cancelled; both callbacks check this and skip their UI work.
        if (tripsRequest != null) {
            tripsRequest.cancel();
        }
    }

//Refresh Trips
    @Override
    public void onRefresh() {
        loadTrips("Refresh");
    }

//Reload Trips on a trips update event
    @Override
    public void onResult(CommonUtils.ResultStatus status, final int value, final String type, Object responseObject) {

        try {
            // The notice is handled on the UI thread. It reloads only for a "TripsUpdate" notice
            // while the tab is visible and set up and the shared flag is set, and it clears the
            // flag so that setUserVisibleHint does not reload a second time. If the fragment is
            // detached, getActivity() returns null and the exception that follows is caught and
            // printed.
            if (activeFragment != null) {

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (type.equals("TripsUpdate") && visibleToUser && initialized && CommonUtils.tripsUpdated) {
                            CommonUtils.tripsUpdated = false;
                            loadTrips("Main");
                        }

                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

//Display more loading
    public void showMoreLoading() {
        rootView.findViewById(R.id.layout_more_loading).setVisibility(View.VISIBLE);
    }

//Remove more loading
    public void hideMoreLoading() {
        rootView.findViewById(R.id.layout_more_loading).setVisibility(View.GONE);
    }

//Reload Trips after a trip was added
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the add-trip screen started by openAddTrip triggers a full
        // reload.
        if (resultCode == Activity.RESULT_OK && requestCode == 101) {
            loadTrips("Main");
        }
    }

//Retry button click
    @Override
    public void onClick(View v) {
        loadTrips("Main");
    }

//Cancel pending request on destroy
    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cancels the request so that a reply arriving after destruction does not update views.
        cancelRequest();
    }
}
