/*
 * Shows the user's album as a two-column grid of at least six slots, padded with empty placeholder
 * pictures. The photo list is loaded from the profile details request. Photos are added through
 * UploadPhotoDialog (upload type 3, square crop) and deleted after a confirmation dialog. Each new
 * upload arrives as a PhotoUploadSuccessEvent on the bus and fills the first empty slot. photoList
 * is shared with the adapter and changed in place, followed by notifyDataSetChanged. onDestroy
 * cancels the load and unregisters from the bus.
 */
package com.calralin.christiandating.basic.profile;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calralin.christiandating.R;
import com.calralin.christiandating.basic.profile.adapter.ProfileAlbumAdapter;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.isseiaoki.simplecropview.CropImageView;
import com.ixrovio.library.app.BaseApp;
import com.ixrovio.library.app.PluginManagerActivity;
import com.ixrovio.library.dialog.CustomAlertDialog;
import com.ixrovio.library.dialog.UploadPhotoDialog;
import com.ixrovio.library.http.OKHttpCallBack;
import com.ixrovio.library.http.RestClient;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.Layout;
import com.ixrovio.library.model.BaseBean;
import com.ixrovio.library.model.PicturesBean;
import com.ixrovio.library.model.ProfileBean;
import com.ixrovio.library.rxbus.BusProvider;
import com.ixrovio.library.rxbus.event.PhotoUploadSuccessEvent;
import com.ixrovio.library.utils.ToastUtils;
import com.ixrovio.library.utils.ViewUtils;
import com.ixrovio.library.widget.DataLoadingLayout;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

/**
 * 个人相册详情
 */
@Layout(layout = "activity_profile_album")
public class AlbumActivity extends PluginManagerActivity implements ProfileAlbumAdapter.OnItemClickListener{

    @BindView
    private RecyclerView mRecyclerView;
    @BindView
    private DataLoadingLayout mDataLoadLayout;

