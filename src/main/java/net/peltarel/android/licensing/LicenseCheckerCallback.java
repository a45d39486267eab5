package net.peltarel.android.licensing;

/**
 * Result of {@link LicenseChecker#checkAccess(LicenseCheckerCallback)}: exactly one of
 * its methods is called when the check ends.
 */
public interface LicenseCheckerCallback {

	/** Why the application may not be used. */
	public enum DontAllowReason {
		/** No market client is installed (or none could confirm a licence). */
		MISSING_MARKET_CLIENT,
		/** A market client manages this application, but the user holds no licence. */
		NO_LICENSE,
		/** The installed SMart client is too old and must be updated. */
		MUST_UPDATE_SMART_CLIENT
	}

	/** The user holds a valid licence. */
	void allow();

	/**
	 * The user may not use the application.
	 * @param helper helps the user acquire a licence or a client; null for
	 * 		{@link DontAllowReason#MUST_UPDATE_SMART_CLIENT}
	 */
	void dontAllow(DontAllowReason reason, AcquireLicenseHelper helper);
}
