/*
 * Exercises the quantity screen with the stored balance set to 250: a coupon dearer than that is
 * refused at submit, and the picker cannot raise the total past the balance. It then checks that
 * the chosen quantity carries over to the detail screen, and that both screens keep their coupon
 * and total when the activity is recreated.
 */
package com.calvevo.coin.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvevo.coin.Harness;
import com.calvevo.coin.common.Constants;
import com.calvevo.coin.sweatcoin.MainActivity;
import com.calvevo.coin.util.Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import runny.earn.R;

/** The quantity, capped by the stored points, its total, the refusal, and going on. */
@RunWith(RobolectricTestRunner.class)
public class RedeemHeaderFragmentTest {

    @Before
    public void setUp() throws Exception {
        Harness.setUp();
    }

    @Test
    public void quantityIsCappedByThePointsAndTheTotalFollows() throws Exception {
        Harness.signIn();
        Activity activity = Harness.launch();
        Harness.waitFor(() -> HomeFragment.loadMap.get(Util.getToday()) != null);
        // The screen caps by the stored balance; 250 is what some days of missions give.
        MainActivity.putIData(Constants.TOTAL_POINTS, 250);

        // The first cash coupon costs $300, more than the 250 held, so submit shows the not-enough
        // dialog and the screen stays put.
        RedeemFragmentTest.openFirstCoupon(activity, R.id.dept_cash);
        assertEquals("$300", Harness.text(activity, R.id.point_need));
        activity.findViewById(R.id.submit).performClick();
        Harness.dialogSays(activity.getString(R.string.sd_notenough));
        assertTrue(Harness.current(activity) instanceof RedeemHeaderFragment);

        RedeemFragmentTest.openFirstCoupon(activity, R.id.dept_prom);
        ViewGroup picker = (ViewGroup) activity.findViewById(R.id.number_picker);
        // Child 2 raises and child 0 lowers at 100 per unit. Going from 1 to 2 gives $200, a third
        // unit would need 300 so the total stays $200, then it goes down to $100 and back up to
        // $200.
        String[] totals = {"$200", "$200", "$100", "$200"};
        int[] buttons = {2, 2, 0, 2};
        for (int i = 0; i < buttons.length; i++) {
            picker.getChildAt(buttons[i]).performClick();
            assertEquals(totals[i], Harness.text(activity, R.id.point_need));
        }

        activity.findViewById(R.id.submit).performClick();
        Harness.idle();
        RedeemDetailFragmentTest.press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(Harness.current(activity) instanceof RedeemDetailFragment);
        picker = (ViewGroup) activity.findViewById(R.id.number_picker);
        // Child 1 shows the count, still 2 as left on the quantity screen.
        assertEquals("2", ((TextView) picker.getChildAt(1)).getText().toString());
        assertEquals("$200", Harness.text(activity, R.id.point_need));
    }

    @Test
    public void quantityAndDetailScreensComeBackWhenTheActivityIsMadeAgain() throws Exception {
        Harness.signIn();
        // An ActivityController is kept so that the activity can be recreated.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        Harness.waitFor(() -> HomeFragment.loadMap.get(Util.getToday()) != null);
        MainActivity.putIData(Constants.TOTAL_POINTS, 250);
        String name = RedeemFragmentTest.openFirstCoupon(main.get(), R.id.dept_prom);
        // After recreation the quantity screen comes back with the same coupon, and its picker
        // still caps at 250 points.
        main.recreate();
        Harness.idle();
        assertTrue(Harness.text(main.get(), R.id.item_name).startsWith(name));
        ((ViewGroup) main.get().findViewById(R.id.number_picker)).getChildAt(2).performClick();
        assertEquals("$200", Harness.text(main.get(), R.id.point_need));

        main.get().findViewById(R.id.submit).performClick();
        Harness.idle();
        RedeemDetailFragmentTest.press(DialogInterface.BUTTON_NEGATIVE);
        // Recreated again, now on the detail screen, which comes back with the same coupon and a
        // $200 total.
        main.recreate();
        Harness.idle();
        assertTrue(Harness.current(main.get()) instanceof RedeemDetailFragment);
        assertTrue(Harness.text(main.get(), R.id.item_name).startsWith(name));
        assertEquals("$200", Harness.text(main.get(), R.id.point_need));
    }
}
