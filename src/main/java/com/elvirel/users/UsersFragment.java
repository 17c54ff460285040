/*
 * Shows a paged list of corporate sub-users in a RecyclerView, fetched from the
 * "api/GetCorporateSubUsers" endpoint with a StartLimit offset. Views are built lazily the first
 * time the fragment becomes visible, and that setup starts the first load. Later loads come from
 * pull-to-refresh, the retry button, scrolling to the last row, and outside change signals. Every
 * load goes through loadUsers, which uses the loading flag to allow one request at a time, tracks
 * offset and endReached, and hands the response to handleResponse on the UI thread. A tapped row
 * opens a detail screen, and its position is remembered so that a "UsersOverride" result can
 * replace that row.
 */
package com.elvirel.users;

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
import com.elvirel.Activity.Users.UserDetailsActivity;
import com.elvirel.Model.Users.ResponseUsers;
import com.elvirel.R;
import com.elvirel.Services.network.ApiRequest;
import com.elvirel.Util.Common.ElvirelApplication;
import com.elvirel.Util.Common.AppPreferences;
import com.elvirel.Util.Common.CommonUtils;
import com.elvirel.Util.Common.RequestManager;
import com.elvirel.users.adapter.UsersAdapter;
import com.elvirel.listeners.ApiCallback;
import com.elvirel.listeners.ItemClickSupport;
import com.elvirel.listeners.ResultListener;
import com.elvirel.Decorations.SpacingItemDecoration;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class UsersFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, Toolbar.OnMenuItemClickListener, View.OnClickListener, ResultListener, ItemClickSupport.OnItemClickListener {
    private static final String TAG = "a";
    /**
     * Static reference that setupViews sets to this instance; onResult acts only once it is
     * non-null, so results that arrive before views exist are dropped.
     */
    public static ResultListener current;
    /**
     * Count of rows already fetched, sent as StartLimit. "Main" and "Refresh" reset it to 0, and
     * each non-empty page adds its size.
     */
    private int offset = 0;
    /**
     * Scroll metrics written and read only inside the scroll listener's onScrolled.
     */
    private int visibleCount;
    private int totalCount;
    private int firstVisiblePosition;
    /**
     * Index of the last tapped row; a "UsersOverride" result replaces the row at this index.
     */
    private int selectedPosition = 0;
    /**
     * Set when a page comes back shorter than getDataLimit or empty, which stops "More" loads
     * until "Main" or "Refresh" clears it.
     */
    private boolean endReached = false;
    /**
     * Makes setupViews run only once per instance.
     */
    private boolean initialized = false;
    /**
     * True from request creation until the posted UI-thread callback finishes. While it is set,
     * loadUsers only stops the refresh spinner and shows a toast.
     */
    private boolean loading = false;
    /**
     * Last value passed to setUserVisibleHint; onResult reloads only while this is true.
     */
    private boolean visible = false;
    private View rootView;
    private RequestManager appConfig;
    private SwipeRefreshLayout swipeRefresh;
    private MenuItem addMenuItem;
    private List<ResponseUsers.CorporateSubUserObj> users;
    private UsersAdapter adapter;
    private AppPreferences session;
    /**
     * Latest request; the callbacks check its canceled state through this field, and onDestroy
     * cancels it.
     */
    private ApiRequest request;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated only once per instance and handed back on every later call. The
        // instance is not retained, so a configuration change builds the views and list again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_users, container, false);
            setRetainInstance(false);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After cancellation the callbacks see isCanceled() and skip all UI work, so no views are
        // touched after destroy.
        cancelRequest();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Reports the add item as handled and every other item as unhandled; no action is taken
        // here.
        return item.getItemId() == R.id.action_users_add;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        visible = isVisibleToUser;

        // setupViews uses getActivity(), so it waits until the fragment is added. If the hint
        // arrives earlier, setup happens on a later visible hint.
        if (visible && isAdded() && !initialized) {
            initialized = true;
            setupViews();
        } else if (visible && initialized && CommonUtils.usersChanged) {
            CommonUtils.usersChanged = false;
            loadUsers("Main");
        }
    }

    @Override
    public void onRefresh() {
        loadUsers("Refresh");
    }

    private void setupViews() {
        try {
            setHasOptionsMenu(true);

            Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
            toolbar.setNavigationIcon(R.drawable.ic_action_navigation_drawer);
            toolbar.inflateMenu(R.menu.menu_users);
            toolbar.setOnMenuItemClickListener(this);
            toolbar.setTitle(getResources().getString(R.string.tab_home_user));

            // The session provides the auth token used by loadUsers and is passed to the adapter;
            // appConfig is handed to every ApiRequest.
            ElvirelApplication application = (ElvirelApplication) getActivity().getApplication();
            session = application.getPreferences();

            appConfig = application.getCacheDatabase();

            addMenuItem = toolbar.getMenu().findItem(R.id.action_users_add);

            // Registers this instance as the target that onResult checks.
            current = this;

            swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_users_refresh);

            RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.Recycle_users);
            // The fragment mutates this list directly and then calls notifyDataSetChanged on the
            // adapter it was passed to.
            users = new ArrayList<>();
            adapter = new UsersAdapter(getActivity(), users, session);

            final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(adapter);
            recyclerView.addItemDecoration(new SpacingItemDecoration(getActivity(), 0, 0, 0, R.dimen.width_height_minus_15));
            ItemClickSupport.addTo(recyclerView).setOnItemClickListener(this);

            // The retry button in the error layout routes to onClick, which starts a fresh "Main"
            // load.
            rootView.findViewById(R.id.btn_error_retry).setOnClickListener(this);
            swipeRefresh.setOnRefreshListener(this);

            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HomeTabsActivity.drawerLayout.openDrawer(Gravity.LEFT);
                }
            });

            final int colorPrimary = getActivity().getResources().getColor(R.color.colorPrimary);
            swipeRefresh.setColorSchemeColors(colorPrimary);

            // Keeps the paging footer drawn above the list.
            rootView.findViewById(R.id.layout_more_loading).bringToFront();
            attachScrollListener(recyclerView, linearLayoutManager);
            loadUsers("Main");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Requests the next page once the last item becomes visible.
    private void attachScrollListener(RecyclerView recyclerView, final LinearLayoutManager linearLayoutManager) {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                visibleCount = linearLayoutManager.getChildCount();
                totalCount = linearLayoutManager.getItemCount();
                firstVisiblePosition = linearLayoutManager.findFirstVisibleItemPosition();
                // Triggers when the last child reaches the end of the data. For example, with 8
                // visible children starting at position 12 and 20 items, 8 + 12 = 20, so the next
                // page is requested. The users.size() check keeps an empty list from paging.
                if ((visibleCount + firstVisiblePosition) == totalCount) {
                    if (!loading && !endReached && users.size() > 0) {
                        loadUsers("More");
                    }
                }
            }
        });
    }

    // type is "Main" (first load), "Refresh" (pull to refresh) or "More" (next page).
    private void loadUsers(final String type) {
        if (!loading) {
            switch (type) {
                case "Main":
                    hideError();
                    hideMoreLoading();
                    showLoading();
                    showEmptyPlaceholders();
                    // Both first load and refresh restart paging from offset 0 and re-enable
                    // paging.
                    offset = 0;
                    endReached = false;
                    break;
                case "Refresh":
                    hideError();
                    swipeRefresh.setRefreshing(true);
                    offset = 0;
                    endReached = false;
                    break;
                case "More":
                    showMoreLoading();
                    break;
            }
            JSONObject contentJsonObj = null;
            String contentJson = "";
            try {
                // The flag is set before the request is built, so a second trigger during this
                // load takes the else branch below.
                loading = true;
                contentJsonObj = new JSONObject();
                // The request body carries only StartLimit. If building the JSON throws,
                // contentJson stays "" and the request is still sent.
                contentJsonObj.put("StartLimit", offset);
                contentJson = contentJsonObj.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The callbacks post all view and field updates through runOnUiThread.
            request = new ApiRequest("api/GetCorporateSubUsers", session.getUserAuthToken(), contentJson, appConfig, TAG, ResponseUsers.class, new ApiCallback() {
                @Override
                public void onError(final CommonUtils.ResultStatus status) {
                    if (!request.isCanceled()) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (type.equals("Main")) {
                                    hideLoading();
                                    hideEmptyPlaceholders();
                                    showError(status);
                                } else if (type.equals("Refresh")) {
                                    swipeRefresh.setRefreshing(false);
                                    // offset was reset to 0 before this failed refresh, so it is
                                    // set back to the count of rows still shown. For example, with
                                    // 40 rows on screen the next "More" asks from 40. endReached
                                    // stays false.
                                    offset = users.size();
                                } else if (type.equals("More")) {
                                    hideMoreLoading();
                                }

                                // Cleared only after the UI for this load is settled, so no new
                                // load can start in between.
                                loading = false;
                            }
                        });
                    }
                }

                @Override
                public void onSuccess(final Object data) {
                    if (!request.isCanceled()) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                handleResponse((ResponseUsers) data, type);

                                // As with errors, loading is released only after handleResponse
                                // has updated the list and indicators.
                                loading = false;
                            }
                        });
                    }
                }
            });
        } else {
            // A load is already running, so no request is queued. This stops the spinner that the
            // pull gesture started and tells the user to wait.
            swipeRefresh.setRefreshing(false);
            Toast.makeText(getActivity(), "Users Updating...", Toast.LENGTH_SHORT).show();
        }
    }

    private void handleResponse(ResponseUsers responseUsers, String type) {
        try {
            if (responseUsers.getCorporateSubUser() != null && responseUsers.getCorporateSubUser().size() > 0) {
                // On a first load or refresh, old rows stay until a non-empty page arrives, and
                // are cleared just before the new rows are appended.
                if (type.equals("Refresh") || type.equals("Main")) {
                    clearUsers();
                }

                for (int i = 0; i < responseUsers.getCorporateSubUser().size(); i++) {
                    users.add(responseUsers.getCorporateSubUser().get(i));
                }

                // For example, offset 20 plus a page of 20 rows gives 40 for the next "More".
                offset = offset + responseUsers.getCorporateSubUser().size();

                // A short page marks the last page. With a data limit of 20, a page of 7 sets
                // endReached. A page of exactly 20 leaves it false, and the next "More" returns
                // empty and sets it in the else branch.
                if (responseUsers.getCorporateSubUser().size() < responseUsers.getDataLimit())
                    endReached = true;
                if (type.equals("Main")) {
                    hideLoading();
                    hideEmptyPlaceholders();
                    showList();
                    // The add menu item is shown only after a first load yields rows; an empty
                    // "Main" or "Refresh" hides it again.
                    setAddMenuVisible(true);
                } else if (type.equals("Refresh")) {
                    swipeRefresh.setRefreshing(false);
                } else if (type.equals("More")) {
                    hideMoreLoading();
                }

                // Notified once after all rows are appended rather than once per row.
                adapter.notifyDataSetChanged();
            } else {
                // An empty page on "Main" or "Refresh" clears the list and shows the NO_DATA
                // state; on "More" it only hides the footer.
                if (type.equals("Main")) {
                    clearUsers();
                    showError(CommonUtils.ResultStatus.NO_DATA);
                    hideLoading();
                    hideEmptyPlaceholders();
                    setAddMenuVisible(false);
                    hideList();
                } else if (type.equals("Refresh")) {
                    clearUsers();
                    showError(CommonUtils.ResultStatus.NO_DATA);
                    swipeRefresh.setRefreshing(false);
                    setAddMenuVisible(false);
                    hideList();
                } else if (type.equals("More")) {
                    hideMoreLoading();
                }

                // Any empty page stops further paging.
                endReached = true;
            }
        } catch (Exception e) {
            e.printStackTrace();

            // If applying the response throws (for instance on a null response), a first load
            // shows the FAILED error. Refresh and paging only stop their indicators and keep the
            // rows already shown.
            if (type.equals("Main")) {
                hideLoading();
                hideEmptyPlaceholders();
                hideList();
                showError(CommonUtils.ResultStatus.FAILED);
            } else if (type.equals("Refresh")) {
                swipeRefresh.setRefreshing(false);
            } else if (type.equals("More")) {
                hideMoreLoading();
            }
        }
    }

    private void clearUsers() {
        // Skips the adapter notification when there is nothing to clear.
        if (users.size() > 0) {
            users.clear();
            adapter.notifyDataSetChanged();
        }
    }

    private void showLoading() {
        rootView.findViewById(R.id.layout_loading).setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        rootView.findViewById(R.id.layout_loading).setVisibility(View.GONE);
    }

    private void showList() {
        // The list container is the SwipeRefreshLayout itself, so hiding it also hides the
        // pull-to-refresh gesture.
        rootView.findViewById(R.id.swipe_users_refresh).setVisibility(View.VISIBLE);
    }

    private void hideList() {
        rootView.findViewById(R.id.swipe_users_refresh).setVisibility(View.GONE);
    }

    private void hideError() {
        rootView.findViewById(R.id.layout_error).setVisibility(View.GONE);
    }

    /**
     * Maps the status to an icon, message and retry visibility. NO_DATA is the only case that
     * hides the retry button, and FAILED or any unlisted status falls to the generic message.
     */
    private void showError(CommonUtils.ResultStatus status) {
        Button error_btn_retry = (Button) rootView.findViewById(R.id.btn_error_retry);
        TextView txt_error_message = (TextView) rootView.findViewById(R.id.txt_error_message);
        ImageView img_error_icon = (ImageView) rootView.findViewById(R.id.img_error_icon);

        if (status == CommonUtils.ResultStatus.CONNECTION) {
            error_btn_retry.setVisibility(View.VISIBLE);
            img_error_icon.setImageResource(R.drawable.ic_error_internet);
            txt_error_message.setText(getResources().getString(R.string.error_connection));
        } else if (status == CommonUtils.ResultStatus.AUTH_ERROR) {
            error_btn_retry.setVisibility(View.VISIBLE);
            img_error_icon.setImageResource(R.drawable.ic_error);
            txt_error_message.setText(getResources().getString(R.string.error_auth));
        } else if (status == CommonUtils.ResultStatus.NO_DATA) {
            error_btn_retry.setVisibility(View.GONE);
            img_error_icon.setImageResource(R.drawable.ic_error);
            txt_error_message.setText(getResources().getString(R.string.error_manageusers_empty));
        } else if (status == CommonUtils.ResultStatus.TIME_OUT) {
            error_btn_retry.setVisibility(View.VISIBLE);
            img_error_icon.setImageResource(R.drawable.ic_error);
            txt_error_message.setText(getResources().getString(R.string.error_timeout));
        } else {
            error_btn_retry.setVisibility(View.VISIBLE);
            img_error_icon.setImageResource(R.drawable.ic_error);
            txt_error_message.setText(getResources().getString(R.string.error_null));
        }

        rootView.findViewById(R.id.layout_error).setVisibility(View.VISIBLE);
    }

    private void showEmptyPlaceholders() {
        rootView.findViewById(R.id.li_users_empty).setVisibility(View.VISIBLE);

        // Each call appends 10 placeholder rows; every path that ends a "Main" load calls
        // hideEmptyPlaceholders, which removes all of them, so they do not pile up.
        for (int i = 0; i < 10; i++) {
            RelativeLayout viewL = (RelativeLayout) View.inflate(getActivity(), R.layout.list_item_users_empty, null);
            LinearLayout manufacturer_emptyLo = (LinearLayout) rootView.findViewById(R.id.li_users_empty);
            manufacturer_emptyLo.addView(viewL);
        }
    }

    private void hideEmptyPlaceholders() {
        LinearLayout manufacturer_emptyLo = (LinearLayout) rootView.findViewById(R.id.li_users_empty);
        manufacturer_emptyLo.removeAllViews();

        rootView.findViewById(R.id.li_users_empty).setVisibility(View.GONE);
    }

    public void showMoreLoading() {
        rootView.findViewById(R.id.layout_more_loading).setVisibility(View.VISIBLE);
    }

    public void hideMoreLoading() {
        rootView.findViewById(R.id.layout_more_loading).setVisibility(View.GONE);
    }

    private void cancelRequest() {
        // request is null until the first load has been issued.
        if (request != null) {
            request.cancel();
        }
    }

    @Override
    public void onClick(View view) {
        // The retry button is the only view registered with this listener, so a click always
        // restarts from the first page.
        loadUsers("Main");
    }

    private void setAddMenuVisible(boolean visible) {
        // addMenuItem is null until setupViews has run.
        if (addMenuItem != null) {
            addMenuItem.setVisible(visible);
        }
    }

    @Override
    public void onResult(CommonUtils.ResultStatus status, int position, final String event, final Object data) {
        try {
            if (current != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (event.equals("UsersOverride")) {
                            ResponseUsers.CorporateSubUserObj newUserObj = (ResponseUsers.CorporateSubUserObj) data;
                            users.set(selectedPosition, newUserObj);
                            adapter.notifyDataSetChanged();
                        } else if (event.equals("UsersUpdate")) {
                            if (visible) {
                                if (initialized) {
                                    if (CommonUtils.usersChanged) {
                                        CommonUtils.usersChanged = false;
                                        loadUsers("Main");
                                    }
                                }
                            }
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemClick(RecyclerView recyclerView, int position, View v) {
        // Remembered so that a later "UsersOverride" result replaces this same row.
        selectedPosition = position;
        Intent userDetailsIntent = new Intent(getActivity(), UserDetailsActivity.class);
        // The tapped row object is passed to the detail screen under the "UserDetails" key, read
        // through the adapter's users list.
        userDetailsIntent.putExtra("UserDetails", adapter.users.get(selectedPosition));
        startActivity(userDetailsIntent);
        ((Activity) HomeTabsActivity.appContext).overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
    }

}
