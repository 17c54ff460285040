/*
 * Holds GST billing details: company name, address, city, state, pincode, email, mobile number and
 * GST number, plus a country code and a Number field, each with its own getter and setter. It
 * implements Serializable and stores every value as a String, so pincodes and phone numbers keep
 * any leading zeros. No setter validates or trims its input, and a null is stored as given.
 */
package com.elvirel.Model.Flights;

import java.io.Serializable;

public class RequestGSTDetails implements Serializable {
    /**
     * Number is a separate field from GstMobileNumber, and setting one leaves the other unchanged.
     */
    private String CountryCode,GstCity,GstCompanyAddress,GstCompanyName,GstEmailID,GstMobileNumber,GstNo,GstPincode,GstState,Number;

    public String getCountryCode() {
        return CountryCode;
    }

    public String getGstCity() {
        return GstCity;
    }

    public String getGstCompanyAddress() {
        return GstCompanyAddress;
    }

    public String getGstCompanyName() {
        return GstCompanyName;
    }

    public String getGstEmailID() {
        return GstEmailID;
    }

    public String getGstMobileNumber() {
        return GstMobileNumber;
    }

    public String getGstNo() {
        return GstNo;
    }

    public String getGstPincode() {
        return GstPincode;
    }

    public String getGstState() {
        return GstState;
    }

    public String getNumber() {
        return Number;
    }


    public void setCountryCode(String countryCode) {
        CountryCode = countryCode;
    }

    public void setGstCity(String gstCity) {
        GstCity = gstCity;
    }

    public void setGstCompanyAddress(String gstCompanyAddress) {
        GstCompanyAddress = gstCompanyAddress;
    }

    public void setGstCompanyName(String gstCompanyName) {
        GstCompanyName = gstCompanyName;
    }

    public void setGstEmailID(String gstEmailID) {
        GstEmailID = gstEmailID;
    }

    public void setGstMobileNumber(String gstMobileNumber) {
        GstMobileNumber = gstMobileNumber;
    }

    public void setGstNo(String gstNo) {
        GstNo = gstNo;
    }

    public void setGstPincode(String gstPincode) {
        GstPincode = gstPincode;
    }

    public void setGstState(String gstState) {
        GstState = gstState;
    }

    public void setNumber(String number) {
        Number = number;
    }
}
