package com.ixrovio.library.location;

import com.ixrovio.library.model.LocationBean;

/**
 * Progress and result of one {@link LocationManager#get()}; every call arrives on the main thread.
 */
public interface OnAddressGotListener {

    /** No location provider is switched on; nothing else follows. */
    void onGPSClosed();

    /** Locating has started. */
    void onStart();

    /** The coordinates are known (region ids still -1). */
    void onLocationGot(LocationBean locationBean);

    /** The coordinates' country, state and city are known (only when an address was asked for). */
    void onAddressGot(LocationBean locationBean);

    /** No permission, no fix, or no known address. */
    void onFailed();
}
