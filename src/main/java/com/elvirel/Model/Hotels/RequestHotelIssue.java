/*
 * Collects the payment details sent to issue a hotel booking: the sell request id, amounts, card
 * fields, wallet and contact data. Values go in through setters and come back through a smaller
 * set of getters, so several fields are write-only. Because the class is Serializable, every
 * field, write-only ones included, travels with the object when it is serialized.
 */
package com.elvirel.Model.Hotels;

import java.io.Serializable;

public class RequestHotelIssue implements Serializable{
	
	private String sellRequestId;
	private String LoginUserEmail;
	/**
	 * All five amounts default to 0.0 until set. markupamount is reached through get/setAgentFees
	 * and elvirelWalletAmount through get/setairhobWalletAmount, not through accessors named after
	 * the fields.
	 */
	private double price,chargedAmountForGateway,markupamount,roePrice,elvirelWalletAmount;
	private String cardNumber;
	private String cardHolderName;
	private String bankName;
	/**
	 * Expiry year and month are kept as text, so no format or range is checked here.
	 */
	private String expYear;
	private String expMonth;
	private String cvc;
	/**
	 * Plain int codes with no meaning fixed in this class; paymentType can be read back but
	 * paymentStatus is only set.
	 */
	private int paymentType;
	private int paymentStatus;
	private String paymentId;
	private String walletName;
	/**
	 * Set through setIsUserLogin. Like LoginUserEmail, paymentId, obj, chargedCurrency and
	 * markupklabel, it has no getter.
	 */
	private boolean IsUserLogin;
	private String telephones;
	private String email;
	private String chargedCurrency;
	private String bankfullname;

	/**
	 * Written only by setAgentFeesLabel.
	 */
	private String markupklabel;

	private int obj;

	public void setairhobWalletAmount(double amount)
	{
		this.elvirelWalletAmount = amount;
	}
	public void setWalletName(String name)
	{
		this.walletName = name;
	}
	public void setIsUserLogin(boolean login)
	{
		this.IsUserLogin = login;
	}
	public double getPrice() {
		return price;
	}

	
	public void setprice(double price) {
		this.price = price;
	}
	
	public void setroePrice(double roePrice) {
		this.roePrice = roePrice;
	}
	
	public String getcardNumber() {
		return cardNumber;
	}
	
	public void setcardNumber(String cardNumber) {
		this.cardNumber = cardNumber;
	}
	
	public String getcardHolderName() {
		return cardHolderName;
	}
	
	public void setcardHolderName(String cardHolderName) {
		this.cardHolderName = cardHolderName;
	}
	
	public String getbankName() {
		return bankName;
	}
	
	/**
	 * Reads bankfullname, which setbankFullName writes; bankName is a separate field.
	 */
	public String getbankfullName() {
		return bankfullname;
	}
	
	public void setbankName(String bankName) {
		this.bankName = bankName;
	}
	
	public void setbankFullName(String bankFullName) {
		this.bankfullname = bankFullName;
	}
	
	public String getexpYear() {
		return expYear;
	}
	
	public void setexpYear(String expYear) {
		this.expYear = expYear;
	}
	
	public String getexpMonth() {
		return expMonth;
	}
	
	public void setexpMonth(String expMonth) {
		this.expMonth = expMonth;
	}
	
	public String getcvc() {
		return cvc;
	}
	
	public void setcvc(String cvc) {
		this.cvc = cvc;
	}
	
	public int getpaymentType() {
		return paymentType;
	}
	
	public void setpaymentType(int paymentType) {
		this.paymentType = paymentType;
	}
	
	public void setpaymentStatus(int paymentStatus) {
		this.paymentStatus = paymentStatus;
	}
	
	public void setpaymentId(String paymentId) {
		this.paymentId = paymentId;
	}
	
	public double getairhobWalletAmount() {
		return elvirelWalletAmount;
	}
	
	public double getroePrice() {
		return roePrice;
	}

	public String getWalletName(){ return walletName;}
	
	public void setobj(int obj) {
		this.obj = obj;
	}
	
	public void setLoginUserEmail(String username) {
		this.LoginUserEmail = username;
	}

	public double getAgentFees() {
		return markupamount;
	}

	public void setAgentFees(double markUpPrice) {
		this.markupamount = markUpPrice;
	}
	public void setAgentFeesLabel(String markUpPriceLabel) {
		this.markupklabel = markUpPriceLabel;
	}
	public String getTelephones() {
		return telephones;
	}
	public void setTelephones(String telephones) {
		this.telephones = telephones;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	/**
	 * Stored apart from price; the class does not derive one amount from the other.
	 */
	public double getchargedAmountForGateway() {
		return chargedAmountForGateway;
	}
	public void setchargedAmountForGateway(double chargedAmountForGateway) {
		this.chargedAmountForGateway = chargedAmountForGateway;
	}
	public void setChargedCurrency(String chargedCurrency)
	{
		this.chargedCurrency = chargedCurrency;
	}

	public String getSellRequestId() {
		return sellRequestId;
	}

	public void setSellRequestId(String sellRequestId) {
		this.sellRequestId = sellRequestId;
	}
}
