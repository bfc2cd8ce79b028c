/*
 * A full-size view that shows a user's avatar, with its layout resource taken at runtime from
 * layoutSwipeUpgrade. RInject must run before inflation so the field holds the resource id, and
 * XInject then binds the views from the inflated layout. initUI fills in the avatar from a
 * profile.
 */
package com.ixrovio.dating.swipe.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ixrovio.library.inject.BindRes;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.RInject;
import com.ixrovio.library.inject.XInject;
import com.ixrovio.library.model.ProfileBean;
import com.ixrovio.library.utils.PhotoLoaderUtils;

public class UpgradeLayout extends FrameLayout {
    @BindRes private int layoutSwipeUpgrade;
    @BindView private SimpleDraweeView ivAvatar;
    @BindView private TextView tvTitle;
    @BindView private TextView tvSubtitle;

    private Context mContext;

    public UpgradeLayout(Context context) {
        this(context, null, -1);
    }

    public UpgradeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public UpgradeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        RInject.getInstance().inject(this);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The layout id here is the one RInject just set, which is why RInject comes first.
        LayoutInflater.from(context).inflate(layoutSwipeUpgrade, this);
        XInject.getInstance().inject(this, this);
    }

    public void initUI(ProfileBean profileBean){
        // When the layout has no avatar view, nothing is loaded. The gender placeholder is set
        // before the main photo is requested at size 300.
        if (ivAvatar != null){
            PhotoLoaderUtils.setPlaceholder(ivAvatar, profileBean.getGender());
            PhotoLoaderUtils.setAvatar(ivAvatar, profileBean.getMainPhoto(), 300, null);
        }
    }
}
