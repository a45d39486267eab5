package com.nd.commplatform.account;

import android.content.Context;

import com.nd.commplatform.ResultCallback;

import android.database.Cursor;
import android.provider.ContactsContract;

import java.security.interfaces.RSAPublicKey;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Uploads the phone numbers of the address book with command 33. With onlyIfChanged it sends
 * nothing (and reports 0) when the numbers and the public key are those of the last upload, which
 * AddressBookPrefs keeps; a successful upload stores them.
 */
public class ContactUploadRequest extends CodeOnlyRequest {
	private String md5;
	private String keyModel;

	public ContactUploadRequest() {
		super(33);
	}

	@Override
	protected void onReply(int code) {
		if (code == 0) {
			AddressBookPrefs.setContactsMd5(context, md5);
			AddressBookPrefs.setPubKeyModel(context, keyModel);
			AddressBookPrefs.setUploadTime(context, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		}
	}

	private static String readNumbers(Context context) {
		StringBuilder numbers = new StringBuilder();
		try {
			Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
					new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER }, null, null, null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					numbers.append(numbers.length() == 0 ? "" : ",").append(cursor.getString(0));
				}
				cursor.close();
			}
		} catch (Exception e) {
			// no address book to read
		}
		return numbers.toString();
	}

	public int start(boolean onlyIfChanged, Context context, ResultCallback callback) {
		String numbers = readNumbers(context);
		md5 = DigestUtil.digestHex(numbers.getBytes());
		keyModel = ((RSAPublicKey) BitmapUtil.getPublicKey(context)).getModulus().toString(16);
		if (onlyIfChanged && md5.equals(AddressBookPrefs.getContactsMd5(context))
				&& keyModel.equals(AddressBookPrefs.getPubKeyModel(context))) {
			callback.callback(0, null);
			return 0;
		}
		RequestParams params = new RequestParams();
		params.addParam("PhoneList", numbers);
		return start(params, context, callback);
	}
}
