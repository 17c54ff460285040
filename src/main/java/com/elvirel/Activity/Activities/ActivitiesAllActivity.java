/*
 * Shows a paged list of activities for the destination code passed in the launching intent,
 * fetching ten items per page from the "api/activity/search" endpoint. handleIntent starts the
 * first ("Main") search, and the scroll listener starts a "More" search whenever the list is
 * scrolled to its end and pages remain. search builds the JSON request and hands it to ApiRequest,
 * and handleSearchResult appends the results and updates the pagination fields. The "Main" and
 * "More" type strings decide which UI is used: the full-screen loading and placeholder rows with
 * the error layout, or only the footer loader. The loadingMore flag lets only one request run at a
 * time.
 */
package com.elvirel.Activity.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvirel.Decorations.SpacingItemDecoration;
import com.elvirel.Model.Activities.RequestSearch;
import com.elvirel.Model.Activities.ResponseSearch;
import com.elvirel.Model.Activities.ResponseSuggestion;
import com.elvirel.R;
import com.elvirel.Services.network.ApiRequest;
import com.elvirel.Util.Common.ElvirelApplication;
import com.elvirel.Util.Common.AppPreferences;
import com.elvirel.Util.Common.CommonUtils;
import com.elvirel.Util.Common.RequestManager;
import com.elvirel.activities.adapter.ActivitiesAdapter;
import com.elvirel.listeners.ApiCallback;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Lists the activities of a destination and loads further pages while the list is scrolled.
 */
