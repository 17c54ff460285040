/*
 * Lets the user pick how many adults and children travel, from the counts passed in up to a
 * ceiling of 20, and an age for each child within a range given by the caller. readExtras seeds
 * the counts, the age range and the ages from the intent, and draws one icon per traveller; each
 * child icon also adds an age row. Plus and minus taps go through onClick to increment and
 * decrement, which update the count text and add or remove the last icon, while age taps go to
 * adjustChildAge. submit parses the shown counts and returns them with the childAges array as
 * RESULT_OK.
 */
package com.elvirel.Activity.Passenger.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvirel.R;
import com.elvirel.Util.Common.CommonUtils.PassengerType;

public class ActivitiesPassengerActivity extends AppCompatActivity 
										implements View.OnClickListener {
	
	/**
	 * These counts track the numbers shown in the two count text views; the text is changed only
	 * when a new count passes its range check.
	 */
	private TextView adultCountView, childCountView;
	private LinearLayout adultIconsLayout, childIconsLayout, childAgeLayout;
	/**
	 * maxCount stays 0 until readExtras sets it to 20, so without extras every plus tap is undone
	 * by the range check.
	 */
	private int adultCount, childCount, maxCount;
	private int childAgeMin, childAgeMax;
    /**
     * One age per child, indexed from 0 by child position; a value of 0 means no age has been
     * chosen yet.
     */
    private int[] childAges;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_activities_passenger);
		
		initViews();
	}

	private void initViews() {

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setTitle("Traveller");

		adultCountView = (TextView) findViewById(R.id.txt_numberpicker_adults);
		childCountView = (TextView) findViewById(R.id.txt_numberpicker_children);
		adultIconsLayout = (LinearLayout) findViewById(R.id.li_numberpicker_adultsicons);
		childIconsLayout = (LinearLayout) findViewById(R.id.li_numberpicker_childrenicons);
		childAgeLayout = (LinearLayout) findViewById(R.id.li_passenger_child_age);

		findViewById(R.id.img_numberpicker_plus1).setOnClickListener(this);
		findViewById(R.id.img_numberpicker_plus2).setOnClickListener(this);
		findViewById(R.id.img_numberpicker_minus1).setOnClickListener(this);
		findViewById(R.id.img_numberpicker_minus2).setOnClickListener(this);

		findViewById(R.id.btn_activities_passenger_ok).setOnClickListener(this);
        
        // Gives 20 slots, one per possible child. readExtras replaces this array with the caller's
        // "ChildAge" array whenever extras exist.
        childAges = new int[20];
			
		readExtras();
	}
	
	

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            // Plus buttons for adults and children
            case R.id.img_numberpicker_plus1:
            case R.id.img_numberpicker_plus2:
                increment(v);
                break;
            // Minus buttons for adults and children
            case R.id.img_numberpicker_minus1:
            case R.id.img_numberpicker_minus2:
            	decrement(v);
                break;
            // These buttons live inside each inflated age row and are wired to this activity in
            // addChildAgeRow, so their clicks arrive here too.
            case R.id.img_list_numberpicker_minus:
            case R.id.img_list_numberpicker_plus:
            	adjustChildAge(v);
            	break;
            // Done button
            case R.id.btn_activities_passenger_ok:
            	submit();
                break;

            default:
                break;
        }
    }

    /**
     * Appends the age row for child index. A stored age above zero is shown as it is; otherwise
     * childAgeMin is written into childAges and shown, so each visible row has a stored age. The
     * index is kept as the age view's tag so adjustChildAge can find its array slot, and the title
     * is 1-based, so index 0 shows CHILD 1.
     */
    private void addChildAgeRow(int index){
    	RelativeLayout ageLayout = (RelativeLayout) View.inflate(ActivitiesPassengerActivity.this,
                R.layout.list_item_passenger_selector, null);
    	ImageView plusImageView = (ImageView)ageLayout.findViewById(R.id.img_list_numberpicker_plus);
    	ImageView minusImageView = (ImageView)ageLayout.findViewById(R.id.img_list_numberpicker_minus);
    	TextView titleView = (TextView)ageLayout.findViewById(R.id.txt_list_passenger_title);
    	TextView ageView = (TextView)ageLayout.findViewById(R.id.txt_list_numberpicker_age);
    	if(childAges[index] > 0){
    		ageView.setText(String.valueOf(childAges[index]));
    	}else{
    		childAges[index] = childAgeMin;
    		ageView.setText(String.valueOf(childAges[index]));
    	}
    	ageView.setTag(index);
    	titleView.setText("CHILD "+ (index + 1));
    	
    	plusImageView.setOnClickListener(this);
    	minusImageView.setOnClickListener(this);
    	
    	childAgeLayout.addView(ageLayout);
    }
    /**
     * Method for increment selector.
     * 
     * @param view
     */
    private void increment(View view) {
	
    	// The count is raised first and then checked. A value above maxCount is set back with no
    	// view change; for example, at 20 adults a tap makes 21, which is reset to 20. An accepted
    	// count draws its new last icon at index count - 1.
    	if (view.getId() == R.id.img_numberpicker_plus1) {
	
		    adultCount++;
		
		    if (adultCount < 1 || adultCount > maxCount) {
			    adultCount = maxCount;
		    } else {
			    adultCountView.setText(String.valueOf(adultCount));
			    addPassengerIcon(PassengerType.ADULTS, adultCount - 1);
		    }
    	} else if (view.getId() == R.id.img_numberpicker_plus2) {
	
		    childCount++;
		
		    // The floor for children is 0 rather than 1, so a group can have no children but
		    // always has at least one adult.
		    if (childCount < 0 || childCount > maxCount) {
			    childCount = maxCount;
		    } else {
			    childCountView.setText(String.valueOf(childCount));
			    addPassengerIcon(PassengerType.CHILDREN, childCount - 1);
		    }
    	}
    }

    /**
     * Inflate different passenger icons according to selection
     * 
     * @param passengerType
     */
    private void addPassengerIcon(PassengerType passengerType, int index) {
	
	    // Each call inflates a fresh icon and appends it to the end of the row for its type. For
	    // children, the age row for the same index is appended too, so child icons and age rows
	    // stay in step.
	    RelativeLayout iconLayout = (RelativeLayout) View.inflate(ActivitiesPassengerActivity.this,
	                                                            R.layout.list_item_passenger_icon, null);
	
	    ImageView imageView = (ImageView) iconLayout.findViewById(R.id.img_passengericon);
	
	    if (passengerType == PassengerType.ADULTS) {
            imageView.setImageResource(R.drawable.ic_adult_selected);
            adultIconsLayout.addView(iconLayout);
		} else if (passengerType == PassengerType.CHILDREN) {
            imageView.setImageResource(R.drawable.ic_children_selected);
            childIconsLayout.addView(iconLayout);
            
            addChildAgeRow(index);
		} 
    }
    
    private void readExtras(){
    	Bundle info = getIntent().getExtras();
		if (info != null) {
			// Bundle.getInt returns 0 for a missing key, and getIntArray returns null for one,
			// which replaces the 20-slot array made in initViews.
			adultCount = info.getInt("AdultsCount");
			childCount = info.getInt("ChildCount");
			childAgeMax = info.getInt("ChildAgeTo");
			childAgeMin = info.getInt("ChildAgeFrom");
			int adultAgeMin = info.getInt("AdultAgeFrom");
			childAges = info.getIntArray("ChildAge");
			
			adultCountView.setText(String.valueOf(adultCount));
			childCountView.setText(String.valueOf(childCount));
			maxCount = 20;
			
			((TextView)findViewById(R.id.txt_numberpicker_adult_label)).setText(adultAgeMin +" years and above");
			((TextView)findViewById(R.id.txt_numberpicker_child_label)).setText(childAgeMin +" to "+ childAgeMax +" years old");
			
			
			// Icons are built for the starting counts so the icon rows match the shown numbers
			// before any tap.
			for(int i=0; i< adultCount; i++){
				addPassengerIcon(PassengerType.ADULTS, i);
			}
			// The children section is shown, and child icons and age rows are built, only when
			// both age bounds are positive.
			if(childAgeMin > 0 && childAgeMax > 0){
				findViewById(R.id.li_numberpicker_children).setVisibility(View.VISIBLE);
				for(int i=0; i< childCount; i++){
					addPassengerIcon(PassengerType.CHILDREN, i);
				}
			}
			
		}
    }
    
    /**
     * Removes the row at position childCount, which after the decrement is the last row. It also
     * resets that child's slot to 0, so re-adding the child later starts again at childAgeMin.
     */
    private void removeChildAgeRow(int index){
    	childAgeLayout.removeViewAt(childCount);
    	childAges[index] = 0;
    }
    /**
     * Method for decrement selector.
     * 
     * @param view
     */
    private void decrement(View view) {
	
    	if (view.getId() == R.id.img_numberpicker_minus1) {
	
		    // Decrement mirrors increment: a result below the floor (1 adult, 0 children) is reset
		    // to the floor with no view change. The icon removed sits at the new count, which is
		    // the old last index; for example, going from 3 adults to 2 removes the icon at index
		    // 2.
		    adultCount--;
		
		    if (adultCount < 1 || adultCount > maxCount) {
			    adultCount = 1;
		    } else {
			    adultCountView.setText(String.valueOf(adultCount));
			    removePassengerIcon(PassengerType.ADULTS, adultCount - 1);
		    }
    	} else if (view.getId() == R.id.img_numberpicker_minus2) {
	
		    childCount--;
		
		    if (childCount < 0 || childCount > maxCount) {
			    childCount = 0;
		    } else {
			    childCountView.setText(String.valueOf(childCount));
			    // The new childCount equals the old last child's 0-based index, so that child's
			    // icon, age row and age slot are dropped together.
			    removePassengerIcon(PassengerType.CHILDREN, childCount);
		    }
    	}
    }

    private void removePassengerIcon(PassengerType passengerType, int index) {
	    if (passengerType == PassengerType.ADULTS) {
		    adultIconsLayout.removeViewAt(adultCount);
	    } else 
	    if (passengerType == PassengerType.CHILDREN) {
	    	childIconsLayout.removeViewAt(childCount);
	    	
	    	removeChildAgeRow(index);
	    }
    }

    private void submit() {
	
	    // The counts are parsed from the displayed text. That text changes only on accepted taps,
	    // so it matches adultCount and childCount.
	    String adultsString = adultCountView.getText().toString().trim();
	    String childrenString = childCountView.getText().toString().trim();
	
	    int adults = Integer.parseInt(adultsString);
	    int children = Integer.parseInt(childrenString);
	
	    Intent intent = new Intent();
	    intent.putExtra("AdultsCount", adults);
	    intent.putExtra("ChildCount", children);
	    // Only the first childCount slots belong to children still shown; slots of removed
	    // children were reset to 0 by removeChildAgeRow.
	    intent.putExtra("ChildAge", childAges);
	    setResult(RESULT_OK, intent);
	    // The result is set before this call, so the overridden onBackPressed returns it to the
	    // caller while applying the exit animation.
	    onBackPressed();
    }

    @Override
    public void onBackPressed() {
	
    	super.onBackPressed();
    	// Called right after the finishing back action, so the custom scale and translate
    	// animation replaces the default exit transition.
    	overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
    	finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
	
		if (item.getItemId() == android.R.id.home) {
		    onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}
    
    /**
     * Reads the current age from the row's text and the child index from the age view's tag, then
     * steps the age by one. The new age is kept only when it stays within
     * childAgeMin..childAgeMax; for example, with a range of 2 to 11, minus at 2 gives 1, which is
     * rejected, so the row stays at 2. Accepted values go to both the text and childAges[index].
     */
    private void adjustChildAge(View v){
    	LinearLayout parentLayout = (LinearLayout) v.getParent();
		TextView ageView = (TextView) parentLayout.findViewById(R.id.txt_list_numberpicker_age);
		
		int age = Integer.valueOf(ageView.getText().toString());
		int index = Integer.valueOf(ageView.getTag().toString());
	    if (v.getId() == R.id.img_list_numberpicker_plus) {
			age++;
	    	if(age < childAgeMin || age > childAgeMax){
			    age = childAgeMax;
		    }else{
			    ageView.setText(String.valueOf(age));
			    childAges[index] = age;
		    }
	    } else if (v.getId() == R.id.img_list_numberpicker_minus) {
	
			age--;
			
			if(age < childAgeMin || age > childAgeMax){
			    age = childAgeMin;
		    }else{
			    ageView.setText(String.valueOf(age));
			    childAges[index] = age;
		    }
	    }
    }

}
