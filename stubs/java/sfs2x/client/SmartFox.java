package sfs2x.client;

import android.util.Log;

import com.smartfoxserver.v2.entities.data.SFSObject;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sfs2x.client.core.BaseEvent;
import sfs2x.client.core.IEventListener;
import sfs2x.client.requests.BaseRequest;

/**
 * Stand-in for the SmartFoxServer 2X Java client (not served). Connects over TCP, sends requests as
 * frames (see BaseRequest) and dispatches each reply frame of the server (standin.SfsGameServer) to
 * the listeners of its type, on its own reader thread: handshake, connection (success), login,
 * loginError, roomJoin, roomJoinError, extensionResponse (cmd, params), objectMessage (message) and
 * connectionLost when the connection ends.
 */
public class SmartFox {
	private static final String TAG = "SmartFox";
	private final boolean mDebug;
	private final Map<String, List<IEventListener>> mListeners = new HashMap<String, List<IEventListener>>();
	private Socket mSocket;
	private DataOutputStream mOut;

	public SmartFox(boolean debug) {
		mDebug = debug;
	}

	public synchronized void addEventListener(String eventType, IEventListener listener) {
		List<IEventListener> list = mListeners.get(eventType);
		if (list == null)
			mListeners.put(eventType, list = new ArrayList<IEventListener>());
		list.add(listener);
	}

	/** Blocks until the handshake is done or has failed; then reads on a thread of its own. */
	public void connect(String host, int port) {
		final DataInputStream in;
		try {
			mSocket = new Socket(host, port);
			in = new DataInputStream(new BufferedInputStream(mSocket.getInputStream()));
			mOut = new DataOutputStream(new BufferedOutputStream(mSocket.getOutputStream()));
			BaseRequest.writeFrame(mOut, "handshake", "", new SFSObject());
			if (!"handshake".equals(in.readUTF()))
				throw new IOException("no handshake");
			in.readUTF();
			SFSObject.read(in);
		} catch (IOException e) {
			Log.w(TAG, "connect " + host + ":" + port + " failed: " + e);
			mOut = null;
			dispatch("connection", "success", Boolean.FALSE);
			return;
		}
		// In this stub connect blocks, and these events fire on the caller's thread before it
		// returns, while the SmartFoxServer 2X client connects asynchronously and reports them
		// later.
		dispatch("handshake", null, null);
		dispatch("connection", "success", Boolean.TRUE);
		new Thread("SmartFox reader") {
			public void run() {
				read(in);
			}
		}.start();
	}

	public void send(BaseRequest request) {
		DataOutputStream out = mOut;
		if (out == null) {
			Log.w(TAG, "send: not connected");
			return;
		}
		try {
			synchronized (out) {
				request.write(out);
			}
		} catch (IOException e) {
			Log.w(TAG, "send failed: " + e);
		}
	}

	private void read(DataInputStream in) {
		try {
			while (true) {
				String type = in.readUTF();
				String name = in.readUTF();
				SFSObject obj = SFSObject.read(in);
				if (mDebug)
					Log.d(TAG, "received " + type + " " + name);
				// Events carry fewer arguments than in SmartFoxServer 2X: login and roomJoin get
				// none where the client gives user and room, loginError lacks errorCode, and
				// objectMessage lacks sender.
				if (type.equals("extensionResponse")) {
					Map<String, Object> args = new HashMap<String, Object>();
					args.put("cmd", name);
					args.put("params", obj);
					dispatch(new BaseEvent(type, args));
				} else if (type.equals("objectMessage"))
					dispatch(type, "message", obj);
				else if (type.endsWith("Error"))
					dispatch(type, "errorMessage", name);
				else
					dispatch(type, null, null);
			}
		} catch (IOException e) {
			mOut = null;
			try {
				mSocket.close();
			} catch (IOException ignored) {
			}
			dispatch("connectionLost", "reason", String.valueOf(e));
		}
	}

	private void dispatch(String type, String key, Object value) {
		Map<String, Object> args = new HashMap<String, Object>();
		if (key != null)
			args.put(key, value);
		dispatch(new BaseEvent(type, args));
	}

	private void dispatch(BaseEvent evt) {
		List<IEventListener> list;
		synchronized (this) {
			list = mListeners.get(evt.getType());
			if (list == null)
				return;
			list = new ArrayList<IEventListener>(list);
		}
		for (IEventListener l : list)
			l.dispatch(evt);
	}
}
