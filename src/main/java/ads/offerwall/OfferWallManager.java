/*
 * Holds at most one IronSource and one Tapjoy offerwall, each created only when its config value
 * (channel name or ad unit id) is non-empty. It forwards initialize and the provider-specific show
 * calls to whichever exist, while the generic show and onPause do nothing.
 */
package ads.offerwall;

import android.app.Activity;
import android.text.TextUtils;

import com.milenix.two.AppConfig;

import adcore.OfferwallBase;

public class OfferWallManager extends OfferwallBase {

    private IronSourceOfferwall ironSource;
    private TapjoyOffer tapjoy;

    public OfferWallManager(Activity act) {
        super(act);
        if (!TextUtils.isEmpty(AppConfig.channelName))
            ironSource = new IronSourceOfferwall(act);
        if (!TextUtils.isEmpty(AppConfig.adUnitId))
            tapjoy = new TapjoyOffer(act);

    }

    @Override
    public void initialize() {
        // The null checks cover a provider the constructor skipped, making each call a no-op for
        // it.
        if (ironSource != null)
            ironSource.initialize();
        if (tapjoy != null)
            tapjoy.initialize();
    }

    @Override
    public void show() {
    }

    public void showIronSource() {
        if (ironSource != null)
            ironSource.show();
    }

    public void showTapjoy() {
        if (tapjoy != null)
            tapjoy.show();
    }

    public void onPause() {
    }

}
