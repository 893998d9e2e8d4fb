/*
 * Sends the same version, region, appkey and did query as the init request. It then passes a 200
 * response body, with the context, to a_2.meta and records the outcome in the static flag b_2.d.
 * Any throwable in that step sets the flag false, while a non-200 code, a null or empty body, or a
 * null or empty result leaves it as it was. handleResponse returns whether verification succeeded.
 */
package net.rentarex;

import android.content.Context;

import com.pgl.sys.ces.a_2;
import com.pgl.sys.ces.b_2;

import http.BaseRequest;
import http.HostConfig;
import util.RegionUtil;

public class VerifyRequest extends BaseRequest {

    private Context context = null;

    public VerifyRequest(Context context, String url) {
        super(context, url);
        this.context = context;
        this.query = HostConfig.getCommonParams() + "" + buildUrlParams();
    }

    public String buildUrlParams() {
        String appv = "";
        try {
            appv = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        String params = "" + appv;
        String region = RegionUtil.getRegion(this.context);
        String params2 = (params + "&region=") + region;
        String appkey = b_2.b();
        String params3 = (params2 + "&appkey=") + appkey;
        String did = b_2.c();
        return (params3 + "&did=") + did;
    }

    @Override
    public boolean handleResponse(int code, byte[] body) {
        // Starts false, so every path that misses the success branch reports failure.
        boolean verified = false;
        String decoded = "";
        if (code == 200 && body != null) {
            try {
                if (body.length > 0) {
                    // The cast expects a String; any other type throws ClassCastException, which
                    // the catch turns into b_2.d = false.
                    decoded = (String) a_2.meta(200, this.context, body);
                    if (decoded != null && decoded.length() > 0) {
                        if (decoded.equalsIgnoreCase("")) {
                            b_2.d = true;
                            verified = true;
                        } else {
                            b_2.d = false;
                        }
                    }
                }
            } catch (Throwable t) {
                b_2.d = false;
            }
        }
        return verified;
    }
}
