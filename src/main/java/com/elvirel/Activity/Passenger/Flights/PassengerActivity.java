/*
 * Lets the user pick how many adults, children and infants travel on a flight, keeps one icon per
 * passenger in a row for each type, and returns the three counts to the caller. onClick routes the
 * plus, minus and OK buttons; the plus and minus handlers change a count field and its text view
 * together, then addIcon or removeIcon keeps that row's icon count equal to the count. Counts
 * arrive and leave as the intent extras AdultsCount, ChildCount and InfantsCount. Taps keep adults
 * plus children at 9 or fewer, never let infants outnumber adults, and never lower adults below 1.
 */
package com.elvirel.Activity.Passenger.Flights;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvirel.R;
import com.elvirel.Util.Common.CommonUtils;

public class PassengerActivity extends AppCompatActivity implements View.OnClickListener{

    private TextView txtAdults;
    private TextView txtChildren;
    private TextView txtInfants;
    private LinearLayout liAdultIcons;
    private LinearLayout liChildrenIcons;
    private LinearLayout liInfantsIcons;
    /**
     * Current counts; each also equals the number of icons in its row, because removeIcon uses the
     * lowered count as the index of the icon to drop.
     */
    private int adultsCount;
    private int childCount;
    private int infantsCount;
    /**
     * Values shown on screen, 0 to 9; since each value equals its index, countValues[n] is just n,
     * and the array length bounds every count at 9.
     */
    private int countValues[] = new int[]{0,1,2,3,4,5,6,7,8,9};


    /**
     * Must run after setContentView so the lookups find the layout's views; restoreCounts comes
     * last because it writes to the text views and icon rows found here.
     */
    private void initViews() {
        txtAdults = (TextView)findViewById(R.id.txt_numberpicker_adults);
        txtChildren = (TextView)findViewById(R.id.txt_numberpicker_children);
        txtInfants = (TextView)findViewById(R.id.txt_numberpicker_infants);
        liAdultIcons = (LinearLayout)findViewById(R.id.li_numberpicker_adultsicons);
        liChildrenIcons = (LinearLayout)findViewById(R.id.li_numberpicker_childrenicons);
        liInfantsIcons = (LinearLayout)findViewById(R.id.li_numberpicker_infanticons);
        findViewById(R.id.img_numberpicker_plus1).setOnClickListener(this);
        findViewById(R.id.img_numberpicker_plus2).setOnClickListener(this);
        findViewById(R.id.img_numberpicker_plus3).setOnClickListener(this);
        findViewById(R.id.img_numberpicker_minus1).setOnClickListener(this);
        findViewById(R.id.img_numberpicker_minus2).setOnClickListener(this);
        findViewById(R.id.img_numberpicker_minus3).setOnClickListener(this);
        findViewById(R.id.btn_passenger_ok).setOnClickListener(this);

        restoreCounts();
    }

    private void onPlusClicked(View v) {

        CommonUtils.PassengerType passType = null;

        if(v.getId() == R.id.img_numberpicker_plus1) {

            // Caps adults plus children at 9: with 4 adults and 5 children a further tap returns
            // before any count, text or icon changes.
            if((adultsCount + childCount) == 9)
                return;
            adultsCount++;

            if(adultsCount < 1){
                adultsCount = countValues.length-1;
                return;
            }
            // Keeps the count a valid index into countValues; a count that would reach 10 is
            // pulled back to 9 and the tap shows nothing.
            if(adultsCount >= countValues.length){
                adultsCount = countValues.length-1;
                return;
            }
            txtAdults.setText(String.valueOf(countValues[adultsCount]));

            passType = CommonUtils.PassengerType.ADULTS;

        } else if(v.getId() == R.id.img_numberpicker_plus2){
            // The same combined cap of 9 applies, so a child tap is also refused when the total is
            // full.
            if((adultsCount + childCount) == 9)
                return;

            childCount++;

            if(childCount < 0){
                childCount = countValues.length-1;
                return;
            }
            if(childCount >= countValues.length){
                childCount = countValues.length-1;
                return;
            }

            txtChildren.setText(String.valueOf(countValues[childCount]));
            passType = CommonUtils.PassengerType.CHILDREN;
        } else if(v.getId() == R.id.img_numberpicker_plus3){
            // infants may not outnumber adults
            if(infantsCount >= adultsCount)
                return;
            infantsCount++;

            if(infantsCount < 0){
                infantsCount = countValues.length-1;
                return;
            }
            if(infantsCount >= countValues.length){
                infantsCount = countValues.length-1;
                return;
            }

            txtInfants.setText(String.valueOf(countValues[infantsCount]));
            passType = CommonUtils.PassengerType.INFANTS;
        } else
            return;

        // Reached only after a count actually rose, so exactly one icon is added per successful
        // tap.
        addIcon(passType);

    }

    /**
     * Inflates one passenger icon layout, sets the drawable for the given type and appends it to
     * that type's row; a null or unknown type adds nothing.
     */
    private void addIcon(CommonUtils.PassengerType passType) {

        RelativeLayout view = (RelativeLayout) View.inflate(
                this, R.layout.list_item_passenger_icon, null);
        ImageView imgIcon = (ImageView)view.findViewById(R.id.img_passengericon);
        LinearLayout liContainer;

        if(passType == CommonUtils.PassengerType.ADULTS) {
            imgIcon.setImageResource(R.drawable.ic_adult_selected);
            liContainer = liAdultIcons;
        } else if(passType == CommonUtils.PassengerType.CHILDREN) {
            imgIcon.setImageResource(R.drawable.ic_children_selected);
            liContainer = liChildrenIcons;

        } else if(passType == CommonUtils.PassengerType.INFANTS) {
            imgIcon.setImageResource(R.drawable.ic_infant_selected);
            liContainer = liInfantsIcons;
        } else
            return;

        liContainer.addView(view);

    }

