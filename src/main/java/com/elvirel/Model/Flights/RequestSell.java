/*
 * Models the flight chosen for booking: route, passenger counts, currency, device and tracking
 * ids, a points value, fare and trip type, flight times and durations, segment miles and the
 * itinerary. The itinerary holds segments, and each segment holds flight items. Miles data holds
 * accrual entries and frequent-flyer alliances. These form a tree that is built bottom-up through
 * setters. All nested types are non-static inner classes, so each must be created through a
 * RequestSell, for example sell.new SellItemsObj(), and keeps a reference to it. Every type is
 * Serializable, so writing any nested object also writes its enclosing RequestSell.
 */
package com.elvirel.Model.Flights;

import java.io.Serializable;
import java.util.List;

public class RequestSell implements Serializable {

        /**
         * The points value is a double starting at 0.0; CurrencyId and DeviceType are ints
         * starting at 0.
         */
        private double ElvirelPoints;
        private int CurrencyId,DeviceType;
        /**
         * The passenger counts and SearchLowPrice are strings here, unlike the int counts in the
         * search request, so two adults are passed as setNoofAdult("2").
         */
        private String ApiProvider,CurrencySymbol,Destination,DestinationCityName,FareType,DeviceRegId,NoofAdult,NoofChild,NoofInfant,Origin,OriginCityName,
                RequestId,SearchLowPrice,SegmentType,TrackId,TripType;
        /**
         * IsMultiAirline, OriginCityName and DestinationCityName have no setter in this class, so
         * they stay false and null on a new instance.
         */
        private boolean IsDiscount,IsMultiAirline;
        /**
         * Both lists are kept as passed, not copied, so entries the caller adds later also appear
         * in this request.
         */
        private List<SellDurationObj> FlightTimeAndDuration;
        private List<SellSegmentMilesObj> SegmentMiles;
        private ItinearyDetailsObj ItinearyDetails;

        public void setElvirelPoints(double elvirelPoints) {
            ElvirelPoints = elvirelPoints;
        }

        public void setApiProvider(String apiProvider) {
            ApiProvider = apiProvider;
        }

        public void setCurrencyId(int currencyId) {
            CurrencyId = currencyId;
        }

        public void setCurrencySymbol(String currencySymbol) {
            CurrencySymbol = currencySymbol;
        }

        public void setDestination(String destination) {
            Destination = destination;
        }

        public void setDeviceRegId(String deviceRegId) {
            DeviceRegId = deviceRegId;
        }

        public void setDeviceType(int deviceType) {
            DeviceType = deviceType;
        }

        public void setFareType(String fareType) {
            FareType = fareType;
        }

        public void setFlightTimeAndDuration(List<SellDurationObj> flightTimeAndDuration) {
            FlightTimeAndDuration = flightTimeAndDuration;
        }

        public void setIsDiscount(boolean isDiscount) {
            IsDiscount = isDiscount;
        }



        /**
         * The itinerary reference is shared, so it can be attached before or after its segments
         * and items are filled in and gives the same result either way.
         */
        public void setItinearyDetails(ItinearyDetailsObj itinearyDetails) {
            ItinearyDetails = itinearyDetails;
        }

        public void setNoofAdult(String noofAdult) {
            NoofAdult = noofAdult;
        }

        public void setNoofChild(String noofChild) {
            NoofChild = noofChild;
        }

        public void setNoofInfant(String noofInfant) {
            NoofInfant = noofInfant;
        }

        public void setOrigin(String origin) {
            Origin = origin;
        }

        public void setRequestId(String requestId) {
            RequestId = requestId;
        }

        public void setSearchLowPrice(String searchLowPrice) {
            SearchLowPrice = searchLowPrice;
        }

        public void setSegmentMiles(List<SellSegmentMilesObj> segmentMiles) {
            SegmentMiles = segmentMiles;
        }

        public void setSegmentType(String segmentType) {
            SegmentType = segmentType;
        }

        public void setTrackId(String trackId) {
            TrackId = trackId;
        }

        public void setTripType(String tripType) {
            TripType = tripType;
        }

