package com.nd.commplatform.account;

import android.app.Activity;

import com.nd.commplatform.entry.LoginType;
import com.nd.commplatform.widget.AutoLoginWidget;
import com.nd.commplatform.widget.BasePage;
import com.nd.commplatform.widget.SwitchWidget;

public class ViewFactory {
	public static BasePage createPage(Activity activity, int pageId){
		BasePage view = null;
		
		switch (pageId) {
		case 1:
			view = new ModulePage1(activity);
			break;
		case 2:
			view = new ModulePage2(activity);
			break;
		case 3:
			view = new ModulePage3(activity);
			break;
		case 4:
			view = new ModulePage4(activity);
			break;
		case 5:
			view = new ModulePage5(activity);
			break;
		case 101:
			view = new ModulePage101(activity);
			break;
		case 102:
			view = new ModulePage102(activity);
			break;
		case 103:
			view = new ModulePage103(activity);
			break;
		case 104:
			view = new ModulePage104(activity);
			break;
		case 105:
			view = new ModulePage105(activity);
			break;
		case 106:
			view = new ModulePage106(activity);
			break;
		case 107:
			view = new ModulePage107(activity);
			break;
		case 108:
			view = new ModulePage108(activity);
			break;
		case 109:
			view = new ModulePage109(activity);
			break;
		case 110:
			view = new ModulePage110(activity);
			break;
		case 111:
			view = new ModulePage111(activity);
			break;
		case 112:
			view = new ModulePage112(activity);
			break;
		case 113:
			view = new ModulePage113(activity);
			break;
		case 114:
			view = new ModulePage114(activity);
			break;
		case 115:
			view = new ModulePage115(activity);
			break;
		case 116:
			view = new ModulePage116(activity);
			break;
		case 117:
			view = new ModulePage117(activity);
			break;
		case 118:
			view = new ModulePage118(activity);
			break;
		case 120:
			view = new ModulePage120(activity);
			break;
		case 121:
			view = new ModulePage121(activity);
			break;
		case 122:
			view = new ModulePage122(activity);
			break;
		case 123:
			view = new ModulePage123(activity);
			break;
		case 124:
			view = new ModulePage124(activity);
			break;
		case 125:
			view = new ModulePage125(activity);
			break;
		case 126:
			view = new ModulePage126(activity);
			break;
		case 201:
			view = new ModulePage201(activity);
			break;
		case 202:
			view = new ModulePage202(activity);
			break;
		case 203:
			view = new ModulePage203(activity);
			break;
		case 204:
			view = new ModulePage204(activity);
			break;
		case 302:
			view = new ModulePage302(activity);
			break;
		case 601:
			view = new ModulePage601(activity);
			break;
		case 602:
			view = new ModulePage602(activity);
			break;
		case 604:
			view = new ModulePage604(activity);
			break;
		case 605:
			view = new ModulePage605(activity);
			break;
		case 1003:
			view = new ModulePage1003(activity);
			break;
		case 1004:
			view = new ModulePage1004(activity);
			break;
		case 1005:
			view = new ModulePage1005(activity);
			break;
		case 1006:
			view = new ModulePage1006(activity);
			break;
		case 1007:
			view = new ModulePage1007(activity);
			break;
		case 1008:
			view = new ModulePage1008(activity);
			break;
		case 1009:
			view = new ModulePage1009(activity);
			break;
		case 1010:
			view = new ModulePage1010(activity);
			break;
		case 1011:
			view = new ModulePage1011(activity);
			break;
		case 1012:
			view = new ModulePage1012(activity);
			break;
		case 1014:
		    view = new AccountRegisterView(activity);
		    break;
		case 1015:
			view = new ModulePage1015(activity);
			break;
		case 1102:
			view = new ModulePage1102(activity);
			break;
		case 1106:
			view = new ModulePage1106(activity);
			break;
		case 1107:
			view = new ModulePage1107(activity);
			break;
		case 1108:
			view = new ModulePage1108(activity);
			break;
		case 1109:
			view = new ModulePage1109(activity);
			break;
		case 1110:
			view = new ModulePage1110(activity);
			break;
		case 1111:
			view = new ModulePage1111(activity);
			break;
		case 1112:
			view = new ModulePage1112(activity);
			break;
		case 1113:
			view = new ModulePage1113(activity);
			break;
		case 1114:
			view = new ModulePage1114(activity);
			break;
		case 1115:
			view = new ModulePage1115(activity);
			break;
		case 1116:
			view = new ModulePage1116(activity);
			break;
		case 1117:
			view = new ModulePage1117(activity);
			break;
		case 1118:
			view = new ModulePage1118(activity);
			break;
		case 1119:
			view = new ModulePage1119(activity);
			break;
		case 1120:
			view = new ModulePage1120(activity);
			break;
		case 1121:
			view = new ModulePage1121(activity);
			break;
		case 1122:
			view = new ModulePage1122(activity);
			break;
		case 1202:
			view = new ModulePage1202(activity);
			break;
		case 1203:
			view = new ModulePage1203(activity);
			break;
		case 1206:
			view = new ModulePage1206(activity);
			break;
		case 1207:
			view = new ModulePage1207(activity);
			break;
		case 1302:
			view = new ModulePage1302(activity);
			break;
		case 1303:
			view = new ModulePage1303(activity);
			break;
		case 3001:
			view = new ModulePage3001(activity);
			break;
		case 3002:
			view = new ModulePage3002(activity);
			break;
		case 3003:
			view = new ModulePage3003(activity);
			break;
		case 3005:
			view = new ModulePage3005(activity);
			break;
		case 3006:
			view = new ModulePage3006(activity);
			break;
		case 3008:
			view = new ModulePage3008(activity);
			break;
		case 3009:
			view = new ModulePage3009(activity);
			break;
		case 3010:
			view = new ModulePage3010(activity);
			break;
		case 4000:
			view = new ModulePage4000(activity);
			break;
		case 4001:
			view = new ModulePage4001(activity);
			break;
		case 4002:
			view = new ModulePage4002(activity);
			break;
		case 4003:
			view = new ModulePage4003(activity);
			break;
		case 4005:
			view = new ModulePage4005(activity);
			break;
		case 4006:
			view = new ModulePage4006(activity);
			break;
		case 4007:
			view = new ModulePage4007(activity);
			break;
		case 4008:
			view = new ModulePage4008(activity);
			break;
		}
		if(view!=null)
			view.setActive(MessageBus.isPortrait());
		return view;
	}
	
