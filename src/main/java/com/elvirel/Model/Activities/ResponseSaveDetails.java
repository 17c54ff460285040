/*
 * Carries the result of saving details: an int status, a message, a key object typed from the
 * flight model's ResponseBook, and the user's profile. All of these are read through getters.
 */
package com.elvirel.Model.Activities;

import com.elvirel.Model.Auth.ResponseProfile;
import com.elvirel.Model.Flights.ResponseBook;

public class ResponseSaveDetails {


    private int Status;
    private String Message;

    private ResponseBook.PaytmKeys PaytmKeys;
    private ResponseProfile UserDetails;

    /**
     * This explicit no-argument constructor does nothing, so Status starts at 0 and the other
     * fields at null.
     */
    public ResponseSaveDetails(){

    }

    public String getMessage() {
        return Message;
    }

    public ResponseBook.PaytmKeys getPaytmKeys() {
        return PaytmKeys;
    }

    public int getStatus() {
        return Status;
    }

    public ResponseProfile getUserDetails() {
        return UserDetails;
    }

}
