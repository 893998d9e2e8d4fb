/*
 * Checks that UmengBridge.init hands the app key, the locale string as channel and the normal
 * scenario type to Umeng, that an error is reported only when it differs from the one just before,
 * and that resume and pause are forwarded. Each test re-runs init and then clears the recorded
 * reports, so only its own calls are asserted.
 */
package analytics;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;

import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UmengBridgeTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        UmengBridge.init(app, "um-key");
        MobclickAgent.clearReports();
    }

    @Test
    public void initConfiguresUmengWithTheKeyAndLocale() {
        assertEquals("um-key", UMConfigure.appKey);
        assertEquals(app.getResources().getConfiguration().locale.toString(), UMConfigure.channel);
        assertEquals(MobclickAgent.EScenarioType.E_UM_NORMAL, MobclickAgent.getScenarioType());
    }

    @Test
    public void anErrorIsReportedOnceInARow() {
        // A, A, B, A yields three reports: the second A repeats the one just before it and is
        // dropped, while the last A follows B and goes through.
        for (String error : new String[]{"A", "A", "B", "A"}) {
            UmengBridge.reportError(error);
        }
        assertEquals(Arrays.asList("reportError:A", "reportError:B", "reportError:A"), MobclickAgent.getReports());
    }

    @Test
    public void resumeAndPauseReachUmeng() {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        UmengBridge.onResume(activity);
        UmengBridge.onPause(activity);
        assertEquals(Arrays.asList("onResume:Activity", "onPause:Activity"), MobclickAgent.getReports());
    }
}
