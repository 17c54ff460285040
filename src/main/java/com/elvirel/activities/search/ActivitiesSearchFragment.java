/*
 * Shows an activity search screen inside a collapsing app bar. On first becoming visible it loads
 * suggested categories. Once the user picks a destination, an activity or a date range in separate
 * screens, it runs a paged search and shows the results in the same RecyclerView. Picker results
 * arrive in onActivityResult, which updates the filter strings and then calls loadActivities and
 * updateFilterLabels, while loadSuggestions resets every filter and puts the category adapter
 * back. Both loaders cancel the previous ApiRequest, keep the new one in activeRequest and hand
 * results to the UI thread, where handlers switch the loading, error and placeholder layers.
 * initViews must run before the other handlers, since they read the views, lists and adapters it
 * creates.
 */
package com.elvirel.activities.search;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvirel.Activity.Activities.ActivitiesSearchActivity;
import com.elvirel.Activity.Calender.CalenderReturnActivity;
import com.elvirel.Activity.Home.HomeTabsActivity;
import com.elvirel.activities.adapter.ActivitiesAdapter;
import com.elvirel.activities.adapter.CategoryAdapter;
import com.elvirel.Decorations.SpacingItemDecoration;
import com.elvirel.Model.Activities.RequestSearch;
import com.elvirel.Model.Activities.ResponseSearch;
import com.elvirel.Model.Activities.ResponseSuggestion;
import com.elvirel.Model.Calender.Calender;
import com.elvirel.R;
import com.elvirel.Services.network.ApiRequest;
import com.elvirel.Util.Common.ElvirelApplication;
import com.elvirel.Util.Common.AppPreferences;
import com.elvirel.Util.Common.CommonUtils;
import com.elvirel.Util.Common.RequestManager;
import com.elvirel.listeners.ApiCallback;
import com.elvirel.listeners.ResultListener;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * Serves as its own app bar offset listener, as the click listener for every filter control and as
 * a ResultListener for update notices, so all three paths share the fields below.
 */
public class ActivitiesSearchFragment extends Fragment implements AppBarLayout.OnOffsetChangedListener, View.OnClickListener, ResultListener
{
    //Constants
    private static final String requestTag = "a";

    //Interface
    public static ResultListener activeInstance;

    //Enum
    private enum AppBarState {EXPANDED,COLLAPSED}

    //Root view
    private View rootView;

    //UI Components
    private TextView mainSearchText,anywhereText,dateText,anythingText;
    private RecyclerView recyclerView;
    private AppBarLayout appBarLayout;
    private RelativeLayout searchBarLayout;
    /**
     * Stays null until the first offset callback sets it, so before that neither the expand click
     * nor the collapse click does anything.
     */
    private AppBarState appBarState;
    private CategoryAdapter categoryAdapter;
    private ActivitiesAdapter activityAdapter;

    //Network Components
    private ApiRequest activeRequest;

    //Preference
    private AppPreferences userPrefs;
    /**
     * Cache database taken from the application and handed to every ApiRequest this fragment
     * builds.
     */
    private RequestManager sessionInfo;

    //List
    private List<ResponseSuggestion.Categorylist> categoryList;
    /**
     * Backing list owned by activityAdapter; pages are appended to it in place, and the scroll
     * trigger only fires while it holds at least one item.
     */
    private List<ResponseSuggestion.Activities> activityList;

    //states
    private Date onwardDate,returnDate;
    /**
     * Last value passed to setUserVisibleHint; onResult ignores update notices while the page is
     * not shown.
     */
    private boolean isVisibleToUser;
    /**
     * Set to true just before initViews is called, so views, adapters and listeners are built
     * once, on the first visible hint with the fragment added.
     */
    private boolean isInitialized = false;
    /**
     * True from the start of loadActivities until its callback runs on the UI thread, which keeps
     * the scroll listener from sending a second page request meanwhile.
     */
    private boolean isLoadingMore = false ;
    /**
     * totalPages and currentPage come from the server's pagination and are set to 0 by
     * clearActivities; while both are 0 they are equal, so no next page is requested before a
     * first search answers. The other three only hold the layout manager's latest counts.
     */
    private int totalPages,currentPage,visibleItemCount,totalItemCount,firstVisiblePosition;

