/*
 * Full-screen dialog that shows the own photo and the matched user's photo side by side with a
 * title naming the match. It reads the match from the "extra_profile_bean" argument and the own
 * profile from the app cache. Send message opens the chat with that user and then closes, and keep
 * browsing only closes. When the host is SwipeMatchActivity, closing the dialog also ends that
 * page.
 */
package com.calralin.christiandating.swipe.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.calralin.christiandating.R;
import com.calralin.christiandating.swipe.SwipeMatchActivity;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ixrovio.library.app.BaseApp;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.OnClick;
import com.ixrovio.library.inject.XInject;
import com.ixrovio.library.model.ProfileBean;
import com.ixrovio.library.utils.AppUtils;
import com.ixrovio.library.utils.PhotoLoaderUtils;
import com.ixrovio.library.utils.ViewUtils;

/**
 * The match screen for the "extra_profile_bean" user: both photos, send a message or keep
 * browsing.
 */
public class SwipeMatchDialogApp extends DialogFragment {

    @BindView
    private SimpleDraweeView ivMyPhoto;
    @BindView
    private SimpleDraweeView ivTargetPhoto;
    @BindView
    private TextView tvMatchTitle;

    private ProfileBean profileBean;

    public static SwipeMatchDialogApp newInstance(Bundle bundle) {
        SwipeMatchDialogApp dialog = new SwipeMatchDialogApp();
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dialog is styled in onCreate, before its window is built, so it opens as a
        // full-screen dialog without a title bar.
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Material_Light_NoActionBar_Fullscreen);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_swipe_match, container, false);
        // The @BindView fields stay null until this injection, so it must run before any of the
        // views below are used.
        XInject.getInstance().inject(this, view);
        // The arguments must hold a ProfileBean under this key; requireArguments throws if the
        // dialog was built without arguments.
        profileBean = (ProfileBean) requireArguments().getSerializable("extra_profile_bean");
        ProfileBean me = BaseApp.getInstance().getMyProfile();
        // Both photos use the same square size, taken from the browse item dimension.
        int size = ViewUtils.getDimensionPixelSize(R.dimen.browse_item_size);
        // The gender placeholder is set before the photo request, so it shows while the photo
        // loads or when there is no photo.
        PhotoLoaderUtils.setPlaceholder(ivMyPhoto, me.getGender());
        PhotoLoaderUtils.setAvatar(ivMyPhoto, me.getMainPhoto(), size, size);
        PhotoLoaderUtils.setPlaceholder(ivTargetPhoto, profileBean.getGender());
        PhotoLoaderUtils.setAvatar(ivTargetPhoto, profileBean.getMainPhoto(), size, size);
        tvMatchTitle.setText(getString(R.string.tips_matched, profileBean.getUserName()));
        return view;
    }

    @OnClick(ids = {"btnSendMessage", "btnKeepBrowsing"})
    public void onClick(View v) {
        // Only the send button opens the chat; both buttons then dismiss the dialog.
        if (v.getId() == R.id.btnSendMessage) AppUtils.toChat(requireContext(), profileBean);
        dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Only the standalone page is finished; when the dialog is shown over another activity,
        // that activity stays open.
        if (getActivity() instanceof SwipeMatchActivity) getActivity().finish();
    }
}
