/*
 * Finds the app's channel id in an NdChannelId.xml file. The copy bundled in assets is preferred
 * over the copy saved in app-private storage. Both copies go through the same pull-parser routine,
 * which returns the text of the chl element. When the asset gives a non-blank value and nothing is
 * stored, or the stored value differs, the asset file is copied byte for byte into private
 * storage. Later reads can then fall back to that copy when the asset is missing or blank.
 */
package com.nd.commplatform.account;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Xml;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ChannelIdReader {
	
	private final static String NDAPP_CHANNELID_FILE = "NdChannelId.xml";
	private final static String CHANNELID = "chl";
	private final static String DEBUGURL = "debugurl";
		
	public static String getChannelId(Context context) {
		return resolveChannel(context);
	}

	/**
	 * Returns the last chl text seen, or null when there is none or parsing fails before it. Parse
	 * errors are printed, not thrown.
	 */
	private static String parseChannel(InputStream inputStream) {
		String[] values = new String[2];
		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(inputStream, "UTF-8");
			int eventType = parser.getEventType(); 
			
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					if (CHANNELID.equals(parser.getName())) { 
						String temp = parser.nextText();
						if (temp != null) {
							values[0] = temp;
						}
					} else if(DEBUGURL.equals(parser.getName())){
						String temp = parser.nextText();
						if(temp != null){
							values[1] = temp;
						}
					}
					break;
				}
				eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return values[0];
	}
	
	private static String resolveChannel(Context context)
	{
		String freshValue = readAssetChannel(context);
		String storedValue = readCachedChannel(context);
		String result = storedValue;
		// A blank asset value never overrides the stored one. For example, an asset value of "  "
		// with a stored "A" returns "A" and copies nothing.
		if(freshValue != null && !freshValue.trim().equals("".trim())){
			result = freshValue;
			if(storedValue == null || !freshValue.equals(storedValue)){
				copyAssetToFile(context);
			}
		}
		
		return result;
	}
	
	private static void copyAssetToFile(Context context){
		try {
			FileOutputStream fos = context.openFileOutput(NDAPP_CHANNELID_FILE, Context.MODE_PRIVATE);
			InputStream in = context.getAssets().open(NDAPP_CHANNELID_FILE);
			byte[] buffer = new byte[1024];
			// Copies 1024 bytes at a time until read returns -1. A missing file or an IO error
			// ends the copy without any report.
			while (in != null) {

				int count;
				count = in.read(buffer);
				if (count == -1) {
					break;
				}

				fos.write(buffer, 0, count);
			}
			fos.flush();
			fos.close();
			in.close();
		} catch (FileNotFoundException e) {
			
		} catch (IOException e) {
			
		}
	}
	
	private static String readCachedChannel(Context context){
		String value = null;
		try {
			InputStream is = context.openFileInput(NDAPP_CHANNELID_FILE);
			value = parseChannel(is);
		} catch (FileNotFoundException e) {
			
		}
		
		return value;
	}
	
	private static String readAssetChannel(Context context){
		String freshValue = null;
		try {
			AssetManager am = context.getAssets();
			InputStream is = am.open(NDAPP_CHANNELID_FILE);
			freshValue = parseChannel(is);
		} catch (IOException e) {
			
		}
		return freshValue;
	}
}
