/*
 * Lists bookmarked profiles. Each row shows an avatar, a name and an "age | gender | region" line,
 * and can be swiped open to reveal a delete button. A tap on the row opens the profile. Delete
 * asks for confirmation, then sends an unbookmark request while a progress dialog is shown. On
 * success the row is removed from the shared list in place, the listener is told how many rows
 * remain, and a BookmarkedEvent is posted on the bus. Each row's swipe state is stored on its
 * ProfileBean and reported to one SlideManager that all rows share.
 */
package com.calralin.christiandating.contacts.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calralin.christiandating.R;
import com.calralin.christiandating.http.AppApiClient;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ixrovio.library.dialog.CustomAlertDialog;
import com.ixrovio.library.dialog.CustomProgressDialog;
import com.ixrovio.library.http.OKHttpCallBack;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.OnClick;
import com.ixrovio.library.model.BaseBean;
import com.ixrovio.library.model.ProfileBean;
import com.ixrovio.library.rxbus.BusProvider;
import com.ixrovio.library.rxbus.event.BookmarkedEvent;
import com.ixrovio.library.selector.manager.SelectorManager;
import com.ixrovio.library.slidelayout.SlideLayout;
import com.ixrovio.library.slidelayout.SlideManager;
import com.ixrovio.library.utils.AppUtils;
import com.ixrovio.library.utils.PhotoLoaderUtils;
import com.ixrovio.library.utils.ToastUtils;
import com.ixrovio.library.utils.ViewUtils;
import com.ixrovio.library.widget.RecycleBaseViewHolder;

import java.util.List;

import retrofit2.Call;

public class BookmarkAdapter extends RecyclerView.Adapter {

    protected Context mContext;
    protected LayoutInflater mLayoutInflater;
    /**
     * The caller's list object is kept and changed in place, so a successful delete also shrinks
     * the list the caller holds.
     */
    protected List<ProfileBean> dataList;
    /**
     * The listener is optional; when it is null, delete results are simply not reported.
     */
    protected OnItemOperateListener mListener;
    /**
     * A single progress dialog per adapter is shown while any delete request is running and
     * dismissed on both success and error.
     */
    private CustomProgressDialog progressDialog;
    /**
     * One SlideManager is shared by all rows; every row reports its open and close changes to it
     * and asks it through closeAll.
     */
    private SlideManager mSlideManager;
    /**
     * The gender label lookup is fetched once, when the adapter is created, and reused for every
     * row.
     */
    private SelectorManager.MustacheGenderShort genderShort = SelectorManager.getInstance().getGenderShort();

    /**
     * Called after an unbookmark succeeds, with the number of rows left in the list.
     */
    public interface OnItemOperateListener {
        void onItemUnblock(int size);
    }

    public void setListener(OnItemOperateListener mListener) {
        this.mListener = mListener;
    }

