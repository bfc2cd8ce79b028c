/*
 * Adds template hooks for user cards. After the base view is built, a PhotoCardItem gets an
 * ItemViewHolder bound to that view, then the placeholder hook, the main photo load and the fill
 * hook. Other cards, such as the upload prompt, pass through untouched. Subclasses override
 * makeItemViewHolder to add fields and the two hooks to change the look.
 */
package com.ixrovio.dating.swipe.adaper;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ixrovio.dating.swipe.widget.PhotoCardItem;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.XInject;
import com.ixrovio.library.model.ProfileBean;
import com.ixrovio.library.stackcards.model.BaseCardItem;
import com.ixrovio.library.utils.PhotoLoaderUtils;

import java.util.List;

/**
 * The deck's adapter with hooks for the app: each user card's views go into an ItemViewHolder
 * that subclasses make, fill and give a placeholder; the photo is loaded after the placeholder.
 */
public class StackCardAdapter extends CardAdapter {

    /** The cards come from the deck's items; profiles is the deck's current page. */
    public StackCardAdapter(Context context, List<ProfileBean> profiles) {
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The base view comes from the card itself and already carries the click forwarding.
        View view = super.getView(position, convertView, parent);
        // instanceof is also false for a null item, so such a position skips the binding.
        BaseCardItem item = get(position);
        if (item instanceof PhotoCardItem) {
            ProfileBean profile = ((PhotoCardItem) item).getProfileBean();
            // A new holder is bound on every getView, so the views are looked up again each time.
            ItemViewHolder holder = makeItemViewHolder(view);
            // The placeholder hook runs before the photo load so its placeholder shows while the
            // image loads.
            setPlaceholder(holder.sdvPhoto, profile.getMainPhoto());
            PhotoLoaderUtils.setAvatar(holder.sdvPhoto, profile.getMainPhoto(), null, null);
            // Runs last, after the card item has set title and subtitle, so text set by a subclass
            // replaces them.
            filledItemHolder(holder, profile);
        }
        return view;
    }

    protected ItemViewHolder makeItemViewHolder(View itemView) {
        // Subclasses return their own ItemViewHolder subclass so their extra @BindView fields are
        // injected.
        return new ItemViewHolder(itemView);
    }

    /** The card item already shows the name and region; subclasses show more. */
    protected void filledItemHolder(ItemViewHolder holder, ProfileBean profile) {
    }

    /** The card item's gender placeholder stays unless a subclass sets another. */
    protected void setPlaceholder(SimpleDraweeView sdvPhoto, String photoUrl) {
    }

    /** A user card's views, bound by id name (subclasses add their own @BindView fields). */
    public static class ItemViewHolder {
        /**
         * Package-private; subclasses reach the photo view through setPlaceholder's parameter.
         */
        @BindView
        SimpleDraweeView sdvPhoto;
        @BindView
        public TextView tvTitle;
        @BindView
        public TextView tvSubtitle;

        public ItemViewHolder(View itemView) {
            // Injection runs inside the base constructor, before subclass field initializers, so a
            // subclass @BindView field with an initializer would be reset afterwards.
            XInject.getInstance().inject(this, itemView);
        }
    }
}
