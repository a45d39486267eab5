/*
 * Fills a recharge list row from an NdReChargingRecord through RechargeItemBinder, or resets the
 * row to an empty state.
 */
package com.nd.commplatform.account;

import android.text.Html;

import com.nd.commplatform.entry.NdReChargingRecord;
import com.nd.commplatform.widget.NdRechargeListItem;

import java.text.DecimalFormat;

public class RechargeItemHolder extends ListHolder {
    public NdRechargeListItem view;
    public RechargeItemBinder data;
    
    public RechargeItemHolder(NdRechargeListItem view,
            RechargeItemBinder data) {
        this.view = view;
        this.data = data;
    }
    
    public void clear() {
        data.setRecord(null);
        view.titleView.setText(ResourceIds.StringIds.emptyItemText);
        view.subtitleView.setText("");
        view.badgeView.setText("");
        view.priceView.setText("");
    }
    
    public void bind(NdReChargingRecord record) {
        data.setRecord(record);
        // The "0.00" pattern always keeps two decimals; for example, an amount of 12.5 is shown as
        // "12.50" followed by the unit string.
        DecimalFormat format = new DecimalFormat("0.00");
        view.titleView.setText(view.getContext().getString(ResourceIds.StringIds.rechargeRecordTitle));
        view.subtitleView.setText(format.format(data.getAmount()) 
                + view.getContext().getString(ResourceIds.StringIds.rechargeAmountUnit));
        view.priceView.setText(data.getTitle());
        // Every space becomes a line break, so "a b" renders as two lines once Html.fromHtml
        // parses it. Any other HTML in the channel text is interpreted as well.
        CharSequence desc = data.getDescription().replace(" ", "<br/>");
        view.badgeView.setText(Html.fromHtml((String) desc));
    }
}
