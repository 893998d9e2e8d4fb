package ads.offerwall;

import android.app.Activity;
import android.util.Log;

import com.milenix.two.App;
import com.milenix.two.AppConfig;
import com.tapjoy.TJActionRequest;
import com.tapjoy.TJConnectListener;
import com.tapjoy.TJError;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.Tapjoy;

import java.util.Hashtable;

import adcore.OfferwallBase;
import strings.StringDecoder;

public class TapjoyOffer extends OfferwallBase {
    public TapjoyOffer(Activity _activity) {
        super(_activity);
    }

    @Override
    public void initialize() {
        try {
            Hashtable<String, String> hashMapOf = new Hashtable<>();
            hashMapOf.put(StringDecoder.decode(new byte[]{}, ""), App.UID);

            Tapjoy.connect(activity, AppConfig.adUnitId, hashMapOf, new TJConnectListener() {
                @Override
                public void onConnectSuccess() {
                    Log.d(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""));
                }

                @Override
                public void onConnectFailure() {
                    Log.d(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void show() {
        Log.d(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, "") + Tapjoy.isConnected());
        Log.d(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, "") + Tapjoy.isConnected());
        Tapjoy.setUserID(App.UID);
        if (Tapjoy.isConnected()) {
            showLoading();
            TJPlacement tJPlacement = Tapjoy.getPlacement(StringDecoder.decode(new byte[]{}, ""), new TJPlacementListener() {
                @Override
                public void onRequestSuccess(TJPlacement tJPlacement) {
                    hideLoading();
                    tJPlacement.showContent();
                }

                @Override
                public void onRequestFailure(TJPlacement tJPlacement, TJError tJError) {
                    Log.d(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, "") + tJError.message);
                    hideLoading();
                }

                @Override
                public void onClick(TJPlacement tJPlacement) {
                }

                @Override
                public void onContentReady(TJPlacement tJPlacement) {
                    Log.d(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""));
                }

                @Override
                public void onContentShow(TJPlacement tJPlacement) {
                    Log.d(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, "") + tJPlacement.getName());
                }

                @Override
                public void onContentDismiss(TJPlacement tJPlacement) {
                    Log.d(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""));
                }

                @Override
                public void onPurchaseRequest(TJPlacement tJPlacement, TJActionRequest tJActionRequest, String str) {
                    Log.d(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""));
                }

                @Override
                public void onRewardRequest(TJPlacement tJPlacement, TJActionRequest tJActionRequest, String str, int i) {
                    Log.d(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""));
                }
            });
            tJPlacement.requestContent();
        }
    }
}
