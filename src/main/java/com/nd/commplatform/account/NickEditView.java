/*
 * Lets the user edit the nickname, which is stored as the user info's verify token. onViewCreated
 * fills a 30-character input from the cached user info. The submit handler set in prepare sends
 * the text to AccountService; on success it updates the cached value and pops the page, and on
 * failure it shows an error toast.
 */
package com.nd.commplatform.account;

import android.content.Context;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.nd.commplatform.ResultCallback;
import com.nd.commplatform.entry.NdUserInfo;
import com.nd.commplatform.widget.BasePage;

public class NickEditView extends BasePage {
    private EditText nameEdit;
    private ResultCallback pendingCallback;

    /**
     * Opens this editor by replacing the current page, with no argument bundle.
     */
    public static void openNickEditor() {
        MessageBus.replacePage(102, null);
    }

    public NickEditView(Context context) {
        super(context);
    }

    @Override
    protected View createView(LayoutInflater inflater) {

        return inflater.inflate(ResourceIds.LayoutRes.nickname_edit_page, null);
    }

    @Override
    protected void prepare() {
        cancelable = true;
        reloadable = true;
        label = getContext().getString(ResourceIds.StringRes.nickname_title);
        dirty = true;
        subtitle = getContext().getString(
                ResourceIds.StringRes.nickname_submit);

        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button stays disabled until the callback runs, so a second tap cannot send
                // another request meanwhile.
                view.setEnabled(false);
                updateLoading(true);
                final String nick = nameEdit.getText().toString();

                pendingCallback = new ResultCallback() {
                    @Override
                    public void callback(int result, Object ret) {
                        view.setEnabled(true);
                        updateLoading(false);
                        if (result == 0) {
                            ToastUtil.showMessage(
                                    getContext(),
                                    ResourceIds.StringRes.nickname_saved);
                            // 更新显示用户昵称
                            UserInfoManager.getInstance().getUserInfo()
                                    .setVerifyToken(nick);

                            // The page is left only after a successful save; on failure the user
                            // stays here to retry.
                            MessageBus.popPage((DataBundle) null);
                        } else {
                            ToastUtil.showError(this, getContext(), result);
                        }
                    }
                };

                addRequest(0, pendingCallback);
                AccountService.getInstance().updateNickname(nick,
                        getContext(), pendingCallback);
            }
        };

        animated = true;
        scrollable = true;
    }

    @Override
    protected void onViewCreated(View view) {
        nameEdit = (EditText) findViewById(ResourceIds.IdRes.nickname_input);
        nameEdit.setHint(ResourceIds.StringRes.nickname_hint);
        nameEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
                30) });

        NdUserInfo myAccount = UserInfoManager.getInstance().getUserInfo();
        if (null != myAccount) {
            // A null, empty or whitespace-only stored value leaves the field empty, since
            // "".trim() is just the empty string; otherwise the stored text is shown.
            if (myAccount.getVerifyToken() == null
                    || myAccount.getVerifyToken().trim().equals("".trim())) {
                nameEdit.setText("");

            } else {
                nameEdit.setText(myAccount.getVerifyToken());
            }
        }
    }

    @Override
    protected void onDataLoaded(boolean isForeground, int pageId) {
    }
}
