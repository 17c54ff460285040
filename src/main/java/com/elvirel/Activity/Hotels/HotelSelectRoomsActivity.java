/*
 * Lets the user pick hotel rates in one of two modes: a bundled rate covering the whole booking,
 * or a separate rate for each room chosen through a strip of room tabs. On creation, the intent
 * extras supply the rate lists and room array, two HotelRoomsAdapter instances are built on them,
 * and selectTab attaches the adapter for the opening mode. The field selectedTab is shared state
 * that every click, tab and booking handler branches on. Both adapters write totals into the same
 * price and tax views. A tap on the total-price row shows cancellation terms, and the book button
 * forwards the chosen rate keys to HotelsItineraryActivity, finishing this screen when that
 * returns success.
 */
package com.elvirel.Activity.Hotels;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvirel.Activity.Book.Hotels.HotelsItineraryActivity;
import com.elvirel.hotel.result.HotelRoomsAdapter;
import com.elvirel.listeners.ItemClickSupport;
import com.elvirel.Model.Calender.Calender;
import com.elvirel.Model.Hotels.ResponseHotelDetails.CancellationPolicy;
import com.elvirel.Model.Hotels.ResponseHotelDetails.IndividualRoom;
import com.elvirel.Model.Hotels.ResponseHotelDetails.NonBundledRates;
import com.elvirel.Model.Hotels.ResponseHotelDetails.RateType;
import com.elvirel.R;
import com.elvirel.Util.Common.ElvirelApplication;
import com.elvirel.Util.Common.AppPreferences;
import com.elvirel.Util.Common.CommonUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Receives room-tab changes from the TabLayout, clicks on the two mode tabs, the book button and
 * the total-price row, and row clicks in the list.
 */
public class HotelSelectRoomsActivity extends AppCompatActivity implements TabLayout.OnTabSelectedListener, View.OnClickListener, ItemClickSupport.OnItemClickListener {

    private RecyclerView recyclerView;
    private HotelRoomsAdapter bundledRatesAdapter, roomsAdapter;
    /**
     * Static, so it belongs to the class rather than to one screen. Entry i holds the rate list
     * for room i, so it must line up with the individual rooms array used by roomsAdapter.
     */
    public static List<NonBundledRates> nonBundledRates;
    private AppPreferences appData;
    // 1 = bundled rates tab, 2 = per-room rates tab
    private int selectedTab = 1;
    /**
     * Overwritten from intent extras, where getStringExtra gives null for a missing key. CheckIn
     * and CheckOut are also parsed as ISO dates to count nights in a stay.
     */
    private String hotelCode = "", Address = "", ImgUrl = "", searchId = "", CheckIn = "", CheckOut = "";

