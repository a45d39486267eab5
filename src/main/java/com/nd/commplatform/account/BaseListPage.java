/*
 * Hosts a single ListView that fills the layout and drives it through a RechargeRecordController
 * and a PagedResultList owned by each instance. Subclasses pass a ListAdapterDelegate to bindData,
 * which initializes the controller with the list view and loader and must run before start so
 * refresh works on an initialized controller; destroy only notifies the controller of a data
 * change.
 */
package com.nd.commplatform.account;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.nd.commplatform.core.ui.Res.LayoutIds;
import com.nd.commplatform.widget.BasePage;

/**
 * @Description Base list page
 */
public class BaseListPage extends RelativeLayout {
	
	/**
	 * Set by the hosting page; subclasses register their requests with it and skip that step when
	 * it is null.
	 */
	protected BasePage parentPage;
	// Controller
	protected RechargeRecordController listController = new RechargeRecordController();
	protected PagedResultList pageLoader = new PagedResultList();
	
	// UI members
	private ListView listView;
	
	
	public BaseListPage(Context context) {
		super(context);
		
		initListView();
	}
	
	private void initListView() {
		listView = (ListView) ((LayoutInflater) super.getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(LayoutIds.list_view, null);
		
		addView(listView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
	}

	public final void destroy() {
		if (listController != null) {
			listController.notifyDataChanged();
		}
	}
	
	
	public final void bindData(ListAdapterDelegate delegate) {
		// The same pageLoader is handed to the controller, so the page size subclasses read
		// matches the one the controller uses.
		listController.init(getContext(), listView, delegate, pageLoader);
		listController.resetView();
	}
	
	public void setParentPage(BasePage parent) {
		this.parentPage = parent;
	}
	
	public final void start() {
		if (listController != null) {
			listController.refresh();
		}
	}

}
