/*
 * Receives login results: onError gets a code and a message, and onSuccess gets a User and one of
 * the login-type constants.
 */
package com.brarofen.sdk.plugin.paydef;

public interface LoginCallBack {

  static final int MSG_CANCELED = 0;
  static final int MSG_NETWORK_ERROR = 1;
  static final int MSG_SERVER_ERROR = 2;
  
  static final int NORMAL_LOGIN = 3;
  static final int REGISTER_LOGIN = 4;
  
  abstract void onError(int err, String msg);
  void onSuccess(User user, int loginType);
}
