package app.events;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.HandlerThread;
import android.os.Looper;

import billing.AppUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import okhttp3.WebSocket;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import reportserver.ReportServer;

/**
 * EventTracker keeps one TrackerCore for the whole JVM; tests that need their own start here.
 */
public class EventTestSupport {

    /** Stops the running tracker, forgets the stored login and starts a fresh tracker. */
    public static void freshTracker() throws Exception {
        // The tracker lives in a private static field and can only be replaced through reflection.
        Field field = EventTracker.class.getDeclaredField("tracker");
        field.setAccessible(true);
        TrackerCore old = (TrackerCore) field.get(null);
        if (old != null) {
            // The old tracker is taken offline, its thread stopped and its socket cancelled so it
            // cannot send to the next test's server.
            old.setOnline(false);
            ((HandlerThread) read(old, "reportThread")).quit();
            WebSocket socket = (WebSocket) read(old, "socket");
            if (socket != null) {
                socket.cancel();
            }
            // Cleared so init below creates a new tracker.
            field.set(null, null);
        }
        Application app = RuntimeEnvironment.getApplication();
        // Clears the stored URL and uid so the new tracker does not reconnect to an earlier
        // server.
        AppUtils.putString(app, PrefKeys.WSS_URL_KEY, "");
        AppUtils.putString(app, PrefKeys.UID_KEY, "");
        EventTracker.init(app);
    }

    private static Object read(TrackerCore core, String name) throws Exception {
        Field field = TrackerCore.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(core);
    }

    /** A fresh tracker logged in as uid to a new report server, with init's two events stored. */
    public static ReportServer loggedIn(String uid) throws Exception {
        ReportServer server = new ReportServer();
        freshTracker();
        login(uid, server.url());
        // The await's result is ignored; after 5 s the caller proceeds either way.
        server.await(() -> server.events(uid).size() == 2, 5000);
        return server;
    }

    public static void login(String uid, String url) {
        EventTracker.onLoginSuccess(uid, url);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The "name" of each event's data, "" where it has none. */
    public static List<String> names(List<JSONObject> events) throws JSONException {
        List<String> names = new ArrayList<>();
        for (JSONObject event : events) {
            // getJSONObject throws if an event has no data.
            names.add(event.getJSONObject("data").optString("name"));
        }
        return names;
    }
}
