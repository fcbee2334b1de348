package com.calvevo.coin.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.calvevo.coin.Harness;
import com.calvevo.coin.sweatcoin.MainActivity;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import runny.earn.R;

/**
 * The points history from the options menu, one row a day. The server dates every entry
 * today, so rows for several days (and "no record": a new member always has the registration
 * bonus) can't be reached here; equal neighbouring dates must make one row.
 */
@RunWith(RobolectricTestRunner.class)
public class PointsHisFragmentTest {

    /**
     * Every new member gets the registration bonus entry, so the history is never empty here.
     */
    private static final String BONUS = "新會員註冊禮 100";

    private JSONObject user;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        Harness.setUp();
        user = Harness.signIn();
    }

    @Test
    public void entriesOfADayFormOneRowNewestFirst() throws Exception {
        Harness.saveMissions(user, "T1001", "T1002");
        activity = Harness.launch();
        // Newest first: T1002 was saved after T1001, and its "1000步" entry is listed above T1001's
        // "0步" entry.
        assertEquals(Arrays.asList("每日任務 1000步 10", "每日任務 0步 10", BONUS), openHistory());
        // The no-record title stays hidden once any row exists.
        assertFalse(activity.findViewById(R.id.title_no_record).isShown());
    }

    @Test
    public void historyIsKeptForTheDayUntilTheWeeklyMissionsReload() throws Exception {
        activity = Harness.launch();
        assertEquals(Arrays.asList(BONUS), openHistory());
        // An entry added elsewhere: the day's list is shown again as it was loaded...
        Harness.saveMissions(user, "T1001");
        MainActivity.navigation.setSelectedItemId(R.id.navigation_home);
        // The history loaded earlier today is shown again unchanged, though the server now has
        // another entry.
        assertEquals(Arrays.asList(BONUS), openHistory());
        // ...until the weekly missions screen loads, which makes the history load again.
        MainActivity.navigation.setSelectedItemId(R.id.navigation_points);
        // Once the weekly missions load, the history is loaded again on its next opening.
        Harness.waitFor(() -> PointsFragment.loadMap != null && !PointsFragment.loadMap.isEmpty());
        assertEquals(Arrays.asList("每日任務 0步 10", BONUS), openHistory());
    }

    /** Opens the history from the menu; checks it has one row, today's, and returns its entries. */
    private List<String> openHistory() {
        // The menu is used only after the home screen's data has arrived.
        Harness.waitFor(() -> HomeFragment.loadMap != null && !HomeFragment.loadMap.isEmpty());
        shadowOf(activity).clickMenuItem(R.id.menu_points_his);
        Harness.idle();
        assertTrue(Harness.current(activity) instanceof PointsHisFragment);
        // Rows can only be drawn once the history's answer has filled loadMap.
        Harness.waitFor(() -> PointsHisFragment.loadMap != null && !PointsHisFragment.loadMap.isEmpty());
        RecyclerView days = (RecyclerView) activity.findViewById(R.id.pointshis_recyclerView);
        Harness.waitFor(() -> days.getChildCount() > 0);
        // One adapter item means all of today's entries were merged into a single day row.
        assertEquals(1, days.getAdapter().getItemCount());
        View day = days.getChildAt(0);
        // LocalDate.toString gives yyyy-MM-dd, the form the day row must show.
        assertEquals(LocalDate.now().toString(), ((TextView) day.findViewById(R.id.points_his_date)).getText().toString());
        RecyclerView entries = (RecyclerView) day.findViewById(R.id.points_his_detail_list);
        List<String> texts = new ArrayList<>();
        // Only laid-out children are read. The count check below ensures no entry was left off
        // screen.
        for (int i = 0; i < entries.getChildCount(); i++) {
            View entry = entries.getChildAt(i);
            texts.add(((TextView) entry.findViewById(R.id.points_his_msg)).getText() + " "
                    + ((TextView) entry.findViewById(R.id.points_his_points)).getText());
        }
        assertEquals(entries.getAdapter().getItemCount(), texts.size());
        return texts;
    }
}
