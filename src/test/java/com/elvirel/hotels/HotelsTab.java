package com.elvirel.hotels;

import static com.elvirel.TestSupport.answer;
import static com.elvirel.TestSupport.next;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvirel.Activity.Home.HomeTabsActivity;
import com.elvirel.Activity.Setting.CurrencyActivity;
import com.elvirel.Activity.Hotels.HotelSearchActivity;
import com.elvirel.Activity.Hotels.HotelSearchResultActivity;
import com.elvirel.R;
import com.elvirel.StartApp;
import com.elvirel.TestSupport;
import com.elvirel.backend.BackendServer;
import com.designtool.timessquare.CalendarPickerView;

import org.robolectric.shadows.ShadowGeocoder;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** Steps of the hotel screens as a person takes them, from Home's Hotels tab. */
final class HotelsTab {

    private HotelsTab() {
    }

    /** Splash, Home, then a tap on the Hotels tab. */
    static HomeTabsActivity open() {
        BackendServer.startDefault().reset();
        // The host's Geocoder never answers; without one the app goes on with the city it has.
        ShadowGeocoder.setIsPresent(false);
        HomeTabsActivity home = StartApp.launchHome();
        ((TabLayout) home.findViewById(R.id.tab_hometabs_layout)).getTabAt(3).select();
        StartApp.idle(300);
        return home;
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The rows of a list of places, as "first line / second line". */
    static String row(LinearLayout rows, int index) {
        View row = rows.getChildAt(index);
        return ((TextView) row.findViewById(R.id.txt_flightssearch_control_city)).getText() + " / "
                + ((TextView) row.findViewById(R.id.txt_flightssearch_control_airport)).getText();
    }

    /** Types the text into the destination picker and taps the first row once it is the wanted one. */
    static void pickDestination(HomeTabsActivity home, String typed, String wanted) throws Exception {
        home.findViewById(R.id.li_hotel_search_location).performClick();
        HotelSearchActivity picker = next(home, HotelSearchActivity.class);
        ((EditText) picker.findViewById(R.id.edt_toolbar_search)).setText(typed);
        LinearLayout rows = picker.findViewById(R.id.li_flightssearch_populartdata);
        TestSupport.idleUntil(() -> rows.getChildCount() > 0 && row(rows, 0).startsWith(wanted + " /"), 10_000);
        rows.getChildAt(0).performClick();
        answer(picker, home);
    }

    /**
     * Taps Search on the form and waits for the result count. The search's background work starts
     * once the screen has drawn its first frames, as on a device, where no answer comes that fast.
     */
    static HotelSearchResultActivity search(HomeTabsActivity home) throws Exception {
        List<Runnable> held = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        home.findViewById(R.id.btn_searchhotels).performClick();
        HotelSearchResultActivity result = next(home, HotelSearchResultActivity.class);
        ShadowPausedAsyncTask.overrideExecutor(null);
        held.forEach(AsyncTask.THREAD_POOL_EXECUTOR::execute);
        TestSupport.idleUntil(() -> text(result, R.id.txt_hotelresult_count).length() > 0
                || result.findViewById(R.id.layout_error).getVisibility() == View.VISIBLE, 30_000);
        StartApp.idle(700);
        return result;
    }

    /** Chooses the currency in Home's drawer, as "CODE - Name" in the currency list. */
    static void chooseCurrency(HomeTabsActivity home, String code) {
        ((NavigationView) home.findViewById(R.id.nav_home_view)).getMenu().performIdentifierAction(R.id.nav_account_setting_currency, 0);
        StartApp.idle(400);
        CurrencyActivity currencies = next(home, CurrencyActivity.class);
        RecyclerView rows = currencies.findViewById(R.id.recyvw_airlinesprogramsearch);
        for (int i = 0; !currencies.isFinishing(); i++) {
            rows.scrollToPosition(i);
            StartApp.idle(50);
            View row = rows.findViewHolderForAdapterPosition(i).itemView;
            if (((TextView) row.findViewById(R.id.txt_dialoglistview)).getText().toString().startsWith(code + " ")) row.performClick();
        }
        answer(currencies, home);
    }

    /** A finger put down and lifted at a point of the view. */
    static void tap(View view, Point at) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at.x, at.y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, at.x, at.y, 0));
    }

    /** Scrolls the list to the row and taps it. */
    static void tapRow(RecyclerView list, int position) {
        list.scrollToPosition(position);
        StartApp.idle(50);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        StartApp.idle(800);
    }

    /** The texts of one view of each row of a list, in order, joined by ", ". */
    static String column(RecyclerView list, int id) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            StartApp.idle(50);
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(i);
            out.append(i == 0 ? "" : ", ").append(row == null ? "" : ((TextView) row.itemView.findViewById(id)).getText());
        }
        list.scrollToPosition(0);
        StartApp.idle(50);
        return out.toString();
    }

    /** Waits until the list shows these texts (the app filters and sorts on another thread). */
    static void awaitColumn(RecyclerView list, int id, String expected) throws InterruptedException {
        TestSupport.idleUntil(() -> column(list, id).equals(expected), 10_000);
        assertEquals(expected, column(list, id));
    }

    /** Taps the day's cell in the calendar's month. */
    static void tapDay(CalendarPickerView calendar, Date date) {
        String month = new SimpleDateFormat("MMMM yyyy").format(date);
        String dayOfMonth = new SimpleDateFormat("d").format(date);
        for (int i = 0; i < calendar.getAdapter().getCount(); i++) {
            ViewGroup monthView = (ViewGroup) calendar.getAdapter().getView(i, null, calendar);
            if (!((TextView) monthView.getChildAt(0)).getText().toString().equals(month)) continue;
            for (int w = 1; w < monthView.getChildCount(); w++) {
                ViewGroup week = (ViewGroup) monthView.getChildAt(w);
                for (int d = 0; d < week.getChildCount(); d++) {
                    TextView cell = (TextView) week.getChildAt(d);
                    if (cell.getText().toString().equals(dayOfMonth)) {
                        cell.performClick();
                        return;
                    }
                }
            }
        }
        throw new AssertionError("no cell for " + date);
    }
}