	public static BasePage createSimplePage(Activity activity, int pageId){
		BasePage view = null;
		
		switch (pageId) {
		case 1:
		case 2:
		case 3:
		case 5:
			if (PaymentManager.getInstance().getAccountInfo() == LoginType.GuestLogin) {
				view = new AccountRegisterView(activity, true);
			} else {
				view = new AutoLoginWidget(activity);
			}
			break;
		case 4:
		    view = new ModulePage4(activity);
		    break;
		case 601:
			view = new ModulePage601(activity);
			break;
		case 1003:
			view = new ModulePage1003(activity);
			break;
		case 1004:
			view = new ModulePage1004(activity);
			break;
		case 1005:
			view = new ModulePage1005(activity);
			break;
		case 1006:
			view = new ModulePage1006(activity);
			break;
		case 1007:
			view = new ModulePage1007(activity);
			break;
		case 1010:
			view = new ModulePage1010(activity);
			break;
		case 1012:
			view = new ModulePage1012(activity);
			break;
		case 1015:
			view = new ModulePage1015(activity);
			break;
		}
		if(view!=null)
			view.setActive(MessageBus.isPortrait());
		return view;
	}
	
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
	
	public static BasePage createSwitchablePage(final Activity activity, final int pageId){
		SwitchWidget view = new SwitchWidget(activity);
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
