/*
 * Renders the upgrade options of MilesTabsActivity.selectedProgram as rows inflated into a
 * LinearLayout, switching between loading, list and no-upgrades views. Both the initial status
 * read in init and later onResult calls pass through updateState, and only SUCCESS reads the
 * program data.
 */
package com.elvirel.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvirel.Activity.Miles.MilesTabsActivity;
import com.elvirel.R;
import com.elvirel.Util.Common.CommonUtils;
import com.elvirel.listeners.ResultListener;

/**
 * Shows the upgrade options of MilesTabsActivity.selectedProgram. The load state comes from the
 * activity at creation and later through onResult via the static current.
 */
public class UpgradesFragment extends Fragment implements ResultListener {

    /**
     * Inflated once; init runs only together with that first inflation.
     */
    private View rootView;
    private LinearLayout upgradesList;

    /**
     * Set in init; onResult acts only while this is non-null.
     */
    public static ResultListener current;

    private void init() {

        // Registered before the first updateState so results delivered from now on reach this
        // instance.
        current = this;

        upgradesList = (LinearLayout) rootView.findViewById(R.id.li_upgrades_data);

        // Starts from the status the activity holds at creation; later changes arrive through
        // onResult.
        updateState(MilesTabsActivity.resultStatus);
    }

    /**
     * PROCESS shows loading and SUCCESS fills the list. Every other status hides the list and shows
     * the no-upgrades text.
     */
    private void updateState(CommonUtils.ResultStatus status) {

        if (status == CommonUtils.ResultStatus.PROCESS) {
            showLoading();
            hideNoUpgrades();
            hideUpgradesList();
        } else if (status == CommonUtils.ResultStatus.SUCCESS) {
            hideNoUpgrades();
            populateUpgrades();
            hideLoading();
        } else {
            hideLoading();
            hideUpgradesList();
            showNoUpgrades();
        }
    }

    private void showLoading() {
        rootView.findViewById(R.id.layout_loading).setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        rootView.findViewById(R.id.layout_loading).setVisibility(View.GONE);
    }

    private void showNoUpgrades() {
        rootView.findViewById(R.id.txt_upgrades_noupgrades).setVisibility(View.VISIBLE);
    }

    private void hideNoUpgrades() {
        rootView.findViewById(R.id.txt_upgrades_noupgrades).setVisibility(View.GONE);
    }

    private void showUpgradesList() {
        upgradesList.setVisibility(View.VISIBLE);
    }

    /**
     * Removing the views as well as hiding them means the next SUCCESS rebuilds the rows from
     * scratch.
     */
    private void hideUpgradesList() {
        upgradesList.setVisibility(View.GONE);
        upgradesList.removeAllViews();
    }

    /**
     * Builds one title row per option and one detail row per detail, both from list_item_upgrades;
     * detail rows hide the class text and show the details block. Two options with three and zero
     * details give 2 + 3 = 5 rows. Without a program, upgrades or options, it shows the
     * no-upgrades text instead.
     */
    private void populateUpgrades() {

        if (MilesTabsActivity.selectedProgram != null
                && MilesTabsActivity.selectedProgram.getUpgrades() != null
                && MilesTabsActivity.selectedProgram.getUpgrades().getOptions().size() > 0) {
            // Cleared first so a repeated SUCCESS does not append a second copy of the rows.
            upgradesList.removeAllViews();

            for (int optionsIndex = 0; optionsIndex < MilesTabsActivity.selectedProgram.getUpgrades().getOptions().size(); optionsIndex++) {
                LinearLayout upgradetitle = (LinearLayout) View.inflate(MilesTabsActivity.context, R.layout.list_item_upgrades, null);
                ((TextView) upgradetitle.findViewById(R.id.txt_itemupgrades_class)).setText(MilesTabsActivity.selectedProgram.getUpgrades().getOptions().get(optionsIndex).getTargetFareTypeName().trim() + " class upgrade available for below flights in exchange of mentioned amount of miles");
                upgradesList.addView(upgradetitle);
                if (MilesTabsActivity.selectedProgram.getUpgrades().getOptions().get(optionsIndex).getDetails().size() > 0) {
                    for (int detailsIndex = 0; detailsIndex < MilesTabsActivity.selectedProgram.getUpgrades().getOptions().get(optionsIndex).getDetails().size(); detailsIndex++) {
                        LinearLayout upgradedetails = (LinearLayout) View.inflate(MilesTabsActivity.context, R.layout.list_item_upgrades, null);
                        TextView txtSegment = (TextView) upgradedetails.findViewById(R.id.txt_itemupgrades_segment);
                        TextView txtAmount = (TextView) upgradedetails.findViewById(R.id.txt_itemupgrades_miles);
                        upgradedetails.findViewById(R.id.txt_itemupgrades_class).setVisibility(View.GONE);
                        upgradedetails.findViewById(R.id.rl_itemupgrades_details).setVisibility(View.VISIBLE);
                        // For a target id such as "AB-12[3]", the check below keeps "AB-12"; the
                        // cut is made at the first "[" in the string.
                        String targetId = MilesTabsActivity.selectedProgram.getUpgrades().getOptions().get(optionsIndex).getDetails().get(detailsIndex).getTargetId();

                        // drop a trailing "[...]" suffix from the segment id
                        if (targetId.endsWith("]"))
                            targetId = targetId.substring(0, targetId.indexOf("["));

                        txtSegment.setText(targetId);
                        txtAmount.setText(CommonUtils.formatAmount(String.valueOf(MilesTabsActivity.selectedProgram.getUpgrades().getOptions().get(optionsIndex).getDetails().get(detailsIndex).getCost())) + " Miles");
                        upgradesList.addView(upgradedetails);
                    }
                }
            }

            showUpgradesList();
        } else
            showNoUpgrades();
    }

    /**
     * Only the status is used; method, tag and result are ignored. updateState runs on whatever
     * thread delivers the call, and exceptions are only logged.
     */
    @Override
    public void onResult(final CommonUtils.ResultStatus status, final int method, String tag, Object result) {
        try{
        if (current != null) {
            updateState(status);
        }
    }
    catch (Exception ex)
    {
        ex.printStackTrace();
    }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The first call inflates and initializes; later calls return the same view without
        // reading the activity's status again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_upgrades, container, false);
            init();
        }

        return rootView;
    }
}
