package com.ixrovio.dating.basic.sign.fragment;

/**
 * The sign-up step of church life and life motto; the app's page supplies the views.
 */
public abstract class AccountFragment extends SignFragment {
}
