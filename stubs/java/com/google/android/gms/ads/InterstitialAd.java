// Stand-in for Google Mobile Ads' InterstitialAd (an ad service, not rebuilt): no network. loadAd
// answers on the main looper: with no fill (the default) onAdFailedToLoad(ERROR_CODE_NO_FILL), with
// fill (only a test sets it) onAdLoaded; show() then calls onAdOpened and onAdClosed.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    /** Set only by a test: whether loadAd receives an ad. */
    public static boolean fill = false;
    /** The request of the latest loadAd, for tests. */
    public static AdRequest lastRequest;

    private AdListener adListener = new AdListener() {
    };
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        lastRequest = request;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loaded = fill;
                if (loaded) {
                    adListener.onAdLoaded();
                } else {
                    adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    public void show() {
        if (loaded) {
            loaded = false;
            adListener.onAdOpened();
            adListener.onAdClosed();
        }
    }
}
