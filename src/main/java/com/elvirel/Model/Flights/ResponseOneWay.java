/*
 * Wraps one-way search results by reusing ResponseFlights' availability and filter types, plus a
 * request id and an integer currency id. Without setters, unset fields stay null or 0.
 */
package com.elvirel.Model.Flights;

public class ResponseOneWay {

    private int CurrencyId;
    private ResponseFlights.AvailabilityObj OneWayAvailabilityResponse;
    private String RequestId;
    private ResponseFlights.FlightsFilter SearchFilter;

    public int getCurrencyId() {
        return CurrencyId;
    }

    public ResponseFlights.AvailabilityObj getOneWayAvailabilityResponse() {
        return OneWayAvailabilityResponse;
    }

    public String getRequestId() {
        return RequestId;
    }

    public ResponseFlights.FlightsFilter getSearchFilter() {
        return SearchFilter;
    }
}
