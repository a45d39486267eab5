/*
 * Chat client for a SmartFoxServer. initClient builds the SmartFox instance and registers this
 * object for seven event types. dispatch sends each event by reflection to the matching dispatch_
 * method, giving the chain connect, then login in zone TK, then joining mRoomId. Room joins,
 * messages and lost connections are handed to native code on the GL thread through queueEvent, and
 * outgoing byte arrays go to extension mExtensionId from a worker thread.
 */
package android.paw.appuser;

import android.paw.PawAndroid;
import android.paw.platform.PlatformConfig;
import android.util.Log;

import com.cyrenor.lucku.threekingdoms.uc.R;
import com.smartfoxserver.v2.entities.data.SFSObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;

import sfs2x.client.SmartFox;
import sfs2x.client.core.BaseEvent;
import sfs2x.client.core.IEventListener;
import sfs2x.client.requests.ExtensionRequest;
import sfs2x.client.requests.JoinRoomRequest;
import sfs2x.client.requests.LoginRequest;

/**
 * @brief 支持Smart Fox Server的聊天实例
 *
 */
public class LKClientSFS extends LKClient implements IEventListener {
	
	/**
	 * These fields have no initializers on purpose: initClient sets them from the LKClient
	 * constructor, and an initializer would run afterwards and overwrite that value.
	 */
	private SmartFox mSmartFox;
	private String mUserName;
	private String mPwd;
	private boolean mDebugMode;
	
	private static final String TAG = "LKClientSFS";
	private static final int error_connection = 1;
	
	private native void nativeOnObjectMessage(long NDKPointer, byte[] msg);
	private native void nativeRoomJoin(long NDKPointer);
	private native void nativeConnectionLost(long NDKPointer);
	

	private void log(Object msg){
		Log.v(TAG, "" + msg);   		                                                           
	}
	
	private void dispatch_error_handler(int errorType){
		
	}
			
	public LKClientSFS(long ndkPointer) {
		
		super(ndkPointer);
		
	}

	/* 推送连服务器消息 */
	public void dispatch(BaseEvent evt) {

		log(evt.getType());

		try {

			// The event type is lower-cased, so connectionLost maps to dispatch_connectionlost.
			// getMethod finds only public methods that take one BaseEvent. An event with no match
			// throws, and the exception is printed and dropped.
			Method javaDispatchMethod = mClassClient.getMethod(
					"dispatch_" + evt.getType().toLowerCase(), mClassEvents);
			javaDispatchMethod.invoke(mLKClient, evt);

		} catch (Exception exception) {
			exception.printStackTrace();
		}

	}
	
	/* 链接服务器 */
	public void connectToServer(int severId,String severAddress, int severPort, String userName, String PWD)	{
		// The credentials are kept so that dispatch_connection can log in after the socket
		// connects.
		mUserName = userName;
		mPwd = PWD;
		
		// 把服务器ID保存起来
		((PlatformConfig)PawAndroid.mPlatformConfig).mServerId = severId;
		
		log("connectToServer mUserName=" + mUserName);
		
		// The instance is captured here because the connect thread uses this value and not the
		// field.
		final SmartFox mSmartFox = this.mSmartFox;
		
		final String host = severAddress;
		final int port = severPort;
		
		Thread connectThread = new Thread() {
			public void run() {
				mSmartFox.connect(host, port);
			};
		};
		connectThread.start();
	
	}
	
	/* 收到连接服务器消息 */
	public void dispatch_connection(BaseEvent evt) {
		log("dispatch_connection call");

		// Only a successful connection moves on to login, and a failed one goes to the error
		// handler.
		if ((Boolean) evt.getArguments().get("success")) {

			mSmartFox.send(new LoginRequest(mUserName, mPwd, "TK"));

		} else {

			dispatch_error_handler(error_connection);
			
		}
		
	}

	/* 收到连接服务器断开 */
	public void dispatch_connectionlost(BaseEvent evt) {
		
		log("dispatch_connectionlost call");
		onConnectionLost();
		
	}

	/* 收到服务器回应消息 */
	public void dispatch_extensionresponse(BaseEvent evt) {
		
		log("dispatch_extensionresponse call");
		
		onObjectMessege((SFSObject) evt.getArguments().get("params"));
		
	}

	public void dispatch_handshake(BaseEvent arg0) {
		
		log("dispatch_handshake call");
	
	}

	public void dispatch_login(BaseEvent evt) {
		
		log("dispatch_login call");
		
		// Login success leads straight to joining the room set in initClient, which is The Lobby
		// unless it is changed.
		mSmartFox.send(new JoinRoomRequest(mRoomId));
		
	}

