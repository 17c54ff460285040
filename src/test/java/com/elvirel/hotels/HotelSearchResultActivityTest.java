package com.elvirel.hotels;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.elvirel.Activity.Hotels.HotelSearchResultActivity;
import com.elvirel.Model.Hotels.HotelPassenger;
import com.elvirel.Model.Hotels.Hotels;
import com.elvirel.R;
import com.elvirel.TestSupport;
import com.elvirel.backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowGeocoder;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;

/** A hotel search lists the backend's hotels of the city that have a room for the guests asked for. */
@RunWith(RobolectricTestRunner.class)
public class HotelSearchResultActivityTest {

    @Test
    public void searchListsOnlyTheHotelsWithARoomForTheGuests() throws Exception {
        BackendServer.startDefault().reset();
        // The host's Geocoder never answers; without one the search goes on with the city typed.
        ShadowGeocoder.setIsPresent(false);
        Hotels search = new Hotels();
        search.setLocation("Goa");
        search.setCity("Goa");
        search.setCountry("India");
        search.setAddress("India");
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 10);
        search.setCheckInDate(day.getTime());
        day.add(Calendar.DAY_OF_MONTH, 2);
        search.setCheckOutDate(day.getTime());
        HotelPassenger room = new HotelPassenger();
        room.setAdult(4);
        room.setChildAge(new ArrayList<Integer>());
        ArrayList<HotelPassenger> rooms = new ArrayList<>();
        rooms.add(room);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HotelSearchResultActivity.class)
                .putExtra("HotelsDetails", search).putExtra("HotelPassenger", rooms);

        final HotelSearchResultActivity activity = Robolectric.buildActivity(HotelSearchResultActivity.class, intent).setup().get();
        // Lets the first frames pass, so the toolbar menu exists before the answer comes, as on a device.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        final TextView count = activity.findViewById(R.id.txt_hotelresult_count);
        TestSupport.idleUntil(() -> count.getText().length() > 0, 30_000);

        // Of Goa's three hotels only two have a room for four adults.
        assertEquals("2 Hotels", count.getText().toString());
        RecyclerView list = activity.findViewById(R.id.Recycle_hotelresult);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(View.GONE, activity.findViewById(R.id.layout_error).getVisibility());
        TextView first = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.txt_list_hotel_title);
        assertEquals("Palm Grove Inn", first.getText().toString());
    }
}
