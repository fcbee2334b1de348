package com.calvevo.coin.sweatcoin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.Menu;

import com.calvevo.coin.Harness;
import com.calvevo.coin.fragment.ContentFragment;
import com.calvevo.coin.fragment.HomeFragment;
import com.calvevo.coin.fragment.MissionFragment;
import com.calvevo.coin.fragment.MyProfileFragment;
import com.calvevo.coin.fragment.PointsFragment;
import com.calvevo.coin.fragment.PointsHisFragment;
import com.calvevo.coin.fragment.RankingFragment;
import com.calvevo.coin.fragment.RedeemFragment;
import com.calvevo.coin.fragment.RedeemHisFragment;
import com.calvevo.coin.util.Util;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

import runny.earn.R;

/** The main screen's bottom navigation and options menu; the terms, privacy and FAQ pages. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        Harness.setUp();
        Harness.signIn();
        activity = (MainActivity) Harness.launch();
    }

    /** Checks the screen shown and its title, then waits for its load from the server if it has one. */
    private void shows(Class<?> type, int title, Supplier<Map> load) {
        Harness.idle();
        assertEquals(type, Harness.current(activity).getClass());
        assertEquals(activity.getString(title), MainActivity.toolbar_img_title.getText().toString());
        // A screen's load marks today in its loadMap; a reply reaching a screen already left would
        // find it detached, so each load is awaited before moving on.
        Harness.waitFor(() -> load == null || load.get() != null && load.get().containsKey(Util.getToday()));
    }

    @Test
    public void bottomNavigationShowsEachScreen() {
        shows(HomeFragment.class, R.string.nav_home, () -> HomeFragment.loadMap);
        int[] items = {R.id.navigation_mission, R.id.navigation_coupon, R.id.navigation_points,
                R.id.navigation_profile, R.id.navigation_home};
        Class<?>[] screens = {MissionFragment.class, RedeemFragment.class, PointsFragment.class,
                MyProfileFragment.class, HomeFragment.class};
        int[] titles = {R.string.nav_mission, R.string.nav_coupon, R.string.nav_points,
                R.string.nav_profile, R.string.nav_home};
        List<Supplier<Map>> loads = Arrays.asList(() -> MissionFragment.loadMap, () -> RedeemFragment.loadMap,
                () -> PointsFragment.loadMap, () -> MyProfileFragment.loadMap, () -> HomeFragment.loadMap);
        for (int i = 0; i < items.length; i++) {
            MainActivity.navigation.setSelectedItemId(items[i]);
            shows(screens[i], titles[i], loads.get(i));
        }
    }

    @Test
    public void optionsMenuOpensEachPage() {
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        assertEquals(6, menu.size());
        Class<?>[] screens = {RankingFragment.class, PointsHisFragment.class, RedeemHisFragment.class,
                ContentFragment.class, ContentFragment.class, ContentFragment.class};
        int[] titles = {R.string.menu_ranking, R.string.menu_points_his, R.string.menu_redeem_his,
                R.string.menu_tc, R.string.menu_policy, R.string.menu_qa};
        List<Supplier<Map>> loads = Arrays.asList(null, () -> PointsHisFragment.loadMap,
                () -> RedeemHisFragment.loadMap, null, null, null);
        String[] texts = {null, null, null, "服務條款和細則", "隱私政策", "Q：「步賞錢」是什麼？"};
        for (int i = 0; i < screens.length; i++) {
            assertTrue(activity.onOptionsItemSelected(menu.getItem(i)));
            shows(screens[i], titles[i], loads.get(i));
            if (texts[i] != null) {
                assertTrue(Harness.text(activity, R.id.content_txt).contains(texts[i]));
            }
        }
    }
}
