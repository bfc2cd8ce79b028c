/*
 * Shows profile visitors. Rows look and swipe like the parent adapter's rows, but a red dot marks
 * the first visitorNewCount rows as new. The subtitle shows the visit count, capped at "99+", uses
 * a singular or plural string, and colors just the count in the primary color.
 */
package com.calralin.christiandating.contacts.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.calralin.christiandating.R;
import com.ixrovio.dating.contacts.adapter.VisitorsAdapter;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.model.ProfileBean;
import com.ixrovio.library.slidelayout.SlideLayout;
import com.ixrovio.library.utils.PhotoLoaderUtils;
import com.ixrovio.library.utils.ViewUtils;

import java.util.List;

public class VisitorsAdapterApp extends VisitorsAdapter {

    /**
     * The number of leading rows treated as new. It must be set before the list is redrawn, and
     * the default of 0 marks no row as new.
     */
    private int visitorNewCount;
    private static final int ITEM_TYPE_NEW = 1;
    private static final int ITEM_TYPE_NORMAL = 2;

    public void setVisitorNewCount(int visitorNewCount) {
        this.visitorNewCount = visitorNewCount;
    }

    public VisitorsAdapterApp(Context mContext, List<ProfileBean> dataList) {
        super(mContext, dataList);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every view type inflates the same visitor layout; the type only changes the red dot's
        // visibility at bind time.
        View view = mLayoutInflater.inflate(itemVisitor, parent, false);
        return new ItemViewHolderApp(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ItemViewHolderApp itemHolder = (ItemViewHolderApp) holder;
        final ProfileBean profileBean = dataList.get(position);
        if (profileBean == null) {
            return;
        }
        itemHolder.profileBean = profileBean;

        // The swipe state is restored from the bean and changes are sent to the parent's shared
        // mSlideManager, the same way as in the bookmark rows.
        itemHolder.mSlideLayout.setOpen(profileBean.isOpen(), false);
        itemHolder.mSlideLayout.setOnStateChangeListener(new SlideLayout.OnStateChangeListener() {
            @Override
            public void onChange(SlideLayout layout, boolean open) {
                profileBean.setOpen(open);
                mSlideManager.onChange(layout, open);
            }

            @Override
            public boolean closeAll(SlideLayout layout) {
                return mSlideManager.closeAll(layout);
            }
        });

        PhotoLoaderUtils.setPlaceholder(itemHolder.ivAvatar, profileBean.getGender());
        PhotoLoaderUtils.setAvatar(itemHolder.ivAvatar, profileBean.getMainPhoto(), 300, 300);
        itemHolder.tvUsername.setText(profileBean.getUserName());

        int visitCnt = profileBean.getVisitNumber();
        // For example, 150 visits gives "99+" with the plural string, 2 gives "2" with the plural
        // string, and 1 or 0 gives the singular string.
        String strCnt = visitCnt > 99 ? "99+" : (visitCnt + "");
        int textResId = visitCnt > 1 ? R.string.label_visited_cnt_ : R.string.label_visited_cnt;
        String strVisited = ViewUtils.getString(textResId, strCnt);
        SpannableString ss = new SpannableString(strVisited);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(ViewUtils.getColor(R.color.colorPrimary));
        // Only the first place where the count text appears is colored. For example, if "5" is
        // found at index 8, characters 8 to 9 are colored.
        int start = strVisited.indexOf(strCnt);
        int end = start + strCnt.length();
        ss.setSpan(foregroundColorSpan, start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        itemHolder.tvSubtitle.setText(ss);

        int itemType = getItemViewType(position);
        // The view type is computed again here, so the red dot follows visitorNewCount exactly as
        // it was at bind time.
        itemHolder.vRedPoint.setVisibility(ITEM_TYPE_NEW == itemType ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemViewType(int position) {
        // For example, with visitorNewCount 3, positions 0, 1 and 2 are new and position 3 onward
        // are normal.
        return position < visitorNewCount ? ITEM_TYPE_NEW : ITEM_TYPE_NORMAL;
    }

    class ItemViewHolderApp extends VisitorsAdapter.ItemViewHolder {

        /**
         * vRedPoint is the one view this subclass binds on top of the parent holder's fields.
         */
        @BindView
        private View vRedPoint;

        public ItemViewHolderApp(View view) {
            super(view);
        }
    }
}
