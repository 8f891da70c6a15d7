/*
 * Checks Base64OutputStream against java.util.Base64. With its default wrapping it must match the
 * MIME encoder, with line length 0 it must match the plain encoder, and one or two leftover bytes
 * must be padded.
 */
package codec.base64;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import static org.junit.Assert.assertEquals;

public class Base64OutputStreamTest {

    /**
     * A negative lineLength selects the one-argument constructor, so the default wrapping is what
     * gets tested. The sink is read only after close(), so anything written on closing, such as
     * the padded last group, is included.
     */
    private static String encode(byte[] data, int lineLength) throws Exception {
        ByteArrayOutputStream sink = new ByteArrayOutputStream();
        Base64OutputStream out = lineLength < 0 ? new Base64OutputStream(sink) : new Base64OutputStream(sink, lineLength);
        out.write(data);
        out.close();
        return new String(sink.toByteArray(), StandardCharsets.US_ASCII);
    }

    @Test
    public void encodesPadsAndWrapsLikeMime() throws Exception {
        byte[] data = new byte[200];
        for (int i = 0; i < data.length; i++) {
            // i * 37 wraps into a byte, e.g. i = 7 gives 259, stored as 3, so the 200 bytes cover
            // many different values.
            data[i] = (byte) (i * 37);
        }
        // default line length 76 with CRLF, as the MIME encoder
        assertEquals(Base64.getMimeEncoder().encodeToString(data), encode(data, -1));
        // one and two bytes left over are padded
        assertEquals("TWE=", encode("Ma".getBytes(StandardCharsets.US_ASCII), -1));
        assertEquals("TQ==", encode("M".getBytes(StandardCharsets.US_ASCII), -1));
        // 0 turns wrapping off
        assertEquals(Base64.getEncoder().encodeToString(data), encode(data, 0));
    }
}
