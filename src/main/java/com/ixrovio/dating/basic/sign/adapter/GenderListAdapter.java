/*
 * Feeds a list or grid with one row per entry of the selector's cached gender list. Each row shows
 * the entry's value and is activated when its key equals the selected gender. A tap makes that
 * row's key the selection and redraws every row so that only it stays activated. It then passes
 * the key to the listener.
 */
package com.ixrovio.dating.basic.sign.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixrovio.dating.basic.R;
import com.ixrovio.library.selector.manager.SelectorManager;

import java.util.List;
import java.util.Map;

/**
 * The genders to pick one from; the picked one is marked and its key reported.
 */
public class GenderListAdapter extends BaseAdapter {

    public interface OnGenderPickedListener {
        void onGenderPicked(String gender);
    }

    protected Context mContext;
    protected String selectedGender;
    /**
     * Read once, when the adapter is made. Entries are key/label pairs, and the key is what gets
     * stored and reported.
     */
    protected List<Map.Entry<String, String>> mGenderList = SelectorManager.getInstance().getGender().getCacheDataList();
    protected OnGenderPickedListener mListener;

    public GenderListAdapter(Context context, String selectedGender) {
        this.mContext = context;
        this.selectedGender = selectedGender;
    }

    public void setListener(OnGenderPickedListener listener) {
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
        // A recycled row is reused as it is, so each call resets its text, activated state and
        // click listener.
        TextView tvOption = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(mContext).inflate(R.layout.item_register_gender, parent, false));
        final String key = getItem(position).getKey();
        tvOption.setText(getItem(position).getValue());
        // With a null selection no row is activated, since key.equals(null) is false.
        tvOption.setActivated(key.equals(selectedGender));
        tvOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedGender = key;
                // All rows are redrawn so that the row picked before loses its activated state.
                notifyDataSetChanged();
                if (mListener != null) {
                    mListener.onGenderPicked(key);
                }
            }
        });
        return tvOption;
    }
}
