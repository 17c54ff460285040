package com.elvirel.Activity.Book.Flights;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.elvirel.Activity.Passenger.Flights.PassengerDetailsActivity;
import com.elvirel.R;
import com.elvirel.Decorations.LogoLoader;
import com.elvirel.Model.Flights.RequestBook;
import com.elvirel.Model.Flights.RequestSell;
import com.elvirel.Model.Flights.ResponseFlights;
import com.elvirel.Model.Payment.CardDetails;
import com.elvirel.Services.Flights.FlightService;
import com.elvirel.Services.Format.FlightTimeFormatter;
import com.elvirel.Util.Common.AppPreferences;
import com.elvirel.Util.Common.LoadingDialog;
import com.elvirel.listeners.ResultListener;

import java.util.ArrayList;
import java.util.Date;

public class FlightItineraryActivity extends AppCompatActivity
		implements DialogInterface.OnKeyListener, View.OnClickListener, View.OnTouchListener, ResultListener {
	private LoadingDialog	loadingDialog;

	private FlightService		flightService;

	private AppPreferences			userSession;
	private ResponseFlights.DestAirportsObj	destAirports = null;

	private CardDetails						cardDetails = null;
	private ArrayList<RequestSell.SellSegmentMilesObj>		segmentMiles;

	private RequestBook bookRequest;
	private ResponseFlights.FlightsItinearyIntems	oneWayFlights = null, returnFlight = null;
	private Bundle[]								adultBundles = null, childBundles = null, infantBundles = null;
	private double[]								totalFarePrices = null;

	private String	onwardCity = "", destinationCity ="", destinationCountry="", mobile = "",
			provider = null, apiProvider = null, originIata = "", destinationIata = "", carrierCode2=null, flightType = "",
			bankKey = null, bankName = null, agentFeeLabel = "", payUsdCurrency = "";


	private int 	currencyId, infantCount;

	private double price, payUsdTotalPrice = 0.0;

	private LogoLoader			airlineLogoLoader;
	private Date travelDate;


	/**
	 * Opens the traveller form for one passenger type and pre-fills it from any saved bundle. All
	 * three types index their array by infantCount. An unmatched type or a null slot leaves the
	 * defaults, with titleIndex at 1.
	 */
	private void openPassengerDetails(String type) {
		hideKeyboard();

		String title = "", firstName = "", lastName = "", passportNumber = "", issueCountry = "", nationalityCountry = "";
		int titleIndex = 1, dobDay = 0, dobMonth = 0, dobYear = 0, passportDay = 0, passportMonth = 0, passportYear = 0;
		ArrayList<String> ffpProgramName = null, programId = null, airlineIata = null, memberShipId = null, displayffp = null;

		Bundle bundle = null;
		if (type.equals("Adult")) {
			bundle = adultBundles[infantCount];
		} else if (type.equals("Child")) {
			bundle = childBundles[infantCount];
		} else if (type.equals("Infant")) {
			bundle = infantBundles[infantCount];
		}
		if (bundle != null) {
			titleIndex 			= bundle.getInt("TitleIndex");
			title 				= bundle.getString("Title");
			firstName 			= bundle.getString("FirstName");
			lastName 			= bundle.getString("LastName");
			dobDay 				= bundle.getInt("DobDay");
			dobMonth 			= bundle.getInt("DobMonth");
			dobYear 			= bundle.getInt("DobYear");
			passportNumber 		= bundle.getString("PassportNumber");
			passportDay 		= bundle.getInt("PassportDay");
			passportMonth 		= bundle.getInt("PassportMonth");
			passportYear 		= bundle.getInt("PassportYear");
			issueCountry 		= bundle.getString("IssueCountry");
			nationalityCountry 	= bundle.getString("NationalityCountry");

			ffpProgramName 		= bundle.getStringArrayList("FFPProgramName");
			programId 			= bundle.getStringArrayList("ProgramId");
			airlineIata 		= bundle.getStringArrayList("AirlineIata");
			memberShipId 		= bundle.getStringArrayList("MemberShipId");
			displayffp 			= bundle.getStringArrayList("DisplayFFP");
		}

		boolean pFFP = false;
		if (provider != null || apiProvider != null) {
			pFFP = true;
		}

		// With both providers set, the passport section needs segment type "I" and destination
		// country "US". Otherwise segment type "I" alone is enough.
		boolean pPassport = false;
		if (provider != null && apiProvider != null) {
			if ((mobile.equals("I") && destinationCountry.equals("US"))) {
				pPassport = true;
			}
		} else if (mobile.equals("I")) {
			pPassport = true;
		}

		Intent intent = new Intent(this, PassengerDetailsActivity.class);
		intent.putExtra("OneWayCity", onwardCity + " - " + destinationCity);
		intent.putExtra("ReturnCity", destinationCity + " - " + onwardCity);
		intent.putExtra("TitleIndex", titleIndex);
		intent.putExtra("PassportVisible", pPassport);
		intent.putExtra("TravellerType", type);
		intent.putExtra("Title", title);
		intent.putExtra("FirstName", firstName.trim());
		intent.putExtra("LastName", lastName.trim());
		intent.putExtra("DobDay", dobDay);
		intent.putExtra("DobMonth", dobMonth);
		intent.putExtra("DobYear", dobYear);
		intent.putExtra("SegmentType", mobile);
		// Passport extras and travelDate are sent only when the passport section is visible, so
		// the form gets no stale passport data.
		if (pPassport) {
			intent.putExtra("PassportNumber", passportNumber);
			intent.putExtra("PassportDay", passportDay);
			intent.putExtra("PassportMonth", passportMonth);
			intent.putExtra("PassportYear", passportYear);
			intent.putExtra("IssueCountry", issueCountry);
			intent.putExtra("NationalityCountry", nationalityCountry);
			intent.putExtra("travelDate", travelDate);
		}
		// Infants never get frequent-flyer fields. The flag is reset here so that PFFPVisible
		// matches whether the FFP lists were actually sent.
		if (pFFP && !type.equals("Infant")) {
			intent.putExtra("SegmentMiles", segmentMiles);
			intent.putStringArrayListExtra("FFPProgramName", ffpProgramName);
			intent.putStringArrayListExtra("ProgramId", programId);
			intent.putStringArrayListExtra("AirlineIata", airlineIata);
			intent.putStringArrayListExtra("MemberShipId", memberShipId);
			intent.putStringArrayListExtra("DisplayFFP", displayffp);
		} else {
			pFFP = false;
		}
		intent.putExtra("PFFPVisible", pFFP);
		// The entered details come back through onActivityResult under request code 101.
		startActivityForResult(intent, 101);
		overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
	}

	/**
	 * Hands the chosen itinerary, request and payment values to BookingConfirmActivity. Its result
	 * comes back under request code 105.
	 */
	private void openBookingConfirm(String type, RequestBook requestBook) {
		Intent intent = new Intent(this, BookingConfirmActivity.class);
		intent.putExtra("FlightType", flightType);
		intent.putExtra("OnwardCity", onwardCity);
		intent.putExtra("DestinationCity", destinationCity);
		intent.putExtra("OriginIATA", originIata);
		intent.putExtra("DestinationIATA", destinationIata);
		intent.putExtra("OneWayFlightsData", oneWayFlights);
		intent.putExtra("ReturnFlightsData", returnFlight);
		intent.putExtra("DestAirports", destAirports);
		intent.putExtra("RequestBook", requestBook);

		intent.putExtra("PaymentType", 4);
		// PaymentID and WalletKey are both read from the same wallet key resource.
		intent.putExtra("PaymentID", getResources().getString(R.string.itinerary_paymentwallets_Airhobwallet_key));
		intent.putExtra("BankKey", bankKey);
		intent.putExtra("BankName", bankName);

		intent.putExtra("WalletKey", getResources().getString(R.string.itinerary_paymentwallets_Airhobwallet_key));
		// The same price value is sent as both elvirelWalletAmount and Price.
		intent.putExtra("elvirelWalletAmount", price);
		intent.putExtra("PayUsdCurrency", payUsdCurrency);
		intent.putExtra("PayUsdTotalPrice", payUsdTotalPrice);
		intent.putExtra("Price", price);

		intent.putExtra("ItineraryRef", type);
		intent.putExtra("CardDetails", cardDetails);
		intent.putExtra("TotalFarePrice", totalFarePrices);
		intent.putExtra("AgentFeeLable", agentFeeLabel);
		intent.putExtra("CurrencyId", currencyId);
		intent.putExtra("PriceToCapture", 0);
		startActivityForResult(intent, 105);
		overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
	}

	/**
	 * Builds one leg row per flight detail under the return section, then makes the section
	 * visible. addView appends, so calling this twice shows every leg twice.
	 */
	private void showReturnFlights(String type, ResponseFlights.FlightsItinearyIntems flights) {
		int legsLength = flights.getFlightDetails().size();
		((TextView) findViewById(R.id.txt_headeritinerary_returnflights)).setText(type);

		// The first elapsed-time entry is taken as the whole trip's duration. With no entries the
		// duration row is hidden.
		if (flights.getElapsedTime().size() > 0) {
			String duration = FlightTimeFormatter.formatDuration(flights.getElapsedTime().get(0));
			((TextView) findViewById(R.id.txt_headeritinerary_returnduration)).setText(duration);
		} else {
			findViewById(R.id.li_headeritinerary_returnduration).setVisibility(View.GONE);
		}
			for (int leg = 0; leg < legsLength; leg++) {
				LinearLayout legLayout = (LinearLayout) View.inflate(this,
						R.layout.list_item_flights_itinerary_leg, null);
				ImageView airlineLogo = (ImageView) legLayout
						.findViewById(R.id.img_flightitineraryleg_logo);
				TextView airlineCode = (TextView) legLayout
						.findViewById(R.id.txt_flightitineraryleg_airlinecode);
				TextView itineraryDuration = (TextView) legLayout
						.findViewById(R.id.txt_itineraryleg_duration);
				TextView terminalIata1 = (TextView) legLayout
						.findViewById(R.id.txt_itineraryleg_terminalheaderiata1);
				TextView terminalDuration1 = (TextView) legLayout
						.findViewById(R.id.txt_itineraryleg_terminalheaderdur1);
				TextView terminalDate1 = (TextView) legLayout
						.findViewById(R.id.txt_itineraryleg_terminaldate1);
				TextView terminalName1 = (TextView) legLayout
						.findViewById(R.id.txt_itineraryleg_terminalname1);
				TextView terminalCheckin1 = (TextView) legLayout
						.findViewById(R.id.txt_itineraryleg_terminalcheckin1);
				TextView terminalIata2 = (TextView) legLayout
						.findViewById(R.id.txt_itineraryleg_terminalheaderiata2);
				TextView terminalDuration2 = (TextView) legLayout
						.findViewById(R.id.txt_itineraryleg_terminalheaderdur2);
				TextView terminalDate2 = (TextView) legLayout
						.findViewById(R.id.txt_itineraryleg_terminaldate2);
				TextView terminalName2 = (TextView) legLayout
						.findViewById(R.id.txt_itineraryleg_terminalname2);
				TextView terminalAircraft2 = (TextView) legLayout
						.findViewById(R.id.txt_itineraryleg_terminalaircraft2);
				TextView terminalSnack2 = (TextView) legLayout
						.findViewById(R.id.txt_itineraryleg_terminalsnack2);
				TextView layoverDuration = (TextView) legLayout
						.findViewById(R.id.txt_flightitineraryleg_layovertime);
				RelativeLayout volover = (RelativeLayout) legLayout
						.findViewById(R.id.rl_flightitineraryleg_layovertime);

				// This overwrites the apiProvider field, which openPassengerDetails reads for the
				// FFP and passport rules. carrierCode2 ends up holding the last leg's carrier.
				apiProvider = flights.getApiProvider();
				carrierCode2 = flights.getFlightDetails().get(leg)
						.getCarrierCode().trim();
				airlineLogoLoader.loadLogo(airlineLogo, carrierCode2);

				// "(Operated by X)" is appended only when the leg's carrier code differs from its
				// validating carrier.
				String operatedBy = "";
				if (!carrierCode2.equals(flights.getFlightDetails().get(leg)
						.getValidatingCarrier())) {
					operatedBy = "(Operated by "
							+ flights.getFlightDetails()
							.get(leg).getValidatingCarrier() + ")";
				}

				airlineCode
						.setText(flights.getFlightDetails().get(leg)
								.getAirlineName().trim()
								+ "  "
								+ carrierCode2
								+ " "
								+ flights.getFlightDetails().get(leg)
								.getFlightNum().trim()
								+ " "
								+ operatedBy.trim());

				String leg1ArrDate = flights.getFlightDetails().get(leg)
						.getArrivalDateTime();
				String leg1DepDate = flights.getFlightDetails().get(leg)
						.getDepartureDateTime();
				// durationMinutes takes the later time first: arrival, then departure.
				long leg1DurationMinutes = FlightTimeFormatter.durationMinutes(
						leg1ArrDate, leg1DepDate);

				itineraryDuration.setText(FlightTimeFormatter
						.formatDuration(String.valueOf(leg1DurationMinutes)));

				// The last leg has no following flight, so its transit row is hidden.
				if (legsLength - 1 == leg) {
					volover.setVisibility(View.GONE);
				} else {
					String arrivalDate = flights.getFlightDetails()
							.get(leg).getArrivalDateTime();
					String departDate = flights.getFlightDetails()
							.get(leg + 1).getDepartureDateTime();
					// Transit time runs from this leg's arrival to the next leg's departure. For
					// example, arriving 10:00 and departing 12:30 gives 150 minutes.
					long layoverDurationMinutes = FlightTimeFormatter
							.durationMinutes(departDate, arrivalDate);
					layoverDuration.setText("Transit Time: "
							+ ""
							+ FlightTimeFormatter.formatDuration(String
							.valueOf(layoverDurationMinutes)));

					volover.setVisibility(View.VISIBLE);
				}

				String leg1DeptDateTime = flights.getFlightDetails()
						.get(leg).getDepartureDateTime().trim();
				String leg1DestDateTime = flights.getFlightDetails()
						.get(leg).getArrivalDateTime().trim();
				terminalIata1.setText(flights.getFlightDetails()
						.get(leg).getOrigin().trim());
				terminalIata2.setText(flights.getFlightDetails()
						.get(leg).getDestination().trim());

				terminalDuration1.setText(FlightTimeFormatter
						.extractTime(leg1DeptDateTime));
				terminalDuration2.setText(FlightTimeFormatter
						.extractTime(leg1DestDateTime));

				terminalDate1.setText(FlightTimeFormatter
						.formatDayMonth(leg1DeptDateTime));
				terminalDate2.setText(FlightTimeFormatter
						.formatDayMonth(leg1DestDateTime));

				// String.valueOf turns a null terminal into "null", so the checks below treat
				// "null" like empty.
				String orgTerminal = String.valueOf(flights
						.getFlightDetails().get(leg)
						.getOrgTerminal());
				String desTerminal = String.valueOf(flights
						.getFlightDetails().get(leg)
						.getDesTerminal());
				// A present terminal becomes a prefix such as "Terminal 3,". Otherwise the prefix
				// is empty.
				orgTerminal = !orgTerminal.isEmpty()
						&& !orgTerminal.equals("null") ? "Terminal "
						+ orgTerminal.trim() + ","
						: "";
				desTerminal = !desTerminal.isEmpty()
						&& !desTerminal.equals("null") ? "Terminal "
						+ desTerminal.trim() + ","
						: "";
				orgTerminal = orgTerminal
						+ " "
						+ flights.getFlightDetails()
						.get(leg)
						.getOriginAirportName()
						.trim()
						+ ", "
						+ flights.getFlightDetails()
						.get(leg)
						.getOriginAirportCity()
						.trim();
				desTerminal = desTerminal
						+ " "
						+ flights.getFlightDetails()
						.get(leg)
						.getDestinationAirportName()
						.trim()
						+ ", "
						+ flights.getFlightDetails()
						.get(leg)
						.getDestinationAirportCity()
						.trim();

				terminalName1.setText(orgTerminal.trim());
				terminalName2.setText(desTerminal.trim());

				if (flights.getFlightDetails().get(leg).getBaggage() != null) {
					String baggageWeight = String.valueOf(flights
							.getFlightDetails().get(leg).getBaggage()
							.getWeight()).trim();
					String baggageUnit = String.valueOf(flights
							.getFlightDetails().get(leg).getBaggage()
							.getUnit()).trim();

					String baggagePieces = String.valueOf(flights
							.getFlightDetails().get(leg).getBaggage()
							.getPieces()).trim();
					String checkinBag = "";
					// Weight plus unit wins when the unit is present and not "0", e.g. "30" and
					// "KG" give "30KG". If the unit is valid but the weight is missing, nothing is
					// shown and pieces are not used.
					if (!baggageUnit.isEmpty()
							&& !baggageUnit.equals("null")
							&& !baggageUnit.equals("0")) {
						if (!baggageWeight.isEmpty()
								&& !baggageWeight.equals("null")) {
							checkinBag = baggageWeight + baggageUnit;
							terminalCheckin1.setText(checkinBag);
						}
					} else if (!baggagePieces.isEmpty()
							&& !baggagePieces.equals("null")) {
						// Pieces are used only when there is no usable unit, e.g. "2 Pieces".
						checkinBag = baggagePieces + " Pieces";
						terminalCheckin1.setText(checkinBag);
					}
				}
				String equpmentType = "";

				String aircraftType = String.valueOf(flights
						.getFlightDetails().get(leg)
						.getAirCraftType()).trim();
				String airEquipType = String.valueOf(flights
						.getFlightDetails().get(leg)
						.getAirEquipType()).trim();
				// Aircraft type is preferred, and air equipment type is the fallback. If both are
				// absent, the field keeps its layout text.
				if (!aircraftType.isEmpty()
						&& !aircraftType.equals("null")) {
					equpmentType = aircraftType;
					terminalAircraft2.setText(equpmentType);
				} else if (!airEquipType.isEmpty()
						&& !airEquipType.equals("null")) {
					equpmentType = airEquipType;
					terminalAircraft2.setText(equpmentType);
				}

				if (flights.getFlightDetails().get(leg)
						.getMealCode() != null) {
					String mealCode = String.valueOf(flights
							.getFlightDetails().get(leg)
							.getMealCode().getMealCode()).trim();
					String mealCodeDescripton = String.valueOf(flights
							.getFlightDetails().get(leg)
							.getMealCode()
							.getMealCodeDescription()).trim();
					// The meal description is preferred over the raw meal code.
					if (!mealCodeDescripton.isEmpty()
							&& !mealCodeDescripton.equals("null")) {
						mealCode = mealCodeDescripton;
						terminalSnack2.setText(mealCode);
					} else if (!mealCode.isEmpty()
							&& !mealCode.equals("null")) {
						terminalSnack2.setText(mealCode);
					}
				}
				((LinearLayout) findViewById(R.id.li_flightitinerary_returnterminal))
						.addView(legLayout);
		}
		// Only the non-refundable case changes the label. Otherwise the layout's default text
		// stays.
		if (flights.getFareDescription().getIsNonRefundable()) {
			TextView free = ((TextView) findViewById(R.id.txt_flightitinerary_returnrefundTxt));
			free.setText("Non Refundable");
			free.setTextColor(getResources().getColor(
					R.color.primary_gray));
		}
		findViewById(R.id.li_flightitinerary_return).setVisibility(View.VISIBLE);
	}

}
