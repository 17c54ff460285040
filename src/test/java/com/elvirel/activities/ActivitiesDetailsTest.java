/*
 * Drives the details screen of the first suggested activity under Robolectric, from Home's
 * Activities tab through each screen it opens. openDolphinCruise taps the first card and waits for
 * the book button. openTravellers opens the traveller picker. Every screen the tests reach comes
 * from ActivitiesSteps.next, and the @After method tears those screens down. A child screen's
 * result is handed back with TestSupport.answer before the details screen is read again, so each
 * assertion checks what the details screen shows after that result.
 */
package com.elvirel.activities;

import static com.elvirel.TestSupport.answer;
import static com.elvirel.activities.ActivitiesSteps.next;
import static com.elvirel.activities.ActivitiesSteps.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.elvirel.Activity.Activities.ActivitiesDetailsActivity;
import com.elvirel.Activity.Calender.CalenderOnwardActivity;
import com.elvirel.Activity.Common.GalleryDetailsActivity;
import com.elvirel.Activity.Common.MapDirectionActivity;
import com.elvirel.Activity.Home.HomeTabsActivity;
import com.elvirel.Activity.Passenger.Activities.ActivitiesPassengerActivity;
import com.elvirel.R;
import com.elvirel.TestSupport;
import com.elvirel.Util.Common.CommonUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Calendar;

/** One activity's details: photos, place, options, date, travellers and the price to book at. */
@RunWith(RobolectricTestRunner.class)
public class ActivitiesDetailsTest {

    /** The Activities tab, then a tap on the first card of the first category (the dolphin cruise), its options loaded. */
    static ActivitiesDetailsActivity openDolphinCruise(HomeTabsActivity home) throws InterruptedException {
        // The categories list has one row per category, each holding its own horizontal card list;
        // child 0 of both is the first category's first card, so both lists must already be laid
        // out when this runs.
        RecyclerView categories = ActivitiesSteps.tab(home).findViewById(R.id.Recycle_activities);
        ((RecyclerView) categories.getChildAt(0).findViewById(R.id.Recycle_activities_list)).getChildAt(0)
                .findViewById(R.id.cardview_list_activities).performClick();
        ActivitiesDetailsActivity details = next(home, ActivitiesDetailsActivity.class);
        // Waits up to 10 seconds for the book button to show, taken as the sign that the options
        // have loaded; reading the option name or price earlier could find empty fields.
        TestSupport.idleUntil(() -> details.findViewById(R.id.rl_btn_book_activity).getVisibility() == View.VISIBLE, 10_000);
        return details;
    }

    private static ActivitiesPassengerActivity openTravellers(ActivitiesDetailsActivity details) {
        details.findViewById(R.id.rl_traveller_adult).performClick();
        // next picks up the screen this tap started and records it, so that closeAll destroys it
        // after the test.
        return next(details, ActivitiesPassengerActivity.class);
    }

    @After
    public void close() {
        // Pauses, stops and destroys each screen opened through next, so no screen from one test
        // stays alive into the next.
        ActivitiesSteps.closeAll();
    }

