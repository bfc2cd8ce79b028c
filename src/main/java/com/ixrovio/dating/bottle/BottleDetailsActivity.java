/*
 * Shows one bottle passed in the intent together with its first reply, and lets the viewer delete
 * the bottle or open a chat with the replier. getExtraData reads the bottle from a serializable
 * extra, and initUI fills the views from it. The author avatar and name come from the own cached
 * profile, not from the bottle. A confirmed delete calls the server and, on success, closes the
 * screen and posts BottleDeleteEvent with the bottle's id so a listening list can drop it.
 */
package com.ixrovio.dating.bottle;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ixrovio.dating.bottle.event.BottleDeleteEvent;
import com.ixrovio.dating.bottle.http.HttpApiClient;
import com.ixrovio.dating.bottle.model.BottleBean;
import com.ixrovio.dating.bottle.model.CommentBean;
import com.ixrovio.dating.bottle.utils.BottleUtils;
import com.ixrovio.library.app.BaseApp;
import com.ixrovio.library.app.PluginManagerActivity;
import com.ixrovio.library.dialog.CustomAlertDialog;
import com.ixrovio.library.http.OKHttpCallBack;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.Layout;
import com.ixrovio.library.inject.OnClick;
import com.ixrovio.library.model.BaseBean;
import com.ixrovio.library.model.ProfileBean;
import com.ixrovio.library.rxbus.BusProvider;
import com.ixrovio.library.third.statusbar.StatusBarCompat;
import com.ixrovio.library.utils.AppUtils;
import com.ixrovio.library.utils.PhotoLoaderUtils;
import com.ixrovio.library.utils.ToastUtils;
import com.ixrovio.library.utils.ViewUtils;

import retrofit2.Call;

@Layout(layout = "activity_bottle_details", hasToolBar = false)
public class BottleDetailsActivity extends PluginManagerActivity {

    @BindView
    private SimpleDraweeView ivAvatar;
    @BindView
    private TextView tvUsername;
    @BindView
    private TextView tvTime;
    @BindView
    private TextView tvDesc;
    @BindView
    private SimpleDraweeView sdvAvatar;
    @BindView
    private TextView tvReplier;
    @BindView
    private TextView tvComment;

    private BottleBean mBottleBean;

    @Override
    protected void setStatusBarColor() {
        // Uses colorPrimary on API 23 (M) and above, and black on older versions.
        StatusBarCompat.setStatusBarColor(this, ViewUtils.getColor(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? R.color.colorPrimary : R.color.color_black), false);
    }

    @Override
    protected void getExtraData() {
        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null) {
            // Stays null when the extra is absent, and initUI then returns before touching any
            // view.
            mBottleBean = (BottleBean) intent.getExtras().getSerializable("extra_bottle_bean");
        }
    }

    @Override
    protected void initUI(Bundle savedInstanceState) {
        if (mBottleBean == null) {
            return;
        }
        ProfileBean profile = BaseApp.getInstance().getMyProfile();
        PhotoLoaderUtils.setPlaceholder(ivAvatar, profile.getGender());
        PhotoLoaderUtils.setAvatar(ivAvatar, profile.getMainPhoto(), 300, 300);
        tvUsername.setText(BottleUtils.makeUsername(profile.getUserName()));
        tvTime.setText(BottleUtils.makeTime(mBottleBean.createTime));
        tvDesc.setText(mBottleBean.getContent());

        // Only the first comment is shown. Its avatar, name and text are filled only when that
        // comment has a user.
        CommentBean commentBean = mBottleBean.getComments().get(0);
        if (commentBean != null) {
            if (commentBean.getUser() != null) {
                ProfileBean user = commentBean.getUser();
                PhotoLoaderUtils.setPlaceholder(sdvAvatar, user.getGender());
                PhotoLoaderUtils.setAvatar(sdvAvatar, user.getMainPhoto(), 300, 300);
                tvReplier.setText(user.getUserName());
                tvComment.setText(commentBean.getComment());
            }
        }
    }

    @OnClick(ids = {"ivHomeIndicate", "btnDelete", "btnMessage"})
    @Override
    public void onClick(View v) {
        // Taps that ViewUtils.isFastClick flags as rapid repeats are dropped, so one burst cannot
        // open two dialogs or start two deletes.
        if (ViewUtils.isFastClick()) {
            return;
        }
        int id = v.getId();
        if (id == R.id.ivHomeIndicate) {
            finish();
        } else if (id == R.id.btnDelete) {
            final CustomAlertDialog dialog = new CustomAlertDialog(mContext);
            // The delete request is sent only from the positive button. Cancel or a touch outside
            // just closes the dialog.
            dialog.builder().setCanceledOnTouchOutside(true)
                    .setMsg(R.string.tips_delete_bottle).setNegativeButton(R.string.label_cancel, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            }).setPositiveButton(R.string.label_delete, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doHttpDelete();

                    dialog.dismiss();
                }
            }).show();
        } else if (id == R.id.btnMessage) {
            // Opens a chat with the same first-comment user shown in the reply area. Nothing
            // happens when that comment has no user.
            CommentBean commentBean = mBottleBean.getComments().get(0);
            if (commentBean != null) {
                if (commentBean.getUser() != null) {
                    ProfileBean user = commentBean.getUser();
                    AppUtils.toChat(mContext, user);
                }
            }
        }
    }

    private void doHttpDelete() {
        // On success the screen closes and BottleDeleteEvent carries the id so other screens, such
        // as the bottle list, can remove the entry. On error the screen stays open and the
        // server's message is toasted when there is one.
        HttpApiClient.deleteBottle(mBottleBean.getId()).enqueue(new OKHttpCallBack<BaseBean>() {
            @Override
            public void onSuccess(Call<BaseBean> call, BaseBean result) {
                finish();
                BusProvider.getInstance().post(new BottleDeleteEvent(mBottleBean.getId()));
            }

            @Override
            public void onError(BaseBean result) {
                if (result != null && !TextUtils.isEmpty(result.getErrorMsg())) {
                    ToastUtils.textToast(result.getErrorMsg());
                }
            }
        });
    }
}
