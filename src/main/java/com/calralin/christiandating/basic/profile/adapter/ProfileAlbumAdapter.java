/*
 * Extends PhotoAdapter without changing it, so the album shows the profile's photo slots exactly
 * as the shared adapter binds them: a filled slot has a delete button and an empty slot offers to
 * add a photo.
 */
package com.calralin.christiandating.basic.profile.adapter;

import android.content.Context;

import com.ixrovio.dating.basic.profiles.adapter.PhotoAdapter;
import com.ixrovio.library.model.PicturesBean;

import java.util.List;

/**
 * The album's photo slots: the profile's photo slots, shown by the album page in two columns.
 */
public class ProfileAlbumAdapter extends PhotoAdapter {

    /**
     * An object implementing this interface is also a PhotoAdapter.OnItemClickListener, so it can
     * be passed straight to setListener.
     */
    public interface OnItemClickListener extends PhotoAdapter.OnItemClickListener {
    }

    public ProfileAlbumAdapter(Context context, List<PicturesBean.Picture> photoList) {
        super(context, photoList);
    }
}
