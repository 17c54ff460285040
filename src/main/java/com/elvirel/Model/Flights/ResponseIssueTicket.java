/*
 * Holds the result of a ticket issue call. It has error text and type, flags for total and partial
 * failure, the trip id, user profile details, and a two-level list of segments whose PNR entries
 * each report their own issue success. Every class exposes only getters, so unset fields stay null
 * or false, and callers should check each list level before indexing.
 */
package com.elvirel.Model.Flights;

import com.elvirel.Model.Auth.ResponseProfile;

import java.util.List;

public class ResponseIssueTicket {

    private String ErrorMessages;
    private String ErrorType;
    /**
     * The partial and total failure flags are separate booleans; nothing here prevents both being
     * true or both false.
     */
    private boolean IsPartialBookingFailed;
    private boolean IsTotalBookingFailed;
    private List<SegmentsObj> Segments;
    private String TripId;
    private ResponseProfile UserDetails;

    public String getErrorMessages() {
        return ErrorMessages;
    }

    public String getErrorType() {
        return ErrorType;
    }

    public boolean getIsPartialBookingFailed() {
        return IsPartialBookingFailed;
    }

    public boolean getIsTotalBookingFailed() {
        return IsTotalBookingFailed;
    }

    public List<SegmentsObj> getSegments() {
        return Segments;
    }

    public String getTripId() {
        return TripId;
    }

    public ResponseProfile getUserDetails() {
        return UserDetails;
    }

    /**
     * A non-static inner class and, unlike ResponseBook's nested type, not Serializable.
     */
    public class SegmentsObj {

        private List<SegmentPnrsObj> SegmentPnrs;

        public List<SegmentPnrsObj> getSegmentPnrs() {
            return SegmentPnrs;
        }
    }

    public class SegmentPnrsObj {

        private String AirlinePnr;
        private String Destination;
        /**
         * Per-PNR success, read with the origin and destination to report which leg failed when
         * the partial failure flag is set.
         */
        private boolean IssueTicketSuccess;
        private String Origin;

        public String getAirlinePnr() {
            return AirlinePnr;
        }

        public String getDestination() {
            return Destination;
        }

        public boolean getIssueTicketSuccess() {
            return IssueTicketSuccess;
        }

        public String getOrigin() {
            return Origin;
        }
    }
}
