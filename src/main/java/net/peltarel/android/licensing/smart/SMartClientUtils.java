/*
 * Helpers that check the app-store client installed on the device and steer the user to it. They
 * find the client by its fixed package name through PackageManager and check its signing
 * certificate and version code. They also query its content providers to ask whether a payment
 * feature is supported or the SDK was cancelled for this app, and they show dialogs or open a
 * download link when the client is missing or too old. isNeedCloseAppToUpdate ties these together,
 * choosing the prompt by whether the Context is a Service, an Activity or something else.
 */
package net.peltarel.android.licensing.smart;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.Uri;

import java.util.ResourceBundle;

import net.peltarel.android.licensing.LicenseCheckerCallback;
import net.peltarel.android.licensing.Logger;

public final class SMartClientUtils {
    public static final String CLIENT_PKG_NAME = "net.smart.appstore.client";
    /**
     * Expected signing certificate in the hex text form that Signature.toCharsString returns; it
     * is compared as a whole string with each of the client's signatures.
     */
    private static final String OFFICIAL_SIGN = "30820259308201c2a00302010202044ac035ac300d06092a864886f70d01010505003071310b3009060355040613025457310f300d0603550408130654616977616e310f300d06035504071306546169706569310f300d060355040a13066665746e6574310b3009060355040b130269743122302006035504031319636c69656e742e61707073746f72652e736d6172742e6e6574301e170d3039303932383034303335365a170d3337303231333034303335365a3071310b3009060355040613025457310f300d0603550408130654616977616e310f300d06035504071306546169706569310f300d060355040a13066665746e6574310b3009060355040b130269743122302006035504031319636c69656e742e61707073746f72652e736d6172742e6e657430819f300d06092a864886f70d010101050003818d00308189028181008c43cc4f77e5b03395b048531080cdd201045076442955f4eb51589bdb03f3b4c5aa47ba5749254282ec7bd825d6da8a4669ec1c4be876cece47f3c8a8ece800e8d648af077a45a0f7a63837b6ca2033af80a04c98185e176a62141838757cdbf5cd18bdbfdc38e3f61a42ac931f03f1df59594c86bc8ef03324b751b2fa4bb50203010001300d06092a864886f70d01010505000381810042caea4e62ad108484029a5ed7982230efada3e5326dca6f96af2ffa2a0ab9f5fd99d5994888108479f6968800d655f1790838524210524fbfee989bd8529d061f06b42c87fae6e3658c2c8b111ea4e413df95ad4ef66fdd863d014180981f236726c9583721623073c345d02b5726958edaed30bd31328b49f59a5b9f3eb0ba";
	
    /**
     * Feature codes accepted by isSupport; any other value makes it return false.
     */
    public static final int SUPPORT_APP_SELF_PURCHASE = 10;
	
    public static final int SUPPORT_SERVER_PORDUCT_PURCHASE = 11;
	
    private static final Uri SDK_PROCESS_CONTENT_URI = Uri.parse("content://net.peltarel.android.appstore.client.provider.SdkProcess/Processes");
	
    /**
     * 当 context 为 {@link android.app.Activity} 时呼叫 {@link android.app.Activity#finish()}
     * @return true 代表成功，否则回传 false
     */
    private static boolean attemptToFinishByContext(Context context) {
        boolean ok = false;
        // Any other Context is left running and false is returned; the callers here ignore the
        // result.
        if(context instanceof Activity) {
            Activity activity = (Activity)context;
            activity.finish();
            ok = true;
        }
        return ok;
    }
    
