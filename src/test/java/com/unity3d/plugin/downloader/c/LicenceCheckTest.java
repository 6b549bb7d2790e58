/*
 * Runs one licence check end to end under Robolectric with a fixed device id, salt and pending
 * intent. It expects the check to be refused with NOT_LICENSED while recording those inputs.
 */
package com.unity3d.plugin.downloader.c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LicenceCheckTest {

    @Test
    public void licenceCheckRunsAndIsRefused() {
        Context context = RuntimeEnvironment.getApplication();
        // Fixes ANDROID_ID so that the device id asserted after run() is known.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        // Android 12 and later reject a PendingIntent that has no mutability flag, hence
        // FLAG_IMMUTABLE.
        PendingIntent pending = PendingIntent.getActivity(context, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE);
        j service = new j("salt");
        m check = new m(service, context, pending);
        // Asserted before run(), so the pending intent must be stored on construction.
        assertSame(pending, service.mPendingIntent);

        check.run();
        assertTrue(j.running);
        assertEquals(2, service.mNotification.state);
        assertEquals("device-1", service.mPolicy.obfuscator.deviceId);
        assertEquals(context.getPackageName(), service.mPolicy.obfuscator.packageName);
        assertEquals("salt", service.mPolicy.obfuscator.salt);
        assertEquals(n.NOT_LICENSED, service.mLicenseResponse);
    }
}
