/*
 * Validation helpers for the sign-up forms. They provide an input filter for user names and checks
 * for nickname, email and password. Each check builds its required-field message from one shared
 * template.
 */
package com.ixrovio.dating.basic.sign.utils;

import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Patterns;

import com.ixrovio.dating.basic.R;
import com.ixrovio.library.utils.StringUtils;
import com.ixrovio.library.utils.ViewUtils;

/**
 * Sign-up input rules: each check answers the message to show, or "" when the input is good.
 */
public class SignUtils {

    public static final int MIN_PASSWORD_LENGTH = 6;

    /** Lets only letters and digits into a user name. */
    public static InputFilter makeUsernameFilter() {
        // An InputFilter that returns null keeps the typed text as it is; otherwise the returned
        // text replaces it. For example, pasting "ab-c1" keeps "abc1" if StringFilterNumAndChar
        // drops the dash.
        return (source, start, end, dest, dstart, dend) -> {
            String typed = source.subSequence(start, end).toString();
            String kept = StringUtils.StringFilterNumAndChar(typed);
            return kept.equals(typed) ? null : kept;
        };
    }

    public static String checkUserName(String userName) {
        // A name made only of spaces counts as missing. The name itself must not be null, because
        // trim is called on it.
        return TextUtils.isEmpty(userName.trim()) ? required(R.string.label_nickname) : "";
    }

    public static String checkEmail(String email) {
        if (TextUtils.isEmpty(email)) {
            return required(R.string.label_email);
        }
        return Patterns.EMAIL_ADDRESS.matcher(email).matches() ? "" : ViewUtils.getString(R.string.tips_email_invalid);
    }

    public static String checkPassword(String password) {
        if (TextUtils.isEmpty(password)) {
            return required(R.string.label_password);
        }
        // Example: "abc12" has 5 characters, under 6, so the message names 6 as the minimum;
        // "abc123" passes.
        return password.length() < MIN_PASSWORD_LENGTH
                ? ViewUtils.getString(R.string.tips_pass_length_short, MIN_PASSWORD_LENGTH) : "";
    }

    private static String required(int labelRes) {
        return ViewUtils.getString(R.string.tips_param_request, ViewUtils.getString(labelRes));
    }
}
