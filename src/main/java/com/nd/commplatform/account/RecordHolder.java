/*
 * Fills a payment record row or resets it. The price is formatted with two decimals into the
 * payRecordAmount string, and the currency and status are shown beside it.
 */
package com.nd.commplatform.account;

import android.text.Html;

import com.nd.commplatform.entry.NdPayRecord;
import com.nd.commplatform.widget.SummaryView;

import java.text.DecimalFormat;

public class RecordHolder extends ListHolder {
    public SummaryView view;
    public RecordItemBinder data;

    public RecordHolder(SummaryView view, RecordItemBinder data) {
        this.view = view;
        this.data = data;
    }

    public void clear() {
        data.setRecord(null);
        view.nameView.setText(ResourceIds.StringIds.emptyItemText);
        view.priceView.setText("");
        view.statusView.setText("");
        view.countView.setText("");
    }

    public void bind(NdPayRecord record) {
        data.setRecord(record);
        // "0.00" always keeps two decimals; for example, 3 becomes "3.00" before it is inserted as
        // the format argument.
        DecimalFormat format = new DecimalFormat("0.00");
        view.nameView.setText(view.getContext().getString(ResourceIds.StringIds.payRecordTitle));
        view.priceView.setText(view.getContext().getString(
                ResourceIds.StringIds.payRecordAmount, format.format(data
                        .getAmount())));
        view.countView.setText(data.getTitle());
        // Each space in the status becomes <br/>, so Html.fromHtml shows each word on its own
        // line.
        CharSequence desc = data.getDescription()
                .replace(" ", "<br/>");
        view.statusView.setText(Html.fromHtml((String) desc));
    }
}
