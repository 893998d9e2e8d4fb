/*
 * Callback handed to ReportSdkProvider so the SDK can ask the app for current WifiInfo.
 */
package sdk.bridge;

import android.net.wifi.WifiInfo;

public interface WifiInfoProvider
{
    public WifiInfo getWifiInfo();
}
