/*
 * Shows the match-gender options as a list of toggle rows and keeps one combined selection value.
 * Options come as key/label entries from the SelectorManager gender cache, and selectedGender
 * holds the sum of the selected keys. getView styles each row as checked or unchecked through the
 * manager's containment test. A row tap adds or subtracts that row's key, redraws every row and
 * passes the new total to the listener as a string.
 */
package com.calralin.christiandating.browse.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calralin.christiandating.R;
import com.ixrovio.library.inject.BindRes;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.OnClick;
import com.ixrovio.library.inject.RInject;
import com.ixrovio.library.inject.XInject;
import com.ixrovio.library.selector.manager.SelectorManager;
import com.ixrovio.library.utils.ViewUtils;

import java.util.List;
import java.util.Map;

public class FilterGenderAdapter extends BaseAdapter {

    /**
     * These ids are filled in by RInject in the constructor, not by the declaration, and must be
     * set before the drawables below are loaded.
     */
    @BindRes(type = "drawable")
    protected int icRegisterGenderNormal;
    @BindRes(type = "drawable")
    protected int icRegisterGenderSelected;
    @BindRes
    protected int itemGender;

    private Context mContext;
    protected LayoutInflater mLayoutInflater;

    protected int selectedGender;
    protected List<Map.Entry<String, String>> mGenderList;
    protected OnItemClickListener mListener;
    /**
     * Initialized before the constructor body runs, so the constructor can read its cached option
     * list.
     */
    protected SelectorManager.MustacheMatchGender gender = SelectorManager.getInstance().getMatchGender();

    private Drawable genderNormal;
    private Drawable genderSelected;

    /**
     * Receives the new selection total as a decimal string after each accepted tap.
     */
    public interface OnItemClickListener {
        void onItemClick(String id);
    }

    public FilterGenderAdapter(Context mContext, int selectedGender) {
        this.mContext = mContext;
        this.selectedGender = selectedGender;
        this.mGenderList = gender.getCacheDataList();
        this.mLayoutInflater = LayoutInflater.from(this.mContext);

        // Must run before the getDrawable calls below, since it sets the resource ids they read.
        RInject.getInstance().inject(this);

        genderNormal = ViewUtils.getDrawable(icRegisterGenderNormal);
        // Bounds are set by hand because setCompoundDrawables draws with the drawable's existing
        // bounds rather than its intrinsic size.
        genderNormal.setBounds(0, 0, genderNormal.getMinimumWidth(), genderNormal.getMinimumHeight());

        genderSelected = ViewUtils.getDrawable(icRegisterGenderSelected);
        genderSelected.setBounds(0, 0, genderSelected.getMinimumWidth(),genderSelected.getMinimumHeight());
    }

    public void setListener(OnItemClickListener listener) {
        this.mListener = listener;
    }

    @Override
    public int getCount() {
        return mGenderList.size();
    }

    @Override
    public Map.Entry<String, String> getItem(int position) {
        return mGenderList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GenderHolder genderHolder = null;

        if (convertView == null) {
            convertView = mLayoutInflater.inflate(itemGender, null);
            genderHolder = new GenderHolder(convertView);
            convertView.setTag(genderHolder);
        } else {
            genderHolder = (GenderHolder) convertView.getTag();
        }

        // Recorded on each bind so a tap on a reused row reads the entry now shown, not the one
        // the row was created for.
        genderHolder.position = position;

        Map.Entry<String, String> genderInfo = mGenderList.get(position);
        // Keys are parsed as ints, so a non-numeric key throws NumberFormatException here.
        setChecked(genderHolder.tvOption, gender.isContains(selectedGender, Integer.parseInt(genderInfo.getKey())));
        genderHolder.tvOption.setText(genderInfo.getValue());
        return convertView;
    }


    /**
     * 设置选择相关信息
     *
     * @param tv
     * @param checked
     */
    protected void setChecked(TextView tv, boolean checked) {
        // When both injected ids are below 0x7f000000, the method returns early and the row keeps
        // whatever styling it already had.
        if (icRegisterGenderNormal < 0x7f000000 && icRegisterGenderSelected < 0x7f000000) {
            return;
        }

        if (checked) {
            tv.setBackgroundResource(R.drawable.shape_gender_selected);
            tv.setCompoundDrawables(genderSelected, null, null, null);
            tv.setTextColor(ViewUtils.getColor(R.color.color_gender_text_selected));
        } else {
            tv.setBackgroundResource(R.drawable.shape_gender_normal);
            tv.setCompoundDrawables(genderNormal, null, null, null);
            tv.setTextColor(ViewUtils.getColor(R.color.color_gender_text_normal));
        }
    }

    class GenderHolder  {
        @BindView
        public TextView tvOption;

        public int position;

        GenderHolder(View view) {
            XInject.getInstance().inject(this, view);
        }

        @OnClick(ids = "flGender")
        public void onClickEvent(View v) {

            if (ViewUtils.isFastClick() || mListener == null) {
                return;
            }

            // 点击单个Item
            int genderKey = Integer.parseInt(mGenderList.get(position).getKey());
            // Toggling is plain arithmetic. With selectedGender 3, tapping a contained key 1 gives
            // 3 - 1 = 2, and tapping an uncontained key 4 gives 3 + 4 = 7.
            if (gender.isContains(selectedGender, genderKey)) {
                // A contained key that is not smaller than the total is left in place. For
                // example, with a total of 2, tapping key 2 does nothing, so this path never takes
                // the total to 0.
                if (selectedGender <= genderKey) {
                    return;
                }

                selectedGender -= genderKey;
            } else {
                selectedGender += genderKey;
            }
            // All rows are redrawn because each row's check state depends on the shared total, not
            // only the tapped row.
            notifyDataSetChanged();
            mListener.onItemClick("" + selectedGender);
        }
    }
}
