/*
 * Shared base for the app's activities: static helpers for email checking, alert dialogs and
 * integer or string preference access, plus navigation to another activity. Both the hardware back
 * key and the toolbar home button are routed to onBackPressed. The static spref and ctx fields are
 * shared by every subclass and must be set before the preference helpers or displayDialog run.
 */
package com.calvevo.coin.common;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.MenuItem;

import com.calvevo.coin.fragment.HomeFragment;
import com.calvevo.coin.fragment.MissionFragment;
import com.calvevo.coin.fragment.MyProfileFragment;
import com.calvevo.coin.fragment.PointsFragment;
import com.calvevo.coin.fragment.RedeemFragment;
import com.calvevo.coin.fragment.RedeemHisFragment;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import runny.earn.R;

public class BaseActivity extends AppCompatActivity {
    public static SharedPreferences spref;
    public static Context ctx;
    public String user_token;
    public ProgressDialog nDialog;
    public String androidId;
    public static AlertDialog sAlertDialog;

    public static boolean isEmailValid(String email) {
        boolean isValid = false;

        String expression = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,}$";
        CharSequence inputStr = email;

        Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(inputStr);
        if (matcher.matches()) {
            isValid = true;
        }
        return isValid;
    }

    public static void displayDialog(String title, String message) {
        // Each call replaces sAlertDialog with a new dialog built on ctx. The close button has no
        // listener, so tapping it only dismisses the dialog.
        sAlertDialog = new AlertDialog.Builder(ctx)
                .setTitle(title)
                .setMessage(message)
                .setIcon(R.drawable.ic_report_black_24dp)
                .setPositiveButton(ctx.getResources().getString(R.string.title_close), null)
                .create();
        sAlertDialog.show();
    }

    protected void toActivity(Class<?> classDescription) {

        // Sets loadMap on all six fragments to null before switching activity.
        HomeFragment.loadMap = null;
        MissionFragment.loadMap = null;
        MyProfileFragment.loadMap = null;
        PointsFragment.loadMap = null;
        RedeemFragment.loadMap = null;
        RedeemHisFragment.loadMap = null;

        Intent intent = new Intent(this, classDescription);
        startActivity(intent);
        // Finishing removes this activity from the back stack, so pressing back in the new
        // activity does not return here.
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Only the first down event of the back key is handled, so holding the key does not call
        // onBackPressed again and again.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && (event.getRepeatCount() == 0)) {
            onBackPressed();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The getters return the given default when the key is absent. apply() in the setters writes
     * to disk asynchronously.
     */
    public static int getIData(String key, Integer value) {
        return spref.getInt(key, value);
    }

    public static String getSData(String key, String value) {
        return spref.getString(key, value);
    }

    public static void putIData(String key, int value) {
        spref.edit().putInt(key, value).apply();
    }

    public static void putSData(String key, String value) {
        spref.edit().putString(key, value).apply();
    }
}
