/*
 * Shows a calendar picker for one onward date, preselected from the launching intent, and hands
 * the chosen date back as the activity result. onCreate inflates the layout and calls setupViews,
 * which wires the toolbar, hides the tab strip and then reads the intent. readIntent must run
 * after calendarView is looked up, because setupCalendar configures that view. The date reaches
 * the caller through a(Date), which writes it onto the same intent the activity was started with
 * and then closes the screen.
 */
package com.elvirel.Activity.Calender;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.elvirel.R;
import com.elvirel.Util.Common.CommonUtils.JourneyType;
import com.designtool.timessquare.CalendarPickerView;
import com.designtool.timessquare.c;

import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

public class CalenderOnwardActivity extends AppCompatActivity implements CalendarPickerView.h {

    /**
     * Looked up in setupViews before readIntent runs; null until then.
     */
    private CalendarPickerView calendarView;
    /**
     * Journey type from the FlightsType extra; the only value tested here is DEFAULT.
     */
    private JourneyType flightsType;

    /**
     * This method initialise all views.
     */
    private void setupViews() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(getResources().getString(R.string.calender_title1));
        calendarView = (CalendarPickerView) findViewById(R.id.calendar_view);
        hideTabs();
        readIntent();
    }

    /**
     * This method reads intent data.
     */
    private void readIntent() {
        Intent i = getIntent();
        if (i != null) {
            // Both extras are cast directly, so a missing OnwardDate key gives null, which is
            // passed unchanged to setupCalendar as the preselection.
            Date onwardDate = (Date) i.getExtras().get("OnwardDate");
            this.flightsType = (JourneyType) i.getExtras().get("FlightsType");
            setupCalendar(onwardDate);
            if (this.flightsType == JourneyType.DEFAULT) {
                findViewById(R.id.li_calendertabs).setVisibility(View.GONE);
            }
        }
    }

    /**
     * This method hide header tabs.
     */
    private void hideTabs() {
        findViewById(R.id.li_calendertabs).setVisibility(View.GONE);
    }

    /**
     * This method initialise and setup calendar.
     *
     * @param onwardDate initially selected date
     */
    private void setupCalendar(Date onwardDate) {
        Calendar thisMonth = Calendar.getInstance();
        // The upper bound is exactly one calendar year after the current moment; the lower bound
        // passed below is the current moment itself.
        thisMonth.add(Calendar.YEAR, 1);
        calendarView.setCustomDayView(new c());
        calendarView.setDecorators(Collections.emptyList());
        // Chained setup on the picker: first the two bounds, then the SINGLE constant, then
        // onwardDate; the listener is registered only after this chain.
        calendarView.a(new Date(), thisMonth.getTime()).a(CalendarPickerView.j.SINGLE).a(onwardDate);
        calendarView.setOnDateSelectedListener(this);
    }

    @Override
    public void a(Date date) {
        Intent i = getIntent();
        // The launching intent is reused, so its other extras, such as FlightsType, go back to the
        // caller as they arrived, with only OnwardDate overwritten.
        i.putExtra("OnwardDate", date);
        setResult(RESULT_OK, i);
        // The result must be set before onBackPressed, because that call finishes the activity.
        onBackPressed();
    }

    @Override
    public void b(Date date) {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calender);
        setupViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow, enabled in setupViews, is handled the same way as the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

}
