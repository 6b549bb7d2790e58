/*
 * Static helpers that the crash and SDK code shares. They cover looking up and showing resource
 * strings, a one-thread executor, unicode-escape decoding, reading the screen state by reflection,
 * flags in the private "bdp_pref" preferences, Bézier path building, whole-file reading, AES
 * decryption through CryptoSuite, and small byte and reflection helpers. The only shared state is
 * in static fields: the reflected isScreenOn method, and a key computed once from RSA parameters
 * and cached for later calls. The key-part getters return new fixed-length arrays on every call.
 */
package app.crash;

import app.base.util.text.LogBuilder;
import app.util.CodecUtil;
import app.sdk.security.crypto.impl.CryptoSuite;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Path;
import android.graphics.PointF;
import android.os.Build;
import android.os.PowerManager;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.CharArrayWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 工具类
 */
public class BdpUtils {

    /**
     * Resolves the resource id by name through CodecUtil and returns its text, turning null into
     * an empty string so callers can use the result without a null check.
     */
    public static String getStringOrEmpty(Context context, String name) {
        int resId = CodecUtil.getStringId(context, name);
        String value = context.getString(resId);
        if (value == null) {
            value = "";
        }
        return value;
    }

    /**
     * Uses the same lookup as getStringOrEmpty but returns whatever getString yields, null
     * included.
     */
    public static String getString(Context context, String name) {
        int resId = CodecUtil.getStringId(context, name);
        return context.getString(resId);
    }

