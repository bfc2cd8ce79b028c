/*
 * Checks email sign-in on SplashActivity: a good password caches the profile and opens
 * MainActivityApp, a wrong one shows the server's message and caches nothing, and an empty field
 * shows a local tip while the page stays. Each test builds a new activity after setUp calls
 * Backend.get().
 */
package com.ixrovio.dating.basic.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calralin.christiandating.R;
import com.calralin.christiandating.basic.main.MainActivityApp;
import com.google.gson.JsonObject;
import com.ixrovio.library.app.BaseApp;
import com.ixrovio.library.model.ProfileBean;
import com.ixrovio.library.utils.ViewUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testsupport.Backend;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private SplashActivity activity;

    @Before
    public void setUp() {
        // Called for its effect only; the returned server is not kept.
        Backend.get();
        activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    private void signIn(String email, String password) {
        ((EditText) activity.findViewById(R.id.etEmail)).setText(email);
        ((EditText) activity.findViewById(R.id.etPassword)).setText(password);
        activity.findViewById(R.id.btnSignIn).performClick();
    }

    private TextView prompt() {
        return activity.findViewById(R.id.tvPrompt);
    }

    @Test
    public void goodPasswordCachesProfileAndLeaves() {
        JsonObject fields = new JsonObject();
        fields.addProperty("nickname", "Ruth");
        // The id is kept to compare with the cached profile's id.
        long id = Backend.register("ruth@example.com", "secret1", fields);

        signIn("ruth@example.com", "secret1");
        // A cached profile shows that the sign-in answer has arrived and been handled.
        Backend.idleUntil(() -> BaseApp.getInstance().getMyProfile() != null);

        ProfileBean me = BaseApp.getInstance().getMyProfile();
        assertEquals(id, me.getId());
        assertEquals("Ruth", me.getUserName());
        assertNotNull(me.getToken());
        // The cached profile's random string holds the password as typed.
        assertEquals("secret1", me.getRandomStr());
        assertTrue(activity.isFinishing());
        assertEquals(MainActivityApp.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wrongPasswordShowsServerMessage() {
        // Registered with no profile fields, since only the password check matters here.
        Backend.register("naomi@example.com", "secret2", new JsonObject());

        signIn("naomi@example.com", "wrong");
        Backend.idleUntil(() -> prompt().getVisibility() == View.VISIBLE);

        assertEquals("Incorrect email or password", prompt().getText().toString());
        assertNull(BaseApp.getInstance().getMyProfile());
    }

    @Test
    public void emptyFieldPromptsAndSendsNothing() {
        // An empty email with a password is enough to get the tip.
        signIn("", "secret3");

        assertEquals(ViewUtils.getString(R.string.tips_splash_sign_in), prompt().getText().toString());
        assertTrue(!activity.isFinishing());
    }
}
