/*
 * Lists the user's frequent-flyer programmes from the local miles tables and keeps that list in
 * step with sync results. The first time the page becomes visible, setupViews wires the views and
 * starts loadMiles. loadMiles waits on a background thread for any running sync to end, then
 * either reads the tables through queryMiles or asks FfpMilesStore for a refresh. Service results
 * arrive through onResult on the static current and are posted to the UI thread, where a success
 * triggers a fresh table read. The updating flag is shared by all these paths and stops loadMiles
 * from starting a second load until the running one clears it.
 */
package com.elvirel.fragment;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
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
import com.elvirel.Activity.Miles.MilesAddActivity;
import com.elvirel.Decorations.SpacingItemDecoration;
import com.elvirel.Model.Miles.ResponseUserMiles;
import com.elvirel.R;
import com.elvirel.Services.ffp.FfpMilesStore;
import com.elvirel.miles.adapter.MilesStatusAdapter;
import com.elvirel.listeners.ResultListener;
import com.elvirel.Util.Common.ElvirelApplication;
import com.elvirel.Util.Common.AppPreferences;
import com.elvirel.Util.Common.CommonUtils;
import com.elvirel.Util.Common.DatabaseHelper;
import com.elvirel.Util.Common.RequestManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows up to ten loyalty programmes read from the local miles tables. Setup is deferred until the
 * page first becomes visible, and the fragment registers itself in the static current so
 * FfpMilesStore results come back through onResult.
 */
public class MilesFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, Toolbar.OnMenuItemClickListener, View.OnClickListener, ResultListener {

    /**
     * Inflated once in onCreateView and reused on later calls, so every view lookup below searches
     * this same tree.
     */
    private View rootView;

    /**
     * Assigned in setupViews and passed to the service as the callback target; onResult
     * only acts while it is non-null.
     */
    public static ResultListener current;
    /**
     * Passed to refreshMiles as its tag argument.
     */
    private static final String TAG = "c";

    private SwipeRefreshLayout refreshLayout;
    /**
     * Backing list shared with the adapter. After setupViews it is only cleared and refilled in
     * place, so notifyDataSetChanged sees the new contents.
     */
    private ArrayList<ResponseUserMiles.FFPObj> miles;
    private MilesStatusAdapter adapter;

    private AppPreferences session;
    private RequestManager settings;
    private FfpMilesStore service;
    private DatabaseHelper database;

    /**
     * Null until setupViews looks it up, which is why setAddMenuVisible checks for null.
     */
    private MenuItem addMenuItem;

    /**
     * Set once the first visible setup has run; after that, becoming visible reloads only when
     * CommonUtils.isMilesChanged is set.
     */
    private boolean loaded = false;
    /**
     * True from the start of a load until its result has been shown. While it is set, loadMiles
     * starts nothing and only shows a toast. A logged-in refresh leaves it set until onResult
     * clears it.
     */
    private boolean updating = false;
    /**
     * Last value from setUserVisibleHint; a MilesUpdate result reloads only while the page is
     * visible.
     */
    private boolean visible = false;

    /**
     * Fills the shared error panel for the given status and makes it visible. Only NO_DATA hides
     * the retry button. CONNECTION and TIME_OUT get their own icon and text, and every other
     * status, FAILED included, gets the generic message.
     */
    private void showError(CommonUtils.ResultStatus status) {

        Button retrybtn = (Button) rootView.findViewById(R.id.btn_error_retry);
        TextView errortxt = (TextView) rootView.findViewById(R.id.txt_error_message);
        ImageView erroricon = (ImageView) rootView.findViewById(R.id.img_error_icon);

        if (status == CommonUtils.ResultStatus.CONNECTION) {
            retrybtn.setVisibility(View.VISIBLE);
            erroricon.setImageResource(R.drawable.ic_error_internet);
            errortxt.setText(getResources().getString(R.string.error_connection));
        } else if (status == CommonUtils.ResultStatus.NO_DATA) {
            retrybtn.setVisibility(View.GONE);
            erroricon.setImageResource(R.drawable.ic_error_miles);
            errortxt.setText(getResources().getString(R.string.error_miles_empty));
        } else if (status == CommonUtils.ResultStatus.TIME_OUT) {
            retrybtn.setVisibility(View.VISIBLE);
            erroricon.setImageResource(R.drawable.ic_error);
            errortxt.setText(getResources().getString(R.string.error_timeout));
        } else {
            retrybtn.setVisibility(View.VISIBLE);
            erroricon.setImageResource(R.drawable.ic_error);
            errortxt.setText(getResources().getString(R.string.error_null));
        }

        rootView.findViewById(R.id.layout_error).setVisibility(View.VISIBLE);
    }

