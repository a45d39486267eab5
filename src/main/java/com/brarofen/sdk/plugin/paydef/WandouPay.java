/*
 * Starts the payment of an order from a Context and reports the outcome through a PayCallBack.
 */
package com.brarofen.sdk.plugin.paydef;

import android.content.Context;

public abstract interface WandouPay
{
  public static final String ERROR_INIT = "Make sure you call PayConfig.init() in onCreate(Activity) correctly.";

  public abstract void pay(final Context activity, final WandouOrder order,
      final PayCallBack callBack);
}
