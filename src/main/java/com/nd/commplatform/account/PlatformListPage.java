/*
 * Lists the third-party platforms in three sections: the platform of the signed-in profile, the
 * platforms that have a binding, and those without. onDataLoaded takes the platform list and the
 * bound accounts from the DataBundle under 4003, removes that bundle and renders; later loads
 * re-render from the stored fields. Each row loads its icon asynchronously. Tapping an unbound or
 * disabled platform opens a bind page with a 4004 bundle carrying the platform and the
 * bound-account list, and tapping an enabled binding of another platform asks to unbind it, after
 * which the rows are rebuilt.
 */
package com.nd.commplatform.account;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nd.commplatform.ResultCallback;
import com.nd.commplatform.core.account.ResourceIds.IdRes;
import com.nd.commplatform.core.account.ResourceIds.LayoutRes;
import com.nd.commplatform.core.account.ResourceIds.StringRes;
import com.nd.commplatform.entry.BindingInfo;
import com.nd.commplatform.entry.NdIcon;
import com.nd.commplatform.entry.PlatformInfo;
import com.nd.commplatform.widget.BasePage;

import java.util.List;
import java.util.Vector;

public class PlatformListPage extends BasePage {

	private List platforms;
	private List bindedAccounts;

	public PlatformListPage(Context context) {
		super(context);
	}

	/**
	 * Same lookup as in the bind page: the first binding whose code as a string equals the
	 * platform id ignoring case, or null when the list is null or empty.
	 */
	private BindingInfo findBinding(PlatformInfo info) {
		String infoId = info.getId();

		int bindCount;
		if (this.bindedAccounts != null
				&& (bindCount = this.bindedAccounts.size()) != 0) {
			for (int i = 0; i < bindCount; i++) {
				if (String
						.valueOf(((BindingInfo) bindedAccounts.get(i)).getCode())
						.equalsIgnoreCase(infoId)) {
					return (BindingInfo) bindedAccounts.get(i);
				}
			}
			return null;
		} else {
			return null;
		}
	}

	private void loadIcon(ImageView imageView, PlatformInfo info) {
		// The callback is registered with addGlobalRequest before query3rdPlatform is called, and
		// it keeps the target ImageView so the result lands in the row that asked for it.
		IconCallback iconCallback = new IconCallback(imageView, info);
		this.addGlobalRequest(iconCallback);
		AccountService.getInstance().query3rdPlatform(info.getId(),
				info.getChecksum(), getContext(), iconCallback);
	}

	class IconCallback extends ResultCallback {

		private PlatformInfo platform;
		private ImageView iconView;

		public IconCallback(ImageView imageView, PlatformInfo info) {
			iconView = imageView;
			platform = info;
		}

		public void onIconLoaded(int code, NdIcon icon) {
			// The bitmap is set only for code 0 with a non-null icon and bitmap; otherwise the
			// view keeps the image from its layout.
			if (code == 0) {
				if ((icon == null) || (icon.getBitmap() == null)) {
				} else {
					iconView.setImageBitmap(icon.getBitmap());
				}
			}
		}

		@Override
		public void callback(int result, Object data) {
			onIconLoaded(result, (NdIcon) data);
		}
	}

	private void unbindAccount(String platformId, String accountId) {
		ResultCallback unbindResult = new ResultCallback() {

			public void onResult(int code, String r) {
				updateLoading(false);
				if (code == 0) {
					// The result r is parsed with Integer.valueOf and compared with each binding's
					// code; the first match is removed, and the loop stops right after so the
					// changed list is not iterated further.
					for (BindingInfo info : (List<BindingInfo>) bindedAccounts) {
						if (info.getCode() == Integer.valueOf(r)) {
							bindedAccounts.remove(info);
							break;
						}
					}

					// Rebuilding from platforms moves the unbound platform from the bound section
					// to the unbound one.
					PlatformListPage.this.renderPlatforms(platforms);
				} else {
					ToastUtil.showError(this, getContext(), code);
				}
			}

			@Override
			public void callback(int code, Object o) {
				onResult(code, (String) o);
			}
		};

		addGlobalRequest(unbindResult);

		// The loading state is cleared, the request sent, and only then set; the callback clears
		// it again.
		updateLoading(false);
		AccountService.getInstance().requestLogin(getContext(), platformId,
				accountId, unbindResult);

		updateLoading(true);

	}

