/*
 * Gives every page the same start-up sequence. onCreate registers the page with ExitApplication
 * and calls getExtraData. It then builds the view named by the class's @Layout, topped by a
 * toolbar with a centred title when hasToolBar is set, and binds views through XInject. Last it
 * calls setStatusBarColor, initTopBar and initUI, in that order. Subclasses override those hooks
 * and must implement initUI. The title setters only take effect when the toolbar was built, and
 * onDestroy marks the page finished and unregisters it.
 */
package com.ixrovio.library.app;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toolbar;

import androidx.fragment.app.FragmentActivity;

import com.ixrovio.library.R;
import com.ixrovio.library.inject.Layout;
import com.ixrovio.library.inject.XInject;
import com.ixrovio.library.third.statusbar.StatusBarCompat;
import com.ixrovio.library.utils.ViewUtils;

/**
 * Base of every page: lays out the @Layout of the page (under a light toolbar when it has one), binds
 * its views and runs the page's hooks in order.
 */
public abstract class PluginManagerActivity extends FragmentActivity implements View.OnClickListener {

    protected Context mContext;
    protected Activity mActivity;
    protected Toolbar mToolbar;
    private TextView tvCenterTitle;
    private boolean finished;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        mActivity = this;
        ExitApplication.getInstance().add(this);
        // Runs before the layout is built, so a subclass can read its extras before any view or
        // later hook needs them.
        getExtraData();
        Layout layout = getClass().getAnnotation(Layout.class);
        if (layout != null) {
            View content = LayoutInflater.from(this).inflate(
                    getResources().getIdentifier(layout.layout(), "layout", getPackageName()), null);
            if (layout.hasToolBar()) {
                LinearLayout root = new LinearLayout(this);
                root.setOrientation(LinearLayout.VERTICAL);
                mToolbar = new Toolbar(this);
                mToolbar.setBackgroundColor(ViewUtils.getColor(R.color.theme_tool_bar_bg));
                tvCenterTitle = new TextView(this);
                tvCenterTitle.setTextColor(ViewUtils.getColor(R.color.textPrimary));
                tvCenterTitle.setTextSize(18);
                tvCenterTitle.setGravity(Gravity.CENTER_VERTICAL);
                mToolbar.addView(tvCenterTitle, new Toolbar.LayoutParams(Toolbar.LayoutParams.WRAP_CONTENT,
                        Toolbar.LayoutParams.MATCH_PARENT, Gravity.CENTER));
                root.addView(mToolbar, LinearLayout.LayoutParams.MATCH_PARENT, ViewUtils.getDimensionPixelSize(R.dimen.toolbar_min_height));
                // Height 0 with weight 1 makes the content fill whatever height the toolbar
                // leaves.
                root.addView(content, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
                setContentView(root);
                setActionBar(mToolbar);
                // getActionBar() only returns the toolbar after setActionBar. The built-in title
                // is hidden so the centred TextView shows instead.
                getActionBar().setDisplayShowTitleEnabled(false);
                getActionBar().setDisplayHomeAsUpEnabled(true);
                // The navigation icon exists only once home-as-up is enabled. mutate() keeps the
                // tint from spreading to other users of the same drawable.
                mToolbar.getNavigationIcon().mutate().setTint(ViewUtils.getColor(R.color.textPrimary));
            } else {
                setContentView(content);
            }
            // Binding runs after setContentView so the views are already in the decor view where
            // they are looked up.
            XInject.getInstance().inject(this, getWindow().getDecorView());
        }
        setStatusBarColor();
        // initTopBar comes after the toolbar is built, so it can call setCenterTitle. initUI comes
        // last, when the views are bound.
        initTopBar();
        initUI(savedInstanceState);
    }

    protected void getExtraData() {
    }

    protected void setStatusBarColor() {
        StatusBarCompat.setStatusBarColor(this, ViewUtils.getColor(R.color.colorPrimary), false);
    }

    protected void initTopBar() {
    }

    protected abstract void initUI(Bundle savedInstanceState);

    protected void setCenterTitle(int resId) {
        setCenterTitle(getString(resId));
    }

    protected void setCenterTitle(String title) {
        if (tvCenterTitle != null) tvCenterTitle.setText(title);
    }

    protected void setCenterTitleDrawable(Drawable left, Drawable right) {
        if (tvCenterTitle != null) tvCenterTitle.setCompoundDrawablesWithIntrinsicBounds(left, null, right, null);
    }

    public boolean isFinished() {
        // True from onDestroy on, and also as soon as finish() has been called or the system has
        // destroyed the page.
        return finished || isFinishing() || isDestroyed();
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes the page.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        finished = true;
        ExitApplication.getInstance().remove(this);
        super.onDestroy();
    }
}
