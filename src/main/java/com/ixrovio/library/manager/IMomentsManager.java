/*
 * makeMomentsLayout takes a context and getMomentsLayout hands back a view. fillData takes a user
 * id and answers through an OnDataLoadedListener.
 */
package com.ixrovio.library.manager;

import android.content.Context;
import android.view.View;

import com.ixrovio.library.listener.OnDataLoadedListener;

/**
 * The Moments plug-in's section of a user's posts (routed as "MomentsManagerImp").
 */
public interface IMomentsManager {

    void makeMomentsLayout(Context context);

    View getMomentsLayout();

    void fillData(long userId, OnDataLoadedListener listener);

    void cancelHttpRequest();
}
