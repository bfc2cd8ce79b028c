/*
 * A region entry of BaseRegionBean that also records its country's id.
 */
package com.ixrovio.library.model;

/**
 * A state (province, region) of a country.
 */
public class StateBean extends BaseRegionBean {

    private long country_id;

    public void setCountry_id(long country_id) {
        this.country_id = country_id;
    }
}
