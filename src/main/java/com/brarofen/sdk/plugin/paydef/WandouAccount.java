/*
 * Declares login, logout, role creation and current-user lookup; login and logout results arrive
 * through a LoginCallBack rather than as return values.
 */
package com.brarofen.sdk.plugin.paydef;

import android.content.Context;

public abstract interface WandouAccount
{
  public abstract void doLogin(Context context, LoginCallBack loginCallBack);
  public abstract void doLogin(Context context, boolean refreshToken, LoginCallBack loginCB);
  public abstract void doLogout(Context context, LoginCallBack loginCB);
  public abstract void createRole(final Context context, User user, String gameServer, String gameRole);
  public abstract User getUser();
}
