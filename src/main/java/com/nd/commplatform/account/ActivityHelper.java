/*
 * Converts paged ItemDetail results into ActivityBase objects, then builds data adapters and picks
 * a display style for them. translateActivityGroup sends each detail through translateEntry, which
 * chooses a subclass by the detail's level and copies the shared fields. For level 1 and the odd
 * levels 10001–10009, it also collects user or option entries from the text's markup nodes.
 * createDataSource returns an anonymous ActivityDataSource whose accessors read its item field as
 * ActivityBase. Its item lists switch on the same type codes. dispatchRender uses those codes
 * again to choose a display handler.
 */
package com.nd.commplatform.account;

import android.content.Context;
import android.util.Log;

import com.nd.commplatform.entry.ItemDetail;
import com.nd.commplatform.entry.MarkupNode;
import com.nd.commplatform.entry.PagedResult;

import java.util.ArrayList;
import java.util.List;

/**
 * ActivityBase、ActivityDataSource的实例的生成、设置项、分发功能
 */
public class ActivityHelper {

	/**
	 * 创建ActivityDataSource
	 */
	public static ActivityDataSource createDataSource() {
		// Every accessor casts the inherited item field to ActivityBase, so that field must hold
		// an ActivityBase or subclass before any call.
		ActivityDataSource dataSource = new ActivityDataSource() {
			@Override
			public String getTitle() {
				return ((ActivityBase)this.item).getTitle();
			}
			@Override
			public CharSequence getSignature() {
				return ((ActivityBase)this.item).getSubtitle();
			}
			@Override
			public String getUserId() {
				// The owner is created by copyEntryFields; a missing owner yields null here
				// instead of an exception.
				ActivityItem item = ((ActivityBase)this.item).getOwner();
				return (item != null) ?  item.getUserId() : null;
			}
			@Override
			public String getNickname() {
				ActivityItem item = ((ActivityBase)this.item).getOwner();
				return (item != null) ?  item.getAlias() : null;
			}
			@Override
			public void setNickname(String alias) {
				// Does nothing when the activity has no owner.
				ActivityItem item = ((ActivityBase)this.item).getOwner();
				if (item != null) {
					item.setAlias(alias);
				}
			}
			@Override
			public String getDisplayName() {
				ActivityItem item = ((ActivityBase)this.item).getOwner();
				return (item != null) ?  item.getRemark() : null;
			}
			@Override
			public void addItem(ActivityDataItem item) {
				// Type 1 is cast to OneTypeActivity and the odd types 10001–10009 to
				// MultiTypeActivity, matching what translateEntry builds for those levels; other
				// types are ignored.
				int activityType = ((ActivityBase)this.item).getType();
				switch (activityType) {
				case 1:
				{
					OneTypeActivity oneTypeActivity = ((OneTypeActivity)this.item);
					List usersList = oneTypeActivity.getUsers();
					if (usersList == null) { break; }
					int len = usersList.size();
					String name = item.name;
					String iconUrl = item.iconUrl;
					// Finds the first user whose id equals item.name and writes iconUrl into its
					// alias, the same field getItems reads iconUrl from, so the two stay
					// consistent. item.name must not be null. Unmatched names add nothing.
					int i = 0;
					while (i < len) {
						ActivityItem userItem = (ActivityItem)usersList.get(i);
						if (name.equals(userItem.getUserId())) {
							userItem.setAlias(iconUrl);
							break;
						}
						i++;
					}
					break;
				}
				case 10001:
				case 10003:
				case 10005:
				case 10007:
				case 10009:
				{
					MultiTypeActivity multiTypeActivity = ((MultiTypeActivity)this.item);
					List usersList = multiTypeActivity.getFriends();
					if (usersList == null) { break; }
					int len = usersList.size();
					String name = item.name;
					String iconUrl = item.iconUrl;
					// Same search over the options, matching on name and updating the avatar URL.
					int i = 0;
					while (i < len) {
						ActivityOption optionItem = (ActivityOption)usersList.get(i);
						if (name.equals(optionItem.getName())) {
							optionItem.setAvatarUrl(iconUrl);
							break;
						}
						i++;
					}
					break;
				}
				default:
					break;
				}
			}			
			@Override
			public ActivityDataItem[] getItems() {
				int activityType = ((ActivityBase)this.item).getType();
				// Stays null for other types or a null list, so callers must handle a null array
				// as well as an empty one.
				ActivityDataItem[] resultItems = null;
				switch (activityType) {
				case 1:
				{
					List usersList = ((OneTypeActivity)this.item).getUsers();
					if (usersList != null) {
						int len = usersList.size();
						resultItems = new ActivityDataItem[len];
						int i = 0;
						while (i < len) {
							ActivityDataItem itemsItem  = new ActivityDataItem();
							ActivityItem item = (ActivityItem)usersList.get(i);
							// iconType 0 marks entries built from users; the option branch below
							// uses 1.
							itemsItem.iconType = 0;
							itemsItem.name = item.getUserId();
							itemsItem.iconUrl = item.getAlias();
							resultItems[i] = itemsItem;
							i++;
						}
					}
					break;
				}
				case 10001:
				case 10003:
				case 10005:
				case 10007:
				case 10009:
				{
					List usersList = ((MultiTypeActivity)this.item).getFriends();
					if (usersList != null) {
						int len = usersList.size();
						resultItems = new ActivityDataItem[len];
						int i = 0;
						while (i < len) {
							ActivityDataItem itemsItem  = new ActivityDataItem();
							ActivityOption optionItem = (ActivityOption)usersList.get(i);
							itemsItem.iconType = 1;
							itemsItem.name = optionItem.getName();
							itemsItem.iconUrl = optionItem.getAvatarUrl();
							resultItems[i] = itemsItem;
							i++;
						}
					}
					break;
				}
				default:
					break;
				}
				return resultItems;
			}
		};
		return dataSource;
	}
	
