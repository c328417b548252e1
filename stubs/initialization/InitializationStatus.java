/* Stand-in for the mobile ads SDK: the state MobileAds.initialize answers with (no ad network here). */
package initialization;

public class InitializationStatus {
}
