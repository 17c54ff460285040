/*
 * Holds one airport choice together with the search settings tied to it: adult, child and infant
 * counts, a cabin class name, and outbound and return dates. It is a plain bean whose state
 * changes only through its setters. It implements Serializable, so Java serialization writes all
 * of its fields together.
 */
package com.elvirel.Model.Flights;

import java.io.Serializable;
import java.util.Date;

public class Airports implements Serializable{
    /**
     * The passenger counts start at 0, and their setters store any int as given, negative values
     * included.
     */
    private int adult;
    private String airport;
    private int child;
    private String city;
    private String classname;
    private String country;
    private String iata;
    private int infant;
    private String label;
    /**
     * Both dates start as null; getOnwardDate and setOnwardDate read and write onewaydate, while
     * getReturnDate and setReturnDate use returndate.
     */
    private Date onewaydate;
    private Date returndate;

    public int getAdult() {
        return adult;
    }

    public String getAirport() {
        return airport;
    }

    public int getChild() {
        return child;
    }

    public String getCity() {
        return city;
    }

    public String getClassname() {
        return classname;
    }

    public String getCountry() {
        return country;
    }

    public String getIata() {
        return iata;
    }

    public int getInfant() {
        return infant;
    }

    public String getLabel() {
        return label;
    }

    public Date getOnwardDate() {
        return onewaydate;
    }

    public Date getReturnDate() {
        return returndate;
    }


    public void setAdult(int adult) {
        this.adult = adult;
    }

    public void setAirport(String airport) {
        this.airport = airport;
    }

    public void setChild(int child) {
        this.child = child;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setClassname(String classname) {
        this.classname = classname;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setIata(String iata) {
        this.iata = iata;
    }

    public void setInfant(int infant) {
        this.infant = infant;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * Stores the caller's Date object itself rather than a copy, so changing that object later
     * also changes what getOnwardDate returns.
     */
    public void setOnwardDate(Date onwardDate) {
        this.onewaydate=onwardDate;
    }

    public void setReturnDate(Date returnDate) {
        this.returndate=returnDate;
    }

}
