/*
 * Builds a contact page on BasePage that shows contact information and a phone number and sends a
 * user's message through AccountService. When onDataLoaded reports local data, it first fills the
 * text from an empty KeyValuePair and then asks AccountService for the real pair, which bindInfo
 * renders when the request finishes. The submit action set up in prepare runs validateAndSubmit,
 * which requires a non-blank name before submit sends anything. Both requests hand their callback
 * to addGlobalRequest, turn the loading indicator on before sending and turn it off in the
 * callback. Tapping the phone number offers to dial it, but only when the app holds CALL_PHONE
 * permission.
 */
package com.nd.commplatform.account;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.nd.commplatform.ResultCallback;
import com.nd.commplatform.widget.BasePage;

/**
 * 联系我们
 */
public class ContactDialog extends BasePage {
    
    private EditText nameEdit;
    
    private TextView phoneText;
    
    private EditText contentEdit;
    
    /**
     * Holds the contactInfoText view; it stays null until onViewCreated runs, which is why
     * bindInfo checks it.
     */
    private TextView balanceText;
    
    public ContactDialog(Context context) {
        super(context);
    }
    
    /**
     * With a non-empty key, the contactInfoWithExtra template is given two arguments, the session
     * id and then the key. With a null or empty key, the contactInfo template is given the session
     * id alone. The phone text is replaced only when the value is non-blank after trimming, so an
     * empty pair leaves any number already shown in place.
     */
    private void bindInfo(KeyValuePair entry) {
        if (balanceText != null) {
            if (entry.getKey() != null && entry.getKey().length() > 0) {
                String textTemplate = getContext().getResources().getString(
                        ResourceIds.StringIds.contactInfoWithExtra);
                balanceText.setText(String.format(textTemplate, AccountService
                        .getInstance().getSessionId(), entry.getKey()));
            } else {
                String textTemplate = getContext().getResources().getString(
                        ResourceIds.StringIds.contactInfo);
                balanceText.setText(String.format(textTemplate, AccountService
                        .getInstance().getSessionId()));
            }
        }
        if (phoneText != null && entry.getValue() != null
                && !entry.getValue().trim().equals("".trim())) {
            // Underlines the whole number, from 0 to its length; the click handler in
            // onViewCreated reads it back as plain text.
            SpannableStringBuilder stringBuilder = new SpannableStringBuilder(
                    entry.getValue());
            UnderlineSpan underline = new UnderlineSpan();
            stringBuilder.setSpan(underline, 0, entry.getValue().length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            phoneText.setText(stringBuilder);
        }
    }
    
    /**
     * Sends the trimmed name and the untouched content. Token 0 in the callback means success and
     * triggers clearInput with its success toast; any other token is shown as an error toast.
     */
    private void submit(String name, String content) {
        AccountService as = AccountService.getInstance();
        ResultCallback callback = new ResultCallback() {
            
            @Override
            public void callback(int token, Object extra) {
                updateLoading(false);
                switch (token) {
                    case 0: {
                        clearInput();
                        break;
                    }
                    default:
                        ToastUtil.showError(this, getContext(), token);
                        break;
                }

            }
            
        };
        addGlobalRequest(callback);
        // The callback turns loading off for success and failure alike, matching this call.
        updateLoading(true);
        as.submitContact(0, name, content, getContext(), callback);
    }
    
    private void loadInfo() {
        AccountService as = AccountService.getInstance();
        ResultCallback callback = new ResultCallback() {
            
            // Token 0 with a non-null pair rebinds the views. Any other token is dropped silently,
            // which leaves the text from the empty-pair bind in onDataLoaded.
            public void onInfoLoaded(int token, KeyValuePair extra) {
                updateLoading(false);
                switch (token) {
                    case 0: {
                        if (extra != null) {
                            bindInfo(extra);
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
            
            @Override
            public void callback(int token, Object extra) {
                // The cast expects the service to deliver a KeyValuePair, or null, as extra for
                // this request.
                onInfoLoaded(token, (KeyValuePair) extra);
            }
            
        };
        addGlobalRequest(callback);
        updateLoading(true);
        as.loadContactInfo(getContext(), callback);
    }
    
    /**
     * Only the name is checked. A blank or whitespace-only name such as "   " shows the empty-name
     * warning and sends nothing, while the content may be empty.
     */
    private void validateAndSubmit() {
        String name = nameEdit.getText().toString();
        String content = contentEdit.getText().toString();
        String real = name.trim();

        if (real.equals("")) {
            ToastUtil.showMessage(getContext(),
                    ResourceIds.StringIds.emptyNameWarning);
        } else {
            submit(real, content);
        }
    }
    
    /**
     * Only the name field is reset; the content field keeps its text.
     */
    private void clearInput() {
        nameEdit.setText("");
        String info = getContext().getResources().getString(
                ResourceIds.StringIds.submitSuccess);
        ToastUtil.showMessage(getContext(), info);
    }
    
    @Override
    protected View createView(LayoutInflater inflater) {
        return inflater.inflate(ResourceIds.LayoutIds.contactPage, null);
    }
    
    @Override
    protected void prepare() {
        // The subtitle and clickListener pair below give the page its submit action, and that
        // action always validates before it sends anything.
        cancelable = true;
        reloadable = true;
        label = getContext().getString(ResourceIds.StringIds.contactTitle);

        dirty = true;
        subtitle = getContext().getString(ResourceIds.StringIds.submitButton);
        clickListener = new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validateAndSubmit();
            }
        };
        animated = false;
        scrollable = true;
    }
    
    @Override
    protected void onViewCreated(View view) {
        balanceText = (TextView) findViewById(ResourceIds.ViewIds.contactInfoText);
        phoneText = (TextView) findViewById(ResourceIds.ViewIds.phoneText);
        phoneText.setOnClickListener(new android.view.View.OnClickListener() {
            
            @Override
            public void onClick(View view) {
                final String phone = phoneText.getText().toString();
                // A blank number, for example before loadInfo has returned one, makes the tap do
                // nothing.
                if (phone == null || phone.trim().equals("".trim())) {
                    return;
                }
                String pkgNamespace = getContext().getPackageName();
                int result = getContext().getPackageManager()
                        .checkPermission("android.permission.CALL_PHONE",
                                pkgNamespace);
                // If CALL_PHONE is not granted to this package the tap is ignored; no permission
                // request is made here.
                if (result == PackageManager.PERMISSION_GRANTED) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            getContext());
                    builder.setTitle(ResourceIds.StringIds.callTitle);
                    builder.setMessage(ResourceIds.StringIds.callMessage);
                    builder.setPositiveButton(ResourceIds.StringIds.callButton,
                            new DialogInterface.OnClickListener() {
                                
                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    // ACTION_CALL dials at once, which is why the permission check
                                    // and the confirmation come first. The intent is started from
                                    // MessageBus's current activity, not from the page context.
                                    Intent intent = new Intent(
                                            Intent.ACTION_CALL, Uri
                                                    .parse("tel://" + phone));
                                    MessageBus.getCurrentActivity()
                                            .startActivity(intent);
                                }
                            });
                    builder.setNegativeButton(ResourceIds.StringIds.cancelButton,
                            new DialogInterface.OnClickListener() {
                                
                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    dialog.cancel();
                                }
                            });
                    Dialog confirmDialog = builder.show();
                    // Set after show, so only the two buttons can close the confirmation.
                    confirmDialog.setCanceledOnTouchOutside(false);
                }
            }
        });
        nameEdit = (EditText) findViewById(ResourceIds.ViewIds.nameEdit);
        contentEdit = (EditText) findViewById(ResourceIds.ViewIds.contentEdit);
        // The content field is made visible only when there is no unread message; otherwise its
        // visibility stays as the layout defines it.
        if (!AccountService.getInstance().hasUnreadMessage()) {
            contentEdit.setVisibility(View.VISIBLE);
        }

    }
    
    @Override
    protected void onDataLoaded(boolean local, int count) {
        // Loads that are not local are ignored. The empty pair shows the plain contactInfo text
        // with the session id at once, and loadInfo replaces it when the answer arrives.
        if (local) {
            bindInfo(new KeyValuePair());
            loadInfo();
        }
    }
}