    public static void showToast(Context context, String msg) {
        // Null or empty messages are skipped, so no blank toast appears.
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showToastById(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    @SuppressLint("NewApi")
    public static ExecutorService createSingleThreadExecutor() {
        // One core thread with an unbounded queue means tasks run one at a time in submission
        // order, and none is turned away for lack of capacity.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 60,
                TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        // Letting the core thread time out allows the single worker to end after 60 idle seconds;
        // the level check guards a call that first appears in Gingerbread.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            executor.allowCoreThreadTimeOut(true);
        }
        return executor;

    }

    /**
     * 解析unicode转义字符
     */
    public static String decodeUnicodeEscapes(final String str) {
        if (!str.startsWith("\\u")) {
            return str;
        }

        StringBuffer sbuffer = new StringBuffer();
        String[] ustrs = str.split("\\\\u");

        for (int i = 1; i < ustrs.length; i++) {
            sbuffer.append((char) Integer.parseInt(ustrs[i], 16));
        }

        return sbuffer.toString();
    }

    /**
     * Reassigned on every isScreenOn call rather than looked up once and reused.
     */
    public static Method isScreenOnMethod;

    public static boolean isScreenOn(Context context) {
        boolean screenOn = false;
        try {
            // Any failure, such as a missing method or a failed service lookup, is caught below,
            // and the method then reports false.
            isScreenOnMethod = PowerManager.class.getMethod("isScreenOn",
                    new Class[]{});
            PowerManager pm = (PowerManager) context
                    .getSystemService(Context.POWER_SERVICE);
            screenOn = (Boolean) isScreenOnMethod.invoke(pm);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return screenOn;
    }

    public static boolean isAlertEnabled(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("bdp_pref",
                Context.MODE_PRIVATE);
        // Returns true when "al" has never been written.
        return prefs.getBoolean("al", true);
    }

    public static void setLoginEntranceOpen(Context context, boolean isopen) {
        SharedPreferences prefs = context.getSharedPreferences("bdp_pref",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("is_open_91dk_login_entrance", isopen);
        // commit writes synchronously, so the flag is stored by the time the method returns; it
        // shares the "bdp_pref" file with isAlertEnabled.
        editor.commit();
    }

    /**
     * Appends two cubic segments that meet at a point pushed sideways from the chord's midpoint by
     * half the chord length, giving a rounded bulge. cubicTo starts at the path's current point,
     * so the path must already be at `from`. Example: from (0,0) to (0,100) gives midpoint (0,50),
     * distanceToMiddle 50, c ≈ 27.6 and direction 1. With isHorizontal the curve swings out to
     * (50,50) and comes back to (0,100).
     */
    public static void drawBezierConnector(PointF from, PointF to,
                                           Path path, boolean isHorizontal) {
        PointF midPoint = new PointF(from.x + (to.x - from.x) / 2, from.y
                + (to.y - from.y) / 2);
        double powerX = Math.pow(midPoint.x - from.x, 2);
        double powerY = Math.pow(midPoint.y - from.y, 2);
        float distanceToMiddle = (float) Math.sqrt(powerX + powerY);
        // 控制点偏移量，按半段长度比例计算
        float c = 0.55191505F * distanceToMiddle;
        int direction;

        // On a vertical chord the bulge is offset along x, and isHorizontal picks the side. When
        // from equals to, the difference is 0, so direction is -1, the distance and c are 0, and
        // every control point collapses onto the point.
        if (from.x == to.x) {
            if (to.y - from.y > 0) {
                direction = 1;
            } else {
                direction = -1;
            }
            if (isHorizontal) {
                path.cubicTo(from.x + c * direction, from.y, midPoint.x + distanceToMiddle
                                * direction, midPoint.y - c * direction, midPoint.x
                        + distanceToMiddle * direction, midPoint.y);
                path.cubicTo(midPoint.x + distanceToMiddle * direction, midPoint.y + c
                        * direction, to.x + c * direction, to.y, to.x, to.y);

            } else {
                path.cubicTo(from.x - c * direction, from.y, midPoint.x - distanceToMiddle
                                * direction, midPoint.y - c * direction, midPoint.x
                        - distanceToMiddle * direction, midPoint.y);
                path.cubicTo(midPoint.x - distanceToMiddle * direction, midPoint.y + c
                        * direction, to.x - c * direction, to.y, to.x, to.y);
            }
        } else {
            // Every other chord is offset only in y, by distanceToMiddle from the midpoint, so on
            // a slanted chord the bulge is not perpendicular to it; direction follows the sign of
            // the x difference.
            if (to.x - from.x > 0) {
                direction = 1;
            } else {
                direction = -1;
            }
            if (isHorizontal) {
                path.cubicTo(from.x, from.y - c * direction, midPoint.x - c * direction, midPoint.y
                                - distanceToMiddle * direction, midPoint.x, midPoint.y
                                - distanceToMiddle * direction);
                path.cubicTo(midPoint.x + c * direction, midPoint.y - distanceToMiddle * direction, to.x, to.y
                        - c * direction, to.x, to.y);


            } else {
                path.cubicTo(from.x, from.y + c * direction, midPoint.x - c * direction, midPoint.y
                                + distanceToMiddle * direction, midPoint.x, midPoint.y
                                + distanceToMiddle * direction);
                path.cubicTo(midPoint.x + c * direction, midPoint.y + distanceToMiddle * direction, to.x, to.y
                        + c * direction, to.x, to.y);
            }
        }
    }

    /**
     * 读取文件到字符串
     */
    public static String readFileToString(File file) {
        // Reads the whole file through an 8 KB buffer using FileReader's platform default charset.
        // Any exception, such as a missing file, yields null instead of partial text, and the
        // reader is closed in finally either way.
        FileReader fileReader = null;
        String content = null;
        try {
            fileReader = new FileReader(file);
            int BUF_SIZE = (1024 * 8);
            char[] buffer = new char[BUF_SIZE];
            int len;
            CharArrayWriter caw = new CharArrayWriter();
            // read returns -1 at end of file; with a non-empty buffer it waits until at least one
            // char is available, so stopping at a count of 0 or less only stops at the end.
            while ((len = fileReader.read(buffer)) > 0) {
                caw.write(buffer, 0, len);
            }
            content = caw.toString();
        } catch (Exception e) {

        } finally {
            if (fileReader != null) {
                try {
                    fileReader.close();
                } catch (Exception e2) {

                }
            }
        }
        return content;
    }

    /**
     * Passes the bytes from keySource as both of the first two arguments of the AES decrypt call,
     * then builds the text with the platform default charset. Cipher failures are not caught here.
     */
    public static String decryptBytes(byte[] bytes) {
        byte[] vendorTag = CryptoSuite.Aes.keySource.get();
        byte[] decrypt = CryptoSuite.Aes.cipher.decrypt(vendorTag, vendorTag,
                bytes);

        return new String(decrypt);
    }

    /**
     * Accepts null and swallows IOException from close so it can sit in finally blocks; runtime
     * exceptions still propagate.
     */
    public static void closeQuietly(Closeable in) {
        try {
            if (in != null) {
                in.close();
            }
        } catch (IOException io) {

        }
    }

    public static Method getDeclaredMethodAccessible(Class<?> clazz, String name, Class<?>[] paramTypes)
            throws NoSuchMethodException {
        // getDeclaredMethod searches only clazz itself, not inherited methods; setAccessible then
        // allows private methods to be invoked.
        Method method = clazz.getDeclaredMethod(name, paramTypes);
        method.setAccessible(true);
        return method;
    }

    /**
     * 利用反射得到MessageDigest，算法名需倒序传入，失败时抛出NoSuchAlgorithmException
     */
    public static MessageDigest getMessageDigest(String algorithm) throws NoSuchAlgorithmException {
        // The name arrives reversed, so "5DM" becomes "MD5" before getInstance is invoked
        // reflectively. Any failure, an unknown algorithm included, is replaced by a
        // NoSuchAlgorithmException with no message or cause.
        try {
            Method method = MessageDigest.class.getDeclaredMethod("getInstance", new Class[]{String.class});
            String rev = new StringBuilder(algorithm).reverse().toString();
            MessageDigest messageDigest = (MessageDigest) method.invoke(null, rev);
            return messageDigest;
        } catch (Exception ex) {
        }
        throw new NoSuchAlgorithmException();
    }

    public static void xorBuffers(ByteBuffer dst, ByteBuffer src1, ByteBuffer src2, int numBytes) {
        // All three buffers are checked before any byte is touched, so a bad length throws without
        // partial writes. A numBytes of zero does nothing.
        if (numBytes < 0 || src1.remaining() < numBytes || src2.remaining() < numBytes
                || dst.remaining() < numBytes) {
            throw new IllegalArgumentException("That combination of buffers, offsets and length to xor "
                    + "result in out-of-bond accesses.");
        }
        // Each iteration advances all three buffer positions by one; for example 0x0F ^ 0xFF
        // stores 0xF0.
        for (int i = 0; i < numBytes; i++) {
            byte xorByte = (byte) (src1.get() ^ src2.get());
            dst.put(xorByte);
        }
    }

    public static String bytesToHex(byte[] bytes, String split, boolean toUpperCase) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Masking with 0xFF maps negative bytes to 00–ff, so -1 gives "ff"; single digits are
            // padded, so 0x0A gives "0a".
            String hex = Integer.toHexString(b & 0xFF);
            if (toUpperCase) {
                hex = hex.toUpperCase();
            }
            if (hex.length() == 1) {
                sb.append('0');
            }
            sb.append(hex);

            // The separator follows every byte, the last one included, so {1,2} with ":" gives
            // "01:02:"; an empty array gives "".
            sb.append(split);
        }
        return sb.toString();
    }

    public static void copyArrayAt(byte[] array, byte[] toCopy, int start) {
        // A start of 0 passes this check.
        if (start < 0) {
            throw new IllegalArgumentException("start should be more than zero!");
        }
        if (array == null                 ||
                array.length == 0) {
            throw new IllegalArgumentException("dst array should not be null or empty");
        }
        if (toCopy == null             ||
                toCopy.length == 0) {
            throw new IllegalArgumentException("src array should not be null or empty");
        }
        if (array.length < toCopy.length) {
            throw new IllegalArgumentException(LogBuilder.of("dst array length should be longer than:")
                    .append(toCopy.length).toString());
        }
        // Example: an array of length 8 and a toCopy of length 3 accept a start of 0 to 5; a start
        // of 6 gives 9 > 8 and throws.
        if (array.length < toCopy.length + start) {
            throw new IllegalArgumentException(LogBuilder.of("start should be less than:")
                    .append(array.length - toCopy.length).toString());
        }
        System.arraycopy(toCopy, 0, array, start, toCopy.length);
    }

    /**
     * Filled the first time getEncryptedKey runs and returned as-is afterwards.
     */
    public static byte[] cachedKey;
    public static byte[] keyPartB;

    /**
     * Returns a new 32-byte array on each call, so callers may change it without affecting later
     * calls; the other getKeyPart methods follow the same rule with their own lengths.
     */
    public static byte[] getKeyPartA() {
        // 占位密钥
        return new byte[32];
    }

    /**
     * New 16-byte array per call.
     */
    public static byte[] getKeyPartB() {
        // 占位密钥
        return new byte[16];
    }

    /**
     * After the first call the cached array itself is returned, so changes a caller makes to it
     * are seen by later callers. The field is not synchronized, so concurrent first calls may each
     * compute it, though they produce equal values.
     */
    public static byte[] getEncryptedKey() {
        if (cachedKey != null) {
            return cachedKey;
        }
        BigInteger d = new BigInteger(CryptoSuite.Rsa.params.base);
        BigInteger e = new BigInteger(CryptoSuite.Rsa.params.exponent);
        BigInteger n = new BigInteger(CryptoSuite.Rsa.params.modulus);
        // Computes base^exponent mod modulus; toByteArray gives two's-complement bytes and may add
        // a leading zero byte when the top bit is set.
        cachedKey = d.modPow(e, n).toByteArray();

        return cachedKey;
    }

    /**
     * New 16-byte array per call.
     */
    public static byte[] getKeyPartD() {
        // 占位密钥
        return new byte[16];
    }

    /**
     * New 32-byte array per call.
     */
    public static byte[] getKeyPartE() {
        // 占位密钥
        return new byte[32];
    }

    public static byte[] getKeyPartF() {
        // 占位密钥
        return new byte[32];
    }

    public static byte[] getKeyPartG() {
        // 占位密钥
        return new byte[32];
    }

    public static byte[] getKeyPartH() {
        // 占位密钥
        return new byte[32];
    }

    public static byte[] getKeyPartI() {
        // 占位密钥
        return new byte[32];
    }
}
