/*
 * Holds only the user id a push service reports once it has started.
 */
package android.paw.push;

/**
 * Result of the push service's start, passed to pushInitialFinished.
 */
public class PushDataStruct {
	public String mUserID;
}
