/*
 * Response to adding a frequent-flyer account that returns the user's profile: card details,
 * email, first and last name, phone, user id, a sub-user flag, roles and wallet entries typed by
 * ResponseProfile, and the program list typed by ResponseUserMiles.FFPObj. It has getters only.
 */
package com.elvirel.Model.Miles;

import com.elvirel.Model.Auth.ResponseProfile;

import java.util.List;

public class ResponseMilesAdd{
   private List<String> CardDetails;
   private String Email;
   /**
    * Shares the FFPObj element type with ResponseUserMiles, so code written for that list works on
    * this one.
    */
   private List<ResponseUserMiles.FFPObj> FFPResponse;
   private String FirstName;
   private boolean IsSubUserExists;
   private String LastName;
   private String PhoneNumber;
   private List<ResponseProfile.RolesObj> Roles;
   private String UserId;
   private List<ResponseProfile.WalletObj> Wallet;

    public List<String> getCardDetails(){
        return CardDetails;
    }
    public String getEmail(){
        return Email;
    }
    public List<ResponseUserMiles.FFPObj> getFFPResponse(){
        return FFPResponse;
    }
    public String getFirstName(){
        return FirstName;
    }
    /**
     * Reads false whenever the field was never assigned.
     */
    public boolean getIsSubUserExists(){
        return IsSubUserExists;
    }
    public String getLastName(){
        return LastName;
    }
    public String getPhoneNumber(){
        return PhoneNumber;
    }
    public List<ResponseProfile.RolesObj> getRoles(){
        return Roles;
    }
    public String getUserId(){
        return UserId;
    }
    public List<ResponseProfile.WalletObj> getWallet(){
        return Wallet;
    }

}
