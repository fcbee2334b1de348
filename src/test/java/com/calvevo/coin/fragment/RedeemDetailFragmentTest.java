/*
 * Drives the coupon detail screen from the list through the quantity screen, then fills the
 * receiver form and runs the submit chain: two positive confirmations, then an ad dialog whose
 * positive button goes on and whose negative one gives up. The helpers act on whichever dialog
 * ShadowDialog reports as latest. Each outcome is checked by the dialog message, the fragment left
 * current, and the stored or server-side balance, address and stock.
 */
package com.calvevo.coin.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.calvevo.coin.Harness;
import com.calvevo.coin.common.Constants;
import com.calvevo.coin.sweatcoin.MainActivity;
import com.calvevo.coin.util.Util;

import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import runny.earn.R;

/** Redeeming a coupon, and the rules and refusals on the way. */
@RunWith(RobolectricTestRunner.class)
public class RedeemDetailFragmentTest {

    private Activity activity;
    private JSONObject user;

    @Before
    public void setUp() throws Exception {
        Harness.setUp();
        user = Harness.signIn();
        activity = Harness.launch();
        // Today's entry in the home map marks the first load as done; the tests read or overwrite
        // the stored points only after it.
        Harness.waitFor(() -> HomeFragment.loadMap.get(Util.getToday()) != null);
    }

    @Test
    public void redeemsByMailAfterTwoConfirmationsAndTheAd() throws Exception {
        String coupon = toDetail(R.id.dept_prom, 1);
        fill("Amy", "", "1 Harbour Road");
        // Closing the ad refuses the redemption with a failure dialog; the second submit reuses
        // the same filled form.
        submit(DialogInterface.BUTTON_NEGATIVE);
        Harness.dialogSays(activity.getString(R.string.titel_get_redeem_fail));
        submit(DialogInterface.BUTTON_POSITIVE);
        // The success message comes in a support-library dialog that may not be up straight after
        // the press, so the test waits on the dialog's type.
        Harness.waitFor(() -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
        assertEquals(activity.getString(R.string.msg_redeem_success), ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(android.R.id.message)).getText().toString());
        press(DialogInterface.BUTTON_POSITIVE);

        assertTrue(Harness.current(activity) instanceof RedeemFragment);
        // The user holds 100 points and one unit costs 100, so the stored balance drops to 100 −
        // 100 = 0; the default of -1 makes the check fail if the key is missing.
        assertEquals(0, MainActivity.getIData(Constants.TOTAL_POINTS, -1));
        assertEquals("1 Harbour Road", Harness.call(user, Constants.GET_USER_URL).getString("receiverAddr"));
        Harness.idle();
        // Back on the list, the stock text must equal the server's qty for the same coupon, read
        // after the redemption.
        assertEquals(activity.getString(R.string.title_stock) + stock(coupon),
                Harness.text(activity, R.id.coupon_qty));
    }

    @Test
    public void quantityCapMailChargeAndReceiverChecks() throws Exception {
        toDetail(R.id.dept_prom, 1);
        ViewGroup picker = (ViewGroup) activity.findViewById(R.id.number_picker);
        // Child 2 of the picker raises the count, but with 100 points held and 100 per unit the
        // count is capped at one, so the total stays $100.
        picker.getChildAt(2).performClick();
        assertEquals("$100", Harness.text(activity, R.id.point_need));

        // Registered mail adds 500 points, more than the 100 held: refused, back to plain mail.
        activity.findViewById(R.id.rb_smail).performClick();
        Harness.dialogSays(activity.getString(R.string.sd_notenough));
        assertTrue(((RadioButton) activity.findViewById(R.id.rb_mail)).isChecked());
        assertEquals("$100", Harness.text(activity, R.id.point_need));

        // Each pass leaves tel and address empty. Pass 0 has no receiver and pass 1 no address.
        // Pass 2 has no phone after the switch to the second delivery method, and pass 3 no name
        // under that method, each with its own error dialog.
        String[] names = {"", "Amy", "Amy", ""};
        int[] messages = {R.string.error_msg_null_mailreceiver, R.string.error_msg_null_mailaddress,
                R.string.error_msg_null_tel, R.string.error_msg_null_mailcontact};
        for (int i = 0; i < names.length; i++) {
            if (i == 2) {
                activity.findViewById(R.id.method_mail_2).performClick();
            }
            fill(names[i], "", "");
            activity.findViewById(R.id.submit).performClick();
            Harness.dialogSays(activity.getString(messages[i]));
        }
    }

