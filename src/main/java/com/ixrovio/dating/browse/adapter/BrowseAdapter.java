/*
 * Holds the shared state of the browse list's adapter: the context, a layout inflater and the
 * profile list it shows. It leaves the rows to subclasses; the injector fills the layout id in
 * itemBrowse once the fields are set.
 */
package com.ixrovio.dating.browse.adapter;

import android.content.Context;
import android.view.LayoutInflater;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrovio.library.inject.BindRes;
import com.ixrovio.library.inject.RInject;
import com.ixrovio.library.model.ProfileBean;

import java.util.List;

/**
 * The browse list's adapter over the shown profiles; the App binds the rows (layout item_browse).
 */
public abstract class BrowseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    @BindRes
    protected int itemBrowse;
    protected Context mContext;
    protected LayoutInflater mLayoutInflater;
    protected List<ProfileBean> profilesList;

    public BrowseAdapter(Context context, List<ProfileBean> list) {
        mContext = context;
        profilesList = list;
        mLayoutInflater = LayoutInflater.from(context);
        // Runs last, after the fields are set, so that itemBrowse is ready before a subclass binds
        // any row.
        RInject.getInstance().inject(this);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the list shows no rows instead of failing.
        return profilesList == null ? 0 : profilesList.size();
    }
}
