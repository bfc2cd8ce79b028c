/*
 * Collects religion and marital status during registration, each through a SelectorManager picker
 * dialog. Each result is written to the selector, to its label and to the RegisterBean from
 * RegisterBean.getInstance(). onResume copies any values already in the bean back into the
 * selectors and labels, so the choices reappear after returning from another page. canContinue
 * checks religion, then marital status, shows the first missing one in tvPrompt, and returns true
 * once both are set.
 */
package com.calralin.christiandating.basic.sign.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.calralin.christiandating.R;
import com.ixrovio.dating.basic.sign.fragment.SignFragment;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.Layout;
import com.ixrovio.library.inject.OnClick;
import com.ixrovio.library.model.RegisterBean;
import com.ixrovio.library.selector.SelectorBase;
import com.ixrovio.library.selector.listener.OnDataPickedListener;
import com.ixrovio.library.selector.manager.SelectorManager;
import com.ixrovio.library.utils.ViewUtils;

import java.util.Map;
import java.util.Set;

/**
 * Description: 设置其他信息
 */
@Layout(layout = "fragment_register_other_info")
public class OtherInfoFragment extends SignFragment {
    @BindView
    private TextView tvPrompt;
    @BindView
    private TextView tvReligion;
    @BindView
    private TextView tvMaritalStatus;

    private RegisterBean registerBean;
    private SelectorManager selectorManager;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Both fields are set here and read by onResume, onClick and canContinue, so the view must
        // be created before those run.
        registerBean = RegisterBean.getInstance();
        selectorManager = SelectorManager.getInstance();
    }

    @Override
    public void onResume() {
        super.onResume();

        // 去其他页面回退后，需要回显选择框的内容
        if (!TextUtils.isEmpty(registerBean.getReligion())) {
            // selected is set before getData() so the label shows the stored choice rather than
            // one the selector held earlier.
            selectorManager.getReligion().selected = registerBean.getReligion();
            tvReligion.setText(selectorManager.getReligion().getData());
        }

        if (!TextUtils.isEmpty(registerBean.getMaritalStatus())) {
            selectorManager.getMaritalStatus().selected = registerBean.getMaritalStatus();
            tvMaritalStatus.setText(selectorManager.getMaritalStatus().getData());
        }
    }

    @Override
    @OnClick(ids = {"tvReligion", "tvMaritalStatus"})
    public void onClick(View v) {
        // Returns early whenever ViewUtils.isFastClick() reports true, so no dialog opens for that
        // tap.
        if (ViewUtils.isFastClick()) {
            return;
        }

        switch (v.getId()) {
            case R.id.tvReligion:
                showPickDialog(selectorManager.getReligion(), R.string.label_religion, tvReligion);
                break;
            case R.id.tvMaritalStatus:
                showPickDialog(selectorManager.getMaritalStatus(), R.string.label_marital_status, tvMaritalStatus);
                break;
            default:
                break;
        }
    }

    /**
     * 打开选择对话框，并设置相应的数据
     * @param selectorBase 选择的配置
     * @param titleRes 标题
     * @param tvOption 需要填入的选项控件
     */
    private void showPickDialog(final SelectorBase selectorBase, final int titleRes, final TextView tvOption) {
        // One helper serves both fields. The callback tells them apart by the selector's concrete
        // type, so a selector of another type would update its label but never reach the bean.
        selectorBase.showDataPickDialog(getFragmentManager(), titleRes, false, new OnDataPickedListener() {
            @Override
            public void onDataPicked(Set<Map.Entry<String, String>> collection, String selected, String option, int position) {
                tvPrompt.setVisibility(View.INVISIBLE);
                // onResume rebuilds labels from selected, so selected is kept equal to the bean
                // value.
                selectorBase.selected = selected;
                tvOption.setText(option);

                // 将选择的数据缓存起来
                if (selectorBase instanceof SelectorManager.MustacheReligion) {
                    registerBean.setReligion(selected);
                } else if (selectorBase instanceof SelectorManager.MustacheMaritalStatus) {
                    registerBean.setMaritalStatus(selected);
                }
            }

            @Override
            public void back() {
            }

            @Override
            public void clear() {
            }
        });
    }

    @Override
    public boolean canContinue() {
        String error;

        // 主要信息填写提示
        if (TextUtils.isEmpty(registerBean.getReligion())) {
            // Example: if both values are empty, only the religion message appears. Marital status
            // is checked only after religion is set.
            error = ViewUtils.getString(R.string.tips_param_request, ViewUtils.getString(R.string.label_religion));
            showErrorPrompt(error);
            return false;
        }

        if (TextUtils.isEmpty(registerBean.getMaritalStatus())) {
            error = ViewUtils.getString(R.string.tips_param_request, ViewUtils.getString(R.string.label_marital_status));
            showErrorPrompt(error);
            return false;
        }

        // Both values are present in the bean at this point, and nothing else on this page is
        // required.
        return true;
    }

    protected void showErrorPrompt(String error) {
        tvPrompt.setVisibility(View.VISIBLE);
        tvPrompt.setText(error);
    }

    @Override
    public void displayPrompt(boolean isShow) {
        // Hiding uses GONE, which also frees the prompt's space, while picks and showErrorPrompt
        // switch between INVISIBLE and VISIBLE.
        tvPrompt.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }
}
