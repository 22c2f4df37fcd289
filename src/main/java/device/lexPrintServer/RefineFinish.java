package device.lexPrintServer;

import core.Element;
import core.ListElem;
import core.NotSupportedException;
import core.ObjectStore;
import core.OperationElem;
import core.StringElem;

/**
 * These operations will refine the lex ports for a print server device based on
 * the protocol used to contact the print server.  The preference is:
 *
 *      NPA, SNMP, LPA
 *
 * For each protocol we will call the operation:
 *
 *      _refinePortsUsing<PROTOCOL NAME>()
 *
 * in the print server device object using that protocol.
 *
 * If this operation does not exist, then an exception will be thrown.
 */
public final class RefineFinish extends OperationElem
{

// static methods used by eval operation
  /**
   * Performs a RefineFinish operation on the specified self
   *
   * @param       self            the object state to modify
   * @exception   NotSupportedException  if self has no NPA, SNMP or LPA address
   * @return      a StringElem made of "ps" followed by the uaa of the print server
   */
  public Element eval( Element self, ListElem parameters ) {

    // see which protocol is available and use it
    if( hasAddress( self, "NPA" ) ) {
          // The address is fetched before the port refinement runs, so the protocol's address is
          // resolved on the object first.
          self.getChild("getAddress", new ListElem().add("NPA"));
          self.getChild("_refinePortsUsingNpa");
    } else if( hasAddress( self, "SNMP" ) ) {
          self.getChild("getAddress", new ListElem().add("SNMP"));
          self.getChild("_refinePortsUsingSnmp");
    } else if( hasAddress( self, "LPA" ) ) {
          self.getChild("getAddress", new ListElem().add("LPA"));
          self.getChild("_refinePortsUsingLpa");
    } else {
      // Protocols are tried in the fixed order NPA, SNMP, LPA, and only the first one present is
      // used for port refinement.
      throw new NotSupportedException("Could not find a protocol to refine ports for print server.");
    }

    // The result is "ps" followed by the uaa stored by Refine; a missing configuration or uaa
    // makes this call fail.
    StringElem ret = new StringElem( "ps" + self.getChild( "configuration" ).getChild("uaa").stringValue() );
    return ret;
  }

  /**
   * Determines whether the given object has an address of the specified protocol
   *
   * @param       ip          the object
   * @param       protocol    the name of the protocol to check
   *
   * @return      <code>true</code> if it does have an address of the specified protocol
   */
  private boolean hasAddress( Element ip, String protocol ) {

    Element hasAddress = ObjectStore.callMethod( ip, "hasAddress", new ListElem().add( protocol ) );
    return ( ( true == hasAddress.booleanValue() )? true : false );
  }

}