    /**
     * 提示使用者安装或升级市集客户端。
     *
     * @param activity 开启下载连结的 {@link android.app.Activity}
     */
    static void downloadClient(final Activity activity,
                                       boolean isNew) {
        ResourceBundle RB = ResourceFactory.getResourceBundle();
        final String btnCancel = RB.getString("Btn.cancel");
        final String btnContinue = RB.getString("Btn.continue");
        final String titleMsg = RB.getString("Msg.downloadClient");
        String msg;
        // isNew selects the upgrade message over the install message; the title and buttons are
        // the same either way.
        if (isNew) {
            msg = RB.getString("AppSelfPurchase.clientNeedUpgrade");
        } else {
            msg = RB.getString("AppSelfPurchase.clientNeedInstall");
        }
        new AlertDialog.Builder(activity).
                setTitle(titleMsg).
                setMessage(msg).
                setPositiveButton(btnContinue, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Continue opens the download page through the Context overload, while
                        // cancel and back only close the dialog and leave the Activity running,
                        // unlike downloadClientByDialog.
                        dialog.dismiss();
                        SMartClientUtils.downloadClient(activity);
                    }
                }).
                        setNegativeButton(btnCancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        }).show();
    }
	
    /**
     * 导引至市集客户端下载页面。
     */
    public static final void downloadClient(Context context) {
        Uri localUri = Uri.parse("http://www.store.example/appserver/storeclient.apk");
        Intent itn = new Intent(Intent.ACTION_VIEW, localUri);
        // NEW_TASK lets a Service or application Context start the viewer activity, which Android
        // does not allow without it.
        itn.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(itn);
    }
	
    public static void downloadClientByDialog(final Context context) {
        ResourceBundle RB = ResourceFactory.getResourceBundle();
        final String btnCancel = RB.getString("Btn.cancel");
        final String btnContinue = RB.getString("Btn.continue");
        final String titleMsg = RB.getString("Msg.downloadClient");
        final String msg = RB.getString("AppSelfPurchase.clientNeedInstall");
        // Every way out of this dialog (continue, cancel or back) finishes the Context when it is
        // an Activity, so the screen closes whether or not the user downloads.
        new AlertDialog.Builder(context).setTitle(titleMsg).setMessage(msg).setPositiveButton(btnContinue, new DialogInterface.OnClickListener() {
            public void onClick(android.content.DialogInterface dialog, int which) {
                dialog.dismiss();
                downloadClient(context);
                attemptToFinishByContext(context);
            }
        }).setNegativeButton(btnCancel, new DialogInterface.OnClickListener() {
            public void onClick(android.content.DialogInterface dialog, int which) {
                dialog.dismiss();
                attemptToFinishByContext(context);
            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
                attemptToFinishByContext(context);
            }
        }).show();
    }
	
    /**
     * 取得 APP 市集之显示名称
     */
    public static final String getClientAppLabel(Context context) {
		String label = null;
		PackageManager pm = context.getPackageManager();
		try {
			// GET_UNINSTALLED_PACKAGES also finds a client removed with its data kept; an unknown
			// package falls back to the Client.label resource string.
			ApplicationInfo info = pm.getApplicationInfo(CLIENT_PKG_NAME,
					PackageManager.GET_UNINSTALLED_PACKAGES);
			label = info.loadLabel(pm).toString();
		} catch (NameNotFoundException exception) {
			label = ResourceFactory.getResourceBundle().getString("Client.label");
		}
    	return label;
    }
    
    /**
     * 此方法主要目的在于判断此台装置安装的 APP Client 是否为正版。
     **/
    public static boolean isClientInstalled(Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            // True only when the package exists and one of its signatures matches OFFICIAL_SIGN
            // exactly; a package with the same name but another certificate counts as not
            // installed.
            PackageInfo pi = pm.getPackageInfo(CLIENT_PKG_NAME, PackageManager.GET_SIGNATURES);
            for (Signature signature : pi.signatures) {
                if (OFFICIAL_SIGN.equals(signature.toCharsString())) {
                    return true;
                }
            }
            return false;
        } catch (NameNotFoundException _nameNotFoundException) {
            return false;
        }
    }

    /**
     * 若已安装的市集客户端版本过旧，导引使用者更新并回传 true
     */
    public static boolean isNeedCloseAppToUpdate(Context context, LicenseCheckerCallback checker) {
        // An update is forced only for a genuine client below the version threshold; with no
        // client at all this returns false.
        boolean mustUpdate = isClientInstalled(context) && !isSmartVersionQualified(context);
        if (mustUpdate) {
            // A Service gets the download page and stops itself, and an Activity gets the dialog,
            // which also finishes it. Any other Context gets the page and the checker is told
            // dontAllow with MUST_UPDATE_SMART_CLIENT, which is the only path that notifies the
            // checker.
            if(context instanceof Service) {
              downloadClient(context);
              Service service = (Service)context;
              service.stopSelf();
            } else if(context instanceof Activity) {
              downloadClientByDialog(context);
            } else {
              downloadClient(context);
              checker.dontAllow(LicenseCheckerCallback.DontAllowReason.MUST_UPDATE_SMART_CLIENT, null);
            }
        }
        return mustUpdate;
    }
    
    /** 查询目前 app 在 SdkProcess 资料表中的 sdk_cancel 栏位是否为 1
     **/
    public static boolean isSdkCancel(Context context) {
        boolean result = false;
        String pkgName = context.getPackageName();
        String columns[] = {"sdk_cancel"};
        // Selects rows for this app's package name and reads only the first row's sdk_cancel; no
        // row, a null cursor or any value other than 1 gives false.
        String selections = "packageName=?";
        String selectionArgs[] = {pkgName, };
        ContentResolver resolver = context.getContentResolver();
        Cursor cr = resolver.query(SDK_PROCESS_CONTENT_URI, columns, selections, selectionArgs, null);
        if (cr != null) {
            try {
                if (cr.moveToNext()) {
                    result = cr.getInt(0) == 1;
                }
            } finally {
                // Close is wrapped so a failure while closing cannot replace the result already
                // read.
                try {
                    cr.close();
                } catch (Exception exc) {
                    // ignore close failure
                }
            }
        }
        return result;
    }

    /**
     * 判断已安装的市集客户端版本是否达到 300 以上
     * @return 版本符合回传 true，否则回传 false
     */
    public static final boolean isSmartVersionQualified(Context context) {
        // Version codes of 300 and up qualify, so 299 gives false and 300 gives true; a missing
        // client also gives false.
        final int MINIMUM = 300;
        int versionCode = 0;
        boolean result = false;
        PackageManager pm = context.getPackageManager();
    	try {
	        PackageInfo info = pm.getPackageInfo(CLIENT_PKG_NAME, PackageManager.GET_ACTIVITIES);
	        versionCode = info.versionCode;
            Logger.d("Smart versionCode: " + versionCode, SMartClientUtils.class);
    	} catch(NameNotFoundException e) {
    	    return result;
    	}
    	if (versionCode < MINIMUM) {
            Logger.d("Smart versionCode < " + MINIMUM + " ", SMartClientUtils.class);
    	} else {
            Logger.d("Smart versionCode is >= " + MINIMUM + " ", SMartClientUtils.class);
    	    result = true;
    	}
    	return result;
    }

    /**
     * 利用 contentProvider 判断 APP 市集是否支援指定的付费功能。
     * 
     * @param flag
     *            {@link #SUPPORT_APP_SELF_PURCHASE} 或
     *            {@link #SUPPORT_SERVER_PORDUCT_PURCHASE}
     * @param context
     *            {@link android.content.Context}
     * @return result 若支援回传 true ，否则回传 false 。
     */
    public static final boolean isSupport(int flag, Context context) {
        // Clients below version code 160 are treated as lacking every feature, without asking the
        // provider.
        final int MINIMUM = 160;
        boolean result = false;
        int versionCode = 0;
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo info = pm.getPackageInfo(CLIENT_PKG_NAME, PackageManager.GET_ACTIVITIES);
            versionCode = info.versionCode;
        } catch (NameNotFoundException e) {
            return result;
        }
        if (versionCode < MINIMUM) {
            return result;
        }

        String func = "";
        // Maps the flag to the provider path segment; an unknown flag returns false before any
        // query.
        switch (flag) {
            case SUPPORT_APP_SELF_PURCHASE:
                func = "AppSelfPurchase";
                break;
            case SUPPORT_SERVER_PORDUCT_PURCHASE:
                func = "ServerProductPurchase";
                break;
            default:
                return result;
        }
        Uri uri = Uri.parse("content://net.smart.appstore.client.provider.SdkProvider/Support/" + func);
        String sdkVersion = "3.0.2";
        // The SDK version string is passed as the only selection argument, with no selection
        // clause. The first column of the first row, read as an int, must equal 1; a null or empty
        // cursor gives false.
        Cursor cr = context.getContentResolver().query(uri, null, null, new String[]{sdkVersion}, null);
        if (cr != null && cr.moveToNext()) {
            try {
                // A read failure is logged and leaves the result false.
                result = cr.getInt(0) == 1;
            } catch (Exception _exc) {
                Logger.e("ClientUtils.isSupport(" + flag + ")", _exc, SMartClientUtils.class);
            } finally {
                cr.close();
            }
        }
        return result;
    }
}
