package android.paw;

import android.opengl.GLSurfaceView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class DemoRenderer implements GLSurfaceView.Renderer {

    private static final String TAG = "DemoRenderer";

    /**
     * Minimum frame period in ms, which caps the frame rate at about 33 fps.
     */
    private static final int ftp_dur = 30;
    private GL10 currentGl;
    private long time;
    private long dur;
    
    private native static void nativeRender();
    private native static void nativeInit(int scr_pos_x, int scr_pos_y, int scr_w, int scr_h, int contentscale, float density);
    private native static void nativeDone();
    private native static void nativeResize(boolean isBig, int contentscale);
    private native static void nativeReloadTexture();
    
    private int height = 0;
    private int width = 0;
    
    /**
     * Serialises nativeRender with texture reload and guards needReload across the GL and reload
     * paths.
     */
    public Object mutexRenderer = new Object();
    
	boolean isInited = false;
	boolean needReload = false;
	
	int downlength = 0;
	int movelength = 0;
	int uplength = 0;
	/**
	 * Each array holds slot base offsets, one entry per slot scanned in onDrawFrame (five at
	 * most).
	 */
	int[] touchdown = new int[]{-1, -1, -1, -1, -1};
	int[] touchmove = new int[]{-1, -1, -1, -1, -1};
	int[] touchup = new int[]{-1, -1, -1, -1, -1};
	private int[] touch_table;
	
    public static void log(Object object) {
        Log.v(TAG, object + "");
    }
    
	@Override
	public void onDrawFrame(GL10 gl) {
		if (!DemoGLSurfaceView.mIsDisableGLTouchEvent)
		{
			synchronized(DemoGLSurfaceView.mTouchTable) {
				// The table is copied and the flags are cleared under the lock, so each event is
				// delivered once. The native calls run after the lock is released, so they don't
				// block the UI thread.
				touch_table = DemoGLSurfaceView.mTouchTable.clone();
				DemoGLSurfaceView.mTouchTable[4] = -1;
				DemoGLSurfaceView.mTouchTable[9] = -1;
				DemoGLSurfaceView.mTouchTable[14] = -1;
				DemoGLSurfaceView.mTouchTable[19] = -1;
				DemoGLSurfaceView.mTouchTable[24] = -1;
				DemoGLSurfaceView.mTouchTable[29] = -1;
			}
			
			downlength = 0;
			movelength = 0;
			uplength = 0;
			// i is the pending-flag index of slots 0..4. i-1 is that slot's action and i-4 its
			// base, where the id is stored.
			for (int i = 4; i <= 24; i+=5) {
				if (touch_table[i] != -1) {
					if (touch_table[i-1] == 1) {
						touchdown[downlength++] = i-4;
					}
					if (touch_table[i-1] == 2) {
						touchmove[movelength++] = i-4;
					}
					if (touch_table[i-1] == 3) {
						touchup[uplength++] = i-4;
					}
				}
			}
			
			if (downlength > 0) {
				int tid[] = new int[downlength];
				int x[] = new int[downlength];
				int y[] = new int[downlength];
				for (int i=0; i<downlength; i++) {			
					tid[i] = touch_table[touchdown[i]];
					x[i] = touch_table[touchdown[i]+1];
					y[i] = touch_table[touchdown[i]+2];
				}
				DemoGLSurfaceView.onTouchDown(tid, x, y);
			}
			if (movelength > 0) {
				int tid[] = new int[movelength];
				int x[] = new int[movelength];
				int y[] = new int[movelength];
				for (int i=0; i<movelength; i++) {
					tid[i] = DemoGLSurfaceView.mTouchTable[touchmove[i]];
					x[i] = DemoGLSurfaceView.mTouchTable[touchmove[i]+1];
					y[i] = DemoGLSurfaceView.mTouchTable[touchmove[i]+2];
				}
				DemoGLSurfaceView.onTouchMove(tid, x, y);
			}
			if (uplength > 0) {
				int tid[] = new int[uplength];
				int x[] = new int[uplength];
				int y[] = new int[uplength];
				for (int i=0; i<uplength; i++) {
					tid[i] = touch_table[touchup[i]];
					x[i] = touch_table[touchup[i]+1];
					y[i] = touch_table[touchup[i]+2];
				}
				DemoGLSurfaceView.onTouchUp(tid, x, y);
			}
		}
		
		synchronized (mutexRenderer) {
			// No native frame is drawn while the keyboard is shown.
			if (!PawAndroid.isShowKeyboard())
				nativeRender();
			// Set by the reload path. The first frame after a reload hides gv again on the UI
			// thread.
			if (needReload) {
				needReload = false;
				PawAndroid.mActivity.runOnUiThread(new Runnable()
				{
					public void run()
					{
						PawAndroid.gv.setVisibility(View.INVISIBLE);
					}
				});
			}
		}
		
		// time is 0 on the first frame, so no wait. Otherwise the frame is padded to 30 ms: a 12
		// ms frame sleeps 18 ms.
		if (time > 0)
		{
			dur = System.currentTimeMillis() - time;
			
			if (dur < ftp_dur)
			{
				try {
					Thread.sleep(ftp_dur - dur);
				} catch (InterruptedException e) {
				}
			}
		}
		time = System.currentTimeMillis();
	}
	
	@Override
	public void onSurfaceChanged(GL10 gl, int w, int h) {
        if (currentGl != gl)
        {
            // Surface re-created
            currentGl = gl;
        }
        
    	log("render surfaceChanged ");
		nativeResize(false, DemoGLSurfaceView.mContentScaleFactor);
		log("render surfaceChanged end");
	}
	
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {

        Log.d("ssss", "onSurfaceCreated"); //GLThread死掉后onSurfaceCreated会再次被调用，这时需要重新加载纓理
        currentGl = gl;

        { //first init
        	// The first call initialises native code with the shorter side as width and the longer
        	// as height, whatever the orientation. Later calls mean the context was recreated, so
        	// textures are reloaded and gv is shown until the next frame.
        	if (!isInited)
        	{
        		isInited = true;
        		
       			DisplayMetrics metrics = new DisplayMetrics();
       			PawAndroid.mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        			
        		if (DemoGLSurfaceView.mVisibleRect.width() <= DemoGLSurfaceView.mVisibleRect.height())
    			{
    				DemoRenderer.nativeInit(DemoGLSurfaceView.mVisibleRect.left, DemoGLSurfaceView.mVisibleRect.top, DemoGLSurfaceView.mVisibleRect.width(), DemoGLSurfaceView.mVisibleRect.height(), DemoGLSurfaceView.mContentScaleFactor, metrics.density);
    			}
    			else
    			{
    				DemoRenderer.nativeInit(DemoGLSurfaceView.mVisibleRect.left, DemoGLSurfaceView.mVisibleRect.top, DemoGLSurfaceView.mVisibleRect.height(), DemoGLSurfaceView.mVisibleRect.width(), DemoGLSurfaceView.mContentScaleFactor, metrics.density);
    			}
       			time = 0;
        	}
        	else
      	{
                synchronized (mutexRenderer) {
                    needReload = true;
                    PawAndroid.mActivity.runOnUiThread(new Runnable()
                    {
                        public void run()
                        {
                            PawAndroid.gv.setVisibility(View.VISIBLE);
                        }
                    });
                    log("native reload ");
                    nativeReloadTexture();
                }
      	}
        }
	}
}
