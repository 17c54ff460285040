/*
 * Shows the confirmation view for one booked flight item. The trip and item index are read from
 * static fields on TripsDetailsTabActivity. onCreateView inflates the layout once and calls
 * loadTripDetails, which copies that shared state and calls showTripDetails. showTripDetails fills
 * the fixed text fields and appends rows through addItineraryLeg, addTravellers and
 * addFarePriceRow. Each helper looks up its views through rootView, so rootView must be assigned
 * before any of them runs. Any exception is printed and leaves the view partly filled.
 */
package com.elvirel.trips;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvirel.Activity.Trips.TripsDetailsTabActivity;
import com.elvirel.Decorations.LogoLoader;
import com.elvirel.Model.Trips.ResponseTrips;
import com.elvirel.R;
import com.elvirel.Services.Format.FlightTimeFormatter;
import com.elvirel.Util.Common.ElvirelApplication;
import com.elvirel.Util.Common.AppPreferences;
import com.elvirel.Util.Common.CommonUtils;

public class BookingConfirmFragment extends Fragment {

    /**
     * Inflated once and cached; later onCreateView calls return this same view, so rows appended
     * by the helpers are never added twice.
     */
    private View rootView;
    /**
     * Needed only for the fallback currency symbol when the trip carries no currency code.
     */
    private AppPreferences session;

    /**
     * Stays null if the shared trip is missing, in which case showTripDetails fills nothing.
     */
    private ResponseTrips.TripDetails tripDetails=null;
    /**
     * Position in getItemDetails() of the flight item this view shows; every item lookup below
     * uses it.
     */
    private int itemIndex=0;

