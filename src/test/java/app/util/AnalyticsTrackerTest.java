/*
 * Tests the analytics tracker's timer pair. Ending a started timer returns the elapsed
 * milliseconds and reports them as an event value under the timer's name. Ending a timer that was
 * never started returns 0. The stub keeps reports across calls, so they are cleared first.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTrackerTest {

    @Test
    public void endTimerReportsTheDurationAndAnUnknownTimerNothing() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        MobclickAgent.clearReports();
        AnalyticsTracker.startTimer(context, "load");
        // Sleeping 5 ms sets a lower bound for the measured time.
        Thread.sleep(5);
        long time = AnalyticsTracker.endTimer(context, "load");
        assertTrue(time >= 5);
        assertEquals(0, AnalyticsTracker.endTimer(context, "never_started"));
        // The single report carries the value endTimer returned; the unknown timer added none.
        assertEquals(Collections.singletonList("onEventValue:load:" + time), MobclickAgent.getReports());
    }
}
