package util;

import core.Element;
import core.IntegerElem;
import core.ListElem;
import core.MapElem;
import core.OperationElem;
import core.StringElem;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**  
 * util.GetRmiInformation()
 *  
 *  
 * INTERFACE:
 *   PROPERTIES:
 *     
 *   METHODS:
 *       GetRmiInformation
 *  	
 * DESCRIPTION:
 * This method returns the port number for RMI as well as the IP address of the
 * Core.
 */
public final class GetRmiInformation extends OperationElem
{
	public GetRmiInformation()
	{
	}

	public Element eval( Element context, ListElem args )
	{
		Element retv = new MapElem();
		
		// The port falls back to 9188 when the parameter is missing or is not a number.
		int port = Parameter.get( "rmi.registry.port", 9188 );
		retv.addChild( "portNumber" , new IntegerElem( port ) );
		
		try
		{
			// If the local host name cannot be resolved, the map holds only portNumber and has no
			// ipAddress child.
			InetAddress Address = InetAddress.getLocalHost();
			String ipAddress = Address.getHostAddress();
			retv.addChild( "ipAddress" , new StringElem( ipAddress ));
		}
		catch( UnknownHostException e)
		{
		}
		
		return retv;
	}
}
