/*
 * Models a tree of activity suggestions: a list of Categorylist groups, each with Activities that
 * carry a name, code, Content, and lists of prices and modalities. Content leads to Location, then
 * StartingPoints, then MeetingPoint with its Country and Geolocation, and also to Media, Images
 * and Urls for pictures. Modalities hold their own AmountsFrom list and a Duration. Every nested
 * class is inner and Serializable, so each instance needs an enclosing ResponseSuggestion, and
 * Java serialization of any node also writes that enclosing object.
 */
package com.elvirel.Model.Activities;

import java.io.Serializable;
import java.util.List;

public class ResponseSuggestion implements Serializable {


    public List<Categorylist> getCategorylist() {
        return this.categorylist;
    }

    private List<Categorylist> categorylist;

    /**
     * Groups activities under a headerName; ActivityCode is a separate String on the group itself,
     * not taken from its activities list.
     */
    public class Categorylist implements Serializable {

        private String headerName;
        private List<Activities> activities;
        private String ActivityCode;

        public List<Activities> getActivities() {
            return this.activities;
        }

        public String getHeaderName() {
            return this.headerName;
        }

        public String getActivityCode() {
            return this.ActivityCode;
        }
    }

    /**
     * The amountsFrom list here belongs to the activity as a whole, while each Modalities entry
     * carries its own amountsFrom list.
     */
    public class Activities implements Serializable {

        private String name;
        private String code;
        private Content content;
        private List<AmountsFrom> amountsFrom;
        private List<Modalities> modalities;

        public List<AmountsFrom> getAmountsFrom() {
            return this.amountsFrom;
        }

        public String getCode() {
            return this.code;
        }

        public String getName() {
            return this.name;
        }

        public List<Modalities> getModalities() {
            return this.modalities;
        }

        public Content getContent() {
            return this.content;
        }
    }

    public class Modalities implements Serializable {

        private List<AmountsFrom> amountsFrom;
        private String name;
        private String code;
        private Duration duration;

        public List<AmountsFrom> getAmountsFrom() {
            return this.amountsFrom;
        }

        public String getCode() {
            return this.code;
        }

        public Duration getDuration() {
            return this.duration;
        }

        public String getName() {
            return this.name;
        }
    }

    /**
     * One price band: paxType names the passenger type, ageFrom and ageTo give an int age range
     * stored exactly as received, and convertedAmount is a double.
     */
    public class AmountsFrom implements Serializable {

        private String paxType;
        private double convertedAmount;

        private int ageFrom;
        private int ageTo;

        public int getAgeFrom() {
            return this.ageFrom;
        }

        public int getAgeTo() {
            return this.ageTo;
        }

        public double getConvertedAmount() {
            return this.convertedAmount;
        }

        public String getPaxType() {
            return this.paxType;
        }
    }

    public class Content implements Serializable {

        private String description;
        private Location location;
        private Media media;

        public String getDescription() {
            return this.description;
        }

        public Location getLocation() {
            return this.location;
        }

        public Media getMedia() {
            return this.media;
        }

    }
    /**
     * startingPoints is a list, so the content of one activity can name several meeting points.
     */
    public class Location implements Serializable {

        private List<StartingPoints> startingPoints;

        public List<StartingPoints> getStartingPoints() {
            return this.startingPoints;
        }

    }

    public class Media implements Serializable {

        private List<Images> images;

        public List<Images> getImages() {
            return this.images;
        }

    }

    public class StartingPoints implements Serializable {

        private MeetingPoint meetingPoint;

        public MeetingPoint getMeetingPoint() {
            return this.meetingPoint;
        }
    }

    /**
     * city is a plain String, while country is a Country object with its own code and name.
     */
    public class MeetingPoint implements Serializable {

        private String city;
        private Geolocation geolocation;
        private Country country;

        public String getCity() {
            return this.city;
        }

        public Geolocation getGeolocation() {
            return this.geolocation;
        }

        public Country getCountry() {
            return this.country;
        }

    }

    public class Country implements Serializable {

        private String code;
        private String name;

        public String getCode() {
            return this.code;
        }

        public String getName() {
            return this.name;
        }
    }

    /**
     * Both coordinates read 0.0 when never assigned, which looks the same as a real point at
     * latitude 0 and longitude 0.
     */
    public class Geolocation implements Serializable {

        private double latitude;
        private double longitude;

        public double getLatitude() {
            return this.latitude;
        }

        public double getLongitude() {
            return this.longitude;
        }
    }

    public class Images implements Serializable {

        private List<Urls> urls;

        public List<Urls> getUrls() {
            return this.urls;
        }

    }

    /**
     * Each entry describes one image variant: int height and width plus resource and sizeType
     * Strings. An Images object holds a list of these.
     */
    public class Urls implements Serializable {

        private int height;
        private int width;
        private String resource;
        private String sizeType;

        public int getHeight() {
            return this.height;
        }

        public int getWidth() {
            return this.width;
        }

        public String getResource() {
            return this.resource;
        }

        public String getSizeType() {
            return this.sizeType;
        }
    }

    public class Duration implements Serializable {

        private int value;
        private String metric;

        public String getMetric() {
            return this.metric;
        }

        public int getValue() {
            return this.value;
        }

    }
}
