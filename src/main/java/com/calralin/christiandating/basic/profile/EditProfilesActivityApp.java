/*
 * Loads the signed-in user's profile from the server, shows each field as text, and lets the user
 * change one field at a time. initUI starts the load, and fillData copies the response into the
 * shared selector objects, the text views and a local location copy. The click handlers pass coded
 * fields to BasicUtils.modifyField, open age dialogs, or open separate screens for the region and
 * for free text. Dialog results go to the server through BasicUtils.httpUpdateProfiles. Changes
 * made on other screens return as bus events: a ProfilesUpdateEvent reloads the whole profile, and
 * a region event is applied locally and then sent to the server.
 */
package com.calralin.christiandating.basic.profile;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.calralin.christiandating.R;
import com.calralin.christiandating.basic.profile.dialog.AgePickDialog;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.ixrovio.dating.basic.profiles.EditProfilesActivity;
import com.ixrovio.dating.basic.settings.dialog.AgeRangePickDialog;
import com.ixrovio.dating.basic.utils.BasicUtils;
import com.ixrovio.library.app.BaseApp;
import com.ixrovio.library.app.RegionPickActivity;
import com.ixrovio.library.http.OKHttpCallBack;
import com.ixrovio.library.http.RestClient;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.Layout;
import com.ixrovio.library.inject.OnClick;
import com.ixrovio.library.location.GlobalCityRepository;
import com.ixrovio.library.model.BaseBean;
import com.ixrovio.library.model.CityBean;
import com.ixrovio.library.model.CountryBean;
import com.ixrovio.library.model.LocationBean;
import com.ixrovio.library.model.ProfileBean;
import com.ixrovio.library.model.StateBean;
import com.ixrovio.library.route.RouteX;
import com.ixrovio.library.rxbus.BusProvider;
import com.ixrovio.library.rxbus.event.OnRegionPickedEvent;
import com.ixrovio.library.rxbus.event.ProfilesUpdateEvent;
import com.ixrovio.library.selector.manager.SelectorManager;
import com.ixrovio.library.utils.ViewUtils;
import com.ixrovio.library.widget.DataLoadingLayout;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;

@Layout(layout = "activity_edit_profiles")
public class EditProfilesActivityApp extends EditProfilesActivity {

    @BindView
    private DataLoadingLayout mDataLoadLayout;
    @BindView
    private TextView tvReligion, tvChurchAttendance, tvChurchRaised;
    @BindView
    private TextView tvLifeMotto, tvAge, tvGender, tvRegion, tvHeight, tvBodyType, tvEthnicity, tvEducation,
            tvMaritalStatus, tvSeeking, tvAgeRange, tvAboutMe;

    /**
     * Shared singleton. fillData writes the `selected` value on its selectors, so that state is
     * visible to any other code using the same instance.
     */
    protected SelectorManager mSelectorManager = SelectorManager.getInstance();

