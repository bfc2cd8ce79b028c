/*
 * Lets the user set a location either as "anywhere" or as a country, state and city chain picked
 * by hand, or fills that chain from a device location lookup. The shared state is the LocationBean
 * in mLocationBean. getExtraData seeds it from the Intent, and initAnywhere and initPage draw it.
 * Taps on the country, state or city row fill the shared regionDataList from GlobalCityRepository
 * for the adapter, and onRegionPicked writes the chosen item back into the bean. Location
 * callbacks go through CustomUIHandler messages. Home, save and back all post the bean as it
 * stands in an OnRegionPickedEvent, null if none was passed and nothing was touched.
 */
package com.ixrovio.library.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrovio.library.R;
import com.ixrovio.library.adapter.RegionDataListAdapter;
import com.ixrovio.library.dialog.CustomAlertDialog;
import com.ixrovio.library.dialog.CustomProgressDialog;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.Layout;
import com.ixrovio.library.inject.OnClick;
import com.ixrovio.library.location.GlobalCityRepository;
import com.ixrovio.library.location.LocationManager;
import com.ixrovio.library.location.OnAddressGotListener;
import com.ixrovio.library.model.BaseRegionBean;
import com.ixrovio.library.model.CityBean;
import com.ixrovio.library.model.CountryBean;
import com.ixrovio.library.model.LocationBean;
import com.ixrovio.library.model.StateBean;
import com.ixrovio.library.rxbus.BusProvider;
import com.ixrovio.library.rxbus.event.OnRegionPickedEvent;
import com.ixrovio.library.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * choose region:country, state, city
 */
@Layout(layout = "activity_region_picker")
public class RegionPickActivity extends PluginManagerActivity implements RegionDataListAdapter.OnRegionPickedListener {

    private static final String BIRTHDAY_SEP = "-";
    /**
     * Message codes for uiHandler, valued 1, 2 and 3, one for each location callback that
     * CustomUIHandler.handleMessage dispatches on.
     */
    private static final int MSG_START_LOCATION = 1;
    private static final int MSG_ADDRESS_GOT = MSG_START_LOCATION + 1;
    private static final int MSG_GET_ADDRESS_FAILED = MSG_ADDRESS_GOT + 1;

    /**
     * Request code for the system location settings screen; onActivityResult restarts the lookup
     * whenever this code comes back, whatever the result code.
     */
    private static final int RES_OPENED_GPS = 4;

    /**
     * Either this flag or isShowAnywhere adds a synthetic "all states" or "all cities" entry with
     * id -1 to the top of the state and city lists.
     */
    private boolean isShowAllOptions = false;
    private boolean isShowAnywhere;

    /**
     * Current selection, read and written by every handler; ids use -1 for "not chosen" and names
     * become "" when cleared. It stays null until passed in or created lazily by a handler.
     */
    private LocationBean mLocationBean;
    private boolean isShowGps = false;
    @BindView
    private LinearLayout lnlAnywhere;
    @BindView
    private TextView tvOption;
    @BindView
    private ImageView mSwitch;
    @BindView
    private TextView tvOr;
    @BindView
    private TextView btnChooseManually;
    @BindView
    private ViewGroup rlCountry;
    @BindView
    private TextView tvCountry;
    @BindView
    private ViewGroup rlState;
    @BindView
    private TextView tvState;
    @BindView
    private ViewGroup rlCity;
    @BindView
    private TextView tvCity;
    @BindView
    private View vDivider;
    @BindView
    private View tvLocation;

    @BindView
    private RecyclerView mRecyclerView;

    private RegionDataListAdapter dataListAdapter;
    /**
     * Created once and handed to the adapter in initUI; the row handlers clear and refill this
     * same list, then call notifyDataSetChanged.
     */
    private List<BaseRegionBean> regionDataList = new ArrayList<>();

    protected CustomProgressDialog loadingDialog;

