/*
 * Mutable holder for one frequent-flyer program: an extension string, forgot-password and sign-up
 * links, manual and opt status ints, username and password placeholders, and program code and
 * name, each with a plain getter and setter. Its fields match those of
 * ResponseMilesProgram.FrequentProgramArray, apart from the alliance fields and the nested lists,
 * so a listed program can be copied into it one field at a time.
 */
package com.elvirel.Model.Miles;

public class RequestMilesProgram{
    private String Ext;
    private String FFPForgotPasswordLink;
    private String FFPSignUpLink;
    /**
     * Both status ints read 0 until set, which cannot be told apart from a real 0.
     */
    private int ManualStatus;
    private int OptStatus;
    private String PasswordPlaceholder;
    private String ProgramCode;
    private String ProgramName;
    private String UsernamePlaceholder;

    public String getExt(){
        return Ext;
    }
    public String getFFPForgotPasswordLink(){
        return FFPForgotPasswordLink;
    }
    public String getFFPSignUpLink(){
        return FFPSignUpLink;
    }
    public int getManualStatus(){
        return ManualStatus;
    }
    public int getOptStatus(){
        return OptStatus;
    }
    public String getPasswordPlaceholder(){
        return PasswordPlaceholder;
    }
    public String getProgramCode(){
        return ProgramCode;
    }
    public String getProgramName(){
        return ProgramName;
    }
    public String getUsernamePlaceholder(){
        return UsernamePlaceholder;
    }


    /**
     * Each setter stores its argument unchecked, so a null or empty string replaces the previous
     * value.
     */
    public void setExt(String Ext){
        this.Ext = Ext;
    }
    public void setFFPForgotPasswordLink(String FFPForgotPasswordLink){
        this.FFPForgotPasswordLink = FFPForgotPasswordLink;
    }
    public void setFFPSignUpLink(String FFPSignUpLink){
        this.FFPSignUpLink = FFPSignUpLink;
    }
    public void setManualStatus(int ManualStatus){
        this.ManualStatus = ManualStatus;
    }
    public void setOptStatus(int OptStatus){
        this.OptStatus = OptStatus;
    }
    public void setPasswordPlaceholder(String PasswordPlaceholder){
        this.PasswordPlaceholder = PasswordPlaceholder;
    }
    public void setProgramCode(String ProgramCode){
        this.ProgramCode = ProgramCode;
    }
    public void setProgramName(String ProgramName){
        this.ProgramName = ProgramName;
    }
    public void setUsernamePlaceholder(String UsernamePlaceholder){
        this.UsernamePlaceholder = UsernamePlaceholder;
    }
}
