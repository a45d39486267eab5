/*
 * Checks that the device platform's login passes on a UUID built from ANDROID_ID, the IMEI and the
 * SIM serial, all set through Robolectric shadows.
 */
package android.paw.platform.p_device;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.paw.platform.PlatformConfig;
import android.paw.platform.PlatformService;
import android.paw.platform.Recorder;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.cyrenor.lucku.threekingdoms.uc.R;

import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class P_deviceServiceImplTest {

	@Test
	public void loginReturnsTheDeviceIdBuiltFromAndroidIdImeiAndSim() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");
		TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setDeviceId("356938035643809");
		shadowOf(tm).setSimSerialNumber("8986001");
		PlatformConfig pf = new PlatformConfig();
		pf.platformMainClass = activity.getString(R.string.use_platform_device);
		Recorder recorder = new Recorder();

		new PlatformService(pf, activity, recorder).platformLogin();

		// The high half is the ANDROID_ID hash widened to long; the low half is the IMEI hash
		// shifted into the top 32 bits, OR'd with the SIM serial's int hash after sign extension.
		assertEquals(new UUID("a1b2".hashCode(), ((long) "356938035643809".hashCode() << 32) | "8986001".hashCode())
				.toString(), recorder.login);
	}
}
