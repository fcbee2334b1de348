/*
 * Base for the app's fragments, with a static alert-dialog helper matching the activity's,
 * fragment replacement inside R.id.frame_container, string helpers for charset re-decoding and
 * space padding, and a lookup of the app's version name. displayDialog depends on the static ctx
 * being assigned first.
 */
package com.calvevo.coin.common;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import java.io.UnsupportedEncodingException;

import runny.earn.R;

public class BaseFragment extends Fragment {
    protected static AlertDialog sAlertDialog;
    protected static Context ctx;
    protected ProgressDialog nDialog;
    protected String androidId;
    protected String user_token;
    protected String user_email;
    protected String user_no;

    public BaseFragment() {
    }

    protected static void displayDialog(String title, String message) {
        // Each call replaces sAlertDialog. The close button has no listener, so it only dismisses
        // the dialog.
        sAlertDialog = new AlertDialog.Builder(ctx)
                .setTitle(title)
                .setMessage(message)
                .setIcon(R.drawable.ic_report_black_24dp)
                .setPositiveButton(ctx.getResources().getString(R.string.title_close), null)
                .create();
        sAlertDialog.show();
    }

    protected void loadFragment(Fragment fragment) {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.frame_container, fragment);
        // commit() is scheduled rather than run at once, and any fragment already in the container
        // is removed.
        fragmentTransaction.commit();
    }

    protected static String encoded(String origin) {
        if (origin == null) {
            return null;
        }

        String transObj = null;
        try {
            // Takes the string's chars as ISO-8859-1 bytes, one byte per char, and reads those
            // bytes as UTF-8. Text whose UTF-8 bytes were wrongly read as Latin-1 is restored this
            // way. If an exception is thrown, the result stays null.
            byte[] bytes = origin.getBytes("ISO-8859-1");
            transObj = new String(bytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return transObj;
    }

    public static String fillBlankForString(String str, int len,
                                            int flag) {

        // Null input or a non-positive len returns str unchanged, and a str already at least len
        // long gets no padding. Example: ("ab", 5, 1) adds three leading spaces, giving "   ab";
        // flag 0 gives "ab   ".
        if (str != null && len > 0) {
            int l = str.length();
            int le = len - l;
            for (int i = 0; i < le; i++) {
                if (flag >= 1) {
                    str = " " + str;
                } else {
                    str = str + " ";
                }
            }
        }
        return str;
    }

    public String getCurrentVersion() {

        String currentVersion = null;
        try {
            // Get the current version from the AndroidManifest.xml
            PackageManager manager = getActivity().getPackageManager();
            // Flag 0 asks for no extra package details, and a NameNotFoundException leaves the
            // result null. getActivity() must be non-null, so call this only while the fragment is
            // attached.
            PackageInfo info = manager.getPackageInfo(getActivity().getPackageName(), 0);
            currentVersion = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return currentVersion;
    }
}
