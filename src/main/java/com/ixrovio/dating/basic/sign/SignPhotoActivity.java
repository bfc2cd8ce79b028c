/*
 * Base of the sign-up's avatar page. It holds the avatar view, its placeholder and the picked
 * photo's path, and leaves the handling of a finished photo upload to subclasses.
 */
package com.ixrovio.dating.basic.sign;

import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ixrovio.library.app.PluginManagerActivity;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.rxbus.event.PhotoUploadSuccessEvent;

/**
 * The sign-up's last page: nickname and an optional avatar (a placeholder until one is picked).
 */
public abstract class SignPhotoActivity extends PluginManagerActivity {

    @BindView
    protected SimpleDraweeView ivAvatar;
    @BindView
    protected View ivPhotoHolder;
    /** The picked avatar's local file. */
    protected String photoImageUrl;

    public abstract void onPhotoUploaded(PhotoUploadSuccessEvent event);
}
