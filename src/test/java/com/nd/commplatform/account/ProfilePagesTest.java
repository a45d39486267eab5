package com.nd.commplatform.account;

import static org.junit.Assert.assertEquals;

import com.nd.commplatform.entry.NdUserInfo;
import com.nd.commplatform.widget.BasePage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The own profile's pages as ViewFactory opens them, signed in as lubu on the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ProfilePagesTest extends PageHarness {

	@Before
	public void signIn() throws Exception {
		SessionState2.userId = service.addAccount("1", "lubu", "secret1");
		assertEquals(0, login("lubu"));
		UserInfoManager.getInstance().reset();
	}

	/** The own profile as the server holds it now. */
	private NdUserInfo profile() throws Exception {
		UserInfoManager.getInstance().reset();
		Result result = new Result();
		UserInfoManager.getInstance().loadUser(result, context);
		assertEquals(0, await(result));
		return (NdUserInfo) result.arg;
	}

	@Test
	public void nicknameEditorSavesTheTextTheProfileShows() throws Exception {
		profile();
		BasePage page = open(102);
		type(page, ResourceIds.IdRes.nickname_input, "Lu Bu");
		submit(page);
		String saved = activity.getString(ResourceIds.StringRes.nickname_saved);
		waitFor(() -> saved.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("Lu Bu", profile().getVerifyToken());
	}
}
