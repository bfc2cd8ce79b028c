/*
 * Sends a chat message in steps. First the server is asked whether the own user may send one more.
 * A photo or voice file is then uploaded and its URL replaces the local path. Last, the message
 * goes out over MessageManagerImp, and on success it is stored and handed back to the
 * ChatActivity. A daily limit error sets limitReached and the activity's errorCode, and shows the
 * upgrade offer.
 */
package com.ixrovio.dating.message;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.ixrovio.dating.message.db.MessageDBService;
import com.ixrovio.dating.message.http.HttpApiClient;
import com.ixrovio.dating.message.manager.MessageManagerImp;
import com.ixrovio.dating.message.xmpp.ChatMessage;
import com.ixrovio.dating.message.xmpp.MessageType;
import com.ixrovio.library.R;
import com.ixrovio.library.app.BaseApp;
import com.ixrovio.library.http.OKHttpCallBack;
import com.ixrovio.library.model.BaseBean;
import com.ixrovio.library.model.ProfileBean;
import com.ixrovio.library.utils.ToastUtils;

import java.io.File;

import retrofit2.Call;

/**
 * Sends the chat page's messages: asks the server whether the own user may send one more
 * (non-gold users have a daily number), uploads a voice recording or photo, sends the message over
 * XMPP and stores it.
 */
public class ChatPresent {

    /**
     * The activity that receives results; its peer is read again at each send.
     */
    private final ChatActivity view;
    /** The server refused for the daily limit: a later send asks for the day's free message. */
    private boolean limitReached;

    ChatPresent(ChatActivity view) {
        this.view = view;
    }

    /** content is the text, or the local file of a voice recording or photo; duration in seconds. */
    public void sendMessage(String content, MessageType type, int duration) {
        // Empty or null content is dropped before any request.
        if (TextUtils.isEmpty(content)) return;
        // After a limit error, later requests ask for the free message.
        HttpApiClient.messagePermission(view.mProfileBean.getId(), limitReached).enqueue(new OKHttpCallBack<BaseBean>() {
            @Override
            public void onSuccess(Call<BaseBean> call, BaseBean body) {
                // Text goes out as it is; other types first upload the local file.
                if (type == MessageType.TEXT) {
                    deliver(content, type, duration);
                } else {
                    upload(content, type, duration);
                }
            }

            @Override
            public void onError(BaseBean bean) {
                // The limit error also blocks the activity's next sends through canTypeMsg.
                if (bean.getErrorCode() == ChatActivity.ERROR_MSG_LIMIT) {
                    limitReached = true;
                    view.errorCode = bean.getErrorCode();
                    view.showUpgrade(0);
                } else {
                    ToastUtils.textToast(bean.getErrorMsg());
                }
            }
        });
    }

    private void upload(String path, MessageType type, int duration) {
        HttpApiClient.uploadFile(new File(path)).enqueue(new OKHttpCallBack<JsonObject>() {
            @Override
            public void onSuccess(Call<JsonObject> call, JsonObject body) {
                // The URL from the upload's answer is what the peer receives and what gets stored,
                // not the local path.
                deliver(body.get("url").getAsString(), type, duration);
            }

            @Override
            public void onError(BaseBean bean) {
                ToastUtils.textToast(R.string.tips_msg_send_failed);
            }
        });
    }

    private void deliver(String content, MessageType type, int duration) {
        ProfileBean me = BaseApp.getInstance().getMyProfile();
        ProfileBean peer = view.mProfileBean;
        ChatMessage msg = new ChatMessage();
        msg.type = type;
        msg.content = content;
        msg.duration = duration;
        // The send time is stamped on the device.
        msg.time = System.currentTimeMillis();
        // Carries the own name and main photo, so the receiver can show who wrote.
        msg.name = me.getUserName();
        msg.photo = me.getMainPhoto();
        MessageManagerImp.send(peer.getId(), msg, ok -> {
            if (!ok) {
                ToastUtils.textToast(R.string.tips_msg_send_failed);
                return;
            }
            // Marked outgoing only after the send succeeded; a failed message is neither stored
            // nor shown.
            msg.outgoing = true;
            // Stored with unread false, because an own message never adds to the unread count.
            MessageDBService.getInstance().save(me.getId(), peer.getId(), msg, peer.getUserName(), peer.getMainPhoto(), false);
            // The store is written even if the activity has closed; only the screen update is
            // skipped.
            if (!view.isFinished()) view.onMessageSent(msg);
        });
    }
}
