/*
 * Turns the byte array in the first parameter into a string element. The encoding is taken from
 * the third parameter if given, otherwise from the device's "_encoding" entry for the type in the
 * second parameter, otherwise from "_encoding.default".
 */
package device;

import core.Element;
import core.ListElem;
import core.NoSuchElementException;
import core.NotSupportedException;
import core.ObjectStoreException;
import core.OperationElem;
import core.StringElem;

import java.io.UnsupportedEncodingException;

public class EncodeString
   extends OperationElem
{
   public EncodeString()
   {
   }


   public Element eval(Element device, ListElem params)
      throws ObjectStoreException
   {
      try
      {
         byte[] bytes = (byte[]) params.getChild(0).objectValue();
         String type = params.getChild(1).stringValue();

         String encoding = device.getChild("_encoding").getChild("default").stringValue();
         // The default is read first, so a device without "_encoding.default" fails even when an
         // explicit encoding is supplied.
         try {
            encoding = params.getChild(2).stringValue();
         }
         catch (NoSuchElementException ex) {
            encoding = getDeviceEncoding(device, type, encoding);
         }

         try {
            return new StringElem(new String(bytes, encoding));
         }
         catch ( UnsupportedEncodingException ex) {
            // An unknown charset name falls back to the platform default charset rather than
            // failing.
            return new StringElem(new String(bytes));
         }
      }
      catch (ClassCastException ex) {}
      catch (Exception ex) {}
      // Any failure above, including a first parameter that is not a byte array, ends here as
      // NotSupportedException.
      throw new NotSupportedException("Couldn't encode string");
   }


   private String getDeviceEncoding(Element device, String type, String encoding)
   {
      try {
         Element encodings = device.getChild("_encoding");
         encoding = encodings.getChild(type).stringValue();
      }
      catch (NoSuchElementException ex) {}
      return encoding;
   }
}
