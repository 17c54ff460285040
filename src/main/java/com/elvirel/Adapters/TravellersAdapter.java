/*
 * Shows the passengers of a trip as a read-only recycled list. bindViewHolder first restores every
 * view that binding may hide or fill, then sets the row from one PassengerDetails. A row's name is
 * the title, first and last name. A type label is shown for known codes, and a seat line for a
 * usable ticket value. A chat icon appears only for passengers with a registered user id. A
 * message line sits above the first row and a spacer below the last.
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

public class TravellersAdapter extends RecyclerView.Adapter {

    private Context context;

    public List<PassengerDetails> passengers = null;

    public TravellersAdapter(Context context, List<PassengerDetails> passengers) {
        this.context = context;
        this.passengers = passengers;
    }

    public class TravellerViewHolder extends RecyclerView.ViewHolder  {

        private View spaceView;
        private CircleImageView profileImage;
        private ImageView chatIcon;

        private TextView nameText;
        private TextView bioText;
        private TextView flightNoText;
        private TextView messageText;

        public TravellerViewHolder(View itemView) {
            super(itemView);

            profileImage = (CircleImageView) itemView.findViewById(R.id.img_trip_traveller_profile);
            chatIcon = (ImageView) itemView.findViewById(R.id.img_trip_traveller_chat);

            nameText = (TextView) itemView.findViewById(R.id.txt_trip_traveller_username);
            bioText = (TextView) itemView.findViewById(R.id.txt_trip_traveller_bio);
            flightNoText = (TextView) itemView.findViewById(R.id.txt_trip_traveller_flightno);
            messageText = (TextView) itemView.findViewById(R.id.txt_trip_traveller_message);

            spaceView = itemView.findViewById(R.id.view_trip_traveller_space);
        }
    }

    /**
     * Visibility is restored here because bindViewHolder only ever hides the flight number, type
     * label and chat icon. Without this, a recycled holder would keep them hidden for a row that
     * needs them.
     */
    private void resetViewHolder(TravellerViewHolder holder) {

        holder.profileImage.setImageResource(R.drawable.ic_profile_default);
        holder.chatIcon.setVisibility(View.VISIBLE);
        holder.nameText.setText("");
        holder.flightNoText.setText("");
        holder.flightNoText.setVisibility(View.VISIBLE);
        holder.bioText.setVisibility(View.VISIBLE);
        holder.messageText.setVisibility(View.GONE);
        holder.spaceView.setVisibility(View.GONE);
    }

    public TravellerViewHolder inflateViewHolder(ViewGroup viewGroup, int type) {
        View view = LayoutInflater
                .from(viewGroup.getContext())
                .inflate(R.layout.list_item_trips_traveller, viewGroup, false);
        return new TravellerViewHolder(view);
    }

    public void bindViewHolder(final TravellerViewHolder holder, final int position) {
        resetViewHolder(holder);

        PassengerDetails passengerDetails = passengers.get(position);
        String userFullname = "";

        // The joined name is trimmed as a whole, so an empty title gives "John Doe" rather than a
        // leading space.
        userFullname = (passengerDetails.getTitle().trim() + " " + passengerDetails.getFirstName().trim() + " " + passengerDetails.getLastName().trim()).trim();

        holder.nameText.setText(userFullname.trim());

        // The ticket value is shown only if it is non-null, non-empty and not "0". For example, "
        // 12A " shows as "Seat No: 12A", while "0" hides the line.
        if(passengerDetails.getETicketNo() != null && !passengerDetails.getETicketNo().isEmpty()
                && !passengerDetails.getETicketNo().trim().equals("0"))
            holder.flightNoText.setText("Seat No: " + passengerDetails.getETicketNo().trim());
        else
            holder.flightNoText.setVisibility(View.GONE);

        // Any code other than ADT, CNN or INF hides the label rather than leaving an empty line.
        if(passengerDetails.getPassengerType().trim().equals("ADT"))
            holder.bioText.setText("Adult");
        else if(passengerDetails.getPassengerType().trim().equals("CNN"))
            holder.bioText.setText("Child");
        else if(passengerDetails.getPassengerType().trim().equals("INF"))
            holder.bioText.setText("Infant");
        else
            holder.bioText.setVisibility(View.GONE);

        // A null or empty registered user id hides the chat icon.
        if(passengerDetails.getRegisteredUserId() == null || passengerDetails.getRegisteredUserId().isEmpty())
            holder.chatIcon.setVisibility(View.GONE);

        // Only position 0 shows the message text; reset hides it for every other row.
        if(position == 0)
            holder.messageText.setVisibility(View.VISIBLE);

        if(position == passengers.size() - 1)
            holder.spaceView.setVisibility(View.VISIBLE);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        return inflateViewHolder(viewGroup, type);
    }

    @Override
    public int getItemCount() {
        // passengers must be non-null; the count is taken live from the list.
        return passengers.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((TravellerViewHolder) holder, position);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

}
