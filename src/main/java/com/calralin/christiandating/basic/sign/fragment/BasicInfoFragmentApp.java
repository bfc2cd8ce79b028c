/*
 * Lets the user pick a gender from a grid and an age from a looping wheel, and writes both into
 * the RegisterBean from RegisterBean.getInstance(). The wheel lists every age from the resource
 * minimum to the maximum. Wheel position p maps to age minAge + p, both when a selection is stored
 * and when the current age is turned back into a position. A gender pick stores the value
 * AppUtils.getMatchGender derives from it as the filter gender, and either pick hides tvPrompt.
 */
package com.calralin.christiandating.basic.sign.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.calralin.christiandating.R;
import com.calralin.christiandating.basic.sign.adapter.GenderListAdapterApp;
import com.ixrovio.dating.basic.sign.fragment.BasicInfoFragment;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.Layout;
import com.ixrovio.library.model.RegisterBean;
import com.ixrovio.library.utils.AppUtils;
import com.ixrovio.library.utils.ViewUtils;
import com.wx.wheelview.adapter.ArrayWheelAdapter;
import com.wx.wheelview.widget.WheelView;

import java.util.ArrayList;

/**
 * Description: 设置主要信息
 */
@Layout(layout = "fragment_register_basic_info")
public class BasicInfoFragmentApp extends BasicInfoFragment {
    //ui
    @BindView
    private TextView tvPrompt;
    @BindView
    private WheelView mWheelView;

    //data
    private int minAge;
    private int maxAge;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        registerBean = RegisterBean.getInstance();

        //回显性别
        if (registerBean.gender > 0) {
            // A stored gender above zero becomes the adapter's preselected item, in string form,
            // so the grid reopens with the earlier choice.
            selectedGender = registerBean.gender + "";
        }
        // Runs after selectedGender is restored, since the adapter is built with that value.
        makeGenderAdapter();

        //初始化年龄范围
        minAge = ViewUtils.getInteger(R.integer.app_default_min_age);
        maxAge = ViewUtils.getInteger(R.integer.app_default_max_age);
        // minAge and maxAge must be set before this call, because createArrays and setSelection
        // both read them.
        initWithPick();
    }

    /**
     * 初始化年龄控件
     */
    private void initWithPick() {
        mWheelView.setWheelAdapter(new ArrayWheelAdapter(getContext())); // 文本数据源
        mWheelView.setWheelSize(5); // 显示数目
        mWheelView.setWheelData(createArrays());
        mWheelView.setSkin(WheelView.Skin.Holo); // holo皮肤
        mWheelView.setLoop(true);
        mWheelView.setWheelClickable(true);
        mWheelView.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener<String>() {
            @Override
            public void onItemSelected(int position, String o) {
                // Example: if minAge were 18, wheel position 7 stores age 25. The age is saved on
                // every selection, not only when leaving the step.
                registerBean.setAge(minAge + position);
                onAgeSetted(minAge + position);
            }
        });
        // 样式
        WheelView.WheelViewStyle style = new WheelView.WheelViewStyle();
        style.backgroundColor = Color.TRANSPARENT;
        style.textColor = ViewUtils.getColor(R.color.textPrimary);
        style.selectedTextColor = ViewUtils.getColor(R.color.colorAccent);
        style.holoBorderColor = ViewUtils.getColor(R.color.colorAccent);
        mWheelView.setStyle(style);

        // A stored age above zero takes priority over the resource default. The position set below
        // is currentAge - minAge; for example, age 25 with minAge 18 gives index 7. The age must
        // therefore lie between minAge and maxAge to map to an entry.
        int currentAge;
        if (registerBean.age > 0) {
            currentAge = registerBean.age;
        } else {
            currentAge = ViewUtils.getInteger(R.integer.app_default_age);
        }
        // 设置当前数据的index
        mWheelView.setSelection(currentAge - minAge);
    }

    /**
     * 获取字符数组
     */
    private ArrayList<String> createArrays() {
        ArrayList<String> list = new ArrayList<>();
        // This yields maxAge - minAge + 1 entries, from minAge up to maxAge, with index i holding
        // minAge + i.
        for (int i = 0; i <= maxAge - minAge; i++) {
            list.add((minAge + i) + "");
        }
        return list;
    }

    @Override
    protected void makeGenderAdapter() {
        genderAdapter = new GenderListAdapterApp(mContext, selectedGender);
        genderAdapter.setListener(this);
        gvGender.setAdapter(genderAdapter);
    }

    @Override
    protected void onGenderSetted(String gender) {
        tvPrompt.setVisibility(View.INVISIBLE);

        // The bean receives the gender returned by getMatchGender as its filter gender, not the
        // tapped value.
        gender = AppUtils.getMatchGender(gender);
        registerBean.setFilterGender(gender);
    }

    @Override
    protected void onAgeSetted(int age) {
        tvPrompt.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void showErrorPrompt(String error) {
        tvPrompt.setVisibility(View.VISIBLE);
        tvPrompt.setText(error);
    }

    @Override
    protected void initAgeWithCache() {

    }
}
