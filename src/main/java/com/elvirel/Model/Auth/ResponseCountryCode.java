/*
 * Read-only holder for a list of country entries, each with three String getters. No code here
 * assigns any field, so getdata and every entry getter return null until the fields are filled
 * from outside these methods.
 */
package com.elvirel.Model.Auth;

import java.util.List;

public class ResponseCountryCode {
    private List<AuthCountryArrayData> data;

    public List<AuthCountryArrayData> getdata() {
        return data;
    }

    public class AuthCountryArrayData {
        private String Country;
        private String CountryCode;
        private String ISOCountryCode;

        public String getCountry() {
            return Country;
        }

        public String getCountryCode() {
            return CountryCode;
        }

        public String getISOCountryCode() {
            return ISOCountryCode;
        }
    }
}
