/*
 * Collects a failed payment's amount, error message and sell request id as strings; there are
 * setters only, so no code in this class reads the values back.
 */
package com.elvirel.Model.Payment;

public class PaymentFailed
{
    private String Amount;

    private String ErrorMessage;

    private String SellRequestId;

    public void setAmount(String Amount)
    {
        this.Amount = Amount;
    }

    public void setErrorMessage(String ErrorMessage)
    {
        this.ErrorMessage = ErrorMessage;
    }

    public void setSellRequestId(String SellRequestId)
    {
        this.SellRequestId = SellRequestId;
    }

}
