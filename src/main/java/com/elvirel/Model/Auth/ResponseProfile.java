/*
 * Read-only profile response whose getters return user details, roles, wallet entries, a token and
 * a status, with nested classes describing the list elements and the token. No method assigns any
 * field, so until the fields are populated from outside the class every String and list getter
 * returns null, the booleans false and getStatus 0.
 */
package com.elvirel.Model.Auth;

import java.util.List;

public class ResponseProfile {
    private List<String> CardDetails;

    private String Email;

    private String FirstName;

    private boolean IsPasswordSet;

    private boolean IsSubUserExists;

    private String LastName;

    private String Message;

    private String PhoneNumber;

    private List<RolesObj> Roles;

    private String UserId;

    private List<WalletObj> Wallet;

    /**
     * The field shares its name with the nested Token type. Java keeps field and type names apart,
     * so both this declaration and the return type of getToken resolve to the inner class.
     */
    private Token Token;

    private int status;

    public List<String> getCardDetails() {
        return CardDetails;
    }

    public String getEmail() {
        return Email;
    }

    public String getFirstName() {
        return FirstName;
    }

    public boolean getIsPasswordSet() {
        return IsPasswordSet;
    }

    public boolean getIsSubUserExists() {
        return IsSubUserExists;
    }

    public String getLastName() {
        return LastName;
    }

    public String getMessage() {
        return Message;
    }

    public String getPhoneNumber() {
        return PhoneNumber;
    }

    /**
     * Returns the stored list itself rather than a copy, so a caller that changes it also changes
     * this object's roles.
     */
    public List<RolesObj> getRoles() {
        return Roles;
    }

    public int getStatus() {
        return status;
    }

    public String getUserId() {
        return UserId;
    }

    public List<WalletObj> getWallet() {
        return Wallet;
    }

    public Token getToken() {
        return Token;
    }

    /**
     * Inner, non-static classes like this one need an enclosing ResponseProfile before an instance
     * can be created.
     */
    public class EmployeeSizeListObj {
        private String EmployeeSize;
        private int EmployeeSizeId;

        public String getEmployeeSize() {
            return EmployeeSize;
        }

        public int getEmployeeSizeId() {
            return EmployeeSizeId;
        }
    }

    public class EmployeeSizeObj {
        private List<EmployeeSizeListObj> EmployeeSize;

        public List<EmployeeSizeListObj> getEmployeeSize() {
            return EmployeeSize;
        }
    }

    public class RolesObj {
        private String Name;

        public String getName() {
            return Name;
        }
    }

    public class Token {
        private String access_token;
        private String token_type;

        public String getAccessToken() {
            return access_token;
        }

        public String getTokenType() {
            return token_type;
        }
    }

    public class WalletObj {
        private double BalanceAmount;
        private String CurrencyAbbreviation;

        public double getBalanceAmount() {
            return BalanceAmount;
        }

        public String getCurrencyAbbreviation() {
            return CurrencyAbbreviation;
        }
    }
}
