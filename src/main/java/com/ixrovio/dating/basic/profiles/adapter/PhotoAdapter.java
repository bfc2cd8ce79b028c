/*
 * Binds one item_profile_photo view per entry in the list it was given. An entry whose picture is
 * empty becomes an add slot, and any other entry becomes a photo with a delete button. The list is
 * held by reference, so the owner changes it and then notifies the adapter. Taps go to the single
 * listener set through setListener.
 */
package com.ixrovio.dating.basic.profiles.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ixrovio.dating.basic.R;
import com.ixrovio.library.model.PicturesBean;
import com.ixrovio.library.utils.PhotoLoaderUtils;

import java.util.List;

/**
 * The photo slots of the own profile: a slot with a picture shows it with a delete button, an
 * empty slot (no picture) offers to add one.
 */
public class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.SlotHolder> {

    public interface OnItemClickListener {
        void onAddPhoto();

        void onDeletePhoto(PicturesBean.Picture picture);
    }

    private final Context mContext;
    /**
     * The list passed in is stored as given, so changes the caller makes to it appear after a
     * notify call.
     */
    private final List<PicturesBean.Picture> photoList;
    private OnItemClickListener listener;

    public PhotoAdapter(Context context, List<PicturesBean.Picture> photoList) {
        this.mContext = context;
        this.photoList = photoList;
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public SlotHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SlotHolder(LayoutInflater.from(mContext).inflate(R.layout.item_profile_photo, parent, false));
    }

    @Override
    public void onBindViewHolder(SlotHolder holder, int position) {
        final PicturesBean.Picture picture = photoList.get(position);
        // Null and "" both count as empty, so either one makes an add slot.
        final boolean empty = TextUtils.isEmpty(picture.getPicture());
        // The loader is called for empty slots as well, with a null or empty picture.
        PhotoLoaderUtils.setAvatar(holder.sdvPhoto, picture.getPicture(), null, null);
        holder.btnAdd.setVisibility(empty ? View.VISIBLE : View.GONE);
        holder.btnDelete.setVisibility(empty ? View.GONE : View.VISIBLE);
        // Listeners are set again on every bind because holders are reused; each lambda captures
        // this position's picture and emptiness.
        holder.itemView.setOnClickListener(v -> {
            // Tapping a filled slot does nothing; only the delete button acts on it.
            if (empty && listener != null) listener.onAddPhoto();
        });
        holder.btnDelete.setOnClickListener(v -> {
            if (listener != null) listener.onDeletePhoto(picture);
        });
    }

    @Override
    public int getItemCount() {
        // Every entry is a slot, including empty placeholders, so the list size decides how many
        // add slots appear.
        return photoList.size();
    }

    static class SlotHolder extends RecyclerView.ViewHolder {
        final SimpleDraweeView sdvPhoto;
        final View btnAdd;
        final View btnDelete;

        SlotHolder(View itemView) {
            super(itemView);
            sdvPhoto = itemView.findViewById(R.id.sdvPhoto);
            btnAdd = itemView.findViewById(R.id.btnAdd);
            btnDelete = itemView.findViewById(R.id.btnDelete);
        }
    }
}