    /**
     * Shifts by whole calendar days through a default-zone Calendar and returns a new Date. For
     * example, -1 applied to the 15th gives the 14th at the same time of day, and 0 gives an equal
     * copy.
     */
    private Date addDays(Date d, int days) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(d);
        cal.add(Calendar.DATE, days);
        return cal.getTime();
    }

    /**
     * Order matters here: appData and recyclerView must be set before readIntentExtras, which
     * passes appData to both adapters and attaches one to the list. Any exception is only printed,
     * leaving the screen partly set up.
     */
    private void initViews() {
        try {
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            setTitle("Select Rooms");

            appData = ((ElvirelApplication) getApplication()).getPreferences();
            recyclerView = (RecyclerView) findViewById(R.id.Recycle_hotelrooms);

            findViewById(R.id.txt_hotelslectrooms_tab1).setOnClickListener(this);
            findViewById(R.id.txt_hotelslectrooms_tab2).setOnClickListener(this);
            findViewById(R.id.btn_hotelslectrooms_book).setOnClickListener(this);
            findViewById(R.id.li_hotelslectrooms_totalprice).setOnClickListener(this);

            // Row clicks are routed to onItemClick here rather than handled inside the adapters.
            ItemClickSupport.addTo(recyclerView).setOnItemClickListener(this);

            LinearLayoutManager lLayout = new LinearLayoutManager(this);
            lLayout.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(lLayout);
            recyclerView.setItemAnimator(new DefaultItemAnimator());

            nonBundledRates = new ArrayList<NonBundledRates>();
            readIntentExtras();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Acts only when the tapped tab is not already selected, so a repeated tap does nothing. Tab 1
     * hides the room strip and shows bundled rates. Tab 2 reloads the rates for the current room
     * index.
     */
    private void selectTab(View view) {
        if (!view.isSelected() && view.getId() == R.id.txt_hotelslectrooms_tab1) {
            selectedTab = 1;
            view.setSelected(true);
            findViewById(R.id.txt_hotelslectrooms_tab2).setSelected(false);
            findViewById(R.id.tab_hotelslectrooms_roomstab).setVisibility(View.GONE);
            // Detaching first makes the list drop its current rows before the adapter is attached
            // again.
            recyclerView.setAdapter(null);
            recyclerView.setAdapter(bundledRatesAdapter);
            // Needed because both adapters write into the same total and tax views, which may
            // still show the other mode's figures.
            bundledRatesAdapter.updateTotals();
        } else if (!view.isSelected() && view.getId() == R.id.txt_hotelslectrooms_tab2) {
            selectedTab = 2;
            view.setSelected(true);
            findViewById(R.id.txt_hotelslectrooms_tab1).setSelected(false);

            // With a single room's rate list there is nothing to switch between, so the strip
            // stays hidden.
            if (nonBundledRates.size() > 1) {
                findViewById(R.id.tab_hotelslectrooms_roomstab).setVisibility(View.VISIBLE);
            }

            showRoomRates();
        }
    }

    /**
     * Inflates one text row with its arrow hidden and appends it. Only text exactly equal to "No
     * Cancellation Charges" is centred.
     */
    private void addInfoRow(LinearLayout mainlayout, String string) {
        RelativeLayout hotelQuestionLayout = (RelativeLayout) View.inflate(this, R.layout.list_item_activities_questions, null);
        hotelQuestionLayout.findViewById(R.id.img_activities_pay_arrowicon).setVisibility(View.GONE);
        TextView textview = hotelQuestionLayout.findViewById(R.id.txt_activities_pay_question);
        textview.setText(string);
        if (string.equals("No Cancellation Charges")) {
            textview.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        }

        mainlayout.addView(hotelQuestionLayout);
    }

    /**
     * Reads only the first details entry. With no details or no date, it shows "No Cancellation
     * Charges". Otherwise it may add a free-until row, then adds one charge row chosen by the
     * amount type, or the non-refundable message when the policy is flagged as under cancellation
     * or the charge date has passed.
     */
    private void addPolicyRow(CancellationPolicy policy, LinearLayout mainlayout) {
        String cancellationPolicy = "No Cancellation Charges";
        if (policy != null && policy.getDetailsCancellation() != null && policy.getDetailsCancellation().size() > 0) {

            String dateStr = policy.getDetailsCancellation().get(0).getDate();
            if (dateStr != null && !dateStr.isEmpty()) {
                Date uniqueDate = CommonUtils.parseIsoDate(dateStr);
                // Cancellation is free until the day before the first charge date
                Date date = addDays(uniqueDate, -1);
                // Both sides carry a time of day, so the free row appears only while that moment
                // is still now or ahead.
                if (date.equals(new Date()) || date.after(new Date())) {
                    Calender calendar = CommonUtils.toCalendar(date);
                    addInfoRow(mainlayout, "Until 23:59 PM on " + calendar.getMonthDate() + ", " + calendar.getYear() + " - Free");
                }
                if (!policy.getUnderCancellation() && !uniqueDate.before(new Date())) {
                    double percent = policy.getDetailsCancellation().get(0).getPercent();
                    double amount = policy.getDetailsCancellation().get(0).getAmount();
                    double nights = policy.getDetailsCancellation().get(0).getNights();
                    String amountType = policy.getAmountType();

                    Calender calendar = CommonUtils.toCalendar(uniqueDate);
                    // If an amount type is set but no branch matches, such as a zero value or an
                    // unknown type, the method returns early and adds no charge row for this
                    // policy.
                    if (amountType != null && !amountType.isEmpty()) {
                        if (percent > 0 && amountType.equals("percent")) {
                            // Rounds up to a whole percent before formatting; 12.3 becomes 13,
                            // shown as "13%".
                            double roundOffValue = Math.ceil(percent);
                            String percentString = new DecimalFormat("###.#").format(roundOffValue) + "%";
                            cancellationPolicy = "If you cancel after 00:00 AM on " +
                                    calendar.getMonthDate() + ", " + calendar.getYear() + ", out of " +
                                    percentString + " charges will apply.";

                        } else if (amount > 0 && amountType.equals("value")) {
                            // Formats the amount through CommonUtils.formatAmount and then
                            // prefixes the user's currency symbol.
                            String charge = CommonUtils.formatAmount(String.valueOf(amount));
                            charge = appData.getUserCurrencySymbol() + charge;
                            cancellationPolicy = "If you cancel after 00:00 AM on " +
                                    calendar.getMonthDate() + ", " + calendar.getYear() + ", there’ll be charges of " +
                                    charge;

                        } else if (nights > 0 && amountType.equals("nights")) {

                            Date checkinDate = CommonUtils.parseIsoDate(CheckIn);
                            Date checkoutDate = CommonUtils.parseIsoDate(CheckOut);
                            long difference = checkoutDate.getTime() - checkinDate.getTime();
                            // Rounded to whole days, so a daylight-saving hour does not drop one; a
                            // stay from the 10th to the 13th gives 3, shown as "3 Nights, ".
                            long timeMain = Math.round(difference / (double) TimeUnit.DAYS.toMillis(1));
                            String totalNight = timeMain > 1 ? timeMain + " Nights, " : timeMain + " Night, ";
                            // nights is a double, so it prints with a decimal; a three-night stay
                            // with one night charged reads "3 Nights, 1.0 Night".
                            totalNight = nights > 1 ? totalNight + nights + " Nights" : totalNight + nights + " Night";

                            cancellationPolicy = "If you cancel after 00:00 AM on " +
                                    calendar.getMonthDate() + ", " + calendar.getYear() + ", out of " +
                                    totalNight + " won’t be refundable";
                        } else return;
                    } else {
                        // Without an amount type, the value wording is used, even when the amount
                        // is zero.
                        String charge = CommonUtils.formatAmount(String.valueOf(amount));
                        charge = appData.getUserCurrencySymbol() + charge;
                        cancellationPolicy = "If you cancel after 00:00 AM on " +
                                calendar.getMonthDate() + ", " + calendar.getYear() + ", there’ll be charges of " +
                                charge;

                    }
                } else
                    cancellationPolicy = "This booking is non refundable. If you cancel, 100% charges will apply";
            }
        }
        // Reached on every path except the early return above.
        addInfoRow(mainlayout, cancellationPolicy);
    }

    /**
     * Per-room variant: adds a free-until row dated the day before the first entry's date, without
     * comparing against today. It then adds one charge row for each entry in list order, each
     * using that entry's own date and amount. A null or empty list gives "No Cancellation
     * Charges".
     */
    private void addCancellationRows(List<CancellationPolicy> cancellationPolicies, LinearLayout mainlayout, Date highestDate) {
        if (cancellationPolicies != null && cancellationPolicies.size() > 0) {

            String dateStr = cancellationPolicies.get(0).getDate();
            if (dateStr != null && !dateStr.isEmpty()) {
                Date uniqueDate = CommonUtils.parseIsoDate(dateStr);
                Date date = addDays(uniqueDate, -1);
                Calender calendar = CommonUtils.toCalendar(date);
                String ODate = calendar.getMonthDate() + ", " + calendar.getYear();
                addInfoRow(mainlayout, "Until 23:59 PM on " + ODate + " - Free");
            }

            for (int i = 0; i < cancellationPolicies.size(); i++) {
                String dateStr2 = cancellationPolicies.get(i).getDate();
                double amount = cancellationPolicies.get(i).getAmount();

                Date uniqueDate = CommonUtils.parseIsoDate(dateStr2);
                // An offset of 0 returns an equal copy of the parsed date.
                Date date = addDays(uniqueDate, 0);
                Calender calendar = CommonUtils.toCalendar(date);

                String charges = CommonUtils.formatAmount(String.valueOf(amount));
                charges = appData.getUserCurrencySymbol() + charges;
                String content = "If you cancel after 00:00 AM on " +
                        calendar.getMonthDate() + ", " + calendar.getYear() + ", there’ll be charges of " +
                        charges;
                addInfoRow(mainlayout, content);
            }

        } else {
            String content = "No Cancellation Charges";
            addInfoRow(mainlayout, content);
        }
    }

    /**
     * Adds one tab per room, numbered from 1, so three rooms give "Room 1" to "Room 3".
     * roomsAdapter is built with no bundled list, takes the room array, and shares the same total
     * and tax views.
     */
    private void setupRoomTabs(IndividualRoom[] individualRooms) {
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_hotelslectrooms_roomstab);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        tabLayout.setOnTabSelectedListener(this);

        for (int i = 0; i < individualRooms.length; i++) {
            tabLayout.addTab(tabLayout.newTab().setText("Room " + (i + 1)));
        }

        roomsAdapter = new HotelRoomsAdapter(this, null, individualRooms, appData,
                findViewById(R.id.txt_hotelslectrooms_totalprice), findViewById(R.id.txt_hotelslectrooms_totaltax));
    }

    /**
     * If the "RateTypes" extra is missing, rateType is null and the next line throws. The
     * exception is caught and printed, and no adapter is set. Per-room mode is offered only when
     * non-bundled rates exist and "SelectedRooms" is present; otherwise the mode tabs are hidden
     * and bundled rates are shown.
     */
    private void readIntentExtras() {
        try {
            Intent intent = getIntent();
            if (intent != null) {
                Address = intent.getStringExtra("Address");
                ImgUrl = intent.getStringExtra("ImageUrl");
                hotelCode = intent.getStringExtra("HotelCode");
                searchId = intent.getStringExtra("SearchId");
                CheckIn = intent.getStringExtra("CheckIn");
                CheckOut = intent.getStringExtra("CheckOut");

                RateType rateType = (RateType) intent.getSerializableExtra("RateTypes");
                nonBundledRates = rateType.getNonBundledRates();
                IndividualRoom[] individualRooms = (IndividualRoom[]) intent.getSerializableExtra("SelectedRooms");
                int tabIndex = intent.getIntExtra("SelectedRoomTab", 0);

                bundledRatesAdapter = new HotelRoomsAdapter(this, rateType.getBundledRates(), appData,
                        findViewById(R.id.txt_hotelslectrooms_totalprice), findViewById(R.id.txt_hotelslectrooms_totaltax));

                View view;
                if (nonBundledRates != null && nonBundledRates.size() > 0 && individualRooms != null) {
                    setupRoomTabs(individualRooms);
                    // "SelectedRoomTab" equal to 1 opens the bundled tab, and any other value,
                    // including the default 0, opens the per-room tab.
                    view = tabIndex == 1 ? findViewById(R.id.txt_hotelslectrooms_tab1) : findViewById(R.id.txt_hotelslectrooms_tab2);

                } else {
                    findViewById(R.id.rl_hotelslectrooms_maintabs).setVisibility(View.GONE);
                    view = findViewById(R.id.txt_hotelslectrooms_tab1);
                }
                // This first call sets selectedTab and attaches the matching adapter.
                selectTab(view);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the rates of the room at selectedRoomIndex into the shared adapter, then reattaches it
     * and recomputes totals. The index must be valid in nonBundledRates.
     */
    private void showRoomRates() {
        roomsAdapter.rates = nonBundledRates.get(roomsAdapter.selectedRoomIndex).getRates();
        roomsAdapter.notifyDataSetChanged();
        recyclerView.setAdapter(null);
        recyclerView.setAdapter(roomsAdapter);
        roomsAdapter.updateTotals();
    }

    /**
     * Fills the dialog for the current mode: tab 1 shows the policy of the selected bundled rate,
     * and tab 2 shows one block for each room with a chosen rate.
     */
    private void showCancellationDialog() {
        Dialog dialog = new Dialog(this, R.style.CustomDialogTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_choose_options);

        TextView textview = dialog.findViewById(R.id.txt_dialogoptions_header);
        textview.setText("Cancellation Charges");
        LinearLayout mainlayout = dialog.findViewById(R.id.li_dialogoptions_list);

        try {
            if (selectedTab == 1) {

                CancellationPolicy cancellationPolicy = bundledRatesAdapter.bundledRates.get(bundledRatesAdapter.selectedIndex).getCancellationPolicy();
                addPolicyRow(cancellationPolicy, mainlayout);

            } else if (selectedTab == 2) {

                // Takes the earliest cancellation date. If that moment has passed, the whole
                // booking is shown as non-refundable. An empty collection throws
                // NoSuchElementException, which the catch below handles.
                Date highestDate = Collections.min(roomsAdapter.cancellationDates);
                if (highestDate.equals(new Date()) || highestDate.after(new Date())) {

                    for (int i = 0; i < roomsAdapter.individualRooms.length; i++) {
                        int index = roomsAdapter.individualRooms[i].getSelectedPosition();

                        // Rooms with no chosen rate have a negative position and are skipped.
                        if (index >= 0) {
                            LinearLayout detailsLayout = (LinearLayout) View.inflate(this, R.layout.layout_hotel_itinerary_traveller, null);
                            LinearLayout cancellationLayout = detailsLayout.findViewById(R.id.li_hotelitinerary_travelleradult);
                            detailsLayout.findViewById(R.id.li_hotelitinerary_travellerchild).setVisibility(View.GONE);

                            TextView roomTitle = detailsLayout.findViewById(R.id.txt_hotelitinerary_room);
                            // Shows a room heading, a check mark plus "Room n :" and the
                            // title-cased rate room name, only when there is more than one room.
                            if (roomsAdapter.individualRooms.length > 1) {
                                roomTitle.setText(Html.fromHtml("&#x2713; Room " + (i + 1) + " : " +
                                        CommonUtils.toTitleCase(nonBundledRates.get(i).getRates().get(index).getRoomName().trim())));
                            } else {
                                roomTitle.setVisibility(View.GONE);
                            }

                            addCancellationRows(nonBundledRates.get(i).getRates().get(index).getCancellationPolicy(),
                                    cancellationLayout, highestDate);
                            mainlayout.addView(detailsLayout);
                        }
                    }
                } else
                    addInfoRow(mainlayout, "This booking is non refundable. If you cancel, 100% charges will apply");
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Added after any rows already placed, so a failure part-way through leaves the
            // earlier rows in the dialog.
            String cancellationPolicy = "No Cancellation Charges";
            addInfoRow(mainlayout, cancellationPolicy);
        }

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * The amount is the adapter's last computed net price plus tax. In per-room mode, apiRef and
     * groupCode are overwritten for each selected room, so the last selected room's values are
     * sent, while rateKeys gains one key per selected room in room order.
     */
    private void proceedToBooking() {
        double amount = 0;
        String apiRef = "", groupCode = "";
        List<String> rateKeys = new ArrayList<String>();

        if (selectedTab == 1) {
            int index = bundledRatesAdapter.selectedIndex;
            amount = bundledRatesAdapter.lastNetPrice + bundledRatesAdapter.lastTaxAmount;
            apiRef = bundledRatesAdapter.bundledRates.get(index).getApiRef();
            groupCode = bundledRatesAdapter.bundledRates.get(index).getGroupCode();
            rateKeys.add(bundledRatesAdapter.bundledRates.get(index).getRateKey());

        } else if (selectedTab == 2) {
            amount = roomsAdapter.lastNetPrice + roomsAdapter.lastTaxAmount;

            for (int i = 0; i < roomsAdapter.individualRooms.length; i++) {
                int index = roomsAdapter.individualRooms[i].getSelectedPosition();
                if (index >= 0) {
                    apiRef = nonBundledRates.get(i).getRates().get(index).getApiRef();
                    groupCode = nonBundledRates.get(i).getRates().get(index).getGroupCode();
                    rateKeys.add(nonBundledRates.get(i).getRates().get(index).getRateKey());
                }
            }
        }

        Intent hotelItineraryActivity = new Intent(this, HotelsItineraryActivity.class);
        hotelItineraryActivity.putExtra("Address", Address);
        hotelItineraryActivity.putExtra("Amount", amount);
        hotelItineraryActivity.putExtra("ApiRef", apiRef);
        hotelItineraryActivity.putExtra("GroupCode", groupCode);
        hotelItineraryActivity.putExtra("RateKey", (ArrayList) rateKeys);
        hotelItineraryActivity.putExtra("ImageUrl", ImgUrl);
        hotelItineraryActivity.putExtra("HotelCode", hotelCode);
        hotelItineraryActivity.putExtra("SearchId", searchId);
        hotelItineraryActivity.putExtra("CheckIn", CheckIn);
        hotelItineraryActivity.putExtra("CheckOut", CheckOut);
        // Request code 100 is the one onActivityResult checks.
        startActivityForResult(hotelItineraryActivity, 100);
        overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hotel_select_rooms);
        initViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Room tabs reload the list only in per-room mode; the strip is hidden in bundled mode.
     */
    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        if (selectedTab == 2) {
            roomsAdapter.selectedRoomIndex = tab.getPosition();
            showRoomRates();
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    /**
     * In bundled mode, the adapter marks the tick and refreshes totals. In per-room mode, the
     * position and rate key are stored on the current room first, so the tick, the totals and
     * proceedToBooking all read the new choice.
     */
    @Override
    public void onItemClick(RecyclerView recyclerView, int position, View v) {
        if (selectedTab == 1) {
            bundledRatesAdapter.selectView(v.findViewById(R.id.img_list_hotelrooms_tick), position);
            bundledRatesAdapter.updateTotals();
        } else if (selectedTab == 2) {
            roomsAdapter.individualRooms[roomsAdapter.selectedRoomIndex].setSelectedPosition(position);
            roomsAdapter.individualRooms[roomsAdapter.selectedRoomIndex].setSelectedRateKey(
                    nonBundledRates.get(roomsAdapter.selectedRoomIndex).getRates().get(position).getRateKey());
            roomsAdapter.selectIndividualRoom(v.findViewById(R.id.img_list_hotelrooms_tick), position);
            roomsAdapter.updateTotals();
        }
    }

    /**
     * Only an OK result for request 100 whose "ErrorType" equals SUCCESS closes this screen,
     * passing RESULT_OK back to the caller. Any other result keeps the screen open.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 100) {
            String result = data.getStringExtra("ErrorType");
            if (result.equals(CommonUtils.ResultStatus.SUCCESS.toString())) {
                setResult(RESULT_OK, new Intent());
                this.finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the reverse of the opening transition after the default back handling.
        overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
        this.finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Tapping the total-price row opens the cancellation terms for the current selection.
            case R.id.li_hotelslectrooms_totalprice:
                showCancellationDialog();
                break;

            case R.id.btn_hotelslectrooms_book:
                proceedToBooking();
                break;

            case R.id.txt_hotelslectrooms_tab1:
            case R.id.txt_hotelslectrooms_tab2:
                selectTab(v);
                break;
        }
    }
}
