/*
 * Registration page that collects an account name and password and submits them through
 * AccountService, showing and enabling the register button only while the agreement box is ticked.
 * createView supplies the page shell, and onViewCreated inflates the portrait or landscape form
 * into it and binds the widgets. setPageId later rebuilds that form through buildView, carrying
 * over any typed text. onDataLoaded reads one-shot arguments (tips and the control-center flag)
 * from MessageBus, and fromControlCenter decides whether back is shown, where next goes and what a
 * successful registration does.
 */
package com.nd.commplatform.account;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nd.commplatform.ResultCallback;
import com.nd.commplatform.widget.BasePage;

public class AccountRegisterView extends BasePage {

	
	protected EditText accountField;
	protected EditText passwordField;

	private Button submitButton;
	protected TextView agreementText;
	protected CheckBox agreementBox;
	private Button nextButton;
	private String tips;
	private TextView tipsView;
	/**
	 * When true, the back button is hidden, next opens the account page instead of login, success
	 * notifies login instead of popping the page, and prepare turns on animation and scrolling. It
	 * is set by the constructor and can be overridden by page arguments.
	 */
	private boolean fromControlCenter;
	
	/**
	 * Ties the register button to the agreement box: checking it enables and shows the button, and
	 * unchecking it disables the button and removes it from the layout with GONE.
	 */
	class AgreementCheckListener implements CompoundButton.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
			submitButton.setEnabled(isChecked);
			notifyStart();
			submitButton.setVisibility(isChecked ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * One listener serves three widgets: the agreement text (only when it has no inline link), the
	 * register button and the next button. The keyboard is hidden before any of them acts.
	 */
	class ClickHandler implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			MessageBus.hideKeyboard();
			if (v == agreementText) {
				MessageBus.replacePage(1007,null);
			} else if (v == submitButton) {
				submit();
			}else if(v == nextButton){
				// From the control center, next goes back to the account page with the flag;
				// otherwise it switches to the login page.
				if(fromControlCenter){
					MessageBus.openAccountPage(fromControlCenter);
				}else{
					AccountLoginView.showLoginPage();					
				}
			}
			
		}
	};

	/**
	 * Makes only the link part of the agreement text clickable and draws it in opaque blue; a tap
	 * opens the same page as a tap on a plain agreement text.
	 */
	class AgreementSpan extends ClickableSpan {
		@Override
		public void onClick(View widget) {
			System.out.println("AgreementSpan");
			MessageBus.replacePage(1007,null);
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setColor(0xff0000ff);
		}
	};

	/**
	 * The account is checked first and checking stops at the first failure with a single toast, so
	 * an input with both a bad account and a bad password only reports the account. Any non-zero
	 * verifier code counts as invalid.
	 */
	private boolean validateInput(String account, String password) {
		int code = AccountNameVerifier.validate(account);
		if (code != 0) {
			ToastUtil.showMessage(getContext(), ResourceIds.StringRes.invalidAccount);
			return false;
		}
		if (!DateUtils.isValidPassword(password)) {
			ToastUtil.showMessage(getContext(), ResourceIds.StringRes.invalidPassword);
			return false;
		}
		return true;
	}

	/**
	 * Reads both fields, validates them, then starts registration. The register button stays
	 * disabled until the callback runs, so repeated taps do not start a second request while one
	 * is pending.
	 */
	private void submit() {
		String account = accountField.getText().toString();
		String password = passwordField.getText().toString();
		if (this.validateInput(account, password)) {
			updateLoading(true);
			ResultCallback callback = new ResultCallback() {
				@Override
				public void callback(int code, Object object) {
					// The loading indicator is cleared on every outcome. Only failure re-enables
					// the button, because success either pops the page or hands off to the login
					// notification.
					updateLoading(false);
					TaskRunner.setBinding(false);
					if (code == 0) {
						ErrorLogger.putResult(1, -31);
						ErrorLogger.putResult(3, -31);
						if(fromControlCenter){
							MessageBus.notifyLogin(true);
						}else{
							MessageBus.popPage(null);
						}
					} else {
						// Here `this` is the callback object, not the view.
						ToastUtil.showError(this, getContext(), code);
						submitButton.setEnabled(true);
					}
				}
			};
			submitButton.setEnabled(false);
			addGlobalRequest(callback);
			AccountService.getInstance().startInitRequest(account, password, null, false, true,
					getContext(), callback);
		}
	}

	/**
	 * Rebuilds the form for the current orientation: it inflates a fresh layout, copies the tips,
	 * account and password text from the widgets still attached to this page, rebinds all
	 * listeners, then empties the first child and inserts the new layout. The copy must happen
	 * before removeAllViews, because the page-level findViewById calls read the old widgets.
	 */
	private void buildView() {
		final View view;
		if (MessageBus.isPortrait()) {
			view = inflate(getContext(),ResourceIds.LayoutRes.registerPortrait, null);
		} else {
			view = inflate(getContext(),ResourceIds.LayoutRes.registerLandscape, null);
		}
		View back = view.findViewById(ResourceIds.IdRes.back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MessageBus.popPage(null);
			}
		});
		if(fromControlCenter){
			view.findViewById(ResourceIds.IdRes.back).setVisibility(View.GONE);
		}

		tipsView = (TextView) view.findViewById(ResourceIds.IdRes.tips);
		TextView tipTV = (TextView) findViewById(ResourceIds.IdRes.tips);
		tipsView.setText(tipTV.getText().toString());
		
		accountField = (EditText) view.findViewById(ResourceIds.IdRes.account);
		InputUtil.attachSuggestions(accountField);
		EditText ma = (EditText) findViewById(ResourceIds.IdRes.account);
		accountField.setText(ma.getText());
		
		passwordField = (EditText) view.findViewById(ResourceIds.IdRes.password);
		EditText mp = (EditText) findViewById(ResourceIds.IdRes.password);
		passwordField.setText(mp.getText());

		submitButton = (Button) view.findViewById(ResourceIds.IdRes.register);
		submitButton.setOnClickListener(clickHandler);

		agreementBox = (CheckBox) view.findViewById(ResourceIds.IdRes.agreementCheck);
		agreementBox.setOnCheckedChangeListener(new AgreementCheckListener());
		agreementText = (TextView) view.findViewById(ResourceIds.IdRes.agreementText);
		String agreement = getContext().getString(
				ResourceIds.StringRes.agreement);
		String linkName = getContext()
				.getString(ResourceIds.StringRes.agreementLink);

		// If the link word is not in the agreement string, the whole text becomes clickable
		// through clickHandler. Otherwise only its first occurrence gets an AgreementSpan, and
		// LinkMovementMethod lets the span receive taps; for example, "Read the terms" with link
		// "terms" is spanned from 9 to 14.
		if (agreement.indexOf(linkName) < 0) {
			agreementText.setText(agreement);
			agreementText.setOnClickListener(clickHandler);
		} else {
			SpannableString ss = new SpannableString(agreement);

			int pos = agreement.indexOf(linkName);
			ss.setSpan(new AgreementSpan(), pos, pos + linkName.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			agreementText.setText(ss);
			agreementText.setMovementMethod(LinkMovementMethod.getInstance());
		}
		nextButton = (Button)view.findViewById(ResourceIds.IdRes.next);
		nextButton.setOnClickListener(clickHandler);
		ViewGroup container = (ViewGroup) getChildAt(0);
		container.removeAllViews();
		container.addView(view, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/**
	 * buildView registers this handler on the new buttons, so onViewCreated has to create it first
	 * or those buttons get no listener.
	 */
	private ClickHandler clickHandler;
	
	public AccountRegisterView(Context context) {
		super(context);
	}
	
	public AccountRegisterView (Context context, boolean fromCtrlCenter){
		super(context);
		this.fromControlCenter = fromCtrlCenter;		
	}
	
	/**
	 * Fetches this page's argument bundle, takes the tips and, only when present, the
	 * control-center flag, then unregisters the bundle so the arguments are used once.
	 */
	private void readArguments() {
		DataBundle args = (DataBundle)MessageBus.getPage(11006);
		if (args != null) {
			tips = (String) args.getAttribute("tips");
			if(args.getAttribute("fromControlCenter")!=null){
				fromControlCenter =(Boolean) args.getAttribute("fromControlCenter");
			}
			MessageBus.unregisterPage(args);			
		}
		
	}

	@Override
	protected View createView(LayoutInflater inflater) {
		return inflater.inflate(ResourceIds.LayoutRes.registerPage, null);
	}

	/**
	 * The form is rebuilt before the id is passed to the base class.
	 */
	@Override
	public BasePage setPageId(int pageId) {
		buildView();
		InputUtil.attachSuggestions(accountField);
		return super.setPageId(pageId);
	}
	
	/**
	 * These page flags are fixed except animation and scrolling, which follow fromControlCenter.
	 */
	@Override
	protected void prepare() {
		cancelable = false;
		reloadable = true;
		label = null;
		dirty = false;
		
		subtitle = null;
		clickListener = null;
		
		if(fromControlCenter){
			animated = true;
			scrollable = true;
		}else{
			animated = false;
			scrollable = false;			
		}
	}

	/**
	 * Creates the click handler first, then adds the layout for the current orientation to the
	 * container and binds the same widgets and listeners as buildView, without copying any earlier
	 * text.
	 */
	@Override
	protected void onViewCreated(View container) {
		clickHandler = new ClickHandler();
		if (MessageBus.isPortrait()) {
			((ViewGroup) container).addView(inflate(getContext(),ResourceIds.LayoutRes.registerPortrait, null),
					new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.MATCH_PARENT));
		} else {
			((ViewGroup) container).addView(inflate(getContext(),ResourceIds.LayoutRes.registerLandscape, null),
					new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.MATCH_PARENT));
		}
		View view = container;
		View back = view.findViewById(ResourceIds.IdRes.back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MessageBus.popPage(null);
			}
		});
		if(fromControlCenter){
			view.findViewById(ResourceIds.IdRes.back).setVisibility(View.GONE);
		}	

		tipsView = (TextView) view.findViewById(ResourceIds.IdRes.tips);
		accountField = (EditText) view.findViewById(ResourceIds.IdRes.account);
		InputUtil.attachSuggestions(accountField);
		passwordField = (EditText) view.findViewById(ResourceIds.IdRes.password);

		submitButton = (Button) view.findViewById(ResourceIds.IdRes.register);
		submitButton.setOnClickListener(clickHandler);

		agreementBox = (CheckBox) view.findViewById(ResourceIds.IdRes.agreementCheck);
		agreementBox.setOnCheckedChangeListener(new AgreementCheckListener());
		
		agreementText = (TextView) view.findViewById(ResourceIds.IdRes.agreementText);
		String agreement = getContext().getString(
				ResourceIds.StringRes.agreement);
		String linkName = getContext()
				.getString(ResourceIds.StringRes.agreementLink);

		if (agreement.indexOf(linkName) < 0) {
			agreementText.setText(agreement);
			agreementText.setOnClickListener(clickHandler);
		} else {
			SpannableString ss = new SpannableString(agreement);

			int pos = agreement.indexOf(linkName);
			ss.setSpan(new AgreementSpan(), pos, pos + linkName.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			agreementText.setText(ss);
			agreementText.setMovementMethod(LinkMovementMethod.getInstance());
		}
		nextButton = (Button)view.findViewById(ResourceIds.IdRes.next);
		nextButton.setOnClickListener(clickHandler);		
		
	}

	/**
	 * Focus is cleared on every load, but arguments are read only when expired. Tips replace the
	 * layout's text only when they are non-null and not just whitespace, so a blank tip keeps the
	 * layout's text.
	 */
	@Override
	protected void onDataLoaded(boolean expired, int status) {
		clearFocus();
		if (expired) {
			readArguments();	
			if(tips!= null&&!tips.trim().equals("".trim())){
			tipsView.setText(tips);
			}			
		}		
	}

	
}
