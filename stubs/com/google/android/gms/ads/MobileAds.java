// Stand-in for the Mobile Ads SDK's entry point: there is no ad network to set up.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class MobileAds {

    public static final String TAG = "Ads";

    /**
     * Only logs here; the SDK's initialize starts the ad service.
     */
    public static void initialize(Context context, String applicationId) {
        Log.i(TAG, "initialize " + applicationId);
    }

    /** Logs the request and answers, on the main thread, that no ad was filled. */
    static void request(String what, final AdListener listener) {
        Log.i(TAG, "request " + what);
        if (listener == null) return;
        new android.os.Handler(android.os.Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
            }
        });
    }
}
