/*
 * Chat client for a Pomelo server. connectToServer builds a PomeloClient on a new thread,
 * registers this object as both its response listener and data listener, then connects.
 */
package android.paw.appuser;

import android.util.Log;

import com.apk.callback.DataEvent;
import com.apk.callback.DataEventListener;
import com.apk.callback.PomeloClient;
import com.apk.callback.ResponseListener;

import org.json.JSONObject;

/**
 * @brief 支持Pomelo的聊天类
 *
 */
public class LKClientPomelo extends LKClient implements ResponseListener, DataEventListener {
	
	private static final String TAG = "LKClientPomelo";
	private PomeloClient mPomeloClient;
	
	public LKClientPomelo(long ndkPointer){
		
		super(ndkPointer);
		
	}
	
	private void log(Object msg){
		
		Log.v(TAG, "" + msg);
		
	}
	
	/**
	 * Native callbacks declared in the same form as LKClientSFS, tied to the native pointer given
	 * at construction.
	 */
	private native void nativeOnObjectMessage(long NDKPointer, byte[] msg);
	private native void nativeRoomJoin(long NDKPointer);
	private native void nativeConnectionLost();
	
	public void connectToServer(String serverAddress, int serverPort){
		
		// Connecting runs on a separate thread, so mPomeloClient stays null until that thread has
		// built it.
		Thread connectThread = new Thread(){
			
			public void run() {
				
				mPomeloClient = new PomeloClient(serverAddress, serverPort);
				mPomeloClient.setResponseListener(LKClientPomelo.this);
				mPomeloClient.setDataEventListener(LKClientPomelo.this);
				mPomeloClient.connect();
		
			};
		
		};

		connectThread.start();
		
	}

	public void requestToServer(byte[] buffer) {
		
	}
	
	@Override
	public void responseData(JSONObject arg0)
	{
		
	}
	
	@Override
	public void receiveData(DataEvent arg0) {
		
	}
	
	/* 初始化 */
	protected void initClient(){
		
		super.initClient();
				
		mLKClient = this;
		mClassClient = getClass();
		
		// Runs from the base constructor, so no client exists until connectToServer is called.
		mPomeloClient = null;

	}

	
}
