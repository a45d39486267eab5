/*
 * On click, builds a request key and asks AccountService for a result; when its token is 0 it
 * saves a string formatted from the first type-1 entry's text and refreshes the page that was
 * current at click time. The loading flag keeps a second click from starting another request until
 * the callback clears it together with the spinner.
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
public class RedeemAction extends EntryBase {
    public RedeemAction(EntryGroup entryPage, MarkupNode node) {
        super(entryPage, node);
    }

    @Override
    public void onClick(BasePage pageView) {
        buildKey();

        // Nothing happens when buildKey leaves cacheKey null or a request is still loading.
        if (cacheKey != null && !isLoading()) {
            setLoading(true);
            final int currentPageId = MessageBus.getCurrentPageId();
            AccountService accountService = AccountService.getInstance();

            ResultCallback callback = new ResultCallback() {

                public void onResult(int status, AuthToken result) {
                    pageView.updateLoading(false);
                    setLoading(false);
                    Context ctx = pageView.getContext();

                    // A non-zero status shows an error and never touches result.
                    if (status != 0) {
                        ToastUtil.showError(this, ctx, status);
                    } else {
                        String token = result.getToken();
                        String errorMessage = result.getSecret();

                        if (errorMessage != null) {
                            ToastUtil.showMessage(ctx, errorMessage);
                        }

                        // Saving requires a token that parses to 0; the getSecret message is shown
                        // regardless.
                        if (token != null && Integer.parseInt(token) == 0) {
                            List rawEntries = page.getRawEntries();
                            int entryCount = rawEntries.size();
                            String skuId = "";

                            // Only the first type-1 entry counts; e.g. types 3, 1 ("a"), 1 ("b")
                            // give skuId "a", and no match leaves it empty.
                            for (int i = 0; i < entryCount; i++) {
                                MarkupNode entry = (MarkupNode) rawEntries.get(i);

                                if (entry.getType() == 1) {
                                    skuId = entry.getText();
                                    break;
                                }
                            }

                            String url = ctx.getString(ResourceIds.StringIds.redeemResultFormat, skuId);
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
