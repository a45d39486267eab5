/*
 * Builds and starts an HTTP request from a URL, a method, optional header, body and file
 * parameters and an optional JSON string, then reports each outcome to static native methods. The
 * two long pointers given to the constructor are never read in Java; they are handed back
 * unchanged with every native callback so the native side can match the reply to its caller.
 * Callers set things up with the add and set methods before execute(), which reads all fields once
 * while building the request. Listener callbacks run the native calls through
 * PawAndroid.mGLView.queueEvent rather than on the thread that delivered the result.
 */
package android.paw.appuser;

import android.paw.PawAndroid;
import android.util.Log;

import com.net.http.HttpRequest;
import com.net.http.response.ResponseHandler;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class MyHttpRequest {
	private static final String TAG = "MyHttpRequest";
	
	/**
	 * mLKPackagePointer uses 0 to mean "none"; execute passes it to the request only when it is
	 * non-zero.
	 */
	long mDelegetePointer, mHttpRequestPointer, mLKPackagePointer;
	String mSDKUrl,mJSON;
	/**
	 * Per the setters, 0 means GET and 1 means POST; the value is passed to
	 * HttpRequest.setHttpMethod as is.
	 */
	int mHttpMethod;
	/**
	 * Chooses between a resumable download to a file (true) and a plain request (false) in
	 * execute.
	 */
	boolean mIsWriteTempFile = false;
	/**
	 * Raw maps created on first add; null means nothing was added for that kind, and execute casts
	 * keys and values back to String.
	 */
	HashMap mHeadParameters, mBodyParameters, mFile;
	
	public MyHttpRequest() {
		
	}
	
	/**
	 * No JSON is stored, so execute sends no JSON body unless one is added by other means, and
	 * download mode cannot find its file name.
	 */
	public MyHttpRequest(String url, int method, long delegetePointer, long httpRequestPointer) {
		mSDKUrl = url;
		mJSON = null;
		mHttpMethod = method;
		mDelegetePointer = delegetePointer;
		mHttpRequestPointer = httpRequestPointer;
		// Reset to 0 so execute skips setPackagePointer until setLKPackagePointer is called.
		mLKPackagePointer = (long) 0;
	}
	
	/**
	 * The JSON string has two uses: it is the request body when no addParameter call was made, and
	 * in download mode it is parsed for pack_name and now_size.
	 */
	public MyHttpRequest(String url, String JSON, int method, long delegetePointer, long httpRequestPointer) {
		mSDKUrl = url;
		mJSON = JSON;
		mHttpMethod = method;
		mDelegetePointer = delegetePointer;
		mHttpRequestPointer = httpRequestPointer;
		mLKPackagePointer = (long) 0;
	}
	
	public void setLKPackagePointer(long pointer) {
		mLKPackagePointer = pointer;
	}
	
	public void setHttpMethodPost() {
		mHttpMethod = 1;
	}

	public void setHttpMethodGet() {
		mHttpMethod = 0;
	}
	
	public void setIsWriteResponseToFile(boolean writeToFile) {
		mIsWriteTempFile = writeToFile;
	}
	
	/**
	 * A second put with the same key replaces the first value, so each header name is sent once.
	 */
	public void addHeadParameter(String key,String val) {
		if(mHeadParameters == null) {
			mHeadParameters = new HashMap();
		}
		
		mHeadParameters.put(key,val);
	}
	
	public void addParameter(String key,String val) {
		if(mBodyParameters == null) {
			mBodyParameters = new HashMap();
		}
		
		mBodyParameters.put(key,val);
	}
	
	/**
	 * File entries go into the same request.params map as body parameters and make execute switch
	 * the content type to application/octet-stream.
	 */
	public void addFile(String key,String val) {
		if(mFile == null) {
			mFile = new HashMap();
		}
		
		mFile.put(key,val);
	}
	
	public void execute() {
		HttpRequest request = new HttpRequest(mSDKUrl, new HttpRequest.Listener() {
			
			@Override
			public void requestDidStartLoad(HttpRequest request) {
				
			}
			
			// Update requests are ignored. A JSON reply with ret_code "0000" goes to native code
			// on the GL thread. Any other code reports ret_msg as a failure, also on the GL
			// thread. A non-JSON reply is passed on as raw bytes. Any exception is only printed,
			// so native code then gets no callback at all.
			@Override
			public void requestDidFinishLoad(HttpRequest request) {
				Log.v("", "mGLView requestDidFinishLoad!");
				try {
					if (!request.isUpdateRequest()) {
						// Declared final so the queued Runnables can read it later; they call
						// getJson() again when they run on the GL thread.
						final ResponseHandler jsonres = (ResponseHandler) (request.getResponseHandler());
						
						 if(jsonres.isJson()) {	 
							 String rst_code = (String)jsonres.getJson().get("ret_code");
							 if(rst_code.equals("0000")) {
								 MyHttpRequest.log("rst_code.equals(0000)");
								 PawAndroid.mGLView.queueEvent(new Runnable(){
								 public void run(){
									MyHttpRequest.log("mGLView run!=" + jsonres.getJson().toString());
									MyHttpRequest.didJsonRequestFinish(jsonres.getJson().toString(), mDelegetePointer, mHttpRequestPointer);
				                        }});
							 } else {
								 MyHttpRequest.log("ret_code=" + rst_code);
								 PawAndroid.stopSpinner();
								 // Read before queuing and held in a final local so the Runnable
								 // can pass it to didRequestFail.
								 final String retMsg = (String)jsonres.getJson().get("ret_msg");
								 PawAndroid.mGLView.queueEvent(new Runnable(){
								 public void run(){
									MyHttpRequest.didRequestFail(retMsg, mDelegetePointer, mHttpRequestPointer);
								 }});
							 }
						 } else {
										 PawAndroid.mGLView.queueEvent(new Runnable(){
						                        public void run(){
												// getData().getBytes() is called twice; both calls
												// encode the same string, so the length passed
												// matches the array's length.
												MyHttpRequest.didDataRequestFinish(jsonres.getData().getBytes(), jsonres.getData().getBytes().length,
						                        							   mDelegetePointer, mHttpRequestPointer);
						                        }});
						 }
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void requestDidFailWithError(HttpRequest request, final Throwable error) {
				MyHttpRequest.log("requestDidFailWithError");
				 PawAndroid.mGLView.queueEvent(new Runnable(){
				public void run(){
				// Throwable.getMessage() may return null, in which case native code receives a
				// null message.
				MyHttpRequest.didRequestFail((String)error.getMessage(), mDelegetePointer, mHttpRequestPointer);
                }});
			}
			
			@Override
			public void requestResponseDataSize(HttpRequest request, final int size,
					final int expectedSize) {
				
				 // Each progress report queues its own event, so native code sees every size
				 // update in the order they were reported.
				 PawAndroid.mGLView.queueEvent(new Runnable(){
	                    public void run(){    
	    					MyHttpRequest.didRequestDataForSize(size, expectedSize, mDelegetePointer, mHttpRequestPointer);
	                    }});

			}
			
			@Override
			public void requestFileDownloadDidFinish(final HttpRequest request) {
				Log.v("aaa", "-----finish start");

				
				 // Only the pointers are passed; the file itself is at the download path set from
				 // pack_name in execute.
				 PawAndroid.mGLView.queueEvent(new Runnable(){

	                    public void run(){    
	                    	MyHttpRequest.didFileDownloadFinish(mDelegetePointer, mHttpRequestPointer);
	                    }});
				 Log.v("aaa", "-----finish end");
				
			}
			
			@Override
			public void requestDidCancelLoad(HttpRequest request) {
				// A cancel only shows a notice; no native callback is queued, so native code gets
				// no result for this request.
				PawAndroid.popNotice("Http connection cancel!");
			}
		});
		
		request.setTimeout(8);
		request.setHttpMethod(mHttpMethod);
		request.setUrl(mSDKUrl);
		MyHttpRequest.log("mSDKUrl = " + mSDKUrl);
		// Body parameters take precedence: with addParameter("a","1") and a JSON string both
		// given, only params are sent and the JSON is not set as the body, though download mode
		// still parses it.
		if (mBodyParameters != null) {
			Iterator  iter = mBodyParameters.keySet().iterator();
			while(iter.hasNext()) {
				String key = (String) iter.next();
				String val = (String) mBodyParameters.get(key);
				request.params.put(key, val);
			}
		} else {
			if(mJSON != null) {
				request.setJsonBody(mJSON);
				MyHttpRequest.log("mJSON=" + mJSON);
			}
		}
		// JSON is the default content type for every request; the file branch below overrides it.
		request.setContentType("application/json");
		
		if(mHeadParameters != null) {
			Iterator  iter = mHeadParameters.keySet().iterator();
			while(iter.hasNext()) {
				String key = (String) iter.next();
				request.addHeader(key, (String)mHeadParameters.get(key));
			}
		}
		
		if(mFile != null) {
			Iterator iter = mFile.keySet().iterator();
			while(iter.hasNext()) {
				String key = (String)iter.next();
				String val = (String)mFile.get(key);
				
				request.params.put(key, val);
			}
			
			request.setContentType("application/octet-stream");

		}
			
		request.setResponseHandler( new ResponseHandler());
		// Download mode needs mJSON to hold pack_name and now_size; if either is missing, the
		// JSONException is only printed and neither startDownload nor start runs.
		if(mIsWriteTempFile == true) {
			if(mLKPackagePointer != 0) {
				request.setPackagePointer(mLKPackagePointer);
			}
			
			try {
				JSONObject jsonRoot = new JSONObject(mJSON);
				String filePath = jsonRoot.getString("pack_name");
				// For example, now_size 1024 produces the header "Range: bytes=1024-", asking for
				// everything from offset 1024 to the end.
				int fileSize = jsonRoot.getInt("now_size");
				if (filePath != null) {
					// resume the download from the bytes already on disk
					request.addHeader("Range", "bytes="+fileSize+"-");
					request.setDownloadPath(filePath);
					request.startDownload(true);
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
		else 
			request.start();
	}
	
	/**
	 * Native entry points; the two trailing pointers always receive mDelegetePointer and
	 * mHttpRequestPointer.
	 */
	public static native void didDataRequestFinish(byte[] data, int dataLen, 
			long cppDelegetePointer, long cppCallbackPointer);
	
	public static native void didJsonRequestFinish(String JSON, 
			long cppDelegetePointer, long cppCallbackPointer);
	
	public static native void didRequestDataForSize(int size, int expectedSize, 
			long cppDelegetePointer, long cppCallbackPointer);
	
	public static native void didRequestFail(String errorJSON, 
			long cppDelegetePointer, long cppCallbackPointer);
	
	public static native void didFileDownloadFinish(
			long cppDelegetePointer, long cppCallbackPointer);
	
	/**
	 * The body is empty, so every MyHttpRequest.log call produces no output; only the Log.v calls
	 * reach logcat.
	 */
	public static void log(final Object msg){

	}
}
