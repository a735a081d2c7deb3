/*
 * Holds an event code as a single integer that is read from and written to a stream as one byte.
 * Its text is the code in uppercase hexadecimal. Its kind is always NONE_TYPE, so its label and
 * colour come from Code's NONE_TYPE branches.
 */
package pl.bralelix.MonitoringFormatApi;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;

public class NormalCode extends Code{

      private static final long serialVersionUID = 10L;
      private int code;

      public NormalCode(ByteArrayInputStream is) throws IOException{
          this.readObject(is);
      }

      @Override
      public void setLanguage() {
          //no action
      }

      public void writeObject(ByteArrayOutputStream os) throws IOException{
          // ByteArrayOutputStream.write keeps only the low 8 bits, so code 0x1A2 is written as
          // 0xA2.
          os.write(getCode());
      }

      public void readObject(ByteArrayInputStream is) throws IOException{
          // At end of stream read() returns -1, which is no code, so EOFException is thrown.
          int b = is.read();
          if (b == -1) {
              throw new EOFException();
          }
          setCode(b);
      }

      public NormalCode(int code) {
          this.setCode(code);
      }

      public NormalCode(String code) {
          // Parses the string as hexadecimal: "1F" gives 31. Non-hex input throws
          // NumberFormatException.
          this.setCode(Integer.parseInt(code, 16));
      }

      public void update(NormalCode code){
          // Copies only the code value and leaves ident unchanged.
          this.code = code.code;
      }

      /**
       * @return the code
       */
      public int getCode() {
          return code;
      }

      /**
       * @param code the code to set
       */
      public void setCode(int code) {
          this.code = code;
      }

      @Override
      public String getText() {
          return this.toString();
      }

      @Override
      public int getKind() {
          return Code.NONE_TYPE;
      }

      public String toString(){
          // Pads to at least two hex digits: 10 gives "0A", while 256 gives "100".
          return String.format("%1$02X", this.getCode());
      }


}
