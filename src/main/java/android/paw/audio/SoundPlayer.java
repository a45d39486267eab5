/*
 * Wraps one MediaPlayer for a single sound. On first use the constructor copies the sound's bytes
 * from a raw resource into a private app file. play prepares that file asynchronously, and
 * onPrepared starts playback. pause, stop, resume and restart act only in the states they check.
 */
package android.paw.audio;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.paw.PawAndroid;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

/**
 * Minimal SoundPlayer implementation using {@link MediaPlayer}.
 */
@SuppressLint({"WorldReadableFiles", "WorldWriteableFiles"}) public class SoundPlayer implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {
	private MediaPlayer player;
	private File cacheFile;
	// -1 not prepared, 0 playing, 1 paused, 2 stopped, 3 preparing, 4 completed
	public int state = -1;
	private HashMap values;
	private String path;
	private boolean looping;

	/**
	 * Instantiates a new {@link SoundPlayer}, loading the given file.
	 */
	public SoundPlayer(String file, String extension) throws IOException {
		// Drops the first character, e.g. "/sfx/boom.ogg" becomes "sfx/boom.ogg"; this names the
		// cached file, which is reused when it already exists.
		path = file.substring(1);
		cacheFile = PawAndroid.mActivity.getFileStreamPath(path);
		if (!cacheFile.exists()) {
			byte[] audioData = loadBytes(file);
			writeToFile(cacheFile, audioData);
		}

		player = new MediaPlayer();
		player.setVolume(1.0f, 1.0f);

		player.setOnPreparedListener(this);
		player.setOnCompletionListener(this);
		player.setOnErrorListener(this);

		values = new HashMap();
	}

	// Computes CRC-32 bit by bit without a table. The register starts as all ones, and each byte
	// goes through eight shift rounds that xor in the constant when the low bit is set. The result
	// is inverted at the end.
	private static int crc32(byte[] data) {
		int crc32 = -1;
		for (int i = 0; i < data.length; i++) {
			int b = (crc32 ^ data[i]) & 0xFF;
			for (int j = 0; j < 8; j++) {
				if ((b & 1) == 1) b = (b >>> 1) ^ (0xedb88320);
				else b >>>= 1;
			}
			crc32 = (crc32 >>> 8) ^ b;
		}
		return ~crc32;
	}

	private static InputStream openResourceStream(String filename) {
		if (filename == null) return null;
		if (!filename.startsWith("/")) filename = "" + filename;
		Resources resources = PawAndroid.mActivity.getResources();
		// Takes the name between the last slash and the last dot, e.g. "/sfx/boom.ogg" gives
		// "boom"; with no dot, the name runs to the end.
		String rid = filename.substring(filename.lastIndexOf("/") + 1, filename.lastIndexOf(".") < 0 ? filename.length() : filename.lastIndexOf("."));
		int id = resources.getIdentifier(rid, "raw", PawAndroid.mActivity.getApplication().getPackageName());
		// fall back to a resource named after the CRC32 of the full path
		if (id == 0) id = resources.getIdentifier(Integer.toHexString(crc32(filename.getBytes())) + "", "raw", PawAndroid.mActivity.getApplication().getPackageName());
		// Returns null when neither name matches a raw resource.
		return id == 0 ? null : new SyncBufferedInputStream(resources.openRawResource(id), 1024 * 32);
	}

	// Writes through openFileOutput under path, the same file that getFileStreamPath returned;
	// null or empty data clears cacheFile, so play refuses to start.
	private void writeToFile(File file, byte[] data) throws IOException {
		if (data == null || data.length == 0) {
			cacheFile = null;
			return;
		}

		FileOutputStream fos = PawAndroid.mActivity.openFileOutput(path, Context.MODE_PRIVATE);
		fos.write(data);
		fos.close();
		file.deleteOnExit();
	}

	// Reads until read returns zero or less, using a 4096-byte buffer when none is given and
	// single-byte reads when the buffer is 1. Any exception, including one from a null stream,
	// yields null, and the stream is closed in every case.
	private static byte[] readStream(InputStream input, int buffer) {
		try {
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			if (buffer <= 0) buffer = 4096;
			if (buffer == 1) {
				for (int data = input.read(); data != -1; data = input.read())
					output.write(data);
			} else {
				byte[] data = new byte[buffer];
				while (true) {
					int size = input.read(data, 0, data.length);
					if (size <= 0) break;
					output.write(data, 0, size);
				}
			}
			byte[] returnStream = output.toByteArray();
			output.close();
			return returnStream;
		} catch (Exception ex) {
			return null;
		} finally {
			try {
				input.close();
			} catch (Exception ex) {
			}
		}
	}

