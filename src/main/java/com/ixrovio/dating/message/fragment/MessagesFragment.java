/*
 * Lists the own conversations read from MessageDBService, latest first. A row shows the name,
 * avatar, last message or a voice/photo label, and the unread count. The list is reread on resume,
 * when the tab becomes visible, and on each MessageUnreadChangeEvent from the bus. Each resume
 * also asks MessageManagerImp to connect to the chat server. A tap builds a minimal ProfileBean
 * and opens the chat.
 */
package com.ixrovio.dating.message.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.ixrovio.dating.message.db.Conversation;
import com.ixrovio.dating.message.db.MessageDBService;
import com.ixrovio.dating.message.manager.MessageManagerImp;
import com.ixrovio.dating.message.xmpp.MessageType;
import com.ixrovio.library.R;
import com.ixrovio.library.app.BaseApp;
import com.ixrovio.library.app.BaseFragment;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.Layout;
import com.ixrovio.library.model.ProfileBean;
import com.ixrovio.library.rxbus.BusProvider;
import com.ixrovio.library.rxbus.event.MessageUnreadChangeEvent;
import com.ixrovio.library.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The Messages tab: the own conversations from the device's store, latest first, with their unread
 * counts; a tap opens the chat. It makes sure the chat server is connected.
 */
@Layout(layout = "fragment_messages")
public class MessagesFragment extends BaseFragment {

    @BindView
    private RecyclerView mRecyclerView;
    @BindView
    private TextView tvEmpty;
    /**
     * The adapter reads this list directly; load refills it in place.
     */
    private final List<Conversation> conversations = new ArrayList<>();
    private final ConversationAdapter adapter = new ConversationAdapter();

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mRecyclerView.setAdapter(adapter);
        // Subscribed while the view exists and unsubscribed in onDestroyView, so bus events never
        // reach a missing view.
        if (!BusProvider.getInstance().isRegistered(this)) {
            BusProvider.getInstance().register(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        load();
        // Asked on every resume.
        new MessageManagerImp().connectServer();
    }

    @Override
    protected void onHiddenChanged() {
        if (isVisible) load();
    }

    @Subscribe
    public void onUnreadChange(MessageUnreadChangeEvent event) {
        load();
    }

    private void load() {
        ProfileBean me = BaseApp.getInstance().getMyProfile();
        // Skips loading when there is no own profile yet or no view to fill.
        if (me == null || getView() == null) return;
        conversations.clear();
        conversations.addAll(MessageDBService.getInstance().getConversations(me.getId()));
        adapter.notifyDataSetChanged();
        tvEmpty.setVisibility(conversations.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onDestroyView() {
        if (BusProvider.getInstance().isRegistered(this)) {
            BusProvider.getInstance().unregister(this);
        }
        super.onDestroyView();
    }

    private class ConversationAdapter extends RecyclerView.Adapter<Holder> {

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_conversation, parent, false));
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {
            Conversation c = conversations.get(position);
            holder.sdvAvatar.setImageURI(c.photo);
            holder.tvName.setText(c.name);
            holder.tvContent.setText(c.type == MessageType.AUDIO ? getString(R.string.label_last_voice)
                    : c.type == MessageType.IMAGE ? getString(R.string.label_last_photo) : c.content);
            holder.tvUnread.setText(String.valueOf(c.unread));
            // The badge is hidden at zero.
            holder.tvUnread.setVisibility(c.unread > 0 ? View.VISIBLE : View.GONE);
            holder.itemView.setOnClickListener(v -> {
                ProfileBean peer = new ProfileBean();
                // The chat gets only the id, name and photo stored with the conversation, not a
                // full profile.
                peer.update("id", String.valueOf(c.peer));
                peer.update("userName", c.name);
                peer.setMainPhoto(c.photo);
                AppUtils.toChat(mContext, peer);
            });
        }

        @Override
        public int getItemCount() {
            return conversations.size();
        }
    }

    private static class Holder extends RecyclerView.ViewHolder {
        final SimpleDraweeView sdvAvatar;
        final TextView tvName;
        final TextView tvContent;
        final TextView tvUnread;

        Holder(View view) {
            super(view);
            sdvAvatar = view.findViewById(R.id.sdvAvatar);
            tvName = view.findViewById(R.id.tvName);
            tvContent = view.findViewById(R.id.tvContent);
            tvUnread = view.findViewById(R.id.tvUnread);
        }
    }
}
