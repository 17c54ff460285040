/*
 * Shows miles programs as a filterable RecyclerView list, one program name per row. The adapter
 * keeps the full list and a filtered list. getFilter returns a single ProgramFilter, which matches
 * names without regard to case against the full list. The filter then swaps in the new filtered
 * list, refreshes the rows and shows or hides an error label in the host Activity. Row count and
 * binding read only the filtered list.
 */
package com.elvirel.miles.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.elvirel.Model.Miles.RequestMilesProgram;
import com.elvirel.R;

import java.util.ArrayList;
import java.util.List;

public class MilesProgramAdapter extends RecyclerView.Adapter<MilesProgramAdapter.ProgramViewHolder> implements Filterable {

    private Context context;
    /**
     * Rows are drawn from this list. It starts as the same list object as allPrograms and is
     * replaced whole by publishResults after each filter pass.
     */
    public List<RequestMilesProgram> filteredPrograms;
    /**
     * Every filter pass searches this full list, so a new query never narrows the results of an
     * earlier one.
     */
    private List<RequestMilesProgram> allPrograms;
    private ProgramFilter filter = new ProgramFilter();

    public MilesProgramAdapter(Context context, List<RequestMilesProgram> programs) {
        this.filteredPrograms = programs;
        this.allPrograms = programs;
        this.context = context;
    }

    private void clearHolder(MilesProgramAdapter.ProgramViewHolder holder){
        holder.nameText.setText("");
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    public ProgramViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public ProgramViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_dialog_listview, parent, false);

        return new ProgramViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ProgramViewHolder holder, final int position) {
        bindHolder(holder, position);
    }

    /**
     * Blanks the recycled row first, then shows the trimmed name of the program at this position
     * in the filtered list.
     */
    public void bindHolder(final ProgramViewHolder holder, final int position){

        clearHolder(holder);

        final RequestMilesProgram program = filteredPrograms.get(position);

        holder.nameText.setText(program.getProgramName().trim());
    }

    @Override
    public int getItemCount() {
        return filteredPrograms.size();
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    public class ProgramViewHolder extends RecyclerView.ViewHolder {
        public TextView nameText;

        public ProgramViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.txt_dialoglistview);
        }
    }

    private class ProgramFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Both the query and each name are lowercased, so this is a case-insensitive substring
            // match: "gold" matches "Gold Club". An empty query matches every program.
            String query = constraint.toString().toLowerCase();

            FilterResults result = new FilterResults();
            ArrayList<RequestMilesProgram> searchflightresults1 = new ArrayList<>();

            for(RequestMilesProgram originalData : allPrograms){
                if(originalData.getProgramName().toLowerCase().contains(query)){
                    searchflightresults1.add(originalData);
                }
            }

            result.values = searchflightresults1;
            result.count = searchflightresults1.size();

            return result;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint,
                                      FilterResults results) {
            // The filtered list is replaced before notifyDataSetChanged, so the count and the
            // binds that follow read the new results.
            filteredPrograms = (ArrayList<RequestMilesProgram>) results.values;
            notifyDataSetChanged();

            // The error label lives in the host layout, so context must be an Activity whose
            // layout contains it. The label shows when nothing matched and hides otherwise.
            if(filteredPrograms.size() <= 0){
                ((Activity)context).findViewById(R.id.txt_airlinesprogramsearch_error).setVisibility(View.VISIBLE);
            }else{
                ((Activity)context).findViewById(R.id.txt_airlinesprogramsearch_error).setVisibility(View.GONE);
            }
        }
    }
}
