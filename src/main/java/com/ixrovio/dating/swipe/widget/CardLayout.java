/*
 * A swipe card stack that loads a page of user profiles, turns each profile into a card, and sends
 * a like or pass request when a card is swiped away. startLoading refills dataList and
 * cardItemList and hands the new cards to the adapter. When the user has no main photo, loadData
 * puts a profile card first that opens the photo upload dialog, and dismissing stays off until a
 * matching upload event arrives. Swipe callbacks drive onCardDismiss, which removes the adapter
 * head, keeps it for rewound, and routes the direction to doPass or doMatch. Bus events for likes,
 * blocks and uploads act on the same adapter, so onDestroyView must run to unregister from the bus
 * and drop the status listener.
 */
package com.ixrovio.dating.swipe.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.thread.EventThread;
import com.isseiaoki.simplecropview.CropImageView;
import com.ixrovio.dating.swipe.R;
import com.ixrovio.dating.swipe.adaper.CardAdapter;
import com.ixrovio.dating.swipe.http.HttpApiClient;
import com.ixrovio.dating.swipe.listener.OnStatusChangeListener;
import com.ixrovio.dating.swipe.model.SwipeResBean;
import com.ixrovio.library.app.BaseApp;
import com.ixrovio.library.dialog.UploadPhotoDialog;
import com.ixrovio.library.http.OKHttpCallBack;
import com.ixrovio.library.http.RestClient;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.OnClick;
import com.ixrovio.library.inject.XInject;
import com.ixrovio.library.model.BaseBean;
import com.ixrovio.library.model.MatchResBean;
import com.ixrovio.library.model.ProfileBean;
import com.ixrovio.library.route.RouteM;
import com.ixrovio.library.rxbus.BusProvider;
import com.ixrovio.library.rxbus.event.BlockChangedEvent;
import com.ixrovio.library.rxbus.event.LikeProfileEvent;
import com.ixrovio.library.rxbus.event.PhotoUploadSuccessEvent;
import com.ixrovio.library.rxbus.event.TabSwitchEvent;
import com.ixrovio.library.stackcards.StackCardConfig;
import com.ixrovio.library.stackcards.StackCardsView;
import com.ixrovio.library.stackcards.model.BaseCardItem;
import com.ixrovio.library.third.cardstackview.Direction;
import com.ixrovio.library.third.cardstackview.StackFrom;
import com.ixrovio.library.utils.AppUtils;
import com.ixrovio.library.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

/**
 * Serves as its own swipe listener and card click listener, and initUI wires both.
 */
public class CardLayout extends FrameLayout implements StackCardsView.OnCardSwipedListener, CardAdapter.OnItemClickListener {
    /**
     * Server error code that makes doMatch and doPass pass a status change, with the server
     * message, to mListener.
     */
    private static final int ERROR_CODE_LIMITED= 3001;

    @BindView private StackCardsView mCardsView;
    @BindView private ViewGroup mEmptyLayout;
    @BindView private TextView tvLabel;
    @BindView private View btnRefresh;

    private FragmentManager fragmentManager;
    private Activity activity;
    private OnMatchListener onMatchListener;

    protected CardAdapter mAdapter;
    private OnStatusChangeListener mListener;

    /**
     * The upload prompt card that loadData builds when the user has no main photo. It stays null
     * otherwise.
     */
    private ProfileCardItem mProfileCardItem;
    protected Context mContext;
    private OnDataListener dataListener;
    /**
     * The most recent user card swiped away. rewound re-adds it once and then clears it, so only
     * one step can be undone.
     */
    private PhotoCardItem lastDismissed;
    /**
     * Cards of the latest page only. It is cleared and refilled on each successful non-empty load
     * before the cards go to the adapter.
     */
    private List<BaseCardItem> cardItemList = new ArrayList<>();
    /**
     * Profiles of the latest loaded page, replaced on each non-empty load.
     */
    public List<ProfileBean> dataList = new ArrayList<>();

