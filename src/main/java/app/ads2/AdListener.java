/*
 * Ad lifecycle callbacks the ad managers fire, each passing an ad id string.
 */
package app.ads2;

public interface AdListener {
    void onAdLoaded(String adId);

    void onAdLoadFailed(String adId);

    void onAdShow(String adId);

    void onAdClicked(String adId);

    void onAdClosed(String adId);

    void onAdRewarded(String adId);

}
