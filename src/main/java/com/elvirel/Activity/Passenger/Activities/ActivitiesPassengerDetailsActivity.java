/*
 * Edits one traveller's title, first name and last name, and returns them to the caller.
 * readIntent takes the traveller type, title index, title and names from the intent. "Adult" shows
 * the three adult titles (indexes 1 to 3), any other type shows the two infant titles (indexes 1
 * to 2), and the matching title view is selected. Title taps record the title text and index, and
 * Done validates both names before returning the type plus a bundle of title, index and names as
 * RESULT_OK.
 */
package com.elvirel.Activity.Passenger.Activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.elvirel.R;
import com.elvirel.Util.Common.CommonUtils;

public class ActivitiesPassengerDetailsActivity extends AppCompatActivity
												implements View.OnClickListener,
														   View.OnTouchListener {
	/**
	 * A 1-based position within the visible title group; a value outside that group's range leaves
	 * every title view unselected.
	 */
	private int titleIndex;
	private String title, travellerType;
	private EditText firstNameField, lastNameField;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_passenger_details);

		initViews();
		readIntent();
	}

	private void initViews() {
		
		try{
		    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		    setSupportActionBar(toolbar);
		    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		    setTitle("Traveller Details");
		    
		    firstNameField = (EditText) findViewById(R.id.edt_travellerdetails_firstname);
			lastNameField = (EditText) findViewById(R.id.edt_travellerdetails_lastname);
	
			
			// The date-of-birth field is hidden, so this screen collects only a title and names.
			findViewById(R.id.txt_travellerdetails_dob).setVisibility(View.GONE);
			
			findViewById(R.id.btn_travellerdetails_done).setOnClickListener(this);
			
			findViewById(R.id.txt_travellerdetails_titlemr).setOnClickListener(this);
			findViewById(R.id.txt_travellerdetails_titlemrs).setOnClickListener(this);
			findViewById(R.id.txt_travellerdetails_titlems).setOnClickListener(this);
			
			findViewById(R.id.txt_travellerdetails_titlemstr).setOnClickListener(this);
			findViewById(R.id.txt_travellerdetails_titlemiss).setOnClickListener(this);
			// Touching the scroll area hides the keyboard. onTouch returns false, so scrolling
			// still works.
			findViewById(R.id.scr_travellerdetails).setOnTouchListener(this);
			
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	private void readIntent(){
		
		try{
			Intent info = getIntent();
			if (info != null) {
				
				
				// Every extra is read through getExtras(), and travellerType is dereferenced
				// below. Any exception here is caught at the end of the method, which skips the
				// remaining steps.
				travellerType = info.getExtras().getString("TravellerType");
				titleIndex = info.getExtras().getInt("TitleIndex");
				title = info.getExtras().getString("Title");
				String firstName = info.getExtras().getString("FirstName");
				String lastName = info.getExtras().getString("LastName");
				
				// Only the exact string "Adult" shows the adult titles; every other traveller type
				// gets the infant group.
				if(travellerType.equals("Adult")){
					findViewById(R.id.li_travellerdetails_titleadult).setVisibility(View.VISIBLE);
					selectAdultTitle(titleIndex);
				}else{
					findViewById(R.id.li_travellerdetails_titleinfants).setVisibility(View.VISIBLE);
					selectInfantTitle(titleIndex);
				}
				
				firstNameField.setText(firstName);
				lastNameField.setText(lastName);
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	/**
	 * Selects the adult title view for index and clears the other two. It also overwrites title
	 * with that view's displayed label, replacing the passed-in Title; an index outside 1 to 3
	 * changes nothing.
	 */
	private void selectAdultTitle(int index){
		if(index == 1){
			title = ((TextView)findViewById(R.id.txt_travellerdetails_titlemr)).getText().toString().trim();
			findViewById(R.id.txt_travellerdetails_titlemr).setSelected(true);
			findViewById(R.id.txt_travellerdetails_titlemrs).setSelected(false);
			findViewById(R.id.txt_travellerdetails_titlems).setSelected(false);
		}else if(index == 2){
			title = ((TextView)findViewById(R.id.txt_travellerdetails_titlemrs)).getText().toString().trim();
			findViewById(R.id.txt_travellerdetails_titlemr).setSelected(false);
			findViewById(R.id.txt_travellerdetails_titlemrs).setSelected(true);
			findViewById(R.id.txt_travellerdetails_titlems).setSelected(false);
		}else if(index == 3){
			title = ((TextView)findViewById(R.id.txt_travellerdetails_titlems)).getText().toString().trim();
			findViewById(R.id.txt_travellerdetails_titlemr).setSelected(false);
			findViewById(R.id.txt_travellerdetails_titlemrs).setSelected(false);
			findViewById(R.id.txt_travellerdetails_titlems).setSelected(true);
		}
	}
	
	/**
	 * Same as selectAdultTitle, but for the two infant title views, indexes 1 and 2.
	 */
	private void selectInfantTitle(int index){
		if(index == 1){
			title = ((TextView)findViewById(R.id.txt_travellerdetails_titlemstr)).getText().toString().trim();
			findViewById(R.id.txt_travellerdetails_titlemstr).setSelected(true);
			findViewById(R.id.txt_travellerdetails_titlemiss).setSelected(false);
		}else if(index == 2){
			title = ((TextView)findViewById(R.id.txt_travellerdetails_titlemiss)).getText().toString().trim();
			findViewById(R.id.txt_travellerdetails_titlemstr).setSelected(false);
			findViewById(R.id.txt_travellerdetails_titlemiss).setSelected(true);
		}
	}

	/**
	 * Checks the trimmed first or last name. An empty name gives "Please enter first name" (or
	 * last name); a name shorter than two characters gives the field label followed by the
	 * error_usernamelength string. Each failure shows an alert and returns false.
	 */
	private boolean validateName(boolean isFirstName) {

		String errorMsg;
		if (isFirstName) {
			errorMsg = "first name";
			if (firstNameField.getText().toString().trim().isEmpty()) {
				errorMsg = "Please enter " + errorMsg;

				CommonUtils.showAlertDialog(this, errorMsg, true);
				return false;
			} else if (firstNameField.getText().toString().trim().length() < 2) {
				errorMsg = errorMsg + " "+ getResources().getString(R.string.error_usernamelength);

				CommonUtils.showAlertDialog(this, errorMsg, true);
				return false;
			}
			return true;
		} else {
			errorMsg = "last name";
			if (lastNameField.getText().toString().trim().isEmpty()) {
				errorMsg = "Please enter " + errorMsg;

				CommonUtils.showAlertDialog(this, errorMsg, true);
				return false;
			} else if (lastNameField.getText().toString().trim().length() < 2) {
				errorMsg = errorMsg + " "+ getResources().getString(R.string.error_usernamelength);

				CommonUtils.showAlertDialog(this, errorMsg, true);
				return false;
			}
			return true;
		}
	}
	
	/**
	 * Hides the keyboard.
	 */
	private void hideKeyboard() {
	
		try {
		    InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		    // Uses the decor view's root window token, so the keyboard closes whichever field has
		    // focus.
		    mgr.hideSoftInputFromWindow(getWindow().getDecorView().getRootView().getWindowToken(), 0);
		} catch (Exception ex) {
		    ex.printStackTrace();
		}
	}
	
	private void submit(){
		hideKeyboard();

		if(validateInput()){
			
			Bundle bundle = new Bundle();
			bundle.putString("Title", title); 
			bundle.putInt("TitleIndex", titleIndex); 
			bundle.putString("FirstName", firstNameField.getText().toString().trim());
			bundle.putString("LastName", lastNameField.getText().toString().trim()); 
	
			Intent intent = new Intent();
			intent.putExtra("TravellerType", travellerType);
            // Title, index and trimmed names go into a nested bundle under "TravellerBundle",
            // while the traveller type stays at the top level of the intent.
            intent.putExtra("TravellerBundle", bundle);
            setResult(RESULT_OK, intent);
	        onBackPressed();
		}
	    
	}

	private boolean validateInput() {
		// The && stops at the first failure, so when both names are empty only the first-name
		// alert appears.
		return (validateName(true) && validateName(false));
	}

	@Override
	public void onBackPressed() {
	
	    // The result set in submit is delivered when this back action finishes the screen; the
	    // custom exit animation is applied right after.
	    super.onBackPressed();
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
	
	@Override
	public void onClick(View view) {
		// The keyboard is hidden on every click, before the click is dispatched.
		hideKeyboard();
		switch (view.getId()) {
		
			// Done Button
			case R.id.btn_travellerdetails_done:
			
			    submit();
			    break;
			    
			case R.id.txt_travellerdetails_titlemr:
				onAdultTitleClicked(view, 1);
				break;
			case R.id.txt_travellerdetails_titlemrs:
				onAdultTitleClicked(view, 2);
				break;
			case R.id.txt_travellerdetails_titlems:
				onAdultTitleClicked(view, 3);
				break;
			case R.id.txt_travellerdetails_titlemstr:
				onInfantTitleClicked(view, 1);
				break;
			case R.id.txt_travellerdetails_titlemiss:
				onInfantTitleClicked(view, 2);
				break;
			default:
			    break;
		}
	}
	
	/**
	 * The title text is always taken from the tapped view, but selection and titleIndex change
	 * only when that view was not already selected. The other two adult title views are then
	 * cleared.
	 */
	private void onAdultTitleClicked(View view, int index){
		
		title = ((TextView)findViewById(view.getId())).getText().toString().trim();
		if(!view.isSelected() && index==1){
			view.setSelected(true);
			titleIndex = 1;
			findViewById(R.id.txt_travellerdetails_titlemrs).setSelected(false);
			findViewById(R.id.txt_travellerdetails_titlems).setSelected(false);
		}
		else if(!view.isSelected() && index == 2){
			view.setSelected(true);
			titleIndex = 2;
			findViewById(R.id.txt_travellerdetails_titlemr).setSelected(false);
			findViewById(R.id.txt_travellerdetails_titlems).setSelected(false);
		}else if(!view.isSelected() && index == 3){
			view.setSelected(true);
			titleIndex = 3;
			findViewById(R.id.txt_travellerdetails_titlemr).setSelected(false);
			findViewById(R.id.txt_travellerdetails_titlemrs).setSelected(false);
		}
		
	}
	/**
	 * Infant counterpart of onAdultTitleClicked: the title is always updated, and selecting one of
	 * the two infant views clears the other.
	 */
	private void onInfantTitleClicked(View view, int index){
		title = ((TextView)findViewById(view.getId())).getText().toString().trim();
		if(!view.isSelected() && index==1){
			view.setSelected(true);
			titleIndex = 1;
			findViewById(R.id.txt_travellerdetails_titlemiss).setSelected(false);
		}else if(!view.isSelected() && index == 2){
			view.setSelected(true);
			titleIndex = 2;
			findViewById(R.id.txt_travellerdetails_titlemstr).setSelected(false);
		}
		
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false leaves the touch unconsumed, so the scroll view still handles it.
		hideKeyboard();
		return false;
	}
}
