/*
 * Compares the coupon list on screen, for each department filter, against the server's own list
 * fetched directly with the signed-in user, and follows a tap on a coupon to its quantity screen.
 * The tall-screen qualifier gives the list room to lay out every row, which matters because
 * shown() reads only attached children. openFirstCoupon and shown are reused by the detail and
 * quantity screen tests.
 */
package com.calvevo.coin.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.calvevo.coin.Harness;
import com.calvevo.coin.common.Constants;
import com.calvevo.coin.sweatcoin.MainActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import runny.earn.R;

/** The coupon list, its department filters, and a coupon opening its quantity screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class RedeemFragmentTest {

    @Before
    public void setUp() throws Exception {
        Harness.setUp();
    }

    @Test
    public void departmentsFilterTheListAndACouponOpensItsQuantityScreen() throws Exception {
        JSONObject user = Harness.signIn();
        JSONArray served = Harness.call(user, Constants.GET_COUPON_URL).getJSONArray("itemList");
        Activity activity = Harness.launch();
        RecyclerView list = showList(activity);
        // The list opens on the prom department.
        assertEquals(expected(served, "prom"), shown(list));

        // The loop ends on prom again, and all shows every in-stock coupon whatever its
        // department.
        int[] buttons = {R.id.dept_cash, R.id.dept_run, R.id.dept_give, R.id.dept_ele, R.id.dept_all, R.id.dept_prom};
        String[] depts = {"cash", "run", "give", "ele", "all", "prom"};
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            assertEquals(depts[i], expected(served, depts[i]), shown(list));
        }

        String name = openFirstCoupon(activity, R.id.dept_give);
        // The first coupon shown for give is the first in-stock give coupon in server order.
        assertEquals(expected(served, "give").get(0), name);
        assertTrue(Harness.current(activity) instanceof RedeemHeaderFragment);
        assertTrue(Harness.text(activity, R.id.item_name).startsWith(name));
    }

    @Test
    public void departmentTappedBeforeTheCouponsArrive() throws Exception {
        JSONObject user = Harness.signIn();
        JSONArray served = Harness.call(user, Constants.GET_COUPON_URL).getJSONArray("itemList");
        Activity activity = Harness.launch();
        AtomicInteger answered = Harness.answers(Constants.GET_COUPON_URL);
        MainActivity.navigation.setSelectedItemId(R.id.navigation_coupon);
        // The transactions are run so the filter button exists, and it is tapped before the coupon
        // answer has been counted.
        Harness.runTransactions(activity);
        activity.findViewById(R.id.dept_cash).performClick();
        Harness.waitFor(() -> answered.get() == 1);
        // The list that arrives is drawn as on a first view.
        assertEquals(expected(served, "prom"), shown((RecyclerView) activity.findViewById(R.id.collect_recyclerView)));
    }

    /** Opens the coupon list from the bottom navigation and waits for it. */
    static RecyclerView showList(Activity activity) {
        MainActivity.navigation.setSelectedItemId(R.id.navigation_coupon);
        Harness.idle();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.collect_recyclerView);
        // A non-null adapter is the sign that the coupons have been drawn.
        Harness.waitFor(() -> list.getAdapter() != null);
        return list;
    }

    /** Opens the list, picks a department and taps its first coupon; answers the coupon's name. */
    static String openFirstCoupon(Activity activity, int deptButton) {
        RecyclerView list = showList(activity);
        activity.findViewById(deptButton).performClick();
        String name = shown(list).get(0);
        // The name is read before the tap, since the tap moves on to the quantity screen.
        list.getChildAt(0).performClick();
        Harness.idle();
        return name;
    }

    /** Names of the served coupons in stock in a department, in the server's order. */
    private static List<String> expected(JSONArray served, String dept) throws Exception {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < served.length(); i++) {
            JSONObject c = served.getJSONObject(i);
            // For example, a coupon with qty 0 is left out for every department, while one with
            // deptNo run and qty 5 is listed under both run and all.
            if (c.getInt("qty") > 0 && (dept.equals("all") || dept.equals(c.getString("deptNo")))) {
                names.add(c.getString("couponMsg"));
            }
        }
        return names;
    }

    static List<String> shown(RecyclerView list) {
        // Idles first so that a pending filter change is laid out before the rows are read.
        Harness.idle();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.coupon_name)).getText().toString());
        }
        return names;
    }
}
