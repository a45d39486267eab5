/*
 * Chat page with one other user. It shows that user's nickname, avatar and signature above a paged
 * list of messages, with an input box and send button below. The target user arrives in the bundle
 * under page 3011, which openProfile fills and refreshProfile reads and removes. When onDataLoaded
 * runs with fromCache true, the profile is loaded and RechargeRecordController is set up with the
 * list view, this page as its ListAdapterDelegate, and the PagedResultList. The controller then
 * calls back into loadPage, the create methods and bindItem, and a successful send refreshes it.
 */
package com.nd.commplatform.account;

import android.content.Context;
import android.text.method.SingleLineTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nd.commplatform.ResultCallback;
import com.nd.commplatform.account.Res.Colors;
import com.nd.commplatform.account.Res.DrawableIds;
import com.nd.commplatform.account.Res.IdRes;
import com.nd.commplatform.account.Res.LayoutRes;
import com.nd.commplatform.account.Res.StringRes;
import com.nd.commplatform.entry.MarkupText;
import com.nd.commplatform.entry.NdBaseUserInfo;
import com.nd.commplatform.entry.NdIcon;
import com.nd.commplatform.entry.NdPagination;
import com.nd.commplatform.entry.NdUserInfo;
import com.nd.commplatform.entry.PagedResult;
import com.nd.commplatform.entry.PayRequest;
import com.nd.commplatform.widget.BasePage;
import com.nd.commplatform.widget.NdListBlankView;
import com.nd.commplatform.widget.NdListViewFooter;
import com.nd.commplatform.widget.NdMessageRecordListItem;

public class MessageListPage extends BasePage implements ListAdapterDelegate {

    private TextView nameView;
    private TextView signatureView;
    private EditText inputField;
    private ImageView avatarView;
    private Button sendButton;
    private ListView listView;
    private NdBaseUserInfo userInfo;
    /**
     * Drives the list. It is created with the page, given its view and delegate in onDataLoaded,
     * and fed each page of results by loadPage's callback.
     */
    private RechargeRecordController messageAdapter = new RechargeRecordController();
    /**
     * Supplies the page size for each chat query.
     */
    private PagedResultList footerHelper = new PagedResultList();
    private View avatarClickArea;

    public MessageListPage(Context context) {
        super(context);
    }

    /**
     * Stores the user under the key refreshProfile reads, then replaces the current page with page
     * 113 and passes that bundle.
     */
    public static void openProfile(NdBaseUserInfo userInfo) {
        DataBundle  nextInput= new DataBundle(3011);
        nextInput.setAttribute("ndBaseUserInfo", userInfo);
        MessageBus.replacePage(113, nextInput);
    }

    /**
     * Wraps the text in MarkupText and sends it to the current userInfo's uin. The send button
     * stays disabled and loading stays on until the reply arrives, whatever its result.
     */
    private void sendMessage(String message) {
        MarkupText markup = new MarkupText();
        markup.setText(message);

        ResultCallback callback = new ResultCallback() {
            public void onResult(int result, String extra) {
                updateLoading(false);
                sendButton.setEnabled(true);
                MessageBus.hideKeyboard();
                if (result != 0) {
                    ToastUtil.showError(this, getContext(), result);
                } else {
                    messageAdapter.refresh();
                }
            }
            
            @Override
            public void callback(int reason, Object obj) {
                onResult(reason, (String) obj);
            }
        };

        // The callback is registered with the page before the request is sent.
        addGlobalRequest(callback);

        sendButton.setEnabled(false);
        updateLoading(true);

        AccountService.getInstance().sendMarkupMessage(
                userInfo.getUin(), markup, getContext(), callback);
    }

    private void sendClicked() {
        String message = inputField.getText().toString();

        // Input that is only whitespace counts as empty; for example, "   " trims to nothing and
        // shows the emptyMessage toast. The field is cleared only when a message is actually sent.
        if ((message == null) || (message.trim().equals("".trim()))) {
            ToastUtil.showMessage(getContext(), StringRes.emptyMessage);
        } else {
            inputField.setText(null);
            sendMessage(message);
        }
    }

    private void onInputFocusLost() {
        MessageBus.hideKeyboard();
    }

    private void refreshProfile() {
        // If no bundle is waiting, the previous userInfo is kept; either way the bundle is
        // removed, so it is read only once. userInfo must be non-null after this, because its
        // nickname and uin are used right away.
        DataBundle profile = MessageBus.getPage(3011);
        if (profile != null) {
            userInfo = (NdBaseUserInfo) profile.getAttribute("ndBaseUserInfo");
        }
        MessageBus.removePage(3011);

        nameView.setText(userInfo.getNickName());

        ResultCallback iconCallback = new ResultCallback() {
            
            public void onResult(int result, NdIcon icon) {
                
                // Falls back to the default avatar on a failure code, a missing icon, or an icon
                // without a bitmap.
                if ((result == 0) && (icon != null) && (icon.getBitmap() != null)) {
                    avatarView.setImageBitmap(icon.getBitmap());
                } else {
                    avatarView.setImageResource(DrawableIds.defaultAvatar);
                }
            }

            @Override
            public void callback(int reason, Object iconObject) {
                onResult(reason, (NdIcon) iconObject);
            }
        };

        // The portrait and user-info queries are sent one after the other without waiting for each
        // other, and each callback updates only its own view.
        AccountService.getInstance().queryPortrait(
                userInfo.getUin(),
                userInfo.getCheckSum(), DateUtils.getScreenClass(getContext()), getContext(),
                iconCallback);

        ResultCallback userCallback = new ResultCallback() {
            public void onResult(int i, NdUserInfo ndUserInfo) {
                if (i == 0) {
                    // Shows the reply's verify token in the signature line, which onViewCreated
                    // limits to a single line.
                    signatureView.setText(ndUserInfo.getVerifyToken());
                }
                else {
                    ToastUtil.showError(this, getContext(), i);
                }
            }

            @Override
            public void callback(int reason, Object userObject) {
                onResult(reason, (NdUserInfo) userObject);
            }
        };

        AccountService.getInstance().queryUserInfo(
                userInfo.getUin(), 4, getContext(), userCallback);
    }

