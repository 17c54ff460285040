/*
 * Lists plain strings in a RecyclerView for dialog lists and narrows them by case-insensitive
 * substring search. items keeps the constructor list, and visibleItems is what rows and the count
 * read from. The filter builds a fresh list from items and swaps it into visibleItems before
 * notifying the view.
 */
package com.elvirel.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.elvirel.R;

import java.util.ArrayList;
import java.util.List;

//Recycler view adapter for displaying data on list dialog views
public class StringListAdapter extends RecyclerView.Adapter implements Filterable {

	// View holder class which holds the UI
	public class TextHolder extends RecyclerView.ViewHolder {

		public TextView label;

		public TextHolder(View itemView) {
			super(itemView);

			label = (TextView) itemView
					.findViewById(R.id.txt_dialoglistview);
		}
	}

	// Filter class that filters data according to user input
	private class StringFilter extends Filter {
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			// Both sides are lower-cased, so "ab" matches "Cab" and "ABC".
			String check = constraint.toString().toLowerCase();
			FilterResults result = new FilterResults();
			ArrayList<String> matches = new ArrayList<String>();

			// Scans items rather than visibleItems, so widening a query brings earlier matches
			// back.
			for (String name : items) {

				if (name.toLowerCase().contains(check)) {
					matches.add(name);
				}
			}

			result.values = matches;
			result.count = matches.size();

			return result;
		}

		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {
			// Swapping the list before notifyDataSetChanged makes getItemCount and bindHolder see
			// the filtered results together.
			visibleItems = (ArrayList<String>) results.values;
			notifyDataSetChanged();
		}
	}

	// Data variables
	private Context context;
	private List<String> items;
	public List<String> visibleItems;
	private StringFilter filter = new StringFilter();

	// Adapter constructor
	public StringListAdapter(Context ctx, List<String> list) {
		super();
		// Both fields share the passed list until the first filter result replaces visibleItems.
		this.items = list;
		this.visibleItems = list;
		this.context = ctx;
	}

	// Reset views of the holder
	private void resetHolder(TextHolder holder) {
		holder.label.setText("");
	}

	// Create view holder function
	public TextHolder createHolder(ViewGroup parent,
			int position) {

		// Inflate the custom view
		View view = LayoutInflater.from(parent.getContext()).inflate(
				R.layout.list_item_dialog_listview, parent, false);

		// Return the the holder instance
		return new TextHolder(view);
	}

	// Bind view holder function
	public void bindHolder(TextHolder holder, int position) {

		// Clears the label first so a recycled holder never shows the previous string.
		resetHolder(holder);

		final String item = visibleItems.get(position);

		holder.label.setText(item);
	}

	@Override
	public Filter getFilter() {
		return filter;
	}

	@Override
	public int getItemCount() {
		return visibleItems.size();
	}

	@Override
	public void onAttachedToRecyclerView(RecyclerView recyclerView) {
		super.onAttachedToRecyclerView(recyclerView);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindHolder((TextHolder) holder,
				position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// The view type is passed where createHolder names its second parameter position; it is
		// not used there.
		return createHolder(parent, viewType);
	}
}
