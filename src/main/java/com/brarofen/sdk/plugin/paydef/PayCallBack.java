/*
 * Reports the outcome of a payment with the paying user and the order.
 */
package com.brarofen.sdk.plugin.paydef;

public interface PayCallBack {
  abstract void onError(User user, WandouOrder order);

  abstract void onSuccess(User user, WandouOrder order);
}
