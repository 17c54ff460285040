/*
 * Shows destination labels in a list that narrows as the user types. items is what is on screen,
 * and allItems holds the constructor's full list; both begin as the same reference.
 * DestinationFilter keeps each entry whose label contains the typed text, ignoring case, then on
 * publish swaps items for that result and redraws. allItems is never touched by filtering, and at
 * most 20 rows are shown.
 */
package com.elvirel.activities.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.elvirel.Model.Activities.ResponseDestination;
import com.elvirel.R;

import java.util.ArrayList;
import java.util.List;

public class DestinationAdapter extends RecyclerView.Adapter implements Filterable {
    private Context context;
    public List<ResponseDestination.Data> items;
    /**
     * Never reassigned, so each search scans the whole original list, not the last filtered one.
     */
    private List<ResponseDestination.Data> allItems;
    private DestinationFilter nameFilter;

    public DestinationAdapter(Context context, List<ResponseDestination.Data> itemList) {
        this.nameFilter = new DestinationFilter();
        this.items = itemList;
        this.allItems = itemList;
        this.context=context;
    }

    private void resetViewHolder(final DestinationViewHolder holder) {
        holder.labelText.setText("");
    }

    public DestinationViewHolder createDestinationViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_dialog_listview, parent, false);
        DestinationViewHolder vh = new DestinationViewHolder(v);
        return vh;
    }

    public void bindViewHolder(final DestinationViewHolder holder, int position) {
        resetViewHolder(holder);
        // position is always below min(items.size(), 20), so this index is in range.
        ResponseDestination.Data data = items.get(position);
        holder.labelText.setText(data.getlabel().trim());
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    // Shows at most 20 entries
    @Override
    public int getItemCount() {
        int count = items.size();
        // e.g. 35 labels in items show only the first 20, in list order.
        if (count > 20)
            count = 20;
        return count;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindViewHolder((DestinationViewHolder) viewHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        return createDestinationViewHolder(viewGroup, position);
    }

    @Override
    public Filter getFilter() {
        return nameFilter;
    }

    public class DestinationViewHolder extends RecyclerView.ViewHolder {
        public TextView labelText;
        public DestinationViewHolder(View itemView) {
            super(itemView);
            this.labelText = (TextView) itemView
                    .findViewById(R.id.txt_dialoglistview);

        }
    }


    private class DestinationFilter extends Filter {
        /**
         * Runs off the UI thread through the Filter, so it only reads allItems and returns a new
         * list; items itself is swapped later in publishResults.
         */
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // The constraint and each label are lowercased with the default locale, so "par"
            // matches "PARIS".
            String filterString = constraint.toString().toLowerCase();
            FilterResults results = new FilterResults();
            final List<ResponseDestination.Data> list = allItems;
            final ArrayList<ResponseDestination.Data> nlist = new ArrayList<>();
            for (final ResponseDestination.Data detail : list) {
                // getlabel must not return null for any entry, or this comparison throws.
                if (detail.getlabel().toLowerCase().contains(filterString)) {
                    nlist.add(detail);
                }
            }
            results.values = nlist;
            results.count = nlist.size();
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The cast holds because performFiltering always stores an ArrayList; the redraw then
            // uses the new size, capped at 20.
            items = (ArrayList<ResponseDestination.Data>) results.values;
            notifyDataSetChanged();
        }
    }
}
