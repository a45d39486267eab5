package sfs2x.client.requests;

import com.smartfoxserver.v2.entities.data.SFSObject;

import java.nio.charset.StandardCharsets;

/** Stand-in for the SmartFoxServer 2X login request (not served): user and password into a zone. */
public class LoginRequest extends BaseRequest {
	public LoginRequest(String userName, String password, String zoneName) {
		super("login", zoneName, credentials(userName, password));
	}

	private static SFSObject credentials(String userName, String password) {
		SFSObject obj = new SFSObject();
		obj.putByteArray("userName", userName.getBytes(StandardCharsets.UTF_8));
		obj.putByteArray("password", password.getBytes(StandardCharsets.UTF_8));
		return obj;
	}
}
