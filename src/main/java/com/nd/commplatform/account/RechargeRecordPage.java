/*
 * Shows one recharge record passed through the bundle stored under page 1002. Once loading
 * succeeds, its channel, status and amount fill three text views. The record is removed from the
 * bundle and the page entry dropped, so showing it again needs a new bundle.
 */
package com.nd.commplatform.account;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.nd.commplatform.account.Res.LayoutIds;
import com.nd.commplatform.account.Res.StringIds;
import com.nd.commplatform.account.Res.ViewIds;
import com.nd.commplatform.entry.NdReChargingRecord;
import com.nd.commplatform.widget.BasePage;

import java.text.DecimalFormat;

public class RechargeRecordPage extends BasePage{

	protected TextView titleView;
	protected TextView dateView;
	protected TextView amountView;

	public RechargeRecordPage(Context context) {
		super(context);
	}

	@Override
	protected View createView(LayoutInflater inflater) {
		return inflater.inflate(LayoutIds.recharge_record, null);
	}

	@Override
	protected void prepare() {
		cancelable = true;
		reloadable = true;
		label = getContext().getString(StringIds.recharge_record_title);
		dirty = false;
		subtitle = null;
		clickListener = null;
		animated = false;
		scrollable = true;
	}

	@Override
	protected void onViewCreated(View view) {
		titleView = (TextView)view.findViewById(ViewIds.record_title);
		dateView = (TextView)view.findViewById(ViewIds.record_date);
		amountView = (TextView)view.findViewById(ViewIds.record_amount);
	}

	@Override
	protected void onDataLoaded(boolean success, int errno) {
		if(success) {
			DataBundle data = MessageBus.getPage(1002);
			if(data != null) {
				// The record is taken out of the bundle. When it is absent, the page 1002 bundle
				// is left in place and the views stay empty.
				NdReChargingRecord record = (NdReChargingRecord)(NdReChargingRecord)data.removeAttribute("record");
				if(record != null) {
					// The amount always shows two decimals; for example, 12.5 becomes "12.50" and
					// 3 becomes "3.00".
					DecimalFormat format = new DecimalFormat("0.00");
					titleView.setText(record.getChannel());
					dateView.setText(record.getStatus());
					amountView.setText(format.format(record.getAmount()));
					MessageBus.removePage(1002);
				}
			}
		}
	}
}
