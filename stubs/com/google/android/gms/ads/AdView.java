// Stand-in for the Mobile Ads SDK's banner: an empty frame that no ad ever fills; there is no
// ad network, so every request is logged and ends unfilled.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    private AdListener adListener;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    /**
     * The request is ignored and no ad is fetched, unlike the SDK's AdView.
     */
    public void loadAd(AdRequest request) {
        MobileAds.request("banner", adListener);
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }
}
