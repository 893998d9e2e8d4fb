// Stand-in for the events report server: a WebSocket server on this machine (MockWebServer does
// the socket work) speaking TrackerCore's protocol. It answers C2S_get_report_msgid with the uid's
// last acknowledged event id (1 for a new uid) and stores C2S_report_client_events per uid,
// answering each batch's "id" with the new msgid and a code per event: 0 stored, -1 for an evid
// it already holds. A test reads what it stored and can hold answers or drop the connections.
package reportserver;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportServer extends WebSocketListener {
    private final MockWebServer server = new MockWebServer();
    private final Map<String, Map<Long, JSONObject>> stored = new HashMap<>();
    private final List<String> paths = new ArrayList<>();
    private final List<WebSocket> sockets = new ArrayList<>();
    private boolean answering = true;
    private int unanswered;

    public ReportServer() throws IOException {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                synchronized (ReportServer.this) {
                    paths.add(request.getPath());
                    ReportServer.this.notifyAll();
                }
                return new MockResponse().withWebSocketUpgrade(ReportServer.this);
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), 0);
    }

    /** The address to log in with, "ws://127.0.0.1:PORT/". */
    public String url() {
        return "ws://127.0.0.1:" + server.getPort() + "/";
    }

    @Override
    public synchronized void onOpen(WebSocket webSocket, Response response) {
        sockets.add(webSocket);
    }

    @Override
    public void onMessage(WebSocket webSocket, String text) {
        try {
            JSONObject request = new JSONObject(text);
            JSONObject data = request.getJSONObject("data");
            String uid = data.getString("uid");
            JSONObject answer = new JSONObject();
            synchronized (this) {
                if ("C2S_get_report_msgid".equals(request.optString("type"))) {
                    answer.put("code", 0).put("msgid", lastId(uid));
                    send(webSocket, "S2C_get_report_msgid", answer);
                } else if ("C2S_report_client_events".equals(request.optString("type"))) {
                    if (!answering) {
                        unanswered++;
                    } else {
                        answer.put("code", 0).put("events", store(uid, data.getJSONArray("events")));
                        answer.put("msgid", lastId(uid)).put("id", data.getLong("id"));
                        send(webSocket, "S2C_report_client_events", answer);
                    }
                }
                notifyAll();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private JSONArray store(String uid, JSONArray events) throws JSONException {
        JSONArray codes = new JSONArray();
        for (int i = 0; i < events.length(); i++) {
            JSONObject event = events.getJSONObject(i);
            long evid = event.getLong("evid");
            boolean held = eventsOf(uid).containsKey(evid);
            if (!held) {
                eventsOf(uid).put(evid, event);
            }
            codes.put(new JSONObject().put("evid", evid).put("code", held ? -1 : 0));
        }
        return codes;
    }

    private Map<Long, JSONObject> eventsOf(String uid) {
        Map<Long, JSONObject> events = stored.get(uid);
        if (events == null) {
            events = new LinkedHashMap<>();
            stored.put(uid, events);
        }
        return events;
    }

    private long lastId(String uid) {
        long last = 1;
        for (long evid : eventsOf(uid).keySet()) {
            last = Math.max(last, evid);
        }
        return last;
    }

    private void send(WebSocket webSocket, String type, JSONObject data) throws JSONException {
        webSocket.send(new JSONObject().put("type", type).put("data", data).toString());
    }

    @Override
    public void onClosing(WebSocket webSocket, int code, String reason) {
        webSocket.close(1000, null);
    }

    @Override
    public synchronized void onClosed(WebSocket webSocket, int code, String reason) {
        sockets.remove(webSocket);
    }

    @Override
    public synchronized void onFailure(WebSocket webSocket, Throwable t, Response response) {
        sockets.remove(webSocket);
    }

    /** The events stored for uid, in the order they arrived. */
    public synchronized List<JSONObject> events(String uid) {
        return new ArrayList<>(eventsOf(uid).values());
    }

    /** Stores an event for uid as if another client of that uid had reported it. */
    public synchronized void put(String uid, JSONObject event) throws JSONException {
        store(uid, new JSONArray().put(event));
    }

    /** The paths the clients connected to, in order. */
    public synchronized List<String> paths() {
        return new ArrayList<>(paths);
    }

    /** With false, report batches are neither stored nor answered, only counted. */
    public synchronized void setAnswering(boolean answering) {
        this.answering = answering;
    }

    public synchronized int unanswered() {
        return unanswered;
    }

    /** Closes every open connection from the server's side. */
    public synchronized void disconnect() {
        for (WebSocket socket : sockets) {
            socket.close(1001, "going away");
        }
    }

    /** Waits up to timeoutMs for condition, checking it again after each message. */
    public synchronized boolean await(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            long left = end - System.currentTimeMillis();
            if (left <= 0) {
                return false;
            }
            wait(left);
        }
        return true;
    }

    public void shutdown() throws IOException {
        server.shutdown();
    }
}
