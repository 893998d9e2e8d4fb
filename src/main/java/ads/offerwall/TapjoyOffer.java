/*
 * Connects to Tapjoy and shows one content placement as an offerwall. initialize passes the app
 * UID in the connect flags and only logs the connect outcome. Any exception there is printed and
 * swallowed, so a failed setup leaves Tapjoy unconnected rather than crashing. show sets the user
 * id again and, only if Tapjoy reports a connection, raises the base loading indicator, builds a
 * placement with a listener and requests its content. The listener hides the indicator on request
 * success or failure and shows the content once the request succeeds; its other callbacks only log
 * or do nothing.
 */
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
    public TapjoyOffer(Activity activity) {
        super(activity);
    }

    @Override
    public void initialize() {
        try {
            // Hashtable rejects null keys and values, so a null App.UID makes put throw and the
            // catch below skips the connect call entirely.
            Hashtable<String, String> connectFlags = new Hashtable<>();
            connectFlags.put(StringDecoder.decode(new byte[]{}, ""), App.UID);

            // The connection completes asynchronously; show checks isConnected, so calling it
            // before the success callback arrives does nothing.
            Tapjoy.connect(activity, AppConfig.adUnitId, connectFlags, new TJConnectListener() {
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
        // When not connected, no indicator is shown and no request is made.
        if (Tapjoy.isConnected()) {
            showLoading();
            TJPlacement placement = Tapjoy.getPlacement(StringDecoder.decode(new byte[]{}, ""), new TJPlacementListener() {
                @Override
                public void onRequestSuccess(TJPlacement placement) {
                    hideLoading();
                    // Content is shown from the request-success callback; onContentReady below
                    // only logs.
                    placement.showContent();
                }

                @Override
                public void onRequestFailure(TJPlacement placement, TJError error) {
                    Log.d(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, "") + error.message);
                    hideLoading();
                }

                @Override
                public void onClick(TJPlacement placement) {
                }

                @Override
                public void onContentReady(TJPlacement placement) {
                    Log.d(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""));
                }

                @Override
                public void onContentShow(TJPlacement placement) {
                    Log.d(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, "") + placement.getName());
                }

                @Override
                public void onContentDismiss(TJPlacement placement) {
                    Log.d(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""));
                }

                @Override
                public void onPurchaseRequest(TJPlacement placement, TJActionRequest request, String productId) {
                    Log.d(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""));
                }

                @Override
                public void onRewardRequest(TJPlacement placement, TJActionRequest request, String itemId, int quantity) {
                    Log.d(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""));
                }
            });
            // The listener is already attached through getPlacement before this request starts,
            // and each call to show creates and requests a fresh placement.
            placement.requestContent();
        }
    }
}
