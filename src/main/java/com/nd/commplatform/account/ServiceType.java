package com.nd.commplatform.account;

/**
 * Addresses of the sign-in and billing service. All of them derive from one setting, the system
 * property "nd.commplatform.server" (default http://localhost:8091), so that runs and tests talk to
 * the stand-in server on this machine.
 */
public class ServiceType {
	public static String server = System.getProperty("nd.commplatform.server", "http://localhost:8091");

	public static String serviceTokenA = server + "/account";
	public static String serviceBaseUrl = server + "/content/";
	public static String updateUrl = server + "/version";
}
