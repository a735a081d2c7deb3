package pl.bralelix.MonitoringFormatApi;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Event code split into the digit groups Q (1), XYZ (3), SS (2) and CCC (3); text and kind default
 * from a per-locale list shared by all instances.
 */
public class CidCode extends Code {

    private static final long serialVersionUID = 10L;
    private int Q;
    private int XYZ;
    private int SS;
    private int CCC;
    private String text;
    private int kind;
    private int kindField;
    /**
     * Must stay declared above the static block: initializers run in textual order, so setLanguage
     * would otherwise find this list null.
     */
    private static ArrayList<CidCode> defaultCodes = new ArrayList<CidCode>();
    static {
        setLanguage(Locale.getDefault());
    }
    /**
     * Config contact event code length.
     */
    public final static int LEN_CONFIG = 4;
    /**
     * Log events code length
     */
    public final static int LEN_LOG_EVENTS = 5;

    public CidCode() {
    }

    @Deprecated
    public CidCode(ByteArrayInputStream is, int len) throws IOException {
        this.readObject(is, len);
    }

    /**
     * Dashes are dropped, then at least 9 digits are needed, e.g. "1-130-01-005" gives Q=1,
     * XYZ=130, SS=1, CCC=5. Shorter input throws StringIndexOutOfBoundsException; kindField stays
     * 0.
     */
    public CidCode(String code) {
        code = code.replace("-", "");
        Q = Integer.parseInt(code.substring(0, 1));
        XYZ = Integer.parseInt(code.substring(1, 4));
        SS = Integer.parseInt(code.substring(4, 6));
        CCC = Integer.parseInt(code.substring(6, 9));
        this.text = this.getDefaultText();
        this.kind = this.getDefaultKind();
    }

    /**
     * Read cid code from tokenizer: Q, XYZ, kind, kindField and text.
     * SS and CCC parts are set to 0.
     * @param st - tokenizer
     * @throws IOException
     */
    public CidCode(StringTokenizer st) throws IOException {
        // Text is one token, so it cannot contain the separator. A non-numeric field throws
        // NumberFormatException rather than IOException.
        if (st.countTokens() != 5) {
            throw new IOException("error Cid file ");
        }
        Q = Integer.parseInt(st.nextToken());
        XYZ = Integer.parseInt(st.nextToken());
        SS = 0;
        CCC = 0;
        this.kind = Integer.parseInt(st.nextToken());
        this.kindField = Integer.parseInt(st.nextToken());
        text = st.nextToken();
    }

    /**
     * Copies every field but ident.
     */
    public void update(CidCode cid) {
        setQ(cid.getQ());
        setXYZ(cid.getXYZ());
        setSS(cid.getSS());
        setCCC(cid.getCCC());
        setKind(cid.getKind());
        setKindField(cid.getKindField());
        setText(cid.getText());
    }

    @Override
    public void setLanguage() {
        // Replaces any custom text with the entry from the current default list, or "?" if none
        // matches.
        setText(getDefaultText(this));
    }

    /**
     * Write code to ByteArrayOutputStream as 4 bytes.
     * @param os
     * @throws IOException
     */
    public void writeObject(ByteArrayOutputStream os) throws IOException {
        // Q is not written. The 8 decimal digits are packed two per byte, e.g. XYZ=130, SS=1,
        // CCC=5 gives "13001005" and bytes 0x13 0x00 0x10 0x05. Values wider than 3/2/3 digits
        // make the string odd-length and the last substring throws.
        String str = String.format("%1$03d%2$02d%3$03d",
                getXYZ(),
                getSS(),
                getCCC());
        for (int i = 0; i < str.length(); i = i + 2) {
            os.write(Integer.parseInt(str.substring(i, i + 2), 16));
        }
    }

