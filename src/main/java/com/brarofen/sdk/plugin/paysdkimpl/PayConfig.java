/*
 * Forwards setup to WandoujiaPayment.init; the three-argument form passes needLogin as true, so
 * login is required unless the caller says otherwise.
 */
package com.brarofen.sdk.plugin.paysdkimpl;

import android.content.Context;

import com.brarofen.wandoujiapaymentplugin.WandoujiaPayment;

public class PayConfig {

    public static void init(Context context, String appKeyId, String secretKey) {
        init(context, appKeyId, secretKey, true);
    }

    public static void init(Context context, String appKeyId, String secretKey, boolean needLogin) {
        WandoujiaPayment.init(context, appKeyId, secretKey, needLogin);
    }

}
