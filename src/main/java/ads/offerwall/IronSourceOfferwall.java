/*
 * Wires the IronSource offerwall into the shared offerwall base. initialize tags the session with
 * the app's UID, starts the SDK for the offerwall unit only, using the configured channel name as
 * the app key, and registers a listener. show opens the wall only when the SDK reports one
 * available, raising the base class's loading indicator first; the listener's open and close
 * callbacks lower it again. initialize must run before show, which relies on the started SDK and
 * on that listener to hide the indicator.
 */
package ads.offerwall;

import android.app.Activity;
import android.util.Log;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.OfferwallListener;
import com.milenix.two.App;
import com.milenix.two.AppConfig;

import adcore.OfferwallBase;
import strings.StringDecoder;

public class IronSourceOfferwall extends OfferwallBase {
    public IronSourceOfferwall(Activity activity) {
        super(activity);
    }

    @Override
    public void initialize() {
        Log.d(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, "") + App.UID);
        // Set before init so the SDK starts with this user already attached.
        IronSource.setUserId(App.UID);

        IronSource.init(activity, AppConfig.channelName, IronSource.AD_UNIT.OFFERWALL);

        IronSource.setOfferwallListener(new OfferwallListener() {
            @Override
            public void onOfferwallAvailable(boolean available) {
                Log.d(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, "") + available);
            }

            @Override
            public void onOfferwallOpened() {
                hideLoading();
            }

            @Override
            public void onOfferwallShowFailed(IronSourceError ironSourceError) {
                Log.d(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, "") + ironSourceError.getErrorMessage());
            }

            @Override
            public boolean onOfferwallAdCredited(int credits, int totalCredits, boolean totalCreditsFlag) {
                return false;
            }

            @Override
            public void onGetOfferwallCreditsFailed(IronSourceError ironSourceError) {

            }

            @Override
            public void onOfferwallClosed() {
                hideLoading();
            }
        });

    }
    @Override
    public void show() {
        // When no offerwall is ready nothing happens, and no loading indicator is left on screen.
        if (IronSource.isOfferwallAvailable()) {
            showLoading();
            IronSource.showOfferwall();
        }
    }
}
