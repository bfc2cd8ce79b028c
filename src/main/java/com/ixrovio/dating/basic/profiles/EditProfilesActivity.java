/*
 * Shows the user's profile for editing: a three-column photo grid sits above a container that
 * switches between a basic-info fragment and a monolog fragment. On startup it fetches the
 * logged-in user's profile, fills the photo slots and passes the same ProfileBean to both
 * fragments. The grid's slots are edited in place. Deleting a photo blanks its slot, and an upload
 * event fills the first slot with an empty picture. The activity registers on the event bus in
 * initUI and unregisters in onDestroy, so uploads are only received in between.
 */
package com.ixrovio.dating.basic.profiles;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hwangjr.rxbus.annotation.Subscribe;
import com.isseiaoki.simplecropview.CropImageView;
import com.ixrovio.dating.basic.R;
import com.ixrovio.dating.basic.profiles.adapter.PhotoAdapter;
import com.ixrovio.dating.basic.profiles.fragment.BasicFragment;
import com.ixrovio.dating.basic.profiles.fragment.MonologFragment;
import com.ixrovio.library.app.BaseApp;
import com.ixrovio.library.app.BaseFragment;
import com.ixrovio.library.app.PluginManagerActivity;
import com.ixrovio.library.dialog.CustomAlertDialog;
import com.ixrovio.library.dialog.UploadPhotoDialog;
import com.ixrovio.library.http.OKHttpCallBack;
import com.ixrovio.library.http.RestClient;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.Layout;
import com.ixrovio.library.inject.OnClick;
import com.ixrovio.library.model.BaseBean;
import com.ixrovio.library.model.PicturesBean;
import com.ixrovio.library.model.ProfileBean;
import com.ixrovio.library.route.RouteM;
import com.ixrovio.library.rxbus.BusProvider;
import com.ixrovio.library.rxbus.event.PhotoUploadSuccessEvent;
import com.ixrovio.library.utils.AnimUtils;
import com.ixrovio.library.utils.ToastUtils;
import com.ixrovio.library.utils.ViewUtils;
import com.ixrovio.library.widget.DataLoadingLayout;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

