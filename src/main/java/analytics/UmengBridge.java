/*
 * Sets up Umeng analytics and error reporting, then records this module's version through
 * EventTracker. init must run before reportError, which reads the context from AppContext and
 * compares against the last error hash stored in AdjustPrefs. onResume and onPause forward
 * activity lifecycle calls to MobclickAgent.
 */
package analytics;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import adjust.AdjustPrefs;
import app.events.AppContext;
import app.events.EventTracker;

import java.util.HashMap;

public class UmengBridge {

    private static final String TAG = "appsflyer_PublishSdk";

    /**
     * AppContext is set first because reportError reads its context. With a null key Umeng
     * is not configured, but the tracker and error marker are still reset.
     */
    public static void init(Application application, String analyticsKey) {
        final boolean isDebug = AdjustPrefs.isDebug(application);
        AppContext.init(application);
        if (analyticsKey != null) {
            // The locale comes from the app's configuration, with each step null-checked; a
            // missing or empty locale is passed as null. Encryption is always on, and SDK logs
            // follow the debug flag.
            String locale = null;
            if (null != application.getResources()
                    && null != application.getResources().getConfiguration()
                    && null != application.getResources().getConfiguration().locale) {
                locale = application.getResources().getConfiguration().locale.toString();
            }
            UMConfigure.init(application, analyticsKey, (TextUtils.isEmpty(locale) ? null : locale), UMConfigure.DEVICE_TYPE_PHONE, null);
            UMConfigure.setEncryptEnabled(true);
            UMConfigure.setLogEnabled(isDebug);
            MobclickAgent.setScenarioType(application, MobclickAgent.EScenarioType.E_UM_NORMAL);
        }
        //事件统计系统
        EventTracker.init(application);
        // Resets the stored hash so the first error after each init is reported, even if it
        // matches the last one before.
        AdjustPrefs.putInt(application, "KEY_REPORT_ERROR", 0);// 清空buff
        Log.v(TAG, "publish_version: " + SdkVersionsExtra.VERSION);
        //统计ver
        EventTracker.logMap("newbyear_lib_ver", new HashMap<String, Object>() {{
            put("name", "publish");
            put("value", SdkVersionsExtra.VERSION);
        }});
    }

    public static void reportError(String error) {
        // the same error is reported only once in a row
        int errorHashCode = (AdjustPrefs.getErrorKeyPrefix(AppContext.getContext()) + error).hashCode();
        if (errorHashCode != AdjustPrefs.getInt(AppContext.getContext(), "KEY_REPORT_ERROR", 0)) {
            MobclickAgent.reportError(AppContext.getContext(), error);
            AdjustPrefs.putInt(AppContext.getContext(), "KEY_REPORT_ERROR", errorHashCode);
        }
    }

    public static void onResume(Activity activity) {
        MobclickAgent.onResume(activity);
    }

    public static void onPause(Activity activity) {
        MobclickAgent.onPause(activity);
    }
}
