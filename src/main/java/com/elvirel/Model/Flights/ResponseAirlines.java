/*
 * Holds an airline's id and name as two strings, each read and written through a plain getter and
 * setter pair with no checks or defaults.
 */
package com.elvirel.Model.Flights;

public class ResponseAirlines {

    private String AirplaneId;
    private String AirplaneName;

    public String getAirplaneId() {
        return AirplaneId;
    }

    public String getAirplaneName() {
        return AirplaneName;
    }

    public void setAirplaneId(String airplaneId) {
        AirplaneId = airplaneId;
    }

    public void setAirplaneName(String airplaneName) {
        AirplaneName = airplaneName;
    }
}
