package com.calvevo.coin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import apiserver.ApiServer;
import com.android.volley.RequestQueue;
import com.calvevo.coin.common.Constants;
import com.calvevo.coin.common.MyApplication;
import com.calvevo.coin.fragment.HomeFragment;
import com.calvevo.coin.fragment.MissionFragment;
import com.calvevo.coin.fragment.MyProfileFragment;
import com.calvevo.coin.fragment.PointsFragment;
import com.calvevo.coin.fragment.PointsHisFragment;
import com.calvevo.coin.fragment.RedeemFragment;
import com.calvevo.coin.fragment.RedeemHisFragment;
import com.calvevo.coin.sweatcoin.RegisterActivity;
import com.calvevo.coin.util.Util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Shared test helper: the API replacement, the app's static state, and waiting on replies. */
public final class Harness {

    /**
     * Started once per JVM and kept across tests. lastQueue is the queue the previous test used.
     */
    private static ApiServer server;
    private static RequestQueue lastQueue;

    private Harness() {
    }

    /**
     * Starts the API replacement once, points the app's HTTPS at it through the JVM proxy setting
     * and trusts its certificate, and gives every test the app's state of a fresh install (the
     * app's statics live on between tests).
     */
    public static ApiServer setUp() throws IOException {
        if (server == null) {
            // Port 0 lets the system choose a free port.
            server = ApiServer.start(0, true);
            // Routes every HTTPS connection, whatever its host, to the local server. This is set
            // once because the server is kept.
            System.setProperty("https.proxyHost", "127.0.0.1");
            System.setProperty("https.proxyPort", String.valueOf(server.port()));
            // Replaces the default socket factory for the whole JVM so that HttpsURLConnection
            // accepts the server's certificate.
            HttpsURLConnection.setDefaultSSLSocketFactory(server.sslContext().getSocketFactory());
        }
        // Ads are on by default for every test; a test switches them off after setUp.
        server.setAds(true);
        // Answers still on their way to an earlier test's screens are dropped, not delivered here.
        if (lastQueue != null) {
            // Only requests tagged with Constants.TAG are cancelled.
            lastQueue.cancelAll(Constants.TAG);
        }
        lastQueue = MyApplication.getHttpQueues();
        // These static caches outlive a test; nulling them makes each fragment load from the
        // server again.
        HomeFragment.loadMap = null;
        MissionFragment.loadMap = null;
        MyProfileFragment.loadMap = null;
        PointsFragment.loadMap = null;
        RedeemFragment.loadMap = null;
        RedeemHisFragment.loadMap = null;
        PointsHisFragment.loadMap = null;
        // One entry per mission button; it must stay five long.
        MissionFragment.MISSIONCLICKED = new int[] {0, 0, 0, 0, 0};
        MissionFragment.current_mission = 0;
        Context context = RuntimeEnvironment.getApplication();
        // Matches the unid that signIn and call send.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "test-device");
        return server;
    }

    /** Calls the API replacement as the app does and returns its JSON answer. */
    public static JSONObject post(String url, String... fields) throws Exception {
        // Fields alternate name and value, and an odd count throws at fields[i + 1]. Only values
        // are encoded: ("a", "x y", "b", "1") gives "a=x+y&b=1".
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < fields.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(fields[i]).append('=')
                    .append(URLEncoder.encode(fields[i + 1], "UTF-8"));
        }
        // An error status makes getInputStream throw IOException, which fails the calling test.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** Calls the API replacement as the signed-in user, with userNo, userToken and unid first. */
    public static JSONObject call(JSONObject user, String url, String... fields) throws Exception {
        // The 6 is three login name/value pairs. Two extra fields make 8 strings in all.
        String[] all = new String[6 + fields.length];
        String[] login = {"userNo", user.getString("userNo"), "userToken", user.getString("userToken"), "unid", "test-device"};
        System.arraycopy(login, 0, all, 0, 6);
        System.arraycopy(fields, 0, all, 6, fields.length);
        return post(url, all);
    }

    /** Saves today's daily missions for the user as MissionFragment does: checkads, then savemission. */
    public static void saveMissions(JSONObject user, String... tasks) throws Exception {
        // One signCode from checkads is reused for every task.
        String signCode = call(user, Constants.CHECK_ADS_URL).getString("signCode");
        for (String task : tasks) {
            // "0000" is the success code.
            assertEquals("0000", call(user, Constants.SAVE_MISSION_URL, "taskId", task, "todayKey",
                    String.valueOf(Util.getToday()), "curVersion", "1.0", "signCode", signCode).getString("responseCode"));
        }
    }

