/*
 * Lets the signed-in user edit browse filters and save them. The filters are seeking gender, age
 * range, location mode, distance, a verified-only switch and four church-related choices. initUI
 * seeds every control from the cached profile and the shared FilterBean. Listeners then keep the
 * selected* fields, mLocationBean and locationType in step with the user's taps. Location has
 * three modes (1 anywhere, 2 picked region, 3 around the device), switched through
 * selectedLocationType; mode 3 runs LocationManager, whose callbacks reach the views as messages
 * through CustomUIHandler. Saving copies choices into FilterBean and sends only changed profile
 * fields to the server, while non-gold users are routed to PaymentActivity instead of changing the
 * paid options.
 */
package com.calralin.christiandating.browse;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import com.calralin.christiandating.R;
import com.calralin.christiandating.browse.adapter.FilterGenderAdapter;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.ixrovio.library.app.BaseApp;
import com.ixrovio.library.app.PluginManagerActivity;
import com.ixrovio.library.app.RegionPickActivity;
import com.ixrovio.library.app.UIHandler;
import com.ixrovio.library.dialog.CustomAlertDialog;
import com.ixrovio.library.dialog.CustomProgressDialog;
import com.ixrovio.library.http.OKHttpCallBack;
import com.ixrovio.library.http.RestClient;
import com.ixrovio.library.indicatorseekbar.IndicatorSeekBar;
import com.ixrovio.library.indicatorseekbar.OnSeekChangeListener;
import com.ixrovio.library.indicatorseekbar.SeekParams;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.Layout;
import com.ixrovio.library.inject.OnClick;
import com.ixrovio.library.location.GlobalCityRepository;
import com.ixrovio.library.location.LocationManager;
import com.ixrovio.library.location.OnAddressGotListener;
import com.ixrovio.library.model.BaseBean;
import com.ixrovio.library.model.CityBean;
import com.ixrovio.library.model.CountryBean;
import com.ixrovio.library.model.FilterBean;
import com.ixrovio.library.model.LocationBean;
import com.ixrovio.library.model.ProfileBean;
import com.ixrovio.library.model.StateBean;
import com.ixrovio.library.rangeseekbar.interfaces.OnRangeSeekbarChangeListener;
import com.ixrovio.library.route.RouteX;
import com.ixrovio.library.rxbus.BusProvider;
import com.ixrovio.library.rxbus.event.OnRegionPickedEvent;
import com.ixrovio.library.rxbus.event.ProfilesUpdateEvent;
import com.ixrovio.library.selector.listener.OnDataPickedListener;
import com.ixrovio.library.selector.manager.SelectorManager;
import com.ixrovio.library.utils.AppUtils;
import com.ixrovio.library.utils.ToastUtils;
import com.ixrovio.library.utils.ViewUtils;
import com.ixrovio.library.widget.AgeRangeSeekBar;
import com.ixrovio.library.widget.NoScrolledGridView;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import retrofit2.Call;

/**
 * Acts as its own gender-grid listener (onItemClick) and distance seek-bar listener (onSeeking,
 * onStartTrackingTouch, onStopTrackingTouch). The annotations name the layout, the bound views and
 * the clicked ids.
 */