    /**
     * Whether the current user has a main photo. It decides whether loadData adds the leading
     * profile card and whether cards may be dismissed.
     */
    private boolean hasPhoto = false;
    private boolean isDataLoadError = false;

    /**
     * True while the last load was for an empty or null page key, which is the first page. doMatch
     * copies it into isMatchedInFirstRound.
     */
    private boolean isFirstRound = true;
    private boolean isMatchedInFirstRound = false;

    public boolean isMatchedInFirstRound() {
        return isMatchedInFirstRound;
    }

    public interface OnMatchListener{
        void onMatch(ProfileBean profileBean);
    }

    /** Told the profiles of each loaded page. */
    public interface OnDataListener {
        /**
         * startLoading does not read the returned boolean.
         */
        boolean onDataLoaded(List<ProfileBean> profiles);
    }

    public void setDataListener(OnDataListener dataListener) {
        this.dataListener = dataListener;
    }

    public void setListener(OnStatusChangeListener listener) {
        mListener = listener;
    }

    public void setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setOnMatchListener(OnMatchListener onMatchListener) {
        this.onMatchListener = onMatchListener;
    }

    public CardLayout(Context context) {
        this(context, null, -1);
    }

    public CardLayout(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    /**
     * The layout must be inflated before XInject binds the views, and initUI then uses the bound
     * fields, so these steps must stay in this order.
     */
    public CardLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        LayoutInflater.from(mContext).inflate(R.layout.layout_swipe_card, this);
        XInject.getInstance().inject(this, this);
        initUI();
    }

    private void initUI(){
        // The cached own profile is read once here. A null profile or an empty main photo both
        // leave hasPhoto false.
        ProfileBean bean = BaseApp.getInstance().getMyProfile();
        hasPhoto = (bean != null && !TextUtils.isEmpty(bean.getMainPhoto()));
        mCardsView.setAllowDismiss(hasPhoto);
        mCardsView.addOnCardSwipedListener(this);

        makeStackCardAdapter();
        mCardsView.setAdapter(mAdapter);

        // The check avoids registering the same instance with the bus twice.
        if (!BusProvider.getInstance().isRegistered(this)) {
            BusProvider.getInstance().register(this);
        }
    }

    /**
     * A subclass that overrides this must still set mAdapter, because initUI hands it to the cards
     * view right after.
     */
    protected void makeStackCardAdapter() {
        mAdapter = new CardAdapter();
        mAdapter.setOnItemClickListener(this);
    }

    /** The side the cards under the top one peek out from. */
    protected StackFrom getStackFrom() {
        return StackFrom.Top;
    }

    public void startLoading(String page) {
        // An empty or null page asks for the first page. It sets isFirstRound and, when nothing
        // comes back, picks the list-empty text instead of the no-more text.
        isFirstRound = TextUtils.isEmpty(page);
        isDataLoadError = false;
        HttpApiClient.getMatched(page).enqueue(new OKHttpCallBack<SwipeResBean>() {
            @Override
            public void onSuccess(Call<SwipeResBean> call, SwipeResBean body) {
                isDataLoadError = false;
                if (mListener != null) {
                    mListener.onDataLoaded(body.getIndex());
                    mListener.onStatusChange(256, 257, "");
                }
                if (dataListener != null) dataListener.onDataLoaded(body.getUsers());
                // Only a non-empty user list rebuilds dataList and cardItemList. An empty or
                // missing list shows the empty layout with a refresh button instead.
                if (body != null && body.getUsers() != null && !body.getUsers().isEmpty()) {
                    dataList.clear();
                    dataList.addAll(body.getUsers());
                    cardItemList.clear();
                    cardItemList.addAll(loadData());
                    mAdapter.appendItems(cardItemList);
                    mEmptyLayout.setVisibility(GONE);
                    mCardsView.setVisibility(VISIBLE);
                } else {
                    mEmptyLayout.setVisibility(VISIBLE);
                    mCardsView.setVisibility(GONE);
                    tvLabel.setText(TextUtils.isEmpty(page) ? R.string.tips_swipe_list_empty : R.string.tips_swipe_no_more_date);
                    btnRefresh.setVisibility(VISIBLE);
                }
            }

            @Override
            public void onError(BaseBean bean) {
                // A failure hides the refresh button and sets isDataLoadError, which lets onClick
                // treat a tap on the empty layout as a status change.
                isDataLoadError = true;
                mEmptyLayout.setVisibility(VISIBLE);
                mCardsView.setVisibility(GONE);
                tvLabel.setText(R.string.Oops_Loading_failed);
                btnRefresh.setVisibility(GONE);
            }
        });
    }

