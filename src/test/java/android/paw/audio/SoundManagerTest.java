package android.paw.audio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;
import android.paw.PawAndroid;

import com.cyrenor.lucku.AndroidThreeKingdomsActivity;
import com.cyrenor.lucku.threekingdoms.uc.R;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The engine's sound calls on PawAndroid, played by SoundManager and SoundPlayer from raw resources. */
@RunWith(RobolectricTestRunner.class)
public class SoundManagerTest {
	private static final String BGM = "/bgm.wav";
	private AndroidThreeKingdomsActivity activity;

	@Before
	public void startGame() {
		// the host's media player plays any source it is given
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				return new ShadowMediaPlayer.MediaInfo(100, 0);
			}
		});
		activity = Robolectric.buildActivity(AndroidThreeKingdomsActivity.class).setup().get();
	}

	private static Object field(Object owner, Class<?> type, String name) throws Exception {
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	private static SoundPlayer player(String name) throws Exception {
		Object manager = field(null, PawAndroid.class, "mSoundService");
		return (SoundPlayer) ((Map) field(manager, SoundManager.class, "players")).get(name);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aRawSoundPlaysPausesResumesAndStops() throws Exception {
		PawAndroid.playSound(BGM, 0);
		idle();
		File cached = activity.getFileStreamPath("bgm.wav");
		InputStream raw = activity.getResources().openRawResource(R.raw.bgm);
		assertArrayEquals(raw.readAllBytes(), Files.readAllBytes(cached.toPath()));
		SoundPlayer player = player(BGM);
		assertEquals(0, player.state);

		PawAndroid.pauseSound(BGM);
		idle();
		assertEquals(1, player.state);
		PawAndroid.resumeSound(BGM);
		idle();
		assertEquals(0, player.state);
		PawAndroid.pauseSound();
		idle();
		assertEquals(1, player.state);
		PawAndroid.resumeSound();
		idle();
		assertEquals(0, player.state);
		PawAndroid.setGameMusicVolume(0.5f);
		assertEquals(0.5f, shadowOf((MediaPlayer) field(player, SoundPlayer.class, "player")).getLeftVolume(), 0);
		PawAndroid.stopSound(BGM);
		idle();
		assertEquals(2, player.state);
	}

	@Test
	public void aSoundWithNoRawResourceIsNotPrepared() throws Exception {
		// as on a device, the player refuses a call its state does not take
		ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow
				.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
		PawAndroid.playSound("/no_such_sound.wav", 0);
		idle();
		assertEquals(-1, player("/no_such_sound.wav").state);
	}

	@Test
	public void aReplayKeepsItsNewLoopSetting() throws Exception {
		PawAndroid.playSound(BGM, 1);
		idle();
		PawAndroid.playSound(BGM, 0);
		idle();
		assertEquals(0, player(BGM).getValue(1));
		PawAndroid.playSound(BGM, 1);
		idle();
		assertTrue(((MediaPlayer) field(player(BGM), SoundPlayer.class, "player")).isLooping());
	}
}
