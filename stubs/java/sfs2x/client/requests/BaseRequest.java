package sfs2x.client.requests;

import com.smartfoxserver.v2.entities.data.SFSObject;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Stand-in for the SmartFoxServer 2X client request (not served). On the wire a request or reply
 * is one frame: its type, a name (zone, room, command or message) and an SFSObject.
 */
public abstract class BaseRequest {
	private final String mType;
	private final String mName;
	private final SFSObject mParams;

	protected BaseRequest(String type, String name, SFSObject params) {
		mType = type;
		mName = name;
		mParams = params;
	}

	public void write(DataOutputStream out) throws IOException {
		writeFrame(out, mType, mName, mParams);
	}

	public static void writeFrame(DataOutputStream out, String type, String name, SFSObject params)
			throws IOException {
		// This is a frame of two strings and an object, not the SmartFoxServer 2X binary packet
		// format.
		out.writeUTF(type);
		out.writeUTF(name);
		params.write(out);
		out.flush();
	}
}