    @Test
    public void detailsShowPhotosPlaceOptionsDateTravellersAndPrice() throws Exception {
        ActivitiesDetailsActivity details = openDolphinCruise(ActivitiesSteps.openTab(false));
        assertEquals("Dolphin watching cruise", text(details, R.id.txt_activities_details_title));
        assertEquals("Goa, India", text(details, R.id.txt_activities_details_address));
        // Joins the first option's name, duration, adult price and child price with slashes, so
        // all four are compared in one assertion.
        assertEquals("Morning cruise / 2 Hours / ₹1,200 / ₹700", text(details, R.id.txt_activity_modality_name) + " / "
                + text(details, R.id.txt_activity_modality_days) + " / " + text(details, R.id.txt_activity_modality_adult_price)
                + " / " + text(details, R.id.txt_activity_modality_child_price));
        // One adult and no child are chosen at first, so the booking price equals the first
        // option's adult price, ₹1,200.
        assertEquals("BOOK AT ₹1,200 ONLY", text(details, R.id.btn_book_activity));

        ViewPager photos = details.findViewById(R.id.viewPager_activities);
        // The photos arrive after the screen opens, so the test waits for the pager's three pages
        // before tapping the first one.
        TestSupport.idleUntil(() -> photos.getAdapter().getCount() == 3, 10_000);
        assertEquals(3, photos.getAdapter().getCount());
        photos.getChildAt(0).findViewById(R.id.img_viewpager).performClick();
        GalleryDetailsActivity gallery = next(details, GalleryDetailsActivity.class);
        assertEquals(3, ((ViewPager) gallery.findViewById(R.id.viewPager_gallerydetails)).getAdapter().getCount());

        // The map is looked up through getFragmentManager, the framework fragment manager, rather
        // than the support one.
        View map = details.getFragmentManager().findFragmentById(R.id.google_map).getView();
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart, make a tap that reaches the map's view
        // through its touch handling instead of performClick.
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        MapDirectionActivity place = next(details, MapDirectionActivity.class);
        assertEquals("Dolphin watching cruise / Goa, India", place.getTitle() + " / " + text(place, R.id.txt_mapdirection_address));

        details.findViewById(R.id.txt_activities_details_option).performClick();
        // The options appear in the dialog shown last; its list has one row per option, two for
        // this activity.
        ViewGroup options = ShadowDialog.getLatestDialog().findViewById(R.id.li_dialogoptions_list);
        assertEquals(2, options.getChildCount());
        // Tapping the second row selects the Sunset cruise; the name and the book button switch to
        // it, ₹1,500 for one adult.
        options.getChildAt(1).findViewById(R.id.rl_activity_modality_item).performClick();
        assertEquals("Sunset cruise", text(details, R.id.txt_activity_modality_name));
        assertEquals("BOOK AT ₹1,500 ONLY", text(details, R.id.btn_book_activity));

        Calendar day = Calendar.getInstance();
        // A day ten days from today, so the test does not depend on the date it runs.
        day.add(Calendar.DAY_OF_MONTH, 10);
        details.findViewById(R.id.rl_calender1).performClick();
        CalenderOnwardActivity calendar = next(details, CalenderOnwardActivity.class);
        ActivitiesSteps.tapDay(calendar.findViewById(R.id.calendar_view), day.getTime());
        // Hands the calendar's result back to the details screen, which then fills both date
        // fields.
        answer(calendar, details);
        // The expected text comes from the app's own CommonUtils formatting, so the check follows
        // that format.
        assertEquals(CommonUtils.toCalendar(day.getTime()).getMonthDate(), text(details, R.id.txt_calender_date1));
        // a two-hour cruise ends on the day it starts
        assertEquals(CommonUtils.toCalendar(day.getTime()).getMonthDate(), text(details, R.id.txt_calender_date2));

        ActivitiesPassengerActivity travellers = openTravellers(details);
        // plus1 raises the adults from 1 to 2, and plus2 raises the children from 0 to 1.
        travellers.findViewById(R.id.img_numberpicker_plus1).performClick();
        travellers.findViewById(R.id.img_numberpicker_plus2).performClick();
        travellers.findViewById(R.id.btn_activities_passenger_ok).performClick();
        answer(travellers, details);
        assertEquals("2 / 1", text(details, R.id.txt_traveller_adult_count) + " / " + text(details, R.id.txt_traveller_child_count));
        // Two adults at ₹1,500 make ₹3,000, so the one child adds ₹900 under the sunset option,
        // giving ₹3,900.
        assertEquals("BOOK AT ₹3,900 ONLY", text(details, R.id.btn_book_activity));
    }

    /** At least one adult; a child's age stays within the option's band (3 to 11 for the cruise). */
    @Test
    public void travellersStayWithinTheBounds() throws Exception {
        ActivitiesDetailsActivity details = openDolphinCruise(ActivitiesSteps.openTab(false));
        ActivitiesPassengerActivity travellers = openTravellers(details);
        assertEquals("3 to 11 years old", text(travellers, R.id.txt_numberpicker_child_label));
        // Adults start at one, and minus leaves them at one.
        travellers.findViewById(R.id.img_numberpicker_minus1).performClick();
        assertEquals("1", text(travellers, R.id.txt_numberpicker_adults));

        // Adding a child shows an age row that starts at the lowest age of the band, 3.
        travellers.findViewById(R.id.img_numberpicker_plus2).performClick();
        View age = travellers.findViewById(R.id.li_passenger_child_age);
        assertEquals("3", text(age, R.id.txt_list_numberpicker_age));
        age.findViewById(R.id.img_list_numberpicker_minus).performClick();
        assertEquals("3", text(age, R.id.txt_list_numberpicker_age));
        // Nine taps would take 3 to 12; the age stops at 11, so the last tap has no effect.
        for (int i = 0; i < 9; i++) age.findViewById(R.id.img_list_numberpicker_plus).performClick();
        assertEquals("11", text(age, R.id.txt_list_numberpicker_age));

        travellers.findViewById(R.id.btn_activities_passenger_ok).performClick();
        // The result intent carries the ages under ChildAge. Arrays.copyOf pads with zeros, so the
        // check also passes when the array holds only the one age.
        int[] ages = shadowOf(travellers).getResultIntent().getIntArrayExtra("ChildAge");
        assertArrayEquals(new int[]{11, 0}, Arrays.copyOf(ages, 2));
        answer(travellers, details);
        // One adult at ₹1,200 plus one child at ₹700 gives ₹1,900, the morning cruise's prices.
        assertEquals("BOOK AT ₹1,900 ONLY", text(details, R.id.btn_book_activity));
    }
}
