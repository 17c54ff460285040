/*
 * Lists user tier names in a RecyclerView, one trimmed name per row, using the same single-line
 * dialog row layout as the program and bank lists. The tier list passed to the constructor is read
 * directly both for the item count and for binding each row.
 */
package com.elvirel.miles.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvirel.Model.Miles.ResponseMilesProgram;
import com.elvirel.R;

import java.util.List;

public class MilesTierAdapter extends RecyclerView.Adapter<MilesTierAdapter.TierViewHolder> {

    /**
     * Public and read live by getItemCount and bindHolder, so any change to this list or its
     * contents needs a notify call before the rows update.
     */
    public List<ResponseMilesProgram.UserTier> tiers = null;

    public MilesTierAdapter(Context context, List<ResponseMilesProgram.UserTier> tiers) {
        this.tiers = tiers;
    }

    private void clearHolder(MilesTierAdapter.TierViewHolder holder){
        holder.nameText.setText("");
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    public TierViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public TierViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_dialog_listview, parent, false);

        return new TierViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final TierViewHolder holder, final int position) {
        bindHolder(holder, position);
    }

    /**
     * Blanks the recycled row first, then shows the tier at this position with the whitespace
     * around its name trimmed.
     */
    public void bindHolder(final TierViewHolder holder, final int position){

        clearHolder(holder);

        final ResponseMilesProgram.UserTier tier = tiers.get(position);

        holder.nameText.setText(tier.getTierName().trim());
    }

    @Override
    public int getItemCount() {
        return tiers.size();
    }


    /**
     * Holds the row's single text view, found once when the row is inflated.
     */
    public class TierViewHolder extends RecyclerView.ViewHolder {
        public TextView nameText;

        public TierViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.txt_dialoglistview);
        }
    }

}
