/*
 * Starts share flows for text or a file through the system chooser, optionally pinned to one app
 * package, and copies text to the clipboard. shareText and shareFile get their intent either from
 * buildShareIntent or from findTargetIntent. findTargetIntent searches the activities that accept
 * the text and file MIME types for the requested package and gives the intent an explicit
 * component. After launching the chooser with requestCodeShare, both methods call onShareStarted,
 * which clears shareReady and schedules a Handler callback that sets it back to true 3.5 seconds
 * later. The static runnable is replaced on each start, and recycle cancels the pending one.
 */
package com.milenix.two;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import strings.StringDecoder;

import java.io.File;
import java.util.List;

public class PendingUnityMessage {
    public static final int requestCodeShare = 10;
    public static final int requestCodeShareFile = 11;
    private static Thread shareThread;
    private static Runnable runnable;

    public static String primaryPackage = StringDecoder.decode(new byte[]{}, "");

    public static final String fileProviderSuffix = StringDecoder.decode(new byte[]{}, "");


    public static String textMimeType = StringDecoder.decode(new byte[]{}, "");

    public static String fileMimeType = StringDecoder.decode(new byte[]{}, "");

    /**
     * Stays false from the moment a share starts until the delayed runnable posted by startShare
     * runs.
     */
    private static boolean shareReady = false;
    /**
     * The no-argument Handler constructor binds to the looper of the thread that first initializes
     * this class, so the readiness callback runs on that thread.
     */
    private static final Handler HANDLER = new Handler();

    /**
     * The system service is cast to ClipboardManager. If it comes back null, nothing is copied and
     * no toast appears. Otherwise the toast shows only for a non-empty toastMessage.
     */
    public static void copyToClipboard(Context context, String source, String toastMessage) {
            ClipboardManager clipboard = (ClipboardManager)context.getSystemService(StringDecoder.decode(new byte[]{}, ""));
            ClipData clip = ClipData.newPlainText(StringDecoder.decode(new byte[]{}, ""), source);
            if (clipboard != null) {
                clipboard.setPrimaryClip(clip);
                if (!TextUtils.isEmpty(toastMessage)) {
                    Toast.makeText(context, toastMessage, Toast.LENGTH_SHORT).show();
                }
            }
    }

    /**
     * Returns false when sender is null, or when a target package is given but none of its
     * activities accepts the share intents. Otherwise it returns true as soon as the chooser
     * launches. With a null target, the intent comes from buildShareIntent and already carries the
     * app name in two extras.
     */
    public static boolean shareText(Activity sender, final String targetPackageName, final String content) {
        if (sender == null) {
            return false;
        }
        Intent intent;
        if (targetPackageName != null) {
            intent = findTargetIntent(sender, targetPackageName);
        } else {
            intent = buildShareIntent(sender, textMimeType);
        }
        if (intent == null) {
            return false;
        }
        // The content extra is added after the intent is chosen, so it applies to both the
        // targeted and the untargeted path.
        intent.putExtra(StringDecoder.decode(new byte[]{}, ""), content);

        final CharSequence title = sender.getText(R.string.app_name);
        // 无论用户是否选择目标 APP，都 share 成功了
        sender.startActivityForResult(Intent.createChooser(intent, title), requestCodeShare);
        onShareStarted(sender);
        return true;
    }

