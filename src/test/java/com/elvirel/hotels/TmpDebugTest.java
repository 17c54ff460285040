package com.elvirel.hotels;

import android.content.Intent;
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
import org.robolectric.shadows.ShadowLog;
import java.util.ArrayList;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class TmpDebugTest {
    @Test
    public void debug() throws Exception {
        ShadowLog.stream = System.out;
        BackendServer.startDefault().reset();
        ShadowGeocoder.setIsPresent(false);
        Hotels search = new Hotels();
        search.setLocation("Goa"); search.setCity("Goa"); search.setCountry("India"); search.setAddress("India");
        Calendar day = Calendar.getInstance(); day.add(Calendar.DAY_OF_MONTH, 10);
        search.setCheckInDate(day.getTime()); day.add(Calendar.DAY_OF_MONTH, 2); search.setCheckOutDate(day.getTime());
        HotelPassenger room = new HotelPassenger(); room.setAdult(4); room.setChildAge(new ArrayList<Integer>());
        ArrayList<HotelPassenger> rooms = new ArrayList<>(); rooms.add(room);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HotelSearchResultActivity.class)
                .putExtra("HotelsDetails", search).putExtra("HotelPassenger", rooms);
        long t0 = System.currentTimeMillis();
        final HotelSearchResultActivity activity = Robolectric.buildActivity(HotelSearchResultActivity.class, intent).setup().get();
        System.out.println("DBG setup " + (System.currentTimeMillis() - t0));
        for (int i = 0; i < 15; i++) {
            TestSupport.idleUntil(() -> false, 2000);
            System.out.println("DBG t=" + (System.currentTimeMillis() - t0) + " count=" + ((TextView) activity.findViewById(R.id.txt_hotelresult_count)).getText()
              + " hotels=" + (HotelSearchResultActivity.filteredHotels == null ? null : HotelSearchResultActivity.filteredHotels.size())
              + " err=" + ((TextView) activity.findViewById(R.id.txt_error_message)).getText());
        }
    }
}
