/*
 * Config for P_91ServiceImpl. mAppId must parse as an integer at setup, and the text fields are
 * the messages toasted during login.
 */
package android.paw.platform.p_91;

import android.paw.platform.PlatformConfig;

public class P91PlatformConfig extends PlatformConfig {
	public String mAppId;
	public String mAppKey;
	public String mTextLogining;
	public String mTextLoginSuccess;
	public String mTextLoginFialedInfo;
	public String mTextCancelLogin;
	public String mTextNetException;
}