	/**
	 * 将ItemDetail转换成ActivityBase
	 * @param item
	 * @return ActivityBase
	 */	
	private static ActivityBase translateEntry(ItemDetail item) {
		// A null detail yields null, and translateActivityGroup then drops it.
		ActivityBase result = null;
		if (item == null) {
			return result;
		}
		// Level 1 gives OneTypeActivity, the odd levels 10001–10009 give MultiTypeActivity, and 2,
		// 3 and the listed even levels give a plain ActivityBase.
		switch(item.getLevel()) {
			case 1:
				result = buildSingleEntry(item);
				break;
			case 2:
			case 3:
			case 10002:
			case 10004:
			case 10006:
			case 10008:
			case 10010:
				result = buildBasicEntry(item);
				break;
			case 10001:
			case 10003:
			case 10005:
			case 10007:
			case 10009:
				result = buildMultiEntry(item);
				break;
			default:
				// Unknown levels are overwritten on the caller's item before copying, so the
				// activity's type becomes 0xFFFFFF and reaches the default branches of
				// dispatchRender and getItems.
				item.setLevel(0xFFFFFF);
				result = buildBasicEntry(item);
				break;
		}
		return result;
	}
	
	/**
	 * 将ItemDetail的分页结果转换成ActivityBase的分页结果
	 * @param itemDetailResult
	 * @param context
	 */	
	public static PagedResult translateActivityGroup(PagedResult itemDetailResult, Context context){
		// Null in, null out. Otherwise position and pagination are copied unchanged, and only the
		// item list is translated.
		if (itemDetailResult == null) {
			return null;
		}
		PagedResult activityResult = new PagedResult();
		// 分页分析
		activityResult.setPosition(itemDetailResult.getPosition());
		activityResult.setPagination(itemDetailResult.getPagination());
		// 分析本组外层的项
		@SuppressWarnings("rawtypes")
		List ItemDetailList = itemDetailResult.getItems();	
		// With a null item list, setItems is never called on the result.
		if (ItemDetailList != null) {
			@SuppressWarnings("rawtypes")
			List activityList = new ArrayList();
			int len = ItemDetailList.size();
			for (int i = 0; i < len; i++) {
				ItemDetail detailItem = (ItemDetail)ItemDetailList.get(i);
				ActivityBase activityItem = translateEntry(detailItem);
				// Entries that translate to null are skipped, so the output list can be shorter
				// than the input.
				if (activityItem != null) {
					activityList.add(activityItem);
				} else {
					Log.d("NdActivityHelper", "Activity Translate null Error, msgId:"
						+ detailItem.getTitle());
				}
			}
			activityResult.setItems(activityList);		
		}
		return activityResult;
	}
	
	/**
	 * 将MarkupNode列表的文字内容连接成ActivityBase的subtitle
	 * @param MarkupNodeList
	 */	
	private static String joinDescriptions(@SuppressWarnings("rawtypes") List MarkupNodeList) {
		// Concatenates every node's text in order with no separator; for example, nodes "Tom" and
		// " joined" give "Tom joined". A null list gives null and an empty list gives "".
		if (MarkupNodeList == null) {return null;}
        StringBuilder buf = new StringBuilder();
        int len = MarkupNodeList.size();
        for (int i = 0; i < len; i ++ ) {
            buf.append(((MarkupNode)MarkupNodeList.get(i)).getText());
        }
        return buf.toString();
    }
	
