/*
 * Reads the Play install referrer through InstallReferrerClient, logs and tracks its query
 * parameters as an analytics event, stores it through AppUtils and hands it to
 * ConnectivityHelper.callback once. getInstance returns a single lazily created instance. init
 * opens a connection, and when setup finishes it reads the details, handles a non-empty referrer
 * and ends the connection. On disconnect it calls init again at once for the first 100 retries.
 * After that it posts 3-minute delayed retries until retryCount reaches 120 or a referrer has been
 * received. referrerReceived and retryCount are static, so every attempt shares them.
 */
package com.milenix.two;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;

import strings.StringDecoder;
import app.state.ConnectivityHelper;
import app.util.AnalyticsTracker;
import billing.AppUtils;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SdkInitializer {
    
    private InstallReferrerClient installReferrerClient;
    public static String TAG = "";

    /**
     * Set to true only after handleReferrer returns without throwing. Once set, no further retries
     * are scheduled.
     */
    private static boolean referrerReceived = false;
    /**
     * Counts disconnects across all init calls. Values up to 100 mean immediate retries, and
     * values from 101 to 119 mean delayed ones.
     */
    private static int retryCount = 0;
    private static final Handler handler = new Handler();
    private Runnable runnable = null;

    static {
        TAG = StringDecoder.decode(new byte[]{}, "");
    }

    /**
     * The holder class is initialized on the first getInstance call, and the JVM's
     * class-initialization rules make that creation thread-safe without locking.
     */
    private static class InstanceHolder {
        private static final SdkInitializer INSTANCE = new SdkInitializer();
    }

    public static SdkInitializer getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private SdkInitializer() {
    }


    /**
     * Does nothing for a restricted context. Each call builds a new client and overwrites
     * installReferrerClient, so the listener's calls through that field always reach the newest
     * client.
     */
    public void init(final Context context) {
        if (context.isRestricted()) {
            return;
        }

        installReferrerClient = InstallReferrerClient.newBuilder(context.getApplicationContext()).build();
        installReferrerClient.startConnection(new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                switch (responseCode) {
                    case InstallReferrerClient.InstallReferrerResponse.OK:
                        // 连接成功，读取referrer
                        Log.v(StringDecoder.decode(new byte[]{}, ""),
                                StringDecoder.decode(new byte[]{}, ""));
                        try {
                            ReferrerDetails referrerDetails = installReferrerClient.getInstallReferrer();
                            // The details count as usable only when either timestamp is positive.
                            // If both are zero, nothing is stored and referrerReceived stays
                            // false.
                            if (referrerDetails.getInstallBeginTimestampSeconds() > 0 || referrerDetails.getReferrerClickTimestampSeconds() > 0) {
                                String referrerUrl = referrerDetails.getInstallReferrer();
                                Log.v(StringDecoder.decode(new byte[]{}, ""),
                                        StringDecoder.decode(new byte[]{}, "") + referrerUrl);

                                // 处理referrerUrl
                                if (!TextUtils.isEmpty(referrerUrl)) {
                                    // An exception inside handleReferrer skips the flag
                                    // assignment, is caught below, and so leaves later disconnects
                                    // free to retry.
                                    handleReferrer(context.getApplicationContext(), referrerUrl);
                                    referrerReceived = true;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                        Log.v(StringDecoder.decode(new byte[]{}, ""),
                                StringDecoder.decode(new byte[]{}, ""));
                        break;
                    case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                        Log.v(StringDecoder.decode(new byte[]{}, ""),
                                StringDecoder.decode(new byte[]{}, ""));
                        break;
                    default:
                        break;
                }

                // 关闭连接
                if (installReferrerClient != null) {
                    // The connection is ended after every response code, including OK, once the
                    // referrer has been read.
                    installReferrerClient.endConnection();
                }
            }

            @Override
            public void onInstallReferrerServiceDisconnected() {
                Log.v(StringDecoder.decode(new byte[]{}, ""),
                        StringDecoder.decode(new byte[]{}, ""));
                if (installReferrerClient != null) {
                    installReferrerClient.endConnection();
                }

                // 重试
                if (!referrerReceived && retryCount < 100) {
                    // Example: the 1st to the 100th disconnects take this branch, moving
                    // retryCount from 0 up to 100 and calling init right away each time.
                    retryCount++;
                    // 重新初始化连接
                    init(context.getApplicationContext());
                } else {
                    // From the 101st disconnect on, the count still grows here. At values 101 to
                    // 119 a delayed retry is posted, and at 120 or more any pending one is
                    // cancelled.
                    retryCount++;

                    // 但添加一个最大次数限制，避免无限重试
                    if (retryCount >= 120 || referrerReceived) {
                        if (runnable != null) {
                            handler.removeCallbacks(runnable);
                            runnable = null;
                        }
                    } else {
                        // 延迟3分钟后重试
                        if (runnable == null) {
                            runnable = new Runnable() {
                                @Override
                                public void run() {
                                    init(context.getApplicationContext());
                                }
                            };
                        }
                        // 3 * 60 * 1000 = 180000 ms. An existing runnable is reused, so the cancel
                        // branch above can remove it through the same reference.
                        handler.postDelayed(runnable, 3 * 60 * 1000); 
                    }
                }
            }
        });
    }

    /**
     * Tracking sees the full referrer, while the stored and forwarded value is capped at 1024
     * characters. The callback is cleared after one use, so only the first referrer handled
     * reaches it.
     */
    private void handleReferrer(Context context, String referrerUrl) {
        // 追踪参数
        trackReferrer(context, referrerUrl);
        // 保存 referrer URL
        if (referrerUrl.length() > 1024) {
            // Example: a 1500-character referrer is cut to its first 1024 characters before it is
            // stored and passed on.
            referrerUrl = referrerUrl.substring(0, 1024);
        }
        AppUtils.putString(context, StringDecoder.decode(new byte[]{}, ""), referrerUrl);

        // 如果有回调，调用回调
        if (ConnectivityHelper.callback != null) {
            ConnectivityHelper.callback.onReferrer(referrerUrl);
            ConnectivityHelper.callback = null;
        }
    }

    private void trackReferrer(Context context, String referrerUrl) {
        // The referrer is appended to a decoded prefix before Uri.parse, and the parameters are
        // then read from the query of that combined URI.
        Uri uri = Uri.parse(StringDecoder.decode(new byte[]{}, "") + referrerUrl);
        List<String> params = Arrays.asList(
                StringDecoder.decode(new byte[]{}, ""),
                StringDecoder.decode(new byte[]{}, ""),
                StringDecoder.decode(new byte[]{}, ""),
                StringDecoder.decode(new byte[]{}, ""),
                StringDecoder.decode(new byte[]{}, ""));
        // The LinkedHashMap keeps the order of the names in params. The event is sent even when no
        // parameter had a value.
        Map<String, String> trackingData = new LinkedHashMap<>();
        for (String param : params) {
            collectQueryParam(uri, param, trackingData);
        }
        for (Map.Entry<String, String> entry : trackingData.entrySet()) {
            Log.v(TAG, StringDecoder.decode(new byte[]{}, "") + entry.getKey()
                    + StringDecoder.decode(new byte[]{}, "") + entry.getValue());
        }
        AnalyticsTracker.onEvent(context, StringDecoder.decode(new byte[]{}, ""), trackingData);
    }

    
    /**
     * Adds the decoded first value of the named query parameter. Absent and empty values are
     * skipped, so the map never holds empty strings.
     */
    private void collectQueryParam(Uri uri, String name, Map<String, String> events) {
        String value = uri.getQueryParameter(name);
        if (!TextUtils.isEmpty(value)) {
            events.put(name, value);
        }
    }
}
