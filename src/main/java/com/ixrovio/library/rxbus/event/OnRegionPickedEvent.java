/*
 * A bus event whose locationBean is a public, reassignable field, so subscribers must check it for
 * null.
 */
package com.ixrovio.library.rxbus.event;

import com.ixrovio.library.model.LocationBean;

/**
 * Posted by the region picker when it closes, with the region as it stands (may be null).
 */
public class OnRegionPickedEvent {

    public LocationBean locationBean;

    public OnRegionPickedEvent(LocationBean locationBean) {
        this.locationBean = locationBean;
    }
}
