package standin;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Plain stand-in for the game's Pomelo server (not available), for the stand-in client
 * com.apk.callback.PomeloClient: one JSON object a line over TCP on localhost. It answers a
 * handshake with code 200 and pushes messages to its clients on push(). Every line received is
 * recorded in received. Run (after mvn test; org.json from the android-all jar):
 * java -cp target/classes:$HOME/.m2/repository/org/robolectric/android-all/15-robolectric-14663667-2/android-all-15-robolectric-14663667-2.jar standin.PomeloGameServer [port]
 * (default 3010).
 */
public class PomeloGameServer {
	public final List<JSONObject> received = Collections.synchronizedList(new ArrayList<JSONObject>());
	private final ServerSocket mServerSocket;
	private final List<Writer> mClients = new ArrayList<Writer>();
	private final List<Socket> mSockets = new ArrayList<Socket>();

	/** port 0 picks a free one. */
	public PomeloGameServer(int port) throws IOException {
		mServerSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		new Thread("PomeloGameServer") {
			public void run() {
				accept();
			}
		}.start();
	}

	public static void main(String[] args) throws IOException {
		PomeloGameServer server = new PomeloGameServer(args.length > 0 ? Integer.parseInt(args[0]) : 3010);
		System.out.println("PomeloGameServer on localhost:" + server.getPort());
	}

	public int getPort() {
		return mServerSocket.getLocalPort();
	}

	public void push(JSONObject message) throws IOException {
		synchronized (mClients) {
			for (Writer out : mClients) {
				out.write(message.toString() + "\n");
				out.flush();
			}
		}
	}

	public void close() throws IOException {
		mServerSocket.close();
		synchronized (mClients) {
			for (Socket s : mSockets)
				s.close();
		}
	}

	private void accept() {
		try {
			while (true) {
				final Socket socket = mServerSocket.accept();
				new Thread("PomeloGameServer client") {
					public void run() {
						serve(socket);
					}
				}.start();
			}
		} catch (IOException closed) {
		}
	}

	private void serve(Socket socket) {
		Writer out = null;
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
			out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
			synchronized (mClients) {
				mSockets.add(socket);
			}
			for (String line; (line = in.readLine()) != null;) {
				JSONObject msg = new JSONObject(line);
				received.add(msg);
				if ("handshake".equals(msg.optString("type")))
					synchronized (mClients) {
						// This stub replies with one line of JSON text, whereas a Pomelo server
						// frames each package with a type byte and a three-byte length and puts
						// heartbeat settings in its handshake reply.
						out.write(new JSONObject().put("type", "handshake").put("code", 200).toString() + "\n");
						out.flush();
						mClients.add(out);
					}
			}
		} catch (IOException | JSONException ended) {
		}
		synchronized (mClients) {
			mClients.remove(out);
			mSockets.remove(socket);
		}
		try {
			socket.close();
		} catch (IOException ignored) {
		}
	}
}
