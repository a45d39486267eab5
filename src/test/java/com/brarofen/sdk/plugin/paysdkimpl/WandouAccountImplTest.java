/*
 * Checks that WandouAccountImpl.createRole sends the logged-in user's role to the host service.
 * The order is fixed: init and bind first, then log in, then create the role. The host is stopped
 * in finally so the property and port are released.
 */
package com.brarofen.sdk.plugin.paysdkimpl;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.brarofen.payment.WandoujiaHost;
import com.brarofen.sdk.plugin.paydef.LoginCallBack;
import com.brarofen.sdk.plugin.paydef.User;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WandouAccountImplTest {

	@Test
	public void createRoleHandsTheSignedInUsersRoleToTheHost() throws Exception {
		WandoujiaHost host = WandoujiaHost.install();
		try {
			Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
			// Init starts the binding that awaitBound then waits for.
			PayConfig.init(activity, "100000000", "secret");
			host.awaitBound();
			WandouAccountImpl account = new WandouAccountImpl();
			// The callback is left empty; the logged-in user is read back through getUser instead.
			account.doLogin(activity, new LoginCallBack() {
				public void onError(int err, String msg) {}
				public void onSuccess(User user, int loginType) {}
			});
			account.createRole(activity, account.getUser(), "zone 1", "Liu Bei");
			JSONObject role = host.service.roles.get(0);
			assertEquals("zone 1", role.getString("gameZone"));
			assertEquals("Liu Bei", role.getString("roleName"));
			// The role's "user" field is JSON carrying the same token as the host's session.
			assertEquals(host.service.getSession("100000000").getString("token"),
					new JSONObject(role.getString("user")).getString("token"));
		} finally {
			host.stop();
		}
	}
}
