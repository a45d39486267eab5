package com.smartfoxserver.v2.entities.data;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the SmartFoxServer 2X data object (not served): named byte arrays, written to and
 * read from the stand-in client's TCP frames (sfs2x.client.SmartFox, standin.SfsGameServer).
 */
public class SFSObject {
	private final Map<String, byte[]> mValues = new LinkedHashMap<String, byte[]>();

	public void putByteArray(String key, byte[] value) {
		mValues.put(key, value);
	}

	public byte[] getByteArray(String key) {
		return mValues.get(key);
	}

	/** Writes the object as: count, then each key and its length-prefixed bytes. */
	public void write(DataOutputStream out) throws IOException {
		// Values are written untyped as length-prefixed bytes, whereas SmartFoxServer 2X
		// serializes each value with a type tag.
		out.writeInt(mValues.size());
		for (Map.Entry<String, byte[]> e : mValues.entrySet()) {
			out.writeUTF(e.getKey());
			out.writeInt(e.getValue().length);
			out.write(e.getValue());
		}
	}

	public static SFSObject read(DataInputStream in) throws IOException {
		SFSObject obj = new SFSObject();
		for (int n = in.readInt(); n > 0; n--) {
			String key = in.readUTF();
			byte[] value = new byte[in.readInt()];
			in.readFully(value);
			obj.putByteArray(key, value);
		}
		return obj;
	}
}
