package sfs2x.client.requests;

import com.smartfoxserver.v2.entities.data.SFSObject;

/** Stand-in for the SmartFoxServer 2X extension request (not served): a command and its data. */
public class ExtensionRequest extends BaseRequest {
	public ExtensionRequest(String extCmd, SFSObject params) {
		super("extension", extCmd, params);
	}
}
