/*
 * A plain holder of six private strings the game reads through getters, filled through setters.
 * isValid checks only the user id.
 */
package app.login;

import android.text.TextUtils;

/** What the game reads of the signed-in user. */
public class UserInfo {
    private String userId;
    private String sessionToken;
    private String nickname;
    private String phone;
    private String extra;
    private String identity;

    public boolean isValid() {
        // A null or empty id makes the user invalid, whatever the other fields hold.
        return !TextUtils.isEmpty(userId);
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getSessionToken() {
        return sessionToken;
    }

    public void setSessionToken(String sessionToken) {
        this.sessionToken = sessionToken;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getIdentity() {
        return identity;
    }

    public void setIdentity(String identity) {
        this.identity = identity;
    }
}
