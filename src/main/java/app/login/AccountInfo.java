package app.login;

import android.text.TextUtils;

/**
 * One stored login record.
 */
public class AccountInfo {
    public String name;
    public long signMillis;
    public AccountDetail detail;
    public boolean enabled;
    public String lname;
    public String bs;
    public long bsTime;
    public String token;
    public boolean isGuest;

    public void setBs(String bs, long time) {
        this.bs = bs;
        this.bsTime = time;
    }

    public long getBsTime() {
        return bsTime;
    }

    /** A record can log in when it has a uid and a login type. */
    public boolean isValid() {
        return detail != null && !TextUtils.isEmpty(detail.uid) && !TextUtils.isEmpty(detail.loginType);
    }

    public boolean matches(AccountInfo other) {
        return other != null && detail != null && detail.matches(other.detail);
    }
}
