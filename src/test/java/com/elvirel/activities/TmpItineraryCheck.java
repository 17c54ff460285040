package com.elvirel.activities;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvirel.Activity.Book.Activities.ActivitiesBookingActivity;
import com.elvirel.Activity.Book.Activities.ActivitiesItineraryActivity;
import com.elvirel.Model.Activities.ResponseSuggestion;
import com.elvirel.R;
import com.elvirel.Services.auth.AuthService;
import com.elvirel.TestSupport;
import com.elvirel.Util.Common.ElvirelApplication;
import com.elvirel.backend.BackendServer;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class TmpItineraryCheck {
    @Test
    public void walletBooking() throws Exception {
        BackendServer.startDefault().reset();
        ElvirelApplication app = (ElvirelApplication) RuntimeEnvironment.getApplication();
        final boolean[] done = {false};
        new AuthService(app, app.getPreferences(), app.getCacheDatabase(), (s, c, t, d) -> { done[0] = true; System.out.println("LOGIN " + s + " " + t); }, app.getDatabase())
                .loginWithPassword("traveller@mail.example", "secret123", false, false);
        TestSupport.idleUntil(() -> done[0], 10000);
        System.out.println("currency " + app.getPreferences().getUserCurrency() + " wallet " + (app.getPreferences().getWallet() == null ? null : app.getPreferences().getWallet().size()) + " token " + app.getPreferences().getUserAuthToken());
        ResponseSuggestion.Modalities m = new Gson().fromJson("{\"code\":\"WALK\",\"name\":\"Morning walk\",\"duration\":{\"value\":3,\"metric\":\"HOURS\"},\"amountsFrom\":[]}", ResponseSuggestion.Modalities.class);
        Intent in = new Intent(app, ActivitiesItineraryActivity.class).putExtra("adults", 1).putExtra("childs", 1).putExtra("price", 1400.0)
                .putExtra("fromDate", "2030-01-10").putExtra("toDate", "2030-01-10").putExtra("ActivityCode", "BOMHERITAGE").putExtra("ActivityName", "Heritage walk")
                .putExtra("ChildAges", new int[]{7, 0}).putExtra("Modality", m);
        final Activity a = Robolectric.buildActivity(ActivitiesItineraryActivity.class, in).setup().get();
        TestSupport.idleUntil(() -> a.findViewById(R.id.scr_activitiesitinerary).getVisibility() == 0 || a.findViewById(R.id.layout_error).getVisibility() == 0, 10000);
        System.out.println("PRICE " + ((TextView) a.findViewById(R.id.txt_activitiesitinerary_price)).getText() + " | " + ((TextView) a.findViewById(R.id.txt_activitiesitinerary_info)).getText()
                + " | err " + ((TextView) a.findViewById(R.id.txt_error_message)).getText());
        LinearLayout rows = a.findViewById(R.id.li_activitiesitinerary_travellers);
        ShadowActivity sa = shadowOf(a);
        for (int i = 0; i < 2; i++) {
            rows.getChildAt(i).performClick();
            Intent started = sa.getNextStartedActivity();
            Bundle b = new Bundle(); b.putString("Title", "Mr"); b.putInt("TitleIndex", 1); b.putString("FirstName", "Asha" + i); b.putString("LastName", "Rao");
            sa.receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("TravellerType", started.getStringExtra("TravellerType")).putExtra("TravellerBundle", b));
            System.out.println("ROW " + ((TextView) rows.getChildAt(i)).getText());
        }
        CheckBox w = a.findViewById(R.id.chk_activitiesitinerary_wallet);
        System.out.println("WALLET " + w.getVisibility() + " " + w.getText());
        w.setChecked(true);
        a.findViewById(R.id.btn_activitiesitinerary_book).performClick();
        final Intent[] next = {null};
        TestSupport.idleUntil(() -> (next[0] = sa.peekNextStartedActivity()) != null, 10000);
        System.out.println("NEXT " + next[0]);
        final Activity booking = Robolectric.buildActivity(ActivitiesBookingActivity.class, next[0]).setup().get();
        TestSupport.idleUntil(() -> booking.findViewById(R.id.layout_bookingConfirmloadingbar).getVisibility() != 0, 10000);
        System.out.println("BOOKING " + ((TextView) booking.findViewById(R.id.txt_bookingConfirm_tripid)).getText() + " | " + ((TextView) booking.findViewById(R.id.txt_bookingConfirm_onwardpnr)).getText()
                + " | " + ((TextView) booking.findViewById(R.id.txt_bookingConfirm_paymentthrough)).getText() + " | " + ((TextView) booking.findViewById(R.id.txt_bookingConfirm_bookingamount)).getText()
                + " | err " + ((TextView) booking.findViewById(R.id.txt_error_message)).getText());
        booking.onBackPressed();
        System.out.println("RESULT " + shadowOf(booking).getResultCode() + " " + shadowOf(booking).getResultIntent().getStringExtra("ErrorType"));
    }
}
