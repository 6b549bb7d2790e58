/*
 * Reads the session token from the account engine's current access info on each call, so it gives
 * null until there is access info.
 */
package sdk.core.app.login.session;

import app.login.AccessInfo;
import app.login.AccountCore;

/** The current login session. */
public class UserSession {
    public static final UserSession current = new UserSession();

    public String getId() {
        AccessInfo info = AccountCore.Holder.engine.getAccessInfo();
        return info == null ? null : info.sessionToken;
    }
}
