// Stand-in for a Tapjoy placement: a request answers on the main looper with content, or with
// the error a test set through Tapjoy.failNextRequest.
package com.tapjoy;

import android.os.Handler;
import android.os.Looper;

public class TJPlacement {
    private final String name;
    private final TJPlacementListener listener;
    private boolean contentReady = false;

    TJPlacement(String name, TJPlacementListener listener) {
        this.name = name;
        this.listener = listener;
    }

    public String getName() {
        return name;
    }

    public void requestContent() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                TJError error = Tapjoy.takeRequestError();
                if (error != null) {
                    listener.onRequestFailure(TJPlacement.this, error);
                    return;
                }
                contentReady = true;
                listener.onRequestSuccess(TJPlacement.this);
                listener.onContentReady(TJPlacement.this);
            }
        });
    }

    public void showContent() {
        if (!contentReady) return;
        Tapjoy.shown = this;
        listener.onContentShow(this);
    }
}
