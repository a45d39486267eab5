package cn.uc.gamesdk;

/**
 * Stand-in for the UC game SDK (not served): thrown when the float button is shown before it was
 * created.
 */
public class UCFloatButtonCreateException extends Exception {
	public UCFloatButtonCreateException(String message) {
		super(message);
	}
}
