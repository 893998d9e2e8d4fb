/*
 * Registers a LifecycleTracker with a listener that logs only app foreground and background calls,
 * then sends one activity into the background and back. It checks the call order, then checks the
 * third event the report server stored for user s1, the app_game_time session, and then the Umeng
 * reports.
 */
package lifecycle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import app.events.EventTestSupport;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import reportserver.ReportServer;

@RunWith(RobolectricTestRunner.class)
public class LifecycleTrackerTest {

    @Test
    public void backgroundAndBackFireTheCallbacksAndBackgroundSendsTheSessionTimes() throws Exception {
        ReportServer server = EventTestSupport.loggedIn("s1");
        // Clearing earlier Umeng reports means the checks at the end see only what this test
        // produced.
        MobclickAgent.clearReports();
        List<String> calls = new ArrayList<>();
        new LifecycleTracker().register(RuntimeEnvironment.getApplication(), new LifecycleListener() {
            public void onActivityResumed(Activity activity) {
            }

            public void onActivityPaused(Activity activity) {
            }

            public void onAppForeground() {
                calls.add("foreground");
            }

            public void onAppBackground() {
                calls.add("background");
            }

            public void onGameLevelStop(String sessionId, long launchTime, String act, long startTime, long sessionTime) {
            }

            public void onGameStop(String sessionId, long launchTime, long startTime, long sessionTime) {
            }

            public void onGameTime(String sessionID, long launchTime, long gameTime) {
            }
        });
        long before = System.currentTimeMillis();
        // setup() takes the activity through resume, which gives the first foreground. Stopping it
        // gives background, and restarting it through resume gives foreground again.
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        activity.pause().stop();
        activity.restart().start().resume();
        assertEquals(Arrays.asList("foreground", "background", "foreground"), calls);

        // Events reach the server on another thread, so the test waits up to 5000 ms for three of
        // them, and the background's app_game_time is the third.
        assertTrue(server.await(() -> server.events("s1").size() == 3, 5000));
        JSONObject gameTime = server.events("s1").get(2).getJSONObject("data");
        assertEquals("app_game_time", gameTime.getString("name"));
        JSONObject session = gameTime.getJSONObject("params").getJSONObject("session");
        assertTrue(session.getLong("start_time") >= before);
        // session_time must not exceed start_time, and start_time must not be earlier than the
        // time taken before the activity was built.
        assertTrue(session.getLong("session_time") <= session.getLong("start_time"));
        assertTrue(session.getDouble("stay_time") >= 0);
        assertTrue(session.getString("session_id").length() > 0);
        assertTrue(MobclickAgent.getReports().contains("onEvent:app_game_time_cnt"));
        assertTrue(MobclickAgent.getReports().stream().anyMatch(r -> r.startsWith("onEventValue:app_game_time:")));
        server.shutdown();
    }
}
