/*
 * Push settings with the API key that the Baidu push implementation needs.
 */
package android.paw.push.p_baidu;

import android.paw.push.PushConfig;

public class BaiduPushConfig extends PushConfig {
	public String mAPIKey;
}
