/*
 * Binds a third-party platform account by sending a text the user enters. open stores the display
 * info and platform in bundle 109 and switches to page 116. On refresh, loadBindTarget reads them,
 * titles the page with the platform name and requests info to prefill the input. The send handler
 * rejects blank input, then posts the text with the display info's title and the numeric platform
 * id. On success it marks the display info visible and passes the platform to
 * PlatformStore.cancel.
 */
package com.nd.commplatform.account;

import android.content.Context;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.nd.commplatform.ResultCallback;
import com.nd.commplatform.entry.LabeledItem;
import com.nd.commplatform.entry.PlatformInfo;
import com.nd.commplatform.widget.BasePage;

public class ThirdPartyBindPage extends BasePage {
	private EditText inputView;
	private ResultCallback bindCallback;
	private DisplayInfo platformUser;
	private PlatformInfo platform;

	public ThirdPartyBindPage(Context context) {
		super(context);
	}

	public static void open(DisplayInfo platformUser, PlatformInfo platform) {
		DataBundle bundle = new DataBundle(109);
		bundle.setAttribute("thirdPlatformUserInfoList", platformUser);
		bundle.setAttribute("ndThirdPartyPlatform", platform);
		MessageBus.replacePage(116, bundle);
	}

	private void loadBindTarget() {
		DataBundle bundle = MessageBus.getPage(109);
		if (bundle != null) {
			platformUser = (DisplayInfo) bundle.getAttribute("thirdPlatformUserInfoList");
			platform = (PlatformInfo) bundle.getAttribute("ndThirdPartyPlatform");
			// When a bundle exists, platform must be non-null, since its name is read for the
			// title.
			label = getContext().getString(ResourceIds.StringIds.bindTitle, platform.getName());
			notifyStart();
		}
		// The bundle is removed whether or not it was found.
		MessageBus.removePage(109);
		// The prefill request runs even when no bundle was found.
		ResultCallback tmpBindCallback = new ResultCallback() {
			@Override
			public void callback(int what, Object data) {
				LabeledItem item = (LabeledItem) data;
				updateLoading(false);
				if (what == 0) {
					// On success the input becomes key, value, a space, then label; key "A", value
					// "1" and label "x" give "A1 x". On failure only the loading state ends.
					inputView.setText(item.getKey() + item.getValue() + " " + item.getLabel());
				}
			}
		};
		// The prefill and send callbacks are both registered under request key 0.
		addRequest(0, tmpBindCallback);
		updateLoading(true);
		AccountService.getInstance().requestInfo(1, (String) null, getContext(), tmpBindCallback);
	}

	@Override
	protected View createView(LayoutInflater minflater) {
		return minflater.inflate(ResourceIds.LayoutIds.textInput, null);
	}

	@Override
	protected void prepare() {
		cancelable = true;
		reloadable = true;
		dirty = true;
		subtitle = getContext().getString(ResourceIds.StringIds.send);
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				String bindSn = inputView.getText().toString();
				// Blank or whitespace-only input shows a toast and returns before the button is
				// disabled.
				if (bindSn == null || bindSn.trim().equals("".trim())) {
					ToastUtil.showMessage(getContext(), ResourceIds.StringIds.inputEmpty);
					return;
				}
				v.setEnabled(false);
				updateLoading(true);
				bindCallback = new ResultCallback() {
					@Override
					public void callback(int what, Object data) {
						if (what == 0) {
							ToastUtil.showMessage(getContext(), ResourceIds.StringIds.bindSucceeded);
							platformUser.setVisible(true);
							PlatformStore.cancel(platform);
						} else {
							ToastUtil.showError(this, getContext(), what);
						}
						v.setEnabled(true);
						updateLoading(false);
					}
				};
				addRequest(0, bindCallback);
				// The platform id must be a decimal integer string, or Integer.parseInt throws
				// NumberFormatException before the request starts.
				AccountService.getInstance().postAccountContent(platformUser.getTitle(), Integer.parseInt(platform.getId()), bindSn, getContext(), bindCallback);
			}
		};
		clickListener = listener;
		animated = true;
		scrollable = false;
	}

	@Override
	protected void onViewCreated(View view) {
		inputView = (EditText) findViewById(ResourceIds.ViewIds.contentInput);
		inputView.setHint(ResourceIds.StringIds.bindInputHint);
		InputFilter[] filters = { new InputFilter.LengthFilter(300) };
		inputView.setFilters(filters);
		// The input shows at least eight lines and accepts at most 300 characters.
		inputView.setMinLines(8);
	}

	@Override
	protected void onDataLoaded(boolean refresh, int step) {
		if (refresh) {
			loadBindTarget();
		}
	}
}
