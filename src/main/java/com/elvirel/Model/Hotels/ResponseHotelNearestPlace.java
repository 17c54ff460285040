/*
 * Read with Gson. The snake_case fields address_components, long_name and short_name must match
 * the JSON keys exactly, and the getters expose them in camelCase. Any key missing from the reply
 * leaves its field null, or 0.0 for coordinates.
 */
package com.elvirel.Model.Hotels;

import java.util.List;

/**
 * Places found by a Google web lookup (nearby search or geocoding): each result's name, types,
 * position and address parts.
 */
public class ResponseHotelNearestPlace {
    /**
     * Null when the reply has no results key.
     */
    private List<Result> results;

    public List<Result> getResults() {
        return results;
    }

    public class Result {
        private String name;
        private List<String> types;
        private Geometry geometry;
        /**
         * Named after the JSON key so Gson can fill it.
         */
        private List<AddressComponent> address_components;

        public String getName() {
            return name;
        }

        public List<String> getTypes() {
            return types;
        }

        public Geometry getGeometry() {
            return geometry;
        }

        public List<AddressComponent> getAddressComponents() {
            return address_components;
        }
    }

    public class Geometry {
        /**
         * Only the point position is read from each result's geometry.
         */
        private Location location;

        public Location getLocation() {
            return location;
        }
    }

    public class Location {
        /**
         * Latitude and longitude in degrees, read from the lat and lng keys.
         */
        private double lat;
        private double lng;

        public double getLat() {
            return lat;
        }

        public double getLng() {
            return lng;
        }
    }

    public class AddressComponent {
        /**
         * The full and abbreviated forms of the same address part.
         */
        private String long_name;
        private String short_name;
        private List<String> types;

        public String getLongName() {
            return long_name;
        }

        public String getShortName() {
            return short_name;
        }

        public List<String> getTypes() {
            return types;
        }
    }
}
