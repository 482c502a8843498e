/*
 * Stand-in for the Google Mobile Ads AdView, which no registry here serves: a plain, empty view
 * that the layouts hold. No ad is fetched or shown.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Fetches nothing: there is no ad service behind this stand-in. */
    public void loadAd(AdRequest request) {
    }
}
