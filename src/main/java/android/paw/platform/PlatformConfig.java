/*
 * Settings handed to a platform service. platformMainClass names the implementation class that
 * PlatformService loads.
 */
package android.paw.platform;

public class PlatformConfig {
	public int mServerId;
	public boolean mIsDebug;
	public String platformMainClass;
	static public final int ERRORCODE_CANCEL = 1;
	static public final int ERRORCODE_ERROR =2;
}
