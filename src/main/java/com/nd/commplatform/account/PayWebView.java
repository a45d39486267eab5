/*
 * Hosts the payment web page in a WebView and links it to the device. onDataLoaded reads the order
 * serial, product count and description from the DataBundle at key 9001. It encrypts them as JSON
 * with RequestEncoder, posts them to the session URL from AccountService, and installs
 * PayWebViewClient and PayChromeClient. PayWebViewClient catches navigations to blank-prefix
 * command URLs and turns them into page switches, a confirmed SMS send, an app download or a phone
 * call. After a successful send, smsSentReceiver loads the return URL, resolved against payUrl.
 * orderUsed is set by any URL carrying OrderSnUsed=, and it decides how both the BackToClient URL
 * and the back key leave the page.
 */
package com.nd.commplatform.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.telephony.gsm.SmsManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nd.commplatform.widget.BasePage;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class PayWebView extends BasePage implements StepController.StepListener, BasePage.StateListener
{
    /**
     * Built in code in onViewCreated and added to the webContainer layout, so it is null until the
     * view exists; onDataLoaded checks for that before requestFocus.
     */
    private WebView                webView;
    
    private ProgressBar             progressBar;
    
    private StepController          stepController;
    
    /**
     * Session URL set in onDataLoaded. It is both the POST target and the base against which an
     * SMS ReturnUrl is resolved.
     */
    private String                  payUrl;
    
    private boolean                 reportOnReturn = false;                                                                                  // always OFF
                                                                                                                                              
    /**
     * Holds Text, SPNo and ReturnUrl parsed from the latest SmsSend URL. It is cleared at each new
     * SmsSend, so values from two requests never mix.
     */
    private HashMap                 smsParams      = new HashMap();
    
    /**
     * Set in onDataLoaded. The send-result handler loads the return URL only once this is
     * non-null.
     */
    private WebViewClient           webClient;
    
    /**
     * Registered from the confirm dialog just before each send and unregistered when a sent result
     * is handled, so each confirmed send is registered and answered once.
     */
    private BroadcastReceiver       smsSentReceiver = new BroadcastReceiver()
                                                    {
                                                        private void handleSmsIntent(Intent intent, Context context)
                                                        {
                                                            String action = intent.getAction();
                                                            if ("com.android.sms.ndsns.MESSAGE_SENT".equals(action))
                                                            {
                                                                handleSendResult(intent, context);
                                                            }
                                                        
                                                        }
                                                    
                                                        private void handleSendResult(Intent intent, Context context)
                                                        {
                                                            // getResultCode gives the status the SMS layer set
                                                            // on the sent broadcast: RESULT_OK on success,
                                                            // otherwise an SmsManager error code.
                                                            int result = getResultCode();
                                                            // Unregistering before acting on the result means
                                                            // later broadcasts of this action are not handled
                                                            // while no send is pending.
                                                            context.unregisterReceiver(smsSentReceiver);
                                                            switch (result)
                                                            {
                                                                case Activity.RESULT_OK:
                                                                {
                                                                    // Needs both a parsed ReturnUrl and an installed web
                                                                    // client. A relative ReturnUrl is made absolute
                                                                    // against payUrl by resolveUrl.
                                                                    if (smsParams.get("ReturnUrl") != null && webClient != null)
                                                                    {
                                                                        webView.loadUrl(resolveUrl(payUrl, (String) smsParams.get("ReturnUrl")));
                                                                    }
                                                                    
                                                                    if (reportOnReturn)
                                                                    {
                                                                        ErrorLogger.putResult(2, -6004);
                                                                    }
                                                                    break;
                                                                }
                                                                // Radio-off, no-service and every other code take
                                                                // the same branch, which only shows a failure toast.
                                                                case SmsManager.RESULT_ERROR_RADIO_OFF:
                                                                case SmsManager.RESULT_ERROR_NO_SERVICE:
                                                                default:
                                                                {
                                                                    ToastUtil.showMessage(context, context.getString(ResourceIds.StringIds.smsSendFailed));
                                                                    break;
                                                                }
                                                            }
                                                        }
                                                    
                                                        @Override
                                                        public void onReceive(Context context, Intent intent)
                                                        {
                                                            String action = intent.getAction();
                                                            if (action.equals("com.android.sms.ndsns.MESSAGE_SENT"))
                                                            {
                                                                handleSmsIntent(intent, context);
                                                            }
                                                        }
                                                    };
                                                    
    /**
     * Becomes true once any navigated URL contains OrderSnUsed= and never goes back to false. It
     * is read by the BackToClient branch and by onKeyDown.
     */
    private boolean                 orderUsed      = false;

    public PayWebView(Context context)
    {
        super(context);
        reportOnReturn = false;
        // The step controller is created here but started only in onDataLoaded, after the web
        // clients are installed.
        stepController = new StepController(context);
    }
    
    /**
     * Turns navigations to blank-prefix command URLs into native actions, and replaces the page
     * with an error layout when loading fails.
     */
    class PayWebViewClient extends WebViewClient
    {
        private PayWebViewClient()
        {
        }
        
        @Override
        public void onPageFinished(WebView view, String url)
        {
            super.onPageFinished(view, url);
        }
        
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            super.onPageStarted(view, url, favicon);
            // A page start overwrites a result already held by ErrorLogger under 2 with -24003; if
            // none is held, nothing is recorded.
            if (ErrorLogger.hasResult(2))
            {
                ErrorLogger.putResult(2, -24003);
            }
        }
        
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
        {
            super.onReceivedError(view, errorCode, description, failingUrl);
            
            // The whole page content, WebView included, is removed and replaced by a full-size
            // error layout that shows the WebView's error description.
            PayWebView.this.removeAllViews();
            View errView = LayoutInflater.from(getContext()).inflate(ResourceIds.LayoutIds.webError, null);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
            PayWebView.this.addView(errView, params);
            // This is the page's own lookup. It runs after addView so it can find the inflated
            // errorText.
            TextView textView = (TextView) findViewById(ResourceIds.ViewIds.errorText);
            textView.setText(description);
        }
        
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
        {
            // Every SSL error cancels the load instead of letting it proceed.
            handler.cancel();
        }
        
        @Override
        public boolean shouldOverrideUrlLoading(WebView webview, String url)
        {
            // ret stays true for command URLs, so the WebView does not load them. Only the DownApp
            // branch and unmatched URLs compute another value.
            boolean ret = true;
            // Checked on every navigation before command matching, so a BackToClient URL that
            // itself carries OrderSnUsed= already sees the flag set.
            orderUsed = url.indexOf("OrderSnUsed=") != -1 ? true : orderUsed;
            
            if (url.indexOf(UrlConstants.blankUrlPrefix + "QueryConsumeRecord") != -1)
            {
                MessageBus.replacePage(1107, null);
            }
            else if (url.indexOf(UrlConstants.blankUrlPrefix + "QueryCreditRecord") != -1)
            {
                MessageBus.replacePage(1112, null);
            }
            else if (url.indexOf(UrlConstants.blankUrlPrefix + "BackToClient") != -1)
            {
                // Once an order has been used, leaving depends on SdkChecker.hasPending: the page
                // is popped if it is true, otherwise goBack is called. With no used order the page
                // is always popped. onKeyDown repeats this rule for the back key.
                if (orderUsed)
                {
                    if (SdkChecker.hasPending())
                    {
                        MessageBus.popPage(null);
                    }
                    else
                    {
                        MessageBus.goBack();
                    }
                }
                else
                {
                    MessageBus.popPage(null);
                }
            }
            else if (url.indexOf(UrlConstants.blankUrlPrefix + "SmsSend") != -1)
            {
                // Parameters are found by splitting on '&' and then on their name. For
                // "...SmsSend?SPNo=10&Text=a%20b" this gives SPNo "10" and Text "a b"; names that
                // do not match are ignored.
                String[] params = url.split("&");
                smsParams.clear();
                for (String job : params)
                {
                    if (job.indexOf("Text=") != -1)
                    {
                        // Limit -1 keeps trailing empty strings, so "Text=" with no value yields
                        // an empty text instead of a one-element array.
                        String[] txt = job.split("Text=", -1);
                        smsParams.put("Text", URLDecoder.decode(txt[1]));
                    }
                    else if (job.indexOf("SPNo=") != -1)
                    {
                        String[] spp = job.split("SPNo=", -1);
                        smsParams.put("SPNo", URLDecoder.decode(spp[1]));
                    }
                    else if (job.indexOf("ReturnUrl=") != -1)
                    {
                        String[] rri = job.split("ReturnUrl=", -1);
                        smsParams.put("ReturnUrl", URLDecoder.decode(rri[1]));
                    }
                }
                // Any one parsed parameter is enough to show the confirmation with the number and
                // the message text.
                if (!smsParams.isEmpty())
                {
                    IntentFilter sentfilter = new IntentFilter();
                    sentfilter.addAction("com.android.sms.ndsns.MESSAGE_SENT");
                    final String spNo = (String) smsParams.get("SPNo");
                    final String smsText = (String) smsParams.get("Text");
                    AlertDialog.Builder confirm = new AlertDialog.Builder(getContext());
                    confirm.setMessage(spNo + "\n" + smsText);
                    confirm.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface di, int which)
                        {
                            // The receiver is registered only when the user confirms, right before
                            // sending, so it listens only while a send is outstanding.
                            getContext().registerReceiver(smsSentReceiver, new IntentFilter("com.android.sms.ndsns.MESSAGE_SENT"));
                            sendSms(getContext(), spNo, smsText);
                        }
                    });
                    confirm.setNegativeButton(android.R.string.cancel, null);
                    confirm.setCancelable(false);
                    // Neither back nor an outside touch dismisses the dialog; only OK or Cancel
                    // closes it.
                    confirm.show().setCanceledOnTouchOutside(false);
                }
            }
            else if (url.indexOf(UrlConstants.blankUrlPrefix + "DownApp") != -1)
            {
                DownloadHandler downloadHandler = new DownloadHandler();
                // This branch lets the WebView go on to load the URL, depending on what
                // showDownloadPrompt returns.
                ret = downloadHandler.showDownloadPrompt(PayWebView.this, getContext(), url);
            }
            else if (url.indexOf(UrlConstants.blankUrlPrefix + "CallPhone") != -1)
            {
                String phoneNo = null;
                String[] urlFrags = url.split("&");
                for (String frag : urlFrags)
                {
                    if (frag.indexOf("PhoneNo=") != -1)
                    {
                        // The first PhoneNo= fragment is URL-decoded and opened with a tel VIEW
                        // intent, which shows the dialer instead of placing the call.
                        phoneNo = URLDecoder.decode(frag.split("PhoneNo=")[1]);
                        break;
                    }
                }
                if (phoneNo != null)
                {
                    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("tel://" + phoneNo));
                    try
                    {
                        // Any exception from starting the activity, such as no app handling tel,
                        // is dropped, so the WebView callback never throws from here.
                        MessageBus.getCurrentActivity().startActivity(intent);
                    }
                    catch (Exception e)
                    {}
                }
            }
            else
            {
                // Other URLs get WebViewClient's default answer, which lets the WebView load them
                // itself.
                ret = super.shouldOverrideUrlLoading(webview, url);
            }
            
            return ret;
        }
    }
    
    /**
     * Maps script window closing, alert and confirm to page actions and native dialogs, and drives
     * the progress bar.
     */
    class PayChromeClient extends WebChromeClient
    {
        private PayChromeClient()
        {
        }

        /**
         * A script closing its window pops this page.
         */
        @Override
        public void onCloseWindow(WebView window)
        {
            MessageBus.popPage(null);
        }


        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result)
        {
            // The JsResult is confirmed only from OK. Because the dialog cannot be cancelled, the
            // waiting script always gets an answer. Returning true tells the WebView the alert was
            // handled here.
            new AlertDialog.Builder(getContext()).setMessage(message).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface di, int which)
                {
                    result.confirm();
                }
            }).setCancelable(false).show().setCanceledOnTouchOutside(false);
            return true;
        }


        @Override
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result)
        {
            AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
            alert.setMessage(message);
            alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface di, int which)
                {
                    result.confirm();
                }
            });
            // Cancel sits on the neutral button. Each button resolves the JsResult once, and since
            // the dialog is not cancelable one of them must be pressed.
            alert.setNeutralButton(android.R.string.cancel, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface di, int which)
                {
                    result.cancel();
                }
            });
            alert.setCancelable(false);
            alert.show().setCanceledOnTouchOutside(false);
            return true;
        }


        @Override
        public void onProgressChanged(WebView view, int newProgress)
        {
            // Visible while loading (0 to 99), hidden at 100 or any value out of that range.
            if (newProgress >= 0 && newProgress < 100)
            {
                progressBar.setVisibility(View.VISIBLE);
            }
            else
            {
                progressBar.setVisibility(View.GONE);
            }
        }
    }
    
    private String resolveUrl(String base, String action)
    {
        if (action == null || action.length() == 0)
        {
            return action;
        }
        if (action.startsWith("http://") || action.startsWith("https://"))
        {
            return action;
        }
        
        if (action.charAt(0) != '/')
        {
            int pos1 = base.lastIndexOf('/');
            if (pos1 >= 1 && base.charAt(pos1 - 1) == '/')
            {
                action = base + '/' + action;
            }
            else
            {
                int pos = base.lastIndexOf('/');
                action = base.substring(0, pos + 1) + action;
            }
            
        }
        else
        {
            // An action starting with '/' is joined to base's scheme and host. If base is not
            // http(s), the action is returned unchanged.
            if (base.startsWith("http://") || base.startsWith("https://"))
            {
                String[] schemeParts = base.split("//");
                String host = schemeParts[1];
                String[] pathParts = host.split("/");
                host = pathParts[0];
                action = schemeParts[0] + "//" + host + "/" + action;
            }
        }
        return action;
    }
    
    @Override
    protected View createView(LayoutInflater inflater)
    {        
        return inflater.inflate(ResourceIds.LayoutIds.payWeb, null);
    }
    
    @Override
    protected void prepare()
    {
        // The pay page has no title and cannot be cancelled or reloaded. It is left through
        // onKeyDown, the BackToClient URL or a script closing its window.
        this.cancelable = false;
        this.reloadable = false;
        
        this.label = null;
        this.dirty = false;
        this.subtitle = null;
        this.clickListener = null;
        
        this.animated = false;
        this.scrollable = false;
    }
    
    /**
     * Splits the text into as many SMS parts as divideMessage needs and sends them to sppno. A
     * single sent PendingIntent broadcasts the MESSAGE_SENT action that smsSentReceiver listens
     * for.
     */
    public void sendSms(Context context, String sppno, String text)
    {
        Intent intentSent;
        SmsManager smsManager;
        smsManager = SmsManager.getDefault();
        
        // Split SMS into pieces if necessary and send
        ArrayList<String> parts = smsManager.divideMessage(text);
        
        // Only the sent broadcast is tracked; no delivery reports are requested.
        ArrayList<PendingIntent> sentIntents = new ArrayList<PendingIntent>(1);
        ArrayList<PendingIntent> receiverIntents = new ArrayList<PendingIntent>(1);
        intentSent = new Intent("com.android.sms.ndsns.MESSAGE_SENT");
        
        sentIntents.add(PendingIntent.getBroadcast(context, 0, intentSent, 0));
        
        smsManager.sendMultipartTextMessage(sppno, null, parts, sentIntents, receiverIntents);
    }
    
    
    @Override
    protected void onViewCreated(View layout)
    {
        progressBar = (ProgressBar)layout.findViewById(ResourceIds.ViewIds.webProgress);
        
        LinearLayout linearLayout = (LinearLayout) findViewById(ResourceIds.ViewIds.webContainer);
        
        // The WebView gets a transparent background and overlay scrollbars and is added to
        // webContainer at full size.
        webView = new WebView(getContext());
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.setBackgroundColor(0);
        webView.setVerticalScrollBarEnabled(true);
        WebSettings wsettings = webView.getSettings();
        // Scripts must run for the page to reach the onJsAlert, onJsConfirm and onCloseWindow
        // handlers.
        wsettings.setJavaScriptEnabled(true);
        wsettings.setCacheMode(WebSettings.LOAD_NORMAL);

        android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.FILL_PARENT, android.widget.LinearLayout.LayoutParams.FILL_PARENT);
        linearLayout.addView(webView, params);
        
    }
    
    @Override
    protected void onDataLoaded(boolean isNetwork, int errorCode)
    {
        if (webView != null) {
            webView.requestFocus();
        }
        
        // The smsValueParam extra is removed from the current activity intent on every load,
        // network or not.
        Intent smsValueParam = MessageBus.getCurrentIntent();
        smsValueParam.removeExtra("ND2Bean91ManageView_smsValueParam");
        
        if (isNetwork)
        {
            // The bundle at 9001 must hold cooOrderSerial, productCount (an Integer, unboxed here)
            // and payDescription. It is discarded after reading, so this load consumes the order
            // data.
            DataBundle bundle = MessageBus.getPage(9001);
            String orderSerial = (String) bundle.getAttribute("cooOrderSerial");
            int productCount = (Integer) bundle.getAttribute("productCount");
            String payDescription = (String) bundle.getAttribute("payDescription");
            MessageBus.discardPage(bundle);
            
            // payUrl is set before the client is installed because resolveUrl uses it as the base
            // for the SMS return URL.
            payUrl = AccountService.getInstance().getUnionSessionUrl(getContext());
            
            webView.setDownloadListener(new DownloadListener()
            {
                @Override
                public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength)
                {
                    // Downloads go to whatever app views the URL, outside the WebView.
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    webView.getContext().startActivity(intent);
                }
            });
            webClient = new PayWebViewClient();
            webView.setWebViewClient(webClient);
            webView.setWebChromeClient(new PayChromeClient());
            try
            {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("CooOrderSerial", orderSerial);
                jsonObject.put("ProductCount", productCount);
                jsonObject.put("PayDescription", payDescription);
                // The JSON body is encrypted by RequestEncoder and sent as the raw POST body to
                // payUrl.
                RequestEncoder encoder = new RequestEncoder((byte) 2, (short) -1, getContext());
                byte[] encryptedData = encoder.encrypt(jsonObject.toString().getBytes("utf-8"));
                webView.postUrl(payUrl, encryptedData);
            }
            catch (Exception e)
            {
                // A failure while building, encoding or encrypting is only printed; the listeners
                // below are still set up and the step controller still starts.
                e.printStackTrace();
            }
            // This page listens to its own state and to the step controller; state 1 calls next()
            // on the controller started here.
            setStateListener(this);
            stepController.setListener(this);
            stepController.start();
        }
    }

    @Override
    public void onState(int state)
    {
        if (1 == state)
        {
            stepController.next();
        }
    }
    
    @Override
    public void loadUrl(String url)
    {
        if (url != null)
        {
            webView.loadUrl(url);
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean ret;
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_BACK:
            {
                // The back key never moves through WebView history. It leaves the page by the same
                // orderUsed rule as the BackToClient URL and reports the key as handled.
                if (orderUsed)
                {
                    if (SdkChecker.hasPending())
                    {
                        MessageBus.popPage(null);
                    }
                    else
                    {
                        MessageBus.goBack();
                    }
                }
                else
                {
                    MessageBus.popPage(null);
                }
                ret = true;
                break;
            }
            default:
            {
                ret = super.onKeyDown(keyCode, event);
                break;
            }
        }
        return ret;
    }
}
