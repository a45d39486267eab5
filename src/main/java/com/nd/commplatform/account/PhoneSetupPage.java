/*
 * Shows the screen for setting up a phone number, with an info line and buttons to start
 * verification or to leave. launchPhoneSetup closes page 1004, stores the number in bundle 10000
 * and starts or shows page 4000. When data loads, the number is read back and removed from the
 * bus, and the setup button forwards it to PhoneVerifyPage.
 */
package com.nd.commplatform.account;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.nd.commplatform.widget.BasePage;

public class PhoneSetupPage extends BasePage {
	private TextView infoText;
	private String phoneNumber;
	
	public PhoneSetupPage(Context context) {
		super(context);
	}
	
	public static void launchPhoneSetup(Context context, String phoneNumber) {
		MessageBus.closePage(1004);
		
		DataBundle data = new DataBundle(10000);
		data.setAttribute("phoneNumber", phoneNumber);
		MessageBus.startPageOrShow(context, -1, 4000, false, data);
	}
	
	/**
	 * Removing bundle 10000 after reading makes each launch's number a one-time handoff; without a
	 * bundle, phoneNumber keeps its old value.
	 */
	private void loadPhoneNumber() {
		DataBundle data = MessageBus.getPage(10000);
		if (data != null) {
			phoneNumber = (String) data.getAttribute("phoneNumber");
		}
		
		MessageBus.removePage(10000);
	}
	
	@Override
	protected View createView(LayoutInflater inflater) {
		return inflater.inflate(Res.LayoutRes.phone_setup, null);
	}
	
	@Override
	public BasePage setPageId(int id) {
		return super.setPageId(id);
	}

	@Override
	protected void onDataLoaded(boolean dataLoaded, int state) {
		if (dataLoaded) {
			loadPhoneNumber();
			// The info line shows the number held by TaskRunner, not the phoneNumber just read
			// from the bundle; infoText must already have been assigned in onViewCreated.
			infoText.setText(TaskRunner.getPhoneNumber());
		}
	}

	@Override
	protected void onViewCreated(View view) {
		findViewById(Res.IdRes.back_button).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MessageBus.popPage(null);				
			}
		});
		
		findViewById(Res.IdRes.setup_phone_button).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PhoneVerifyPage.launchPhoneVerify(phoneNumber);				
			}
		});
		
		findViewById(Res.IdRes.cancel_button).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {	
				MessageBus.popPage(null);								
			}
		});
		
		infoText = (TextView) findViewById(Res.IdRes.phone_info_text);
	}

	@Override
	protected void prepare() {
		cancelable = false;
		reloadable = false;
		label = null;
		dirty = false;
		animated = false;
		scrollable = false;
	}

}
