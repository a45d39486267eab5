/*
 * Extends the shared platform config with the UC SDK ids, the screen orientation flag and the
 * float button position that P_UCServiceImpl reads.
 */
package android.paw.platform.p_uc;

import android.paw.platform.PlatformConfig;

public class PUCPlatformConfig extends PlatformConfig
{
	/**
	 * UC平台需要额外输入的参数
	 */
	public int mCPId;
	
	public int mGameId;
	
	/**
	 * 0代表垂直，1代表横屏
	 */
	public int mOrientation;
	public static final int orientation_portarit = 0;
	public static final int orientation_landscape = 1;
	
	public int mFloatx;
	
	public int mFloaty;
}