    /**
     * Location callbacks send messages here instead of updating the loading dialog themselves.
     */
    private CustomUIHandler uiHandler = new CustomUIHandler(this);

    private LocationManager mLocationManager;
    private GlobalCityRepository globalCityRepository;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_save, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Nothing is validated before posting, so a partial chain such as a country with state -1
        // is returned as is.
        if (id == android.R.id.home || id == R.id.action_save) {
            BusProvider.getInstance().post(new OnRegionPickedEvent(mLocationBean));
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void getExtraData() {
        Intent intent = getIntent();
        if (intent != null) {
            // Missing extras leave the bean null and all three flags false.
            mLocationBean = (LocationBean) intent.getSerializableExtra("extra_location_bean");
            isShowAnywhere = intent.getBooleanExtra("extra_is_show_anywhere", false);
            isShowAllOptions = intent.getBooleanExtra("extra_is_show_all_options", false);
            isShowGps = intent.getBooleanExtra("extra_is_show_gps", false);
        }
    }

    @Override
    protected void initTopBar() {
        setCenterTitle(R.string.label_pick_location);
    }

    @Override
    protected void initUI(Bundle savedInstanceState) {

        vDivider.setVisibility(isShowGps ? View.VISIBLE : View.GONE);
        tvLocation.setVisibility(isShowGps ? View.VISIBLE : View.GONE);

        // initAnywhere runs before initPage so that initPage's hiding of the city row wins over
        // the VISIBLE set by onChooseManuallyChecked; the repository must also be fetched before
        // initPage, which calls testHasCity.
        initAnywhere();

        globalCityRepository = GlobalCityRepository.getInstance();

        initPage();

        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        dataListAdapter = new RegionDataListAdapter(mContext, regionDataList);
        dataListAdapter.setListener(this);
        mRecyclerView.setAdapter(dataListAdapter);

        // Created last; the dialog handlers null-check it.
        loadingDialog = new CustomProgressDialog(mContext);
    }

    private void initAnywhere() {
        lnlAnywhere.setVisibility(isShowAnywhere ? View.VISIBLE : View.GONE);
        tvOr.setVisibility(isShowAnywhere ? View.VISIBLE : View.GONE);
        btnChooseManually.setVisibility(isShowAnywhere ? View.VISIBLE : View.GONE);

        // An incoming bean marked anywhere opens in anywhere mode; every other case, including a
        // null bean, opens in manual mode. This holds even when isShowAnywhere is false and the
        // anywhere controls are hidden.
        if (mLocationBean != null && mLocationBean.isAnywhere()) {
            mSwitch.setVisibility(View.VISIBLE);
            onAnywhereChecked();
        } else {
            onChooseManuallyChecked();
        }

    }

    /**
     * Resets all three levels to -1 and "" in both the bean and the text views, creating the bean
     * if needed; the anywhere flag is left unchanged.
     */
    private void cleanLocationBean() {
        if (mLocationBean == null) {
            mLocationBean = new LocationBean();
        }
        mLocationBean.setCountryId(-1);
        mLocationBean.setCountryName("");
        tvCountry.setText("");

        mLocationBean.setStateId(-1);
        mLocationBean.setStateName("");
        tvState.setText("");

        mLocationBean.setCityId(-1);
        mLocationBean.setCityName("");
        tvCity.setText("");
    }

    private void initPage() {

        // A country id of -1 leaves every row blank. Example: country 5 with state -1 shows "all
        // states" and hides the city row. Country 5, state 7 and city -1 shows the state name,
        // shows the city row only if state 7 has cities, and sets the city text to "all cities".
        if (mLocationBean != null && -1 != mLocationBean.getCountryId()) {
            tvCountry.setText(mLocationBean.getCountryName());

            if (mLocationBean.getStateId() == -1) {
                tvState.setText(R.string.label_all_states);
                rlCity.setVisibility(View.GONE);
            } else {
                tvState.setText(mLocationBean.getStateName());
                testHasCity(mLocationBean.getStateId());
                tvCity.setText(mLocationBean.getCityName());

                if (mLocationBean.getCityId() == -1) {
                    tvCity.setText(R.string.label_all_cities);
                }
            }
        }
    }

    /**
     * The city row is shown only when the repository returns a non-empty list for the state; null
     * counts as empty.
     */
    private void testHasCity(long stateId) {
        List<CityBean> cities = globalCityRepository.getCitiesByState(stateId);
        if (cities == null || cities.isEmpty()) {
            rlCity.setVisibility(View.GONE);
        } else {
            rlCity.setVisibility(View.VISIBLE);
        }
    }

    @OnClick(ids = {"lnlAnywhere", "btnChooseManually", "tvLocation"})
    public void onAnywhereClick(View view) {

        if (ViewUtils.isFastClick()) return;

        int id = view.getId();
        if (id == R.id.lnlAnywhere) {
            // Already in anywhere mode, so the tap returns early instead of wiping the bean again.
            if (tvOption.isSelected()) {
                return;
            }
            if (mLocationBean == null) {
                mLocationBean = new LocationBean();
            }
            mLocationBean.setAnywhere(true);

            // Runs after setAnywhere(true) and keeps that flag, while every id becomes -1.
            cleanLocationBean();

            onAnywhereChecked();
        } else if (id == R.id.btnChooseManually) {
            if (mLocationBean == null) {
                mLocationBean = new LocationBean();
            }
            // Keeps whatever ids the bean holds; the text views are not refreshed here.
            mLocationBean.setAnywhere(false);
            onChooseManuallyChecked();
        } else if (id == R.id.tvLocation) {
            startLocation();
        }

    }

    private void onAnywhereChecked() {
        tvOption.setSelected(true);
        mSwitch.setVisibility(View.VISIBLE);

        btnChooseManually.setSelected(false);
        rlCountry.setVisibility(View.GONE);
        rlState.setVisibility(View.GONE);
        rlCity.setVisibility(View.GONE);
    }

    /**
     * Shows all three rows whatever the bean holds; callers that know there are no cities hide the
     * city row afterwards through testHasCity.
     */
    private void onChooseManuallyChecked() {
        tvOption.setSelected(false);
        mSwitch.setVisibility(View.GONE);

        btnChooseManually.setSelected(true);
        rlCountry.setVisibility(View.VISIBLE);
        rlState.setVisibility(View.VISIBLE);
        rlCity.setVisibility(View.VISIBLE);
    }

    @OnClick(ids = {"rlCountry", "rlState", "rlCity"})
    public void onItemClick(View view) {

        if (ViewUtils.isFastClick()) return;

        // selection for an unknown view; each region list starts from 0 when nothing is chosen
        long curId = -1;

        int id = view.getId();
        // While the country list is open, the lower rows are hidden so the list stands alone under
        // the country row.
        if (id == R.id.rlCountry) {
            rlCountry.setVisibility(View.VISIBLE);
            rlState.setVisibility(View.GONE);
            rlCity.setVisibility(View.GONE);

            curId = 0;
            if (mLocationBean != null && mLocationBean.getCountryId() != -1) {
                curId = mLocationBean.getCountryId();
            }

            regionDataList.clear();

            // Hot countries are listed ahead of the full country list.
            regionDataList.addAll(globalCityRepository.getHotCountry());
            regionDataList.addAll(globalCityRepository.getAllCountry());

        } else if (id == R.id.rlState) {
            // The state list needs a chosen country; otherwise the tap does nothing and no list
            // opens.
            if (mLocationBean == null || -1 == mLocationBean.getCountryId()) {
                return;
            }
            rlCountry.setVisibility(View.VISIBLE);
            rlState.setVisibility(View.VISIBLE);
            rlCity.setVisibility(View.GONE);

            // -1 means no state chosen
            curId = 0;
            if (mLocationBean.getStateId() != -1) {
                curId = mLocationBean.getStateId();
            }

            regionDataList.clear();
            // Picking this entry makes onRegionPicked store state id -1, which later code treats
            // as "all states". It also blocks the city list, because the rlCity branch returns on
            // state -1.
            if (isShowAnywhere || isShowAllOptions) {
                StateBean stateBean = new StateBean();
                stateBean.setCountry_id(mLocationBean.getCountryId());
                stateBean.setId(-1);
                stateBean.setName(ViewUtils.getString(R.string.label_all_states));
                regionDataList.add(stateBean);
            }

            regionDataList.addAll(globalCityRepository.getStatesByCountry(mLocationBean.getCountryId()));

        } else if (id == R.id.rlCity) {

            if (mLocationBean == null || -1 == mLocationBean.getStateId()) {
                return;
            }

            rlCountry.setVisibility(View.VISIBLE);
            rlState.setVisibility(View.VISIBLE);
            rlCity.setVisibility(View.VISIBLE);

            curId = 0;
            if (mLocationBean.getCityId() != -1) {
                curId = mLocationBean.getCityId();
            }

            regionDataList.clear();

            if (isShowAnywhere || isShowAllOptions) {
                CityBean cityBean = new CityBean();
                cityBean.setState_id(mLocationBean.getStateId());
                cityBean.setId(-1);
                cityBean.setName(ViewUtils.getString(R.string.label_all_cities));
                regionDataList.add(cityBean);
            }

            regionDataList.addAll(globalCityRepository.getCitiesByState(mLocationBean.getStateId()));

        }

        // Example: with country 5 already chosen, the country list opens with id 5 selected; with
        // none chosen it opens with selection 0.
        dataListAdapter.setSelection(curId);
        dataListAdapter.notifyDataSetChanged();
        mRecyclerView.setVisibility(View.VISIBLE);
    }

    /**
     * Registers a listener with the LocationManager singleton, keeps the returned reference in
     * mLocationManager and starts the lookup with get(). Start, address and failure results are
     * relayed as uiHandler messages.
     */
    protected void startLocation() {
        (mLocationManager = LocationManager.getInstance().with(this, new OnAddressGotListener() {

            @Override
            public void onGPSClosed() {
                // Offers a jump to the location settings; coming back with RES_OPENED_GPS restarts
                // this lookup from onActivityResult.
                final CustomAlertDialog confirmDialog = new CustomAlertDialog(mActivity);
                confirmDialog.builder().setCanceledOnTouchOutside(true)
                        .setMsg(R.string.tips_open_gps)
                        .setNegativeButton(R.string.label_cancel, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                confirmDialog.dismiss();
                            }
                        }).setPositiveButton(R.string.label_open, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        gotoOpenGPS();
                        confirmDialog.dismiss();
                    }
                }).show();
            }

            @Override
            public void onStart() {
                Message msg = Message.obtain();
                msg.what = MSG_START_LOCATION;
                uiHandler.sendMessage(msg);
            }

            @Override
            public void onLocationGot(LocationBean locationBean) {
            }

            @Override
            public void onAddressGot(LocationBean locationBean) {

                // Clears the old bean and the three text views first, then replaces the field with
                // the lookup result. Any level the result leaves at -1 therefore stays blank in
                // onGotAddress.
                cleanLocationBean();
                mLocationBean = locationBean;

                Message msg = Message.obtain();
                msg.what = MSG_ADDRESS_GOT;
                uiHandler.sendMessage(msg);
            }

            @Override
            public void onFailed() {
                Message msg = Message.obtain();
                msg.what = MSG_GET_ADDRESS_FAILED;
                uiHandler.sendMessage(msg);
            }
        }, true)).get();
    }

    private void gotoOpenGPS() {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivityForResult(intent, RES_OPENED_GPS);
    }

    @OnClick(ids = {"btnSave"})
    @Override
    public void onClick(View v) {

        if (ViewUtils.isFastClick()) return;
    }

    /**
     * Adapter callback for a tapped list item. It switches to manual mode, closes the list and
     * stores the pick at its level.
     */
    @Override
    public void onRegionPicked(BaseRegionBean baseRegionBean) {
        onChooseManuallyChecked();

        mRecyclerView.setVisibility(View.GONE);

        if (mLocationBean == null) {
            mLocationBean = new LocationBean();
        }

        // All rows are shown even after a country pick with state -1; a tap on the city row then
        // returns early in onItemClick.
        rlCountry.setVisibility(View.VISIBLE);
        rlState.setVisibility(View.VISIBLE);
        rlCity.setVisibility(View.VISIBLE);

        if (baseRegionBean instanceof CountryBean) {

            mLocationBean.setCountryId(baseRegionBean.getId());
            mLocationBean.setCountryName(baseRegionBean.getName());
            tvCountry.setText(baseRegionBean.getName());

            // A new country resets state and city ids to -1, so the lower levels must be picked
            // again. Example: picking country 5 after state 7 leaves state -1 and an empty state
            // text.
            mLocationBean.setStateId(-1);
            tvState.setText("");

            mLocationBean.setCityId(-1);
            tvCity.setText("");

        } else if (baseRegionBean instanceof StateBean) {

            mLocationBean.setStateId(baseRegionBean.getId());
            mLocationBean.setStateName(baseRegionBean.getName());
            tvState.setText(baseRegionBean.getName());

            mLocationBean.setCityId(-1);
            tvCity.setText("");

            // Example: picking a state with no cities in the repository hides the city row again.
            testHasCity(baseRegionBean.getId());

        } else if (baseRegionBean instanceof CityBean) {

            mLocationBean.setCityId(baseRegionBean.getId());
            mLocationBean.setCityName(baseRegionBean.getName());
            tvCity.setText(baseRegionBean.getName());
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RES_OPENED_GPS) {
            startLocation();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back posts the same event as the home and save menu items before the default back
        // handling runs.
        BusProvider.getInstance().post(new OnRegionPickedEvent(mLocationBean));
        super.onBackPressed();
    }

    private void onGetAddressFailed() {

        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    private void onStartLocation() {
        if (loadingDialog != null) {
            loadingDialog.show();
        }
    }

    /**
     * Dismisses the loading dialog, then draws the looked-up bean. A country id of -1 stops here,
     * leaving the rows cleared by cleanLocationBean. State and city are written only when their
     * ids are not -1.
     */
    protected void onGotAddress() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }

        if (mLocationBean == null || -1 == mLocationBean.getCountryId()) {
            return;
        }

        tvCountry.setText(mLocationBean.getCountryName());

        if (mLocationBean.getStateId() != -1) {
            tvState.setText(mLocationBean.getStateName());
            testHasCity(mLocationBean.getStateId());
        }

        if (mLocationBean.getCityId() != -1) {
            tvCity.setText(mLocationBean.getCityName());
        }
    }

    /**
     * Runs the location callbacks' UI work on the activity held in ref, mapping each message code
     * to one handler method.
     */
    private static class CustomUIHandler extends UIHandler<RegionPickActivity> {

        public CustomUIHandler(RegionPickActivity activity) {
            super(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The stored activity is checked for null and for being finished before dispatching,
            // so a late location result does not touch a closed screen.
            PluginManagerActivity activity = (PluginManagerActivity) ref.get().mActivity;

            if (activity == null) {
                return;
            }
            if (activity.isFinished()) {
                return;
            }
            if (MSG_START_LOCATION == msg.what) {
                ref.get().onStartLocation();
            } else if (MSG_ADDRESS_GOT == msg.what) {
                ref.get().onGotAddress();
            } else if (MSG_GET_ADDRESS_FAILED == msg.what) {
                ref.get().onGetAddressFailed();
            }
        }
    }

}
