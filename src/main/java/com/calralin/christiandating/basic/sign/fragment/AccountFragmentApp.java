/*
 * Collects the church-attendance cycle, the church-branch background and the life motto during
 * registration, and stores them on the RegisterBean returned by RegisterBean.getInstance(). Both
 * choices come from SelectorManager picker dialogs. A pick updates the selector's selected value,
 * the label and the bean, and onResume copies bean values back into the selectors so the labels
 * survive a return from other pages. canContinue checks the fields in a fixed order and reports
 * the first missing one through tvPrompt. onViewCreated must run before onResume or canContinue,
 * because it assigns registerBean and selectorManager.
 */
package com.calralin.christiandating.basic.sign.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calralin.christiandating.R;
import com.ixrovio.dating.basic.sign.fragment.AccountFragment;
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
 * Description: 设置个人信息
 */
@Layout(layout = "fragment_register_account")
public class AccountFragmentApp extends AccountFragment {
    @BindView
    private TextView tvPrompt;
    @BindView
    private EditText etLifeMotto;
    @BindView
    private TextView tvChurchAttendance;
    @BindView
    private TextView tvChurchRaised;

    private RegisterBean registerBean;
    private SelectorManager selectorManager;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Both fields are set here and used by onResume, the click handler and canContinue, so
        // none of those work before the view is created.
        registerBean = RegisterBean.getInstance();
        selectorManager = SelectorManager.getInstance();

        // 初始化个人宣言监听
        etLifeMotto.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // This only hides the prompt. Clearing the text again does not show it; the prompt
                // appears only from canContinue through showErrorPrompt.
                if (!TextUtils.isEmpty(s.toString())) {
                    tvPrompt.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // 去其他页面回退后，需要回显选择框的内容
        if (!TextUtils.isEmpty(registerBean.getReligiousServiceCycle())) {
            // The selector's selected value is set first so that getData() below yields the label
            // for the stored choice rather than one the selector held earlier.
            selectorManager.getChurchServiceCycle().selected = registerBean.getReligiousServiceCycle();
            tvChurchAttendance.setText(selectorManager.getChurchServiceCycle().getData());
        }

        if (!TextUtils.isEmpty(registerBean.getReligionBranch())) {
            selectorManager.getChurchBranch().selected = registerBean.getReligionBranch();
            tvChurchRaised.setText(selectorManager.getChurchBranch().getData());
        }
    }

    @Override
    @OnClick(ids = {"tvChurchAttendance", "tvChurchRaised"})
    public void onClick(View v) {
        // Returns early whenever ViewUtils.isFastClick() reports true, so no dialog opens for that
        // tap.
        if (ViewUtils.isFastClick()) {
            return;
        }

        switch (v.getId()) {
            case R.id.tvChurchAttendance:
                showPickDialog(selectorManager.getChurchServiceCycle(), R.string.label_church_attendance, tvChurchAttendance);
                break;
            case R.id.tvChurchRaised:
                showPickDialog(selectorManager.getChurchBranch(), R.string.label_church_raised, tvChurchRaised);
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
        // type, so a new selector type needs its own branch below; otherwise its pick is shown but
        // never saved to the bean.
        selectorBase.showDataPickDialog(getFragmentManager(), titleRes, false, new OnDataPickedListener() {
            @Override
            public void onDataPicked(Set<Map.Entry<String, String>> collection, String selected, String option, int position) {
                tvPrompt.setVisibility(View.INVISIBLE);
                // selected is kept equal to the bean value because onResume rebuilds the label
                // from it.
                selectorBase.selected = selected;
                tvOption.setText(option);

                // 将选择的数据缓存起来
                if (selectorBase instanceof SelectorManager.MustacheChurchServiceCycle) {
                    registerBean.setReligiousServiceCycle(selected);
                } else if (selectorBase instanceof SelectorManager.MustacheChurchBranch) {
                    registerBean.setReligionBranch(selected);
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
        if (TextUtils.isEmpty(registerBean.getReligiousServiceCycle())) {
            // Example: with no attendance cycle picked, the prompt shows tips_param_request
            // formatted with the label_church_attendance text, and the branch and the motto are
            // not checked at all.
            error = ViewUtils.getString(R.string.tips_param_request, ViewUtils.getString(R.string.label_church_attendance));
            showErrorPrompt(error);
            return false;
        }

        if (TextUtils.isEmpty(registerBean.getReligionBranch())) {
            error = ViewUtils.getString(R.string.tips_param_request, ViewUtils.getString(R.string.label_church_raised));
            showErrorPrompt(error);
            return false;
        }

        // The motto is read from the field on every call rather than from the bean. It is written
        // to the bean only once it is non-empty.
        String lifeMotto = etLifeMotto.getText().toString();
        if (TextUtils.isEmpty(lifeMotto)) {
            error = ViewUtils.getString(R.string.tips_param_request, ViewUtils.getString(R.string.label_life_motto));
            showErrorPrompt(error);
            return false;
        } else {
            registerBean.setReligionIntroduce(lifeMotto);
        }

        // 通知进入下一步
        mListener.onStepChanged(4);
        // When every check passes, the motto is saved and mListener is asked to move to step 4
        // before this returns. The method returns false on that path too.
        return false;
    }

    /**
     * Makes the prompt visible and replaces its text. It stays visible until a later input or pick
     * hides it.
     */
    protected void showErrorPrompt(String error) {
        tvPrompt.setVisibility(View.VISIBLE);
        tvPrompt.setText(error);
    }
}
