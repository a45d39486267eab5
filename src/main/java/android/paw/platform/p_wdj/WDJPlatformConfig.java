/*
 * Extends the shared platform config with the Wandoujia app key, secret and app name.
 */
package android.paw.platform.p_wdj;

import android.paw.platform.PlatformConfig;

public class WDJPlatformConfig extends PlatformConfig
{
	/**
	 * 豌豆荚平台需要额外输入的参数，包括appkey和secretkey
	 */
	public String mAppKeyId;
	public String mSecretkey;

	public String mAppName;
}
