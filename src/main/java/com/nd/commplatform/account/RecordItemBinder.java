/*
 * Maps a payment record for a list row: the price as amount, the currency as title and the status
 * as description. The record must be set first.
 */
package com.nd.commplatform.account;

import com.nd.commplatform.entry.NdPayRecord;

public class RecordItemBinder {
    protected NdPayRecord record;

    public RecordItemBinder() {
    }

    public double getAmount() {
        return record.getPrice();
    }

    public void setRecord(NdPayRecord record) {
        this.record = record;
    }

    protected String getTitle() {
        return record.getCurrency();
    }

    protected String getDescription() {
        return record.getStatus();
    }
}
