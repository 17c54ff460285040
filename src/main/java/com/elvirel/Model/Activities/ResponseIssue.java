/*
 * Carries the result of an issue call: a status, a booking id and reference, errors in
 * ResponseAvailability.Errors form, and the user's profile. Every field can only be read, through
 * getters.
 */
package com.elvirel.Model.Activities;

import com.elvirel.Model.Auth.ResponseProfile;

import java.util.List;

public class ResponseIssue {

    private String status;
    private List<ResponseAvailability.Errors> errors;
    private String bookingId;
    private String reference;
    private ResponseProfile UserDetails;

    public String getStatus() {
        return status;
    }

    public String getBookingID() {
        return bookingId;
    }


    public String getReference() {
        return reference;
    }

    public List<ResponseAvailability.Errors> getErrors() {
        return errors;
    }


    public ResponseProfile getUserDetails() {
        return UserDetails;
    }


}
