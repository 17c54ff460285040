/*
 * Edits hotel rooms and their guests: each room is a HotelPassenger with adult and child counts
 * and a list of child ages, shown as one inflated room view in liRooms with an age row per child.
 * A room's index in passengers and its view's position in liRooms must match, because buttons
 * carry that index as their tag, an Integer for the count buttons and remove link, a Bundle with
 * room and child index for the age pickers. onClick routes taps to handlers that change the model
 * first and then the matching views. Rooms arrive in the HotelPassenger extra and the done action
 * returns the edited list in the same extra.
 */
package com.elvirel.Activity.Passenger.Hotels;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvirel.Model.Hotels.HotelPassenger;
import com.elvirel.R;
import com.designtool.floatingbutton.FloatingActionButton;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class HotelPassengerActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Per-room limit on adults plus children together, the room limit checked when rooms are
     * added, removed or loaded, and the highest child age the plus button allows.
     */
    private int maxGuests = 4;
    private int maxRooms  = 5;
    private int maxChildAge  = 11;
    private LinearLayout liRooms;
    private FloatingActionButton btnAddRoom;
    private List<HotelPassenger> passengers;


    /**
     * Creates an empty passenger list so adding rooms works before anything is loaded;
     * loadPassengers then replaces it with the list from the intent.
     */
    private void initViews() {

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Rooms & Guests");
        liRooms  = (LinearLayout)findViewById(R.id.li_hotelpassenger_items);
        btnAddRoom = (FloatingActionButton)findViewById(R.id.flbtn_hotelpassenger_roomadd);
        btnAddRoom.setOnClickListener(this);
        passengers = new ArrayList<HotelPassenger>();

    }

    private void onGuestCountClick(View v) {


        // The tag is the room's zero-based index, rewritten by createRoomView whenever rooms are
        // renumbered after a removal.
        int count = Integer.parseInt(v.getTag().toString());

        HotelPassenger passenger = passengers.get(count);
        // Climbs three levels from the tapped button to the room view, so this depends on the
        // nesting in the room layout; later lookups are scoped to that one room.
        LinearLayout liRoom = (LinearLayout)v.getParent().getParent().getParent();

        TextView txtView = null;
        int adultCount = passenger.getAdult();
        int childCount = passenger.getChild();
        int shownCount = 0;
        if(v.getId() == R.id.img_img_hotel_numberpicker_adult_plus) {
            txtView = (TextView)liRoom.findViewById(R.id.txt_hotel_numberpicker_adultcount);
            // Adults plus children is capped at maxGuests: with 2 adults and 1 child, an adult tap
            // gives 3 and 1, reaches 4, and dims both plus buttons to 0.3 alpha. Dimmed buttons
            // still receive clicks; these count checks are what refuse them.
            if((adultCount + childCount) != maxGuests) {

                adultCount++;
                passenger.setAdult(adultCount);

                liRoom.findViewById(R.id.img_hotel_numberpicker_adult_minus).setAlpha(1.0F);
                if((adultCount + childCount) == maxGuests) {
                    v.setAlpha(0.3F);
                    liRoom.findViewById(R.id.img_img_hotel_numberpicker_child_plus).setAlpha(0.3F);
                }
            }
            shownCount = adultCount;

        } else if(v.getId() == R.id.img_hotel_numberpicker_adult_minus) {
            txtView = (TextView)liRoom.findViewById(R.id.txt_hotel_numberpicker_adultcount);
            // Each room keeps at least one adult; a tap at 1 only redisplays 1, and reaching 1
            // dims the minus button.
            if(adultCount <= 1) {
                adultCount = 1;
            } else {
                adultCount--;
                passenger.setAdult(adultCount);
                liRoom.findViewById(R.id.img_img_hotel_numberpicker_adult_plus).setAlpha(1.0F);
                liRoom.findViewById(R.id.img_img_hotel_numberpicker_child_plus).setAlpha(1.0F);
                if(adultCount == 1) {
                    v.setAlpha(0.3F);
                }
            }
            shownCount = adultCount;

        } else if(v.getId() == R.id.img_img_hotel_numberpicker_child_plus) {
            txtView = (TextView)liRoom.findViewById(R.id.txt_hotel_numberpicker_childcount);

            if((adultCount + childCount) != maxGuests) {

                childCount++;
                passenger.setChild(childCount);
                LinearLayout liAge = (LinearLayout)liRoom.findViewById(R.id.li_hotel_passenger_child_age);
                // Each new child also gets a default age entry and an age row, built for this
                // room's index.
                addOrRemoveChildAge(liAge, false, count, passenger);

                liRoom.findViewById(R.id.img_hotel_numberpicker_child_minus).setAlpha(1.0F);
                if((adultCount + childCount) == maxGuests) {
                    liRoom.findViewById(R.id.img_img_hotel_numberpicker_adult_plus).setAlpha(0.3F);
                    v.setAlpha(0.3F);
                }
            }
            shownCount = childCount;

        } else if(v.getId() == R.id.img_hotel_numberpicker_child_minus) {
            txtView = (TextView)liRoom.findViewById(R.id.txt_hotel_numberpicker_childcount);

            if(childCount > 0) {
                --childCount;
                passenger.setChild(childCount);
                LinearLayout liAge = (LinearLayout)liRoom.findViewById(R.id.li_hotel_passenger_child_age);
                // Removing a child drops the last age entry and the last age row, so there is one
                // age per child.
                addOrRemoveChildAge(liAge, true, count, passenger);

                liRoom.findViewById(R.id.img_img_hotel_numberpicker_adult_plus).setAlpha(1.0F);
                liRoom.findViewById(R.id.img_img_hotel_numberpicker_child_plus).setAlpha(1.0F);
                if(childCount == 0) {
                    v.setAlpha(0.3F);
                }
            } else {
                childCount = 0;
            }
            shownCount = childCount;

        }

        // onClick only sends the four count buttons here, so txtView is set and the text refreshes
        // even when the count did not change.
        txtView.setText(String.valueOf(shownCount));

    }

    /**
     * Adds or removes a room while keeping passengers and liRooms in step; any exception is
     * printed and the screen is left as it stood.
     */
    private void addOrRemoveRoom(View v, boolean remove) {

        try {

            if(remove) {

                int count = Integer.parseInt(v.getTag().toString());
                // The list entry and the view at the same index go together, then every remaining
                // room is renumbered: removing the second of three rooms makes the old third room
                // index 1, header ROOM 2, with its count and age tags rewritten to 1.
                passengers.remove(count);

                View view = liRooms.getChildAt(count);
                liRooms.removeView((LinearLayout)view);

                // re-index the remaining rooms
                for(int i=0; i<liRooms.getChildCount(); i++){
                    LinearLayout liAge = createRoomView(i , null, true);
                    bindChildAgeRow(liAge , i, i, null, true);
                }

                if(passengers.size() < maxRooms)
                    btnAddRoom.a();

            } else {

                // A new room starts with one adult, no children and an empty age list; passing the
                // new size gives the one-based number createRoomView expects, so a third room gets
                // header ROOM 3 and tag 2.
                HotelPassenger passenger = new HotelPassenger();
                passenger.setAdult(1);
                passenger.setChild(0);
                passenger.setChildAge(new ArrayList<Integer>());

                passengers.add(passenger);
                createRoomView(passengers.size(),passenger,false);

                if(passengers.size() >= maxRooms)
                    btnAddRoom.b();

            }

        } catch (Exception exp) {
            exp.printStackTrace();
        }

    }

    /**
     * Two modes with different numbering. Building (update false) takes a one-based count for the
     * ROOM header and tags buttons with count-1; renumbering (update true) takes the zero-based
     * position of an existing view, shows count+1 and tags with count. Returns the room's
     * child-age container for bindChildAgeRow; passenger is read only when building.
     */
    private LinearLayout createRoomView(int count, HotelPassenger passenger, boolean update){

            View view;
            LinearLayout liAge;

            if(!update) {
                view = (LinearLayout) View.inflate(
                        this, R.layout.list_item_hotel_passenger, null);

                ((TextView)view.findViewById(R.id.txt_hotelpassenger_header)).
                        setText("ROOM " + count);

            ImageView imgAdultPlus = (ImageView) view.
                    findViewById(R.id.img_img_hotel_numberpicker_adult_plus);
            ImageView imgAdultMinus = (ImageView) view.
                    findViewById(R.id.img_hotel_numberpicker_adult_minus);
            ImageView imgChildPlus = (ImageView) view.
                    findViewById(R.id.img_img_hotel_numberpicker_child_plus);
            ImageView imgChildMinus = (ImageView) view.
                    findViewById(R.id.img_hotel_numberpicker_child_minus);

            ((TextView)view.findViewById(R.id.txt_hotel_numberpicker_adultcount)).
                    setText(String.valueOf(passenger.getAdult()));
            ((TextView)view.findViewById(R.id.txt_hotel_numberpicker_childcount)).
                    setText(String.valueOf(passenger.getChild()));

            imgAdultPlus.setOnClickListener(this);
            imgAdultMinus.setOnClickListener(this);
            imgChildPlus.setOnClickListener(this);
            imgChildMinus.setOnClickListener(this);

            imgAdultPlus.setTag(count-1);
            imgAdultMinus.setTag(count-1);
            imgChildPlus.setTag(count-1);
            imgChildMinus.setTag(count-1);

            // The remove link is made visible and tagged only from the second room on; the
            // renumber branch retags the link in every room.
            if(count > 1) {
                view.findViewById(R.id.txt_hotelpassenger_remove).setVisibility(View.VISIBLE);
                view.findViewById(R.id.txt_hotelpassenger_remove).setOnClickListener(this);
                view.findViewById(R.id.txt_hotelpassenger_remove).setTag(count-1);
            }

            liRooms.addView(view);
            liAge = (LinearLayout)view.findViewById(R.id.li_hotel_passenger_child_age);

        } else {
            view = (LinearLayout) liRooms.getChildAt(count);
            ((TextView)view.findViewById(R.id.txt_hotelpassenger_header)).
                    setText("ROOM " + (count + 1));
            view.findViewById(R.id.txt_hotelpassenger_remove).setTag(count);

            view.findViewById(R.id.img_img_hotel_numberpicker_adult_plus).setTag(count);
            view.findViewById(R.id.img_hotel_numberpicker_adult_minus).setTag(count);
            view.findViewById(R.id.img_img_hotel_numberpicker_child_plus).setTag(count);
            view.findViewById(R.id.img_hotel_numberpicker_child_minus).setTag(count);

            liAge = (LinearLayout)view.findViewById(R.id.li_hotel_passenger_child_age);
        }

        return liAge;

    }

    /**
     * Also two modes. Building inflates one age row for the wAgeIdx-th child, one-based, reads its
     * age at wAgeIdx-1 and tags both buttons with a Bundle of room index and zero-based child
     * index; updating rewrites those Bundles on every row of liRow with the new room index and
     * each row's position, ignoring wAgeIdx and passenger.
     */
    private void bindChildAgeRow(LinearLayout liRow, int wRoomIdx, int wAgeIdx, HotelPassenger passenger, boolean update) {

        if(!update) {

            RelativeLayout view = (RelativeLayout) View.inflate(
                    this, R.layout.list_item_passenger_selector, null);

            ((TextView) view.findViewById(R.id.txt_list_passenger_title)).setText("Child " + wAgeIdx + " Age");
            TextView ageTextView = (TextView) view.
                    findViewById(R.id.txt_list_numberpicker_age);
            List<Integer> childAges = passenger.getChildAge();
            ageTextView.setText(String.valueOf(childAges.get(wAgeIdx - 1)));

            ImageView imgPlus = (ImageView) view.
                    findViewById(R.id.img_list_numberpicker_plus);
            ImageView imgMinus = (ImageView) view.
                    findViewById(R.id.img_list_numberpicker_minus);

            imgPlus.setOnClickListener(this);
            imgMinus.setOnClickListener(this);

            Bundle bundle = new Bundle();
            bundle.putInt("PassengerIndex", wRoomIdx);
            bundle.putInt("ChildIndex", wAgeIdx - 1);

            imgPlus.setTag(bundle);
            imgMinus.setTag(bundle);

            liRow.addView(view);
        } else {

            for(int i=0; i<liRow.getChildCount(); i++) {

                RelativeLayout view = (RelativeLayout)liRow.getChildAt(i);

                Bundle bundle = new Bundle();
                bundle.putInt("PassengerIndex", wRoomIdx);
                bundle.putInt("ChildIndex", i);

                view.findViewById(R.id.img_list_numberpicker_plus).setTag(bundle);
                view.findViewById(R.id.img_list_numberpicker_minus).setTag(bundle);

            }

        }

    }

    /**
     * Keeps the age list and the age rows the same length. Removing takes the last row and the
     * last age, overwriting wIdx with that index; adding appends a default age of 4 and builds its
     * row, with wIdx used as the room index. Exceptions are printed and skipped.
     */
    private void addOrRemoveChildAge(LinearLayout liAge, boolean remove, int wIdx, HotelPassenger passenger) {

        try {

            if(remove) {

                wIdx = (liAge.getChildCount() - 1);

                View view = liAge.getChildAt(wIdx);
                liAge.removeView(view);

                List<Integer> childrenAge = passenger.getChildAge();
                // An int argument selects List.remove by index, not by value, so the age at that
                // position is dropped.
                childrenAge.remove(wIdx);
                passenger.setChildAge(childrenAge);

            } else {

                List<Integer> childrenAge = passenger.getChildAge();
                childrenAge.add(4);
                passenger.setChildAge(childrenAge);
                bindChildAgeRow(liAge, wIdx, childrenAge.size(), passenger, false);

            }


        } catch (Exception exp) {
            exp.printStackTrace();
        }

    }

    /**
     * Fills the screen from the intent's HotelPassenger list: one room view per entry, numbered
     * from 1, and one age row per stored child age, each row numbered from 1. Exceptions are
     * printed and skipped.
     */
    private void loadPassengers() {

        try {

            Intent intent = getIntent();

            if(intent != null) {
                LinearLayout liAge;

                passengers = (List<HotelPassenger>) intent.getSerializableExtra("HotelPassenger");
                if(passengers.size() >= maxRooms)
                    btnAddRoom.b();

                for(int i=0; i<passengers.size();i++) {

                    liAge = createRoomView(i +1 ,passengers.get(i), false);

                    for(int j=0; j<passengers.get(i).getChildAge().size(); j++) {
                        bindChildAgeRow(liAge, i, j+ 1 , passengers.get(i), false);
                    }
                }
            }

        } catch (Exception exp) {
            exp.printStackTrace();
        }

    }

    /**
     * The Bundle tag gives room and child index into passengers; liPicker is the button's direct
     * parent, holding the age text and the opposite button. Plus stops at maxChildAge: from 10 it
     * gives 11 and dims itself, and at 11 a tap only redisplays 11.
     */
    private void onChildAgeClick(View v) {

        Bundle bundle = (Bundle)v.getTag();
        LinearLayout liPicker = (LinearLayout)v.getParent();
        int wPassengerIdx = bundle.getInt("PassengerIndex");
        int wAgeIndex = bundle.getInt("ChildIndex");
        int wChildAge;

        HotelPassenger passenger = passengers.get(wPassengerIdx);
        List<Integer> childrenAge = passenger.getChildAge();
        wChildAge = childrenAge.get(wAgeIndex);

        TextView txtView = null;
        if(v.getId() == R.id.img_list_numberpicker_plus) {
            txtView = (TextView)liPicker.findViewById(R.id.txt_list_numberpicker_age);

            if(wChildAge < maxChildAge ) {

                wChildAge++;
                childrenAge.set(wAgeIndex, wChildAge);
                passenger.setChildAge(childrenAge);

                if(wChildAge != maxChildAge) {
                    liPicker.findViewById(R.id.img_list_numberpicker_minus).setAlpha(1.0F);
                } else {
                    v.setAlpha(0.3F);
                }

            }

        } else if(v.getId() == R.id.img_list_numberpicker_minus) {
            txtView = (TextView)liPicker.findViewById(R.id.txt_list_numberpicker_age);
            // Minus stops at 1: at 1 the tap only redisplays 1, and lowering to 1 dims the minus
            // button.
            if(wChildAge <= 1) {
                wChildAge=1;
            } else {
                wChildAge--;
                childrenAge.set(wAgeIndex, wChildAge);
                passenger.setChildAge(childrenAge);

                if(wChildAge != 1) {
                    liPicker.findViewById(R.id.img_list_numberpicker_plus).setAlpha(1.0F);
                } else {
                    v.setAlpha(0.3F);
                }
            }
        }

        txtView.setText(String.valueOf(wChildAge));

    }

    /**
     * Puts the edited list back on the starting intent and sets it as the result before
     * onBackPressed finishes, so the caller receives it.
     */
    private void returnResult() {
        Intent intent = getIntent();
        intent.putExtra("HotelPassenger", (Serializable)passengers);
        setResult(RESULT_OK, intent);
        onBackPressed();
    }

    /**
     * Adds a custom transition after the platform's back handling; both the up arrow and the done
     * action end here.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
        finish();
    }

    /**
     * The remove link sets remove and falls through, so it and the add button share
     * addOrRemoveRoom.
     */
    @Override
    public void onClick(View v) {
        boolean remove=false;
        switch (v.getId()){

            case R.id.img_img_hotel_numberpicker_adult_plus:
            case R.id.img_hotel_numberpicker_adult_minus:
            case R.id.img_img_hotel_numberpicker_child_plus:
            case R.id.img_hotel_numberpicker_child_minus:
                onGuestCountClick(v);
                break;

            case R.id.txt_hotelpassenger_remove:
                remove = true;
                // falls through
            case R.id.flbtn_hotelpassenger_roomadd:
                addOrRemoveRoom(v, remove);
                break;

            case R.id.img_list_numberpicker_plus:
            case R.id.img_list_numberpicker_minus:
                onChildAgeClick(v);
                break;

        }


    }

    /**
     * initViews must come first: loadPassengers needs the liRooms container, the add button and
     * the list it sets up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_hotel_passenger);
        initViews();
        loadPassengers();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_hotel_passenger, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Home leaves through onBackPressed alone; done goes through returnResult, which sets the
        // result first.
        if(item.getItemId() == android.R.id.home) {
            onBackPressed();
        } else if(item.getItemId() == R.id.action_done) {
            returnResult();
        }

        return super.onOptionsItemSelected(item);

    }
}