    /** Registers a new user on the server and stores what RegisterActivity stores on success. */
    public static JSONObject signIn() throws Exception {
        // A random 8-character name keeps users apart on the shared server.
        String name = "u" + UUID.randomUUID().toString().substring(0, 8);
        JSONObject user = post(Constants.REGISTER_URL, "username", name, "password", "secret",
                "email", name + "@mail.example", "referno", "", "unid", "test-device");
        user.put("username", name);
        user.put("email", name + "@mail.example");
        // commit() rather than apply() writes the values before launch reads them.
        RuntimeEnvironment.getApplication().getSharedPreferences(Constants.WRRS_DATA, Context.MODE_PRIVATE).edit()
                .putString(Constants.USER_NAME, name)
                .putString(Constants.USER_EMAIL, name + "@mail.example")
                .putInt(Constants.USER_ID, user.getInt("userId"))
                .putString(Constants.USER_NO, user.getString("userNo"))
                .putString(Constants.USER_TOKEN, user.getString("userToken"))
                .putString(Constants.USER_LEVEL, user.getString("userLevel"))
                .putString(Constants.USER_STATUS, user.getString("status"))
                .putInt(Constants.TOTAL_POINTS, user.getInt("totalPoints"))
                .commit();
        return user;
    }

    /** Starts the launcher as a user does and follows it to the screen it opens. */
    public static Activity launch() {
        // With a stored login the launcher starts another activity. Without one it stays, and the
        // launcher itself is returned.
        Activity launcher = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        idle();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        if (next == null) {
            return launcher;
        }
        return follow(next);
    }

    /** Starts the activity that an intent names, as the system does. */
    @SuppressWarnings("unchecked")
    public static Activity follow(Intent intent) {
        try {
            // Needs an explicit component; an intent without one throws NullPointerException here.
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Runs the action, and waits without running the main looper until the API replacement has
     * answered that many more requests: the app has sent them, and their answers are not yet
     * delivered.
     */
    public static void sendAndWait(int requests, Runnable action) {
        // Counts answers on the server side. The looper is not run, so the Volley callbacks stay
        // queued.
        int before = server.answered();
        action.run();
        poll(() -> server.answered() >= before + requests, false);
    }

    /** Counts the answers to the URL that the app receives from now on. */
    public static AtomicInteger answers(String url) {
        AtomicInteger answered = new AtomicInteger();
        // Compares the full URL exactly. The listener stays registered for the queue's lifetime.
        MyApplication.getHttpQueues().addRequestFinishedListener(request -> {
            if (request.getUrl().equals(url)) {
                answered.incrementAndGet();
            }
        });
        return answered;
    }

    /** Carries out the screen changes asked for so far at once, without delivering any answer. */
    public static void runTransactions(Activity activity) {
        ((AppCompatActivity) activity).getSupportFragmentManager().executePendingTransactions();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds; Volley answers arrive on it. */
    public static void waitFor(BooleanSupplier condition) {
        poll(condition, true);
    }

    private static void poll(BooleanSupplier condition, boolean runLooper) {
        // Gives up after 10 seconds, checking every 10 ms.
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            if (runLooper) {
                idle();
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Checks once more so that a condition reached just at the deadline still passes.
        assertTrue("condition not reached in time", condition.getAsBoolean());
    }

    public static Fragment current(Activity activity) {
        return ((AppCompatActivity) activity).getSupportFragmentManager().findFragmentById(runny.earn.R.id.frame_container);
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Waits for a dialog whose message holds the given text, then dismisses it. */
    public static void dialogSays(String message) {
        waitFor(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing() && dialogText(dialog).contains(message);
        });
        // Dismisses the latest dialog, which is the one just matched unless another opened in
        // between.
        ShadowDialog.getLatestDialog().dismiss();
    }

    private static String dialogText(Dialog dialog) {
        // A dialog without android.R.id.message reads as empty text and never matches.
        TextView message = (TextView) dialog.findViewById(android.R.id.message);
        return message == null ? "" : message.getText().toString();
    }
}
