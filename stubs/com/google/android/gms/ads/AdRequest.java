/* Stand-in for the mobile ads SDK: an ad request (no ad network here, so it holds nothing). */
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