    /**
     * Read code from ByteArrayInputStream. Read code according to code type.
     * @param is
     * @param LEN
     * @throws IOException
     */
    @Deprecated
    public final void readObject(ByteArrayInputStream is, int LEN) throws IOException {
        // Q is always set to 1 here. Bytes 0x13 0xA0 0x10 0x05 give "113A01005"; turning nibble A
        // into 0 gives Q=1, XYZ=130, SS=1, CCC=5. Nibbles B to F throw NumberFormatException.
        if (LEN == LEN_CONFIG) {
            byte[] b = new byte[LEN];
            is.read(b);
            String str = "1";
            for (int i = 0; i < b.length; i++) {
                str += String.format("%1$02X", b[i]);
            }
            str = str.replace("A", "0");
            this.setQ(Integer.parseInt(str.substring(0, 1)));
            this.setXYZ(Integer.parseInt(str.substring(1, 4)));
            this.setSS(Integer.parseInt(str.substring(4, 6)));
            this.setCCC(Integer.parseInt(str.substring(6, 9)));
            // Must come after Q and XYZ are set, because the lookup is keyed on them.
            this.setText(getDefaultText());
            this.setKind(getDefaultKind());
        } else if (LEN == LEN_LOG_EVENTS) {
            byte[] b = new byte[LEN];
            is.read(b);
            String str = "";
            for (int i = 0; i < b.length; i++) {
                str += String.format("%1$02X", b[i]);
            }
            str = str.replace("A", "0");
            this.setQ(Integer.parseInt(str.substring(1, 2)));
            this.setXYZ(Integer.parseInt(str.substring(2, 5)));
            this.setSS(Integer.parseInt(str.substring(5, 7)));
            this.setCCC(Integer.parseInt(str.substring(7, 10)));
            this.setText(getDefaultText());
            this.setKind(getDefaultKind());
        } else {
            throw new IOException("Error read Event");
        }
    }

    /**
     * @return the Q
     */
    public int getQ() {
        return Q;
    }

    /**
     * @param Q the Q to set
     */
    public void setQ(int Q) {
        this.Q = Q;
    }

    /**
     * @return the XYZ
     */
    public int getXYZ() {
        return XYZ;
    }

    /**
     * @param XYZ the XYZ to set
     */
    public void setXYZ(int XYZ) {
        this.XYZ = XYZ;
    }

    /**
     * @return the SS
     */
    public int getSS() {
        return SS;
    }

    /**
     * @param SS the SS to set
     */
    public void setSS(int SS) {
        this.SS = SS;
    }

    /**
     * @return the CCC
     */
    public int getCCC() {
        return CCC;
    }

    /**
     * @param CCC the CCC to set
     */
    public void setCCC(int CCC) {
        this.CCC = CCC;
    }

    /**
     * @return the text
     */
    @Override
    public String getText() {
        // The default is cached on first access and becomes "?" if no entry matches.
        if (text == null) {
            text = this.getDefaultText();
        }
        return text;
    }

    /**
     * @param text the text to set
     */
    public void setText(String text) {
        this.text = text;
    }

    /**
     * @return the kind
     */
    @Override
    public int getKind() {
        return kind;
    }

    /**
     * @param kind the kind to set
     */
    public void setKind(int kind) {
        this.kind = kind;
    }

    /**
     * Returns cid code formatted with the given MessageFormat pattern.
     * Arguments: {0} = Q, {1} = XYZ, {2} = SS, {3} = CCC.
     * @return
     */
    public String getCode(String pattern) {
        // Q is passed as a number, so MessageFormat formats it with locale rules. Single quotes in
        // the pattern are quoting characters.
        Object[] args = new Object[]{Q, String.format("%1$03d", XYZ),
            String.format("%1$02d", SS),
            String.format("%1$03d", CCC)};
        return MessageFormat.format(pattern, args);
    }

    public String getCode() {
        // Only Q and XYZ, e.g. "1130".
        return this.getCode("{0}{1}");
    }

    /**
     * @return the kindField
     */
    public int getKindField() {
        return kindField;
    }

