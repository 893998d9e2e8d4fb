/*
 * Queues analytics events in memory and uploads them in batches on a dedicated background thread.
 * enqueue adds a record and posts a coalesced flush message. The handler thread then runs
 * flushPending, which takes a snapshot of the queue and clears it. sendBatch has buildPayload
 * number each record from a stored message counter, then posts the pack. Failed uploads put
 * records back at the head of the queue. init must run before enqueue, because the handler exists
 * only after init.
 */
package app.events;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import java.util.LinkedList;
import java.util.List;

import model.Event;
import analytics.Logger;

import billing.AppUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class EventReporter {
    private static String TAG = "appsflyer_EventReport";

    /**
     * Shared between caller threads and the handler thread, and every access is synchronized on
     * the list itself. Records put back after a failure go to the front, so they are sent before
     * newer ones.
     */
    private final List<EventRecord> pendingEvents = new LinkedList<>();
    private Context mContext;
    private HandlerThread handlerThread;
    /**
     * Assigned only in init; scheduleMessage dereferences it, so enqueue needs init to have run
     * first.
     */
    private Handler handler;

    EventReporter() {
        mContext = AppContext.getContext();
    }

    public void init() {
        handlerThread = new HandlerThread("report event");
        handlerThread.start();
        // Message 1 is the only handled what value and triggers a flush here. sendBatch is reached
        // only through this path, so its network calls run on the handler thread rather than the
        // caller's.
        handler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1:
                        flushPending();
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * Quits the handler thread's looper; records still held in pendingEvents are not sent by this
     * call.
     */
    void close () {
        if (handler != null) {
            handler.removeCallbacksAndMessages(handler);
        }
        if (handlerThread != null) {
            handlerThread.quit();
        }
    }

    /**
     * The record is added under the lock, and the lock is released before scheduling so the
     * handler thread can take the queue.
     */
    void enqueue(String eventType, Event event) {
        synchronized (pendingEvents) {
            pendingEvents.add(new EventRecord(eventType, event));
        }
        Logger.v(TAG, "reportEvents" );
        scheduleMessage(1);
    }

    /**
     * Removing any queued message with the same what before sending keeps at most one flush
     * request pending. A burst of enqueue calls therefore collapses into one flush that takes
     * every record queued by then.
     */
    void scheduleMessage(int what) {
        handler.removeMessages(what);
        handler.sendEmptyMessage(what);
    }

    /**
     * Sends all queued events once the network is available and a uid is known.
     */
    private void flushPending() {
        // When offline or when no uid is stored yet, records stay queued, and only a later
        // scheduleMessage call retries them.
        if (!NetworkUtils.isNetworkAvailable(mContext) || TextUtils.isEmpty(UserIdProvider.getUid())) {
            Logger.v(TAG, "Network not Available or no uid");
            return;
        }
        List<EventRecord> pending;

        // Copying and clearing under the lock lets the upload run without holding it, so enqueue
        // is not blocked by network calls.
        synchronized (pendingEvents) {
            if (pendingEvents.size() == 0) return;
            pending = new LinkedList<>(pendingEvents);
            pendingEvents.clear();
        }

        sendBatch(pending);
    }

    private void sendBatch(List<EventRecord> work) {
        //resend
        List<EventRecord> resendEvent = new LinkedList<>();
        for (EventRecord event : work) {
            if (event.getEventId() == 0) {
                resendEvent.add(event);
            }
        }

        JSONObject wholePack = buildPayload(work);
        // With no payload nothing was posted, so the whole batch goes back ahead of newer records;
        // any ids already assigned are kept.
        if (wholePack == null) {
            Logger.e(TAG, "no msgid, put event list back");
            synchronized (pendingEvents) {
                pendingEvents.addAll(0, work);
            }
            return;
        }

            String postEvent = wholePack.toString();
            Logger.v(TAG, "postEvent:" + postEvent);

            String result = AppUtils.postRequest(buildUrl("/report_client_events"), postEvent);
            // A null result counts as a transport failure. The records keep the evids buildPayload
            // gave them, so a retry sends the same ids.
            if (result == null) {
                Logger.v(TAG, "posthttp error! put event list back: " + postEvent);
                synchronized (pendingEvents) {
                    pendingEvents.addAll(0, work);
                }
            } else {
                try {
                    JSONObject json = new JSONObject(result);
                    int code = json.getInt("code");
                    Logger.v(TAG, "postEvent[result]: " + result);
                    if (code != 0) {
                        Log.e(TAG, "postEvent[error]: " + result);
                    }

                    // Code -1 resets the stored counter to 0, so the next buildPayload fetches a
                    // fresh msgid from the server. Records that got their ids in this batch are
                    // cleared and requeued for renumbering. Records that arrived with ids are not
                    // requeued, and any other code leaves the batch out of the queue.
                    if (code == -1) {
                        saveMsgId(0);
                        for (EventRecord event : resendEvent) {
                            event.setEventId(0);
                        }
                        synchronized (pendingEvents) {
                            pendingEvents.addAll(0, resendEvent);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
    }

    /*
    Builds the upload pack {"msgid", "sessiontime", "uid", "events":[{"evid","evtime","evtype","data"}]}.
    Returns null when no msgid can be obtained from the server or the pack cannot be built.
    */
    private JSONObject buildPayload(List<EventRecord> events)
    {
        String uid = UserIdProvider.getUid();
        int sessionTime = AppUtils.currentTimeSeconds();

        JSONArray evlist = new JSONArray();
        JSONObject pack = new JSONObject();
        try {
            // A stored counter of 0 means none is known, so the server is asked for a starting
            // value.
            long msgid = getLocalMsgId();
            if (msgid == 0) {
                //first get a new msgid
                JSONObject jsParmas = new JSONObject();
                jsParmas.put("uid", uid);

                Logger.v(TAG, "no local msgid, request server msgid");
                String result = AppUtils.postRequest(buildUrl("/get_report_msgid"), jsParmas.toString());

                if (result == null) {
                    Logger.e(TAG, "request msgid error");
                    return null;
                } else {
                    //{"code":0,"msgid":123}
                    JSONObject json = new JSONObject(result);
                    int code = json.optInt("code");
                    if (code != 0) {
                        Logger.e(TAG, "request msgid error code: " + code);
                        return null;
                    }

                    msgid = json.optLong("msgid");
                }
            }

            // The pack id is one past the stored counter, and each record still lacking an id
            // takes the next value. Example: counter 10 and three new records give msgid 11 and
            // evids 11, 12 and 13, and 13 is saved. Records that already carry ids leave the
            // counter unchanged. The counter is saved before the upload, so these ids stay used
            // even if the post fails.
            long packId = msgid + 1;
            pack.put("msgid", packId);
            Logger.v(TAG, "msg pack id: " + packId + ", size: " + events.size());
            for (EventRecord record : events) {
                if (record.getEventId() == 0) {
                    msgid = msgid + 1;
                    record.setEventId(msgid);
                }

                JSONObject e = new JSONObject();
                e.put("evid", record.getEventId());
                e.put("evtime", record.getTimestamp());
                e.put("evtype", record.getType());
                e.put("data", record.getData().toJson());
                evlist.put(e);
            }
            // 存储 msgid
            saveMsgId(msgid);
            pack.put("sessiontime", sessionTime);
            pack.put("uid", uid);
            pack.put("events", evlist);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return pack;
    }

    /**
     * The counter lives in app preferences, so numbering continues across restarts; 0 is returned
     * when none is stored.
     */
    private long getLocalMsgId() {
        return AppUtils.getLong(mContext, PrefKeys.MSGID_KEY, 0);
    }

    private void saveMsgId(long msgid) {
        AppUtils.putLong(mContext, PrefKeys.MSGID_KEY, msgid);
    }

    /**
     * The prefix is the https form of the address stored by EventTracker.onLoginSuccess. Before
     * login it defaults to empty, leaving only the path.
     */
    private String buildUrl(String urlSuffix) {
        return AppUtils.getString(mContext, PrefKeys.URL_PREFIX_KEY, "") + urlSuffix;
    }

}
