package app.sdk.security.crypto.impl;

/**
 * The code's own key hiding, as BdpUtils.decryptBytes and getEncryptedKey read it. No key is
 * held here and nothing is decoded: each member fails plainly when used.
 */
public final class CryptoSuite {

    private CryptoSuite() {
    }

    public static final class Aes {
        public static final KeySource keySource = new KeySource();
        public static final Decoder cipher = new Decoder();
    }

    public static final class Rsa {
        /** Empty numbers: new BigInteger("") throws NumberFormatException. */
        public static final Params params = new Params();
    }

    public static final class KeySource {
        public byte[] get() {
            throw new UnsupportedOperationException("no key is held");
        }
    }

    public static final class Decoder {
        public byte[] decrypt(byte[] key, byte[] iv, byte[] data) {
            throw new UnsupportedOperationException("nothing is decoded");
        }
    }

    public static final class Params {
        public final String base = "";
        public final String exponent = "";
        public final String modulus = "";
    }
}
