package android.paw;

import android.app.AlertDialog;
import android.content.DialogInterface;

import java.util.HashMap;
import java.util.Iterator;

public class AlertDialogHelper {
	public interface ButtonListener {
		void onButtonClick(DialogInterface dialog, int which);
	};

    /**
     * buttons maps Integer button keys (positive, negative, neutral) to CharSequence labels. Other
     * types throw ClassCastException on the UI thread. The same key twice keeps only the last
     * label.
     */
    public static void showAlertDialog(final String title, final String message, final HashMap buttons, final ButtonListener listener) {
        PawAndroid.mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Built and shown on the UI thread, because callers may run elsewhere.
                final AlertDialog dialog = new AlertDialog.Builder(PawAndroid.mActivity).create();
                dialog.setTitle(title);
                dialog.setMessage(message);
                
                Iterator it = buttons.keySet().iterator();
                while (it.hasNext()) {
                	int key = (Integer) it.next();
                    dialog.setButton(key, (CharSequence) buttons.get(key), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                        	// The listener runs on the UI thread before dismiss. A null listener
                        	// throws here on the first click.
                        	listener.onButtonClick(dialogInterface, which);
                            dialog.dismiss();
                        }
                    });                	
                }
                

                // Back and outside taps cannot close the dialog, so a button is the only way out.
                dialog.setCancelable(false);
                dialog.show();
            }
        });
    }
}
