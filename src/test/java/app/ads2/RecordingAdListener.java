/*
 * Lets ad manager tests assert the exact order of callbacks by comparing one list of strings,
 * where an empty id gives entries such as loaded:.
 */
package app.ads2;

import java.util.ArrayList;
import java.util.List;

/** Records each ad event as "event:id", in order. */
class RecordingAdListener implements AdListener {
    /**
     * Never cleared here; each test builds its own listener.
     */
    final List<String> events = new ArrayList<>();

    @Override
    public void onAdLoaded(String adId) {
        events.add("loaded:" + adId);
    }

    @Override
    public void onAdLoadFailed(String adId) {
        events.add("failed:" + adId);
    }

    @Override
    public void onAdShow(String adId) {
        events.add("show:" + adId);
    }

    @Override
    public void onAdClicked(String adId) {
        events.add("clicked:" + adId);
    }

    @Override
    public void onAdClosed(String adId) {
        events.add("closed:" + adId);
    }

    @Override
    public void onAdRewarded(String adId) {
        events.add("rewarded:" + adId);
    }
}
