/*
 * Fills the app's version of the swipe-stack cards: each card gets a gold badge, a "name | age"
 * title, a short region line and a default avatar placeholder. makeItemViewHolder creates
 * ItemViewHolderApp, which adds the gold icon, and filledItemHolder relies on receiving that same
 * holder type back.
 */
package com.calralin.christiandating.swipe.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.calralin.christiandating.R;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ixrovio.dating.swipe.adaper.StackCardAdapter;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.model.ProfileBean;
import com.ixrovio.library.utils.AppUtils;
import com.ixrovio.library.utils.DateUtils;

import java.util.List;

public class StackCardAdapterApp extends StackCardAdapter {

    public StackCardAdapterApp(Context context, List<ProfileBean> profiles) {
        super(context, profiles);
    }

    @Override
    protected ItemViewHolder makeItemViewHolder(View itemView) {
        return new ItemViewHolderApp(itemView);
    }

    @Override
    protected void filledItemHolder(ItemViewHolder holder, ProfileBean profile) {
        // This cast holds only because makeItemViewHolder always creates ItemViewHolderApp.
        ItemViewHolderApp itemViewHolderApp = (ItemViewHolderApp) holder;
        AppUtils.setGoldIconVisibility(itemViewHolderApp.ivGold, profile.getGold());

        // Today's date is formatted as yyyy-MM-dd so it matches the form that getTimeDiff compares
        // against the birthday.
        String dateTime = DateUtils.timeStamp2Date(System.currentTimeMillis() + "", "yyyy-MM-dd");
        int[] timeDiff = DateUtils.getTimeDiff(profile.getBirthday(), dateTime);
        // A stored age above 1 wins; otherwise the first element of the birthday difference is
        // used. For example, a stored age of 0 or 1 falls through to timeDiff[0], while a stored
        // 29 gives the title "<name> | 29".
        int age = (profile.getAge() > 1) ? profile.getAge() : timeDiff[0];
        String userNameAge = profile.getUserName() + " | " + age;
        itemViewHolderApp.tvTitle.setText(userNameAge);

        String region = AppUtils.makeSimpleRegion(profile);
        itemViewHolderApp.tvSubtitle.setText(region);
    }

    @Override
    protected void setPlaceholder(SimpleDraweeView sdvPhoto, String photoUrl) {
        GenericDraweeHierarchy hierarchy = sdvPhoto.getHierarchy();
        // Sets the default avatar as the placeholder, scaled with center crop, and also shows it
        // right away so a recycled card never keeps the previous profile's photo.
        hierarchy.setPlaceholderImage(R.drawable.ic_default_swipe_avatar, ScalingUtils.ScaleType.CENTER_CROP);
        sdvPhoto.setImageResource(R.drawable.ic_default_swipe_avatar);
        sdvPhoto.setHierarchy(hierarchy);
    }

    public class ItemViewHolderApp extends ItemViewHolder {
        @BindView
        public ImageView ivGold;

        public ItemViewHolderApp(View itemView) {
            super(itemView);
        }

    }
}
