/*
 * Records a game role by sending its zone, name and user login JSON, along with the app key id, as
 * a "create_role" request that asks for no result.
 */
package com.brarofen.wandoujiapaymentplugin.api;

import com.brarofen.wandoujiapaymentplugin.WandoujiaPayment;

public class WandouRole extends WandoujiaPaymentApiBase {

	public WandouRole() {
	}

	public void setGameZone(String zone) {
		put("gameZone", zone);
	}

	public void setRoleName(String name) {
		put("roleName", name);
	}

	public void setUser(String userLoginJsonStr) {
		put("user", userLoginJsonStr);
	}
	
	/**
	 * 提交角色信息，只作记录，不需要返回值。
	 */
	public void saveInBackground(){
		setAction("create_role");
		put("appId",WandoujiaPayment.getInstance().getAppKeyId());
		submit(null);
	}

}
