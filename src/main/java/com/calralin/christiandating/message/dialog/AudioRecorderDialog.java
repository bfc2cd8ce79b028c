/*
 * Full-screen recording dialog for press-to-talk: show starts a recorder writing a new .amr file
 * in the app's external cache, and dismiss stops it and either hands the path and elapsed time to
 * the listener or deletes the file. builder must run before show, since it inflates the layout,
 * binds the views and creates the Dialog that show and dismiss check. A java.util.Timer fires once
 * a second and posts to a Handler, so the elapsed count and on-screen time change on the thread
 * that created the dialog. isCanceled, set by onTouchMove over the cancel icon or by a failed
 * start, decides the outcome at dismiss, and reaching the maximum time ends the recording through
 * dismiss.
 */
package com.calralin.christiandating.message.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.calralin.christiandating.R;
import com.calralin.christiandating.message.view.VoiceWaveView;
import com.ixrovio.dating.message.manager.RecordManager;
import com.ixrovio.library.app.BaseApp;
import com.ixrovio.library.app.PluginManagerActivity;
import com.ixrovio.library.inject.BindRes;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.RInject;
import com.ixrovio.library.inject.XInject;
import com.ixrovio.library.utils.ViewUtils;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * 录音对话框
 */
public class AudioRecorderDialog {
    /**
     * 10 × 60 × 1000 = 600000 ms, ten minutes; the timer ends the recording on the tick that sees
     * this count.
     */
    public static final long DEFAULT_MAX_RECORD_TIME = 10 * 60 * 1000;
    /**
     * Tick period in milliseconds and also the amount each tick adds to recordTotalTime.
     */
    protected static final int DEFAULT_MIN_TIME_UPDATE_TIME = 1000;
    private Context mContext;
    private Dialog mDialog;
    private FrameLayout lnlAlertDialogRootView;

    @BindRes
    private int dialogAudioRecorder;
    @BindView
    private VoiceWaveView mVoiceWaveView;
    @BindView
    private ImageView ivCancel;
    @BindView
    private TextView tvTips;

    // 文件路径
    private String audioFilePath;
    private boolean isCanceled = false;
    private RecordManager audioRecordManager = RecordManager.getInstance();
    private OnAudioRecordedListener mOnAudioRecordedListener;
    private long maxRecordTime = DEFAULT_MAX_RECORD_TIME;
    /**
     * Elapsed milliseconds as counted by ticks, reset at each start; it changes only inside
     * runnables posted to mainHandler.
     */
    private int recordTotalTime;

    private Timer timer;
    private TimerTask timerTask;
    private Handler mainHandler = new Handler();

    public AudioRecorderDialog(Context context) {
        this.mContext = context;
        // Injection runs here, before builder, because builder inflates the layout whose id the
        // @BindRes field holds.
        RInject.getInstance().inject(this);
    }

    public void setOnAudioRecordedListener(OnAudioRecordedListener onAudioRecordedListener) {
        this.mOnAudioRecordedListener = onAudioRecordedListener;
    }

