/*
 * Finds installed packages that qualify as licensing clients by checking each package's declared
 * content providers for the four authorities Client builds from that package name. getClients asks
 * the package manager once for all packages with provider info and turns each qualifying one into
 * a Client labelled with its app label. The package that Client.isSmartClient matches is dropped
 * when SMartClientUtils.isClientInstalled returns false.
 */
package net.peltarel.android.licensing;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import java.util.ArrayList;
import java.util.List;

import net.peltarel.android.licensing.smart.SMartClientUtils;

/**
 * A utility class to get the client that has right authorities.
 * 
 */
final class ClientFactory {

	/**
	 * 取得client.
	 * 
	 * 取client時，會檢查是否有4個指定authority的provider:
	 * client's package名稱
	 * 
	 * 為完成sdk和client的溝通，需要的provider authority:
	 * * sdk.license
	 * * sdk.appmanaged
	 * * sdk.userinfo
	 * * sdk.useropen
	 */
	private static Client getClient(PackageManager pm, PackageInfo pi) {
		final String packageName = pi.packageName;
		// Authorities come from Client's own URI builders, so both classes agree; for package
		// com.a.b the license authority is com.a.b.provider.sdk.license. The subscription provider
		// is not required.
		final String LICENSE_AUTHORITY =
				Client.licenseProvderUri(packageName).getAuthority();
		final String APP_MANAGED_AUTHORITY =
				Client.checkAppManagedProvderUri(packageName).getAuthority();
		final String USER_INFO_AUTHORITY =
				Client.userInfoProvderUri(packageName).getAuthority();
		final String USER_OPEN_AUTHORITY = 
				Client.userOpenProviderUri(packageName).getAuthority();
		boolean hasLicense = false, hasAppManaged = false, hasUserInfo = false,
				hasUserOpen = false;
		
		final ProviderInfo[] providers = pi.providers;
		if(providers != null) {
			// Each provider sets at most one flag. The break is reached only on a provider
			// matching none of them after all four are found.
			for(ProviderInfo provider : providers) {
				String authority = provider.authority;
				
				if(!hasLicense && LICENSE_AUTHORITY.equals(authority)) {
					hasLicense = true;
				} else if(!hasAppManaged && APP_MANAGED_AUTHORITY.equals(authority)) {
					hasAppManaged = true;
				} else if(!hasUserInfo && USER_INFO_AUTHORITY.equals(authority)) {
					hasUserInfo = true;
				} else if(!hasUserOpen && USER_OPEN_AUTHORITY.equals(authority)) {
					hasUserOpen = true;
				} else if(hasLicense && hasAppManaged && hasUserInfo && hasUserOpen) {
					break;
				}
			}
			if(hasLicense && hasAppManaged && hasUserInfo && hasUserOpen) {
				if(Logger.DEBUG) {
					Logger.d("Has client with " + packageName, ClientFactory.class);
				}
				CharSequence label = pi.applicationInfo.loadLabel(pm);
				return new Client(packageName, label.toString());
			}
		}
		// Null when the package declares no providers or lacks any of the four.
		return null;
	}
	
	static Client[] getClients(Context ctx) {
		List<Client> clients = new ArrayList<Client>();
		PackageManager pm = ctx.getPackageManager();
		// GET_PROVIDERS is required; without it pi.providers is null and no package would qualify.
		List<PackageInfo> pis = pm.getInstalledPackages(PackageManager.GET_PROVIDERS);
		for(PackageInfo pi : pis) {
			Client client = getClient(pm, pi);
			// This check runs for that package whether or not getClient found all four providers.
			if("net.smart.appstore.client".equals(pi.packageName) &&
					!SMartClientUtils.isClientInstalled(ctx)) {
				Logger.e("SMart Client's signature is invalid!!", ClientFactory.class);
				continue;
			}
			if(client != null) {
				clients.add(client);
			}
		}
		Logger.d("所有符合四個Provider的client數目: " + clients.size(),
				ClientFactory.class);
		// Order follows the package manager's list. With no match the result is an empty array,
		// which AcquireLicenseHelper treats as no client installed.
		return clients.toArray(new Client[clients.size()]);
	}

}
