/*
 * Builds short display text for a profile (age, gender label, place) and edits profile fields
 * through picker dialogs. makeBasicInfo joins makeAge, the gender text from SelectorManager and
 * makeRegion. modifyField opens a picker, puts the choice in the selector and a TextView, then
 * hands it to httpUpdateProfiles. httpUpdateProfiles sends it to the server and, after success,
 * copies each sent pair into the cached own profile and the given bean, then posts
 * ProfilesUpdateEvent. makeRegion and updateAvatar read the own profile from BaseApp.
 */
package com.ixrovio.dating.basic.utils;

import android.text.TextUtils;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ixrovio.dating.basic.R;
import com.ixrovio.library.app.BaseApp;
import com.ixrovio.library.http.OKHttpCallBack;
import com.ixrovio.library.http.RestClient;
import com.ixrovio.library.location.GlobalCityRepository;
import com.ixrovio.library.model.BaseBean;
import com.ixrovio.library.model.CityBean;
import com.ixrovio.library.model.CountryBean;
import com.ixrovio.library.model.ProfileBean;
import com.ixrovio.library.model.StateBean;
import com.ixrovio.library.rxbus.BusProvider;
import com.ixrovio.library.rxbus.event.ProfilesUpdateEvent;
import com.ixrovio.library.selector.SelectorBase;
import com.ixrovio.library.selector.listener.OnDataPickedListener;
import com.ixrovio.library.selector.manager.SelectorManager;
import com.ixrovio.library.utils.DateUtils;
import com.ixrovio.library.utils.PhotoLoaderUtils;
import com.ixrovio.library.utils.ToastUtils;
import com.ixrovio.library.utils.ViewUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import retrofit2.Call;

public class BasicUtils {

    /**
     * Returns "" for a null profile. Otherwise age 28, gender text G and region R give "28 | G |
     * R". The region is always appended with its separator, so an empty region leaves a trailing "
     * | ".
     */
    public static String makeBasicInfo(final ProfileBean profile) {
        if (profile == null) {
            return "";
        }
        StringBuilder basicInfo = new StringBuilder();

        String age = makeAge(profile);
        if (!TextUtils.isEmpty(age)) {
            basicInfo.append(age).append(" | ").append(SelectorManager.getInstance().getGenderShort().getData(profile.getGender()));
        } else {
            basicInfo.append(SelectorManager.getInstance().getGenderShort().getData(profile.getGender()));
        }
        String location = makeRegion(profile);
        basicInfo.append(" | ").append(location);

        return basicInfo.toString();
    }

    public static String makeAge(final ProfileBean profile) {
        // A stored age above zero wins. Otherwise the age is the first element of
        // DateUtils.getTimeDiff between the birthday and today as yyyy-MM-dd. With no birthday the
        // non-positive stored value is returned, e.g. "0". Unlike makeBasicInfo, this expects a
        // non-null profile.
        int age = profile.getAge();
        if (age <= 0) {
            String current = DateUtils.timeStamp2Date(System.currentTimeMillis() + "", "yyyy-MM-dd");
            if (!TextUtils.isEmpty(profile.getBirthday())) {
                int[] timeDifference = DateUtils.getTimeDiff(profile.getBirthday(), current);
                age = timeDifference[0];
            }
        }
        return age + "";
    }

    /**
     * Names missing from the repository become empty strings, and detail grows with distance from
     * the viewer. Same country and state shows the city, or the state name when there is no city.
     * Same country but another state gives "City, State". Another country gives "City, State,
     * Country". Missing parts are skipped, so no city abroad gives "State, Country".
     */
    public static String makeRegion(final ProfileBean profile) {
        GlobalCityRepository cityRepo = GlobalCityRepository.getInstance();
        CityBean city = cityRepo.getCityById(profile.getCity());
        StateBean state = cityRepo.getStatesById(profile.getState());
        CountryBean country = cityRepo.getCountryById(profile.getCountry());

        String strCity = city != null ? city.getName() : "";
        String strState = state != null ? state.getName() : "";
        String strCountry = country != null ? country.getName() : "";

        {
            boolean hasCity = !TextUtils.isEmpty(strCity);
            boolean hasState = !TextUtils.isEmpty(strState);
            boolean hasCountry = !TextUtils.isEmpty(strCountry);

            ProfileBean myProfile = BaseApp.getInstance().getMyProfile();
            // Closeness is decided by comparing the profile's country and state ids with those of
            // the viewer's own cached profile, which must exist.
            if (myProfile.getCountry() == profile.getCountry()) {
                if (myProfile.getState() == profile.getState()) {
                    if (!hasCity) {
                        strCity = strState;// In this case: show the state name.
                    }
                } else {
                    String region = "";
                    if (hasCity) {
                        region = region + strCity;
                    }
                    if (hasState) {
                        // The comma is added only when something precedes it, so a lone state has
                        // no leading separator.
                        region += (TextUtils.isEmpty(region) ? strState : (", " + strState));
                    }
                    strCity = region;
                }
            } else {
                String region = "";
                if (hasCity) {
                    region = region + strCity;
                }
                if (hasState) {
                    region += (TextUtils.isEmpty(region) ? strState : (", " + strState));
                }
                if (hasCountry) {
                    region += (TextUtils.isEmpty(region) ? strCountry : (", " + strCountry));
                }
                strCity = region;
            }
        }

        return strCity;
    }

