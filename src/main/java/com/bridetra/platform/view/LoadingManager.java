/*
 * Holds one reference to the most recently shown LoadingDialog. The dialog itself sets and clears
 * it through the package-private setCurrent.
 */
package com.bridetra.platform.view;

/**
 * Knows the loading dialog on screen, so screens ignore clicks while a request runs.
 */
public class LoadingManager {
	private static LoadingManager instance;
	private LoadingDialog current;

	public static LoadingManager getInstance() {
		if (instance == null) {
			instance = new LoadingManager();
		}
		return instance;
	}

	void setCurrent(LoadingDialog dialog) {
		current = dialog;
	}

	LoadingDialog getCurrent() {
		return current;
	}

	public boolean isShowing() {
		// Also asks the dialog, so a dialog that is still referenced but no longer showing counts
		// as not loading.
		return current != null && current.isShowing();
	}

	public boolean isLoading() {
		return isShowing();
	}

	public void dismiss() {
		if (isShowing()) {
			// The dialog's own dismiss also clears current.
			current.dismiss();
		}
	}
}
