package app.login;

/** Newest signMillis first, as SignTimeComparator. */
public class LoginTimeComparator extends SignTimeComparator {
}
