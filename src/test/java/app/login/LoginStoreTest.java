/*
 * Checks the sign-in records kept in the file "bdp_bd". Saving either replaces the record for the
 * same account or adds a new one, and at most five are kept. Selection returns the newest record
 * by sign time, but returns nothing when that record has an empty login type or when the "al"
 * preference is false. An update sets the time and clears the sign of the matching record. Every
 * store uses the application context, so records written in a test are visible to a new LoginStore
 * instance in the same test.
 */
package app.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginStoreTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final LoginStore store = new LoginStore();

    /**
     * Builds info whose detail has type 4 and the given uid and login type. The name is derived
     * from the uid, so "u1" gives "name-u1".
     */
    static AccessInfo access(String uid, String loginType) {
        AccessInfo info = new AccessInfo();
        info.name = "name-" + uid;
        info.detail = new AccountDetail();
        info.detail.type = 4;
        info.detail.uid = uid;
        info.detail.loginType = loginType;
        return info;
    }

    /**
     * Loads every stored record into a fresh list, for the size and order checks.
     */
    private List<AccountInfo> records() {
        List<AccountInfo> list = new ArrayList<>();
        store.loadRecords(context, list, "bdp_bd");
        return list;
    }

    @Test
    public void savedRecordsSurviveAReloadAndAreNotPlainText() throws Exception {
        assertTrue(store.saveLogin(context, access("u1", "guest"), 100));
        // A separate store instance finds the record, so it must have been read back from the
        // file.
        AccountInfo found = new LoginStore().findRecord(context, access("u1", "guest").detail);
        assertEquals("name-u1", found.name);
        assertEquals(100, found.signMillis);
        assertEquals("guest", found.detail.loginType);
        // ISO-8859-1 maps each byte to exactly one character, so the search for "u1" works on raw
        // bytes.
        String raw = new String(Files.readAllBytes(new File(context.getFilesDir(), "bdp_bd").toPath()), "ISO-8859-1");
        assertFalse(raw.contains("u1"));
    }

    @Test
    public void saveReplacesAMatchOrAddsAndKeepsFive() {
        AccessInfo first = access("u1", "guest");
        first.lname = "kept";
        store.saveLogin(context, first, 1);
        AccessInfo again = access("u1", "guest");
        // The same uid and login type saved again replaces the record rather than adding one. The
        // stored lname "kept" is copied into the new info.
        store.saveLogin(context, again, 2);
        assertEquals(1, records().size());
        assertEquals("kept", again.lname);
        // Five more accounts, with times 12 to 16, make six in total. The oldest record, u1, is
        // dropped and u6 ends up last.
        for (int i = 2; i <= 6; i++) {
            store.saveLogin(context, access("u" + i, "google"), 10 + i);
        }
        List<AccountInfo> kept = records();
        assertEquals(5, kept.size());
        assertNull(store.findRecord(context, access("u1", "guest").detail));
        assertEquals("u6", kept.get(4).detail.uid);
        // Info marked disabled is not saved, and the save returns false.
        assertFalse(store.saveLogin(context, disabled(), 50));
    }

    private static AccessInfo disabled() {
        AccessInfo info = access("u9", "guest");
        info.disabled = true;
        return info;
    }

    @Test
    public void selectGivesTheNewestValidRecordUnlessAlertsAreOff() {
        store.saveLogin(context, access("old", "guest"), 1);
        store.saveLogin(context, access("new", "line"), 5);
        store.saveLogin(context, access("mid", "google"), 3);
        // "new" (time 5) wins over "mid" (time 3) even though "mid" was saved later, so order
        // follows sign time, not save order.
        assertEquals("new", store.selectLoginRecord(context).detail.uid);

        store.saveLogin(context, access("newest", ""), 9);
        // The newest record (time 9) has an empty login type, and selection gives null instead of
        // falling back to an older record.
        assertNull(store.selectLoginRecord(context));

        // With "al" set to false in "bdp_pref", even a valid newest record at time 20 is not
        // selected.
        context.getSharedPreferences("bdp_pref", Context.MODE_PRIVATE).edit().putBoolean("al", false).commit();
        store.saveLogin(context, access("last", "guest"), 20);
        assertNull(store.selectLoginRecord(context));
    }

    @Test
    public void updateRecordSetsTimeAndClearsSignOfTheMatch() {
        AccessInfo info = access("u1", "guest");
        info.detail.sign = "token";
        store.saveLogin(context, info, 1);
        store.updateRecord(context, access("u1", "guest").detail, 77);
        AccountInfo found = store.findRecord(context, access("u1", "guest").detail);
        assertEquals(77, found.signMillis);
        assertEquals("", found.detail.sign);
        // An update for an unknown uid adds no record and leaves the existing time at 77.
        store.updateRecord(context, access("nobody", "guest").detail, 99);
        assertEquals(1, records().size());
        assertEquals(77, records().get(0).signMillis);
    }
}
