/*
 * Builds the search request for hotel results: dates, place, coordinates, currency, nationality,
 * and per-room occupancy with traveller details. Most fields are write-only; getters exist only
 * for city, hotel codes and coordinates. Occupancy and Travelers are inner classes, so each must
 * be created from an existing RequestHotelResult instance, and both are Serializable along with
 * their enclosing object.
 */
package com.elvirel.Model.Hotels;

import java.io.Serializable;
import java.util.List;

public class RequestHotelResult implements Serializable
{
    
    private String FromDate;
    private String ToDate;
    private String Country;
    private String CountryCode;
    private String City;
    /**
     * Coordinates default to 0.0 when not set, and nothing here tells that apart from a real
     * position.
     */
    private double Latitude;
    private double Longitude;
    private String Currency;
    private String HotelCodes;
    private String Nationality;
    /**
     * Written by setOccupancy; the list reference is stored as passed, not copied.
     */
    private List<Occupancy> Occupancies;
    private boolean IsValidCity;
    private String search_id;

    public String getCity() {
        return City;
    }

    public String getHotelCodes() {
        return HotelCodes;
    }

    public double getLatitude() {
        return Latitude;
    }

    public double getLongitude() {
        return Longitude;
    }

    public void setCity(String city) {
        City = city;
    }

    public void setCountry(String country) {
        Country = country;
    }

    public void setCountryCode(String countryCode) {
        CountryCode = countryCode;
    }

    public void setCurrency(String currency) {
        Currency = currency;
    }

    public void setFromDate(String fromDate) {
        FromDate = fromDate;
    }

    public void setHotelCodes(String hotelCodes) {
        HotelCodes = hotelCodes;
    }

    public void setIsValidCity(boolean isValidCity) {
        IsValidCity = isValidCity;
    }

    public void setLatitude(double latitude) {
        Latitude = latitude;
    }

    public void setLongitude(double longitude) {
        Longitude = longitude;
    }

    public void setNationality(String nationality) {
        Nationality = nationality;
    }
    public void setSearchId(String searchId) { this.search_id = searchId; }
    public void setToDate(String toDate) {
        ToDate = toDate;
    }

    public void setOccupancy(List<Occupancy> occupancy) {
        Occupancies = occupancy;
    }

    public class Occupancy implements Serializable
    {
       private int Rooms;
       private int Adults;
       private int Childrens;
       /**
        * Set through setTravelers; its size is not checked against Adults or Childrens.
        */
       private List<Travelers> PaxDetails;

       public void setAdults(int adults) {
           Adults = adults;
       }

       public void setChildrens(int childs) {
           Childrens = childs;
       }

       public void setRooms(int rooms) {
           Rooms = rooms;
       }

       public void setTravelers(List<Travelers> Travelers) {
           PaxDetails = Travelers;
       }
   }
   
   public class Travelers implements Serializable
   {
       private String PaxType;
       /**
        * Age as an int, paired with a PaxType string; no range is enforced.
        */
       private int PaxAge;

       public void setPaxAge(int paxage) {
           PaxAge = paxage;
       }

       public void setPaxType(String paxtype) {
           PaxType = paxtype;
       }
   }
}
