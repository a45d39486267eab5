/*
 * Callback for a push implementation to report that its start has finished.
 */
package android.paw.push;

/**
 * Results a push implementation reports back to the app.
 */
public interface PushServiceImplCallback {
	void pushInitialFinished(PushDataStruct dataStruct);
}
