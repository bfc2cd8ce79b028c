/*
 * Runs XInject on the holder with the item view as root inside the constructor, so binding is done
 * before any subclass constructor code runs.
 */
package com.ixrovio.library.widget;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrovio.library.inject.XInject;

/**
 * A list row's holder whose @BindView fields and @OnClick methods are bound to its item view.
 */
public class RecycleBaseViewHolder extends RecyclerView.ViewHolder {

    public RecycleBaseViewHolder(View itemView) {
        super(itemView);
        XInject.getInstance().inject(this, itemView);
    }
}
