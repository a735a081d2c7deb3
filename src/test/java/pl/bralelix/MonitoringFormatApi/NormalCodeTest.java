/*
 * Checks NormalCode, a one-byte code built from hex text, a stream or an int, and shown as two
 * uppercase hex digits.
 */
package pl.bralelix.MonitoringFormatApi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import org.junit.Test;

public class NormalCodeTest {

    @Test
    public void oneByteCode() throws IOException {
        assertEquals(0x1A, new NormalCode("1A").getCode());
        assertEquals("FE", new NormalCode(new ByteArrayInputStream(new byte[]{(byte) 0xFE})).toString());
        assertEquals("0A", new NormalCode(10).toString());

        ByteArrayOutputStream os = new ByteArrayOutputStream();
        // Only the low byte is written, so 0x1A5 becomes 0xA5.
        new NormalCode(0x1A5).writeObject(os);
        assertArrayEquals(new byte[]{(byte) 0xA5}, os.toByteArray());
    }
}
