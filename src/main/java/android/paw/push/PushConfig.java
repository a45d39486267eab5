/*
 * Base settings: the debug switch for logging and the class name PushService loads by reflection.
 */
package android.paw.push;

/**
 * Settings shared by every push service. pushMainClass names the implementation that PushService
 * loads.
 */
public class PushConfig {
	public boolean mIsDebug;
	public String pushMainClass;
}
