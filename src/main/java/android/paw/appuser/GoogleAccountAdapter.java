/*
 * Lists Google Account objects in a list view and shows each one's name. Every constructor passes
 * straight to ArrayAdapter. getView reuses a recycled row or inflates R.layout.a, then writes the
 * account name into a TextView.
 */
package android.paw.appuser;

import android.accounts.Account;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.nd.commplatform.activity.R;

import java.util.List;

/**
 * @brief Google用户数据适配器
 *
 */
public class GoogleAccountAdapter extends ArrayAdapter {
	/**
	 * The List and array overloads differ only in how the items are passed to ArrayAdapter.
	 */
	public GoogleAccountAdapter(Context context, int resource,
			int textViewResourceId, List<Account> objects) {
		super(context, resource, textViewResourceId, objects);
	}

	public GoogleAccountAdapter(Context context, int resource,
			int textViewResourceId, Object[] objects) {
		super(context, resource, textViewResourceId, objects);
	}

	public GoogleAccountAdapter(Context context, int textViewResourceId,
			List<Account> objects) {
		super(context, textViewResourceId, objects);
	}

	public GoogleAccountAdapter(Context context, int textViewResourceId,
			Object[] objects) {
		super(context, textViewResourceId, objects);
	}

	public GoogleAccountAdapter(Context context, int textViewResourceId,
			int textViewResourceId2) {
		super(context, textViewResourceId, textViewResourceId2);
	}

	public GoogleAccountAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as it is, and a new one is inflated only when the list passes
		// null.
		View view = convertView;
		if (view == null) {
			LayoutInflater vi = (LayoutInflater) getContext()
			.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = vi.inflate(R.layout.a, parent, false);
		}
		// Every item is cast to Account, so adding any other type throws ClassCastException here.
		Account account = (Account) getItem(position);
		if (account != null) {
			TextView text = (TextView) view
			.findViewById(R.color.C);
			text.setText(account.name);
		} 
		return view;
	}
}