    /**
     * An empty string means the filter is unset: destinationLabel and activityName decide both the
     * shown labels and whether a filter goes into the request, while the code fields hold the
     * identifiers that are actually sent.
     */
    private String destinationLabel = "";
    private String activityName = "";
    private String dateRangeLabel = "";
    private String currency = "";
    private String destinationCode = "";
    private String activityCode = "";
    /**
     * Formatted by CommonUtils.formatIsoDate from the picked range and sent unchanged; they stay
     * empty until a range is picked.
     */
    private String toDate = "";
    private String fromDate = "";

    /**
     * Relies on Calendar.add for month lengths, which clamps the day to the target month: adding 2
     * months to 31 December gives the last day of February.
     */
    private Date addMonths(Date date, int monthsToAdd) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.MONTH, monthsToAdd);
        return calendar.getTime();
    }

    //region Initiators
    private void attachScrollListener(final RecyclerView recyclerView,final LinearLayoutManager layoutManager)
    {
        // Attach scroll listener to RecyclerView; loads the next page when the end is reached
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState)
            {
                super.onScrollStateChanged(recyclerView, newState);
            }


            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy)
            {
                super.onScrolled(recyclerView, dx, dy);

                // Example: 4 children shown from position 6 in a list of 10 items gives 4 + 6 =
                // 10, so the last item is on screen and the next page loads if pages remain, no
                // load is running and the list is not empty.
                visibleItemCount = layoutManager.getChildCount();
                totalItemCount = layoutManager.getItemCount();
                firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();

                if ((visibleItemCount + firstVisiblePosition) == totalItemCount && totalPages != currentPage && !isLoadingMore && activityList.size() > 0)
                {
                    loadActivities("More");
                }
            }
        });
    }

    private void initViews()
    {

        try
        {
            // Any exception from here to the end of the block is caught and printed, which would
            // leave the later fields unset for every handler that follows.
            ElvirelApplication application = (ElvirelApplication) getActivity().getApplication();

            userPrefs = application.getPreferences();
            sessionInfo = application.getCacheDatabase();

            // Exposes this fragment through a public static field so code holding no reference to
            // it can call onResult; onDestroy clears it only while it still points here.
            activeInstance = this;

            appBarLayout = (AppBarLayout) rootView.findViewById(R.id.appbar_home);

            //region Top container
            mainSearchText = (TextView) rootView.findViewById(R.id.txt_activites_search_main);
            anywhereText = (TextView) rootView.findViewById(R.id.txt_activites_search_anywhere);
            dateText = (TextView) rootView.findViewById(R.id.txt_activites_search_date);
            anythingText = (TextView) rootView.findViewById(R.id.txt_activites_search_anything);
            //endregion

            //Search bar layout
            searchBarLayout = (RelativeLayout) rootView.findViewById(R.id.rl_activities_search);

            //RecyclerView
            recyclerView = (RecyclerView) rootView.findViewById(R.id.Recycle_activities);


            categoryList = new ArrayList<>();
            // The adapter keeps this list reference, and the handlers fill and clear it in place,
            // so the field must never be replaced with a new list.
            categoryAdapter = new CategoryAdapter(getActivity(),categoryList,userPrefs);

            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.addItemDecoration(new SpacingItemDecoration(getActivity(),0, 0, 0, R.dimen.width_height_minus_15));

            //ActivityAdapter

            activityList = new ArrayList<>();
            // Built now but attached to the RecyclerView only when a main search returns results;
            // until then the category adapter or none is shown.
            activityAdapter = new ActivitiesAdapter(getActivity(),activityList,true,userPrefs);





            //Listener
            appBarLayout.addOnOffsetChangedListener(this);
            mainSearchText.setOnClickListener(this);

            rootView.findViewById(R.id.btn_error_retry).setOnClickListener(this);
            rootView.findViewById(R.id.img_activites_search_up).setOnClickListener(this);
            rootView.findViewById(R.id.txt_activites_search_clear).setOnClickListener(this);
            anywhereText.setOnClickListener(this);
            dateText.setOnClickListener(this);
            anythingText.setOnClickListener(this);

            // Remembered so that setUserVisibleHint and onResult can tell when the stored currency
            // has changed and reload the suggestions.
            currency = userPrefs.getUserCurrency();
            // The default range is a single day two months ahead; updateFilterLabels(true) resets
            // to the same value.
            onwardDate =   addMonths(new Date(),2);
            returnDate = onwardDate;

            syncDatesToAdapters();

            attachScrollListener(recyclerView,layoutManager);

            // A forced load; through updateFilterLabels(true) it also clears every filter and
            // resets the dates once more before the request is sent.
            loadSuggestions(true);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Copies onwardDate into the public field of each adapter, so it has to run again after any
     * change to onwardDate.
     */
    private void syncDatesToAdapters()
    {
        categoryAdapter.onwardDate = onwardDate;
        activityAdapter.onwardDate = onwardDate;
    }
    //endregion

    //region Adapter Handlers

    private void clearCategories()
    {
        // Notifies the adapter only when something was actually removed.
        if(categoryList.size() > 0)
        {
            categoryList.clear();
            categoryAdapter.notifyDataSetChanged();
        }
    }

    private void clearActivities()
    {
        //Reset Pagination
        totalPages = 0;
        currentPage = 0;

        if(activityList.size() > 0)
        {
            activityList.clear();
            activityAdapter.notifyDataSetChanged();
        }

        // Detaching the adapter leaves the list blank until a response handler or loadSuggestions
        // attaches one again.
        recyclerView.setAdapter(null);
    }
    //endregion

    //region UI Handlers
    private void showError(CommonUtils.ResultStatus errorCode)
    {
        TextView errorTxt = ((TextView) rootView.findViewById(R.id.txt_error_message));
        ImageView errorImg = ((ImageView) rootView.findViewById(R.id.img_error_icon));


        // Connection, time-out and authorisation errors, and any other status, show the retry
        // button; only NO_DATA hides it, since retrying an empty result would not change it.
        if (errorCode == CommonUtils.ResultStatus.CONNECTION)
        {
            rootView.findViewById(R.id.btn_error_retry).setVisibility(View.VISIBLE);
            errorImg.setImageResource(R.drawable.ic_error_internet);
            errorTxt.setText(getResources().getString(R.string.error_connection));

        }
        else if (errorCode == CommonUtils.ResultStatus.NO_DATA)
        {
            rootView.findViewById(R.id.btn_error_retry).setVisibility(View.GONE);
            errorImg.setImageResource(R.drawable.ic_error_activity);
            errorTxt.setText(getResources().getString(R.string.error_activities_empty));

        }
        else if (errorCode == CommonUtils.ResultStatus.TIME_OUT)
        {
            rootView.findViewById(R.id.btn_error_retry).setVisibility(View.VISIBLE);
            errorImg.setImageResource(R.drawable.ic_error);
            errorTxt.setText(getResources().getString(R.string.error_timeout));

        }
        else if (errorCode == CommonUtils.ResultStatus.AUTH_ERROR)
        {
            rootView.findViewById(R.id.btn_error_retry).setVisibility(View.VISIBLE);
            errorImg.setImageResource(R.drawable.ic_error);
            errorTxt.setText(getResources().getString(R.string.error_auth));

        }
        else
        {
            rootView.findViewById(R.id.btn_error_retry).setVisibility(View.VISIBLE);
            errorImg.setImageResource(R.drawable.ic_error);
            errorTxt.setText(getResources().getString(R.string.error_null));

        }

        // The error layer is only made visible here; callers hide the loading and placeholder
        // layers themselves.
        rootView.findViewById(R.id.layout_error).setVisibility(View.VISIBLE);

    }

    public void showLoadMore()
    {
        rootView.findViewById(R.id.layout_more_loading).setVisibility(View.VISIBLE);
    }

    public void hideLoadMore()
    {
        rootView.findViewById(R.id.layout_more_loading).setVisibility(View.GONE);
    }

    private void showLoading()
    {
        rootView.findViewById(R.id.layout_loading).setVisibility(View.VISIBLE);
    }

    private void hideLoading()
    {
        rootView.findViewById(R.id.layout_loading).setVisibility(View.GONE);
    }

    private void hideError()
    {
        rootView.findViewById(R.id.layout_error).setVisibility(View.GONE);
    }

    private void showEmptyPlaceholders()
    {
        rootView.findViewById(R.id.li_activities_empty).setVisibility(View.VISIBLE);

        // Inflates ten skeleton cards into the placeholder container; hideEmptyPlaceholders
        // removes them all, so the next call starts again from an empty container.
        for (int position = 0; position < 10; position++)
        {
            RelativeLayout cardControl = (RelativeLayout) android.view.View.inflate(getActivity(), R.layout.list_item_activities_item_empty, null);
            LinearLayout placeholderLayout = (LinearLayout) rootView.findViewById(R.id.li_activities_empty);
            placeholderLayout.addView(cardControl);
        }
    }

    private void hideEmptyPlaceholders()
    {
        LinearLayout placeholderLayout = (LinearLayout) rootView.findViewById(R.id.li_activities_empty);
        placeholderLayout.removeAllViews();

        rootView.findViewById(R.id.li_activities_empty).setVisibility(View.GONE);
    }
    //endregion

    //region Interactor
    private void handleSuggestionResponse(ResponseSuggestion response)
    {
        try
        {
            // Drops any categories from an earlier response before the new ones are copied in, so
            // repeated loads do not duplicate entries.
            clearCategories();

            if (response.getCategorylist() != null && response.getCategorylist().size() > 0)
            {
                for (int i = 0; i < response.getCategorylist().size(); i++)
                {
                    categoryList.add(response.getCategorylist().get(i));
                }

                recyclerView.setAdapter(categoryAdapter);
            }
            else
            {
                // An empty or missing category list counts as no data, so the error layer shows
                // without a retry button.
                showError(CommonUtils.ResultStatus.NO_DATA);
            }

            hideLoading();

        }
        catch (Exception e)
        {
            e.printStackTrace();

            showError(CommonUtils.ResultStatus.NULL);
            hideLoading();
        }
    }

    private void handleSearchResponse(ResponseSearch response, String type)
    {
        try
        {
            if(response.getActivities() != null && response.getActivities().size() > 0)
            {
                for (int i = 0; i < response.getActivities().size() ; i++)
                {
                    activityList.add(response.getActivities().get(i));
                }

                // Pagination is read only when the page held items, so an empty page leaves the
                // counters as they were.
                totalPages = response.getPagination().getTotalPages();
                currentPage = response.getPagination().getCurrentPage();

                // A "More" load appends to the adapter that is already attached and only needs a
                // notify; a main load attaches the adapter for the first time after
                // clearActivities.
                if(type.equals("More"))
                {
                    hideLoadMore();
                    activityAdapter.notifyDataSetChanged();
                }
                else
                {
                    hideLoading();
                    hideEmptyPlaceholders();
                    recyclerView.setAdapter(activityAdapter);
                }

            }
            else
            {
                // An empty next page just hides the footer and keeps the items already shown; only
                // an empty main search shows the no-data error.
                if(type.equals("More"))
                {
                    hideLoadMore();
                }
                else
                {
                    showError(CommonUtils.ResultStatus.NO_DATA);
                    hideLoading();
                    hideEmptyPlaceholders();
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();

            // A failure while handling a "More" page also keeps the shown items and only hides the
            // footer.
            if(type.equals("More"))
            {
                hideLoadMore();
            }
            else
            {
                showError(CommonUtils.ResultStatus.NULL);
                hideLoading();
                hideEmptyPlaceholders();
            }
        }

    }
    //endregion

    //region Network Logic
    private void cancelRequest()
    {
        if (activeRequest != null)
        {
            activeRequest.cancel();
        }
    }

    /**
     * Network callbacks can arrive after the fragment has left its activity; getActivity() is then
     * null and the update is dropped instead of run.
     */
    private void runOnUiThreadIfAttached(Runnable action)
    {
        Activity activity = getActivity();
        if (activity != null)
        {
            activity.runOnUiThread(action);
        }
    }

    /**
     * With reset false and categories already loaded, the cached list is shown again without a
     * request; in every case the activity results are cleared, any running request is cancelled
     * and all filters are reset.
     */
    private void loadSuggestions(boolean reset)
    {
        hideError();
        hideLoadMore();
        clearActivities();
        cancelRequest();

        boolean loadData = true;

        updateFilterLabels(true);

        if(!reset && categoryList.size() > 0)
        {
            hideLoading();
            hideEmptyPlaceholders();
            loadData = false;

            // Setting the adapter to null first and then back forces the RecyclerView to rebind
            // the category rows.
            recyclerView.setAdapter(null);
            recyclerView.setAdapter(categoryAdapter);
        }

        if(loadData)
        {
            clearCategories();
            showLoading();
            showEmptyPlaceholders();

            // Body is {"currency": <stored currency>}; if building it fails, an empty string is
            // sent.
            String requestData = "";

            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("currency", currency);
                requestData = jsonObject.toString();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            activeRequest = new ApiRequest("api/activity/suggestions", userPrefs.getUserAuthToken(),
                    requestData, sessionInfo, requestTag,
                    ResponseSuggestion.class,  new ApiCallback() {
                        @Override
                        public void onError(CommonUtils.ResultStatus resultStatus)
                        {
                            // Each callback checks the request held in activeRequest before
                            // touching the UI, and posts its work through runOnUiThreadIfAttached
                            // because views may only be changed on the main thread.
                            if(!activeRequest.isCanceled())
                            {
                                final CommonUtils.ResultStatus errorCode = resultStatus;

                                runOnUiThreadIfAttached(new Runnable() {
                                    @Override
                                    public void run()
                                    {
                                        hideLoading();
                                        showError(errorCode);
                                        hideEmptyPlaceholders();
                                    }
                                });
                            }
                        }

                        @Override
                        public void onSuccess(Object result)
                        {
                            if(!activeRequest.isCanceled())
                            {
                                final ResponseSuggestion response = (ResponseSuggestion) result;

                                runOnUiThreadIfAttached(new Runnable() {
                                    @Override
                                    public void run()
                                    {
                                        hideEmptyPlaceholders();
                                        handleSuggestionResponse(response);
                                    }
                                });
                            }
                        }
                    });
        }
    }

    /**
     * type "More" asks for the next page and shows only the footer spinner; any other value,
     * "Main" here, clears the results and shows the full loading layer with placeholders.
     */
    private void loadActivities(final String type)
    {
        isLoadingMore = true;
        hideError();
        hideLoadMore();

        cancelRequest();

        if(type.equals("More"))
        {
            showLoadMore();
        }
        else
        {
            clearActivities();
            showLoading();
            showEmptyPlaceholders();
        }

        String requestData = "";

        try {
            RequestSearch requestObject = new RequestSearch();
            List<RequestSearch.SearchFilter> filterList = new ArrayList<>();

            // The destination filter is keyed on the label being set but sends destinationCode.
            if(!destinationLabel.isEmpty())
            {
                // SearchFilter is an inner class of RequestSearch, so each filter needs an
                // enclosing RequestSearch instance to be created.
                RequestSearch.SearchFilter filter = new RequestSearch().new SearchFilter();
                filter.setType("destination");
                filter.setValue(destinationCode);
                filterList.add(filter);
            }

            // A picked activity is sent by its code; a typed name, which has no code, by the name.
            if(!activityName.isEmpty())
            {
                RequestSearch.SearchFilter filter = new RequestSearch().new SearchFilter();
                filter.setType("service");
                filter.setValue(activityCode.isEmpty() ? activityName : activityCode);
                filterList.add(filter);
            }

            requestObject.setItemPerPage(10);
            // After clearActivities currentPage is 0, so a main search asks for page 1; a "More"
            // load asks for the page after the one the server last reported.
            requestObject.setPageNo(currentPage + 1);
            requestObject.setDeviceType("1");
            requestObject.setOrder("DEFAULT");
            requestObject.setCurrency(userPrefs.getUserCurrency());
            requestObject.setDeviceRegId(userPrefs.getDeviceToken());
            requestObject.setAppVersion(String.valueOf(userPrefs.getAppVersion()));
            requestObject.setIpAddress("");
            requestObject.settoDate(toDate);
            requestObject.setfromDate(fromDate);
            requestObject.setSearchFilter(filterList);

            // serializeNulls makes Gson write unset fields as JSON null rather than leaving them
            // out of the body.
            requestData = new GsonBuilder()
                    .serializeNulls()
                    .create()
                    .toJson(requestObject);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        activeRequest = new ApiRequest("api/activity/search",userPrefs.getUserAuthToken(),
                requestData, sessionInfo, requestTag,
                ResponseSearch.class,  new ApiCallback()
        {
            @Override
            public void onError(CommonUtils.ResultStatus resultStatus)
            {
                if(!activeRequest.isCanceled())
                {
                    final CommonUtils.ResultStatus errorCode = resultStatus;

                    runOnUiThreadIfAttached(new Runnable() {
                        @Override
                        public void run()
                        {
                            // Cleared on the UI thread in both callbacks, so the scroll listener,
                            // which also runs there, sees it only after the result is handled.
                            isLoadingMore = false;

                            if(type.equals("More"))
                            {
                                hideLoadMore();
                            }
                            else
                            {
                                hideLoading();
                                showError(errorCode);
                                hideEmptyPlaceholders();
                            }
                        }
                    });
                }
            }

            @Override
            public void onSuccess(Object result)
            {
                if(!activeRequest.isCanceled())
                {
                    final ResponseSearch results = (ResponseSearch) result;

                    runOnUiThreadIfAttached(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            handleSearchResponse(results,type);
                            // Reset after handling, so the scroll listener cannot trigger again
                            // while the new page is being added.
                            isLoadingMore = false;
                        }
                    });
                }

            }
        });
    }
    //endregion

    //region Click Handlers
    private void openDestinationSearch()
    {
        Intent i = new Intent(getActivity(), ActivitiesSearchActivity.class);
        // set the request code to fragments request code.
        i.putExtra("type", "Anywhere");
        i.putExtra("title", "Enter a Destination");
        // Request code 100 is matched in onActivityResult as the destination result; 102 marks an
        // activity result and 101 a date range result.
        this.startActivityForResult(i, 100);

        ((Activity)HomeTabsActivity.appContext).overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
    }

    private void openActivitySearch()
    {
        Intent i = new Intent(getActivity(), ActivitiesSearchActivity.class);

        // set the request code to fragments request code.
        i.putExtra("type", "Anything");
        i.putExtra("title", "Search an Activity");
        this.startActivityForResult(i, 102);

        ((Activity)HomeTabsActivity.appContext).overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
    }

    private void openDatePicker()
    {
        Intent calendarIntent = new Intent(getActivity(), CalenderReturnActivity.class);
        // Passes the current range so the calendar opens on it; the chosen dates come back under
        // the same keys with request code 101.
        calendarIntent.putExtra("OnwardDate", onwardDate);
        calendarIntent.putExtra("ReturnDate",returnDate);
        calendarIntent.putExtra("FlightsType", CommonUtils.JourneyType.DEFAULT);
        startActivityForResult(calendarIntent, 101);
        ((Activity)HomeTabsActivity.appContext).overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
    }

    /**
     * With reset true, clears every filter and puts the default toolbar texts back, hiding the
     * clear button. With reset false, builds the collapsed summary text from the three filters,
     * such as "Rome • Anything • Anytime", and shows the clear button.
     */
    private void updateFilterLabels(boolean reset)
    {
        if(reset)
        {
            destinationLabel = "";
            activityName = "";
            dateRangeLabel = "";
            destinationCode = "";
            activityCode = "";
            toDate = "";
            fromDate = "";

            onwardDate = addMonths(new Date(),2);
            returnDate = onwardDate;

            mainSearchText.setText(getResources().getString(R.string.activities_toolbar_anywhere));
            anywhereText.setText(getResources().getString(R.string.activities_toolbar_world));
            anythingText.setText(getResources().getString(R.string.activities_toolbar_anything));
            dateText.setText(getResources().getString(R.string.activities_toolbar_date));

            rootView.findViewById(R.id.txt_activites_search_clear).setVisibility(View.GONE);

            syncDatesToAdapters();
        }
        else
        {
            String searchText = "";

            if(destinationLabel.isEmpty())
            {
                searchText += "" + "Anywhere";
                anywhereText.setText("Anywhere");
            }
            else
            {
                // Keeps only the text before the first comma and stores it back into
                // destinationLabel, so "Rome, Italy" becomes "Rome".
                if(destinationLabel.contains(","))
                {
                    destinationLabel = destinationLabel.substring(0,destinationLabel.indexOf(","));
                }

                searchText += "" + destinationLabel;
                anywhereText.setText(destinationLabel);
            }

            if(activityName.isEmpty())
            {
                // The separator is the bullet character U+2022 with a space on each side.
                searchText += " \u2022 " + "Anything";
                anythingText.setText("Anything");
            }
            else
            {
                searchText += " \u2022 " + activityName;
                anythingText.setText(activityName);
            }

            if(dateRangeLabel.isEmpty())
            {
                searchText += " \u2022 " + "Anytime";
                dateText.setText("Anytime");
            }
            else
            {
                searchText += " \u2022 " + dateRangeLabel;
                dateText.setText(dateRangeLabel);
            }

            mainSearchText.setText(searchText);

            rootView.findViewById(R.id.txt_activites_search_clear).setVisibility(View.VISIBLE);
        }
    }

    //endregion

    //region Interfaces
    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset)
    {
        // Example: with a scroll range of 300 and an offset of -150, offsetAlpha is 150 / 300 =
        // 0.5 and stepAlpha is (300 / 150) / 5 = 0.4, so the summary fades in while the three
        // filter texts fade out.
        float offsetAlpha  = (Math.abs(verticalOffset) / (float) appBarLayout.getTotalScrollRange());
        float stepAlpha = (appBarLayout.getTotalScrollRange() / (float) Math.abs(verticalOffset))/5;


        // At every offset between the two extremes, the compact main text is shown and the search
        // bar is hidden. Only the fully expanded state shows the search bar. Each view is set once,
        // so an unchanged state requests no new layout (and no new offset callback).
        searchBarLayout.setVisibility(verticalOffset == 0 ? View.VISIBLE : View.GONE);
        mainSearchText.setVisibility(verticalOffset == 0 ? View.GONE : View.VISIBLE);

        // At offset 0 the stepAlpha division is by zero, which in float arithmetic gives infinity;
        // this branch replaces both values. The next branch pins them at the fully collapsed end,
        // where the offset reaches the full scroll range.
        if (verticalOffset == 0)
        {
            appBarState = AppBarState.EXPANDED;
            offsetAlpha = 0.0f;
            stepAlpha = 1.0f;

            searchBarLayout.setVisibility(View.VISIBLE);
            mainSearchText.setVisibility(View.GONE);
        }
        else if(Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange())
        {
            appBarState = AppBarState.COLLAPSED;
            offsetAlpha = 1.0f;
            stepAlpha = 0.0f;

            searchBarLayout.setVisibility(View.GONE);
            mainSearchText.setVisibility(View.VISIBLE);
        }

        mainSearchText.setAlpha(offsetAlpha);

        anywhereText.setAlpha(stepAlpha);
        dateText.setAlpha(stepAlpha);
        anythingText.setAlpha(stepAlpha);
    }

    /**
     * Reacts only to "Update" notices, and only while the fragment is initialised and shown; it
     * reloads suggestions, clearing all filters, when the stored currency differs from the one
     * last used.
     */
    @Override
    public void onResult(CommonUtils.ResultStatus resultStatus, int moduleId, String type, Object object)
    {
        try
        {
            if(activeInstance != null && type.equals("Update") && isVisibleToUser && isInitialized)
            {
                String currentCurrency = userPrefs.getUserCurrency();

                if(!currentCurrency.equals(currency))
                {
                    currency = currentCurrency;
                    loadSuggestions(true);
                }
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Request codes 100, 102 and 101 carry the destination, activity and date results. Each branch
     * updates the filter fields and then falls through to a main search and a label refresh, while
     * a cancelled or unknown result returns without searching.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK && requestCode == 100)
        {
            // Picking the same destination again returns early, so no new search runs and the
            // labels are left as they were.
            if (destinationCode.equals(data.getStringExtra("destcode")))
            {
                return;
            }

            destinationLabel = data.getStringExtra("label");
            destinationCode = data.getStringExtra("destcode");

            syncDatesToAdapters();
        }
        else if (resultCode == Activity.RESULT_OK && requestCode == 102)
        {
            String isService = data.getStringExtra("ActivityCode");

            // A non-empty code means an activity was picked from the list; picking the same code
            // again returns without a new search.
            if (!isService.isEmpty())
            {
                if (activityCode.equals(isService))
                {
                    return;
                }

                activityName = data.getStringExtra("ActivityName");
                activityCode = data.getStringExtra("ActivityCode");
            }
            else
            {

                activityName = data.getStringExtra("ActivityName");
                activityCode = "";

                // A typed activity name with no destination yet opens the destination picker
                // first; that picker's result, code 100, then runs the search.
                if(destinationCode.isEmpty())
                {
                    openDestinationSearch();
                    return;
                }
           }
        }
        else if (resultCode == Activity.RESULT_OK && requestCode == 101)
        {
            // The picker returns the dates as serialized extras, read back by key and cast to
            // Date.
            onwardDate = (Date) data.getExtras().get("OnwardDate");
            returnDate = (Date) data.getExtras().get("ReturnDate");

            Calender onward = CommonUtils.toCalendar(onwardDate);
            Calender returndDate = CommonUtils.toCalendar(returnDate);

            // The label joins both month-day texts with " - ", and the same dates are kept in ISO
            // form for the request.
            dateRangeLabel = onward.getMonthDate() + " - " + returndDate.getMonthDate();

            fromDate = CommonUtils.formatIsoDate(onwardDate);
            toDate = CommonUtils.formatIsoDate(returnDate);

            // As with a typed activity, a date range with no destination opens the destination
            // picker, whose result starts the search.
            if(destinationCode.isEmpty())
            {
                openDestinationSearch();
                return;
            }

            syncDatesToAdapters();
        }
        else
        {
            return;
        }

        // The search runs before the labels are rebuilt; updateFilterLabels(false) also trims
        // destinationLabel at its first comma.
        loadActivities("Main");
        updateFilterLabels(false);
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.txt_activites_search_main:
                // The summary text only acts when the bar is fully collapsed, and the up icon only
                // when it is fully expanded; partway through a scroll, appBarState holds the last
                // end state reached.
                if(appBarState == AppBarState.COLLAPSED)
                {
                    appBarLayout.setExpanded(true,true);
                }
                break;

            case R.id.btn_error_retry:
                // Retry and clear both call loadSuggestions(false), which shows cached categories
                // if any exist and otherwise fetches them again.
                loadSuggestions(false);
                break;

            case R.id.img_activites_search_up:
                if(appBarState == AppBarState.EXPANDED)
                {
                    appBarLayout.setExpanded(false,true);
                }
                break;

            case R.id.txt_activites_search_anywhere:
                openDestinationSearch();
                break;
             case R.id.txt_activites_search_date:
                openDatePicker();
                break;
             case R.id.txt_activites_search_anything:
                openActivitySearch();
                break;
            case R.id.txt_activites_search_clear:
                loadSuggestions(false);
                break;

        }
    }
    //endregion

    //region Fragment Methods
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The view is inflated once and returned again on later calls, so the fields set in
        // initViews keep pointing at views that stay in use.
        if(rootView == null)
        {
           rootView = inflater.inflate(R.layout.fragment_activities, container, false);
           // Keeps this fragment instance across configuration changes, so its fields and loaded
           // lists carry over.
           setRetainInstance(true);
        }

        return rootView;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Cancels any running request so its callbacks skip the UI work.
        cancelRequest();

        if (activeInstance == this)
        {
            activeInstance = null;
        }
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;

        // Loading is deferred until the page is first shown and added. After that, each time it
        // becomes visible again, it reloads suggestions only if the currency was changed
        // elsewhere.
        if (isVisibleToUser && isAdded() && !isInitialized)
        {
            isInitialized = true;
            initViews();
        }
        else if (isVisibleToUser && isInitialized)
        {
            String currentCurrency = userPrefs.getUserCurrency();

            if(!currentCurrency.equals(currency))
            {
                currency = currentCurrency;
                loadSuggestions(true);
            }
        }
    }

    //endregion
}
