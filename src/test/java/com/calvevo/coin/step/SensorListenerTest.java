package com.calvevo.coin.step;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.calvevo.coin.Harness;
import com.calvevo.coin.fragment.MissionFragment;
import com.calvevo.coin.sweatcoin.MainActivity;
import com.calvevo.coin.util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import runny.earn.R;

/** The background service counts steps into Database while the missions screen is away, across days. */
@RunWith(RobolectricTestRunner.class)
public class SensorListenerTest {

    private static final long DAY = 86400000L;

    @Test
    public void serviceCountsWithoutScreenAcrossDayChange() throws Exception {
        Harness.setUp();
        Application app = RuntimeEnvironment.getApplication();
        Database db = Database.getInstance(app);
        db.getWritableDatabase().delete("steps", null, null);
        long today = Util.getToday();
        // Two earlier days began at since-boot counts 2000 and 5000; starting a day closes the one before.
        db.insertNewDay(today - 2 * DAY, 2000);
        db.insertNewDay(today - DAY, 5000);
        ShadowSensorManager sensors = shadowOf(app.getSystemService(SensorManager.class));
        Sensor counter = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);
        sensors.addSensor(counter);
        Harness.signIn();
        Activity main = Harness.launch();

        // Opening the missions starts the service in the foreground; then the user leaves the screen.
        MainActivity.navigation.setSelectedItemId(R.id.navigation_mission);
        Harness.idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(SensorListener.class.getName(), started.getComponent().getClassName());
        ServiceController<SensorListener> service = Robolectric.buildService(SensorListener.class, started)
                .create().startCommand(0, 1);
        assertNotNull(shadowOf(service.get()).getLastForegroundNotification());
        MainActivity.navigation.setSelectedItemId(R.id.navigation_home);
        Harness.idle();

        // Today's first readings reach only the service.
        for (int sinceBoot : new int[] {9000, 10500}) {
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(counter)
                    .setValues(new float[] {sinceBoot}).build(), counter);
        }
        assertEquals(3000, db.getSteps(today - 2 * DAY));
        assertEquals(4000, db.getSteps(today - DAY));
        assertEquals(-9000, db.getSteps(today));
        assertEquals(10500, db.getCurrentSteps());
        assertEquals(7000, db.getTotalWithoutToday());
        assertEquals(3, db.getDays());
        assertEquals(Integer.MIN_VALUE, db.getSteps(today + DAY));

        // Back on the missions screen: today's 1500 steps, the 1000 mission open.
        MainActivity.navigation.setSelectedItemId(R.id.navigation_mission);
        Harness.idle();
        assertEquals(MissionFragment.formatter.format(1500), Harness.text(main, R.id.steps));
        assertTrue(main.findViewById(R.id.submit1).isEnabled());
        assertFalse(main.findViewById(R.id.submit3).isEnabled());

        service.destroy();
        assertFalse(sensors.hasListener(service.get()));
    }
}
