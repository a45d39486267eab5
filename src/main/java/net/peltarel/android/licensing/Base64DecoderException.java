package net.peltarel.android.licensing;

/**
 * Thrown by {@link Base64#decode(String)} on input that is not Base64.
 */
public class Base64DecoderException extends Exception {

	private static final long serialVersionUID = 1L;

	public Base64DecoderException(String message) {
		super(message);
	}
}
