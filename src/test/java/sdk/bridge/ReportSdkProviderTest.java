/*
 * Checks that ReportSdkProvider builds a ReportSdk on the first getInstance call and returns that
 * same instance later, even when the key and the other arguments differ.
 */
package sdk.bridge;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReportSdkProviderTest {

    @Test
    public void getInstanceBuildsOneReportSdkAndKeepsIt() {
        Context context = RuntimeEnvironment.getApplication();
        ReportSdk sdk = ReportSdkProvider.getInstance(context, "key-1", 0, null);
        assertNotNull(sdk);
        assertSame(sdk, ReportSdkProvider.getInstance(context, "key-2", 1, null));
    }
}
