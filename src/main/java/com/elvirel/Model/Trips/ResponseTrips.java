/*
 * Models a trips response: an outer status and message wrap a list of trips. Each trip carries its
 * route, booking and seat data, a fare breakdown, a list of item legs and a list of passengers.
 * All four nested types are non-static inner classes, so each instance is tied to an outer
 * response and serializing it also serializes that response. Every member is a getter, so values
 * come only from code that writes private fields directly, such as a reflective deserializer.
 */
package com.elvirel.Model.Trips;

import java.io.Serializable;
import java.util.List;

public class ResponseTrips implements Serializable {

    private String Message;
    private int Status;
    /**
     * Null when the response has no trips; callers must check before iterating.
     */
    private List<TripDetails> TripDetails = null;

    public String getMessage() {
        return Message;
    }

    public int getStatus() {
        return Status;
    }

    public List<TripDetails> getTripDetails() {
        return TripDetails;
    }
    public class TripDetails implements Serializable{

        private String BookingId;
        private String Origin;
        private String Destination;
        private String Airline;
        private String FlightNumber;
        private String BookingDate;
        private String TravelType;
        private String ClassType;
        /**
         * This per-trip Status is a separate field from the outer response's Status and can hold a
         * different value.
         */
        private int Status;
        private String SeatNumber;
        private String TrainName;
        /**
         * The field shares its type's name; in this declaration the first TripFare is read as the
         * type and the second as the field.
         */
        private TripFare TripFare;
        private String Currency;
        /**
         * A count held as an int, while ItemDetails gives people travelling as a String, so
         * convert before comparing them.
         */
        private int TripPassengers;
        /**
         * Both lists stay null, not empty, when absent from the data.
         */
        private List<ItemDetails> ItemDetails = null;
        private List<PassengerDetails> PassengerDetails = null;

        private String SellRequestId;

        public String getBookingId() { return BookingId; }
        public String getSellRequestId() { return SellRequestId; }

        private String TripType;

        public String getOrigin() { return Origin; }
        public String getDestination() { return Destination; }
        public String getAirline() { return Airline; }
        public String getFlightNumber() { return FlightNumber; }
        public String getBookingDate() { return BookingDate; }
        public String getTravelType() { return TravelType; }
        public String getClassType() { return ClassType; }
        public int getStatus() { return Status; }
        public String getSeatNumber() { return SeatNumber; }
        public String getTrainName() { return TrainName; }
        public TripFare getTripFare() { return TripFare; }
        public String getCurrency() { return Currency; }
        public int getTripPassengers() { return TripPassengers; }
        public List<ItemDetails> getItemDetails() { return ItemDetails; }
        public List<PassengerDetails> getPassengerDetails() { return PassengerDetails; }
        public String getTripType() {return TripType; }

    }
    /**
     * Declared beside TripDetails, not inside it, yet reached in this file only through a trip's
     * ItemDetails list.
     */
    public class ItemDetails implements Serializable{

        private String Origin;
        private String OriginCity;
        private String Destination;
        private String DestinationCity;
        private String DepartureDateTime;
        private String ArrivalDateTime;
        private String Duration;
        private String CarrierId;
        private String FlightNumber;
        private String OperatingCarrierId;
        private String ClassCode;
        private String MajorclassCode;
        private String TotalPeopleTravelling;
        private String AirlinePNR;

        public String getOrigin() { return Origin; }
        public String getOriginCity() { return OriginCity; }
        public String getDestination() { return Destination; }
        public String getDestinationCity() { return DestinationCity; }
        public String getDepartureDateTime() { return DepartureDateTime; }
        public String getArrivalDateTime() { return ArrivalDateTime; }
        public String getDuration() { return Duration; }
        public String getCarrierId() { return CarrierId; }
        public String getFlightNumber() { return FlightNumber; }
        public String getOperatingCarrierId() { return OperatingCarrierId; }
        public String getClassCode(){return ClassCode; }
        public String getMajorclassCode(){return MajorclassCode; }
        public String getTotalPeopleTravelling(){return TotalPeopleTravelling; }
        public String getAirlinePNR(){return AirlinePNR; }

    }
    public class TripFare implements Serializable{

        /**
         * Amounts are doubles, so sums can pick up binary rounding error; TotalFare is taken as
         * sent and never checked here against base, tax and fees.
         */
        private double BaseFare;
        private double GatewayFees;
        private double TotalFare;
        private double TotalTax;

        public double getBaseFare() { return BaseFare; }
        public double getGatewayFees() { return GatewayFees; }
        public double getTotalFare() { return TotalFare; }
        public double getTotalTax() { return TotalTax; }
    }
    public class PassengerDetails implements Serializable{

        private String Title;
        private String FirstName;
        private String LastName;
        /**
         * PassengerId is a String here but an int in RequestTripAdd and ResponseElvirelTravellers,
         * so convert it before matching passengers across them.
         */
        private String PassengerId;
        private String PassengerType;

        public String getTitle() { return Title; }
        public String getFirstName() { return FirstName; }
        public String getLastName() { return LastName; }

        public String getPassengerId() { return PassengerId; }

        public String getPassengerType() { return PassengerType; }
    }
}
