/*
 * Tests static helpers: preferences stored per value type, display and text conversions, a
 * percentage roll, and a name for the active network. Each test uses the Robolectric application
 * context. The network test swaps the active network in the shadow connectivity manager.
 */
package billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {

    @Test
    public void prefsAreStoredPerType() {
        Context context = RuntimeEnvironment.getApplication();
        // Each value is read back with the matching getter and a default unlike the stored value,
        // so a miss would fail.
        AppUtils.putInt(context, "i", 4);
        AppUtils.putLong(context, "l", 99L);
        AppUtils.putString(context, "s", "v");
        AppUtils.putBoolean(context, "b", true);
        AppUtils.putFloat(context, "f", 0.25f);
        assertEquals(4, AppUtils.getInt(context, "i", 0));
        assertEquals(99L, AppUtils.getLong(context, "l", 0));
        assertEquals("v", AppUtils.getString(context, "s", ""));
        assertTrue(AppUtils.getBoolean(context, "b", false));
        // A delta of 0 works because 0.25 is exact in binary floating point.
        assertEquals(0.25f, AppUtils.getFloat(context, "f", 0f), 0f);
        // A null context returns the default instead of throwing.
        assertEquals("d", AppUtils.getString(null, "s", "d"));
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void textAndDisplayHelpers() {
        Context context = RuntimeEnvironment.getApplication();
        // The xhdpi qualifier sets density 2, so 10 dp gives 20 px.
        assertEquals(20, AppUtils.dpToPx(context, 10));
        // Surrounding spaces are trimmed and the non-ASCII é is dropped, leaving "caf"; null gives
        // "".
        assertEquals("caf", AppUtils.stripNonAscii(" caf\u00e9 "));
        assertEquals("", AppUtils.stripNonAscii(null));
        // Form encoding: the space becomes "+" and "&" becomes "%26".
        assertEquals("a+b%26c", AppUtils.urlEncode("a b&c"));
        assertEquals("", AppUtils.urlEncode(""));
    }

    @Test
    public void rollPercentBounds() {
        // 100 always passes; 0 and negative percentages never do.
        assertTrue(AppUtils.rollPercent(100));
        assertFalse(AppUtils.rollPercent(0));
        assertFalse(AppUtils.rollPercent(-5));
    }

    @Test
    public void networkTypeNamesWifiMobileOperatorOrUnknown() {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setActiveNetworkInfo(wifi);
        assertEquals("wifi", AppUtils.getNetworkType(context));

        NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
        // A mobile network is named by its extra info with non-ASCII removed, so "Carrier®" gives
        // "Carrier".
        shadowOf(mobile).setExtraInfo("Carrier\u00ae");
        shadowOf(cm).setActiveNetworkInfo(mobile);
        assertEquals("Carrier", AppUtils.getNetworkType(context));

        // Without extra info, or with no active network, the name is "unknown"; a null context
        // gives "".
        shadowOf(mobile).setExtraInfo(null);
        assertEquals("unknown", AppUtils.getNetworkType(context));
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals("unknown", AppUtils.getNetworkType(context));
        assertEquals("", AppUtils.getNetworkType(null));
    }
}
