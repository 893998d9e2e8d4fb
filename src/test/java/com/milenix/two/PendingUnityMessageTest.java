/*
 * Checks the sharing helper on a Robolectric-built UnityPlayerActivity. shareText starts a chooser
 * for result under the share request code, and the ready flag stays false until 3500 ms of
 * main-looper time have run. findTargetIntent picks the resolved activity whose package matches
 * and gives null otherwise. shareText gives false when no matching app resolves or the activity is
 * null.
 */
package com.milenix.two;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PendingUnityMessageTest {

    private Activity launch() {
        // setup() takes the activity through create, start and resume, so it can start other
        // activities.
        return Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
    }

    @Test
    public void shareTextStartsChooserAndTurnsReadyAfterDelay() {
        Activity activity = launch();
        assertTrue(PendingUnityMessage.shareText(activity, null, "come play"));

        // Robolectric records activities started for result instead of launching them, and the
        // next one taken here is the chooser.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PendingUnityMessage.requestCodeShare, started.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, started.intent.getAction());
        assertEquals("Milenix Two", started.intent.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        assertFalse(PendingUnityMessage.isShareReady());
        // 3499 ms stays one millisecond short of the delay, and the next millisecond makes it
        // 3500, so the flag must flip exactly there.
        ShadowLooper.idleMainLooper(3499, TimeUnit.MILLISECONDS);
        assertFalse(PendingUnityMessage.isShareReady());
        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
        assertTrue(PendingUnityMessage.isShareReady());
    }

    @Test
    public void findTargetIntentPicksTheMatchingApp() {
        Activity activity = launch();
        // Robolectric's package manager answers a query equal to this intent with the two resolve
        // infos added below.
        Intent share = new Intent("");
        share.setType(PendingUnityMessage.textMimeType);
        for (String pkg : new String[]{"com.example.mail", "com.example.chat"}) {
            ResolveInfo info = new ResolveInfo();
            info.activityInfo = new ActivityInfo();
            info.activityInfo.packageName = pkg;
            info.activityInfo.name = pkg + ".ShareActivity";
            info.activityInfo.applicationInfo = new ApplicationInfo();
            info.activityInfo.applicationInfo.packageName = pkg;
            shadowOf(activity.getPackageManager()).addResolveInfoForIntent(share, info);
        }

        Intent target = PendingUnityMessage.findTargetIntent(activity, "com.example.chat");
        assertEquals("com.example.chat.ShareActivity", target.getComponent().getClassName());
        // A package with no registered share activity yields null, and shareText with that package
        // returns false.
        assertNull(PendingUnityMessage.findTargetIntent(activity, "com.example.absent"));
        assertFalse(PendingUnityMessage.shareText(activity, "com.example.absent", "x"));
        assertFalse(PendingUnityMessage.shareText(null, null, "x"));
    }
}
