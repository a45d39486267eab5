package com.apk.callback;

/** Stand-in for the Pomelo client's push listener (not served): gets what the server pushes. */
public interface DataEventListener {
	void receiveData(DataEvent event);
}
