/*
 * A process-wide singleton that fronts the AppsFlyerLib ad calls for rewarded video, interstitial
 * and banner formats. init hands the activity and container to the library, then installs one
 * forwarding AdListener per format. Each forwarder records show and click events through
 * MobclickAgent, then relays every callback to the app-level listener most recently set through
 * the matching setter, and skips the relay while that field is null. The has, show and hide
 * methods pass straight to the library. The forwarders read the listener fields when a callback
 * fires, so a listener can be set before or after init.
 */
package app.ads;

import android.app.Activity;
import android.view.ViewGroup;

import com.appsflyer.independent.AppsFlyerLib;
import app.ads2.AdListener;
import com.milenix.two.App;
import com.umeng.analytics.MobclickAgent;

import strings.StringDecoder;

public class AdManager {

    private static final String TAG = StringDecoder.decode(new byte[]{}, "");
    /**
     * Created eagerly when the class loads; the private constructor below means this is the only
     * instance.
     */
    private final static AdManager instance = new AdManager();
    /**
     * Each of these three fields is read on every callback rather than captured at registration,
     * so replacing one later redirects all later events of that format; while a field is null its
     * events are only tracked, never relayed.
     */
    private AdListener bannerAdListener = null;
    private AdListener interstitialAdListener = null;
    private AdListener videoAdListener = null;

    public static AdManager getInstance() {
        return instance;
    }

    private AdManager() {
    }

    /**
     * The library is initialised with the activity and container first, and only then are the
     * three forwarding listeners installed on it.
     */
    public void init(Activity context, ViewGroup viewGroup) {
        AppsFlyerLib.getInstance().init(context, viewGroup);
        registerVideoListener(context);
        registerInterstitialListener(context);
        registerBannerListener(context, viewGroup);
    }

    /**
     * Returns the library's answer for the named placement unchanged.
     */
    public boolean hasRewardedVideo(String name) {
        return AppsFlyerLib.getInstance().hasRewardedVideo(name);
    }

    public void showRewardedVideo(String name) {
        AppsFlyerLib.getInstance().showRewardedVideo(name);
    }

    public boolean hasInterstitialAd(String name) {
        return AppsFlyerLib.getInstance().hasInterstitialAd(name);
    }

    public void showInterstitialAd(String name) {
        AppsFlyerLib.getInstance().showInterstitialAd(name);
    }

    /**
     * The position code goes to the library unchanged; MonetizationManager always passes 1.
     */
    public void showBannerAd(int position) {
        AppsFlyerLib.getInstance().showBannerAd(position);
    }

    public void hideBannerAd() {
        AppsFlyerLib.getInstance().hideBannerAd();
    }

    /**
     * These setters only store the reference. Passing null stops relaying for that format without
     * removing the forwarder installed by init.
     */
    public void setBannerAdListener(AdListener listener) {
        bannerAdListener = listener;
    }

    public void setInterstitialAdListener(AdListener listener) {
        this.interstitialAdListener = listener;
    }

    public void setVideoAdListener(AdListener listener) {
        this.videoAdListener = listener;
    }

    /**
     * The anonymous listener is an inner class, so it reads videoAdListener from this singleton
     * each time a callback fires.
     */
    private void registerVideoListener(Activity activity) {
        AppsFlyerLib.getInstance().setVideoAdListener(new AdListener() {
            @Override
            public void onAdLoaded(String placementId) {
                if (videoAdListener != null) {
                    videoAdListener.onAdLoaded(placementId);
                }
            }

            @Override
            public void onAdLoadFailed(String placementId) {
                if (videoAdListener != null) {
                    videoAdListener.onAdLoadFailed(placementId);
                }
            }

            @Override
            public void onAdShow(String placementId) {
                // Tracking runs before the null check, so a show is recorded even when no app
                // listener has been set.
                trackEvent(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""));
                if (videoAdListener != null) {
                    videoAdListener.onAdShow(placementId);
                }
            }

            @Override
            public void onAdClicked(String placementId) {
                // Clicks are tracked the same way as shows; load, failure, reward and close
                // callbacks are relayed without tracking.
                trackEvent(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""));
                if (videoAdListener != null) {
                    videoAdListener.onAdClicked(placementId);
                }
            }

            @Override
            public void onAdRewarded(String placementId) {
                // Reward callbacks are only forwarded; MonetizationManager's listener is what acts
                // on them.
                if (videoAdListener != null) {
                    videoAdListener.onAdRewarded(placementId);
                }
            }

            @Override
            public void onAdClosed(String placementId) {
                if (videoAdListener != null) {
                    videoAdListener.onAdClosed(placementId);
                }
            }
        });
    }

    private void registerInterstitialListener(Activity activity) {
        // Mirrors the video forwarder, reading interstitialAdListener instead.
        AppsFlyerLib.getInstance().setInterstitialAdListener(new AdListener() {
            @Override
            public void onAdLoaded(String placementId) {
                if (interstitialAdListener != null) {
                    interstitialAdListener.onAdLoaded(placementId);
                }
            }

            @Override
            public void onAdLoadFailed(String placementId) {
                if (interstitialAdListener != null) {
                    interstitialAdListener.onAdLoadFailed(placementId);
                }
            }

            @Override
            public void onAdShow(String placementId) {
                // Show and click are the only interstitial callbacks that are tracked.
                trackEvent(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""));
                if (interstitialAdListener != null) {
                    interstitialAdListener.onAdShow(placementId);
                }
            }

            @Override
            public void onAdClicked(String placementId) {
                trackEvent(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""));
                if (interstitialAdListener != null) {
                    interstitialAdListener.onAdClicked(placementId);
                }
            }

            @Override
            public void onAdRewarded(String placementId) {
                if (interstitialAdListener != null) {
                    interstitialAdListener.onAdRewarded(placementId);
                }
            }

            @Override
            public void onAdClosed(String placementId) {
                if (interstitialAdListener != null) {
                    interstitialAdListener.onAdClosed(placementId);
                }
            }
        });
    }

    private void registerBannerListener(Activity activity, ViewGroup viewGroup) {
        // Mirrors the other two forwarders for banners; the activity and container arguments are
        // not read inside it.
        AppsFlyerLib.getInstance().setBannerAdListener(new AdListener() {
            @Override
            public void onAdLoaded(String placementId) {
                if (bannerAdListener != null) {
                    bannerAdListener.onAdLoaded(placementId);
                }
            }

            @Override
            public void onAdLoadFailed(String placementId) {
                if (bannerAdListener != null) {
                    bannerAdListener.onAdLoadFailed(placementId);
                }
            }

            @Override
            public void onAdShow(String placementId) {
                // Banner shows are tracked before relaying, as in the other formats.
                trackEvent(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""));
                if (bannerAdListener != null) {
                    bannerAdListener.onAdShow(placementId);
                }
            }

            @Override
            public void onAdClicked(String placementId) {
                trackEvent(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""));
                if (bannerAdListener != null) {
                    bannerAdListener.onAdClicked(placementId);
                }
            }

            @Override
            public void onAdRewarded(String placementId) {
                if (bannerAdListener != null) {
                    bannerAdListener.onAdRewarded(placementId);
                }
            }

            @Override
            public void onAdClosed(String placementId) {
                if (bannerAdListener != null) {
                    bannerAdListener.onAdClosed(placementId);
                }
            }
        });
    }

    /**
     * Builds one event id from category, a separator and event, and sends label as the value. It
     * reads the App.instance static each time it is called.
     */
    private void trackEvent(String category, String event, String label) {
        MobclickAgent.onEvent(App.instance, category+ StringDecoder.decode(new byte[]{}, "")+event, label);
    }

}
