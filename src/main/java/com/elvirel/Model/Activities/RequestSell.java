/*
 * Holds the search and traveller data for a sell request: dates, currency, device and client
 * details, passenger counts, a previous price and the passenger list. The outer class has only
 * setters. Paxes is an inner class, so each passenger is created from an existing RequestSell, as
 * sell.new Paxes(), and RequestIssue.Activities reuses this same type.
 */
package com.elvirel.Model.Activities;

import java.io.Serializable;
import java.util.List;

public class RequestSell implements Serializable {

    /**
     * Dates are kept as Strings, so no date format, and no order between fromDate and toDate, is
     * checked.
     */
    private String currency, toDate, fromDate,  deviceRegId, ipAddress, language , appVersion, modalityCode , code, ipCountry;
    private int deviceType ;
    /**
     * All three are ints and read 0 until set; any fractional part of a previous price must be
     * dropped before calling setOldprice.
     */
    private int Adultcount, Childcount, Oldprice;

    private List<Paxes> paxes;

    public void setAdultcount(int adultcount) {
        this.Adultcount = adultcount;
    }

    public void setChildcount(int childcount) { this.Childcount = childcount; }

    public void setOldprice(int oldprice) { this.Oldprice = oldprice; }

    public void setPaxes(List<Paxes> paxes) {
        this.paxes = paxes;
    }

    public void setappVersion(String appVersion) { this.appVersion = appVersion; }

    public void setcode(String code) { this.code = code;}

    public void setcurrency(String currency) {
        this.currency = currency;
    }

    public void setdeviceRegId(String deviceRegId) { this.deviceRegId = deviceRegId; }

    public void setdeviceType(int deviceType) { this.deviceType = deviceType; }

    public void setfromDate(String fromDate) { this.fromDate = fromDate;}

    public void setipAddress(String ipAddress) { this.ipAddress = ipAddress;}

    public void setipCountry(String ipCountry) { this.ipCountry = ipCountry; }

    public void setlanguage(String language) { this.language = language; }

    public void setmodalityCode(String modalityCode) { this.modalityCode = modalityCode; }

    public void settoDate(String toDate) {
        this.toDate = toDate;
    }



    /**
     * The field is spelled tittle while its accessors are gettitle and settitle; surname is read
     * through getsurName, and age has a setter but no getter.
     */
    public class Paxes implements Serializable {
        private int age;
        private String name;
        private String surname;
        private String tittle;
        private String type;

        public String getName(){
            return this.name;
        }

        public String getsurName(){
            return this.surname;
        }

        public String gettitle(){
            return this.tittle;
        }

        public String gettype(){
            return this.type;
        }

        public void setage(int age) {
            this.age = age;
        }

        public void setname(String name) {
            this.name = name;
        }

        public void setsurname(String surname) {
            this.surname = surname;
        }

        public void settitle(String tittle) {
            this.tittle = tittle;
        }

        public void settype(String type) {
            this.type = type;
        }

    }

}
