/*
 * Builds a request for frequent-flyer results on one flight fare: a currency code and fare on the
 * outer object, plus an FfpRequest that holds a Flight and the list of Programs to evaluate. A
 * Flight holds Legs, each with its Segments, and a Price; the values go in through setters and are
 * never read back here. Every nested type is an inner class, so each must be created from a
 * RequestMilesDetails instance, for example details.new Segments().
 */
package com.elvirel.Model.Miles;

import java.util.List;

public class RequestMilesDetails {
    private String currencyCode;
    /**
     * The outer fare is a String while Price.fare is a double; they are set independently and
     * nothing here keeps them in step.
     */
    private String fare;
    private FfpRequest ffpRequest;

    public void setCurrencyCode(String currencyCode){
        this.currencyCode = currencyCode;
    }
    public void setFare(String fare){
        this.fare = fare;
    }
    public void setFfpRequest(FfpRequest ffpRequest){
        this.ffpRequest = ffpRequest;
    }

    public class FfpRequest
    {
        private boolean applyAllPrograms;
        private boolean applySelection;
        private boolean calculateBenefits;
        private boolean calculateEarnings;
        private boolean calculateUpgrades;
        private String clientUserId;
        private Flight flight;
        private List<Programs> programs;

        /**
         * Switches on earnings, upgrades and benefits calculation; applyAllPrograms and
         * applySelection have no setter and so stay false, and clientUserId stays null.
         */
        public FfpRequest(){
            calculateEarnings = true;
            calculateUpgrades = true;
            calculateBenefits = true;
        }

        public void setFlight(Flight flight){
            this.flight = flight;
        }
        public void setPrograms(List<Programs> programs){
            this.programs = programs;
        }
    }

    public class Programs{
        private String programCode;
        private String tierCode;
        /**
         * No setters exist for these two flags, so they always remain false.
         */
        private boolean isSelectedTc;
        private boolean isSelectedPc;

        public void setProgramCode(String programCode){
            this.programCode = programCode;
        }
        public void setTierCode(String tierCode){
            this.tierCode = tierCode;
        }
    }
    public class Flight
    {
        private String flightId;
        private List<Legs> legs;
        private Price price;

        public void setFlightId(String flightId){
            this.flightId = flightId;
        }
        public void setLegs(List<Legs> legs){
            this.legs = legs;
        }
        public void setPrice(Price price){
            this.price = price;
        }
    }

    public class Legs
    {
        /**
         * legId has no setter and stays null; only segments can be assigned.
         */
        private String legId;
        private List<Segments> segments;

        public void setSegments(List<Segments> segments){
            this.segments = segments;
        }
    }

    public class Segments
    {
        /**
         * segmentId and distance have no setters, so they remain null and 0; the other seven
         * fields have setters.
         */
        private String segmentId;
        private String deptCode;
        private String deptDate;
        private String destCode;
        private String fareCode;
        private String flightNumber;
        private String marketingAirlineCode;
        private String operatingAirlineCode;
        private int distance;

        public void setDeptCode(String deptCode){
            this.deptCode = deptCode;
        }
        public void setDeptDate(String deptDate){
            this.deptDate = deptDate;
        }
        public void setDestCode(String destCode){
            this.destCode = destCode;
        }
        public void setFareCode(String fareCode){
            this.fareCode = fareCode;
        }
        public void setFlightNumber(String flightNumber){
            this.flightNumber = flightNumber;
        }
        public void setMarketingAirlineCode(String marketingAirlineCode){
            this.marketingAirlineCode = marketingAirlineCode;
        }
        public void setOperatingAirlineCode(String operatingAirlineCode){
            this.operatingAirlineCode = operatingAirlineCode;
        }
    }

    public class Price
    {
        private String currencyCode;
        /**
         * surcharges and taxes have no setters and stay 0, so only currencyCode, fare and total
         * carry values, and total is not computed from fare.
         */
        private int surcharges;
        private int taxes;
        private double fare;
        private double total;

        public void setCurrencyCode(String currencyCode){
            this.currencyCode = currencyCode;
        }
        public void setFare(double fare){
            this.fare = fare;
        }
        public void setTotal(double total){
            this.total = total;
        }
    }
}