    /**
     * One flight item within a segment: carrier, flight number and id, class codes, departure and
     * arrival date-times, origin and destination codes, airport names and terminals, duration,
     * mile and baggage. Every value, date-times and mile included, is a String stored as given
     * with no parsing.
     */
    public class SellItemsObj implements Serializable {
        private String ApiProvider,ArrivalDateTime,AircraftType,Airline,
                CarrierId,CarryOnBaggage,ClassCode,DepartureDateTime,
                DestTerminal,Destination,DestinationAirportName,DestinationCityName,
                Duration,EquipmentType,FlightID,FlightNum,
                MajorClassCode,MarriageGroup,Meal,Mile,
                OperatingCarrierId,OrgTerminal,Origin,OriginAirportName,OriginCityName;
        /**
         * IsStopAirport starts false and changes only through setIsStopAirport.
         */
        private boolean IsStopAirport;

        public void setAircraftType(String aircraftType) {
            AircraftType = aircraftType;
        }

        public void setApiProvider(String apiProvider) {
            ApiProvider = apiProvider;
        }

        public void setArrivalDateTime(String arrivalDateTime) {
            ArrivalDateTime = arrivalDateTime;
        }

        public void setCarrierId(String carrierId) {
            CarrierId = carrierId;
        }

        public void setCarryOnBaggage(String carryOnBaggage) {
            CarryOnBaggage = carryOnBaggage;
        }

        public void setClassCode(String classCode) {
            ClassCode = classCode;
        }

        public void setDepartureDateTime(String departureDateTime) {
            DepartureDateTime = departureDateTime;
        }

        public void setDestTerminal(String destTerminal) {
            DestTerminal = destTerminal;
        }

        public void setDestination(String destination) {
            Destination = destination;
        }

        public void setDestinationAirportName(String destinationAirportName) {
            DestinationAirportName = destinationAirportName;
        }

        public void setDestinationCityName(String destinationCityName) {
            DestinationCityName = destinationCityName;
        }

        public void setDuration(String duration) {
            Duration = duration;
        }

        public void setEquipmentType(String equipmentType) {
            EquipmentType = equipmentType;
        }

        public void setFlightID(String flightID) {
            FlightID = flightID;
        }

        public void setFlightNum(String flightNum) {
            FlightNum = flightNum;
        }

        public void setIsStopAirport(boolean isStopAirport) {
            IsStopAirport = isStopAirport;
        }

        public void setMajorClassCode(String majorClassCode) {
            MajorClassCode = majorClassCode;
        }

        public void setMarriageGroup(String marriageGroup) {
            MarriageGroup = marriageGroup;
        }

        public void setMeal(String meal) {
            Meal = meal;
        }

        public void setMile(String mile) {
            Mile = mile;
        }

        public void setOperatingCarrierId(String operatingCarrierId) {
            OperatingCarrierId = operatingCarrierId;
        }

        public void setOrgTerminal(String orgTerminal) {
            OrgTerminal = orgTerminal;
        }

        public void setOrigin(String origin) {
            Origin = origin;
        }

        public void setOriginAirportName(String originAirportName) {
            OriginAirportName = originAirportName;
        }

        public void setOriginCityName(String originCityName) {
            OriginCityName = originCityName;
        }
    }

    /**
     * Wraps the miles data list; getMilesData returns the stored list itself, so a caller that
     * adds to it changes this object.
     */
    public class SellSegmentMilesObj implements Serializable {
        private List<SellMilesDataObj> MilesData;

        public void setMilesData(List<SellMilesDataObj> MilesData) {
            this.MilesData = MilesData;
        }

        public List<SellMilesDataObj> getMilesData() {
            return MilesData;
        }
    }

