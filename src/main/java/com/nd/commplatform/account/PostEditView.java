/*
 * Both methods end in dispatchInfoWithExtras. It takes its context from the activity MessageBus
 * reports as current and drops the post silently when there is none. A reply of 0 shows nothing;
 * any other code is handed to ToastUtil.
 */
package com.nd.commplatform.account;

import android.content.Context;

import com.nd.commplatform.ResultCallback;

/**
 * Shares a text from a detail page (achievement, rank card) to the user's account: the text goes
 * out through AccountService.postAccountContent (command 432) with the type and the id of what is
 * shared. A failure is shown to the user.
 */
class PostEditView {

	static void dispatchInfo(String content, int type, String id) {
		dispatchInfoWithExtras(content, type, id, null);
	}

	/** extra (the owner's nickname) only names the owner on the page that shares. */
	static void dispatchInfoWithExtras(String content, int type, String id, String extra) {
		// final so that the callback can still use it for the error toast after this method
		// returns.
		final Context context = MessageBus.getCurrentActivity();
		if (context == null) {
			return;
		}
		AccountService.getInstance().postAccountContent(id, type, content, context, new ResultCallback() {
			@Override
			public void callback(int code, Object data) {
				if (code != 0) {
					// this is the anonymous callback, not PostEditView.
					ToastUtil.showError(this, context, code);
				}
			}
		});
	}
}
