/*
 * Holds the data sent to issue a booking: booking details, payment and card fields, wallet
 * figures, agent fee values and GST company details. Its methods only store and return values.
 * BookingDetails nests a Holder and a list of Activities, and each Activities entry reuses
 * RequestSell.Paxes for travellers and ResponseSell.Questions for answered questions, so objects
 * of those types can be placed here directly. The nested classes are inner, not static, so each
 * instance must be created from an existing RequestIssue, for example issue.new Holder().
 */
package com.elvirel.Model.Activities;

import java.io.Serializable;
import java.util.List;

/**
 * Being Serializable matters for the nested types too: under Java serialization an inner
 * BookingDetails, Activities or Holder also writes its enclosing RequestIssue.
 */
public class RequestIssue implements Serializable {

    private BookingDetails BookRequest;
    /**
     * Payment and card values, price included, are plain Strings, so no numeric format or range is
     * enforced; each setter stores its argument as given, null included.
     */
    private String paymentStatus, paymentId, bankfullname, cardNumber, cvc, price, chargedCurrency, cardHolderName, expMonth, expYear, walletName;
    /**
     * The setter and getter for this field use a different word than the field name, so searching
     * for the field name alone will not find the code that writes or reads it.
     */
    private double elvirelWalletAmount;
    /**
     * markupamount and markupklabel are written by setAgentFees and setAgentFeesLabel, and
     * getAgentFees returns markupamount, so the fee travels as a String.
     */
    private String LoginUserEmail, markupamount, markupklabel, roePrice, sellRequestId, bankName;
    /**
     * The GST fields have only setters in this class and are kept as Strings, so a pincode or
     * mobile number keeps any leading zeros.
     */
    private String GstNo, GstCity, GstState, GstPincode, GstCompanyAddress, GstMobileNumber,GstEmailID, GstCompanyName;
    /**
     * Both ints read 0 until their setters run, so getpaymentType returns 0 for a request whose
     * payment type was never set.
     */
    private int paymentType, obj;
    /**
     * Unlike price, this amount is a double, and in this class it is only written, through
     * setPriceToCapture.
     */
    private double PriceToCapture;

    /**
     * Returns the field named BookRequest, which is null until setBookingDetails runs.
     */
    public BookingDetails getBookingDetails() {
        return BookRequest;
    }

    public void setBookingDetails(BookingDetails bookRequest) {
        BookRequest = bookRequest;
    }

    public void setpaymentStatus(String paymentStatus) {
        this.paymentStatus = paymentStatus;
    }

    public void setpaymentId(String paymentId) {
        this.paymentId = paymentId;
    }

    public void setbankFullName(String name) {
        this.bankfullname = name;
    }

    public String getbankName() {
        return bankName;
    }

    public void setbankName(String bankName) {
        this.bankName = bankName;
    }

    public String getbankfullName() {
        return bankfullname;
    }

    public void setprice(String price) {
        this.price = price;
    }

    public void setroePrice(String roePrice) {
        this.roePrice = roePrice;
    }

    public void setSellRequestId(String sellRequestId) {
        this.sellRequestId = sellRequestId;
    }

    public void setLoginUserEmail(String loginUserEmail) {
        LoginUserEmail = loginUserEmail;
    }

    public void setobj(int obj) {
        this.obj = obj;
    }

    public String getPrice() {
        return price;
    }

    public String getSellRequestId() {
        return sellRequestId;
    }

    public void setPriceToCapture(double priceToCapture) {
        PriceToCapture = priceToCapture;
    }

    public void setChargedCurrency(String chargedCurrency) {
        this.chargedCurrency = chargedCurrency;
    }

    public void setcardHolderName(String cardHolderName) {
        this.cardHolderName = cardHolderName;
    }

    public void setpaymentType(int paymentType) {
        this.paymentType = paymentType;
    }

    /**
     * Stores its argument in walletName, although the parameter is named id.
     */
    public void setWalletName(String id) {
        this.walletName = id;
    }

