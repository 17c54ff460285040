package com.elvirel.Activity.Book.Flights;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.elvirel.Decorations.Loaders.LogoLoader;
import com.elvirel.Interfaces.ResultListener;
import com.elvirel.Model.Flights.RequestBook;
import com.elvirel.Model.Flights.RequestGSTDetails;
import com.elvirel.Model.Flights.RequestSell;
import com.elvirel.Model.Flights.ResponseFlights;
import com.elvirel.Model.Payment.CardDetails;
import com.elvirel.R;
import com.elvirel.Util.Common.AppPreferences;
import com.elvirel.Util.Common.CommonUtils;
import com.elvirel.Util.Common.DatabaseHelper;
import com.elvirel.Util.Common.LoadingDialog;
import com.elvirel.Util.Common.RequestManager;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;

public class FlightItineraryActivity extends AppCompatActivity implements DialogInterface.OnKeyListener, View.OnClickListener, View.OnTouchListener, ResultListener {

    private static final String TAG;

    private AppPreferences userSession;
    private LogoLoader airlineLogoLoader;
    private LoadingDialog progressDialog;
    private RequestManager commonHelper;
    private DatabaseHelper dialogHelper;
    private RequestBook bookRequest;

    private Bundle[] adultBundles = null, childBundles = null, infantBundles = null;
    private double[] totalFarePrices = null;
    private String requestID = "", userType = "", agentFeeLabel = "";
    private int currencyID, searchLowPrice = 0, paymentType = 0, travellerPosition;
    private RelativeLayout selectedTravellerLayout, paymentLayout;


    private RequestGSTDetails gstDetails = null;
    private CardDetails cardDetails = null;
    private String selectedFlightID = null;
    private String bankKey = null;
    private String selectedWallet = null;