	private static byte[] loadBytes(String filename) {
		return readStream(openResourceStream(filename), 0);
	}

	// Synchronizes most of the buffered stream's methods, so reads, skips, marks and resets from
	// different threads do not interleave.
	private static class SyncBufferedInputStream extends BufferedInputStream {
		public SyncBufferedInputStream(InputStream inputStream, int buffer) {
			super(inputStream, buffer);
		}

		public synchronized int available() throws IOException {
			return super.available();
		}

		public synchronized void close() throws IOException {
			super.close();
		}

		public synchronized void mark(int readlimit) {
			super.mark(readlimit);
		}

		public synchronized int read() throws IOException {
			return super.read();
		}

		public int read(byte[] buffer) throws IOException {
			return super.read(buffer);
		}

		public synchronized int read(byte[] buffer, int offset, int length) throws IOException {
			return super.read(buffer, offset, length);
		}

		public synchronized void reset() throws IOException {
			super.reset();
		}

		public synchronized long skip(long byteCount) throws IOException {
			return super.skip(byteCount);
		}
	}

	// Closes the descriptor once setDataSource returns; any exception is swallowed, which leaves
	// the player with no source.
	private void applyDataSource() {
		try {
			FileInputStream fis = new FileInputStream(cacheFile);
			try {
				player.setDataSource(fis.getFD());
			} finally {
				fis.close();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * @param key
	 * The Key to query
	 * @return The Value matching to the given key
	 */
	public Object getValue(int key) {
		return values.get(String.valueOf(key));
	}

	/**
	 * Sets the volume of this sound.
	 */
	public void setVolume(float volume) {
		player.setVolume(volume, volume);
	}

	/**
	 * @param key
	 * The key to query
	 * @param value
	 * The value to set
	 */
	public void setValue(int key, Object value) {
		// Keys are stored as decimal strings, so getValue(2) and setValue(2, ...) share one entry.
		if (values.containsKey(String.valueOf(key))) values.remove(String.valueOf(key));
		values.put(String.valueOf(key), value);
	}

	/**
	 * Sets the player to loop the sound.
	 */
	public void setLooping(boolean looping) {
		this.looping = looping;
		player.setLooping(this.looping);
	}

	/**
	 * Starts playback of the sound, preparing it on first use; otherwise restarts it. A sound whose
	 * data was not found has nothing to prepare and does not play.
	 */
	public boolean play() {
		// A first call moves to preparing and starts asynchronous preparation; later calls go
		// through restart. Returns true whenever a player and a cached file exist, even if restart
		// returns early.
		if (player != null && cacheFile != null) {
			if (state == -1) {
				state = 3;
				applyDataSource();
				player.prepareAsync();
			} else {
				restart();
			}
			return true;
		}
		return false;
	}

	/**
	 * Resumes playback if the sound is paused.
	 */
	public boolean resume() {
		if (player != null) {
			if (state == 1) {
				player.start();
				state = 0;
			} else {
				return false;
			}

			return true;
		}
		return false;
	}

	public boolean pause() {
		boolean result = false;

		if (state == 0) {
			player.pause();
			state = 1;
			result = true;
		}

		return result;
	}

	/**
	 * Stops playback of the sound.
	 */
	public boolean stop() {
		boolean result = false;

		// Only a playing sound stops, so stopping a paused sound returns false and leaves it
		// paused.
		if (state == 0) {
			player.stop();
			state = 2;
			result = true;
		}

		return result;
	}

	public void restart() {
		// Does nothing while preparing, before the first play, or for a non-looping sound that is
		// already playing. A paused, stopped or completed sound, or a looping sound that is
		// playing, is reset, given its source and looping again, and prepared anew.
		if (state == 3 || state == -1 || !looping && state == 0) return;
		if (player == null) return;

		try {
			if (state == 0) player.stop();
			state = 3;
			player.reset();
			applyDataSource();
			player.setLooping(looping);
			player.prepareAsync();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void onCompletion(MediaPlayer mediaPlayer) {
		// A looping sound keeps state 0 when a pass ends.
		if (!looping) {
			state = 4;
		}
	}

	@Override
	public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
		// Returning false tells MediaPlayer the error was not handled, so it then calls
		// onCompletion.
		return false;
	}

	@Override
	public void onPrepared(MediaPlayer mediaPlayer) {
		// Seeks to the start first, so a restarted sound plays from the beginning.
		mediaPlayer.seekTo(0);
		mediaPlayer.start();
		state = 0;
	}
}
