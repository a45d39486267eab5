/*
 * Shows the details of one pay record that PayRecordListView.openDetailPage hands over through
 * MessageBus, stored as the "record" attribute of the DataBundle under page key 1001. BasePage
 * drives the page: createView inflates the layout, prepare sets the page flags, onViewCreated
 * caches the text views, and onDataLoaded fills them. The text views must therefore be found
 * before data is bound.
 */
package com.nd.commplatform.account;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.nd.commplatform.entry.NdPayRecord;
import com.nd.commplatform.widget.BasePage;

import java.text.DecimalFormat;

public class PayRecordDetailView extends BasePage
{
    protected TextView  serialText;
    
    protected TextView  timeText;
    
    protected TextView  descriptionText;
    
    protected TextView  statusText;
    
    protected TextView  amountText;
    
    protected TextView  countText;
    
    public PayRecordDetailView(Context context)
    {
        super(context);
    }
    

    @Override
    protected View createView(LayoutInflater inflater)
    {
        return inflater.inflate(ResourceIds.LayoutIds.payRecordDetail, null);
    }
    
    @Override
    protected void prepare()
    {
        // These are page flags inherited from BasePage: this page can be cancelled and reloaded,
        // and unlike the list page it scrolls as a whole.
        this.cancelable = true;
        this.reloadable = true;
        
        this.label = getContext().getString(ResourceIds.StringIds.payRecordDetailTitle);
        this.dirty = false;
        this.subtitle = null;
        this.clickListener = null;
        
        this.animated = false;
        this.scrollable = true;
    }
    
    @Override
    protected void onViewCreated(View layout)
    {
        this.serialText = (TextView) layout.findViewById(ResourceIds.ViewIds.recordSerial);
        this.descriptionText = (TextView) layout.findViewById(ResourceIds.ViewIds.recordDescription);
        this.timeText = (TextView) layout.findViewById(ResourceIds.ViewIds.recordTime);
        this.statusText = (TextView) layout.findViewById(ResourceIds.ViewIds.recordStatus);
        this.countText = (TextView) layout.findViewById(ResourceIds.ViewIds.recordCount);
        this.amountText = (TextView) layout.findViewById(ResourceIds.ViewIds.recordAmount);
    }
    
    @Override
    protected void onDataLoaded(boolean isNetwork, int errorCode)
    {
        // Only a network load fills the views; any other load leaves the text as it was.
        if (isNetwork)
        {
            DataBundle bundle = MessageBus.getPage(1001);
            if (bundle != null)
            {
                // The record is taken out with removeAttribute, and the 1001 entry is removed
                // after binding. If the bundle or the record is missing, the views keep their old
                // text.
                NdPayRecord record = (NdPayRecord) bundle.removeAttribute("record");
                if (record != null)
                {
                    // The price always gets exactly two decimals, so 6 prints as "6.00" and 0.5 as
                    // "0.50".
                    DecimalFormat format = new DecimalFormat("0.00");
                    serialText.setText(record.getOrderId());
                    descriptionText.setText(record.getStatus());
                    timeText.setText(record.getChannel());
                    statusText.setText(record.getCurrency());
                    // Concatenating with an empty string turns the quantity into text. If the
                    // quantity is an int and is passed to setText directly, the resource-id
                    // overload would be chosen.
                    countText.setText(record.getQuantity() + "");
                    amountText.setText(format.format(record.getPrice()));
                    MessageBus.removePage(1001);
                }
            }
        }
    }
}