    /**
     * Null until the first successful response reaches fillData. The click and event handlers
     * below read and modify it.
     */
    private ProfileBean profileBean;
    /**
     * Holds the current region's ids and names. initRegion fills it, OnRegionPicked replaces it,
     * and onRegionClick hands it to the region picker as the starting selection.
     */
    private LocationBean mLocationBean = new LocationBean();
    /**
     * Holds the most recent profile request so onDestroy can cancel it. Each reload overwrites it,
     * so only the latest request is tracked.
     */
    private Call<ProfileBean> getProfileCall;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_profile_edit, menu);

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem menuItem = menu.findItem(R.id.action_save);
        // The save action only closes the screen. Each handler below already sends its change to
        // the server as the user picks it.
        menuItem.getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        return super.onPrepareOptionsMenu(menu);
    }
    @Override
    protected void initUI(Bundle savedInstanceState) {
        // The loading state is shown first, and the request callback later switches the layout to
        // content or to a network error.
        mDataLoadLayout.showLoading();
        httpGetProfilesDetails();
        // The registration check prevents a second registration if initUI runs again for the same
        // instance.
        if (!BusProvider.getInstance().isRegistered(this)) {
            BusProvider.getInstance().register(this);
        }
    }

    private void httpGetProfilesDetails() {
        // Requests details by the id of the profile cached in BaseApp, so the screen always shows
        // the current user.
        getProfileCall = RestClient.getProfilesDetails(BaseApp.getInstance().getMyProfile().getId());
        getProfileCall.enqueue(new OKHttpCallBack<ProfileBean>() {
            @Override
            public void onSuccess(Call<ProfileBean> call, ProfileBean profileBean) {
                // Content is shown even when the body is null. In that case fillData is skipped
                // and the views keep whatever text they already had.
                mDataLoadLayout.showContent();

                if(profileBean != null) {
                    fillData(profileBean);
                }
            }

            @Override
            public void onError(BaseBean err, Call<ProfileBean> retryCall) {
                mDataLoadLayout.showNetworkError(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The fast-click guard stops repeated taps from starting several reloads
                        // at once.
                        if (ViewUtils.isFastClick()) return;

                        // The failed call is cancelled, and httpGetProfilesDetails builds a fresh
                        // call instead of reusing it.
                        if (retryCall != null) {
                            retryCall.cancel();
                        }
                        mDataLoadLayout.showLoading();
                        httpGetProfilesDetails();

                    }
                });
            }
        });
    }

    /**
     * For each coded field, the selector's `selected` value must be set before getData() is read,
     * because getData() produces the display text for that selection. Free-text fields are shown
     * as returned.
     */
    private void fillData(ProfileBean profileBean) {

        this.profileBean = profileBean;
        mSelectorManager.getReligion().selected = profileBean.getReligion();
        tvReligion.setText(mSelectorManager.getReligion().getData());

        mSelectorManager.getChurchServiceCycle().selected = profileBean.getReligiousServiceCycle();
        tvChurchAttendance.setText(mSelectorManager.getChurchServiceCycle().getData());

        mSelectorManager.getChurchBranch().selected = profileBean.getReligionBranch();
        tvChurchRaised.setText(mSelectorManager.getChurchBranch().getData());

        tvLifeMotto.setText(profileBean.getReligionIntroduce());

        tvAge.setText(BasicUtils.makeAge(profileBean));

        mSelectorManager.getGender().selected = profileBean.getGender();
        tvGender.setText(mSelectorManager.getGender().getData());

        initRegion(profileBean);

        mSelectorManager.getHeight().selected = profileBean.getHeight();
        tvHeight.setText(mSelectorManager.getHeight().getData());

        mSelectorManager.getBodyType().selected = profileBean.getBodyType();
        tvBodyType.setText(mSelectorManager.getBodyType().getData());

        mSelectorManager.getEthnicity().selected = profileBean.getEthnicity();
        tvEthnicity.setText(mSelectorManager.getEthnicity().getData());

        mSelectorManager.getEducation().selected = profileBean.getEducation();
        tvEducation.setText(mSelectorManager.getEducation().getData());

        mSelectorManager.getMaritalStatus().selected = profileBean.getMaritalStatus();
        tvMaritalStatus.setText(mSelectorManager.getMaritalStatus().getData());

        // Seeking reads getData(1) instead of getData(), unlike the other selectors.
        mSelectorManager.getMatchGender().selected = profileBean.getFilterGender();
        tvSeeking.setText(mSelectorManager.getMatchGender().getData(1));


        // An empty filter value falls back to the integer resource default. For example, min "25"
        // and empty max show "25-" followed by the default max. A non-numeric string makes
        // Integer.parseInt throw NumberFormatException.
        int minAge = !TextUtils.isEmpty(profileBean.getFilterMinAge()) ? Integer.parseInt(profileBean.getFilterMinAge())
                : ViewUtils.getInteger(R.integer.app_default_min_age);
        int maxAge = !TextUtils.isEmpty(profileBean.getFilterMaxAge()) ? Integer.parseInt(profileBean.getFilterMaxAge())
                : ViewUtils.getInteger(R.integer.app_default_max_age);
        tvAgeRange.setText(minAge + "-" + maxAge);

        tvAboutMe.setText(profileBean.getIntroduce());
    }

    /**
     * The region text comes from makeRegion. The ids are always copied into mLocationBean, but
     * each name is set only when the repository finds a match, so an unknown id leaves that name
     * as it was.
     */
    private void initRegion(ProfileBean profileBean) {
        tvRegion.setText(BasicUtils.makeRegion(profileBean));

        GlobalCityRepository cityRepository = GlobalCityRepository.getInstance();

        CountryBean countryBean = cityRepository.getCountryById(profileBean.getCountry());
        StateBean stateBean = cityRepository.getStatesById(profileBean.getState());
        CityBean cityBean = cityRepository.getCityById(profileBean.getCity());
        mLocationBean.setCityId(profileBean.getCity());
        if (cityBean != null) {
            mLocationBean.setCityName(cityBean.getName());
        }
        mLocationBean.setStateId(profileBean.getState());
        if (stateBean != null) {
            mLocationBean.setStateName(stateBean.getName());
        }
        mLocationBean.setCountryId(profileBean.getCountry());
        if (countryBean != null) {
            mLocationBean.setCountryName(countryBean.getName());
        }
    }

    /**
     * One handler covers every selector-backed field. Each branch passes BasicUtils.modifyField
     * the selector, the label resource, the view to update and the server field name, along with
     * profileBean.
     */
    @OnClick(ids = {"tvReligion", "tvChurchAttendance", "tvChurchRaised", "tvGender", "tvHeight", "tvBodyType",
    "tvEthnicity", "tvEducation", "tvMaritalStatus", "tvSeeking", "tvAgeRange"})
    public void onSelectorClick(View v) {
        if (ViewUtils.isFastClick()) {
            return;
        }

        FragmentManager fm = getSupportFragmentManager();
        int id = v.getId();
        if (id == R.id.tvReligion) {
            BasicUtils.modifyField(fm, mSelectorManager.getReligion(), R.string.label_religion, tvReligion,
                    "religion", profileBean);
        } else if (id == R.id.tvChurchAttendance) {
            BasicUtils.modifyField(fm, mSelectorManager.getChurchServiceCycle(), R.string.label_church_attendance,
                    tvChurchAttendance, "religiousServiceCycle", profileBean);
        } else if (id == R.id.tvChurchRaised) {
            BasicUtils.modifyField(fm, mSelectorManager.getChurchBranch(), R.string.label_church_raised, tvChurchRaised,
                    "religionBranch", profileBean);
        } else if (id == R.id.tvGender) {
            BasicUtils.modifyField(fm, mSelectorManager.getGender(), R.string.label_profile_gender, tvGender,
                    "gender", profileBean);
        } else if (id == R.id.tvHeight) {
            BasicUtils.modifyField(fm, mSelectorManager.getHeight(), R.string.label_height,
                    tvHeight, "height", profileBean);
        } else if (id == R.id.tvBodyType) {
            BasicUtils.modifyField(fm, mSelectorManager.getBodyType(), R.string.label_body_type, tvBodyType,
                    "bodyType", profileBean);
        } else if (id == R.id.tvEthnicity) {
            BasicUtils.modifyField(fm, mSelectorManager.getEthnicity(), R.string.label_ethnicity, tvEthnicity,
                    "ethnicity", profileBean);
        } else if (id == R.id.tvEducation) {
            BasicUtils.modifyField(fm, mSelectorManager.getEducation(), R.string.label_education, tvEducation,
                    "education", profileBean);
        } else if (id == R.id.tvMaritalStatus) {
            BasicUtils.modifyField(fm, mSelectorManager.getMaritalStatus(), R.string.label_marital_status,
                    tvMaritalStatus, "maritalStatus", profileBean);
        } else if (id == R.id.tvSeeking) {
            // Seeking is the only call that passes the extra `true` argument, and it reuses the
            // gender label.
            BasicUtils.modifyField(fm, mSelectorManager.getMatchGender(), R.string.label_profile_gender, true,
                    tvSeeking, "filterGender", profileBean);
        } else if (id == R.id.tvAgeRange) {
            pickAgeRange();
        }
    }

    /**
     * A picked range is shown with spaces, so min 25 and max 40 show "25 - 40", while fillData
     * shows "25-40". Both values are sent in one update as Numbers.
     */
    private void pickAgeRange() {
        AgeRangePickDialog dialog = new AgeRangePickDialog();
        dialog.setListener(new AgeRangePickDialog.OnAgePickedListener() {
            @Override
            public void onAgePicked(Number min, Number max) {
                tvAgeRange.setText(min + " - " + max);
                Map<String, Object> params = new HashMap<>();
                params.put("filterMinAge", min);
                params.put("filterMaxAge", max);
                BasicUtils.httpUpdateProfiles(params, profileBean);

            }
        });
        dialog.show(getSupportFragmentManager(), "AgeRangePick");
    }

    /**
     * The motto and about-me label and value open the same text editor screen. The screen is
     * reached by route name and given the server field key, page title, length limit and current
     * text.
     */
    @OnClick(ids = {"tvLifeMottoLabel", "tvLifeMotto", "tvAboutMeLabel", "tvAboutMe"})
    public void onEditClick(View v) {
        if (ViewUtils.isFastClick()) {
            return;
        }

        Bundle bundle = new Bundle();
        int id = v.getId();
        if (id == R.id.tvLifeMottoLabel || id == R.id.tvLifeMotto) {
            bundle.putString("extra_profile_field", "religionIntroduce");
            bundle.putString("extra_page_title", ViewUtils.getString(R.string.label_my_life_motto));
            // The life motto is limited to 150 characters, and about me below to 300.
            bundle.putInt("extra_max_length", 150);
            bundle.putString("extra_desc", tvLifeMotto.getText().toString());
        } else if (id == R.id.tvAboutMeLabel || id == R.id.tvAboutMe) {
            bundle.putString("extra_profile_field", "introduce");
            bundle.putString("extra_page_title", ViewUtils.getString(R.string.label_about_me));
            bundle.putInt("extra_max_length", 300);
            bundle.putString("extra_desc", tvAboutMe.getText().toString());
        }

        // This screen only learns of the saved text when a ProfilesUpdateEvent arrives, which
        // triggers a full reload in onProfileFieldUpdated.
        RouteX.getInstance().make(mContext).build("EditFieldActivity").with(bundle).navigation();
    }

    @OnClick(ids="tvRegion")
    public void onRegionClick(View view) {
        if (ViewUtils.isFastClick()) return;

        Intent intent = new Intent(mContext, RegionPickActivity.class);
        // The current location is passed in so the picker can start from it. The "anywhere" option
        // is turned off because a profile needs a concrete place.
        intent.putExtra("extra_location_bean", mLocationBean);
        intent.putExtra("extra_is_show_anywhere", false);
        // The picked region comes back as an OnRegionPickedEvent, handled in OnRegionPicked below.
        startActivity(intent);
    }

    @OnClick(ids="tvAge")
    public void onAgeClick(View view) {
        if (ViewUtils.isFastClick()) return;

        // The dialog starts at the age string from makeAge, converted to an int. A non-numeric
        // string makes parseInt throw.
        AgePickDialog dialog = AgePickDialog.newInstance(Integer.parseInt(BasicUtils.makeAge(profileBean)));
        dialog.setListener(new AgePickDialog.OnAgePickedListener() {
            @Override
            public void onAgePicked(int age) {
                tvAge.setText("" + age);
                // The age goes to the server as a string under the field name "age". The view is
                // updated first, before any server response.
                BasicUtils.httpUpdateProfiles("age", ""+age, profileBean);
            }
        });
        dialog.show(getSupportFragmentManager(), AgePickDialog.TAG);
    }

    /**
     * Any profile update event reloads the whole profile. The new request replaces getProfileCall,
     * and the earlier one is not cancelled here.
     */
    @Subscribe
    public void onProfileFieldUpdated(ProfilesUpdateEvent event) {
        httpGetProfilesDetails();
    }

    @Subscribe
    public void OnRegionPicked(OnRegionPickedEvent event) {
        // An event without a location is ignored.
        if(event.locationBean != null) {

            mLocationBean = event.locationBean;

            // The ids are copied into profileBean before makeRegion runs, so the region text
            // reflects the new choice.
            profileBean.setCity(mLocationBean.getCityId());
            profileBean.setState(mLocationBean.getStateId());
            profileBean.setCountry(mLocationBean.getCountryId());

            tvRegion.setText(BasicUtils.makeRegion(profileBean));

            // City, state and country ids are sent together in one update so the server receives a
            // consistent region.
            Map<String, Object> params = new HashMap<>();
            params.put("city", mLocationBean.getCityId());
            params.put("state", mLocationBean.getStateId());
            params.put("country", mLocationBean.getCountryId());

            BasicUtils.httpUpdateProfiles(params, profileBean);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A profile request still in flight is dropped, so its answer never reaches this screen.
        if (getProfileCall != null) {
            getProfileCall.cancel();
        }
        // Unregistering stops the bus from delivering update and region events to a destroyed
        // screen.
        if (BusProvider.getInstance().isRegistered(this)) {
            BusProvider.getInstance().unregister(this);
        }
    }
}