    /**
     * Takes the values the static fields hold at the moment of the call, so later changes to them
     * are not seen here. session is set before showTripDetails because its currency fallback reads
     * it.
     */
    private void loadTripDetails(){
        try
        {
            session=((ElvirelApplication)getActivity().getApplication()).getPreferences();

            tripDetails= TripsDetailsTabActivity.tripDetails;
            itemIndex=TripsDetailsTabActivity.index;

            showTripDetails();

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    /**
     * Appends one title and price row to the price list only when price is above zero, so a 0.0
     * fee adds no row. The price passes through String.valueOf before CommonUtils.formatAmount
     * (1250.5 becomes "1250.5"), and the currency text is prefixed with no space between.
     */
    private void addFarePriceRow(String title,double price,String currency) {

        if(price>0){
            LinearLayout layout= (LinearLayout) View.inflate(getActivity(),R.layout.list_item_flights_fareprice,null);
            TextView textTitle=(TextView)layout.findViewById(R.id.txt_fareprice_title);
            TextView textPrice=(TextView)layout.findViewById(R.id.txt_fareprice_price);

            textTitle.setText(title);
            textPrice.setText(currency+CommonUtils.formatAmount(String.valueOf(price)));

            LinearLayout view= (LinearLayout) rootView.findViewById(R.id.li_bookingConfirm_totalpricelist);
            view.addView(layout);
        }
    }


    /**
     * Every value is trimmed, so a null field throws. The exception is then printed, and the
     * header and scroll view are not made visible.
     */
    private void showTripDetails() {

        try
        {

            if(tripDetails!=null){

                TextView txtDepartureCity=(TextView)rootView.findViewById(R.id.txt_bookingConfirm_departure);
                TextView txtDestinationCity=(TextView)rootView.findViewById(R.id.txt_bookingConfirm_destination);
                TextView txtTripId=(TextView)rootView.findViewById(R.id.txt_bookingConfirm_tripid);

                txtDepartureCity.setText(tripDetails.getItemDetails().get(itemIndex).getOriginCity().trim());
                txtDestinationCity.setText(tripDetails.getItemDetails().get(itemIndex).getDestinationCity().trim());
                txtTripId.setText("Trip ID #"+tripDetails.getBookingId().trim());

                addItineraryLeg();

                // Made visible after addItineraryLeg has appended its row into this container.
                rootView.findViewById(R.id.li_bookingConfirm_onwardterminal).setVisibility(View.VISIBLE);

                TextView txtPNR=(TextView)rootView.findViewById(R.id.txt_bookingConfirm_onwardpnr);
                String pnr=tripDetails.getItemDetails().get(itemIndex).getAirlinePNR().trim();
                // Only the text after the first asterisk is kept, so "AB*XYZ123" is shown as
                // "XYZ123". Without an asterisk the trimmed value is shown as is.
                if(pnr.contains("*")){
                    int startIndex=pnr.indexOf("*")+1;
                    pnr=pnr.substring(startIndex,pnr.length());
                }
                txtPNR.setText("PNR: "+pnr.trim());

                addTravellers();

                if(tripDetails.getTripFare()!=null){

                    String currencyCode=tripDetails.getCurrency();
                    String currencySymbol;
                    // The trip's own currency code wins; a null or empty code falls back to the
                    // symbol stored in session.
                    if(currencyCode!=null && !currencyCode.isEmpty()){
                        currencySymbol= CommonUtils.getCurrencySymbol(getActivity(),currencyCode);
                    }
                    else {
                        currencySymbol=session.getUserCurrencySymbol();
                    }

                    // The total uses the same String.valueOf and formatAmount path as the
                    // breakdown rows.
                    String formatedAmount=CommonUtils.formatAmount(String.valueOf(tripDetails.getTripFare().getTotalFare()));

                    TextView txtBookingAmount=(TextView) rootView.findViewById(R.id.txt_bookingConfirm_bookingamount);
                    txtBookingAmount.setText(currencySymbol+formatedAmount);


                    // The three breakdown rows are appended in this order, each one skipped when
                    // its amount is zero.
                    addFarePriceRow("Base Fare",tripDetails.getTripFare().getBaseFare(),currencySymbol);

                    addFarePriceRow("Taxes & Surcharges",tripDetails.getTripFare().getTotalTax(),currencySymbol);

                    addFarePriceRow("Convenience Fee",tripDetails.getTripFare().getGatewayFees(),currencySymbol);

                }
                else {
                    // With no fare object the whole amount block is hidden instead of showing
                    // empty values.
                    rootView.findViewById(R.id.li_bookingConfirm_bookingamount).setVisibility(View.GONE);
                }

                // Header and content are shown only after every step above has finished without
                // throwing.
                rootView.findViewById(R.id.li_bookingConfirm_header).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.scr_bookingConfirm).setVisibility(View.VISIBLE);
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Builds the single leg row from the item at itemIndex and appends it to the onward terminal
     * container. Terminal names and baggage info are hidden because only codes, times and dates
     * are filled.
     */
    private void addItineraryLeg(){

        LinearLayout itineraryView = (LinearLayout) View.inflate(getActivity(),R.layout.list_item_flights_itinerary_leg,null);

        ImageView imgLogo=(ImageView)itineraryView.findViewById(R.id.img_flightitineraryleg_logo);
        TextView txtFlightCode=(TextView) itineraryView.findViewById(R.id.txt_flightitineraryleg_airlinecode);

        TextView txtLegDur=(TextView) itineraryView.findViewById(R.id.txt_itineraryleg_duration);

        TextView txtTerminalIATA1=(TextView) itineraryView.findViewById(R.id.txt_itineraryleg_terminalheaderiata1);
        TextView txtTerminalDur1=(TextView) itineraryView.findViewById(R.id.txt_itineraryleg_terminalheaderdur1);
        TextView txtTerminalDay1=(TextView) itineraryView.findViewById(R.id.txt_itineraryleg_terminaldate1);

        TextView txtTerminalIATA2=(TextView) itineraryView.findViewById(R.id.txt_itineraryleg_terminalheaderiata2);
        TextView txtTerminalDur2=(TextView) itineraryView.findViewById(R.id.txt_itineraryleg_terminalheaderdur2);
        TextView txtTerminalDay2=(TextView) itineraryView.findViewById(R.id.txt_itineraryleg_terminaldate2);

        TextView txtTerminalName1=(TextView) itineraryView.findViewById(R.id.txt_itineraryleg_terminalname1);
        TextView txtTerminalName2=(TextView) itineraryView.findViewById(R.id.txt_itineraryleg_terminalname2);

        txtTerminalName1.setVisibility(View.GONE);
        txtTerminalName2.setVisibility(View.GONE);
        itineraryView.findViewById(R.id.li_flightitineraryleg_baggageinfo).setVisibility(View.GONE);

        // The carrier code serves both as the logo key and as the label prefix; carrier "XY" with
        // flight "123" shows "XY 123".
        String flightcode=tripDetails.getItemDetails().get(itemIndex).getCarrierId().trim();
        LogoLoader logoLoader=new LogoLoader(getActivity());
        logoLoader.loadLogo(imgLogo,flightcode);
        txtFlightCode.setText(flightcode+ " "+tripDetails.getItemDetails().get(itemIndex).getFlightNumber().trim());

        FlightTimeFormatter formatter= new FlightTimeFormatter();


        // Arrival is passed before departure, and the long result is turned into a string for
        // formatDuration.
        long legDuration=formatter.durationMinutes(tripDetails.getItemDetails().get(itemIndex).getArrivalDateTime(),
                tripDetails.getItemDetails().get(itemIndex).getDepartureDateTime());
        txtLegDur.setText(formatter.formatDuration(String.valueOf(legDuration)));

        // Both times are trimmed once here and reused for the clock time and the day-month text.
        String departDate=tripDetails.getItemDetails().get(itemIndex).getDepartureDateTime().trim();
        String arrivalDate=tripDetails.getItemDetails().get(itemIndex).getArrivalDateTime().trim();
        txtTerminalIATA1.setText(tripDetails.getItemDetails().get(itemIndex).getOrigin().trim());
        txtTerminalIATA2.setText(tripDetails.getItemDetails().get(itemIndex).getDestination().trim());

        txtTerminalDur1.setText(formatter.extractTime(departDate));
        txtTerminalDur2.setText(formatter.extractTime(arrivalDate));

        txtTerminalDay1.setText(formatter.formatDayMonth(departDate));
        txtTerminalDay2.setText(formatter.formatDayMonth(arrivalDate));

        LinearLayout layout= (LinearLayout) rootView.findViewById(R.id.li_bookingConfirm_onwardterminal);
        layout.addView(itineraryView);

    }


    /**
     * Inflates one traveller block and files each passenger into the list for its trimmed,
     * case-sensitive type code: ADT, CNN or INF, each with its own icon. A row for any other code
     * is built but never attached.
     */
    private void addTravellers() {

        RelativeLayout layout= (RelativeLayout) rootView.findViewById(R.id.rl_bookingConfirm_travellerdetails);

        LinearLayout itineraryView = (LinearLayout) View.inflate(getActivity(),R.layout.layout_flights_itinerary_traveller,null);

        LinearLayout layoutAdultList=(LinearLayout)itineraryView.findViewById(R.id.li_flightitinerary_travelleradult);
        LinearLayout layoutChildList=(LinearLayout) itineraryView.findViewById(R.id.li_flightitinerary_travellerchild);
        LinearLayout layoutInfantList=(LinearLayout) itineraryView.findViewById(R.id.li_flightitinerary_travellerinfant);

        for(int i=0;i<tripDetails.getPassengerDetails().size();i++) {

            //initialize passenger variables
            String passengerType=tripDetails.getPassengerDetails().get(i).getPassengerType().trim();
            String passengerTitle=tripDetails.getPassengerDetails().get(i).getTitle().trim();
            String passengerFName=tripDetails.getPassengerDetails().get(i).getFirstName().trim();
            String passengerLName=tripDetails.getPassengerDetails().get(i).getLastName().trim();

            //create a new row
            RelativeLayout itemview = (RelativeLayout) View.inflate(getActivity(), R.layout.list_item_flights_itinerary_traveller,null);
            // Arrow and details area are hidden, so each row shows only the icon and the name.
            itemview.findViewById(R.id.img_travellerlist_arrowicon).setVisibility(View.GONE);
            itemview.findViewById(R.id.li_travellerlist_details).setVisibility(View.GONE);

            //load data to row
            ImageView imgAdultIcon=(ImageView)itemview.findViewById(R.id.img_travellerlist_adulticon);

            TextView txtAdultName=(TextView)itemview.findViewById(R.id.txt_travellerlist_adultname);
            // The name is title, first and last name joined by single spaces, so an empty title
            // leaves a leading space.
            txtAdultName.setText(passengerTitle+" "+passengerFName+" "+passengerLName);
            txtAdultName.setVisibility(View.VISIBLE);

            if(passengerType.equals("ADT")){
                imgAdultIcon.setImageResource(R.drawable.ic_adult_selected);
                layoutAdultList.addView(itemview);
            }
            else if(passengerType.equals("CNN")){
                imgAdultIcon.setImageResource(R.drawable.ic_children_selected);
                layoutChildList.addView(itemview);
            }
            else if(passengerType.equals("INF")){
                imgAdultIcon.setImageResource(R.drawable.ic_infant_selected);
                layoutInfantList.addView(itemview);
            }

        }


        // The block is attached once, after all rows are filed, and only then is the container
        // shown.
        layout.addView(itineraryView);
        layout.setVisibility(View.VISIBLE);
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The view is built once per instance and kept, so the cached rootView is returned without
        // re-inflating or re-adding rows. The instance is not retained, so a configuration change
        // builds it again with the new activity.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_trips_booking, container, false);
            setRetainInstance(false);
            // Runs after rootView is assigned, because every fill step looks up its views through
            // it.
            loadTripDetails();
        }

        return rootView;

    }


}
