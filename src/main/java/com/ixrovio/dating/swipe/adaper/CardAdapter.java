/*
 * Holds the deck's cards in one list and rebuilds the deck with notifyDataSetChanged after every
 * change. Each card builds its own view through BaseCardItem.getView. The adapter then adds a
 * click listener that forwards the tapped card to whichever listener was set last by either
 * setter.
 */
package com.ixrovio.dating.swipe.adaper;

import android.view.View;
import android.view.ViewGroup;

import com.ixrovio.library.stackcards.StackCardsView;
import com.ixrovio.library.stackcards.model.BaseCardItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The swipe deck's cards, top card first; each card makes its own view, and a tap on a card is
 * reported to the item click listener.
 */
public class CardAdapter extends StackCardsView.Adapter {

    private final List<BaseCardItem> items = new ArrayList<>();
    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(BaseCardItem item, View view);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /** The listener card taps go to (the deck's name for the item click listener). */
    public void setOperateListener(OnItemClickListener listener) {
        // Shares the field with setOnItemClickListener; the later call wins.
        this.listener = listener;
    }

    public void appendItems(List<BaseCardItem> list) {
        // Appends below the existing cards, so the current top card stays on top.
        items.addAll(list);
        notifyDataSetChanged();
    }

    /** Puts a card back on top. */
    public void addFirst(BaseCardItem item) {
        items.add(0, item);
        notifyDataSetChanged();
    }

    public BaseCardItem remove(int position) {
        // Throws for a position past the end, unlike get.
        BaseCardItem item = items.remove(position);
        notifyDataSetChanged();
        return item;
    }

    public BaseCardItem get(int position) {
        // Returns null rather than throwing when position is past the end; a negative position
        // still throws.
        return position < items.size() ? items.get(position) : null;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public BaseCardItem getItem(int position) {
        // Throws for positions out of range; get is the lenient lookup.
        return items.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final BaseCardItem item = items.get(position);
        View view = item.getView(convertView, parent);
        // The listener is read at tap time, so one set later still applies to cards already shown.
        view.setOnClickListener(v -> {
            if (listener != null) listener.onItemClick(item, v);
        });
        return view;
    }
}
