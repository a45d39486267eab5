/*
 * Collects a feedback title and body and submits them through AccountService. prepare builds the
 * submit click listener, onViewCreated binds the two EditText fields that listener reads, and
 * onDataLoaded does nothing.
 */
package com.nd.commplatform.account;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.nd.commplatform.ResultCallback;
import com.nd.commplatform.widget.BasePage;

public class FeedbackPage extends BasePage
{

    public FeedbackPage(Context context)
    {
        super(context);
    }

    @Override
    protected View createView(LayoutInflater inflater)
    {
        return inflater.inflate(ResourceIds.LayoutIds.feedbackPage, null);
    }

    @Override
    protected void prepare()
    {
        cancelable = true;
        reloadable = true;
        label = getContext().getString(ResourceIds.StringIds.feedbackPageTitle);
        dirty = true;
        subtitle = getContext().getString(ResourceIds.StringIds.feedbackSubmit);
        // Reads titleInput and contentInput, which onViewCreated sets, so that method must have
        // run before a click. The title is checked before the content, so when both are blank only
        // the title message appears, and whitespace-only input counts as blank. Valid input is
        // sent as type 1 through sendFeedback.
        clickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                String title = titleInput.getText().toString();
                String content = contentInput.getText().toString();
                if (title == null
                        || title.trim().equals("".trim()))
                {
                    // 标题为空
                    ToastUtil.showMessage(
                            getContext(), ResourceIds.StringIds.feedbackTitleEmpty);
                }
                else if (content == null
                        || content.trim().equals("".trim()))
                {
                    // 内容为空
                    ToastUtil.showMessage(
                            getContext(), ResourceIds.StringIds.feedbackContentEmpty);
                }
                else
                {

                    // Registered with addGlobalRequest before the send. A non-zero error shows a
                    // message for that code, and success shows nothing.
                    ResultCallback callback = new ResultCallback()
                    {
                        @Override
                        public void callback(int error, Object obj)
                        {
                            if (error != 0)
                            {
                                ToastUtil.showError(this,
                                        getContext(), error);
                            }
                        }
                    };
                    addGlobalRequest(callback);
                    AccountService.getInstance().sendFeedback(1, title,
                            content, getContext(), callback);
                }
            }
        };
        animated = true;
        scrollable = true;
    }

    @Override
    protected void onViewCreated(View view)
    {
        titleInput = (EditText) findViewById(ResourceIds.ViewIds.titleInput);
        contentInput = (EditText) findViewById(ResourceIds.ViewIds.contentInput);
    }

    @Override
    protected void onDataLoaded(boolean isNew, int pageId)
    {
        // nothing to do here
    }

    private EditText titleInput, contentInput;
}
