package app.request;

/** The server session that the config reply establishes. */
public class ConfigListener {
    /** 32 bytes, sent at the start of every request header. */
    public final byte[] key;
    /** The AES key of body encoding 4. */
    public final byte[] sessionKey;

    public ConfigListener(byte[] key, byte[] sessionKey) {
        this.key = key;
        this.sessionKey = sessionKey;
    }
}
