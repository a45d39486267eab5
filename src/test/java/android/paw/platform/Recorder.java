/*
 * Keeps the last login name, failure and purchase that a platform reports, each as a string, and
 * counts logouts; the fields are volatile so a test thread sees values written on SDK threads.
 */
package android.paw.platform;

/**
 * Test callback: keeps what a platform reports, as initSystem's callback would pass it on.
 */
public class Recorder implements PlatformServiceImplCallback {
	public volatile String login;
	public volatile String failure;
	public volatile String purchase;
	public volatile int logouts;

	@Override
	public void purchaseFinish(int resultCode, String itemType, String itemId) {
		// Stored as "code,type,id", for example "0,gold,60".
		purchase = resultCode + "," + itemType + "," + itemId;
	}

	@Override
	public void loginPlatformFinish(PlatformDataStruct dataStruct) {
		login = dataStruct.mPlatformName;
	}

	@Override
	public void loginPlatformFailed(int loginFailedCode, String errorDesc) {
		failure = loginFailedCode + "," + errorDesc;
	}

	@Override
	public void logoutPlatformFinish() {
		logouts++;
	}

	@Override
	public void closeApp() {
	}
}
