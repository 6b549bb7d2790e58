/*
 * Robolectric tests of MainActivity's visible behaviour. Each test builds the activity through its
 * launch lifecycle, calls its public methods directly, and checks their return values or the
 * messages logged under the "MainActivity" tag. The review methods can be checked right after each
 * call because ReviewManager's tasks here are already complete when returned. The network test
 * drives the shadowed ConnectivityManager and expects transports to map to status codes: none
 * gives 0, cellular 1 and Wi-Fi 2.
 */
package com.solsabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import app.crash.CrashReporter;

import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * setup() runs create, start, postCreate, resume and visible, so the activity is fully started
     * before a test calls into it.
     */
    private MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Matches the whole message exactly, so a log that only contains the text does not count.
     */
    private boolean logged(String text) {
        return ShadowLog.getLogsForTag("MainActivity").stream().anyMatch(l -> l.msg.equals(text));
    }

    @Test
    public void appStartInstallsTheCrashReporterBeforeTheActivity() {
        // Checked before start() builds any activity, so the reporter must already be installed
        // when the application is created.
        assertSame(CrashReporter.instance, Thread.getDefaultUncaughtExceptionHandler());
        assertSame(RuntimeEnvironment.getApplication(), CrashReporter.instance.context);
        assertTrue(start() instanceof UnityPlayerActivity);
    }

    @Test
    public void reviewIsReadyOnlyAfterPreload() {
        MainActivity activity = start();
        // Without a preload the review is not ready, and ShowReview must log the null ReviewInfo
        // instead of launching.
        assertFalse(activity.IsReadyReview());
        activity.ShowReview();
        assertTrue(logged("Review reviewInfo is null"));
        assertFalse(logged("Review complete"));

        activity.PreloadReview();
        assertTrue(activity.IsReadyReview());
        activity.ShowReview();
        // "Review complete" was absent before the preload, so this log can only come from the
        // second ShowReview.
        assertTrue(logged("Review complete"));
    }

    @Test
    public void testReviewRequestsAndLaunches() {
        MainActivity activity = start();
        activity.TestReview();
        assertTrue(activity.IsReadyReview());
        assertTrue(logged("Review complete"));
    }

    @Test
    public void networkStatusFollowsTransport() {
        MainActivity activity = start();
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null context must yield 0 without reaching any system service.
        assertEquals(0, MainActivity.NetworkStatus(null));

        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        assertEquals(1, MainActivity.NetworkStatus(activity));

        caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        assertEquals(2, MainActivity.NetworkStatus(activity));

        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), null);
        assertEquals(0, MainActivity.NetworkStatus(activity));

        // With no default network and no active NetworkInfo, the status falls back to 0.
        shadowOf(cm).setDefaultNetworkActive(false);
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(0, MainActivity.NetworkStatus(activity));
    }
}
