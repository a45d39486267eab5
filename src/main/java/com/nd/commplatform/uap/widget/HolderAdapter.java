package com.nd.commplatform.uap.widget;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 帮助构建持有的适配器
 * 
 * 
 */
public class HolderAdapter extends BaseAdapter {
	private int layoutId;
	private LayoutInflater inflater;
	private HolderFactory holderFactory;
	private List items;
	
	@Override
	public int getCount() {
		// A null item list behaves as empty: the count is 0 and getItem returns null.
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return items != null ? items.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * A null convertView is inflated without a parent and gets its holder stored as the tag.
	 * Every view, new or reused, passes that tag and the item at this position to bindHolder.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(layoutId, null);
			convertView.setTag(holderFactory.createHolder(convertView));
		}
		if (holderFactory != null) {
			Object holder = convertView.getTag();
			Object item = getItem(position);
			holderFactory.bindHolder(holder, item);
		}
		return convertView;
	}
	
	/**
	 * 持有的创建与连接工厂
	 */
	public interface HolderFactory {
		Object createHolder(View view);
		void bindHolder(Object holder, Object item);
	}
}
