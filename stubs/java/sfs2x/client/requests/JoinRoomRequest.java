package sfs2x.client.requests;

import com.smartfoxserver.v2.entities.data.SFSObject;

/** Stand-in for the SmartFoxServer 2X join-room request (not served): joins a room by its name. */
public class JoinRoomRequest extends BaseRequest {
	public JoinRoomRequest(String roomName) {
		super("joinRoom", roomName, new SFSObject());
	}
}
