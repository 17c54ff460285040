/*
 * Holds the data for issuing a ticket after payment: the sell request id and itinerary reference,
 * payment and card details, agent fees, wallet data, login data, a currency id, the amount to
 * capture and the booking customer. It is filled through setters. The customer field reuses
 * RequestBook's inner customerObj, so a RequestBook instance must exist before a customer can be
 * built. This class does not implement Serializable.
 */
package com.elvirel.Model.Flights;

public class RequestIssueTicket {
    /**
     * paymentStatus starts as "0" and has no setter here, so it keeps that value; the other
     * strings start null. price and AgentFees are strings, while PriceToCapture is a double.
     */
    private String paymentStatus = "0" ,sellRequestId,paymentId,paymentType,AgentFeesLabel,AgentFees,itineraryRef,cardNumber,cardHolderName,price,
            expMonth,expYear,bankName,WalletName,ElvirelWalletAmount,LoginUserEmail,Password;
    private RequestBook.customerObj customer;
    private boolean IsLogin;
    private int CurrencyId;
    private double PriceToCapture;

    public void setAgentFees(String agentFees) {
        AgentFees = agentFees;
    }

    public void setAgentFeesLabel(String agentFeesLabel) {
        AgentFeesLabel = agentFeesLabel;
    }

    public void setCurrencyId(int currencyId) {
        CurrencyId = currencyId;
    }

    public void setIsLogin(boolean isLogin) {
        IsLogin = isLogin;
    }

    public void setItineraryRef(String itineraryRef) {
        this.itineraryRef = itineraryRef;
    }

    public void setLoginUserEmail(String loginUserEmail) {
        LoginUserEmail = loginUserEmail;
    }

    public void setPassword(String password) {
        Password = password;
    }

    public void setPriceToCapture(double priceToCapture) {
        PriceToCapture = priceToCapture;
    }

    public void setSellRequestId(String sellRequestId) {
        this.sellRequestId = sellRequestId;
    }

    public void setWalletName(String walletName) {
        WalletName = walletName;
    }

    /**
     * Writes the wallet amount field; the setter and the field use different prefixes, so trace it
     * by the field name.
     */
    public void setairhobWalletAmount(String elvirelWalletAmount) {
        ElvirelWalletAmount = elvirelWalletAmount;
    }

    public void setbankName(String bankName) {
        this.bankName = bankName;
    }

    public void setcardHolderName(String cardHolderName) {
        this.cardHolderName = cardHolderName;
    }

    public void setcardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    /**
     * Any RequestBook.customerObj can be passed in, and it keeps its reference to its own
     * enclosing RequestBook.
     */
    public void setcustomer(RequestBook.customerObj customer) {
        this.customer = customer;
    }

    public void setexpMonth(String expMonth) {
        this.expMonth = expMonth;
    }

    public void setexpYear(String expYear) {
        this.expYear = expYear;
    }

    public void setprice(String price) {
        this.price = price;
    }

    public void setpaymentId(String paymentId) {
        this.paymentId = paymentId;
    }

    public void setpaymentType(String paymentType) {
        this.paymentType = paymentType;
    }
}
