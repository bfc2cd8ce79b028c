/*
 * Lets the user type a reason and report another user. The argument bundle must hold
 * "extra_user_id". Report sends that id with the trimmed reason through RestClient.reportUser, and
 * tells the listener when the request starts and how it ends. The listener must be set before
 * Report is tapped.
 */
package com.ixrovio.library.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.ixrovio.library.R;
import com.ixrovio.library.http.OKHttpCallBack;
import com.ixrovio.library.http.RestClient;
import com.ixrovio.library.model.BaseBean;
import com.ixrovio.library.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;

/**
 * Reports the user of "extra_user_id" with a typed reason.
 */
public class ReportDialog extends DialogFragment {

    private OnReportListener listener;

    public interface OnReportListener {
        void onStartReport();

        void onReportSuccessful();

        void onReportFailed();
    }

    public static ReportDialog newInstance(Bundle bundle) {
        ReportDialog dialog = new ReportDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    public void setListener(OnReportListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_report, container, false);
        final EditText etReason = view.findViewById(R.id.etReason);
        view.findViewById(R.id.btnCancel).setOnClickListener(v -> dismiss());
        view.findViewById(R.id.btnReport).setOnClickListener(v -> {
            String reason = etReason.getText().toString().trim();
            // Text of only spaces trims to empty and is refused with a toast, before any listener
            // call or request.
            if (TextUtils.isEmpty(reason)) {
                ToastUtils.textToast(R.string.tips_report_reason_requested);
                return;
            }
            listener.onStartReport();
            Map<String, Object> params = new HashMap<>();
            // Bundle.getLong gives 0 when the key is missing.
            params.put("userId", getArguments().getLong("extra_user_id"));
            params.put("reason", reason);
            // Each tap sends a new request. The dialog stays open afterwards, so closing it after
            // success or failure is up to the listener.
            RestClient.reportUser(params).enqueue(new OKHttpCallBack<BaseBean>() {
                @Override
                public void onSuccess(Call<BaseBean> call, BaseBean body) {
                    listener.onReportSuccessful();
                }

                @Override
                public void onError(BaseBean bean) {
                    listener.onReportFailed();
                }
            });
        });
        return view;
    }
}
