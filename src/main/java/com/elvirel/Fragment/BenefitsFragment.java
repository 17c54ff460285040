/*
 * Shows the benefits of the program held in MilesTabsActivity.selectedProgram as a list of
 * inflated rows, switching between a loading panel, the list and an empty message according to a
 * ResultStatus. onCreateView builds the view once and applies the status already stored in
 * MilesTabsActivity.resultStatus. Later changes arrive through onResult, which other code reaches
 * through the static instance field. showState is the one place that picks the visible panel, and
 * bindBenefits, called only for SUCCESS, rebuilds the rows from scratch so that repeated results
 * never duplicate them.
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
 * Implements ResultListener so that whoever holds instance can push each new load status; the tag,
 * eventData and selectedItem arguments are ignored here.
 */
public class BenefitsFragment extends Fragment implements ResultListener {

    /**
     * Inflated once and kept, so when the fragment asks for its view again the same view tree,
     * with its rows, is returned instead of being inflated and bound again.
     */
    private View rootView;

    /**
     * Holds one inflated row per shown benefit header and one per option; hideBenefits and
     * bindBenefits both empty it before it is filled again.
     */
    private LinearLayout benefitsContainer;

    /**
     * Nothing in this class clears it, so it keeps pointing at the last fragment whose view was
     * built; onResult checks it for null before updating.
     */
    public static ResultListener instance;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Only the first call inflates and wires the views; later calls return the cached tree
        // unchanged.
        if (rootView == null) {
            rootView = inflater
                    .inflate(R.layout.fragment_benefits, container, false);
            initViews();
        }
        return rootView;
    }

    private void initViews() {

        // This static reference lets other code send status changes here. onResult does
        // nothing until it is set.
        instance = this;

        benefitsContainer = (LinearLayout) rootView.findViewById(R.id.li_benefits_data);

        // Applies whatever status was reached before this view existed, so a load that finished
        // earlier still shows its result.
        showState(MilesTabsActivity.resultStatus);
    }

    @Override
    public void onResult(CommonUtils.ResultStatus status, int tag, String eventData,
                               Object selectedItem) {
        // Exceptions thrown while rebuilding the views are printed and swallowed, so a failed
        // update does not propagate back to the caller.
        try {
            if (instance != null) {
                showState(status);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each branch sets every panel it uses: PROCESS shows only the loading panel, SUCCESS fills
     * the list and hides loading, and any other status, including null, falls through to the empty
     * message.
     */
    private void showState(CommonUtils.ResultStatus status) {
        if (status == CommonUtils.ResultStatus.PROCESS) {
            showLoading();
            hideEmpty();
            hideBenefits();
        } else if (status == CommonUtils.ResultStatus.SUCCESS) {
            hideEmpty();
            // Binding happens before the loading panel is hidden; if there is nothing to bind,
            // bindBenefits shows the empty message instead.
            bindBenefits();
            hideLoading();
        } else {
            hideLoading();
            hideBenefits();
            showEmpty();
        }
    }

    private void showLoading() {
        rootView.findViewById(R.id.layout_loading).setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        rootView.findViewById(R.id.layout_loading).setVisibility(View.GONE);
    }

    private void showEmpty() {
        rootView.findViewById(R.id.txt_benefits_empty).setVisibility(View.VISIBLE);
    }

    private void hideEmpty() {
        rootView.findViewById(R.id.txt_benefits_empty).setVisibility(View.GONE);
    }

    private void showBenefits() {
        benefitsContainer.setVisibility(View.VISIBLE);
    }

    private void hideBenefits() {
        benefitsContainer.setVisibility(View.GONE);
        // Removing the rows here means a later SUCCESS always starts from an empty container.
        benefitsContainer.removeAllViews();
    }

    private void bindBenefits() {
        // The list is built only when a program is selected and it has at least one benefit;
        // otherwise only the empty message is shown. Each benefit yields a header row with its
        // target and code name, followed by one detail row per option.
        if (MilesTabsActivity.selectedProgram != null &&
                MilesTabsActivity.selectedProgram.getBenefits() != null &&
                MilesTabsActivity.selectedProgram.getBenefits().getBenefits().size() > 0) {
            benefitsContainer.removeAllViews();

            LinearLayout liBenefits;

            // Last target name actually shown. A benefit whose target matches it shows no name, so
            // benefits are grouped under one name only when they sit next to each other in the
            // list.
            String targetLableName = "";
            for (int i = 0; i < MilesTabsActivity.selectedProgram.getBenefits().getBenefits().size(); i++) {
                liBenefits = (LinearLayout) View.inflate(MilesTabsActivity.context, R.layout.list_item_benefits, null);
                TextView targetName = (TextView) liBenefits.findViewById(R.id.txt_itembenefits_targetname);
                TextView codeName = (TextView) liBenefits.findViewById(R.id.txt_itembenefits_codename);

                String targetId = MilesTabsActivity.selectedProgram.getBenefits().getBenefits().get(i).getTargetId().trim();
                // Strip a trailing "[...]" part from the target name
                if (targetId.endsWith("]")) {
                    int start = 0;
                    // Cuts at the first "[", and the text before it keeps any space: "Lounge [A]"
                    // gives indexOf 7 and the result "Lounge ", which then differs from a plain
                    // "Lounge" in the comparison below.
                    int end = targetId.indexOf("[");
                    targetId = targetId.substring(start, end);
                }

                if (!targetId.equals(targetLableName)) {
                    targetName.setText(targetId);
                    targetLableName = targetId;
                } else {
                    // On a repeated target only the code name stays visible in this row.
                    targetName.setVisibility(View.GONE);
                }

                String codeNameStr = MilesTabsActivity.selectedProgram.getBenefits()
                        .getBenefits().get(i).getCodeName();
                // A benefit without a code name adds no row at all and its options are skipped,
                // even though its target has already become targetLableName above.
                if (codeNameStr != null) {
                    codeName.setText(codeNameStr);
                    benefitsContainer.addView(liBenefits);

                    if (MilesTabsActivity.selectedProgram.getBenefits()
                            .getBenefits().get(i).getOptions().size() > 0) {
                        for (int j = 0; j < MilesTabsActivity.selectedProgram.getBenefits()
                                .getBenefits().get(i).getOptions().size(); j++) {
                            // Each option gets its own row from the same layout, with the target
                            // and code name hidden so that only the details text shows.
                            liBenefits = (LinearLayout) View.inflate(MilesTabsActivity.context, R.layout.list_item_benefits, null);
                            TextView txt_itembenefits_details = (TextView) liBenefits.findViewById(R.id.txt_itembenefits_details);

                            liBenefits.findViewById(R.id.txt_itembenefits_targetname).setVisibility(View.GONE);
                            liBenefits.findViewById(R.id.txt_itembenefits_codename).setVisibility(View.GONE);

                            // Built from a first line for the member cost plus optional lines for
                            // discounts and guests. It stays empty when the member cost type is
                            // not free, fee or miles and no guest line applies.
                            String benefitDetails = "";

                            String memberType = MilesTabsActivity.selectedProgram.getBenefits().getBenefits().get(i)
                                    .getOptions().get(j).getMemberCostType().trim();

                            if (memberType.equals("free")) {
                                benefitDetails = "Free for a Frequent Flyer Member";

                            } else if (memberType.equals("fee")) {
                                // The fee line uses the option's currency symbol and formatted
                                // cost; the discount line that may follow reuses the same symbol.
                                String symbol = CommonUtils.getCurrencySymbol(MilesTabsActivity.context,
                                        MilesTabsActivity.selectedProgram.getBenefits().getBenefits().get(i)
                                                .getOptions().get(j).getCurrencyCode().trim());
                                String amount = CommonUtils.formatAmount(String.valueOf(MilesTabsActivity.selectedProgram.getBenefits().getBenefits().get(i)
                                        .getOptions().get(j).getMemberCost()));

                                benefitDetails = "Can be availed for a fee of " + symbol + amount;

                                if (MilesTabsActivity.selectedProgram.getBenefits().getBenefits().get(i)
                                        .getOptions().get(j).getMemberHasDiscount()) {
                                    // A discount flag with a zero or negative amount still adds a
                                    // line, but that line gives no amount.
                                    if (MilesTabsActivity.selectedProgram.getBenefits().getBenefits().get(i)
                                            .getOptions().get(j).getMemberDiscount() > 0) {

                                        String discount = CommonUtils.formatAmount(String.valueOf(MilesTabsActivity.selectedProgram.getBenefits().getBenefits().get(i)
                                                .getOptions().get(j).getMemberDiscount()));

                                        benefitDetails += "\nMember can get a discount of " + symbol + discount + " on this fee";
                                    } else {
                                        benefitDetails += "\nMember can get a discount on this fee but needs to confirm with the respective airline";
                                    }
                                }

                            } else if (memberType.equals("miles")) {
                                // Miles costs are written the same way as fees, with the currency
                                // symbol before the amount and " miles" after it.
                                String symbol = CommonUtils.getCurrencySymbol(MilesTabsActivity.context,
                                        MilesTabsActivity.selectedProgram.getBenefits().getBenefits().get(i)
                                                .getOptions().get(j).getCurrencyCode().trim());
                                String amount = CommonUtils.formatAmount(String.valueOf(MilesTabsActivity.selectedProgram.getBenefits().getBenefits().get(i)
                                        .getOptions().get(j).getMemberCost()));

                                benefitDetails = "Can be availed for an exchange of " + symbol + amount + " miles";

                                if (MilesTabsActivity.selectedProgram.getBenefits().getBenefits().get(i)
                                        .getOptions().get(j).getMemberHasDiscount()) {
                                    if (MilesTabsActivity.selectedProgram.getBenefits().getBenefits().get(i)
                                            .getOptions().get(j).getMemberDiscount() > 0) {

                                        String discount = CommonUtils.formatAmount(String.valueOf(MilesTabsActivity.selectedProgram.getBenefits().getBenefits().get(i)
                                                .getOptions().get(j).getMemberDiscount()));

                                        benefitDetails += "\nMember can get a discount of " + symbol + discount + " on this miles exchange";
                                    } else {
                                        benefitDetails += "\nMember can get a discount on this miles exchange but needs to confirm with the respective airline";
                                    }
                                }
                            }

                            // The guest count picks the singular or plural word, and a count of 0
                            // or less adds no guest text at all. For example, 2 guests with guest
                            // cost type "free" append "2 more Guests can avail this benefit along
                            // with the Frequent Flyer member for free".
                            int guest = MilesTabsActivity.selectedProgram.getBenefits().getBenefits().get(i)
                                    .getOptions().get(j).getGuests();
                            String guestDisplayName = "";
                            if (guest == 1) {
                                guestDisplayName = "Guest";
                            } else if (guest > 1) {
                                guestDisplayName = "Guests";
                            }

                            if (guest > 0) {
                                String guestType = MilesTabsActivity.selectedProgram.getBenefits().getBenefits().get(i)
                                        .getOptions().get(j).getGuestCostType();
                                // A null or empty guest cost type adds no guest lines even when
                                // guests are allowed. An unknown non-empty type adds the generic
                                // line, which gives no price.
                                if (guestType != null && !guestType.isEmpty()) {
                                    if (guestType.equals("free")) {
                                        benefitDetails += "\n" + guest + " more " + guestDisplayName +
                                                " can avail this benefit along with the Frequent Flyer member for free";

                                    } else if (guestType.equals("fee")) {
                                        String symbol = CommonUtils.getCurrencySymbol(MilesTabsActivity.context,
                                                MilesTabsActivity.selectedProgram.getBenefits().getBenefits().get(i)
                                                        .getOptions().get(j).getCurrencyCode().trim());
                                        String amount = CommonUtils.formatAmount(String.valueOf(MilesTabsActivity.selectedProgram.getBenefits().getBenefits().get(i)
                                                .getOptions().get(j).getGuestCost()));

                                        benefitDetails += "\n" + guest + " more " + guestDisplayName +
                                                " can avail this benefit along with the Frequent Flyer member for a fee of " + symbol + amount;

                                    } else if (guestType.equals("miles")) {
                                        String symbol = CommonUtils.getCurrencySymbol(MilesTabsActivity.context,
                                                MilesTabsActivity.selectedProgram.getBenefits().getBenefits().get(i)
                                                        .getOptions().get(j).getCurrencyCode().trim());
                                        String amount = CommonUtils.formatAmount(String.valueOf(MilesTabsActivity.selectedProgram.getBenefits().getBenefits().get(i)
                                                .getOptions().get(j).getGuestCost()));

                                        benefitDetails += "\n" + guest + " more " + guestDisplayName +
                                                " can avail this benefit along with the Frequent Flyer member for an exchange of " + symbol + amount + " miles";
                                    } else {
                                        benefitDetails += "\n" + guest + " more " + guestDisplayName +
                                                " can avail this benefit along with the Frequent Flyer member";
                                    }

                                    // Guest discount lines are written only for the fee and miles
                                    // types, so a discount on a free or unknown guest type adds
                                    // nothing.
                                    if (MilesTabsActivity.selectedProgram.getBenefits().getBenefits().get(i)
                                            .getOptions().get(j).getGuestHasDiscount()) {
                                        if (MilesTabsActivity.selectedProgram.getBenefits().getBenefits().get(i)
                                                .getOptions().get(j).getGuestDiscount() > 0) {

                                            String symbol = CommonUtils.getCurrencySymbol(MilesTabsActivity.context,
                                                    MilesTabsActivity.selectedProgram.getBenefits().getBenefits().get(i)
                                                            .getOptions().get(j).getCurrencyCode().trim());
                                            String discount = CommonUtils.formatAmount(String.valueOf(MilesTabsActivity.selectedProgram.getBenefits().getBenefits().get(i)
                                                    .getOptions().get(j).getGuestDiscount()));

                                            if (guestType.equals("fee")) {
                                                benefitDetails += "\n" + guest + " more " + guestDisplayName +
                                                        " can get a discount of " + symbol + discount + " on this fee";
                                            } else if (guestType.equals("miles")) {
                                                benefitDetails += "\n" + guest + " more " + guestDisplayName +
                                                        " can get a discount of " + symbol + discount + " on this miles exchange";
                                            }

                                        } else {
                                            if (guestType.equals("fee")) {
                                                benefitDetails += "\n" + guest + " more " + guestDisplayName +
                                                        " can get a discount on this fee but needs to confirm with the respective airline";
                                            } else if (guestType.equals("miles")) {
                                                benefitDetails += "\n" + guest + " more " + guestDisplayName +
                                                        " can get a discount on this miles exchange but needs to confirm with the respective airline";
                                            }
                                        }
                                    }
                                }
                            }

                            // An option that produced no text adds no row. trim drops the leading
                            // newline that a guest line carries when no member cost line came
                            // before it.
                            if (!benefitDetails.isEmpty()) {
                                txt_itembenefits_details.setVisibility(View.VISIBLE);
                                txt_itembenefits_details.setText(benefitDetails.trim());

                                benefitsContainer.addView(liBenefits);
                            }
                        }
                    }
                }
            }


            // The container is made visible only after all rows have been added.
            showBenefits();
        } else {
            // Only the empty message changes here; the list container keeps whatever visibility it
            // had.
            showEmpty();
        }
    }
}
