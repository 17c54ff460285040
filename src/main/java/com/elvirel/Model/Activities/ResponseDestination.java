/*
 * Holds a list of destination entries, each a destcode and label pair exposed only through
 * getters, with no setters in this class.
 */
package com.elvirel.Model.Activities;

import java.util.List;

public class ResponseDestination {

    private List<Data> data;

    public List<Data> getdata() {
        return data;
    }


    public class Data {

        private String destcode;
        private String label;

        public String getdestcode() {
            return this.destcode;
        }

        public String getlabel() {
            return this.label;
        }

    }
}
