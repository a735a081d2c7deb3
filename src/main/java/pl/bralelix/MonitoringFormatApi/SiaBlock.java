/*
 * Turns a block made of a type character and a code string into an event, an optional modifier and
 * a comment, and renders them as readable text. A static table maps type-and-code keys to texts,
 * event kinds and data types, and every instance reads the same table; setLanguage(Locale) fills
 * it from a locale resource at class load and on demand. The constructors, update and readObject
 * all end in parse(type, code), which stores the raw pair, resets the parsed state and, for event
 * blocks, calls parseEvent to split the code and look it up in the table. Because the raw pair is
 * kept, setLanguage() on an instance reparses it so texts follow a table reload. writeObject
 * writes the same record layout that readObject reads.
 */
package pl.bralelix.MonitoringFormatApi;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SiaBlock extends Code {

    private static final long serialVersionUID = 5552497157443991884L;

    /**
     * First field of a line in the language file and prefix of the map key, so an event code "XX"
     * is stored under "E_XX".
     */
    public static final String BLOCK = "B";
    public static final String MODIFIER = "M";
    public static final String EVENT = "E";
    public static final String TYPE = "T";

    /**
     * Data type meaning the event carries no data: E_Language shows it as "-" and
     * Event.getDataFormat leaves it out of the text.
     */
    public static final String T_UNUSED = "99";


    /**
     * Values for blockType, chosen by parse from the type character.
     */
    public static final int TYPE_UNKNOWN = 0;
    public static final int TYPE_EVENT = 1;
    public static final int TYPE_ACCOUNT_ID = 2;
    public static final int TYPE_ASCII = 3;

    /**
     * Type characters read as primitiveType; both event characters are parsed the same way.
     */
    public static final int CHAR_NEW_EVENT = 'N';
    public static final int CHAR_OLD_EVENT = 'O';
    public static final int CHAR_IDENTIFIER = '#';
    public static final int CHAR_ASCII = 'A';

    /**
     * One static slot shared by every instance; this class only stores and returns it.
     */
    private static SiaBlock lastIdBlock = null;
    private int primitiveType;
    private String primitiveCode;
    private int blockType = TYPE_UNKNOWN;
    private int address;
    private Event event;
    private Modyfier modyfier;
    /**
     * Holds the account number for '#' blocks, the text of 'A' blocks, or the text between carets
     * in an event code.
     */
    private String comment = new String();
    /**
     * HashMap<String, Language>
     */
    private static HashMap<String, Language> language = new HashMap<>();

    static {
        // Loads the table for the default locale when the class is first used, so parsing works
        // without an explicit setLanguage call.
        setLanguage(Locale.getDefault());
    }

    /**
     * Leaves event and the raw pair unset; set primitiveType and primitiveCode and call parse()
     * before getKind, which reads event.
     */
    public SiaBlock() {
    }

    public SiaBlock(int type, String code) {
        parse(type, code);
    }

    @Deprecated
    public SiaBlock(ByteArrayInputStream is, int size) throws IOException {
        // size counts the whole record, including the six ident bytes and the type byte.
        readObject(is, size);
    }

    /**
     * Copies only the raw type and code; this block's ident and address stay as they were, and
     * reparsing rebuilds event, modifier and comment with the current table.
     */
    public void update(SiaBlock block) {
        this.primitiveType = block.primitiveType;
        this.primitiveCode = block.primitiveCode;
        parse();
    }

    /**
     * Writes the record that readObject reads: the ident in 6 bytes, cut or padded with NUL bytes,
     * then the type byte, then the code.
     */
    public void writeObject(ByteArrayOutputStream os) throws IOException {
        // getBytes uses the platform default charset, as does the String built in readObject, so
        // both ends need the same default.
        os.write(ident == null ? new byte[6] : Arrays.copyOf(ident.getBytes(), 6));
        // OutputStream.write(int) keeps only the low eight bits, so the type character must fit in
        // one byte.
        os.write(primitiveType);
        os.write(primitiveCode.getBytes());
    }

    public static SiaBlock getLastIdBlock() {
        return lastIdBlock;
    }

    public static void setLastIdBlock(SiaBlock block) {
        SiaBlock.lastIdBlock = block;
    }

    public static HashMap<String, Language> getLanguage() {
        return language;
    }

    @Override
    public int getKind() {
        // Non-event blocks report INFO; event blocks report the kind from the table, or NONE_TYPE
        // for unknown codes and unknown type characters.
        return event.getKind();
    }

    public Event getEvent() {
        return event;
    }

    public Modyfier getModyfier() {
        return modyfier;
    }

    @Deprecated
    public void readObject(ByteArrayInputStream is, int size) throws IOException {
        byte[] bufIdent = new byte[6];
        is.read(bufIdent);
        ident = new String(bufIdent);
        // The ident is cut at the first NUL byte, so an ident padded by writeObject comes back
        // without padding; with no NUL all six bytes are kept.
        for (int i = 0; i < bufIdent.length; i++) {
            if (bufIdent[i] == 0) {
                ident = new String(bufIdent, 0, i);
                break;
            }
        }
        int mType = is.read(); // Type
        // The code fills the rest of the record: a size of 11 leaves four bytes, for example
        // "XX12".
        byte[] buffer = new byte[size - 7];
        is.read(buffer); // Code
        parse(mType, new String(buffer));
    }

    @Override
    public void setLanguage() {
        parse();
    }

    public void parse() {
        parse(primitiveType, primitiveCode);
    }

    /**
     * The raw type and code are kept so parse() can rebuild the texts after the language table
     * changes. Each parse starts from an empty event of kind NONE_TYPE, no modifier and an empty
     * comment.
     */
    private void parse(int type, String code) {
        primitiveType = type;
        primitiveCode = code;
        event = new Event("", NONE_TYPE, T_UNUSED, "");
        modyfier = null;
        comment = "";

        switch (type) {
            case CHAR_NEW_EVENT:
            case CHAR_OLD_EVENT:
                blockType = TYPE_EVENT;
                parseEvent(code);
                break;
            case CHAR_IDENTIFIER:
                blockType = TYPE_ACCOUNT_ID;
                // For '#' and 'A' blocks the whole code is stored as text and the event has no
                // code, with kind INFO so getKind returns INFO.
                comment = code;
                event = new Event("", "");
                event.setKind(INFO);
                break;
            case CHAR_ASCII:
                blockType = TYPE_ASCII;
                comment = code;
                event = new Event("", "");
                event.setKind(INFO);
                break;
            // Unknown type characters keep the NONE_TYPE event and empty comment set above;
            // getText then reports "Unknown type".
            default:
                blockType = TYPE_UNKNOWN;
        }
    }

    /**
     * For "ri12/XX34^note^" the first capital is at 5 after a slash, so the modifier is "ri" with
     * number "12", the event is "XX" with number "34", and the comment is "note".
     */
    private void parseEvent(String code) {
        // An empty code, or one with no uppercase letter below, leaves the NONE_TYPE event set by
        // parse.
        if (code.length() == 0) {
            return;
        }

        int index = -1;

        for (int i = 0; i < code.length(); i++) {
            char c = code.charAt(i);

            // The first uppercase ASCII letter marks where the event code starts. Anything before
            // it is treated as a two-character modifier code followed by its number; fewer than two
            // characters there, a slash aside, give no modifier.
            if (c >= 0x41 && c <= 0x5a) {
                index = i;
                break;
            }
        }

        if (index == -1) {
            return;
        }

        boolean slashFound = ((index > 0) && (code.charAt(index - 1) == '/'));

        if (index > (slashFound ? 2 : 1)) {
            int endIndex = index;

            if (slashFound) {
                endIndex--;
            }

            // The modifier code is always the first two characters; its number is whatever lies
            // between them and the slash or event code, and may be empty, as in "riXX12". The text
            // falls back to the raw code when the table has no M entry.
            String c = code.substring(0, 2);
            String n = code.substring(2, endIndex);
            String t = c;
            M_Language ml = getM_Language(c);
            if (ml != null) {
                t = ml.getText();
            }
            modyfier = new Modyfier(c, t, n);
        }

        int start = code.indexOf("^", index); //extended msg start
        // end is the last caret anywhere in the code; a lone caret makes start equal end, so it
        // still ends the number but no comment is taken.
        int end = code.lastIndexOf("^", code.length()); //extended msg end

        if (start == -1) {
            // Without a caret the number runs to the end and end is -1, so the comment check below
            // fails.
            start = code.length();
        }

        // The event code is the two characters at index, or one where the caret or the end of the
        // string comes first. The number runs from there up to the first caret, or to the end.
        String c = code.substring(index, Math.min(index + 2, start));
        String n = code.substring(index + c.length(), start);
        E_Language tl = getE_Language(c);
        // Unknown codes get the two-argument Event, with kind NONE_TYPE and text "code [number]",
        // e.g. "XX [34]".
        if (tl == null) {
            event = new Event(c, n);
        } else {
            // Known codes take kind, data-type label and text from the table; the number is kept
            // separately for getDataFormat.
            event = new Event(c, tl.getKind(), tl.getDataTypeAsString(), n, tl.getTextFormat());
        }

        if (start < end) {
            comment = code.substring(start + 1, end);
        }
    }

    /**
     * Clears the shared table before loading, so codes absent from the new file stop resolving.
     * Locale.toString gives names like "pl_PL", read as files/sia_pl_PL.txt from the context class
     * loader, with the en_GB file as fallback.
     */
    public static void setLanguage(Locale locale) {
        language.clear();
        String fileName = String.format("files/sia_%s.txt", locale.toString());
        InputStream fs = Thread.currentThread().getContextClassLoader().getResourceAsStream(fileName);
        if (fs == null) {
            fs = Thread.currentThread().getContextClassLoader().getResourceAsStream("files/sia_en_GB.txt");
        }
        try (BufferedReader d = new BufferedReader(new InputStreamReader(fs, "UTF-8"))) {
            String line = new String();

            while (line != null) {
                line = d.readLine();
                // Lines starting with '#' or ';' and empty lines are skipped; continue returns to
                // the loop test, which stops once readLine has returned null.
                if (line == null || line.startsWith("#") || line.startsWith(";") || line.length() == 0) {
                    continue;
                }

                // StringTokenizer drops empty fields, so every field must be non-empty; a line
                // with too few fields makes nextToken throw NoSuchElementException, which the
                // IOException handler does not catch.
                StringTokenizer tokens = new StringTokenizer(line, ";");
                String type = tokens.nextToken();
                String code = tokens.nextToken();
                String text = new String();
                Language obj = null;
                String key = makeKey(type, code);

                if (type.equals(BLOCK)) {
                    text = tokens.nextToken();
                    obj = new B_Language(code, text);
                } else if (type.equals(MODIFIER)) {
                    text = tokens.nextToken();
                    obj = new M_Language(code, text);
                } else if (type.equals(EVENT)) {
                    // Event lines have six fields: type, code, kind letter, data type, text and
                    // extended text.
                    int kind = parseKindEvent(tokens.nextToken());
                    String dataType = tokens.nextToken();
                    text = tokens.nextToken();
                    String textEx = tokens.nextToken();
                    obj = new E_Language(code, kind, dataType, text, textEx);
                } else if (type.equals(TYPE)) {
                    text = tokens.nextToken();
                    obj = new T_Language(code, text);
                }

                // A later line with the same type and code replaces the earlier one; an
                // unrecognised type letter stores null under its key, which lookups treat like a
                // missing entry.
                language.put(key, obj);
            }

        } catch (IOException ex) {
            // Read errors are only logged; entries read before the error stay in the table.
            Logger.getLogger(SiaBlock.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Only the first character counts. Unlisted characters map to NONE_TYPE, the same kind as '?'.
     */
    private static int parseKindEvent(String kind) {
        int code = NONE_TYPE;
        String k = kind.substring(0, 1);
        if (k.equals("?")) {
            code = NONE_TYPE;
        } else if (k.equals("A")) {
            code = ALARM;
        } else if (k.equals("Z")) {
            code = ARM;
        } else if (k.equals("W")) {
            code = DISARM;
        } else if (k.equals("F")) {
            code = FAILURE;
        } else if (k.equals("N")) {
            code = RESTORE;
        } else if (k.equals("T")) {
            code = TEST;
        } else if (k.equals("U")) {
            code = WARNING;
        } else if (k.equals("P")) {
            code = INFO;
        }
        return code;
    }

    /**
     * Keys join type letter and code with an underscore, e.g. "M_ri".
     */
    private static String makeKey(String type, String code) {
        return type + "_" + code;
    }

    public int getBlockType() {
        return blockType;
    }

    public void setBlockType(int blockType) {
        this.blockType = blockType;
    }

    public int getAddress() {
        return address;
    }

    public void setAddress(int address) {
        this.address = address;
    }

    public String getPrimitiveString(String pattern) {
        // The type is passed as a char, so type 'N' with code "XX34" gives "N XX34" for the
        // default pattern; single quotes in pattern act as MessageFormat escapes.
        return MessageFormat.format(pattern, (char) primitiveType, primitiveCode);
    }

    public String getPrimitiveString() {
        return getPrimitiveString("{0} {1}");
    }

    public String getComment() {
        return comment;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer(200);

        // For event blocks getNText already starts with a space, so two spaces separate the raw
        // block from its text.
        sb.append(getPrimitiveString());
        sb.append(" ");
        sb.append(getText());
        return sb.toString();
    }

    @Override
    public String getText() {
        // Chooses by the raw type character rather than blockType, so setBlockType does not change
        // the text.
        switch (primitiveType) {
            case CHAR_OLD_EVENT:
            case CHAR_NEW_EVENT:
                return getNText();
            case CHAR_ASCII:
                return getAText();
            case CHAR_IDENTIFIER:
                // Identifier blocks show the account number that parse stored as the comment.
                return "#" + comment;
            default:
                return "Unknown type";
        }
    }

    private String getAText() {
        return comment;
    }

    private String getNText() {
        // For an unknown code "XX34" with comment "note" and no modifier the result is " XX [34]
        // [note]", because data type "99" prints nothing.
        StringBuffer sb = new StringBuffer(255);

        sb.append(" ");
        sb.append(event.getText());
        if (sb.length() > 0) {
            sb.append(" ");
        }
        if (modyfier != null) {
            // A modifier prints as "text: number", e.g. "ri: 12" when the table has no text for
            // "ri".
            String s = modyfier.getFormat();
            sb.append(s);
            if (s.length() > 0) {
                sb.append(" ");
            }
        }
        String s = event.getDataFormat();
        sb.append(s);
        if (s.length() > 0) {
            sb.append(" ");
        }
        if (comment.length() > 0) {
            if (sb.length() > 0) {
                sb.append(String.format("[%s]", comment));
            } else {
                sb.append(comment);
            }
        }
        return sb.toString();
    }

    public String getPrimitiveCode() {
        return primitiveCode;
    }

    /**
     * Setters change only the raw pair; call parse() afterwards to rebuild event, modifier and
     * comment.
     */
    public void setPrimitiveCode(String code) {
        this.primitiveCode = code;
    }

    public int getPrimitiveType() {
        return primitiveType;
    }

    public void setPrimitiveType(int type) {
        this.primitiveType = type;
    }

    /**
     * The casts match the key prefix: setLanguage stores only M_Language objects under "M_" keys,
     * and likewise for "E_" and "T_".
     */
    private static M_Language getM_Language(String code) {
        return (M_Language) language.get(makeKey(MODIFIER, code));
    }

    private static E_Language getE_Language(String code) {
        return (E_Language) language.get(makeKey(EVENT, code));
    }

    private static T_Language getT_Language(String code) {
        return (T_Language) language.get(makeKey(TYPE, code));
    }

    /**
     * Base of the table entries: each holds the code from the file and its display text.
     */
    public static abstract class Language implements Serializable {

        protected String code;
        protected String text;

        public Language() {
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }
    }

    public static class B_Language extends Language {

        public B_Language(String code, String text) {
            this.code = code;
            this.text = text;
        }
    }

    public static class M_Language extends Language {

        public M_Language(String code, String text) {
            this.code = code;
            this.text = text;
        }
    }

    /**
     * Event entry: adds the kind from parseKindEvent, the data-type code and an extended text
     * appended to the main text in parentheses.
     */
    public static class E_Language extends Language {

        private int kind = NONE_TYPE;
        private String dataType;
        private String textEx;
        private static final String DEFAULT_DATA_TYPE = "-";

        public E_Language(String code, int kind, String dataType, String text, String textEx) {
            this.code = code;
            this.kind = kind;
            this.dataType = dataType;
            this.text = text;
            this.textEx = textEx;
        }

        public int getKind() {
            return kind;
        }

        public void setKind(int kind) {
            this.kind = kind;
        }

        public String getTextEx() {
            return textEx;
        }

        public void setTextEx(String textEx) {
            this.textEx = textEx;
        }

        public String getDataType() {
            return dataType;
        }

        public void setDataType(String dataType) {
            this.dataType = dataType;
        }

        /**
         * Returns "-" for the unused type "99", otherwise the T entry's text, or the raw data-type
         * code when no T entry exists.
         */
        public String getDataTypeAsString() {
            String str = DEFAULT_DATA_TYPE;
            if (isDataTypeValid()) {
                T_Language lang = getT_Language(dataType);
                str = dataType;
                if (lang != null) {
                    str = lang.getText();
                }
            }
            return str;
        }

        public boolean isDataTypeValid() {
            return !dataType.equals(T_UNUSED);
        }

        public String getTextFormat() {
            // For text "Alarm" and extended text "zone" the result is "Alarm (zone)".
            StringBuffer sb = new StringBuffer(text);
            if (textEx.length() > 0) {
                sb.append(String.format(" (%s)", textEx));
            }
            return sb.toString();
        }
    }

    public static class T_Language extends Language {

        public T_Language(String code, String text) {
            this.code = code;
            this.text = text;
        }
    }

    /**
     * Parsed event: kind and data-type label come from the table, the number from the code, and
     * text is the display text built at parse time.
     */
    public static class Event implements Cloneable, Serializable {

        private static final long serialVersionUID = -3891035614034413926L;
        private String code;
        private String text;
        private int kind = NONE_TYPE;
        private String dataType;
        private String dataNumber;

        public Event(String code, String dataNumber) {
            // Used for codes missing from the table: kind NONE_TYPE, no data type, and text "code
            // [number]".
            this(code, NONE_TYPE, SiaBlock.T_UNUSED, dataNumber, String.format("%s [%s]", code, dataNumber));
        }

        /**
         * Takes text as its fourth argument and leaves the number empty; the five-argument form
         * puts the number fourth and text last.
         */
        public Event(String code, int kind, String dataType, String text) {
            this(code, kind, dataType, "", text);
        }

        public Event(String code, int kind, String dataType, String dataNumber, String text) {
            this.code = code;
            this.kind = kind;
            this.dataType = dataType;
            this.dataNumber = dataNumber;
            this.text = text;
        }

        public int getKind() {
            return kind;
        }

        public void setKind(int kind) {
            this.kind = kind;
        }

        public String getDataType() {
            return dataType;
        }

        public void setDataType(String dataType) {
            this.dataType = dataType;
        }

        public String getDataNumber() {
            return dataNumber;
        }

        public void setDataNumber(String dataNumber) {
            this.dataNumber = dataNumber;
        }

        public String getCode() {
            return code;
        }

        public String getText() {
            return text;
        }

        public String getDataFormat() {
            // Nothing is printed for "-" or for "99" (T_UNUSED), which the two-argument constructor
            // gives events missing from the language table.
            if (dataType.equals(E_Language.DEFAULT_DATA_TYPE) || dataType.equals(SiaBlock.T_UNUSED)) {
                return "";
            }
            // For label "Zone" and number "34" this gives "Zone: 34".
            return String.format("%s: %s", dataType, dataNumber);
        }

        @Override
        public Event clone() {
            try {
                return (Event) super.clone();
            } catch (CloneNotSupportedException e) {
                throw new InternalError(e.getMessage());
            }
        }
    }

    /**
     * Modifier prefix of an event code: its two-character code, display text and number.
     */
    public static class Modyfier implements Serializable {

        private String code;
        private String text;
        private String number;

        public Modyfier(String code, String text, String number) {
            this.code = code;
            this.text = text;
            this.number = number;
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getNumber() {
            return number;
        }

        public void setNumber(String number) {
            this.number = number;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getFormat() {
            return String.format("%s: %s", text, number);
        }

        @Override
        public String toString() {
            // Gives back the raw prefix without the slash, e.g. "ri12".
            return code + number;
        }
    }
}
