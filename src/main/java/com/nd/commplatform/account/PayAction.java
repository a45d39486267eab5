/*
 * On click, builds a request key and asks AccountService for a result; a code of 0 makes it save a
 * string formatted from the first type-1 entry's text and refresh the page captured at click time.
 * The loading flag blocks a second request while one is pending and is cleared, with the spinner,
 * at the start of the callback.
 */
package com.nd.commplatform.account;

import android.content.Context;

import com.nd.commplatform.ResultCallback;
import com.nd.commplatform.entry.AuthToken;
import com.nd.commplatform.entry.MarkupNode;
import com.nd.commplatform.widget.BasePage;

import java.util.List;

/**
 * Requests a web session and, on success, saves a page item formatted with the
 * text of the first type-1 entry.
 */
public class PayAction extends EntryBase {

    public PayAction(EntryGroup entryPage, MarkupNode node) {
        super(entryPage, node);
    }

    @Override
    public void onClick(BasePage pageView) {
        // The click is ignored when buildKey leaves cacheKey null or a request is already loading.
        buildKey();

        if (cacheKey != null && !isLoading()) {
            setLoading(true);
            final int currentPage = MessageBus.getCurrentPageId();
            AccountService accountService = AccountService.getInstance();

            ResultCallback callback = new ResultCallback() {

                public void onResult(int status, AuthToken result) {
                    setLoading(false);
                    pageView.updateLoading(false);
                    Context ctx = pageView.getContext();

                    // The AuthToken is read only when status is 0.
                    if (status != 0) {
                        ToastUtil.showError(this, ctx, status);
                    } else {
                        String token = result.getToken();
                        String hint = result.getSecret();

                        if (hint != null) {
                            ToastUtil.showMessage(ctx, hint);
                        }

                        // Only a token that parses to 0 leads to saving; a getSecret hint is shown
                        // either way.
                        if (token != null && Integer.parseInt(token) == 0) {
                            List entries = page.getRawEntries();
                            int entryCount = entries.size();
                            String packageName = "";

                            // Example: entries of type 2 ("x"), 1 ("com.a"), 1 ("com.b") give
                            // packageName "com.a"; with no type-1 entry the empty string is
                            // formatted.
                            for (int i = 0; i < entryCount; i++) {
                                MarkupNode child = (MarkupNode) entries.get(i);
                                if (child.getType() == 1) {
                                    packageName = child.getText();
                                    break;
                                }
                            }

                            String url = ctx.getString(ResourceIds.StringIds.payResultFormat, packageName);
                            page.saveItem(url);
                            MessageBus.refreshPage(currentPage, null);
                        }
                    }
                }

                @Override
                public void callback(int status, Object result) {
                    onResult(status, (AuthToken) result);
                }
            };

            // The spinner is shown and the page takes the callback before the request is sent.
            pageView.updateLoading(true);
            pageView.addGlobalRequest(callback);
            accountService.requestByTag(cacheKey, pageView.getContext(), callback);
        }
    }
}
