package com.calvevo.coin.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

import com.calvevo.coin.Harness;
import com.calvevo.coin.common.Constants;
import com.calvevo.coin.sweatcoin.MainActivity;

import java.time.DayOfWeek;
import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.temporal.TemporalAdjusters;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import runny.earn.R;

/** The weekly missions, claimed by watching the rewarded video. */
@RunWith(RobolectricTestRunner.class)
public class PointsFragmentTest {

    /**
     * BUTTONS and LABELS are indexed by mission number; the same index pairs a button with its
     * label.
     */
    private static final int[] BUTTONS = {R.id.weekly_mission_0, R.id.weekly_mission_1, R.id.weekly_mission_2, R.id.weekly_mission_3};
    private static final int[] LABELS = {R.id.weekly_mission_txt_0, R.id.weekly_mission_txt_1, R.id.weekly_mission_txt_2, R.id.weekly_mission_txt_3};

    private JSONObject user;
    private Activity activity;

    /** A user with this week's five daily missions saved, on the weekly missions screen. */
    @Before
    public void setUp() throws Exception {
        Harness.setUp();
        user = Harness.signIn();
        Harness.saveMissions(user, "T1001", "T1002", "T1004", "T1005", "T1006");
        activity = Harness.launch();
        // 150 is the 100-point registration bonus plus 5 missions at 10 each. Waiting for it means
        // the home load is done before the tab changes.
        Harness.waitFor(() -> "150".equals(Harness.text(activity, R.id.user_total_points)));
        MainActivity.navigation.setSelectedItemId(R.id.navigation_points);
        // The buttons are only drawn from the server's missions once loadMap has filled.
        Harness.waitFor(() -> PointsFragment.loadMap != null && !PointsFragment.loadMap.isEmpty());
    }

    @Test
    public void openMissionIsClaimedByWatchingTheVideo() throws Exception {
        assertEquals("150", Harness.text(activity, R.id.total_points));
        assertButton(0, "", R.drawable.mission_entitled, R.string.title_extra_got_btn);
        for (int i = 1; i < 4; i++) {
            // Five saved missions against a goal of (i + 1) * 5. For i = 1 the button shows
            // "5/10"; mission 0's goal is met, so it is entitled.
            assertButton(i, "5/" + (i + 1) * 5, R.drawable.progress_c, R.string.title_extra_progress_btn);
        }
        // Counts down to next Monday; under a whole day the app shows zeros.
        long days = Duration.between(ZonedDateTime.now(),
                LocalDate.now().with(TemporalAdjusters.next(DayOfWeek.MONDAY)).atStartOfDay(ZoneId.systemDefault())).toDays();
        String countdown = Harness.text(activity, R.id.end_time);
        // The day count is taken from the clock just before reading the text, so both sides look
        // at the same Monday.
        assertTrue(countdown, countdown.matches(days + "日\\d+小時\\d+分") && (days > 0 || countdown.equals("0日0小時0分")));

        watchVideo(0, AlertDialog.BUTTON_POSITIVE);
        Harness.dialogSays(activity.getString(R.string.title_get_sweatdollar_success));
        // Claiming mission 0 adds 30: 150 becomes 180.
        assertEquals("180", Harness.text(activity, R.id.total_points));
        // The stored balance must follow the view, not only the text.
        assertEquals(180, MainActivity.getIData(Constants.TOTAL_POINTS, 0));
        assertEquals(R.drawable.mission_redeemed, shadowOf(activity.findViewById(BUTTONS[0]).getBackground()).getCreatedFromResId());
        assertEquals("DONE", Harness.call(user, Constants.CHECK_WEEKLY_MISSION_URL).getJSONArray("missionItemList")
                .getJSONObject(0).getString("status"));

        // Back on the screen the mission is shown done, and a done mission plays no video.
        MainActivity.navigation.setSelectedItemId(R.id.navigation_home);
        // Leaving and coming back makes the screen load the missions from the server again.
        MainActivity.navigation.setSelectedItemId(R.id.navigation_points);
        Harness.idle();
        assertButton(0, "", R.drawable.mission_redeemed, R.string.title_extra_finish_btn);
        assertEquals("180", Harness.text(activity, R.id.total_points));
        // The latest dialog is kept so that an unchanged latest dialog after the click proves no
        // video opened.
        Dialog before = ShadowDialog.getLatestDialog();
        activity.findViewById(BUTTONS[0]).performClick();
        Harness.idle();
        assertSame(before, ShadowDialog.getLatestDialog());
    }

    @Test
    public void pendingEarlyCloseAndSecondClaimGiveNoPoints() throws Exception {
        // A PENDING mission plays no video.
        Dialog before = ShadowDialog.getLatestDialog();
        activity.findViewById(BUTTONS[1]).performClick();
        Harness.idle();
        assertSame(before, ShadowDialog.getLatestDialog());

        // Closing the video early claims nothing: the mission is still there to claim.
        watchVideo(0, AlertDialog.BUTTON_NEGATIVE);
        // Claimed directly on the server. "0000" shows the early close left the mission claimable.
        assertEquals("0000", Harness.call(user, Constants.SAVE_WEEKLY_MISSION_URL, "weeklyMissionNo", "0").getString("responseCode"));
        assertEquals("150", Harness.text(activity, R.id.total_points));

        // Claimed already (by the call above), the screen still offers it: the video is played
        // again, and the second claim is refused with no points added.
        watchVideo(0, AlertDialog.BUTTON_POSITIVE);
        Harness.dialogSays(activity.getString(R.string.title_got_sweatdollar));
        // The refused claim changes neither the view nor the stored balance.
        assertEquals("150", Harness.text(activity, R.id.total_points));
        assertEquals(150, MainActivity.getIData(Constants.TOTAL_POINTS, 0));
        // The server counted only the direct claim: 150 + 30 = 180, while the screen still holds
        // 150.
        assertEquals(180, Harness.call(user, Constants.GET_USER_URL).getInt("totalPoints"));
    }

    /** Clicks a mission, expects the video stand-in and presses its open or close button. */
    private void watchVideo(int mission, int button) {
        activity.findViewById(BUTTONS[mission]).performClick();
        Harness.idle();
        // The video appears as an AlertDialog. Its positive button watches to the end; its
        // negative button closes early.
        AlertDialog ad = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ad.isShowing());
        ad.getButton(button).performClick();
        Harness.idle();
    }

    private void assertButton(int mission, String text, int background, int label) {
        assertEquals(text, Harness.text(activity, BUTTONS[mission]));
        // Backgrounds are compared by the drawable resource they were created from.
        assertEquals(background, shadowOf(activity.findViewById(BUTTONS[mission]).getBackground()).getCreatedFromResId());
        assertEquals(activity.getString(label), Harness.text(activity, LABELS[mission]));
    }
}
