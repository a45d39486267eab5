/*
 * Checks LicenseValidator's refusals with DSA keys made once per class. signer signs every
 * licence, and other supplies a mismatched validator key or signature. Each licence is an XML body
 * wrapped in a license element. verify returns null on refusal, and the test tells which rule
 * refused it from the exact message in ShadowLog. Each case carries the fields it needs to pass
 * the rules it is not aimed at.
 */
package net.peltarel.android.licensing;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The validator's rules on licences the test signs with keys of its own. Each licence here
 * is refused; the logs tell which rule refused it.
 */
@RunWith(RobolectricTestRunner.class)
public class LicenseValidatorTest {

	private static final String PKG = "com.cyrenor.lucku.threekingdoms.uc";
	private static KeyPair signer, other;

	@BeforeClass
	public static void keys() throws Exception {
		// The two 1024-bit pairs are generated independently, so a signature made with one never
		// verifies under the other's public key.
		KeyPairGenerator generator = KeyPairGenerator.getInstance("DSA");
		generator.initialize(1024);
		signer = generator.generateKeyPair();
		other = generator.generateKeyPair();
	}

	private static byte[] sign(KeyPair key, byte[] data) throws Exception {
		Signature sig = Signature.getInstance("DSA");
		sig.initSign(key.getPrivate());
		sig.update(data);
		return sig.sign();
	}

	/** Verifies a licence signed by signer with a validator holding signer's public key. */
	private static SignedData verify(String inAppPurchaseId, String licenseBody) throws Exception {
		byte[] data = ("<license>" + licenseBody + "</license>").getBytes();
		// The validator expects android-1, this package, "1" and the given in-app purchase id.
		// verify then passes user-1, imei-1 and iccid-1, so a licence value ending in -2
		// mismatches exactly one of them.
		LicenseValidator validator = new LicenseValidator(signer.getPublic(), "android-1", PKG, "1",
				inAppPurchaseId, null);
		return validator.verify("user-1", "imei-1", "iccid-1", data, sign(signer, data), 1);
	}

	private static boolean logged(String msg) {
		// Looks for an exact message match, then clears the log so that the next check sees only
		// the next verify's output.
		boolean found = ShadowLog.getLogs().stream().anyMatch(l -> msg.equals(l.msg));
		ShadowLog.clear();
		return found;
	}

	@Test
	public void signatureMustBeMadeWithTheValidatorsKey() throws Exception {
		byte[] data = ("<license><appPackageId>" + PKG + "</appPackageId></license>").getBytes();
		LicenseValidator validator = new LicenseValidator(other.getPublic(), "android-1", PKG, "1", "item", null);
		// Three refusals are logged alike: the wrong key, data changed after it was signed, and an
		// empty signature.
		assertNull(validator.verify("user-1", null, null, data, sign(signer, data), 1));
		assertTrue(logged("verifySignature fail"));
		byte[] altered = ("<license><appPackageId>" + PKG + ".x</appPackageId></license>").getBytes();
		assertNull(validator.verify("user-1", null, null, altered, sign(other, data), 1));
		assertTrue(logged("verifySignature fail"));
		assertNull(validator.verify("user-1", null, null, data, new byte[0], 1));
		assertTrue(logged("verifySignature fail"));
	}

	@Test
	public void fieldsMustMatchThisAppAndDevice() throws Exception {
		assertNull(verify("item", "<appPackageId>other.app</appPackageId>"));
		assertTrue(logged("Package name doesn't match."));
		assertNull(verify("item", "<appPackageId>" + PKG + "</appPackageId><androidId>android-2</androidId>"));
		assertTrue(logged("AndroidId doesn't match."));
		assertNull(verify("item", "<appPackageId>" + PKG + "</appPackageId><licensedByUser>true</licensedByUser>"
				+ "<userId>user-2</userId>"));
		assertTrue(logged("User ID don't match."));
		assertNull(verify("item", "<appPackageId>" + PKG + "</appPackageId><licensedByIMEI>true</licensedByIMEI>"
				+ "<IMEI>imei-2</IMEI>"));
		assertTrue(logged("IMEI don't match."));
		// The IMSI element is compared with the third identifier passed to verify, iccid-1, and
		// this refusal is logged as an ICCID mismatch.
		assertNull(verify("item", "<appPackageId>" + PKG + "</appPackageId><licensedByIMSI>true</licensedByIMSI>"
				+ "<IMSI>iccid-2</IMSI>"));
		assertTrue(logged("ICCID don't match."));
	}

	/** Dates that hold let the licence on to the in-app purchase rule, which refuses it ("item" is not in it). */
	@Test
	public void periodMustHoldToday() throws Exception {
		String app = "<appPackageId>" + PKG + "</appPackageId>";
		// A period that has already ended, or one that starts far ahead, is refused before the
		// in-app purchase rule, so that rule's message is absent. Only the period that holds today
		// reaches it.
		assertNull(verify("item", app + "<durationEnd>2000-01-01</durationEnd>"));
		assertFalse(logged("verifyInAppPurchase fail"));
		assertNull(verify("item", app + "<durationStart>2999-12-31</durationStart>"));
		assertFalse(logged("verifyInAppPurchase fail"));
		assertNull(verify("item", app + "<durationStart>2000-01-01</durationStart><durationEnd>2999-12-31</durationEnd>"
				+ "<tz>UTC</tz>"));
		assertTrue(logged("verifyInAppPurchase fail"));
	}
}
