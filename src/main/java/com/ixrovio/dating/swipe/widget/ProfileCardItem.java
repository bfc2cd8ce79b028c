/*
 * Builds its prompt in code on first use, as centered text on light gray; taps reach the adapter's
 * item click listener like those of any other card.
 */
package com.ixrovio.dating.swipe.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixrovio.dating.swipe.R;
import com.ixrovio.library.stackcards.model.BaseCardItem;

/**
 * The card on top of the deck while the own profile has no main photo: it asks for one (a tap
 * opens the upload dialog).
 */
public class ProfileCardItem extends BaseCardItem {

    private final Context context;

    public ProfileCardItem(Context context, int position) {
        this.context = context;
    }

    @Override
    public View getView(View convertView, ViewGroup parent) {
        // A view that is given is reused as it is; the content never varies, so there is nothing
        // to rebind.
        if (convertView != null) return convertView;
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setText(R.string.tips_swipe_upload_photo);
        view.setBackgroundResource(R.color.color_light_gray);
        return view;
    }
}
