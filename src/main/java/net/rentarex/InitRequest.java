/*
 * Builds an init call's query from the shared common parameters plus the app version name, region,
 * and the values of b_2.b() and b_2.c(), sent as appkey and did. On a 200 response with a
 * non-empty body it sets the static flag b_2.c to whether the body is exactly 37 bytes long. Any
 * throwable sets it false, a non-200 or empty response leaves it unchanged, and handleResponse
 * always reports the response as handled.
 */
package net.rentarex;

import android.content.Context;

import com.pgl.sys.ces.b_2;

import http.BaseRequest;
import http.HostConfig;
import util.RegionUtil;

public class InitRequest extends BaseRequest {

    private Context context = null;

    public InitRequest(Context context, String url) {
        super(context, url);
        this.context = context;
        // The query is fixed at construction, so it reflects the values at the moment the request
        // is built.
        this.query = HostConfig.getCommonParams() + "" + buildUrlParams();
    }

    public String buildUrlParams() {
        String appv = "";
        try {
            // On failure the version part stays empty rather than aborting the request.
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
        try {
            if (code == 200 && body != null && body.length > 0) {
                if (body != null && body.length > 0) {
                    if (body.length == 37) {
                        b_2.c = true;
                    } else {
                        b_2.c = false;
                    }
                }
            }
        } catch (Throwable t) {
            b_2.c = false;
        }
        return true;
    }

}
