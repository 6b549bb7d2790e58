/*
 * Exercises the BdpUtils helpers one at a time against the Robolectric application context,
 * checking each result on small inputs built in the test. The edge cases covered include empty
 * messages, escapes after plain text, missing preference keys, missing files, null or throwing
 * closeables, unknown digest names, short buffers and out-of-range copy offsets. Shadows set the
 * power manager's interactive state and capture toasts, and preferences are written directly to
 * check what the helpers read and write.
 */
package app.crash;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.PowerManager;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.nio.ByteBuffer;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BdpUtilsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void stringsAndToastsByName() {
        // Strings are looked up by resource name; both lookups return the resource's text when the
        // name exists.
        assertEquals("Network error", BdpUtils.getString(context, "bdp_request_net_error"));
        assertEquals("Payment failed", BdpUtils.getStringOrEmpty(context, "bdp_pay_failed"));
        // An empty message shows no toast at all, so the latest toast stays null.
        BdpUtils.showToast(context, "");
        assertNull(ShadowToast.getLatestToast());
        BdpUtils.showToast(context, "hello");
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void executorRunsInOrderAndLetsItsThreadExpire() throws Exception {
        ExecutorService executor = BdpUtils.createSingleThreadExecutor();
        List<Integer> order = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            int n = i;
            executor.submit(() -> order.add(n));
        }
        executor.shutdown();
        assertTrue(executor.awaitTermination(5, TimeUnit.SECONDS));
        // Five tasks submitted in order ran in that order, as a single worker thread takes them
        // one after another.
        assertEquals(List.of(0, 1, 2, 3, 4), order);
        // A new executor allows its core thread to time out, so an idle executor can let its
        // thread end.
        assertTrue(((ThreadPoolExecutor) BdpUtils.createSingleThreadExecutor()).allowsCoreThreadTimeOut());
    }

    @Test
    public void unicodeEscapes() {
        assertEquals("你好", BdpUtils.decodeUnicodeEscapes("\\u4f60\\u597d"));
        // Two escapes alone decode to their characters, while an escape that follows plain text
        // comes back untouched.
        assertEquals("plain \\u4f60", BdpUtils.decodeUnicodeEscapes("plain \\u4f60"));
    }

    @Test
    public void screenAndPreferenceFlags() {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        shadowOf(pm).setIsInteractive(true);
        assertTrue(BdpUtils.isScreenOn(context));
        shadowOf(pm).setIsInteractive(false);
        assertFalse(BdpUtils.isScreenOn(context));

        // With no stored flag the alert counts as enabled; writing false under key al in bdp_pref
        // turns it off.
        assertTrue(BdpUtils.isAlertEnabled(context));
        context.getSharedPreferences("bdp_pref", Context.MODE_PRIVATE).edit().putBoolean("al", false).commit();
        assertFalse(BdpUtils.isAlertEnabled(context));
        BdpUtils.setLoginEntranceOpen(context, true);
        // The login entrance flag is written to the same bdp_pref file, under its own key.
        assertTrue(context.getSharedPreferences("bdp_pref", Context.MODE_PRIVATE)
                .getBoolean("is_open_91dk_login_entrance", false));
    }

    @Test
    public void bezierConnectorBulgesToTheChosenSide() {
        RectF bounds = new RectF();
        Path path = new Path();
        path.moveTo(0, 0);
        // From (0,0) to (0,10) with the flag true, the curve bulges right to x 5, half the
        // distance between the points.
        BdpUtils.drawBezierConnector(new PointF(0, 0), new PointF(0, 10), path, true);
        path.computeBounds(bounds, true);
        assertEquals(5f, bounds.right, 0.01f);
        assertEquals(10f, bounds.bottom, 0.01f);

        path = new Path();
        path.moveTo(0, 0);
        BdpUtils.drawBezierConnector(new PointF(0, 0), new PointF(10, 0), path, true);
        path.computeBounds(bounds, true);
        // From (0,0) to (10,0) the bulge is upward instead, reaching y -5.
        assertEquals(-5f, bounds.top, 0.01f);
    }

    @Test
    public void filesAndClosing() throws Exception {
        File file = File.createTempFile("bdp", ".txt");
        try (FileWriter writer = new FileWriter(file)) {
            writer.write("line one\nline two");
        }
        // The file's text comes back whole, newline included.
        assertEquals("line one\nline two", BdpUtils.readFileToString(file));
        // A missing file gives null rather than an exception.
        assertNull(BdpUtils.readFileToString(new File(file.getPath() + ".missing")));
        // Neither null nor a close that throws IOException makes closeQuietly throw.
        BdpUtils.closeQuietly(null);
        BdpUtils.closeQuietly(() -> {
            throw new java.io.IOException("swallowed");
        });
    }

    private String secret() {
        return "found";
    }

    @Test
    public void reflectionAndDigest() throws Exception {
        // A private method is found by name and parameter types and made callable, so invoking it
        // returns its value.
        assertEquals("found", BdpUtils.getDeclaredMethodAccessible(BdpUtilsTest.class, "secret", new Class[0]).invoke(this));
        // The name 5DM yields an MD5 digest, and an unknown name throws NoSuchAlgorithmException.
        assertEquals("MD5", BdpUtils.getMessageDigest("5DM").getAlgorithm());
        assertThrows(NoSuchAlgorithmException.class, () -> BdpUtils.getMessageDigest("nothing"));
    }

    @Test
    public void xorHexAndCopyChecks() {
        ByteBuffer dst = ByteBuffer.allocate(1);
        // 0x0F xor 0xF0 over one byte gives 0xFF in the destination.
        BdpUtils.xorBuffers(dst, ByteBuffer.wrap(new byte[]{0x0F}), ByteBuffer.wrap(new byte[]{(byte) 0xF0}), 1);
        assertEquals((byte) 0xFF, dst.get(0));
        ByteBuffer untouched = ByteBuffer.allocate(2);
        // A source shorter than the requested length throws before anything is written, so the
        // destination's position stays 0.
        assertThrows(IllegalArgumentException.class, () -> BdpUtils.xorBuffers(untouched,
                ByteBuffer.wrap(new byte[]{1}), ByteBuffer.wrap(new byte[]{1, 2}), 2));
        assertEquals(0, untouched.position());

        // With the flag true each byte becomes two uppercase hex digits followed by the separator,
        // the last one included; false gives lowercase.
        assertEquals("0A:FF:", BdpUtils.bytesToHex(new byte[]{0x0A, (byte) 0xFF}, ":", true));
        assertEquals("0aff", BdpUtils.bytesToHex(new byte[]{0x0A, (byte) 0xFF}, "", false));

        byte[] array = new byte[8];
        // The source is copied into the array at the offset: 3 bytes at offset 5 fill the last
        // three of 8.
        BdpUtils.copyArrayAt(array, new byte[]{1, 2, 3}, 5);
        assertArrayEquals(new byte[]{0, 0, 0, 0, 0, 1, 2, 3}, array);
        // Each of these throws IllegalArgumentException: a copy that would run past the end (6 + 3
        // > 8), a negative offset, an empty target, an empty source, and a source longer than its
        // target.
        assertThrows(IllegalArgumentException.class, () -> BdpUtils.copyArrayAt(array, new byte[]{1, 2, 3}, 6));
        assertThrows(IllegalArgumentException.class, () -> BdpUtils.copyArrayAt(array, new byte[]{1}, -1));
        assertThrows(IllegalArgumentException.class, () -> BdpUtils.copyArrayAt(new byte[0], new byte[]{1}, 0));
        assertThrows(IllegalArgumentException.class, () -> BdpUtils.copyArrayAt(array, new byte[0], 0));
        assertThrows(IllegalArgumentException.class, () -> BdpUtils.copyArrayAt(new byte[1], new byte[2], 0));
    }
}
