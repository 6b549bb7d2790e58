/*
 * An immutable user id and token built through Builder. The token is fixed when the builder is
 * made, userId may be set before build, and build copies both.
 */
package app.login.social;

/** What a provider's sign-in gives: its user id and token. */
public class LoginToken {
    public final String userId;
    public final String token;

    private LoginToken(Builder builder) {
        this.userId = builder.userId;
        this.token = builder.token;
    }

    public static class Builder {
        public final String token;
        public String userId;

        public Builder(String token) {
            this.token = token;
        }

        public LoginToken build() {
            return new LoginToken(this);
        }
    }
}
