/*
 * Builds server-side history before the app starts: one saved daily mission and one coupon
 * redeemed through a direct server call. It then launches, switches to the profile tab and checks
 * each profile field against values taken from the sign-in JSON and the redeemed coupon.
 */
package com.calvevo.coin.fragment;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.calvevo.coin.Harness;
import com.calvevo.coin.common.Constants;
import com.calvevo.coin.sweatcoin.MainActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import runny.earn.R;

/** My profile shows the user's name, level, points, total steps and points used. */
@RunWith(RobolectricTestRunner.class)
public class MyProfileFragmentTest {

    @Before
    public void setUp() throws Exception {
        Harness.setUp();
    }

    @Test
    public void profileShowsTheUsersTotals() throws Exception {
        JSONObject user = Harness.signIn();
        Harness.saveMissions(user, "T1004");
        JSONObject coupon = Harness.call(user, Constants.GET_COUPON_URL).getJSONArray("itemList").getJSONObject(0);
        assertEquals("0000", Harness.call(user, Constants.REDEEM_COUPON_URL, "couponId", coupon.getString("couponId"),
                "receiverName", "A", "receiverTel", "1", "reciverAddr", "B", "pickQty", "1", "mailMethod", "0")
                .getString("responseCode"));
        // With one unit picked, the coupon's needPoints is the whole amount spent, which is the
        // figure the points-used field must show.
        int used = coupon.getInt("needPoints");

        Activity activity = Harness.launch();
        MainActivity.navigation.setSelectedItemId(R.id.navigation_profile);
        Harness.idle();
        Harness.waitFor(() -> !Harness.text(activity, R.id.profile_total_steps).isEmpty());
        assertEquals(user.getString("username"), Harness.text(activity, R.id.profile_name));
        assertEquals(user.getString("userLevel"), Harness.text(activity, R.id.profile_type));
        // For example, 100 points at sign-in, 10 from the saved mission and a 100-point coupon
        // give an expected text of 100 + 10 − 100 = 10.
        assertEquals(String.valueOf(user.getInt("totalPoints") + 10 - used),
                Harness.text(activity, R.id.profile_total_dollar));
        assertEquals("3000", Harness.text(activity, R.id.profile_total_steps));
        assertEquals(String.valueOf(used), Harness.text(activity, R.id.profile_total_use));
    }
}
