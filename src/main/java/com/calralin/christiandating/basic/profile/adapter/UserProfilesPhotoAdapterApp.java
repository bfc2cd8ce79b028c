/*
 * A ViewPager adapter that shows each picture of a profile as a square page as wide as the screen.
 * Tapping a page opens a PhotoGalleryDialog at that page's position over the same list and profile
 * id. The fragment manager and dismiss listener are read when the tap happens, so
 * setFragmentManager and setOnDismissListener must be called before then. Each page's key object
 * is its inflated view, which is why isViewFromObject compares by identity.
 */
package com.calralin.christiandating.basic.profile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.PagerAdapter;

import com.calralin.christiandating.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ixrovio.library.dialog.PhotoGalleryDialog;
import com.ixrovio.library.model.PicturesBean;
import com.ixrovio.library.utils.ScreenUtils;

import java.util.ArrayList;

public class UserProfilesPhotoAdapterApp
        extends PagerAdapter {

    private FragmentManager fm;
    private PhotoGalleryDialog.OnDismissListener mOnDismissListener;
    private ArrayList<PicturesBean.Picture> photoList;
    private LayoutInflater mLayoutInflater;
    /**
     * One LayoutParams instance is shared by every page; on a 1080-pixel-wide screen each picture
     * is 1080 by 1080.
     */
    private FrameLayout.LayoutParams params;
    private long profileId;

    public void setFragmentManager(FragmentManager fm) {
        this.fm = fm;
    }

    public void setOnDismissListener(PhotoGalleryDialog.OnDismissListener listener) {
        mOnDismissListener = listener;
    }

    public UserProfilesPhotoAdapterApp(Context context, ArrayList<PicturesBean.Picture> list, long profileId) {
        photoList = list;
        this.profileId = profileId;
        mLayoutInflater = LayoutInflater.from(context);

        int width = ScreenUtils.getScreenWidth();
        params = new FrameLayout.LayoutParams(width, width);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // Inflated without a parent and added to the container by hand; the same view is returned
        // as the page's key object.
        View view = mLayoutInflater.inflate(R.layout.item_user_profiles_view_page_photo, null);
        container.addView(view);

        // position must lie within photoList; getCount reports its size to the pager.
        PicturesBean.Picture bean = photoList.get(position);
        SimpleDraweeView simpleDraweeView = view.findViewById(R.id.sdvPicture);
        simpleDraweeView.setLayoutParams(params);
        simpleDraweeView.setImageURI(bean.getPicture());

        simpleDraweeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog receives the whole list and the tapped position, so it opens on the
                // same picture.
                PhotoGalleryDialog dialog = PhotoGalleryDialog.newInstance(position, photoList, profileId);
                dialog.mOnDismissListener = mOnDismissListener;
                dialog.show(fm , "GalleryDialogFragment" );
            }
        });
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        final View view = (View) object;
        container.removeView(view);
    }

    @Override
    public int getCount() {
        // A null list gives zero pages instead of a crash.
        return photoList == null ? 0 : photoList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
