package com.elvirel.Activity.Book.Flights;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.elvirel.Activity.Payment.CardAddActivity;
import com.elvirel.Decorations.Loaders.LogoLoader;
import com.elvirel.Listeners.ResultListener;
import com.elvirel.Model.Auth.ResponseCountryCode;
import com.elvirel.Model.Flights.RequestBook;
import com.elvirel.Model.Flights.RequestGSTDetails;
import com.elvirel.Model.Flights.RequestSell;
import com.elvirel.Model.Flights.ResponseSell;
import com.elvirel.Model.Payment.CardDetails;
import com.elvirel.R;
import com.elvirel.Services.Format.FlightTimeFormatter;
import com.elvirel.Services.cards.CardTypeDetector;
import com.elvirel.Util.Common.ElvirelApplication;
import com.elvirel.Util.Common.AppPreferences;
import com.elvirel.Util.Common.CommonUtils;
import com.elvirel.Util.Common.DatabaseHelper;
import com.elvirel.Util.Common.LoadingDialog;
import com.elvirel.Util.Common.RequestManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Review-itinerary screen. It holds the booking request, the chosen payment option (saved card,
 * listed wallet or account wallet) and the fare totals. It is also its own key, click, touch and
 * result listener.
 */
public class FlightItineraryActivity extends AppCompatActivity
        implements DialogInterface.OnKeyListener, View.OnClickListener, View.OnTouchListener, ResultListener {
   private static final String TAG;

   private ResultListener callback;
   private AppPreferences userSession;
   private DatabaseHelper dialogHelper;
   private RequestManager commonHelper;
   private LoadingDialog progressDialog;
   private LogoLoader airlineLogoLoader;
   private FlightTimeFormatter flightService;
   private RelativeLayout customBankLayout;



   private RequestBook bookRequest;
   private RequestGSTDetails gstDetails = null;
   private ArrayList<RequestSell.SellSegmentMilesObj> sellSegmentMiles;

   private RelativeLayout paymentLayout;
   private CardDetails cardDetails = null;
   private RelativeLayout walletLayout = null;
   private LinearLayout walletListLayout = null;

   /**
    * Null until calculateFare runs. After that it has seven slots in the order listed there.
    */
   private double[] totalFarePrices = null;
   private double convenienceFee = 0d;
   private double walletAmount;
   private double price;

   private String bookingReference = null;
   /**
    * Sent without a "+". The country-code dialog replaces it and stores it in the user session.
    */
   private String countryCode = "91";
   private String selectedWallet = null;
   private String paymentMethod = "";
   private String cvv = "";
   private String userType = "";

   private double elvirelPoints = 0d;
   private boolean convenienceFeeApplied = false;

   /**
    * errorType is matched by exact string. The two price-change types only show a message and
    * dismiss. "Failed" and "FlightUnavailable" close the screen when OK is pressed.
    */
   private void showErrorDialog(final String errorType, String description) {
      final Dialog dialog = new Dialog(FlightItineraryActivity.this, R.style.CustomDialogTheme);
      dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
      dialog.setContentView(R.layout.dialog_error);

      if (errorType.equals("PriceChanged_UP")) {
         ((ImageView) dialog.findViewById(R.id.img_dialogerror_icon)).setImageResource(R.drawable.ic_thumb_up);
         ((TextView) dialog.findViewById(R.id.txt_dialogerror_message)).setText(description);
         ((Button) dialog.findViewById(R.id.btn_dialogerror_ok)).setText(getResources().getString(R.string.default_btn_ok));
      } else if (errorType.equals("PriceChanged_DOWN")) {
         ((ImageView) dialog.findViewById(R.id.img_dialogerror_icon)).setImageResource(R.drawable.ic_thumb_down);
         ((TextView) dialog.findViewById(R.id.txt_dialogerror_message)).setText(description);
         ((Button) dialog.findViewById(R.id.btn_dialogerror_ok)).setText(getResources().getString(R.string.default_btn_ok));
      } else if (errorType.equals("Failed")) {
         // Not cancelable, so the back key or an outside tap cannot skip the OK handler that
         // reports the failure to the caller.
         dialog.setCancelable(false);
         ((ImageView) dialog.findViewById(R.id.img_dialogerror_icon)).setImageResource(R.drawable.ic_error_flight);
         ((TextView) dialog.findViewById(R.id.txt_dialogerror_message)).setText(description);
         ((Button) dialog.findViewById(R.id.btn_dialogerror_ok)).setText(getResources().getString(R.string.default_btn_ok));
      } else if (errorType.equals("FlightUnavailable")) {
         dialog.setCancelable(false);
         ((ImageView) dialog.findViewById(R.id.img_dialogerror_icon)).setImageResource(R.drawable.ic_error_flight);
         ((TextView) dialog.findViewById(R.id.txt_dialogerror_message)).setText(getResources().getString(R.string.error_flight_unavailable));
         ((Button) dialog.findViewById(R.id.btn_dialogerror_ok)).setText(getResources().getString(R.string.itinerary_leg_anotherflightbook));
      }

      (dialog.findViewById(R.id.btn_dialogerror_ok)).setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            if (errorType.equals("PriceChanged_UP") || errorType.equals("PriceChanged_DOWN")) {
               dialog.dismiss();
            } else {
               if (errorType.equals("FlightUnavailable") || errorType.equals("Failed")) {
                  dialog.dismiss();

                  // The caller gets RESULT_OK even on failure, so it must read the "ErrorType"
                  // extra to tell the cases apart. setResult has to run before onBackPressed
                  // finishes the activity, or the result is lost.
                  Intent returnIntent = new Intent();
                  returnIntent.putExtra("ErrorType", CommonUtils.ResultStatus.FAILED.toString());
                  setResult(Activity.RESULT_OK, returnIntent);
                  onBackPressed();
               }
            }
         }
      });
      dialog.show();
   }

   private void showCountryCodeDialog(ArrayList<String> countryNames, final ResponseCountryCode countryCodes, final TextView countryCodeText) {
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setItems(countryNames.toArray(new String[countryNames.size()]), new DialogInterface.OnClickListener() {
         @Override
         public void onClick(DialogInterface dialogInterface, int which) {
            if (countryCodeText != null) {
               // "which" indexes countryCodes.getdata(), so countryNames must be built in the same
               // order and with the same length as that list.
               countryCode = ((ResponseCountryCode.AuthCountryArrayData) countryCodes.getdata().get(which)).getCountryCode().trim();
               countryCodeText.setText("+" + countryCode);
               userSession.setUserCountryCode(countryCode);
               dialogInterface.dismiss();
            }
         }
      });
      AlertDialog countryDialog = builder.b();
      ListView countryListView = countryDialog.getListView();
      countryListView.setDivider(new ColorDrawable(getResources().getColor(R.color.LigthGray)));
      countryListView.setDividerHeight(1);
      countryDialog.show();
   }

   /**
    * Rebuilds the card list from scratch and clears any card selection. The add-card tile is added
    * first and each saved card is inserted at index 0. So saved cards end up above the tile in
    * reverse order: cards [A, B] show as B, A, Add.
    */
   private void showCardList(final List<CardDetails> userCards) {
      CardDetails cardDataModel;
      final LinearLayout cardListLayout = (LinearLayout) paymentLayout.findViewById(R.id.li_payment_cardlist);
      LinearLayout cardLayout;
      cardListLayout.removeAllViews();

      // The old card views are gone after removeAllViews, so a selection held from them must not
      // survive.
      cardDetails = null;
      cvv = "";

      //region Plus/Add Card Block
      cardLayout = (LinearLayout) View.inflate(this, R.layout.list_item_flights_itinerary_creditcard, null);

      cardLayout.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            // Selecting the add tile drops any chosen card. The card-add screen opens on every
            // tap, even when the tile is already selected.
            if (!view.isSelected()) {
               selectExclusively(cardListLayout, view);

               cardDetails = null;
               cvv = "";
            }

            Intent intent = new Intent(FlightItineraryActivity.this, CardAddActivity.class);
            // Request code 103 identifies this launch when the card-add result comes back.
            startActivityForResult(intent, 103);
            overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
         }
      });

      cardListLayout.addView(cardLayout);
      //endregion

      //region Card Show Block
      if (userCards != null) {
         for (int i = 0; i < userCards.size(); i++) {
            cardDataModel = userCards.get(i);
            cardLayout = (LinearLayout) View.inflate(this, R.layout.list_item_flights_itinerary_creditcard, null);

            ImageView cardImage = (ImageView) cardLayout.findViewById(R.id.img_paymentcard_cardlogo);
            TextView cardNumber = (TextView) cardLayout.findViewById(R.id.txt_paymentcard_cardnumber);

            new CardTypeDetector().showCardLogo(cardDataModel.getCardname(), cardImage);
            cardNumber.setText(CommonUtils.maskString(cardDataModel.getCardnumber()));
            // The click handler reads the card model back from this tag.
            cardLayout.setTag(cardDataModel);
            cardLayout.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View view) {
                  if (!view.isSelected()) {
                     selectExclusively(cardListLayout, view);
                     cardDetails = (CardDetails) view.getTag();
                     // A CVV entered for another card must not carry over to the newly chosen one.
                     cvv = "";
                     selectPaymentOption(getResources().getString(R.string.itinerary_payment_razorpay));
                  }
               }
            });
            cardListLayout.addView(cardLayout, 0);
         }
      }
      //endregion

      cardListLayout.setVisibility(View.VISIBLE);
   }

   /**
    * Fills totalFarePrices and sets price. price is the sum of the summary breakup strings plus
    * the gateway fee and the commission. For example, ["1000", "250", ""] with fee 50 and
    * commission 20 gives 1320. serviceTax is stored but not added, serviceCharges stays 0, and
    * agentFee is only displayed.
    */
   private void calculateFare(List<String> summaryFareBreakup,
                              ResponseSell.PriceBreakUpObj priceBreakUp,
                              ResponseSell.OtherChargesObj otherCharges,
                              double serviceTax,
                              double agentFee) {
      double baseFare = 0;
      double totalTax = 0;
      double serviceCharges = 0;
      double clientCommission = 0;

      // base fare, tax, gateway fee, commission, service charges, service tax, total
      totalFarePrices = new double[7];

      if (priceBreakUp != null) {
         baseFare = priceBreakUp.getBaseFare();
         totalTax = priceBreakUp.getTotalTax();
      }

      totalFarePrices[0] = baseFare;
      totalFarePrices[1] = totalTax;

      if (otherCharges != null) {
         // When otherCharges is null, convenienceFee keeps whatever value it had before and the
         // commission stays 0.
         convenienceFee = otherCharges.getGatewayFee();

         // Substring matching: any user type containing "Agent", "Admin" or "Developer" is charged
         // service charges. Every other type gets the corporate commission.
         if (userType.contains("SelfAgent") || userType.contains("Agent") || userType.contains("Admin") || userType.contains("Developer"))
            clientCommission = otherCharges.getServiceChareges();
         else
            clientCommission = otherCharges.getCorporateCommission();
      }

      totalFarePrices[2] = convenienceFee;
      totalFarePrices[3] = clientCommission;
      totalFarePrices[4] = serviceCharges;
      totalFarePrices[5] = serviceTax;

      double fareTotal = 0;
      // Null or empty entries are skipped. A non-numeric entry throws NumberFormatException from
      // parseDouble.
      for (int i = 0; i < summaryFareBreakup.size(); i++) {
         if (summaryFareBreakup.get(i) != null && !summaryFareBreakup.get(i).isEmpty())
            fareTotal += Double.parseDouble(summaryFareBreakup.get(i));
      }

      price = fareTotal + convenienceFee + clientCommission;

      totalFarePrices[6] = price;
      // Marks that price already includes the gateway fee.
      convenienceFeeApplied = true;

      showAgentFee(agentFee);

      // When a positive account-wallet balance is shown, the cashback and breakdown refresh is
      // skipped here. In that case the wallet option has already been selected.
      if (!setupWalletPayment(paymentLayout)) {
         showCashback(elvirelPoints, false);
         updatePriceBreakdown();

      }
   }

   /**
    * Appends one CustomerDetailsObj per bundle to the given list and gives all of them the same
    * passenger type. A null array adds nothing.
    */
   private void buildPassengerDetails(List<RequestBook.CustomerDetailsObj> customerDetailsObj, Bundle[] passengerDetailsBundle, String type) {
      RequestBook.CustomerDetailsObj customerDetails;
      RequestBook.CustomerFFPObj frequentFlyerProgram;
      RequestBook.DOBObj passengerDOB;

      String passengerPassportExpiryDay;
      String passengerPassportExpiryMonth;
      String passengerPassportExpiryYear;
      int passengerPassportCurrentDay;
      int passengerPassportCurrentMonth;
      int passengerPassportCurrentYear;

      String passengerDayOfBirthDay;
      String passengerDayOfBirthMonth;
      String passengerDayOfBirthYear;
      int passengerDayOfBirthCurrentDay;
      int passengerDayOfBirthCurrentMonth;
      int passengerDayOfBirthCurrentYear;

      if (passengerDetailsBundle != null) {
         for (int i = 0; i < passengerDetailsBundle.length; i++) {
            customerDetails = new RequestBook().new CustomerDetailsObj();
            customerDetails.setTitle(passengerDetailsBundle[i].getString("Title"));
            customerDetails.setPassengerType(type);
            customerDetails.setFirstName(passengerDetailsBundle[i].getString("FirstName"));
            customerDetails.setLastName(passengerDetailsBundle[i].getString("LastName"));

            // Reset for each passenger so one traveller's dates never leak into the next one.
            passengerPassportExpiryDay = passengerDayOfBirthDay = "";
            passengerPassportExpiryMonth = passengerDayOfBirthMonth = "";
            passengerPassportExpiryYear = passengerDayOfBirthYear = "";
            passengerDayOfBirthCurrentDay = passengerDetailsBundle[i].getInt("DobDay");
            passengerDayOfBirthCurrentMonth = passengerDetailsBundle[i].getInt("DobMonth");
            passengerDayOfBirthCurrentYear = passengerDetailsBundle[i].getInt("DobYear");

            // A date is sent only when day, month and year are all positive. Otherwise all three
            // are empty strings. Bundle.getInt returns 0 for a missing key, so an absent date
            // stays empty. Day 5, month 3, year 1990 becomes "05", "03", "1990".
            if (passengerDayOfBirthCurrentDay > 0 && passengerDayOfBirthCurrentMonth > 0 && passengerDayOfBirthCurrentYear > 0) {
               passengerDayOfBirthDay = passengerDayOfBirthCurrentDay < 10 ? "0" + passengerDayOfBirthCurrentDay : Integer.toString(passengerDayOfBirthCurrentDay);
               passengerDayOfBirthMonth = passengerDayOfBirthCurrentMonth < 10 ? "0" + passengerDayOfBirthCurrentMonth : Integer.toString(passengerDayOfBirthCurrentMonth);
               passengerDayOfBirthYear = String.valueOf(passengerDayOfBirthCurrentYear);
            }
            
            passengerDOB = new RequestBook().new DOBObj();
            passengerDOB.setDay(passengerDayOfBirthDay);
            passengerDOB.setMonth(passengerDayOfBirthMonth);
            passengerDOB.setYear(passengerDayOfBirthYear);
            customerDetails.setDOB(passengerDOB);
            customerDetails.setPassportNumber(passengerDetailsBundle[i].getString("PassportNumber"));

            // Keeps only the text before the first "-", trimmed. "IN - India" becomes "IN".
            String[] issueCountryArray = passengerDetailsBundle[i].getString("IssueCountry").split("-");

            if (issueCountryArray.length > 0)
               customerDetails.setIssueCountry(issueCountryArray[0].trim());

            String[] nationalityCountryArray = passengerDetailsBundle[i].getString("NationalityCountry").split("-");

            if (nationalityCountryArray.length > 0)
               customerDetails.setNationalityCountry(nationalityCountryArray[0].trim());

            passengerPassportCurrentDay = passengerDetailsBundle[i].getInt("PassportDay");
            passengerPassportCurrentMonth = passengerDetailsBundle[i].getInt("PassportMonth");
            passengerPassportCurrentYear = passengerDetailsBundle[i].getInt("PassportYear");

            if (passengerPassportCurrentDay > 0 && passengerPassportCurrentMonth > 0 && passengerPassportCurrentYear > 0) {
               passengerPassportExpiryDay = passengerPassportCurrentDay < 10 ? "0" + passengerPassportCurrentDay : Integer.toString(passengerPassportCurrentDay);
               passengerPassportExpiryMonth = passengerPassportCurrentMonth < 10 ? "0" + passengerPassportCurrentMonth : Integer.toString(passengerPassportCurrentMonth);
               passengerPassportExpiryYear = String.valueOf(passengerPassportCurrentYear);
            }

            customerDetails.setPassportExpiryDay(passengerPassportExpiryDay);
            customerDetails.setPassportExpiryMonth(passengerPassportExpiryMonth);
            customerDetails.setPassportExpiryYear(passengerPassportExpiryYear);

            List<RequestBook.CustomerFFPObj> frequentFlyerProgramList = new ArrayList<>();
            // The four frequent-flyer lists are read in parallel by index. ProgramId sets the
            // count, so the other three lists must be at least as long.
            for (int j = 0; j < passengerDetailsBundle[i].getStringArrayList("ProgramId").size(); j++) {
               frequentFlyerProgram = new RequestBook().new CustomerFFPObj();
               frequentFlyerProgram.setMemberShipId(passengerDetailsBundle[i].getStringArrayList("MemberShipId").get(j));
               frequentFlyerProgram.setProgramId(passengerDetailsBundle[i].getStringArrayList("ProgramId").get(j));
               frequentFlyerProgram.setFFPProgramName(passengerDetailsBundle[i].getStringArrayList("FFPProgramName").get(j));
               frequentFlyerProgram.setAirlineIata(passengerDetailsBundle[i].getStringArrayList("AirlineIata").get(j));
               frequentFlyerProgramList.add(frequentFlyerProgram);
            }

            customerDetails.setFFPProgram(frequentFlyerProgramList);
            customerDetailsObj.add(customerDetails);
         }
      }
   }

   /**
    * Returns true only for a logged-in user who has a wallet in the session currency with a
    * positive balance. In that case it shows the wallet row, preselects that option and stops at
    * the first such wallet. A matching wallet with zero balance still updates walletAmount, and
    * the search continues.
    */
   private boolean setupWalletPayment(RelativeLayout paymentLayout) {
      boolean isWalletdataexist = false;
      if (userSession.isUserLoggedIn()) {
         if (userSession.getWallet() != null && userSession.getWallet().size() > 0) {
            for (int i = 0; i < userSession.getWallet().size(); i++) {
               String currency = userSession.getWallet().get(i).getCurrencyAbbreviation();
               if (currency.equals(userSession.getUserCurrency())) {
                  walletAmount = userSession.getWallet().get(i).getBalanceAmount();
                  if (walletAmount > 0) {
                     //region WALLET VIEW

                     isWalletdataexist = true;

                     walletLayout = (RelativeLayout) paymentLayout.findViewById(R.id.rl_payment_airhobwallet);
                     TextView txtadvailwalletbalance = (TextView) paymentLayout.findViewById(R.id.txt_payment_airhobwalletprice);
                     txtadvailwalletbalance.setText(CommonUtils.getCurrencySymbol(FlightItineraryActivity.this, currency) + CommonUtils.formatAmount(String.valueOf(walletAmount)));
                     walletLayout.setVisibility(View.VISIBLE);
                     selectPaymentOption(getResources().getString(R.string.itinerary_paymentwallets_Airhobwallet_key));
                     walletLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                           selectPaymentOption(getResources().getString(R.string.itinerary_paymentwallets_Airhobwallet_key));
                        }
                     });
                     //endregion
                     break;
                  }
               }
            }
         }
      }

      return isWalletdataexist;
   }

   /**
    * Everything here sits in one try block. An exception is printed and the remaining setup is
    * skipped, which leaves later fields such as userSession unset.
    */
   private void initialize() {
      Toolbar toolbar;
      try {
         toolbar = (Toolbar) findViewById(R.id.toolbar);
         setSupportActionBar(toolbar);
         getSupportActionBar().a(true);
         setTitle("Review Itinerary");
         ElvirelApplication applicationContext = (ElvirelApplication) getApplication();
         userSession = applicationContext.getPreferences();
         commonHelper = applicationContext.getCacheDatabase();
         dialogHelper = applicationContext.getDatabase();
         callback = this;
         airlineLogoLoader = new LogoLoader(this);
         flightService = new FlightTimeFormatter();
         progressDialog = new LoadingDialog(this);
         // The loader cannot be dismissed by the user. Its key events go to this activity's onKey.
         progressDialog.setCancelable(false);
         progressDialog.setOnKeyListener(this);

         findViewById(R.id.btn_flightsreviewitinerary_book).setOnClickListener(this);
         findViewById(R.id.txt_flightitinerary_farebreakup).setOnClickListener(this);
         findViewById(R.id.txt_flightitinerary_termscondition).setOnClickListener(this);
         findViewById(R.id.scr_flightsreviewitinerary).setOnTouchListener(this);

         gstDetails = new RequestGSTDetails();
         sellSegmentMiles = new ArrayList<>();

         // The default payment option until a card or wallet is chosen.
         paymentMethod = getResources().getString(R.string.itinerary_payment_razorpay);

      } catch (Exception e) {
         e.printStackTrace();
      }
   }




   private void showBookingAmount(double amount) {
      String price = String.valueOf(amount);
      findViewById(R.id.li_flightitinerary_bookingamount).setVisibility(View.VISIBLE);
      String strPrice = CommonUtils.formatAmount(price);
      ((TextView) findViewById(R.id.txt_flightitinerary_bookingamount)).setText(userSession.getUserCurrencySymbol() + strPrice);
      String tncText = getResources().getString(R.string.itinerary_leg_termscondition);
      Spannable hyperlink = new SpannableString(tncText);
      hyperlink.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorPrimary)), tncText.lastIndexOf(" ") + 1, tncText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      ((TextView) findViewById(R.id.txt_flightitinerary_termscondition)).setText(hyperlink);
   }


   /**
    * The wallet rows are inflated only while listLayout is empty. Later calls just make it visible
    * again and keep the earlier selection and listeners.
    */
   private void showWalletOptions(LinearLayout listLayout) {
      if (listLayout.getChildCount() == 0) {
         walletListLayout = (LinearLayout) View.inflate(FlightItineraryActivity.this, R.layout.list_item_flights_itinerary_wallets, null);

         LinearLayout wallet1Layout = (LinearLayout) walletListLayout.findViewById(R.id.li_paymentwallet_paytm);
         LinearLayout wallet2Layout = (LinearLayout) walletListLayout.findViewById(R.id.li_paymentwallet_mobikwik);
         LinearLayout wallet3Layout = (LinearLayout) walletListLayout.findViewById(R.id.li_paymentwallet_payumoney);
         LinearLayout wallet4Layout = (LinearLayout) walletListLayout.findViewById(R.id.li_paymentwallet_payzapp);
         LinearLayout wallet5Layout = (LinearLayout) walletListLayout.findViewById(R.id.li_paymentwallet_olamoney);
         LinearLayout wallet6Layout = (LinearLayout) walletListLayout.findViewById(R.id.li_paymentwallet_freecharge);
         LinearLayout wallet7Layout = (LinearLayout) walletListLayout.findViewById(R.id.li_paymentwallet_airtelmoney);

         wallet1Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               if (!v.isSelected()) {
                  selectExclusively(walletListLayout, v);
                  // The row's tag supplies the wallet id, so every row needs a tag or toString
                  // fails.
                  selectedWallet = v.getTag().toString();
                  // Only this first wallet row selects its own payment key. The other six rows all
                  // select the same option as card payments.
                  selectPaymentOption(getResources().getString(R.string.itinerary_paymentwallets_paytm));
               }
            }
         });

         wallet2Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               if (!v.isSelected()) {
                  selectExclusively(walletListLayout, v);
                  selectedWallet = v.getTag().toString();
                  selectPaymentOption(getResources().getString(R.string.itinerary_payment_razorpay));
               }
            }
         });

         wallet3Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               if (!v.isSelected()) {
                  selectExclusively(walletListLayout, v);
                  selectedWallet = v.getTag().toString();
                  selectPaymentOption(getResources().getString(R.string.itinerary_payment_razorpay));
               }
            }
         });

         wallet4Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               if (!v.isSelected()) {
                  selectExclusively(walletListLayout, v);
                  selectedWallet = v.getTag().toString();
                  selectPaymentOption(getResources().getString(R.string.itinerary_payment_razorpay));
               }
            }
         });

         wallet5Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               if (!v.isSelected()) {
                  selectExclusively(walletListLayout, v);
                  selectedWallet = v.getTag().toString();
                  selectPaymentOption(getResources().getString(R.string.itinerary_payment_razorpay));
               }
            }
         });

         wallet6Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               if (!v.isSelected()) {
                  selectExclusively(walletListLayout, v);
                  selectedWallet = v.getTag().toString();
                  selectPaymentOption(getResources().getString(R.string.itinerary_payment_razorpay));
               }
            }
         });

         wallet7Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               if (!v.isSelected()) {
                  selectExclusively(walletListLayout, v);
                  selectedWallet = v.getTag().toString();
                  selectPaymentOption(getResources().getString(R.string.itinerary_payment_razorpay));
               }
            }
         });

         listLayout.addView(walletListLayout);
      }
      listLayout.setVisibility(View.VISIBLE);
   }


}
