/*
 * AccountCore.parse fills it from a login reply. Its profile starts non-null so parse can set
 * profile fields directly, and detail identifies the stored record.
 */
package app.login;

/**
 * The signed-in session, as a login reply gives it.
 */
public class AccessInfo {
    public String accessToken;
    public String userId;
    public String appId;
    public String sessionToken;
    public String nickname;
    public String phone;
    public String mobile;
    public String alias;
    public String extra;
    public String extraDetail;
    public String identity;
    public Profile profile = new Profile();
    public boolean disabled;
    public AccountDetail detail;
    public String name;
    public boolean enabled;
    public String lname;
    public String bs;

    public static class Profile {
        public String userId;
        public int loginType;
    }
}
