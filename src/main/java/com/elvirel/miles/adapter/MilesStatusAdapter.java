/*
 * Renders one card per frequent-flyer program, showing the member's details, a progress bar toward
 * the next tier and one row per miles unit. bindHolder resets the recycled holder, fills the text
 * fields, sizes the bar through updateNextTierBar and appends rows through addStatusRows. Both
 * helpers pair current and next entries by matching their unit strings. The bar width is computed
 * in a posted task once the bar container has been measured, and that task writes the shared
 * containerWidth field.
 */
package com.elvirel.miles.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvirel.Model.Miles.ResponseUserMiles;
import com.elvirel.R;
import com.elvirel.Services.network.DisplayUtils;

import java.util.List;

public class MilesStatusAdapter extends RecyclerView.Adapter<MilesStatusAdapter.StatusViewHolder> {

    private Context context;
    private List<ResponseUserMiles.FFPObj> items = null;
    /**
     * Last measured width of a bar container. Each posted sizing task writes it and reads it back
     * within the same task.
     */
    private int containerWidth = 0;

    public MilesStatusAdapter(Context context, List<ResponseUserMiles.FFPObj> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * Adds one row per current entry, showing its value and unit beside the next-tier value with
     * the same unit. The inner search stops at the first next entry whose unit matches, and each
     * mismatch before that writes "-". So a unit with no match shows "-", while an empty next list
     * leaves that field as inflated.
     */
    private void addStatusRows(LinearLayout statusItems,
                               List<ResponseUserMiles.FFPnmicmi> cmi,
                               List<ResponseUserMiles.FFPnmicmi> nmi) {
        for(int i=0;i<cmi.size();i++){
            RelativeLayout statusItemsContainer = (RelativeLayout)View.inflate(context, R.layout.list_item_miles_status, null);
            TextView presentStatusValue = (TextView) statusItemsContainer.findViewById(R.id.txt_listitem_ffstatus_psvalue);
            TextView nextStatusValue = (TextView) statusItemsContainer.findViewById(R.id.txt_listitem_ffstatus_nsvalue);

            String unit = cmi.get(i).getMilesUnit();
            presentStatusValue.setText(String.valueOf(cmi.get(i).getMilesValue()) + " " + unit);

            for(int j=0;j<nmi.size();j++){
                String unit2 = nmi.get(j).getMilesUnit();

                if(unit.equals(unit2)){
                    nextStatusValue.setText(String.valueOf(nmi.get(j).getMilesValue()) + " " + unit2);
                    break;
                }else{
                    nextStatusValue.setText("-");
                }
            }

            statusItems.addView(statusItemsContainer);
        }
    }

    /**
     * Sets the tip and the bar from the first pair whose units match, taking next entries in order
     * and, for each one, scanning the current entries. With a next value of 6000 and a current
     * value of 2000 miles, the tip reads "4000 miles To Next Tier". If no pair matches, the tip
     * and bar keep the values resetHolder gave them.
     */
    private void updateNextTierBar(final RelativeLayout ratingLayout, final RelativeLayout indicatorLayout, List<ResponseUserMiles.FFPnmicmi> cmi, List<ResponseUserMiles.FFPnmicmi> nmi, TextView statusTips){
        try {
            outerloop:
            for(int i=0;i<nmi.size();i++) {
                for(int j=0;j<cmi.size();j++) {
                    String nunit = nmi.get(i).getMilesUnit();
                    String cunit = cmi.get(j).getMilesUnit();

                    if(cunit.equals(nunit)) {
                        final int nval = nmi.get(i).getMilesValue();
                        final int currentval = cmi.get(j).getMilesValue();

                        statusTips.setText(String.valueOf(nval-currentval) + " " + cunit + " To Next Tier");

                        // Posting waits to size the bar until the container has been laid out,
                        // because getWidth returns zero before the first layout pass.
                        ratingLayout.post(new Runnable(){

                            public void run(){
                                int width = 0;

                                try{
                                    containerWidth = ratingLayout.getWidth();
                                    // The integer arithmetic runs left to right: a 300 px
                                    // container at 2000 of 6000 gives 600000 / 6000 = 100 px. A
                                    // next value of zero throws, the exception is caught, and
                                    // width stays 0.
                                    width = Math.round(containerWidth * currentval/ nval);
                                }catch(Exception e){
                                    e.printStackTrace();
                                }
                                // A zero or negative width falls back to a 15 dp stub so the
                                // indicator stays visible.
                                if(width <= 0){
                                    width = Math.round((int) DisplayUtils.getInstance().dpToPx(15.0F, context));
                                }

                                indicatorLayout.getLayoutParams().width = width;
                                indicatorLayout.requestLayout();
                            }
                        });

                        // The labelled break leaves both loops, so only the first matching pair
                        // sets the tip and posts a sizing task.
                        break outerloop;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Holders are recycled, so every text field, the bar width, the added rows and the trailing
     * spacer are reset before binding. Without removeAllViews, rows from earlier bindings would
     * pile up in the card.
     */
    private void resetHolder(MilesStatusAdapter.StatusViewHolder holder){
        holder.header.setText("");
        holder.username.setText("");
        holder.usernameValue.setText("");
        holder.nextStatusValue.setText("");
        holder.presentStatusValue.setText("");
        holder.statusTips.setText("");
        holder.statusRatingIndicator.getLayoutParams().width = Math.round((int) DisplayUtils.getInstance().dpToPx(15.0F, context));
        holder.statusRatingIndicator.requestLayout();
        holder.statusItems.removeAllViews();
        holder.spaceView.setVisibility(View.GONE);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    public StatusViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public StatusViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_miles, parent, false);

        return new StatusViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final StatusViewHolder holder, final int position) {
        bindHolder(holder, position);
    }

    public void bindHolder(final StatusViewHolder holder, final int position){
        resetHolder(holder);

        final ResponseUserMiles.FFPObj details = items.get(position);

        holder.header.setText(details.getProgramName());
        holder.usernameValue.setText(details.getFfpUsername());
        holder.username.setText(details.getmna());
        holder.nextStatusValue.setText(details.getNPCN());
        holder.presentStatusValue.setText(details.getCPCN());

        updateNextTierBar(holder.statusRating, holder.statusRatingIndicator, details.getcmi(), details.getnmi(), holder.statusTips);

        addStatusRows(holder.statusItems, details.getcmi(), details.getnmi());

        // Only the last card shows the spacer, which adds room below the end of the list.
        // resetHolder hides it on every other card.
        if(position == items.size()-1){
            holder.spaceView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Looks up the card's views once when the layout is inflated, so each bind reuses these
     * references.
     */
    public class StatusViewHolder extends RecyclerView.ViewHolder {
        public TextView header;
        public TextView username;
        public TextView usernameValue;
        public TextView nextStatusValue;
        public TextView presentStatusValue;
        public TextView statusTips;
        public RelativeLayout statusRatingIndicator;
        public RelativeLayout statusRating;
        public LinearLayout statusItems;
        public View spaceView;

        public StatusViewHolder(View itemView) {
            super(itemView);

            header = (TextView) itemView.findViewById(R.id.txt_listitemff_header);
            username = (TextView) itemView.findViewById(R.id.txt_listitem_ff_username);
            usernameValue = (TextView) itemView.findViewById(R.id.txt_listitemff_usernamevalue);
            nextStatusValue = (TextView) itemView.findViewById(R.id.txt_listitem_ff_nextstatusvalue);
            presentStatusValue = (TextView) itemView.findViewById(R.id.txt_listitem_ff_presentstatusvalue);
            statusTips = (TextView) itemView.findViewById(R.id.txt_listitem_ff_staustips);
            statusRatingIndicator = (RelativeLayout) itemView.findViewById(R.id.rl_listitem_ffstatusratingindicator);
            statusRating = (RelativeLayout) itemView.findViewById(R.id.rl_listitem_ffstatusrating);
            statusItems = (LinearLayout) itemView.findViewById(R.id.li_listitem_ffstatusitems);
            spaceView = itemView.findViewById(R.id.view_listitem_space);
        }
    }
}
