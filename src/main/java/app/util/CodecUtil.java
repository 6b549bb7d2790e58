package app.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.Toast;

import app.config.ConfigLoader;
import app.login.ResultCallback;
import app.request.AppConfigHolder;
import app.request.ConfigHolder;
import app.sdk.core.account.listener.RetryCallback;
import app.sdk.core.login.request.ThirdPartyLoginRequest;
import app.sdk.core.net.ApiRequest;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

/**
 * Resource lookups by name, JSON and byte helpers, and the AES used by the wire protocol and the
 * login record file.
 */
public final class CodecUtil {

    /** The key LoginStore writes its file with; decrypt reads the file back with it. */
    public static final String FILE_KEY = "YOUR_16_BYTE_KEY";

    public static WeakReference<Activity> activityRef;

    private CodecUtil() {
    }

    /** Remembers the activity the SDK's screens are shown on. */
    public static void init(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    public static int getStringId(Context context, String name) {
        return getId(context, name, "string");
    }

    public static int getViewId(Context context, String name) {
        return getId(context, name, "id");
    }

    public static int getLayoutId(Context context, String name) {
        return getId(context, name, "layout");
    }

    public static int getStyleId(Context context, String name) {
        return getId(context, name, "style");
    }

    public static int getDrawableId(Context context, String name) {
        return getId(context, name, "drawable");
    }

    private static int getId(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /** Null for empty text or text that is not a JSON object. */
    public static JSONObject parseJson(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        try {
            return new JSONObject(text);
        } catch (Exception e) {
            return null;
        }
    }

    /** The value as text, or null when the key is absent or JSON null. */
    public static String optJsonString(JSONObject json, String key) {
        if (json == null || json.isNull(key)) {
            return null;
        }
        return json.optString(key, null);
    }

    /** The value as a Number; null when absent or not a number. */
    public static Number getNumber(JSONObject json, String key) {
        Object value = json == null ? null : json.opt(key);
        return value instanceof Number ? (Number) value : null;
    }

    /** Little-endian, as the header's other numbers. */
    public static byte[] shortToBytes(short value) {
        return new byte[]{(byte) (value & 0xFF), (byte) ((value >> 8) & 0xFF)};
    }

    public static String encodeToString(byte[] data) {
        return data == null ? null : Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static byte[] encryptAes(byte[] key, byte[] data) throws GeneralSecurityException {
        return aes(Cipher.ENCRYPT_MODE, key, key, data);
    }

    public static byte[] decryptAes(byte[] key, byte[] data) throws GeneralSecurityException {
        return aes(Cipher.DECRYPT_MODE, key, key, data);
    }

    public static byte[] encrypt(String key, String iv, byte[] data) throws Exception {
        return aes(Cipher.ENCRYPT_MODE, key.getBytes("utf-8"), iv.getBytes("utf-8"), data);
    }

    /** Reads back what encrypt wrote with FILE_KEY; empty data gives "". */
    public static String decrypt(byte[] data) throws IOException {
        if (data == null || data.length == 0) {
            return "";
        }
        byte[] key = FILE_KEY.getBytes(StandardCharsets.UTF_8);
        try {
            return new String(aes(Cipher.DECRYPT_MODE, key, key, data), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    private static byte[] aes(int mode, byte[] key, byte[] iv, byte[] data) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, 0, 16, "AES"), new IvParameterSpec(iv, 0, 16));
        return cipher.doFinal(data);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Shows msg and the retry dialog: retry closes it and calls back, exit only closes it. */
    public static void showRetryDialog(Context context, String msg, final RetryCallback callback) {
        final Dialog dialog = new Dialog(context, getStyleId(context, "bd_dialog_style_new"));
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(getLayoutId(context, "bd_dialog_retry"));
        dialog.findViewById(getViewId(context, "tv_retry")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                callback.onRetry();
            }
        });
        dialog.findViewById(getViewId(context, "tv_exit")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /** Tells the user that the login goes on without the server. */
    public static void notifyWeakLine(Context context) {
        Toast.makeText(context, getStringId(context, "bdp_weak_line_notice"), Toast.LENGTH_SHORT).show();
    }

    /** Signs in with a provider's answer; params is {"TPUserId":…,"TPToken":…}. */
    public static void requestLogin(Context context, String type, String params, int requestCode, ResultCallback callback) {
        ThirdPartyLoginRequest request = new ThirdPartyLoginRequest(context, ConfigHolder.unionUrl,
                AppConfigHolder.ConfigBuilder.instance, type, params);
        request.setEncryptType(4);
        new ConfigLoader(context, new ApiRequest(context, request, callback)).load();
    }

    public static HttpURLConnection openConnection(Context context, URL url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        connection.setDoOutput(true);
        connection.setUseCaches(false);
        return connection;
    }
}
