/*
 * Keeps the selected tab for the signed-in user in one shared object and stores it as JSON in an
 * ACache store keyed by that user's profile id. The first getInstance() call loads the stored
 * JSON, or creates a fresh object on tab 1 if nothing is stored. setCurrentTab only changes memory
 * until cache() writes it out. clear() drops the shared object and deletes the stored entry, so
 * the next getInstance() starts from storage again.
 */
package com.calralin.christiandating.browse.model;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.ixrovio.library.afinal.ACache;
import com.ixrovio.library.app.BaseApp;

public class TabCacheBean {

    private final static String CACHE_KEY_PRE = "tab_cache_";


    private final static String CACHE_KEY_MSG_TAB = "cache_key_msg_tab";


    /**
     * Volatile so the double-checked lock in getInstance() never hands out a half-built object to
     * another thread.
     */
    private static volatile TabCacheBean mInstance;


    /**
     * Default used when nothing is stored or the stored JSON has no value for it.
     */
    private int currentTab = 1;

    private TabCacheBean() {
    }


    /**
     * Returns null when the stored string is empty, so getInstance() falls back to a new object.
     */
    private static TabCacheBean getFromCache() {
        String cacheKey = CACHE_KEY_PRE + BaseApp.getInstance().getMyProfile().getId();
        String tabJson = ACache.get(BaseApp.getInstance(), cacheKey).getAsString(CACHE_KEY_MSG_TAB);
        if (!TextUtils.isEmpty(tabJson)) {
            return new Gson().fromJson(tabJson, TabCacheBean.class);
        }
        return null;
    }

    public static TabCacheBean getInstance() {
        if (mInstance == null) {
            synchronized (TabCacheBean.class) {
                if (mInstance == null) {
                    mInstance = getFromCache();
                    if (mInstance == null) {
                        mInstance = new TabCacheBean();
                    }
                }
            }
        }
        return mInstance;
    }


    public int getCurrentTab() {
        return currentTab;
    }

    public void setCurrentTab(int currentTab) {
        this.currentTab = currentTab;
    }

    public void cache() {
        TabCacheBean cacheBean = getInstance();
        // Gson skips static fields by default, so only currentTab goes into the stored JSON.
        String tabCache = new Gson().toJson(cacheBean);
        String cacheKey = CACHE_KEY_PRE + BaseApp.getInstance().getMyProfile().getId();
        ACache.get(BaseApp.getInstance(), cacheKey).put(CACHE_KEY_MSG_TAB, tabCache);
    }

    public void clear() {
        // Resetting first means a later getInstance() reloads from storage rather than reusing
        // this object.
        mInstance = null;
        String cacheKey = CACHE_KEY_PRE + BaseApp.getInstance().getMyProfile().getId();
        ACache.get(BaseApp.getInstance(), cacheKey).remove(CACHE_KEY_MSG_TAB);
    }

}
