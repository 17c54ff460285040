/*
 * Shows airlines in a RecyclerView, each row giving the name with its id in parentheses and a logo
 * looked up by that id, and narrows the list by name as the user types. allAirlines keeps the list
 * given to the constructor, while visibleAirlines is the list that rows are drawn from. The filter
 * builds a new list from allAirlines and swaps it into visibleAirlines. It then shows or hides an
 * error view in the hosting activity, depending on whether anything matched. Binding and item
 * count always read visibleAirlines, so positions follow the last published filter.
 */
package com.elvirel.Adapter.Airlines;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvirel.Decorations.LogoLoader;
import com.elvirel.Model.Flights.ResponseAirlines;
import com.elvirel.R;

import java.util.ArrayList;
import java.util.List;

//Recycler view adapter for airlines data
public class AirlineAdapter extends
		RecyclerView.Adapter implements Filterable {

	// View holder class to hold the UI for items
	public class AirlineHolder extends RecyclerView.ViewHolder {

		public TextView nameView;
		public ImageView logoView;

		public AirlineHolder(View itemView) {
			super(itemView);

			nameView = (TextView) itemView
					.findViewById(R.id.txt_airlinesname_title);
			logoView = (ImageView) itemView
					.findViewById(R.id.img_airlines_logo);
		}
	}

	// Filter class that filters data according to user input
	private class AirlineFilter extends Filter {
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			// Both the constraint and each name are lower-cased, so matching is a case-insensitive
			// substring test; for example "air" matches a name "North Air".
			String check = constraint.toString().toLowerCase();
			FilterResults result = new FilterResults();
			ArrayList<ResponseAirlines> matches = new ArrayList<ResponseAirlines>();

			// Always scans the full list rather than the visible one, so a shorter query after a
			// longer one brings rows back.
			for (ResponseAirlines airline : allAirlines) {

				if (airline.getAirplaneName().toLowerCase().contains(check)) {
					matches.add(airline);
				}
			}

			result.values = matches;
			result.count = matches.size();

			return result;
		}

		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {
			// The bound list is replaced before notifying, so the RecyclerView re-reads count and
			// rows from the filtered results.
			visibleAirlines = (ArrayList<ResponseAirlines>) results.values;
			notifyDataSetChanged();

			View mainView = null;
			int visibility = 0;
			if (visibleAirlines.size() <= 0) {
				// The context is cast to Activity and must host this error view; it is shown when
				// no airline matches and hidden otherwise.
				mainView = ((Activity) context)
						.findViewById(R.id.txt_airlinesprogramsearch_error);
				visibility = View.VISIBLE;
			} else {
				mainView = ((Activity) context)
						.findViewById(R.id.txt_airlinesprogramsearch_error);
				visibility = View.GONE;
			}

			mainView.setVisibility(visibility);
		}
	}

	// Data variables
	private Context context;
	private LogoLoader loader;
	private List<ResponseAirlines> allAirlines;
	public List<ResponseAirlines> visibleAirlines;
	private AirlineFilter filter = new AirlineFilter();

	// Adapter constructor
	public AirlineAdapter(Context ctx, List<ResponseAirlines> list) {
		super();
		// Both fields reference the same list until the first filter result replaces
		// visibleAirlines.
		visibleAirlines = list;
		allAirlines = list;
		context = ctx;
		loader = new LogoLoader(ctx);
	}

	// Reset the views data
	private void resetHolder(AirlineHolder holder) {
		holder.nameView.setText("");
		holder.logoView
				.setImageResource(com.elvirel.R.drawable.logo_default);
	}

	// Create view holder function
	public AirlineHolder createHolder(ViewGroup parent, int position) {

		// Inflate the custom view
		View view = LayoutInflater.from(parent.getContext()).inflate(
				R.layout.list_item_flights_airlines, parent,
				false);

		// Return the the holder instance
		return new AirlineHolder(view);
	}

	// Bind view holder function
	public void bindHolder(AirlineHolder holder, int position) {

		// Clears text and restores the default logo first, so a recycled row does not keep the
		// previous airline's values.
		resetHolder(holder);

		final ResponseAirlines airline = visibleAirlines.get(position);

		// Name and id are trimmed, so name "Sky Air " with id " SA" shows "Sky Air (SA)".
		holder.nameView.setText(airline.getAirplaneName().trim() + " ("
				+ airline.getAirplaneId().trim() + ")");

		loader.loadLogo(holder.logoView, airline.getAirplaneId().trim());
	}

	@Override
	public Filter getFilter() {
		return filter;
	}

	@Override
	public int getItemCount() {
		return visibleAirlines.size();
	}

	@Override
	public void onAttachedToRecyclerView(RecyclerView recyclerView) {
		super.onAttachedToRecyclerView(recyclerView);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindHolder((AirlineHolder) holder, position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// The view type is passed into createHolder's position parameter, where it is not used.
		return createHolder(parent, viewType);
	}
}
