/*
 * Checks two device loggers under Robolectric. AccelerometerLogger keeps only its last ten
 * accelerometer samples, each shown to one decimal and joined with bars. BatteryLogger turns the
 * sticky battery broadcast into a percentage and a plugged type, and it records plugged times
 * 10000 plus the level.
 */
package device.monitor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.BatteryManager;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class DeviceLoggersTest {

    @Test
    public void accelerometerSamplesKeepTheLastTenJoinedWithBars() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SensorManager sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadow = shadowOf(sm);
        Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // Registering a fake accelerometer gives the logger a sensor to listen on.
        shadow.addSensor(sensor);
        AccelerometerLogger logger = AccelerometerLogger.getInstance(context);

        for (int i = 1; i <= 21; i++) {
            final float x = i;
            // recordSample is expected to block until a reading arrives, so this sender spins
            // until the logger is registered and then sends one reading, with x counting from 1 to
            // 21.
            Thread sender = new Thread(() -> {
                while (!shadow.hasListener(logger)) {
                    Thread.yield();
                }
                shadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                        .setSensor(sensor).setValues(new float[]{x, 0.25f, -9.81f}).build());
            });
            sender.start();
            logger.recordSample();
            sender.join();
        }
        StringBuilder expected = new StringBuilder();
        // Of 21 samples sent, ten are kept, which leaves x from 12 to 21. 0.25 shows as 0.2 and
        // -9.81 as -9.8.
        for (int i = 12; i <= 21; i++) {
            expected.append(i == 12 ? "" : "|").append(i).append(".0,0.2,-9.8");
        }
        assertEquals(expected.toString(), logger.getSamplesJoined());
    }

    @Test
    public void batteryStatusIsPluggedTimesTenThousandPlusLevel() {
        Context context = RuntimeEnvironment.getApplication();
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 37)
                .putExtra(BatteryManager.EXTRA_SCALE, 50)
                .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB);
        context.sendStickyBroadcast(battery);
        BatteryLogger logger = BatteryLogger.getInstance(context);
        // 37 out of a scale of 50 is 74 percent.
        assertEquals(74, logger.getBatteryLevel());
        assertEquals(BatteryManager.BATTERY_PLUGGED_USB, logger.getPluggedType());
        logger.recordStatus();
        logger.recordStatus();
        // USB plugged is 2, so 2 * 10000 + 74 = 20074, and the two records are joined with a
        // comma.
        assertEquals("20074,20074", logger.getRecordsJoined());
    }
}
