/*
 * Lets the user type a short text of at most 140 characters and sends it as a MarkupText for the
 * uin passed in. sendRequest stores the uin in a DataBundle under 106 and replaces the page.
 * onDataLoaded sets up the input and reads that bundle. The submit button then validates the text,
 * shows loading and calls AccountService.sendMarkupMessage, and the page closes on success.
 */
package com.nd.commplatform.account;

import android.content.Context;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.nd.commplatform.ResultCallback;
import com.nd.commplatform.entry.MarkupText;
import com.nd.commplatform.widget.BasePage;

public class SignatureEditPage extends BasePage {

    private EditText inputView;
    private DataBundle bundle;
    private ResultCallback callback2;

    public SignatureEditPage(Context arg0) {
        super(arg0);
    }

    public static void sendRequest(String uin) {
        DataBundle b = new DataBundle(106);
        b.setAttribute("uin", uin);
        MessageBus.replacePage(302, b);
    }

    private void loadBundle() {
        bundle = MessageBus.getPage(106);
    }

    @Override
    protected View createView(LayoutInflater arg0) {
        return arg0.inflate(ResourceIds.LayoutRes.signatureEditPage, null);
    }

    @Override
    protected void onViewCreated(View view) {
        inputView = (EditText) findViewById(ResourceIds.IdRes.signatureInput);
    }

    @Override
    protected void prepare() {
        Context me = getContext();
        cancelable = true;
        reloadable = true;
        label = me.getString(ResourceIds.StringRes.signatureEditTitle);
        dirty = true;
        subtitle = me.getString(ResourceIds.StringRes.signatureEditSubmit);
        clickListener = new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // A pending request 101 means a send is already in flight, so further taps do
                // nothing until its callback removes it.
                if(null == getRequest(101)) {
                    String text = inputView.getText().toString();
                    // Text that fails DateUtils.validateInput is not sent.
                    if(DateUtils.validateInput(getContext(), text)) {
                        callback2 = new ResultCallback(){

                            @Override
                            public void callback(int result, Object data) {
                                // Runs on success and on failure: the request is cleared and
                                // loading hidden first, so the button works again. Result 0 shows
                                // a toast and pops the page; any other code shows an error.
                                removeRequests(101);
                                updateLoading(false);
                                if(result == 0) {
                                    ToastUtil.showMessage(getContext(),
                                            ResourceIds.StringRes.signatureEditSucceeded);
                                    MessageBus.popPage((DataBundle) null);
                                } else {
                                    ToastUtil.showError(this,
                                            getContext(),
                                            result);
                                }
                            }
                            
                        };
                        addRequest(101,callback2);
                        updateLoading(true);
                        MarkupText markup = new MarkupText();
                        markup.setText(text);
                        // Reads the uin from the bundle loaded in onDataLoaded, so the page must
                        // have been opened through sendRequest.
                        AccountService.getInstance().sendMarkupMessage(
                                        (String) bundle
                                                .getAttribute("uin"),
                                        markup, getContext(),
                                        callback2);
                    }
                }
            }
        };
        animated = true;
        scrollable = true;
    }

    @Override
    protected void onDataLoaded(boolean arg0, int arg1) {
        inputView.setHint(ResourceIds.StringRes.signatureEditHint);
        inputView
                .setFilters(new InputFilter[] { new InputFilter.LengthFilter(
                        140) });
        // Runs whatever the flag; the bundle stays in MessageBus and is held for the submit
        // handler.
        loadBundle();
    }

}
