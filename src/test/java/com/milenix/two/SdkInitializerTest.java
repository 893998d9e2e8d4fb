/*
 * Checks that SdkInitializer, once a referrer is set, saves the install referrer and passes it to
 * ConnectivityHelper's callback exactly once. It reconnects after one forced disconnect to do so.
 */
package com.milenix.two;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.android.installreferrer.api.InstallReferrerClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.state.ConnectivityHelper;
import billing.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class SdkInitializerTest {

    @Test
    public void referrerIsSavedAndHandedOnOnceAfterADisconnect() {
        Application app = RuntimeEnvironment.getApplication();
        final List<String> received = new ArrayList<>();
        ConnectivityHelper.callback = new ConnectivityHelper.ReferrerCallback() {
            @Override
            public void onReferrer(String referrer) {
                received.add(referrer);
            }
        };

        SdkInitializer.getInstance().init(app);
        // Idling runs any work that init queued on the main looper before the list is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("no referrer yet", received.isEmpty());

        String referrer = "utm_source=partner&utm_campaign=spring";
        InstallReferrerClient.setReferrer(referrer, 1700000000L, 1700000060L);
        // One forced disconnect means one extra connection, so the count becomes the count before
        // init plus two, as asserted below.
        InstallReferrerClient.disconnectNext(1);
        int connections = InstallReferrerClient.connections;
        SdkInitializer.getInstance().init(app);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("a disconnect retries", connections + 2, InstallReferrerClient.connections);
        assertEquals(Collections.singletonList(referrer), received);
        // A null callback after the single delivery shows that it was handed the referrer once and
        // then released.
        assertNull(ConnectivityHelper.callback);
        assertEquals(referrer, AppUtils.getString(app, "", ""));
    }
}
