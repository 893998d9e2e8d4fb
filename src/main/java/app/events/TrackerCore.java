/*
 * Queues analytics events and delivers them in batches over an OkHttp WebSocket, tracking each
 * batch until the server acknowledges it. reportEvent appends to pendingEvents and posts message 1
 * to a dedicated HandlerThread, whose handler runs sendPendingEvents; a repeating 60-second
 * main-thread timer also requests flushes. After each connection the tracker must hold a message
 * id, fetched with C2S_get_report_msgid when none is known, and only in the
 * GET_REPORT_MSGID_SUCCESS state are batches sent, with each unnumbered event taking the next id.
 * Server replies drop acknowledged events or push failed ones back to the front of the queue.
 * Disconnects return every in-flight record to the queue and schedule a reconnect with exponential
 * backoff. The constructor reads AppContext, so AppContext.init must run first.
 */
package app.events;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import analytics.Logger;

import billing.AppUtils;

import androidx.annotation.Nullable;

import model.Event;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrackerCore extends WebSocketListener {
    private static final String TAG = "appsflyer_ReportSocket";

    /**
     * Moves INIT → CONNECTING → CONNECTED (id requested) → GET_REPORT_MSGID_SUCCESS (batches
     * allowed) → CLOSED. connect proceeds only from INIT or CLOSED.
     */
    private SocketState state = SocketState.INIT;
    /**
     * Events not yet handed to the socket, guarded by its own monitor. Re-queued records are
     * inserted at the front, so retries go out before newer events.
     */
    private final List<EventRecord> pendingEvents = new LinkedList<>();
    private final List<EventRecord> backlog = new LinkedList<>();
    private WebSocket socket;
    private HandlerThread reportThread;
    private Handler reportHandler;
    /**
     * While false, sendPendingEvents returns at once and leaves everything queued. It is changed
     * through setOnline.
     */
    private boolean online = true;
    /**
     * Batches that were sent but not yet answered, keyed by the report id written into each
     * batch's "id" field. An entry leaves on a response carrying that id, on a msgid
     * acknowledgement once its list empties, or all at once on disconnect.
     */
    private final Map<Long, List<EventRecord>> sendingEvents = new HashMap<>();//key is report id, 每次发送的数据
    /**
     * Counts reportEvent calls since the last flush that reportEvent itself triggered. It resets
     * to 0 whenever it reaches 10 or an immediate report arrives.
     */
    private int eventCount = 0;
    private Context mContext;
    /**
     * Serialises sending, response handling and disconnect handling, which run on the report
     * thread and on OkHttp callback threads.
     */
    private final Object lock = new Object();
    /**
     * Runs on the main looper and reschedules itself, so a flush is requested every 60 s until
     * cancelTimeout removes it.
     */
    private final Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            requestReport();
            scheduleTimeout();
        }
    };
    private boolean debug = false;

    /**
     * Time of the latest connect attempt. handleDisconnect compares against it to decide whether
     * to back off.
     */
    long connectTime = 0L;
    /**
     * Raised by each connect attempt and used as the exponent of the reconnect delay. It is reset
     * by resetAndConnect and by a disconnect that comes more than 150 s after connecting.
     */
    int retryCount = 0;
    /**
     * Posted on the report thread by handleDisconnect after the backoff delay.
     */
    Runnable reconnectTask = new Runnable() {
        @Override
        public void run() {
            Log.d(TAG, "reconnect...");
            connect();
        }
    };
    /**
     * Last report id handed out. It starts at the wall-clock milliseconds and only grows; see
     * sendEventBatch.
     */
    private long lastId = System.currentTimeMillis();
    /**
     * Highest event id known locally. 0 means none has been obtained, which blocks sending and
     * makes onOpen request one. It only changes through updateMsgId or the reset on server code
     * -102.
     */
    private long msgId = 0;

    /**
     * The report thread is started before connect so that reportHandler exists before any socket
     * callback calls requestReport.
     */
    TrackerCore() {
        mContext = AppContext.getContext();
        debug = AppInfo.isDebug(mContext);
        initReportThread();
        connect();
        scheduleTimeout();
    }


    /**
     * Removing queued copies first collapses repeated requests into a single pending message, so a
     * burst of reports triggers one send pass.
     */
    void sendHandlerMessage(int msg) {
        Handler handler = reportHandler;
        handler.removeMessages(msg);
        handler.sendEmptyMessage(msg);
    }

    void reportEvent(String type, Event event) {
        reportEvent(type, event, true);
    }

    /**
     * With now false, the flush waits until 10 events have accumulated since the last flush.
     */
    void reportEvent(String type, Event event, boolean now) {
        // The record is queued before the flush request, so the pass it triggers includes it. An
        // immediate call also resets the counter: after 5 deferred calls and one immediate call,
        // 10 more deferred calls are needed before the next count-based flush.
        eventCount++;
        synchronized (pendingEvents) {
            pendingEvents.add(new EventRecord(type, event));
        }
        Logger.v(TAG, "reportEvents " + type);
        if (eventCount >= 10 || now) {
            eventCount = 0;
            requestReport();
        }
    }

    /**
     * Message 1 is the only one the report handler acts on.
     */
    void requestReport() {
        sendHandlerMessage(1);
    }

    /**
     * Removing before posting keeps exactly one pending timer. Handler exceptions are swallowed.
     */
    private void scheduleTimeout() {
        try {
            AppContext.getHandler().removeCallbacks(timeoutTask);
        } catch (Exception e) {
        }

        try {
            AppContext.getHandler().postDelayed(timeoutTask, 60 * 1000L);
        } catch (Exception e) {
        }
    }

    private void cancelTimeout() {
        try {
            AppContext.getHandler().removeCallbacks(timeoutTask);
        } catch (Exception e) {
        }
    }

    private void initReportThread() {
        reportThread = new HandlerThread("report event");
        reportThread.start();
        // Bound to the background looper, so all send passes run one at a time, in order, off the
        // main thread.
        reportHandler = new Handler(reportThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what != 1) return;
                sendPendingEvents();
            }
        };
    }

    private void sendPendingEvents() {
        synchronized (lock) {
            // While offline nothing is sent and no connection is attempted; events stay queued
            // until setOnline(true) requests a flush.
            if (!online) {
                Log.v(TAG, "user is offline");
                return;
            }
            // Without an active message id, a user id and a non-zero msgId, the pass asks for a
            // connection and keeps the events queued. connect itself ignores the call unless the
            // state is INIT or CLOSED.
            if (state != SocketState.GET_REPORT_MSGID_SUCCESS || TextUtils.isEmpty(UserIdProvider.getUid()) || getMsgId() == 0L) {
                Logger.v(TAG, "Network not Available or no uid");
                TrackerCore.this.connect();
                return;
            }
            final List<EventRecord> eventList = new LinkedList<>();
            boolean sent = false;
            long id = 0;
            synchronized (pendingEvents) {
                // An empty queue sends nothing and records no batch.
                if (pendingEvents.size() == 0) return;

                // The whole queue goes out as one request. Records move to sendingEvents only if
                // the socket accepted it. Otherwise they stay queued, keeping the ids and
                // incremented sentTimes given while building the batch.
                sent = sendEventBatch(pendingEvents);

                if (sent) {
                    // the batch was sent under the report id assigned while building it
                    id = lastId;
                    for (Iterator<EventRecord> iterator = pendingEvents.iterator(); iterator.hasNext(); ) {
                        EventRecord r = iterator.next();
                        eventList.add(r);
                        iterator.remove();
                    }
                }

            }
            // Stored under the report id so that a response carrying that id can find this batch.
            if (sent) {
                synchronized (sendingEvents) {
                    sendingEvents.put(id, eventList);
                }
            }
        }
    }


    private boolean sendEvent(EventRecord event) {
        String uid = UserIdProvider.getUid();
        int sessionTime = AppUtils.currentTimeSeconds();
        JSONArray inner = new JSONArray();
        JSONObject parent = buildRequest("C2S_report_client_events");
        JSONObject data = parent.optJSONObject("data");
        try {
            long currentMsgId = getMsgId();
            event.setSentTimes(event.getSentTimes() + 1);
            if (event.getEventId() == 0L) {
                currentMsgId = currentMsgId + 1;
                updateMsgId(currentMsgId);
                event.setEventId(currentMsgId);
            }
            data.put("msgid", event.getEventId());
            JSONObject evData = new JSONObject();
            evData.put("evid", event.getEventId());
            evData.put("evtime", event.getTimestamp());
            evData.put("evtype", event.getType());
            evData.put("data", event.getData().toJson());
            inner.put(evData);
            data.put("sessiontime", sessionTime);
            data.put("uid", uid);
            data.put("events", inner);
            return sendJson(parent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Numbers the records in list order. Records with id 0 take consecutive ids after msgId;
     * numbered records keep theirs. Example: msgId 40 and a list of [unnumbered, unnumbered] gives
     * ids 41 and 42, msgId becomes 42, and the batch "msgid" is 42. The "msgid" field always
     * carries the id of the last record in the list. sentTimes is incremented before sending,
     * whether or not the send succeeds.
     */
    private boolean sendEventBatch(List<EventRecord> list) {
        String uid = UserIdProvider.getUid();
        // Version data is read again for every batch and sent as "ver" and "ver_code".
        String version = AppInfo.getVersionName(AppContext.getContext());
        int versionCode = AppInfo.getVersionCode(AppContext.getContext());
        int sessionTime = AppUtils.currentTimeSeconds();
        JSONArray array = new JSONArray();
        JSONObject request = buildRequest("C2S_report_client_events");
        JSONObject data = request.optJSONObject("data");
        long msgid = 0;
        try {
            Iterator<EventRecord> iterator = list.iterator();
            msgid = getMsgId();
            long nextId = msgid;

            while (iterator.hasNext()) {
                EventRecord event = iterator.next();
                event.setSentTimes(event.getSentTimes() + 1);
                if (event.getEventId() == 0L) {
                    nextId = nextId + 1;
                    updateMsgId(nextId);
                    event.setEventId(nextId);
                }
                msgid = event.getEventId();// refresh msgid
                JSONObject evData = new JSONObject();
                evData.put("evid", event.getEventId());
                evData.put("evtime", event.getTimestamp());
                evData.put("evtype", event.getType());
                evData.put("data", event.getData().toJson());
                array.put(evData);
            }

            data.put("msgid", msgid);
            data.put("sessiontime", sessionTime);
            data.put("uid", uid);
            data.put("ver", version);
            data.put("ver_code", versionCode);
            data.put("events", array);
            // Report ids stay unique and increasing. Example: lastId 1000 and now 5000 gives 5000;
            // two batches within the same millisecond get 5000 and 5001.
            lastId++;
            final long currentTime = System.currentTimeMillis();
            lastId = lastId < currentTime ? currentTime : lastId;//make sure lastId is not out of date
            data.put("id", lastId);//reportid, make sure every object has its own report id
            Log.d(TAG, "send event msgId: " + msgid + " id: " + lastId);
            return sendJson(request);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * A -102 code clears msgId and runs the disconnect path, so the next connection must fetch a
     * fresh id. On code 0, updateMsgId only raises msgId, so a lower server value is ignored while
     * the state still becomes GET_REPORT_MSGID_SUCCESS. Any record whose id is at or below the
     * server msgid counts as delivered and is dropped from both the queue and in-flight batches. A
     * flush is then requested.
     */
    private void handleMsgIdResponse(JSONObject object) {
        synchronized (lock) {
            JSONObject data = object.optJSONObject("data");
            if (data == null) {
                return;
            }
            int code = data.optInt("code", -1);
            if (code == -102) { //cfc error, need to get msgid again
                msgId = 0L;
                handleDisconnect();
                return;
            }
            if (code != 0) {
                return;
            }
            int msgid = data.optInt("msgid", -1);
            if (msgid == -1) {
                return;
            }
            Log.d(TAG, "get msgid: " + msgid);
            updateMsgId(msgid);
            state = SocketState.GET_REPORT_MSGID_SUCCESS;
            synchronized (pendingEvents) {
                Log.d(TAG, "try remove eventList");
                removeAcknowledged(pendingEvents, msgid);
                Log.d(TAG, "try remove eventList end-end");
            }

            synchronized (sendingEvents) {
                Log.d(TAG, "try remove sendingEventMapList msg");
                removeAcknowledgedMap(sendingEvents, msgid);
                Log.d(TAG, "try remove sendingEventMapList msg-end");
            }

            requestReport();
        }
    }

    /**
     * Keeps unnumbered records and those above msgid. Example: with msgid 42, ids 41 and 42 are
     * removed, while 43 and 0 stay.
     */
    private void removeAcknowledged(List<EventRecord> list, int msgid) {
        for (Iterator<EventRecord> iterator = list.iterator(); iterator.hasNext(); ) {
            EventRecord r = iterator.next();
            if (r.getEventId() != 0L && msgid >= r.getEventId()) {
                Log.d(TAG, "remove msgid: " + r.getEventId());
                iterator.remove();
            }
        }
    }

    /**
     * Batches left empty are removed, so the map holds only batches that still have records
     * outstanding.
     */
    private void removeAcknowledgedMap(Map<Long, List<EventRecord>> eventMapList, int msgid) {
        if (eventMapList == null) {
            return;
        }
        for (Iterator<Map.Entry<Long, List<EventRecord>>> iterator = eventMapList.entrySet().iterator(); iterator.hasNext(); ) {
            Map.Entry<Long, List<EventRecord>> val = iterator.next();
            List<EventRecord> list = val.getValue();
            removeAcknowledged(list, msgid);
            if (list.isEmpty()) {
                iterator.remove();
            }
        }
    }

    /**
     * The batch is looked up by the response "id" and removed from sendingEvents whatever the
     * per-event codes are. Its records are dropped unless a code re-queues them. Codes -102, and
     * -1 on a first send, clear the id and sentTimes, re-queue the record and trigger a new msgid
     * request. Code -4 re-queues without a new request, and other codes leave the record dropped.
     * A missing or non-positive id finds no batch, so nothing is re-queued.
     */
    private void handleEventResponse(JSONObject object) {
        synchronized (lock) {
            JSONObject data = object.optJSONObject("data");
            if (data == null) {
                return;
            }
            boolean findError = false;
            long id = -1;
            List<EventRecord> resendList = new LinkedList<>();
            try {
                // A missing code, msgid or events field throws JSONException and ends parsing.
                // Records collected before that point are still re-queued below.
                int code = data.getInt("code");
                long msgid = data.getLong("msgid");
                if (data.has("id")) {
                    id = data.getLong("id");
                }
                Log.d(TAG, "msg respond: msgid: " + msgid + ", code: " + code + ", id: " + id);
                List<EventRecord> sendingList = null;
                if (id > 0L) {
                    synchronized (sendingEvents) {
                        sendingList = sendingEvents.remove(id);
                    }
                }
                JSONArray events = data.getJSONArray("events");
                if (events != null && events.length() > 0 && sendingList != null) {
                    int sendingCount = sendingList.size();
                    if (sendingCount > 0) {
                        for (int i = 0; i < events.length(); i++) {
                            JSONObject item = events.getJSONObject(i);
                            long evid = item.getLong("evid");
                            int statusCode = item.getInt("code");
                            switch (statusCode) {
                                case -102:
                                    Log.d(TAG, "cfc error: " + evid);
                                    for (EventRecord evData : sendingList) {
                                        if (evData.getEventId() == evid) {
                                            evData.setEventId(0L);// need to update msg id again
                                            evData.setSentTimes(0);
                                            resendList.add(evData);
                                            findError = true;
                                        }
                                    }
                                    break;
                                case -101:
                                    break;
                                default:
                                    switch (statusCode) {
                                        case -4:
                                            Log.d(TAG, "server not do, id: " + evid);
                                            for (EventRecord evData : sendingList) {
                                                if (evData.getEventId() == evid) {
                                                    evData.setEventId(0L);// need to update msg id again
                                                    evData.setSentTimes(0);
                                                    resendList.add(evData);
                                                }
                                            }
                                            break;
                                        case -1:
                                            // no break;
                                            Log.d(TAG, "duplicate msg id: " + evid);
                                            // sentTimes of 1 means this was the first send, so the
                                            // duplicate is treated as an id clash and retried.
                                            // Duplicates after a retry are not re-queued.
                                            for (EventRecord evData : sendingList) {
                                                if (evData.getEventId() == evid) {
                                                    Log.d(TAG, "duplicate msg id: " + evid + ", event.getSentTimes()=" + evData.getSentTimes());
                                                    /**
                                                     * Because it was sent once, so need to send again after updating msg id
                                                     */
                                                    if (evData.getSentTimes() == 1) {
                                                        evData.setEventId(0L);// need to update msg id again
                                                        evData.setSentTimes(0);
                                                        resendList.add(evData);
                                                        findError = true;
                                                    }
                                                }
                                            }
                                        // The -1 case falls through to here, which only breaks.
                                        default:
                                            break;
                                    }
                                    break;
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Inserted at the front in their response order, so retries precede events queued
            // since.
            if (!resendList.isEmpty()) {
                synchronized (pendingEvents) {
                    pendingEvents.addAll(0, resendList);
                }
            }
            // requestMsgId sets the state to CONNECTED, which stops batch sends until a new msgid
            // response restores GET_REPORT_MSGID_SUCCESS.
            if (findError) {
                Log.d(TAG, "msg id may error, need get again");
                requestMsgId();
            }
        }
    }


    /**
     * Every in-flight record goes back to the front of the queue with its id kept, so the next
     * batch resends it under the same id.
     */
    private void handleDisconnect() {
        synchronized (lock) {
            state = SocketState.CLOSED;
            List<EventRecord> revertList = new LinkedList<>();
            synchronized (sendingEvents) {
                if (!sendingEvents.isEmpty()) {
                    Set<Map.Entry<Long, List<EventRecord>>> entries = sendingEvents.entrySet();
                    for (Map.Entry<Long, List<EventRecord>> item : entries) {
                        List<EventRecord> sendingList = item.getValue();
                        revertList.addAll(sendingList);

                        Log.d(TAG, "closed: not send msg count: " + sendingList.size());
                    }
                }
                sendingEvents.clear();
            }
            synchronized (pendingEvents) {
                pendingEvents.addAll(0, revertList);
            }

            // A disconnect within 150 s of the last connect attempt backs off as 2 s ×
            // 2^retryCount. connect has already raised the count, so the first quick drop waits 4
            // s, then 8 s, then 16 s. A later drop waits 2 s and restarts the count.
            long delay = 2 * 1000L;
            if (System.currentTimeMillis() - connectTime < 150 * 1000L) { // 连接时间不到2.5分钟成功，执行退出策略
                delay = (long) (2 * 1000 * Math.pow(2, retryCount));
            } else {
                retryCount = 0;
            }
            Log.d(TAG, "RetryTime: " + retryCount + ", delay: " + delay);
            // Replaces any reconnect already scheduled, so only one is pending.
            reportHandler.removeCallbacks(reconnectTask);
            reportHandler.postDelayed(reconnectTask, delay);
        }
    }

    /**
     * Clears the backoff count before connecting, so the next quick drop waits from the shortest
     * step again.
     */
    void resetAndConnect() {
        retryCount = 0;
        connect();
    }

    public void reconnect() {
        connect();
    }

    /**
     * Synchronized on the instance, not on lock. It does nothing unless the state is INIT or
     * CLOSED, a network is available and a socket URL is stored; those early returns schedule no
     * retry. A new client is built for each attempt.
     */
    private synchronized void connect() {

        if ((state != SocketState.INIT) && (state != SocketState.CLOSED)) {
            Log.d(TAG, "State is " + state + ", connect ignore!");
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(mContext)) {
            Log.d(TAG, "No Network, connect ignore!");
            return;
        }

        if (!hasWssUrl()) {
            Log.d(TAG, "Url is not available  connect ignore!");
            return;
        }

        connectTime = System.currentTimeMillis();
        retryCount++;
        WebSocket oldSocket = socket;
        state = SocketState.CONNECTING;
        OkHttpClient client = new OkHttpClient().newBuilder()
                .readTimeout(15, TimeUnit.SECONDS)
                .connectTimeout(15, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .build();
        String url = buildReportUrl();
        Logger.d(TAG, "report url: " + url);
        Request request = new Request.Builder()
                .url(url)
                .build();

        // The new socket is assigned before the old one is cancelled, so callbacks from the old
        // socket fail the socket != webSocket checks and are ignored.
        socket = client.newWebSocket(request, this);
        if (oldSocket != null) {
            oldSocket.cancel();
        }
    }

    private boolean hasWssUrl() {
        return !TextUtils.isEmpty(AppUtils.getString(mContext, PrefKeys.WSS_URL_KEY, ""));
    }

    private String buildReportUrl() {
        String url = AppUtils.getString(mContext, PrefKeys.WSS_URL_KEY, "");
        if (!url.contains("/?")) {
            return url + "/report";
        }
        String before = url;
        String after = "";
        String[] urlArray = url.split("/\\?");
        if (urlArray != null && urlArray.length > 1) {
            before = urlArray[0];
            after = urlArray[1];
        }
        if (!after.contains("cfc=")) {
            return before + "/report";
        }
        String code = "";
        String[] cfcArray = after.split("cfc=");
        if (cfcArray.length > 0) {
            after = cfcArray[cfcArray.length - 1];
            code = after;
            if (after.contains("&")) {
                if (after.charAt(0) == '&' || after.charAt(after.length() - 1) == '&') {
                    code = "";
                } else {
                    code = after.split("&")[0];
                }
            }
        }
        return before + "/report?cfc=" + code;
    }


    /**
     * Until the message id is established, only the msgid request may pass. Anything else returns
     * false and is not buffered here.
     */
    private boolean sendJson(final JSONObject object) {
        String type = object.optString("type");
        if ((state == SocketState.GET_REPORT_MSGID_SUCCESS)
                || TextUtils.equals(type, "C2S_get_report_msgid")) {
            return sendRaw(object.toString());
        }
        return false;
    }


    /**
     * Returns false outside CONNECTED and GET_REPORT_MSGID_SUCCESS or without a socket. Otherwise
     * it returns OkHttp's send result, which is false when the socket is closing or its outgoing
     * buffer is full.
     */
    private boolean sendRaw(final String raw) {
        if ((state == SocketState.CONNECTED) || (state == SocketState.GET_REPORT_MSGID_SUCCESS)) {
            if (socket == null) {
                return false;
            }
            if (debug) {
                Log.d(TAG, "sendSocketMsg: " + raw);
            }
            return socket.send(raw);
        }
        return false;
    }


    /**
     * With a msgId already known, the id request is skipped and sending resumes with the existing
     * counter.
     */
    @Override
    public void onOpen(WebSocket webSocket, Response response) {
        if (socket != webSocket) {
            return;
        }
        Log.d(TAG, "onOpen");
        if (getMsgId() == 0L) {
            requestMsgId();
        } else {
            state = SocketState.GET_REPORT_MSGID_SUCCESS;
            requestReport();
        }
    }

    private JSONObject buildRequest(String type) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("type", type);
            obj.put("data", new JSONObject());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * The state is set to CONNECTED before sending because sendRaw rejects messages while
     * CONNECTING.
     */
    private void requestMsgId() {
        state = SocketState.CONNECTED;
        JSONObject object = buildRequest("C2S_get_report_msgid");
        JSONObject data = object.optJSONObject("data");
        try {
            data.put("uid", UserIdProvider.getUid());
            sendJson(object);
            Log.d(TAG, "requestMsgID");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onMessage(WebSocket webSocket, String text) {
        if (socket != webSocket) {
            return;
        }
        onReceiveMessage(text);
    }

    /**
     * Unknown message types are ignored; malformed JSON is only logged.
     */
    private void onReceiveMessage(String text) {
        try {
            if (debug) {
                Log.d(TAG, "onReceiveMsg: " + text);
            }
            JSONObject body = new JSONObject(text);
            String type = body.optString("type", "");
            switch (type) {
                case "S2C_get_report_msgid":
                    handleMsgIdResponse(body);
                    break;
                case "S2C_report_client_events":
                    handleEventResponse(body);
                    break;
                default:
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * A close can reach both onClosing and onClosed. The second handleDisconnect finds no
     * in-flight batches and replaces the reconnect already scheduled.
     */
    @Override
    public void onClosing(WebSocket webSocket, int code, String reason) {
        if (socket != webSocket) {
            return;
        }
        Log.d(TAG, "onClosing" + " code: " + code + ", reason: " + reason);
        handleDisconnect();
    }

    @Override
    public void onClosed(WebSocket webSocket, int code, String reason) {
        if (socket != webSocket) {
            return;
        }
        Log.d(TAG, "onClosed" + " code: " + code + ", reason: " + reason);
        handleDisconnect();
    }

    @Override
    public void onFailure(WebSocket webSocket, Throwable t, @Nullable Response response) {
        if (socket != webSocket) {
            return;
        }
        Log.d(TAG, "onFailure" + ": " + t.toString());
        handleDisconnect();
    }

    /**
     * Ids only move upward. Example: with msgId 42, update(40) is ignored and update(43) is
     * applied.
     */
    private void updateMsgId(long msgId) {
        if (this.msgId < msgId) {
            this.msgId = msgId;
        } else {
            Log.d(TAG, "msgId too low! not change");
        }
    }

    private long getMsgId() {
        return msgId;
    }

    /**
     * Going online requests a flush. Going offline only stops later send passes; batches already
     * in flight are left alone.
     */
    public void setOnline(boolean online) {
        this.online = online;
        if (this.online) {
            requestReport();
        }
    }

    /**
     * Restarts the 60-second countdown to the next timed flush.
     */
    public void refreshTimeout() {
        scheduleTimeout();
    }

    public void onResume() {
    }

    /**
     * Pushes out whatever is queued when the host pauses.
     */
    public void onPause() {
        requestReport();
    }


    /**
     * Connection and message-id phases; see the state field for the transitions.
     */
    enum SocketState {
        INIT, CONNECTING, CONNECTED, GET_REPORT_MSGID_SUCCESS, CLOSED
    }

}
