package com.calvevo.coin.sweatcoin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calvevo.coin.Harness;
import com.calvevo.coin.common.Constants;

import java.net.ServerSocket;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import runny.earn.R;

/** Registering from the launcher, its refusals, and the terms popup. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    private Activity activity;

    @Before
    public void setUp() throws Exception {
        Harness.setUp();
        activity = Harness.launch();
    }

    private void submit(String name, String email, String password) {
        ((EditText) activity.findViewById(R.id.username)).setText(name);
        ((EditText) activity.findViewById(R.id.email)).setText(email);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        activity.findViewById(R.id.submit).performClick();
    }

    private String token() {
        return activity.getSharedPreferences(Constants.WRRS_DATA, 0).getString(Constants.USER_TOKEN, "");
    }

    @Test
    public void registerShowsDoneScreenThenMain() {
        String name = "r" + System.nanoTime();
        submit(name, name + "@example.com", "secret");
        Harness.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Activity done = Harness.follow(shadowOf(activity).getNextStartedActivity());
        assertTrue(done instanceof RegisterDoneActivity);
        SharedPreferences prefs = activity.getSharedPreferences(Constants.WRRS_DATA, 0);
        assertEquals(name, prefs.getString(Constants.USER_NAME, ""));
        assertFalse(token().isEmpty());

        done.findViewById(R.id.submit).performClick();
        assertTrue(Harness.follow(shadowOf(done).getNextStartedActivity()) instanceof MainActivity);
    }

    @Test
    public void refusedInputsShowTheirDialogs() throws Exception {
        String taken = "t" + System.nanoTime();
        Harness.post(Constants.REGISTER_URL, "username", taken, "password", "secret",
                "email", taken + "@example.com", "referno", "", "unid", "other");

        submit("", "a@example.com", "secret");
        assertTrue("no request sent", activity.findViewById(R.id.submit).isEnabled());
        Harness.dialogSays(activity.getString(R.string.error_msg_null_username));
        submit("someone", "not-an-email", "secret");
        assertTrue("no request sent", activity.findViewById(R.id.submit).isEnabled());
        Harness.dialogSays(activity.getString(R.string.error_msg_format_email));
        submit(taken, "new" + taken + "@example.com", "secret");
        Harness.dialogSays(activity.getString(R.string.error_msg_user_double));
        assertTrue(token().isEmpty());
    }

    @Test
    public void networkErrorShowsItsDialog() throws Exception {
        String port = System.getProperty("https.proxyPort");
        int closed;
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        System.setProperty("https.proxyPort", String.valueOf(closed));
        try {
            String name = "n" + System.nanoTime();
            submit(name, name + "@example.com", "secret");
            Harness.dialogSays(activity.getString(R.string.error_msg_network));
        } finally {
            System.setProperty("https.proxyPort", port);
        }
        assertTrue(activity.findViewById(R.id.submit).isEnabled());
        assertTrue(token().isEmpty());
    }

    @Test
    public void termsPopupOpensAndCloses() {
        activity.findViewById(R.id.tcLink).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        TextView content = popup.getContentView().findViewById(R.id.content_txt);
        assertTrue(content.getText().toString().contains("服務條款和細則"));
        assertEquals(0.7f, activity.getWindow().getAttributes().alpha, 0.01f);

        popup.getContentView().findViewById(R.id.home_popup_close_img).performClick();
        assertFalse(popup.isShowing());
        assertEquals(1f, activity.getWindow().getAttributes().alpha, 0.01f);
    }
}
