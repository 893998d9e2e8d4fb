/*
 * Declares the callbacks for an ad placement's lifecycle, from loading through showing, clicks,
 * rewards and closing.
 */
package app.ads;

public interface AdEventListener {

    void onAdLoaded(String placement);

    void onAdLoadFailed(String placement);

    void onAdShow(String placement);

    void onAdClicked(String placement);

    void onAdRewarded(String placement);

    void onAdClosed(String placement);

}
