/*
 * Acts as the SDK front end for init, login, logout, purchase, recharge and the startup version
 * notice, delegating network work to AccountService and page changes to MessageBus. Most public
 * calls start an asynchronous AccountService query and continue inside nested ResultCallback
 * objects. A purchase, for example, runs queryAccount, then either executeVirtualPay, or
 * queryProductInfo followed by executeBuyProduct. Purchase results reach the caller through
 * notifyPayResult, which skips callbacks that are already destroyed. The singleton keeps the
 * application context from init; start/stopBackgroundService need it and release clears it.
 */
package com.nd.commplatform.account;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.text.Html;
import android.text.TextUtils;
import android.util.Xml;
import android.view.KeyEvent;

import com.nd.commplatform.CommListeners;
import com.nd.commplatform.ResultCallback;
import com.nd.commplatform.activity.ControlCenterActivity;
import com.nd.commplatform.entry.AppInfo2;
import com.nd.commplatform.entry.CurrencyAmount;
import com.nd.commplatform.entry.FeatureInfo;
import com.nd.commplatform.entry.LaunchParams;
import com.nd.commplatform.entry.LoginCredentials;
import com.nd.commplatform.entry.LoginType;
import com.nd.commplatform.entry.NdBaseProductInfo;
import com.nd.commplatform.entry.NdBuyInfo;
import com.nd.commplatform.entry.NdProductInfo;
import com.nd.commplatform.entry.NdVirtualCurrency;
import com.nd.commplatform.entry.NdVirtualPayResult;
import com.nd.commplatform.notification.MessageNotificationService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PaymentManager
{
    /**
     * Created lazily by getInstance on first use and never reset here.
     */
    private static PaymentManager managerInstance = null;
    /**
     * The application context saved by a successful init. It is null before init and after
     * release, and then both notification service calls do nothing.
     */
    private Context context;

    private PaymentManager()
    {
    }

    public static PaymentManager getInstance()
    {
        if (managerInstance == null)
        {
            managerInstance = new PaymentManager();
        }

        return managerInstance;
    }

    /**
     * Shows the version dialog that info.getType() selects and reports the outcome as an Integer
     * in the second callback argument. It reports 5 after a forced download starts, 6 after an
     * optional one starts, and 3 when the optional dialog is declined. It reports 0 when the type
     * is neither 1 nor 2 and no dialog is shown.
     */
    private void showResultDialog(final AppInfo2 info, final Context context, final ResultCallback cb)
    {
        final String name = info.getName();
        // getStatus() is both the size formatted for the message and the size passed to the
        // download; a negative value selects the message variants without a size.
        final String size = DateUtils.formatFileSize((long) info.getStatus());

        if (info.getType() == 1)
        {
            final AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(ResourceIds.StringIds.forceDownloadTitle);

            int x = 0;

            // The plain message is used on Wi-Fi or when DateUtils.isSizeInvalid returns false for
            // the size; otherwise the no-Wi-Fi warning is used. Example: status -1 on Wi-Fi gives
            // forceDownloadMessageNoSize, formatted with the name only.
            if (DateUtils.isWifiConnected(context) || !DateUtils.isSizeInvalid(info.getStatus()))
                x = info.getStatus() < 0 ? ResourceIds.StringIds.forceDownloadMessageNoSize : ResourceIds.StringIds.forceDownloadMessage;
            else
                x = info.getStatus() < 0 ? ResourceIds.StringIds.forceDownloadNoWifiMessageNoSize : ResourceIds.StringIds.forceDownloadNoWifiMessage;

            String text = context.getString(x);

            // The argument count must match the chosen resource: NoSize strings take only the
            // name, and the others take the name and then the formatted size.
            text = info.getStatus() < 0 ? String.format(text, name) : String.format(text, name, size);

            builder.setMessage(Html.fromHtml(text));
            builder.setPositiveButton(ResourceIds.StringIds.downloadButton, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface di, int i)
                {
                    DownloadLauncher.startDownload(info.getDescription(), info.getUrl(), info.getName(), info.getStatus(), context);
                    cb.callback(0, 5);
                }
            });

            // The back key is consumed here and touch-outside is disabled below, so the forced
            // dialog ends only through the download button.
            builder.setOnKeyListener(new DialogInterface.OnKeyListener()
            {
                @Override
                public boolean onKey(DialogInterface di, int keyCode, KeyEvent event)
                {
                    boolean taken = false;

                    switch (keyCode)
                    {
                    case KeyEvent.KEYCODE_BACK:
                        taken = true;
                    }

                    return taken;
                }
            });
            builder.show().setCanceledOnTouchOutside(false);
        }
        else if (info.getType() == 2)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(ResourceIds.StringIds.optionalDownloadTitle);

            int x = 0;

            if (DateUtils.isWifiConnected(context) || !DateUtils.isSizeInvalid(info.getStatus()))
            {
                x = info.getStatus() < 0 ? ResourceIds.StringIds.optionalDownloadMessageNoSize : ResourceIds.StringIds.optionalDownloadMessage;
            }
            else
            {
                x = info.getStatus() < 0 ? ResourceIds.StringIds.optionalDownloadNoWifiMessageNoSize : ResourceIds.StringIds.optionalDownloadNoWifiMessage;
            }

            String text = context.getString(x);

            text = info.getStatus() < 0 ? String.format(text, name) : String.format(text, name, size);

            builder.setMessage(Html.fromHtml(text));
            builder.setPositiveButton(ResourceIds.StringIds.downloadButton, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface di, int i)
                {
                    DownloadLauncher.startDownload(info.getDescription(), info.getUrl(), info.getName(), info.getStatus(), context);
                    cb.callback(0, 6);
                }
            });
            // Both the cancel button and a back-key cancel report 3.
            builder.setNegativeButton(ResourceIds.StringIds.cancel, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface di, int i)
                {
                    cb.callback(0, 3);
                }
            });
            builder.setOnCancelListener(new DialogInterface.OnCancelListener()
            {
                @Override
                public void onCancel(DialogInterface di)
                {
                    cb.callback(0, 3);
                }
            });
            builder.show().setCanceledOnTouchOutside(false);
        }
        else
        {
            // Types other than 1 and 2 get no update prompt.
            cb.callback(0, 0);
        }
    }

    /**
     * Pays in the custom virtual currency through executeVirtualPay and maps the result. Success
     * reports 0 with the paySuccess toast, and result code 11 opens the balance-not-enough dialog.
     * Other failures report -18003.
     */
    private void payVirtualCurrency(final int slot, final NdBaseProductInfo product, final int count, final Context context, final ResultCallback callback)
    {
        ResultCallback internalize = new ResultCallback()
        {
            public void handlePayResult(int code, NdVirtualPayResult data)
            {
                if (code == 0 && data != null && data.getResultCode() == 0)
                {
                    PaymentManager.notifyPayResult(context, callback, code, data, ResourceIds.StringIds.paySuccess, false);
                }
                else
                {
                    // Once success is ruled out, a destroyed caller ends the flow here with no
                    // dialog or toast.
                    if (callback != null && callback.isDestroy())
                    {
                        return;
                    }

                    // Example: code 0 with resultCode 11 shows the recharge prompt, while code 0
                    // with resultCode 5 and a non-empty order id falls to the branch below.
                    if (code == 0 && data != null && data.getResultCode() == 11)
                    {
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setTitle(ResourceIds.StringIds.balanceNotEnoughTitle);
                        builder.setMessage(ResourceIds.StringIds.balanceNotEnoughMessage);
                        builder.setPositiveButton(ResourceIds.StringIds.rechargeButton, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                // ErrorLogger receives the caller's callback and the pair (2,
                                // -24003) before page 1121 opens; the callback itself is not
                                // invoked on this path.
                                ErrorLogger.setCallback(callback);

                                ErrorLogger.putResult(2, -24003);

                                // With a non-negative slot, the pending buy for that slot is
                                // cleared and the current page is replaced; a negative slot starts
                                // page 1121 fresh.
                                if (slot >= 0)
                                {
                                    SdkChecker.setPendingBuy(slot, null);

                                    if (MessageBus.getCurrentIntent() != null)
                                    {
                                        MessageBus.getCurrentIntent().removeExtra("SNSBalanceNoEnoughView_payAfterRecharge");
                                    }

                                    MessageBus.replacePage(1121, null);
                                }
                                else
                                {
                                    MessageBus.startPage(context, -1, 1121, null);
                                }
                            }
                        });
                        builder.setNegativeButton(ResourceIds.StringIds.cancel, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface di, int i)
                            {
                                // Declining the recharge reports -18004 with msgId 0, so no toast
                                // is shown.
                                PaymentManager.notifyPayResult(context, callback, -18004, data, 0, false);
                            }
                        });
                        builder.setOnCancelListener(new DialogInterface.OnCancelListener()
                        {
                            @Override
                            public void onCancel(DialogInterface di)
                            {
                                PaymentManager.notifyPayResult(context, callback, -18004, data, 0, false);
                            }
                        });
                        builder.show().setCanceledOnTouchOutside(false);
                    }
                    else if (data != null && !TextUtils.isEmpty(data.getOrderId()))
                    {
                        // The order id text itself is shown as the toast, and -18003 follows with
                        // msgId 0, so only that one toast appears.
                        ToastUtil.showMessage(context, data.getOrderId());

                        PaymentManager.notifyPayResult(context, callback, -18003, data, 0, false);
                    }
                    else
                    {
                        PaymentManager.notifyPayResult(context, callback, -18003, data, ResourceIds.StringIds.payFailed, false);
                    }
                }
            }

            @Override
            public void callback(int resultCode, Object data)
            {
                // The cast is unchecked; data must be an NdVirtualPayResult or null.
                handlePayResult(resultCode, (NdVirtualPayResult) data);
            }
        };

        AccountService.getInstance().executeVirtualPay(product.getProductId(), count, product.getProductName(), context, internalize);
    }

    /**
     * Loads CommandRegistry first. Then, when SessionState2.logEnabled is false and external
     * storage is mounted, it reads debugUrl.xml from the storage root to override four
     * UrlConstants values.
     */
    private void loadDebugUrls(Context context)
    {
        CommandRegistry registry = CommandRegistry.getInstance();
        registry.load(context);

        if (!SessionState2.logEnabled && Environment.getExternalStorageState().equals("mounted"))
        {
            String rootPath = Environment.getExternalStorageDirectory().getPath();

            // A null or empty storage path falls back to "/sdcard".
            if (rootPath == null || rootPath.equals(""))
            {
                rootPath = "/sdcard";
            }

            StringBuilder sb = new StringBuilder(rootPath);

            sb.append(File.separator);
            sb.append("debugUrl.xml");

            File file = new File(sb.toString());

            if (file.exists())
            {
                try
                {
                    FileInputStream fis = new FileInputStream(file);
                    XmlPullParser parser = Xml.newPullParser();

                    parser.setInput(fis, "UTF-8");

                    int type = 0;

                    type = parser.getEventType();

                    // Walks every pull event; only start tags are examined, and their names are
                    // matched case-insensitively.
                    while (type != XmlPullParser.END_DOCUMENT)
                    {
                        switch (type)
                        {
                        case XmlPullParser.START_TAG:

                            if (parser.getName().equalsIgnoreCase("ActAppCenterUrl"))
                            {
                                // nextText returns the element's text and leaves the parser on its
                                // end tag, so the following next() moves past it.
                                UrlConstants.firstEncodedString = parser.nextText();
                            }
                            else if (parser.getName().equalsIgnoreCase("ActBBSUrl"))
                            {
                                UrlConstants.secondEncodedString = parser.nextText();
                            }
                            else if (parser.getName().equalsIgnoreCase("ActSecretSetUrl"))
                            {
                                UrlConstants.loginUrl = parser.nextText();
                            }
                            else if (parser.getName().equalsIgnoreCase("ActSecretFindUrl"))
                            {
                                UrlConstants.passwordFinderUrl = parser.nextText();
                            }

                            break;
                        default:
                            break;
                        }

                        type = parser.next();
                    }

                    // Reached only after the whole document parses. Any exception leaves the
                    // registry enabled, but URLs assigned before the failure stay set.
                    registry = CommandRegistry.getInstance();
                    registry.setDisabled(true);
                }
                catch (FileNotFoundException e)
                {
                    e.printStackTrace();
                }
                catch (XmlPullParserException e)
                {
                    e.printStackTrace();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }

            }
        }

    }

    /**
     * Shows an optional toast, then forwards the result. A msgId of 0 or below means no toast. The
     * immediate flag chooses showError, which also receives the callback, over showMessage. The
     * callback runs only when it is non-null and not destroyed, so a null callback still gets the
     * toast.
     */
    private static void notifyPayResult(Context context, ResultCallback callback, int code, NdVirtualPayResult data, int msgId, boolean immediate)
    {
        if (msgId > 0)
        {
            if (immediate)
            {
                ToastUtil.showError(callback, context, msgId);
            }
            else
            {
                ToastUtil.showMessage(context, msgId);
            }

        }

        if (callback != null && !callback.isDestroy())
        {
            callback.callback(code, data);
        }
    }

    private void buyWithCurrency(int slot, NdBaseProductInfo product, int count, Context context, ResultCallback callback)
    {
        buyProduct(slot, product, count, context, callback);
    }

    /**
     * Runs a two-step purchase in the platform currency: queryProductInfo yields an NdProductInfo,
     * then executeBuyProduct yields a FeatureInfo. On success, an NdBuyInfo is built and either a
     * confirm page or a recharge page opens. Both failure points report -24002.
     */
    private void buyProduct(final int slot, final NdBaseProductInfo product, final int count, final Context context, final ResultCallback callback)
    {
        ResultCallback internalize = new ResultCallback()
        {
            @Override
            public void callback(int resultCode, Object data)
            {
                handleProductInfo(resultCode, (NdProductInfo) data);
            }

            public void handleProductInfo(int code, NdProductInfo data)
            {
                // A destroyed caller stops the chain before the second request is sent.
                if (callback != null && callback.isDestroy())
                {
                    return;
                }

                if (code != 0 || data == null)
                {
                    PaymentManager.notifyPayResult(context, callback, -24002, null, ResourceIds.StringIds.productQueryFailed, false);
                    return;
                }

                ResultCallback internalizeProd = new ResultCallback()
                {
                    @Override
                    public void callback(int resultCode, Object data)
                    {
                        handleFeature(resultCode, (FeatureInfo) data);
                    }

                    public void handleFeature(int resultCode, FeatureInfo value)
                    {
                        // Success needs result 0 and a non-null value with level 0 that isEnabled;
                        // anything else is handled as a failure.
                        if (resultCode == 0 && value != null && value.getLevel() == 0 && value.isEnabled())
                        {
                            NdBuyInfo info = new NdBuyInfo();

                            // Fields are copied crosswise from both replies exactly as written.
                            // The order id comes from data.getCode(), the product id from
                            // value.getSummary(), and getPrice() reads back data.getRate().
                            info.setCount(count);
                            info.setRemark(data.getRemark());
                            info.setProductName(product.getProductId());

                            info.setOrderId(data.getCode());
                            info.setAmount(data.getPrice());
                            info.setPrice(data.getRate());

                            info.setProductId(value.getSummary());

                            boolean enough = false;

                            // Relies on purchaseProduct having stored the account's CurrencyAmount
                            // first. Example: rate 5 and count 3 need 15. A balance of 20 opens
                            // page 1302, while a balance of 10 opens page 1114 and sets pending
                            // slot -3.
                            if (info.getPrice() * count <= UserInfoManager.getInstance().getCurrencyInfo().getAmount())
                            {
                                enough = true;
                            }

                            int nextPageId = enough ? 1302 : 1114;

                            if (!enough)
                            {
                                SdkChecker.setPendingSlot(-3);
                            }

                            ErrorLogger.setCallback(callback);

                            // The caller's callback is parked in ErrorLogger with -18004 under key
                            // 2 and is not called here.
                            ErrorLogger.putResult(2, -18004);

                            // A non-negative slot stores the pending buy and replaces the current
                            // page; otherwise a new ControlCenterActivity is started with info
                            // carried in the intent.
                            if (slot >= 0)
                            {
                                SdkChecker.setPendingBuy(slot, info);

                                MessageBus.replacePage(nextPageId, null);
                            }
                            else
                            {
                                Intent intent = new Intent(context.getApplicationContext(), ControlCenterActivity.class);
                                // The intent is built on the application context, and Android
                                // requires FLAG_ACTIVITY_NEW_TASK when an activity is started from
                                // outside an Activity context.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                                intent.putExtra("productInfo", info);
                                intent.putExtra("nd_cooOrderSerial", info.getProductId());
                                intent.putExtra("SNSBalanceNoEnoughView_payAfterRecharge", true);

                                MessageBus.startPageFromIntent(context, intent, -1, nextPageId);
                            }
                        }
                        else
                        {
                            // A non-empty title from the reply replaces the generic
                            // productQueryFailed toast.
                            if (value != null && !TextUtils.isEmpty(value.getTitle()))
                            {
                                ToastUtil.showMessage(context, value.getTitle());

                                PaymentManager.notifyPayResult(context, callback, -24002, null, 0, false);
                            }
                            else
                            {
                                PaymentManager.notifyPayResult(context, callback, -24002, null, ResourceIds.StringIds.productQueryFailed, false);
                            }
                        }
                    }
                };

                // Sends the app id, product id and count; the FeatureInfo reply goes to
                // internalizeProd.
                AccountService.getInstance().executeBuyProduct(AccountService.getInstance().getAppId(), product.getProductId(), count, null, context, internalizeProd);
            }
        };

        AccountService.getInstance().queryProductInfo(context, product.getProductId(), internalize);
    }

    /**
     * Loads debug URLs and ResourceIds whenever params carry a context, even if the rest of params
     * is invalid. Full setup needs a non-zero requestCode and a non-null tag, used as the app id
     * and app key. Returns 0 after setup, or -5 with the context field left unchanged.
     */
    public int init(int type, LaunchParams params)
    {
        if (params != null && params.context != null)
        {
            loadDebugUrls(params.context);

            ResourceIds.load(params.context);
        }

        if (params != null && params.context != null && params.requestCode != 0 && params.tag != null)
        {
            AccountService.getInstance().setAppId(params.requestCode);

            AccountService.getInstance().setAppKey(params.tag);

            AccountService.getInstance().init(params.context);

            // Stores the application context, which stays valid beyond any single Activity passed
            // in.
            context = params.context.getApplicationContext();

            return 0;
        }

        return -5;
    }

    /**
     * Returns -11 without opening anything when not logged in; otherwise opens page 3 through
     * MessageBus and returns 0.
     */
    public int openRecharge(Context context)
    {
        int result = 0;

        if (!this.isLoggedIn())
        {
            result = -11;
        }
        else
        {
            MessageBus.startPage(context, 2, 3, null);
        }

        return result;
    }

    /**
     * Values 0, 1 and 2 are kept; any other value, such as 7 or -1, becomes 2 before it is written
     * to UrlConstants.defaultCounter.
     */
    public void setEnvironment(int environment)
    {
        switch (environment)
        {
        case 0:
        case 1:
        case 2:
            break;
        default:
            environment = 2;
        }

        UrlConstants.defaultCounter = environment;
    }

    /**
     * Always clears local state and stops the notification service, and mode 1 also turns debug
     * mode off. The server logout is sent only while logged in, with a callback that ignores the
     * result; otherwise only the session is cleared.
     */
    public void logout(int logoutMode, Context context)
    {
        ErrorLogger.clearAll();

        if (1 == logoutMode)
        {
            AccountService.getInstance().setDebugMode(context, false);
        }

        UserInfoManager.getInstance().reset();

        if (isLoggedIn())
        {
            AccountService.getInstance().logoutWithCallback(context, new ResultCallback()
            {
                @Override
                public void callback(int resultCode, Object values)
                {
                }
            });
        }
        else
        {
            AccountService.getInstance().clearSession();
        }

        this.stopBackgroundService();
    }

    /**
     * Starts a purchase by querying the account. On failure it reports -24001 and passes the
     * failing code itself as msgId, so a toast appears only for a positive code. On success it
     * stores the CurrencyAmount, and the currency type chooses the flow: CUSTOM goes to
     * payVirtualCurrency and any other type to buyWithCurrency.
     */
    public void purchaseProduct(final int slot, final NdBaseProductInfo product, final int count, final Context context, final ResultCallback callback)
    {
        ResultCallback internalize = new ResultCallback()
        {
            @Override
            public void callback(int resultCode, Object values)
            {
                handleCurrency(resultCode, (CurrencyAmount) values);
            }

            public void handleCurrency(int code, CurrencyAmount result)
            {
                if (callback != null && callback.isDestroy())
                {
                    return;
                }

                if (code != 0 || result == null)
                {
                    PaymentManager.notifyPayResult(context, callback, -24001, null, code, true);

                    return;
                }

                UserInfoManager userInfo = UserInfoManager.getInstance();
                userInfo.setPendingRefresh(AccountService.getInstance().isRealNameRequired());

                // buyProduct later compares the price against this stored amount.
                userInfo.setCurrencyInfo(result);

                if (result.getCurrency().getType() == NdVirtualCurrency.CurrencyType.CUSTOM)
                {
                    payVirtualCurrency(slot, product, count, context, callback);
                }
                else
                {
                    buyWithCurrency(slot, product, count, context, callback);
                }
            }
        };

        AccountService.getInstance().queryAccount(context, internalize);
    }

    /**
     * Runs the startup version check and reports an Integer through the callback. It reports 1
     * when external storage is not mounted and 4 (with the error code) when the query fails.
     * Otherwise it reports whatever showResultDialog gives after an optional notice dialog.
     */
    public void showStartupNotice(final Context context, final ResultCallback rc)
    {
        ResultCallback cb = rc;

        if (cb == null)
        {
            // A no-op default lets the rest of the method call cb without null checks.
            cb = new ResultCallback()
            {
                @Override
                public void callback(int resultCode, Object values)
                {
                    handleInteger(resultCode, (Integer) values);
                }

                public void handleInteger(int resultCode, Integer values)
                {
                }
            };
        }

        if (!Environment.getExternalStorageState().equals("mounted"))
        {
            cb.callback(0, 1);

            return;
        }

        // A final copy is needed because cb is reassigned above, and the anonymous classes below
        // can capture only final locals.
        final ResultCallback cb2 = cb;

        ResultCallback internalize = new ResultCallback()
        {
            @Override
            public void callback(int resultCode, Object values)
            {
                handleNotice(resultCode, (AppInfo2) values);
            }

            public void handleNotice(int code, final AppInfo2 info)
            {
                if (code != 0 || info == null)
                {
                    cb2.callback(code, 4);

                    return;
                }

                // A non-null title shows a notice first; confirming or cancelling it both continue
                // to the version dialog.
                if (info.getTitle() != null)
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle(ResourceIds.StringIds.noticeTitle);
                    builder.setMessage(Html.fromHtml(info.getTitle()));
                    builder.setPositiveButton(ResourceIds.StringIds.noticeConfirm, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface di, int i)
                        {
                            showResultDialog(info, context, cb2);
                        }

                    });
                    builder.setOnCancelListener(new DialogInterface.OnCancelListener()
                    {
                        @Override
                        public void onCancel(DialogInterface di)
                        {
                            showResultDialog(info, context, cb2);
                        }
                    });
                    builder.show().setCanceledOnTouchOutside(false);
                }
                else
                {
                    showResultDialog(info, context, cb2);
                }
            }
        };

        AccountService.getInstance().requestAppVersion(context, internalize);
    }

    /**
     * Opens the account page directly when an identity is given. Otherwise it attempts a cached
     * auto-login and falls back to the account page when that cannot start. The given listener is
     * registered with CommListeners, and fireLogin delivers the result to it.
     */
    public void login(final Context context, final boolean loginMark, final String identity, CommListeners.LoginFinishedListener loginFinishedListener)
    {
        if (loginFinishedListener != null)
        {
            CommListeners.setLoginListener(loginFinishedListener);
        }

        // A non-empty identity skips auto-login entirely.
        if (!TextUtils.isEmpty(identity))
        {
            UserInfoManager.getInstance().reset();

            ErrorLogger.clearAll();

            ErrorLogger.putResult(1, -12);

            MessageBus.startAccountPage(context, loginMark, identity);
        }
        else
        {
            final ResultCallback internalize = new ResultCallback()
            {
                @Override
                public void callback(final int resultCode, Object values)
                {
                    // On success, the listener fires only after LoginState.prepare reports ready.
                    // Before that, the login notice, the background service start and the removal
                    // of the key-1 ErrorLogger entry have already run.
                    if (resultCode == 0)
                    {
                        ErrorLogger.putResult(1, 0);

                        LoginState.prepare(context, new LoginState.Listener()
                        {
                            @Override
                            public void onReady()
                            {
                                LoginNotifier.notifyLogin(context);

                                PaymentManager.this.startBackgroundService();

                                ErrorLogger.removeResult(1);

                                CommListeners.fireLogin(resultCode);
                            }
                        });
                    }
                    else if (resultCode != -104 && resultCode != -114)
                    {
                        // Failures other than -104 and -114 go straight to the listener.
                        CommListeners.fireLogin(resultCode);
                    }
                    else
                    {
                        // Codes -104 and -114 turn debug mode on, log out and reopen the account
                        // page for manual login instead of notifying the listener.
                        AccountService.getInstance().setDebugMode(context, true);

                        ErrorLogger.clearAll();

                        AccountService.getInstance().logout();

                        ErrorLogger.putResult(1, -12);

                        MessageBus.startAccountPage(context, loginMark, identity);
                    }
                }

            };

            UserInfoManager.getInstance().reset();

            LoginCredentials credentials = AccountService.getInstance().getAccountInfo(context);

            // Short-circuit order matters: loginCached is tried only when stored credentials exist
            // with auto-login set. A false return means no cached login started, so the manual
            // page opens.
            if (credentials == null || !credentials.isAutoLogin() || !AccountService.getInstance().loginCached(context, internalize, loginFinishedListener))
            {
                ErrorLogger.clearAll();

                AccountService.getInstance().logout();

                ErrorLogger.putResult(1, -12);

                MessageBus.startAccountPage(context, loginMark, identity);
            }
        }
    }

    /**
     * Returns the app id that init stored from params.requestCode.
     */
    public int getBalance()
    {
        return AccountService.getInstance().getAppId();
    }

    public void setAccountType(int accountType)
    {
        AccountService.getInstance().markFirstLaunch(accountType);
    }

    public boolean isLoggedIn()
    {
        return AccountService.getInstance().isLoggedIn();
    }

    /**
     * Works like logout but always logs out locally, with no server call or debug-mode change.
     */
    public void resetAccount()
    {
        UserInfoManager.getInstance().reset();

        ErrorLogger.clearAll();

        AccountService.getInstance().logout();

        this.stopBackgroundService();
    }

    /**
     * After release the context is null, so start/stopBackgroundService do nothing until init runs
     * again.
     */
    public void release()
    {
        SearchHistory.reset();

        this.stopBackgroundService();

        this.context = null;
    }

    /**
     * Called once a cached login is ready; does nothing if init has not stored a context.
     */
    public void startBackgroundService()
    {
        if (this.context != null)
        {
            Intent intent = new Intent();
            intent.setClass(this.context, MessageNotificationService.class);

            context.startService(intent);
        }
    }

    public void stopBackgroundService()
    {
        if (this.context != null)
        {
            Intent intent = new Intent();
            intent.setClass(this.context, MessageNotificationService.class);

            context.stopService(intent);
        }
    }

    public String getUserId()
    {
        return AccountService.getInstance().getChannelId();
    }

    public LoginType getAccountInfo()
    {
        return AccountService.getInstance().getLoginType();
    }

    /**
     * Returns AccountService's sandbox mode as written.
     */
    public boolean isAuthenticated()
    {
        return AccountService.getInstance().isSandboxMode();
    }

}
