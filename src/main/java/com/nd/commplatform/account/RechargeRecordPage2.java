/*
 * Shows the user's recharge records for one month as a paged ListView, with a month picker opened
 * from the page subtitle. The page implements ListAdapterDelegate, and RechargeRecordController,
 * set up in onDataLoaded with the list view, this page and a PagedResultList, calls back into it
 * to make blank, footer and row views, bind records, load pages and handle clicks. year and month
 * start at -1, and setYearMonth changes them and makes the controller refresh.
 */
package com.nd.commplatform.account;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.nd.commplatform.ResultCallback;
import com.nd.commplatform.core.account.ResourceIds.Colors;
import com.nd.commplatform.core.account.ResourceIds.LayoutRes;
import com.nd.commplatform.core.account.ResourceIds.StringRes;
import com.nd.commplatform.entry.NdPagination;
import com.nd.commplatform.entry.NdReChargingRecord;
import com.nd.commplatform.entry.PagedResult;
import com.nd.commplatform.widget.BasePage;
import com.nd.commplatform.widget.NdListBlankView;
import com.nd.commplatform.widget.NdListViewFooter;
import com.nd.commplatform.widget.NdRechargeListItem;

import java.text.DecimalFormat;
import java.util.Vector;

public class RechargeRecordPage2 extends BasePage implements ListAdapterDelegate{

	class MonthPickerListener implements View.OnClickListener {

		private MonthPickerListener() {}

		@Override
		public void onClick(View v) {

			// The picker offers the current month and the five before it, newest first, and
			// preselects the stored year and month if they are among them; otherwise, as when both
			// are still -1, the first item is preselected.
			final int year = getYear(), month = getMonth();
			final int currentYear = DateUtils.getCurrentYear(), currentMonth = DateUtils.getCurrentMonth();
			
			int initial = 0;
			final Vector<String> items = new Vector<String>();
			
			int y = currentYear, m = currentMonth;
			final int count = 6;
			
			// the current month and the months before it, newest first
			for (int i = 0; i < count; i++){
				items.add(getContext().getString(StringRes.year_month_format, y, m + 1));
				if (year == y && month == m)
					initial = i;
					
				// Months are 0-based and labelled as m + 1; stepping back from 0 wraps to 11 of
				// the previous year, so with current month 1 the items are months 1, 0, 11, 10, 9
				// and 8.
				m--;
				if (m < 0){
					m = 11;
					y--;
				}
			}
			
			final AlertDialog.Builder b = new AlertDialog.Builder(getContext());
			b.setSingleChoiceItems(items.toArray(new CharSequence[items.size()]), initial, new DialogInterface.OnClickListener() {
				@Override
		        public void onClick(DialogInterface dialog, int item) {
		        	// The chosen index is turned back into a year and month by subtracting it from
		        	// the current month and wrapping; with current month 1, item 3 gives 1 - 3 =
		        	// -2, then 10 in the previous year.
		        	int modifyMonth = currentMonth - item;
		        	int modifyYear = currentYear;
		        	
		        	while (modifyMonth < 0){
		        		modifyMonth += 12;
		        		modifyYear--;
		        	}
		        	
		        	setYearMonth(modifyYear, modifyMonth);
		            dialog.cancel();
		        }
			}).setNegativeButton(StringRes.month_picker_cancel, new DialogInterface.OnClickListener(){

				@Override
				public void onClick(DialogInterface dialog, int which) {
		        	dialog.cancel();
				}
				
			}).show().setCanceledOnTouchOutside(false);
		}
	}

	private ListView listView;
	
	public RechargeRecordPage2(Context context) {
		super(context);
	}

	private RechargeRecordController recordController = new RechargeRecordController();
	private PagedResultList paginator = new PagedResultList();
		
	protected DecimalFormat amountFormat = new DecimalFormat("0.00");
	protected int year = -1, month = -1;
	
	@Override
	public View createBlankView(LayoutInflater inflater) {
		return (NdListBlankView) inflater.inflate(LayoutRes.list_blank, null);
	}

	@Override
	public View createFooterView(LayoutInflater inflater) {
		return (NdListViewFooter) inflater.inflate(LayoutRes.list_footer, null);
	}