@Layout(layout = "activity_browse_filter")
public class FilterActivity extends PluginManagerActivity implements
        FilterGenderAdapter.OnItemClickListener, OnSeekChangeListener {
    /**
     * Message codes posted by the location callbacks in startLocation and dispatched in
     * CustomUIHandler.handleMessage.
     */
    private static final int MSG_START_LOCATION = 0x01;
    private static final int MSG_LOCATION_GOT = 0x02;
    private static final int MSG_GET_ADDRESS_FAILED = 0x03;
    /**
     * Request code for the system location-settings screen; onActivityResult retries location
     * whenever this code comes back, whatever the result code.
     */
    private static final int RES_OPENED_GPS = 0x04;

    @BindView
    private NoScrolledGridView gvGender;
    private FilterGenderAdapter genderAdapter;
    /**
     * Gender value currently chosen in the grid; initSeekingGender sets it, and it must parse as
     * an int there.
     */
    private String selectedGender = "";
    @BindView
    private AgeRangeSeekBar mRangeSeekBar;
    @BindView
    private TextView tvPrompt;
    /**
     * Age bounds written only by the range seek bar's valueChanged callback; doUpdateFilter
     * compares their toString against the profile's stored strings.
     */
    private Number minValue;
    private Number maxValue;
    @BindView
    private TextView tvRegion;
    @BindView
    private ViewGroup lnlDistance;
    @BindView
    private ViewGroup lnlRegion;
    @BindView
    private IndicatorSeekBar isbDistance;
    @BindView
    private TextView tvRegionLabel;
    @BindView
    private TextView tvDistanceLabel;
    @BindView
    private TextView btnAnywhere;
    @BindView
    private TextView tvDistance;
    @BindView
    private Switch mSwitch;

    private CustomProgressDialog loadingDialog;

    /**
     * Each distance option spans 20 progress units on isbDistance. Option index i maps to progress
     * i * 20, and progress p maps back to index p / 20 (for example 47 / 20 = 2).
     */
    private static final int DISTANCE_PROGRESS_STEP = 20;

    private LocationManager mLocationManager;

    /**
     * Region under edit; an id of -1 means that level is unset, which is how cleanLocationBean
     * marks that no region is chosen.
     */
    private LocationBean mLocationBean = new LocationBean();

    private SelectorManager selectorManager = SelectorManager.getInstance();

    private FilterBean mFilterBean = FilterBean.getInstance();

    /**
     * Labels for the distance choices; selectedDistance indexes this array and is stored in
     * FilterBean as the distance index.
     */
    private String[] distanceOptions;
    private int selectedDistance;
    /**
     * -1 means no choice; otherwise the picker position, which is the value FilterBean stores.
     */
    private int selectedMaritalStatus = -1;
    private int selectedReligion = -1;
    private int selectedChurchBranch = -1;
    private int selectedChurchAttendance = -1;

    @BindView
    private TextView tvMaritalStatus;
    @BindView
    private TextView tvReligion;
    @BindView
    private TextView tvChurchRaised;
    @BindView
    private TextView tvChurchAttendance;

    /**
     * locationType remembers the last mode applied by selectedLocationType (1 anywhere, 2 region,
     * 3 around device, -1 before any); cancel paths pass it back in to restore the view.
     */
    private CustomUIHandler uiHandler = new CustomUIHandler(this);
    private int locationType = -1;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_browse_filter, menu);

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // A menu item with an action view receives clicks on that view rather than through
        // onOptionsItemSelected, so the update listener is attached here.
        menu.findItem(R.id.action_update).getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doUpdateFilter();
            }
        });

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Saves in two parts. FilterBean fields are set only where they differ, then cache() is
     * called. Profile fields go into httpParams only when they differ from the profile, and age
     * and location are sent as whole groups. With nothing changed it posts ProfilesUpdateEvent and
     * closes at once; otherwise closing waits for the server.
     */
    private void doUpdateFilter() {
        Map<String, Object> httpParams;
        ProfileBean profile = BaseApp.getInstance().getMyProfile();
        // Without a profile nothing is saved and the screen stays open.
        if (null == profile)
            return;

        if (selectedDistance != mFilterBean.getDistanceIndex())
            mFilterBean.setDistanceIndex(selectedDistance);
        if (selectedReligion != mFilterBean.getReligion())
            mFilterBean.setReligion(selectedReligion);
        if (selectedMaritalStatus != mFilterBean.getMaritalStatus())
            mFilterBean.setMaritalStatus(selectedMaritalStatus);
        if (selectedChurchBranch != mFilterBean.getChurchBranch())
            mFilterBean.setChurchBranch(selectedChurchBranch);
        if (selectedChurchAttendance != mFilterBean.getChurchAttendance())
            mFilterBean.setChurchAttendance(selectedChurchAttendance);

        httpParams = new HashMap<>();
        if (!selectedGender.equals(profile.getFilterGender())) {//gender
            httpParams.put("filterGender", selectedGender);
        }
        // Age is compared as text; if either bound differs, both bounds are sent.
        if (!minValue.toString().equals(profile.getFilterMinAge()) || !maxValue.toString().equals(profile.getFilterMaxAge())) {//age-range
            httpParams.put("filterMinAge", minValue);
            httpParams.put("filterMaxAge", maxValue);
        }
        // Modes 1 and 3 reset every id to -1, so leaving a saved region sends -1 for all three
        // levels.
        if (null != mLocationBean && (mLocationBean.getCountryId() != profile.getFilterCountry() || mLocationBean.getStateId() != profile.getFilterState() || mLocationBean.getCityId() != profile.getFilterCity())) {
            httpParams.put("filterCountry", mLocationBean.getCountryId());
            httpParams.put("filterState", mLocationBean.getStateId());
            httpParams.put("filterCity", mLocationBean.getCityId());
        }
        // cache() runs before, and regardless of, any request, so FilterBean changes do not depend
        // on the server call succeeding.
        mFilterBean.cache();
        if (!httpParams.isEmpty())
            httpUpdateProfiles(httpParams);
        else {
            BusProvider.getInstance().post(new ProfilesUpdateEvent());
            finish();
        }
    }

    /**
     * On success each sent key is written into the cached profile as its string form, so the next
     * comparison in doUpdateFilter starts from the new values; listeners are then told and the
     * screen closes. On error only the server message is shown (if any) and the screen stays open
     * for another try.
     */
    private void httpUpdateProfiles(final Map<String, Object> httpParams) {
        RestClient.updateProfiles(httpParams).enqueue(new OKHttpCallBack<BaseBean>() {
            @Override
            public void onSuccess(Call<BaseBean> call, BaseBean body) {
                for (Map.Entry<String, Object> entry : httpParams.entrySet()) {
                    BaseApp.getInstance().cacheMyProfile(entry.getKey(), entry.getValue().toString());
                }
                BusProvider.getInstance().post(new ProfilesUpdateEvent());

                finish();
            }

            @Override
            public void onError(BaseBean bean) {
                if (null != bean && !TextUtils.isEmpty(bean.getErrorMsg()))
                    ToastUtils.textToast(bean.getErrorMsg());
            }
        });
    }

    @Override
    protected void initTopBar() {
        mToolbar.setNavigationIcon(R.drawable.ic_menu_cancel);
        mToolbar.getNavigationIcon().setColorFilter(ViewUtils.getColor(R.color.textPrimary), PorterDuff.Mode.SRC_IN);
        setCenterTitle(R.string.btn_browse_filter);
    }

    @Override
    protected void setStatusBarColor() {
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        super.setStatusBarColor();
    }

    @Override
    protected void initUI(Bundle savedInstanceState) {
        ProfileBean profile = BaseApp.getInstance().getMyProfile();
        // Without a cached profile no control is initialised and no bus subscription is made.
        if (null == profile)
            return;

        initSeekingGender(profile);
        initAgeRange(profile);
        initRegion(profile);
        initDistance(profile);

        // The switch reads on when FilterBean's verified flag is positive. A non-gold user's
        // toggle is reverted and PaymentActivity opens; gold users store 1 or 0.
        mSwitch.setChecked(mFilterBean.getVerifiedMembers() > 0);
        mSwitch.setOnCheckedChangeListener((v, isChecked) -> {
            ProfileBean profile1 = BaseApp.getInstance().getMyProfile();
            if (null == profile1)
                return;
            if (!AppUtils.isGold(profile1.getGold())) {
                mSwitch.setChecked(!isChecked);

                RouteX.getInstance().make(mContext).build("PaymentActivity").navigation();
            } else
                mFilterBean.setVerifiedMembers(isChecked ? 1 : 0);
        });

        // Each church-related filter above -1 is restored in three places: the local selected*
        // field, the selector's selected string (the position as text) and the label text from
        // getData(1).
        if (mFilterBean.getMaritalStatus() > -1) {
            selectedMaritalStatus = mFilterBean.getMaritalStatus();
            selectorManager.getMaritalStatus().selected = mFilterBean.getMaritalStatus() + "";
            tvMaritalStatus.setText(selectorManager.getMaritalStatus().getData(1));
        }
        if (mFilterBean.getReligion() > -1) {
            selectedReligion = mFilterBean.getReligion();
            selectorManager.getReligion().selected = mFilterBean.getReligion() + "";
            tvReligion.setText(selectorManager.getReligion().getData(1));
        }
        if (mFilterBean.getChurchBranch() > -1) {
            selectedChurchBranch = mFilterBean.getChurchBranch();
            selectorManager.getChurchBranch().selected = mFilterBean.getChurchBranch() + "";
            tvChurchRaised.setText(selectorManager.getChurchBranch().getData(1));
        }
        if (mFilterBean.getChurchAttendance() > -1) {
            selectedChurchAttendance = mFilterBean.getChurchAttendance();
            selectorManager.getChurchServiceCycle().selected = mFilterBean.getChurchAttendance() + "";
            tvChurchAttendance.setText(selectorManager.getChurchServiceCycle().getData(1));
        }

        // Cancelling the location spinner re-applies the last recorded mode, so the distance
        // controls shown by onLocationClick revert to whatever that mode displays.
        loadingDialog = new CustomProgressDialog(mContext);
        loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                selectedLocationType(locationType, false);
            }
        });

        // Registration lets OnRegionPicked receive the region chosen in RegionPickActivity; the
        // check avoids a second registration, and onDestroy unregisters.
        if (!BusProvider.getInstance().isRegistered(this))
            BusProvider.getInstance().register(this);
    }

    /**
     * With no stored filter gender, the value AppUtils.getMatchGender returns for the user's own
     * gender is used. Either way it must be a numeric string, because the adapter receives
     * Integer.parseInt of it.
     */
    private void initSeekingGender(ProfileBean profile) {
        selectedGender = TextUtils.isEmpty(profile.getFilterGender()) ?
                AppUtils.getMatchGender(profile.getGender()) :
                profile.getFilterGender();
        genderAdapter = new FilterGenderAdapter(mContext, Integer.parseInt(selectedGender));
        genderAdapter.setListener(this);
        gvGender.setAdapter(genderAdapter);
    }

    /**
     * Empty bounds fall back to the app_default_min_age and app_default_max_age integers. If only
     * one bound is empty, the prompt still shows the raw stored pair while the bar starts from the
     * default for the missing side.
     */
    private void initAgeRange(ProfileBean profile) {
        if (TextUtils.isEmpty(profile.getFilterMinAge()) && TextUtils.isEmpty(profile.getFilterMaxAge()))
            tvPrompt.setText(ViewUtils.getInteger(R.integer.app_default_min_age) + "-" + ViewUtils.getInteger(R.integer.app_default_max_age));
        else
            tvPrompt.setText(profile.getFilterMinAge() + "-" + profile.getFilterMaxAge());

        final String minAge = TextUtils.isEmpty(profile.getFilterMinAge()) ? ViewUtils.getInteger(R.integer.app_default_min_age) + "" : profile.getFilterMinAge();
        String maxAge = TextUtils.isEmpty(profile.getFilterMaxAge()) ? ViewUtils.getInteger(R.integer.app_default_max_age) + "" : profile.getFilterMaxAge();
        mRangeSeekBar.setMinStartValue(Float.parseFloat(minAge))
                .setMaxStartValue(Float.parseFloat(maxAge))
                .setGap(1)
                .apply();

        // This listener is the only writer of minValue and maxValue, which doUpdateFilter reads.
        mRangeSeekBar.setOnRangeSeekbarChangeListener(new OnRangeSeekbarChangeListener() {
            @Override
            public void valueChanged(Number minVal, Number maxVal) {
                minValue = minVal;
                maxValue = maxVal;
                tvPrompt.setText(minVal + " - " + maxVal);
            }
        });
    }

    /**
     * Looks up each stored filter id in GlobalCityRepository and builds the label city first,
     * joined with ", ". City A, state B and country C give "A, B, C"; only country C gives "C".
     * Found ids are copied into mLocationBean. If the label ends up empty, Anywhere is selected
     * and the ids are reset to -1.
     */
    private void initRegion(ProfileBean profile) {
        GlobalCityRepository repository = GlobalCityRepository.getInstance();
        CountryBean country = repository.getCountryById(profile.getFilterCountry());
        StateBean state = repository.getStatesById(profile.getFilterState());
        CityBean city = repository.getCityById(profile.getFilterCity());

        String location = "";
        if (null != city) {
            mLocationBean.setCityId(profile.getFilterCity());
            mLocationBean.setCityName(city.getName());
            location += city.getName();
        }

        if (null != state) {
            mLocationBean.setStateId(profile.getFilterState());
            mLocationBean.setStateName(state.getName());
            location += TextUtils.isEmpty(location) ? state.getName() : ", " + state.getName();
        }

        if (null != country) {
            mLocationBean.setCountryId(profile.getFilterCountry());
            mLocationBean.setCountryName(country.getName());
            location += TextUtils.isEmpty(location) ? country.getName() : ", " + country.getName();
        }
        tvRegion.setText(location);

        btnAnywhere.setSelected(TextUtils.isEmpty(location));
        if (TextUtils.isEmpty(location))
            cleanLocationBean();
    }

    /**
     * A negative stored index selects the last option; with five options, for example, it becomes
     * index 4 and progress 80.
     */
    private void initDistance(ProfileBean profile) {
        distanceOptions = ViewUtils.getStringArray(R.array.filterDistanceOptions);

        isbDistance.setOnSeekChangeListener(this);

        int distanceIndex = mFilterBean.getDistanceIndex();
        if (distanceIndex < 0)
            distanceIndex = distanceOptions.length - 1;
        selectedDistance = distanceIndex;
        tvDistance.setText(ViewUtils.getString(R.string.label_miles, distanceOptions[distanceIndex]));
        isbDistance.setProgress(distanceIndex * DISTANCE_PROGRESS_STEP);

        int locationType = mFilterBean.getLocationType();
        // Non-gold users cannot keep mode 3, which falls back to mode 1; other modes pass through.
        // false keeps mode 2 from opening the region picker on start.
        selectedLocationType(AppUtils.isGold(profile.getGold()) ?//if it is a gold, no limit
                locationType :
                (locationType == 3 ? 1 : locationType), false);
    }

    @Override
    public void onItemClick(String gender) {
        // Only remembers the choice; it is sent when the user taps update.
        selectedGender = gender;
    }

    @OnClick(ids = {"btnAnywhere", "lnlRegion", "tvRegion", "lnlDistance"})
    public void onLocationClick(View v) {
        // isFastClick drops rapid repeated taps.
        if (ViewUtils.isFastClick())
            return;

        int id = v.getId();
        // Anywhere stores mode 1, resets the view, and clears FilterBean's distance index and GPS
        // coordinates.
        if (id == R.id.btnAnywhere) {
            mFilterBean.setLocationType(1);
            selectedLocationType(1, false);
            mFilterBean.setDistanceIndex(-1);
            mFilterBean.setGpsLat("");
            mFilterBean.setGpsLon("");
        } else if (id == R.id.lnlRegion || id == R.id.tvRegion) {
            mFilterBean.setLocationType(2);
            selectedLocationType(2, true);
        } else if (id == R.id.lnlDistance) {
            ProfileBean mProfile = BaseApp.getInstance().getMyProfile();
            if (null == mProfile)
                return;
            if (!AppUtils.isGold(mProfile.getGold()))
                RouteX.getInstance().make(mContext).build("PaymentActivity").navigation();
            else {
                showDistanceOption();
                startLocation();
            }
        }
    }

    /**
     * Takes the bean chosen in RegionPickActivity as the new region and redraws the label.
     */
    @Subscribe
    public void OnRegionPicked(OnRegionPickedEvent event) {
        if (null == event || null == event.locationBean)
            return;
        mLocationBean = event.locationBean;
        setRegion();
    }

    /**
     * Joins names city first like initRegion, but reads the bean's own names and skips levels
     * whose id is -1. An empty result shows Anywhere as selected.
     */
    private void setRegion() {
        if (null == mLocationBean)
            return;
        String location = "";
        if (-1 != mLocationBean.getCityId()) {
            location += mLocationBean.getCityName();
        }
        if (-1 != mLocationBean.getStateId()) {
            location += TextUtils.isEmpty(location) ? mLocationBean.getStateName() : ", " + mLocationBean.getStateName();
        }
        if (-1 != mLocationBean.getCountryId()) {
            location += TextUtils.isEmpty(location) ? mLocationBean.getCountryName() : ", " + mLocationBean.getCountryName();
        }
        tvRegion.setText(location);

        if (TextUtils.isEmpty(location)) {
            btnAnywhere.setSelected(true);
            tvRegionLabel.setSelected(false);
            tvDistanceLabel.setSelected(false);
        } else {
            btnAnywhere.setSelected(false);
            tvRegionLabel.setSelected(true);
            tvDistanceLabel.setSelected(false);
        }
    }

    @Override
    @OnClick(ids = {"tvMaritalStatus", "tvReligion", "tvChurchRaised", "tvChurchAttendance"})
    public void onClick(View view) {
        if (ViewUtils.isFastClick())
            return;

        ProfileBean profile = BaseApp.getInstance().getMyProfile();
        if (!AppUtils.isGold(profile.getGold())) {
            RouteX.getInstance().make(mContext).build("PaymentActivity").navigation();
            return;
        }
        int id = view.getId();
        if (id == R.id.tvMaritalStatus) {
            pickMaritalStatus();
        } else if (id == R.id.tvReligion) {
            pickReligion();
        } else if (id == R.id.tvChurchRaised) {
            pickChurchBranch();
        } else if (id == R.id.tvChurchAttendance) {
            pickChurchAttendance();
        }
    }

    /**
     * The four pickers share one pattern. clear() resets the field to -1 and empties the selector
     * and label. onDataPicked stores the position in both the field and the selector (as text) and
     * shows getData(1). back() does nothing.
     */
    private void pickMaritalStatus() {
        selectorManager.getMaritalStatus().showDataPickDialog(getSupportFragmentManager(), R.string.label_marital_status,
                true,
                new OnDataPickedListener() {
                    @Override
                    public void clear() {
                        selectedMaritalStatus = -1;
                        selectorManager.getMaritalStatus().selected = "";
                        tvMaritalStatus.setText("");
                    }

                    @Override
                    public void onDataPicked(Set<Map.Entry<String, String>> entrySet, String data, String selected, int position) {
                        selectedMaritalStatus = position;
                        selectorManager.getMaritalStatus().selected = position + "";
                        tvMaritalStatus.setText(selectorManager.getMaritalStatus().getData(1));
                    }

                    @Override
                    public void back() {
                    }
                });
    }

    private void pickReligion() {
        selectorManager.getReligion().showDataPickDialog(getSupportFragmentManager(), R.string.label_religion,
                true,
                new OnDataPickedListener() {
                    @Override
                    public void clear() {
                        selectorManager.getReligion().selected = "";
                        tvReligion.setText("");
                        selectedReligion = -1;
                    }

                    @Override
                    public void onDataPicked(Set<Map.Entry<String, String>> entrySet, String data, String selected, int position) {
                        selectorManager.getReligion().selected = position + "";
                        tvReligion.setText(selectorManager.getReligion().getData(1));
                        selectedReligion = position;
                    }

                    @Override
                    public void back() {
                    }
                });
    }

    private void pickChurchBranch() {
        selectorManager.getChurchBranch().showDataPickDialog(getSupportFragmentManager(), R.string.label_church_raised,
                true, new OnDataPickedListener() {
                    @Override
                    public void clear() {
                        selectorManager.getChurchBranch().selected = "";
                        tvChurchRaised.setText("");
                        selectedChurchBranch = -1;
                    }

                    @Override
                    public void onDataPicked(Set<Map.Entry<String, String>> entrySet, String data, String selected, int position) {
                        selectorManager.getChurchBranch().selected = position + "";
                        tvChurchRaised.setText(selectorManager.getChurchBranch().getData(1));
                        selectedChurchBranch = position;
                    }

                    @Override
                    public void back() {
                    }
                });
    }

    private void pickChurchAttendance() {
        selectorManager.getChurchServiceCycle().showDataPickDialog(getSupportFragmentManager(),
                R.string.label_church_attendance, true,
                new OnDataPickedListener() {
                    @Override
                    public void clear() {
                        selectorManager.getChurchServiceCycle().selected = "";
                        tvChurchAttendance.setText("");
                        selectedChurchAttendance = -1;
                    }

                    @Override
                    public void onDataPicked(Set<Map.Entry<String, String>> entrySet, String data, String selected, int position) {
                        selectorManager.getChurchServiceCycle().selected = position + "";
                        tvChurchAttendance.setText(selectorManager.getChurchServiceCycle().getData(1));
                        selectedChurchAttendance = position;
                    }

                    @Override
                    public void back() {
                    }
                });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (RES_OPENED_GPS == requestCode) {
            startLocation();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        // Unregistering pairs with the registration at the end of initUI.
        super.onDestroy();

        if (BusProvider.getInstance().isRegistered(this))
            BusProvider.getInstance().unregister(this);
    }

    @Override
    public void onSeeking(SeekParams seekParams) {
    }

    @Override
    public void onStartTrackingTouch(IndicatorSeekBar seekBar) {
        // A non-gold user starting a drag is sent to PaymentActivity, and onStopTrackingTouch then
        // snaps the bar back.
        if (!AppUtils.isGold(BaseApp.getInstance().getMyProfile().getGold())) {
            RouteX.getInstance().make(mContext).build("PaymentActivity").navigation();
        }
    }

    @Override
    public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
        // Non-gold: progress returns to selectedDistance * 20. Gold: the index is progress / 20,
        // so 60 and 79 both pick option 3, and the label and selectedDistance update.
        if (!AppUtils.isGold(BaseApp.getInstance().getMyProfile().getGold())) {
            isbDistance.setProgress(selectedDistance * DISTANCE_PROGRESS_STEP);
        } else {
            int progress = seekBar.getProgress();
            int index = progress / DISTANCE_PROGRESS_STEP;
            tvDistance.setText(ViewUtils.getString(R.string.label_miles, distanceOptions[index]));
            selectedDistance = index;
        }
    }

    /**
     * Runs from the handler after a failed lookup. It hides the spinner, restores the last mode,
     * and offers a retry that calls startLocation again.
     */
    private void onGetAddressFailed() {
        if (null != loadingDialog)
            loadingDialog.dismiss();
        selectedLocationType(locationType, false);

        final CustomAlertDialog confirmDialog = new CustomAlertDialog(mActivity);
        confirmDialog.builder()
                .setCanceledOnTouchOutside(true)
                .setMsg(R.string.tips_gps_location_failed)
                .setNegativeButton(R.string.label_cancel, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        confirmDialog.dismiss();
                    }
                })
                .setPositiveButton(R.string.label_try_again, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startLocation();
                        confirmDialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Shown when LocationManager reports that a lookup has started.
     */
    private void onStartLocation() {
        if (null != loadingDialog)
            loadingDialog.show();
    }

    /**
     * Coordinates were already written to FilterBean in onLocationGot; here mode 3 is stored and
     * applied, which also clears the region.
     */
    private void onGotAddress() {
        if (null != loadingDialog)
            loadingDialog.dismiss();
        mFilterBean.setLocationType(3);
        selectedLocationType(3, false);
    }

    /**
     * Applies a mode to the controls and records it in locationType. Mode 1 clears the region text
     * and hides the distance controls. Mode 2 marks the region label, hides the distance controls
     * and opens the picker only when isCheckOptionsVisible. Mode 3 shows the distance controls and
     * clears the region text. Modes 1 and 3 also reset mLocationBean ids to -1. Any other value
     * only updates locationType, and FilterBean is left to the callers.
     */
    private void selectedLocationType(int locationType, boolean isCheckOptionsVisible) {
        this.locationType = locationType;
        if (locationType == 1) {//anywhere
            btnAnywhere.setSelected(true);
            tvRegionLabel.setSelected(false);
            tvDistanceLabel.setSelected(false);
            tvRegion.setText("");
            tvDistance.setVisibility(View.GONE);
            isbDistance.setVisibility(View.GONE);

            cleanLocationBean();
        } else if (locationType == 2) {//selected region
            btnAnywhere.setSelected(false);
            tvRegionLabel.setSelected(true);
            tvDistanceLabel.setSelected(false);
            tvDistance.setVisibility(View.GONE);
            isbDistance.setVisibility(View.GONE);

            if (isCheckOptionsVisible)
                doPickRegion();
        } else if (locationType == 3) {//around mine
            showDistanceOption();

            tvRegion.setText("");

            cleanLocationBean();
        }
    }

    private void showDistanceOption() {
        btnAnywhere.setSelected(false);
        tvRegionLabel.setSelected(false);
        tvDistanceLabel.setSelected(true);
        tvDistance.setVisibility(View.VISIBLE);
        isbDistance.setVisibility(View.VISIBLE);
    }

    /**
     * Names are left in place; only the -1 ids matter to setRegion and doUpdateFilter.
     */
    private void cleanLocationBean() {
        mLocationBean.setCountryId(-1);
        mLocationBean.setStateId(-1);
        mLocationBean.setCityId(-1);
    }

    /**
     * Passes the current bean and the show-all flag. The choice returns through OnRegionPicked on
     * the bus rather than as an activity result.
     */
    private void doPickRegion() {
        Intent intent = new Intent(mContext, RegionPickActivity.class);
        intent.putExtra("extra_location_bean", mLocationBean);
        intent.putExtra("extra_is_show_all_options", true);
        startActivity(intent);
    }

    /**
     * Each call replaces mLocationManager and starts a lookup through get(). onStart,
     * onLocationGot and onFailed do no view work themselves; each posts a message that
     * CustomUIHandler turns into onStartLocation, onGotAddress or onGetAddressFailed.
     * onLocationGot first writes the coordinates into FilterBean.
     */
    private void startLocation() {
        mLocationManager = LocationManager.getInstance().with(this,
                new OnAddressGotListener() {
                    @Override
                    public void onGPSClosed() {
                        final CustomAlertDialog dialog = new CustomAlertDialog(mActivity);
                        dialog.builder()
                                .setCanceledOnTouchOutside(true)
                                .setMsg(R.string.tips_open_gps)
                                .setNegativeButton(R.string.label_cancel, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        dialog.dismiss();

                                        selectedLocationType(locationType, false);
                                    }
                                })
                                .setPositiveButton(R.string.label_open, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        gotoOpenGPS();
                                        dialog.dismiss();
                                    }
                                })
                                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialogInterface) {
                                        selectedLocationType(locationType, false);
                                    }
                                })
                                .show();
                    }

                    @Override
                    public void onStart() {
                        Message msg = Message.obtain();
                        msg.what = MSG_START_LOCATION;
                        uiHandler.sendMessage(msg);
                    }

                    @Override
                    public void onLocationGot(LocationBean location) {
                        mFilterBean.setGpsLat(location.getLatitude());
                        mFilterBean.setGpsLon(location.getLongitude());

                        Message msg = Message.obtain();
                        msg.what = MSG_LOCATION_GOT;
                        uiHandler.sendMessage(msg);
                    }

                    @Override
                    public void onAddressGot(LocationBean location) {
                    }

                    @Override
                    public void onFailed() {
                        Message msg = Message.obtain();
                        msg.what = MSG_GET_ADDRESS_FAILED;
                        uiHandler.sendMessage(msg);
                    }
                }, false).get();
    }

    private void gotoOpenGPS() {
        Intent gpsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivityForResult(gpsIntent, RES_OPENED_GPS);
    }

    /**
     * Turns location messages into activity calls. It reads the activity through ref and returns
     * early when isFinished reports true, so a closed screen is not updated.
     */
    private static class CustomUIHandler extends UIHandler<FilterActivity> {

        public CustomUIHandler(FilterActivity activity) {
            super(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            PluginManagerActivity context = (PluginManagerActivity) ref.get().mActivity;
            if (null != context) {
                if (context.isFinished())
                    return;

                if (MSG_START_LOCATION == msg.what) {
                    ref.get().onStartLocation();
                } else if (MSG_LOCATION_GOT == msg.what) {
                    ref.get().onGotAddress();
                } else if (MSG_GET_ADDRESS_FAILED == msg.what) {
                    ref.get().onGetAddressFailed();
                }
            }
        }
    }

}