	public void dispatch_objectmessage(BaseEvent evt) {
		
		log("dispatch_objectmessage call");
		
		onObjectMessege((SFSObject) evt.getArguments().get("message"));
		
	}

	public void dispatch_roomjoin(BaseEvent evt) {
		
		log("dispatch_roomjoin call");

		onRoomJoin();
		
	}
	
	protected void onConnectionLost(){
		
		// Native code is always called on the GL thread through the view's event queue, never on
		// the network thread.
		PawAndroid.mGLView.queueEvent(new Runnable(){

			@Override
			public void run() {

				nativeConnectionLost(mNDKPointer);
				
			}});
		
	}
	
	protected void onRoomJoin(){
		
		PawAndroid.mGLView.queueEvent(new Runnable(){

			@Override
			public void run() {

				nativeRoomJoin(mNDKPointer);
				
			}});
		
	}
	
	protected void onObjectMessege(SFSObject sfsobj){
		
		final SFSObject h_sfsobj = sfsobj;
		
		PawAndroid.mGLView.queueEvent(new Runnable(){

			@Override
			public void run() {

				// A null object is passed to native code as a null array.
				if(null == h_sfsobj){
					
					log("onObjectMessege sfsobj null");
					
					nativeOnObjectMessage(mNDKPointer,null);
				
					
				}else{
					
					log("onObjectMessege sfsobj not null");
					
					// Only the byte array under the data key is passed on. requestToServer sends
					// outgoing bytes under that same key.
					byte[] receive_bytes = h_sfsobj.getByteArray("data");

					nativeOnObjectMessage(mNDKPointer,receive_bytes);
					
					log("onObjectMessege bytes length = " + receive_bytes.length);
					
				}
				
			}});
		
	}

	/* 发送服务器消息 */
	public void requestToServer(final byte[] bytes) {

		log("requestToServer");
		
		final SmartFox mSmartFox = this.mSmartFox;
		
		// Sending runs on a new thread, one per call, so two quick calls have no guaranteed send
		// order.
		Thread threadRequestToServer = new Thread(){
			public void run() {
				
				SFSObject sfsObj = new SFSObject();
				
				sfsObj.putByteArray("data", bytes);
				
				mSmartFox.send(new ExtensionRequest(mExtensionId, sfsObj));
				
			};
			
		}; 

		threadRequestToServer.start();
		
	}
	
	/* 初始化 */
	protected void initClient(){
		
		log("LKClientSFS::LKClientSFS");
		
		// The base initClient is called first so that the room and extension defaults exist before
		// listeners can fire.
		super.initClient();
				
		mLKClient = this;
		mClassClient = getClass();
		
		mUserName = "";
		mDebugMode = false;
		// The dispatch signature is one BaseEvent parameter, which every public dispatch_ method
		// matches.
		mClassEvents = new Class[1];
		
		mClassEvents[0] = BaseEvent.class;
		// The event names registered below are exactly the ones dispatch can route once they are
		// lower-cased.
		mSmartFox = new SmartFox(mDebugMode);
		mSmartFox.addEventListener("connection", this);
		mSmartFox.addEventListener("connectionLost", this);
		mSmartFox.addEventListener("login", this);
		mSmartFox.addEventListener("roomJoin", this);
		mSmartFox.addEventListener("handshake", this);
		mSmartFox.addEventListener("objectMessage", this);
	    mSmartFox.addEventListener("extensionResponse", this);
	    
	}
	
	/**
	 * Copies the raw resource server_1 into the app's data folder as server_<id>.xml, so id 3
	 * gives server_3.xml. It returns the file's absolute path, or null if any step throws.
	 */
	private String getServerConfig(int serverId){
		String result = null;
    	try {
    		// 从APK中读取服务器配置数据
    		InputStream inStream = PawAndroid.mActivity.getResources().openRawResource(R.raw.server_1);
    		
    		// 获取程序包的名字
            String packageName = PawAndroid.mActivity.getPackageName();
            // 创建一个文件
            File tempFile = new File("/data/data/" + packageName + "/server_" + serverId+ ".xml");
            // Opened with append set to false, so an older copy of the file is overwritten.
            FileOutputStream fout = new FileOutputStream(tempFile, false);
    		byte[] bt = new byte[65535];
    		int count = 0;
    		// Copies in chunks of up to 65535 bytes until read returns -1 at the end of the
    		// stream.
    		while((count = inStream.read(bt)) > 0)
    		{ 
    			fout.write(bt, 0, count);
    		} 
    		fout.flush();
    		fout.close();
    		result = tempFile.getAbsolutePath();
    	} catch (Exception e) { 
    		e.printStackTrace(); 
    	} 
    	return result;
    }
	
}
