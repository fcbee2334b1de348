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

/** Job 16: my profile shows the user's name, level, points, total steps and points used. */
@RunWith(RobolectricTestRunner.class)
public class MyProfileFragmentTest {

    @Before
    public void setUp() throws Exception {
        Harness.setUp();
    }

    @Test
    public void profileShowsTheUsersTotals() throws Exception {
        JSONObject user = Harness.signIn();
        String no = user.getString("userNo");
        String token = user.getString("userToken");
        String sign = Harness.post(Constants.CHECK_ADS_URL, "userNo", no, "userToken", token, "unid", "test-device")
                .getString("signCode");
        Harness.post(Constants.SAVE_MISSION_URL, "userNo", no, "userToken", token, "unid", "test-device",
                "taskId", "T1004", "todayKey", "0", "curVersion", "1", "signCode", sign);
        JSONObject coupon = Harness.post(Constants.GET_COUPON_URL, "userNo", no, "userToken", token,
                "unid", "test-device").getJSONArray("itemList").getJSONObject(0);
        assertEquals("0000", Harness.post(Constants.REDEEM_COUPON_URL, "userNo", no, "userToken", token,
                "unid", "test-device", "couponId", coupon.getString("couponId"), "receiverName", "A",
                "receiverTel", "1", "reciverAddr", "B", "pickQty", "1", "mailMethod", "0").getString("responseCode"));
        int used = coupon.getInt("needPoints");

        Activity activity = Harness.launch();
        MainActivity.navigation.setSelectedItemId(R.id.navigation_profile);
        Harness.idle();
        Harness.waitFor(() -> !Harness.text(activity, R.id.profile_total_steps).isEmpty());
        assertEquals(user.getString("username"), Harness.text(activity, R.id.profile_name));
        assertEquals(user.getString("userLevel"), Harness.text(activity, R.id.profile_type));
        assertEquals(String.valueOf(user.getInt("totalPoints") + 10 - used),
                Harness.text(activity, R.id.profile_total_dollar));
        assertEquals("3000", Harness.text(activity, R.id.profile_total_steps));
        assertEquals(String.valueOf(used), Harness.text(activity, R.id.profile_total_use));
    }
}
