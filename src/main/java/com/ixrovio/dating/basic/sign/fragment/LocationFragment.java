/*
 * Base of the sign-up step for region. When its view is made, it takes the shared registration
 * data and registers on the bus for region picks. If initLocationWithCache asks for it, it also
 * starts a location lookup whose address goes to onGotAddress. Both the bus registration and the
 * loading dialog end with the view in onDestroyView.
 */
package com.ixrovio.dating.basic.sign.fragment;

import android.os.Bundle;
import android.view.View;

import com.ixrovio.library.dialog.CustomProgressDialog;
import com.ixrovio.library.location.LocationManager;
import com.ixrovio.library.location.OnAddressGotListener;
import com.ixrovio.library.model.LocationBean;
import com.ixrovio.library.model.RegisterBean;
import com.ixrovio.library.rxbus.BusProvider;
import com.ixrovio.library.rxbus.event.OnRegionPickedEvent;

/**
 * The sign-up step of email, password and region. Without a region given before, it locates the
 * device and takes its address; the region picker's answer arrives on the bus.
 */
public abstract class LocationFragment extends SignFragment {

    protected RegisterBean registerBean;
    protected LocationBean mLocationBean;
    protected CustomProgressDialog loadingDialog;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        registerBean = RegisterBean.getInstance();
        loadingDialog = new CustomProgressDialog(mContext);
        // The check keeps a recreated view from registering the same fragment on the bus twice.
        if (!BusProvider.getInstance().isRegistered(this)) {
            BusProvider.getInstance().register(this);
        }
        if (initLocationWithCache()) {
            // Only the start, address and failure callbacks act; the GPS-closed and raw-location
            // ones do nothing. The loading dialog opens on start, and this listener closes it only
            // on failure. After an address arrives, onGotAddress or onDestroyView is what closes
            // it.
            LocationManager.getInstance().with(mActivity, new OnAddressGotListener() {
                @Override
                public void onGPSClosed() {
                }

                @Override
                public void onStart() {
                    loadingDialog.show();
                }

                @Override
                public void onLocationGot(LocationBean locationBean) {
                }

                @Override
                public void onAddressGot(LocationBean locationBean) {
                    mLocationBean = locationBean;
                    onGotAddress();
                }

                @Override
                public void onFailed() {
                    loadingDialog.dismiss();
                }
            }, true).get();
        }
    }

    @Override
    public void onDestroyView() {
        if (BusProvider.getInstance().isRegistered(this)) {
            BusProvider.getInstance().unregister(this);
        }
        // The dialog is also dismissed here, so a lookup still running when the view goes away
        // leaves no dialog on screen.
        loadingDialog.dismiss();
        super.onDestroyView();
    }

    /**
     * Shows what was given before.
     *
     * @return whether the device is to be located
     */
    public abstract boolean initLocationWithCache();

    /** Takes mLocationBean as the region. */
    protected abstract void onGotAddress();

    protected abstract void clearLocation();

    public abstract void OnRegionPicked(OnRegionPickedEvent event);
}
