package cn.uc.gamesdk;

/**
 * Stand-in for the UC game SDK (not served): the listener every SDK call reports to, with a status
 * code (0 success) and the call's data.
 */
public interface UCCallbackListener {
	void callback(int statuscode, Object data);
}