    /**
     * Rebuilds screen state from the starting intent: counts come from the extras, where a missing
     * key yields 0 as Bundle.getInt does, and each row gets one icon per passenger so later
     * removeIcon indices line up. With no extras the counts stay 0 and the text views keep their
     * layout text.
     */
    private void restoreCounts(){
        Bundle bundle = getIntent().getExtras();

        if(bundle == null)
            return;

        adultsCount = bundle.getInt("AdultsCount");
        childCount = bundle.getInt("ChildCount");
        infantsCount = bundle.getInt("InfantsCount");

        txtAdults.setText(String.valueOf(adultsCount));
        txtChildren.setText(String.valueOf(childCount));
        txtInfants.setText(String.valueOf(infantsCount));

        int counter=0;
        while(counter < adultsCount){
            addIcon(CommonUtils.PassengerType.ADULTS);
            counter++;
        }
        counter=0;
        while(counter < childCount){
            addIcon(CommonUtils.PassengerType.CHILDREN);
            counter++;
        }
        counter=0;
        while(counter < infantsCount){
            addIcon(CommonUtils.PassengerType.INFANTS);
            counter++;
        }
    }

    private void onMinusClicked(View v) {

        CommonUtils.PassengerType passType = null;

        if(v.getId() == R.id.img_numberpicker_minus1) {

            // Refuses to lower adults once they equal infants, so infants never outnumber adults;
            // with 2 adults and 2 infants the tap is ignored.
            if(adultsCount == infantsCount)
                return;
            adultsCount--;
            // Lowering stops at one adult: going from 1 to 0 is reset to 1 and returns without
            // touching the text or icons.
            if(adultsCount < 1){
                adultsCount = 1;
                return;
            }
            if(adultsCount >= countValues.length){
                adultsCount = 1;
                return;
            }
            txtAdults.setText(String.valueOf(countValues[adultsCount]));
            passType = CommonUtils.PassengerType.ADULTS;

        } else if(v.getId() == R.id.img_numberpicker_minus2){
            childCount--;

            // Children stop at 0; a tap at 0 restores 0 and returns, so no icon removal is tried
            // on an empty row.
            if(childCount < 0){
                childCount = 0;
                return;
            }
            if(childCount >= countValues.length){
                childCount = 0;
                return;
            }


            txtChildren.setText(String.valueOf(countValues[childCount]));
            passType = CommonUtils.PassengerType.CHILDREN;
        } else if(v.getId() == R.id.img_numberpicker_minus3){
            infantsCount--;

            // Infants stop at 0 the same way, with no icon removed.
            if(infantsCount < 0){
                infantsCount = 0;
                return;
            }
            if(infantsCount >= countValues.length){
                infantsCount = 0;
                return;
            }

            txtInfants.setText(String.valueOf(countValues[infantsCount]));
            passType = CommonUtils.PassengerType.INFANTS;
        } else
            return;

        // Runs only after a real decrease, so the count now equals the index of the icon to drop.
        removeIcon(passType);

    }

    private void removeIcon(CommonUtils.PassengerType passType) {

        LinearLayout liContainer;
        int count = 0;

        // A null or unknown type returns before any view is removed.
        if(passType == CommonUtils.PassengerType.ADULTS) {
            liContainer = liAdultIcons;
            count =  adultsCount;
        } else if(passType == CommonUtils.PassengerType.CHILDREN) {
            liContainer = liChildrenIcons;
            count = childCount;

        } else if(passType == CommonUtils.PassengerType.INFANTS) {
            liContainer = liInfantsIcons;
            count = infantsCount;
        } else
            return;

        // the count has already been decremented, so it is the index of the last icon
        liContainer.removeViewAt(count);

    }

    /**
     * Reads the counts back from the text views, not the fields, so the result is what the screen
     * shows; each text holds an integer set by this class. setResult must precede finish() for the
     * caller to receive the extras.
     */
    private void submitResult(){

        String strAdults  = txtAdults.getText().toString().trim();
        String strChild  = txtChildren.getText().toString().trim();
        String strInfants = txtInfants.getText().toString().trim();

        Intent intent = new Intent();
        intent.putExtra("AdultsCount", Integer.parseInt(strAdults));
        intent.putExtra("ChildCount", Integer.parseInt(strChild));
        intent.putExtra("InfantsCount", Integer.parseInt(strInfants));

        setResult(RESULT_OK, intent);
        finish();

    }


    /**
     * Receives the seven buttons registered in initViews; any other id does nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.img_numberpicker_plus1:
            case R.id.img_numberpicker_plus2:
            case R.id.img_numberpicker_plus3:
                onPlusClicked(v);
                break;

            case R.id.img_numberpicker_minus1:
            case R.id.img_numberpicker_minus2:
            case R.id.img_numberpicker_minus3:
                onMinusClicked(v);
                break;

            case R.id.btn_passenger_ok:
                submitResult();
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flights_passenger);
        initViews();
    }
}
