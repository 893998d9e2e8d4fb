/*
 * Tests helpers for checking installed packages, starting activities, reading streams to text and
 * building invite intents, all against the Robolectric application context. Package checks use an
 * entry installed in the shadow package manager. Activity starts are seen through the shadow
 * context's queue of started intents.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.milenix.two.App;

import java.io.ByteArrayInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NetworkUtilsTest {

    private final Application context = RuntimeEnvironment.getApplication();

    @Test
    public void packagesAreLookedUpWithTheirFirstInstallTime() {
        PackageInfo info = new PackageInfo();
        info.packageName = "other.app";
        info.firstInstallTime = 1234L;
        // Installing through the shadow makes the package visible to lookups by name.
        shadowOf(context.getPackageManager()).installPackage(info);
        assertTrue(NetworkUtils.isPackageInstalled(context, "other.app"));
        assertFalse(NetworkUtils.isPackageInstalled(context, "missing.app"));
        assertFalse(NetworkUtils.isPackageInstalled(context, ""));
        assertEquals(1234L, NetworkUtils.getFirstInstallTime(context, "other.app"));
        // A missing package gives 0 instead of throwing.
        assertEquals(0L, NetworkUtils.getFirstInstallTime(context, "missing.app"));
    }

    @Test
    public void startActivitySafelyStartsTheIntentAndSwallowsFailures() {
        // A null intent is ignored without throwing.
        NetworkUtils.startActivitySafely(context, null);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com"));
        // Without a new task the application context refuses to start it; the error is swallowed.
        NetworkUtils.startActivitySafely(context, intent);
        // The refused start left nothing in the queue.
        assertNull(shadowOf(context).getNextStartedActivity());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        NetworkUtils.startActivitySafely(context, intent);
        // Once FLAG_ACTIVITY_NEW_TASK is added, the same intent is started.
        assertEquals(intent, shadowOf(context).getNextStartedActivity());
    }

    @Test
    public void readStreamToStringReadsPastOneBuffer() {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 300; i++) {
            text.append("line ").append(i).append('\n');
        }
        // Comparing the whole text shows no chunk was lost or repeated where reads meet.
        assertEquals(text.toString(),
                NetworkUtils.readStreamToString(new ByteArrayInputStream(text.toString().getBytes())));
    }

    @Test
    public void inviteIntentCarriesUserPackagePartAndInviteCode() {
        try {
            // INVITE_CODE is static, so finally restores it and later tests are not affected.
            App.INVITE_CODE = "ABC";
            // User id "u42", then "milenix_two", then the code "ABC" form the data URI; an empty
            // code just drops the last part.
            assertEquals(Uri.parse("u42milenix_twoABC"),
                    NetworkUtils.buildInviteIntent(context, "u42", false).getData());
            App.INVITE_CODE = "";
            assertEquals(Uri.parse("u42milenix_two"),
                    NetworkUtils.buildInviteIntent(context, "u42", false).getData());
            // A null user id, or one equal to the package name, gives the bare package name
            // instead.
            assertEquals(Uri.parse("com.milenix.two"),
                    NetworkUtils.buildInviteIntent(context, null, false).getData());
            assertEquals(Uri.parse("com.milenix.two"),
                    NetworkUtils.buildInviteIntent(context, "com.milenix.two", false).getData());
        } finally {
            App.INVITE_CODE = "";
        }
    }
}
