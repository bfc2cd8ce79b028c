/*
 * Base of the photo verification page. The held photo's local path lives in photoImageUrl, and
 * btnUploadId is enabled only while that path is set. A PhotoUploadSuccessEvent of type 7 fills
 * the path, and doDeletePhoto clears it and deletes the file. The page is registered on the bus
 * from initUI until onDestroy, so the picker's result reaches it. A successful upload posts the
 * server's verify type and status, removes the local file and closes the page.
 */
package com.ixrovio.dating.basic.profiles;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.isseiaoki.simplecropview.CropImageView;
import com.ixrovio.dating.basic.R;
import com.ixrovio.library.app.PluginManagerActivity;
import com.ixrovio.library.dialog.CustomProgressDialog;
import com.ixrovio.library.dialog.UploadPhotoDialog;
import com.ixrovio.library.http.OKHttpCallBack;
import com.ixrovio.library.http.RestClient;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.OnClick;
import com.ixrovio.library.model.BaseBean;
import com.ixrovio.library.model.VerifyBean;
import com.ixrovio.library.rxbus.BusProvider;
import com.ixrovio.library.rxbus.event.PhotoUploadSuccessEvent;
import com.ixrovio.library.rxbus.event.ProfilesVerifyEvent;
import com.ixrovio.library.utils.AppUtils;
import com.ixrovio.library.utils.ToastUtils;
import com.ixrovio.library.utils.ViewUtils;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Base of the photo verification page: picks and crops one photo (upload type 7, kept as a local
 * file), shows it in ivPhoto, and sends it for review with btnUploadId; the state the server
 * answers is posted as ProfilesVerifyEvent and the page closes.
 */
public abstract class VerifyPhotoActivity extends PluginManagerActivity {

    /** The verification type of a photo verification. */
    private static final int VERIFY_TYPE_PHOTO = 1;

    /**
     * The photo goes as the raw request body, and the verification type goes as a query parameter.
     */
    interface Api {
        @POST("user/verify/upload")
        Call<VerifyBean> uploadVerifyPhoto(@Query("type") int type, @Body RequestBody photo);
    }

    @BindView
    protected SimpleDraweeView ivPhoto;
    /**
     * Shown only while a photo is held; tapping it deletes the photo.
     */
    @BindView
    protected View ivEditLabel;

    /** Local path of the held photo, or empty. */
    protected String photoImageUrl;
    private CustomProgressDialog progressDialog;

    @Override
    protected void initTopBar() {
        setCenterTitle(R.string.label_photo_verify);
    }

    @Override
    protected void initUI(Bundle savedInstanceState) {
        // Upload stays disabled until a photo is held.
        AppUtils.setEnable(findViewById(R.id.btnUploadId), false);
        progressDialog = new CustomProgressDialog(mContext);
        // Registration must come before pickPhoto can be used, or the picker's event would not
        // reach onPhotoUploaded.
        BusProvider.getInstance().register(this);
    }

    protected void pickPhoto() {
        Bundle bundle = new Bundle();
        // Type 7 is the value onPhotoUploaded filters on, so results from other upload screens are
        // ignored here.
        bundle.putInt("upload_type", 7);
        bundle.putSerializable("arg_crop_mode", getCropMode());
        UploadPhotoDialog.newInstance(bundle).show(getSupportFragmentManager(), "UploadPhotoDialog");
    }

    /**
     * Subclasses can override this to crop another shape; the default crop is a square.
     */
    protected CropImageView.CropMode getCropMode() {
        return CropImageView.CropMode.SQUARE;
    }

    @Override
    @OnClick(ids = {"ivPhoto", "ivPhotoHolder"})
    public void onClick(View v) {
        pickPhoto();
    }

    @OnClick(ids = {"ivEditLabel"})
    public void onDeleteClick(View view) {
        doDeletePhoto();
    }

    /** Drops the held photo and its file. */
    protected void doDeletePhoto() {
        if (TextUtils.isEmpty(photoImageUrl)) {
            return;
        }
        // The file is deleted from disk and the result of delete is not checked.
        new File(photoImageUrl).delete();
        photoImageUrl = "";
        ivPhoto.setImageURI("");
        ivEditLabel.setVisibility(View.GONE);
        AppUtils.setEnable(findViewById(R.id.btnUploadId), false);
    }

    @Subscribe
    public void onPhotoUploaded(PhotoUploadSuccessEvent event) {
        // Events from other upload types, and events without a path, leave the held photo
        // unchanged.
        if (event == null || event.uploadType != 7 || TextUtils.isEmpty(event.pictureUrl)) {
            return;
        }
        // The previous photo and its file are dropped first, so choosing a new photo does not
        // leave the old file behind.
        doDeletePhoto();
        photoImageUrl = event.pictureUrl;
        // pictureUrl is treated as a local file path and shown from the file system.
        ivPhoto.setImageURI(Uri.fromFile(new File(photoImageUrl)));
        ivEditLabel.setVisibility(View.VISIBLE);
        AppUtils.setEnable(findViewById(R.id.btnUploadId), true);
    }

    @OnClick(ids = {"btnUploadId"})
    public void onUploadClick(View view) {
        // A fast repeated tap, or a tap with no photo, sends nothing, so a second upload cannot
        // start while one is running.
        if (ViewUtils.isFastClick() || TextUtils.isEmpty(photoImageUrl)) {
            return;
        }
        progressDialog.show();
        // The file is read when the request is sent, so it must still exist at that point; it is
        // deleted only after success.
        RequestBody photo = RequestBody.create(MediaType.parse("image/jpeg"), new File(photoImageUrl));
        RestClient.create(Api.class).uploadVerifyPhoto(VERIFY_TYPE_PHOTO, photo).enqueue(new OKHttpCallBack<VerifyBean>() {
            @Override
            public void onSuccess(Call<VerifyBean> call, VerifyBean bean) {
                progressDialog.dismiss();
                // The server's answer, not a fixed value, decides the verify state that other
                // pages receive.
                BusProvider.getInstance().post(new ProfilesVerifyEvent(bean.getType(), bean.getStatus()));
                // The local file is removed only after the answer arrives.
                doDeletePhoto();
                finish();
            }

            @Override
            public void onError(BaseBean error) {
                // On failure the photo and its file are kept, so the user can tap upload again.
                progressDialog.dismiss();
                // A failure without a message closes the progress dialog and shows nothing.
                if (error != null && !TextUtils.isEmpty(error.getErrorMsg())) {
                    ToastUtils.textToast(error.getErrorMsg());
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        if (BusProvider.getInstance().isRegistered(this)) {
            BusProvider.getInstance().unregister(this);
        }
        super.onDestroy();
    }
}