    /**
     * @param kindField the kindField to set
     */
    public void setKindField(int kindField) {
        this.kindField = kindField;
    }

    public static CidCode getRestoreCode(CidCode cid) {
        // Relies on toString starting with the one-digit Q: "1-130-01-005 text" becomes
        // "3-130-01-005 text". The constructor then reads only the first 9 digits and looks up
        // text and kind afresh.
        StringBuilder sb = new StringBuilder(cid.toString());
        sb.replace(0, 1, "3");
        return new CidCode(sb.toString());
    }

    /**
     * Set language for default cid codes.
     * @param l - language
     */
    public static void setLanguage(Locale l) {
        // The list is cleared and refilled in place. Existing instances keep their old text until
        // their setLanguage() is called.
        defaultCodes.clear();
        // Locale.toString gives names such as "cid_en_GB.txt".
        String fileName = String.format("/files/cid_%s.txt", l.toString());
        InputStream is = CidCode.class.getResourceAsStream(fileName);
        if (is == null) {
            is = CidCode.class.getResourceAsStream("/files/cid_en_GB.txt");
        }
        final String SEPARATOR = ";";
        try (BufferedReader buf = new BufferedReader(new InputStreamReader(is, "UTF-8"))) {
            String line = new String();
            while (line != null) {
                line = buf.readLine();
                if (line == null) {
                    continue;
                }
                line = line.trim();
                // Comment lines, lines starting with the separator and blank lines are skipped.
                if (line.startsWith("#")
                        || line.startsWith(SEPARATOR)
                        || line.length() == 0) {
                    continue;
                }
                CidCode cid = new CidCode(new StringTokenizer(line, SEPARATOR));
                // Entries with Q equal to 6 never enter the list.
                if (cid.getQ() != 6) {
                    defaultCodes.add(cid);
                }
            }
        } catch (IOException ex) {
            Logger.getLogger(CidCode.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Get default code from defaultCodes list matching Q and XYZ parts.
     * @param Q
     * @param XYZ
     * @return matching code, or null if not found
     */
    public static CidCode getDefaultCode(int Q, int XYZ) {
        // A linear scan where the first match wins, so an earlier duplicate line in the file takes
        // precedence. SS and CCC are ignored. The shared instance is returned, so changing it
        // changes the defaults.
        for (int i = 0; i < defaultCodes.size(); i++) {
            CidCode c = defaultCodes.get(i);
            if (Q == c.getQ() && XYZ == c.getXYZ()) {
                return c;
            }
        }
        return null;
    }

    /**
     * Returns the live list, not a copy.
     */
    public static ArrayList<CidCode> getDefaulCodes() {
        return defaultCodes;
    }

    /**
     * Get default text for cid code with Q and XYZ part.
     * @param cid
     * @return text for cid code. If doesn't exist code return "?"
     */
    public static String getDefaultText(CidCode cid) {
        CidCode c = getDefaultCode(cid.getQ(), cid.getXYZ());
        if (c != null) {
            return c.getText();
        }
        return "?"; //code not found

    }

    /**
     * Get default kind for cid code with Q and XYZ parts
     * @param cid
     * @return kind for code If not found return Code.NONE_TYPE
     */
    public static int getDefaultKind(CidCode cid) {
        CidCode c = getDefaultCode(cid.getQ(), cid.getXYZ());
        if (c != null) {
            return c.getKind();
        }
        return Code.NONE_TYPE; //code not found
    }

    /**
     * Get default kind for object.
     * @return
     */
    public final int getDefaultKind() {
        return CidCode.getDefaultKind(this);
    }

    /**
     * Get default text for object.
     * @return
     */
    public final String getDefaultText() {
        return CidCode.getDefaultText(this);
    }

    @Override
    public String toString() {
        return this.getCode("{0}-{1}-{2}-{3}") + " " + this.getText();
    }
}
