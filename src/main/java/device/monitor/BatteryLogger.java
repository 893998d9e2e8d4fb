package device.monitor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.ArrayList;
import java.util.List;

public class BatteryLogger {
    private Context context = null;
    private static BatteryLogger instance = null;
    private List<String> records = new ArrayList<>();

    private BatteryLogger(Context c) {
        this.context = c;
    }

    public static BatteryLogger getInstance(Context c) {
        if (instance == null) {
            synchronized (BatteryLogger.class) {
                if (instance == null) {
                    instance = new BatteryLogger(c);
                }
            }
        }
        return instance;
    }

    public int getBatteryLevel() {
        Intent extras = context.registerReceiver(null, new IntentFilter("android.intent.action.BATTERY_CHANGED"));
        if (extras == null) {
            return -1;
        }
        int level = extras.getIntExtra("level", -1);
        return (Math.round((((float) level) / ((float) extras.getIntExtra("scale", -1))) * 100.0f * 10.0f) / 10);
    }

    public int getPluggedType() {
        Intent extras = context.registerReceiver(null, new IntentFilter("android.intent.action.BATTERY_CHANGED"));
        if (extras == null) {
            return -1;
        }
        return extras.getIntExtra("plugged", -1);
    }

    // Encoded as pluggedType * 10000 + batteryLevel
    @SuppressLint("DefaultLocale")
    public String getStatusCode() {
        String str;
        try {
            synchronized (this) {
                int plugged = getPluggedType();
                int level = getBatteryLevel();
                str = "" + ((plugged * 10000) + level);
            }
            return str;
        } catch (Exception e) {
            return "" + -10001;
        }
    }

    public void recordStatus() {
        String sCode = getStatusCode();
        if (sCode == null) {
            return;
        }
        records.add(sCode);
        try {
            int bSize = records.size();
            if (bSize > 20) {
                List<String> _list = new ArrayList<>(records.subList((bSize - 10), bSize));
                records.clear();
                records = _list;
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
                List<String> rList = records;
                List<String> _list = null;
                try {
                    int iSubStart = iSize - 10;
                    if (iSubStart <= 0) {
                        iSubStart = 0;
                    }
                    _list = rList.subList(iSubStart, iSize);
                } catch (Throwable ignored) {
                    return "";
                }
                try {
                    iSize = 0;
                    for (; iSize < _list.size(); iSize++) {
                        recordsJoin = recordsJoin + _list.get(iSize) + ",";
                    }
                    recordsJoin = recordsJoin.substring(0, recordsJoin.length() - 1);
                } catch (Throwable ignored) {
                }
                return recordsJoin;
            }
        }
    }
}
