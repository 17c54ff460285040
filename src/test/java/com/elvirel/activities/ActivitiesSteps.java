package com.elvirel.activities;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.elvirel.Activity.Activities.ActivitiesSearchActivity;
import com.elvirel.Activity.Home.HomeTabsActivity;
import com.elvirel.R;
import com.elvirel.StartApp;
import com.elvirel.TestSupport;
import com.elvirel.Util.Common.AppPreferences;
import com.elvirel.Util.Common.ElvirelApplication;
import com.elvirel.activities.search.ActivitiesSearchFragment;
import com.elvirel.backend.BackendServer;
import com.designtool.timessquare.CalendarPickerView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** Steps of the activities screens as a person takes them, from Home's Activities tab. */
final class ActivitiesSteps {

    private static final List<ActivityController<?>> opened = new ArrayList<>();

    private ActivitiesSteps() {
    }

    static AppPreferences prefs() {
        return ((ElvirelApplication) RuntimeEnvironment.getApplication()).getPreferences();
    }

    /** Splash and Home (logged in as the traveller when asked: the splash logs the saved user in), then the Activities tab. */
    static HomeTabsActivity openTab(boolean login) throws InterruptedException {
        BackendServer.startDefault().reset();
        opened.clear();
        TestSupport.recordServed();
        if (login) {
            prefs().setUserLoggedIn(true);
            prefs().setUserName("traveller@mail.example");
            prefs().setUserPassword("secret123");
        }
        HomeTabsActivity home = StartApp.launchHome();
        ((TabLayout) home.findViewById(R.id.tab_hometabs_layout)).getTabAt(2).select();
        RecyclerView list = tab(home).findViewById(R.id.Recycle_activities);
        TestSupport.idleUntil(() -> list.getAdapter() != null && list.getChildCount() > 0, 10_000);
        return home;
    }

    /** The Activities tab's view. */
    static View tab(HomeTabsActivity home) {
        for (Fragment fragment : home.getSupportFragmentManager().getFragments())
            if (fragment instanceof ActivitiesSearchFragment) return fragment.getView();
        throw new AssertionError("no Activities tab");
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /** The screen that {@code from} started last, shown from its intent and kept for closeAll(). */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        ActivityController<T> screen = TestSupport.showing(type, TestSupport.started(from, type));
        opened.add(screen);
        return screen.get();
    }

    /** Destroys the screens next() showed, as Android does once they are left (the details screen stops its photo timer). */
    static void closeAll() {
        for (ActivityController<?> screen : opened) screen.pause().stop().destroy();
        opened.clear();
    }

    /** Types into a picker of the tab (Anywhere or Anything) and taps the only row left. */
    static void pick(HomeTabsActivity home, int field, String typed, String row) throws InterruptedException {
        tab(home).findViewById(field).performClick();
        ActivitiesSearchActivity picker = next(home, ActivitiesSearchActivity.class);
        RecyclerView list = picker.findViewById(R.id.Recycle_activities_search);
        ((EditText) picker.findViewById(R.id.edt_activities_search)).setText(typed);
        TestSupport.idleUntil(() -> list.getAdapter().getItemCount() == 1 && list.getChildCount() == 1, 10_000);
        assertEquals(row, text(list.getChildAt(0), R.id.txt_dialoglistview));
        list.getChildAt(0).performClick();
        TestSupport.answer(picker, home);
    }

    /** The titles of the cards a list holds, scrolled through to the end (which loads the pages that follow). */
    static String titles(RecyclerView list) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            StartApp.idle(50);
            out.append(i == 0 ? "" : ", ").append(text(list.findViewHolderForAdapterPosition(i).itemView, R.id.txt_list_activities_title));
        }
        return out.toString();
    }

    /** Taps the day in the calendar's month view, as a person does. */
    static void tapDay(CalendarPickerView calendar, Date date) {
        String month = new SimpleDateFormat("MMMM yyyy").format(date);
        String day = new SimpleDateFormat("d").format(date);
        for (int i = 0; i < calendar.getAdapter().getCount(); i++) {
            ViewGroup monthView = (ViewGroup) calendar.getAdapter().getView(i, null, calendar);
            if (!((TextView) monthView.getChildAt(0)).getText().toString().equals(month)) continue;
            for (int w = 1; w < monthView.getChildCount(); w++) {
                View cell = TestSupport.withText(monthView.getChildAt(w), day);
                if (cell != null) {
                    cell.performClick();
                    return;
                }
            }
        }
        throw new AssertionError("no day " + date);
    }
}
