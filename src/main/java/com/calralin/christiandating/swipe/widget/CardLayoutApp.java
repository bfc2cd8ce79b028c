/*
 * Customizes the shared card stack view for this app: it builds the stack with
 * StackCardAdapterApp, stacks cards from the top, and passes rewind and swipe callbacks on to
 * optional listeners once the base class has handled them. The bus handlers are declared again
 * only so they carry @Subscribe here, and each one hands its event to the base implementation.
 */
package com.calralin.christiandating.swipe.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.calralin.christiandating.swipe.adapter.StackCardAdapterApp;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.thread.EventThread;
import com.ixrovio.dating.swipe.widget.CardLayout;
import com.ixrovio.library.model.ProfileBean;
import com.ixrovio.library.rxbus.event.BlockChangedEvent;
import com.ixrovio.library.rxbus.event.LikeProfileEvent;
import com.ixrovio.library.rxbus.event.PhotoUploadSuccessEvent;
import com.ixrovio.library.third.cardstackview.Direction;
import com.ixrovio.library.third.cardstackview.StackFrom;

public class CardLayoutApp extends CardLayout {

    /**
     * Optional; while null, swipes are handled only by the base class.
     */
    private OnCardSwipeListener onCardSwipeListener;

    private OnCardRewoundListener onCardRewoundListener;

    public void setOnCardRewoundListener(OnCardRewoundListener onCardRewoundListener) {
        this.onCardRewoundListener = onCardRewoundListener;
    }

    public void setOnCardSwipeListener(OnCardSwipeListener onCardSwipeListener) {
        this.onCardSwipeListener = onCardSwipeListener;
    }

    public CardLayoutApp(Context context) {
        super(context);
    }

    public CardLayoutApp(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CardLayoutApp(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void makeStackCardAdapter() {
        // The adapter shares this view's dataList, and this view is registered as its operate
        // listener so card actions reach the layout.
        mAdapter = new StackCardAdapterApp(mContext, dataList);
        mAdapter.setOperateListener(this);
    }

    @Override
    protected StackFrom getStackFrom() {
        return StackFrom.Top;
    }

    @Override
    public void onCardRewound() {
        // The base class handles the rewind first, so the listener only runs after the stack has
        // been restored.
        super.onCardRewound();
        if (onCardRewoundListener != null) {
            onCardRewoundListener.onCardRewound();
        }
    }

    @Override
    protected void onCardSwipe(ProfileBean profile, Direction direction) {
        // The listener gets the same profile and direction after the base handling;
        // SwipeFragmentApp uses the direction to show or hide rewind.
        super.onCardSwipe(profile, direction);
        if (onCardSwipeListener != null) {
            onCardSwipeListener.onSwipe(profile, direction);
        }
    }

    @Override
    @Subscribe(thread = EventThread.MAIN_THREAD)
    public void onPhotoUploaded(PhotoUploadSuccessEvent event) {
        super.onPhotoUploaded(event);
    }

    @Override
    @Subscribe(thread = EventThread.MAIN_THREAD)
    public void onEventLikeProfile(LikeProfileEvent event) {
        super.onEventLikeProfile(event);
    }


    @Override
    @Subscribe(thread = EventThread.MAIN_THREAD)
    public void onEventBlock(BlockChangedEvent event) {
        super.onEventBlock(event);
    }

    public interface OnCardRewoundListener {
        void onCardRewound();
    }


    public interface OnCardSwipeListener {
        void onSwipe(ProfileBean profileBean, Direction direction);
    }

}
