/*
 * On click, builds a request key, asks AccountService for a result for it and, when that result
 * reports code 0, stores one string on the owning EntryGroup and refreshes a page. The loading
 * flag blocks a second request while one is pending and also drives the page spinner; it is set
 * before the request and cleared first in the callback. The saved string is assembled by walking
 * the group's raw entries in their list order.
 */
package com.nd.commplatform.account;

import android.content.Context;

import com.nd.commplatform.ResultCallback;
import com.nd.commplatform.entry.AuthToken;
import com.nd.commplatform.entry.MarkupNode;
import com.nd.commplatform.widget.BasePage;

import java.util.List;

/**
 * Requests a web session and, on success, saves a page item joined from the texts
 * of all entries, with type-103 entries replaced by a fixed string.
 */
public class ExchangeAction extends EntryBase {

    public ExchangeAction(EntryGroup entryPage, MarkupNode node) {
        super(entryPage, node);
    }

    @Override
    public void onClick(BasePage pageView) {
        // The click is ignored when buildKey leaves cacheKey null or a request is already loading.
        buildKey();

        if (cacheKey != null && !isLoading()) {
            setLoading(true);
            // Captured now so the later refresh targets the page that was current at click time.
            final int currentPageId = MessageBus.getCurrentPageId();
            AccountService accountService = AccountService.getInstance();

            ResultCallback callback = new ResultCallback() {

                public void onResult(int status, AuthToken token) {
                    pageView.updateLoading(false);
                    setLoading(false);
                    Context ctx = pageView.getContext();

                    // On a non-zero status the AuthToken is never read; it is used only when
                    // status is 0.
                    if (status != 0) {
                        ToastUtil.showError(this, ctx, status);
                    } else {
                        String errCode = token.getToken();
                        String errMsg = token.getSecret();

                        if (errMsg != null) {
                            ToastUtil.showMessage(ctx, errMsg);
                        }

                        // errCode comes from getToken and is parsed as an int; only 0 leads to
                        // saving. A getSecret message is shown either way.
                        if (errCode != null && Integer.parseInt(errCode) == 0) {
                            StringBuilder urlBuilder = new StringBuilder();
                            List childNodes = page.getRawEntries();
                            int nodeCount = childNodes.size();

                            for (int i = 0; i < nodeCount; i++) {
                                MarkupNode child = (MarkupNode) childNodes.get(i);

                                // Type 0x67 (103) entries contribute the exchangeEntryText string
                                // instead of their own text; e.g. entries "a", a 0x67 entry, "b"
                                // give "a" + that string + "b".
                                if (child.getType() == 0x67) {
                                    String tokenParam = ctx.getString(ResourceIds.StringIds.exchangeEntryText);
                                    urlBuilder.append(tokenParam);
                                } else {
                                    urlBuilder.append(child.getText());
                                }
                            }

                            String url = urlBuilder.toString();
                            page.saveItem(url);
                            MessageBus.refreshPage(currentPageId, null);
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
