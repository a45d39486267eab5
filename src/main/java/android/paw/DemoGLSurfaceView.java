package android.paw;

import android.content.Context;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

public class DemoGLSurfaceView extends GLSurfaceView {

	private static final String TAG = "DemoGLSurfaceView";
	
	/**
	 * Static and shared with DemoRenderer, which reads it on the GL thread. Each constructor
	 * replaces it with a new empty Rect until surfaceChanged fills it.
	 */
	public static Rect mVisibleRect;

	static int mTouchEventType = 0;
	
    int mTouchXDown;
    int mTouchXUp;
    int mTouchYDown;
    int mTouchYUp;    
    
    static int mContentScaleFactor = 1;
    
    static int mTouchTable[] = new int[30]; // per pointer slot: [id] [x] [y] [type: 1-down/2-move/3-up] [pending flag, -1 when consumed]
    
    float touch_scale_x = 1f;
    float touch_scale_y = 1f;
    
    static boolean mIsSurfaceChanged = false;
    
    DemoRenderer mRenderer;
    
    static boolean mIsDisableGLTouchEvent = false;

    public static native void onTouchDown(int tid[], int x[], int y[]);
    public static native void onTouchMove(int tid[], int x[], int y[]);
    public static native void onTouchUp(int tid[], int x[], int y[]);
    
    public static native void nativePause();
    public static native void nativeStop();
    public static native void nativeResume();

    static public void log(Object object) {
        Log.v(TAG, object + "");
    }

    public DemoGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRenderer = new DemoRenderer();
        super.setRenderer(mRenderer);

        mVisibleRect = new Rect();
		// Every slot starts with its pending flag at -1, so the renderer sends no touch before the
		// first real event.
		mTouchTable[4] = -1;
		mTouchTable[9] = -1;
		mTouchTable[14] = -1;
		mTouchTable[19] = -1;
		mTouchTable[24] = -1;
		mTouchTable[29] = -1;
		
