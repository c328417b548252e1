/* Stand-in for the mobile ads SDK: why an ad did not load (there is no ad network here). */
package com.google.android.gms.ads;

public class LoadAdError {
}
