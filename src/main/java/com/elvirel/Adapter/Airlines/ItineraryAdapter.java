/*
 * Binds flight itineraries into RecyclerView rows showing carrier, time range, duration with
 * stops, price, optional agent commission and miles, and tracks one highlighted row. flights keeps
 * the constructor list, and visibleFlights is what rows, the count and openMilesTabs read from. A
 * RoundTripLegFilter built over flights and the tab label is returned as the filter. selectedIndex
 * and selectedView work together: bindHolder re-selects the row whose position equals
 * selectedIndex, and selectItem deselects the previous view before marking the new one.
 * openMilesTabs starts the miles screen for one visible item and needs the context to be an
 * Activity.
 */
package com.elvirel.Adapter.Airlines;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvirel.Activity.Flights.RoundTripDomesticResultActivity;
import com.elvirel.Activity.Miles.MilesTabsActivity;
import com.elvirel.flights.filter.RoundTripLegFilter;
import com.elvirel.Decorations.LogoLoader;
import com.elvirel.Model.Flights.ResponseFlights;
import com.elvirel.R;
import com.elvirel.Services.Format.FlightTimeFormatter;
import com.elvirel.Util.Common.AppPreferences;
import com.elvirel.Util.Common.CommonUtils;

import java.util.List;

//Recycler view adapter for itinerary data
public class ItineraryAdapter
		extends
		RecyclerView.Adapter implements
		Filterable {

	// View holder class which holds the UI
	public class ItineraryHolder extends RecyclerView.ViewHolder {

		// UI component variables
		public LinearLayout container;
		public ImageView airlineIcon;
		public TextView airlineCode, dateView, durationView, priceView,
				agentDiscountView, milesView;
		public View spacerView;

		public ItineraryHolder(View itemView) {
			super(itemView);

			// Find views
			container = (LinearLayout) itemView
					.findViewById(R.id.li_resultroundtrip);
			airlineIcon = (ImageView) itemView
					.findViewById(R.id.img_resultroundtrip_airlineicon);
			airlineCode = (TextView) itemView
					.findViewById(R.id.txt_resultroundtrip_airlinecode);
			dateView = (TextView) itemView
					.findViewById(R.id.txt_resultroundtrip_date);
			durationView = (TextView) itemView
					.findViewById(R.id.txt_resultroundtrip_duration);
			priceView = (TextView) itemView
					.findViewById(R.id.txt_resultroundtrip_price);
			agentDiscountView = (TextView) itemView
					.findViewById(R.id.txt_resultroundtrip_agentdiscopunt);
			milesView = (TextView) itemView
					.findViewById(R.id.txt_resultroundtrip_miles);
			spacerView = itemView
					.findViewById(R.id.view_resultroundtrip_space);
		}
	}

	// Data variables
	private Context context;
	public List<ResponseFlights.FlightsItinearyIntems> visibleFlights;
	private List<ResponseFlights.FlightsItinearyIntems> flights;
	private FlightTimeFormatter durationFormatter;
	private LogoLoader loader;
	/**
	 * Position of the highlighted row; set by the constructor and by selectItem, and compared with
	 * each bound position.
	 */
	public int selectedIndex;
	private boolean isRoundTrip = false;
	/**
	 * Last container marked selected, kept so the next selection can clear it.
	 */
	private View selectedView = null;
	private String programCode, tierId;
	private RoundTripLegFilter filter;
	private AppPreferences currencyHelper;

	// Adapter constructor
	public ItineraryAdapter(
			Context ctx,
			List<ResponseFlights.FlightsItinearyIntems> items,
			int selectedIdex,
			String tab,
			boolean roundTrip,
			String prgmCode,
			String tyrId,
			AppPreferences currencyHelperObj) {
		super();

		// Initialize data
		context = ctx;
		flights = items;
		visibleFlights = items;
		selectedIndex = selectedIdex;
		isRoundTrip = roundTrip;
		programCode = prgmCode;
		tierId = tyrId;
		currencyHelper = currencyHelperObj;
		loader = new LogoLoader(ctx);
		// The filter is built over the full list, not over visibleFlights.
		filter = new RoundTripLegFilter(flights, tab);
		durationFormatter = new FlightTimeFormatter();
	}

	// Function to reset the views
	private void resetHolder(ItineraryHolder holder) {
		// Clears the selected state as well, so a recycled container that was highlighted for
		// another row does not stay selected.
		holder.container.setSelected(false);
		holder.airlineIcon
				.setImageResource(R.drawable.logo_default);
		holder.agentDiscountView.setVisibility(View.GONE);
		holder.spacerView.setVisibility(View.GONE);

		holder.airlineCode.setText("");
		holder.dateView.setText("");
		holder.durationView.setText("");
		holder.priceView.setText("");
		holder.agentDiscountView.setText("");
		holder.milesView.setText("");
	}

	// Create view holder function
	public ItineraryHolder createHolder(ViewGroup parent,
			int position) {

		// Inflate the custom view
		View view = LayoutInflater
				.from(parent.getContext())
				.inflate(
						R.layout.list_item_result_roundtrip_domestic,
						parent, false);

		// Return the the holder instance
		return new ItineraryHolder(view);
	}

	// Open miles tabs activity for particular item
	public void openMilesTabs(int index, int position) {
		// Pass flight information to other activity
		Intent intent = new Intent(context, MilesTabsActivity.class);
		// The item comes from visibleFlights, so position must index the current filtered list.
		intent.putExtra("FlightsItinearyIntems",
				visibleFlights.get(position));
		intent.putExtra("ProgramCode", programCode);
		intent.putExtra("TierID", tierId);
		intent.putExtra("TabIndex", index);

		((Activity) context).startActivity(intent);
	}

	// Make a particular list item selected
	public void selectItem(View view, int index) {
		// Check for pre selected view
		if (selectedView != null) {
			selectedView.setSelected(false);
		}

		// Select the current view
		selectedIndex = index;

		// selectedView is updated after marking, so a later call deselects exactly this view.
		view.setSelected(true);

		selectedView = view;
	}

	// Bind view holder function
	public void bindHolder(ItineraryHolder holder, int position) {

		resetHolder(holder);

		final ResponseFlights.FlightsItinearyIntems flight = visibleFlights
				.get(position);
		// Each flight detail is one segment; the get(0) calls below need at least one.
		int totalStops = flight.getFlightDetails().size();
		String code = flight.getFlightDetails().get(0).getCarrierCode();

		// Counts segments whose carrier differs from the first segment's, not distinct carriers:
		// carriers AA, BB, BB give 3, and AA, AA give 1. Any value above 1 selects the
		// multi-airline logo and label.
		int codes = 1;
		for (int i = 1; i < totalStops; i++) {
			if (!code.equals(flight.getFlightDetails().get(i)
					.getCarrierCode()))
				codes = codes + 1;
		}

		if (codes > 1) {
			loader.loadLogo(holder.airlineIcon, "default_multiple");
			holder.airlineCode.setText("Multi Airline");
		} else {
			loader.loadLogo(holder.airlineIcon, code.trim());
			String number = flight.getFlightDetails().get(0).getFlightNum();
			holder.airlineCode.setText(code.trim() + " " + number.trim());
		}

		// Both branches span the first departure to the last arrival; with one segment both ends
		// are index 0.
		if (totalStops == 1)
			durationFormatter.showTimeRange(flight.getFlightDetails()
					.get(0).getDepartureDateTime(), flight
					.getFlightDetails().get(0).getArrivalDateTime(),
					holder.dateView);
		else
			durationFormatter.showTimeRange(flight.getFlightDetails()
					.get(0).getDepartureDateTime(), flight
					.getFlightDetails().get(totalStops - 1)
					.getArrivalDateTime(), holder.dateView);

		// Set the duration and stops

		String duration = "";
		// Only the first elapsed time is shown; with none the duration is empty and the text
		// starts with " | ".
		if (flight.getElapsedTime().size() > 0)
			duration = durationFormatter.formatDuration(flight
					.getElapsedTime().get(0));

		String stops = "";
		if (totalStops > 1) {
			String cities = "via ";
			// Lists the destination of every segment except the last, which is the final arrival:
			// destinations X, Y, Z give "via X, Y", and the substring drops the trailing ", ".
			for (int i = 0; i < totalStops - 1; i++) {
				cities = cities
						+ flight.getFlightDetails().get(i)
								.getDestination().trim() + ", ";
			}
			stops = cities.substring(0, cities.length() - 2);
		} else
			stops = "Non-Stop";

		holder.durationView.setText(duration + " | " + stops);

		// Set the price
		if (flight.getFareDescription().getPaxFareDetails().size() > 0) {
			// Price is the gross amount of the first passenger fare entry, formatted and prefixed
			// with the user's currency symbol; with no fare entries, price and commission stay
			// blank.
			String price = CommonUtils.formatAmount(String.valueOf(flight
					.getFareDescription().getPaxFareDetails().get(0)
					.getOtherInfo().getGrossAmount()));

			holder.priceView.setText(currencyHelper
					.getUserCurrencySymbol() + price);

			// Check for round trip domestic activity
			if (isRoundTrip) {
				// The commission is shown only for round trips while filterController.allFlightsSelected
				// is on. This requires RoundTripDomesticResultActivity.filterController to be set.
				if (RoundTripDomesticResultActivity.filterController.allFlightsSelected) {
					// Show the agent commission
					String discount = CommonUtils.formatAmount(String
							.valueOf(flight.getFareDescription()
									.getElvirelAgentCommissionOnFlight()));
					holder.agentDiscountView
							.setText(currencyHelper
									.getUserCurrencySymbol()
									+ discount);
					holder.agentDiscountView.setVisibility(View.VISIBLE);
				}
			}
		}

		// Set the miles
		if (flight.getMiles().getAprg().size() > 0
				&& flight.getMiles().getAprg().get(0).getMi().size() > 0) {
			// The two size checks guard both get(0) calls; if either list is empty, the row falls
			// back to the no-miles text.
			double mils = flight.getMiles().getAprg().get(0).getMi()
					.get(0).getVal();

			holder.milesView.setText(CommonUtils.formatAmount(String
					.valueOf(mils)) + " Miles");
		} else
			holder.milesView.setText("No Miles");

		// Check whether to highlight the item
		if (selectedIndex == position) {
			// Re-selects the container and records it as selectedView, since resetHolder cleared
			// its selected state.
			selectItem(holder.container, position);
		}

		// Check for last item
		if (position == visibleFlights.size() - 1)
			holder.spacerView.setVisibility(View.VISIBLE);
	}

	@Override
	public Filter getFilter() {
		return filter;
	}

	@Override
	public int getItemCount() {
		// The count follows visibleFlights, so it matches what bindHolder and openMilesTabs index.
		return visibleFlights.size();
	}

	@Override
	public void onAttachedToRecyclerView(RecyclerView recyclerView) {
		super.onAttachedToRecyclerView(recyclerView);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindHolder((ItineraryHolder) holder, position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createHolder(parent, viewType);
	}
}
