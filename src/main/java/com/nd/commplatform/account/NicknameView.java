/*
 * Page that edits the remark shown for another user. saveDraft puts the user id in bundle 112 and
 * replaces page 204. On a reload, onDataLoaded takes the id out of that bundle, fills the input
 * from the account service's record and opens the keyboard if the field is still empty. Submitting
 * sends the trimmed text through setFriendRemark, but only when it differs from the current name,
 * and on success calls MessageBus.popPage; UserProfileView reacts to request code 204 by
 * refreshing its title. Input is single line, at most 10 characters, and line breaks are replaced
 * as they are typed or pasted.
 */
package com.nd.commplatform.account;

import android.content.Context;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.nd.commplatform.ResultCallback;
import com.nd.commplatform.widget.BasePage;

public class NicknameView extends BasePage {

    public NicknameView(Context activity) {
        super(activity);
    }

    public static void saveDraft(String userId) {
        DataBundle bundle = new DataBundle(112);
        bundle.setAttribute("", userId);
        MessageBus.replacePage(204, bundle);
    }

    private void showCurrentName() {
        if (userId != null) {
            // When no record comes back, currentName stays null, so any submitted text differs
            // from it and is sent.
            CopyableUserInfo currentInfo = AccountService.getInstance().getBuyInfo(userId);

            if (currentInfo != null) {
                currentName = currentInfo.getExtra();
                // A missing remark is treated as "", so submitting an empty field counts as
                // unchanged and sends nothing.
                currentName = currentName != null ? currentName : "";

                nameInput.setText(currentName);
            }

            if (nameInput.getText().toString().equals("")) {
                focusInput();
            }
        }
    }

    private void focusInput() {
        InputMethodManager imm = (InputMethodManager) super.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the soft keyboard's state, which is why it is only called when the
        // field is empty.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

        nameInput.requestFocus();
    }

    private void restoreDraft() {
        DataBundle bundle = MessageBus.getPage(112);
        // The bundle is removed right after reading, so each saveDraft feeds one reload.
        userId = (String) bundle.getAttribute("");
        MessageBus.removePage(112);
    }

    @Override
    protected View createView(LayoutInflater inflater) {
        return inflater.inflate(ResourceIds.LayoutIds.nickname_view, null);
    }

    @Override
    protected void prepare() {
        cancelable = true;
        reloadable = true;
        label = getContext().getString(ResourceIds.StringIds.nickname_title);
        dirty = true;

        subtitle = getContext().getString(ResourceIds.StringIds.submit);

        clickListener = new View.OnClickListener() {
            public void onClick(View v) {
                final String text = nameInput.getText().toString().trim();
                // Text that is unchanged after trimming sends no request and leaves the page open.
                if (text.equals(currentName) == false) {
                    ResultCallback<Object> fcb = new ResultCallback<Object>() {
                        public void callback(int responseCode, Object feedback) {
                            updateLoading(false);
                            if (responseCode == 0) {
                                // currentName changes only after the server accepts, so a failed
                                // save can be retried with the same text.
                                currentName = text;
                                ToastUtil.showMessage(getContext(), ResourceIds.StringIds.nickname_saved);
                                MessageBus.popPage(null);
                            } else {
                                ToastUtil.showError(this, getContext(), responseCode);
                            }
                        }
                    };
                    addGlobalRequest(fcb);
                    updateLoading(true);
                    AccountService.getInstance().setFriendRemark(userId, text, getContext(), fcb);
                }
            }
        };
        super.animated = true;
        scrollable = true;
    }

    @Override
    protected void onViewCreated(View view) {
        nameInput = ((EditText) findViewById(ResourceIds.ViewIds.text_input));
        nameInput.setHint(ResourceIds.StringIds.nickname_hint);
        // Replaces line breaks in typed or pasted text, keeping any spans
        InputFilter emote = new InputFilter() {
            // Each character in newlines maps to the one at the same index in replacements: '\n'
            // becomes a space and '\r' becomes the second replacement character.
            private char[] newlines = new char[] { '\n', '\r' };
            private char[] replacements = new char[] { ' ', 65279 };

            // Returning null tells Android to accept the input unchanged; on the first line break
            // found, the whole range start..end is rewritten at once.
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                for (int i = start; i < end; i++) {
                    if ((source.charAt(i) != newlines[0]) && (source.charAt(i) != newlines[1])) {
                        continue;
                    }
                    // buffer index j corresponds to source index start + j.
                    char[] buffer = new char[end - start];
                    TextUtils.getChars(source, start, end, buffer, 0);
                    for (int j = 0; j < buffer.length; j++) {
                        if (buffer[j] == newlines[0]) {
                            buffer[j] = replacements[0];
                        } else if (buffer[j] == newlines[1]) {
                            buffer[j] = replacements[1];
                        }
                    }
                    String replacement = new String(buffer);
                    if ((source instanceof Spanned)) {
                        SpannableString text = new SpannableString(replacement);
                        // Spans of the source range are copied to offset 0 of the new text, so
                        // styling survives the replacement.
                        TextUtils.copySpansFrom((Spanned) source, start, end, null, text, 0);
                        return text;
                    }
                    return replacement;
                }
                return null;
            }
        };
        // The line-break filter runs before the 10-character limit, so the limit counts the
        // replaced characters.
        nameInput.setFilters(new InputFilter[] { emote, new InputFilter.LengthFilter(10) });
        nameInput.setSingleLine();
    }

    @Override
    protected void onDataLoaded(boolean reload, int requestCode) {
        // Only a reload restores the id and refreshes the field.
        if (reload) {
            restoreDraft();
            showCurrentName();
        }
    }

    private EditText nameInput;
    private String userId;
    private String currentName;
}
