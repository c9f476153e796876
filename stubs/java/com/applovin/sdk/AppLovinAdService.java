// Stand-in for AppLovin's ad service (an ad service, not rebuilt): no network. loadNextAd answers on
// the main looper: with no fill (the default) failedToReceiveAd(204), with fill (only a test sets
// it) adReceived.
package com.applovin.sdk;

import android.os.Handler;
import android.os.Looper;

public class AppLovinAdService {
    /** Set only by a test: whether loadNextAd receives an ad. */
    public static boolean fill = false;

    public void loadNextAd(AppLovinAdSize adSize, final AppLovinAdLoadListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (fill) {
                    listener.adReceived(new AppLovinAd());
                } else {
                    listener.failedToReceiveAd(204);
                }
            }
        });
    }
}
