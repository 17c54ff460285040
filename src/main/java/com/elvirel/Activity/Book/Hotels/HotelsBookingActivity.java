/*
 * Submits a hotel booking and shows its outcome: it reads the booking request and trip details
 * from the launching Intent, posts the request as JSON to the stays issue endpoint, and renders
 * either a confirmation screen or an error panel. onCreate wires services, then readIntentExtras
 * copies the extras into fields and calls submitBooking. The request callback moves to the UI
 * thread and hands the response to showBookingResult, which fills the header, traveller and price
 * sections and starts background tasks for a booking alert and a profile update. The bookingDone
 * and resultReady flags gate back navigation, so leaving returns RESULT_OK only after a result has
 * been shown.
 */
package com.elvirel.Activity.Book.Hotels;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvirel.Model.Activities.ResponseIssue;
import com.elvirel.Model.Calender.Calender;
import com.elvirel.Model.Common.ResponseDefault;
import com.elvirel.Model.Flights.RequestEmailAlert;
import com.elvirel.Model.Hotels.RequestHotelIssue;
import com.elvirel.Model.Hotels.ResponseSell;
import com.elvirel.R;
import com.elvirel.Services.auth.AuthService;
import com.elvirel.Services.network.ApiRequest;
import com.elvirel.Services.network.DeviceInfo;
import com.elvirel.Util.Common.ElvirelApplication;
import com.elvirel.Util.Common.AppPreferences;
import com.elvirel.Util.Common.CommonUtils;
import com.elvirel.Util.Common.DatabaseHelper;
import com.elvirel.Util.Common.RequestManager;
import com.elvirel.listeners.ApiCallback;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Date;
import java.util.List;

