/*
 * Compares b's signMillis with a's, reversing the natural order: records signed at 100 and 200
 * sort as 200, then 100.
 */
package app.login;

import java.util.Comparator;

/** Newest signMillis first. */
public class SignTimeComparator implements Comparator<AccountInfo> {
    @Override
    public int compare(AccountInfo a, AccountInfo b) {
        return Long.compare(b.signMillis, a.signMillis);
    }
}
