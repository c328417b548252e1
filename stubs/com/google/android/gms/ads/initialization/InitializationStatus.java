/* Stand-in for the mobile ads SDK: the state MobileAds.initialize answers with (no ad network here). */
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
