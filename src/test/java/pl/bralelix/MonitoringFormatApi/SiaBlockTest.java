/*
 * Checks SiaBlock, which splits a block into an optional modifier before a slash, an event code
 * with data number, and a comment between carets, then builds a readable text and kind from them.
 * Blocks come from a type character with code text, or from a byte record holding a six-byte
 * identifier ahead of the type and code. They are written back in that record form.
 */
package pl.bralelix.MonitoringFormatApi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import org.junit.Test;

public class SiaBlockTest {

    @Test
    public void fromTypeAndCode() {
        // The modifier ri12 is shown as area 12, BA is the event, 05 its data number, and the text
        // between carets the comment.
        SiaBlock b = new SiaBlock('N', "ri12/BA05^Zone 1^");
        assertEquals("ri12", b.getModyfier().toString());
        assertEquals("Area: 12", b.getModyfier().getFormat());
        assertEquals("BA", b.getEvent().getCode());
        assertEquals("05", b.getEvent().getDataNumber());
        assertEquals(Code.ALARM, b.getKind());
        assertEquals("Burglary (alarm)", b.getEvent().getText());
        assertEquals("Zone 1", b.getComment());
        assertEquals(" Burglary (alarm) Area: 12 Zone: 05 [Zone 1]", b.getText());

        // Type A is free text shown as given with kind INFO, while an unrecognised type gives a
        // fixed text and NONE_TYPE.
        SiaBlock ascii = new SiaBlock('A', "Hello");
        assertEquals(SiaBlock.TYPE_ASCII, ascii.getBlockType());
        assertEquals("Hello", ascii.getText());
        assertEquals(Code.INFO, ascii.getKind());

        SiaBlock unknown = new SiaBlock('X', "BA05");
        assertEquals(SiaBlock.TYPE_UNKNOWN, unknown.getBlockType());
        assertEquals("Unknown type", unknown.getText());
        assertEquals(Code.NONE_TYPE, unknown.getKind());
    }

    @Test
    @SuppressWarnings("deprecation")
    public void readsByteRecord() throws IOException {
        // The identifier ends at its first zero, so the 'C' after it is ignored.
        byte[] record = {'A', 'B', 0, 'C', 0, 0, 'N', 'B', 'A', '0', '5'};
        SiaBlock b = new SiaBlock(new ByteArrayInputStream(record), record.length);
        assertEquals("AB", b.getIdent());
        assertEquals("N BA05", b.getPrimitiveString());
        assertEquals(" Burglary (alarm) Zone: 05 ", b.getText());
    }

    @Test
    @SuppressWarnings("deprecation")
    public void writeObjectRoundTrip() throws IOException {
        SiaBlock b = new SiaBlock('N', "ri12/BA05^Zone 1^");
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        b.writeObject(os);
        // With no identifier set, the identifier bytes are all zero.
        assertArrayEquals(new byte[6], Arrays.copyOf(os.toByteArray(), 6));

        // An identifier longer than six characters comes back cut to six, while a shorter one
        // comes back whole.
        b.setIdent("ABCDEFGH");
        os.reset();
        b.writeObject(os);
        byte[] bytes = os.toByteArray();
        SiaBlock read = new SiaBlock(new ByteArrayInputStream(bytes), bytes.length);
        assertEquals("ABCDEF", read.getIdent());
        assertEquals(b.toString(), read.toString());

        b.setIdent("AB");
        os.reset();
        b.writeObject(os);
        bytes = os.toByteArray();
        assertEquals("AB", new SiaBlock(new ByteArrayInputStream(bytes), bytes.length).getIdent());
    }

    @Test
    public void texts() {
        // An unlisted event shows its raw code and its data number in brackets.
        String unlisted = new SiaBlock('N', "XY07").getText();
        assertEquals(" XY [07] ", unlisted);

        SiaBlock b = new SiaBlock('N', "ri12/BA05^Zone 1^");
        // update replaces the modifier and comment too, so area and comment vanish; an all-digit
        // code gives blank text and NONE_TYPE.
        b.update(new SiaBlock('N', "OP03"));
        assertFalse(b.getText().contains("Area: 12"));
        assertFalse(b.getText().contains("[Zone 1]"));
        b.update(new SiaBlock('N', "1234"));
        assertEquals("  ", b.getText());
        assertEquals(Code.NONE_TYPE, b.getKind());

        // An empty modifier before the slash is accepted, and a one-letter code gives empty
        // brackets.
        assertEquals(" Burglary (alarm) Zone: 05 ", new SiaBlock('N', "/BA05").getText());
        assertEquals(" B [] ", new SiaBlock('N', "B").getText());

        assertEquals("# 1234 #1234", new SiaBlock('#', "1234").toString());
    }
}
