/*
 * The class adds the owning state's id, which GlobalCityRepository sets when reading [cities].
 */
package com.ixrovio.library.model;

/**
 * A city of a state.
 */
public class CityBean extends BaseRegionBean {

    private long state_id;

    public void setState_id(long state_id) {
        this.state_id = state_id;
    }
}