    public void setairhobWalletAmount(double amount) {
        this.elvirelWalletAmount = amount;
    }

    public int getpaymentType() {
        return paymentType;
    }

    public String getroePrice() {
        return roePrice;
    }

    public String getWalletName() {
        return walletName;
    }

    public double getairhobWalletAmount() {
        return elvirelWalletAmount;
    }

    public String getcardHolderName() {
        return cardHolderName;
    }

    public void setAgentFees(String amount) {
        markupamount = amount;
    }

    public void setAgentFeesLabel(String label) {
        markupklabel = label;
    }

    public void setcardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public void setcvc(String cvc) {
        this.cvc = cvc;
    }

    public void setexpMonth(String expMonth) {
        this.expMonth = expMonth;
    }

    public void setexpYear(String expYear) {
        this.expYear = expYear;
    }

    public String getcardNumber() {
        return cardNumber;
    }

    public String getcvc() {
        return cvc;
    }

    public String getexpMonth() {
        return expMonth;
    }

    public String getexpYear() {
        return expYear;
    }

    public String getAgentFees() {
        return markupamount;
    }

    public void setGstNo(String GstNo) {this.GstNo = GstNo;}

    public void setGstCity(String gstCity) { this.GstCity = gstCity;}

    public void setGstState(String gstState) { this.GstState = gstState;}

    public void setGstPincode(String gstPincode) { this.GstPincode = gstPincode;}

    public void setGstCompanyAddress(String gstCompanyAddress) { this.GstCompanyAddress = gstCompanyAddress;}

    public void setGstMobileNumber(String gstMobileNumber) {this.GstMobileNumber = gstMobileNumber;}

    public void setGstEmailID(String gstEmailID) {this.GstEmailID = gstEmailID;}

    public void setGstCompanyName(String gstCompanyName) {this.GstCompanyName = gstCompanyName;}


    /**
     * Built as issue.new BookingDetails(), so it keeps its enclosing RequestIssue. Its
     * sellRequestId is a separate field from the outer one, so setting one leaves the other
     * unchanged.
     */
    public class BookingDetails implements Serializable {
        private String sellRequestId;
        private List<Activities> activities;
        private Holder holder;

        public void setSellRequestId(String sellRequestId) { this.sellRequestId = sellRequestId;}

        public List<Activities> getActivities() {
            return this.activities;
        }

        public void setActivities(List<Activities> activities) {
            this.activities = activities;
        }

        public Holder getHolder() {
            return this.holder;
        }

        public void setHolder(Holder holder) {
            this.holder = holder;
        }

    }

    /**
     * Each Paxes element belongs to its own RequestSell instance, so Java serialization of this
     * list also writes those RequestSell objects.
     */
    public class Activities implements Serializable {
        private List<RequestSell.Paxes> paxes;
        private List<ResponseSell.Questions> questionAnswer;

        public List<RequestSell.Paxes> getPaxes() {
            return this.paxes;
        }

        public void setPaxes(List<RequestSell.Paxes> paxes) {
            this.paxes = paxes;
        }

        public void setQuestionAnswer(List<ResponseSell.Questions> questionAnswer) {
            this.questionAnswer = questionAnswer;
        }

    }

    /**
     * The telephones and email fields are declared among the methods, which Java allows because
     * field position does not affect access from methods.
     */
    public class Holder implements Serializable {
        private String name;
        private String countryCode;
        private String surname;

        public String gettelephones() {
            return telephones;
        }

        public void settelephones(String telephones) {
            this.telephones = telephones;
        }

        private String telephones;

        public String getemail() {
            return email;
        }

        public void setemail(String email) {
            this.email = email;
        }

        private String email;

        public String getname() {
            return this.name;
        }

        public void setname(String name) {
            this.name = name;
        }

        public String getcountryCode() {
            return this.countryCode;
        }

        public void setcountryCode(String countryCode) {
            this.countryCode = countryCode;
        }

        public String getsurname() {
            return this.surname;
        }

        public void setsurname(String surname) {
            this.surname = surname;
        }

    }

}
