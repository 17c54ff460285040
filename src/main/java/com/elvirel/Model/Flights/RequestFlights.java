/*
 * Describes a flight search: passenger counts, trip and cabin type, currency, device data, the
 * origin-destination legs, frequent-flyer programs and airline preferences. The outer object is
 * filled through setters. Its nested types are non-static inner classes, so each is created
 * through an existing search, for example search.new FlightsOriginDestination(). None of these
 * types implements Serializable.
 */
package com.elvirel.Model.Flights;

import java.util.List;

public class RequestFlights {

    /**
     * TotalRecords starts at 50 and the passenger counts at 0; DeviceType is an int here, while
     * the email alert's location holds device type as a string.
     */
    private int adults, TotalRecords=50,infants,DeviceType,childs;
    /**
     * hostAccess, fareType and the fields set to empty strings start with fixed values, so a
     * search that never sets them still carries "Y", "N" and "" rather than null; the other
     * strings start as null.
     */
    private String tripType,classType,hostAccess="Y",Currency,fareType="N",segmentType="",DeviceRegId,AppVersion,OriginCountryName="",DestinationCountryName="";
    /**
     * IsRefreshed and loaded both start false.
     */
    private boolean IsRefreshed,loaded = false;
    /**
     * The leg and program lists are stored as passed, not copied, so later edits to the caller's
     * lists show up here.
     */
    private List<FlightsOriginDestination> originDestinations;
    private List<FlightsFPPrograms> FFPPrograms;
    private AirlinePrefsObj AirlinePrefs;
    private AirlineSearchCountDataObj AirlineSearchCountData;

    public void setAdults(int adults) {
        this.adults = adults;
    }

    public void setAirlinePrefs(AirlinePrefsObj airlinePrefs) {
        this.AirlinePrefs = airlinePrefs;
    }

    public void setAirlineSearchCountData(AirlineSearchCountDataObj airlineSearchCountData) {
        this.AirlineSearchCountData = airlineSearchCountData;
    }

    public void setAppVersion(String appVersion) {
        AppVersion = appVersion;
    }

    public void setChilds(int childs) {
        this.childs = childs;
    }

    public void setClassType(String classType) {
        this.classType = classType;
    }

    public void setCurrency(String currency) {
        Currency = currency;
    }

    public void setDeviceRegId(String deviceRegId) {
        DeviceRegId = deviceRegId;
    }

    public void setDeviceType(int deviceType) {
        DeviceType = deviceType;
    }

    public void setFFPPrograms(List<FlightsFPPrograms> FFPPrograms) {
        this.FFPPrograms = FFPPrograms;
    }

    public void setInfants(int infants) {
        this.infants = infants;
    }

    public void setIsRefreshed(boolean isRefreshed) {
        IsRefreshed = isRefreshed;
    }

    public void setOriginDestinations(List<FlightsOriginDestination> originDestinations) {
        this.originDestinations = originDestinations;
    }

    public void setTripType(String tripType) {
        this.tripType = tripType;
    }


    /**
     * travelDate is kept as a string, so it has whatever format the caller supplies; no date
     * parsing happens here.
     */
    public class FlightsOriginDestination {

        private String origin,destination,travelDate;

        public void setdestination(String destination) {
            this.destination = destination;
        }

        public void setorigin(String origin) {
            this.origin = origin;
        }

        public void settravelDate(String travelDate) {
          this.travelDate = travelDate;
        }
    }

    public class FlightsFPPrograms{
        private String ProgramId,ProgramName,TierId,TierName;

        public void setProgramId(String programId) {
            ProgramId = programId;
        }

        public void setProgramName(String programName) {
            ProgramName = programName;
        }

        public void setTierId(String tierId) {
            TierId = tierId;
        }

        public void setTierName(String tierName) {
            TierName = tierName;
        }
    }

    /**
     * ShowMiles, ShowUpgrades and ShowBenefits start true, AllEarnings and ShowNoMiles start
     * false, and both LccPref and FccPref start as "All".
     */
    public class AirlinePrefsObj{
          private boolean AllEarnings,ShowNoMiles;
          private String  FccAirlines,LccAirlines,LccPref="All",FccPref="All";
          private boolean ShowMiles = true,ShowUpgrades = true,ShowBenefits = true;
    }

    /**
     * Four string fields with no setters in this class, so they are null on a new instance.
     */
    public class AirlineSearchCountDataObj{
         private String FSCDOM,FSCINTL,LCCDOM,LCCINTL;
    }

}
