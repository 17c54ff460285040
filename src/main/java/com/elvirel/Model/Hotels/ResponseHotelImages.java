/*
 * Holds a room name and its image path list, exposing getters only, so nothing in the class
 * changes them.
 */
package com.elvirel.Model.Hotels;

import java.io.Serializable;
import java.util.List;

public class ResponseHotelImages implements Serializable
{
    private List<String> ImagePathList;
    private String RoomName;

    public List<String> getImagePathList() {
        return ImagePathList;
    }

    public String getRoomName() {
        return RoomName;
    }
}
