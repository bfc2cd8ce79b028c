/*
 * Shows one text built from a ProfileBean in tvContent. fillData may come before or after the view
 * exists: the profile is stored, and onViewCreated shows it once tvContent is bound. Subclasses
 * change only the text through makeText.
 */
package com.ixrovio.dating.basic.profiles.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixrovio.dating.basic.utils.BasicUtils;
import com.ixrovio.library.app.BaseFragment;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.Layout;
import com.ixrovio.library.model.ProfileBean;

/**
 * The basic-info page of the profile editor: age, gender and region of the loaded profile.
 */
@Layout(layout = "fragment_profile_text")
public class BasicFragment extends BaseFragment {

    @BindView
    private TextView tvContent;

    /**
     * The last profile given, kept so the text can be shown once the view is created.
     */
    private ProfileBean profile;

    /** Shows the profile now, or once the view exists. */
    public void fillData(ProfileBean profile) {
        this.profile = profile;
        // tvContent is null until the view is bound, so an early call only stores the profile.
        if (tvContent != null) {
            tvContent.setText(makeText(profile));
        }
    }

    protected String makeText(ProfileBean profile) {
        return BasicUtils.makeBasicInfo(profile);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Shows a profile that arrived before the view existed; without one the text is left
        // unchanged.
        if (profile != null) {
            fillData(profile);
        }
    }
}
