package android.paw;

import android.os.Bundle;
import android.os.ResultReceiver;

public class IMMResult extends ResultReceiver {
    /**
     * Stays -1 until a result arrives. A code of 2 is logged as the keyboard being shown.
     */
    public int resultCode = -1;

    public IMMResult() {
        // No Handler is given, so results are not posted to a looper thread.
        super(null);
    }

    @Override
    public void onReceiveResult(int r, Bundle data) {
        resultCode = r;
        if (resultCode == 2) {
            PawAndroid.printfInNDK("keyboard is show");
        } else {
        	PawAndroid.printfInNDK("keyboard is hide:"+r);
        }
    }
}
