package sdk.core.app.request.codec;

import android.util.Base64;

import java.io.IOException;

import app.util.CodecUtil;

/** AES with the SDK's file key, then Base64, so the result survives being kept as a String. */
public class EncryptionUtils {

    public static byte[] encrypt(byte[] data) throws IOException {
        try {
            return Base64.encode(CodecUtil.encrypt(CodecUtil.FILE_KEY, CodecUtil.FILE_KEY, data), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    public static byte[] decrypt(byte[] data) throws IOException {
        try {
            byte[] key = CodecUtil.FILE_KEY.getBytes("utf-8");
            return CodecUtil.decryptAes(key, Base64.decode(data, Base64.NO_WRAP));
        } catch (Exception e) {
            throw new IOException(e);
        }
    }
}
