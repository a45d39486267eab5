/*
 * Reports the outcome of an order, success or error, with the order itself.
 */
package com.brarofen.sdk.plugin.paydef;

public interface OrderCallBack {
  abstract void onError(WandouOrder order);

  void onSuccess(WandouOrder order);
}
