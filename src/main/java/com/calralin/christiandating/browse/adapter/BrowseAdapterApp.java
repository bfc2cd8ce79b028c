/*
 * Binds browse-list profiles into grid cells and routes taps on a cell. onCreateViewHolder
 * inflates the inherited item layout. onBindViewHolder copies one ProfileBean into the holder's
 * views and stores it on the holder. The holder's click handler later reads that stored bean to
 * decide between posting a tab switch and opening the profile page.
 */
package com.calralin.christiandating.browse.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calralin.christiandating.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ixrovio.dating.browse.adapter.BrowseAdapter;
import com.ixrovio.library.app.BaseApp;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.OnClick;
import com.ixrovio.library.model.ProfileBean;
import com.ixrovio.library.rxbus.BusProvider;
import com.ixrovio.library.rxbus.event.TabSwitchEvent;
import com.ixrovio.library.utils.AppUtils;
import com.ixrovio.library.utils.PhotoLoaderUtils;
import com.ixrovio.library.utils.ViewUtils;
import com.ixrovio.library.widget.RecycleBaseViewHolder;

import java.util.List;

public class BrowseAdapterApp extends BrowseAdapter {

    /**
     * Pixel size read once per adapter and passed as both width and height to the avatar loader,
     * so each cell requests a square image.
     */
    private int itemSize = ViewUtils.getDimensionPixelSize(R.dimen.browse_item_size);

    public BrowseAdapterApp(Context context, List<ProfileBean> list) {
        super(context, list);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = mLayoutInflater.inflate(itemBrowse, parent, false);
        return new ItemViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ItemViewHolder itemHolder = (ItemViewHolder) holder;

        // A null entry returns before any view or the holder's bean is set.
        ProfileBean profileBean = profilesList.get(position);
        if (profileBean == null) {
            return;
        }
        // Stored so the click handler acts on the profile last bound to this recycled holder.
        itemHolder.profileBean = profileBean;

        PhotoLoaderUtils.setPlaceholder(itemHolder.ivAvatar, profileBean.getGender());
        PhotoLoaderUtils.setAvatar(itemHolder.ivAvatar, profileBean.getMainPhoto(), itemSize, itemSize);
        // Name and age joined with a bar, e.g. "Ann" and 30 give "Ann | 30".
        itemHolder.tvLabel.setText(profileBean.getUserName() + " | " + profileBean.getAge());
        AppUtils.setGoldIconVisibility(itemHolder.ivGold, profileBean.getGold());
        // Only a verification value of exactly 1 shows the badge; any other value hides it.
        itemHolder.ivVerified.setVisibility(profileBean.getVerification() == 1 ? View.VISIBLE : View.GONE);
        itemHolder.tvRegion.setText(AppUtils.makeSimpleRegion(profileBean));
        // The motto is set to empty text explicitly, because a recycled holder would otherwise
        // keep the previous profile's text.
        if (!TextUtils.isEmpty(profileBean.getReligionIntroduce())) {
            itemHolder.tvLifeMotto.setText(profileBean.getReligionIntroduce());
        } else {
            itemHolder.tvLifeMotto.setText("");
        }
    }

    class ItemViewHolder extends RecycleBaseViewHolder  {

        @BindView
        private SimpleDraweeView ivAvatar;
        @BindView
        private TextView tvLabel;
        @BindView
        private View ivVerified;
        @BindView
        private View ivGold;
        @BindView
        private TextView tvRegion;
        @BindView
        private TextView tvLifeMotto;

        public ProfileBean profileBean;

        public ItemViewHolder(View itemView) {
            super(itemView);
        }

        @OnClick(ids = "lnlRootView")
        public void onClick(View v) {

            // Rapid repeat taps and holders that have not yet been bound to a profile are ignored.
            if (ViewUtils.isFastClick() || profileBean == null) {
                return;
            }
            int id = v.getId();
            if (id == R.id.lnlRootView) {
                // A tap on the signed-in user's own cell posts a tab switch instead of opening a
                // profile page.
                if (BaseApp.getInstance().getMyProfile().getId() == profileBean.getId()) {
                    // Own profile: switch to the "me" tab
                    BusProvider.getInstance().post(new TabSwitchEvent(3));
                } else {
                    AppUtils.toUserProfile(mContext, profileBean);
                }
            }
        }

    }

}
