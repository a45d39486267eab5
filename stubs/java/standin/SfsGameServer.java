package standin;

import com.smartfoxserver.v2.entities.data.SFSObject;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import sfs2x.client.requests.BaseRequest;

/**
 * Plain stand-in for the game's SmartFoxServer (not available), for the stand-in client
 * sfs2x.client.SmartFox. Listens on localhost; one zone with one room. A login into the zone is
 * accepted for any user, a join of the room after a login; anything else is refused with an error
 * reply. An extension request is answered with its own data (the game logic is not available).
 * Every request is recorded as "type name" in received. Run: java standin.SfsGameServer [port]
 * (default 9933, the port of res/raw/server_1).
 */
public class SfsGameServer {
	public final List<String> received = Collections.synchronizedList(new ArrayList<String>());
	private final String mZone;
	private final String mRoom;
	private final ServerSocket mServerSocket;
	private final List<DataOutputStream> mClients = new ArrayList<DataOutputStream>();
	private final List<Socket> mSockets = new ArrayList<Socket>();

	/** port 0 picks a free one. */
	public SfsGameServer(int port, String zone, String room) throws IOException {
		mZone = zone;
		mRoom = room;
		mServerSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		new Thread("SfsGameServer") {
			public void run() {
				accept();
			}
		}.start();
	}

	public static void main(String[] args) throws IOException {
		SfsGameServer server = new SfsGameServer(args.length > 0 ? Integer.parseInt(args[0]) : 9933, "TK", "The Lobby");
		System.out.println("SfsGameServer on localhost:" + server.getPort());
	}

	public int getPort() {
		return mServerSocket.getLocalPort();
	}

	/** Sends an object message with these bytes as "data" to every client in the room. */
	public void sendObjectMessage(byte[] data) throws IOException {
		SFSObject obj = new SFSObject();
		obj.putByteArray("data", data);
		synchronized (mClients) {
			for (DataOutputStream out : mClients)
				BaseRequest.writeFrame(out, "objectMessage", "", obj);
		}
	}

	/** Drops every connection, leaving the server listening. */
	public void dropClients() throws IOException {
		synchronized (mClients) {
			for (Socket s : mSockets)
				s.close();
			mSockets.clear();
			mClients.clear();
		}
	}

	public void close() throws IOException {
		mServerSocket.close();
		dropClients();
	}

	private void accept() {
		try {
			while (true) {
				final Socket socket = mServerSocket.accept();
				synchronized (mClients) {
					mSockets.add(socket);
				}
				new Thread("SfsGameServer client") {
					public void run() {
						serve(socket);
					}
				}.start();
			}
		} catch (IOException closed) {
		}
	}

	private void serve(Socket socket) {
		String user = null;
		boolean inRoom = false;
		DataOutputStream out = null;
		try {
			DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
			out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
			while (true) {
				String type = in.readUTF();
				String name = in.readUTF();
				SFSObject params = SFSObject.read(in);
				received.add(type + " " + name);
				synchronized (mClients) {
					if (type.equals("handshake"))
						BaseRequest.writeFrame(out, "handshake", "", new SFSObject());
					else if (type.equals("login") && user == null && name.equals(mZone)) {
						// Any name is accepted, even one already logged in on another connection,
						// whereas SmartFoxServer 2X refuses a second login under a name in use in
						// the zone.
						user = new String(params.getByteArray("userName"), StandardCharsets.UTF_8);
						BaseRequest.writeFrame(out, "login", user, new SFSObject());
					} else if (type.equals("login"))
						BaseRequest.writeFrame(out, "loginError", "Zone " + name + " refused", new SFSObject());
					else if (type.equals("joinRoom") && user != null && name.equals(mRoom)) {
						// Extension requests are answered only after this join, whereas
						// SmartFoxServer 2X also lets a logged-in user reach a zone-level
						// extension without being in a room.
						inRoom = true;
						mClients.add(out);
						BaseRequest.writeFrame(out, "roomJoin", name, new SFSObject());
					} else if (type.equals("joinRoom"))
						BaseRequest.writeFrame(out, "roomJoinError", "Room " + name + " refused", new SFSObject());
					else if (type.equals("extension") && inRoom)
						BaseRequest.writeFrame(out, "extensionResponse", name, params);
				}
			}
		} catch (IOException ended) {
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
}
