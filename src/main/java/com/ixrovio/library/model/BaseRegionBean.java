/*
 * BaseRegionBean gives CountryBean, CityBean and StateBean their shared id and name.
 * GlobalCityRepository fills both from its asset, and LocationManager matches places by the name.
 */
package com.ixrovio.library.model;

import java.io.Serializable;

/**
 * A region of any level (country, state or city): its id and its name. An id of -1 stands for
 * "all" of that level.
 */
public abstract class BaseRegionBean implements Serializable {

    private long id;
    private String name;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
