/*
 * Binds the caller's list of bottles to rows built from item_bottle. Each row shows the text, the
 * post time formatted by BottleUtils and the number of replies. The list is stored as given, not
 * copied, so the caller changes it and then notifies the adapter. A tap on a row with replies
 * routes to the details page, passing the bottle whole in a Bundle.
 */
package com.ixrovio.dating.bottle.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrovio.dating.bottle.R;
import com.ixrovio.dating.bottle.model.BottleBean;
import com.ixrovio.dating.bottle.utils.BottleUtils;
import com.ixrovio.library.route.RouteX;
import com.ixrovio.library.utils.ViewUtils;

import java.util.List;

/**
 * Rows of my bottles with their reply count; a bottle with a reply opens its details.
 */
public class BottleAdapter extends RecyclerView.Adapter<BottleAdapter.ItemViewHolder> {

    private final Context mContext;
    private final List<BottleBean> mData;

    public BottleAdapter(Context context, List<BottleBean> data) {
        mContext = context;
        mData = data;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_bottle, parent, false));
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        final BottleBean bottle = mData.get(position);
        // A null comment list counts as zero replies. The count is taken at bind time and also
        // used by the click handler below.
        final int replies = bottle.getComments() == null ? 0 : bottle.getComments().size();
        holder.tvContent.setText(bottle.getContent());
        holder.tvTime.setText(BottleUtils.makeTime(bottle.createTime));
        holder.tvReplies.setText(ViewUtils.getString(R.string.label_bottle_replies, replies));
        holder.itemView.setOnClickListener(v -> {
            // Rows with zero replies ignore taps, and so do taps that come too soon after another.
            if (replies == 0 || ViewUtils.isFastClick()) {
                return;
            }
            Bundle bundle = new Bundle();
            // The whole bottle, comments included, travels in the bundle, which is why the models
            // are Serializable.
            bundle.putSerializable("extra_bottle_bean", bottle);
            RouteX.getInstance().make(mContext).build("BottleDetailsActivity").with(bundle).navigation();
        });
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    static class ItemViewHolder extends RecyclerView.ViewHolder {
        final TextView tvContent;
        final TextView tvTime;
        final TextView tvReplies;

        ItemViewHolder(View view) {
            super(view);
            tvContent = view.findViewById(R.id.tvContent);
            tvTime = view.findViewById(R.id.tvTime);
            tvReplies = view.findViewById(R.id.tvReplies);
        }
    }
}
