/*
 * Base of every sign-up step. When attached, it picks up its host activity as the step-change
 * listener, and it asks subclasses whether the step's input is complete.
 */
package com.ixrovio.dating.basic.sign.fragment;

import android.content.Context;

import com.ixrovio.dating.basic.sign.listener.OnChangeStepListener;
import com.ixrovio.library.app.BaseFragment;

/**
 * One step of the sign-up; its page (an OnChangeStepListener) is told of step changes.
 */
public abstract class SignFragment extends BaseFragment {

    protected OnChangeStepListener mListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that is not a listener leaves mListener null, so a step has to check it before
        // calling it.
        if (context instanceof OnChangeStepListener) {
            mListener = (OnChangeStepListener) context;
        }
    }

    /** Whether every item of this step is given; otherwise the step prompts for the first missing one. */
    public abstract boolean canContinue();

    public void displayPrompt(boolean isShow) {
    }
}