    /**
     * Starts a load in one of two modes. "Main" swaps the list for placeholder rows and hides the
     * add item, then reads the local tables. "Refresh" keeps the list visible under the swipe
     * spinner and asks for new data.
     */
    private void loadMiles(final String mode)
    {
        // The whole load is skipped while another one is running; the else branch at the end stops
        // the spinner that a swipe would have started.
        if (!updating) {
            updating = true;
            if (mode.equals("Main")) {
                showLoading();
                hideError();
                // Adds ten placeholder rows on each call. The Main result in queryMiles removes
                // them again, and the updating guard keeps this from running twice before that.
                showEmptyState();
                hideList();
                setAddMenuVisible(false);
            } else if (mode.equals("Refresh")) {
                hideError();
                refreshLayout.setRefreshing(true);
            }

            // The wait runs off the UI thread; onPostExecute then continues on the UI thread with
            // the mode captured from the enclosing call.
            AsyncTask<String, String, String> loadTask = new AsyncTask<String, String, String>() {

                // Polls once a second on the background thread until CommonUtils.isMilesLoading
                // clears, so the local tables are not read mid-sync. An interrupt is only logged
                // and the loop keeps waiting.
                protected String waitForLoad(String... params) {
                    // wait until a running miles sync has finished
                    while (CommonUtils.isMilesLoading) {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    return null;
                }

                @Override
                protected String doInBackground(String... params) {
                    return waitForLoad(params);
                }

                @Override
                protected void onPostExecute(String s) {
                    super.onPostExecute(s);

                    // Main reads the tables directly. Refresh goes to the server for a logged-in
                    // user, with this fragment as listener and the "MilesRefresh" tag that
                    // onResult matches; updating stays true until that result arrives.
                    if (mode.equals("Main"))
                        queryMiles(mode);
                    else if (mode.equals("Refresh")) {
                        if (session.isUserLoggedIn()) {
                            service.refreshMiles(session, settings, TAG, current, "MilesRefresh");
                        } else {
                            // A demo session asks for default miles with the same "MilesRefresh"
                            // tag, but updating is cleared at once below rather than in onResult.
                            if (session.isDemoLoggedIn()) {
                                refreshFromServer();
                            } else {
                                // Neither a logged-in nor a demo session: show the empty state and
                                // wipe the stored miles tables through saveStatus.
                                showError(CommonUtils.ResultStatus.NO_DATA);
                                clearMiles();
                                adapter.notifyDataSetChanged();
                                refreshLayout.setRefreshing(false);
                                showList();
                                setAddMenuVisible(true);
                                saveStatus(CommonUtils.ResultStatus.NO_DATA.toString());
                            }
                            // Runs for both the demo and the signed-out paths, so a pending demo
                            // request does not hold the updating guard.
                            updating = false;
                        }
                    }
                }
            };

            // From Honeycomb on, plain execute runs AsyncTasks one at a time, so the thread pool
            // is used to keep this one-second polling loop from holding up other tasks queued
            // behind it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            else
                loadTask.execute();
        }
        else {
            // A swipe during a running load has already started the spinner, so it is stopped
            // here.
            refreshLayout.setRefreshing(false);
            Toast.makeText(getActivity(),"Miles Updating...",Toast.LENGTH_SHORT).show();
        }
    }

    private void setAddMenuVisible(boolean visible) {
        if (addMenuItem != null)
            addMenuItem.setVisible(visible);
    }

    /**
     * Loads at most ten programmes for the current user role, newest FfpId first, each with its
     * cmi and nmi rows. The rows are read on a background thread and copied into miles on the UI
     * thread before the adapter is notified.
     */
    private void queryMiles(final String mode) {

        // Set here as well because onResult calls this method directly, bypassing loadMiles and
        // its guard; onPostExecute clears it.
        updating = true;

        AsyncTask<String, String, String> queryTask = new AsyncTask<String, String, String>() {

            // Filled on the background thread and read only in onPostExecute, which AsyncTask runs
            // after doInBackground has returned.
            private final ArrayList<ResponseUserMiles.FFPObj> rows = new ArrayList<ResponseUserMiles.FFPObj>();

            protected String waitForLoad(String... params) {
                database.openDatabase(true);

                Cursor cursor = null, cursor1 = null, cursor2 = null;

                String status;

                try {

                    // All reads share one transaction, which is marked successful on the normal
                    // path and ended in finally, so a failing read does not leave it open.
                    database.beginTransaction();

                    // With ORDER BY FfpId DESC and LIMIT 10, a user with 12 programmes sees the
                    // ten with the highest FfpId; rows of other user roles are not loaded.
                    cursor = database.queryCursor("SELECT * FROM FfpDetails_tbl WHERE UserRole=? ORDER BY FfpId DESC LIMIT 10", new String[]{session.getUserRole()});

                    // A null cursor is reported as NO_DATA; a read that throws anywhere below ends
                    // in FAILED through the catch.
                    if (cursor != null) {

                        ResponseUserMiles.FFPObj ffp;

                        cursor.moveToFirst();
                        do {
                            // FFPObj is an inner class, so each row needs a fresh
                            // ResponseUserMiles as its enclosing instance.
                            ffp = new ResponseUserMiles().new FFPObj();
                            int ffpId = cursor.getInt(cursor.getColumnIndex("FfpId"));
                            ffp.setFfpId(ffpId);
                            ffp.setProgramCode(cursor.getString(cursor.getColumnIndex("ProgramCode")));
                            ffp.setmna(cursor.getString(cursor.getColumnIndex("mna")));
                            ffp.setmnu(cursor.getString(cursor.getColumnIndex("mnu")));
                            ffp.setctc(cursor.getInt(cursor.getColumnIndex("ctc")));
                            ffp.setntc(cursor.getInt(cursor.getColumnIndex("ntc")));
                            ffp.setupd(cursor.getString(cursor.getColumnIndex("upd")));
                            ffp.setFfpUsername(cursor.getString(cursor.getColumnIndex("FfpUsername")));
                            ffp.setProgramName(cursor.getString(cursor.getColumnIndex("ProgramName")));
                            ffp.setexd(cursor.getString(cursor.getColumnIndex("exd")));
                            ffp.setncd(cursor.getString(cursor.getColumnIndex("ncd")));
                            ffp.setntg(cursor.getString(cursor.getColumnIndex("ntg")));
                            ffp.setCPCN(cursor.getString(cursor.getColumnIndex("CPCN")));
                            ffp.setNPCN(cursor.getString(cursor.getColumnIndex("NPCN")));

                            // Two extra queries per programme, keyed by the FfpId just read, so
                            // ten programmes cost 1 + 2 × 10 = 21 queries inside this transaction.
                            cursor1 = database.queryCursor("SELECT * FROM FfpDetailsCmi_tbl WHERE FfpId=?", new String[]{String.valueOf(ffpId)});
                            cursor2 = database.queryCursor("SELECT * FROM FfpDetailsNmi_tbl WHERE FfpId=?", new String[]{String.valueOf(ffpId)});
                            List<ResponseUserMiles.FFPnmicmi> cmi = new ArrayList<ResponseUserMiles.FFPnmicmi>();
                            List<ResponseUserMiles.FFPnmicmi> nmi = new ArrayList<ResponseUserMiles.FFPnmicmi>();
                            ResponseUserMiles.FFPnmicmi nmicmi;

                            // When a sub-query returns null, setcmi or setnmi is not called and
                            // the programme keeps the value FFPObj starts with.
                            if (cursor1 != null) {
                                cursor1.moveToFirst();
                                do {
                                    nmicmi = new ResponseUserMiles().new FFPnmicmi();
                                    nmicmi.setMilesValue(cursor1.getInt(cursor1.getColumnIndex("MilesValue")));
                                    nmicmi.setMilesUnit(cursor1.getString(cursor1.getColumnIndex("MilesUnit")));
                                    cmi.add(nmicmi);
                                } while (cursor1.moveToNext());
                                // Closed for each programme because the variable is reused on the
                                // next row; finally covers a cursor still open when a read throws.
                                cursor1.close();
                                ffp.setcmi(cmi);
                            }
                            if (cursor2 != null) {
                                cursor2.moveToFirst();
                                do {
                                    nmicmi = new ResponseUserMiles().new FFPnmicmi();
                                    nmicmi.setMilesValue(cursor2.getInt(cursor2.getColumnIndex("MilesValue")));
                                    nmicmi.setMilesUnit(cursor2.getString(cursor2.getColumnIndex("MilesUnit")));
                                    nmi.add(nmicmi);
                                } while (cursor2.moveToNext());
                                cursor2.close();
                                ffp.setnmi(nmi);
                            }

                            rows.add(ffp);
                        } while (cursor.moveToNext());

                        cursor.close();

                        status = CommonUtils.ResultStatus.SUCCESS.toString();
                    } else {
                        status = CommonUtils.ResultStatus.NO_DATA.toString();
                    }

                    database.setTransactionSuccessful();

                } catch (Exception e) {
                    e.printStackTrace();
                    // Programmes gathered so far stay in rows but are not shown, because
                    // onPostExecute copies rows into miles only on SUCCESS.
                    status = CommonUtils.ResultStatus.FAILED.toString();
                } finally {
                    if (cursor != null)
                        cursor.close();
                    if (cursor1 != null)
                        cursor1.close();
                    if (cursor2 != null)
                        cursor2.close();
                    database.endTransaction();
                }

                // Reached on every path, since the catch swallows the exception.
                database.closeDatabase();

                return status;
            }

            protected void onPostExecute(String status) {
                super.onPostExecute(status);

                // Each mode undoes only its own loading UI: the loading layout and placeholders
                // for Main, the swipe spinner for Refresh.
                if (mode.equals("Main")) {
                    hideLoading();
                    hideEmptyState();
                } else if (mode.equals("Refresh"))
                    refreshLayout.setRefreshing(false);

                // An empty result also clears the stored tables through saveStatus, which here
                // runs on the UI thread.
                if (status.equals(CommonUtils.ResultStatus.NO_DATA.toString())) {
                    showError(CommonUtils.ResultStatus.NO_DATA);
                    showList();
                    setAddMenuVisible(true);
                    clearMiles();
                    adapter.notifyDataSetChanged();
                    saveStatus(CommonUtils.ResultStatus.NO_DATA.toString());
                }
                else if (status.equals(CommonUtils.ResultStatus.SUCCESS.toString())) {
                    // Clearing first keeps programmes that vanished since the last read from
                    // staying on screen.
                    clearMiles();
                    miles.addAll(rows);
                    adapter.notifyDataSetChanged();

                    // On Refresh the list was never hidden, so only Main needs to reveal it and
                    // the add item.
                    if (mode.equals("Main")) {
                        showList();
                        setAddMenuVisible(true);
                    }
                }
                else {
                    // A failed refresh only stops the spinner above and leaves the previous list
                    // on screen.
                    if (mode.equals("Main"))
                        showError(CommonUtils.ResultStatus.FAILED);
                }

                // Ends the load started by loadMiles or onResult, so loadMiles can run again.
                updating = false;
            }

            @Override
            protected String doInBackground(String... params) {
                return waitForLoad(params);
            }
        };

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            queryTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else
            queryTask.execute();
    }

    /**
     * Called on the UI thread from the result handlers. For NO_DATA it empties the miles tables
     * through the service inside a transaction; any other status writes nothing. The returned
     * status, or FAILED when the clear throws, is ignored by every caller.
     */
    private String saveStatus(String status) {

        database.openDatabase(false);

        try {

            database.beginTransaction();

            if (status.equals(CommonUtils.ResultStatus.NO_DATA.toString()))
                service.clearMilesTables(database);

            database.setTransactionSuccessful();

        } catch (Exception e) {
            e.printStackTrace();
            status = CommonUtils.ResultStatus.FAILED.toString();
        } finally {
            database.endTransaction();
        }

        database.closeDatabase();

        return status;
    }

    /**
     * One-time setup, run from setUserVisibleHint on first visibility rather than from
     * onCreateView, so a page that is never opened does no database or list work. It registers
     * this instance as current before creating the service, and ends by starting the first Main
     * load. The surrounding catch only logs, so a failure part way leaves the later steps unrun
     * while loaded is already true.
     */
    private void setupViews() {
        try{
        setHasOptionsMenu(true);

        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_action_navigation_drawer);
        toolbar.inflateMenu(R.menu.menu_miles);
        toolbar.setOnMenuItemClickListener(this);
        toolbar.setTitle(getResources().getString(R.string.tab_home_miles));

        ElvirelApplication application = (ElvirelApplication) getActivity().getApplication();

        database = application.getDatabase();
        session = application.getPreferences();
        settings = application.getCacheDatabase();

        addMenuItem = toolbar.getMenu().findItem(R.id.action_miles_add);

        // Must be set before any load starts, since loadMiles and refreshFromServer hand current
        // to the service as the result listener.
        current = this;

        service = new FfpMilesStore(getActivity(), database);

        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_miles_refresh);

        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.Recycle_miles);

