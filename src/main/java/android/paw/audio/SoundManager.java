/*
 * Plays, pauses, resumes and stops named sounds, keeping one SoundPlayer per name in a map and
 * creating it on the first play. Every action except volume is posted to a Handler on the main
 * looper, so actions run on the main thread in the order they were posted. Per-player values track
 * state: key 1 holds the loop argument, key 2 marks a sound as paused and key 3 marks it as
 * stopped. Each action checks or updates these flags around the SoundPlayer call.
 */
package android.paw.audio;

import android.content.Context;
import android.os.Handler;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class SoundManager {

	private Handler handler;

	private float volume = 1;
	/**
	 * Maps each sound name to its SoundPlayer; play adds entries and nothing here removes them.
	 */
	private HashMap players = new HashMap();

	public SoundManager(Context context) {
		handler = new Handler(context.getMainLooper());
	}

	public void pauseAll() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				Set keys = players.keySet();
				for (Iterator i = keys.iterator(); i.hasNext(); ) {
					String key = (String) i.next();
					SoundPlayer player = (SoundPlayer) players.get(key);
					if (player != null && !((Boolean) player.getValue(2))) {
						if (player.pause()) {
							player.setValue(2, true);
							player.setValue(3, false);
						} else {
							player.setValue(2, false);
							player.setValue(3, false);
						}
					}
				}
			}
		});
	}

	/**
	 * Runs directly on the caller's thread; play also gives the stored value to players it creates
	 * later.
	 */
	public void setVolume(float volume) {
		this.volume = volume;
		Set keys = players.keySet();
		for (Iterator i = keys.iterator(); i.hasNext(); ) {
			String key = (String) i.next();
			SoundPlayer player = (SoundPlayer) players.get(key);
			if (player != null) player.setVolume(volume);
		}
	}

	public void stop(final String name) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				SoundPlayer player = (SoundPlayer) players.get(name);
				// A sound already flagged stopped is skipped; SoundPlayer.stop succeeds only while
				// playing, and on failure both flags are cleared.
				if (player != null && !((Boolean) player.getValue(3))) {
					if (player.stop()) {
						player.setValue(2, false);
						player.setValue(3, true);
					} else {
						player.setValue(2, false);
						player.setValue(3, false);
					}
				}
			}
		});
	}

	public void play(final String name, final int loop) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				synchronized (players) {
					SoundPlayer player = (SoundPlayer) players.get(name);

					if (player == null) {
						try {
							// Takes the text after the last dot, e.g. "/sfx/boom.ogg" gives "ogg";
							// with no dot, lastIndexOf returns -1 and the whole name is used.
							String type = name.substring(name.lastIndexOf('.') + 1);
							player = new SoundPlayer(name, type);
							players.put(name, player);
							player.setVolume(volume);
							player.setValue(1, loop);
							// Any nonzero loop turns looping on, so the count works only as an
							// on/off switch.
							if (loop != 0) player.setLooping(true);
							player.play();
						} catch (IOException e) {
							e.printStackTrace();
						}
					} else {

						int loopCount = ((Integer) player.getValue(1)).intValue();
						// Looping changes only when the requested value differs from the stored
						// one; the sound is restarted in either case.
						if (loopCount != loop) {
							player.setValue(1, loop);
							if (loop != 0) {
								player.setLooping(true);
							} else {
								player.setLooping(false);
							}
						}
						player.restart();
					}

					// A sound that was just played counts as neither paused nor stopped.
					player.setValue(2, false);
					player.setValue(3, false);
				}
			}
		});
	}

	public void resumeAll() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				Set keys = players.keySet();
				for (Iterator i = keys.iterator(); i.hasNext(); ) {
					String key = (String) i.next();
					SoundPlayer player = (SoundPlayer) players.get(key);
					// Only sounds flagged paused are resumed, and their flags are cleared whatever
					// resume returns.
					if (player != null && ((Boolean) player.getValue(2))) {
						player.resume();
						player.setValue(2, false);
						player.setValue(3, false);
					}
				}
			}
		});
	}

	public void pause(final String name) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				SoundPlayer player = (SoundPlayer) players.get(name);
				if (player != null && !((Boolean) player.getValue(2))) {
					if (player.pause()) {
						player.setValue(2, true);
						player.setValue(3, false);
					} else {
						player.setValue(2, false);
						player.setValue(3, false);
					}
				}
			}
		});
	}

	public void resume(final String name) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				SoundPlayer player = (SoundPlayer) players.get(name);
				if (player != null && ((Boolean) player.getValue(2))) {
					if (player.resume()) {
						player.setValue(2, false);
						player.setValue(3, false);
					} else {
						player.setValue(2, true);
						player.setValue(3, true);
					}
				}
			}
		});
	}


}
