/*
 * Runs the bottle tab with two panels: the post form, and the picked bottle with its reply box.
 * showPanel shows at most one of them. Post and Reply send their text through HttpApiClient and,
 * on success, clear the box, hide the panel and show a tip. Pick fetches a bottle, remembers it in
 * picked and shows it. A "post" action in the arguments is handled once, whenever the page becomes
 * visible.
 */
package com.ixrovio.dating.bottle;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixrovio.dating.bottle.http.HttpApiClient;
import com.ixrovio.dating.bottle.model.BottleBean;
import com.ixrovio.library.app.BaseFragment;
import com.ixrovio.library.http.OKHttpCallBack;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.Layout;
import com.ixrovio.library.inject.OnClick;
import com.ixrovio.library.model.BaseBean;
import com.ixrovio.library.route.RouteX;
import com.ixrovio.library.utils.ToastUtils;
import com.ixrovio.library.utils.ViewUtils;

import retrofit2.Call;

/**
 * The bottle tab: post a bottle, pick another user's bottle and reply to it, open my bottles.
 * The argument extra_action "post" opens the post form at once.
 */
@Layout(layout = "fragment_drift_bottle")
public class DriftBottleFragment extends BaseFragment {

    @BindView
    private View lnlPost;
    @BindView
    private EditText etContent;
    @BindView
    private View lnlPicked;
    @BindView
    private TextView tvPicked;
    @BindView
    private EditText etReply;

    /**
     * The bottle a reply goes to. It stays set after a failed pick or a sent reply, even though
     * its panel is hidden.
     */
    private BottleBean picked;

    /** Also when the main page comes back to the front with a new action for this shown page. */
    @Override
    public void onResume() {
        super.onResume();
        // Acts only when isVisible, so a hidden tab keeps its pending action for later.
        if (isVisible) doAction();
    }

    @Override
    protected void onHiddenChanged() {
        if (isVisible) doAction();
    }

    private void doAction() {
        Bundle args = getArguments();
        // Removing the action makes it fire once, so later resumes or tab switches do not reopen
        // the form.
        if (args != null && "post".equals(args.getString("extra_action"))) {
            args.remove("extra_action");
            showPanel(lnlPost);
        }
    }

    private void showPanel(View panel) {
        // Passing null hides both panels; passing one panel shows it and hides the other.
        lnlPost.setVisibility(panel == lnlPost ? View.VISIBLE : View.GONE);
        lnlPicked.setVisibility(panel == lnlPicked ? View.VISIBLE : View.GONE);
    }

    @OnClick(ids = {"btnPost", "btnPick", "btnMyBottles", "btnSend", "btnReply"})
    @Override
    public void onClick(View v) {
        // A tap that follows another too soon is dropped, so one tap cannot send a bottle or a
        // reply twice.
        if (ViewUtils.isFastClick()) {
            return;
        }
        int id = v.getId();
        if (id == R.id.btnPost) {
            showPanel(lnlPost);
        } else if (id == R.id.btnPick) {
            doPick();
        } else if (id == R.id.btnMyBottles) {
            RouteX.getInstance().make(mContext).build("BottleListActivity").navigation();
        } else if (id == R.id.btnSend) {
            doPost();
        } else if (id == R.id.btnReply) {
            doReply();
        }
    }

    private void doPost() {
        String content = etContent.getText().toString().trim();
        // Text made only of spaces counts as empty, because it is trimmed first.
        if (content.isEmpty()) {
            ToastUtils.textToast(R.string.tips_bottle_content_more);
            return;
        }
        HttpApiClient.postBottle(content).enqueue(new Done(R.string.label_bottle_posted, etContent));
    }

    private void doPick() {
        HttpApiClient.pickBottle().enqueue(new OKHttpCallBack<BottleBean>() {
            @Override
            public void onSuccess(Call<BottleBean> call, BottleBean bottle) {
                picked = bottle;
                // A new pick replaces the shown text and clears any reply typed to the previous
                // bottle.
                tvPicked.setText(bottle.getContent());
                etReply.setText("");
                showPanel(lnlPicked);
            }

            @Override
            public void onError(BaseBean result) {
                // On failure no panel is shown, and the server's error text is toasted if there is
                // one.
                showPanel(null);
                toastError(result);
            }
        });
    }

    private void doReply() {
        String comment = etReply.getText().toString().trim();
        // A reply needs both a picked bottle and some text; either case being missing shows the
        // same tip.
        if (picked == null || comment.isEmpty()) {
            ToastUtils.textToast(R.string.tips_bottle_content_more);
            return;
        }
        HttpApiClient.replyBottle(picked.getId(), comment).enqueue(new Done(R.string.tips_bottle_replied, etReply));
    }

    private static void toastError(BaseBean result) {
        // A failure with no result or no message stays silent.
        if (result != null && !TextUtils.isEmpty(result.getErrorMsg())) {
            ToastUtils.textToast(result.getErrorMsg());
        }
    }

    /** Closes the form and clears its text once the server took it. */
    private class Done extends OKHttpCallBack<BaseBean> {
        private final int tipsRes;
        private final EditText input;

        /**
         * tipsRes is the text toasted on success, and input is the box cleared at that point.
         */
        Done(int tipsRes, EditText input) {
            this.tipsRes = tipsRes;
            this.input = input;
        }

        @Override
        public void onSuccess(Call<BaseBean> call, BaseBean body) {
            input.setText("");
            showPanel(null);
            ToastUtils.textToast(tipsRes);
        }

        @Override
        public void onError(BaseBean result) {
            toastError(result);
        }
    }
}
