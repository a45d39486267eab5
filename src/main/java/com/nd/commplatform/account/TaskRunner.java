/*
 * Holds static state for phone-binding checks. checkBindPhone reads the saved state through
 * BindState and calls back at once when the account is bound. Otherwise it shows loading on
 * currentPage, queries the server, and may open the phone setup or phone security page instead of
 * calling back. requestBindPhone queries once, while binding is false, and records the account
 * name, phone number and verification flag. checkBindPhoneFor sets currentPage, and the first
 * query response clears it again.
 */
package com.nd.commplatform.account;

import android.content.Context;
import android.util.Log;

import com.nd.commplatform.ResultCallback;
import com.nd.commplatform.widget.BasePage;

public class TaskRunner {
	/**
	 * phoneNumber, verified and accountName are set only from a successful query; until then they
	 * are null or false.
	 */
	private static String phoneNumber = null;
	private static boolean verified = false;
	private static boolean binding = false;
	private static boolean promptEnabled = true;
	private static String accountName = null;
	/**
	 * Used only to show and hide loading around one query; it is cleared when the response
	 * arrives.
	 */
	private static BasePage currentPage = null;
	
	public interface TaskCallback {
		public void onTaskDone();
	}
	
	public interface OnCompleteListener {
		public void onComplete();
	}
	
	public static String getAccountName() {
		return accountName;
	}
	
	public static void setBindPrompt(Context context) {
		BindState.saveBindState(context, true);
	}
	
	private static void disablePrompt(Context context) {
		BindState.saveBindState(context, false);
	}

	public static void checkBindPhone(final Context context, final TaskCallback callback) {
		BindState.loadBindState(context);
		if ( BindState.hasBound() ) {
			callback.onTaskDone();
			return;
		}
		
		if ( currentPage != null ) {
			currentPage.updateLoading(true);
		}
		MessageBus.hideKeyboard();
		
		ResultCallback task = new ResultCallback() {

			public void onResult(int responseCode, DisplayInfo info) {
				if ( currentPage != null ) {
					currentPage.updateLoading(false);
					currentPage = null;
				}
				Log.d("bindPhone", "responseCode is " + responseCode);
				switch (responseCode) {
				// Only code 0 changes state; any other code falls through to onTaskDone.
				case 0:
					 binding = true;
					 if ( info != null ) {
						 accountName = info.getSummary();
						 
						 // If the server says bound and BindState still asks for a prompt, the
						 // prompt is switched off and the phone details are recorded. Then the
						 // setup page opens when the info is visible, or the security page
						 // otherwise, and onTaskDone is not called. If not bound, the prompt flag
						 // is saved as true, as setBindPrompt does.
						 if ( info.isBound() ) {
							 if ( BindState.shouldPromptBind() ){
								 disablePrompt(context);
								 verified = info.isVisible();
								 phoneNumber = info.getTitle();
								 if ( !promptEnabled ) {
									 callback.onTaskDone();
									 return;
								 }
								 
								 if ( info.isVisible() ) {
									 PhoneSetupPage.launchPhoneSetup(context, null);
								 } else {
									 PhoneSecurityPage.launchPhoneSecurity(context, null); 
								 }
								 
								 return;
								 
							 }
							 
						 } else {
							 BindState.saveBindState(context, true);
						 }
						 
					 }
					 break;
				}
				
				callback.onTaskDone();
			}
			
			@Override
			public void callback(int responseCode, Object data) {
				onResult(responseCode, (DisplayInfo )data);
			}
		};

		AccountService.getInstance().queryBindStatus(context, task );
	}
	
	public static void requestBindPhone(final Context context, final OnCompleteListener listener) {
		// While binding is true the listener completes at once without a query; setting it before
		// the query makes later calls return immediately too.
		if ( binding ) {
			listener.onComplete();
			
		} else {
			binding = true;
			
			BindState.loadBindState(context);
			
			ResultCallback task = new ResultCallback() {

				public void onResult(int responseCode, DisplayInfo info) {
					Log.d("bindPhone", "responseCode is " + responseCode);
					switch (responseCode) {
					case 0:
						 if ( info != null ) {
							 accountName = info.getSummary();
							 verified = info.isVisible();
							 phoneNumber = info.getTitle();
							 // Writes the inverse of isBound to the saved bind state.
							 BindState.writeBindState(context, !info.isBound());
							 
						 }
						 break;
					}
					
					listener.onComplete();
				}
				
				@Override
				public void callback(int responseCode, Object data) {
					onResult(responseCode, (DisplayInfo )data);
				}
			};
			AccountService.getInstance().queryBindStatus(context, task);
		}
	}

	public static void checkBindPhoneFor(BasePage page, TaskCallback callback) {
		currentPage = page;
		checkBindPhone(currentPage.getContext(), callback);
	}
	
	public static void setBinding(boolean binding) {
		TaskRunner.binding = binding;
	}

	public static String getPhoneNumber() {
		return phoneNumber;
	}

	public static void resetBinding(Context context) {
		BindState.resetBindState(context);	
	}

	/**
	 * Reports BindState.hasBound, not the binding field.
	 */
	public static boolean isBinding() {
		return BindState.hasBound();
	}
	
	public static boolean isVerified() {
		return verified;
	}
}
