/*
 * Drives the missions tab through the sensor shadow and the local API replacement. Step counter
 * events set today's count, the count unlocks the first missions, and tapping a mission asks the
 * server to save it. With ads off a tap saves at once. With ads on, missions 0-2 show a
 * confirmation and then an interstitial, missions 3-4 a rewarded video, and only a completed ad
 * saves. assertDone checks a saved mission by its disabled button, its finished label and the
 * stored total, which must equal the sign-in points plus the reward.
 */
package com.calvevo.coin.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import apiserver.ApiServer;
import com.calvevo.coin.Harness;
import com.calvevo.coin.common.Constants;
import com.calvevo.coin.common.MyApplication;
import com.calvevo.coin.step.Database;
import com.calvevo.coin.sweatcoin.MainActivity;
import com.calvevo.coin.util.Util;

import org.eazegraph.lib.charts.PieChart;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import runny.earn.R;

/** Daily missions, unlocked by today's steps and claimed through checkads and savemission. */
@RunWith(RobolectricTestRunner.class)
public class MissionFragmentTest {

    /**
     * Index i of BUTTONS and TEXTS belongs to mission i, as assertDone uses them.
     */
    private static final int[] BUTTONS = {R.id.submit0, R.id.submit1, R.id.submit3, R.id.submit4, R.id.submit5};
    private static final int[] TEXTS = {R.id.mission_txt_0, R.id.mission_txt_1, R.id.mission_txt_3, R.id.mission_txt_4, R.id.mission_txt_5};
    /**
     * Text by which answer() finds the ad dialog; its yes button completes the ad, and its no
     * button closes it unwatched.
     */
    private static final String AD = "Ad (stand-in)";