    /**
     * One itinerary segment: its flight items, price strings, PNRs, and refund and ticket-issue
     * state. Only item, Price, RefundableStatus, SegmentPnrs and ValidatingCarrier have setters
     * here, so the other fields keep their defaults of null, false or 0 on a new instance.
     */
    public class SellSegmentsObj implements Serializable {
        private List<SellItemsObj> item;
        private String APIPnr,Price,OriginalPrice,RefundableStatus,RefundTime,ValidatingCarrier;
        private List<String>SegmentPnrs;
        private boolean IsIssueTicketExecuted,IsIssueTicketSuccess,IsSegmentBookedByAdmin,IsSegmentRefunded,HasCappingError;
        /**
         * The refund amounts and SegmentId are ints holding whole numbers only, while Price and
         * OriginalPrice are strings.
         */
        private int AgentFeesRefunded,CommissionRefunded,TotalRefundedAmount,SegmentId;

        public void setItem(List<SellItemsObj> item) {
            this.item = item;
        }

        public void setPrice(String price) {
            Price = price;
        }

        public void setRefundableStatus(String refundableStatus) {
            RefundableStatus = refundableStatus;
        }

        public void setSegmentPnrs(List<String> segmentPnrs) {
            SegmentPnrs = segmentPnrs;
        }

        public void setValidatingCarrier(String validatingCarrier) {
            ValidatingCarrier = validatingCarrier;
        }
    }

    /**
     * Times, duration and stop count are all strings, so zero stops is passed as
     * setNoOfStops("0").
     */
    public class SellDurationObj implements Serializable {
        private String ArrivalTime,DepartureTime,Duration,NoOfStops;

        public void setArrivalTime(String arrivalTime) {
            ArrivalTime = arrivalTime;
        }

        public void setDepartureTime(String departureTime) {
            DepartureTime = departureTime;
        }

        public void setDuration(String duration) {
            Duration = duration;
        }

        public void setNoOfStops(String noOfStops) {
            NoOfStops = noOfStops;
        }
    }

    /**
     * Miles data for one program: accrual entries, the alliance list, the program string and a
     * list of airline codes. getFFPAlliance and getFFPProgram return the stored values directly.
     */
    public class SellMilesDataObj implements Serializable{
        private List<SellAcrualTypeObj> AcrualType;
        private List<SellFFPAllianceObj> FFPAlliance;
        private String FFPProgram;
        private List<String>FFProgramAirlineCode;
        public List<SellFFPAllianceObj> getFFPAlliance() {
            return FFPAlliance;
        }
        public String getFFPProgram() {
            return FFPProgram;
        }

        public void setAcrualType(List<SellAcrualTypeObj> acrualType) {
            AcrualType = acrualType;
        }

        public void setFFPAlliance(List<SellFFPAllianceObj> FFPAlliance) {
            this.FFPAlliance = FFPAlliance;
        }

        public void setFFPProgram(String FFPProgram) {
            this.FFPProgram = FFPProgram;
        }

        public void setFFProgramAirlineCode(List<String> FFProgramAirlineCode) {
            this.FFProgramAirlineCode = FFProgramAirlineCode;
        }
    }

    /**
     * ffp and FfpName are distinct fields with their own accessors, getffp and setffp versus
     * getFfpName and setFfpName, so setting one does not change the other.
     */
    public class SellFFPAllianceObj implements Serializable{
       private String AirlineCode,AirlineName,FfpName,ffp;

        public String getAirlineCode() {
            return AirlineCode;
        }

        public String getAirlineName() {
            return AirlineName;
        }
        public String getFfpName() {
            return FfpName;
        }
        public String getffp() {
            return ffp;
        }

        public void setAirlineCode(String airlineCode) {
            AirlineCode = airlineCode;
        }

        public void setAirlineName(String airlineName) {
            AirlineName = airlineName;
        }

        public void setFfpName(String ffpName) {
            FfpName = ffpName;
        }

        public void setffp(String ffp) {
            this.ffp= ffp;
        }
    }

    /**
     * Holds two string fields that start null, each written by its own setter.
     */
    public class SellAcrualTypeObj implements Serializable{
      private String Mi,At;

        public void setAt(String at) {
            At = at;
        }

        public void setMi(String mi) {
            Mi = mi;
        }
    }

    /**
     * The top of the itinerary tree, holding the segment list by reference.
     */
    public class ItinearyDetailsObj implements Serializable{
            private List<SellSegmentsObj> Segments;

            public void setSegments(List<SellSegmentsObj> segments) {
                Segments = segments;
            }
    }

}
