/*
 * Holds the debug switch and the delegate class name that AnlyticsService reads.
 */
package android.paw.analytics;

public class AnlyticsConfig {
	public boolean mIsDebug;
	public String mAnlyticsMainClass;
}
