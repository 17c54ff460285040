/*
 * Shows passengers as a recycled list in which one row can be marked as selected, with a name, a
 * type label, an optional eTicket number and a spacer under the last row. Selection lives in two
 * adapter fields: selectedIndex is the chosen position and selectedView is the view currently
 * drawn as selected. selectItem moves the selected state from the old view to the new one.
 * bindViewHolder keeps selectedView tied to the check icon of whichever holder currently shows the
 * selected position.
 */
package com.elvirel.Adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvirel.Model.Trips.ResponseElvirelTravellers.PassengerDetails;
import com.elvirel.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class AddTravellersAdapter extends RecyclerView.Adapter {

    private Context context;

    public List<PassengerDetails> passengers = null;

    public AddTravellersAdapter(Context context, List<PassengerDetails> passengers) {
        this.context = context;
        this.passengers = passengers;
    }

    /**
     * selectedView is null until selectItem runs, and whenever the selected row has no bound
     * holder; selectedIndex is -1 while nothing has been chosen.
     */
    private View selectedView = null;
    public int selectedIndex = -1;

    public class AddTravellerViewHolder extends RecyclerView.ViewHolder  {

        private View spaceView;
        private CircleImageView profileImage;
        private ImageView checkIcon;

        private TextView nameText;
        private TextView typeText;
        private TextView flightNoText;

        public AddTravellerViewHolder(View itemView) {
            super(itemView);

            profileImage = (CircleImageView) itemView.findViewById(R.id.img_trip_traveller_profile);
            checkIcon = (ImageView) itemView.findViewById(R.id.img_trip_traveller_check);

            nameText = (TextView) itemView.findViewById(R.id.txt_trip_traveller_username);
            typeText = (TextView) itemView.findViewById(R.id.txt_trip_traveller_type);
            flightNoText = (TextView) itemView.findViewById(R.id.txt_trip_traveller_flightno);

            spaceView = itemView.findViewById(R.id.view_trip_traveller_space);
        }
    }

    private void resetViewHolder(AddTravellerViewHolder holder) {

        holder.profileImage.setImageResource(R.drawable.ic_profile_default);
        holder.nameText.setText("");
        holder.typeText.setText("");
        holder.flightNoText.setText("");

        holder.spaceView.setVisibility(View.GONE);
    }

    public AddTravellerViewHolder inflateViewHolder(ViewGroup viewGroup, int type) {
        View view = LayoutInflater
                .from(viewGroup.getContext())
                .inflate(R.layout.list_item_trips_add_traveller, viewGroup, false);
        return new AddTravellerViewHolder(view);
    }

    public void selectItem(View view, int position)  {

        // Clears the previously selected view first, so at most one view reached through these
        // fields is drawn as selected.
        if (selectedView != null)  selectedView.setSelected(false);
        view.setSelected(true);
        selectedView = view;
        selectedIndex = position;
    }

    public void bindViewHolder(final AddTravellerViewHolder holder, final int position) {
        // The holder may be recycled from another row, so its texts, image and spacer are cleared
        // before the new values are set.
        resetViewHolder(holder);

        PassengerDetails passengerDetails = passengers.get(position);
        // Parts are trimmed one by one and joined with single spaces, e.g. "Mr", "John", "Doe"
        // gives "Mr John Doe". An empty title leaves a leading space.
        String userFullname = passengerDetails.getTitle().trim() + " " + passengerDetails.getFirstName().trim() + " " + passengerDetails.getLastName().trim();

        holder.nameText.setText(userFullname);

        if(passengerDetails.getETicketNo() != null && !passengerDetails.getETicketNo().isEmpty()) {
            holder.flightNoText.setText("eTicket No: " + passengerDetails.getETicketNo().trim());
            holder.flightNoText.setVisibility(View.VISIBLE);
        }
        else
            holder.flightNoText.setVisibility(View.GONE);

        // A type code other than these three leaves the label empty from the reset.
        if(passengerDetails.getPassengerType().trim().equals("ADT"))
            holder.typeText.setText("Adult");
        else if(passengerDetails.getPassengerType().trim().equals("CNN"))
            holder.typeText.setText("Child");
        else if(passengerDetails.getPassengerType().trim().equals("INF"))
            holder.typeText.setText("Infant");

        // If the selected row is rebound into a different holder, selectedView follows it. If this
        // holder's icon was the selected one but now shows another row, the reference is dropped
        // so selectItem will not clear a row it no longer stands for.
        if (position == selectedIndex)
            selectedView = holder.checkIcon;
        else if (selectedView == holder.checkIcon)
            selectedView = null;

        holder.checkIcon.setSelected(position == selectedIndex);

        // Only the last position gets the spacer; with 5 passengers that is position 4.
        if(position == passengers.size() - 1)
            holder.spaceView.setVisibility(View.VISIBLE);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        return inflateViewHolder(viewGroup, type);
    }

    @Override
    public int getItemCount() {
        // passengers must be non-null; the list is read live, so changes to it need a notify call
        // on the adapter.
        return passengers.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((AddTravellerViewHolder) holder, position);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

}
