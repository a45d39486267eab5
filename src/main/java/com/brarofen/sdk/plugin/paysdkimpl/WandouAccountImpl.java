/*
 * Adapts the plugin's WandouUser and WandouRole objects to the WandouAccount interface. createRole
 * and doLogin first check PackageUpdateManager.hadBeenUpdate and stop early when the installed
 * client is too old; doLogin also reports that case to the caller as error -1. A successful login
 * replaces the held account, so later getUser and doLogout calls act on the logged-in user rather
 * than the blank one created with this instance. Conversions between the two user types go through
 * WandouPayImpl's package-level helpers.
 */
package com.brarofen.sdk.plugin.paysdkimpl;

import android.content.Context;
import android.util.Log;

import com.brarofen.sdk.plugin.paydef.LoginCallBack;
import com.brarofen.sdk.plugin.paydef.User;
import com.brarofen.sdk.plugin.paydef.WandouAccount;
import com.brarofen.wandoujiapaymentplugin.api.WandouRole;
import com.brarofen.wandoujiapaymentplugin.api.WandouUser;
import com.brarofen.wandoujiapaymentplugin.utils.PackageUpdateManager;

public class WandouAccountImpl implements WandouAccount {

    private static final String TAG = "WandouAccount";
    WandouUser account = new WandouUser();
    WandouRole role = new WandouRole();

    @Override
    public void createRole(Context context, User user, String gameZone, String roleName) {

        if (!PackageUpdateManager.hadBeenUpdate(context)) {
            Log.i(TAG, "Wandoujia phoenix has not been updated to the right version to support new paysdk.");
            return;
        }

        // The role stores its user as a JSON string built from the paydef User, not as a
        // WandouUser object.
        role.setUser(WandouPayImpl.transApiUser(user).toJsonString());
        role.setGameZone(gameZone);
        role.setRoleName(roleName);
        role.saveInBackground();
    }

    @Override
    public void doLogin(Context context, LoginCallBack loginCallBack) {

        if (!PackageUpdateManager.hadBeenUpdate(context)) {
            Log.i(TAG, "Wandoujia phoenix has not been updated to the right version to support new paysdk.");
            loginCallBack.onError(-1, "Wandoujia client had not be updated.");
            return;
        }

        final LoginCallBack callback = loginCallBack;
        account.login(new WandouUser.WandouUserLoginCallback() {

            @Override
            public void onSuccess(WandouUser user, int statusCode) {

                // With a null callback the held account is not replaced either, because the
                // assignment sits inside this check.
                if (callback != null) {
                    account = user;
                    User u = WandouPayImpl.transUser(user);
                    callback.onSuccess(u, statusCode);
                }
            }

            @Override
            public void onFailure(int statusCode, String content) {

                if (callback != null) {
                    callback.onError(statusCode, content);
                }
            }
        });
    }

    @Override
    public void doLogin(Context context, boolean mandatory, LoginCallBack loginCallBack) {
        // The mandatory flag is ignored, so this overload behaves exactly like the two-argument
        // doLogin.
        doLogin(context, loginCallBack);
    }

    @Override
    public void doLogout(Context context, LoginCallBack loginCallBack) {
        // Logout runs in the background, and the given callback is never invoked here.
        account.logoutInBackground();
    }

    @Override
    public User getUser() {

        // Converts the current account on every call, so each call returns a new User built from
        // whatever account holds now.
        return WandouPayImpl.transUser(account);
    }

}
