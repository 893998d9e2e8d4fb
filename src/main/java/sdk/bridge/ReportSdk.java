/*
 * Contract for the reporting object that ReportSdkProvider hands out: report, attach custom data
 * or parameters, and pull string values.
 */
package sdk.bridge;

import java.util.HashMap;

public interface ReportSdk {

    void reportNow(String str);

    void setCustomInfo(HashMap<String, Object> customData);

    void setParams(String param1, String param2);

    String pullVer(String str);

    String pullSg();
}
