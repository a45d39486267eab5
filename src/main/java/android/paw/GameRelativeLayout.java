package android.paw;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class GameRelativeLayout extends RelativeLayout {

    public GameRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Logging only: this prints the proposed and current height and the bounds, then measures
        // exactly as RelativeLayout would.
        PawAndroid.printfInNDK("PawTextBox onMeasure");
        int proposedheight = View.MeasureSpec.getSize(heightMeasureSpec);
        int actualHeight = getHeight();
        
        PawAndroid.printfInNDK("this["+this.getLeft()+","+this.getTop()+","+this.getRight()+","+this.getBottom()+"]");
        PawAndroid.printfInNDK("proposedheight="+proposedheight+",actualHeight="+actualHeight);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
    
}