    @Override
    protected View createView(LayoutInflater inflater) {

        return inflater.inflate(LayoutRes.messageListPage, null);
    }

    @Override
    protected void prepare() {
        cancelable = true;
        reloadable = true;
        label = getContext().getString(StringRes.messageTitle);
        dirty = false;

        animated = true;
        scrollable = false;
    }

    @Override
    protected void onViewCreated(View parent) {

        // Views are looked up on the page itself rather than on parent.
        avatarView = (ImageView) findViewById(IdRes.messageAvatar);
        nameView = (TextView) findViewById(IdRes.messageName);
        signatureView = (TextView) findViewById(IdRes.messageSignature);
        signatureView.setTransformationMethod(SingleLineTransformationMethod.getInstance());
        inputField = (EditText) findViewById(IdRes.messageInput);
        inputField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    onInputFocusLost();
                }
            }
        });
        sendButton = (Button) findViewById(IdRes.messageSend);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendClicked();
            }
        });

        listView = (ListView) findViewById(IdRes.messageList);

        avatarClickArea = findViewById(IdRes.messageAvatarArea);
        // Taps on the avatar area do nothing until refreshProfile has set userInfo.
        avatarClickArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(userInfo != null) {
                    FriendNavigator.handleUinClick(userInfo.getUin());
                }
            }
        });
    }

    @Override
    public void showEmptyText(View view, int adapterPosition) {
        ((NdListBlankView) view).showSecondary(StringRes.noMessages);
    }

    @Override
    public void updateFooter(View view, int pageNo, int maxPage, boolean isVisible) {
        ((NdListViewFooter) view).setLoading(isVisible);
    }

    @Override
    public void clearHolder(ListHolder holder) {

    }

    /**
     * Returns without touching the holder when the item has no token, and for every item while the
     * service has no channel id.
     */
    public void bindMessage(ListHolder holder, PayRequest payRequest) {
        MessageRecordItemHolder _holder = (MessageRecordItemHolder) holder;

        if ((payRequest == null) || (payRequest.getToken() == null)) {
            return;
        }

        if (AccountService.getInstance().getChannelId() == null) {
            return;
        }

        // The PayRequest's url field is what is shown as the nickname.
        _holder.setNickname(payRequest.getUrl());

        // Own messages are shown on the sender's side, others as plain text
        if (payRequest.getToken().equals(AccountService.getInstance().getChannelId())) {
            _holder.showAsEditor(payRequest.getContent().getText());
        }
        else {
            _holder.showAsText(payRequest.getContent().getText());
        }
    }

    @Override
    public void bindItem(ListHolder holder, Object object) {
        bindMessage(holder, (PayRequest) object);
    }

    public void bindItemReverse(PayRequest payRequest, ListHolder holder) {


    }

    @Override
    public void onItemClick(Object object, ListHolder holder) {

        bindItemReverse((PayRequest) object, holder);

    }

    /**
     * Receives a zero-based index, but NdPagination is one-based. For example, index 0 requests
     * page 1 with footerHelper's page size.
     */
    @Override
    public void loadPage(int pageIndex) {
        AccountService accountService = AccountService
                .getInstance();

        ResultCallback messageListCallback = new ResultCallback() {
            public void onResult(int result,
                    PagedResult messageList) {
                // Passes the callback, the result code and the page straight to the controller.
                messageAdapter.onIconLoaded(this, result, messageList);
            }

            @Override
            public void callback(int reason, Object pagedResultObject) {
                onResult(reason, (PagedResult) pagedResultObject);
            }
        };

        addGlobalRequest(messageListCallback);

        NdPagination pagination = new NdPagination();
        pagination.setPageIndex(pageIndex + 1);
        pagination.setPageSize(footerHelper.getPageSize());

        accountService.queryFriendChats(
                userInfo.getUin(), pagination, getContext(), messageListCallback);
    }

    @Override
    public View createBlankView(LayoutInflater inflater) {
        return (NdListBlankView) inflater.inflate(LayoutRes.listBlankView, null);
    }

    @Override
    public View createFooterView(LayoutInflater inflater) {
        return (NdListViewFooter) inflater.inflate(LayoutRes.listFooter, null);
    }

    @Override
    public View createProgressView(LayoutInflater inflater) {
        return (NdMessageRecordListItem) inflater.inflate(LayoutRes.messageRecordItem, null);
    }

    @Override
    public ListHolder createHolder(View baseView) {
        // The cast matches the view inflated from messageRecordItem in createProgressView.
        return new MessageRecordItemHolder((NdMessageRecordListItem) baseView);
    }

    @Override
    public void styleBlankView(View view) {

        ((NdListBlankView) view).showEmpty(Colors.blankText);
    }

    @Override
    protected void onDataLoaded(boolean fromCache, int status) {
        // Only a fromCache load reloads the profile and re-initialises the list controller. Every
        // load clears the input focus.
        if (fromCache) {
            refreshProfile();

            messageAdapter.init(super.getContext(), listView, this,
                    footerHelper);
            messageAdapter.resetView();
        }

        // If the input held focus, clearing it runs the focus listener from onViewCreated, which
        // hides the keyboard.
        if (inputField != null) {
            inputField.clearFocus();
        }
    }
}
