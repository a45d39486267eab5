package cn.uc.gamesdk;

/**
 * Stand-in for the UC game SDK (not served): thrown when a call is given no listener, or needs one
 * that was never set.
 */
public class UCCallbackListenerNullException extends Exception {
	public UCCallbackListenerNullException(String message) {
		super(message);
	}
}
