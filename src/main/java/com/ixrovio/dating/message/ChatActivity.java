/*
 * Shows one conversation: it loads the stored messages into a ChatAdapter and sends new ones
 * through ChatPresent. It signs itself in as the open chat while resumed. Text comes from the
 * input box, and photos from a picked image copied into the cache. Before either is sent,
 * canTypeMsg checks errorCode, which ChatPresent sets when the server reports the daily limit. Bus
 * registration and the audio player are released in onDestroy.
 */
package com.ixrovio.dating.message;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrovio.dating.message.db.MessageDBService;
import com.ixrovio.dating.message.manager.MessageManagerImp;
import com.ixrovio.dating.message.xmpp.ChatMessage;
import com.ixrovio.dating.message.xmpp.MessageType;
import com.ixrovio.library.R;
import com.ixrovio.library.app.BaseApp;
import com.ixrovio.library.app.PluginManagerActivity;
import com.ixrovio.library.http.OKHttpCallBack;
import com.ixrovio.library.http.RestClient;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.OnClick;
import com.ixrovio.library.model.ProfileBean;
import com.ixrovio.library.rxbus.BusProvider;
import com.ixrovio.library.rxbus.event.OnImgTakeSuccessEvent;
import com.ixrovio.library.rxbus.event.RateUsEvent;
import com.ixrovio.library.utils.ToastUtils;
import com.ixrovio.library.utils.ViewUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import retrofit2.Call;

/**
 * The chat with one user (extra "extra_profile_bean"): the messages stored on the device, text and
 * photo messages, and the daily limit of non-gold users (server error ERROR_MSG_LIMIT), after
 * which sending shows the upgrade offer. Messages that arrive while it is open are shown read.
 */
public abstract class ChatActivity extends PluginManagerActivity implements MessageManagerImp.OnMessageListener {

    /** The server's answer when a non-gold user has no messages left today. */
    public static final int ERROR_MSG_LIMIT = 2001;
    /**
     * Request code used to match the image picker's result in onActivityResult.
     */
    private static final int REQUEST_PHOTO = 1;

    protected ProfileBean mProfileBean;
    /**
     * Created in initUI, so clicks and results that come after it can send messages.
     */
    protected ChatPresent mChatPresent;
    protected boolean isOpenBilling;
    /**
     * Set only by ChatPresent when the server answers ERROR_MSG_LIMIT; canTypeMsg reads it.
     */
    protected long errorCode;

    @BindView
    protected EditText inputEditText;
    @BindView
    protected RecyclerView mRecyclerView;
    private ChatAdapter mAdapter;

    @Override
    protected void getExtraData() {
        mProfileBean = (ProfileBean) getIntent().getSerializableExtra("extra_profile_bean");
    }