    private ProfileAlbumAdapter adapter;
    /**
     * The adapter holds this same instance, so it must be changed in place and never reassigned.
     */
    private ArrayList<PicturesBean.Picture> photoList = new ArrayList<>();
    /**
     * Kept so onDestroy can cancel a load that is still pending.
     */
    private Call<ProfileBean> getDataCall;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_profile_edit, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.action_save);
        item.getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void initTopBar() {
        setCenterTitle(R.string.label_album);
    }

    @Override
    protected void initUI(Bundle savedInstanceState) {
        GridLayoutManager manager = new GridLayoutManager(mContext, 2);
        mRecyclerView.setLayoutManager(manager);
        adapter = new ProfileAlbumAdapter(mContext, photoList);
        adapter.setListener(this);
        mRecyclerView.setAdapter(adapter);

        // 初始化数据
        initPhotoList(new ArrayList<PicturesBean.Picture>());
        mDataLoadLayout.showLoading();
        //加载数据
        httpGetProfilesDetails();

        // Registered after the adapter exists, because onPhotoUploaded notifies it.
        BusProvider.getInstance().register(this);
    }



    /**
     * Replaces the contents and pads up to six. For example, 4 pictures get 2 placeholders; 8
     * pictures get none, and all 8 are shown.
     */
    private void initPhotoList(List<PicturesBean.Picture> list) {
        photoList.clear();
        if (list != null && !list.isEmpty()) {
            photoList.addAll(list);
        }
        // 用占位图补足6个位置
        for (int i = photoList.size(); i < 6; i++) {
            PicturesBean.Picture picture = new PicturesBean.Picture();
            photoList.add(picture);
        }

        adapter.notifyDataSetChanged();
    }



    // 网络请求拉取数据
    private void httpGetProfilesDetails() {
        // getMyProfile() is dereferenced directly, so a profile must be present when this runs.
        getDataCall = RestClient.getProfilesDetails(BaseApp.getInstance().getMyProfile().getId());

        getDataCall.enqueue(new OKHttpCallBack<ProfileBean>() {
            @Override
            public void onSuccess(Call<ProfileBean> call, ProfileBean resultBean) {
                mDataLoadLayout.showContent();
                // A null result leaves the placeholder slots in place.
                if(resultBean!= null){
                    initPhotoList(resultBean.getPictures());
                }

            }

            @Override
            public void onError(BaseBean resultBean, final Call<ProfileBean> call) {
                mDataLoadLayout.showNetworkError(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Fast repeat taps are ignored. The failed call is cancelled, and the
                        // retry stores a new call in getDataCall.
                        if (ViewUtils.isFastClick())
                            return;
                        if(call!=null){
                            call.cancel();
                        }
                        mDataLoadLayout.showLoading();
                        httpGetProfilesDetails();
                    }
                });
            }
        });
    }

    @Override
    public void onAddPhoto() {
        Bundle bundle = new Bundle();
        // Type 3 matches the filter in onPhotoUploaded, so events from other upload flows are
        // ignored here.
        bundle.putInt("upload_type",3);
        bundle.putSerializable("arg_crop_mode", CropImageView.CropMode.SQUARE);
        UploadPhotoDialog dialog = UploadPhotoDialog.newInstance(bundle);
        dialog.show(getSupportFragmentManager(),"UploadPhotoDialog");
    }

    @Override
    public void onDeletePhoto(final PicturesBean.Picture picture) {
        // A slot freed by a delete has id -1 and is rejected here, so placeholders from deletes
        // show no dialog.
        if(picture!=null && picture.getId()>=0L){
            final CustomAlertDialog confirmDialog = new CustomAlertDialog(mContext);
            confirmDialog.builder().setCanceledOnTouchOutside(true)
                    .setMsg(R.string.delete_photo_dialog_title)
                    .setNegativeButton(R.string.label_cancel, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            confirmDialog.dismiss();
                        }
                    }).setPositiveButton(R.string.label_delete, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    httpDeletePhoto(picture);
                    confirmDialog.dismiss();
                }
            }).show();

        }
    }

    private void httpDeletePhoto(final PicturesBean.Picture picture) {
        Call<BaseBean> deletePictureCall = RestClient.deletePicture(picture.getId());
        deletePictureCall.enqueue(new OKHttpCallBack<BaseBean>() {
            @Override
            public void onSuccess(Call<BaseBean> call, BaseBean baseBean) {
                // The activity may have finished before the response arrives.
                if(mActivity == null || ((PluginManagerActivity) mActivity).isFinished())
                    return;
                // -1 means the picture is no longer in the list, for example after the list was
                // rebuilt.
                int position = photoList.indexOf(picture);
                if(-1!= position){
                    // The slot is turned back into a placeholder instead of being removed, so the
                    // grid keeps its size. The empty picture string lets onPhotoUploaded reuse the
                    // slot.
                    photoList.get(position).setId(-1L);
                    photoList.get(position).setPicture("");
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(BaseBean resultBean) {
                if(resultBean!= null && !TextUtils.isEmpty(resultBean.getErrorMsg())){
                    ToastUtils.textToast(resultBean.getErrorMsg());
                }
            }
        });
    }

    @Subscribe
    public void onPhotoUploaded(PhotoUploadSuccessEvent event) { // 上传成功后把新照片填入第一个空位
        // Only non-empty events from this screen's upload type (3) are handled.
        if(event==null || event.pictures== null || event.pictures.isEmpty() ||event.uploadType != 3 )
            return;

        // Only the first uploaded picture is placed.
        PicturesBean.Picture picture = event.pictures.get(0);
        // If every slot already has a picture, nothing changes, but the adapter is still notified.
        for (PicturesBean.Picture photo : photoList) {
            if (TextUtils.isEmpty(photo.getPicture())) {
                photo.setId(picture.getId());
                photo.setPicture(picture.getPicture());
                break;
            }
        }

        adapter.notifyDataSetChanged();


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops a pending load from calling back into a destroyed activity.
        if(getDataCall!=null){
            getDataCall.cancel();
        }

        if(BusProvider.getInstance().isRegistered(this)){
            BusProvider.getInstance().unregister(this);
        }
    }
}
