/*
 * Replaces the basic-info text with the motto and the about text, separated by a blank line.
 */
package com.ixrovio.dating.basic.profiles.fragment;

import com.ixrovio.library.model.ProfileBean;

/**
 * The monolog page of the profile editor: life motto and about me of the loaded profile.
 */
public class MonologFragment extends BasicFragment {

    @Override
    protected String makeText(ProfileBean profile) {
        String motto = profile.getReligionIntroduce();
        String about = profile.getIntroduce();
        // A missing part becomes empty: a null motto with about "Hi" gives "\n\nHi".
        return (motto == null ? "" : motto) + "\n\n" + (about == null ? "" : about);
    }
}
