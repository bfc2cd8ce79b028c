/*
 * Shows a list of photos full screen in a ViewPager on black, starting at a given index.
 * newInstance packs the position, the photo list and a profile id into the arguments. onCreateView
 * reads the list back and builds one image view per page as the pager asks for it. Tapping any
 * photo dismisses the dialog, and onDismiss then tells mOnDismissListener if one has been set.
 */
package com.ixrovio.library.dialog;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ixrovio.library.model.PicturesBean;

import java.util.ArrayList;

/**
 * A user's photos full screen, swiped one by one from the tapped one; a tap closes it.
 */
public class PhotoGalleryDialog extends DialogFragment {

    public interface OnDismissListener {
        void onDismiss();
    }

    /**
     * Set directly by the caller and may stay null, which onDismiss allows for.
     */
    public OnDismissListener mOnDismissListener;

    public static PhotoGalleryDialog newInstance(int position, ArrayList<PicturesBean.Picture> photos, long profileId) {
        Bundle args = new Bundle();
        args.putInt("arg_position", position);
        args.putSerializable("arg_photos", photos);
        args.putLong("arg_profile_id", profileId);
        PhotoGalleryDialog dialog = new PhotoGalleryDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A full-screen black theme with no title bar, so the pager covers the whole screen.
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    @Override
    @SuppressWarnings("unchecked")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final ArrayList<PicturesBean.Picture> photos = (ArrayList<PicturesBean.Picture>) requireArguments().getSerializable("arg_photos");
        ViewPager pager = new ViewPager(requireContext());
        pager.setBackgroundColor(Color.BLACK);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // A missing list gives an empty pager with no pages.
                return photos == null ? 0 : photos.size();
            }

            @Override
            public Object instantiateItem(ViewGroup parent, int position) {
                // Pages are built on demand. The pager keeps only the current page and its
                // neighbours, and hands the rest to destroyItem.
                SimpleDraweeView view = new SimpleDraweeView(parent.getContext());
                // FIT_CENTER scales the whole photo to fit without cropping it.
                view.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
                // Loads the picture from its URL string through Fresco.
                view.setImageURI(photos.get(position).getPicture());
                view.setOnClickListener(v -> dismiss());
                parent.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup parent, int position, Object object) {
                parent.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // The page object is the view itself, so identity decides the match.
                return view == object;
            }
        });
        // Set after the adapter so the index is checked against the adapter's count. For example,
        // position 2 with 5 photos opens on the third photo.
        pager.setCurrentItem(requireArguments().getInt("arg_position"));
        return pager;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (mOnDismissListener != null) mOnDismissListener.onDismiss();
    }
}