public class ActivitiesAllActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Cache database taken from the application object and passed to every ApiRequest.
     */
    private RequestManager appConfig;
    private static final String TAG = ActivitiesAllActivity.class.getSimpleName();
    /**
     * The request currently in flight; kept so onDestroy can cancel it and so callbacks can check
     * whether it was cancelled.
     */
    private ApiRequest apiRequest;
    private ActivitiesAdapter adapter;
    /**
     * Backing list shared with the adapter; pages are appended to it in place, so the adapter must
     * be notified after each change.
     */
    private List<ResponseSuggestion.Activities> activities;
    private String destinationCode;
    private Date onwardDate;
    private AppPreferences session;
    /**
     * Pagination as reported by the last successful response; currentPage starts at 0, so the
     * first request asks for page 1.
     */
    private int totalPages;
    private int currentPage;
    /**
     * Snapshots of the layout manager state, refreshed on every scroll event to decide whether the
     * end of the list is visible.
     */
    private int visibleItemCount;
    private int totalItemCount;
    private int firstVisibleItem;
    /**
     * True from the start of search until its callback runs, so scroll events cannot start a
     * second request meanwhile.
     */
    private boolean loadingMore = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activities_all);
        initViews();
    }

    /**
     * Attaches the infinite-scroll trigger; it is added after the first search has started, so it
     * only ever issues "More" requests.
     */
    private void addLoadMoreListener(RecyclerView recyclerView, final LinearLayoutManager linearLayoutManager) {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Example: 4 rows on screen with the first at position 6 gives 4 + 6 = 10; if the
                // adapter holds 10 items, the last row is visible and page currentPage + 1 is
                // requested.
                visibleItemCount = linearLayoutManager.getChildCount();
                totalItemCount = linearLayoutManager.getItemCount();
                firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();

                // Request the next page once the last item is visible and no request is running
                if ((visibleItemCount + firstVisibleItem) == totalItemCount && totalPages != currentPage && !loadingMore && activities.size() > 0)
                    search("More");

            }
        });
    }

    /**
     * Appends one page of results and updates the pagination fields, then restores the UI that
     * matches the request type. For "More", only the footer loader is hidden. For "Main", the full
     * loader and placeholder rows are removed, and an empty result shows the NO_DATA error.
     */
    private void handleSearchResult(ResponseSearch result, String type) {
        try {
            if (result.getActivities() != null && result.getActivities().size() > 0) {
                for (int i = 0; i < result.getActivities().size(); i++) {
                    activities.add(result.getActivities().get(i));
                }

                // Pagination is read only when items came back, so an empty page leaves
                // currentPage and totalPages unchanged.
                totalPages = result.getPagination().getTotalPages();
                currentPage = result.getPagination().getCurrentPage();
                if (type.equals("More")) {

                    hideLoadingMore();
                } else {
                    hideLoading();
                    clearEmptyState();
                }

                adapter.notifyDataSetChanged();
            } else {
                if (type.equals("More")) {
                    hideLoadingMore();
                } else {
                    showError(CommonUtils.ResultStatus.NO_DATA);
                    hideLoading();
                    clearEmptyState();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            if (type.equals("More")) {
                hideLoadingMore();
            } else {
                showError(CommonUtils.ResultStatus.SERVER_ERROR);
                hideLoading();
                clearEmptyState();
            }
        }
    }

    /**
     * Maps a result status to an icon, a message and the visibility of the retry button inside the
     * shared error layout; the retry button is hidden only for NO_DATA, and any unlisted status
     * falls back to the generic error text.
     */
    private void showError(CommonUtils.ResultStatus status) {
        Button mBtnRetry = (Button) findViewById(R.id.btn_error_retry);
        TextView mTvMessage = (TextView) findViewById(R.id.txt_error_message);
        ImageView mImgIcon = (ImageView) findViewById(R.id.img_error_icon);

        if (status == CommonUtils.ResultStatus.CONNECTION) {
            mBtnRetry.setVisibility(View.VISIBLE);
            mImgIcon.setImageResource(R.drawable.ic_error_internet);
            mTvMessage.setText(getResources().getString(R.string.error_connection));
        } else if (status == CommonUtils.ResultStatus.NO_DATA) {
            mBtnRetry.setVisibility(View.GONE);
            mImgIcon.setImageResource(R.drawable.ic_error_activity);
            mTvMessage.setText(getResources().getString(R.string.error_activities_empty));
        } else if (status == CommonUtils.ResultStatus.TIME_OUT) {
            mBtnRetry.setVisibility(View.VISIBLE);
            mImgIcon.setImageResource(R.drawable.ic_error);
            mTvMessage.setText(getResources().getString(R.string.error_timeout));
        } else if (status == CommonUtils.ResultStatus.AUTH_ERROR) {
            mBtnRetry.setVisibility(View.VISIBLE);
            mImgIcon.setImageResource(R.drawable.ic_error);
            mTvMessage.setText(getResources().getString(R.string.error_auth));
        } else {
            mBtnRetry.setVisibility(View.VISIBLE);
            mImgIcon.setImageResource(R.drawable.ic_error);
            mTvMessage.setText(getResources().getString(R.string.error_null));
        }

        findViewById(R.id.layout_error).setVisibility(View.VISIBLE);
    }

    /**
     * Sends a search for page currentPage + 1 of the current destination. "More" shows only the
     * footer loader, while any other type shows the full loading screen and the placeholder rows.
     */
    private void search(final String type) {
        hideError();
        hideLoadingMore();
        // Set before the request is built, so the scroll listener cannot start another search
        // until a callback resets it.
        loadingMore = true;
        // If building the body throws, jsonStr remains the empty string and the request below is
        // still sent with it.
        String jsonStr = "";
        if (type.equals("More")) {
            showLoadingMore();
        } else {
            showLoading();
            showEmptyPlaceholders();
        }
        try {
            RequestSearch searchQuery = new RequestSearch();
            List<RequestSearch.SearchFilter> searchFilterArray = new ArrayList<RequestSearch.SearchFilter>();
            RequestSearch searchRequest = new RequestSearch();
            RequestSearch.SearchFilter searchFilter = searchRequest.new SearchFilter();

            searchFilter.setType("destination");
            searchFilter.setValue(destinationCode);
            searchFilterArray.add(searchFilter);

            searchQuery.setItemPerPage(10);
            searchQuery.setPageNo(currentPage + 1);
            searchQuery.setDeviceType("1");
            searchQuery.setOrder("DEFAULT");
            searchQuery.setCurrency(session.getUserCurrency());
            searchQuery.setDeviceRegId(session.getDeviceToken());
            searchQuery.setAppVersion(String.valueOf(session.getAppVersion()));
            searchQuery.setIpAddress("");
            searchQuery.setSearchFilter(searchFilterArray);

            // serializeNulls makes Gson write null fields as explicit JSON nulls instead of
            // omitting them.
            Gson gson = new GsonBuilder()
                    .serializeNulls()
                    .create();
            jsonStr = gson.toJson(searchQuery);

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Both callbacks ignore results once the request has been cancelled in onDestroy, and they
        // switch to the UI thread with runOnUiThread before touching views.
        apiRequest = new ApiRequest("api/activity/search", session.getUserAuthToken(), jsonStr, appConfig, TAG, ResponseSearch.class, new ApiCallback() {
            @Override
            public void onError(final CommonUtils.ResultStatus status) {
                if (!apiRequest.isCanceled()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingMore = false;
                            if (type.equals("More")) {
                                hideLoadingMore();
                            } else {
                                hideLoading();
                                clearEmptyState();
                                showError(status);
                            }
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
                            handleSearchResult((ResponseSearch) result, type);
                            // Reset only after the result is merged, so a scroll event fired by
                            // notifyDataSetChanged cannot start a new load mid-update.
                            loadingMore = false;
                        }
                    });
                }
            }
        });
    }

    /**
     * Order matters here: session and appConfig must be set, and the adapter must exist, before
     * handleIntent runs, because handleIntent sets adapter.onwardDate and calls search, which
     * reads session. Any exception during setup is only printed.
     */
    private void initViews() {
        try {
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            ElvirelApplication application = (ElvirelApplication) getApplication();
            session = application.getPreferences();
            appConfig = application.getCacheDatabase();


            RecyclerView Recycle_activities = (RecyclerView) findViewById(R.id.Recycle_activities);
            activities = new ArrayList<>();
            adapter = new ActivitiesAdapter(this, activities, true, session);
            final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

            Recycle_activities.setLayoutManager(linearLayoutManager);
            Recycle_activities.setAdapter(adapter);
            Recycle_activities.setItemAnimator(new DefaultItemAnimator());
            Recycle_activities.addItemDecoration(new SpacingItemDecoration(ActivitiesAllActivity.this, 0, 0, 0, R.dimen.width_height_minus_15));

            findViewById(R.id.btn_error_retry).setOnClickListener(this);

            handleIntent();

            addLoadMoreListener(Recycle_activities, linearLayoutManager);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reads the title, destination code and "OnwardDate" extras, passes the date to the adapter
     * and starts the first page load.
     */
    private void handleIntent() {

        Intent intent = getIntent();
        if (intent != null) {
            setTitle(intent.getStringExtra("title"));
            destinationCode = intent.getStringExtra("code");
            onwardDate = (Date) intent.getExtras().get("OnwardDate");
            adapter.onwardDate = onwardDate;
            search("Main");
        }

    }

    private void showLoading() {
        findViewById(R.id.layout_loading).setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        findViewById(R.id.layout_loading).setVisibility(View.GONE);
    }

    private void hideError() {
        findViewById(R.id.layout_error).setVisibility(View.GONE);
    }

    /**
     * Removes the placeholder rows added by showEmptyPlaceholders, so a later search starts from
     * an empty container instead of stacking rows.
     */
    private void clearEmptyState(){
        ((LinearLayout) findViewById(R.id.li_activities_empty)).removeAllViews();
        findViewById(R.id.li_activities_empty).setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Applies the custom exit animation; finish() runs after super.onBackPressed(), which
        // normally finishes already.
        overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home)
            onBackPressed();
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * The retry button is the only view registered with this listener, so any click reloads
     * through a "Main" search.
     */
    @Override
    public void onClick(View view) {
        search("Main");
    }

    private void cancelRequest() {
        if (apiRequest != null)
            apiRequest.cancel();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        cancelRequest();
    }

    public void showLoadingMore() {
        findViewById(R.id.layout_more_loading).setVisibility(View.VISIBLE);
    }

    public void hideLoadingMore() {
        findViewById(R.id.layout_more_loading).setVisibility(View.GONE);
    }

    /**
     * Fills the empty-state container with ten inflated placeholder rows while the first page
     * loads; clearEmptyState removes them.
     */
    public void showEmptyPlaceholders(){

        findViewById(R.id.li_activities_empty).setVisibility(View.VISIBLE);

        for (int i = 0; i < 10; i++) {
            RelativeLayout fillerItem = (RelativeLayout) View.inflate(this, R.layout.list_item_activities_item_empty, null);
            ((LinearLayout) findViewById(R.id.li_activities_empty)).addView(fillerItem);
        }
    }
}