    @Override
    protected void initUI(Bundle savedInstanceState) {
        // mProfileBean comes from getExtraData; a missing extra would fail here.
        setCenterTitle(mProfileBean.getUserName());
        mChatPresent = new ChatPresent(this);
        // The adapter owns the list read from the store and adds sent and received messages to it.
        mAdapter = new ChatAdapter(MessageDBService.getInstance().getMessages(myId(), mProfileBean.getId()));
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(mAdapter);
        // Scrolls to the newest stored message.
        mRecyclerView.scrollToPosition(mAdapter.getItemCount() - 1);
        // Registers only if not yet registered, so a repeated initUI does not subscribe twice.
        if (!BusProvider.getInstance().isRegistered(this)) {
            BusProvider.getInstance().register(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // While resumed this activity is the open chat that getPeerId and onMessage serve.
        MessageManagerImp.setOpenChat(this);
        // Marks this conversation read in the store and then posts the new unread count, so the
        // Messages tab drops its badge.
        MessageDBService.getInstance().markRead(myId(), mProfileBean.getId());
        MessageManagerImp.postUnreadCount();
    }

    @Override
    protected void onPause() {
        // Clears the open chat only if it is still this activity, so a chat opened on top that
        // already put itself in is not removed.
        if (MessageManagerImp.getOpenChat() == this) MessageManagerImp.setOpenChat(null);
        super.onPause();
    }

    @Override
    public long getPeerId() {
        return mProfileBean.getId();
    }

    @Override
    public void onMessage(ChatMessage message) {
        mAdapter.add(message);
        mRecyclerView.scrollToPosition(mAdapter.getItemCount() - 1);
    }

    void onMessageSent(ChatMessage message) {
        // Only a text message came from the input box; a photo leaves any typed text in place.
        if (message.type == MessageType.TEXT) inputEditText.setText("");
        onMessage(message);
        sendMsgSuccess();
    }

    /** False, with the upgrade offer, while the server's daily limit holds. */
    protected boolean canTypeMsg() {
        // Once the daily limit was reported, every later send or photo pick shows the upgrade
        // offer instead.
        if (errorCode == ERROR_MSG_LIMIT) {
            showUpgrade(0);
            return false;
        }
        return true;
    }

    /** The app shows its upgrade offer here. */
    public void showUpgrade(int upgradeStatus) {
    }

    /** Called after each message that was sent. */
    public void sendMsgSuccess() {
    }

    /** Reloads the partner's profile. */
    protected void httpGetProfile() {
        RestClient.getProfilesDetails(mProfileBean.getId()).enqueue(new OKHttpCallBack<ProfileBean>() {
            @Override
            public void onSuccess(Call<ProfileBean> call, ProfileBean body) {
                // Drops the answer if the activity has closed meanwhile.
                if (isFinished()) return;
                mProfileBean = body;
                setCenterTitle(body.getUserName());
            }
        });
    }

    @OnClick(ids = {"btnSend"})
    public void onSendClick(View view) {
        String text = inputEditText.getText().toString().trim();
        // A fast double tap, blank text after trimming, or the daily limit all stop the send.
        if (ViewUtils.isFastClick() || text.isEmpty() || !canTypeMsg()) return;
        mChatPresent.sendMessage(text, MessageType.TEXT, 0);
    }

    @OnClick(ids = {"btnPhoto"})
    public void onPhotoClick(View view) {
        if (ViewUtils.isFastClick() || !canTypeMsg()) return;
        // Asks any app that can pick an image to return one.
        startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_PHOTO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PHOTO || resultCode != RESULT_OK || data == null || data.getData() == null) return;
        // The current time in the name gives each pick a new cache file.
        File file = new File(getCacheDir(), "chat_" + System.currentTimeMillis() + ".jpg");
        try (InputStream in = getContentResolver().openInputStream(data.getData());
             FileOutputStream out = new FileOutputStream(file)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            // decodeStream returns null for data that is not an image; throwing here leads to the
            // same failure toast as a read error.
            if (bitmap == null) throw new IOException("not an image");
            // Stores the picture as a JPEG at quality 85, whatever format was picked.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
        } catch (IOException e) {
            ToastUtils.textToast(R.string.tips_photo_upload_failed);
            return;
        }
        // Hands the path on through the bus as an OnImgTakeSuccessEvent; onPhotoUploaded turns
        // such an event into a photo message.
        BusProvider.getInstance().post(new OnImgTakeSuccessEvent(file.getAbsolutePath()));
    }

    /** A picked photo is sent as a photo message. */
    public void onPhotoUploaded(OnImgTakeSuccessEvent event) {
        // Duration is 0 because a photo has no length.
        mChatPresent.sendMessage(event.path, MessageType.IMAGE, 0);
    }

    /** Nothing to do in the base chat. */
    public void onRateUsEvent(RateUsEvent rateUsEvent) {
    }

    private long myId() {
        // Reads the own profile at each call and does not cache it.
        return BaseApp.getInstance().getMyProfile().getId();
    }

    @Override
    protected void onDestroy() {
        if (BusProvider.getInstance().isRegistered(this)) {
            BusProvider.getInstance().unregister(this);
        }
        // Stops any voice message that is still playing.
        if (mAdapter != null) mAdapter.release();
        super.onDestroy();
    }
}
