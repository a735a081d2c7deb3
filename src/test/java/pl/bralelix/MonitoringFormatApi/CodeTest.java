/*
 * Checks the static kind helpers on Code: label lookup and colour, including fallbacks.
 */
package pl.bralelix.MonitoringFormatApi;

import static org.junit.Assert.assertEquals;

import java.awt.Color;
import org.junit.Test;

public class CodeTest {

    @Test
    public void kindLabelsAndColours() {
        assertEquals("Restore", Code.getKindAsString(Code.RESTORE));
        // Undefined kind 99 gets the label "None" and colour white.
        assertEquals("None", Code.getKindAsString(99));
        assertEquals(new Color(220, 0, 0), Code.getColor(Code.ALARM));
        assertEquals(Code.getColor(Code.INFO), Code.getColor(Code.NONE_TYPE));
        assertEquals(Color.WHITE, Code.getColor(99));
    }
}
