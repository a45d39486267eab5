/*
 * Shows the detail of an app message that carries action entries. showAppMessage stores the
 * EntryGroup in a DataBundle under id 3020 and swaps in page 126; when this page's data loads,
 * loadMessage takes that bundle back and removes it, then the header, texts and one button per
 * entry are built. The button arrangement depends on orientation and on whether any entry has a
 * special type, and is recomputed whenever setPageId is called.
 */
package com.nd.commplatform.account;

import android.content.Context;
import android.text.method.HideReturnsTransformationMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nd.commplatform.core.ui.Res.Colors;
import com.nd.commplatform.core.ui.Res.DrawableIds;
import com.nd.commplatform.core.ui.Res.LayoutIds;
import com.nd.commplatform.core.ui.Res.StringIds;
import com.nd.commplatform.core.ui.Res.ViewIds;
import com.nd.commplatform.message.widget.NdSysMessageAppView;
import com.nd.commplatform.widget.BasePage;

import java.util.List;

/**
 * @Description App message page
 */
public class AppMessagePage extends BasePage {
	
	// Message
	private EntryGroup message;
	// Indicates if special buttons exist
	boolean hasSpecialAction = false;
	// Binder
	private AppMessageBinder appBinder;
	
	// UI members
	private NdSysMessageAppView appView;
	private TextView titleView;
	private TextView descriptionView;
	private LinearLayout buttonContainer;

	

	public AppMessagePage(Context context) {
		super(context);
	}
	
	public static void showAppMessage(EntryGroup message) {
		// The bundle id 3020 must match the one loadMessage reads, since the message reaches the
		// page only through this bundle.
		DataBundle param = new DataBundle(3020);
		param.setAttribute("Key", message);
		MessageBus.replacePage(126, param);
	}
	
	private void bindAppView() {
		appBinder = new AppMessageBinder(appView, message);
		appBinder.refresh();
	}

	private void buildActionButtons() {
		List buttonData = message.getEntries();
		MenuItem entry;
		Button button;
		// Each entry becomes one button added in list order; the entry is stored as the button's
		// tag so the click listener can find it and call its onClick with this page.
		for (int i = 0, count = buttonData.size(); i < count; i++) {
			entry = (MenuItem) buttonData.get(i);
			
			// Types 4, 101, 102 and 103 mark the page as having a special action, which lets
			// layoutButtons put the buttons side by side outside portrait; other types only add a
			// button.
			switch (entry.getType()) {
				case 4:
				case 101:
				case 102:
				case 103:
					hasSpecialAction = true;
					break;
				default:
					break;
			}
			
			button = new Button(super.getContext());
			button.setGravity(Gravity.CENTER);
			button.setBackgroundResource(DrawableIds.action_button_background);
			button.setText(entry.getLabel());
			button.setTextColor(
					super.getResources().getColor(Colors.action_button_text));
			button.setTag(entry);
			button.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					((MenuItem) v.getTag()).onClick(AppMessagePage.this);
				}
			});
			buttonContainer.addView(button);
		}
		
		// Layout runs after all buttons exist because it sets params on every child currently in
		// the container.
		layoutButtons();
	}
	
	/**
	 * Side by side when not portrait and special buttons exist,
	 * stacked otherwise
	 */
	private void layoutButtons() {
		int count = buttonContainer.getChildCount();
		double margin = 5;
		
		// Example: not in portrait with an entry of type 101, three buttons each get width 0 and
		// weight 1, so each takes a third of the row with 5 pixels on both sides; in portrait they
		// stack at full width with 5 pixels below each.
		if (MessageBus.isPortrait() || !hasSpecialAction) {			
			buttonContainer.setOrientation(LinearLayout.VERTICAL);
			for (int i = 0; i < count; i++) {
				View child = buttonContainer.getChildAt(i);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 
						LinearLayout.LayoutParams.WRAP_CONTENT);
				params.setMargins(0, 0, 0, (int) margin);
				child.setLayoutParams(params);
			}
		} else {
			buttonContainer.setOrientation(LinearLayout.HORIZONTAL);
			for (int i = 0; i < count; i++) {
				View child = buttonContainer.getChildAt(i);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				params.weight = 1.0f;
				params.setMargins((int) margin, 0, (int) margin, 0);
				child.setLayoutParams(params);
			}
		}
	}
	
	private void bindText() {
		titleView.setText(message.getCacheKey());
		descriptionView.setText(message.getTitle());
	}
	
	private void loadMessage() {
		DataBundle parameter = MessageBus.getPage(3020);
		if (parameter != null) {
			message = (EntryGroup) parameter.getAttribute("Key");
		}
		// The bundle is removed even when it was missing, so a later load cannot pick it up again;
		// message keeps its previous value if no bundle was found.
		MessageBus.removePage(3020);
	}

	@Override
	protected View createView(LayoutInflater inflater) {
		return inflater.inflate(
				LayoutIds.app_message_page, null);
	}
	
	@Override
	public BasePage setPageId(int pageId) {
		// Button layout is redone before delegating, so the current orientation is applied
		// whenever the page id is set.
		layoutButtons();
		return super.setPageId(pageId);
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
		titleView.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
		descriptionView = (TextView) findViewById(ViewIds.message_description);
		buttonContainer = (LinearLayout) 
				findViewById(ViewIds.message_buttons);
	}

	@Override
	protected void onDataLoaded(boolean successful, int code) {
		if (successful) {
			// Nothing is bound when the load failed or no message was passed, leaving the inflated
			// views empty.
			loadMessage();
			if (message != null) {
				bindAppView();
				bindText();
				buildActionButtons();
			}
		}
	}
	
}
