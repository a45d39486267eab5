/*
 * Adapts a raw list of maps for a ListView. Each row is a TextView that shows a record's time,
 * amount and type.
 */
package com.bridetra.platform.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Map;

/**
 * The recharge records of RechargeHistoryResult, one line each: time, amount, type.
 */
public class RechargeHistoryAdapter extends BaseAdapter {
	private final Activity activity;
	private final ArrayList records;

	public RechargeHistoryAdapter(Activity activity, ArrayList records, String userName) {
		this.activity = activity;
		this.records = records;
	}

	public int getCount() {
		return records.size();
	}

	public Object getItem(int position) {
		return records.get(position);
	}

	public long getItemId(int position) {
		// The position doubles as the id, so ids are stable only while the list stays unchanged.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses the recycled view when it is a TextView; otherwise it creates a new one.
		TextView text = convertView instanceof TextView ? (TextView) convertView : new TextView(activity);
		Map record = (Map) records.get(position);
		// Each record is expected to be a Map. A missing key shows as "null" in the row.
		text.setText(record.get("time") + "  " + record.get("amount") + "  " + record.get("type"));
		return text;
	}
}
