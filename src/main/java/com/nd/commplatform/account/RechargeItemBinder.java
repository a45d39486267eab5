/*
 * Exposes a recharge record for a list row: the amount, the status as title and the channel as
 * description. Each accessor needs a non-null record.
 */
package com.nd.commplatform.account;

import com.nd.commplatform.entry.NdReChargingRecord;

public class RechargeItemBinder {
    protected NdReChargingRecord record;
    
    public RechargeItemBinder() {
    }
    
    public double getAmount() {
        return record.getAmount();
    }
    
    public void setRecord(NdReChargingRecord record) {
        this.record = record;
    }
    
    protected String getTitle() {
        return record.getStatus();
    }
    
    protected String getDescription() {
        return record.getChannel();
    }
}
