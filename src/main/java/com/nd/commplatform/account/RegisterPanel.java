/*
 * Registration page that collects account, nickname and password, requires the agreement checkbox,
 * and submits through AccountService. On load it may prefill the account with a name fetched from
 * the phone. That name is kept in the static cachedAccount so the submit can say whether the
 * account is the fetched one. Requests are tracked through BasePage by id, 1 for the name fetch
 * and 2 for the submit, so a second submit is ignored while one is pending. Success logs results,
 * runs the phone-binding check and goes back; failure shows the error and re-enables the submit
 * button.
 */
package com.nd.commplatform.account;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.nd.commplatform.ResultCallback;
import com.nd.commplatform.widget.BasePage;

public class RegisterPanel extends BasePage{

	/**
	 * Static, so it outlives a page instance. It is set only by a successful name fetch and
	 * cleared when the view is created and after a successful registration.
	 */
	private static String cachedAccount = null;

	protected EditText accountEdit;
	protected EditText nicknameEdit;
	protected EditText passwordEdit;
	protected CheckBox agreeCheckBox;
	protected TextView agreementText;
	private Handler handler;
	
	public RegisterPanel(Context context) {
		super(context);		
	}
	
	/**
	 * Returns false, with a toast, at the first failing check: first the account, where any
	 * nonzero verifier result counts as invalid, then the password.
	 */
	private boolean validateInput(String account, String password, String nickname) {
    	if(AccountNameVerifier.validate(account)!=0)
    	{
    		ToastUtil.showMessage(getContext(), ResourceIds.StringRes.invalidAccount);
    		return false;
    	}
    	if(!DateUtils.isValidPassword(password)) {
    		ToastUtil.showMessage(getContext(), ResourceIds.StringRes.invalidPassword);
    		return false;
    	}
		return true;
	}
	
	public static void openAccountPage() {
		MessageBus.replacePage(1006, null);
	}
	
