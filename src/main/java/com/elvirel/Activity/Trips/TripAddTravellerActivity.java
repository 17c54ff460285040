/*
 * Lets the user pick one traveller from a list passed in the launching intent and returns that
 * passenger to the caller. onCreate builds the list, row taps go to the adapter to record a
 * selection, and the add button reads the adapter's selectedIndex. It then either finishes with
 * that passenger under the "Traveler" extra and RESULT_OK, or shows an alert and stays open.
 */
package com.elvirel.Activity.Trips;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.elvirel.Adapters.AddTravellersAdapter;
import com.elvirel.Decorations.SpacingItemDecoration;
import com.elvirel.listeners.ItemClickSupport;
import com.elvirel.Model.Trips.ResponseElvirelTravellers;
import com.elvirel.R;
import com.elvirel.Util.Common.CommonUtils;

public class TripAddTravellerActivity extends AppCompatActivity implements View.OnClickListener, ItemClickSupport.OnItemClickListener {

    /**
     * Created in loadTravellerList; onItemClick and onClick both read it, so both depend on the
     * list having been built.
     */
    private AddTravellersAdapter adapter;

    private void initViews() {
        findViewById(R.id.btn_dialog_trips_add).setOnClickListener(this);
        loadTravellerList();
    }

    private void loadTravellerList() {
        try{
            Intent intent = getIntent();
            if (intent != null) {
                // The list arrives as a serialized ResponseElvirelTravellers under
                // "TravellerList". Any exception while casting or building the list is printed and
                // not rethrown, so the screen opens without rows.
                ResponseElvirelTravellers response = (ResponseElvirelTravellers) intent.getSerializableExtra("TravellerList");
                adapter = new AddTravellersAdapter(this, response.getPassengerDetails());
                RecyclerView trips_list = findViewById(R.id.dialog_trips_RecyclerView);
                LinearLayoutManager layoutManager = new LinearLayoutManager(this);
                layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                trips_list.setLayoutManager(layoutManager);
                trips_list.setItemAnimator(new DefaultItemAnimator());
                trips_list.setAdapter(adapter);
                trips_list.addItemDecoration(new SpacingItemDecoration(this, 0, 0, 0, R.dimen.width_height_minus_15));
                // Row taps are routed to onItemClick through ItemClickSupport rather than through
                // listeners on each row.
                ItemClickSupport.addTo(trips_list).setOnItemClickListener(this);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trips_add_traveller_list);
        initViews();
    }

    @Override
    public void onItemClick(RecyclerView recyclerView, int position, View v) {
        // Hands the tapped row's check image and its position to the adapter's selectItem.
        View view = v.findViewById(R.id.img_trip_traveller_check);
        adapter.selectItem(view,position);
    }

    @Override
    public void onClick(View v) {
        // A negative selectedIndex leads to the alert, and the activity stays open until a row is
        // chosen.
        if(adapter.selectedIndex>=0){
            ResponseElvirelTravellers.PassengerDetails passengerDetails = adapter.passengers.get(adapter.selectedIndex);
            Intent i = new Intent();
            i.putExtra("Traveler",passengerDetails);
            setResult(RESULT_OK,i);
            finish();
        } else {
            CommonUtils.showAlertDialog(this,"Please select your name from travelers list",true);
        }
    }
}
