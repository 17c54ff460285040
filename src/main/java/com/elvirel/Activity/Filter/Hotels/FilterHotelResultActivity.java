/*
 * Lets the user narrow hotel results by price range, star rating and facility, starting from the
 * filter options and earlier choices passed in the launching intent. onCreate binds the views
 * first, then reads the extras and builds the three sections, hiding each one whose option data is
 * absent. While the screen is open, the choices live in the checkboxes and the range bar rather
 * than in the fields. The apply button gathers them into a result intent and closes the screen,
 * and the reset menu item clears the fields and rebuilds the sections. Choices travel both ways as
 * comma-separated strings plus two price doubles, with -1 meaning no price chosen.
 */
package com.elvirel.Activity.Filter.Hotels;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvirel.Model.Hotels.ResponseHotelResult;
import com.elvirel.R;
import com.elvirel.Util.Common.ElvirelApplication;
import com.elvirel.Util.Common.AppPreferences;
import com.elvirel.Util.Common.CommonUtils;
import com.designtool.rangebar.RangeSeekBar;
import com.fuzzproductions.ratingbar.RatingBar;

public class FilterHotelResultActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Kept non-null, so the substring and isListed checks below always get a string to search.
     */
    private String selectedStarRatings = "", selectedFacilities = "";
    private ResponseHotelResult.StayFilter stayFilter;
    private RangeSeekBar priceRangeBar;
    /**
     * -1 means no price was chosen, matching the default used when reading the extras.
     */
    private double selectedMinPrice = -1, selectedMaxPrice = -1;
    private AppPreferences appSettings;

    private void setupViews() {
        try {
            setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            setTitle("Filter Result");

            appSettings = ((ElvirelApplication) getApplication()).getPreferences();

            priceRangeBar = (RangeSeekBar) findViewById(R.id.rangebar_filter_price);
            findViewById(R.id.btn_filter_apply).setOnClickListener(this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Must run after setupViews, since the bind step uses priceRangeBar and appSettings. If the
     * StayFilter extra is absent, stayFilter is null and the price bind throws. The catch below
     * then skips the star and facility sections as well.
     */
    private void readIntentExtras() {
        try {
            Intent dataIntent = getIntent();
            if (dataIntent != null) {
                stayFilter = (ResponseHotelResult.StayFilter) dataIntent.getSerializableExtra("StayFilter");
                selectedMinPrice = dataIntent.getDoubleExtra("SelectedMinPrice", -1);
                selectedMaxPrice = dataIntent.getDoubleExtra("SelectedMaxPrice", -1);
                selectedStarRatings = dataIntent.getStringExtra("SelectedStarRatings");
                selectedFacilities = dataIntent.getStringExtra("SelectedFacilities");
                // getStringExtra gives null for a missing key, and empty strings let the later
                // checks run without a null guard.
                if (selectedStarRatings == null) selectedStarRatings = "";
                if (selectedFacilities == null) selectedFacilities = "";

                bindPriceFilter();
                populateStarRatings();
                populateFacilities();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void bindPriceFilter() {
        if (stayFilter.getPrice() != null) {
            final TextView minPriceValue = (TextView) findViewById(R.id.txt_filter_pricemin);
            final TextView maxPriceValue = (TextView) findViewById(R.id.txt_filter_pricemax);

            final double minPriceRange = stayFilter.getPrice().getMin();
            double maxPriceRange = stayFilter.getPrice().getMax();

            // The bar takes integer bounds, so the bounds are widened to whole numbers. For
            // example, 49.99..400.75 becomes 49..401, which keeps the dearest hotel in range.
            priceRangeBar.setRangeValues((int) minPriceRange, (int) Math.ceil(maxPriceRange));

            // A previous selection is restored only if it differs from the full range
            String minPrice, maxPrice;
            // && binds tighter than ||, so this reads: the min was given and is not the range min,
            // or the max was given and is not the range max. With a range of 49.99..400.75 and a
            // passed min of 100, the first half holds and the stored pair is put on the bar.
            if (selectedMinPrice != -1 && selectedMinPrice != minPriceRange || selectedMaxPrice != -1 && selectedMaxPrice != maxPriceRange) {
                priceRangeBar.setSelectedMinValue(selectedMinPrice);
                priceRangeBar.setSelectedMaxValue(selectedMaxPrice);
                minPrice = CommonUtils.formatAmount(String.valueOf(selectedMinPrice));
                maxPrice = CommonUtils.formatAmount(String.valueOf(selectedMaxPrice));
            } else {
                minPrice = CommonUtils.formatAmount(String.valueOf(minPriceRange));
                maxPrice = CommonUtils.formatAmount(String.valueOf(maxPriceRange));
            }

            // The labels show the unrounded range bounds, while the bar itself uses the
            // whole-number bounds set above.
            minPriceValue.setText(appSettings.getUserCurrencySymbol() + minPrice);
            maxPriceValue.setText(appSettings.getUserCurrencySymbol() + maxPrice);

            // Keeps both labels in step with the thumbs while dragging. The values arrive as
            // Object and are formatted through their string form.
            priceRangeBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener() {
                @Override
                public void onRangeSeekBarValuesChanged(RangeSeekBar bar, Object minValue, Object maxValue) {
                    minPriceValue.setText(appSettings.getUserCurrencySymbol() + CommonUtils.formatAmount(String.valueOf(minValue)));
                    maxPriceValue.setText(appSettings.getUserCurrencySymbol() + CommonUtils.formatAmount(String.valueOf(maxValue)));
                }
            });
        } else {
            // With no price range, the whole price section is hidden, and resetPriceFilter then
            // skips it too.
            findViewById(R.id.rl_filter_price).setVisibility(View.GONE);
        }
    }

    /**
     * Returns the bar to its full range, clears the stored pair and rewrites the labels from the
     * unrounded range bounds. Does nothing when there is no price range.
     */
    private void resetPriceFilter() {
        if (stayFilter.getPrice() != null) {
            priceRangeBar.resetSelectedValues();

            selectedMinPrice = -1;
            selectedMaxPrice = -1;
            final TextView minPriceValue = (TextView) findViewById(R.id.txt_filter_pricemin);
            final TextView maxPriceValue = (TextView) findViewById(R.id.txt_filter_pricemax);

            double minPriceRange = stayFilter.getPrice().getMin();
            double maxPriceRange = stayFilter.getPrice().getMax();
            minPriceValue.setText(appSettings.getUserCurrencySymbol() + CommonUtils.formatAmount(String.valueOf(minPriceRange)));
            maxPriceValue.setText(appSettings.getUserCurrencySymbol() + CommonUtils.formatAmount(String.valueOf(maxPriceRange)));
        }
    }

    /**
     * Builds one checkable row per rating. removeAllViews comes first so that resetFilters can
     * call this again without doubling the rows. A row starts checked when selectedStarRatings
     * holds that rating's string form.
     */
    private void populateStarRatings() {
        LinearLayout ratingsContainer = (LinearLayout) findViewById(R.id.li_filter_starratings);
        ratingsContainer.removeAllViews();

        if (stayFilter.getStarRatings() != null && stayFilter.getStarRatings().size() > 0) {
            for (int i = 0; i < stayFilter.getStarRatings().size(); i++) {
                try {
                    RelativeLayout ratingItem = (RelativeLayout) View.inflate(this, R.layout.list_item_filter_rating, null);
                    RatingBar ratingValue = (RatingBar) ratingItem.findViewById(R.id.rating_filter_rating);
                    AppCompatCheckBox ratingSelection = (AppCompatCheckBox) ratingItem.findViewById(R.id.chkbox_filter_rating);

                    float rating = stayFilter.getStarRatings().get(i);
                    // The max is the rating rounded up, so a rating of 3.5 gives a max of 4 with
                    // 3.5 set.
                    ratingValue.setMax((int) Math.ceil(rating));
                    ratingValue.setRating(rating);
                    // The Float tag becomes the text that collectSelection joins. Its toString
                    // matches the String.valueOf used below, so a returned 4.0 checks its own row
                    // on the next open.
                    ratingSelection.setTag(rating);

                    // A substring test on the joined string: "4.0" is found in "3.0, 4.0,".
                    if (selectedStarRatings.contains(String.valueOf(rating))) {
                        ratingSelection.setChecked(true);
                    }

                    ratingsContainer.addView(ratingItem);

                    // A click anywhere on the row toggles its box. view is the row, so the lookup
                    // finds this row's own checkbox.
                    ratingItem.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            AppCompatCheckBox ratingSelection = (AppCompatCheckBox) view.findViewById(R.id.chkbox_filter_rating);
                            ratingSelection.setChecked(!ratingSelection.isChecked());
                        }
                    });
                } catch (Exception ex) {
                    // A failure on one row is logged, and the loop goes on with the next row.
                    ex.printStackTrace();
                }
            }
        } else {
            findViewById(R.id.li_filter_starratingslayout).setVisibility(View.GONE);
        }
    }

    /**
     * Follows the same pattern as the star rows, with one row per facility and the chain icon
     * hidden.
     */
    private void populateFacilities() {
        LinearLayout facilityContainer = (LinearLayout) findViewById(R.id.li_filter_facilities);
        facilityContainer.removeAllViews();

        if (stayFilter.getFacilities() != null && stayFilter.getFacilities().size() > 0) {
            for (int i = 0; i < stayFilter.getFacilities().size(); i++) {
                try {
                    RelativeLayout facilityItem = (RelativeLayout) View.inflate(this, R.layout.list_item_filter_type, null);
                    facilityItem.findViewById(R.id.img_filter_chain).setVisibility(View.GONE);

                    AppCompatCheckBox facilityCheck = (AppCompatCheckBox) facilityItem.findViewById(R.id.chkbox_filter_type);
                    String facilityName = stayFilter.getFacilities().get(i).trim();
                    facilityCheck.setText(CommonUtils.toTitleCase(facilityName));
                    // The tag holds the trimmed raw name, not the title-cased label, so the
                    // returned list carries the same names that isListed compares against.
                    facilityCheck.setTag(facilityName);

                    // An exact match against each entry of the comma-joined list passed in.
                    if (CommonUtils.isListed(selectedFacilities, facilityName)) {
                        facilityCheck.setChecked(true);
                    }

                    facilityContainer.addView(facilityItem);

                    facilityItem.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            AppCompatCheckBox facilityCheck = (AppCompatCheckBox) view.findViewById(R.id.chkbox_filter_type);
                            facilityCheck.setChecked(!facilityCheck.isChecked());
                        }
                    });
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } else {
            findViewById(R.id.li_filter_facilitylayout).setVisibility(View.GONE);
        }
    }

    /**
     * Both strings are cleared before the rebuild, so every rebuilt row starts unchecked.
     */
    private void resetFilters() {
        selectedFacilities = "";
        selectedStarRatings = "";

        resetPriceFilter();
        populateStarRatings();
        populateFacilities();
    }

    /**
     * Reads the checkbox rows rather than the fields, so the result matches the screen at the
     * moment of apply. Each checked tag is followed by ", ", and trim drops only the last space:
     * ratings 3.0 and 4.0 give "3.0, 4.0,". The price pair is the bar's current thumbs, whether or
     * not they were moved.
     */
    private void collectSelection() {
        selectedFacilities = "";

        LinearLayout layContainer = (LinearLayout) findViewById(R.id.li_filter_facilities);
        for (int i = 0; i < layContainer.getChildCount(); i++) {
            RelativeLayout layItem = (RelativeLayout) layContainer.getChildAt(i);

            AppCompatCheckBox chkBox = (AppCompatCheckBox) layItem.findViewById(R.id.chkbox_filter_type);
            if (chkBox.isChecked()) {
                selectedFacilities += chkBox.getTag().toString() + ", ";
            }
        }

        selectedStarRatings = "";

        LinearLayout layContainerStarRatings = (LinearLayout) findViewById(R.id.li_filter_starratings);
        for (int i = 0; i < layContainerStarRatings.getChildCount(); i++) {
            RelativeLayout layItem = (RelativeLayout) layContainerStarRatings.getChildAt(i);

            AppCompatCheckBox chkBox = (AppCompatCheckBox) layItem.findViewById(R.id.chkbox_filter_rating);
            if (chkBox.isChecked()) {
                selectedStarRatings += chkBox.getTag().toString() + ", ";
            }
        }

        Intent dataIntent = new Intent();
        dataIntent.putExtra("SelectedFacilities", selectedFacilities.trim());
        dataIntent.putExtra("SelectedStarRatings", selectedStarRatings.trim());
        dataIntent.putExtra("SelectedMinPrice", priceRangeBar.getSelectedMinValue());
        dataIntent.putExtra("SelectedMaxPrice", priceRangeBar.getSelectedMaxValue());

        // The result has to be set before the activity finishes for the caller to receive it, and
        // onClick calls onBackPressed right after this.
        setResult(RESULT_OK, dataIntent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Applies the closing animation to the finish that the back press starts.
        overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
        this.finish();
    }

    @Override
    public void onClick(View view) {
        // The apply button is the only view given this listener, so every click here applies the
        // choices and closes.
        collectSelection();
        onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hotel_filter);

        // Views come first, because reading the extras fills them.
        setupViews();
        readIntentExtras();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_filter, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        if (itemId == android.R.id.home) {
            onBackPressed();
        }

        // Reset rebuilds the screen in place and leaves the activity open; nothing is returned
        // until apply.
        if (itemId == R.id.action_reset) {
            resetFilters();
        }

        return super.onOptionsItemSelected(item);
    }
}
