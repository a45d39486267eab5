/*
 * Routes a tap on a uin: a uin with buy info opens UserProfileView; otherwise a uin equal to
 * getChannelId opens the edit page and any other uin opens UserInfoPage. Nothing happens for a
 * null uin or a null channel id.
 */
package com.nd.commplatform.account;

public class FriendNavigator {

    public static void handleUinClick(String uin) {
        if(null == uin) {
            return;
        }
        AccountService acc = AccountService.getInstance();
        if(acc.hasBuyInfo(uin)) {
            UserProfileView.openProfile(uin);
        }
        else{
            String me = acc.getChannelId();
            if(null != me) {
                if(!me.equals(uin)){
                UserInfoPage.launch(uin);
                }else{
                    ProfilePage.openEditPage();
                }
            }
        }
    }
}