	/**
	 * 将Entry里面的域直接拷贝到ActivityBase
	 * @param item
	 * @param activity
	 */
	private static void copyEntryFields(ItemDetail item, ActivityBase activity) {
		// type
		activity.setType(item.getLevel());
		// owner
		ActivityItem owner = new ActivityItem();
		// The owner's id, remark and alias come from these three ItemDetail fields; getUserId,
		// getDisplayName and getNickname in createDataSource read them back.
		owner.setUserId(item.getIconUrl());
		owner.setRemark(item.getDescription());
		owner.setAlias(item.getPackageName());
		activity.setOwner(owner);
		// title
		activity.setTitle(item.getCategory());
		// subtitle 里面只包括文字节点的的文字信息
		@SuppressWarnings({ "rawtypes" })
		List MarkupNodeList = item.getText().getNodes();
		// item.getText() is dereferenced without a check, so every translated detail must carry
		// text.
		String subtitle = joinDescriptions(MarkupNodeList);
		activity.setSubtitle(subtitle);
	}
	
	/**
	 * 创建一个无编辑状态的ActivityBase
	 * @param item
	 */
	private static ActivityBase buildBasicEntry(ItemDetail item) {
		ActivityBase activity = new ActivityBase();
		copyEntryFields(item, activity);
		return activity;
	}
	
	/**
	 * 创建一个单好友状态的ActivityBase
	 * @param item
	 */
	@SuppressWarnings("rawtypes")
	private static OneTypeActivity buildSingleEntry(ItemDetail item) {
		OneTypeActivity activity = new OneTypeActivity();
		copyEntryFields(item, activity);
		// friend
		List MarkupNodeList = item.getText().getNodes();
		// Unlike joinDescriptions, this throws on a null node list, so level-1 details need nodes.
		int markupNodeCount = MarkupNodeList.size();
		List users = new ArrayList();
		for (int i = 0; i < markupNodeCount; i++) {
			MarkupNode node = (MarkupNode)MarkupNodeList.get(i);
			int nodeType = node.getType();
			// Only type-1 nodes with at least one child become users, with the first child as the
			// id and the node text as the remark. For example, a type-1 node "Tom" with children
			// ["42"] gives a user with id "42" and remark "Tom".
			if (nodeType == 1) {
				ActivityItem curFriendItem = new ActivityItem();
				List chilldrenList = node.getChildren();
				if (chilldrenList != null && chilldrenList.size() >= 1 ) {
					curFriendItem.setUserId((String)chilldrenList.get(0));
					curFriendItem.setRemark(node.getText());
					users.add(curFriendItem);
				}
			}
		}
		// The list is always set, possibly empty, which the size check in dispatchRender relies
		// on.
		activity.setUsers(users);
		return activity;
	}
	
	/**
	 * 创建一个多好友状态的ActivityBase
	 * @param item
	 */
	private static MultiTypeActivity buildMultiEntry(ItemDetail item) {
		MultiTypeActivity activity = new MultiTypeActivity();
		copyEntryFields(item, activity);
		// friend
		@SuppressWarnings({ "rawtypes" })
		List MarkupNodeList = item.getText().getNodes();
		int markupNodeCount = MarkupNodeList.size();
		List app = new ArrayList();
		for (int i = 0; i < markupNodeCount; i++) {
			MarkupNode node = (MarkupNode)MarkupNodeList.get(i);
			int nodeType = node.getType();
			// Same scan for type-2 nodes: the first child becomes the option's name and the node
			// text its description.
			if (nodeType == 2) {
				ActivityOption curOption = new ActivityOption();
				List chilldrenList = node.getChildren();
				if (chilldrenList != null && chilldrenList.size() >= 1 ) {
					curOption.setName((String)chilldrenList.get(0));
					curOption.setDescription(node.getText());
					app.add(curOption);
				}
			}
		}
		activity.setFriends(app);
		return activity;
	}
	
	/**
	 * 根据activity的类型来决定显示的风格
	 * @param activity
	 */
	public static void dispatchRender(ActivityBase activity) {
		// Expects an activity built by translateEntry. Type 1 must be a OneTypeActivity with a
		// non-null users list.
		int activityType = activity.getType();
		switch (activityType) {
		case 2:
		case 3:
		case 10002:
		case 10004:
		case 10006:
		case 10008:
		case 10010:
			DefaultDisplayHandler.registerAddresser(activity);
			break;
		case 1:
			// The user count picks the style. Exactly one user launches the single handler, more
			// than one the multi handler, and zero uses the default. For example, 3 users launch
			// MultiDisplayHandler.
			int len1 = ((OneTypeActivity)activity).getUsers().size();
			if (len1 == 1) {
				SingleDisplayHandler.launch(activity);
			} else 
				if (len1 > 1) {
				MultiDisplayHandler.launch(activity);
			} else {
				DefaultDisplayHandler.registerAddresser(activity);
			}
			break;
		case 10001:
		case 10003:
		case 10005:
		case 10007:
		case 10009:
			// Multi-entry types always use the single handler, whatever their option count.
			SingleDisplayHandler.launch(activity);
			break;
			
		default:
			DefaultDisplayHandler.registerAddresser(activity);
			break;
		}
	}
}
