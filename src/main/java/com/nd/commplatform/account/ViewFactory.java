/*
 * Maps integer page ids to newly built page objects for one activity. createPage covers the full
 * set of pages and createSimplePage a small login-related subset. createSwitchablePage wraps both
 * in a SwitchWidget. Its primary source always builds the full page, and its secondary source
 * builds the simple one only for ids that isBuiltInPage accepts. Each page the first two factories
 * build gets setActive with the current portrait flag, and both return null for ids they do not
 * list.
 */
package com.nd.commplatform.account;

import android.app.Activity;

import com.nd.commplatform.entry.LoginType;
import com.nd.commplatform.widget.AutoLoginWidget;
import com.nd.commplatform.widget.BasePage;
import com.nd.commplatform.widget.SwitchWidget;

public class ViewFactory {
	/**
	 * Builds a new page on every call and caches nothing, so two calls with the same id give two
	 * distinct objects. An id without a case returns null and skips setActive.
	 */
	public static BasePage createPage(Activity activity, int pageId){
		BasePage view = null;
		
		switch (pageId) {
		// Ids come in bands: single digits, the 100s, 200s, 300s, 600s, 1000s, 1100s, 1200s,
		// 1300s, 3000s and 4000s. Gaps such as 115, 1010 or 3004 have no case and end as null.
		case 1:
			view = new AccountPage(activity);
			break;
		case 2:
			view = new FriendSearchPage(activity);
			break;
		case 3:
			view = new ModePage(activity);
			break;
		case 4:
			view = new GamePage(activity);
			break;
		case 5:
			view = new MainMenuView(activity);
			break;
		case 101:
			view = new ProfilePage(activity);
			break;
		case 102:
			view = new NickEditView(activity);
			break;
		case 103:
			// UserInfoPage is also built for 3009, so both ids give the same page class while
			// remaining separate ids in a stack.
			view = new UserInfoPage(activity);
			break;
		case 104:
			view = new InvitePage(activity);
			break;
		case 105:
			view = new StrangerListPage3(activity);
			break;
		case 106:
			view = new AchieveListPage(activity);
			break;
		case 107:
			view = new AchieveDetailView(activity);
			break;
		case 108:
			view = new RankListView(activity);
			break;
		case 109:
			view = new LeaderboardListView(activity);
			break;
		case 110:
			view = new SendMessagePage(activity);
			break;
		case 111:
			view = new AppSearchListPage(activity);
			break;
		case 112:
			view = new FriendSearchListPage(activity);
			break;
		case 113:
			view = new MessageListPage(activity);
			break;
		case 114:
			view = new FriendSectionPage(activity);
			break;
		case 116:
			view = new ThirdPartyBindPage(activity);
			break;
		case 117:
			view = new InviteFriendsPage(activity);
			break;
		case 120:
			view = new FangleListPage(activity);
			break;
		case 121:
			view = new FangleCheckListPage(activity);
			break;
		case 122:
			view = new DefaultDisplayHandler(activity);
			break;
		case 123:
			view = new SingleDisplayHandler(activity);
			break;
		case 124:
			view = new MultiDisplayHandler(activity);
			break;
		case 125:
			view = new SysMessagePage(activity);
			break;
		case 126:
			view = new AppMessagePage(activity);
			break;
		case 201:
			view = new FeedbackView(activity);
			break;
		case 202:
			view = new UserProfileView(activity);
			break;
		case 203:
			view = new UserInfoView(activity);
			break;
		case 204:
			view = new NicknameView(activity);
			break;
		case 302:
			view = new SignatureEditPage(activity);
			break;
		case 602:
			view = new ContactDialog(activity);
			break;
		case 604:
			view = new ProductPurchaseView(activity);
			break;
		case 1004:
			view = new AccountLoginView(activity);
			break;
		case 1005:
			view = new IconListView(activity);
			break;
		case 1006:
			view = new RegisterPanel(activity);
			break;
		case 1007:
			view = new RegistAgreementView(activity);
			break;
		case 1008:
			view = new LoginPage(activity);
			break;
		case 1009:
			view = new PlatformDialog(activity);
			break;
		case 1012:
			view = new WebLoginPage(activity);
			break;
		case 1014:
		    view = new AccountRegisterView(activity);
		    break;
		case 1102:
			view = new AccountMenuPage(activity);
			break;
		case 1106:
			view = new PayRecordDetailView(activity);
			break;
		case 1107:
			view = new PayRecordListView(activity);
			break;
		case 1108:
			view = new BindingPanel(activity);
			break;
		case 1109:
			view = new SecuritySettingsPage(activity);
			break;
		case 1110:
			view = new GoodsListView(activity);
			break;
		case 1111:
			view = new RechargeRecordPage(activity);
			break;
		case 1112:
			view = new RechargeRecordPage2(activity);
			break;
		case 1113:
			view = new AccountHistoryPanel(activity);
			break;
		case 1114:
			// 1121 below builds this same PayWebView2 class, so either id opens an identical page
			// type.
			view = new PayWebView2(activity);
			break;
		case 1115:
			view = new PlatformListPage(activity);
			break;
		case 1116:
			view = new PlatformBindPage(activity);
			break;
		case 1117:
			view = new PasswordEditPage(activity);
			break;
		case 1118:
			view = new OAuthBindPage(activity);
			break;
		case 1119:
			view = new AboutPanel(activity);
			break;
		case 1120:
			view = new AppUpdateView(activity);
			break;
		case 1121:
			view = new PayWebView2(activity);
			break;
		case 1202:
			view = new BuyProductPage(activity);
			break;
		case 1203:
			view = new ErrorPage(activity);
			break;
		case 1206:
			view = new FriendListPage(activity);
			break;
		case 1207:
			view = new RemarkPage(activity);
			break;
		case 1302:
			view = new VirtualPayView(activity);
			break;
		case 1303:
			view = new PaySuccessView(activity);
			break;
		case 3001:
			view = new SearchCategoryPage(activity);
			break;
		case 3002:
			view = new StrangerListPage2(activity);
			break;
		case 3003:
			view = new StrangerSearchPage(activity);
			break;
		case 3005:
			view = new SearchConditionPage(activity);
			break;
		case 3006:
			view = new StrangerListPage(activity);
			break;
		case 3008:
			view = new InviteFriendPage(activity);
			break;
		case 3009:
			view = new UserInfoPage(activity);
			break;
		case 3010:
			view = new PlatformStore(activity);
			break;
		case 4000:
			view = new PhoneSetupPage(activity);
			break;
		case 4001:
			view = new PhoneVerifyPage(activity);
			break;
		case 4002:
			view = new PhoneBindPage2(activity);
			break;
		case 4003:
			view = new PasswordResetPage(activity);
			break;
		case 4005:
			view = new PhoneBindPage(activity);
			break;
		case 4006:
			view = new PasswordChangePage(activity);
			break;
		case 4007:
			view = new TipsPage(activity);
			break;
		case 4008:
			view = new PhoneSecurityPage(activity);
			break;
		}
		// The portrait flag stored here is what ViewNavigator.refreshEntry later compares with
		// isActive to decide whether a page must be rebuilt after rotation.
		if(view!=null)
			view.setActive(MessageBus.isPortrait());
		return view;
	}
	
