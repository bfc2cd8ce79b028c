/*
 * Offers the rate dialog after a like, at most once per signed-in user. It keeps a marker in an
 * ACache store named after the user id and calls AppUtils.doRateUs only while that marker is still
 * empty.
 */
package com.calralin.christiandating.utils;

import android.text.TextUtils;

import androidx.fragment.app.FragmentManager;

import com.calralin.christiandating.R;
import com.ixrovio.library.afinal.ACache;
import com.ixrovio.library.app.BaseApp;
import com.ixrovio.library.model.ProfileBean;
import com.ixrovio.library.utils.AppUtils;

/**
 * The app's rate-us prompt on likes: a user's first like offers the rate dialog (within the
 * library's rate limits).
 */
public class AppRateUsUtils {

    public static void doRateUsWhenLike(FragmentManager fm, ProfileBean target) {
        ProfileBean me = BaseApp.getInstance().getMyProfile();
        // Without a cached own profile or a target, nothing is stored and no prompt is shown.
        if (me == null || target == null) return;
        // The store name includes the user id, so each account on the device gets its own
        // once-only prompt.
        ACache cache = ACache.get(BaseApp.getInstance(), "cache_key_rate_like__" + me.getId());
        if (!TextUtils.isEmpty(cache.getAsString("cache_key_rate_like_"))) return;
        // The marker is written before the prompt is shown. Its value only needs to be non-empty,
        // and any non-empty value blocks later prompts for this user.
        cache.put("cache_key_rate_like_", "false");
        AppUtils.doRateUs(fm, R.string.label_rate_us_like_title, R.string.label_rate_us_like_desc);
    }
}
