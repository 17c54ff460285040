/*
 * Request for adding a frequent-flyer account. Callers fill its account name, expiry fields,
 * program code and login details, first and last name, membership number, tier code, user email,
 * login flag and password, a manual status int and a list of NewMilesInfo through setters; no
 * method in the class reads any of them back. NewMilesInfo is an inner class, so entries for
 * setMilesInfo are made from a request instance, for example request.new NewMilesInfo().
 */
package com.elvirel.Model.Miles;

import java.util.List;

public class RequestMilesAdd{
   private String AccountName;
   private String Exp;
   private String ExpiryDate;
   private String FFPPassword;
   private String FFPProgramCode;
   private String FFPUsername;
   private String FirstName;
   private String LastName;
   /**
    * Stays 0 unless setManualStatus is called, just as UserLogin stays false until setUserLogin is
    * called.
    */
   private int ManualStatus;
   private String MembershipNumber;
   private List<NewMilesInfo> MilesInfo;
   private String TierCode;
   private String UserEmail;
   private boolean UserLogin;
   private String UserPassword;

    public void setAccountName(String AccountName){
        this.AccountName = AccountName;
    }
    public void setExp(String Exp){
        this.Exp = Exp;
    }
    public void setExpiryDate(String ExpiryDate){
        this.ExpiryDate = ExpiryDate;
    }
    public void setFFPPassword(String FFPPassword){
        this.FFPPassword = FFPPassword;
    }
    public void setFFPProgramCode(String FFPProgramCode){
        this.FFPProgramCode = FFPProgramCode;
    }
    public void setFFPUsername(String FFPUsername){
        this.FFPUsername = FFPUsername;
    }
    public void setFirstName(String FirstName){
        this.FirstName = FirstName;
    }
    public void setLastName(String LastName){
        this.LastName = LastName;
    }
    public void setManualStatus(int ManualStatus){
        this.ManualStatus = ManualStatus;
    }
    public void setMembershipNumber(String MembershipNumber){
        this.MembershipNumber = MembershipNumber;
    }
    /**
     * Stores the caller's list reference, not a copy, so later changes to that list show up in
     * this request.
     */
    public void setMilesInfo(List<NewMilesInfo> MilesInfo){
        this.MilesInfo = MilesInfo;
    }
    public void setTierCode(String TierCode){
        this.TierCode = TierCode;
    }
    public void setUserEmail(String UserEmail){
        this.UserEmail = UserEmail;
    }
    public void setUserLogin(boolean UserLogin){
        this.UserLogin = UserLogin;
    }
    public void setUserPassword(String UserPassword){
        this.UserPassword = UserPassword;
    }


    /**
     * Holds an int at and a double val set through setat and setval; with no getters, nothing in
     * this class reads them.
     */
    public class NewMilesInfo
    {
        private int at;
        private double val;

        public void setat(int at){
            this.at = at;
        }
        public void setval(double val){
            this.val = val;
        }

    }
}
