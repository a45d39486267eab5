/*
 * Represents one installed licensing client app and talks to it through content providers whose
 * authorities are built from its package name. It also uses one implicit intent to start the
 * client's licensing screen. checkLicense and getUserInfo run their queries on a new thread that
 * races a second thread firing after ten seconds. A synchronized responseable guard lets only the
 * first of the two call the listener. checkLicense reads user info, then the signed license data,
 * verifies them with a LicenseValidator, and falls back to the app-managed provider whenever a
 * step fails; isSubscribe and sendUserOpenAppLog run on the caller's thread.
 */
package net.peltarel.android.licensing;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

public final class Client {
	
	public final String mPackageName; // Client's package name
	public final String mLabel; // Client's application label that will be shown on screen.
	
	/**
	 * To decide which client to show in the alertdialog.
	 */
	Client(String packageName, String label) {
		mPackageName = packageName;
		mLabel = label;
	}
	
	static final Uri checkAppManagedProvderUri(String pkgName) {
		return Uri.parse("content://" + pkgName + ".provider.sdk.appmanaged");
	}
	
	private boolean isSmartClient() {
		return "net.smart.appstore.client".equals(mPackageName);
	}
	
	static final Uri licenseProvderUri(String pkgName) {
		return Uri.parse("content://" + pkgName + ".provider.sdk.license");
	}
	
	static final Uri subscribeInfoProvderUri(String pkgName) {
		return Uri.parse("content://" + pkgName + ".provider.sdk.subscription");
	}
	
	static final Uri userInfoProvderUri(String pkgName) {
		return Uri.parse("content://" + pkgName + ".provider.sdk.userinfo");
	}
	
	static final Uri userOpenProviderUri(String pkgName) {
		return Uri.parse("content://" + pkgName + ".provider.sdk.useropen");
	}
	
