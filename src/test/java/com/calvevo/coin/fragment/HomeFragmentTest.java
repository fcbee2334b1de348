/*
 * Runs the home screen against the local API replacement. It covers user data and news ages after
 * launch, the banner's timed paging, sign-out when the server rejects the stored token, and the
 * three tiles that switch navigation tabs. Each test starts from Harness.setUp's fresh-install
 * state and signs in first, so launch lands on MainActivity. The sign-out tests control when the
 * server's answer reaches the main looper, to check that an answer arriving after the user has
 * left home still clears the login without closing the screen.
 */
package com.calvevo.coin.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.calvevo.coin.Harness;
import com.calvevo.coin.common.Constants;
import com.calvevo.coin.materialripple.BannerView;
import com.calvevo.coin.sweatcoin.LoginActivity;
import com.calvevo.coin.sweatcoin.MainActivity;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import runny.earn.R;

/** The home screen's user data, news ages and banner; sign-out on "1010"; the tiles. */
@RunWith(RobolectricTestRunner.class)
// A tall screen, so that all four news rows are laid out at once.
@Config(qualifiers = "h1000dp")
public class HomeFragmentTest {

    @Before
    public void setUp() throws Exception {
        Harness.setUp();
    }

    @Test
    public void homeShowsUserNewsAgesAndLoopingBanner() throws Exception {
        JSONObject user = Harness.signIn();
        Activity activity = Harness.launch();
        RecyclerView news = (RecyclerView) activity.findViewById(R.id.news_recyclerView);
        // Runs the main looper until the news answer is bound and all four rows exist.
        // findViewHolderForAdapterPosition below returns null for any row not laid out.
        Harness.waitFor(() -> news.getAdapter() != null && news.getChildCount() == 4);

        assertEquals(user.getString("username"), Harness.text(activity, R.id.user_name).trim());
        assertEquals(user.getString("userLevel"), Harness.text(activity, R.id.user_level));
        assertEquals(String.valueOf(user.getInt("totalPoints")), Harness.text(activity, R.id.user_total_points));
        // The server's news are 30 minutes, 5 hours, 3 days and 10 days old.
        String[] ages = {"30分鐘前", "5小時前", "3天前", "10天前"};
        for (int i = 0; i < ages.length; i++) {
            TextView age = (TextView) news.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.news_date);
            assertEquals(ages[i], age.getText().toString());
        }

        BannerView banner = (BannerView) activity.findViewById(R.id.banner);
        assertEquals(0, banner.getCurrentItem());
        // The banner pages itself every 3 seconds of looper time and wraps from page 3 back to 0,
        // so four steps must end where it began.
        for (int page : new int[] {1, 2, 3, 0}) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            assertEquals(page, banner.getCurrentItem());
        }
    }

    @Test
    public void unknownUserIsSignedOutToLogin() throws Exception {
        // The server does not know the replaced token, so the user request made on launch comes
        // back as an unknown user.
        Context context = signInWithUnknownToken();
        Activity main = Harness.launch();
        assertTrue(main instanceof MainActivity);

        // Runs the looper until that answer is delivered and the activity finishes itself.
        Harness.waitFor(main::isFinishing);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(context.getString(R.string.error_msg_user_notexists), ShadowToast.getTextOfLatestToast());
        // Sign-out removes every stored preference, not just the token.
        assertTrue(context.getSharedPreferences(Constants.WRRS_DATA, Context.MODE_PRIVATE).getAll().isEmpty());
        // With the login gone the login screen stays up instead of skipping on.
        Activity login = Harness.follow(next);
        assertTrue(login.findViewById(R.id.email).isShown());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void unknownUserWhoLeftHomeBeforeTheAnswerIsSignedOut() throws Exception {
        Context context = signInWithUnknownToken();
        AtomicInteger answered = Harness.answers(Constants.GET_USER_URL);
        // The signed-in main screen starts, as from the launcher, and is left before its answer
        // is delivered.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        // Waits until the server has answered the user request without running the looper, so the
        // answer is sent but not yet delivered.
        Harness.sendAndWait(1, () -> controller.create().start());
        Activity main = controller.get();
        MainActivity.navigation.setSelectedItemId(R.id.navigation_points);
        // Replaces home with the points screen at once, still before the answer is delivered.
        Harness.runTransactions(main);
        Harness.waitFor(() -> answered.get() == 1);
        // Once delivered, the answer still clears the login, but it leaves the points screen up
        // and the activity open.
        assertTrue(context.getSharedPreferences(Constants.WRRS_DATA, Context.MODE_PRIVATE).getAll().isEmpty());
        assertTrue(Harness.current(main) instanceof PointsFragment);
        assertFalse(main.isFinishing());
    }

    /** Signs in, then puts a token that the server doesn't know in place of the user's. */
    private static Context signInWithUnknownToken() throws Exception {
        Harness.signIn();
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences(Constants.WRRS_DATA, Context.MODE_PRIVATE).edit()
                .putString(Constants.USER_TOKEN, "unknown-token").commit();
        return context;
    }

    @Test
    public void tilesOpenTheirScreensAndNavigationFollows() throws Exception {
        Harness.signIn();
        Activity activity = Harness.launch();
        // Waits until HomeFragment's first load has filled its static loadMap before any tile is
        // tapped.
        Harness.waitFor(() -> HomeFragment.loadMap != null && !HomeFragment.loadMap.isEmpty());
        // Each row pairs a tile with the navigation item it should select; screens holds the
        // fragment expected for the same row.
        int[][] tiles = {
                {R.id.main_sub_layout, R.id.navigation_points},
                {R.id.main_sub_layout_1, R.id.navigation_coupon},
                {R.id.main_sub_layout_2, R.id.navigation_mission},
        };
        Class<?>[] screens = {PointsFragment.class, RedeemFragment.class, MissionFragment.class};
        for (int i = 0; i < tiles.length; i++) {
            // Returns to home first, since each tile click replaces the home fragment that holds
            // the tiles.
            MainActivity.navigation.setSelectedItemId(R.id.navigation_home);
            Harness.idle();
            assertTrue(Harness.current(activity) instanceof HomeFragment);
            activity.findViewById(tiles[i][0]).performClick();
            Harness.idle();
            assertTrue(screens[i].isInstance(Harness.current(activity)));
            assertEquals(tiles[i][1], MainActivity.navigation.getSelectedItemId());
            // The title must equal the item's title, as loadFragment sets it from item.getTitle()
            // in the navigation listener.
            assertEquals(MainActivity.navigation.getMenu().findItem(tiles[i][1]).getTitle(),
                    MainActivity.toolbar_img_title.getText());
        }
    }
}
