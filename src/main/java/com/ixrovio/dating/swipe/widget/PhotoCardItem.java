/*
 * Binds a profile into an inflated card layout. init stores the context and profile; getView
 * inflates item_swipe_photo_card, injects a ViewHolder and sets the placeholder, photo, name and
 * region. The holder is kept as the view's tag, so the like and pass icons can be reached from the
 * view alone.
 */
package com.ixrovio.dating.swipe.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ixrovio.dating.swipe.R;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.XInject;
import com.ixrovio.library.model.ProfileBean;
import com.ixrovio.library.stackcards.model.BaseCardItem;
import com.ixrovio.library.utils.AppUtils;
import com.ixrovio.library.utils.PhotoLoaderUtils;

/**
 * A user's card in the swipe deck (route "PhotoCardItem"): photo, name and region, with the like
 * and pass icons that fade in while it is swiped.
 */
public class PhotoCardItem extends BaseCardItem {

    private Context context;
    private ProfileBean profileBean;

    /**
     * Must run before getView, which reads both fields; position is not kept.
     */
    public void init(Context context, int position, ProfileBean profileBean) {
        this.context = context;
        this.profileBean = profileBean;
    }

    public ProfileBean getProfileBean() {
        return profileBean;
    }

    @Override
    public View getView(View convertView, ViewGroup parent) {
        if (convertView != null) return convertView;
        View view = LayoutInflater.from(context).inflate(R.layout.item_swipe_photo_card, parent, false);
        ViewHolder holder = new ViewHolder();
        // Fills the holder's @BindView fields from the inflated view before they are used below.
        XInject.getInstance().inject(holder, view);
        view.setTag(holder);
        // The placeholder, chosen by gender, is set before the photo load so it shows while
        // loading.
        PhotoLoaderUtils.setPlaceholder(holder.sdvPhoto, profileBean.getGender());
        PhotoLoaderUtils.setAvatar(holder.sdvPhoto, profileBean.getMainPhoto(), null, null);
        holder.tvTitle.setText(profileBean.getUserName());
        holder.tvSubtitle.setText(AppUtils.makeSimpleRegion(profileBean));
        return view;
    }

    /** The card view's parts, kept as its tag. */
    public static class ViewHolder {
        /**
         * Public, unlike the photo and text fields, so code outside this package can reach them
         * through the tag.
         */
        @BindView
        public View ivLike;
        @BindView
        public View ivDislike;
        @BindView
        SimpleDraweeView sdvPhoto;
        @BindView
        TextView tvTitle;
        @BindView
        TextView tvSubtitle;
    }
}