@Layout(layout = "activity_edit_profiles")
public class EditProfilesActivity extends PluginManagerActivity implements
        PhotoAdapter.OnItemClickListener {
    /**
     * Page ids compared against currentPage in switchPage to choose which fragment fills the
     * container.
     */
    private static final int PAGE_BASIC = 1;
    private static final int PAGE_MONOLOG = 2;

    @BindView
    private DataLoadingLayout mDataLoadLayout;
    @BindView
    private RecyclerView mRecyclerView;
    @BindView
    private View mIndicatorView;
    @BindView
    private TextView tvBasic;
    @BindView
    private TextView tvMonolog;

    /**
     * Passed to PhotoAdapter at creation. This activity clears, refills and edits its entries in
     * place, then calls notifyDataSetChanged.
     */
    private List<PicturesBean.Picture> photoList = new ArrayList<>();
    private PhotoAdapter adapter;
    private BasicFragment mBasicFragment;
    private MonologFragment mMonologFragment;
    /**
     * Starts on the basic page. Tab clicks change it before calling switchPage.
     */
    private int currentPage = PAGE_BASIC;


    @Override
    protected void initTopBar() {
        setCenterTitle(R.string.label_edit_profiles);
    }

    @Override
    protected void initUI(Bundle savedInstanceState) {
        mDataLoadLayout.showContent();
        mRecyclerView.setFocusable(false);
        mRecyclerView.setFocusableInTouchMode(false);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, 3);
        mRecyclerView.setLayoutManager(gridLayoutManager);
        adapter = new PhotoAdapter(mContext, photoList);
        adapter.setListener(this);
        mRecyclerView.setAdapter(adapter);
        // An empty list gives six blank slots, so the grid shows placeholders while the profile
        // request is pending.
        initPhotoList(new ArrayList<PicturesBean.Picture>());
        // Both fragments must exist before switchPage and before the profile callback calls
        // fillData on them.
        mBasicFragment = (BasicFragment) RouteM.get("BasicFragment");
        mMonologFragment = (MonologFragment) RouteM.get("MonologFragment");
        switchPage();
        mDataLoadLayout.showLoading();
        httpGetProfilesDetails();
        // Needed for onPhotoUploaded to receive PhotoUploadSuccessEvent.
        BusProvider.getInstance().register(this);
    }

    // Fills the grid with the given photos and pads it with empty slots up to 6
    private void initPhotoList(List<PicturesBean.Picture> list) {
        photoList.clear();
        if (null != list && !list.isEmpty()) {
            photoList.addAll(list);
        }
        // Pads only up to six. With 4 pictures, i runs 4 and 5 and adds two blanks for a total of
        // 6. With 8 pictures the loop does not run and all 8 are kept.
        for (int i = photoList.size(); i < 6; i++) {
            PicturesBean.Picture bean = new PicturesBean.Picture();
            photoList.add(bean);
        }
        adapter.notifyDataSetChanged();
    }

    private void switchPage() {
        BaseFragment showFragment = null;
        if (currentPage == PAGE_BASIC) {
            showFragment = mBasicFragment;

        } else if (currentPage == PAGE_MONOLOG) {
            showFragment = mMonologFragment;
        }
        // Replaces whatever fragment is in the container. commitAllowingStateLoss lets the swap go
        // through even after the activity state has been saved.
        getSupportFragmentManager().beginTransaction().replace(R.id.mContainerLayout, showFragment)
                .commitAllowingStateLoss();
    }

    //获取个人信息
    private void httpGetProfilesDetails() {
        // Requests the profile for the id of the profile held by BaseApp, which is the current
        // user.
        RestClient.getProfilesDetails(BaseApp.getInstance().getMyProfile().getId()).enqueue(new OKHttpCallBack<ProfileBean>() {
            @Override
            public void onSuccess(Call<ProfileBean> call, ProfileBean info) {
                mDataLoadLayout.showContent();
                // A null body hides the loading view but leaves the placeholder slots and both
                // fragments unfilled.
                if (null != info) {
                    initPhotoList(info.getPictures());
                    mBasicFragment.fillData(info);
                    mMonologFragment.fillData(info);
                }
            }

            @Override
            public void onError(BaseBean response, Call<ProfileBean> retryCall) {
                mDataLoadLayout.showNetworkError(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (ViewUtils.isFastClick()) {
                            return;
                        }
                        // On retry, the old call is cancelled and a fresh request is sent, with
                        // the loading view shown again.
                        if (retryCall != null) {
                            retryCall.cancel();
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
        // Upload type 3 matches the check in onPhotoUploaded, so only uploads started from this
        // screen fill a slot. The cropper is fixed to a square.
        bundle.putInt("upload_type", 3);
        bundle.putSerializable("arg_crop_mode", CropImageView.CropMode.SQUARE);
        UploadPhotoDialog dialog = UploadPhotoDialog.newInstance(bundle);
        dialog.show(getSupportFragmentManager(), "UploadPhotoDialog");
    }

    @Override
    public void onDeletePhoto(final PicturesBean.Picture picture) {
        // Pictures with a negative id are ignored, such as slots already blanked by a delete,
        // which sets the id to -1.
        if (null != picture && picture.getId() >= 0) {
            final CustomAlertDialog confirmDialog = new CustomAlertDialog(mContext);
            confirmDialog.builder().setCanceledOnTouchOutside(true).setMsg(R.string.delete_photo_dialog_title)
                    .setNegativeButton(R.string.label_cancel, v -> confirmDialog.dismiss()).setPositiveButton(R.string.label_delete, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    httpDeletePhoto(picture);// 执行删除操作
                    confirmDialog.dismiss();
                }
            }).show();
        }
    }

    //删除图片
    private void httpDeletePhoto(final PicturesBean.Picture picture) {
        Call<BaseBean> deleteCall = RestClient.deletePicture(picture.getId());
        deleteCall.enqueue(new OKHttpCallBack<BaseBean>() {
            @Override
            public void onSuccess(Call<BaseBean> call, BaseBean response) {
                // The response may arrive after the activity has finished, so the grid is not
                // touched then.
                if (mActivity == null || ((PluginManagerActivity) mActivity).isFinished()) {
                    return;
                }
                // If the picture is no longer in photoList, for example after a refetch replaced
                // the list, indexOf gives -1 and nothing changes.
                int index = photoList.indexOf(picture);
                if (-1 != index) {
                    // The slot is blanked rather than removed, so the grid keeps its size. Its
                    // empty picture makes it the first target for the next upload.
                    photoList.get(index).setId(-1L);
                    photoList.get(index).setPicture("");
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(BaseBean response) {
                // Failures are reported only as a toast, and only when the server sent a non-empty
                // message.
                if (null != response) {
                    if (!TextUtils.isEmpty(response.getErrorMsg())) {
                        ToastUtils.textToast(response.getErrorMsg());
                    }
                }
            }
        });
    }

    @Override
    @OnClick(ids = {"tvBasic", "tvMonolog"})
    public void onClick(View view) {
        // isFastClick drops rapid repeat taps, so the indicator animation and fragment swap are
        // not triggered twice.
        if (ViewUtils.isFastClick()) {
            return;
        }
        int id = view.getId();
        if (id == R.id.tvBasic) {
            AnimUtils.transIndicate(mIndicatorView, 0, 300L);
            currentPage = PAGE_BASIC;
            switchPage();
        } else if (id == R.id.tvMonolog) {
            // The indicator slides by the gap between the two tabs' left edges over 300 ms. The
            // basic tab slides it back to offset 0.
            int distance = tvMonolog.getLeft() - tvBasic.getLeft();
            AnimUtils.transIndicate(mIndicatorView, distance, 300L);
            currentPage = PAGE_MONOLOG;
            switchPage();
        }
    }

    @Subscribe
    public void onPhotoUploaded(PhotoUploadSuccessEvent event) {
        // Events with no pictures, or from another upload type, are dropped.
        if (null == event || null == event.pictures || event.pictures.isEmpty() || event.uploadType != 3) {
            return;
        }

        // Only the first uploaded picture is used. It fills the first slot whose picture is empty.
        // If no slot is empty, nothing is placed, but the adapter is still notified.
        PicturesBean.Picture uploaded = event.pictures.get(0);
        for (PicturesBean.Picture photo : photoList) {
            if (TextUtils.isEmpty(photo.getPicture())) {
                photo.setId(uploaded.getId());
                photo.setPicture(uploaded.getPicture());
                break;
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Exceptions from unregister are caught and printed, so they do not interrupt destruction.
        try {
            BusProvider.getInstance().unregister(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
