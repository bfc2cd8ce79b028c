// Stand-in for the vendored stack-cards library's card item: written from its callers, not from the library.
package com.ixrovio.library.stackcards.model;

import android.view.View;
import android.view.ViewGroup;

import com.ixrovio.library.stackcards.StackCardsView;

/**
 * One card of a {@link StackCardsView}: it makes its own view, and says in which directions it
 * may be swiped away ({@code dismissDir}, a sum of {@link StackCardsView#SWIPE_LEFT} and the other
 * SWIPE_ flags) and whether a quick fling, not only a long drag, dismisses it.
 */
public abstract class BaseCardItem {

    public int dismissDir = StackCardsView.SWIPE_ALL;
    public boolean fastDismissAllowed = true;

    /** The card's view; {@code convertView} is a view this item made before, or null. */
    public abstract View getView(View convertView, ViewGroup parent);
}
