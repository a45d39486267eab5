/*
 * Holds the app id, the app key and the orientation flag that P_bridetraServiceImpl reads when it
 * sets up its SDK.
 */
package android.paw.platform.p_bridetra;

import android.paw.platform.PlatformConfig;

public class PBridetraPlatformConfig extends PlatformConfig{
	public String appKey;
	public String appId;
	
	public final static int orientation_portarit=0;
	public final static int orientation_landscape=1;
	
	public int mOrientation;
}
