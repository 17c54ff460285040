/*
 * Carries a payment card's holder name, card name, number and expiry as plain strings. It
 * implements Serializable so the object can travel whole, and nothing here validates, masks or
 * formats any value.
 */
package com.elvirel.Model.Payment;

import java.io.Serializable;

public class CardDetails implements Serializable

{
    private String CardHoldername;

    private String Cardname;

    private String Cardnumber;

    /**
     * Month and year are separate strings, so any range or expiry check falls to the caller.
     */
    private String ExpiryMonth;

    private String ExpiryYear;

    public String getCardHoldername()  {return CardHoldername;}
    public String getCardname()  {return Cardname;}
    public String getCardnumber(){return Cardnumber;}
    public String getExpiryMonth() {return ExpiryMonth;}
    public String getExpiryYear() {return ExpiryYear;}
    public void setCardHoldername(String CardHoldername)  { this.CardHoldername = CardHoldername;}
    public void setCardname(String Cardname) { this.Cardname = Cardname;}
    public void setCardnumber(String Cardnumber) { this.Cardnumber = Cardnumber;}
    public void setExpiryMonth(String ExpiryMonth) { this.ExpiryMonth = ExpiryMonth; }
    public void setExpiryYear(String ExpiryYear) { this.ExpiryYear = ExpiryYear; }

}
