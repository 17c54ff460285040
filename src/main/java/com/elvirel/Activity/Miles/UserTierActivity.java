/*
 * Shows the tiers of one miles program, read from the local database, as a vertical list, and
 * returns the tapped tier to the calling screen. onCreate calls initialize, which takes the
 * database from the application object and passes the "ProgramCode" extra to loadTiers. loadTiers
 * reads the rows inside a transaction, binds the adapter when there are rows, and then swaps the
 * loading view for the list through showList. onItemClick looks up the tapped tier in the
 * adapter's list and finishes with RESULT_OK, carrying "TierId" and "TierName".
 */
package com.elvirel.Activity.Miles;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.elvirel.Model.Miles.ResponseMilesProgram;
import com.elvirel.Model.Miles.ResponseMilesProgram.UserTier;
import com.elvirel.R;
import com.elvirel.Util.Common.ElvirelApplication;
import com.elvirel.Util.Common.DatabaseHelper;
import com.elvirel.miles.adapter.MilesTierAdapter;
import com.elvirel.listeners.ItemClickSupport;

import java.util.ArrayList;

public class UserTierActivity extends AppCompatActivity implements ItemClickSupport.OnItemClickListener {
	
    /**
     * Holds the same tiers list that the RecyclerView shows, so onItemClick can index it directly
     * by the tapped position.
     */
    private MilesTierAdapter adapter;
	private DatabaseHelper database;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_tier);
		
		initialize();
	}
	
	/**
	 * When the intent has no extras, loadTiers is never called, so the loading view stays visible
	 * and the list stays hidden.
	 */
	private void initialize(){
		try{
			database = ((ElvirelApplication)getApplication()).getDatabase();
			
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				loadTiers(extras.getString("ProgramCode"));
			}
			
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	private void loadTiers(String programCode){
		
		final ArrayList<UserTier> tiers = new ArrayList<UserTier>();
		
		// The database is opened before the transaction and closed only after endTransaction has
		// run in the finally block.
		database.openDatabase(true);
		try{
			database.beginTransaction();
			
			// The program code is bound as a query parameter, and rows are sorted by TierID, so
			// list position 0 holds the lowest TierID.
			Cursor cursor = database.queryCursor("SELECT TierID,TierName FROM ProgramTier_tbl"
												+" WHERE ProgramCode=?"
												+" ORDER BY TierID",new String[]{programCode});
			
			if (cursor != null) {
				cursor.moveToFirst();
				do {
					// UserTier is an inner (non-static) class, so each instance needs an enclosing
					// ResponseMilesProgram, and a new one is made for every row.
					UserTier tier = new ResponseMilesProgram().new UserTier();
					tier.setTierId(cursor.getString(cursor.getColumnIndex("TierID")));
					tier.setTierName(cursor.getString(cursor.getColumnIndex("TierName")));
					
					tiers.add(tier);
				}while (cursor.moveToNext());
				cursor.close();
			}
			// This is reached only when no exception was thrown, so endTransaction commits only a
			// fully read result.
			database.setTransactionSuccessful();
		}catch(Exception ex){
			ex.printStackTrace();
		}finally{
			database.endTransaction();
		}
		database.closeDatabase();
		
		// The adapter and click listener are set only when there is at least one tier, so
		// onItemClick never runs with a null adapter.
		if(tiers.size() > 0){
			adapter = new MilesTierAdapter(this, tiers);
			RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyle_usertier);
			LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
			linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
			recyclerView.setLayoutManager(linearLayoutManager);
			recyclerView.setItemAnimator(new DefaultItemAnimator() );
			recyclerView.setAdapter(adapter);
			
			ItemClickSupport.addTo(recyclerView).setOnItemClickListener(this);
		}
		
		// Runs even when no tiers were found, which reveals an empty list in place of the loading
		// view.
		showList();
	}
	
	private void showList(){
		findViewById(R.id.layout_loading).setVisibility(View.GONE);
		findViewById(R.id.recyle_usertier).setVisibility(View.VISIBLE);
	}

	@Override
	public void onItemClick(RecyclerView recyclerView, int position, View v) {
		
		// For example, tapping the third row returns the tier with the third-lowest TierID,
		// because the adapter's list keeps the query order.
		UserTier tier = adapter.tiers.get(position);
		
		Intent intent = new Intent();
		intent.putExtra("TierId", tier.getTierId());
		intent.putExtra("TierName", tier.getTierName());
		setResult(RESULT_OK, intent);
		finish();
	}

}
