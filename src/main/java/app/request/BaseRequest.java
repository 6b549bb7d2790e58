/*
 * Builds binary requests for the platform server and turns its binary replies into a result code,
 * a message and a typed result. buildRequest writes a 64-byte header with buildHeader, takes the
 * JSON body from the subclass's buildParams, and passes both to encrypt, which adds a checksum and
 * appends the stored, compressed or AES-encrypted body. handleResponse reverses this: it
 * Base64-decodes the reply, reads a status code, checks the checksum, decrypts with the type named
 * in byte 0, parses JSON and hands it to the subclass's onResult. Results are kept in resultCode,
 * resultDesc and result until notifyCallback delivers them. setEncryptType must be called before
 * building, and type 4 needs a session from the config.
 */
package app.request;

import app.crash.BdpUtils;
import app.crash.Logger;
import app.crash.PayStorage;
import app.login.AccessInfo;
import app.login.AccountInfo;
import app.login.ResultCallback;
import app.login.AccountCore;
import app.sdk.facade.ActivityCallback;
import app.sdk.facade.DialogActivity;
import app.sdk.facade.Environment;
import app.sdk.facade.SdkCore;
import gray.GrayConfig;
import app.util.CodecUtil;
import app.base.util.text.LogBuilder;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;

import com.baidu.game.unisdk.AssistActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class BaseRequest<T> {
    public static final short ERROR_CODE_USER_CANCEL_DIALOG = -5001;
    public static final String TAG = "BaiduPlatformSDK";
    public static final String TAG_PREFIX = "ACT:";
    public static final String VERSION = "5.99";
    /**
     * A value of -1 leaves header bytes 35..36 at zero.
     */
    public short actionCode = -1;
    public long appId = -1;
    public ResultCallback<T> callback;
    public Context context;
    public AppConfigHolder config;
    /**
     * At -1 the header's byte 34 stays zero, and encrypt takes the branch that sends an empty
     * body.
     */
    public int encryptType = -1;
    /**
     * Integer.MIN_VALUE marks a result that is not set yet; handleResponse sets it again while an
     * error dialog is pending.
     */
    public int resultCode = Integer.MIN_VALUE;
    public String resultDesc;
    public T result;
    /**
     * Set to true by handleResponse just before it launches the error dialog.
     */
    public boolean showingErrorDialog = false;
    public String url;

    /**
     * Only the application context is kept, so the request does not hold on to an activity; appId
     * is copied from the config once, here.
     */
    public BaseRequest(Context context, String url, AppConfigHolder appConfig) {
        this.url = url;
        this.context = context.getApplicationContext();
        this.config = appConfig;
        this.appId = appConfig.appId;
    }

    /**
     * The field name goes only to the log; the caller gets the generic localized data-error text.
     */
    public final String absentMessage(String value) {
        return logError("%s %s", "absent", value);
    }

    /**
     * Subclasses return their JSON body here; a null body makes encrypt return the header alone.
     */
    public JSONObject buildParams(AppConfigHolder appConfig) throws JSONException {
        return null;
    }

    /**
     * Any exception while building is caught and yields an empty array instead of a request.
     */
    public final byte[] buildRequest() {
        try {
            byte[] header = buildHeader();
            JSONObject jsons = buildParams(this.config);
            String data = null;
            if (jsons != null) {
                try {
                    // An AccessToken key that is present but empty is filled from the current
                    // login's access info; if that fails, the request still goes out with the
                    // empty token.
                    if (jsons.has("AccessToken") && TextUtils.isEmpty(jsons.getString("AccessToken"))) {
                        AccessInfo accessInfo = AccountCore.Holder.engine.getAccessInfo();
                        if (accessInfo != null && !TextUtils.isEmpty(accessInfo.accessToken)) {
                            jsons.put("AccessToken", accessInfo.accessToken);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                data = jsons.toString();
            }
            String logged = data;
            if (jsons != null && jsons.has("AccessToken")) {
                // keep the access token out of the log
                JSONObject masked = new JSONObject(data);
                masked.put("AccessToken", "***");
                logged = masked.toString();
            }
            StringBuilder sb = new StringBuilder("Post: >>>>>>上行 : ACT = ");
            sb.append(this.actionCode);
            sb.append(logged == null ? "" : logged);
            Logger.log(BaseRequest.class, sb.toString());
            // Only the logged copy is masked; the real token is what gets encrypted.
            return encrypt(header, data);
        } catch (Exception e2) {
            e2.printStackTrace();
            return new byte[0];
        }
    }

    // 64-byte header: session key, protocol version, encrypt type, action code, checksum slot, app id
    public final byte[] buildHeader() {
        // Layout: 0..31 session key, 32..33 protocol version 3, 34 encrypt type, 35..36 action
        // code, 37 checksum offset and 38..41 checksum chars (both written by encrypt), 42..49 app
        // id; the remaining bytes stay zero.
        byte[] header = new byte[64];
        Arrays.fill(header, (byte) 0);
        ConfigListener listener = this.config.getSession();
        byte[] address = listener == null ? null : listener.key;
        if (address != null) {
            // Exactly 32 bytes are copied, so a shorter key throws, and buildRequest then returns
            // an empty array.
            System.arraycopy(address, 0, header, 0, 32);
        }
        System.arraycopy(CodecUtil.shortToBytes((short) 3), 0, header, 32, 2);
        if (this.encryptType != -1) {
            header[34] = (byte) this.encryptType;
        }
        if (this.actionCode != -1) {
            System.arraycopy(CodecUtil.shortToBytes(this.actionCode), 0, header, 35, 2);
        }
        if (this.appId != -1) {
            // The app id is written little-endian; for example 0x0102 gives header[42] = 0x02 and
            // header[43] = 0x01, with the other six bytes zero.
            System.arraycopy(new byte[]{(byte) (this.appId & 255), (byte) ((this.appId >> 8) & 255), (byte) ((this.appId >> 16) & 255), (byte) ((this.appId >> 24) & 255), (byte) ((this.appId >> 32) & 255), (byte) ((this.appId >> 40) & 255), (byte) ((this.appId >> 48) & 255), (byte) ((this.appId >> 56) & 255)}, 0, header, 42, 8);
        }
        return header;
    }

    /**
     * Each value is URL-encoded by addHeader before it is attached to the connection.
     */
    public final void addHeaders(HttpURLConnection connection) {
        addHeader("Platform", "2", connection);
        addHeader("SDKVersion", VERSION, connection);
        addHeader("FWVersion", Build.VERSION.RELEASE, connection);
        addHeader("PhoneType", Build.MODEL, connection);
        DisplayMetrics dm = this.context.getResources().getDisplayMetrics();
        addHeader("Resolution", dm.widthPixels + "x" + dm.heightPixels, connection);
        boolean networkAvailable = false;
        // Network is 1 only over a connected Wi-Fi link; mobile data reports 0.
        NetworkInfo info = ((ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (info != null && info.isAvailable() && info.isConnected()) {
            networkAvailable = true;
        }
        addHeader("Network", String.valueOf(networkAvailable ? 1 : 0), connection);
        addHeader("Jailbreak", String.valueOf(0), connection);
        String channelId = this.config.channelId;
        if (TextUtils.isEmpty(channelId)) {
            channelId = this.config.deviceInfo.getChannelId();
        }
        addHeader("ChannelID", channelId, connection);
        // The Debug header is sent only when the static domain is the debug one.
        if (ConfigHolder.domain == Environment.Domain.DOMAIN_DEBUG) {
            addHeader("Debug", String.valueOf(1), connection);
        }
        addHeader("AppId", String.valueOf(this.appId), connection);
        String accountId = null;
        AccountInfo accountInfo = AccountCore.Holder.engine.getAccountInfo(this.context);
        if (accountInfo != null && accountInfo.detail != null) {
            accountId = accountInfo.detail.accountId;
        }
        // AccountID is sent only when a logged-in account with details is present.
        if (accountId != null) {
            addHeader("AccountID", accountId, connection);
        }
        addHeader("lc", Locale.getDefault().getLanguage(), connection);
        addHeader("cc", Locale.getDefault().getCountry(), connection);
        addHeader("devicePlatform", "2", connection);
        if (GrayConfig.config.enabled) {
            addHeader("Gray", "1", connection);
        }
        int sdkType = 2;
        try {
            // A missing meta-data bundle throws inside this try and the default of 2 is kept.
            sdkType = this.context.getPackageManager().getApplicationInfo(this.context.getPackageName(), PackageManager.GET_META_DATA).metaData.getInt("BDSDKType", 2);
        } catch (Exception e) {
            // no meta-data: keep the default type
        }
        // SDKType is sent only when the manifest meta-data gives a value other than 2.
        if (sdkType != 2) {
            addHeader("SDKType", String.valueOf(sdkType), connection);
        }
        String traceId = "";
        try {
            try {
                // traceId is the first 10 chars of the device id, then "_", then 20 hex chars of a
                // random UUID; if the device id is shorter or the lookup throws, the header is
                // sent as an empty string.
                String randomPart = UUID.randomUUID().toString().replaceAll("-", "").substring(0, 20);
                traceId = SdkCore.SdkCoreHolder.instance.getDeviceId(this.context).substring(0, 10) + "_" + randomPart;
            } catch (Exception e) {
                e.printStackTrace();
            }
            addHeader("traceId", traceId, connection);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the session's sessionKey field, not the key field that buildHeader copies into the
     * header; it returns null when there is no session, which encrypt and decrypt reject for type
     * 4.
     */
    public byte[] getSessionKey() {
        ConfigListener session = this.config.getSession();
        if (session == null) {
            return null;
        }
        return session.sessionKey;
    }

    public final void setResult(int resultCode, String resultDesc) {
        this.resultCode = resultCode;
        // Escaped Unicode sequences in the server text are decoded before it is stored.
        this.resultDesc = BdpUtils.decodeUnicodeEscapes(resultDesc);
    }

    /**
     * The callback is passed in, not read from the field; any exception it throws is logged and
     * swallowed.
     */
    public final void notifyCallback(ResultCallback<T> callback) {
        try {
            Log.d(TAG, TAG_PREFIX + this.actionCode + ",resultCode:" + this.resultCode + ",resultDesc:" + this.resultDesc);
            if (callback != null) {
                callback.onResult(this.resultCode, this.resultDesc, this.result);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Type 0 sends the raw UTF-8 body, type 1 sends it gzip-compressed, and type 4 sends it
     * AES-encrypted with the session key. The header is changed in place and then prefixed to the
     * body.
     */
    public final byte[] encrypt(byte[] header, String data) throws InvalidKeyException, NoSuchPaddingException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, Exception {
        byte[] content;
        if (TextUtils.isEmpty(data)) {
            // With no body, no checksum is written and the header alone is sent.
            return header;
        }
        byte[] bytes = data.getBytes("utf-8");
        if (this.encryptType != 0) {
            if (this.encryptType != 1) {
                if (this.encryptType == 4) {
                    byte[] key = getSessionKey();
                    if (key != null) {
                        content = CodecUtil.encryptAes(key, bytes);
                    } else {
                        throw new IllegalArgumentException("Invalid Session");
                    }
                } else {
                    content = new byte[0];
                }
            } else {
                try {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    GZIPOutputStream gzip = new GZIPOutputStream(out);
                    gzip.write(bytes);
                    gzip.flush();
                    gzip.close();
                    content = out.toByteArray();
                } catch (IOException e) {
                    e.printStackTrace();
                    content = new byte[0];
                }
            }
        } else {
            content = bytes;
        }
        String encodedContent = CodecUtil.encodeToString(content);
        // An encoded body shorter than 4 chars has no room for a checksum, so null is returned.
        if (encodedContent == null || encodedContent.length() < 4) {
            return null;
        }
        // random offset into the encoded body, at most 28; the 4 chars found there form the checksum
        int index = new Random().nextInt(Math.min(29, encodedContent.length() - 3));
        header[37] = (byte) index;
        System.arraycopy(encodedContent.substring(index, index + 4).getBytes("utf-8"), 0, header, 38, 4);
        // The appended body is the raw content; its encoded form is used only to pick the checksum
        // chars.
        byte[] request = new byte[(header.length + content.length)];
        System.arraycopy(header, 0, request, 0, header.length);
        System.arraycopy(content, 0, request, header.length, content.length);
        return request;
    }

    /**
     * Reverses encrypt on content[offset, offset + length): type 0 copies, type 1 gunzips, type 4
     * AES-decrypts. Any other type, a gzip failure or an AES failure returns null, while type 4
     * with no session throws.
     */
    public final byte[] decrypt(int encryptType, byte[] content, int offset, int length) throws Exception {
        byte[] result = null;
        if (encryptType != 4) {
            byte[] output = null;
            if (encryptType != 1) {
                if (encryptType == 0) {
                    output = new byte[length];
                    System.arraycopy(content, offset, output, 0, length);
                }
            } else {
                GZIPInputStream gzip = null;
                try {
                    // length is only the starting capacity; the buffer grows to the inflated size.
                    ByteArrayOutputStream out = new ByteArrayOutputStream(length);
                    gzip = new GZIPInputStream(new ByteArrayInputStream(content, offset, length));
                    byte[] buffer = new byte[1024];
                    while (true) {
                        int n = gzip.read(buffer);
                        if (n == -1) {
                            break;
                        }
                        out.write(buffer, 0, n);
                    }
                    output = out.toByteArray();
                    out.close();
                } catch (Exception e) {
                    output = null;
                    if (gzip != null) {
                        try {
                            gzip.close();
                        } catch (IOException e2) {
                            e2.printStackTrace();
                        }
                    }
                    // A corrupt gzip stream returns null here, so handleResponse reports a decrypt
                    // error.
                    return output;
                } catch (Throwable th) {
                    if (gzip != null) {
                        try {
                            gzip.close();
                        } catch (IOException e2) {
                            e2.printStackTrace();
                        }
                    }
                    throw th;
                }
                try {
                    gzip.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return output;
        }
        byte[] key = getSessionKey();
        if (key == null) {
            throw new IllegalArgumentException("Invalid Session");
        }
        byte[] src = new byte[length];
        System.arraycopy(content, offset, src, 0, length);
        try {
            result = CodecUtil.decryptAes(key, src);
        } catch (Exception e2) {
        }
        return result;
    }

    /**
     * Subclasses put a message in response.key and a typed value in response.value. Returning
     * false makes handleResponse report -2 with response.key as the description.
     */
    public boolean onResult(AppConfigHolder config, int resultCode, Response<String, T> response, JSONObject body) {
        return false;
    }

    public final String formatMessage(String message) {
        return logError("%s %s", "format", message);
    }

    /**
     * Returning a non-empty URL here makes getUrl replace the stored url.
     */
    public String fetchUrl() {
        return ConfigHolder.customUrl;
    }

    /**
     * The detailed text goes only to the log; the value returned is the localized
     * bdp_request_data_error string, which callers store as the user-facing description.
     */
    public final String logError(String format, Object... args) {
        String tag = BaseRequest.class.getSimpleName();
        String message = String.format(format, args);
        Log.e(tag, message);
        return this.context.getString(CodecUtil.getStringId(this.context, "bdp_request_data_error"));
    }

    public final String formatError(String message) {
        return logError("%s", message);
    }

    /**
     * The value is stored before it is checked, so an unknown value stays set after the exception
     * is thrown.
     */
    public final void setEncryptType(int et) {
        this.encryptType = et;
        if (et != 0 && et != 1 && et != 4) {
            throw new RuntimeException("unknown et.");
        }
    }

    public final String getUrl() {
        String channelUrl = fetchUrl();
        if (!TextUtils.isEmpty(channelUrl)) {
            // The override is written back into the field, so later calls return it even if
            // fetchUrl changes.
            this.url = channelUrl;
        }
        return this.url;
    }

    public static void addHeader(String name, String value, HttpURLConnection connection) {
        connection.addRequestProperty(name, Uri.encode(value));
    }

    /**
     * data is the Base64 reply body. The decoded reply has a 32-byte header (byte 0 encrypt type,
     * 3..6 status, 7 checksum offset, 8..11 checksum chars) followed by the payload. Every outcome
     * is recorded through setResult, except for two cases: a header-only reply with status 0, and
     * a pending error dialog.
     */
    public final void handleResponse(byte[] data) {
        int ec;
        int sum;
        String error;
        if (data.length == 0) {
            setResult(-2, formatError("receive size error"));
            return;
        }
        byte[] content = null;
        try {
            content = Base64.decode(data, Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
            // A decode failure becomes an empty array and is reported below as a size error.
            content = new byte[0];
        }
        if (content == null) {
            setResult(-2, formatError("decrypt error"));
        } else if (content.length < 32) {
            setResult(-2, formatError("receive size error"));
        } else {
            // bytes 3..6 hold the status code, little-endian
            byte[] resultCodeArray = new byte[4];
            System.arraycopy(content, 3, resultCodeArray, 0, 4);
            int i = 0;
            int resultCode = 0;
            // The loop reads bytes 6, 5 and 4 as unsigned values, shifting each left by 8, and
            // byte 3 is added last. For example, bytes {0x12, 0, 0, 0} give ec 18, and {0x02,
            // 0x01, 0, 0} give 258.
            while (i < 3) {
                if (resultCodeArray[3 - i] >= 0) {
                    sum = resultCode + resultCodeArray[3 - i];
                } else {
                    sum = resultCode + 256 + resultCodeArray[3 - i];
                }
                resultCode = sum * 256;
                i++;
            }
            if (resultCodeArray[0] >= 0) {
                ec = resultCode + resultCodeArray[0];
            } else {
                ec = resultCode + 256 + resultCodeArray[0];
            }
            // Status 2 clears the session; status 18 clears the login state and removes the stored
            // nativeAutoLogin entry.
            if (ec == 2) {
                this.config.recordInvalid(this.context, "session invalid 2");
                this.config.clearSession(this.context);
            } else if (ec == 18) {
                this.config.recordInvalid(this.context, "accesstoken invalid 18");
                this.config.sessionState.clearState(this.context);
                SharedPreferences.Editor editor = PayStorage.getInstance(this.context).prefs.edit();
                editor.remove("nativeAutoLogin");
                editor.commit();
            }
            // For any non-zero status, the config maps the code to a result code and message, and
            // the body is never read.
            if (ec != 0) {
                Response<Integer, String> errorResponse = this.config.getResponse(this.context, ec);
                setResult(errorResponse.key, errorResponse.value);
                Logger.log(BaseRequest.class, "Post: <<<<<<下行 : ACT = " + errorResponse.key + errorResponse.value);
                return;
            }
            boolean verified = false;
            // A header-only reply with status 0 returns without setting a result, so resultCode
            // keeps its earlier value.
            if (content.length == 32) {
                return;
            }
            // bytes 8..11 must match 4 chars of the encoded body at the offset stored in byte 7
            try {
                byte[] payload = new byte[(content.length - 32)];
                System.arraycopy(content, 32, payload, 0, payload.length);
                String encodedPayload = CodecUtil.encodeToString(payload);
                if (encodedPayload != null) {
                    // loc is a signed byte, so an offset of 128 or more becomes negative;
                    // substring then throws, the exception is caught, and verified stays false.
                    // The match ignores case.
                    byte loc = content[7];
                    if (loc + 4 <= encodedPayload.length()) {
                        verified = new String(content, 8, 4, "utf-8").equalsIgnoreCase(encodedPayload.substring(loc, loc + 4));
                    }
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            if (!verified) {
                setResult(-2, formatError("checksum error"));
                return;
            }
            byte[] plain = null;
            try {
                // Byte 0 of the reply names its own encrypt type, which can differ from the type
                // the request used.
                plain = decrypt(content[0], content, 32, content.length - 32);
            } catch (Exception e3) {
                e3.printStackTrace();
            }
            if (plain == null) {
                setResult(-2, formatError("decrypt error"));
                return;
            }
            String s = null;
            JSONObject json;
            try {
                try {
                    s = new String(plain, "utf-8");
                } catch (UnsupportedEncodingException e4) {
                }
                Object value = null;
                if (s != null) {
                    s = s.trim();
                    if (s.startsWith("{") || s.startsWith("[")) {
                        JSONTokener jsonParser = new JSONTokener(s);
                        value = jsonParser.nextValue();
                    }
                }
                // A top-level array, or text that is not JSON, fails the cast to JSONObject; json
                // then becomes null and is reported as a json error.
                json = (JSONObject) (value == null ? s : value);
            } catch (Exception e5) {
                e5.printStackTrace();
                json = null;
            }
            StringBuilder sb = LogBuilder.of("Post: <<<<<<下行 : ACT = ").append(this.actionCode)
                    .append(json == null ? "" : json);
            Logger.log(BaseRequest.class, sb.toString());
            if (json == null) {
                setResult(-2, formatError("json error"));
                return;
            }
            // ResultCode must be present and numeric; otherwise -2 is reported with the generic
            // data-error text.
            String code = json.optString("ResultCode", null);
            if (TextUtils.isEmpty(code)) {
                setResult(-2, absentMessage("ResultCode"));
                return;
            }
            int serverCode;
            try {
                serverCode = Integer.parseInt(code);
            } catch (NumberFormatException e6) {
                setResult(-2, formatMessage("ResultCode"));
                return;
            }
            String resultText = json.optString("Result", null);
            if (serverCode != 0) {
                // Each later branch calls setResult again, so this value stands only until then.
                setResult(serverCode, resultText);
            }
            String errorCodeText = json.optString("ErrorCode", null);
            // A missing or non-numeric ErrorCode keeps -2, which selects the normal onResult path
            // below.
            int errorCode = -2;
            try {
                errorCode = Integer.parseInt(errorCodeText);
            } catch (NumberFormatException e7) {
            }
            if (errorCode == -5000) {
                // the server asks for an error dialog; the result is delivered once it closes
                setResult(Integer.MIN_VALUE, "");
                JSONObject errorJson = json.optJSONObject("ErrorMsg");
                if (errorJson == null) {
                    return;
                }
                String errorContent = errorJson.optString("Content", null);
                if (TextUtils.isEmpty(errorContent)) {
                    return;
                }
                String btnOneMsg = errorJson.optString("BtnOneMsg", null);
                if (TextUtils.isEmpty(btnOneMsg)) {
                    return;
                }
                String btnOneTypeText = errorJson.optString("BtnOneType", null);
                if (TextUtils.isEmpty(btnOneTypeText)) {
                    return;
                }
                int btnOneType;
                try {
                    btnOneType = Integer.parseInt(btnOneTypeText);
                } catch (NumberFormatException e8) {
                    return;
                }
                String btnOneUrl = errorJson.optString("BtnOneUrl", null);
                ErrorDialogInfo errorDialogInfo = new ErrorDialogInfo();
                errorDialogInfo.content = errorContent;
                errorDialogInfo.btnOneMsg = btnOneMsg;
                errorDialogInfo.btnOneType = btnOneType;
                errorDialogInfo.btnOneUrl = btnOneUrl;
                // The second button is optional; it is dropped if its type is missing or not
                // numeric.
                String btnTwoMsg = errorJson.optString("BtnTwoMsg", null);
                if (!TextUtils.isEmpty(btnTwoMsg)) {
                    String btnTwoTypeText = errorJson.optString("BtnTwoType", null);
                    String btnTwoUrl = errorJson.optString("BtnTwoUrl", null);
                    if (!TextUtils.isEmpty(btnTwoTypeText)) {
                        try {
                            int btnTwoType = Integer.parseInt(btnTwoTypeText);
                            errorDialogInfo.btnTwoMsg = btnTwoMsg;
                            errorDialogInfo.btnTwoType = btnTwoType;
                            errorDialogInfo.btnTwoUrl = btnTwoUrl;
                        } catch (NumberFormatException e9) {
                        }
                    }
                }
                this.showingErrorDialog = true;
                Logger.log(BaseRequest.class, "start show error dialog");
                Intent intent = new Intent(this.context, AssistActivity.class);
                // Needed to start an activity from the application context.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("bundle_key_error_msg", errorDialogInfo);
                final JSONObject body = json;
                // The handler is stored in a static field on AssistActivity, so a later dialog
                // replaces it. When the user cancels (-5001), the same onResult flow as the normal
                // path runs; any other status reports -2. In both cases the result goes to the
                // callback field.
                AssistActivity.callback = new ActivityCallback(new ResultCallback() {
                    @Override
                    public void onResult(int status, String message, Object result) {
                        Logger.log(BaseRequest.class, "cannel dialog" + message);
                        if (status == BaseRequest.ERROR_CODE_USER_CANCEL_DIALOG) {
                            Response<String, T> response = new Response<>(null, null);
                            if (!BaseRequest.this.onResult(BaseRequest.this.config, serverCode, response, body)) {
                                BaseRequest.this.setResult(-2, response.key);
                            } else {
                                if (!TextUtils.isEmpty(resultText)) {
                                    message = resultText;
                                } else {
                                    message = response.key;
                                }
                                BaseRequest.this.setResult(serverCode, message);
                                BaseRequest.this.result = response.value;
                            }
                        } else {
                            BaseRequest.this.setResult(-2, "");
                        }
                        BaseRequest.this.notifyCallback(BaseRequest.this.callback);
                    }
                }, DialogActivity.class);
                this.context.startActivity(intent);
            } else {
                // In the normal path, the subclass's onResult fills response. If it returns false,
                // the result is -2 with its message.
                Response<String, T> response = new Response<>(null, null);
                if (!onResult(this.config, serverCode, response, json)) {
                    setResult(-2, response.key);
                    return;
                }
                // The server's Result text takes priority over the subclass's message.
                if (!TextUtils.isEmpty(resultText)) {
                    error = resultText;
                } else {
                    error = response.key;
                }
                setResult(serverCode, error);
                this.result = response.value;
            }
        }
    }

    /**
     * Works like logError, but returns the localized bdp_request_net_error string.
     */
    public final String logNetError(String what, Object... args) {
        Log.e(BaseRequest.class.getSimpleName(), String.format(what, args));
        return this.context.getString(CodecUtil.getStringId(this.context, "bdp_request_net_error"));
    }
}