    /**
     * Divides the screen width, less activity_margin_max on both sides and a fixed spacing of 45,
     * into 3.5 photo widths, truncated. With a 1080 screen and a 30 margin: 1080 - 60 = 1020, 1020
     * - 45 = 975, 975 / 3.5 = 278.57, returned as 278.
     */
    public static int getUserProfilePhotoSize() {
        int screenWidth = ViewUtils.getScreenWidth();
        int horizontalMargin = ViewUtils.getDimensionPixelSize(R.dimen.activity_margin_max);
        int gridWidth = screenWidth - (2 * horizontalMargin);
        int photoSpacing = 75 - 30;
        return (int) ((gridWidth - photoSpacing) / 3.5);
    }

    /**
     * The label changes as soon as a value is picked, before the server replies, and is not
     * reverted on failure. Multi-select stores and sends the listener's flag as a decimal string;
     * single choice uses the picked key. clear and back do nothing.
     */
    public static void modifyField(FragmentManager fragmentManager, final SelectorBase selector, final int type,
                            final boolean isMulti, final TextView tvField, final String field, final ProfileBean profileBean) {
        selector.showDataPickDialog(fragmentManager, type, isMulti, new OnDataPickedListener() {

            @Override
            public void onDataPicked(Set<Map.Entry<String, String>> entries, String key, String value, int flag) {
                if (isMulti) {
                    selector.selected = flag + "";
                } else {
                    selector.selected = key;
                }
                tvField.setText(value);
                httpUpdateProfiles(field, isMulti ? flag + "" : key, profileBean);
            }

            @Override
            public void clear() {
            }

            @Override
            public void back() {
            }
        });
    }

    public static void modifyField(FragmentManager fragmentManager, final SelectorBase selector, final int type,
                                   final TextView tvField, final String field, final ProfileBean profileBean) {
        modifyField(fragmentManager, selector, type, false, tvField, field, profileBean);
    }

    /**
     * On success each sent pair is written via toString into the cached own profile and, when
     * given, profileBean, so both match the server without a reload. One ProfilesUpdateEvent
     * follows after all pairs are applied. On failure nothing local changes, and a toast appears
     * only when the server gave a message.
     */
    public static void httpUpdateProfiles(final Map<String, Object> httpParams, final ProfileBean profileBean) {
        RestClient.updateProfiles(httpParams).enqueue(new OKHttpCallBack<BaseBean>() {

            @Override
            public void onSuccess(Call<BaseBean> call, BaseBean result) {
                for (Map.Entry<String, Object> entry : httpParams.entrySet()) {
                    String key = entry.getKey();
                    String value = entry.getValue().toString();
                    BaseApp.getInstance().cacheMyProfile(key, value);
                    if (profileBean != null) {
                        profileBean.update(key, value);
                    }
                }
                BusProvider.getInstance().post(new ProfilesUpdateEvent());
            }

            @Override
            public void onError(BaseBean result) {
                if (result != null && !TextUtils.isEmpty(result.getErrorMsg())) {
                    ToastUtils.textToast(result.getErrorMsg());
                }
            }
        });
    }

    public static void httpUpdateProfiles(final String field, final String value, final ProfileBean profileBean) {
        Map<String, Object> httpParams = new HashMap<>();
        httpParams.put(field, value);
        httpUpdateProfiles(httpParams, profileBean);
    }

    /**
     * Sets a gender-based placeholder before loading the own main photo at 100×100. With no cached
     * profile the view is left unchanged.
     */
    public static void updateAvatar(SimpleDraweeView ivAvatar) {
        ProfileBean profile = BaseApp.getInstance().getMyProfile();
        if (profile != null) {
            PhotoLoaderUtils.setPlaceholder(ivAvatar, profile.getGender());
            PhotoLoaderUtils.setAvatar(ivAvatar, profile.getMainPhoto(), 100, 100);
        }
    }
}
