/*
 * Stand-in for the designtool calendar picker (not served here; it keeps the obfuscated names the
 * app uses): a list of months between two dates, whose days can be selected one at a time
 * (SINGLE), several (MULTIPLE) or as a range of two ends (RANGE). Only days from the first date up
 * to, not including, the last date can be selected. A tap on a day tells the listener.
 */
package com.designtool.timessquare;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CalendarPickerView extends ListView {

    /** The selection mode. */
    public enum j { SINGLE, MULTIPLE, RANGE }

    /** Hears the days that a tap selects (a) or unselects (b). */
    public interface h {
        void a(Date date);

        void b(Date date);
    }

    private final List<Calendar> months = new ArrayList<>();
    private final List<Date> selectedDays = new ArrayList<>();
    private final MonthAdapter monthAdapter = new MonthAdapter();
    private Date firstDay;
    private Date endDate;
    private j mode = j.SINGLE;
    private c dayViewMaker = new c();
    private h listener;

    public CalendarPickerView(Context context) {
        super(context);
        setAdapter(monthAdapter);
    }

    public CalendarPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAdapter(monthAdapter);
    }

    /** Shows the months from minDate to maxDate (exclusive) and clears the selection. */
    public Initializer a(Date minDate, Date maxDate) {
        firstDay = midnight(minDate);
        endDate = maxDate;
        mode = j.SINGLE;
        selectedDays.clear();
        months.clear();
        Calendar month = Calendar.getInstance();
        month.setTime(firstDay);
        month.set(Calendar.DAY_OF_MONTH, 1);
        while (month.getTime().before(endDate)) {
            months.add((Calendar) month.clone());
            month.add(Calendar.MONTH, 1);
        }
        monthAdapter.notifyDataSetChanged();
        return new Initializer();
    }

    /** Selects the day as a tap would, without telling the listener; returns whether it is selected. */
    public boolean a(Date date) {
        boolean selected = select(date);
        monthAdapter.notifyDataSetChanged();
        return selected;
    }

    public void setCustomDayView(c dayViewMaker) {
        this.dayViewMaker = dayViewMaker;
        monthAdapter.notifyDataSetChanged();
    }

    /** No cell decorators are drawn by this calendar. */
    public void setDecorators(List<?> decorators) {
    }

    public void setOnDateSelectedListener(h listener) {
        this.listener = listener;
    }

    /** Set-up returned by a(min, max). */
    public class Initializer {

        public Initializer a(j selectionMode) {
            mode = selectionMode;
            return this;
        }

        /** Selects the day, if it is given and selectable. */
        public Initializer a(Date selectedDate) {
            return a(Collections.singletonList(selectedDate));
        }

        /** Selects the days that are given and selectable, and scrolls to the first. */
        public Initializer a(Collection<Date> selectedDates) {
            for (Date date : selectedDates) {
                if (date != null) {
                    select(date);
                }
            }
            monthAdapter.notifyDataSetChanged();
            if (!selectedDays.isEmpty()) {
                setSelection(monthIndex(selectedDays.get(0)));
            }
            return this;
        }
    }

    private boolean isSelectable(Date day) {
        return firstDay != null && !day.before(firstDay) && day.before(endDate);
    }

    private boolean isSelected(Date day) {
        if (mode == j.RANGE && selectedDays.size() > 1) {
            return !day.before(selectedDays.get(0)) && !day.after(selectedDays.get(selectedDays.size() - 1));
        }
        return selectedDays.contains(day);
    }

    /** Applies the selection mode to the day; returns whether the day ends up selected. */
    private boolean select(Date date) {
        Date day = midnight(date);
        if (!isSelectable(day)) {
            return false;
        }
        if (mode == j.SINGLE) {
            selectedDays.clear();
        } else if (mode == j.MULTIPLE && selectedDays.remove(day)) {
            return false;
        } else if (mode == j.RANGE && (selectedDays.size() > 1
                || selectedDays.size() == 1 && day.before(selectedDays.get(0)))) {
            // A third tap, or a tap before the start, begins a new range.
            selectedDays.clear();
        }
        if (!selectedDays.contains(day)) {
            selectedDays.add(day);
            Collections.sort(selectedDays);
        }
        return true;
    }

    private void onDayTapped(Date day) {
        boolean selected = select(day);
        monthAdapter.notifyDataSetChanged();
        if (listener != null) {
            if (selected) {
                listener.a(day);
            } else {
                listener.b(day);
            }
        }
    }

    private int monthIndex(Date day) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(day);
        for (int i = 0; i < months.size(); i++) {
            if (months.get(i).get(Calendar.YEAR) == calendar.get(Calendar.YEAR)
                    && months.get(i).get(Calendar.MONTH) == calendar.get(Calendar.MONTH)) {
                return i;
            }
        }
        return 0;
    }

    private static Date midnight(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /** One list row per month: its title, then its weeks of day cells. */
    private class MonthAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return months.size();
        }

        @Override
        public Object getItem(int position) {
            return months.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Context context = parent.getContext();
            LinearLayout monthView = new LinearLayout(context);
            monthView.setOrientation(LinearLayout.VERTICAL);
            TextView title = new TextView(context);
            title.setGravity(Gravity.CENTER);
            title.setText(new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(months.get(position).getTime()));
            monthView.addView(title);

            Calendar day = (Calendar) months.get(position).clone();
            int month = day.get(Calendar.MONTH);
            day.add(Calendar.DAY_OF_MONTH, -((day.get(Calendar.DAY_OF_WEEK) - day.getFirstDayOfWeek() + 7) % 7));
            do {
                LinearLayout week = new LinearLayout(context);
                for (int i = 0; i < 7; i++) {
                    TextView cell = dayViewMaker.makeCellView(context);
                    if (day.get(Calendar.MONTH) == month) {
                        final Date date = day.getTime();
                        cell.setText(String.valueOf(day.get(Calendar.DAY_OF_MONTH)));
                        cell.setEnabled(isSelectable(date));
                        cell.setSelected(isSelected(date));
                        if (isSelectable(date)) {
                            cell.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    onDayTapped(date);
                                }
                            });
                        }
                    }
                    week.addView(cell, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
                    day.add(Calendar.DAY_OF_MONTH, 1);
                }
                monthView.addView(week);
            } while (day.get(Calendar.MONTH) == month);
            return monthView;
        }
    }
}