    public BookmarkAdapter(Context mContext, List<ProfileBean> dataList) {
        this.mContext = mContext;
        this.dataList = dataList;
        this.mSlideManager = new SlideManager();
        mLayoutInflater = LayoutInflater.from(mContext);
        progressDialog = new CustomProgressDialog(mContext);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.item_bookmark, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ItemViewHolder itemHolder = (ItemViewHolder) holder;
        // A null entry returns early, so the recycled holder keeps whatever it showed for its
        // previous row.
        final ProfileBean profileBean = dataList.get(position);
        if (profileBean == null) {
            return;
        }
        itemHolder.profileBean = profileBean;
        // The position saved at bind time is the index doHttpDel later removes from dataList.
        itemHolder.position = position;
        PhotoLoaderUtils.setPlaceholder(itemHolder.ivAvatar, profileBean.getGender());
        PhotoLoaderUtils.setAvatar(itemHolder.ivAvatar, profileBean.getMainPhoto(), 300, null);
        itemHolder.tvUsername.setText(profileBean.getUserName());
        // The subtitle joins age, short gender label and region with " | " separators.
        StringBuffer buf = new StringBuffer();
        buf.append(AppUtils.makeAge(profileBean))
                .append(" | ")
                .append(genderShort.getData(profileBean.getGender()))
                .append(" | ")
                .append(AppUtils.makeSimpleRegion(profileBean));
        itemHolder.tvSubtitle.setText(buf);

        // Swipe state lives on the bean, so a recycled view is set to this profile's open or
        // closed state instead of keeping the previous row's state.
        itemHolder.mSlideLayout.setOpen(profileBean.isOpen(), false);
        itemHolder.mSlideLayout.setOnStateChangeListener(new SlideLayout.OnStateChangeListener() {
            @Override
            public void onChange(SlideLayout layout, boolean open) {
                // The new state is written back to the bean so it survives recycling, and is then
                // passed to the shared manager.
                profileBean.setOpen(open);
                mSlideManager.onChange(layout, open);
            }

            @Override
            public boolean closeAll(SlideLayout layout) {
                return mSlideManager.closeAll(layout);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty, with zero rows.
        return dataList == null ? 0 : dataList.size();
    }

    protected class ItemViewHolder extends RecycleBaseViewHolder {

        public ProfileBean profileBean;
        @BindView
        public SimpleDraweeView ivAvatar;
        @BindView
        public TextView tvUsername;
        @BindView
        public TextView tvSubtitle;
        @BindView
        private SlideLayout mSlideLayout;
        public int position;

        public ItemViewHolder(View view) {
            super(view);
        }

        @OnClick(ids = {"mRootViewLayout", "btnDelete"})
        public void onClick(View v) {
            if (ViewUtils.isFastClick()) {
                return;
            }

            switch (v.getId()) {
                // A tap on the row body opens the user's profile; the delete button first asks for
                // confirmation.
                case R.id.mRootViewLayout:
                    AppUtils.toUserProfile(mContext, profileBean);
                    break;
                case R.id.btnDelete:
                    final CustomAlertDialog confirmDialog = new CustomAlertDialog(mContext);
                    // Only the positive button sends the request; cancel or a tap outside the
                    // dialog just closes it.
                    confirmDialog.builder().setCanceledOnTouchOutside(true)
                            .setMsg(R.string.tips_unbookmark)
                            .setNegativeButton(R.string.label_cancel, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    confirmDialog.dismiss();
                                }
                            })
                            .setPositiveButton(R.string.label_unbookmark, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    doHttpDel();
                                    confirmDialog.dismiss();
                                }
                            })
                            .show();
                    break;
            }
        }

        /**
         * 取消收藏
         */
        private void doHttpDel() {
            // The request is built from the profile id; a null call means there is nothing to
            // send, and then no progress dialog is shown.
            Call<BaseBean> call = AppApiClient.delFavorite(profileBean.getId());
            if (call == null) {
                return;
            }
            if (progressDialog != null) {
                progressDialog.show();
            }
            call.enqueue(new OKHttpCallBack<BaseBean>() {
                @Override
                public void onSuccess(Call<BaseBean> call, BaseBean bean) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    // The bean is marked as no longer favorited before it is removed, so any other
                    // holder of that bean sees the change.
                    profileBean.setFavoriteByMe(0);
                    dataList.remove(position);
                    notifyItemRemoved(position);
                    // Later rows are re-bound so their saved position fields match their new
                    // indexes after the removal shifts them up by one.
                    notifyItemRangeChanged(position, dataList.size());
                    if (mListener != null) {
                        mListener.onItemUnblock(dataList.size());
                    }
                    // The false flag tells bus subscribers that this profile id is no longer
                    // bookmarked.
                    BusProvider.getInstance().post(new BookmarkedEvent(profileBean.getId(), false));
                }

                @Override
                public void onError(BaseBean errorBean) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    // The server's message is shown only when there is one; the row stays in the
                    // list.
                    if (errorBean != null && !TextUtils.isEmpty(errorBean.getErrorMsg())) {
                        ToastUtils.textToast(errorBean.getErrorMsg());
                    }
                }
            });
        }
    }
}
