/*
 * Hands a payment request to the store client through an action Intent, after validating the
 * arguments and checking that the client is installed and supports the feature. Both public
 * methods share one private routine and differ only in whether a missing or outdated client
 * triggers a download prompt. The returned code tells the caller which of three outcomes happened,
 * while invalid arguments throw instead.
 */
package net.peltarel.android.licensing.smart;

import android.app.Activity;
import android.content.Intent;

/**
 * APP 透过此类别去要求缴费
 *
 */
public final class ServerProductPurchase {

    /**
     * 交易流程已转交给市集处理。
     */
    public static final int RETURN_FORWARD_TO_PURCHASE = 1;

    /**
     * 未安装 APP 市集。请提示使用者先安装 APP 市集 再操作此流程
     */
    public static final int RETURN_NO_CLIENT = 2;

    /**
     * 该市集版本不支援此付费功能。
     * 请提示使用者先升级市集。
     */
    public static final int RETURN_UNSUPPORTED = 3;
	
    /**
     * Checks run in the order activity, storeName, paymentId, dmd5, so the first bad argument
     * decides the message; blank means null or only whitespace.
     */
    private static final int _requestClientAndPayment(Activity activity, String storeName, final String paymentId, final String dmd5, boolean isDownload) {
        if(activity == null) {
            throw new IllegalArgumentException("Activity is null.");
        } else if(isBlankString(storeName)) {
            throw new IllegalArgumentException("StoreName is blank.");
        } else if(isBlankString(paymentId)) {
            throw new IllegalArgumentException("PaymentId is blank.");
        } else if(isBlankString(dmd5)) {
            throw new IllegalArgumentException("DMD5 is blank.");
        }
        // paymentId must be 1 to 64 ASCII letters or digits, so A1b2 passes while A-1 or a
        // 65-character id throws.
        String regex = "[0-9a-zA-Z]{1,64}";
        if(!paymentId.matches(regex)) {
            throw new IllegalArgumentException("PaymentId(" + paymentId + ") is illegal.");
        }
        int result = RETURN_FORWARD_TO_PURCHASE;
        // A missing client is checked before feature support. With isDownload, the install or
        // upgrade dialog is shown and the method returns its code at once, without waiting for the
        // user's choice.
        if (!SMartClientUtils.isClientInstalled(activity)) {
            if(isDownload) {
                SMartClientUtils.downloadClient(activity, false);
            }
            result = RETURN_NO_CLIENT;
        } else if (!SMartClientUtils.isSupport(SMartClientUtils.SUPPORT_APP_SELF_PURCHASE, activity)) {
            if(isDownload) {
                SMartClientUtils.downloadClient(activity, true);
            }
            result = RETURN_UNSUPPORTED;
        } else {
            // From here the store client handles the purchase; startActivity throws if no
            // installed activity handles this action.
            Intent itn = new Intent("net.smart.appstore.client.action.SERVER_PROD_PURCHASE");
            itn.putExtra("sdkVer", "3.0.2");
            // pkgId is taken from the calling app itself, not from an argument.
            itn.putExtra("pkgId", activity.getPackageName());
            itn.putExtra("paymentId", paymentId);
            itn.putExtra("storeName", storeName);
            itn.putExtra("dMd5", dmd5);
            activity.startActivity(itn);
        }
        return result;
    }

    private static final boolean isBlankString(String str) {
        return str == null || str.trim().length() == 0;
    }
    
    /**
     * 叫起 appstore 市集以提供付费的功能，未安装或版本不支援时提示使用者下载。
     *
     * @return {@link #RETURN_FORWARD_TO_PURCHASE}、{@link #RETURN_NO_CLIENT} 或 {@link #RETURN_UNSUPPORTED}
     */
    public static final int requestClientAndPayment(Activity activity, String storeName, String paymentId, String dmd5) {
        return _requestClientAndPayment(activity, storeName, paymentId, dmd5, true);
    }

    /**
     * 叫起 appstore 市集以提供付费的功能。此方法不会提示使用者下载市集。
     *
     * @return {@link #RETURN_FORWARD_TO_PURCHASE}、{@link #RETURN_NO_CLIENT} 或 {@link #RETURN_UNSUPPORTED}
     */
    public static final int requestPayment(Activity activity, String storeName, String paymentId, String dmd5) {
        // Same checks and Intent as requestClientAndPayment, but a missing or unsupported client
        // only yields the return code, with no dialog.
        return _requestClientAndPayment(activity, storeName, paymentId, dmd5, false);
    }
}
