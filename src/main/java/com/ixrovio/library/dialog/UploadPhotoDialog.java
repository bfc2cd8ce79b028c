/*
 * Gets a photo from the camera or gallery, lets the user crop it, then either uploads it or hands
 * back the cropped file. The pick buttons start another activity. onActivityResult loads the
 * bitmap into the CropImageView and swaps the pick panel for the crop panel. Use Photo writes the
 * crop to a JPEG in the cache, then usePhoto either uploads it or posts the path. The arguments
 * must hold "arg_crop_mode" and "upload_type". Results reach other code only through
 * PhotoUploadSuccessEvent on the bus.
 */
package com.ixrovio.library.dialog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import com.isseiaoki.simplecropview.CropImageView;
import com.ixrovio.library.R;
import com.ixrovio.library.http.OKHttpCallBack;
import com.ixrovio.library.http.RestClient;
import com.ixrovio.library.model.BaseBean;
import com.ixrovio.library.model.PicturesBean;
import com.ixrovio.library.rxbus.BusProvider;
import com.ixrovio.library.rxbus.event.PhotoUploadSuccessEvent;
import com.ixrovio.library.utils.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import retrofit2.Call;

/**
 * Takes a photo with the camera or picks one from the gallery, crops it, and by "upload_type"
 * uploads it (1 main photo, 3 album) or keeps the cropped file (6 sign-up avatar, 7
 * verification); then posts PhotoUploadSuccessEvent.
 */
public class UploadPhotoDialog extends DialogFragment {

    /**
     * Request codes that let onActivityResult tell the two sources apart.
     */
    private static final int REQUEST_CAMERA = 1;
    private static final int REQUEST_GALLERY = 2;

    private CropImageView mCropImageView;
    private View lnlPick;
    private View lnlCrop;

    public static UploadPhotoDialog newInstance(Bundle bundle) {
        UploadPhotoDialog dialog = new UploadPhotoDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_upload_photo, container, false);
        mCropImageView = view.findViewById(R.id.mCropImageView);
        // The crop shape comes from the caller, as a CropImageView.CropMode stored in the
        // arguments.
        mCropImageView.setCropMode((CropImageView.CropMode) getArguments().getSerializable("arg_crop_mode"));
        lnlPick = view.findViewById(R.id.lnlPick);
        lnlCrop = view.findViewById(R.id.lnlCrop);
        view.findViewById(R.id.btnCamera).setOnClickListener(v ->
                startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA));
        view.findViewById(R.id.btnGallery).setOnClickListener(v ->
                startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_GALLERY));
        view.findViewById(R.id.btnCancel).setOnClickListener(v -> dismiss());
        view.findViewById(R.id.btnUsePhoto).setOnClickListener(v -> usePhoto());
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or a result with no data leaves the pick panel as it is.
        if (resultCode != Activity.RESULT_OK || data == null) return;
        Bitmap bitmap = null;
        if (requestCode == REQUEST_CAMERA && data.getExtras() != null) {
            // With no output file given, the camera returns only a small bitmap in the "data"
            // extra.
            bitmap = (Bitmap) data.getExtras().get("data");
        } else if (requestCode == REQUEST_GALLERY && data.getData() != null) {
            // The gallery gives a content URI. The stream is closed after decoding, and a read
            // error counts as no image.
            try (InputStream in = requireContext().getContentResolver().openInputStream(data.getData())) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                bitmap = null;
            }
        }
        // A null bitmap, such as from a file BitmapFactory can't decode, stops here and the crop
        // panel stays hidden.
        if (bitmap == null) return;
        mCropImageView.setImageBitmap(bitmap);
        lnlPick.setVisibility(View.GONE);
        lnlCrop.setVisibility(View.VISIBLE);
    }

    private void usePhoto() {
        final int uploadType = getArguments().getInt("upload_type");
        // A new name built from the current time in milliseconds keeps earlier crops from being
        // overwritten.
        File file = new File(requireContext().getCacheDir(), "photo_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The crop is saved as JPEG at quality 90 out of 100.
            mCropImageView.getCroppedBitmap().compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            ToastUtils.textToast(R.string.tips_photo_upload_failed);
            return;
        }
        // Types other than 1 and 3, e.g. 6 or 7, post the local file path at once with a null
        // picture list and send nothing to the server.
        if (uploadType != 1 && uploadType != 3) {
            BusProvider.getInstance().post(new PhotoUploadSuccessEvent(uploadType, file.getAbsolutePath(), null));
            dismiss();
            return;
        }
        RestClient.uploadPicture(uploadType, file).enqueue(new OKHttpCallBack<PicturesBean>() {
            @Override
            public void onSuccess(Call<PicturesBean> call, PicturesBean body) {
                BusProvider.getInstance().post(new PhotoUploadSuccessEvent(uploadType,
                        body.getPictures().get(0).getPicture(), body.getPictures()));
                // The answer may arrive after the page has saved its state, where plain dismiss()
                // would throw.
                dismissAllowingStateLoss();
            }

            @Override
            public void onError(BaseBean bean) {
                // The dialog stays open after a failed upload, so the user can try again.
                ToastUtils.textToast(R.string.tips_photo_upload_failed);
            }
        });
    }
}
