/*
 * Makes the market client look installed under Robolectric. A PackageInfo with four exported
 * providers is registered in the shadow package manager, and an SdkProvider is created for each
 * provider so that content calls to its authority reach it.
 */
package net.example.marketclient;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;

import org.robolectric.Robolectric;

/**
 * Installs the refusing market client stand-in (stubs/java/net/example/marketclient) into
 * Robolectric as a device has an installed app: its package with four providers in the
 * package manager, and the providers under their authorities.
 */
public final class ClientInstaller {

	public static void install(Context context) {
		PackageInfo pi = new PackageInfo();
		pi.packageName = SdkProvider.PACKAGE_NAME;
		pi.versionCode = 1;
		pi.applicationInfo = new ApplicationInfo();
		pi.applicationInfo.packageName = pi.packageName;
		pi.applicationInfo.nonLocalizedLabel = "Market client (stand-in)";
		String[] names = {"license", "appmanaged", "userinfo", "useropen"};
		pi.providers = new ProviderInfo[names.length];
		for (int i = 0; i < names.length; i++) {
			ProviderInfo provider = new ProviderInfo();
			// Each authority is the package name, then .provider.sdk., then one of the four names,
			// so a caller must build the same string to reach that provider.
			provider.authority = pi.packageName + ".provider.sdk." + names[i];
			provider.name = SdkProvider.class.getName();
			provider.packageName = pi.packageName;
			provider.applicationInfo = pi.applicationInfo;
			provider.exported = true;
			pi.providers[i] = provider;
			// create(provider) registers a separate SdkProvider instance under this ProviderInfo's
			// authority.
			Robolectric.buildContentProvider(SdkProvider.class).create(provider);
		}
		shadowOf(context.getPackageManager()).installPackage(pi);
	}
}
