package app.login;

import android.text.TextUtils;

/**
 * Identifies a stored account: its uid and record type; sign, login type and account id travel
 * with it.
 */
public class AccountDetail {
    public int type;
    public String sign;
    public String uid;
    public String loginType;
    public String accountId;

    /** Two details name the same account when their type and uid are equal. */
    public boolean matches(AccountDetail other) {
        return other != null && type == other.type && TextUtils.equals(uid, other.uid);
    }
}