    /**
     * Fails early for a null sender, an empty path or a missing file. Any exception from building
     * the URI is swallowed, which leaves contentUri null, and the method then returns false.
     */
    private static boolean shareFile(Activity sender, final String targetPackageName, final String filePath, final String content) {
        if (sender == null) {
            return false;
        }
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        final File file = new File(filePath);
        if (!file.exists()) {
            return false;
        }
        Log.v(StringDecoder.decode(new byte[]{}, ""),
                StringDecoder.decode(new byte[]{}, "") + file.getAbsolutePath());
        Uri contentUri = null;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                contentUri = FileProvider.getUriForFile(sender, sender.getPackageName() + StringDecoder.decode(new byte[]{}, ""), file);
            } else {
                contentUri = Uri.fromFile(file);
            }
        } catch (Exception ignore) {}
        if (contentUri == null) {
            Log.v(StringDecoder.decode(new byte[]{}, ""),
                    StringDecoder.decode(new byte[]{}, ""));
            return false;
        }
        Intent intent;
        if (targetPackageName != null) {
            intent = findTargetIntent(sender, targetPackageName);
        } else {
            // With no target, this plain intent skips the app-name extras and the
            // FLAG_ACTIVITY_NEW_TASK flag that buildShareIntent would add.
            intent = new Intent(StringDecoder.decode(new byte[]{}, ""));
        }
        if (intent == null) {
            return false;
        }
        // The type is set after the intent is chosen, so it overrides the text MIME type carried
        // by an intent from findTargetIntent.
        intent.setType(fileMimeType);
        intent.putExtra(StringDecoder.decode(new byte[]{}, ""), contentUri);
        if (!TextUtils.isEmpty(content)) {
            intent.putExtra(StringDecoder.decode(new byte[]{}, ""), content);
        }
        final CharSequence title = sender.getText(R.string.app_name);
        sender.startActivityForResult(Intent.createChooser(intent, title), requestCodeShare);
        onShareStarted(sender);
        return true;
    }

    private static void onShareStarted(final Activity act) {
        shareReady = false;
        startShare();
    }

    /**
     * Builds an intent with a decoded action and the given MIME type. It puts the app name into
     * two extras and adds FLAG_ACTIVITY_NEW_TASK.
     */
    private static Intent buildShareIntent(Context sender, final String type) {
        Intent intent = new Intent(StringDecoder.decode(new byte[]{}, ""));
        intent.setType(type);
        final String title = sender.getString(R.string.app_name);
        intent.putExtra(StringDecoder.decode(new byte[]{}, ""), title);
        intent.putExtra(StringDecoder.decode(new byte[]{}, ""), sender.getString(R.string.app_name));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * File-type matches come first and text-type matches are appended, so the first activity of
     * the target package in that combined order wins. Both branches return an intent of the text
     * MIME type with its component set to the matched activity. The method returns null when the
     * package has no matching activity.
     */
    public static Intent findTargetIntent(Context sender, String targetPackageName) {
        final Intent textIntent = buildShareIntent(sender, textMimeType);
        final List<ResolveInfo> resTextApps = sender.getPackageManager().queryIntentActivities(textIntent, 0);
        final Intent fileIntent = buildShareIntent(sender, fileMimeType);
        final List<ResolveInfo> resApps = sender.getPackageManager().queryIntentActivities(fileIntent, 0);
        resApps.addAll(resTextApps);
        for (ResolveInfo info : resApps) {
            ActivityInfo actInfo = info.activityInfo;
            if (TextUtils.equals(targetPackageName, actInfo.packageName)) {
                Intent intent;
                if (TextUtils.equals(targetPackageName, primaryPackage)) {
                    intent = buildShareIntent(sender, textMimeType);
                } else {
                    intent = new Intent(textIntent);
                }
                ComponentName cn = new ComponentName(actInfo.applicationInfo.packageName, actInfo.name);
                intent.setComponent(cn);
                return intent;
            }
        }
        return null;
    }

    // 分享开始 3.5 秒后变为 true
    public static boolean isShareReady() {
        return shareReady;
    }

    /**
     * recycle runs first, so at most one readiness runnable is pending. A share started again
     * within 3500 ms pushes the flag's flip back to 3.5 s after the latest start.
     */
    public static void startShare() {
        recycle();
        runnable = new Runnable() {
            @Override
            public void run() {
                shareReady = true;
            }
        };
        HANDLER.postDelayed(runnable, 3500);
    }

    /**
     * Only cancels the pending callback. shareReady keeps whatever value it already has.
     */
    public static void recycle() {
        if (runnable != null) {
            HANDLER.removeCallbacks(runnable);
            runnable = null;
        }
    }
}
