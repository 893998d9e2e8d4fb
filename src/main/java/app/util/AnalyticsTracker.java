package app.util;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * 提供自定义的事件和时长埋点，并使用umeng的接口进行封装，
 * 最终事件和时长埋点调用都会原样内容全部传递至umeng分析后台。
 * */
public class AnalyticsTracker {
    private static final Map<String, Long> startTimes = new HashMap<String, Long>();

    public static void onEvent(final Context context, final String eventCode, final String label) {
        MobclickAgent.onEvent(context, eventCode, label);
    }

    public static void onEvent(final Context context, final String eventCode) {
        MobclickAgent.onEvent(context, eventCode);
    }

    public static void onEvent(
            final Context context,
            final String eventCode,
            final Map<String, String> kvParams) {
        MobclickAgent.onEvent(context, eventCode, kvParams);
    }

    public static void onEventValue(
            final Context context,
            final String eventCode,
            final Map<String, String> kvParams,
            int value) {
        MobclickAgent.onEventValue(context, eventCode, kvParams, value);
    }

    /**
     * Start duration timing.
     *
     * @param context  duration begin context
     * @param eventCode the event code the duration is recorded under
     */
    public static void startTimer(final Context context, final String eventCode) {
        synchronized (startTimes) {
            startTimes.put(eventCode, System.currentTimeMillis());
        }
    }

    /**
     * Stop duration timing and calculate the expend time.
     *
     * @param context duration end context
     * @param eventCode the event code passed to startTimer
     * @return timed duration in milliseconds
     */
    public static long endTimer(final Context context, final String eventCode) {
        return stopTimer(context, eventCode, 2147483);
    }

    /**
     * Stop duration timing and calculate the expend time.
     *
     * @param context duration end context
     * @param eventCode the event code passed to startTimer
     * @param maxTime maximum duration in seconds; longer durations are not reported
     * @return timed duration in milliseconds
     */
    public static long stopTimer(final Context context, final String eventCode, final int maxTime) {
        int time = 0;
        try {
            synchronized (startTimes) {
                Long start = startTimes.get(eventCode);
                if (start != null) {
                    time = (int) (System.currentTimeMillis() - start.longValue());
                    if ((time > 0) && ((time / 1000) < (maxTime))) {
                        onEventValue(context, eventCode, null, time);
                    }
                    startTimes.remove(eventCode);
                    return time;
                }
            }
        } catch (Exception ex) {
        }
        return 0;
    }
}