	/**
	 * Check the license of the client.
	 * @param validator will be used to validate the server's response.
	 * @param listener to let sdk know the result
	 */
	void checkLicense(final Context ctx, final String packageName,
			final LicenseValidator validator, final CheckLicenseListener listener) {
		// Each call gets its own anonymous thread with its own responsed flag, so concurrent
		// checks never share result state.
		new Thread() {

			@Override
			public void run() {
				// The timer starts before any query, so a provider that blocks still produces a
				// TIMEOUT result after TIMEOUT_MS.
				startTimeout();
				Cursor cursor = null;
				String userId, imsi, iccid;
				int networkOpen;
				byte[] signedDataBytes, signatureBytes;
				try {
					Uri uri = userInfoProvderUri(mPackageName);
					// The selection is null; the selection arguments carry the caller's package
					// name and the SDK version string.
					cursor = ctx.getContentResolver().query(uri, null, null,
							new String[] {
								packageName,
								"3.0.2"
							}, null);
					if(cursor == null || !cursor.moveToFirst()) { // No Userinfo cursor
						if(Logger.DEBUG) {
							Logger.d("No userinfo cursor: " + cursor, Client.class);
						}
						checkAppManaged(validator.mInAppPurchaseId);
						return;
					}

					// Column 1 is skipped here; getUserInfo reads it as the user name.
					userId = cursor.getString(0);
					imsi = cursor.getString(2);
					iccid = cursor.getString(3);
					networkOpen = cursor.getInt(4);
					// Stored in the static field before the license data is read, so it stays set
					// even when later steps fall back to checkAppManaged.
					LicenseChecker.networkOpen = networkOpen; //save the status to LicenseChecker
					cursor.close();
					
					uri = licenseProvderUri(mPackageName);
					cursor = ctx.getContentResolver().query(uri, null, null,
							new String[] {
								packageName,
								"3.0.2"
							}, null);
					if (cursor != null && cursor.moveToFirst()) {
						signedDataBytes = cursor.getBlob(0);
						signatureBytes = cursor.getBlob(1);
						cursor.close();
					} else {
						if(Logger.DEBUG) {
							Logger.d("license cursor: " + cursor, Client.class);
						}
						checkAppManaged(validator.mInAppPurchaseId);
						return;
					}
				} catch(Exception e) {
					if(Logger.ERROR) {
						Logger.e("Get license data from cursor error.", e, Client.class);
					}
					checkAppManaged(validator.mInAppPurchaseId);
					return;
				} finally {
					// Also runs on the early returns, closing whichever cursor is still open.
					if(cursor != null && !cursor.isClosed()) {
						cursor.close();
					}
				}
				Logger.d(
						"License Cursor Data: " +
						"\nuserId:" + userId +
						"\nimei:" + imsi +
						"\niccid:" + iccid +
						"\nsignedData:" + new String(signedDataBytes) +
						"\nsignature:" + new String(signatureBytes) +
						"\nnetworkopen:" + networkOpen,
						Client.class);

				SignedData data = validator.verify(userId, imsi, iccid,
						signedDataBytes, signatureBytes, networkOpen);
				if(Logger.DEBUG) {
					Logger.d("ResponseData: " + data, Client.class);
				}
				// A null result from verify, or a monthly app served by any client except the one
				// isSmartClient matches, is settled by the app-managed provider instead.
				if(data == null) {//license validate failed, but still need to confirm with app_managed database
					checkAppManaged(validator.mInAppPurchaseId);
				} else if(data.isMonthlyApp() && !isSmartClient()) {
					checkAppManaged(validator.mInAppPurchaseId);
				} else if(responseable()) {
					listener.result(CheckLicenseListener.LICENSED, Client.this, data);
				}
			}
			
			// Returns early to skip the query once a result has been sent; this read is not
			// synchronized, so the final responseable call still decides who reports.
			private void checkAppManaged(final String inAppPurchaseId) {
				if(responsed) return;
				
				final Uri uri = checkAppManagedProvderUri(mPackageName);
				Cursor cursor = ctx.getContentResolver().query(uri, null, null,
					new String[] {
						packageName,
						"3.0.2"
					}, null);
				int respCode;
				try {
					if(cursor == null || !cursor.moveToFirst()) {
						if(Logger.DEBUG) {
							Logger.d("No App Managed Cursor.", Client.class);
						}
						if(responseable()) {
							listener.result(CheckLicenseListener.NOT_LICENSED, Client.this, null);
						}
						return;
					}
					
					respCode = cursor.getInt(0);
					// Column 1 is read only when the code is MARKET_MANAGED.
					if(CheckLicenseListener.MARKET_MANAGED == respCode) {
						cursor.getInt(1); // version id, read but not used
					}
				} catch(Exception e) {
					if(Logger.ERROR) {
						Logger.e("Get App Managed Cursor data failure.", e, Client.class);
					}
					if(responseable()) {
						listener.result(CheckLicenseListener.NOT_LICENSED, Client.this, null);
					}
					return;
				} finally {
					if(cursor != null && !cursor.isClosed()) {
						cursor.close();
					}
				}
				if(Logger.DEBUG) {
					Logger.d("App Managed Resp Code: " + respCode, Client.class);
				}

				// Five codes pass straight through. Any other code, including LICENSED, maps to
				// NOT_LICENSED, so this provider alone never yields LICENSED; for example, a row
				// with code 0x01 reports NOT_LICENSED.
				switch(respCode) {
				case CheckLicenseListener.MARKET_MANAGED:
				case CheckLicenseListener.NOT_MARKET_MANAGED:
				case CheckLicenseListener.ERROR_INVALID_PACKAGE_NAME:
				case CheckLicenseListener.ERROR_CONTACTING_SERVER:
				case CheckLicenseListener.ERROR_SERVER_FAILURE:
					if(responseable()) {
						listener.result(respCode, Client.this, null);
					}
					break;
				default: // NOT_LICENSED, LICENSED(had been processed)
					if(responseable()) {
						listener.result(CheckLicenseListener.NOT_LICENSED, Client.this, null);
					}
					break;
				}
			}
			
			private static final int TIMEOUT_MS = 10000;
			// Written only inside the synchronized responseable.
			private boolean responsed;

			private void startTimeout() {
				new Thread() {
					
					@Override
					public void run() {
						try {
							// An interrupt only ends the sleep early; the thread still tries to
							// report TIMEOUT.
							Thread.sleep(TIMEOUT_MS);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						if(responseable()) {
							if(Logger.DEBUG) {
								Logger.d("Time out!!", Client.class);
							}
							listener.result(CheckLicenseListener.TIMEOUT, Client.this, null);
						}
					}
				}.start();
			}
			
			// Test-and-set: the first caller gets true and claims the single callback, and every
			// later caller gets false.
			private synchronized boolean responseable() {
				if(responsed) {
					return false;
				} else {
					responsed = true;
					return true;
				}
			}
			
		}.start();
	}
	
	/**
	 * Reports user id and name from columns 0 and 1 of the user-info row. An empty cursor, an
	 * exception inside the try block, or the ten-second timeout all deliver nulls, so the listener
	 * cannot tell them apart.
	 */
	void getUserInfo(final Context ctx, final String packageName,
			final UserInfoResultListener listener) {
		new Thread() {
			
			@Override
			public void run() {
				startTimeout();
				String userId = null, userName = null;
				Uri uri = userInfoProvderUri(mPackageName);
				Cursor cursor = ctx.getContentResolver().query(uri, null, null,
						new String[] {
							packageName,
							"3.0.2"
						}, null);
				try {
					if(cursor != null && cursor.moveToFirst()) {
						userId = cursor.getString(0);
						userName = cursor.getString(1);
					}
				} catch(Exception e) {
					if(Logger.ERROR) {
						Logger.e("Get license data from cursor error.", e, Client.class);
					}
				} finally {
					if(cursor != null && !cursor.isClosed()) {
						cursor.close();
					}
				}
				if(responseable()) {
					listener.response(Client.this, userId, userName);
				}
			}
			
			private void startTimeout() {
				new Thread() {
					
					@Override
					public void run() {
						try {
							Thread.sleep(TIMEOUT_MS);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						if(responseable()) {
							listener.response(Client.this, null, null);
						}
					}
				}.start();
			}
			
			private static final int TIMEOUT_MS = 10000;
			private boolean responsed;

			private synchronized boolean responseable() {
				if(responsed) {
					return false;
				} else {
					responsed = true;
					return true;
				}
			}

		}.start();
	}
	
	/**
	 * Blocks the caller on the subscription provider query; it returns true only when the first
	 * column holds MARKET_MANAGED.
	 */
	boolean isSubscribe(final Context ctx, final String packageName) {
		boolean subscribed = false;
		Uri uri = subscribeInfoProvderUri(mPackageName);
		Cursor cursor = ctx.getContentResolver().query(uri, null, null,
				new String[] {
					packageName,
					"3.0.2"
				}, null);
		try {
			if(cursor == null || !cursor.moveToFirst()) {
				if(Logger.DEBUG) {
					Logger.d("No Subscribe Cursor.", Client.class);
				}
				return false;
			}
			
			int respCode = cursor.getInt(0);
			// Codes outside the listed cases leave subscribed at false.
			switch(respCode) {
			case CheckLicenseListener.MARKET_MANAGED:
				subscribed = true;
				break;
			case CheckLicenseListener.NOT_MARKET_MANAGED:
			case CheckLicenseListener.ERROR_INVALID_PACKAGE_NAME:
			case CheckLicenseListener.ERROR_CONTACTING_SERVER:
			case CheckLicenseListener.ERROR_SERVER_FAILURE:
				subscribed = false;
				break;
			}
			if(Logger.DEBUG) {
				Logger.d("Subscribed: " + subscribed, Client.class);
			}
		} catch(Exception e) {
			subscribed = false;
		} finally {
			if(cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return subscribed;
	}

	/**
	 * Inserts one row holding the caller's package name and version id into the client's user-open
	 * provider.
	 */
	void sendUserOpenAppLog(final Context ctx, final String packageName,
			Integer versionId) {
		Uri uri = userOpenProviderUri(mPackageName);
		ContentValues values = new ContentValues();
		values.put("pkg", packageName);
		values.put("versionId", versionId);
		ctx.getContentResolver().insert(uri, values);
		Logger.d("sentUserOpenAppLog by using Uri: " + uri, getClass());
	}
	
	/**
	 * The action is built from the client's package name, so only that client's matching activity
	 * is targeted; the caller's package and the SDK version always go along.
	 */
	void startActivityForLicensing(final Context ctx, final String action,
			final String inAppPurchaseId) {
		Logger.d("startActivityForLicensing by Client[" + mPackageName + "]",
				getClass());
		
		Intent intent = new Intent();
		intent.setAction(mPackageName + ".ACTION.LICENSING");
		intent.putExtra("package_name", ctx.getPackageName());
		intent.putExtra("sdk_version", "3.0.2");
		// The licensed broadcast extra is omitted when action is null.
		if(action != null) {
			intent.putExtra("licensed_broadcast", action);
		}
		// A null, empty or whitespace-only id is left out of the intent entirely.
		if(inAppPurchaseId != null && inAppPurchaseId.trim().length() > 0) {
			intent.putExtra("in_app_purchase_id", inAppPurchaseId);
		}
		ctx.startActivity(intent);
	}
	
	/**
	 * Result codes that listeners receive from checkLicense and that the providers return in their
	 * first column; TIMEOUT is 0, and isSubscribe also compares against these codes.
	 */
	static interface CheckLicenseListener {
		/** Response code of a request to market-manage the application. */
		static final int MARKET_MANAGED = 0x0010;

		/** Response code of an unsuccessful request to market-manage the application. */
		static final int NOT_MARKET_MANAGED = 0x0011;
		
		static final int LICENSED = 0x01;
		static final int NOT_LICENSED = 0x02;
		static final int TIMEOUT = 0x00;
		static final int ERROR_INVALID_PACKAGE_NAME = 0x101;
		static final int ERROR_CONTACTING_SERVER = 0x102;
		static final int ERROR_SERVER_FAILURE = 0x103;
		void result(int resultCode, Client client, SignedData data);
	}
	
	/**
	 * The third argument receives column 1 of the user-info row, the value getUserInfo stores as
	 * userName.
	 */
	static interface UserInfoResultListener {
		void response(Client client, String userId, String imsi);
	}
	
}
