/*
 * Base chat client that stores the room id, the extension id, the native peer pointer and the
 * fields that subclasses use for reflective event dispatch. initClient runs from the constructor,
 * so subclass overrides run before their own constructors.
 */
package android.paw.appuser;

import android.util.Log;

/**
 * @brief 聊天网络基础类
 *
 */
public abstract class LKClient {

	private static final String TAG = "LKClient";

	protected Class[] mClassEvents;
	protected Class mClassClient;
	protected LKClient mLKClient;

	protected String mRoomId;
	protected String mExtensionId;

	protected long mNDKPointer;

	public LKClient(long ndkPointer) {
		
		initClient();

		// Set after initClient because initClient resets the pointer to 0, and swapping the order
		// would lose the caller's pointer.
		mNDKPointer = ndkPointer;

	}

	protected void initClient() {

		log("LKClient::initClient");

		// These defaults are the room that LKClientSFS joins after login and the extension name
		// its requests are sent to.
		mRoomId = "The Lobby";
		mExtensionId = "LK_ACT";
		mNDKPointer = 0;

	}

	private void log(Object msg) {

		Log.v(TAG, "" + msg);

	}
	
}
