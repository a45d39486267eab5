/*
 * Events that a platform implementation reports back to the game: purchase result, login success
 * or failure, logout, and a request to close the app.
 */
package android.paw.platform;

public interface PlatformServiceImplCallback {
	void purchaseFinish(int resultCode, String itemType, String itemId);

	void loginPlatformFinish(PlatformDataStruct dataStruct);

	void loginPlatformFailed(int loginFailedCode, String errorDesc);
	
	void logoutPlatformFinish();
	
	void closeApp();
}