    public AudioRecorderDialog builder() {
        // 获取Dialog布局
        View view = LayoutInflater.from(mContext).inflate(dialogAudioRecorder, null);
        lnlAlertDialogRootView = view.findViewById(R.id.lnlAlertDialogRootView);
        // Binds the @BindView fields from the inflated view; until then the wave, cancel and tips
        // views are null, so builder has to precede show and onTouchMove.
        XInject.getInstance().inject(this, view);

        // 定义Dialog布局和参数
        mDialog = new Dialog(mContext, R.style.Theme_AlertDialogStyle);
        mDialog.setContentView(view);
        mDialog.setCanceledOnTouchOutside(false);
        // Back is consumed while recording, so only the finger's release ends the recording.
        mDialog.setOnKeyListener((dialog, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK);

        // 调整dialog背景大小
        lnlAlertDialogRootView.setLayoutParams(new FrameLayout.LayoutParams(ViewUtils.getScreenWidth(),
                ViewUtils.getScreenHeight()));

        return this;
    }

    public void show() {
        // A finished host activity gets no dialog and no recording.
        if (mContext instanceof PluginManagerActivity && ((PluginManagerActivity) mContext).isFinished()) {
            return;
        }
        // The isShowing check makes a second show during a recording a no-op, so the running timer
        // and file are kept.
        if (mDialog != null && !mDialog.isShowing()) {
            mDialog.show();
            onRecordStart();
        }
    }

    public void onRecordStart() {
        // Each start resets the count and cancel flag and makes a fresh Timer, since a cancelled
        // Timer cannot be scheduled again; with a delay of 0 the first tick runs at once.
        recordTotalTime = 0;
        isCanceled = false;
        initTimer();
        timer.schedule(timerTask, 0, DEFAULT_MIN_TIME_UPDATE_TIME);

        String dirPath = BaseApp.getInstance().getExternalCacheDir() + File.separator + "audio_cache";
        File pathFile = new File(dirPath);
        if (!pathFile.exists()) {
            pathFile.mkdirs();
        }

        // A random UUID plus the current millis gives each recording its own file, so a new
        // recording does not overwrite the previous one.
        String fileName = UUID.randomUUID().toString() + System.currentTimeMillis() + ".amr";
        audioFilePath = dirPath + File.separator + fileName;

        mVoiceWaveView.startRecord();
        // A recorder that fails to start ends the recording at once, as a cancelled one: its file
        // is deleted and nothing is reported.
        try {
            audioRecordManager.init(audioFilePath);
            audioRecordManager.startRecord();
        } catch (Exception e) {
            e.printStackTrace();
            isCanceled = true;
            dismiss();
        }
    }

    private void initTimer() {
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // The UI update runs before the increment, so the text shows the count as it was:
                // the first tick shows 0 seconds, and a count of 600000 ends the recording before
                // being raised, so the listener receives 600000.
                mainHandler.post(() -> {
                    updateTimerUI();
                    recordTotalTime += DEFAULT_MIN_TIME_UPDATE_TIME;
                });
            }
        };
    }

    private void updateTimerUI() {
        //录音时间超过了最大录音时间
        if (recordTotalTime >= maxRecordTime) {
            dismiss();//所有资源释放并结束录音
        } else {
            mVoiceWaveView.setText(formatRecordTime(recordTotalTime));
        }
    }

    /**
     * Each field is space-padded to width two, not zero-padded: 65000 ms gives 65 s, minute 1 and
     * second 5, shown as " 1: 5".
     */
    public String formatRecordTime (long millis) {
        int sec = (int) (millis / 1000L);
        int minute = sec / 60;
        int second = sec % 60;
        return String.format("%2d:%2d", minute, second);
    }

    /**
     * Compares raw screen coordinates with the cancel icon's bounds. The inequalities are strict,
     * so the edges count as outside. Only the last move of a recording decides isCanceled.
     */
    public void onTouchMove(float x, float y) {
        int[] xyLeft = new int[2];
        ivCancel.getLocationOnScreen(xyLeft);//获取位置
        int leftStart = xyLeft[0];
        int leftEnd = xyLeft[0] + ivCancel.getWidth();
        int topStart = xyLeft[1];
        int topEnd = xyLeft[1] + ivCancel.getHeight();

        if (x > leftStart && x < leftEnd && y > topStart && y < topEnd) {//在内
            isCanceled = true;
            tvTips.setVisibility(View.VISIBLE);
            ivCancel.setImageResource(R.drawable.ic_cancel_record_touched);
        } else {
            isCanceled = false;
            tvTips.setVisibility(View.INVISIBLE);
            ivCancel.setImageResource(R.drawable.ic_cancel_record);
        }
    }


    public void dismiss() {
        // On a closed screen the dialog is left alone, but the timer and the recorder still stop.
        if (mContext instanceof PluginManagerActivity && ((PluginManagerActivity) mContext).isFinished()) {
            if (timer != null) {
                timer.cancel();
            }
            audioRecordManager.stopRecord();
            return;
        }
        if (mDialog != null && mDialog.isShowing()) {
            // 停止计时，避免多次录音时计时叠加
            if (timer != null) {
                timer.cancel();
            }
            audioRecordManager.stopRecord();
            mVoiceWaveView.stopRecord();
            tvTips.setVisibility(View.INVISIBLE);
            ivCancel.setImageResource(R.drawable.ic_cancel_record);

            // Delivery or deletion happens only while the Dialog is showing and before it closes,
            // so a second dismiss, such as an ACTION_UP after the timeout, reports nothing again.
            if (!isCanceled) {
                if (mOnAudioRecordedListener != null) {
                    mOnAudioRecordedListener.onAudioRecorded(audioFilePath, recordTotalTime);
                }
            } else {
                File file = new File(audioFilePath);
                if (file.exists()) {
                    file.delete();
                }
            }
            mDialog.dismiss();
        }
    }

    public interface OnAudioRecordedListener {
        /**
         * durationMillis is the tick-based count, always a multiple of 1000.
         */
        void onAudioRecorded(String audioFilePath, int durationMillis);
    }
}
