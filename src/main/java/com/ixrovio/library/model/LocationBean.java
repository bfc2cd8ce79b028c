/*
 * The bean carries one place. LocationManager fills latitude and longitude first and the country,
 * state and city later from the geocoder. The defaults mean nothing is chosen, so a fresh bean
 * reads -1 ids and empty text.
 */
package com.ixrovio.library.model;

import java.io.Serializable;

/**
 * A picked or located place: country, state and city (an id of -1 means none), the coordinates
 * as text (empty when unknown) and whether "anywhere" was chosen.
 */
public class LocationBean implements Serializable {

    /**
     * Ids and names are set in pairs by LocationManager, so an id left at -1 keeps its name empty.
     */
    private long countryId = -1;
    private String countryName = "";
    private long stateId = -1;
    private String stateName = "";
    private long cityId = -1;
    private String cityName = "";
    /**
     * The coordinates are stored as text, not doubles: LocationManager writes String.valueOf of
     * each coordinate, for example "-33.87".
     */
    private String latitude = "";
    private String longitude = "";
    /**
     * anywhere is false by default, so only an explicit setAnywhere(true) marks the anywhere
     * choice.
     */
    private boolean anywhere;

    public long getCountryId() {
        return countryId;
    }

    public void setCountryId(long countryId) {
        this.countryId = countryId;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public long getStateId() {
        return stateId;
    }

    public void setStateId(long stateId) {
        this.stateId = stateId;
    }

    public String getStateName() {
        return stateName;
    }

    public void setStateName(String stateName) {
        this.stateName = stateName;
    }

    public long getCityId() {
        return cityId;
    }

    public void setCityId(long cityId) {
        this.cityId = cityId;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public boolean isAnywhere() {
        return anywhere;
    }

    public void setAnywhere(boolean anywhere) {
        this.anywhere = anywhere;
    }
}
