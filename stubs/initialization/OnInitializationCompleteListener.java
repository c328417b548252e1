/* Stand-in for the mobile ads SDK: the answer to MobileAds.initialize. */
package initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus initializationStatus);
}
