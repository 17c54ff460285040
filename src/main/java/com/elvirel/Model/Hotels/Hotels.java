/*
 * Holds the hotel search form and implements Serializable, so the whole form can be passed between
 * screens and kept in saved state. Fields missing from the popular-airports JSON stay null; unset
 * coordinates read 0.0.
 */
package com.elvirel.Model.Hotels;

import java.io.Serializable;
import java.util.Date;

/**
 * The hotel search form: the place, the dates and the rooms (passenger, a JSON array of
 * HotelPassenger). It is also read with Gson from the popular airports list, so city and country
 * keep those field names.
 */
public class Hotels implements Serializable {
    /**
     * Only a getter and a setter are shown; nothing here fills this field.
     */
    private String location;
    private String address;
    private String city;
    private String country;
    private String countryCode;
    /**
     * Kept as raw JSON text, so callers convert to and from the room list themselves.
     */
    private String passenger;
    /**
     * Stored as Date objects rather than formatted strings; formatting is left to callers.
     */
    private Date checkInDate;
    private Date checkOutDate;
    /**
     * Primitive doubles, so an unset position cannot be told apart from 0.0.
     */
    private double latitude;
    private double longitude;

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getPassenger() {
        return passenger;
    }

    public void setPassenger(String passenger) {
        this.passenger = passenger;
    }

    public Date getCheckInDate() {
        return checkInDate;
    }

    public void setCheckInDate(Date checkInDate) {
        this.checkInDate = checkInDate;
    }

    public Date getCheckOutDate() {
        return checkOutDate;
    }

    public void setCheckOutDate(Date checkOutDate) {
        this.checkOutDate = checkOutDate;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
