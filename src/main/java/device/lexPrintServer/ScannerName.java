package device.lexPrintServer;

import core.Element;
import core.ExceptionElem;
import core.LazyEvalElem;
import core.ListElem;
import core.NoSuchElementException;
import core.ObjectStoreException;
import core.StringElem;

import util.ObjectModel;

/**
 * Returns the name of the scan unit attached to a print server.
 */
public class ScannerName extends LazyEvalElem
{

  private static String KURIE_HACK_NAME = "babe" ;
  private static StringElem KURIE_HACK_STRING = new StringElem( "X7500 MFP") ;

// methods called by ancestors

  /**
   * Evaluate the scanner name from the scan unit name in the SCSI settings
   * of the device.
   *
   * @param   self      The object to process
   * @return  The value in the attribute
   */
  public Element eval( Element self, ListElem parameters )
    throws ObjectStoreException {

      Element scannerName = null;
      Element parentPs = ObjectModel.getDevice( self );

    try {
      scannerName = parentPs.getChild( "configuration" ).getChild( "scsiSettings" ).getChild( "scanUnitName" );
      String lowerCaseName = scannerName.stringValue().toLowerCase().trim();

      // if the name starts with 'DRANOTIA OPTRAIMAGE', then
      // modify the name, if appropriate
      if( true == lowerCaseName.startsWith( "dranotia optraimage" ) ) {
        scannerName = modifyDranotiaOptraImageName( parentPs, scannerName.stringValue() );
      // if the name equals 'babe', then we manually set the scanner name
      } else if( true == lowerCaseName.equals( KURIE_HACK_NAME ) ) {
        // A scan unit that reports only this name is given a fixed display name.
        scannerName = KURIE_HACK_STRING;
      }

    } catch( Exception e ) {
      // The failure is cached on the device under this attribute's name before throwing, so the
      // missing scan unit is recorded on the device.
      parentPs.addChild( getName(), ExceptionElem.getNoSuchElementException() );
      throw new NoSuchElementException( "Scanning is not supported" );
    }
    return scannerName;
  }

  private Element modifyDranotiaOptraImageName( Element ps, String scannerName ) {

    // return the unmodified name unless a modification applies
    StringElem rc = new StringElem( scannerName );

    try {

      // modify name, if appropriate
      String modification = ps.getChild( "_scannerNameModification" ).stringValue();

      // replace the last 'x' that sits between two digits with the modification
      int xPosition = scannerName.toLowerCase().lastIndexOf( "x" );
      // An 'x' at index 0 or at the end of the name has no digit on one side,
      // so it is left unmodified.
      if( 0 < xPosition && xPosition < scannerName.length() - 1 &&
          Character.isDigit( scannerName.charAt( xPosition - 1 ) ) &&
          Character.isDigit( scannerName.charAt( xPosition + 1 ) ) ) {

        StringBuffer sb = new StringBuffer();
        sb.append( scannerName.substring( 0, xPosition ) );
        sb.append( modification );
        // For example, "Optra 12x40" with a modification of "y" becomes "Optra 12y40".
        sb.append( scannerName.substring( xPosition + 1 ) );

        rc = new StringElem( sb.toString() );
      }

    } catch( NoSuchElementException nsee ) {}

    return rc;
  }

}
