/*
 * Checks CidCode, which parses Contact ID codes written as dash-separated fields, maps each to an
 * event text and kind, and reads or writes them as packed nibbles. Text parsing, two byte layouts
 * selected by length, restore-code derivation and language switching are each exercised. The
 * static language call in codeListAndLanguage is not undone afterwards.
 */
package pl.bralelix.MonitoringFormatApi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Locale;
import org.junit.Test;

public class CidCodeTest {

    @Test
    public void fromText() {
        // Fields are qualifier, event, partition and zone, read as numbers, so "01" gives 1 and
        // "005" gives 5.
        CidCode c = new CidCode("1-130-01-005");
        assertEquals(1, c.getQ());
        assertEquals(130, c.getXYZ());
        assertEquals(1, c.getSS());
        assertEquals(5, c.getCCC());
        assertEquals("1-130-01-005 Burglary", c.toString());
        assertEquals(Code.ALARM, c.getKind());

        // Event 999 is not in the code list, so the text falls back to "?" and the kind to
        // NONE_TYPE.
        CidCode unknown = new CidCode("1-999-01-005");
        assertEquals("?", unknown.getText());
        assertEquals(Code.NONE_TYPE, unknown.getKind());
    }

    @Test
    public void toAndFromBytes() throws IOException {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        new CidCode("1-130-01-005").writeObject(os);
        // Nibbles hold event digits 1,3,0, partition 0,1 and zone 0,0,5; the qualifier is not
        // among these four bytes.
        assertArrayEquals(new byte[]{0x13, 0x00, 0x10, 0x05}, os.toByteArray());

        // The configuration layout here has 0xA0 where 0x00 was written, yet it decodes to the
        // same code.
        CidCode config = new CidCode(new ByteArrayInputStream(new byte[]{0x13, (byte) 0xA0, 0x10, 0x05}),
                CidCode.LEN_CONFIG);
        assertEquals("1-130-01-005 Burglary", config.toString());
        assertEquals(Code.ALARM, config.getKind());

        // The log layout adds a leading byte whose value 3 becomes the qualifier, giving the
        // restore text and kind.
        CidCode log = new CidCode(new ByteArrayInputStream(new byte[]{0x03, 0x13, 0x00, 0x10, 0x05}),
                CidCode.LEN_LOG_EVENTS);
        assertEquals("3-130-01-005 Burglary restore", log.toString());
        assertEquals(Code.RESTORE, log.getKind());

        // A length matching neither layout must throw IOException; reaching fail means it was
        // accepted.
        try {
            new CidCode(new ByteArrayInputStream(new byte[3]), 3);
            fail("length 3 was read");
        } catch (IOException expected) {
        }
    }

    @Test
    public void codeListAndLanguage() {
        // The restore code changes qualifier 1 to 3 and keeps event, partition and zone.
        CidCode restore = CidCode.getRestoreCode(new CidCode("1-401-01-003"));
        assertEquals("3-401-01-003 Closing by user", restore.toString());
        assertEquals(Code.ARM, restore.getKind());

        // An unmatched locale still yields the English text, and the instance setLanguage discards
        // text set by setText.
        CidCode.setLanguage(new Locale("xx", "YY"));
        CidCode c = new CidCode("1-130-01-005");
        assertEquals("Burglary", c.getText());

        c.setText("custom");
        c.setLanguage();
        assertEquals("Burglary", c.getText());
    }
}
