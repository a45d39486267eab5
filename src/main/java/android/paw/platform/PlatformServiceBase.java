/*
 * Contract for platform services: purchase, login, logout and destroy must be implemented. The
 * other hooks default to doing nothing, and platformMusicEnable defaults to true.
 */
package android.paw.platform;

public abstract class PlatformServiceBase {

	public abstract void platformInAppPurchase(String orderInfo);

	public abstract void platformLogin();

	public abstract void platformLogout();

	public abstract void platformDestroy();

	public void setPlatformParas(String[] params) {
		;
	}

	public boolean platformMusicEnable() {
		return true;
	}

	public void viewMoreGame() {
	}

	public void 					askForExit() {return;}
	
	public void share(String[] shareParas){}
}
