import pl.bralelix.MonitoringFormatApi.CidCode;
import pl.bralelix.MonitoringFormatApi.Code;
import pl.bralelix.MonitoringFormatApi.SiaBlock;

/**
 * Decodes a Contact ID code (first argument) and a SIA new-event block (second argument).
 */
public class Example {

    public static void main(String[] args) {
        Code[] codes = {new CidCode(args[0]), new SiaBlock('N', args[1])};
        for (Code code : codes) {
            System.out.println(code + " | " + code.getKindAsString() + " | " + code.getColor());
        }
    }
}