    private String buildSellRequestJson(ResponseFlights.FlightsItinearyIntems itineraryIntem, String tripType, String segmentType, String trackId, String origin,
                                        String destination, int adultCount, int childCount, int infantCount, String fareType) {
        RequestSell requestSell = new RequestSell();
        requestSell.setTrackId(trackId);
        requestSell.setTripType(tripType);
        requestSell.setFareType(fareType);
        requestSell.setSegmentType(segmentType);

        requestSell.setNoofAdult(String.valueOf(adultCount));
        requestSell.setNoofChild(String.valueOf(childCount));
        requestSell.setNoofInfant(String.valueOf(infantCount));

        requestSell.setOrigin(origin);
        requestSell.setDestination(destination);
        requestSell.setApiProvider(itineraryIntem.getApiProvider());

        requestSell.setDeviceType(1);
        requestSell.setDeviceRegId(userSession.getDeviceId());
        requestSell.setCurrencySymbol(userSession.getUserCurrencySymbol());
        requestSell.setCurrencyId(currencyID);
        requestSell.setElvirelPoints(0);
        requestSell.setRequestId(requestID);
        requestSell.setSearchLowPrice(String.valueOf(searchLowPrice));

        //itinerary details path
        RequestSell requestSellObj = new RequestSell();
        // These are inner classes, so each needs an enclosing RequestSell instance. requestSellObj
        // serves only as that instance and is never serialized itself.
        RequestSell.ItinearyDetailsObj itinearyDetailsObj = requestSellObj.new ItinearyDetailsObj();
        RequestSell.SellSegmentsObj segmentsObj = requestSellObj.new SellSegmentsObj();
        segmentsObj.setValidatingCarrier(itineraryIntem.getValidatingCarrier());

        // Price is the gross amount of the first pax fare entry only. With no entries the price is
        // left unset.
        if (itineraryIntem.getFareDescription().getPaxFareDetails().size() > 0)
            segmentsObj.setPrice(String.valueOf(itineraryIntem.getFareDescription().getPaxFareDetails().get(0).getOtherInfo().getGrossAmount()));

        segmentsObj.setRefundableStatus(itineraryIntem.getFareDescription().getIsNonRefundable() ? "Non Refundable" : "Refundable");
        List<RequestSell.SellItemsObj> itemsObjList = new ArrayList<>();

        // One sell item is built per flight detail, in the same order. Both carrierId and
        // operatingCarrierId take the carrier code.
        for (int i = 0; i < itineraryIntem.getFlightDetails().size(); i++) {
            RequestSell.SellItemsObj itemsObj = requestSellObj.new SellItemsObj();
            itemsObj.setFlightID(itineraryIntem.getFlightDetails().get(i).getFlightID());
            itemsObj.setFlightNum(itineraryIntem.getFlightDetails().get(i).getFlightNum());
            itemsObj.setCarrierId(itineraryIntem.getFlightDetails().get(i).getCarrierCode());
            itemsObj.setAircraftType(itineraryIntem.getFlightDetails().get(i).getAirCraftType());
            itemsObj.setOrigin(itineraryIntem.getFlightDetails().get(i).getOrigin());
            itemsObj.setDestination(itineraryIntem.getFlightDetails().get(i).getDestination());
            itemsObj.setDepartureDateTime(itineraryIntem.getFlightDetails().get(i).getDepartureDateTime());
            itemsObj.setArrivalDateTime(itineraryIntem.getFlightDetails().get(i).getArrivalDateTime());
            itemsObj.setClassCode(itineraryIntem.getFlightDetails().get(i).getClassCode());
            itemsObj.setEquipmentType(itineraryIntem.getFlightDetails().get(i).getAirEquipType());
            itemsObj.setOrgTerminal(itineraryIntem.getFlightDetails().get(i).getOrgTerminal());
            itemsObj.setDestTerminal(itineraryIntem.getFlightDetails().get(i).getDesTerminal());
            itemsObj.setMajorClassCode(itineraryIntem.getFlightDetails().get(i).getMajorClassCode());
            itemsObj.setDuration(itineraryIntem.getFlightDetails().get(i).getDuration());
            itemsObj.setApiProvider(itineraryIntem.getApiProvider());
            itemsObj.setMarriageGroup(itineraryIntem.getFlightDetails().get(i).getMarriageGroup());
            itemsObj.setIsStopAirport(itineraryIntem.getFlightDetails().get(i).getIsStopAirport());

            itemsObj.setOriginCityName(itineraryIntem.getFlightDetails().get(i).getOriginAirportCity());
            itemsObj.setDestinationCityName(itineraryIntem.getFlightDetails().get(i).getDestinationAirportCity());
            itemsObj.setOriginAirportName(itineraryIntem.getFlightDetails().get(i).getOriginAirportName());
            itemsObj.setDestinationAirportName(itineraryIntem.getFlightDetails().get(i).getDestinationAirportName());
            itemsObj.setOperatingCarrierId(itineraryIntem.getFlightDetails().get(i).getCarrierCode());

            if (itineraryIntem.getFlightDetails().get(i).getMealCode() != null)
                itemsObj.setMeal(itineraryIntem.getFlightDetails().get(i).getMealCode().getMealCodeDescription());
            // Every flight item gets the same mile value, taken from the first program's first
            // entry. It is not taken from the program picked as maximum further down.
            if (itineraryIntem.getMiles().getAprg().size() > 0 && itineraryIntem.getMiles().getAprg().get(0).getMi().size() > 0)
                itemsObj.setMile(String.valueOf(itineraryIntem.getMiles().getAprg().get(0).getMi().get(0).getVal()));
            if (itineraryIntem.getFlightDetails().get(i).getBaggage() != null) {
                String weight = String.valueOf(itineraryIntem.getFlightDetails().get(i).getBaggage().getWeight()).trim();
                String unit = String.valueOf(itineraryIntem.getFlightDetails().get(i).getBaggage().getUnit()).trim();
                // String.valueOf turns a null object into the text "null", so that text is
                // rejected alongside an empty weight.
                if ((!unit.isEmpty() || !unit.equals("null") || !unit.equals("0")) && !weight.isEmpty() && !weight.equals("null"))
                    itemsObj.setCarryOnBaggage(weight + unit);
            }
            itemsObjList.add(itemsObj);
        }
        segmentsObj.setItem(itemsObjList);
        // Empty lists are set here rather than left null, so the JSON carries [] for these keys.
        segmentsObj.setSegmentPnrs(new ArrayList<>());
        List<RequestSell.SellSegmentsObj> segmentsObjList = new ArrayList<>();
        segmentsObjList.add(segmentsObj);
        itinearyDetailsObj.setSegments(segmentsObjList);
        requestSell.setItinearyDetails(itinearyDetailsObj);

        //miles details path
        if (itineraryIntem.getMiles().getAprg().size() > 0) {
            // The winning program is the one whose first mile value is largest. The start is the
            // first program's first value, or 0.0 if it has none, and ties keep the earlier index.
            // Example: first values 120, 300, 300 pick position 1. If every program has an empty
            // list, position 0 is kept.
            double firstAprgMileVal = 0.0, maxAprgMileVal = 0.0;
            if (itineraryIntem.getMiles().getAprg().get(0).getMi().size() > 0)
                firstAprgMileVal = itineraryIntem.getMiles().getAprg().get(0).getMi().get(0).getVal();
            maxAprgMileVal = firstAprgMileVal;
            int maxPosition = 0;
            for (int i = 0; i < itineraryIntem.getMiles().getAprg().size(); i++) {
                if (itineraryIntem.getMiles().getAprg().get(i).getMi().size() > 0) {
                    double aPrgMileVal = itineraryIntem.getMiles().getAprg().get(i).getMi().get(0).getVal();
                    if (aPrgMileVal > maxAprgMileVal) {
                        maxPosition = i;//position by max aprg mile value
                        maxAprgMileVal = aPrgMileVal;
                    }
                }
            }
            List<RequestSell.SellAcrualTypeObj> acrualTypes = new ArrayList<>();
            // The chosen program may have no mile entries, in which case the accrual list is sent
            // empty rather than null.
            for (int i = 0; i < itineraryIntem.getMiles().getAprg().get(maxPosition).getMi().size(); i++) {
                RequestSell.SellAcrualTypeObj sellAcrualTypeObj = requestSellObj.new SellAcrualTypeObj();
                sellAcrualTypeObj.setAt(itineraryIntem.getMiles().getAprg().get(maxPosition).getMi().get(i).getAtn());
                sellAcrualTypeObj.setMi(String.valueOf(itineraryIntem.getMiles().getAprg().get(maxPosition).getMi().get(i).getVal()));
                acrualTypes.add(sellAcrualTypeObj);
            }
            List<RequestSell.SellFFPAllianceObj> ffpAllianceList = new ArrayList<>();
            RequestSell.SellMilesDataObj milesDataObj = requestSellObj.new SellMilesDataObj();
            milesDataObj.setFFPProgram(itineraryIntem.getMiles().getAprg().get(maxPosition).getPrg().getPn());
            milesDataObj.setAcrualType(acrualTypes);
            milesDataObj.setFFPAlliance(ffpAllianceList);
            milesDataObj.setFFProgramAirlineCode(new ArrayList<>());
            List<RequestSell.SellMilesDataObj> milesDataObjList = new ArrayList<>();
            milesDataObjList.add(milesDataObj);
            RequestSell.SellSegmentMilesObj sellSegmentMilesObj = requestSellObj.new SellSegmentMilesObj();
            sellSegmentMilesObj.setMilesData(milesDataObjList);
            List<RequestSell.SellSegmentMilesObj> sellSegmentMilesObjList = new ArrayList<>();
            sellSegmentMilesObjList.add(sellSegmentMilesObj);
            requestSell.setSegmentMiles(sellSegmentMilesObjList);
        }
        List<RequestSell.SellDurationObj> sellDurationObjList = new ArrayList<>();
        RequestSell.SellDurationObj sellDurationObj = requestSellObj.new SellDurationObj();
        // A single empty duration object is always sent, so the list has exactly one element.
        sellDurationObjList.add(sellDurationObj);
        requestSell.setFlightTimeAndDuration(sellDurationObjList);

        // serializeNulls keeps unset fields, such as price when there are no pax fares, in the
        // JSON as explicit nulls instead of dropping the keys.
        Gson gson = new GsonBuilder().serializeNulls().create();
        String jsonObj = gson.toJson(requestSell);
        return jsonObj;
    }


