/*
 * Base type for event codes: it stores an identifier and leaves text, kind and language refresh to
 * subclasses. The integer kind a subclass reports drives two lookups: a localized label read from
 * a resource bundle, and a display colour. Instances can be serialized and shallow-copied with
 * clone().
 */
package pl.bralelix.MonitoringFormatApi;

import java.awt.Color;
import java.io.Serializable;
import java.util.ResourceBundle;

public abstract class Code implements Serializable,Cloneable
{
    private static final long serialVersionUID = 5280636552362946445L;

    /**
     * Kind values returned by getKind(). getKindAsString and getColor switch on these numbers, so
     * any value outside 0 to 8 falls through to their default branches.
     */
    public static final int NONE_TYPE = 0;
    public static final int ALARM = 1;
    public static final int ARM = 2;
    public static final int DISARM = 3;
    public static final int FAILURE = 4;
    public static final int RESTORE = 5;
    public static final int TEST = 6;
    public static final int WARNING = 7;
    public static final int INFO = 8;

    protected String ident;

    public String getIdent()
    {
        return ident;
    }

    public void setIdent(String ident)
    {
        this.ident = ident;
    }

    public abstract String getText();
    public abstract int getKind();

    /**
     * Leaves out NONE_TYPE and lists the kinds in display order rather than numeric order: ALARM
     * (1) comes before FAILURE (4), and FAILURE before ARM (2).
     */
    public static int[] getAllKinds()
    {
        return new int[]{ALARM, FAILURE, RESTORE, ARM, DISARM, TEST, WARNING, INFO};
    }

    public String getKindAsString()
    {
        return getKindAsString(getKind());
    }

    public static String getKindAsString(int kind)
    {
        // The bundle is looked up again on every call. ResourceBundle.getString throws
        // MissingResourceException if a key used below is absent from it.
        ResourceBundle bundle = ResourceBundle.getBundle("pl/bralelix/MonitoringFormatApi/Bundle");

        String textKind = "";

        switch (kind) {
            case ALARM:
                textKind = bundle.getString("Alarm");
                break;
            case FAILURE:
                textKind = bundle.getString("Awaria");
                break;
            case RESTORE:
                textKind = bundle.getString("Koniec_awarii");
                break;
            case DISARM:
                textKind = bundle.getString("Wylaczenie");
                break;
            case ARM:
                textKind = bundle.getString("Zalaczenie");
                break;
            case TEST:
                textKind = bundle.getString("Test");
                break;
            case WARNING:
                textKind = bundle.getString("Uwaga");
                break;
            case INFO:
                textKind = bundle.getString("Pozostale");
                break;
            case NONE_TYPE:
                textKind = bundle.getString("Brak");
                break;
            // An unknown kind, for example 42, gets the same label as NONE_TYPE.
            default:
                textKind = bundle.getString("Brak");
        }
        return textKind;
    }

    public Color getColor()
    {
        return Code.getColor(this.getKind());
    }

    public static Color getColor(int kind)
    {

        Color c;
        switch (kind) {
            case ALARM:
                c = new Color(220, 0, 0);
                break;
            case FAILURE:
                c = new Color(231, 121, 25);
                break;
            case RESTORE:
                c = new Color(92, 28, 0);
                break;
            case ARM:
                c = new Color(0, 153, 51);
                break;
            case DISARM:
                c = new Color(0, 102, 51);
                break;
            case TEST:
                c = new Color(153, 0, 102);
                break;
            case WARNING:
                c = new Color(0, 0, 153);
                break;
            case INFO:
                c = new Color(0, 153, 255);
                break;
            // NONE_TYPE shares INFO's light blue. Only kinds outside the constants reach the white
            // default.
            case NONE_TYPE:
                c = new Color(0, 153, 255);
                break;
            default:
                c = new Color(255, 255, 255);
                break;
        }

        return c;
    }

    @Override
    public Code clone() {
        try {
            // Object.clone makes a shallow field copy. Because Code implements Cloneable, the
            // catch branch is not reached for Code or its subclasses.
            return (Code) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e.getMessage()); 
        }
    }

    /**
     * Subclasses re-read their language-dependent text here. NormalCode has no such text and does
     * nothing.
     */
    public abstract void setLanguage();
}
