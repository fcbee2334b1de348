package com.calvevo.coin.step;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.IBinder;

import com.calvevo.coin.util.Util;

import runny.earn.R;

/**
 * Counts steps in the background: each step counter reading is saved as the current since-boot
 * count, and the first reading of a day starts that day's row in Database.
 */
public class SensorListener extends Service implements SensorEventListener {

    private static final String CHANNEL_ID = "steps";

    @Override
    public void onCreate() {
        super.onCreate();
        SensorManager sm = (SensorManager) getSystemService(SENSOR_SERVICE);
        Sensor sensor = sm.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
        if (sensor != null) {
            // Without a step counter nothing is registered, and no steps are ever stored.
            sm.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Started through startForegroundService from Android O, so it must go to the foreground.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // Runs on every start; creating a channel with an existing id does not add a second
            // one.
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_MIN));
            // The notification id must not be 0, which startForeground rejects.
            startForeground(1, new Notification.Builder(this, CHANNEL_ID)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(getString(R.string.app_name))
                    .build());
        }
        // START_STICKY has the system restart the service after killing it, with a null intent,
        // which is never read here.
        return START_STICKY;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // The counter gives the since-boot total as a float.
        int steps = (int) event.values[0];
        Database db = Database.getInstance(this);
        // Starts today's row on the day's first reading; once the row exists this does nothing.
        db.insertNewDay(Util.getToday(), steps);
        db.saveCurrentSteps(steps);
        // Closed after every reading, so each reading reopens the database.
        db.close();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // nothing
    }

    @Override
    public void onDestroy() {
        ((SensorManager) getSystemService(SENSOR_SERVICE)).unregisterListener(this);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
