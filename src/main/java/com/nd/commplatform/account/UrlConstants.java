/*
 * Shared mutable static settings for the account module: fixed endpoint strings, the app id that
 * getScreenClass compares against, and screenClass, which stays -1 until DateUtils.getScreenClass
 * stores 1 or 2.
 */
package com.nd.commplatform.account;

import com.nd.commplatform.Action;

public class UrlConstants {
	public static int referenceId = 109999;
	public static int defaultCounter = 0;
	public static int screenClass = -1;
	
	public static String blankUrlPrefix = "about:blank?Do=";
	public static String firstEncodedString = "978B8B8FC5D0D08C9A8D89969C9AD18C95D1C6CED19C9092D0BE8F8FBC9A918B9A8DCCD096919B9A87D19E8C8F87";
	public static String secondEncodedString = "978B8B8FC5D0D08C918C9D9D8CD18C95D1C6CED19C9092D09B9A999E8A938BD19E8C8F87";
	public static String loginUrl = "https://accounts.example/WapCenter/UserLogin.htm";
	public static String passwordFinderUrl = "https://accounts.example/WapCenter/UserPasswordFinder.htm";
	public static Action appCallback = null;
}
