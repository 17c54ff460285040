/*
 * Models the hotel search result: a city, an error message, a search id, the list of HotelsData
 * entries, and a StayFilter with facility names, star ratings and a Price range. Nested types are
 * inner classes, and all are Serializable. HotelFacilityCategory and HotelImages are also used by
 * ResponseHotelDetails. Everything is read-only except each hotel's MapClusterItems, which callers
 * can attach through setMapClusterItems to link a hotel to its point on the map.
 */
package com.elvirel.Model.Hotels;

import java.io.Serializable;
import java.util.List;

public class ResponseHotelResult implements Serializable
{
    private String City;
    private List<HotelsData> hotelData;
    private StayFilter Stayfilter;
    private String ErrorMessage;
    private String search_id;

    public String getCity() {
        return City;
    }

    public String getErrorMessage() {
        return ErrorMessage;
    }

    public List<HotelsData> getHotelData() {
        return hotelData;
    }

    public String getSearchID() {
        return search_id;
    }

    public StayFilter getStayFilter() {
        return Stayfilter;
    }


    /**
     * Min and Max default to 0.0; nothing here checks that Min does not exceed Max.
     */
    public class Price implements Serializable
    {
        private double Min;
        private double Max;

        public double getMax() {
            return Max;
        }

        public double getMin() {
            return Min;
        }
    }
    
    public class StayFilter implements Serializable
    {

        
        private List<String> facilities;
        /**
         * Float values, matching the float starCategory on each hotel.
         */
        private List<Float> starrating;
        private Price Price;
        
        public List<String> getFacilities() {
            return facilities;
        }

        public ResponseHotelResult.Price getPrice() {
            return Price;
        }
        
        public List<Float> getStarRatings() {
            return starrating;
        }
    }


    public class HotelsData implements Serializable{
        private String HotelCode;
        private String fullName;
        private float starCategory;
        private HotelAddress hotelAddresss;
        /**
         * Each Distance entry has a value and a type string, while distanceUnit sits once on the
         * hotel itself.
         */
        private List<Distance> distance;
        /**
         * Minimum price as a double, 0.0 by default; the MapClusterItems price is a separate
         * String passed to that class's constructor.
         */
        private double minprice;
        private List<HotelFacilityCategory> hotelFacilityCategory;
        private List<HotelImages> hotelImages;
        private String distanceUnit;
        /**
         * The only field with a setter. It stays null until setMapClusterItems is called, and the
         * item keeps its own index and marker.
         */
        private MapClusterItems MapClusterItems;

        public List<Distance> getDistance() {
            return distance;
        }

        public String getDistanceUnit()
        {
            return distanceUnit;
        }

        public String getFullName() {
            return fullName;
        }

        public ResponseHotelResult.HotelAddress getHotelAddress() {
            return hotelAddresss;
        }

        public String getHotelCode() {
            return HotelCode;
        }

        public List<ResponseHotelResult.HotelFacilityCategory> getHotelFacilityCategory() {
            return hotelFacilityCategory;
        }

        public List<ResponseHotelResult.HotelImages> getHotelImages() {
            return hotelImages;
        }

        public com.elvirel.Model.Hotels.MapClusterItems getMapClusterItems() {
            return MapClusterItems;
        }

        public double getMinPrice() {
            return minprice;
        }

        public float getStarCategory() {
            return starCategory;
        }

        public  void setMapClusterItems(com.elvirel.Model.Hotels.MapClusterItems mapClusterItems1)
        {
            MapClusterItems = mapClusterItems1;
        }
    }


    public class HotelFacilities implements Serializable{
        private String title;

        public String getTitle() {
            return title;
        }
    }

    public class HotelFacilityCategory implements Serializable{
        /**
         * Each category holds a list of HotelFacilities, each exposing only a title.
         */
        private List<HotelFacilities> hotelFacilities;

        public List<HotelFacilities> getHotelFacilities() {
            return hotelFacilities;
        }
    }

    public class HotelImages implements Serializable{
        /**
         * Image address as a string; nothing here parses or checks it.
         */
        private String url;

        public String getUrl() {
            return url;
        }

        
    }

    public class Distance implements Serializable{
        /**
         * Stored as a double, 0.0 by default.
         */
        private double distance;
        private String type;

        public double getDistance() {
            return distance;
        }

        public String getType() {
            return type;
        }

        
    }

    /**
     * Unlike the HotelAddress in ResponseHotelDetails, this one has no city field.
     */
    public class HotelAddress implements Serializable{
        private double latitude;
        private double longitude;
        private String street;

        public double getLatitude() {
            return latitude;
        }

        public double getLongitude() {
            return longitude;
        }

        public String getStreet() {
            return street;
        }

        
    }
}
