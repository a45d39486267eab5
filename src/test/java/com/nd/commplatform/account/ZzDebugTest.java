package com.nd.commplatform.account;
import com.nd.commplatform.widget.BasePage;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowLog;
@RunWith(RobolectricTestRunner.class)
public class ZzDebugTest extends PageHarness {
	@Test
	public void dbg() throws Exception {
		ShadowLog.stream = System.out;
		service.addAccount("1", "alice", "secret1");
		BasePage page = open(1004);
		type(page, ResourceIds.ViewIds.account, "alice");
		type(page, ResourceIds.ViewIds.password, "secret1");
		Object ai = org.robolectric.util.ReflectionHelpers.getField(page, "accountInput");
		Object lb = org.robolectric.util.ReflectionHelpers.getField(page, "loginButton");
		System.out.println("same acc " + (ai == page.findViewById(ResourceIds.ViewIds.account)) + " same btn " + (lb == page.findViewById(ResourceIds.ViewIds.login)) + " text " + ((android.widget.TextView) ai).getText() + " pw " + ((android.widget.TextView) org.robolectric.util.ReflectionHelpers.getField(page, "passwordInput")).getText());
		System.out.println("btn enabled " + page.findViewById(ResourceIds.ViewIds.login).isEnabled() + " req4 " + page.getRequest(4));
		click(page, ResourceIds.ViewIds.login);
		System.out.println("after click btn " + page.findViewById(ResourceIds.ViewIds.login).isEnabled() + " req4 " + page.getRequest(4) + " toast " + ShadowToast.getTextOfLatestToast());
		for (int i = 0; i < 200; i++) { Thread.sleep(10); idle(); }
		System.out.println("end btn " + page.findViewById(ResourceIds.ViewIds.login).isEnabled() + " req4 " + page.getRequest(4) + " toast " + ShadowToast.getTextOfLatestToast() + " loggedin " + AccountService.getInstance().isLoggedIn() + " res " + ErrorLogger.hasResult(1));
	}
}
