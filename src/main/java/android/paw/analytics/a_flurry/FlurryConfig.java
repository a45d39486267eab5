/*
 * Adds the Flurry API key to the shared analytics config; startAnlytics passes it to the agent
 * when a session opens.
 */
package android.paw.analytics.a_flurry;

import android.paw.analytics.AnlyticsConfig;

/**
 * @brief Flurry数据统计工具参数配置类
 *
 */
public class FlurryConfig extends AnlyticsConfig {
	
	public String flurryAPIKey;

}