		mIsDisableGLTouchEvent = false;
        log("DemoGLSurfaceView");
    }

    public DemoGLSurfaceView(Context context) {
        super(context);
        mRenderer = new DemoRenderer();
        super.setRenderer(mRenderer);

        mVisibleRect = new Rect();
        
		mTouchTable[4] = -1;
		mTouchTable[9] = -1;
		mTouchTable[14] = -1;
		mTouchTable[19] = -1;
		mTouchTable[24] = -1;
		mTouchTable[29] = -1;
		mIsDisableGLTouchEvent = false;
    }
    
    public void onDestroy() {
    }
	
    @Override
    public void onPause() {
    	// Only nativePause is queued to the GL thread. super.onPause() is not called, so this
    	// method does not pause the render thread.
    	queueEvent(new Runnable() {
             @Override
             public void run() {
            	 nativePause();
             }
        });
    }
    
    @Override
    public void onResume() {
    	// Queued before super.onResume(), so nativeResume is lined up for the GL thread ahead of
    	// the frames drawn after resuming.
    	queueEvent(new Runnable() {
            @Override
            public void run() {
            	log("nativeResume");
            	nativeResume();
            }
       });
    	super.onResume();
    	log("onResum end");
    }
    
    /**
     * vw is the longer side of the visible rect and vh the shorter, whatever the orientation. Both
     * factors work out to about height/vh: for a 1280x720 rect and height 1080, 1280*1080/720 =
     * 1920, so x = 1920/1280 = 1.5 and y = 1080/720 = 1.5. An empty rect makes vh 0, and the
     * integer division then throws ArithmeticException.
     */
    public void refreshScale(int width, int height) {
    	int vw = mVisibleRect.width() > mVisibleRect.height() ? mVisibleRect.width() : mVisibleRect.height();
    	int vh = mVisibleRect.width() > mVisibleRect.height() ? mVisibleRect.height() : mVisibleRect.width();
    	
    	touch_scale_x = (float)(vw*height/vh)/(float)vw;
    	touch_scale_y = (float)height/(float)vh;
    }
        
    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // don't need to use queue here
        if (!mIsDisableGLTouchEvent)
        {
        	// Same lock as onDrawFrame, which copies the table and clears the pending flags.
        	// Writes here must not interleave with that copy.
        	synchronized(mTouchTable) {
        	
	        	int action = event.getAction();
	            int pointerIdx = 0;
	            int pointerId = 0;
				switch (action & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_POINTER_DOWN:
	                // This is the index of the pointer that changed, not its id.
	                pointerIdx = (action&MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
				    // Coordinates are relative to the visible rect and divided by the content
				    // scale. For example x=900, left=0 and factor 2 give 450.
				    mTouchXDown = (int)((event.getX(pointerIdx)-mVisibleRect.left)/mContentScaleFactor);
				    mTouchYDown = (int)((event.getY(pointerIdx)-mVisibleRect.top)/mContentScaleFactor); 
	                pointerId = event.getPointerId(pointerIdx);
	                touchSet(mTouchXDown, mTouchYDown, pointerIdx, pointerId, 1);
	                break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_POINTER_UP:
	                pointerIdx = (action&MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
				    mTouchXUp = (int)((event.getX(pointerIdx)-mVisibleRect.left)/mContentScaleFactor);
				    mTouchYUp = (int)((event.getY(pointerIdx)-mVisibleRect.top)/mContentScaleFactor); 
				    // Only X is clamped into [0, width] on release. Y is passed through unclamped.
				    if (mTouchXUp < 0)
				    	mTouchXUp = 0;
				    else if (mTouchXUp > mVisibleRect.width())
				    	mTouchXUp = mVisibleRect.width();
	                pointerId = event.getPointerId(pointerIdx);
	                touchSet(mTouchXUp, mTouchYUp, pointerIdx, pointerId, 3);
				    break;
				case MotionEvent.ACTION_MOVE:
	                for (pointerIdx=0; pointerIdx<event.getPointerCount(); pointerIdx++)
	                {
	                    pointerId = event.getPointerId(pointerIdx);
	                    int x = (int) ((event.getX(pointerIdx)-mVisibleRect.left) / mContentScaleFactor);
	                    int y = (int) ((event.getY(pointerIdx)-mVisibleRect.top) / mContentScaleFactor);
	                    // Every pointer is compared with the last down position. A move within 2
	                    // units in both axes is dropped as jitter.
	                    if( Math.abs(x-mTouchXDown)>2 || Math.abs(y-mTouchYDown)>2 ) {
	                    	touchSet(x, y, pointerIdx, pointerId, 2);
	                    }
	                }
	                
				    break;
				default:
				    break;
				}
				
        	}
        	// Consumes the whole gesture. When GL touch is disabled, false lets the event go to
        	// other views.
        	return true;
        }
        return false;
    }
    
    /**
     * The slot is 1+pointerIdx and starts at slot*5. The bound check allows pointerIdx 0..4 (4
     * gives 5*5+4 = 29), and higher pointers are silently dropped. The stored id is 1+pointerIdx.
     * A newer action for a slot overwrites one the renderer has not yet picked up.
     */
    public void touchSet(final int x, final int y, int pointerIdx, int pointerId, int action) {
    	if ((1+pointerIdx)*5+4 < mTouchTable.length) {
    		int transformed_x = (int) (x * touch_scale_x);
    		int transformed_y = (int) (y * touch_scale_y);
    		switch (action) {
    		case 1:
    			mTouchTable[(1+pointerIdx)*5+0] = 1+pointerIdx;
        		mTouchTable[(1+pointerIdx)*5+1] = transformed_x;
        		mTouchTable[(1+pointerIdx)*5+2] = transformed_y;
        		mTouchTable[(1+pointerIdx)*5+3] = 1;
        		mTouchTable[(1+pointerIdx)*5+4] = 1;
    			break;
    		case 2:
    			mTouchTable[(1+pointerIdx)*5+0] = 1+pointerIdx;
        		mTouchTable[(1+pointerIdx)*5+1] = transformed_x;
        		mTouchTable[(1+pointerIdx)*5+2] = transformed_y;
        		mTouchTable[(1+pointerIdx)*5+3] = 2;
        		mTouchTable[(1+pointerIdx)*5+4] = 1;
    			break;
    		case 3:
    			mTouchTable[(1+pointerIdx)*5+0] = 1+pointerIdx;
        		mTouchTable[(1+pointerIdx)*5+1] = transformed_x;
        		mTouchTable[(1+pointerIdx)*5+2] = transformed_y;
        		mTouchTable[(1+pointerIdx)*5+3] = 3;
        		mTouchTable[(1+pointerIdx)*5+4] = 1;
    			break;
    		}
    	}
    }
    
    public void setGLTouchEventDisable(boolean disable)
    {
    	mIsDisableGLTouchEvent = disable;
    }
    
    @Override
    public void surfaceChanged(SurfaceHolder h, int format, int w, int h1)
    {
    	// The rect and scale factor are set before super.surfaceChanged, so the renderer's resize
    	// sees the new values.
    	getGlobalVisibleRect(mVisibleRect);
    	log("surfaceChanged ");

    	// Visible widths of 800 px or more use content scale 2, which halves the touch
    	// coordinates.
    	if (mVisibleRect.width() >= 800)
    		mContentScaleFactor = 2;
    	else
    		mContentScaleFactor = 1;
        
    	super.surfaceChanged(h, format, w, h1);
    	log("surfaceChanged end");
    }
}
