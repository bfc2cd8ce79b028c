/*
 * Implemented by the sign-up host so that a step can tell it which step to move to.
 */
package com.ixrovio.dating.basic.sign.listener;

/**
 * Told by a sign-up step that the sign-up moves on to another step.
 */
public interface OnChangeStepListener {

    void onStepChanged(int step);
}