        miles = new ArrayList<ResponseUserMiles.FFPObj>();

        adapter = new MilesStatusAdapter(getActivity(), miles);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        recyclerView.addItemDecoration(new SpacingItemDecoration(getActivity(), 0, 0, 0, R.dimen.width_height_minus_15));

        // The retry button in the error panel goes through onClick, which starts a Main load.
        rootView.findViewById(R.id.btn_error_retry).setOnClickListener(this);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeColors(getActivity().getResources().getColor(R.color.colorPrimary));

            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HomeTabsActivity.drawerLayout.openDrawer(Gravity.LEFT);
                }
            });

        loadMiles("Main");
    }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Used for demo sessions. It asks the service for default miles on a pool thread, with current
     * as listener and the "MilesRefresh" tag, so any result reported to that listener is handled
     * in onResult like a normal refresh. Exceptions are only logged, and the returned string is
     * unused.
     */
    private void refreshFromServer()
    {
        AsyncTask<String, String, String> loadTask = new AsyncTask<String, String, String>() {

            protected String waitForLoad(String... params) {

                try
                {
                    service.loadDefaultMiles(current, session, "MilesRefresh");
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

                return "";
            }

            @Override
            protected String doInBackground(String... params) {
                return waitForLoad(params);
            }

        };

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else
            loadTask.execute();
    }

    private void clearMiles() {
        if (miles.size() > 0)
            miles.clear();
    }

    private void showLoading()
    {
        rootView.findViewById(R.id.layout_loading).setVisibility(View.VISIBLE);
    }

    private void hideLoading()
    {
        rootView.findViewById(R.id.layout_loading).setVisibility(View.GONE);
    }

    private void showList()
    {
        rootView.findViewById(R.id.swipe_miles_refresh).setVisibility(View.VISIBLE);
    }

    private void hideList()
    {
        rootView.findViewById(R.id.swipe_miles_refresh).setVisibility(View.GONE);
    }

    private void hideError()
    {
        rootView.findViewById(R.id.layout_error).setVisibility(View.GONE);
    }

    /**
     * Appends ten placeholder rows to li_miles_empty without clearing it first, so each call must
     * be paired with hideEmptyState, which removes them all.
     */
    private void showEmptyState() {
        rootView.findViewById(R.id.li_miles_empty).setVisibility(View.VISIBLE);
        for (int i = 0; i < 10; i++) {
            RelativeLayout layout = (RelativeLayout) View.inflate(getActivity(), R.layout.list_item_miles_empty, null);
            ((LinearLayout) rootView.findViewById(R.id.li_miles_empty)).addView(layout);
        }
    }

    private void hideEmptyState() {
        ((LinearLayout) rootView.findViewById(R.id.li_miles_empty)).removeAllViews();
        rootView.findViewById(R.id.li_miles_empty).setVisibility(View.GONE);
    }

    /**
     * Request code 100 is what onActivityResult checks to reload the list when this screen returns
     * RESULT_OK; the transition is applied through the activity held in
     * HomeTabsActivity.appContext.
     */
    private void openAddMiles()
    {
        Intent intent = new Intent(getActivity(), MilesAddActivity.class);
        startActivityForResult(intent, 100);
        ((Activity) HomeTabsActivity.appContext).overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
    }


    @Override
    public void onRefresh() {
        loadMiles("Refresh");
    }

    /**
     * Result callback for both refresh and update results; it does nothing while current is null.
     * All work is posted to the UI thread because it touches views and the adapter. getActivity
     * returns null once the fragment is detached, and the exception that follows is only logged.
     */
    @Override
    public void onResult(final CommonUtils.ResultStatus status, final int method, final String tag, final Object result) {
        try {

        if (current != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // MilesRefresh answers the Refresh from loadMiles and the demo request.
                    // SUCCESS rereads the tables and leaves updating for queryMiles to clear.
                    // NO_DATA shows the empty state and wipes the tables, and any other status
                    // just stops the spinner.
                    if (tag.equals("MilesRefresh")) {
                        if (status == CommonUtils.ResultStatus.SUCCESS) {
                            queryMiles("Refresh");
                        }
                        else {
                            if (status == CommonUtils.ResultStatus.NO_DATA) {
                                showError(CommonUtils.ResultStatus.NO_DATA);
                                clearMiles();
                                adapter.notifyDataSetChanged();
                                hideLoading();
                                hideEmptyState();
                                refreshLayout.setRefreshing(false);
                                saveStatus(CommonUtils.ResultStatus.NO_DATA.toString());
                            }
                            else {
                                refreshLayout.setRefreshing(false);
                            }

                            updating = false;
                        }
                    }
                    else if (tag.equals("MilesUpdate")) {
                        // Reloads only when the page has been set up, is on screen and
                        // CommonUtils.isMilesChanged is set. The flag is reset first so the same
                        // change is not loaded twice; otherwise it stays set for
                        // setUserVisibleHint to act on later.
                        if (visible && loaded && CommonUtils.isMilesChanged) {
                            CommonUtils.isMilesChanged = false;
                            loadMiles("Main");
                        }
                    }

                }
            });
        }

        }
    catch (Exception ex)
    {
        ex.printStackTrace();
    }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK from the add screen reloads; a cancelled add leaves the list as it is.
        if (resultCode == Activity.RESULT_OK)
            switch (requestCode) {
                case 100:
                    loadMiles("Main");
                    break;
            }
    }


    /**
     * Only the retry button in the error panel is registered with this listener, so any click here
     * means retry.
     */
    @Override
    public void onClick(View v) {
        loadMiles("Main");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated only on the first call; with setRetainInstance(true) the instance, and this
        // view with it, is kept when the activity is recreated, so later calls return the same
        // tree.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_miles, container, false);
            setRetainInstance(true);
        }

        return rootView;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {

        int id = item.getItemId();

        if (id == R.id.action_miles_add) {
            openAddMiles();
            return true;
        }

        return false;
    }

    /**
     * The first visible call while attached runs setupViews. loaded is set before setup, so a
     * repeated hint cannot run it twice. isAdded skips a hint delivered before attachment, when
     * getActivity would be null, and setup then waits for the next visible call.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {

        super.setUserVisibleHint(isVisibleToUser);

        // Recorded on every call, hidden ones included, so MilesUpdate results know whether to
        // reload now or leave the change flag for later.
        visible = isVisibleToUser;

        if (isVisibleToUser && isAdded() && !loaded) {
            loaded = true;
            setupViews();
        }
        // miles were changed elsewhere since the last load
        else if (isVisibleToUser && loaded && CommonUtils.isMilesChanged) {
            CommonUtils.isMilesChanged = false;
            loadMiles("Main");
        }
    }
}
