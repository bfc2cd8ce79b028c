/*
 * Lets the user pick, show and delete a single verification photo in one of two slots, a gesture
 * slot and an ID slot, on top of the base verify-photo screen. A tap on a slot records the slot in
 * type and starts the base pick flow. When an upload-success event of type 7 arrives, the earlier
 * photo is deleted, the chosen slot shows the new local file, the other slot is reset, and the
 * upload button is enabled. Deleting removes the local file, clears photoImageUrl, resets
 * whichever slot is visible and disables the button.
 */
package com.calralin.christiandating.basic.profile;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.calralin.christiandating.R;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.isseiaoki.simplecropview.CropImageView;
import com.ixrovio.dating.basic.profiles.VerifyPhotoActivity;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.Layout;
import com.ixrovio.library.inject.OnClick;
import com.ixrovio.library.rxbus.event.PhotoUploadSuccessEvent;
import com.ixrovio.library.utils.AppUtils;
import com.ixrovio.library.utils.PhotoLoaderUtils;
import com.ixrovio.library.utils.ViewUtils;

import java.io.File;

@Layout(layout = "activity_verify_photo")
public class VerifyPhotoActivityApp extends VerifyPhotoActivity {

    @BindView
    private View tvTips1;

    @BindView
    private View tvTips2;

    @BindView
    private View btnUploadId;

    @BindView
    private View ivEditLabel1;

    @BindView
    private SimpleDraweeView ivGesture;

    /**
     * type is written by onClick and read by onPhotoUploaded to choose the slot that receives the
     * photo; it starts at 0, which matches neither constant, so an event before any tap fills the
     * ID slot.
     */
    private final static int TYPE_GESTURE = 1;
    private final static int TYPE_ID = 2;
    private int type;

    @Override
    @OnClick(ids = {"ivGesture", "ivGestureHolder", "tvTips1", "ivPhoto", "ivPhotoHolder", "tvTips2"})
    public void onClick(View v) {
        // Ignores the tap when ViewUtils.isFastClick() is true, so a burst of taps does not start
        // several picks.
        if (ViewUtils.isFastClick()) {
            return;
        }

        int viewId = v.getId();
        // If the id matches neither group, type keeps its previous value and pickPhoto still runs.
        if (viewId == R.id.ivGesture || viewId == R.id.ivGestureHolder || viewId == R.id.tvTips1) {
            type = TYPE_GESTURE;
        } else if (viewId == R.id.ivPhoto || viewId == R.id.ivPhotoHolder || viewId == R.id.tvTips2) {
            type = TYPE_ID;
        }
        pickPhoto();
    }

    @Override
    protected CropImageView.CropMode getCropMode() {
        // Crops picked photos to a 4:3 frame.
        return CropImageView.CropMode.RATIO_4_3;
    }

    @Override
    @OnClick(ids = {"ivEditLabel", "ivEditLabel1"})
    public void onDeleteClick(View view) {
        if (ViewUtils.isFastClick()) {
            return;
        }

        doDeletePhoto();
    }

    @Override
    protected void doDeletePhoto() {
        // An empty path means there is no photo, so the slots and the upload button are left as
        // they are.
        if (TextUtils.isEmpty(photoImageUrl)) {
            return;
        }

        File file = new File(photoImageUrl);
        if (file.exists()) {
            file.delete();
        }
        // Clearing the path makes a second call return at the empty check instead of touching the
        // file again.
        photoImageUrl = "";

        // Only the slot that shows the photo is reset; type may already name the other slot, tapped
        // for a pick that was then cancelled.
        if (ivGesture.getVisibility() == View.VISIBLE) {
            resetGesture();
        } else if (ivPhoto.getVisibility() == View.VISIBLE) {
            resetPhoto();
        }

        // No photo remains, so the upload button is disabled until the next successful upload.
        AppUtils.setEnable(btnUploadId, false);
    }

    private void resetPhoto() {
        ivPhoto.setImageURI("");
        ivPhoto.setVisibility(View.GONE);
        ivEditLabel1.setVisibility(View.GONE);
        tvTips2.setVisibility(View.VISIBLE);
    }

    private void resetGesture() {
        ivGesture.setImageURI("");
        ivGesture.setVisibility(View.GONE);
        ivEditLabel.setVisibility(View.GONE);
        tvTips1.setVisibility(View.VISIBLE);
    }

    @Override
    @Subscribe
    public void onPhotoUploaded(PhotoUploadSuccessEvent event) {
        // Events without a picture path are ignored.
        if (event == null || TextUtils.isEmpty(event.pictureUrl)) {
            return;
        }

        String pictureUrl = event.pictureUrl;
        // upload type 7: verification photo
        if (event.uploadType == 7) {
            // Runs before photoImageUrl is set to the new path; in the other order the new file
            // would be deleted and the path cleared.
            doDeletePhoto();

            SimpleDraweeView imageView;
            // Only one slot shows a photo at a time, so the slot not chosen by type is reset.
            if (type == TYPE_GESTURE) {
                imageView = ivGesture;
                ivGesture.setVisibility(View.VISIBLE);
                ivEditLabel.setVisibility(View.VISIBLE);
                resetPhoto();
            } else {
                imageView = ivPhoto;
                ivPhoto.setVisibility(View.VISIBLE);
                ivEditLabel1.setVisibility(View.VISIBLE);
                resetGesture();
            }
            photoImageUrl = pictureUrl;

            // photoImageUrl is a local file path, so it is loaded through a file URI; a null
            // controller leaves the view unchanged.
            DraweeController controller = PhotoLoaderUtils
                    .getDraweeController(imageView, Uri.parse("file:///" + photoImageUrl));
            if (controller != null) {
                imageView.setController(controller);
            }

            AppUtils.setEnable(btnUploadId, true);
        }
    }
}
