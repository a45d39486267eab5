package android.paw;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class PawTextBox extends EditText {
    public PawTextBox(Context context) {
        super(context);
    }

    public PawTextBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PawTextBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    @Override
    public boolean onKeyPreIme(int paramInt, KeyEvent paramKeyEvent) {
        // Every key goes through this view's normal dispatch before the IME sees it. Returning
        // that result keeps handled keys from reaching the IME.
        return super.dispatchKeyEvent(paramKeyEvent);
    }    

    @Override
    public void setVisibility(int visibility) {
        // Only delegates, so visibility behaves exactly as in EditText.
        super.setVisibility(visibility);
    }
}