	private void renderPlatforms(List items) {

		// A null list leaves all three sections as they were.
		if (items != null) {
			View.OnClickListener clickListener = new PlatformClickListener();
			LayoutInflater inflater = LayoutInflater.from(getContext());

			final Vector<PlatformInfo> unbound = new Vector<PlatformInfo>(
					items.size());
			PlatformInfo currentPlatform = null;
			final int count = items.size();

			// Each section container is emptied before it is filled, so repeated renders do not
			// duplicate rows.
			ViewGroup container = (ViewGroup) findViewById(IdRes.bound_platforms);
			container.removeAllViews();

			// bound platforms are listed here; the signed-in platform and the
			// unbound ones get their own sections below
			boolean firstItem = true;
			for (int i = 0; i < count; i++) {
				final PlatformInfo item = (PlatformInfo) items.get(i);
				// The current-platform test comes first, so the signed-in platform never shows as
				// bound or unbound even when it has a binding; if several items match, the last
				// one wins.
				if (this.isCurrentPlatform(item)) {
					currentPlatform = item;
				} else if (findBinding(item) == null) {
					unbound.add(item);
				} else {
					View itemView = inflater.inflate(LayoutRes.platform_item, null);

					View clickView = itemView.findViewById(IdRes.item_clickable);
					View spacer = itemView.findViewById(IdRes.item_spacer);
					ImageView bindedPlatformIcon = (ImageView) itemView
							.findViewById(IdRes.item_icon);
					TextView bindedPlatformName = (TextView) itemView
							.findViewById(IdRes.item_name);
					TextView bindedPlatformState = (TextView) itemView
							.findViewById(IdRes.item_state);

					// The spacer is hidden on the first row of a section and shown on each later
					// row, so rows are separated without a gap above the first.
					spacer.setVisibility(firstItem ? View.GONE : View.VISIBLE);
					firstItem = false;

					loadIcon(bindedPlatformIcon, item);
					bindedPlatformName.setText(item.getName());
					bindedPlatformState
							.setText(getContext()
									.getString(
											StringRes.platform_bound));
					// A binding that is not enabled keeps its row in the bound section but reads
					// as disabled.
					if (!findBinding(item).isEnabled()) {
						bindedPlatformState.setText(StringRes.platform_disabled);
					}
					bindedPlatformState.setVisibility(View.VISIBLE);

					clickView.setTag(item);
					clickView.setOnClickListener(clickListener);

					ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
					container.addView(itemView, params);
				}
			}

			// Empty sections are hidden entirely.
			container.setVisibility(container.getChildCount() > 0 ? View.VISIBLE
					: View.GONE);

			ViewGroup currentCatch = (ViewGroup) findViewById(IdRes.current_platform);
			currentCatch.removeAllViews();
			if (currentPlatform != null) {
				View itemView = inflater.inflate(LayoutRes.platform_item, null);

				// The current platform's row swaps the state area for the current-area layout and
				// gets no click listener, so tapping it does nothing.
				itemView.findViewById(IdRes.item_state_area).setVisibility(View.GONE);
				itemView.findViewById(IdRes.item_current_area)
						.setVisibility(View.VISIBLE);

				View spacer = itemView.findViewById(IdRes.item_spacer);
				ImageView bindedPlatformIcon = (ImageView) itemView
						.findViewById(IdRes.item_icon);
				TextView bindedPlatformName = (TextView) itemView
						.findViewById(IdRes.item_current_name);

				spacer.setVisibility(View.GONE);

				loadIcon(bindedPlatformIcon, currentPlatform);
				bindedPlatformName.setText(currentPlatform.getName());

				ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				currentCatch.addView(itemView, params);
			}
			currentCatch.setVisibility(currentCatch.getChildCount() > 0 ? View.VISIBLE
					: View.GONE);

			ViewGroup unboundContainer = (ViewGroup) findViewById(IdRes.unbound_platforms);
			unboundContainer.removeAllViews();
			firstItem = true;
			for (int i = 0; i < unbound.size(); i++) {
				final PlatformInfo item = unbound.get(i);
				View itemView = inflater.inflate(LayoutRes.platform_item, null);

				View clickView = itemView.findViewById(IdRes.item_clickable);
				View spacer = itemView.findViewById(IdRes.item_spacer);
				ImageView bindedPlatformIcon = (ImageView) itemView
						.findViewById(IdRes.item_icon);
				TextView bindedPlatformName = (TextView) itemView
						.findViewById(IdRes.item_name);
				TextView bindedPlatformState = (TextView) itemView
						.findViewById(IdRes.item_state);

				spacer.setVisibility(firstItem ? View.GONE : View.VISIBLE);
				firstItem = false;

				loadIcon(bindedPlatformIcon, item);
				bindedPlatformName.setText(item.getName());
				bindedPlatformState
						.setText(getContext()
								.getString(
										StringRes.platform_unbound));
				bindedPlatformState.setVisibility(View.VISIBLE);

				clickView.setTag(item);
				clickView.setOnClickListener(clickListener);

				ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				unboundContainer.addView(itemView, params);

			}

			unboundContainer
					.setVisibility(unboundContainer.getChildCount() > 0 ? View.VISIBLE
							: View.GONE);
		}
	}