	/**
	 * Builds the alternative pages used by the secondary source of createSwitchablePage. Ids 1, 2,
	 * 3 and 5 all lead to one entry screen picked by login state. The other ids build the same
	 * classes createPage builds for them.
	 */
	public static BasePage createSimplePage(Activity activity, int pageId){
		BasePage view = null;
		
		switch (pageId) {
		case 1:
		case 2:
		case 3:
		case 5:
			// A guest login gets an AccountRegisterView built with the extra true argument; any
			// other value from getAccountInfo gets an AutoLoginWidget.
			if (PaymentManager.getInstance().getAccountInfo() == LoginType.GuestLogin) {
				view = new AccountRegisterView(activity, true);
			} else {
				view = new AutoLoginWidget(activity);
			}
			break;
		case 4:
			view = new GamePage(activity);
			break;
		case 1004:
			view = new AccountLoginView(activity);
			break;
		case 1005:
			view = new IconListView(activity);
			break;
		case 1006:
			view = new RegisterPanel(activity);
			break;
		case 1007:
			view = new RegistAgreementView(activity);
			break;
		case 1012:
			view = new WebLoginPage(activity);
			break;
		}
		if(view!=null)
			view.setActive(MessageBus.isPortrait());
		return view;
	}
	
	/**
	 * Decides whether the secondary widget source reports itself available; every id outside this
	 * list makes that source unavailable.
	 */
	private final static boolean isBuiltInPage(int pageId){
		switch (pageId) {
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 601:
		case 1001:
		case 1002:
		case 1003:
		case 1004:
		case 1005:
		case 1006:
		case 1007:
		case 1010:
		case 1012:
			return true;
		}
		
		return false;				
	}
	
	/**
	 * Returns a SwitchWidget straight away without building either page here, so the result is
	 * never null. Each source builds a new page on every getWidget call, so a page exists only
	 * once the widget asks for one.
	 */
	public static BasePage createSwitchablePage(final Activity activity, final int pageId){
		SwitchWidget view = new SwitchWidget(activity);
		// The primary source is always available and delegates to createPage, so for an unlisted
		// id its getWidget returns null.
		view.setStateListener(new SwitchWidget.WidgetSource() {
			@Override
			public boolean isAvailable() {
				return true;
			}
			
			@Override
			public BasePage getWidget() {
				return createPage(activity, pageId);
			}
		});
		// The secondary source delegates to createSimplePage and is available only for built-in
		// ids. For example, 1004 is available and yields an AccountLoginView, while 101 is not
		// available.
		view.setSecondarySource(new SwitchWidget.WidgetSource() {
			@Override
			public BasePage getWidget() {
				return createSimplePage(activity, pageId);
			}
			
			@Override
			public boolean isAvailable() {
				return ViewFactory.isBuiltInPage(pageId);
			}
		});
		return view;
	}
}
