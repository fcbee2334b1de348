/*
 * Opens the redeem history from the options menu before and after a coupon is redeemed directly
 * through the server. It also checks that two fetches answered only after the user has moved away
 * still give one row. open waits for the fragment's static loadMap to fill, then idles again so
 * the list is drawn.
 */
package com.calvevo.coin.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import com.calvevo.coin.Harness;
import com.calvevo.coin.common.Constants;
import com.calvevo.coin.sweatcoin.MainActivity;

import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import runny.earn.R;

/** The redeem history from the options menu, none at first, then each coupon with its count. */
@RunWith(RobolectricTestRunner.class)
public class RedeemHisFragmentTest {

    @Before
    public void setUp() throws Exception {
        Harness.setUp();
    }

    @Test
    public void historyListsRedeemedCouponsWithTheirCount() throws Exception {
        JSONObject user = Harness.signIn();
        Activity activity = Harness.launch();
        // With no redemptions yet, there are no rows and the no-record title is shown.
        assertEquals(0, open(activity).getChildCount());
        assertTrue(activity.findViewById(R.id.title_no_record).isShown());

        // Redeems one unit of C1001 directly through the server, outside the app.
        Harness.call(user, Constants.REDEEM_COUPON_URL, "couponId", "C1001", "receiverName", "Amy",
                "receiverTel", "", "reciverAddr", "1 Harbour Road", "pickQty", "1", "mailMethod", "0");
        // A new start of the app fetches the history again.
        Harness.setUp();
        activity = Harness.launch();
        assertEquals(1, open(activity).getChildCount());
        assertFalse(activity.findViewById(R.id.title_no_record).isShown());
        assertEquals("超商咖啡中杯兌換券", Harness.text(activity, R.id.ranking_name));
        // The value column shows the count redeemed, here one unit.
        assertEquals("1", Harness.text(activity, R.id.ranking_value));
    }

    @Test
    public void historyLeftBeforeItsAnswersListsEachRedemptionOnce() throws Exception {
        JSONObject user = Harness.signIn();
        Harness.call(user, Constants.REDEEM_COUPON_URL, "couponId", "C1001", "receiverName", "Amy",
                "receiverTel", "", "reciverAddr", "1 Harbour Road", "pickQty", "1", "mailMethod", "0");
        Activity activity = Harness.launch();
        AtomicInteger answered = Harness.answers(Constants.REDEEM_HIS_URL);
        // Opened twice, so fetched twice, and left before either answer is delivered.
        for (int i = 0; i < 2; i++) {
            // Each menu click starts a fetch; the transactions are run, but no answer is waited
            // for.
            shadowOf(activity).clickMenuItem(R.id.menu_redeem_his);
            Harness.runTransactions(activity);
        }
        MainActivity.navigation.setSelectedItemId(R.id.navigation_home);
        Harness.runTransactions(activity);
        // Both answers are counted only after the user is on the home screen.
        Harness.waitFor(() -> answered.get() == 2);
        // Reopening after both late answers shows the one redemption once, not once per fetch.
        assertEquals(1, open(activity).getChildCount());
    }

    private static RecyclerView open(Activity activity) {
        shadowOf(activity).clickMenuItem(R.id.menu_redeem_his);
        Harness.idle();
        Harness.waitFor(() -> RedeemHisFragment.loadMap.size() > 0);
        // A second idle after loadMap fills lets the list draw its rows before they are counted.
        Harness.idle();
        return (RecyclerView) activity.findViewById(R.id.ranking_recyclerView);
    }
}
