/*
 * Holds the guest count for a hotel search, set and read through plain accessors.
 */
package com.elvirel.Model.Hotels;

import java.io.Serializable;
import java.util.List;

public class HotelPassenger implements Serializable
{
    private int Adult;
    private int Child;
    /**
     * Kept separately from Child; no setter checks that the list holds one age per child.
     */
    private List<Integer> ChildAge;

    public int getAdult() {
        return Adult;
    }

    public int getChild() {
        return Child;
    }

    public List<Integer> getChildAge() {
        return ChildAge;
    }

    public void setAdult(int adult) {
        Adult = adult;
    }

    public void setChild(int child) {
        Child = child;
    }

    public void setChildAge(List<Integer> childAge) {
        ChildAge = childAge;
    }
}
