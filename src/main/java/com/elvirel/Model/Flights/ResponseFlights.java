/*
 * Models a flight search result as a tree of non-static inner classes that are all Serializable.
 * The root holds an availability part and a filter part. Availability leads through itinerary
 * detail lists to bookable items, and each item carries fares, flight segments and miles data. The
 * filter part carries the maps, layover bounds, stop count and miles and price ranges. Apart from
 * detailsObj, whose fields are public, every class exposes only getters, so values are set from
 * outside and unset fields stay null, false or 0. ResponseOneWay and ResponseRoundTrip reuse
 * AvailabilityObj and FlightsFilter as their payload types.
 */
package com.elvirel.Model.Flights;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public class ResponseFlights implements Serializable {

    /**
     * Entry point for the results, and null if absent, so any walk down to items must null-check
     * it first.
     */
    private com.elvirel.Model.Flights.ResponseFlights.AvailabilityObj Availability;
    private com.elvirel.Model.Flights.ResponseFlights.FlightsFilter Filter;

    public AvailabilityObj getAvailability() {
        return Availability;
    }

    public com.elvirel.Model.Flights.ResponseFlights.FlightsFilter getFilter() {
        return Filter;
    }

    /**
     * Shared payload type: ResponseOneWay and ResponseRoundTrip hold instances of it directly, so
     * changing its fields changes all three responses.
     */
    public class AvailabilityObj implements Serializable {

        private com.elvirel.Model.Flights.ResponseFlights.DestAirportsObj DestAirports;
        private List<ItinearyDetailsList> ItinearyDetails;
        /**
         * The single TrackId sits beside a per-airline TrackIdList; nothing here keeps the two
         * consistent.
         */
        private String TrackId;
        private List<TrackIdListObj> TrackIdList;

        public com.elvirel.Model.Flights.ResponseFlights.DestAirportsObj getDestAirports() {
            return DestAirports;
        }

        public List<ItinearyDetailsList> getItinearyDetails() {
            return ItinearyDetails;
        }

        public String getTrackId() {
            return TrackId;
        }

        public List<TrackIdListObj> getTrackIdList() {
            return TrackIdList;
        }
    }

    public class DestAirportsObj implements Serializable {

        private List<AirportsList> Airports;

        public List<AirportsList> getAirports() {
            return Airports;
        }
    }

    /**
     * The getters keep the fields' lowercase form (getcode, getname), unlike most getters in this
     * file, so callers must use these exact names.
     */
    public class AirportsList implements Serializable {

        private String code;
        private String name;

        public String getcode() {
            return code;
        }

        public String getname() {
            return name;
        }
    }

    /**
     * Wraps a list of bookable items; reaching an item takes two lists,
     * getItinearyDetails().get(i).getItems().get(j), and either list may be empty or null.
     */
    public class ItinearyDetailsList implements Serializable {

        private List<FlightsItinearyIntems> Items;

        public List<FlightsItinearyIntems> getItems() {
            return Items;
        }
    }

    /**
     * One bookable option that ties together its fare description, an ordered list of flight
     * segments, miles data and the validating carrier.
     */
    public class FlightsItinearyIntems implements Serializable {

        private double ElvirelPoints;
        private String ApiProvider;
        /**
         * Elapsed times are kept as raw strings; nothing here parses them, so any duration
         * arithmetic must parse and handle malformed text.
         */
        private List<String> ElapsedTime;
        private com.elvirel.Model.Flights.ResponseFlights.FareDescriptionObj FareDescription;
        private List<com.elvirel.Model.Flights.ResponseFlights.FlightDetailsList> FlightDetails;
        private MilesObj Miles;
        private String ValidatingCarrier;

        public double getElvirelPoints() {
            return ElvirelPoints;
        }

        public String getApiProvider() {
            return ApiProvider;
        }

        public List<String> getElapsedTime() {
            return ElapsedTime;
        }

        public FareDescriptionObj getFareDescription() {
            return FareDescription;
        }

        public List<FlightDetailsList> getFlightDetails() {
            return FlightDetails;
        }

        public MilesObj getMiles() {
            return Miles;
        }

        public String getValidatingCarrier() {
            return ValidatingCarrier;
        }
    }

    /**
     * One flight segment; all dates, times, terminals and the duration are unparsed strings, and
     * the only non-string values are the stop flag and the nested baggage and meal objects.
     */
    public class FlightDetailsList implements Serializable {

        private String AirCraftType;
        private String AirEquipType;
        private String AirlineName;
        private String ArrivalDateTime;
        private com.elvirel.Model.Flights.ResponseFlights.BaggageObj Baggage;
        private String CarrierCode;
        private String ClassCode;
        private String CurrencyCode;
        private String DepartureDateTime;
        private String DesTerminal;
        private String Destination;
        private String DestinationAirportCity;
        private String DestinationAirportName;
        private String Duration;
        private String FlightID;
        private String FlightNum;
        /**
         * Read as a boolean, so an absent value and an explicit false both show as false.
         */
        private boolean IsStopAirport;
        private String MajorClassCode;
        private String MarriageGroup;
        private MealCodeObj MealCode;
        private String OrgTerminal;
        private String Origin;
        private String OriginAirportCity;
        private String OriginAirportName;
        private String ValidatingCarrier;

        public String getAirCraftType() {
            return AirCraftType;
        }

        public String getAirEquipType() {
            return AirEquipType;
        }

        public String getAirlineName() {
            return AirlineName;
        }

        public String getArrivalDateTime() {
            return ArrivalDateTime;
        }

        public BaggageObj getBaggage() {
            return Baggage;
        }

        public String getCarrierCode() {
            return CarrierCode;
        }

        public String getClassCode() {
            return ClassCode;
        }

        public String getCurrencyCode() {
            return CurrencyCode;
        }

        public String getDepartureDateTime() {
            return DepartureDateTime;
        }

        public String getDesTerminal() {
            return DesTerminal;
        }

        public String getDestination() {
            return Destination;
        }

        public String getDestinationAirportCity() {
            return DestinationAirportCity;
        }

        public String getDestinationAirportName() {
            return DestinationAirportName;
        }

        public String getDuration() {
            return Duration;
        }

        public String getFlightID() {
            return FlightID;
        }

        public String getFlightNum() {
            return FlightNum;
        }

        public boolean getIsStopAirport() {
            return IsStopAirport;
        }

        public String getMajorClassCode() {
            return MajorClassCode;
        }

        public String getMarriageGroup() {
            return MarriageGroup;
        }

        public MealCodeObj getMealCode() {
            return MealCode;
        }

        public String getOrgTerminal() {
            return OrgTerminal;
        }

        public String getOrigin() {
            return Origin;
        }

        public String getOriginAirportCity() {
            return OriginAirportCity;
        }

        public String getOriginAirportName() {
            return OriginAirportName;
        }

        public String getValidatingCarrier() {
            return ValidatingCarrier;
        }
    }

    /**
     * Pieces and weight are strings, not numbers, so totalling baggage means parsing each value,
     * which fails on empty or non-numeric text.
     */
    public class BaggageObj implements Serializable {

        private String Pieces;
        private String Unit;
        private String Weight;

        public String getPieces() {
            return Pieces;
        }

        public String getUnit() {
            return Unit;
        }

        public String getWeight() {
            return Weight;
        }
    }

    public class MealCodeObj implements Serializable {

        private String MealCode;
        private String MealCodeDescription;

        public String getMealCode() {
            return MealCode;
        }

        public String getMealCodeDescription() {
            return MealCodeDescription;
        }
    }

    /**
     * The commission is a double and the refund flag a boolean, while per-passenger fares live in
     * the PaxFareDetails list below.
     */
    public class FareDescriptionObj implements Serializable {

        private double ElvirelAgentCommissionOnFlight;
        private boolean IsNonRefundable;
        private List<PaxFareDetailsList> PaxFareDetails;

        public double getElvirelAgentCommissionOnFlight() {
            return ElvirelAgentCommissionOnFlight;
        }

        public boolean getIsNonRefundable() {
            return IsNonRefundable;
        }

        public List<PaxFareDetailsList> getPaxFareDetails() {
            return PaxFareDetails;
        }
    }

    public class MilesObj implements Serializable {

        private List<AprgList> Aprg;

        public List<AprgList> getAprg() {
            return Aprg;
        }
    }

    /**
     * The two amounts use different types: BasicAmount is a string, while the gross amount inside
     * OtherInfo is a double. Comparing or summing them needs a parse step.
     */
    public class PaxFareDetailsList implements Serializable {

        private String BasicAmount;
        private OtherInfoObj OtherInfo;

        public String getBasicAmount() {
            return BasicAmount;
        }

        public OtherInfoObj getOtherInfo() {
            return OtherInfo;
        }
    }

    public class OtherInfoObj implements Serializable {

        private double GrossAmount;

        public double getGrossAmount() {
            return GrossAmount;
        }
    }

    /**
     * The Mi list, Prg, benefits and upgrades hang off one entry. Reading benefit names takes
     * getbenefits().getbenefits(), because benefitsObj itself holds a list field also named
     * benefits.
     */
    public class AprgList implements Serializable {

        private List<MiList> Mi;
        private PrgObj Prg;
        private benefitsObj benefits;
        private upgradesObj upgrades;

        public List<MiList> getMi() {
            return Mi;
        }

        public PrgObj getPrg() {
            return Prg;
        }

        public benefitsObj getbenefits() {
            return benefits;
        }

        public upgradesObj getupgrades() {
            return upgrades;
        }
    }

    /**
     * Pairs a string key with a double value; nothing here restricts which keys appear or how
     * often.
     */
    public class MiList implements Serializable {

        private String Atn;
        private double Val;

        public String getAtn() {
            return Atn;
        }

        public double getVal() {
            return Val;
        }
    }

    public class PrgObj implements Serializable {

        private String Pn;

        public String getPn() {
            return Pn;
        }
    }

    public class upgradesObj implements Serializable {

        private List<optionsObj> options;

        public List<optionsObj> getoptions() {
            return options;
        }
    }

    /**
     * Each upgrade option names a target fare type and lists detail entries that each carry a
     * target id and a flag.
     */
    public class optionsObj implements Serializable {

        private List<detailsObj> details;
        private String targetFareTypeName;

        public List<detailsObj> getdetails() {
            return details;
        }

        public String gettargetFareTypeName() {
            return targetFareTypeName;
        }
    }

    /**
     * Unlike the other classes in this file, its fields are public, so code can read or change
     * them directly without the getters.
     */
    public class detailsObj implements Serializable {

        public boolean legLevel;
        public String targetId;

        public boolean getlegLevel() {
            return legLevel;
        }

        public String gettargetId() {
            return targetId;
        }
    }

    public class benefitsObj implements Serializable {

        private List<benefitslistObj> benefits;

        public List<benefitslistObj> getbenefits() {
            return benefits;
        }
    }

    public class benefitslistObj implements Serializable {

        private String codeName;

        public String getcodeName() {
            return codeName;
        }
    }

    /**
     * Associates an airline id with a track id; the list may hold several entries, and nothing
     * here removes duplicates.
     */
    public class TrackIdListObj implements Serializable {

        private String AirlineId;
        private String TrackId;

        public String getAirlineId() {
            return AirlineId;
        }

        public String getTrackId() {
            return TrackId;
        }
    }

    /**
     * Airlines, aircraft types and alliances are concrete HashMaps of string to string, so
     * iteration order is unspecified and any list built from them must sort explicitly if order
     * matters.
     */
    public class FlightsFilter implements Serializable {

        private HashMap<String, String> AircraftType;
        private HashMap<String, String> Airlines;
        private HashMap<String, String> FFAlliance;
        /**
         * Layover bounds are strings, while the miles and price bounds below are ints in
         * MinMaxObj, so range checks must treat the two kinds differently.
         */
        private LayoverTimeObj LayoverTime;
        private int MaxStops;
        private MinMaxObj Miles;
        private MinMaxObj Price;

        public HashMap<String, String> getAircraftType() {
            return AircraftType;
        }

        public HashMap<String, String> getAirlines() {
            return Airlines;
        }

        public HashMap<String, String> getFFAlliance() {
            return FFAlliance;
        }

        public LayoverTimeObj getLayoverTime() {
            return LayoverTime;
        }

        public int getMaxStops() {
            return MaxStops;
        }

        public MinMaxObj getMiles() {
            return Miles;
        }

        public MinMaxObj getPrice() {
            return Price;
        }
    }

    public class LayoverTimeObj implements Serializable {

        private String Max;
        private String Min;

        public String getMax() {
            return Max;
        }

        public String getMin() {
            return Min;
        }
    }

    /**
     * Shared by both the miles and price bounds; nothing enforces Min <= Max, and integer fields
     * cannot hold fractional prices.
     */
    public class MinMaxObj implements Serializable {

        private int Max;
        private int Min;

        public int getMax() {
            return Max;
        }

        public int getMin() {
            return Min;
        }
    }
}
