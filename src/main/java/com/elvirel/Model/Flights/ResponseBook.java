/*
 * Carries the outcome of a booking call as read-only data: AirlinePnr strings, an itinerary
 * reference, three success flags, an integer status, an error message, login user fields, profile
 * details and a nested group of four key strings. There is no constructor logic and there are no
 * setters, so fields keep Java defaults (null, false, 0) unless filled from outside. Callers
 * should null-check the list, the strings and both nested objects before reading through them.
 */
package com.elvirel.Model.Flights;

import com.elvirel.Model.Auth.ResponseProfile;

import java.io.Serializable;
import java.util.List;

public class ResponseBook implements Serializable {

    private List<String> AirlinePnr;
    private String ErrorMessage;
    private boolean IsLogin;
    private boolean IsOTASuccess;
    private boolean IsPDRSuccess;
    private boolean IsTIRSuccess;
    private String ItineraryRef;
    private String LoginUserEmail;
    private String LoginUserId;
    /**
     * The type is written fully qualified but is the nested PaytmKeys class declared below, not a
     * separate top-level type.
     */
    private com.elvirel.Model.Flights.ResponseBook.PaytmKeys PaytmKeys;
    /**
     * A plain int, with no named constants here, so a caller reads 0 both for an explicit zero and
     * for a status that was never set.
     */
    private int Status;
    private ResponseProfile UserDetails;
    private String UserRoles;

    public List<String> getAirlinePnr() {
        return AirlinePnr;
    }

    public String getErrorMessage() {
        return ErrorMessage;
    }

    public boolean getIsLogin() {
        return IsLogin;
    }

    public boolean getIsOTASuccess() {
        return IsOTASuccess;
    }

    public boolean getIsPDRSuccess() {
        return IsPDRSuccess;
    }

    public boolean getIsTIRSuccess() {
        return IsTIRSuccess;
    }

    public String getItineraryRef() {
        return ItineraryRef;
    }

    public String getLoginUserEmail() {
        return LoginUserEmail;
    }

    public String getLoginUserId() {
        return LoginUserId;
    }

    public com.elvirel.Model.Flights.ResponseBook.PaytmKeys getPaytmKeys() {
        return PaytmKeys;
    }

    public int getStatus() {
        return Status;
    }

    public ResponseProfile getUserDetails() {
        return UserDetails;
    }

    public String getUserRoles() {
        return UserRoles;
    }

    /**
     * A non-static inner class, so an instance can only exist tied to an enclosing ResponseBook,
     * and it is serialized together with that outer object.
     */
    public class PaytmKeys implements Serializable {

        private String CHANNEL_ID;
        private String INDUSTRY_TYPE_ID;
        private String MID;
        private String WEBSITE;

        public String getCHANNEL_ID() {
            return CHANNEL_ID;
        }

        public String getINDUSTRY_TYPE_ID() {
            return INDUSTRY_TYPE_ID;
        }

        public String getMID() {
            return MID;
        }

        public String getWEBSITE() {
            return WEBSITE;
        }
    }
}
