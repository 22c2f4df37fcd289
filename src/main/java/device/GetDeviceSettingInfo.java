/*
 * Lazy element whose evaluation ignores its base and parameters and returns the shared null
 * element.
 */
package device;

import core.Element;
import core.LazyEvalElem;
import core.ListElem;
import core.NullElem;

public class GetDeviceSettingInfo
   extends LazyEvalElem
{
   // Always yields no setting information.
   public Element eval(Element base, ListElem parameters)
   {
      return NullElem.getInstance();
   }
}
