/*
 * Shows the detail of a message without action entries. showSysMessage puts the EntryGroup in a
 * DataBundle under id 3019 and swaps in page 125; on a successful load the page takes the bundle
 * back, removes it, and binds the app header through AppMessageBinder plus the title and
 * description texts.
 */
package com.nd.commplatform.account;

import android.content.Context;
import android.text.method.HideReturnsTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.nd.commplatform.core.ui.Res.LayoutIds;
import com.nd.commplatform.core.ui.Res.StringIds;
import com.nd.commplatform.core.ui.Res.ViewIds;
import com.nd.commplatform.message.widget.NdSysMessageAppView;
import com.nd.commplatform.widget.BasePage;

/**
 * @Description System message detail
 */
public class SysMessagePage extends BasePage {
	
	// Message
	private EntryGroup message;
	// App view binder
	private AppMessageBinder appBinder;
	
	// UI members
	private NdSysMessageAppView appView;
	private TextView titleView;
	private TextView descriptionView;
	
	
	public SysMessagePage(Context context) {
		super(context);
	}
	
	public static void showSysMessage(EntryGroup message) {
		DataBundle param = new DataBundle(3019);
		param.setAttribute("Key", message);
		// The id 3019 must match the lookup in loadMessage.
		MessageBus.replacePage(125, param);
	}
	
	private void bindAppView() {
		appBinder = new AppMessageBinder(appView, message);
		appBinder.refresh();
	}

	private void bindText() {
		titleView.setText(message.getCacheKey());
		descriptionView.setText(message.getTitle());
	}
	
	private void loadMessage() {
		DataBundle parameter = MessageBus.getPage(3019);
		if (parameter != null) {
			message = (EntryGroup) parameter.getAttribute("Key");
		}
		// The bundle is removed whether or not it was found; if absent, message keeps its earlier
		// value and may stay null, in which case nothing is bound.
		MessageBus.removePage(3019);
	}

	@Override
	protected View createView(LayoutInflater inflater) {
		return inflater.inflate(
				LayoutIds.sys_message_page, null);
	}

	@Override
	protected void prepare() {
		Context context = super.getContext();
		cancelable = true;
		reloadable = true;
		label = context.getString(StringIds.message_detail_title);
		dirty = false;
		subtitle = null;
		clickListener = null;
		animated = true;
		scrollable = false;
	}

	@Override
	protected void onViewCreated(View view) {
		appView = (NdSysMessageAppView) findViewById(ViewIds.message_app_view);
		titleView = (TextView) findViewById(ViewIds.message_title);
		// HideReturnsTransformationMethod keeps carriage returns in the title from showing as line
		// breaks.
		titleView.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
		descriptionView = (TextView) findViewById(ViewIds.message_description);
	}

	@Override
	protected void onDataLoaded(boolean successful, int code) {
		if (successful) {
			loadMessage();
			if (message != null) {
				bindAppView();
				bindText();
			}
		}
	}
	
}