    private List<BaseCardItem> loadData() {
        // The capacity counts the extra profile card when there is no photo. For example, 10
        // profiles without a photo give 11 cards: index 0 is the profile card and users take
        // indexes 1 to 10.
        List<BaseCardItem> cardItems = new ArrayList<>(hasPhoto ? dataList.size() : dataList.size() + 1);
        if (!hasPhoto) {
            mProfileCardItem = new ProfileCardItem(mContext, 0);
            cardItems.add(mProfileCardItem);
        }
        for (int i = 0; i < dataList.size(); i++) {
            // Photo cards come from RouteM by name, so the cast depends on that route returning a
            // PhotoCardItem.
            PhotoCardItem item = (PhotoCardItem) RouteM.get("PhotoCardItem");
            item.init(mContext, hasPhoto ? i : i + 1, dataList.get(i));
            item.dismissDir = StackCardsView.SWIPE_ALL;
            // Combined with SWIPE_ALL, every card can be flung away in any direction.
            item.fastDismissAllowed = true;
            cardItems.add(item);
        }
        return cardItems;
    }

    @Override
    public void onItemClick(BaseCardItem item, View view) {
        if (item instanceof ProfileCardItem) {
            Bundle data = new Bundle();
            data.putInt("upload_type", 1);
            data.putSerializable("arg_crop_mode", CropImageView.CropMode.CIRCLE_SQUARE);
            UploadPhotoDialog.newInstance(data).show(fragmentManager, "UploadPhotoDialog");
        } else if (item instanceof PhotoCardItem) {
            PhotoCardItem photoCard = (PhotoCardItem) item;
            AppUtils.toUserProfile(mContext, photoCard.getProfileBean());
        }
    }

    @Override
    public void onCardDismiss(int direction) {
        // Treats the dismissed card as the adapter head, so remove(0) keeps the adapter in step
        // with the view.
        BaseCardItem item = mAdapter.remove(0);
        // The profile card sends no request, and returning here also skips the empty-stack check
        // below.
        if (item instanceof ProfileCardItem) return;
        if (item instanceof PhotoCardItem) {
            PhotoCardItem photoCard = (PhotoCardItem) item;
            final ProfileBean profileBean = photoCard.getProfileBean();
            lastDismissed = photoCard;
            // direction is a single bit flag, and numberOfTrailingZeros turns it into an index
            // into Direction. For example, a flag of 4 (binary 100) picks Direction.values()[2].
            onCardSwipe(profileBean, Direction.values()[Integer.numberOfTrailingZeros(direction)]);
            // Left and down mean pass and right and up mean like, the same split onCardScrolled
            // uses for the icons. Any other value sends nothing.
            switch (direction) {
                case StackCardsView.SWIPE_LEFT:
                case StackCardsView.SWIPE_DOWN:
                    doPass(profileBean);
                    break;
                case StackCardsView.SWIPE_RIGHT:
                case StackCardsView.SWIPE_UP:
                    doMatch(profileBean);
                    break;
            }
        }
        // When the last card is gone, the listener is told through a status change.
        if (mAdapter.getCount() == 0) {
            mListener.onStatusChange(257, 258, "");
        }
    }

    /** Called for each user card swiped away, with its direction. */
    protected void onCardSwipe(ProfileBean profile, Direction direction) {
    }

