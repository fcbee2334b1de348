package com.calvevo.coin.sweatcoin;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.calvevo.coin.Harness;
import com.calvevo.coin.fragment.HomeFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import runny.earn.R;

/** The launcher shows registration, or goes on to the main screen with a stored token. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        Harness.setUp();
    }

    @Test
    public void launcherShowsRegistrationWithoutToken() {
        Activity activity = Harness.launch();
        assertTrue(activity instanceof RegisterActivity);
        assertTrue(activity.findViewById(R.id.username).isShown());
    }

    @Test
    public void storedTokenGoesToMainScreen() throws Exception {
        Harness.signIn();
        Activity activity = Harness.launch();
        assertTrue(activity instanceof MainActivity);
        assertTrue(Harness.current(activity) instanceof HomeFragment);
    }
}
