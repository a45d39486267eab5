/*
 * Holds one friend's uin, remark, user detail and an int state that starts at 0; the remark is
 * never handed out as null, since both setRemark and getRemark turn null into "".
 */
package com.nd.commplatform.account;

public class FriendEntry {
    private String uin;
    private String remark;
    private CopyableUserInfo detail;
    private int state = 0;

    public String getUin() {
        return uin;
    }

    public void setState(int flag) {
        this.state = flag;
    }

    public void setDetail(CopyableUserInfo copyableUserInfo) {
        this.detail = copyableUserInfo;
    }

    public void setUin(String uin) {
        this.uin = uin;
    }

    public String getRemark() {
        return (remark == null) ? "" : remark;
    }

    public void setRemark(String remark) {
        this.remark = (remark == null) ? "" : remark;
    }

    public CopyableUserInfo getDetail() {
        return detail;
    }

    public int getState() {
        return state;
    }

}
