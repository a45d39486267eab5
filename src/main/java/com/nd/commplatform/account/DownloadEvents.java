/*
 * Turns result codes sent to a ResultReceiver into calls on a DownloadCallback listener: 1 means
 * start, 2 progress, 3 finish and 4 error, and other codes are ignored.
 */
package com.nd.commplatform.account;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

public class DownloadEvents
{
    final class EventReceiver extends ResultReceiver
    {
        private DownloadCallback listener;

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData)
        {
            switch (resultCode)
            {
            case 1:
                listener.onStart();
                break;

            case 2:
                // A missing key reads as 0, since Bundle's getLong and getInt return 0 by default.
                long downloadSize = resultData.getLong("DownloadSize");
                long fileSize = resultData.getLong("FileSize");
                listener.onProgress(downloadSize, fileSize);
                break;

            case 3:
                listener.onFinish();
                break;

            case 4:
                int reason = resultData.getInt("Reason");
                listener.onError(reason);
                break;
            }
        }

        protected EventReceiver()
        {
            // With a null Handler, onReceiveResult runs on whichever thread calls send.
            super((Handler) null);
        }
    }
}
