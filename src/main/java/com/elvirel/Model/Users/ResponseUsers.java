/*
 * Holds a page of corporate sub-users with a data limit; each sub-user carries contact, address,
 * company and wallet data. The sub-user type is a non-static inner class, so every instance
 * belongs to a ResponseUsers object.
 */
package com.elvirel.Model.Users;

import java.io.Serializable;
import java.util.List;

public class ResponseUsers implements Serializable {

    public class CorporateSubUserObj implements  Serializable{

        private String UserId;
        private String FirstName;
        private String LastName;
        private String Country;
        private String State;
        private String City;
        private String Pincode;
        private String Address;
        private String Email;
        private String Contact;
        private String CompanyName;
        private double WalletBalance;
        private String CurrencyAbbreviation;
        private String PancardNumber;
        private int ActiveStatus;

        public String getUserId() {return UserId;}
        public String getFirstName() {return FirstName;}
        public String getLastName() {return LastName;}
        public String getCountry() {return Country;}
        public String getState() {return State;}
        public String getCity() {return City;}
        public String getPincode() {return Pincode;}
        public String getAddress() {return Address;}
        public String getEmail() {return Email;}
        public String getContact() {return Contact;}
        public String getCompanyName() {return CompanyName;}
        public double getWalletBalance() {return WalletBalance;}
        /**
         * The only setter in the file, so wallet balance is the one value a caller can change
         * after the data is loaded.
         */
        public void setWalletBalance(double walletBalance) {  WalletBalance = walletBalance;}
        public String getCurrencyAbbreviation() {return CurrencyAbbreviation;}
        public String getPancardNumber() {return PancardNumber;}
        public int getActiveStatus() {return ActiveStatus;}

    }
    /**
     * Read as sent; nothing here compares it with the list's size.
     */
    private int DataLimit;
    /**
     * Null when the response lists no sub-users; the getter hands back this same list, not a copy.
     */
    private List<CorporateSubUserObj> CorporateSubUsers = null;

    public List<CorporateSubUserObj> getCorporateSubUser() {
        return CorporateSubUsers;
    }
    public int getDataLimit() {
        return DataLimit;
    }

}
