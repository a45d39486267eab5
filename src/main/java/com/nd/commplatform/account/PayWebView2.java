/*
 * Hosts the recharge and payment web page in a WebView and handles the special links that page
 * uses to reach the client. onViewCreated builds the WebView and reads the base pageUrl.
 * onDataLoaded then wires the clients and opens the page in one of three ways: a plain GET, a
 * WebView POST of an encrypted product JSON, or, after openOrderSerial handed over an order
 * serial, an encrypted POST sent by postDataToUrl through its own HTTP client, whose cookies and
 * redirect target are passed to the WebView. PayWebViewClient turns special links into page
 * switches, back navigation, a confirmed SMS, a download or a call. payFlowController runs while
 * the page is loaded and stops on state 1.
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
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.telephony.gsm.SmsManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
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

import com.nd.commplatform.entry.NdBuyInfo;
import com.nd.commplatform.widget.BasePage;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.json.JSONObject;

public class PayWebView2 extends BasePage implements StepController.Listener, BasePage.StateListener {
    private StepController payFlowController;
    private WebView webView;
    private AsyncTask postTask;
    private ProgressBar progressBar;
    private String pageUrl;
    /**
     * Becomes true once any intercepted URL contains "OrderSnUsed=" and is never reset; it decides
     * how back navigation leaves the page.
     */
    private boolean orderSnUsed;
    /**
     * Read once from the launching intent in onDataLoaded; it chooses Ver=2 over Ver=1 and turns
     * on the result bookkeeping in ErrorLogger.
     */
    private boolean payAfterRecharge;
    /**
     * Null until onDataLoaded succeeds; the post task's failure path and the SMS receiver both go
     * through it.
     */
    private WebViewClient webViewClient;
    
    public PayWebView2(Context context) {
        super(context);
        orderSnUsed = false;
        payAfterRecharge = false;               
        payFlowController = new StepController(context);
    }

    @Override
    public void onState(int state) {
        // Only state 1 stops the controller; all other states are ignored.
        if (1 == state) {
            payFlowController.stop();
        }
    }

    @Override
    public void loadUrl(String javascriptScheme) {
        // A null script is ignored; anything else is loaded into the WebView as a URL.
        if (null != javascriptScheme) {
            webView.loadUrl(javascriptScheme);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        boolean handled = false;
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
        {
            // After an order serial was used, back pops the page if SdkChecker has a pending
            // purchase and otherwise calls goBack. Without it, back always pops the page, and the
            // key is always reported as handled.
            if (orderSnUsed) {
                if (SdkChecker.hasPending()) {
                    MessageBus.popPage(null);
                } else {
                    MessageBus.goBack();
                }
            } else {
                MessageBus.popPage(null);
            }
            handled = true;
        }
            break;

        default:
            handled = super.onKeyDown(keyCode, keyEvent);
        }
        return handled;
    }
    
    // Resolves a relative url against the given base url.
    private String resolveUrl(String baseUrl, String url) {
        // Null, empty and absolute http or https URLs come back unchanged.
        if (null == url || 0 == url.length() || url.startsWith("http://") || url.startsWith("https://"))
            return url;
        if ('/' == url.charAt(0)) {
            if (baseUrl.startsWith("http://") || baseUrl.startsWith("https://")) {
                String[] temp = baseUrl.split("//");
                String[] bee = temp[1].split("/");
                return temp[0] + "//" + bee[0] + "/" + url;
            }
        } else {
            int index = baseUrl.lastIndexOf('/');
            if (index >= 1 && '/' == baseUrl.charAt(index - 1)) {
                return baseUrl + "/" + url;
            }
            return baseUrl.substring(0, index + 1) + url;
        }
        return url;
    }
    
    public static void openOrderSerial(String orderSn) {
        // The serial travels in a bundle with id 5001. onDataLoaded finds that bundle, removes it
        // and takes the Ver=3 path.
        DataBundle dataBundle = new DataBundle(5001);
        dataBundle.setAttribute("OrderSerial", orderSn);        
        MessageBus.replacePage(1114, dataBundle);
    }
    
    // Posts the data without following redirects; a redirect target is opened in the web view.
    private void postDataToUrl(String url, byte[] data) {
        // The bar is hidden again on the failure path below; otherwise the chrome client's
        // progress updates hide it once the WebView loads.
        progressBar.setVisibility(View.VISIBLE);
        clearSessionCookies();        
        BasicHttpParams httpParams = new BasicHttpParams();
        // With redirects turned off, a 3xx reply comes back here, and its Location is opened in
        // the WebView instead of being followed by the HTTP client.
        HttpClientParams.setRedirecting(httpParams, false);
        final DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);
        HttpPost httpPost = new HttpPost(url);
        ByteArrayEntity entity = new ByteArrayEntity(data);
        httpPost.setEntity(entity);
        httpPost.addHeader("Content-type", "text/html");
        httpPost.addHeader("Connection", "Close");        
        // The request and the client travel as execute arguments into the task's own fields; both
        // refer to the same objects created above.
        postTask = new AsyncTask() {
            private DefaultHttpClient httpClient;
            private IOException error;
            @Override
            protected Object doInBackground(Object... params) {
                HttpPost httpPost = (HttpPost)params[0];
                httpClient = (DefaultHttpClient)params[1];                                       
                HttpResponse response = null;
                try {
                    response = httpClient.execute(httpPost);                  
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                    error = e;
                } catch (IOException e) {
                    e.printStackTrace();
                    error = e;
                } finally {
                    // Only a failed request shuts the client down here. A successful response
                    // keeps the connection open for onPostExecute, which reads the cookies and
                    // body before shutting it down.
                    if (null == response) {
                        httpClient.getConnectionManager().shutdown();
                    }
                } 
                return response;               
            }
            
            @Override
            protected void onPostExecute(Object result) {                
                HttpResponse response = (HttpResponse)result;                
                if (null != response) {
                    int stateCode = response.getStatusLine().getStatusCode();                   
                    syncCookies(httpClient);
                    String temp = String.valueOf(stateCode);
                    // Any status whose text starts with '3' counts as a redirect; for example 302
                    // becomes "302".
                    if (temp.length() > 1 && '3' == temp.charAt(0)) {                            
                        String url = null;
                        // Only the first Location header is used. With no header, the response
                        // body is loaded instead.
                        Header[] headers = response.getHeaders("location");
                        if (null != headers && headers.length > 0) {
                            url = headers[0].getValue();
                        }
                        if (null != url) {                           
                            StringBuilder builder = new StringBuilder();
                            // A target beginning with "http" is used as it is; anything else is
                            // resolved against pageUrl.
                            if (0 == url.indexOf("http") || 0 == url.indexOf("https")) {                               
                                builder.append(url);
                            } else {                            
                                builder.append(resolveUrl(pageUrl, url));
                            } 
                            // Cookies were already copied at the top of this block, so the
                            // WebView's request to the target carries them.
                            httpClient.getConnectionManager().shutdown();
                            webView.loadUrl(builder.toString());
                            return;
                        }                            
                    }
                    // The body is read before the connection manager is shut down, because the
                    // content stream belongs to that connection.
                    loadResponseBody(response);
                    httpClient.getConnectionManager().shutdown();
                } else {
                    progressBar.setVisibility(View.GONE);
                    // Shows the error page with the text of the stored exception. webViewClient is
                    // set in onDataLoaded before this post starts.
                    webViewClient.onReceivedError(webView, WebViewClient.ERROR_CONNECT, String.valueOf(error), pageUrl);
                }
            }
        }.execute(httpPost, httpClient);
    }
    
    private void loadResponseBody(HttpResponse response) {
        try {                          
            InputStream inputStream = response.getEntity().getContent();            
            // The reader uses the platform's default charset. A read error stops the reading, but
            // the lines read so far are still loaded.
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));                           
            String buf = null;
            StringBuilder sb = new StringBuilder();
            try {
                while ((buf = reader.readLine()) != null) {
                    // Each line gets "\r\n", so the loaded text always ends with a line break.
                    sb.append(buf + "\r\n");
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            String textData = sb.toString();           
            if (null != webView) {
                // pageUrl is the base URL, so relative links in the posted reply resolve against
                // the recharge page.
                webView.loadDataWithBaseURL(pageUrl, textData, "text/html", "utf-8", null);
            }           
        } catch (java.lang.IllegalStateException e) {
            e.printStackTrace();            
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    // Copies the cookies of the http client into the web view's cookie store.
    private boolean syncCookies(DefaultHttpClient httpClient) {
        List<Cookie> cookies = httpClient.getCookieStore().getCookies();
        boolean result = false;
        if (cookies.size() > 0) {
            // Each cookie is stored under domain plus path; for example, domain "a.com" with path
            // "/" is stored for "a.com/". The result is true only when at least one cookie was
            // copied.
            CookieSyncManager.createInstance(getContext());
            CookieManager cookieManager = CookieManager.getInstance();
            Cookie tempCookie = null;
            for (int i = 0; i < cookies.size(); i++) {
                tempCookie = cookies.get(i);
                cookieManager.setCookie(tempCookie.getDomain() + tempCookie.getPath(), tempCookie.getName() + "=" + tempCookie.getValue());
            }
            result = true;
        } 
        return result;
    }
    
    private void clearSessionCookies() {
        CookieSyncManager.createInstance(getContext());
        CookieManager cookieManager = CookieManager.getInstance();
        // Clears only session cookies from the WebView's store, so that a new post starts without
        // the previous session.
        cookieManager.removeSessionCookie();
    }
    
    @Override
    protected View createView(LayoutInflater inflater) {
        return inflater.inflate(ResourceIds.LayoutIds.pay_web_page, null);
    }

    @Override
    protected void prepare() {
        cancelable = false;
        reloadable = false;
        label = null;
        dirty = false;
        subtitle = null;
        clickListener = null;
        animated = false;
        scrollable = false;  
    }
    
    /**
     * Filled by the SmsSend link and read by the receiver below for ReturnUrl.
     */
    private HashMap smsParams = new HashMap();     
    /**
     * Registered only when the user confirms the SMS dialog, and it unregisters itself on the
     * first sent result it handles.
     */
    private BroadcastReceiver smsSentReceiver = new BroadcastReceiver() {
        
        private void handleSentAction(Intent intent, Context context) {
            String action = intent.getAction();
            if ("com.android.sms.ndsns.MESSAGE_SENT".equals(action)) {
                onSmsSent(intent, context);
            }
        }
        
        private void onSmsSent(Intent intent, Context context) {
            int resultCode = getResultCode();
            // Unregistered before handling, so later sent broadcasts reach this receiver only
            // after a new confirmation registers it again.
            context.unregisterReceiver(smsSentReceiver);
            switch (resultCode) {
            case Activity.RESULT_OK:
            {                
                // On success the page moves to ReturnUrl, resolved against pageUrl, when the link
                // supplied one.
                if (null != smsParams.get("ReturnUrl")) {
                    if (null != webViewClient) {
                        webView.loadUrl(resolveUrl(pageUrl, (String)smsParams.get("ReturnUrl")));
                    }
                }                
                if (payAfterRecharge) {                   
                    // Stores -6004 under key 2. onPageStarted leaves exactly this value alone.
                    ErrorLogger.putResult(2, -6004);
                }
            }
                break;

            // Radio off, no service and every other failure code all show the same failure toast.
            case SmsManager.RESULT_ERROR_RADIO_OFF:
            case SmsManager.RESULT_ERROR_NO_SERVICE:
            {                
                ToastUtil.showMessage(context, context.getString(ResourceIds.StringIds.sms_send_failed));
            }
                break;
                
            default:
                ToastUtil.showMessage(context, context.getString(ResourceIds.StringIds.sms_send_failed));
            }
            
        }
        
        @Override
        public void onReceive(Context context, Intent intent) {            
            String action = intent.getAction();
            if (action.equals("com.android.sms.ndsns.MESSAGE_SENT")) {
                handleSentAction(intent, context);
            }
        }       
    };
    
    public void sendSms(Context context, String destinationAddress, String message) {       
        SmsManager smsManager = SmsManager.getDefault();
        // The text is split into SMS-sized parts. One sent intent is given, and the empty delivery
        // list asks for no delivery reports.
        ArrayList<String> texts = smsManager.divideMessage(message);
        ArrayList<PendingIntent> deliveryIntents = new ArrayList<PendingIntent>(1);
        ArrayList<PendingIntent> sentIntents = new ArrayList<PendingIntent>(1);
        // This broadcast carries the action the receiver listens for, and its result code reaches
        // getResultCode there.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent("com.android.sms.ndsns.MESSAGE_SENT"), 0);
        sentIntents.add(pendingIntent);
        smsManager.sendMultipartTextMessage(destinationAddress, null, texts, sentIntents, deliveryIntents); 
    }        
    
    class PayWebViewClient extends WebViewClient {       

        @Override
        public void onPageFinished(WebView webview, String url) {           
            super.onPageFinished(webview, url);            
        }
        
        @Override
        public void onPageStarted(WebView webview, String url, Bitmap favicon) {
            super.onPageStarted(webview, url, favicon);            
            // On every page start during pay-after-recharge, a stored result other than -6004
            // under key 2 is replaced by -4004.
            if (payAfterRecharge && ErrorLogger.hasResult(2)) {
                int result = ErrorLogger.getResult(2);
                if (result != -6004) {
                    ErrorLogger.putResult(2, -4004);            
                }                
            }
        }       
        
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);            
            // Removes every child of this page, the WebView included, and fills the page with the
            // error layout showing the description.
            removeAllViews();
            View errorLayout = LayoutInflater.from(getContext()).inflate(ResourceIds.LayoutIds.load_error_page, null);
            addView(errorLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
            TextView textView = (TextView)findViewById(ResourceIds.ViewIds.error_message);
            textView.setText(description);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView wbview, String url) {
            // Starts as true, so every special link below is consumed and never loaded; only
            // DownApp and ordinary links take a computed value.
            boolean handled = true;                  
            
            orderSnUsed = (-1 != url.indexOf("OrderSnUsed=")) ? true : orderSnUsed;
            
            // Each check looks for the prefix plus a name anywhere in the URL, and the first match
            // in this order wins.
            if (-1 != url.indexOf(UrlConstants.blankUrlPrefix + "QueryConsumeRecord")) {
                MessageBus.replacePage(1107, null);
            } else if (-1 != url.indexOf(UrlConstants.blankUrlPrefix + "QueryCreditRecord")) {
                MessageBus.replacePage(1112, null);
            } else if (-1 != url.indexOf(UrlConstants.blankUrlPrefix + "BackToClient")) {               
                // Follows the same rule as the back key.
                if (orderSnUsed) {
                    if (SdkChecker.hasPending()) {
                        MessageBus.popPage(null);
                    } else {
                        MessageBus.goBack();
                    }
                } else {
                    MessageBus.popPage(null);
                }
                
            } else if (-1 != url.indexOf(UrlConstants.blankUrlPrefix + "SmsSend")) {
                // The link is split on '&', and each piece holding a key keeps its decoded text
                // after the key. For example, "SPNo=123&Text=a%20b" gives SPNo "123" and Text "a
                // b".
                String[] temp = url.split("&");
                // Cleared so that values from an earlier SmsSend link do not carry over.
                smsParams.clear();
                for (String bee : temp) {
                    if (-1 != bee.indexOf("Text=")) {
                        // The -1 limit keeps a trailing empty string, so "Text=" with no value
                        // yields "" instead of a missing element.
                        String[] s = bee.split("Text=", -1);
                        smsParams.put("Text", URLDecoder.decode(s[1]));                        
                    } else if (-1 != bee.indexOf("SPNo=")) {
                        String[] s = bee.split("SPNo=", -1);
                        smsParams.put("SPNo", URLDecoder.decode(s[1]));                        
                    } else if (-1 != bee.indexOf("ReturnUrl=")) {
                        String[] s = bee.split("ReturnUrl=", -1);
                        smsParams.put("ReturnUrl", URLDecoder.decode(s[1]));                        
                    }
                }                                
                // A dialog appears only when at least one key was found. It shows the number as
                // its title and the text as its message, and the SMS is sent only on OK.
                if (!smsParams.isEmpty()) {
                    IntentFilter filter = new IntentFilter();
                    filter.addAction("com.android.sms.ndsns.MESSAGE_SENT");                    
                    final String destinationAddress = (String)smsParams.get("SPNo");
                    final String smsText = (String)smsParams.get("Text");
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setTitle(destinationAddress);
                    builder.setMessage(smsText);
                    builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The receiver is registered just before sending, so the sent result
                            // of this message is caught.
                            getContext().registerReceiver(smsSentReceiver, new IntentFilter("com.android.sms.ndsns.MESSAGE_SENT"));
                            sendSms(getContext(), destinationAddress, smsText);
                        }
                    });
                    builder.setNegativeButton(android.R.string.cancel, null);
                    // Neither back nor an outside touch closes the dialog; the user must choose OK
                    // or cancel.
                    builder.setCancelable(false);
                    builder.show().setCanceledOnTouchOutside(false);
                }
            } else if (-1 != url.indexOf(UrlConstants.blankUrlPrefix + "DownApp")) {                                  
                DownloadHandler downloader = new DownloadHandler();
                // The handler shows its own prompt, and its return value decides whether the link
                // counts as handled.
                handled = downloader.showDownloadPrompt(PayWebView2.this, getContext(), url);
            }  else if (-1 != url.indexOf(UrlConstants.blankUrlPrefix + "CallPhone")) {
                // Only the first piece containing "PhoneNo=" is used. Its decoded value opens a
                // tel: URI, and a failure to start the activity is ignored.
                String[] temp = url.split("&");
                String phoneNumber = null;
                for (String bee : temp) {
                    if (-1 != bee.indexOf("PhoneNo=")) {
                        String[] s = bee.split("PhoneNo=");
                        phoneNumber = URLDecoder.decode(s[1]);
                        break;
                    }
                }
                if (null != phoneNumber) {                    
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel://" + phoneNumber));
                    try {
                        MessageBus.getCurrentActivity().startActivity(intent);
                    } catch (Exception e) {                        
                    }
                }
            } else {
                // Ordinary links use the default behaviour, so the WebView loads them itself.
                handled = super.shouldOverrideUrlLoading(wbview, url);
            }
            return handled;
        }
        
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Any certificate error cancels the load, so a page with such an error is never shown.
            handler.cancel();            
        }
        
    }
    
    @Override
    protected void onViewCreated(View view) {
        progressBar = (ProgressBar)view.findViewById(ResourceIds.ViewIds.progress_bar);
        LinearLayout systemLinearLayout = (LinearLayout)findViewById(ResourceIds.ViewIds.web_container);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // The WebView is inflated separately and added to the container below, filling it.
        webView = (WebView)inflater.inflate(ResourceIds.LayoutIds.pay_web_view, null);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);         
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setVerticalScrollBarEnabled(true);
        webView.requestFocus();         
        // The Ver parameter is later appended with '&', so this base URL already carries its query
        // string.
        pageUrl = AccountService.getInstance().getRechargeUrl(getContext());
        // JavaScript is on so the page's scripts run; their alerts and confirms go to
        // PayChromeClient.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NORMAL);
        systemLinearLayout.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,  
                                                        LinearLayout.LayoutParams.FILL_PARENT));
    }

    @Override
    protected void onDataLoaded(boolean succeed, int token) {
        if (null != webView) {
            webView.requestFocus();
        } 
        // This extra is removed from the current intent on every load, whether it succeeded or
        // not.
        MessageBus.getCurrentIntent().removeExtra("ND2Bean91ManageView_smsValueParam");       
        if (succeed) {
            webView.setDownloadListener(new DownloadListener() {
                
                @Override
                public void onDownloadStart(String url, String useragent, String contentDisposition, String mimetype, long length) {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    webView.getContext().startActivity(intent);
                }
            });
            // The client is set before any loading starts, so the post task's failure path and the
            // SMS receiver find it.
            webViewClient = new PayWebViewClient();
            webView.setWebViewClient(webViewClient);
            webView.setWebChromeClient(new PayChromeClient());           
            // Bundle 5001 exists only after openOrderSerial, and its presence selects the Ver=3
            // path.
            DataBundle bundle = MessageBus.getPage(5001);
            if (null == bundle) {
                payAfterRecharge = MessageBus.getCurrentIntent().getBooleanExtra("SNSBalanceNoEnoughView_payAfterRecharge", false);
                // The flag is removed after it is read, so a later opening of this page does not
                // reuse it.
                MessageBus.getCurrentIntent().removeExtra("SNSBalanceNoEnoughView_payAfterRecharge");
                if (payAfterRecharge) {                   
                    pageUrl += "&Ver=2";
                } else {                    
                    pageUrl += "&Ver=1";
                }                
                NdBuyInfo productInfo = null;
                Intent intent = MessageBus.getCurrentIntent();
                // A pending purchase from SdkChecker takes precedence over a product passed in the
                // intent.
                if (SdkChecker.hasPending()) {
                    productInfo = SdkChecker.getBuyInfo();
                } else {
                    productInfo = intent.getParcelableExtra("productInfo");
                }
                if (null == productInfo) {
                    webView.loadUrl(pageUrl); 
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("CooOrderSerial", productInfo.getOrderId());
                        jsonObject.put("ProductId", productInfo.getProductId());
                        jsonObject.put("ProductName", productInfo.getProductName());
                        jsonObject.put("ProductPrice", productInfo.getPrice());
                        jsonObject.put("ProductOrginalPrice", productInfo.getAmount());
                        jsonObject.put("ProductCount", productInfo.getCount());
                        jsonObject.put("PayDescription", productInfo.getRemark());
                        // This path encodes with type 2 and lets the WebView post the data itself.
                        // An exception is only printed, and then nothing is loaded.
                        RequestEncoder encoder = new RequestEncoder((byte) 2, (short) -1, getContext());                                 
                        byte[] data = encoder.encrypt(jsonObject.toString().getBytes("utf-8"));                        
                        webView.postUrl(pageUrl, data);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {                
                pageUrl += "&Ver=3";
                String orderSerial = (String) bundle.getAttribute("OrderSerial");                
                
                // The bundle is removed right after its serial is read, so the serial is used only
                // once.
                MessageBus.removePage(5001);                
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("AgencyBuyOrderSerial", orderSerial);
                    RequestEncoder encoder = new RequestEncoder((byte) 0, (short) -1, getContext());
                    byte[] data = encoder.encrypt(jsonObject.toString().getBytes("utf-8"));                    
                    // Unlike the product path, this post goes through postDataToUrl, which handles
                    // redirects itself and copies cookies to the WebView.
                    postDataToUrl(pageUrl, data);
                } catch (Exception e) {
                    e.printStackTrace();
                }                           
            }             
            this.setStateListener(this);
            payFlowController.setListener(this);
            // The controller starts on every successful load, and onState stops it when state 1
            // arrives.
            payFlowController.start();
        }
    }
    
    class PayChromeClient extends WebChromeClient {
               
        @Override
        public void onCloseWindow(WebView window) {
            // A window.close() from the page pops this page.
            MessageBus.popPage(null);
        }
        
        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            // The alert has only an OK button and cannot be cancelled, so the JsResult is always
            // confirmed; returning true tells the WebView the alert is handled.
            new AlertDialog.Builder(getContext())
            .setMessage(message)
            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    result.confirm();                    
                }
            })
            .setCancelable(false)
            .create()
            .show();

            return true;           
        }      
        
        @Override
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setMessage(message);
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    result.confirm();                    
                }
            });
            // Cancel sits on the neutral button. Because the dialog cannot be dismissed any other
            // way, every confirm ends in either confirm or cancel.
            builder.setNeutralButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    result.cancel();                    
                }
            });
            builder.setCancelable(false);
            builder.show().setCanceledOnTouchOutside(false);
            return true;            
        }
        
        @Override
        public void onProgressChanged(WebView view, int newProgress) {            
            // Progress from 0 to 99 shows the bar; 100 or any other value hides it.
            if (newProgress >= 0 && newProgress < 100) {
                progressBar.setVisibility(View.VISIBLE);
            } else {
                progressBar.setVisibility(View.GONE);
            } 
        }
        
    }

}
