/*
 * Holds a signed-in user's id, names, token and status, filled from JSON and printed back as JSON.
 */
package com.brarofen.sdk.plugin.paydef;

import org.json.JSONException;
import org.json.JSONObject;

public class User {
  private String mStatus;
  private Long uid;
  private String username;
  private String nick;
  private String token;

  public void fromJSON(JSONObject jobj) {
    // The opt getters never throw: a missing uid becomes 0 and missing strings become empty, so a
    // sparse object still yields a User.
    uid = jobj.optLong("uid");
    nick = jobj.optString("nick");
    username = jobj.optString("username");
    token = jobj.optString("token");
    mStatus = jobj.optString("status");
  }

  public String getNick() {
    return nick;
  }

  public String getToken() {
    return token;
  }

  public Long getUid() {
    return uid;
  }

  public String getUsername() {
    return username;
  }

  public void setNick(String nick) {
    this.nick = nick;
  }

  public void setStatus(String mStatus) {
    this.mStatus = mStatus;
  }

  public void setToken(String token) {
    this.token = token;
  }

  public void setUid(long l) {
    uid = Long.valueOf(l);
  }

  public void setUsername(String username) {
    this.username = username;
  }

  @Override
  public String toString() {
    // JSONObject.put with a null value removes the key, so fields that were never set are left out
    // of the output rather than written as null.
    JSONObject jobj = new JSONObject();
    try {
      jobj.put("uid", uid);
      jobj.put("nick", nick);
      jobj.put("username", username);
      jobj.put("token", token);
      jobj.put("status", mStatus);
    } catch (JSONException e) {
      return e.toString();
    }
    return jobj.toString();
  }
}