    @Test
    public void serverRefusesSpentPointsAndMissingStock() throws Exception {
        String coupon = toDetail(R.id.dept_prom, 1);
        // The points go on another device after this screen read the stored balance.
        assertEquals("0000", Harness.call(user, Constants.REDEEM_COUPON_URL, "couponId", "C1001", "receiverName", "Amy",
                "receiverTel", "", "reciverAddr", "1 Harbour Road", "pickQty", "1", "mailMethod", "0")
                .getString("responseCode"));
        fill("Amy", "", "1 Harbour Road");
        submit(DialogInterface.BUTTON_POSITIVE);
        Harness.dialogSays(activity.getString(R.string.sd_notenough));
        // A points refusal leaves the user on the detail screen.
        assertTrue(Harness.current(activity) instanceof RedeemDetailFragment);

        // A stored balance for one more than the stock left: the server checks its stock first,
        // and the list drawn on return drops the coupon.
        int left = stock(coupon);
        // A balance worth one unit more than the stock lets the screen pick that many: with 3
        // left, 400 points allow a quantity of 4.
        MainActivity.putIData(Constants.TOTAL_POINTS, 100 * (left + 1));
        toDetail(R.id.dept_prom, left + 1);
        fill("Amy", "", "1 Harbour Road");
        submit(DialogInterface.BUTTON_POSITIVE);
        Harness.dialogSays(activity.getString(R.string.error_msg_coupon_deactive));
        // A stock refusal, unlike the points refusal, returns to the list.
        assertTrue(Harness.current(activity) instanceof RedeemFragment);
        assertFalse(RedeemFragmentTest.shown((RecyclerView) activity.findViewById(R.id.collect_recyclerView)).contains(coupon));
        assertEquals(left, stock(coupon));
    }

    @Test
    public void refusalAfterLeavingTheScreenKeepsTheUserWhereTheyWent() throws Exception {
        MainActivity.putIData(Constants.TOTAL_POINTS, 6000);
        toDetail(R.id.dept_ele, 4);
        fill("Amy", "", "1 Harbour Road");
        // The form is submitted and confirmed by hand so that the ad's positive button can be
        // pressed inside sendAndWait.
        activity.findViewById(R.id.submit).performClick();
        Harness.idle();
        press(DialogInterface.BUTTON_POSITIVE);
        press(DialogInterface.BUTTON_POSITIVE);
        // Counts answers to the redeem request, so the test can wait until the late answer has
        // come back.
        AtomicInteger answered = Harness.answers(Constants.REDEEM_COUPON_URL);
        // Opening the ad sends the request, and the user goes home before its answer is delivered.
        // The dialog hands the click to the main looper, whose next task runs the ad's listener.
        Harness.sendAndWait(1, () -> {
            button(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).runOneTask();
        });
        MainActivity.navigation.setSelectedItemId(R.id.navigation_home);
        Harness.runTransactions(activity);
        Harness.waitFor(() -> answered.get() == 1);
        // The late answer leaves the user on the home screen they went to.
        assertTrue(Harness.current(activity) instanceof HomeFragment);
        // The receiver name typed in the form is kept in the stored data.
        assertEquals("Amy", MainActivity.getSData(Constants.USER_RECEIVER, ""));
    }

    /** Opens a department's first coupon, picks the quantity and goes on past the ad. */
    private String toDetail(int deptButton, int qty) throws Exception {
        String name = RedeemFragmentTest.openFirstCoupon(activity, deptButton);
        ViewGroup picker = (ViewGroup) activity.findViewById(R.id.number_picker);
        // The picker starts at one, so qty − 1 presses of its raise button reach qty.
        for (int i = 1; i < qty; i++) {
            picker.getChildAt(2).performClick();
        }
        activity.findViewById(R.id.submit).performClick();
        Harness.idle();
        // Closing the dialog that follows the quantity screen with its negative button moves on to
        // the detail screen, as the next line asserts.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(Harness.current(activity) instanceof RedeemDetailFragment);
        return name;
    }

    private void fill(String name, String tel, String address) {
        ((EditText) activity.findViewById(R.id.mailto_name)).setText(name);
        ((EditText) activity.findViewById(R.id.mailto_tel)).setText(tel);
        ((EditText) activity.findViewById(R.id.mailto_address)).setText(address);
    }

    /** Submits, confirms twice, and opens or closes the ad. */
    private void submit(int adButton) {
        activity.findViewById(R.id.submit).performClick();
        Harness.idle();
        press(DialogInterface.BUTTON_POSITIVE);
        press(DialogInterface.BUTTON_POSITIVE);
        press(adButton);
    }

    /** Presses a button of the dialog on top. */
    static void press(int which) {
        button(which).performClick();
        Harness.idle();
    }

    private static Button button(int which) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Dialog itself has no getButton, so the latest dialog is cast to whichever AlertDialog
        // type it is; the success dialog is the support kind.
        return dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(which)
                : ((android.support.v7.app.AlertDialog) dialog).getButton(which);
    }

    /** The server's stock of the coupon with this name. */
    private int stock(String name) throws Exception {
        // Fetches the coupons fresh from the server on each call, so a stock read after a
        // redemption is current.
        JSONArray coupons = Harness.call(user, Constants.GET_COUPON_URL).getJSONArray("itemList");
        for (int i = 0; i < coupons.length(); i++) {
            if (coupons.getJSONObject(i).getString("couponMsg").equals(name)) {
                return coupons.getJSONObject(i).getInt("qty");
            }
        }
        return -1;
    }
}
