/*
 * Checks three things: that AdjustPrefs' typed preferences round-trip and handle a null context,
 * that its JSON helpers deal with non-finite doubles, and that AdjustContext strips dashes and
 * holds its parameters. Robolectric supplies a real application context to back the preferences.
 */
package adjust;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AdjustPrefsTest {

    @Test
    public void valuesAreStoredPerTypeAndNullContextGivesTheDefault() {
        Context context = RuntimeEnvironment.getApplication();
        AdjustPrefs.putInt(context, "i", 7);
        AdjustPrefs.putFloat(context, "f", 1.5f);
        // 2^40 lies outside the int range, so this shows longs are kept at full width.
        AdjustPrefs.putLong(context, "l", 1L << 40);
        AdjustPrefs.putString(context, "s", "net");
        AdjustPrefs.putBoolean(context, "b", true);
        assertEquals(7, AdjustPrefs.getInt(context, "i", 0));
        assertEquals(1.5f, AdjustPrefs.getFloat(context, "f", 0f), 0f);
        assertEquals(1L << 40, AdjustPrefs.getLong(context, "l", 0));
        assertEquals("net", AdjustPrefs.getString(context, "s", null));
        assertTrue(AdjustPrefs.getBoolean(context, "b", false));
        assertEquals("none", AdjustPrefs.getString(context, "missing", "none"));

        // A null context writes nothing, so the stored 7 survives; reads with null return the
        // given default, even a null Boolean.
        AdjustPrefs.putInt(null, "i", 9);
        assertEquals(7, AdjustPrefs.getInt(context, "i", 0));
        assertEquals(3, AdjustPrefs.getInt(null, "i", 3));
        assertEquals(null, AdjustPrefs.getBoolean(null, "b", null));
    }

    @Test
    public void jsonHelpersSkipNaN() throws Exception {
        JSONObject json = new JSONObject();
        // NaN and positive infinity are both left out, whether written through putJsonDouble or
        // putJson, while a finite 2.5 is kept.
        AdjustPrefs.putJsonDouble(json, "nan", Double.NaN);
        AdjustPrefs.putJson(json, "inf", Double.POSITIVE_INFINITY);
        AdjustPrefs.putJsonDouble(json, "d", 2.5);
        AdjustPrefs.putJsonString(json, "s", "x");
        assertFalse(json.has("nan"));
        assertFalse(json.has("inf"));
        assertEquals(2.5, json.getDouble("d"), 0);
        assertEquals("x", json.getString("s"));
    }

    @Test
    public void contextStripsDashesAndKeepsParamsByReference() {
        assertEquals("abcd", AdjustContext.stripDashes("ab-c-d"));
        Map<String, String> params = new HashMap<>();
        // The null call does not replace the stored map, and a later put into the caller's map
        // shows through getParams, so the map is held by reference.
        AdjustContext.setParams(params);
        AdjustContext.setParams(null);
        params.put("k", "v");
        assertSame(params, AdjustContext.getParams());
        assertEquals("v", AdjustContext.getParams().get("k"));
    }
}