	@Override
	public View createProgressView(LayoutInflater inflater) {
		return new NdRechargeListItem(getContext());
	}

	@Override
	public void styleBlankView(View view) {
		((NdListBlankView)view).showEmpty(Colors.list_blank_text);
	}

	@Override
	public void showEmptyText(View view, int errorCode) {
		((NdListBlankView)view).showSecondary(StringRes.recharge_record_empty);
	}

	@Override
	public void updateFooter(View footer, int currentPage, int totalPage, boolean inProgress) {		
		((NdListViewFooter)footer).setLoading(inProgress);
	}
	
	@Override
	public ListHolder createHolder(View view) {
		return (new RechargeItemHolder((NdRechargeListItem)view, new RechargeItemBinder()));
	}
	
	@Override
	public void clearHolder(ListHolder listHolder) {		
		((RechargeItemHolder)listHolder).clear();
	}
	
	@Override
	public void loadPage(int pageIndex) {		
		ResultCallback recievedRecords = new ResultCallback() {

			public void onResult(int code, PagedResult e) {
				recordController.onIconLoaded(this, code, e);
			}

			@Override
			public void callback(int code, Object o) {
				onResult(code, (PagedResult) o);
			}
			
		};
		// The callback replaces request 1 and hands each result to recordController.
		replaceRequest(1, recievedRecords, true);
		
		NdPagination p = new NdPagination();
		// The controller's page index is 0-based while the service takes 1-based pages, so index 0
		// asks for page 1, using the paginator's page size.
		p.setPageIndex(pageIndex + 1);
		p.setPageSize(paginator.getPageSize());
		
		// The stored month is 0-based, so month 2 is sent as 3; the unset value -1 is passed
		// through as -1 together with year -1.
		AccountService.getInstance().queryRechargeByMonth(p, year, month < 0 ? month : month + 1, super.getContext(), recievedRecords);
	}

	public void bindRecord(ListHolder listHolder, NdReChargingRecord dto) {
		RechargeItemHolder holder = ((RechargeItemHolder)listHolder);

		// Rows alternate colours by holder position: even positions such as 0 and 2 get the even
		// colour, odd ones the odd colour.
		if (holder.getPosition() % 2 == 0) {
			holder.view.setBackgroundColor(super.getContext().getResources().getColor(
					Colors.list_row_even));
		} else {
			holder.view.setBackgroundColor(super.getContext().getResources().getColor(
					Colors.list_row_odd));
		}
		holder.bind(dto);
	}

	@Override
	public void bindItem(ListHolder listHolder, Object obj) {
		bindRecord(listHolder, (NdReChargingRecord)obj);
	}

	public void onRecordClick(NdReChargingRecord record, ListHolder listHolder) {
		// The tapped record travels in a 1002 bundle under "record" to page 1111.
		DataBundle param = new DataBundle(1002);
		
		param.setAttribute("record", record);
		MessageBus.replacePage(1111, param);
	}
	
	@Override
	public void onItemClick(Object obj, ListHolder listHolder) {
		onRecordClick((NdReChargingRecord)obj, listHolder);
	}
	
	@Override
	protected View createView(LayoutInflater inflater) {
		listView = (ListView)inflater.inflate(LayoutRes.recharge_record_list, null, false);
		return listView;
	}

	@Override
	protected void onDataLoaded(boolean hasData, int errorCode) {
		if (hasData) {
			// The controller is initialised and reset only when data is loaded.
			recordController.init(super.getContext(), listView, this, paginator);
			recordController.resetView();
		}
	}

	@Override
	protected void prepare() {
		cancelable = true;
		reloadable = true;
				
		label = getContext().getString(StringRes.recharge_record_title);
		dirty = true;
		subtitle = getContext().getString(StringRes.select_month);
		clickListener = new MonthPickerListener();
		animated = false;
		scrollable = false;
	}

	@Override
	protected void onViewCreated(View view) {}

	public int getYear() {
		return year;
	}
	
	public int getMonth() {
		return month;
	}

	public void setYearMonth(int year, int month) {
		// Only a real change stores the values and refreshes, so picking the month already shown
		// does not reload the list.
		if (year != this.year || month != this.month) {
			this.year = year;
			this.month = month;
			
			recordController.refresh();
		}
	}
}
