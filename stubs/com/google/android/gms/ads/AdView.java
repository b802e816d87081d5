// Stand-in for the ad service's banner view (not the real ad SDK): it serves no ad, so the
// listener's onAdLoaded never runs and the view stays hidden.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    private AdListener mAdListener;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener adListener) {
        mAdListener = adListener;
    }

    /** No ad server is reached, so no ad loads and mAdListener is never told of one. */
    public void loadAd(AdRequest adRequest) {
    }
}
