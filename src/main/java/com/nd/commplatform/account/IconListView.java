/*
 * Page that lists third-party platform entries handed to it through MessageBus page 4001. When
 * data loads with a connection, onDataLoaded takes the "list" attribute and inflates one row per
 * PlatformInfo with its name, icon and divider, then removes page 4001. Each row's icon is fetched
 * asynchronously through AccountService.query3rdPlatform and set when the callback returns code 0
 * with a bitmap. Tapping a row opens page 1008 for type 1 platforms or 1012 otherwise, passing the
 * PlatformInfo in a DataBundle 4002.
 */
package com.nd.commplatform.account;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nd.commplatform.ResultCallback;
import com.nd.commplatform.entry.NdIcon;
import com.nd.commplatform.entry.PlatformInfo;
import com.nd.commplatform.widget.BasePage;

import java.util.List;

public class IconListView extends BasePage
{
    private List items;
    
    /**
     * One instance serves all rows; it reads the PlatformInfo that populateIcons stored as the
     * clicked view's tag.
     */
    class ItemClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            DataBundle db = new DataBundle(4002);
            db.setAttribute("platform", v.getTag());
			PlatformInfo info = (PlatformInfo) v.getTag();
			// Type 1 goes to page 1008 and every other type to 1012; both receive the same bundle.
			if (info.getType() == 1) {				
				MessageBus.replacePage(1008, db);
			} else {
				MessageBus.replacePage(1012, db);
			}
        }

    }
    
    /**
     * Holds the target ImageView so each asynchronous result lands on the row that asked for it.
     */
    class IconCallback extends ResultCallback
    {
        private ImageView imageView;
        private PlatformInfo item;

        public IconCallback(ImageView iv, PlatformInfo info)
        {
            imageView = iv;
            this.item = info;
        }

        public void onIconLoaded(int code, NdIcon res)
        {
            // A nonzero code, a null result or a missing bitmap leaves the current image
            // unchanged.
            if (code == 0 && res != null && res.getBitmap() != null) {
                imageView.setImageBitmap(res.getBitmap());
            }
        }
        
        @Override
        public void callback(int code, Object response)
        {
            onIconLoaded(code, (NdIcon)response);
        }
        
    }
    
	public IconListView(Context context)
	{
		super(context);
	}

    /**
     * The callback is registered through addGlobalRequest before the query is issued, keyed by the
     * platform id and checksum.
     */
    private void loadIcon(ImageView iv, PlatformInfo item)
    {
        IconCallback callback = new IconCallback(iv, item);
        addGlobalRequest(callback);
        AccountService.getInstance().query3rdPlatform(item.getId(), item.getChecksum(), getContext(), callback);
    }

    /**
     * A null list adds nothing; rows are appended to the platform container in list order.
     */
    private void populateIcons(List thirdPartyList)
    {
        if (thirdPartyList == null) {
            return;
        }
        ItemClickListener clickListener = new ItemClickListener();

        ViewGroup parent = (ViewGroup) findViewById(Res.IdRes.platformContainer);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        int count = thirdPartyList.size();
        for (int i = 0; i < count; i++) {
            PlatformInfo item = (PlatformInfo)thirdPartyList.get(i);
            View view = inflater.inflate(Res.LayoutRes.platformItem, null);
            View entryView = view.findViewById(Res.IdRes.platformEntry);
            View divider = view.findViewById(Res.IdRes.platformDivider);

            ImageView iconView = (ImageView) view.findViewById(Res.IdRes.platformIcon);
            TextView textView = (TextView) view.findViewById(Res.IdRes.platformName);

            textView.setText(getContext().getString(Res.StringRes.platformItemLabel, item.getName()));
            loadIcon(iconView, item);
            // The divider is hidden on the first row only, so dividers appear between rows.
            divider.setVisibility(i == 0 ? View.GONE : View.VISIBLE);
            // The tag goes on the entry view, not the row, because that is the view the click
            // listener receives.
            entryView.setTag(item);
            entryView.setOnClickListener(clickListener);
            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full width, with height fitted to the
            // content.
            parent.addView(view, new LinearLayout.LayoutParams(-1, -2));
        }
    }

	@Override
	protected View createView(LayoutInflater inflater)
	{
		return inflater.inflate(Res.LayoutRes.platformListPage, null);
	}

	@Override
	protected void prepare()
	{
		cancelable = true;
		reloadable = true;
		label = this.getContext().getString(Res.StringRes.platformListTitle);
		dirty = false;
		subtitle =  null;
		clickListener =  null;
		animated = false;
		scrollable = true;
	}

	@Override
	protected void onViewCreated(View contentView)
	{

	}

	@Override
	protected void onDataLoaded(boolean connected, int wLevel)
	{
	    // Nothing happens when offline or when page 4001 holds no bundle; items then keeps its
	    // previous value.
	    if (connected) {
    		DataBundle db = MessageBus.getPage(4001);
    		if (db != null) {
    		    items = (List) db.getAttribute("list");
    			populateIcons(items);
    			MessageBus.removePage(4001);
    		}
	    }  
	}
}
