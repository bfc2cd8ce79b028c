/*
 * Gives fragments a common setup: the context and activity are kept from onAttach. onCreateView
 * resolves the class's @Layout name to a layout id in the app package, inflates it and injects
 * @BindView fields. Show and hide changes update isVisible before calling a no-argument hook that
 * subclasses override. Every subclass must carry @Layout.
 */
package com.ixrovio.library.app;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.ixrovio.library.inject.Layout;
import com.ixrovio.library.inject.XInject;

/**
 * Base of every fragment page: inflates its @Layout and binds its views before onViewCreated.
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {

    protected Context mContext;
    protected Activity mActivity;
    /**
     * True until the fragment is first hidden; it tracks only show and hide, not the lifecycle.
     */
    protected boolean isVisible = true;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        mActivity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Layout layout = getClass().getAnnotation(Layout.class);
        // The name is looked up as a layout resource in the context's package, e.g. @Layout(layout
        // = "x") gives that package's R.layout.x.
        View view = inflater.inflate(getResources().getIdentifier(layout.layout(), "layout", mContext.getPackageName()), container, false);
        XInject.getInstance().inject(this, view);
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Updated before the hook so overrides read the new value.
        isVisible = !hidden;
        onHiddenChanged();
    }

    protected void onHiddenChanged() {
    }

    /**
     * Empty by default; subclasses that register this fragment as a click listener override it.
     */
    @Override
    public void onClick(View view) {
    }
}