public class HotelsBookingActivity extends AppCompatActivity implements
		View.OnClickListener {
	private String hotelName;
	private String checkInDate;
	private String checkOutDate;
	/**
	 * A value of 1 turns a confirmed booking's title into the on-hold title and allows the
	 * confirm-before-deadline text in showPriceDetails.
	 */
	private int holdBookingStatus;
	private Date minCancelDate;
	private double tax;
	private double baseFare;
	/**
	 * Sent to the server as the gateway charge amount; the prices shown on screen come from
	 * bookingRequest instead.
	 */
	private double priceToCapture;
	private List<ResponseSell.Rooms> rooms;
	/**
	 * Changed in place by submitBooking, so a retry sends the same object with its payment fields
	 * already cleared.
	 */
	private RequestHotelIssue bookingRequest;
	/**
	 * Holds only the latest request; the callbacks check its isCanceled flag and cancelRequest
	 * cancels it.
	 */
	private ApiRequest apiRequest;
	private static final String TAG = "HotelsBookingActivity";
	private AppPreferences userSession;
	private RequestManager prefStore;
	private DatabaseHelper configStore;
	/**
	 * Set by finishWithSuccess so the next onBackPressed takes the exit branch.
	 */
	private boolean bookingDone = false;
	/**
	 * True once a booking result is on screen; until then onBackPressed does nothing.
	 */
	private boolean resultReady = false;
    /**
     * Overwritten from the extras, where Bundle.getString gives null if the key is absent.
     */
    private String chargeCurrency = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		// The layout must be set before initServices, which looks up the retry button in it.
		setContentView(R.layout.activity_book_hotel_confirm);
		initServices();
		readIntentExtras();
    }

	private void initServices() {
		try {
			// Any failure here is only printed, leaving the session and stores unset for later
			// calls.
			ElvirelApplication appInstance = (ElvirelApplication) getApplication();
			userSession = appInstance.getPreferences();
			prefStore = appInstance.getCacheDatabase();
			configStore = appInstance.getDatabase();
			findViewById(R.id.btn_error_retry).setOnClickListener(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Passes the user object from the issue response to AuthService off the UI thread; a null user
	 * skips the task.
	 */
	private void sendUserDetails(final Object user) {
		if (user != null) {
			AsyncTask<String, String, String> sendDetails = new AsyncTask<String, String, String>() {
				@Override
				protected String doInBackground(String... params) {
					try {
						AuthService authService = new AuthService(HotelsBookingActivity.this, userSession, prefStore, null, configStore);
						// Both calls are the same except the last flag, which equals
						// isUserLoggedIn.
						if (userSession.isUserLoggedIn()) {
							authService.handleProfile(user, userSession.getUserAuthToken(),
									userSession.getUserName(), userSession.getUserPassword(), false, true);
						} else {
							authService.handleProfile(user, userSession.getUserAuthToken(),
									userSession.getUserName(), userSession.getUserPassword(), false, false);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					return null;
				}
			};
			// On API 11 and above the task runs on the thread pool, so it can run in parallel with
			// other AsyncTasks instead of queuing behind them.
			if (Build.VERSION.SDK_INT >= 11) {
				sendDetails.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				sendDetails.execute();
			}
		}
	}

	private void readIntentExtras() {
		try {
			Intent bundle = getIntent();
			if (bundle != null) {
				bookingRequest = (RequestHotelIssue) bundle.getSerializableExtra("RequestIssue");
				// Unchecked cast of the serialized room list; a wrong type fails only when an
				// element is read.
				rooms = (List<ResponseSell.Rooms>) bundle.getSerializableExtra("TravelerList");
				// If the Intent carries no extras bundle, getExtras returns null and this throws,
				// which the catch below turns into the INTERNAL_ERROR panel.
				hotelName = bundle.getExtras().getString("HotelName");
				tax = bundle.getExtras().getDouble("Tax");
				baseFare = bundle.getExtras().getDouble("BaseFare");
                priceToCapture = bundle.getExtras().getDouble("PriceToCapture");
                chargeCurrency = bundle.getExtras().getString("ChargeCurrency");
				checkInDate = bundle.getExtras().getString("CheckInDate");
				checkOutDate = bundle.getExtras().getString("CheckOutDate");
				holdBookingStatus = bundle.getExtras().getInt("HoldBookingStatus");
				// Read with get and cast; an absent key yields null, which showPriceDetails checks
				// before using it.
				minCancelDate = (Date) bundle.getExtras().get("MinCancelDate");
				// Submission starts only after every extra has been copied into its field.
				submitBooking();
			} else {
				hideLoading();
				showErrorState(CommonUtils.ResultStatus.INTERNAL_ERROR);
			}
		} catch (Exception e) {
			e.printStackTrace();
			hideLoading();
			showErrorState(CommonUtils.ResultStatus.INTERNAL_ERROR);
		}
	}

	private void showLoading() {
		findViewById(R.id.layout_bookingConfirmloadingbar).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.loading_bookingloadingbar_title)).setText("Processing Your Booking");
	}

	private void hideLoading() {
		findViewById(R.id.layout_bookingConfirmloadingbar).setVisibility(View.GONE);
	}

	private void hideResultViews() {
		findViewById(R.id.layout_error).setVisibility(View.GONE);
		findViewById(R.id.scr_bookingConfirm).setVisibility(View.GONE);
	}

	private void submitBooking() {
		// Clears any earlier error or result so a retry starts from the loading view alone.
		hideResultViews();
		showLoading();
		String postData = "";
		try {
			// Clear the payment fields that do not belong to the selected payment type
			if (bookingRequest.getpaymentType() == 1) {
				bookingRequest.setbankFullName(null);
				bookingRequest.setbankName(null);
				bookingRequest.setWalletName(null);
			} else if (bookingRequest.getpaymentType() == 2) {
				bookingRequest.setcvc(null);
				bookingRequest.setexpYear(null);
				bookingRequest.setexpMonth(null);
				bookingRequest.setcardNumber(null);
				bookingRequest.setcardHolderName(null);
				bookingRequest.setWalletName(null);
			} else {
				bookingRequest.setcvc(null);
				bookingRequest.setexpYear(null);
				bookingRequest.setexpMonth(null);
				bookingRequest.setcardNumber(null);
				bookingRequest.setcardHolderName(null);
				bookingRequest.setbankFullName(null);
				bookingRequest.setbankName(null);
			}
			boolean loginStatus = false;
			// True only for a real logged-in user; a demo login is sent as not logged in, even
			// when isUserLoggedIn is true.
			if (!userSession.isDemoLoggedIn() && userSession.isUserLoggedIn()) {
				loginStatus = true;
			}
			bookingRequest.setIsUserLogin(loginStatus);
			bookingRequest.setLoginUserEmail(userSession.getUserEmail());
            bookingRequest.setchargedAmountForGateway(priceToCapture);
            bookingRequest.setChargedCurrency(chargeCurrency);
			// serializeNulls makes the cleared payment fields appear as explicit JSON nulls
			// instead of being left out; if anything above throws, postData stays empty.
			postData = new GsonBuilder().serializeNulls().create().toJson(bookingRequest);
		} catch (Exception e) {
			e.printStackTrace();
		}

		apiRequest = new ApiRequest("api/stays/issue", userSession.getUserAuthToken(),
				postData, prefStore, TAG, ResponseIssue.class, new ApiCallback() {
			@Override
			public void onSuccess(final Object response) {
				// Once cancelRequest has run in onDestroy, late responses are dropped here without
				// touching the views.
				if (!apiRequest.isCanceled()) {
					// View updates are posted with runOnUiThread so they run on the UI thread
					// whatever thread delivers the callback.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							hideLoading();
							showBookingResult(response);
						}
					});
				}
			}

			@Override
			public void onError(final CommonUtils.ResultStatus errorType) {
				if (!apiRequest.isCanceled()) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							hideLoading();
							// CONNECTION, AUTH_ERROR and TIME_OUT are passed through; any other
							// status, such as INTERNAL_ERROR, is shown as FAILED.
							if (errorType.equals(CommonUtils.ResultStatus.CONNECTION)) {
								showErrorState(CommonUtils.ResultStatus.CONNECTION);
							} else if (errorType.equals(CommonUtils.ResultStatus.AUTH_ERROR)) {
								showErrorState(CommonUtils.ResultStatus.AUTH_ERROR);
							} else if (errorType.equals(CommonUtils.ResultStatus.TIME_OUT)) {
								showErrorState(CommonUtils.ResultStatus.TIME_OUT);
							} else {
								showErrorState(CommonUtils.ResultStatus.FAILED);
							}
						}
					});
				}
			}
		});
	}

	/**
	 * Reuses the itinerary header views with a hotel icon and the duration row hidden, and builds
	 * a two-line title from the hotel name and stay dates.
	 */
	private void showHotelHeader() {
		TextView onwardTitle = (TextView) findViewById(R.id.txt_headeritinerary_onwardflights);
		ImageView airlineIcon = (ImageView) findViewById(R.id.img_headeritinerary_onward_icon);
		airlineIcon.setImageResource(R.drawable.ic_tab_hotels);
		findViewById(R.id.li_headeritinerary_onwardduration).setVisibility(View.GONE);
		Date fromDate = CommonUtils.parseIsoDate(checkInDate);
		Date toDate = CommonUtils.parseIsoDate(checkOutDate);
		Calender checkinDate = CommonUtils.toCalendar(fromDate);
		Calender checkoutDate = CommonUtils.toCalendar(toDate);
		// Gives a title such as " Name\n MonthDate Year - MonthDate Year", with both dates parsed
		// from the ISO strings passed in.
		String hotelTitle =" " + hotelName + "\n " + checkinDate.getMonthDate() + " " + checkinDate.getYear() + " - " + checkoutDate.getMonthDate() + " " + checkoutDate.getYear();
		Spannable wordtoSpan = new SpannableString(hotelTitle);
		// The newline is always in the string, so the 0.9 size span covers exactly the date line.
		wordtoSpan.setSpan(new RelativeSizeSpan(0.9f), hotelTitle.indexOf("\n"), hotelTitle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		onwardTitle.setGravity(Gravity.NO_GRAVITY);
		onwardTitle.setSingleLine(false);
		onwardTitle.setText(wordtoSpan);
		findViewById(R.id.li_bookingConfirm_details).setVisibility(View.VISIBLE);
	}

	/**
	 * Adds one card per room that has travellers; numbering uses the list index, so if room 2 has
	 * none the cards read Room 1 and Room 3.
	 */
	private void showTravellers() {
		LinearLayout travellerLayout;
		LinearLayout adultLayout, childLayout;
		RelativeLayout detailsLayout;
		TextView roomName;
		ImageView iconImage;
		TextView userText;
		for (int i = 0; i < rooms.size(); i++) {
			if (rooms.get(i).getPaxDetails() != null && rooms.get(i).getPaxDetails().size() > 0) {
				travellerLayout = (LinearLayout) View.inflate(this, R.layout.layout_hotel_itinerary_traveller, null);
				adultLayout = (LinearLayout) travellerLayout.findViewById(R.id.li_hotelitinerary_travelleradult);
				childLayout = (LinearLayout) travellerLayout.findViewById(R.id.li_hotelitinerary_travellerchild);
				roomName = (TextView) travellerLayout.findViewById(R.id.txt_hotelitinerary_room);
				// getRoomName is trimmed and title-cased before the HTML text is built, so a null
				// room name would throw here.
				roomName.setText(Html.fromHtml("&#x2713; Room " + (i + 1) + " : " + CommonUtils.toTitleCase(rooms.get(i).getRoomName().trim())));
				for (int j = 0; j < rooms.get(i).getPaxDetails().size(); j++) {
					detailsLayout = (RelativeLayout) View.inflate(this, R.layout.list_item_flights_itinerary_traveller, null);
					detailsLayout.findViewById(R.id.img_travellerlist_arrowicon).setVisibility(View.GONE);
					detailsLayout.findViewById(R.id.li_travellerlist_details).setVisibility(View.GONE);
					iconImage = (ImageView) detailsLayout.findViewById(R.id.img_travellerlist_adulticon);
					userText = (TextView) detailsLayout.findViewById(R.id.txt_travellerlist_adultname);
					String paxType = rooms.get(i).getPaxDetails().get(j).getType();
					String paxName = rooms.get(i).getPaxDetails().get(j).getName() + " " + rooms.get(i).getPaxDetails().get(j).getSurname();
					userText.setText(paxName);
					userText.setVisibility(View.VISIBLE);
					// AD entries go under the adult list and CH entries under the child list; any
					// other type is inflated but never attached.
					if (paxType.equals("AD")) {
						iconImage.setImageResource(R.drawable.ic_adult_selected);
						adultLayout.addView(detailsLayout);
					} else if (paxType.equals("CH")) {
						iconImage.setImageResource(R.drawable.ic_children_selected);
						childLayout.addView(detailsLayout);
					}
				}
				((LinearLayout) findViewById(R.id.li_bookingConfirm_travelerdetails_items)).addView(travellerLayout);
			}
		}
		// The traveller section is shown even when no room card was added.
		findViewById(R.id.rl_bookingConfirm_travellerdetails).setVisibility(View.VISIBLE);
	}

	/**
	 * Adds price rows only for positive amounts, sets the total, and picks a payment line from the
	 * payment type.
	 */
	private void showPriceDetails(boolean issueStatus) {
		if (baseFare > 0) {
			LinearLayout priceRow = (LinearLayout) View.inflate(this, R.layout.list_item_flights_fareprice, null);
			TextView titleText = (TextView) priceRow.findViewById(R.id.txt_fareprice_title);
			TextView amountText = (TextView) priceRow.findViewById(R.id.txt_fareprice_price);
			titleText.setText("Base Fare");
			amountText.setText(userSession.getUserCurrencySymbol() + CommonUtils.formatAmount(String.valueOf(baseFare)));
			((LinearLayout) findViewById(R.id.li_bookingConfirm_totalpricelist)).addView(priceRow);
		}
		// The tax row includes agent fees: tax 120 with fees 30 shows 150.
		if (tax > 0) {
			LinearLayout priceRow = (LinearLayout) View.inflate(this, R.layout.list_item_flights_fareprice, null);
			TextView titleText = (TextView) priceRow.findViewById(R.id.txt_fareprice_title);
			TextView amountText = (TextView) priceRow.findViewById(R.id.txt_fareprice_price);
			titleText.setText("GST");
			amountText.setText(userSession.getUserCurrencySymbol() + CommonUtils.formatAmount(String.valueOf(tax + bookingRequest.getAgentFees())));
			((LinearLayout) findViewById(R.id.li_bookingConfirm_totalpricelist)).addView(priceRow);
		}
		// The total is price plus agent fees, so price 1000 with fees 30 shows 1030.
		String totalPrice = CommonUtils.formatAmount(String.valueOf(bookingRequest.getPrice() + bookingRequest.getAgentFees()));
		TextView bookingPrice = ((TextView) findViewById(R.id.txt_bookingConfirm_bookingamount));
		bookingPrice.setText(userSession.getUserCurrencySymbol() + totalPrice);
		String paymentThrough = null;
		if (bookingRequest.getpaymentType() == 1) {
			// Card details survive the clearing in submitBooking only for type 1, which is the
			// branch that reads them here.
			paymentThrough = "Through Card " + CommonUtils.maskString(bookingRequest.getcardNumber());
			((TextView) findViewById(R.id.txt_bookingConfirm_paymentthrough)).setText(paymentThrough);
		} else if (bookingRequest.getpaymentType() == 2) {
			paymentThrough = "Through " + bookingRequest.getbankfullName();
			((TextView) findViewById(R.id.txt_bookingConfirm_paymentthrough)).setText(paymentThrough);
		} else if (bookingRequest.getpaymentType() == 3) {
			String walletFullName = "";
			// Known wallet codes map to display names; an unknown code leaves the line reading
			// "Through " with no name.
			if (bookingRequest.getWalletName().equals("mobikwik")) {
				walletFullName = "MobiKwik";
			} else if (bookingRequest.getWalletName().equals("payumoney")) {
				walletFullName = "PayUMoney";
			} else if (bookingRequest.getWalletName().equals("payzapp")) {
				walletFullName = "PayZapp";
			} else if (bookingRequest.getWalletName().equals("airtelmoney")) {
				walletFullName = "AirtelMoney";
			} else if (bookingRequest.getWalletName().equals("freecharge")) {
				walletFullName = "Freecharge";
			} else if (bookingRequest.getWalletName().equals("olamoney")) {
				walletFullName = "OlaMoney";
			}
			paymentThrough = "Through " + walletFullName;
			((TextView) findViewById(R.id.txt_bookingConfirm_paymentthrough)).setText(paymentThrough);
		} else if (bookingRequest.getpaymentType() == 4) {
			paymentThrough ="Through Elvirel Wallet";
			((TextView) findViewById(R.id.txt_bookingConfirm_paymentthrough)).setText(paymentThrough);
		} else if (bookingRequest.getpaymentType() == 5) {
			paymentThrough = "Through Paytm";
			((TextView) findViewById(R.id.txt_bookingConfirm_paymentthrough)).setText(paymentThrough);
		} else if (holdBookingStatus == 1 && minCancelDate != null && issueStatus) {
			Calender calender = CommonUtils.toCalendar(minCancelDate);
			paymentThrough = "You can confirm your booking before " + calender.getMonthDate() + ", " + calender.getYear() + " 23:59 PM from the bookings page by making the payment.";
			((TextView) findViewById(R.id.txt_bookingConfirm_paymentthrough)).setText(paymentThrough);
		} else {
			((TextView) findViewById(R.id.txt_bookingConfirm_paymentthrough)).setVisibility(View.GONE);
		}
		findViewById(R.id.li_bookingConfirm_bookingamount).setVisibility(View.VISIBLE);
	}

	/**
	 * Builds the alert JSON in doInBackground, where the public IP lookup runs, then posts it from
	 * onPostExecute on the UI thread; both callbacks are empty, so the result is ignored.
	 */
	private void sendBookingAlert(final String bookingId, final String paymentDetails, final boolean status) {
		AsyncTask<String, String, String> sendDetails = new AsyncTask<String, String, String>() {
			@Override
			protected String doInBackground(String... params) {
				String postData = "";
				try {
					DeviceInfo deviceInfo = new DeviceInfo(HotelsBookingActivity.this);
					String ipAddress = deviceInfo.fetchPublicIp();
					RequestEmailAlert emailAlert = new RequestEmailAlert();
					emailAlert.setIpAddress(ipAddress);
					emailAlert.setBookingId(bookingId);
					emailAlert.setErrorMessage(paymentDetails);
					emailAlert.setIsBookingSuccess(status);
					// LocationObj is an inner class, so it needs an enclosing instance; a second
					// RequestEmailAlert supplies it and the location keeps its default field
					// values.
					RequestEmailAlert emailAlerts = new RequestEmailAlert();
					RequestEmailAlert.LocationObj locaion = emailAlerts.new LocationObj();
					emailAlert.setLocation(locaion);
					Gson gson = new GsonBuilder().serializeNulls().create();
					postData = gson.toJson(emailAlert);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// If building the alert fails, the empty postData is still posted by
				// onPostExecute.
				return postData;
			}

			@Override
			protected void onPostExecute(String postData) {
				super.onPostExecute(postData);
				new ApiRequest("StayBookingAlerts", userSession.getUserAuthToken(), postData, prefStore, TAG, ResponseDefault.class, new ApiCallback() {
					@Override
					public void onSuccess(final Object response) {

					}

					@Override
					public void onError(final CommonUtils.ResultStatus errorType) {

					}
				});
			}
		};
		if (Build.VERSION.SDK_INT >= 11) {
			sendDetails.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			sendDetails.execute();
		}
	}

	/**
	 * A response counts as a result only with a non-null booking ID and a non-empty status;
	 * otherwise, or if the cast throws, the FAILED panel is shown.
	 */
	private void showBookingResult(Object response) {
		boolean bookingStatus = false;
		ResponseIssue responseObj = null;
		try {
			responseObj = (ResponseIssue) response;
			if (responseObj.getBookingID() != null) {
				String issueStatus = responseObj.getStatus();
				if (issueStatus != null && !issueStatus.isEmpty()) {
					TextView bookingResult = (TextView) findViewById(R.id.txt_bookingConfirm_message);
					// Only the exact status CONFIRMED counts as success; any other status shows
					// the red failure text and the Pending title.
					if (issueStatus.equals("CONFIRMED")) {
						bookingResult.setText("Ref ID #" + responseObj.getReference().trim());
						bookingResult.setTextColor(Color.BLACK);
						bookingStatus = true;
					} else {
						bookingResult.setTextColor(Color.RED);
						bookingResult.setTextSize(13);
						setBoldFirstLine("Booking Failed" + "\n" + getResources().getString(R.string.activities_book_failed_message), bookingResult);
					}
					String failedMessage;
					String confirmSummaryTitle;
					// Confirmed with hold status 1 gives the on-hold title and any other confirmed
					// booking the confirmed title; a failed alert carries the first error's text,
					// or "" when there are none.
					if (bookingStatus) {
						failedMessage = "";
						sendBookingAlert(responseObj.getBookingID(), failedMessage, bookingStatus);
						if (holdBookingStatus == 1) {
							confirmSummaryTitle = "Your Booking is on Hold";
						} else {
							confirmSummaryTitle = "Your Booking is Confirmed";
						}
					} else {
						confirmSummaryTitle = "Your Booking is Pending";
						failedMessage = "";
						if (responseObj.getErrors() != null && responseObj.getErrors().size() > 0) {
							failedMessage = responseObj.getErrors().get(0).getText();
						}
						sendBookingAlert(responseObj.getBookingID(), failedMessage, bookingStatus);
					}
					((TextView) findViewById(R.id.txt_bookingConfirm_bookingid)).setText("Booking ID #" + responseObj.getBookingID());
					findViewById(R.id.rl_bookingConfirm_header).setVisibility(View.VISIBLE);
					((TextView) findViewById(R.id.txt_bookingConfirm_header)).setText(confirmSummaryTitle);
					showHotelHeader();
					showTravellers();
					showPriceDetails(bookingStatus);
					findViewById(R.id.scr_bookingConfirm).setVisibility(View.VISIBLE);
					findViewById(R.id.li_bookingConfirm_ticketdetails).setVisibility(View.VISIBLE);
					findViewById(R.id.layout_error).setVisibility(View.GONE);
					// Enables back navigation, which then finishes with RESULT_OK whether the
					// booking was confirmed or pending.
					resultReady = true;
				} else {
					showErrorState(CommonUtils.ResultStatus.FAILED);
				}
			} else {
				showErrorState(CommonUtils.ResultStatus.FAILED);
			}
		} catch (Exception e) {
			e.printStackTrace();
			showErrorState(CommonUtils.ResultStatus.FAILED);
		}
		// responseObj is non-null only if the cast worked, so user details are sent for confirmed
		// and pending results alike but skipped when the response was not a ResponseIssue or was
		// null.
		if (responseObj != null) {
			sendUserDetails(((ResponseIssue) response).getUserDetails());
		}
	}

	/**
	 * Bolds the text before the first newline; the text must contain one, since indexOf would
	 * return -1 and setSpan would reject it.
	 */
	private void setBoldFirstLine(String wordsToSpan, TextView output) {
		Spannable wordtoSpan = new SpannableString(wordsToSpan);
		wordtoSpan.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, wordsToSpan.indexOf("\n"), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		output.setText(wordtoSpan);
	}

	/**
	 * Maps each status to a message and icon: CONNECTION gets the internet icon, INTERNAL_ERROR,
	 * TIME_OUT and AUTH_ERROR get their own messages, and anything else, such as FAILED, gets the
	 * HTTP status message.
	 */
	private void showErrorState(CommonUtils.ResultStatus statusType) {
		TextView errorMessage = (TextView) findViewById(R.id.txt_error_message);
		ImageView errorIcon = (ImageView) findViewById(R.id.img_error_icon);

		String message = "";
		if (statusType == CommonUtils.ResultStatus.CONNECTION) {
			message = getResources().getString(R.string.error_connection);
			errorIcon.setImageResource(R.drawable.ic_error_internet);
		} else if (statusType == CommonUtils.ResultStatus.INTERNAL_ERROR) {
			message = getResources().getString(R.string.error_Parsing);
			errorIcon.setImageResource(R.drawable.ic_error);
		} else if (statusType == CommonUtils.ResultStatus.TIME_OUT) {
			message = getResources().getString(R.string.error_timeout);
			errorIcon.setImageResource(R.drawable.ic_error);
		} else if (statusType == CommonUtils.ResultStatus.AUTH_ERROR) {
			message = getResources().getString(R.string.error_auth);
			errorIcon.setImageResource(R.drawable.ic_error);
		} else {
			message = getResources().getString(R.string.error_httpStatusError);
			errorIcon.setImageResource(R.drawable.ic_error);
		}
		errorMessage.setText(message);
		findViewById(R.id.layout_error).setVisibility(View.VISIBLE);
		findViewById(R.id.scr_bookingConfirm).setVisibility(View.VISIBLE);
		findViewById(R.id.rl_bookingConfirm_header).setVisibility(View.GONE);
	}

	/**
	 * Cancels only the latest request; earlier ones replaced by a retry are not tracked.
	 */
	private void cancelRequest() {
		if (apiRequest != null) {
			apiRequest.cancel();
		}
	}

	private void finishWithSuccess() {
		// bookingDone must be set before onBackPressed is called below, or the call would come
		// back here through the resultReady branch.
		bookingDone = true;
		resultReady = false;
		Intent returnIntent = new Intent();
		// Reports SUCCESS for any shown result, including a pending booking.
		returnIntent.putExtra("ErrorType", CommonUtils.ResultStatus.SUCCESS.toString());
		returnIntent.putExtra("Message", "");
		setResult(Activity.RESULT_OK, returnIntent);
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		// Three states: bookingDone exits with the close animation, resultReady first sets the
		// result, and otherwise back is ignored while loading or showing an error.
		if (bookingDone) {
			super.onBackPressed();
			overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
			finish();
		} else if (resultReady) {
			finishWithSuccess();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelling makes the pending callbacks skip their view updates after the activity is
		// gone.
		cancelRequest();
	}

	@Override
	public void onClick(View v) {
		// Only the retry button is registered with this listener, so a click resubmits the same
		// already-cleared bookingRequest.
		submitBooking();
	}
}
