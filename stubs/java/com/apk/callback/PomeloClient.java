package com.apk.callback;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the Pomelo client library (not served). Talks one JSON object a line over TCP to
 * the server (standin.PomeloGameServer): connect() sends a handshake and hands the server's reply to
 * the ResponseListener; then every line the server pushes goes to the DataEventListener as a
 * DataEvent, on the client's reader thread.
 */
public class PomeloClient {
	private static final String TAG = "PomeloClient";
	private final String mHost;
	private final int mPort;
	private ResponseListener mResponseListener;
	private DataEventListener mDataEventListener;

	public PomeloClient(String host, int port) {
		mHost = host;
		mPort = port;
	}

	public void setResponseListener(ResponseListener listener) {
		mResponseListener = listener;
	}

	public void setDataEventListener(DataEventListener listener) {
		mDataEventListener = listener;
	}

	/** Blocks until the handshake reply has come, then reads pushes on a thread of its own. */
	public void connect() {
		final BufferedReader in;
		JSONObject reply;
		try {
			Socket socket = new Socket(mHost, mPort);
			in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
			Writer out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
			out.write(new JSONObject().put("type", "handshake").toString() + "\n");
			out.flush();
			String line = in.readLine();
			if (line == null)
				throw new IOException("no handshake reply");
			reply = new JSONObject(line);
		} catch (IOException | JSONException e) {
			Log.w(TAG, "connect " + mHost + ":" + mPort + " failed: " + e);
			return;
		}
		if (mResponseListener != null)
			mResponseListener.responseData(reply);
		new Thread("PomeloClient reader") {
			public void run() {
				try {
					for (String line; (line = in.readLine()) != null;)
						if (mDataEventListener != null)
							mDataEventListener.receiveData(new DataEvent(PomeloClient.this, new JSONObject(line)));
				} catch (IOException | JSONException e) {
					Log.w(TAG, "read failed: " + e);
				}
			}
		}.start();
	}
}
