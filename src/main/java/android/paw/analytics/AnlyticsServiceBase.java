/*
 * Declares the four operations that each analytics delegate implements and AnlyticsService
 * forwards.
 */
package android.paw.analytics;

public abstract class AnlyticsServiceBase {
	public abstract void sendMessage(String msg);
	public abstract void setParameter(String prop, String value);
	public abstract void startAnlytics();
	public abstract void stopAnlytics();
}
