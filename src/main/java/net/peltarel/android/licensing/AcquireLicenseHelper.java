/*
 * Opens the client download page when no licensing client is installed, or hands the licensing
 * request to one installed Client. When there are several clients, the user picks one from a
 * dialog. The helper holds the client array and an in-app purchase id, which it passes unchanged
 * to Client.startActivityForLicensing. helpAcquire reads and flips the shared
 * LicenseChecker.sdkCancel flag, so what one call does depends on the calls before it.
 */
package net.peltarel.android.licensing;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import net.peltarel.android.licensing.smart.ResourceFactory;

public final class AcquireLicenseHelper {
	private static final String DOWNLOAD_CLIENT_URL_TEST_STAGING =
		"http://stagingdeveloper.storefront.example/ckserver/download_client"; // 測試環境
	private static final String DOWNLOAD_CLIENT_URL_STAGING =
		"http://staging.storefront.example/ckserver/download_client"; // 測試環境
	private static final String DOWNLOAD_CLIENT_URL =
		"http://www.storefront.example/ckserver/download_client";
	
	private final String mInAppPurchaseId;
	private final Client[] mClients;
	
	/**
	 * The array is stored as given and may be null or empty; helpAcquire treats both as "no client
	 * installed".
	 */
	AcquireLicenseHelper(Client[] clients, String inAppPurchaseId) {
		mClients = clients;
		mInAppPurchaseId = inAppPurchaseId;
	}
	
	/**
	 * Builds the query from package name, version code and SDK level; for example, package
	 * com.a.b, version 7 on SDK 8 gives the query ?pkg=com.a.b&appv=7&aver=8.
	 */
	public void downloadClient(final Context ctx) {
		StringBuilder sb = new StringBuilder();
		String pkgName = ctx.getPackageName();
		String versionCode = LicenseChecker.getVersionCode(ctx, pkgName);
		String sdkVersion = Build.VERSION.SDK;
		sb.append(DOWNLOAD_CLIENT_URL);
		sb.append("?pkg=").append(pkgName);
		sb.append("&appv=").append(versionCode);
		sb.append("&aver=").append(sdkVersion);
		Logger.d("downloadClient Uri: " + sb.toString(), getClass());
		Uri uri = Uri.parse(sb.toString());
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		// Needed because ctx may be a non-Activity Context, and starting an activity from one
		// requires a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ctx.startActivity(intent);
	}
	
	public Client[] getClients() {
		// Returns a copy of the array, so callers cannot reorder it, but the Client objects inside
		// are shared.
		return mClients.clone();
	}
	
	public String getInAppPurchaseId() {
		return mInAppPurchaseId;
	}
	
	/**
	 * Help to acquire license through an installed client.
	 * <p>
	 * When no client is installed, the client download page is opened and the
	 * activity is finished. When there are more than one client, an alertdialog
	 * will be shown to let users choose a client by its label.
	 * 
	 * @param aty
	 * 		The {@code Activity} that called {@link #helpAcquire(Activity, String)}
	 * 
	 * @param action
	 * 		The broadcast action passed to the client as the licensed broadcast.
	 */
	public void helpAcquire(final Activity aty, final String action) {
		// This path finishes the calling activity and returns before sdkCancel is read or changed.
		if(mClients == null || mClients.length == 0) {
			downloadClient(aty);
			aty.finish();
			return;
		}
		
		// The flag alternates between calls: a call that finds false sets it to true and proceeds,
		// and the next call finds true, resets it to false and stops.
		if(LicenseChecker.sdkCancel){
			Logger.d("sdk_cancel is true, so stop licensing.", getClass());
			LicenseChecker.sdkCancel = false;
			return;
		} else {
			Logger.d("sdk_cancel is false, so go on licensing.", getClass());
			LicenseChecker.sdkCancel = true;
			if(mClients.length == 1) {
				startActivityForLicensing(aty, mClients[0], action);
				return;				
			}
		}

		// Items are built in mClients order, so the dialog's "which" index maps straight back to
		// the chosen Client.
		final AlertDialog.Builder builder = new AlertDialog.Builder(aty);
		builder.setTitle(ResourceFactory.getResourceBundle().getString("S_Club_Message"));

		String[] items = new String[mClients.length];
		for(int i = 0; i < items.length; i++) {
			items[i] = mClients[i].mLabel;
		}

		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				startActivityForLicensing(aty, mClients[which], action);
			}
		});
		builder.show();
	}
	
	public void startActivityForLicensing(final Context ctx, final Client client,
			final String action) {
		client.startActivityForLicensing(ctx, action, mInAppPurchaseId);
	}

	@Override
	public String toString() {
		// Handles a null client array by reporting size 0.
		return "Client size: " + (mClients == null ? 0 : mClients.length)
			+ ", InAppPurchaseId: " + mInAppPurchaseId;
	}
	
}
