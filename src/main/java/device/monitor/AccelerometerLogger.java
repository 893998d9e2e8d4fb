/*
 * Singleton that takes short accelerometer readings on demand and keeps a small history of them as
 * text. readSample registers the listener through a reference count, waits briefly for an event
 * delivered to onSensorChanged, and formats the last x, y, z values to one decimal. It then
 * unregisters once the count drops to zero. recordSample appends each reading to a list trimmed to
 * its latest ten once it exceeds twenty, and getSamplesJoined returns up to the last ten joined by
 * "|". The lastValues and sampleReady fields are the hand-off between the sensor callback and the
 * waiting reader.
 */
package device.monitor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public final class AccelerometerLogger implements SensorEventListener {
    private static AccelerometerLogger instance = null;
    private SensorManager sensorManager = null;
    /**
     * Counts successful startListening calls not yet matched by a stop; the sensor listener stays
     * registered while this is above zero.
     */
    private int listenerCount;
    /**
     * Holds zeros until the first event arrives, so a read that times out before any event is
     * formatted as 0.0,0.0,0.0.
     */
    private float[] lastValues;
    private List<String> samples;
    /**
     * Set to 1 by onSensorChanged and reset to 0 after each readSample, so each read waits for a
     * new event.
     */
    private int sampleReady;

    private AccelerometerLogger(Context context) {
        this.sensorManager = null;
        this.sampleReady = 0;
        this.lastValues = new float[3];
        this.samples = new ArrayList();
        // Going through the application context keeps the singleton from holding an Activity; if
        // the service lookup fails, sensorManager stays null and start and stop become no-ops.
        Context appCtx = context.getApplicationContext();
        if (appCtx != null) {
            try {
                this.sensorManager = (SensorManager) appCtx.getSystemService(Context.SENSOR_SERVICE);
            } catch (Throwable ignored) {
            }
        }
    }

    public static AccelerometerLogger getInstance(Context context) {
        // Only the first call builds the instance; the context passed on later calls is ignored.
        if (instance == null) {
            synchronized (AccelerometerLogger.class) {
                if (instance == null) {
                    instance = new AccelerometerLogger(context);
                }
            }
        }
        return instance;
    }

    private synchronized void startListening() {
        try {
            if (this.sensorManager != null) {
                // Only the first start registers, and later ones just raise the count; a failed
                // registration returns before counting.
                if (this.listenerCount == 0) {
                    Sensor defaultSensor = this.sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
                    if (!this.sensorManager.registerListener(this, defaultSensor, SensorManager.SENSOR_DELAY_NORMAL)) {
                        return;
                    }
                }
                this.listenerCount++;
            }
        } catch (Exception e) {
        }
    }

    private synchronized void stopListening() {
        try {
            if (this.sensorManager != null) {
                // A start whose registration failed did not count.
                if (this.listenerCount > 0) this.listenerCount--;
                if (this.listenerCount == 0) {
                    this.sensorManager.unregisterListener(this);
                }
            }
        } catch (Exception e) {
        }
    }

    public String readSample() {
        String valCode = null;
        try {
            startListening();
            // Wait up to ten times 100 ms for a sensor event
            synchronized (this) {
                int i = 0;
                while (true) {
                    // The check runs before each wait, so an event that has already arrived skips
                    // waiting altogether.
                    if (this.sampleReady != 0 || i >= 10) {
                        break;
                    }
                    i++;
                    wait(100);
                }
            }
        } catch (Throwable ignored) {
        }
        try {
            DecimalFormat dformat = new DecimalFormat("0.0");

            valCode = dformat.format(this.lastValues[0]) + "," + dformat.format(this.lastValues[1]) + "," + dformat.format(this.lastValues[2]);
        } catch (Throwable ignored) {
            valCode = null;
        } finally {
            // Runs even when formatting fails, so each readSample balances its startListening;
            // clearing sampleReady makes the next read wait for a fresh event.
            stopListening();
            this.sampleReady = 0;
        }
        return valCode;
    }

    public void recordSample() {
        String sample = readSample();
        if (sample == null) {
            return;
        }
        this.samples.add(sample);
        try {
            int size = this.samples.size();
            if (size > 20) {
                // With 21 entries this keeps indices 11 to 20, so the list swings between 10 and
                // 20 items; it is copied because clearing the backing list would invalidate a
                // subList view.
                List<String> recent = new ArrayList(this.samples.subList(size - 10, size));
                this.samples.clear();
                this.samples = recent;
            }
        } catch (Throwable ignored) {
        }
    }

    public String getSamplesJoined() {
        synchronized (this) {
            String recordsJoin = "";
            int iSize = this.samples.size();
            if (iSize <= 0) {
                return "";
            } else if (iSize == 1) {
                return this.samples.get(0);
            } else {
                List<String> recent = null;
                try {
                    // With 15 samples the start is 5, giving the last ten; with 4 it clamps to 0
                    // and all are joined.
                    int iSubStart = iSize - 10;
                    if (iSubStart <= 0) {
                        iSubStart = 0;
                    }
                    recent = this.samples.subList(iSubStart, iSize);
                } catch (Throwable ignored) {
                    return "";
                }
                try {
                    iSize = 0;
                    for (; iSize < recent.size(); iSize++) {
                        recordsJoin = recordsJoin + recent.get(iSize) + "|";
                    }
                    // Drops the trailing "|"; this branch has at least two samples, so the string
                    // is never empty here.
                    recordsJoin = recordsJoin.substring(0, recordsJoin.length() - 1);
                } catch (Throwable ignored) {
                }
                return recordsJoin;
            }
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Cloned because the framework may reuse the event's values array after the callback
        // returns.
        this.lastValues = event.values.clone();
        this.sampleReady = 1;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
