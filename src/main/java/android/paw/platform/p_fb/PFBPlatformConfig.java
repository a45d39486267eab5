/*
 * P_fbServiceImpl reads all four values: the key builds its IabHelper, the type and accessKey go
 * into the purchase flow, and the URL and accessKey go into the receipt post.
 */
package android.paw.platform.p_fb;

import android.paw.platform.PlatformConfig;

/**
 * Settings of the Facebook platform: the in-app billing key and item type, and the receipt check
 * URL with its access key.
 */
public class PFBPlatformConfig extends PlatformConfig {
	public String base64EncodedPublicKey;
	public String purchaseType;
	public String checkRecieptURL;
	public String accessKey;
}
