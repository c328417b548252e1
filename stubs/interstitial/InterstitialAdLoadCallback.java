/* Stand-in for the mobile ads SDK: the answer to InterstitialAd.load. */
package interstitial;

import ads.LoadAdError;

public interface InterstitialAdLoadCallback {
    void onAdLoaded(InterstitialAd interstitialAd);

    void onAdFailedToLoad(LoadAdError loadAdError);
}
