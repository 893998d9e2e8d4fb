/*
 * Singleton that reads the sticky battery-changed broadcast to get the charge level and power
 * source, encodes both into one number, and keeps a short history of those codes. recordStatus
 * appends the current code and trims the list to its latest ten once it exceeds twenty.
 * getRecordsJoined returns up to the last ten codes joined by commas.
 */
package device.monitor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import java.util.ArrayList;
import java.util.List;

public class BatteryLogger {
    private Context context = null;
    private static BatteryLogger instance = null;
    private List<String> records = new ArrayList<>();

    /**
     * Keeps whatever context the first getInstance call passes for the life of the singleton.
     */
    private BatteryLogger(Context context) {
        this.context = context;
    }

    public static BatteryLogger getInstance(Context context) {
        if (instance == null) {
            synchronized (BatteryLogger.class) {
                if (instance == null) {
                    instance = new BatteryLogger(context);
                }
            }
        }
        return instance;
    }

    public int getBatteryLevel() {
        // A null receiver only returns the last sticky battery broadcast without registering
        // anything.
        Intent batteryStatus = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (batteryStatus == null) {
            return -1;
        }
        int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        // Level over scale as a percentage: level 45 of scale 50 gives 0.9 * 100 * 10 = 900,
        // rounded to 900, then integer division by 10 gives 90.
        return (Math.round(((float) level / batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1)) * 100.0f * 10.0f) / 10);
    }

    public int getPluggedType() {
        Intent batteryStatus = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (batteryStatus == null) {
            return -1;
        }
        // 0 means on battery, otherwise a BatteryManager plug constant such as AC or USB; -1 when
        // the extra is missing.
        return batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
    }

    // Encoded as pluggedType * 10000 + batteryLevel
    @SuppressLint("DefaultLocale")
    public String getStatusCode() {
        String str;
        try {
            synchronized (this) {
                int plugged = getPluggedType();
                int level = getBatteryLevel();
                // On USB (2) at 90 percent this yields 20090; with no sticky intent both parts are
                // -1, giving -10001, the same value the catch returns.
                str = "" + ((plugged * 10000) + level);
            }
            return str;
        } catch (Exception e) {
            return "" + -10001;
        }
    }

    public void recordStatus() {
        String status = getStatusCode();
        if (status == null) {
            return;
        }
        records.add(status);
        try {
            int size = records.size();
            if (size > 20) {
                // With 21 codes this keeps the last ten (indices 11 to 20), copied so clear does
                // not invalidate the view.
                List<String> recent = new ArrayList<>(records.subList((size - 10), size));
                records.clear();
                records = recent;
            }
        } catch (Throwable ignored) {
        }
    }

    public String getRecordsJoined() {
        synchronized (this) {
            String recordsJoin = "";
            int iSize = records.size();
            if (iSize <= 0) {
                return "";
            } else if (iSize == 1) {
                return records.get(0);
            } else {
                List<String> recent = null;
                try {
                    // With 15 codes the start is 5; with fewer than ten it clamps to 0.
                    int iSubStart = iSize - 10;
                    if (iSubStart <= 0) {
                        iSubStart = 0;
                    }
                    recent = records.subList(iSubStart, iSize);
                } catch (Throwable ignored) {
                    return "";
                }
                try {
                    iSize = 0;
                    for (; iSize < recent.size(); iSize++) {
                        recordsJoin = recordsJoin + recent.get(iSize) + ",";
                    }
                    // Removes the trailing comma left by the loop.
                    recordsJoin = recordsJoin.substring(0, recordsJoin.length() - 1);
                } catch (Throwable ignored) {
                }
                return recordsJoin;
            }
        }
    }
}
