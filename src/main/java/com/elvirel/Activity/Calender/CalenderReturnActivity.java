/*
 * Lets the user pick a pair of dates, such as onward and return or check-in and check-out, on a
 * one-year calendar, and returns both dates to the caller. readIntent loads the preselected dates
 * and the journey type. After that, flightType drives the flow: selectTab sets it to ONWARD or
 * RETURN, whether from the intent or from a tab tap. A pick on the onward tab is kept in
 * onwardDate and moves to the return tab. A pick on the return tab rebuilds the range and sends
 * both dates back in order, so onwardDate is the state linking the two steps.
 */
package com.elvirel.Activity.Calender;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.elvirel.R;
import com.elvirel.Util.Common.CommonUtils.JourneyType;
import com.designtool.timessquare.CalendarPickerView;
import com.designtool.timessquare.c;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class CalenderReturnActivity extends AppCompatActivity implements View.OnClickListener, CalendarPickerView.h {

    private TextView onwardsText, returnText;
    private CalendarPickerView calendarView;
    /**
     * After readIntent, CHECK_IN and DEFAULT have been replaced by ONWARD and CHECK_OUT by RETURN;
     * a(Date) acts only on those two values.
     */
    private JourneyType flightType;
    /**
     * Start of the range: set from the intent, replaced by each pick on the onward tab, and read
     * when a return pick completes the range.
     */
    private Date onwardDate;

    /**
     * This method initialise all views.
     */
    private void setupViews() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(getResources().getString(R.string.calender_title2));
        onwardsText = (TextView) findViewById(R.id.txt_calender_onwards);
        returnText = (TextView) findViewById(R.id.txt_calender_return);
        calendarView = (CalendarPickerView) findViewById(R.id.calendar_view);
        onwardsText.setOnClickListener(this);
        returnText.setOnClickListener(this);
        // readIntent runs last because selectTab and setupCalendar use the views looked up above.
        readIntent();
    }

    /**
     * This method selects onward or return date option.
     *
     * @param journeyType 0 for the onward tab, 1 for the return tab
     */
    private void selectTab(int journeyType) {
        // Pressed state, selected state and the two color values are swapped between the labels so
        // exactly one tab looks active; any value other than 0 or 1 leaves the views and
        // flightType untouched.
        switch (journeyType) {
            case 0:
                onwardsText.setPressed(true);
                onwardsText.setSelected(true);
                returnText.setPressed(false);
                returnText.setSelected(false);
                onwardsText.setTextColor(Color.parseColor("#FFFFFF"));
                returnText.setTextColor(Color.parseColor("#FFDF7885"));
                this.flightType = JourneyType.ONWARD;
                break;
            case 1:
                onwardsText.setPressed(false);
                onwardsText.setSelected(false);
                returnText.setPressed(true);
                returnText.setSelected(true);
                onwardsText.setTextColor(Color.parseColor("#FFDF7885"));
                returnText.setTextColor(Color.parseColor("#FFFFFF"));
                this.flightType = JourneyType.RETURN;
                break;
            default:
                break;
        }
    }

    /**
     * This method reads intent data.
     */
    private void readIntent() {
        Intent i = getIntent();
        if (i != null) {
            this.onwardDate = (Date) i.getExtras().get("OnwardDate");
            Date returnDate = (Date) i.getExtras().get("ReturnDate");
            this.flightType = (JourneyType) i.getExtras().get("FlightsType");
            setupCalendar(returnDate);
            if (this.flightType == JourneyType.ONWARD) {
                selectTab(0);
            } else if (this.flightType == JourneyType.RETURN) {
                selectTab(1);
            } else if (this.flightType == JourneyType.CHECK_IN) {
                // Check-in and check-out reuse the onward and return flow with only the labels
                // renamed; selectTab sets flightType to ONWARD here.
                selectTab(0);
                onwardsText.setText("CHECK-IN");
                returnText.setText("CHECK-OUT");
            } else if (this.flightType == JourneyType.CHECK_OUT) {
                selectTab(1);
                onwardsText.setText("CHECK-IN");
                returnText.setText("CHECK-OUT");
            } else if (this.flightType == JourneyType.DEFAULT) {
                selectTab(0);
                onwardsText.setText("START");
                returnText.setText("END");
            }
        }
    }

    /**
     * This method initialise and setup calendar.
     *
     * @param returnDate end of the initially selected range
     */
    private void setupCalendar(Date returnDate) {
        // Onward date first, then return date; either entry is null if its extra is missing.
        List<Date> selectedDates = new ArrayList<Date>();
        selectedDates.add(onwardDate);
        selectedDates.add(returnDate);
        Calendar thisMonth = Calendar.getInstance();
        thisMonth.add(Calendar.YEAR, 1);
        calendarView.setCustomDayView(new c());
        calendarView.setDecorators(Collections.emptyList());
        // Same one-year bounds as the single-date screen, but with the RANGE constant and both
        // dates preselected.
        calendarView.a(new Date(), thisMonth.getTime()).a(CalendarPickerView.j.RANGE).a(selectedDates);
        calendarView.setOnDateSelectedListener(this);
    }

    @Override
    public void a(final Date date) {
        // runOnUiThread runs the block at once when already on the UI thread and queues it
        // otherwise; the block updates the tab views and the calendar.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (flightType == JourneyType.ONWARD) {
                    // First pick: remember it as the range start and switch to the return tab, so
                    // the next pick completes the range.
                    onwardDate = date;
                    selectTab(1);
                    calendarView.a(date);
                } else if (flightType == JourneyType.RETURN) {
                    List<Date> selectedDates = new ArrayList<Date>();
                    selectedDates.add(onwardDate);
                    selectedDates.add(date);
                    Calendar thisMonth = Calendar.getInstance();
                    thisMonth.add(Calendar.YEAR, 1);
                    // Rebuilds the picker with the new pair so the whole range is shown before the
                    // screen closes.
                    calendarView.a(new Date(), thisMonth.getTime()).a(CalendarPickerView.j.RANGE).a(selectedDates);
                    Intent i = getIntent();
                    // The earlier of the two dates is returned as the onward date
                    if (date.equals(onwardDate) || onwardDate.before(date)) {
                        i.putExtra("OnwardDate", onwardDate);
                        i.putExtra("ReturnDate", date);
                    } else if (date.equals(onwardDate) || onwardDate.after(date)) {
                        i.putExtra("OnwardDate", date);
                        i.putExtra("ReturnDate", onwardDate);
                    }
                    // The launching intent is reused, so FlightsType returns exactly as it arrived
                    // while both date extras are overwritten.
                    setResult(RESULT_OK, i);
                    onBackPressed();
                }
            }
        });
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
    public void onClick(View v) {
        // A tab tap only changes which date the next pick sets; the calendar selection itself is
        // left as it is.
        switch (v.getId()) {
            case R.id.txt_calender_onwards:
                selectTab(0);
                break;
            case R.id.txt_calender_return:
                selectTab(1);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calender);
        setupViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow behaves like the back key, including the exit animation.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

}
