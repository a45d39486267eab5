/*
 * Login result passed to loginPlatformFinish. The P_91 implementation stores its session id in
 * mPlatformName.
 */
package android.paw.platform;

public class PlatformDataStruct {
	public String mPlatformName;
}
