/*
 * Menu entry that, on click, sends its node-derived key through AccountService.requestByTag. If
 * the reply token is 0, it rewrites the owning group's markup to a success text and refreshes the
 * page that was current at click time. The inherited loading flag blocks a second request until
 * the reply arrives.
 */
package com.nd.commplatform.account;

import android.content.Context;

import com.nd.commplatform.ResultCallback;
import com.nd.commplatform.account.Res.StringRes;
import com.nd.commplatform.entry.AuthToken;
import com.nd.commplatform.entry.MarkupNode;
import com.nd.commplatform.widget.BasePage;

import java.util.List;

public class SubmitPage extends EntryBase {


	public SubmitPage(EntryGroup entryList, MarkupNode node) {
	   
		super(entryList, node);
	}

	@Override
	public void onClick(final BasePage widget) {
		buildKey();

		// isLoading blocks repeated clicks; the reply calls setLoading(false) on any result, which
		// lets the entry be clicked again.
		if ((cacheKey == null) || (isLoading())) {
			return;
		}
		setLoading(true);

		// Captured at click time, so the refresh targets this page even if another page is shown
		// when the reply arrives.
		final int pageId = MessageBus.getCurrentPageId();

		AccountService service = AccountService
				.getInstance();

		ResultCallback submitCallback = new ResultCallback() {

            public void onResult(int result, AuthToken auth) {
                widget.updateLoading(false);
                setLoading(false);

                Context context = widget.getContext();
                if (result == 0) {
                    String token = auth.getToken();
                    String secret = auth.getSecret();
                    
                    // A non-null secret is shown as a toast whether or not the token leads to a
                    // rewrite.
                    if (secret != null) {
                        ToastUtil.showMessage(context, secret);
                    }
                    
                    // The token must parse as an integer, and only 0 triggers the rewrite. For
                    // example, "0" rewrites the markup while "1" leaves it unchanged.
                    if ((token != null)
                        && (Integer.parseInt(token) == 0)) {
                        List entries = page
                                .getRawEntries();
                        String title = "";
                        // The title is the text of the first raw node of type 1, or empty when
                        // there is none.
                        for (int i = 0, cnt = entries
                                .size(); i < cnt; i++) {
                            MarkupNode node = (MarkupNode) entries
                                    .get(i);
                            if (node.getType() == 1) {
                                title = node.getText();
                                break;
                            }
                        }

                        String value = context
                                .getString(
                                        StringRes.submitSuccessFormat,
                                        title);
                        
                        // saveItem clears the group's cache key and rebuilds its entries from the
                        // new text.
                        page.saveItem(value);
                        
                        MessageBus.refreshPage(pageId, null);
                    }
                } else {
                    ToastUtil.showError(this, context, result);
                }
            }

            @Override
            public void callback(int i, Object authToken) {
                this.onResult(i, (AuthToken) authToken);
            }
		};

		// The widget shows loading and registers the callback before the request starts.
		widget.updateLoading(true);
		widget.addGlobalRequest(submitCallback);
		service.requestByTag(cacheKey, widget.getContext(),
				submitCallback);
	}
}
