/*
 * Collects one traveller's title, first and last name, date of birth, optional passport details
 * and optional frequent-flyer rows, and returns them to the calling activity as a result. onCreate
 * inflates the layout, initViews wires the listeners and seeds the date fields with today, and
 * loadIntentExtras fills the form from the launching Intent's extras and builds the frequent-flyer
 * rows. Each date has a committed value and a "Min" working value: the picker dialogs edit the
 * working value live, and the committed value changes only on OK. On Done, submitForm runs
 * validateAll and, if every check passes, packs the form under the same keys that loadIntentExtras
 * reads.
 */
package com.elvirel.Activity.Passenger.Flights;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.elvirel.Activity.Setting.NationalityActivity;
import com.elvirel.Model.Flights.RequestSell;
import com.elvirel.R;
import com.elvirel.Util.Common.CommonUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * One onClick serves every tappable view and dispatches on the view id, and one onTouch on the
 * scroll view hides the keyboard.
 */
public class PassengerDetailsActivity extends AppCompatActivity implements View.OnClickListener, View.OnTouchListener {

    /**
     * These views are looked up once in initViews. The date labels hold dd/MM/yyyy text, and the
     * validators test that text for emptiness to decide whether a date was chosen.
     */
    private EditText firstNameEdit, lastNameEdit, passportNumberEdit;
    private TextView dobText, passportDateText, issueCountryText, nationalityText;
    private String title, travellerType, segmentType = "";
    /**
     * Months are 1 to 12 throughout. The dob* and passportExpiry* values are committed dates. The
     * *Min* values are the working dates that the pickers edit, not lower bounds. passportTravel*
     * is the earliest allowed expiry, and today* caps the date of birth.
     */
    private int titleIndex, dobYear, dobMonth, dobDay, passportExpiryYear, passportExpiryMonth,
            passportExpiryDay, passportExpiryMinYear, passportExpiryMinMonth, passportExpiryMinDay,
            passportTravelYear, passportTravelMonth, passportTravelDay, dobMinYear, dobMinMonth,
            dobMinDay, todayYear, todayMonth, todayDay;
    /**
     * Set from the extras. It shows the passport section and turns on the number, expiry,
     * issue-country and nationality checks in validateAll.
     */
    private boolean passportVisible;
    /**
     * Records which country label opened the selector, so onActivityResult writes the answer into
     * that label.
     */
    private int pendingCountryFieldId;

    /**
     * Must run after setContentView, because every lookup uses findViewById. Any exception is
     * printed and swallowed, and the fields not yet assigned stay null.
     */
    private void initViews() {
        try {

            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            // The toolbar was set as the action bar on the line above, so the action bar is
            // present here. The home arrow it shows is handled in onOptionsItemSelected.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            setTitle("Traveller Details");

            firstNameEdit = (EditText) findViewById(R.id.edt_travellerdetails_firstname);
            lastNameEdit = (EditText) findViewById(R.id.edt_travellerdetails_lastname);
            passportNumberEdit = (EditText) findViewById(R.id.edt_travellerdetails_passportnumber);
            dobText = (TextView) findViewById(R.id.txt_travellerdetails_dob);
            passportDateText = (TextView) findViewById(R.id.txt_travellerdetails_passportdate);
            issueCountryText = (TextView) findViewById(R.id.txt_travellerdetails_IssueCountry);
            nationalityText = (TextView) findViewById(R.id.txt_travellerdetails_NationalityCountry);

            dobText.setOnClickListener(this);
            passportDateText.setOnClickListener(this);
            issueCountryText.setOnClickListener(this);
            nationalityText.setOnClickListener(this);
            (findViewById(R.id.btn_travellerdetails_done)).setOnClickListener(this);
            (findViewById(R.id.txt_travellerdetails_titlemr)).setOnClickListener(this);
            (findViewById(R.id.txt_travellerdetails_titlemrs)).setOnClickListener(this);
            (findViewById(R.id.txt_travellerdetails_titlems)).setOnClickListener(this);
            (findViewById(R.id.txt_travellerdetails_titlemstr)).setOnClickListener(this);
            (findViewById(R.id.txt_travellerdetails_titlemiss)).setOnClickListener(this);
            (findViewById(R.id.scr_travellerdetails)).setOnTouchListener(this);

            // Calendar.MONTH is zero-based, so adding 1 gives the 1 to 12 range that the pickers
            // and the dd/MM/yyyy text use.
            Calendar calendar = Calendar.getInstance();
            todayYear = calendar.get(Calendar.YEAR);
            todayMonth = calendar.get(Calendar.MONTH) + 1;
            todayDay = calendar.get(Calendar.DAY_OF_MONTH);

            // Until the extras supply a saved date, the date-of-birth picker opens on today and
            // the committed date also equals today.
            dobMinYear = todayYear;
            dobMinMonth = todayMonth;
            dobMinDay = todayDay;
            dobYear = todayYear;
            dobMonth = todayMonth;
            dobDay = todayDay;

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Lists the DisplayFFP entries from the nested FFPList bundle. On a choice, it copies the
     * entry at that index from each of the four parallel lists into the row bundle. The indexes
     * line up because addMilesRow fills all four lists in the same loop. For example, which = 2
     * takes ProgramId[2], AirlineIata[2], FFPProgramName[2] and DisplayFFP[2].
     */
    private void showFfpPicker(final Bundle bundle, final EditText ffpEdit) {
        final ArrayList<String> displayFfp = bundle.getBundle("FFPList").getStringArrayList("DisplayFFP");
        AlertDialog.Builder ffpBuilder = new AlertDialog.Builder(this);
        ffpBuilder.setItems(displayFfp.toArray(new String[displayFfp.size()]),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ArrayList<String> ffpProgramName = bundle.getBundle("FFPList").getStringArrayList("FFPProgramName");
                        ArrayList<String> ffp = bundle.getBundle("FFPList").getStringArrayList("ProgramId");
                        ArrayList<String> airlineIata = bundle.getBundle("FFPList").getStringArrayList("AirlineIata");
                        // The bundle passed in is the row's tag object, so these puts change the
                        // tag in place. submitForm later reads the chosen values from the same
                        // tag.
                        bundle.putString("ProgramId", ffp.get(which));
                        bundle.putString("AirlineIata", airlineIata.get(which));
                        bundle.putString("FFPProgramName", ffpProgramName.get(which));
                        bundle.putString("DisplayFFP", displayFfp.get(which));
                        ffpEdit.setText(displayFfp.get(which));
                        ffpEdit.setTag(bundle);
                        dialog.dismiss();
                    }
                });
        AlertDialog ffpDialog = ffpBuilder.create();
        ListView ffpListView = ffpDialog.getListView();
        // A one-pixel light-gray divider is set on the dialog's list before show.
        ColorDrawable divColor = new ColorDrawable(getResources().getColor(R.color.LigthGray));
        ffpListView.setDivider(divColor);
        ffpListView.setDividerHeight(1);
        ffpDialog.show();
    }

