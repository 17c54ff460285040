/*
 * Shows trips as cards and opens a details screen when one is tapped. A tap on a trip with one leg
 * or none starts the details activity with the card's TripDetails and index 0. A tap on a trip
 * with more than one leg expands or collapses the card instead. The expanded card lists one
 * clickable row per leg, and each row opens the details activity with its leg index.
 * selectedPosition is shared by the adapter and every holder. It marks the one expanded card, and
 * both bindPosition and toggleExpansion read it so that only one card stays open.
 */
package com.elvirel.Adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvirel.Activity.Trips.TripsDetailsTabActivity;
import com.elvirel.Model.Trips.ResponseTrips.TripDetails;
import com.elvirel.R;
import com.elvirel.Services.Format.FlightTimeFormatter;
import com.elvirel.Util.Common.AppPreferences;

import java.util.List;

import net.cachapa.expandablelayout.ExpandableLayout;

public class TripsAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    private RecyclerView recyclerView;
    private Context context;
    /**
     * Holds the adapter position of the expanded card, or -1 when none is expanded.
     */
    private int selectedPosition = -1;
    /**
     * Only used to read the signed-in user's first name for trips with no passenger details.
     */
    private AppPreferences listener;

    public List<TripDetails> trips = null;

    public TripsAdapter(Context context, RecyclerView recyclerView, List<TripDetails> trips, AppPreferences listener) {
        this.recyclerView = recyclerView;
        this.trips = trips;
        this.listener = listener;
        this.context = context;
    }

    public class TripViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private View spaceView;
        /**
         * These initializers can use itemView because field initializers run after super(itemView)
         * in the constructor.
         */
        private CardView cardView = (CardView) itemView.findViewById(R.id.cardview_trips);
        private ImageView logoImage = (ImageView) itemView.findViewById(R.id.img_tripsdirect_logo);
        private ImageView passengerImage1 = (ImageView) itemView.findViewById(R.id.img_trips_traveluser_image1);
        private ImageView passengerImage2 = (ImageView) itemView.findViewById(R.id.img_trips_traveluser_image2);
        private ImageView passengerImage3 = (ImageView) itemView.findViewById(R.id.img_trips_traveluser_image3);
        private ImageView arrowImage = (ImageView) itemView.findViewById(R.id.img_list_trips_arrow);

        private TextView dateText = (TextView) itemView.findViewById(R.id.txt_tripsdirect_date);
        private TextView iataText = (TextView) itemView.findViewById(R.id.txt_tripsdirect_iata);
        private TextView userTravelText = (TextView) itemView.findViewById(R.id.txt_tripsdirect_usertravel);
        private TextView peopleText = (TextView) itemView.findViewById(R.id.txt_list_trips_people_travel);

        private ExpandableLayout expandableLayout = (ExpandableLayout) itemView.findViewById(R.id.expandable_list_trips_layout);
        private LinearLayout connectContainer = (LinearLayout) itemView.findViewById(R.id.li_list_trips_connect);

        /**
         * Set in bindPosition and read on click. It holds the position at bind time, so items
         * inserted or removed without a rebind leave it stale.
         */
        private int position;

        public TripViewHolder(View itemView) {
            super(itemView);

            spaceView = itemView.findViewById(R.id.view_list_trips_space);
            // Gives expand and collapse an overshoot when they animate; bindPosition changes state
            // without animation.
            expandableLayout.setInterpolator(new OvershootInterpolator());
            cardView.setOnClickListener(this);
        }

        /**
         * Stores the position used by click handling and sets the expansion state without
         * animation, so a recycled holder shows only the expanded state of its current row.
         */
        public void bindPosition(int position) {

            this.position = position;
            cardView.setSelected(position == selectedPosition);
            if (position == selectedPosition)
                expandableLayout.expand(false);
            else
                expandableLayout.collapse(false);

        }

        @Override
        public void onClick(View view) {
            // The card's tag, set at the end of bindViewHolder, carries the TripDetails that
            // handleItemClick reads.
            handleItemClick(view, position, cardView, expandableLayout, arrowImage);
        }
    }

    private void toggleExpansion(int currentPosition, CardView cardView, ExpandableLayout expandableLayout, ImageView arrowImage) {

        // Looks up the holder of the previously expanded card, if it is on screen. It is null when
        // selectedPosition is -1 or that row is not laid out; such a row is collapsed later by
        // bindPosition when it is bound again.
        TripViewHolder tripViewHolder = (TripViewHolder) recyclerView.findViewHolderForAdapterPosition(selectedPosition);
        if (tripViewHolder != null) {
            tripViewHolder.cardView.setSelected(false);
            tripViewHolder.expandableLayout.collapse();
            tripViewHolder.arrowImage.setImageResource(R.drawable.ic_arrow_down);
        }

        // Tapping the open card only clears the selection, because the step above already
        // collapsed it. For example, with card 2 open, tapping 2 gives -1, while tapping 3
        // collapses 2, expands 3 and stores 3.
        if(currentPosition == selectedPosition)
            selectedPosition = -1;
        else {
            cardView.setSelected(true);
            expandableLayout.expand();
            selectedPosition = currentPosition;
            arrowImage.setImageResource(R.drawable.ic_arrow_up);
        }
    }

    @Override
    public void onClick(View view) {
        // Reached only from the leg rows added by bindConnectingFlight, which register the adapter
        // itself as their listener.
        openDetails(view);
    }

    private void openDetails(View view) {
        Intent intent = new Intent(context, TripsDetailsTabActivity.class);
        TripDetails tripDetails = (TripDetails) view.getTag();
        // The view's tag must hold a TripDetails, and putExtra needs that type to be Serializable
        // or Parcelable. The view's id becomes "index": 0 from a card, or the leg position from a
        // leg row.
        intent.putExtra("TripsData", tripDetails);
        intent.putExtra("index", view.getId());
        ((Activity) context).startActivity(intent);
        ((Activity) context).overridePendingTransition(R.anim.activity_open_translate,R.anim.activity_close_scale);
    }

    private void handleItemClick(View view, int position, CardView cardView, ExpandableLayout expandableLayout, ImageView arrowImage) {
        TripDetails tripDetails = (TripDetails) view.getTag();

        //if connecting flights
        if(tripDetails.getItemDetails().size() > 1) {
            // With two or more legs the card toggles; with one leg or none the details open
            // directly.
            toggleExpansion(position, cardView, expandableLayout, arrowImage);
        }
        else
            openDetails(view);
    }

    private void resetViewHolder(TripViewHolder holder) {
        holder.passengerImage1.setVisibility(View.GONE);
        holder.passengerImage2.setVisibility(View.GONE);
        holder.passengerImage3.setVisibility(View.GONE);

        // The right arrow is the default for single-leg trips; bindViewHolder replaces it with up
        // or down only for multi-leg trips.
        holder.arrowImage.setImageResource(R.drawable.ic_arrow_right);

        holder.dateText.setText("");
        holder.iataText.setText("");
        holder.userTravelText.setText("");
        holder.peopleText.setText("");

        // Leg rows are added to this container on every bind, so they are removed first. Otherwise
        // a recycled card would pile up rows from earlier trips.
        holder.connectContainer.removeAllViews();
        holder.spaceView.setVisibility(View.GONE);
    }

    /**
     * Here position is the index of a leg in getItemDetails, not an adapter position. The inflated
     * row is appended to the holder's connection container.
     */
    private void bindConnectingFlight(TripViewHolder holder, TripDetails tripDetails, String travelType, int position) {

        LinearLayout item = (LinearLayout) View.inflate(context, R.layout.list_item_trips_connect_flights, null);
        LinearLayout connectContainer = (LinearLayout) item.findViewById(R.id.li_trips_connect);
        ImageView logoImage = (ImageView) item.findViewById(R.id.img_list_trips_connect_logo);

        TextView flightNo = (TextView) item.findViewById(R.id.txt_list_trips_connect_number);
        TextView duration = (TextView) item.findViewById(R.id.txt_list_trips_connect_duration);
        TextView title = (TextView) item.findViewById(R.id.txt_list_trips_connetc_title);
        TextView date = (TextView) item.findViewById(R.id.txt_list_trips_connect_date);
        TextView peopleText = (TextView) item.findViewById(R.id.txt_list_trips_people_connect_travel);

        if(!travelType.isEmpty()) {
            travelType.equals("Flight");
        }
        logoImage.setImageResource(R.drawable.logo_trip_flight);

        FlightTimeFormatter formatter = new FlightTimeFormatter();

        title.setText(tripDetails.getItemDetails().get(position).getOrigin().trim() + " - " + tripDetails.getItemDetails().get(position).getDestination().trim());
        formatter.showTimeRange(tripDetails.getItemDetails().get(position).getDepartureDateTime(), tripDetails.getItemDetails().get(position).getArrivalDateTime(), date);
        duration.setText(formatter.formatDuration(tripDetails.getItemDetails().get(position).getDuration()));

        flightNo.setText(tripDetails.getItemDetails().get(position).getCarrierId() + " " + tripDetails.getItemDetails().get(position).getFlightNumber().trim());

        //display total people travelling on this connecting flight
        int totalPeople = Integer.parseInt(tripDetails.getItemDetails().get(position).getTotalPeopleTravelling());
        // Zero or one gives "Person"; for example, 3 gives "3 People Travelling".
        if(totalPeople <= 1)
            peopleText.setText(totalPeople + " Person Travelling");
        else
            peopleText.setText(totalPeople + " People Travelling");

        // The id carries the leg index to openDetails as "index", and the tag carries the whole
        // trip. The click goes straight to the adapter, so a leg row opens details without
        // toggling the card.
        connectContainer.setId(position);
        connectContainer.setTag(tripDetails);
        connectContainer.setOnClickListener(this);

        holder.connectContainer.addView(item);
    }

    public TripViewHolder inflateViewHolder(ViewGroup viewGroup, int type) {
        View view = LayoutInflater.
                from(viewGroup.getContext())
                .inflate(R.layout.list_item_trips, viewGroup, false);
        return new TripViewHolder(view);
    }

    public void bindViewHolder(final TripViewHolder holder, int position) {
        resetViewHolder(holder);
        // bindPosition runs before the row is filled, so the expansion and selected state match
        // selectedPosition for this position before the leg rows are added.
        holder.bindPosition(position);

        TripDetails tripDetails = trips.get(position);
        String userFullname = "";

        //load Trip logo
        if(!tripDetails.getTravelType().isEmpty()) {
            tripDetails.getTravelType().equals("Flight");
        }
        holder.logoImage.setImageResource(R.drawable.logo_trip_flight);

        holder.iataText.setText(tripDetails.getOrigin().trim() + " - " + tripDetails.getDestination().trim());

        // With an empty booking id, the date comes from the booking date. Otherwise it comes from
        // the first leg's departure time, and a trip with no legs keeps the empty date from the
        // reset.
        if(tripDetails.getBookingId().isEmpty()) {
            FlightTimeFormatter formatter = new FlightTimeFormatter();
            holder.dateText.setText(formatter.formatDayAdaptive(tripDetails.getBookingDate().trim()));
        }
        else {
            //display flight details based on flights count
            int flightsCount = tripDetails.getItemDetails().size();
            if(flightsCount > 0) {
                FlightTimeFormatter formatter = new FlightTimeFormatter();
                holder.dateText.setText(formatter.formatDayAdaptive(tripDetails.getItemDetails().get(0).getDepartureDateTime().trim()));

                if(flightsCount > 1) {
                    // The arrow points up when this card is the expanded one and down when it is
                    // not. Every leg, including the first, then gets its own row.
                    holder.arrowImage.setImageResource(position == selectedPosition ? R.drawable.ic_arrow_up : R.drawable.ic_arrow_down);

                    for(int i=0; i<flightsCount; i++)
                        bindConnectingFlight(holder, tripDetails, tripDetails.getTravelType(), i);
                }
            }
        }

        //bind user travel text based on passenger count
        int passengerCount = tripDetails.getPassengerDetails().size();
        // The name line uses the passenger details list. Zero entries shows the signed-in user's
        // first name, one shows that passenger's first name, and three shows e.g. "Anna X 2".
        if(passengerCount == 0) {
            holder.userTravelText.setText(listener.getUserFirstName());
        }
        else if(passengerCount == 1) {
            userFullname = tripDetails.getPassengerDetails().get(0).getFirstName().trim();
            holder.userTravelText.setText(userFullname);
        }
        else if(passengerCount > 1) {
            userFullname = tripDetails.getPassengerDetails().get(0).getFirstName().trim() + " X " + (tripDetails.getPassengerDetails().size() - 1);
            holder.userTravelText.setText(userFullname);
        }

        //display profile images based on the passengers count
        if (tripDetails.getTripPassengers() == 1)
            holder.passengerImage1.setVisibility(View.VISIBLE);
        else if (tripDetails.getTripPassengers() == 2) {
            holder.passengerImage1.setVisibility(View.VISIBLE);
            holder.passengerImage2.setVisibility(View.VISIBLE);
        }
        else if (tripDetails.getTripPassengers() >= 3) {
            holder.passengerImage1.setVisibility(View.VISIBLE);
            holder.passengerImage2.setVisibility(View.VISIBLE);
            holder.passengerImage3.setVisibility(View.VISIBLE);
        }

        int totalPeople = tripDetails.getTripPassengers();
        if(totalPeople <= 1)
            holder.peopleText.setText(totalPeople + " Person Travelling");
        else
            holder.peopleText.setText(totalPeople + " People Travelling");

        if(position == trips.size() - 1)
            holder.spaceView.setVisibility(View.VISIBLE);

        //pass trips data to the onclick listener
        holder.cardView.setId(0);
        holder.cardView.setTag(tripDetails);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        return inflateViewHolder(viewGroup, type);
    }

    @Override
    public int getItemCount() {
        // trips must be non-null; it is read live on every count and bind.
        return trips.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((TripViewHolder) holder, position);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }


}
