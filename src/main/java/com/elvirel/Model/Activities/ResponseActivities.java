/*
 * Wraps a list of activity entries, each an ActivityCode and ActivityName pair read only through
 * getters; getdata returns null if the list was never assigned.
 */
package com.elvirel.Model.Activities;

import java.util.List;

public class ResponseActivities {

    private List<Data> data;


    public List<Data> getdata() {
        return data;
    }


    public class Data {

        private String ActivityCode;
        private String ActivityName;

        public String getActivityCode() {
            return this.ActivityCode;
        }

        public String getActivityName() {
            return this.ActivityName;
        }
    }
}
