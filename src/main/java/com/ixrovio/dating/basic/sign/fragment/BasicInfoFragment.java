/*
 * Base of the sign-up step for gender and age. The picked gender key is kept and written into the
 * shared registration data as an int. The step may continue only once that number is above zero.
 * Subclasses build the grid's adapter and show the age and the error text.
 */
package com.ixrovio.dating.basic.sign.fragment;

import com.ixrovio.dating.basic.R;
import com.ixrovio.dating.basic.sign.adapter.GenderListAdapter;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.model.RegisterBean;
import com.ixrovio.library.utils.ViewUtils;
import com.ixrovio.library.widget.NoScrolledGridView;

/**
 * The sign-up step of gender (a grid of the genders) and age; a gender must be picked.
 */
public abstract class BasicInfoFragment extends SignFragment implements GenderListAdapter.OnGenderPickedListener {

    @BindView
    protected NoScrolledGridView gvGender;
    protected GenderListAdapter genderAdapter;
    protected RegisterBean registerBean;
    protected String selectedGender;

    @Override
    public void onGenderPicked(String gender) {
        selectedGender = gender;
        // The key is parsed as an int; a key that is not a number throws NumberFormatException
        // here.
        registerBean.gender = Integer.parseInt(gender);
        onGenderSetted(gender);
    }

    @Override
    public boolean canContinue() {
        // Zero or less means no gender has been picked yet.
        if (registerBean.gender <= 0) {
            showErrorPrompt(ViewUtils.getString(R.string.tips_gender_select));
            return false;
        }
        return true;
    }

    protected abstract void makeGenderAdapter();

    protected abstract void onGenderSetted(String gender);

    protected abstract void onAgeSetted(int age);

    protected abstract void showErrorPrompt(String error);

    protected abstract void initAgeWithCache();
}
