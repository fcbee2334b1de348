/*
 * Wraps Context.startForegroundService, added in API 26; @TargetApi silences lint, so callers must
 * check the SDK level.
 */
package com.calvevo.coin.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.O)
public class API26Wrapper {

    public static void startForegroundService(Context context, Intent intent) {
        context.startForegroundService(intent);
    }
}
