/*
 * Stand-in of a market client app (package net.example.marketclient), the host that
 * net.peltarel.android.licensing asks for the licence. Not part of the game: the real
 * clients are other apps on the device and cannot be had here. This is one of its four
 * content providers (<package>.provider.sdk.license, .appmanaged, .userinfo, .useropen);
 * tests and the start runner install it into Robolectric like an installed app.
 *
 * It always refuses: it holds no signing key, so the licence it answers carries no
 * signature and never verifies, and it reports the application as sold through this
 * market (managed), so the library offers to acquire a licence here.
 */
package net.example.marketclient;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

public class SdkProvider extends ContentProvider {

	public static final String PACKAGE_NAME = "net.example.marketclient";

	/** The client's answer to the check of an application it sells ("market managed"). */
	static final int MARKET_MANAGED = 0x0010;

	@Override
	public boolean onCreate() {
		return true;
	}

	/** selectionArgs: the asking application's package name and the SDK version. */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		String authority = uri.getAuthority();
		if (authority.endsWith(".provider.sdk.userinfo")) {
			// no user signed in to this client: a guest, with the network open
			MatrixCursor c = new MatrixCursor(new String[] {"userId", "userName", "imsi", "iccid", "networkOpen"});
			c.addRow(new Object[] {"", "", null, null, 1});
			return c;
		}
		if (authority.endsWith(".provider.sdk.license")) {
			String license = "<license><appPackageId>" + selectionArgs[0] + "</appPackageId></license>";
			MatrixCursor c = new MatrixCursor(new String[] {"signedData", "signature"});
			c.addRow(new Object[] {license.getBytes(), new byte[0]});
			return c;
		}
		if (authority.endsWith(".provider.sdk.appmanaged")) {
			MatrixCursor c = new MatrixCursor(new String[] {"respCode", "versionId"});
			c.addRow(new Object[] {MARKET_MANAGED, 0});
			return c;
		}
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