    private ApiServer server;
    private ShadowSensorManager sensors;
    /**
     * Added to the sensor manager only where a test wants one, so launching without it shows the
     * no-sensor explanation.
     */
    private final Sensor counter = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);
    private Activity main;
    private int points;

    @Before
    public void setUp() throws Exception {
        server = Harness.setUp();
        // The steps table outlives each test, so it is emptied to give today no earlier readings.
        Database.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase().delete("steps", null, null);
        sensors = shadowOf(RuntimeEnvironment.getApplication().getSystemService(SensorManager.class));
        points = Harness.signIn().getInt("totalPoints");
    }

    @Test
    public void stepsUnlockMissionsAndClaimWithoutAdOnce() throws Exception {
        // Harness.setUp switches ads on, so this test turns them off for the no-ad path.
        server.setAds(false);
        sensors.addSensor(counter);
        main = Harness.launch();
        open();
        walk(10000);
        // The first reading becomes today's baseline, so 10000 and then 14000 give 4000 steps.
        walk(14000);
        assertEquals(MissionFragment.formatter.format(4000), Harness.text(main, R.id.steps));
        PieChart pie = (PieChart) main.findViewById(R.id.graph);
        assertEquals(4000f, pie.getData().get(0).getValue(), 0f);
        assertEquals(1000f, pie.getData().get(1).getValue(), 0f);
        for (int i = 0; i < 5; i++) {
            // At 4000 steps missions 0 to 2 are open and missions 3 and 4 stay locked.
            assertEquals(i < 3, main.findViewById(BUTTONS[i]).isEnabled());
        }
        main.findViewById(R.id.submit1).performClick();
        Harness.dialogSays(main.getString(R.string.error_msg_signed_success));
        assertDone(1, 10);
        MainActivity.navigation.setSelectedItemId(R.id.navigation_home);
        open();
        assertDone(1, 10);
        assertEquals(MissionFragment.formatter.format(4000), Harness.text(main, R.id.steps));

        // The app restarts (statics gone) and the user taps before checkmission has answered.
        Harness.setUp().setAds(false);
        main = Harness.launch();
        // Stopping the queue holds back checkmission, so the button is still enabled when tapped
        // and both requests go out on start.
        MyApplication.getHttpQueues().stop();
        MainActivity.navigation.setSelectedItemId(R.id.navigation_mission);
        Harness.idle();
        assertTrue(main.findViewById(R.id.submit1).isEnabled());
        main.findViewById(R.id.submit1).performClick();
        MyApplication.getHttpQueues().start();
        // The server already holds mission 1 for today, so it refuses the save and the points stay
        // at plus 10.
        Harness.dialogSays(main.getString(R.string.error_msg_have_signed));
        Harness.waitFor(() -> !main.findViewById(R.id.submit1).isEnabled());
        assertDone(1, 10);
    }

    @Test
    public void noSensorExplainsAndOnlyAnOpenedAdSaves() throws Exception {
        main = Harness.launch();
        open();
        Harness.dialogSays(main.getString(R.string.no_sensor_explain));
        sensors.addSensor(counter);
        // Leaving and reopening the tab after adding the sensor lets the fragment pick it up.
        MainActivity.navigation.setSelectedItemId(R.id.navigation_home);
        open();
        walk(10000);
        // 18500 after a 10000 baseline gives 8500 steps, enough to open mission 4.
        walk(18500);
        // Missions 0-2: a confirmation, then the interstitial; closing it saves nothing.
        main.findViewById(R.id.submit0).performClick();
        answer(main.getString(R.string.titel_get_sd_sign_before), true);
        // Closing the interstitial reports a failure and leaves the mission open.
        answer(AD, false);
        Harness.dialogSays(main.getString(R.string.titel_get_sd_sign_fail));
        assertTrue(main.findViewById(R.id.submit0).isEnabled());
        main.findViewById(R.id.submit0).performClick();
        answer(main.getString(R.string.titel_get_sd_sign_before), true);
        answer(AD, true);
        Harness.dialogSays(main.getString(R.string.error_msg_signed_success));
        assertDone(0, 10);
        // Missions 3-4: the rewarded video at once; only watching it saves.
        main.findViewById(R.id.submit5).performClick();
        answer(AD, false);
        assertTrue(main.findViewById(R.id.submit5).isEnabled());
        main.findViewById(R.id.submit5).performClick();
        answer(AD, true);
        Harness.dialogSays(main.getString(R.string.error_msg_signed_success));
        assertDone(4, 20);
    }

    /** Opens the missions tab and waits for its checkmission answer. */
    private void open() {
        MainActivity.navigation.setSelectedItemId(R.id.navigation_mission);
        Harness.idle();
        // Today's entry in loadMap, keyed by Util.getToday(), appears only once checkmission has
        // answered.
        Harness.waitFor(() -> MissionFragment.loadMap != null && MissionFragment.loadMap.get(Util.getToday()) != null);
    }

    /** The step counter reports its count since boot. */
    private void walk(int sinceBoot) {
        // A step counter's single value is the cumulative count since boot, not a delta.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(counter)
                .setValues(new float[] {sinceBoot}).build(), counter);
        Harness.idle();
    }

    /** Waits for the latest dialog to show the text as title or message, then presses yes or no. */
    private void answer(String text, boolean yes) {
        Harness.waitFor(() -> {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            // Matches on the title or the message, since the awaited text may sit in either.
            return dialog != null && dialog.isShowing() && (text.equals(String.valueOf(shadowOf(dialog).getTitle()))
                    || text.equals(String.valueOf(shadowOf(dialog).getMessage())));
        });
        ShadowAlertDialog.getLatestAlertDialog().getButton(yes ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
        Harness.idle();
    }

    private void assertDone(int mission, int earned) {
        assertFalse(main.findViewById(BUTTONS[mission]).isEnabled());
        assertEquals(main.getString(R.string.title_extra_finish_btn), Harness.text(main, TEXTS[mission]));
        // getIData reads the stored TOTAL_POINTS, which must have grown by exactly this mission's
        // reward.
        assertEquals(points + earned, MainActivity.getIData(Constants.TOTAL_POINTS, 0));
    }
}
