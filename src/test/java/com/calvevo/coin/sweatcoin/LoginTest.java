package com.calvevo.coin.sweatcoin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.calvevo.coin.Harness;
import com.calvevo.coin.common.Constants;
import com.calvevo.coin.fragment.HomeFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import runny.earn.R;

/** Logging in, reached from the registration screen, and the way back to it. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private String name;
    private Activity login;

    @Before
    public void setUp() throws Exception {
        Harness.setUp();
        name = "l" + System.nanoTime();
        Harness.post(Constants.REGISTER_URL, "username", name, "password", "secret",
                "email", name + "@example.com", "referno", "", "unid", "other");
        Activity register = Harness.launch();
        register.findViewById(R.id.loginLink).performClick();
        login = Harness.follow(shadowOf(register).getNextStartedActivity());
        assertTrue(login instanceof LoginActivity);
    }

    private void submit(String email, String password) {
        ((EditText) login.findViewById(R.id.email)).setText(email);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.submit).performClick();
    }

    @Test
    public void loginOpensMainWithTheUserStored() {
        submit(name + "@example.com", "secret");
        Harness.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        SharedPreferences prefs = login.getSharedPreferences(Constants.WRRS_DATA, 0);
        assertEquals(name, prefs.getString(Constants.USER_NAME, ""));
        assertFalse(prefs.getString(Constants.USER_TOKEN, "").isEmpty());
        Activity main = Harness.follow(shadowOf(login).getNextStartedActivity());
        assertTrue(main instanceof MainActivity);
        assertTrue(Harness.current(main) instanceof HomeFragment);
    }

    @Test
    public void refusedLoginsShowTheirDialogsAndLinkGoesBack() {
        submit("", "secret");
        Harness.dialogSays(login.getString(R.string.error_msg_null_email));
        submit("not-an-email", "secret");
        Harness.dialogSays(login.getString(R.string.error_msg_format_email));
        submit(name + "@example.com", "wrong");
        Harness.dialogSays(login.getString(R.string.error_msg_login));
        assertEquals("", login.getSharedPreferences(Constants.WRRS_DATA, 0).getString(Constants.USER_TOKEN, ""));

        login.findViewById(R.id.registerLink).performClick();
        assertTrue(Harness.follow(shadowOf(login).getNextStartedActivity()) instanceof RegisterActivity);
    }
}
