/*
 * Binds a shared list of regions to rows by position and colors the row whose id equals the
 * selection. The list is held by reference, so the caller changes it and then notifies the
 * adapter. setSelection only stores the id, and colors change when rows are bound again. A tap
 * hands the row's region object to the listener, if one is set.
 */
package com.ixrovio.library.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrovio.library.R;
import com.ixrovio.library.model.BaseRegionBean;
import com.ixrovio.library.utils.ViewUtils;

import java.util.List;

/**
 * The rows of the region picker (countries, states or cities): one name a row, the selected id
 * highlighted; a tapped row is reported to the {@link OnRegionPickedListener}.
 */
public class RegionDataListAdapter extends RecyclerView.Adapter<RegionDataListAdapter.ViewHolder> {

    /**
     * Told which region the user tapped.
     */
    public interface OnRegionPickedListener {
        void onRegionPicked(BaseRegionBean baseRegionBean);
    }

    private final Context context;
    private final List<BaseRegionBean> dataList;
    private OnRegionPickedListener listener;
    /**
     * -1 until setSelection; rows match it by exact id.
     */
    private long selection = -1;

    public RegionDataListAdapter(Context context, List<BaseRegionBean> dataList) {
        this.context = context;
        this.dataList = dataList;
    }

    public void setListener(OnRegionPickedListener listener) {
        this.listener = listener;
    }

    /** The id of the row shown as selected. */
    public void setSelection(long id) {
        // Rows are not refreshed here; a notify call is needed for bound rows to recolor.
        this.selection = id;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_region_data, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final BaseRegionBean region = dataList.get(position);
        // With selection 5, only the row whose region id is 5 gets the accent color; every other
        // row gets the primary text color, which also resets recycled rows.
        boolean selected = region.getId() == selection;
        holder.tvRegionName.setText(region.getName());
        holder.tvRegionName.setTextColor(ViewUtils.getColor(selected ? R.color.colorAccent : R.color.textPrimary));
        // The listener is read at tap time, so one set after binding still gets taps; the captured
        // region is the one bound to this row.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onRegionPicked(region);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView tvRegionName;

        ViewHolder(View itemView) {
            super(itemView);
            // Looked up once per holder and reused across rebinds.
            tvRegionName = itemView.findViewById(R.id.tvRegionName);
        }
    }
}
