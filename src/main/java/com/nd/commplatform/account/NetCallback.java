/*
 * Android Handler that routes each Message to one listener chosen by msg.what, passing msg.arg1 as
 * the request id and msg.arg2 as a status code. The request classes set the response, status and
 * error listeners and match arg1 against their own id. A listener left null drops its message, and
 * unlisted codes are ignored.
 */
package com.nd.commplatform.account;

import android.os.Handler;
import android.os.Message;

public class NetCallback extends Handler {
	private CodeListener statusListener;
	private ExceptionListener errorListener;
	private OnCompleteListener responseListener;
	public ResultListener resultListener;
	public DataListener dataListener;
	public ProgressListener progressListener;
	private CompletionListener completionListener;
	private CancelListener cancelListener;

	public void setStatusListener(CodeListener ilistener) {
		this.statusListener = ilistener;
	}

	public void setCompletionListener(CompletionListener ilistener) {
		this.completionListener = ilistener;
	}

	public void setResponseListener(OnCompleteListener iresponse) {
		this.responseListener = iresponse;
	}

	public void setErrorListener(ExceptionListener ilistener) {
		this.errorListener = ilistener;
	}

	public void setResultListener(ResultListener ilistener) {
		this.resultListener = ilistener;
	}

	public void setProgressListener(ProgressListener ilistener) {
		this.progressListener = ilistener;
	}

	public void handleMessage(Message msg) {
		// Codes: 0 status, 1 completion, 3 response, -1 error with an Exception in obj, 5 data
		// with a String in obj, 2 result, 4 progress with a Long pair in obj, -2 cancel.
		switch (msg.what) {
		case 0:
			if (statusListener != null)
				statusListener.onStatus(msg.arg1, msg.arg2);
			return;
		case 1:
			if (completionListener != null)
				completionListener.onCompletion(msg.arg1, msg.arg2);
			return;
		case 3:
			if (responseListener != null)
				responseListener.onResponse(msg.arg1, msg.arg2);
			return;
		case -1:
			if (errorListener != null)
				errorListener.onError(msg.arg1, msg.arg2, (Exception) msg.obj);
			return;
		case 5:
			// For data messages arg1 is passed as the location and arg2 is unused.
			if (dataListener != null)
				dataListener.onData(msg.arg1, (String) msg.obj);
			return;
		case 2:
			// Result and progress messages are dispatched only while the engine still returns a
			// connection for the id.
			if (resultListener != null
					&& NetworkEngine.getInstance().getConnection(msg.arg1) != null)
				resultListener.onResult(msg.arg1, msg.arg2);
			return;
		case 4:
			if (progressListener != null
					&& NetworkEngine.getInstance().getConnection(msg.arg1) != null) {
				// obj must hold at least two Longs: the loaded size first, then the size to load.
				Long[] progressInfo = (Long[]) msg.obj;
				progressListener.onProgress(msg.arg1, progressInfo[0],
						progressInfo[1]);
			}
			return;
		case -2:
			if (cancelListener != null)
				cancelListener.onCancel(msg.arg1);
			return;
		}
	}

	public static abstract interface DataListener {
		public abstract void onData(int location, String data);
	}

	public static abstract interface ResultListener {
		public abstract void onResult(int id, int statusCode);
	}

	public static abstract interface ExceptionListener {
		public abstract void onError(int id, int statusCode,
				Exception exception);
	}

	public static abstract interface ProgressListener {
		public abstract void onProgress(int id, long loadedSize, long toLoadSize);
	}

	public static abstract interface CompletionListener {
		public abstract void onCompletion(int id, int statusCode);
	}

	public static abstract interface CodeListener {
		public abstract void onStatus(int id, int statusCode);
	}

	public static abstract interface CancelListener {
		public abstract void onCancel(int id);
	}

	public static abstract interface OnCompleteListener {
		public abstract void onResponse(int id, int status);
	}
}
