/*
 * Lists four search categories and turns a tap on one into a navigation call. onViewCreated sets
 * each NdCategoryItem's title, registers the page as its click listener and tags it with an
 * Integer from 0 to 3, and onClick switches on that tag. Tag 0 posts a refresh event to
 * StrangerListPage2, tags 1 and 2 save search type 0 or 1 through StrangerSearchPage, and tag 3
 * opens the condition search page.
 */
package com.nd.commplatform.account;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.nd.commplatform.internal.account.Res.LayoutIds;
import com.nd.commplatform.internal.account.Res.StringIds;
import com.nd.commplatform.internal.account.Res.ViewIds;
import com.nd.commplatform.widget.BasePage;
import com.nd.commplatform.widget.NdCategoryItem;

public class SearchCategoryPage extends BasePage 
        implements View.OnClickListener {

    private NdCategoryItem conditionItem;
    private NdCategoryItem nearbyItem;
    private NdCategoryItem onlineItem;
    private NdCategoryItem newItem;

    public SearchCategoryPage(Context context) {
        super(context);
    }

    @Override
    public void onClick(View v) {
        // The tag set in onViewCreated picks the action; a tag outside 0 to 3 matches no case and
        // does nothing.
        Integer mode = (Integer)v.getTag();
        switch(mode) {
        case 0:
            openFriendList();
            break;
        case 1:
            openSortByDefault();
            break;
        case 2:
            openSortByRecent();
            break;
        case 3:
            openConditionPage();
            break;
        }
    }

    private void openFriendList() {
        StrangerListPage2.postRefreshEvent();
    }

    private void openSortByDefault() {
        StrangerSearchPage.saveSearchType(0);
    }

    private void openSortByRecent() {
        StrangerSearchPage.saveSearchType(1);
    }

    private void openConditionPage() {
        SearchConditionPage.openSearchPage();
    }

    @Override
    protected View createView(LayoutInflater inflater) {
        return inflater.inflate(LayoutIds.search_category_page, null);
    }

    @Override
    protected void prepare() {
        Context ctx = super.getContext();
        cancelable = true;
        reloadable = true;
        label = ctx.getString(StringIds.stranger_search);
        dirty = false;
        subtitle = null;
        clickListener = null;
        animated = true;
        scrollable  = true;
    }

    @Override
    protected void onViewCreated(View view) {
        // onClick depends on these tags: nearby 0, online 1, new 2, condition 3. Changing a tag
        // here without changing the switch sends the tap to another action.
        nearbyItem = (NdCategoryItem) view.findViewById(ViewIds.nearby_item);
        nearbyItem.title.setText(StringIds.category_nearby);
        nearbyItem.setOnClickListener(this);
        nearbyItem.setTag(Integer.valueOf(0));
        onlineItem = (NdCategoryItem) view.findViewById(ViewIds.online_item);
        onlineItem.title.setText(StringIds.category_online);
        onlineItem.setOnClickListener(this);
        onlineItem.setTag(Integer.valueOf(1));
        newItem = (NdCategoryItem) view.findViewById(ViewIds.new_item);
        newItem.title.setText(StringIds.category_new);
        newItem.setOnClickListener(this);
        newItem.setTag(Integer.valueOf(2));
        conditionItem = (NdCategoryItem) view.findViewById(ViewIds.condition_item);
        conditionItem.title.setText(StringIds.condition_search);
        conditionItem.setOnClickListener(this);
        conditionItem.setTag(Integer.valueOf(3));
    }

    /**
     * Nothing to load, since the categories come entirely from the layout and onViewCreated.
     */
    @Override
    protected void onDataLoaded(boolean first, int error) {
    }
}
