/*
 * Holds a country code, a currency code and name, a list of timezone strings and a list of top
 * airports, all read-only. Unset lists are null rather than empty.
 */
package com.elvirel.Model.Flights;

import java.util.List;

public class ResponsePopularAirports {

    private String CountryCode;
    private String currency;
    private String currencyName;
    private List<String> timezones;
    private List<Airports> topairports;

    public String getCountryCode() {
        return CountryCode;
    }

    public String getCurrency() {
        return currency;
    }

    /**
     * The getter is spelled getCurrencyname while the field is currencyName, so callers must use
     * this exact method name.
     */
    public String getCurrencyname() {
        return currencyName;
    }

    public List<String> getTimezones() {
        return timezones;
    }

    public List<Airports> getTopairports() {
        return topairports;
    }
}