    /**
     * Inflates one frequent-flyer row and appends it to the row list. The string arguments must be
     * non-null, because isEmpty is called on them; an empty string means nothing was saved. When
     * nothing was saved, the first alliance entry whose programme name equals ffpProgram is
     * preselected. For example, airline code "XX", airline name "Air" and programme "Miles" give
     * the display text "[XX] Air - Miles".
     */
    private void addMilesRow(String city, String ffpProgram, String ffpName, String ffp, String airlineIata,
                             String membershipNumber, String displayFfp, RequestSell.SellMilesDataObj milesData) {

        LinearLayout li_ffp_row = (LinearLayout) View.inflate(this, R.layout.list_item_passenger_details_miles, null);
        final TextView cityText = (TextView) li_ffp_row.findViewById(R.id.txt_travellerdetails_onwardreturnflights);
        final EditText ffpEdit = (EditText) li_ffp_row.findViewById(R.id.edt_travellerdetails_ffp);
        EditText membershipEdit = (EditText) li_ffp_row.findViewById(R.id.edt_travellerdetails_membershipid);

        ArrayList<String> ffpProgramName = new ArrayList<>();
        ArrayList<String> ffpList = new ArrayList<>();
        ArrayList<String> airlineIataList = new ArrayList<>();
        ArrayList<String> displayFFPList = new ArrayList<>();

        // Every alliance entry goes into the option lists, whether or not it matches, so the
        // picker offers the whole alliance in list order.
        for (int i = 0; i < milesData.getFFPAlliance().size(); i++) {
            // Preselect the first alliance entry matching this programme when nothing was chosen yet
            if (ffpProgram.equals(milesData.getFFPAlliance().get(i).getFfpName())) {
                // displayFfp becomes non-empty at the first match, so later matches change
                // nothing. ffp and airlineIata are filled only if they are still empty.
                if (displayFfp.isEmpty()) {
                    displayFfp = "[" + milesData.getFFPAlliance().get(i).getAirlineCode() + "] " +
                            milesData.getFFPAlliance().get(i).getAirlineName() +
                            " - " + milesData.getFFPAlliance().get(i).getFfpName();
                    if (ffp.isEmpty()) {
                        ffp = milesData.getFFPAlliance().get(i).getffp();
                    }
                    if (airlineIata.isEmpty()) {
                        airlineIata = milesData.getFFPAlliance().get(i).getAirlineCode();
                    }
                }
            }
            ffpList.add(milesData.getFFPAlliance().get(i).getffp());
            ffpProgramName.add(milesData.getFFPAlliance().get(i).getFfpName());
            airlineIataList.add(milesData.getFFPAlliance().get(i).getAirlineCode());
            displayFFPList.add("[" + milesData.getFFPAlliance().get(i).getAirlineCode() + "] " +
                    milesData.getFFPAlliance().get(i).getAirlineName() +
                    " - " + milesData.getFFPAlliance().get(i).getFfpName());
        }

        Bundle ffpArgs = new Bundle();
        ffpArgs.putStringArrayList("ProgramId", ffpList);
        ffpArgs.putStringArrayList("FFPProgramName", ffpProgramName);
        ffpArgs.putStringArrayList("AirlineIata", airlineIataList);
        ffpArgs.putStringArrayList("DisplayFFP", displayFFPList);

        // With no saved programme name, the segment's own programme name is used.
        if (ffpName.isEmpty()) {
            ffpName = milesData.getFFPProgram();
        }
        // This row bundle holds the current selection and, under FFPList, the full option lists.
        // It becomes the edit's tag, and the click, focus and submit code read it from there.
        final Bundle bundle = new Bundle();
        bundle.putString("ProgramId", ffp);
        bundle.putString("AirlineIata", airlineIata);
        bundle.putString("FFPProgramName", ffpName);
        bundle.putString("DisplayFFP", displayFfp);
        bundle.putBundle("FFPList", ffpArgs);

        membershipEdit.setText(membershipNumber);
        ffpEdit.setText(displayFfp);
        ffpEdit.setTag(bundle);
        ffpEdit.setOnKeyListener(null);

        // The city label stays hidden unless a non-empty city is given. addMilesRows passes a city
        // only when exactly two segments are kept.
        if (!city.isEmpty()) {
            cityText.setText(city);
            cityText.setVisibility(View.VISIBLE);
        }

        // The click and focus listeners both open the picker. This way the picker opens whether
        // the tap moves focus into the edit or lands on an edit that already has focus.
        ffpEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard();
                // The tag is read at tap time, so the picker starts from the row's latest
                // selection.
                Bundle bundle = (Bundle) view.getTag();
                showFfpPicker(bundle, (EditText) view);
            }
        });

        ffpEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus == true) {
                    hideKeyboard();
                    Bundle bundle = (Bundle) v.getTag();
                    showFfpPicker(bundle, (EditText) v);
                }
            }
        });
        ((LinearLayout) findViewById(R.id.li_travellerdetails_ffplist)).addView(li_ffp_row);
    }

    /**
     * The saved lists hold one entry per row, in the order submitForm writes them. A list shorter
     * than the rows throws out to the catch in loadIntentExtras.
     */
    private void addMilesRows(ArrayList<RequestSell.SellSegmentMilesObj> segmentMiles, ArrayList<String> ffpProgramName, ArrayList<String> ffp,
                              ArrayList<String> airlineIata, ArrayList<String> membershipNumber, ArrayList<String> displayFfp,
                              String oneWayCity, String returnCity) {

        // For example, segments A (programme P1), B (P1) and C (P2) give [A, C]. A segment is
        // added once for each change of programme inside its entries, so it can appear more than
        // once.
        List<RequestSell.SellSegmentMilesObj> milesList = new ArrayList<>();

        String prevFfpProgram = "";

        // Keep a segment each time the FFP programme changes from the previous one
        for (int i = 0; i < segmentMiles.size(); i++) {
            if (segmentMiles.get(i).getMilesData().size() > 0) {
                for (int k = 0; k < segmentMiles.get(i).getMilesData().size(); k++) {
                    if (!prevFfpProgram.equals(segmentMiles.get(i).getMilesData().get(k).getFFPProgram().trim())) {
                        prevFfpProgram = segmentMiles.get(i).getMilesData().get(k).getFFPProgram().trim();
                        milesList.add(segmentMiles.get(i));
                    }
                }
            }
        }

        // Counts rows across all kept segments and indexes the saved parallel lists. Each kept
        // segment gives one row per miles entry.
        int row = 0;
        // The frequent-flyer section becomes visible once the first kept segment is processed, so
        // it stays hidden when no segment is kept.
        for (int i = 0; i < milesList.size(); i++) {
            for (int k = 0; k < milesList.get(i).getMilesData().size(); k++) {
                String ffpName = "";
                String ffpCode = "";
                String airlineCode = "";
                String memberShipNumber = "";
                String dispFfp = "";
                String ffpProgramEdit = milesList.get(i).getMilesData().get(k).getFFPProgram();
                String city = "";

                // Cities label the rows only when exactly two segments are kept: the first gets
                // the one-way city and the second gets the return city.
                if (milesList.size() == 2) {
                    if (i == 0) {
                        city = oneWayCity;
                    } else if (i == 1) {
                        city = returnCity;
                    }
                }
                // A null list means nothing was saved under that key, so the value stays empty and
                // addMilesRow preselects from the alliance.
                if (ffpProgramName != null) {
                    ffpName = ffpProgramName.get(row);
                }
                if (ffp != null) {
                    ffpCode = ffp.get(row);
                }
                if (airlineIata != null) {
                    airlineCode = airlineIata.get(row);
                }
                if (membershipNumber != null) {
                    memberShipNumber = membershipNumber.get(row);
                }
                if (displayFfp != null) {
                    dispFfp = displayFfp.get(row);
                }
                addMilesRow(city, ffpProgramEdit, ffpName, ffpCode, airlineCode, memberShipNumber, dispFfp,
                        milesList.get(i).getMilesData().get(k));
                // This counter advances once per row, matching the order in which submitForm later
                // reads the child rows.
                row++;
            }
            (findViewById(R.id.li_travellerdetails_ffp)).setVisibility(View.VISIBLE);
        }

    }

    /**
     * Trims before both checks and alerts only on the first failure. For example, " A " trims to
     * "A", which has length 1, so the alert text is "first name " followed by the length message.
     */
    private boolean validateName(boolean isFirstname) {
        String text, error;
        EditText textEdit;
        if (isFirstname) {
            error = "first name";
            textEdit = firstNameEdit;
        } else {
            error = "last name";
            textEdit = lastNameEdit;
        }

        if (textEdit.getText().toString().trim().isEmpty()) {
            text = "Please enter ";
            CommonUtils.showAlertDialog(this, text + error, true);
            return false;
        } else if (textEdit.getText().toString().trim().length() < 2) {
            text = error + " ";
            text += getResources().getString(R.string.error_usernamelength);
            CommonUtils.showAlertDialog(this, text, true);
            return false;
        }
        return true;
    }

    /**
     * Fills the form from the launching Intent's extras. Bundle returns 0 for a missing int, false
     * for a missing boolean and null for a missing string. So absent dates count as unset and
     * absent sections stay hidden, while a null string reaching equals throws into the catch and
     * leaves the form partly filled.
     */
    private void loadIntentExtras() {
        try {
            Intent intent = getIntent();
            if (intent != null) {
                // This flag is kept in a field because the passport validators read it again on
                // submit.
                passportVisible = intent.getExtras().getBoolean("PassportVisible");

                boolean ffpVisible = intent.getExtras().getBoolean("PFFPVisible");

                String oneWayCity = intent.getExtras().getString("OneWayCity");
                String returnCity = intent.getExtras().getString("ReturnCity");

                int dobDay = intent.getExtras().getInt("DobDay");
                int dobMonth = intent.getExtras().getInt("DobMonth");
                int dobYear = intent.getExtras().getInt("DobYear");
                travellerType = intent.getExtras().getString("TravellerType");

                titleIndex = intent.getExtras().getInt("TitleIndex");
                title = intent.getExtras().getString("Title");
                String firstName = intent.getExtras().getString("FirstName");
                String lastName = intent.getExtras().getString("LastName");
                segmentType = intent.getExtras().getString("SegmentType");

                // Any traveller type other than "Adult" shows the two-title row, and titleIndex is
                // then read in that row's 1 to 2 numbering.
                if (travellerType.equals("Adult")) {
                    (findViewById(R.id.li_travellerdetails_titleadult)).setVisibility(View.VISIBLE);
                    selectAdultTitle(titleIndex);
                } else {
                    (findViewById(R.id.li_travellerdetails_titleinfants)).setVisibility(View.VISIBLE);
                    selectInfantTitle(titleIndex);
                }

                firstNameEdit.setText(firstName);
                lastNameEdit.setText(lastName);

                // For segment type "D", an adult's date of birth is optional. validateDob and
                // submitForm apply the same rule.
                if (segmentType.equals("D")) {
                    if (travellerType.equals("Adult")) {
                        dobText.setHint(getResources().getString(R.string.travellerdetails_txt_doboptional));
                    }
                }

                // A saved date counts only when all three parts are positive. It then becomes both
                // the committed and the working value. For example, 5, 3, 1990 is shown as
                // "05/03/1990".
                if (dobDay > 0 && dobMonth > 0 && dobYear > 0) {
                    dobMinDay = dobDay;
                    dobMinMonth = dobMonth;
                    dobMinYear = dobYear;

                    this.dobDay = dobDay;
                    this.dobMonth = dobMonth;
                    this.dobYear = dobYear;
                    String dd = dobDay < 10 ? "0" + dobDay : Integer.toString(dobDay);
                    String mm = dobMonth < 10 ? "0" + dobMonth : Integer.toString(dobMonth);
                    dobText.setText(dd + "/" + mm + "/" + dobYear);
                }

                // The passport extras are read only when the section is shown. Otherwise the
                // passport fields keep their default of 0 and are still packed by submitForm.
                if (passportVisible) {
                    (findViewById(R.id.li_travellerdetails_passportdetails)).setVisibility(View.VISIBLE);

                    int passportExpiryDay = intent.getExtras().getInt("PassportDay");
                    int passportExpiryMonth = intent.getExtras().getInt("PassportMonth");
                    int passportExpiryYear = intent.getExtras().getInt("PassportYear");
                    String passportNumber = intent.getExtras().getString("PassportNumber");
                    String issueCountry = intent.getExtras().getString("IssueCountry");
                    String nationality = intent.getExtras().getString("NationalityCountry");
                    // Must be a Date. If it is null, the formatting below throws, the catch is
                    // reached, and the frequent-flyer rows are not built.
                    Date travelDate = (Date) intent.getExtras().get("travelDate");

                    passportNumberEdit.setText(passportNumber);
                    issueCountryText.setText(issueCountry);
                    nationalityText.setText(nationality);

                    // The travel date is split into day, month and year with the default time
                    // zone. These three values are the floor for the expiry picker and
                    // validatePassportExpiry.
                    passportTravelDay = Integer.valueOf(new SimpleDateFormat("dd").format(travelDate));
                    passportTravelMonth = Integer.valueOf(new SimpleDateFormat("MM").format(travelDate));
                    passportTravelYear = Integer.valueOf(new SimpleDateFormat("yyyy").format(travelDate));

                    // Without a saved expiry, the picker opens on the travel date, but the label
                    // stays empty, so validation still asks for a date.
                    passportExpiryMinDay = passportTravelDay;
                    passportExpiryMinMonth = passportTravelMonth;
                    passportExpiryMinYear = passportTravelYear;

                    this.passportExpiryDay = passportTravelDay;
                    this.passportExpiryMonth = passportTravelMonth;
                    this.passportExpiryYear = passportTravelYear;

                    // A saved expiry replaces the travel-date defaults only when all three parts
                    // are positive.
                    if (passportExpiryDay > 0 && passportExpiryMonth > 0 && passportExpiryYear > 0) {
                        passportExpiryMinDay = passportExpiryDay;
                        passportExpiryMinMonth = passportExpiryMonth;
                        passportExpiryMinYear = passportExpiryYear;

                        this.passportExpiryDay = passportExpiryDay;
                        this.passportExpiryMonth = passportExpiryMonth;
                        this.passportExpiryYear = passportExpiryYear;
                        String dd = passportExpiryDay < 10 ? "0" + passportExpiryDay : Integer.toString(passportExpiryDay);
                        String mm = passportExpiryMonth < 10 ? "0" + passportExpiryMonth : Integer.toString(passportExpiryMonth);
                        passportDateText.setText(dd + "/" + mm + "/" + passportExpiryYear);
                    }
                }

                if (ffpVisible) {

                    ArrayList<RequestSell.SellSegmentMilesObj> segmentMiles =
                            (ArrayList<RequestSell.SellSegmentMilesObj>) intent.getSerializableExtra("SegmentMiles");

                    // Rows are built only for a non-empty segment list. The saved lists come from
                    // an earlier submitForm and are consumed in row order.
                    if (segmentMiles.size() > 0) {
                        ArrayList<String> ffpProgramName = intent.getExtras().getStringArrayList("FFPProgramName");
                        ArrayList<String> programId = intent.getExtras().getStringArrayList("ProgramId");
                        ArrayList<String> airlineIata = intent.getExtras().getStringArrayList("AirlineIata");
                        ArrayList<String> membershipId = intent.getExtras().getStringArrayList("MemberShipId");
                        ArrayList<String> displayFfp = intent.getExtras().getStringArrayList("DisplayFFP");

                        addMilesRows(segmentMiles, ffpProgramName, programId, airlineIata,
                                membershipId, displayFfp, oneWayCity, returnCity);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Request code 100 is the value onActivityResult checks for. Any other id gets no Title extra
     * but still opens the selector.
     */
    private void openCountrySelector(int id) {
        pendingCountryFieldId = id;
        Intent intent = new Intent(this, NationalityActivity.class);
        if (id == R.id.txt_travellerdetails_IssueCountry) {
            String title = "Enter Issue Country";
            intent.putExtra("Title", title);
        } else if (id == R.id.txt_travellerdetails_NationalityCountry) {
            String title = "Enter Nationality";
            intent.putExtra("Title", title);
        }
        startActivityForResult(intent, 100);
        // This transition pair is the reverse of the pair played in onBackPressed.
        overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
    }

    /**
     * The pickers edit the dobMin* working values, OK copies the picker values into the committed
     * dob* fields, and the dismiss listener copies the committed date back into the working one.
     * So scrolling left by Cancel or an outside tap does not carry into the next opening.
     */
    private void showDobDialog() {

        AlertDialog.Builder dobBuilder = new AlertDialog.Builder(this);
        final AlertDialog dobDialog = dobBuilder.create();
        dobDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View dialogView = this.getLayoutInflater().inflate(R.layout.dialog_dob, null);
        dobDialog.setView(dialogView);
        final NumberPicker dobDayPicker = (NumberPicker) dialogView.findViewById(R.id.numpicker_dob_day);
        final NumberPicker dobMonthPicker = (NumberPicker) dialogView.findViewById(R.id.numpicker_dob_month);
        final NumberPicker dobYearPicker = (NumberPicker) dialogView.findViewById(R.id.numpicker_dob_year);

        // The year is set first, because limitMonthPicker and updateDobDayMax both read
        // dobMinYear. The range runs from 120 years ago up to the current year.
        dobYearPicker.setMinValue(todayYear - 120);
        dobYearPicker.setMaxValue(todayYear);
        dobYearPicker.setValue(dobMinYear);
        dobYearPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        setPickerDividerColor(dobYearPicker, getResources().getColor(R.color.colorPrimary));

        dobMonthPicker.setMinValue(1);
        // limitMonthPicker can lower dobMinMonth, so the month value is set only after it runs.
        limitMonthPicker(dobMonthPicker);
        dobMonthPicker.setValue(dobMinMonth);
        dobMonthPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        setPickerDividerColor(dobMonthPicker, getResources().getColor(R.color.colorPrimary));

        dobDayPicker.setMinValue(1);
        // The day maximum depends on both the year and the month, so it is computed after both are
        // set.
        updateDobDayMax(dobDayPicker);
        dobDayPicker.setValue(dobMinDay);
        dobDayPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        setPickerDividerColor(dobDayPicker, getResources().getColor(R.color.colorPrimary));

        dobDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "CANCEL",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        dobDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        try {
                            // OK reads the pickers directly rather than the working fields.
                            dobDay = dobDayPicker.getValue();
                            dobMonth = dobMonthPicker.getValue();
                            dobYear = dobYearPicker.getValue();

                            String dd = dobDay < 10 ? "0" + dobDay : Integer.toString(dobDay);
                            String mm = dobMonth < 10 ? "0" + dobMonth : Integer.toString(dobMonth);
                            dobText.setText(dd + "/" + mm + "/" + dobYear);
                            // Shows the age alert at once. The chosen date is kept either way, and
                            // validateAll checks it again on Done.
                            validateDob();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });

        // Runs for OK, Cancel and outside taps alike, and resets the working date to the committed
        // one.
        dobDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

                dobMinDay = dobDay;
                dobMinMonth = dobMonth;
                dobMinYear = dobYear;
            }
        });

        dobYearPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int i, int i1) {

                // The year limits the months, and the year and month together limit the days, so
                // both are recomputed in that order.
                dobMinYear = i1;
                limitMonthPicker(dobMonthPicker);
                updateDobDayMax(dobDayPicker);
            }
        });

        dobMonthPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int i, int i1) {

                // A month change alters only the day range. The month range depends on the year
                // alone.
                dobMinMonth = i1;
                updateDobDayMax(dobDayPicker);
            }
        });

        dobDayPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int i, int i1) {

                dobMinDay = i1;
            }
        });

        dobDialog.show();
        dobDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor
                (R.color.colorPrimary));
        dobDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor
                (R.color.colorPrimary));
    }

    // The date of birth cannot lie after today
    private void updateDobDayMax(NumberPicker dobDayPicker) {
        // The day is set to 1 before getActualMaximum, so setting the month cannot roll over from
        // today's day, as today the 31st with February would. For example, February 2024 gives 29,
        // and the current year and month give todayDay.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, dobMinYear);
        cal.set(Calendar.MONTH, dobMinMonth - 1);
        cal.set(Calendar.DAY_OF_MONTH, 1);
        int days = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
        if (todayYear == dobMinYear && todayMonth == dobMinMonth) {
            days = todayDay;
        }
        dobDayPicker.setMaxValue(days);
    }

    /**
     * In the current year, months after today's month are hidden, and a later working month is
     * moved to today's month. For example, today 10/05/2024 with year 2024 allows months 1 to 5,
     * moves a working month of 7 to 5, and then limits the days to 10.
     */
    private void limitMonthPicker(NumberPicker dobMonthPicker) {
        int limitMonth = 12;
        if (todayYear == dobMinYear) {
            // Only a later month is lowered. An earlier working month is kept.
            dobMinMonth = Math.min(dobMinMonth, todayMonth);
            limitMonth = todayMonth;
        }
        dobMonthPicker.setMaxValue(limitMonth);
    }

    // NumberPicker has no public setter for its divider, so the private field is set by reflection
    private void setPickerDividerColor(NumberPicker picker, int color) {
        java.lang.reflect.Field[] pickerFields = NumberPicker.class.getDeclaredFields();
        for (java.lang.reflect.Field pf : pickerFields) {
            // If no such field exists, the loop ends and the picker keeps its default divider.
            if (pf.getName().equals("mSelectionDivider")) {
                pf.setAccessible(true);
                try {
                    ColorDrawable colorDrawable = new ColorDrawable(color);
                    pf.set(picker, colorDrawable);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                // Stops at the first matching field.
                break;
            }
        }
    }

    /**
     * Reuses the date-of-birth dialog layout with the opposite bounds: the range opens at the
     * travel date and the year spans the travel year to 50 years later. The working, committed and
     * dismiss-reset roles match showDobDialog.
     */
    private void showPassportDateDialog() {
        AlertDialog.Builder passportExpiryBuilder = new AlertDialog.Builder(this);
        final AlertDialog passportExpiryDialog = passportExpiryBuilder.create();
        passportExpiryDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View passportView = this.getLayoutInflater().inflate(R.layout.dialog_dob, null);
        passportExpiryDialog.setView(passportView);
        final NumberPicker expiryDayPicker = (NumberPicker) passportView.findViewById(R.id.numpicker_dob_day);
        final NumberPicker expiryMonthPicker = (NumberPicker) passportView.findViewById(R.id.numpicker_dob_month);
        final NumberPicker expiryYearPicker = (NumberPicker) passportView.findViewById(R.id.numpicker_dob_year);

        // The year is set first, because the month minimum and the day range are derived from
        // passportExpiryMinYear.
        expiryYearPicker.setMinValue(passportTravelYear);
        expiryYearPicker.setMaxValue(passportTravelYear + 50);
        expiryYearPicker.setValue(passportExpiryMinYear);
        expiryYearPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        setPickerDividerColor(expiryYearPicker, getResources().getColor(R.color.colorPrimary));

        // The month minimum is set before the maximum. In the travel year, this also moves an
        // earlier working month up to the travel month.
        limitPassportMonthMin(expiryMonthPicker);
        expiryMonthPicker.setMaxValue(12);
        expiryMonthPicker.setValue(passportExpiryMinMonth);
        expiryMonthPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        setPickerDividerColor(expiryMonthPicker, getResources().getColor(R.color.colorPrimary));


        // Sets both the minimum and the maximum day, then the working day is applied.
        updatePassportDayRange(expiryDayPicker);
        expiryDayPicker.setValue(passportExpiryMinDay);
        expiryDayPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        setPickerDividerColor(expiryDayPicker, getResources().getColor(R.color.colorPrimary));

        passportExpiryDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "CANCEL",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        passportExpiryDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        try {
                            // As in the date-of-birth dialog, OK reads the pickers and commits
                            // before the label is updated.
                            passportExpiryDay = expiryDayPicker.getValue();
                            passportExpiryMonth = expiryMonthPicker.getValue();
                            passportExpiryYear = expiryYearPicker.getValue();

                            String dd = passportExpiryDay < 10 ? "0" + passportExpiryDay : Integer.toString(passportExpiryDay);
                            String mm = passportExpiryMonth < 10 ? "0" + passportExpiryMonth : Integer.toString(passportExpiryMonth);
                            passportDateText.setText(dd + "/" + mm + "/" + passportExpiryYear);
                            // Shows the expiry alert at once if the date lies before travel. The
                            // date is kept either way.
                            validatePassportExpiry();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });

        passportExpiryDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Resets the working date to the committed one after OK, Cancel or an outside tap.
                passportExpiryMinDay = passportExpiryDay;
                passportExpiryMinMonth = passportExpiryMonth;
                passportExpiryMinYear = passportExpiryYear;
            }
        });

        expiryYearPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int i, int i1) {
                // The year limits the month floor, and the year and month together limit the days,
                // so both are recomputed in that order.
                passportExpiryMinYear = i1;
                limitPassportMonthMin(expiryMonthPicker);
                updatePassportDayRange(expiryDayPicker);
            }
        });

        expiryMonthPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int i, int i1) {
                passportExpiryMinMonth = i1;
                updatePassportDayRange(expiryDayPicker);
            }
        });

        expiryDayPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int i, int i1) {

                passportExpiryMinDay = i1;
            }
        });

        passportExpiryDialog.show();
        passportExpiryDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor
                (R.color.colorPrimary));
        passportExpiryDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor
                (R.color.colorPrimary));
    }

    // The passport expiry date cannot lie before the travel date
    private void limitPassportMonthMin(final NumberPicker expiryMonthPicker) {
        int limitMonth = 1;
        if (passportTravelYear == passportExpiryMinYear) {
            // For example, with travel on 15/08/2024, a working month of 3 in 2024 is raised to 8
            // and the minimum becomes 8. In 2025 the minimum returns to 1 and the working month is
            // kept.
            passportExpiryMinMonth = Math.max(passportExpiryMinMonth, passportTravelMonth);
            limitMonth = passportTravelMonth;
        }
        expiryMonthPicker.setMinValue(limitMonth);
    }

    /**
     * The day floor is the travel day only in the travel year and month. For example, with travel
     * on 15/08/2024, August 2024 allows days 15 to 31 and September 2024 allows days 1 to 30.
     */
    private void updatePassportDayRange(final NumberPicker expiryDayPicker) {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, passportExpiryMinYear);
        cal.set(Calendar.MONTH, passportExpiryMinMonth - 1);
        cal.set(Calendar.DAY_OF_MONTH, 1);
        int days = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
        if (passportTravelYear == passportExpiryMinYear && passportTravelMonth == passportExpiryMinMonth) {
            expiryDayPicker.setMinValue(passportTravelDay);
        } else {
            expiryDayPicker.setMinValue(1);
        }
        expiryDayPicker.setMaxValue(days);
    }

    /**
     * The title text is taken from the tapped view even when it is already selected. The index and
     * selection change only when the tapped view was not selected, so tapping a selected title
     * leaves it selected. Ids 1 to 3 use the same numbering as selectAdultTitle.
     */
    private void selectAdultTitleView(View textView, int id) {
        title = ((TextView) findViewById(textView.getId())).getText().toString().trim();
        if (!textView.isSelected() && id == 1) {
            textView.setSelected(true);
            titleIndex = 1;
            (findViewById(R.id.txt_travellerdetails_titlemrs)).setSelected(false);
            (findViewById(R.id.txt_travellerdetails_titlems)).setSelected(false);
        } else if (!textView.isSelected() && id == 2) {
            textView.setSelected(true);
            titleIndex = 2;
            (findViewById(R.id.txt_travellerdetails_titlemr)).setSelected(false);
            (findViewById(R.id.txt_travellerdetails_titlems)).setSelected(false);
        } else if (!textView.isSelected() && id == 3) {
            textView.setSelected(true);
            titleIndex = 3;
            (findViewById(R.id.txt_travellerdetails_titlemr)).setSelected(false);
            (findViewById(R.id.txt_travellerdetails_titlemrs)).setSelected(false);
        }
    }

    /**
     * Restores the selection from a saved index without changing titleIndex. An index outside 1 to
     * 3, such as 0 from a missing extra, leaves all three unselected and keeps the title read from
     * the extras.
     */
    private void selectAdultTitle(int index) {
        if (index == 1) {
            title = ((TextView) findViewById(R.id.txt_travellerdetails_titlemr)).getText().toString().trim();
            (findViewById(R.id.txt_travellerdetails_titlemr)).setSelected(true);
            (findViewById(R.id.txt_travellerdetails_titlemrs)).setSelected(false);
            (findViewById(R.id.txt_travellerdetails_titlems)).setSelected(false);
        } else if (index == 2) {
            title = ((TextView) findViewById(R.id.txt_travellerdetails_titlemrs)).getText().toString().trim();
            (findViewById(R.id.txt_travellerdetails_titlemr)).setSelected(false);
            (findViewById(R.id.txt_travellerdetails_titlemrs)).setSelected(true);
            (findViewById(R.id.txt_travellerdetails_titlems)).setSelected(false);
        } else if (index == 3) {
            title = ((TextView) findViewById(R.id.txt_travellerdetails_titlems)).getText().toString().trim();
            (findViewById(R.id.txt_travellerdetails_titlemr)).setSelected(false);
            (findViewById(R.id.txt_travellerdetails_titlemrs)).setSelected(false);
            (findViewById(R.id.txt_travellerdetails_titlems)).setSelected(true);
        }
    }

    /**
     * Infant titles use the same rules as selectAdultTitleView, with two views numbered 1 and 2.
     */
    private void selectInfantTitleView(View textView, int id) {
        title = ((TextView) findViewById(textView.getId())).getText().toString().trim();
        if (!textView.isSelected() && id == 1) {
            textView.setSelected(true);
            titleIndex = 1;
            (findViewById(R.id.txt_travellerdetails_titlemiss)).setSelected(false);
        } else if (!textView.isSelected() && id == 2) {
            textView.setSelected(true);
            titleIndex = 2;
            (findViewById(R.id.txt_travellerdetails_titlemstr)).setSelected(false);
        }
    }

    /**
     * Restores the infant selection. An index other than 1 or 2 leaves both unselected and keeps
     * the title from the extras.
     */
    private void selectInfantTitle(int index) {
        if (index == 1) {
            title = ((TextView) findViewById(R.id.txt_travellerdetails_titlemstr)).getText().toString().trim();
            (findViewById(R.id.txt_travellerdetails_titlemstr)).setSelected(true);
            (findViewById(R.id.txt_travellerdetails_titlemiss)).setSelected(false);
        } else if (index == 2) {
            title = ((TextView) findViewById(R.id.txt_travellerdetails_titlemiss)).getText().toString().trim();
            (findViewById(R.id.txt_travellerdetails_titlemstr)).setSelected(false);
            (findViewById(R.id.txt_travellerdetails_titlemiss)).setSelected(true);
        }
    }

    /**
     * Uses the decor view's window token, so the keyboard is hidden without knowing which view has
     * focus. Failures are printed and ignored.
     */
    private void hideKeyboard() {
        try {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(getWindow().getDecorView().getRootView().getWindowToken(),
                    0);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Does nothing beyond the alert when a check fails. Otherwise it reads each row's tag in child
     * order, so index i of every list belongs to row i, the same order addMilesRows consumes.
     */
    private void submitForm() {
        hideKeyboard();
        if (validateAll()) {

            ArrayList<String> ffpProgramName = new ArrayList<>();
            ArrayList<String> ffp = new ArrayList<>();
            ArrayList<String> airlineIata = new ArrayList<>();
            ArrayList<String> membershipNumber = new ArrayList<>();
            ArrayList<String> displayFfp = new ArrayList<>();

            LinearLayout li_ffp = (LinearLayout) findViewById(R.id.li_travellerdetails_ffplist);
            for (int i = 0; i < li_ffp.getChildCount(); i++) {
                EditText ffpEdit = (EditText) li_ffp.getChildAt(i).findViewById(R.id.edt_travellerdetails_ffp);
                EditText membershipEdit = (EditText) li_ffp.getChildAt(i).findViewById(R.id.edt_travellerdetails_membershipid);

                // Each child row carries a tag Bundle set in addMilesRow, which holds the current
                // picker choice.
                Bundle b = (Bundle) ffpEdit.getTag();
                ffpProgramName.add(b.getString("FFPProgramName"));
                ffp.add(b.getString("ProgramId"));
                airlineIata.add(b.getString("AirlineIata"));
                displayFfp.add(b.getString("DisplayFFP"));

                // The membership id is read from the edit text, not from the tag.
                String memberShipId = membershipEdit.getText().toString().trim();
                membershipNumber.add(memberShipId);
            }

            Bundle bundle = new Bundle();
            bundle.putString("Title", title);
            bundle.putInt("TitleIndex", titleIndex);
            bundle.putString("FirstName", firstNameEdit.getText().toString().trim());
            bundle.putString("LastName", lastNameEdit.getText().toString().trim());
            bundle.putString("PassportNumber", passportNumberEdit.getText().toString().trim());
            bundle.putInt("PassportDay", passportExpiryDay);
            bundle.putInt("PassportMonth", passportExpiryMonth);
            bundle.putInt("PassportYear", passportExpiryYear);
            bundle.putString("IssueCountry", issueCountryText.getText().toString().trim());
            bundle.putString("NationalityCountry", nationalityText.getText().toString().trim());
            bundle.putStringArrayList("FFPProgramName", ffpProgramName);
            bundle.putStringArrayList("ProgramId", ffp);
            bundle.putStringArrayList("AirlineIata", airlineIata);
            bundle.putStringArrayList("MemberShipId", membershipNumber);
            bundle.putStringArrayList("DisplayFFP", displayFfp);

            // A blank optional date of birth is sent as 0/0/0. loadIntentExtras treats this as no
            // date, because it requires all three parts to be positive.
            if (segmentType.equals("D") && travellerType.equals("Adult")) {
                if (dobText.getText().toString().isEmpty()) {
                    dobDay = 0;
                    dobMonth = 0;
                    dobYear = 0;
                }
            }
            bundle.putInt("DobDay", dobDay);
            bundle.putInt("DobMonth", dobMonth);
            bundle.putInt("DobYear", dobYear);

            Intent intent = new Intent();
            intent.putExtra("TravellerType", travellerType);
            intent.putExtra("TravellerBundle", bundle);
            // The result is set before onBackPressed finishes the activity, so the caller receives
            // RESULT_OK with the TravellerType and TravellerBundle extras.
            setResult(Activity.RESULT_OK, intent);
            onBackPressed();
        }
    }

    /**
     * The && chain stops at the first failing check, so at most one alert is shown and the checks
     * run in form order.
     */
    private boolean validateAll() {
        return validateName(true) &&
                validateName(false) &&
                validateDob() &&
                validatePassportNumber() &&
                validatePassportExpiry() &&
                validateIssueCountry() &&
                validateNationality();
    }

    /**
     * Computes age in whole years: the year difference, minus one if the birthday has not yet come
     * this year. For example, with today 10/05/2024 and birth 20/08/2012, the age is 12 - 1 = 11,
     * so an Adult fails and a Child passes. The ranges are Adult 12 and over, Child 2 to 11, and
     * Infant under 2.
     */
    private boolean validateDob() {
        if (dobText.getText().toString().trim().isEmpty()) {
            // An empty date passes only for an adult on segment type "D". Every other traveller
            // gets the alert and false.
            if (segmentType.equals("D") && travellerType.equals("Adult")) {
                return true;
            }
            CommonUtils.showAlertDialog(this, "Please select date of birth", true);
        } else {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                // The unpadded text such as "5/3/2024" still parses, because SimpleDateFormat
                // accepts single-digit fields for dd and MM.
                Date date1 = sdf.parse(todayDay + "/" + todayMonth + "/" + todayYear);
                Date date2 = sdf.parse(dobDay + "/" + dobMonth + "/" + dobYear);

                Calendar cal1 = Calendar.getInstance(Locale.US);
                cal1.setTime(date2);

                Calendar cal2 = Calendar.getInstance(Locale.US);
                cal2.setTime(date1);

                int age = cal2.get(Calendar.YEAR) - cal1.get(Calendar.YEAR);

                if (cal1.get(Calendar.MONTH) > cal2.get(Calendar.MONTH)
                        || (cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH) && cal1.get(Calendar.DATE) > cal2.get(Calendar.DATE))) {
                    --age;
                }

                // A traveller type other than these three, or a parse exception, falls through to
                // false with no alert.
                if (travellerType.equals("Adult")) {
                    if (age >= 12) {
                        return true;
                    } else {
                        String error = getResources().getString(R.string.error_travellerdetails_adult_age);
                        CommonUtils.showAlertDialog(this, error, true);
                    }
                } else if (travellerType.equals("Child")) {
                    if (age >= 2 && age <= 11) {
                        return true;
                    } else {
                        String error = getResources().getString(R.string.error_travellerdetails_child_age);
                        CommonUtils.showAlertDialog(this, error, true);
                    }
                } else if (travellerType.equals("Infant")) {
                    if (age < 2) {
                        return true;
                    } else {
                        String error = getResources().getString(R.string.error_travellerdetails_infant_age);
                        CommonUtils.showAlertDialog(this, error, true);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return false;
    }

    private boolean validatePassportNumber() {
        if (passportVisible) {
            if (passportNumberEdit.getText().toString().trim().isEmpty()) {
                CommonUtils.showAlertDialog(this, "Please enter passport number", true);
                return false;
            }
        }
        return true;
    }

    /**
     * The expiry may equal the travel date. For example, with travel on 15/08/2024, an expiry of
     * 15/08/2024 passes and 14/08/2024 fails.
     */
    private boolean validatePassportExpiry() {
        if (passportVisible) {
            if (passportDateText.getText().toString().trim().isEmpty()) {
                CommonUtils.showAlertDialog(this, "Please select passport expiry date", true);
            } else {
                try {
                    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                    Date travelDate = sdf.parse(passportTravelDay + "/" + passportTravelMonth + "/" + passportTravelYear);
                    Date selectedDate = sdf.parse(passportExpiryDay + "/" + passportExpiryMonth + "/" + passportExpiryYear);

                    if (selectedDate.equals(travelDate) || selectedDate.after(travelDate)) {
                        return true;
                    } else {
                        CommonUtils.showAlertDialog(this, getResources().getString(R.string.error_passport_expirydate), true);
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            // Reached for an empty label, an earlier date or a parse error. The first two show an
            // alert first.
            return false;
        }
        return true;
    }

    private boolean validateIssueCountry() {
        if (passportVisible) {
            if (issueCountryText.getText().toString().trim().isEmpty()) {
                CommonUtils.showAlertDialog(this, "Please select issue country", true);
                return false;
            }
        }
        return true;
    }

    private boolean validateNationality() {
        if (passportVisible) {
            if (nationalityText.getText().toString().trim().isEmpty()) {
                CommonUtils.showAlertDialog(this, "Please select nationality country", true);
                return false;
            }
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK, and 100 is the request code used by openCountrySelector. Both
        // labels take the form "nationality - country".
        if (resultCode == -1 && requestCode == 100) {
            String countryName = data.getStringExtra("Country");
            String nationality = data.getStringExtra("Nationality");
            if (pendingCountryFieldId == R.id.txt_travellerdetails_IssueCountry) {
                issueCountryText.setText(nationality + " - " + countryName);
            } else if (pendingCountryFieldId == R.id.txt_travellerdetails_NationalityCountry) {
                nationalityText.setText(nationality + " - " + countryName);
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the reverse of the transition used when opening the country selector.
        overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
        finish();
    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden before any dispatch, so dialogs and the next screen open without
        // it.
        hideKeyboard();
        switch (v.getId()) {
            case R.id.btn_travellerdetails_done: {
                submitForm();
            }
            break;
            case R.id.txt_travellerdetails_dob: {
                showDobDialog();
            }
            break;
            case R.id.txt_travellerdetails_passportdate: {
                showPassportDateDialog();
            }
            break;
            case R.id.txt_travellerdetails_IssueCountry:
            case R.id.txt_travellerdetails_NationalityCountry: {
                openCountrySelector(v.getId());
            }
            break;
            case R.id.txt_travellerdetails_titlemr: {

                selectAdultTitleView(v, 1);
            }
            break;
            case R.id.txt_travellerdetails_titlemrs: {
                selectAdultTitleView(v, 2);
            }
            break;
            case R.id.txt_travellerdetails_titlems: {
                selectAdultTitleView(v, 3);
            }
            break;
            case R.id.txt_travellerdetails_titlemstr: {
                selectInfantTitleView(v, 1);
            }
            break;
            case R.id.txt_travellerdetails_titlemiss: {
                selectInfantTitleView(v, 2);
            }
            break;
        }
    }


    /**
     * The order matters: setContentView must come before the lookups in initViews, and initViews
     * must come before loadIntentExtras, which writes into those views and overrides the today
     * defaults.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_passenger_details);
        initViews();
        loadIntentExtras();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow acts as Back. Unless submitForm has set a result, the caller receives the
        // default RESULT_CANCELED.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        hideKeyboard();
        // Returning false leaves the touch unconsumed, so the scroll view still scrolls after the
        // keyboard is hidden.
        return false;
    }
}
