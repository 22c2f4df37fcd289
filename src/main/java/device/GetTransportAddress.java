package device;

import core.Element;
import core.ListElem;
import core.OperationElem;

/**
 * getTransportAddress(transport): the device's transport address of that transport, e.g. "IP"
 * (a TcpipTransportAddress holding ipAddress and hostName).
 */
public class GetTransportAddress extends OperationElem
{
   public Element eval(Element device, ListElem params)
   {
      // Only the first parameter is used, as the child key under transportAddresses, e.g. "IP".
      return device.getChild("transportAddresses").getChild(params.getChild(0).stringValue());
   }
}