	class PlatformClickListener implements View.OnClickListener {

		private PlatformClickListener() {}

		@Override
		public void onClick(View v) {
			final PlatformInfo platform = (PlatformInfo) v.getTag();
			final BindingInfo matchedPlatform = findBinding(platform);

			// Unbound and disabled platforms both go to a bind page; platform type 1 uses page
			// 1116, any other type 1118.
			if (matchedPlatform == null || !matchedPlatform.isEnabled()) {
				DataBundle bundle = new DataBundle(4004);
				bundle.setAttribute("platform", v.getTag());
				bundle.setAttribute("binded", bindedAccounts);

				if (platform.getType() == 1) {
					MessageBus.replacePage(1116, bundle);
				} else {
					MessageBus.replacePage(1118, bundle);
				}
			} else {
				BindingInfo currentBinding = UserInfoManager.getInstance().getProfile();
				// Unbinding is offered only when the binding is not the signed-in profile's
				// platform; for that platform the tap does nothing. An empty string fills the
				// second placeholder of the confirmation text.
				if (currentBinding == null || !String.valueOf(currentBinding.getCode()).equals(platform.getId())){
					final AlertDialog.Builder b = new AlertDialog.Builder(
							getContext());
					b.setMessage(getResources().getString(
							StringRes.unbind_confirm_format,
							platform.getName(), ""));
					b.setPositiveButton(
							StringRes.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int item) {
									// The binding's code and its message, which the bind page sets
									// to the entered account name, are passed as the platform and
									// account ids.
									unbindAccount("" + matchedPlatform.getCode(), matchedPlatform.getMessage());
									dialog.cancel();
								}
							});
					b.setNegativeButton(StringRes.cancel, null);
					b.show().setCanceledOnTouchOutside(false);
				}
			}
		}
	}

	private boolean isCurrentPlatform(PlatformInfo item) {
		BindingInfo profile = UserInfoManager.getInstance().getProfile();
		// No profile means no platform is current; otherwise the profile's code as a string is
		// compared with the item id ignoring case.
		return (profile == null) ? false : String.valueOf(profile.getCode())
				.equalsIgnoreCase(item.getId());
	}

	@Override
	protected View createView(LayoutInflater inflater) {
		return inflater.inflate(ResourceIds.LayoutRes.platform_list, null);
	}

	@Override
	protected void prepare() {
		this.cancelable = true;
		this.reloadable = true;
		this.label = getContext().getString(
				ResourceIds.StringRes.platform_list_title);
		this.dirty = false;
		this.subtitle = null;
		this.clickListener = null;
		this.animated = false;
		this.scrollable = true;
	}

	@Override
	protected void onViewCreated(View view) {
	}

	@Override
	protected void onDataLoaded(boolean hasData, int errorCode) {
		// Without data the stored fields are rendered again; with data but no 4003 bundle nothing
		// is rendered.
		if (hasData) {
			DataBundle bundle = MessageBus
					.getPage(4003);
			if (bundle != null) {
				this.platforms = (List) bundle.getAttribute("list");
				this.bindedAccounts = (List) bundle.getAttribute("binded");
			} else {
				return;
			}
			MessageBus.removePage(4003);
		}
		this.renderPlatforms(this.platforms);
	}
}
