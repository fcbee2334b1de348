package com.calvevo.coin.common;

import android.app.Application;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class MyApplication extends Application {

    private static RequestQueue queues;

    @Override
    public void onCreate() {
        super.onCreate();
        // One request queue serves every screen of the app.
        queues = Volley.newRequestQueue(getApplicationContext());
    }

    /**
     * Null until onCreate has run, because the queue is only made there.
     */
    public static RequestQueue getHttpQueues() {
        return queues;
    }
}
