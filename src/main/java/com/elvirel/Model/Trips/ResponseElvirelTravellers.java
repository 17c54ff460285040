/*
 * Reads back a list of travellers with a status, a message, a total record count and a flag for
 * whether the booker is also a traveller. With getters only, the fields can be filled only by code
 * that writes private fields directly, such as a reflective JSON deserializer.
 */
package com.elvirel.Model.Trips;

import java.io.Serializable;
import java.util.List;

public class ResponseElvirelTravellers implements Serializable {

    private String Message;
    private int Status;
    private int TotalRecords;
    private boolean IsBookerTraveler;
    /**
     * Stays null when the response carries no passenger list, so check it before iterating.
     */
    private List<PassengerDetails> PassengerDetails = null;

    public String getMessage() {
        return Message;
    }

    public boolean getIsBookerTraveler() {
        return IsBookerTraveler;
    }

    public int getStatus() {
        return Status;
    }

    /**
     * Taken as sent; nothing here checks it against the size of PassengerDetails.
     */
    public int getTotalRecords() {
        return TotalRecords;
    }
    public List<PassengerDetails> getPassengerDetails() {
        return PassengerDetails;
    }

    /**
     * This is a non-static inner class. Each instance holds a reference to its
     * ResponseElvirelTravellers, and serializing one serializes that outer object too.
     */
    public class PassengerDetails implements Serializable{

        private String Title;
        private String FirstName;
        private String LastName;
        private String ETicketNo;
        private int PassengerId;
        private String PassengerType;
        private String RegisteredUserId;

        public String getTitle() { return Title; }
        public String getFirstName() { return FirstName; }
        public String getLastName() { return LastName; }
        public String getRegisteredUserId() { return RegisteredUserId; }
        public String getETicketNo() { return ETicketNo; }
        public int getPassengerId() { return PassengerId; }
        public String getPassengerType() { return PassengerType; }
    }


}