    /** Swipes the top card away as a like or a pass. */
    public void swipeCard(boolean like) {
        // Right stands for like and left for pass, and onCardDismiss maps them back to doMatch and
        // doPass.
        mCardsView.removeCover(like ? StackCardsView.SWIPE_RIGHT : StackCardsView.SWIPE_LEFT);
    }

    /** Brings back the last card swiped away. */
    public void rewound() {
        // Only one undo is possible, because lastDismissed is cleared after use.
        if (lastDismissed == null) return;
        mAdapter.addFirst(lastDismissed);
        lastDismissed = null;
        onCardRewound();
    }

    /**
     * Hook for subclasses. It runs after the card is back at the adapter head.
     */
    public void onCardRewound() {
    }

    /** Opens the chat with the top card's user. */
    public void openChat() {
        // Does nothing when the head is the profile card.
        BaseCardItem item = mAdapter.get(0);
        if (item instanceof PhotoCardItem) AppUtils.toChat(mContext, ((PhotoCardItem) item).getProfileBean());
    }

    private void doMatch(final ProfileBean profileBean) {
        // onMatch runs before the request is sent, so the listener sees the like whatever the
        // server answers.
        if (onMatchListener != null){
            onMatchListener.onMatch(profileBean);
        }

        // Each like sets this again. A like made after loading a later page therefore sets it back
        // to false.
        isMatchedInFirstRound = isFirstRound;
        RestClient.likeProfile(profileBean.getId()).enqueue(new OKHttpCallBack<MatchResBean>() {
            @Override
            public void onSuccess(Call<MatchResBean> call, MatchResBean body) {
                // With a match listener set, a match opens the matched screen. Without one, the
                // result goes to the rate-us check, which uses the activity from setActivity.
                if (onMatchListener != null){
                    if (body.isMatched > 0){
                        AppUtils.openMatched(mContext, profileBean);
                    }
                } else { //RateUs inspection
                    boolean isMatched = (body.isMatched > 0);
                    AppUtils.doRateUsWhenLike(isMatched, true, activity, profileBean);
                }
            }

            @Override
            public void onError(BaseBean bean) {
                // Only the limited error code reaches the listener, with the server message. Other
                // errors are dropped.
                if (mListener != null && bean != null && ERROR_CODE_LIMITED == bean.getErrorCode())
                    mListener.onStatusChange(256, 259, bean.getErrorMsg());
            }
        });
    }

    private void doPass(ProfileBean profileBean) {
        // A successful pass needs no action. Errors are handled the same way as in doMatch.
        HttpApiClient.dislikeProfile(profileBean.getId()).enqueue(new OKHttpCallBack<BaseBean>() {
            @Override
            public void onSuccess(Call<BaseBean> call, BaseBean body) {
            }
            @Override
            public void onError(BaseBean bean) {
                if (mListener != null && bean != null && ERROR_CODE_LIMITED == bean.getErrorCode())
                    mListener.onStatusChange(256, 259, bean.getErrorMsg());
            }
        });
    }

    @Override
    public void onCardScrolled(View itemView, float progress, int direction) {
        Object tag = itemView.getTag();
        if (tag instanceof PhotoCardItem.ViewHolder) {
            final PhotoCardItem.ViewHolder viewHolder = (PhotoCardItem.ViewHolder) tag;
            FrameLayout.LayoutParams layoutLikeParams = (FrameLayout.LayoutParams) viewHolder.ivLike.getLayoutParams();
            FrameLayout.LayoutParams layoutDislikeParams = (FrameLayout.LayoutParams) viewHolder.ivDislike.getLayoutParams();
            int size = StackCardConfig.getInstance().getOperateIconMaxSize();
            if (progress > 0) {
                size = (int) (size * (0.25 + progress));
                layoutLikeParams.width = size;
                layoutLikeParams.height = size;
                layoutDislikeParams.width = size;
                layoutDislikeParams.height = size;
                switch (direction) {
                    case StackCardsView.SWIPE_RIGHT:
                    case StackCardsView.SWIPE_UP:
                        viewHolder.ivLike.setAlpha(progress);
                        viewHolder.ivLike.setLayoutParams(layoutLikeParams);
                        viewHolder.ivDislike.setAlpha(0f);
                        break;
                    case StackCardsView.SWIPE_LEFT:
                    case StackCardsView.SWIPE_DOWN:
                        viewHolder.ivDislike.setAlpha(progress);
                        viewHolder.ivDislike.setLayoutParams(layoutDislikeParams);
                        viewHolder.ivLike.setAlpha(0f);
                        break;
                }
            } else {
                viewHolder.ivLike.setAlpha(0f);
                viewHolder.ivDislike.setAlpha(0f);
            }
        }
    }

