/*
 * Builds a request that adds a trip: booking id, ticket, passenger id and travel type, plus a list
 * of per-leg details held in an inner class. Every member is write-only, so the values can be read
 * only by code that reads private fields directly, such as a reflective serializer.
 */
package com.elvirel.Model.Trips;

import java.util.List;

public class RequestTripAdd {
    public void setBookingId(String BookingId) { this.BookingId = BookingId;}
    public void setTicket(String Ticket) { this.Ticket = Ticket;}
    public void setPassengerId(int PassengerId) { this.PassengerId = PassengerId;}
    public void setTravelType(String TravelType) { this.TravelType = TravelType;}
    /**
     * The caller's list is kept by reference, so later changes to it show up in this request.
     */
    public void setTripDetails(List<AddTripDetails> TripDetails) { this.TripDetails = TripDetails;}
    private String BookingId;
    private String Ticket;
    /**
     * An int, so it is 0 rather than null when never set.
     */
    private int PassengerId;
    private String TravelType;
    private List<AddTripDetails> TripDetails;


    /**
     * A non-static inner class: each entry is created through an existing request, as request.new
     * AddTripDetails(), and keeps a reference to it.
     */
    public class AddTripDetails {
        public void setTravelDate(String TravelDate) { this.TravelDate = TravelDate;}
        public void setSeatNumber(String SeatNumber) { this.SeatNumber = SeatNumber;}
        public void setAirlineName(String AirlineName) { this.AirlineName = AirlineName;}
        public void setFlightNumber(String FlightNumber) { this.FlightNumber = FlightNumber;}
        public void setClassType(String ClassType) { this.ClassType = ClassType;}
        public void setTrainName(String TrainName) { this.TrainName = TrainName;}
        public void setOrigin(String Origin) { this.Origin = Origin;}
        public void setDestination(String Destination) { this.Destination = Destination;}

        private String TravelDate;
        private String SeatNumber;
        private String AirlineName;
        private String FlightNumber;
        private String ClassType;
        private String TrainName;
        private String Origin;
        private String Destination;

    }
}
