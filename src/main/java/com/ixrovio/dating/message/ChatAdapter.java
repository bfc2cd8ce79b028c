/*
 * Renders the chat's messages from a list it shares with its owner and changes in place. Each row
 * shows either a text box or a photo, is aligned by direction and is colored for own messages. A
 * voice message's text plays its URL on a tap. Only one MediaPlayer exists at a time, and release
 * frees it.
 */
package com.ixrovio.dating.message;

import android.graphics.Color;
import android.media.MediaPlayer;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ixrovio.dating.message.xmpp.ChatMessage;
import com.ixrovio.dating.message.xmpp.MessageType;
import com.ixrovio.library.R;
import com.ixrovio.library.utils.ToastUtils;

import java.io.IOException;
import java.util.List;

/**
 * The chat's messages: own ones on the right; text, a voice message that plays on a tap, or a photo.
 */
class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.Holder> {

    /**
     * The same list that was passed in; add changes it in place.
     */
    private final List<ChatMessage> messages;
    private MediaPlayer player;

    ChatAdapter(List<ChatMessage> messages) {
        this.messages = messages;
    }

    void add(ChatMessage message) {
        messages.add(message);
        // Only the new last row is inserted, so the rows above keep their state.
        notifyItemInserted(messages.size() - 1);
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_message, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        ChatMessage msg = messages.get(position);
        ((LinearLayout) holder.itemView).setGravity(msg.outgoing ? Gravity.END : Gravity.START);
        boolean image = msg.type == MessageType.IMAGE;
        holder.tvContent.setVisibility(image ? View.GONE : View.VISIBLE);
        holder.sdvImage.setVisibility(image ? View.VISIBLE : View.GONE);
        holder.tvContent.setBackgroundColor(msg.outgoing ? 0xFFD9CCEB : Color.WHITE);
        // Clears the click listener left by a recycled row, so only voice rows stay clickable.
        holder.tvContent.setOnClickListener(null);
        if (image) {
            holder.sdvImage.setImageURI(msg.content);
        } else if (msg.type == MessageType.AUDIO) {
            // The label is filled with the duration in seconds.
            holder.tvContent.setText(holder.itemView.getContext().getString(R.string.label_voice_message, msg.duration));
            holder.tvContent.setOnClickListener(v -> play(msg.content));
        } else {
            holder.tvContent.setText(msg.content);
        }
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    private void play(String url) {
        // Stops and frees any earlier player, so only one voice message plays.
        release();
        player = new MediaPlayer();
        try {
            player.setDataSource(url);
            player.setOnPreparedListener(MediaPlayer::start);
            // Prepares off the main thread; the prepared listener starts playback once the source
            // is ready.
            player.prepareAsync();
        } catch (IOException e) {
            ToastUtils.textToast(R.string.tips_msg_play_failed);
        }
    }

    void release() {
        if (player != null) player.release();
        // Set to null so that a second release call does nothing.
        player = null;
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView tvContent;
        final SimpleDraweeView sdvImage;

        Holder(View view) {
            super(view);
            tvContent = view.findViewById(R.id.tvContent);
            sdvImage = view.findViewById(R.id.sdvImage);
        }
    }
}
