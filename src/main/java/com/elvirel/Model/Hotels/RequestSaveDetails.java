/*
 * Assembles the request that saves a hotel booking: the sell request id, login data, and a
 * BookingEntities object holding the rooms and the lead Holder. Every member is a setter, so
 * nothing in these classes reads values back. BookingEntities and Holder are inner classes,
 * created from an existing RequestSaveDetails. Unlike most models here, none of these three
 * classes implements Serializable.
 */
package com.elvirel.Model.Hotels;

import java.util.List;

public class RequestSaveDetails
{
    private String sellRequestId;
    private String LoginUserEmail;
    private BookingEntities objBookingEntities;
    private String password;
    private boolean IsUserLogin;

    /**
     * Named setUserLogin, not setIsUserLogin as in RequestHotelIssue.
     */
    public void setUserLogin(boolean isUserLogin) {
        IsUserLogin = isUserLogin;
    }

    public void setPassword(String password) {
        this.password = password;
    }
    public void setSellRequestId(String sellcode) {
        this.sellRequestId = sellcode;
    }
    public void setLoginUserEmail(String username) {
        this.LoginUserEmail = username;
    }
    public void setBookingEntities(BookingEntities bookingEntities) {
        this.objBookingEntities = bookingEntities;
    }

    public class BookingEntities
    {

       /**
        * Reuses the Rooms type from ResponseSell; setRooms stores the list reference as passed.
        */
       private List<ResponseSell.Rooms> rooms;
       private Holder holder;

       public void setRooms(List<ResponseSell.Rooms> rooms)
       {
           this.rooms = rooms;
       }
       
       public void setHolder(Holder holder)
       {
           this.holder = holder;
       }
   }
   
   public class Holder 
   {
       private String name;
       private String surname;
       /**
        * An int here, defaulting to 0 when not set, while the search request keeps its country
        * code as a String.
        */
       private int CountryCode;
       private String telephones;
       private String email;
       /**
        * The Gst fields are independent strings; none is required or validated by these setters.
        */
       private String GstCity;
       private String GstCompanyAddress;
       private String GstCompanyName;
       private String GstEmailID;
       private String GstMobileNumber;
       private String GstNo;
       private String GstPincode;
       private String GstState;
       
       public void setName(String name) {
           this.name = name;
       }
       
       public void setSurname(String surname) {
           this.surname = surname;
       }
       
       public void setCountryCode(int code) {
           this.CountryCode = code;
       }
       
       public void setTelephones(String telephones) {
           this.telephones = telephones;
       }
       
       public void setEmail(String email)
       {
           this.email = email;
       }
       
       public void setGstCity(String gstCity) {
           this.GstCity = gstCity;
       }
       
       public void setGstCompanyAddress(String gstCompanyAddress) {
           this.GstCompanyAddress = gstCompanyAddress;
       }
       
       public void setGstCompanyName(String gstCompanyName) {
           this.GstCompanyName = gstCompanyName;
       }
       
       public void setGstEmailID(String gstEmailID) {
           this.GstEmailID = gstEmailID;
       }
       
       public void setGstMobileNumber(String gstMobileNumber) {
           this.GstMobileNumber = gstMobileNumber;
       }
       
       public void setGstNo(String gstNo) {
           this.GstNo = gstNo;
       }
       
       public void setGstPincode(String gstPincode) {
           this.GstPincode = gstPincode;
       }
       
       public void setGstState(String gstState) {
           this.GstState = gstState;
       }
   }
}
