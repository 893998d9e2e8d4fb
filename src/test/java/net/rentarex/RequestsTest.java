/*
 * Checks that InitRequest and VerifyRequest build the same query. It is made from the common
 * parameters, the region, the app key passed to b_2.a and the ANDROID_ID. It also checks their
 * handleResponse results and the static fields of b_2 for several status codes and body lengths.
 */
package net.rentarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.provider.Settings;

import com.pgl.sys.ces.b_2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RequestsTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // The query's did parameter carries this ANDROID_ID value.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "dev-1");
        b_2.a(context, "key-1", 0, null);
    }

    @Test
    public void queryCarriesCommonParamsVersionRegionAppKeyAndDeviceId() {
        String expected = "os=android&osv=35&appv=1.0&region=US&appkey=key-1&did=dev-1";
        assertEquals(expected, new InitRequest(context, "http://localhost/init").query);
        assertEquals(expected, new VerifyRequest(context, "http://localhost/verify").query);
    }

    @Test
    public void initResponseOf37BytesSetsTheFlag() {
        InitRequest request = new InitRequest(context, "http://localhost/init");
        // A 200 with 37 bytes gives true and sets b_2.c. A 500 also gives true and leaves it set,
        // while a 200 with 36 bytes clears it.
        assertTrue(request.handleResponse(200, new byte[37]));
        assertTrue(b_2.c);
        assertTrue(request.handleResponse(500, new byte[5]));
        assertTrue(b_2.c);
        request.handleResponse(200, new byte[36]);
        assertFalse(b_2.c);
    }

    @Test
    public void verifyAnswersAsTheDecodedBodyReads() {
        VerifyRequest request = new VerifyRequest(context, "http://localhost/verify");
        b_2.d = true;
        // An empty body answers false and leaves b_2.d as it was.
        assertFalse(request.handleResponse(200, new byte[0]));
        assertTrue(b_2.d);
        // The code compares a non-empty decoded body with "", so no body verifies.
        assertFalse(request.handleResponse(200, "ok".getBytes()));
        assertFalse(b_2.d);
    }
}
