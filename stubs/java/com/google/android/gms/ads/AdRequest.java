// Stand-in for Google Mobile Ads' AdRequest: an empty request, as no ad network exists here.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
