/*
 * The fields are mutable statics copied from ServiceType.serviceTokenA when the class loads. Later
 * changes to ServiceType do not flow into them.
 */
package com.nd.commplatform.account;

/**
 * The default addresses some requests use when the address list names none for their command: the
 * account, order and default servers, all the framed-request address of ServiceType.
 */
public class ServerConfig {
	public static String accountServer = ServiceType.serviceTokenA;
	public static String orderServer = ServiceType.serviceTokenA;
	public static String defaultServer = ServiceType.serviceTokenA;
}
