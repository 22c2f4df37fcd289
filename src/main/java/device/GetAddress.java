/*
 * Picks one entry of the base element's "addresses". With a protocol argument, it returns the
 * first matching entry whose tunneledDevice is empty, otherwise the first matching entry. With no
 * arguments, it returns the first address. If nothing matches, it throws NoSuchElementException
 * naming the protocol.
 */
package device;

import core.Element;
import core.ListElem;
import core.NoSuchElementException;
import core.OperationElem;

import java.util.Enumeration;

public class GetAddress
   extends OperationElem
{
   public Element eval(Element base, ListElem args)
   {
      Element device = null;
      Element addresses = base.getChild("addresses");
      String managementProtocol = "Unspecified";
      if (args != null && args.getNumChildren() != 0)
      {
         // The first argument must hold a String object, or the cast fails.
         managementProtocol = (String) args.getChild(0).objectValue();
         for (Enumeration e = addresses.getChildren(); e.hasMoreElements();)
         {
            Element address = (Element) e.nextElement();
            String method = address.getChild("managementProtocol").stringValue();
            if (managementProtocol.equals(method))
            {
               // An empty tunneledDevice ends the scan at once; a tunneled match is only kept
               // until such an entry turns up.
               if (address.getChild("tunneledDevice").stringValue().length() == 0)
               {
                  device = address;
                  break;
               }
               else if (device == null)
               {
                  device = address;
               }
            }
         }
      }
      else
      {
         device = addresses.getChild(0);
      }

      if (device == null) 
      {
         throw new NoSuchElementException("An address object could not be found for the requested management protocol: \"" + managementProtocol + "\"");
      }

      return device;
   }
}
