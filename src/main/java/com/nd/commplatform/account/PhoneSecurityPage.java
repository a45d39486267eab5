/*
 * Shows the phone security screen for a known number, with buttons to verify it or to leave.
 * launchPhoneSecurity closes page 1004, puts the number in bundle 1007 and starts or shows page
 * 4008. onDataLoaded reads the number back, and the verify button passes it on to PhoneVerifyPage.
 */
package com.nd.commplatform.account;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.nd.commplatform.widget.BasePage;

public class PhoneSecurityPage extends BasePage {
	private String phoneNumber;
	
	public PhoneSecurityPage(Context context) {
		super(context);
	}

	public static void launchPhoneSecurity(Context context, String phoneNumber) {
		MessageBus.closePage(1004);
		
		DataBundle data = new DataBundle(1007);
		data.setAttribute("phoneNumber", phoneNumber);
		MessageBus.startPageOrShow(context, -1, 4008, false, data);
	}
	
	/**
	 * The bundle is removed even when it was missing, so a later load finds nothing and
	 * phoneNumber keeps whatever it held.
	 */
	private void loadPhone() {
		DataBundle data = MessageBus.getPage(1007);
		if (data != null) {
			phoneNumber = (String) data.getAttribute("phoneNumber");
		}
		
		MessageBus.removePage(1007);
	}
	
	@Override
	protected View createView(LayoutInflater inflater) {
		return inflater.inflate(Res.LayoutRes.phone_security, null);
	}
	
	@Override
	protected void onDataLoaded(boolean dataLoaded, int state) {
		if (dataLoaded) {
			loadPhone();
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
		
		// phoneNumber is null until data has loaded, and whatever it holds is passed on unchanged.
		findViewById(Res.IdRes.verify_phone_button).setOnClickListener(new View.OnClickListener() {
			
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