    private void showAgentFee(final double agentFee) {
        // The agent fee panel appears only for logged-in users whose user type contains "agent" in
        // any letter case. For everyone else nothing is inflated.
        if (userSession.isUserLoggedIn() && userType.toLowerCase().contains("Agent".toLowerCase())) {
            RelativeLayout rlAgentFee = findViewById(R.id.rl_flightitinerary_agentfee);
            final RelativeLayout layoutAgentFee = (RelativeLayout) View.inflate(this, R.layout.layout_flights_itinerary_agentfee, null);
            final LinearLayout llSuccess = layoutAgentFee.findViewById(R.id.li_agentfee_success);
            final TextView txtAdd = layoutAgentFee.findViewById(R.id.txt_agentfee_add);
            final EditText etFee = layoutAgentFee.findViewById(R.id.edt_agentfee_fee);
            final EditText etLabel = layoutAgentFee.findViewById(R.id.edt_agentfee_lable);
            txtAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideKeyboard();
                    // The label is checked before the fee, so with both fields empty the
                    // missing-label alert is the one shown.
                    if (!etLabel.getText().toString().isEmpty()) {
                        if (!etFee.getText().toString().isEmpty()) {
                            applyAgentFee(agentFee, etFee, etLabel, layoutAgentFee, llSuccess, txtAdd, true, false);
                        } else
                            CommonUtils.showAlertDialog(FlightItineraryActivity.this, FlightItineraryActivity.this.getResources().getString(R.string.error_agentfee_empty), true);
                    } else
                        CommonUtils.showAlertDialog(FlightItineraryActivity.this, FlightItineraryActivity.this.getResources().getString(R.string.error_agentfeelable_empty), true);

                }
            });
            layoutAgentFee.findViewById(R.id.img_couponcode_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    applyAgentFee(agentFee, etFee, etLabel, layoutAgentFee, llSuccess, txtAdd, false, false);
                }
            });
            // Applies a fee passed in by the caller, only if it is above zero. Because isFromList
            // is true, the breakdown is not refreshed here, so the caller's own refresh must
            // account for it.
            applyAgentFee(agentFee, etFee, etLabel, layoutAgentFee, llSuccess, txtAdd, true, true);

            rlAgentFee.addView(layoutAgentFee);
            rlAgentFee.setVisibility(View.VISIBLE);
        }
    }

    private void applyAgentFee(double agentFee, EditText etFee, EditText etLabel, RelativeLayout layoutAgentFee, LinearLayout llSuccess, TextView txtAdd, boolean isAdd, boolean isFromList) {
        if (isAdd) {
            if (!isFromList) {
                double finalAgentFee = Double.parseDouble(etFee.getText().toString().trim());
                // A fee of zero or less leaves the form open and unchanged. The price breakdown is
                // still refreshed below.
                if (finalAgentFee > 0) {
                    // Slot 4 of totalFarePrices holds the agent fee, so the array must already
                    // exist with at least five entries before any fee is applied or removed.
                    totalFarePrices[4] = finalAgentFee;
                    agentFeeLabel = etLabel.getText().toString().trim();
                    ((TextView) layoutAgentFee.findViewById(R.id.txt_couponcode_successtitle)).setText(getResources().getString(R.string.error_agentfee_success));
                    llSuccess.setVisibility(View.VISIBLE);
                    txtAdd.setVisibility(View.GONE);
                    etFee.setVisibility(View.GONE);
                    etLabel.setVisibility(View.GONE);
                }
            } else if (agentFee > 0) {
                totalFarePrices[4] = agentFee;
                // On the isFromList path the label is whatever the field holds at that moment,
                // since the user has not typed into it yet.
                agentFeeLabel = etLabel.getText().toString().trim();
                ((TextView) layoutAgentFee.findViewById(R.id.txt_couponcode_successtitle)).setText(getResources().getString(R.string.error_agentfee_success));
                llSuccess.setVisibility(View.VISIBLE);
                txtAdd.setVisibility(View.GONE);
                etFee.setVisibility(View.GONE);
                etLabel.setVisibility(View.GONE);
            }

        } else {
            llSuccess.setVisibility(View.GONE);
            txtAdd.setVisibility(View.VISIBLE);
            etFee.setVisibility(View.VISIBLE);
            etLabel.setVisibility(View.VISIBLE);
            etFee.setText("");
            etLabel.setText("");
            agentFeeLabel = "";
            totalFarePrices[4] = 0.0;
        }
        // Only user actions refresh prices. The initial apply from showAgentFee skips this step.
        if (!isFromList)
            updatePriceBreakdown();
    }


    /**
     * Three states. While checking, a placeholder text is shown. A positive balance shows the
     * formatted amount. A zero or negative balance hides the view and clears its text.
     */
    private void showCashback(double balance, boolean isChecking) {
        TextView txtOffer = findViewById(R.id.txt_flightitinerary_offer);
        txtOffer.setVisibility(View.VISIBLE);
        if (isChecking) {
            txtOffer.setText("Calculating Cashback...");
            txtOffer.setTextColor(getResources().getColor(R.color.blackcolor1));
        } else if (balance > 0) {
            String cashback = CommonUtils.formatAmount(String.valueOf(balance));
            String finalCashback = "You get " + userSession.getUserCurrencySymbol() + cashback + " cashback with this trip";
            txtOffer.setText(finalCashback);
            txtOffer.setTextColor(getResources().getColor(R.color.colorPrimary));
        } else {
            txtOffer.setText("");
            txtOffer.setVisibility(View.GONE);
        }
    }


    private void addTravellerViews(int adultCount, int childCount, int infantCount) {
        RelativeLayout rlTravellerView = findViewById(R.id.rl_flightitinerary_travellerdetails);
        LinearLayout layoutTravellers = (LinearLayout) View.inflate(this, R.layout.layout_flights_itinerary_traveller, null);
        LinearLayout llAdults = layoutTravellers.findViewById(R.id.li_flightitinerary_travelleradult);
        LinearLayout llChildren = layoutTravellers.findViewById(R.id.li_flightitinerary_travellerchild);
        LinearLayout llInfants = layoutTravellers.findViewById(R.id.li_flightitinerary_travellerinfant);
        if (adultCount > 0) {
            // Bundle arrays are sized to the passenger counts and stay null for any type whose
            // count is zero.
            adultBundles = new Bundle[adultCount];
            for (int i = 0; i < adultCount; i++) {
                RelativeLayout travellerlist = (RelativeLayout) View.inflate(this, R.layout.list_item_flights_itinerary_traveller, null);
                ImageView img = travellerlist.findViewById(R.id.img_travellerlist_adulticon);
                TextView txtTitle = travellerlist.findViewById(R.id.txt_travellerlist_title);
                txtTitle.setText("Adult " + (i + 1));
                img.setImageResource(R.drawable.ic_adult);
                // The tag is the index within this passenger group only. Each group starts again
                // at 0.
                travellerlist.setTag(i);
                travellerlist.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        LinearLayout layout = (LinearLayout) view.getParent();
                        travellerPosition = Integer.parseInt(view.getTag().toString());
                        // getChildAt with the tag index assumes the group container holds only the
                        // rows added in this loop, in order. Otherwise the wrong row would be
                        // taken as selected.
                        selectedTravellerLayout = (RelativeLayout) layout.getChildAt(travellerPosition);
                        openPassengerDetails("Adult");

                    }
                });

                llAdults.addView(travellerlist);
            }
        }

        if (childCount > 0) {
            childBundles = new Bundle[childCount];
            for (int i = 0; i < childCount; i++) {
                RelativeLayout travellerlist = (RelativeLayout) View.inflate(this, R.layout.list_item_flights_itinerary_traveller, null);
                ImageView img = travellerlist.findViewById(R.id.img_travellerlist_adulticon);
                TextView txtTitle = travellerlist.findViewById(R.id.txt_travellerlist_title);
                txtTitle.setText("Child " + (i + 1));
                img.setImageResource(R.drawable.ic_children);
                travellerlist.setTag(i);
                travellerlist.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        LinearLayout layout = (LinearLayout) view.getParent();
                        travellerPosition = Integer.parseInt(view.getTag().toString());
                        selectedTravellerLayout = (RelativeLayout) layout.getChildAt(travellerPosition);
                        openPassengerDetails("Child");
                    }
                });
                llChildren.addView(travellerlist);
            }

        }

        if (infantCount > 0) {
            infantBundles = new Bundle[infantCount];
            for (int i = 0; i < infantCount; i++) {
                RelativeLayout travellerlist = (RelativeLayout) View.inflate(this, R.layout.list_item_flights_itinerary_traveller, null);
                ImageView img = travellerlist.findViewById(R.id.img_travellerlist_adulticon);
                TextView txtTitle = travellerlist.findViewById(R.id.txt_travellerlist_title);
                txtTitle.setText("Infant " + (i + 1));
                img.setImageResource(R.drawable.ic_infant);
                travellerlist.setTag(i);
                travellerlist.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        LinearLayout layout = (LinearLayout) view.getParent();
                        travellerPosition = Integer.parseInt(view.getTag().toString());
                        selectedTravellerLayout = (RelativeLayout) layout.getChildAt(travellerPosition);
                        openPassengerDetails("Infant");

                    }
                });

                llInfants.addView(travellerlist);
            }

        }

        rlTravellerView.addView(layoutTravellers);
        rlTravellerView.setVisibility(View.VISIBLE);
    }

    private void onPaymentTabSelected(View view, TextView txtPayTab1, TextView txtPayTab2) {
        hideKeyboard();
        String payOption;
        if (view.getId() == R.id.txt_payment_tab1) {
            // Tapping the tab that is already selected does nothing, so the list is not rebuilt
            // and the option is not chosen again.
            if (view.isSelected())
                return;

            // paymentType records the tab: 1 for cards, 2 for net banking, 3 for wallets.
            paymentType = 1;
            view.setSelected(true);
            txtPayTab1.setSelected(false);
            txtPayTab2.setSelected(false);
            paymentLayout.findViewById(R.id.li_payment_netbanklist).setVisibility(View.GONE);
            paymentLayout.findViewById(R.id.li_payment_walletlist).setVisibility(View.GONE);
            paymentLayout.findViewById(R.id.li_payment_cardlist).setVisibility(View.VISIBLE);
            // Until card details are available, the tab switches its view but no payment option is
            // chosen.
            if (cardDetails == null)
                return;
            payOption = getResources().getString(R.string.itinerary_payment_razorpay);
        } else if (view.getId() == R.id.txt_payment_tab2) {
            if (view.isSelected())
                return;

            paymentType = 2;
            view.setSelected(true);
            txtPayTab1.setSelected(false);
            txtPayTab2.setSelected(false);
            paymentLayout.findViewById(R.id.li_payment_cardlist).setVisibility(View.GONE);
            paymentLayout.findViewById(R.id.li_payment_walletlist).setVisibility(View.GONE);
            LinearLayout llListView = paymentLayout.findViewById(R.id.li_payment_netbanklist);
            showNetBanking(llListView);
            // No option is chosen until a bank key has been set, even though the bank list is
            // already shown.
            if (bankKey == null)
                return;
            payOption = getResources().getString(R.string.itinerary_payment_razorpay);

        } else if (view.getId() == R.id.txt_payment_tab3) {
            if (view.isSelected())
                return;

            paymentType = 3;
            view.setSelected(true);
            txtPayTab1.setSelected(false);
            txtPayTab2.setSelected(false);
            paymentLayout.findViewById(R.id.li_payment_cardlist).setVisibility(View.GONE);
            paymentLayout.findViewById(R.id.li_payment_netbanklist).setVisibility(View.GONE);
            LinearLayout llListView = paymentLayout.findViewById(R.id.li_payment_walletlist);
            showWalletOptions(llListView);
            // No option is chosen until a wallet has been set.
            if (selectedWallet == null)
                return;
            // Only the one wallet whose name equals its own resource string gets its own option.
            // Every other wallet falls back to the same option used by cards and net banking.
            if (selectedWallet.equals(getResources().getString(R.string.itinerary_paymentwallets_paytm)))
                payOption = getResources().getString(R.string.itinerary_paymentwallets_paytm);
            else
                payOption = getResources().getString(R.string.itinerary_payment_razorpay);
        } else
            return;
        // Reached only when a tab newly became selected and its prerequisite value is present.
        selectPaymentOption(payOption);
    }
}
