package com.nd.commplatform.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.nd.commplatform.CommListeners;
import com.nd.commplatform.CommPlatformManager;
import com.nd.commplatform.account.AccountService;
import com.nd.commplatform.account.MessageBus;
import com.nd.commplatform.account.ErrorLogger;
import com.nd.commplatform.core.account.ResourceIds;
import com.nd.commplatform.account.StepController;
import com.nd.commplatform.account.ToastUtil;
import com.nd.commplatform.account.UrlConstants;
import com.nd.commplatform.account.ViewNavigator;
import com.nd.commplatform.entry.LaunchParams;
import com.nd.commplatform.widget.BasePage;
import com.nd.commplatform.widget.WidgetHost;

public class ControlCenterActivity extends Activity {

    protected WidgetHost contentWidget;
    
    protected ViewNavigator controller;
    
    private void flushPendingState(){
    	ErrorLogger.fireCallback();
    	if(ErrorLogger.hasResult(1)){
    		int error = ErrorLogger.getResult(1);
    		ErrorLogger.removeResult(1);
    		ErrorLogger.removeResult(3);
    		CommListeners.fireLogin(error);
    	}
    	if(ErrorLogger.hasResult(2)){
    		int error = ErrorLogger.getResult(2);
    		ErrorLogger.removeResult(2);
    		CommListeners.fireCancel(error);    		
    	}
    }
    
    private void loginFromBundle(Bundle avoid) {
        LaunchParams params2 = new LaunchParams();
        params2.setContext(this);
        CommPlatformManager.getInstance().request(0, params2);
    }
    
    private void applyOrientation() {
		switch (UrlConstants.defaultCounter) {
		case 0:
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			break;
		case 1:
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			break;
		case 2:
		default:
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			break;
		}
	}
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (controller != null) {
            BasePage currentView = controller.getCurrentView();
            if (currentView != null) {
                currentView.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        if(controller != null) {            
            controller.onConfigChanged(configuration);
        }
    }
	
    @Override
    protected void onCreate(Bundle bundle) {
        applyOrientation();
        super.onCreate(bundle);
        if (CommPlatformManager.getInstance().getState() <= 0) {
            LaunchParams params2 = new LaunchParams();
            params2.setContext(this);
            CommPlatformManager.getInstance().request(
                    0, params2);
            ToastUtil.showMessage(this, ResourceIds.StringIds.loginRequired);
            finish();
        } else {
        	contentWidget = new WidgetHost();
        	contentWidget.attach(this);
        	setContentView(contentWidget.getRootView());
        	controller = new ViewNavigator(this, contentWidget);
        	MessageBus.setHost(controller);
        	
        	controller.bindGroup(0, 1);
        	controller.bindGroup(1, 2);
        	controller.bindGroup(2, 3);
        	controller.bindGroup(3, 4);
        	controller.bindGroup(4, 5);
        	
        	int tab = getIntent().getIntExtra("intent_category", -1);
        	int view = getIntent().getIntExtra("intent_view", -1);
        	contentWidget.setBottomTab(tab);
        	MessageBus.showPage(tab, view, null);
        	
        }
		
    }
    
    @Override
	protected void onDestroy() {
    	super.onDestroy();
		Log.d("ControlCenter", "onDestroy");
		if(contentWidget!=null){
			contentWidget.dispose();
			contentWidget = null;
		}
		MessageBus.setHost((ViewNavigator)null);
		flushPendingState();
		if(UrlConstants.appCallback!=null){
			UrlConstants.appCallback.dispose();
		}
	}
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(controller!=null){
			BasePage page = controller.getCurrentView();
			if(page!=null && page.onKeyDown(keyCode, event)){
				return true;
			}
				
			switch(keyCode){
			 case KeyEvent.KEYCODE_BACK:
                 MessageBus.popPage(null);
                 return true;
			}
			
			
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onNewIntent(Intent newIntent) {
		super.onNewIntent(newIntent);
		StepController.handleIntent(this, newIntent);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if(this.isFinishing()){
			if(contentWidget!=null){
				contentWidget.dispose();
				contentWidget = null;
			}
			controller = null;
			MessageBus.setHost((ViewNavigator)null);
			flushPendingState();
			if(ErrorLogger.pendingCount!=0){
	        	int tmp = ErrorLogger.pendingCount;
	        	ErrorLogger.pendingCount = 0;
	        	CommListeners.fireMessage(tmp);
	        }
			if(UrlConstants.appCallback!=null){
				UrlConstants.appCallback.dispose();
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		AccountService.getInstance().restoreAppState(savedInstanceState);
		loginFromBundle(savedInstanceState);
		super.onRestoreInstanceState(savedInstanceState);
		if(AccountService.getInstance().getSessionToken()==null){
			finish();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		//重新注入到消息总线
		MessageBus.setHost(controller);
		boolean logined = AccountService.getInstance().isLoggedIn();
		if(logined){
			MessageBus.notifyLogin(logined);
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		AccountService.getInstance().saveAppState(outState);
		super.onSaveInstanceState(outState);
	}
}
