/*
 * Stand-in for the Google Mobile Ads AdRequest, which no registry here serves: an empty request
 * that AdView.loadAd takes.
 */
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
