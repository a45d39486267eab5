package com.cyrenor.lucku;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.paw.PawAndroid;
import android.paw.platform.p_fb.P_fbServiceImpl;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.facebook.Session;
import com.cyrenor.lucku.threekingdoms.uc.R;

public class AndroidThreeKingdomsActivity extends Activity{
	private final static String TAG = "AndroidThreeKingdomsActivity";
	
	private void log(Object message){
		Log.v(TAG, ""+message);
	}
	
	protected void askForExit(){
		abstract class ExitTask implements Runnable{
			public AlertDialog.Builder dialogBuilder;
			public ExitTask(AlertDialog.Builder b){
				this.dialogBuilder = b;
			}
		};
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this).setPositiveButton(getString(android.R.string.yes), new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which){
				PawAndroid.mGLView.queueEvent(new Runnable(){
					@Override
					public void run(){
						finish();
					}
				});
			}
		}).setNegativeButton(getString(android.R.string.no), new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which){
			}
		}).setOnKeyListener(new DialogInterface.OnKeyListener(){
			@Override
			public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent arg2) {
				return (keyCode == KeyEvent.KEYCODE_SEARCH);
			}
		}).setOnCancelListener(new DialogInterface.OnCancelListener(){
			@Override
			public void onCancel(DialogInterface dialog){
			}
		}).setCancelable(false);

		builder.setMessage(getResources().getText(R.string.exit)+"?");
		
		runOnUiThread(new ExitTask(builder){
			@Override
			public void run(){
				dialogBuilder.show();
			}
		});
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(Session.getActiveSession()!=null){
			Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
		}
		// google 支付
		if (P_fbServiceImpl.mHelper != null) {
			if (!P_fbServiceImpl.mHelper.handleActivityResult(requestCode, resultCode, data)) {
				super.onActivityResult(requestCode, resultCode, data);
			}
			else{
				Log.i(TAG, "onActivityResult handled by IABUtil.");
			}
		}
    }
    
	@Override
    public void onCreate(Bundle bundle){
		// 保持屏幕长亮
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		super.onCreate(bundle);
		log("AndroidThreeKingdomsActivity onCreate");
		
		// set content view here
		setContentView(com.nd.commplatform.activity.R.layout.main);		
		PawAndroid.onCreate();
		PawAndroid.bindActivity(this);
    }
    
	@Override
	public void onDestroy(){
		super.onDestroy();
		PawAndroid.onDestroy();
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		boolean ret = false;
        switch(keyCode){
        case KeyEvent.KEYCODE_BACK:{
        	PawAndroid.mPlatformService.askForExit();
        	ret = true;
        }
            break;
        }
       
        if( ret == false ){
        ret = super.onKeyDown(keyCode, event);
        }
		return ret;
    }
	
	@Override
	public void onPause(){
		super.onPause();
		PawAndroid.onPause();
	}
	
	@Override
	public void onResume(){
		super.onResume();
		PawAndroid.onResume();
	}
	
	@Override
	public void onStart(){
		super.onStart();
		PawAndroid.onStart();
	}
	
	@Override
	public void onStop(){
		super.onStop();
		PawAndroid.onStop();
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}
	
	// load native library
	static{
		System.loadLibrary("stlport_shared");
		System.loadLibrary("pawshare");
	}
}
