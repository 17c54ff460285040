/*
 * Without logging in, selecting the Miles tab must fill its list with two accounts; the test waits
 * until both rows are counted and laid out, then checks their order and the second row's tier.
 */
package com.elvirel.miles;

import static org.junit.Assert.assertEquals;

import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.elvirel.Activity.Home.HomeTabsActivity;
import com.elvirel.R;
import com.elvirel.StartApp;
import com.elvirel.TestSupport;
import com.elvirel.backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Miles tab of a guest lists the bundled demo accounts as soon as it opens. */
@RunWith(RobolectricTestRunner.class)
public class MilesTabGuestTest {

    @Test
    public void theTabListsTheDemoAccounts() throws Exception {
        BackendServer.startDefault().reset();
        HomeTabsActivity home = StartApp.launchHome();
        ((TabLayout) home.findViewById(R.id.tab_hometabs_layout)).getTabAt(1).select();
        final RecyclerView list = home.findViewById(R.id.Recycle_miles);
        // Both the adapter count and the laid-out child count must reach two within twenty
        // seconds, since the assertions read rows through their view holders.
        TestSupport.idleUntil(() -> list.getAdapter().getItemCount() == 2 && list.getChildCount() == 2, 20_000);

        // newest FfpId first
        assertEquals("Flying Returns", header(list, 0));
        assertEquals("Skywards", header(list, 1));
        TextView tier = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.txt_listitem_ff_presentstatusvalue);
        assertEquals("Silver", tier.getText().toString());
    }

    private static String header(RecyclerView list, int position) {
        // Casts straight to TextView; a row that is not laid out gives a null view holder and
        // fails with a null pointer.
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.txt_listitemff_header)).getText().toString();
    }
}