	/**
	 * Does nothing until onViewCreated has found the fields. The keyboard action on the account
	 * field moves focus to the password; on the password field it submits only when the agreement
	 * box is checked. Both handlers consume the event.
	 */
	private void setEditorActions() {
		if(null == accountEdit || null == passwordEdit){
			return;
		}
		accountEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				passwordEdit.requestFocus();
				
				return true;
			}
		});
		
		passwordEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if(agreeCheckBox != null && agreeCheckBox.isChecked()) {
					submitRegistration();
				}
				return true;
			}
		});
	}
	
	private void fetchAccountName() {
		ResultCallback callback = new ResultCallback() {

			@Override
			public void callback(int returnCode, Object object) {
				onAccountName(returnCode, (String)object);
			}
			
			// Clears loading whatever the result. On success it caches the name, and fills the
			// field only if the user has not typed anything yet.
			public void onAccountName(int returnCode, String accountName) {
				updateLoading(false);
				if(returnCode == 0) {
					cachedAccount = accountName;
					if(accountEdit.getText().toString().length() == 0) {
						accountEdit.setText(accountName);
					}
				}
			}
		};
		
		updateLoading(false);
		
		// Registers the callback under request id 1, replacing any earlier fetch, before the
		// phone-info request starts.
		replaceRequest(1, callback, true);
		updateLoading(true);
		AccountService.getInstance().requestPhoneInfo(getContext(), callback);
	}
	
	private void submitRegistration() {
		// A pending request 2 means a submission is in flight, so repeated clicks or keyboard
		// submits return here.
		if(getRequest(2) != null) {
			return;
		}
		ResultCallback callback = new ResultCallback() {
			
			@Override
			public void callback(int returnCode, Object object) {
				// Removes request 2 first, so another submission is possible after either outcome.
				removeRequests(2);
				updateLoading(false);
					
				if(returnCode == 0) {
					cachedAccount = null;
					ErrorLogger.putResult(1, returnCode);
					ErrorLogger.putResult(3, returnCode);
					
					// Going back waits until the phone-binding check reports completion.
					TaskRunner.checkBindPhoneFor(RegisterPanel.this, new TaskRunner.TaskCallback() {
						@Override
						public void onTaskDone() {
							MessageBus.goBack();
						}
					});
					
				}else {
					ToastUtil.showError(this, getContext(), returnCode);
					// Re-enables the button that was disabled at submission, so the user can
					// retry.
					findViewById(ResourceIds.IdRes.submitButton).setEnabled(true);
				}
			}
		};
		
		String account = accountEdit.getText().toString();
		String password = passwordEdit.getText().toString();
		String nickname = nicknameEdit.getText().toString();
		
		if(validateInput(account, password, nickname)) {
			// Lowercased only after validation, so validation sees the case the user typed.
			account = account.toLowerCase();
			
			if(nickname == null || nickname.length() == 0) {
				// An empty nickname defaults to the account's first 10 characters: "abcdefghijkl"
				// gives "abcdefghij", while a 6-character account is used whole.
				nickname = account.substring(0, (account.length() > 10) ? 10 : account.length());
			}
			
			updateLoading(false);
			
			replaceRequest(2, callback, true);
			updateLoading(true);
			
			// The fourth argument tells startInitRequest whether the account matches the fetched
			// one; the comparison uses the lowercased account.
			if(cachedAccount != null && cachedAccount.equals(account)) { //判断是不是在这个表单提交前已经获取了当前帐号
				AccountService.getInstance().startInitRequest(account, password, nickname, true, true, getContext(), callback);
			}else {
				AccountService.getInstance().startInitRequest(account, password, nickname, false, true, getContext(), callback);
			}
			
			// Disabled once the request is sent; the callback re-enables it only on failure.
			findViewById(ResourceIds.IdRes.submitButton).setEnabled(false);
		}
	}
	
	@Override
	protected View createView(LayoutInflater inflater) {
		
		return inflater.inflate(ResourceIds.LayoutRes.registerPanel, null);
	}

	@Override
	public BasePage setPageId(int pageId) {
		InputUtil.attachSuggestions(accountEdit);
		return super.setPageId(pageId);
	}

	@Override
	protected void prepare() {
		// Page flags read by BasePage. dirty starts true and afterwards follows the agreement
		// checkbox.
		cancelable = false;
		reloadable = true;
		label = getContext().getString(ResourceIds.StringRes.registerLabel);
		dirty = true;
		subtitle = getContext().getString(ResourceIds.StringRes.registerSubtitle);
		clickListener = new SubmitClickListener();
		animated = false;
		scrollable = false;
	}

	@Override
	protected void onViewCreated(View view) {
		AgreementClickListener agreementClickListener = new AgreementClickListener();
		
		view.findViewById(ResourceIds.IdRes.backButton).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				MessageBus.popPage(null);
			}
		});
		
		view.findViewById(ResourceIds.IdRes.submitButton).setOnClickListener(new SubmitClickListener());
		accountEdit = (EditText)view.findViewById(ResourceIds.IdRes.accountInput);
		InputUtil.attachSuggestions(accountEdit);
		nicknameEdit = (EditText)view.findViewById(ResourceIds.IdRes.nicknameInput);
		passwordEdit = (EditText)view.findViewById(ResourceIds.IdRes.passwordInput);
		agreeCheckBox = (CheckBox)view.findViewById(ResourceIds.IdRes.agreeCheckBox);
		agreeCheckBox.setOnCheckedChangeListener(new AgreeCheckListener());
		agreementText = (TextView)view.findViewById(ResourceIds.IdRes.agreementLabel);
		
		String agreement = getContext().getString(ResourceIds.StringRes.agreementNotice);
		String clickPlace = getContext().getString(ResourceIds.StringRes.agreementLink);
		// If the link text occurs in the notice, only that substring becomes a clickable span;
		// otherwise the whole label opens the agreement page when clicked.
		if(agreement.indexOf(clickPlace) >= 0) {
			SpannableString spanableInfo = new SpannableString(agreement);
			int startIndex = agreement.indexOf(clickPlace);
			int length = clickPlace.length();
			
			spanableInfo.setSpan(new AgreementSpan(), startIndex, startIndex + length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			agreementText.setText(spanableInfo);
			agreementText.setMovementMethod(LinkMovementMethod.getInstance());
		}else {
			agreementText.setText(agreement);
			agreementText.setOnClickListener(agreementClickListener);
		}
		
		// Clears any old suggestion so onDataLoaded fetches a fresh one for this view.
		cachedAccount = null;
		
		setStateListener(new StateListener() {
			
			@Override
			public void onState(int state) {
				// On state 1, queued messages with this code are removed and the handler is
				// released.
				if(state == 1) {
					if(handler != null) {
						handler.removeMessages(31314341);
						handler = null;
					}
				}
			}
		});
		setEditorActions();
	}

	@Override
	protected void onDataLoaded(boolean loaded, int requestCode) {
		if(loaded){
			// Fills in the cached name, or clears the field when nothing is cached.
			accountEdit.setText(cachedAccount);
		}
		// Fetches a suggestion only when nothing is cached and the current account is not a guest.
		if(loaded && cachedAccount == null && !AccountService.getInstance().isGuestAccount()) {
			fetchAccountName();
		}
	}
	
	class AgreeCheckListener implements CompoundButton.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			// Ticking the agreement marks the page dirty and shows the submit button. Unticking
			// hides the button but keeps its space, because it uses INVISIBLE.
			dirty = isChecked;
			notifyStart();
			
			findViewById(ResourceIds.IdRes.submitButton).setVisibility(isChecked ? View.VISIBLE : View.INVISIBLE);
		}
		
	}
	
	class SubmitClickListener implements View.OnClickListener {
		
		@Override
		public void onClick(View view){
			submitRegistration();
		}
	}
	
	class AgreementClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			// Reacts only to clicks on the agreement label.
			if(view == agreementText) {
				MessageBus.replacePage(1007, null);
			}
		}
		
	}
	
	class AgreementSpan extends ClickableSpan {

		@Override
		public void onClick(View widget) {
			System.out.println("AgreementSpan");
			MessageBus.replacePage(1007, null);
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setColor(Color.BLUE);
		}
	}
}