    @OnClick(ids = {"mEmptyLayout", "btnRefresh"})
    public void onClick(View v){
        // Fast repeated taps are ignored.
        if (ViewUtils.isFastClick()) {
            return;
        }
        int id = v.getId();
        if (id == R.id.mEmptyLayout) {
            // The empty layout reacts only after a load error, not when the list was merely empty.
            if (isDataLoadError && mListener != null){
                mListener.onStatusChange(257, 256, "");
            }
        } else if (id == R.id.btnRefresh) {
            // Refresh does not reload here. It posts a tab switch event with 1.
            BusProvider.getInstance().post(new TabSwitchEvent(1));
        }
    }

    @Subscribe(thread = EventThread.MAIN_THREAD)
    public void onPhotoUploaded(PhotoUploadSuccessEvent event) {
        // Only type 1 uploads count, the type that the profile card's dialog sets.
        if (event == null || TextUtils.isEmpty(event.pictureUrl) || event.uploadType != 1)
            return;
        hasPhoto = true;
        String avatarUrl = event.pictureUrl;
        // The new photo is cached in the own profile. If the profile card is still on top, it is
        // swiped away to the right and dismissing is turned on. Otherwise only hasPhoto changes,
        // which affects the next loadData.
        BaseApp.getInstance().cacheMyProfile("mainPhoto", avatarUrl);
        BaseCardItem item = mAdapter.get(0);
        if (item instanceof ProfileCardItem) {
            mCardsView.removeCover(StackCardsView.SWIPE_RIGHT);
            mCardsView.setAllowDismiss(true);
        }
    }

    @Subscribe(thread = EventThread.MAIN_THREAD)
    public void onEventLikeProfile(LikeProfileEvent event){
        if(event == null || mAdapter == null) return;
        BaseCardItem item = mAdapter.get(0);
        if (item instanceof PhotoCardItem) {
            PhotoCardItem photoCard = (PhotoCardItem) item;
            ProfileBean profileBean = photoCard.getProfileBean();
            // The top card is removed only if it shows the user from the event. It goes out in the
            // like or the pass direction.
            if (profileBean.getId() == event.getUserID()){
                mCardsView.removeCover(event.isLiked() ? StackCardsView.SWIPE_RIGHT : StackCardsView.SWIPE_LEFT);
            }
        }
    }

    /** Drops the cards of a user one blocked. */
    @Subscribe(thread = EventThread.MAIN_THREAD)
    public void onEventBlock(BlockChangedEvent event) {
        // Walks from the end so that remove(i) does not shift items not yet checked. Because
        // isBlocked is tested in the loop condition, an unblock event removes nothing.
        for (int i = mAdapter.getCount() - 1; event.isBlocked() && i >= 0; i--) {
            BaseCardItem item = mAdapter.get(i);
            if (item instanceof PhotoCardItem && ((PhotoCardItem) item).getProfileBean().getId() == event.getUserID()) {
                mAdapter.remove(i);
            }
        }
    }

    /**
     * Should be called when the host view goes away. It detaches the swipe listener, clears the
     * status listener, and leaves the bus that the constructor joined.
     */
    public void onDestroyView(){
        mCardsView.removeOnCardSwipedListener(this);
        mListener = null;
        if (BusProvider.getInstance().isRegistered(this)) {
            BusProvider.getInstance().unregister(this);
        }
    }
}
