package codec.base64;

/**
 * The standard Base64 alphabet (RFC 4648) and its padding character, used by Base64OutputStream.
 */
public final class Base64Table {
    /** Index 0..63 maps to its Base64 character. */
    public static final String CHARS =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
    /** Fills the last group when fewer than three bytes remain. */
    public static final char PAD = '=';

    private Base64Table() {
    }
}
