package net.peltarel.android.licensing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferenceObfuscatorTest {

	/** LicenseChecker keeps its subscription check time this way, under an empty salt. */
	@Test
	public void storedValueReadsBackOnlyForTheSameAppDeviceAndKey() {
		SharedPreferences prefs = RuntimeEnvironment.getApplication()
				.getSharedPreferences("test", Context.MODE_PRIVATE);
		PreferenceObfuscator stored = new PreferenceObfuscator(prefs, new AESObfuscator(new byte[] {}, "app", "device-1"));
		stored.putString("checkSubscribePassTime", "123");
		stored.commit();
		assertNotEquals("123", prefs.getString("checkSubscribePassTime", null));
		assertEquals("123", stored.getString("checkSubscribePassTime", null));
		assertEquals("none", new PreferenceObfuscator(prefs, new AESObfuscator(new byte[] {}, "app", "device-2"))
				.getString("checkSubscribePassTime", "none"));
		// The same stored text copied under another key no longer reads back, so the preference
		// key is bound into the stored value.
		prefs.edit().putString("other", prefs.getString("checkSubscribePassTime", null)).commit();
		assertEquals("none", stored.getString("other", "none"));
	}
}
