/*
 * Holds one bank as a key plus a display name, each stored and returned as given with no checks,
 * and null until its setter runs.
 */
package com.elvirel.Model.Payment;

public class BankList
{
    private String BankKey;

    private String Bankname;

    public String getBankKey()
    {
        return BankKey;
    }

    public String getBankName()
    {
        return Bankname;
    }

    public void setBankKey(String BankKey)
    {
        this.BankKey = BankKey;
    }

    public void setBankName(String Bankname)
    {
        this.Bankname = Bankname;
    }

}
