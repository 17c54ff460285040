/*
 * Carries the outcome of a booking attempt: booking and sell request ids, two error texts, success
 * and partial or total failure flags, a segment id and a client location. All of it is filled
 * through setters. Neither this class nor its inner LocationObj implements Serializable.
 */
package com.elvirel.Model.Flights;

public class RequestEmailAlert {
    private String BookingId,ErrMessage,ErrorMessage,IpAddress,SellRequestId;
    /**
     * The three flags are independent booleans that all start false; nothing here keeps them
     * mutually exclusive.
     */
    private boolean IsBookingSuccess,IsPartialBookingFailed,IsTotalBookingFailed;
    private int SegmentId;
    private LocationObj Location;

    public void setBookingId(String bookingId) {
        BookingId = bookingId;
    }

    public void setErrMessage(String errMessage) {
        ErrMessage = errMessage;
    }

    public void setErrorMessage(String errorMessage) {
        ErrorMessage = errorMessage;
    }

    public void setIpAddress(String ipAddress) {
        IpAddress = ipAddress;
    }

    public void setIsBookingSuccess(boolean isBookingSuccess) {
        IsBookingSuccess = isBookingSuccess;
    }

    public void setIsPartialBookingFailed(boolean isPartialBookingFailed) {
        IsPartialBookingFailed = isPartialBookingFailed;
    }

    public void setIsTotalBookingFailed(boolean isTotalBookingFailed) {
        IsTotalBookingFailed = isTotalBookingFailed;
    }

    public void setLocation(LocationObj location) {
        Location = location;
    }

    public void setSegmentId(int segmentId) {
        SegmentId = segmentId;
    }

    public void setSellRequestId(String sellRequestId) {
        SellRequestId = sellRequestId;
    }

    /**
     * As a non-static inner class it is created through an alert, for example alert.new
     * LocationObj(); it declares no setters, so every field except the defaults below stays null
     * on a new instance.
     */
    public class LocationObj{
        private String CityName,CountryCode,CountryName,DeviceId,IPAddress,Latitude,Longitude,RegionName,State,TimeZone,TrackingDatetime,ZipCode;
        /**
         * These device defaults are all strings, including "true" and "1", so they stay in text
         * form rather than boolean or int.
         */
        private String BrowserType = "App",DeviceType = "1",IsMobileDevice = "true",OperatingSystem = "Android";
    }
}
