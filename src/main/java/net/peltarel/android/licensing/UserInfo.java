/*
 * Gathers the signed-in user from each store client found on the device and reports them all in
 * one callback. requestUserInfo asks every client from ClientFactory using one shared listener.
 * Each reply decrements a counter and is kept only if both IDs are non-empty, and the reply that
 * brings the counter to zero delivers the collected array.
 */
package net.peltarel.android.licensing;

import android.content.Context;

import java.util.ArrayList;

public final class UserInfo {
    public static interface UserInfoCallback {
        void response(UserInfo[] userInfos);
    }
    public final String userId;
    public final String userUid;
    public final String clientPackageName;
    private UserInfo(String userId, String userUid, String clientPkgName) {
        this.userId = userId;
        this.userUid = userUid;
        this.clientPackageName = clientPkgName;
    }
    
    public static void requestUserInfo(Context context, final UserInfoCallback back) {
        final Client[] clients = ClientFactory.getClients(context);
        // With no clients the callback runs at once, synchronously, with an empty array, since no
        // reply would ever arrive.
        if(clients.length == 0){
            back.response(new UserInfo[0]);
            return;
        }
        final Client.UserInfoResultListener listener = new Client.UserInfoResultListener() {
            
            private int clientSize = clients.length;
            private ArrayList<UserInfo> userInfos = new ArrayList<UserInfo>();
            private synchronized boolean responseable() {
                // Decrements under the listener's lock so exactly one reply sees zero; with three
                // clients, only the third reply returns true. If a client never replies, the
                // callback never runs.
                return --clientSize == 0 ? true : false;
            }
            @Override
            public void response(Client client, String userId, String userUid) {
                // A reply with a null or empty id or uid still counts toward the total but adds no
                // entry.
                if(userId != null && userUid != null && userId.length() > 0 && userUid.length() > 0) {
                    UserInfo info = new UserInfo(userId, userUid, client.mPackageName);
                    userInfos.add(info);
                }
                if(responseable()) {
                    back.response(userInfos.toArray(new UserInfo[userInfos.size()]));
                }
            }
        };
        String packageName = context.getPackageName();
        for (Client client : clients) {
            client.getUserInfo(context, packageName, listener);
        }
    }
    
    @Override
    public String toString() {
        return "User Id: " + userId + ", User Uid: " + userUid + ", Client: " + clientPackageName;
    }
}
