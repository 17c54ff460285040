/*
 * Holds round-trip search results as three availability sets reused from ResponseFlights:
 * combined, one-way and round. It also carries a filter, request and currency ids, and precomputed
 * minimum-price data. TripInitial is read-only. TripMatchFlights is the only type in this file
 * with setters, so it can be filled by calling code rather than only read.
 */
package com.elvirel.Model.Flights;

public class ResponseRoundTrip {

    private ResponseFlights.AvailabilityObj CombineAvailabilityResponse;
    private int CurrencyId;
    /**
     * May be null when absent, so callers must check it before reading any index or price from it.
     */
    private TripInitial InitialMinPriceData;
    private ResponseFlights.AvailabilityObj OneWayAvailabilityResponse;
    private String RequestId;
    private ResponseFlights.AvailabilityObj RoundAvailabilityResponse;
    private ResponseFlights.FlightsFilter SearchFilter;

    public ResponseFlights.AvailabilityObj getCombineAvailabilityResponse() {
        return CombineAvailabilityResponse;
    }

    public int getCurrencyId() {
        return CurrencyId;
    }

    public TripInitial getInitialMinPriceData() {
        return InitialMinPriceData;
    }

    public ResponseFlights.AvailabilityObj getOneWayAvailabilityResponse() {
        return OneWayAvailabilityResponse;
    }

    public String getRequestId() {
        return RequestId;
    }

    public ResponseFlights.AvailabilityObj getRoundAvailabilityResponse() {
        return RoundAvailabilityResponse;
    }

    public ResponseFlights.FlightsFilter getSearchFilter() {
        return SearchFilter;
    }

    /**
     * Stores indexes and prices as ints; nothing here checks the indexes against any list size, so
     * callers must bounds-check before using them as positions, and the prices carry no fractional
     * part.
     */
    public class TripInitial {

        private int CombineOnwardIndex;
        private int CombineReturnIndex;
        private boolean IsDiscountApplicableToMinPrice;
        private int OnwardMinPriceIndex;
        private int ReturnMinPriceIndex;
        /**
         * The discounted and initial totals are independent fields; nothing relates them to the
         * discount flag above.
         */
        private int TotalDiscountedPrice;
        private int TotalInitialPrice;

        public int getCombineOnwardIndex() {
            return CombineOnwardIndex;
        }

        public int getCombineReturnIndex() {
            return CombineReturnIndex;
        }

        public boolean getIsDiscountApplicableToMinPrice() {
            return IsDiscountApplicableToMinPrice;
        }

        public int getOnwardMinPriceIndex() {
            return OnwardMinPriceIndex;
        }

        public int getReturnMinPriceIndex() {
            return ReturnMinPriceIndex;
        }

        public int getTotalDiscountedPrice() {
            return TotalDiscountedPrice;
        }

        public int getTotalInitialPrice() {
            return TotalInitialPrice;
        }
    }

    /**
     * A mutable pair of an index and a double price, whose accessors drop the i prefix of the
     * fields (getFlightIndex reads iFlightIndex). A default instance holds index 0 and price 0.0,
     * which is indistinguishable from a real first entry priced at zero.
     */
    public class TripMatchFlights {

        private int iFlightIndex;
        private double iFlightPrice;

        public int getFlightIndex() {
            return iFlightIndex;
        }

        public double getFlightPrice() {
            return iFlightPrice;
        }

        public void setFlightIndex(int iFlightIndex) {
            this.iFlightIndex = iFlightIndex;
        }

        public void setFlightPrice(double iFlightPrice) {
            this.iFlightPrice = iFlightPrice;
        }
    }
}
