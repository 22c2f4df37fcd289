package device.lexPrintServer;

import com.dranotia.ctt.mvp.command.Command;

import core.AliasElem;
import core.BooleanElem;
import core.Element;
import core.ListElem;
import core.NoSuchElementException;
import core.NotSupportedException;
import core.ObjectStore;
import core.ObjectStoreException;
import core.OperationElem;
import core.StringElem;

import device.LxkNonNpaRefinementException;

import com.dranotia.ctt.util.Convert;
import util.Parameter;

/**
 * Refines a generic LexPrintServer into a subclass of more specific type of
 * print server.
 */
public class Refine extends OperationElem {

  /** Default constructor */
  public Refine() {}

  /**
   * Refine a lexPrintServer.
   *
   * @param   self        the target of the operation
   * @param   parameters  the parameters of the operation
   *
   * @return  the return value of the operation
   */
  public Element eval( Element self, ListElem parameters ) {

    // initialize configuration settings
    // If non-zero, the adapter capabilities still have to be read after the class change
    int readCapabilities = 1;

    // All capability flags start false, so a device whose capabilities are never read is recorded
    // in configuration as supporting none of them.
    boolean npantSupported = false;
    boolean httpSupported = false;
    boolean httpConfigSupported = false;
    boolean ntpSupported = false;
    boolean appleTalkAdvanced = false;
    boolean powerBoxSupported = false;
    boolean receiveOnlyFaxSupported = false;
    boolean faxSupported = false;
    boolean scsiSupported = false;
    boolean scannerStatusSupported = false;
    boolean maconAttached = false;
    boolean xmlntSupported = false;
    boolean noNetworkNpaSupport = false;

    String uaa                  = null;
    String peripheralModelName  = null;
    // The first parameter is the transport name; it selects the protocol of any NPA or XMLNT
    // address added below and is passed on unchanged to the common refine.
    String transport            = parameters.getChild( 0 ).stringValue();

    // If true, we are supposed to add an NPAV0 address to the print server
    int addNpav0 = 0;

    // attempt to read settings from the device
    try {

      String adapterType;
      String adapterName;

      // first attempt to get this information through NPA
      if( true == ObjectStore.callMethod( self, "hasAddress", new ListElem().add( "NPA" ) ).booleanValue() ) {

        // the capabilities are read here together with the adapter information
        readCapabilities = 0;
        // Reading descriptor, name, UAA and capabilities in one NPA request is why
        // readCapabilities was cleared above and the later capability read is skipped.
        Command command = (Command)ObjectStore.callMethod( "commands", "newCommand", new ListElem().add( "Navm.Request.Read" ) );
        command.setAttribute( "Adapter Descriptor", null );
        command.setAttribute( "Adapter Name", null );
        command.setAttribute( "UAA", null );
        command.setAttribute( "Adapter Capabilities", null );
        Element response = ObjectStore.callMethod( "commands", "sendCommand", new ListElem().add( self ).add( (Element)command ) );

        uaa = response.getChild( "UAA" ).getChild( "value" ).stringValue();
        // Only descriptor 35 is treated as an INA copier option; every other value maps to
        // "unknown", which only matters when the adapter name is "MarkNet S".
        if( 35 == response.getChild( "Adapter Descriptor" ).getChild( "value" ).intValue() ) {
          adapterType = "INA Copier Option";
        } else {
          adapterType = "unknown";
        }
        adapterName = response.getChild( "Adapter Name" ).getChild( "value" ).stringValue();
        Element adapterCapabilities = response.getChild( "Adapter Capabilities" ).getChild( "value" );
        npantSupported = adapterCapabilities.getChild( "NPANT" ).booleanValue();
        httpSupported = adapterCapabilities.getChild( "Adapter HTTP" ).booleanValue();
        httpConfigSupported = adapterCapabilities.getChild( "HTTP Configuration" ).booleanValue();
        ntpSupported = adapterCapabilities.getChild( "NTP" ).booleanValue();
        appleTalkAdvanced = adapterCapabilities.getChild( "AppleTalk Data Modes" ).booleanValue();
        powerBoxSupported = adapterCapabilities.getChild( "Power Box" ).booleanValue();
        receiveOnlyFaxSupported = adapterCapabilities.getChild( "Receive-Only Fax" ).booleanValue();
        faxSupported = adapterCapabilities.getChild( "Fax Support" ).booleanValue();
        scsiSupported = adapterCapabilities.getChild( "Copier Option" ).booleanValue();
        scannerStatusSupported = adapterCapabilities.getChild( "OptraImage Status Alert" ).booleanValue();
        maconAttached = adapterCapabilities.getChild( "Macon MFD Attached" ).booleanValue();
        xmlntSupported = adapterCapabilities.getChild( "XMLNT Supported" ).booleanValue();
        noNetworkNpaSupport = adapterCapabilities.getChild( "No Network NPA Support" ).booleanValue();

      // if no NPA address, see if we have SNMP access
      } else if( true == ObjectStore.callMethod( self, "hasAddress", new ListElem().add( "SNMP" ) ).booleanValue() ) {

        Command command = (Command)ObjectStore.callMethod( "commands", "newCommand", new ListElem().add( "Snmp.Request.ReadOnce" ) );
        command.setAttribute( "lexDeviceType", null );
        command.setAttribute( "lexAdapterName", null );
        command.setAttribute( "lexmacUAA", null );
        command.setAttribute( "lexAdapterCapabilities", null );
        // The retry count comes from the commands.snmp.retries parameter and defaults to "1" when
        // it is not set.
        Element response = ObjectStore.callMethod( "commands", "sendCommandWithRetries", new ListElem().add( self ).add( (Element)command ).add( Parameter.get( "commands.snmp.retries", "1" ) ) );
        uaa = response.getChild( "lexmacUAA" ).getChild( "value" ).stringValue();
        if( 35 == response.getChild( "lexDeviceType" ).getChild( "value" ).intValue() ) {
          adapterType = "INA Copier Option";
        } else {
          adapterType = "unknown";
        }
        adapterName = response.getChild( "lexAdapterName" ).getChild( "value" ).stringValue();
        // Over SNMP the capabilities arrive as "Yes"/other strings rather than booleans, and only
        // NPANT and No Network NPA Support are taken from them; the rest stay false until the
        // later NPA read.
        if( response.getChild( "lexAdapterCapabilities" ).getChild( "value" ).getChild( "NPANT" ).stringValue().equals( "Yes" ) ) {
          npantSupported = true;
        }
        // The No Network NPA Support flag is honoured over SNMP only when the device type is 289;
        // for any other type it stays false.
        if( response.getChild( "lexDeviceType" ).getChild( "value" ).intValue() == 289 &&
            response.getChild( "lexAdapterCapabilities" ).getChild( "value" ).getChild( "No Network NPA Support" ).stringValue().equals( "Yes" ) ) {
          noNetworkNpaSupport = true;
        }

        // finally, if no NPA or SNMP access exists, see if we have LPA access
      } else if( true == ObjectStore.callMethod( self, "hasAddress", new ListElem().add( "LPA" ) ).booleanValue() ) {
        Command command = (Command)ObjectStore.callMethod( "commands", "newCommand", new ListElem().add( "Lpa.Request.QueryLpaParameters.Ina" ) );
        Element response = ObjectStore.callMethod( "commands", "sendCommand", new ListElem().add( self ).add( (Element)command ) );

        // The LPA response is kept on the object under _lpaParametersCommandResponse so later
        // operations can reuse it without querying the device again.
        self.addChild( "_lpaParametersCommandResponse", response );

        adapterName = response.getChild( "Adapter Name" ).stringValue();
        adapterType = "unknown";
        uaa = response.getChild( "UAA" ).stringValue();
      } else {
        // With no NPA, SNMP or LPA address there is no way to identify the adapter, and the
        // handler below turns this into the method's NotSupportedException.
        throw new NotSupportedException();
      }

      // Every adapter identified above gets an NPAV0 address by default; only the MarkNet XL
      // branch clears this again.
      addNpav0 = 1;

      // handle INB cards...
      if( "MarkNet S".equals( adapterName ) ) {

        // if this card is an INA wedge, we need to use the wedge specific subclass
        if( "INA Copier Option".equals( adapterType ) ) {
          peripheralModelName = "DranoTiaNetWedge";
        }
        // otherwise, it is a standard external card
        else {
          peripheralModelName = "DranoTiaNetS";
        }
      }
      // Ethernet-F adapters are not supported
      else if( "Ethernet-F".equals( adapterName ) ) {
        throw new NotSupportedException();
      // handle print servers who are only really a print server in so far as they have a motherboard NIC
      // and a parallel port that the printer is attached to (printer looks like it is network attached)
      } else if( "MarkNet XL".equals( adapterName ) ) {
        peripheralModelName = "DranoTiaNetXL";
        // MarkNet XL is reached through the host NIC and parallel port, so no NPAV0 address is
        // added for it.
        addNpav0 = 0;
      }
      // a print server reporting its model as a 4033 is not refined
      else if( "4033".equals( adapterName ) ) {
        throw new NotSupportedException();
      }
      // a print server without network NPA support is reported with its own exception
      else if( noNetworkNpaSupport ) {
        // This exception is not a NotSupportedException or NoSuchElementException, so it is not
        // caught below and leaves the method before any class change or address is made.
        throw new LxkNonNpaRefinementException();
      }
      // handle IPDS products...
      else {

        // prefix product name with "Lex" and strip spaces
        peripheralModelName = "Lex" + Convert.stripCharacter( adapterName, ' ' );
      }
    }
    catch( NoSuchElementException nsee ) {

      // determine the print server type from the EC number and the number of ports
      String ec;
      // This path runs when any attribute read in the try block is missing from the device
      // response, and falls back to identifying the card by EC number and port count.
      int numberOfPorts;

      // first attempt to get this information through NPA
      if( true == ObjectStore.callMethod( self, "hasAddress", new ListElem().add( "NPA" ) ).booleanValue() ) {
        Command command = (Command)ObjectStore.callMethod( "commands", "newCommand", new ListElem().add( "Navm.Request.Read" ) );
        command.setAttribute( "UAA", null );
        command.setAttribute( "EC Number", null );
        command.setAttribute( "Number Of Ports", null );
        Element response = ObjectStore.callMethod( "commands", "sendCommand", new ListElem().add( self ).add( (Element)command ) );
        uaa = response.getChild( "UAA" ).getChild( "value" ).stringValue();
        ec = response.getChild( "EC Number" ).getChild( "value" ).stringValue();
        numberOfPorts = response.getChild( "Number Of Ports" ).getChild( "value" ).intValue();

      // otherwise, try to read once over SNMP
      } else {

        Command command = (Command)ObjectStore.callMethod( "commands", "newCommand", new ListElem().add( "Snmp.Request.ReadOnce" ) );
        command.setAttribute( "lexmacUAA", null );
        command.setAttribute( "lexCardEC", null );
        command.setAttribute( "lexhdwrNumPorts", null );
        Element response = ObjectStore.callMethod( "commands", "sendCommandWithRetries", new ListElem().add( self ).add( (Element)command ).add( Parameter.get( "commands.snmp.retries", "1" ) ) );
        uaa = response.getChild( "lexmacUAA" ).getChild( "value" ).stringValue();
        ec = response.getChild( "lexCardEC" ).getChild( "value" ).stringValue();
        numberOfPorts = response.getChild( "lexhdwrNumPorts" ).getChild( "value" ).intValue();
      }

      if( "MN_XL_E".equals( ec ) ) {
        // single port XLe cards are not supported
        if( 1 == numberOfPorts ) {
          // A single port XLe card is rejected; only multi-port XLe cards refine to DranoTiaNetXLe.
          throw new NotSupportedException();
        }
        peripheralModelName = "DranoTiaNetXLe";
        addNpav0 = 1;
      } else if( "MN_XL_1".equals( ec ) ) {
        // The MN_XL_1 card keeps addNpav0 at 0, matching the MarkNet XL branch above.
        peripheralModelName = "DranoTiaNetXL";
      } else if( "MN_SH_2".equals( ec ) ) {
        peripheralModelName = "DranoTiaNetS";
        addNpav0 = 1;
      } else {
        throw new NotSupportedException();
      }
    }
    catch( NotSupportedException nse ) {
      // If we're in the catch block, then we don't want to refine to anything else.
      throw new NotSupportedException();
    }

    // add an NPAV0 address if appropriate
    if( 1 == addNpav0 ) {

      // An existing NPA address is never replaced; a new one is added only when none is present.
      if( !ObjectStore.callMethod( self, "hasAddress", new ListElem().add( "NPA" ) ).booleanValue() ) {

        // make an NPAV0 address
        Element address = ObjectStore.instantiate( "Address", null );
        // NPANT support takes precedence over the transport; otherwise IPX gets NPAV0 and every
        // other transport gets 9300V2.
        if( true == npantSupported ) {
          ObjectStore.setAttribute( address, "deviceProtocol", new StringElem( "NPANT" ) );
        } else {
          if( "IPX".equals( transport ) ) {
            ObjectStore.setAttribute( address, "deviceProtocol", new StringElem( "NPAV0" ) );
          } else {
            ObjectStore.setAttribute( address, "deviceProtocol", new StringElem( "9300V2" ) );
          }
        }
        ObjectStore.setAttribute( address, "transportProtocol", new StringElem( transport ) );
        ObjectStore.setAttribute( address, "managementProtocol", new StringElem( "NPA" ) );
        ObjectStore.setAttribute( address, "relativeDestination", new StringElem( "self" ) );
        ObjectStore.setAttribute( address, "primaryDeviceReference", new StringElem( ObjectStore.getName( self ) ) );
        ObjectStore.setAttribute( address, "transportAddress", new AliasElem( self.getChild( "getTransportAddress", new ListElem().add( transport ) ) ) );

        // add it
        ObjectStore.callMethod( self, "addAddress", new ListElem().add( address ) );
      }
    }

    // refine with peripheral specific class
    try {
      // If no class exists for the derived model name, the model ID read over NPA picks the class,
      // and DranoTiaNetGeneric is the last fallback.
      ObjectStore.changeClass( self, peripheralModelName );
    } catch ( Exception e ) {
      try {

        Command command = (Command)ObjectStore.callMethod( "commands", "newCommand", new ListElem().add( "Navm.Request.Read" ) );
        command.setAttribute( "Model ID", null );
        Element response = ObjectStore.callMethod( "commands", "sendCommand", new ListElem().add( self ).add( (Element)command ) );
        // The model ID is taken as two bytes in hex, so the class name has the form "DranoTiaNet0x"
        // followed by four hex digits.
        String modelId = Convert.byteArrayToHexString( Convert.intToByteArray( response.getChild( "Model ID" ).getChild( "value" ).intValue(), 2 ) );
        ObjectStore.changeClass( self, "DranoTiaNet" + "0x" + modelId );

      } catch ( Exception e2 ) {
        ObjectStore.changeClass( self, "DranoTiaNetGeneric" );
      }
    }

    // read capabilities, unless they were already read over NPA
    try {
      // The capability read needs the NPA address added above, so it is done only when that
      // address was added and the class change has already happened; DranoTiaNetXLe is excluded.
      if( 0 != readCapabilities && 1 == addNpav0 && ! ObjectStore.instanceOf( self, "DranoTiaNetXLe" ) ) {

        Command command = (Command)ObjectStore.callMethod( "commands", "newCommand", new ListElem().add( "Navm.Request.Read" ) );
        command.setAttribute( "Adapter Capabilities", null );
        Element response = ObjectStore.callMethod( "commands", "sendCommand", new ListElem().add( self ).add( (Element)command ) );
        Element adapterCapabilities = response.getChild( "Adapter Capabilities" ).getChild( "value" );
        httpSupported = adapterCapabilities.getChild( "Adapter HTTP" ).booleanValue();
        httpConfigSupported  = adapterCapabilities.getChild( "HTTP Configuration" ).booleanValue();
        ntpSupported  = adapterCapabilities.getChild( "NTP" ).booleanValue();
        appleTalkAdvanced = adapterCapabilities.getChild( "AppleTalk Data Modes" ).booleanValue();
        powerBoxSupported = adapterCapabilities.getChild( "Power Box" ).booleanValue();
        receiveOnlyFaxSupported = adapterCapabilities.getChild( "Receive-Only Fax" ).booleanValue();
        faxSupported = adapterCapabilities.getChild( "Fax Support" ).booleanValue();
        scsiSupported = adapterCapabilities.getChild( "Copier Option" ).booleanValue();
        scannerStatusSupported = adapterCapabilities.getChild( "OptraImage Status Alert" ).booleanValue();
        maconAttached = adapterCapabilities.getChild( "Macon MFD Attached" ).booleanValue();
        xmlntSupported = adapterCapabilities.getChild( "XMLNT Supported" ).booleanValue();
        noNetworkNpaSupport = adapterCapabilities.getChild( "No Network NPA Support" ).booleanValue();
      }
    }
    catch( Exception e ) {}

    // Add an XMLNT address if appropriate
    if( xmlntSupported ) {
      // An XMLNT address is only created for the IP transport, even when the adapter reports XMLNT
      // support.
      if ( "IP".equals( transport ) ) {

        // make an XMLNT address
        Element address = ObjectStore.instantiate( "Address", null );

        ObjectStore.setAttribute( address, "deviceProtocol", new StringElem( "XMLNT" ) );

        ObjectStore.setAttribute( address, "transportProtocol", new StringElem( transport ) );
        ObjectStore.setAttribute( address, "managementProtocol", new StringElem( "XML" ) );
        ObjectStore.setAttribute( address, "relativeDestination", new StringElem( "self" ) );
        ObjectStore.setAttribute( address, "primaryDeviceReference", new StringElem( ObjectStore.getName( self ) ) );
        ObjectStore.setAttribute( address, "transportAddress", new AliasElem( self.getChild( "getTransportAddress", new ListElem().add( transport ) ) ) );

        // add it
        ObjectStore.callMethod( self, "addAddress", new ListElem().add( address ) );
      }
    }

    // set this value in configuration for later reference
    Element configuration = self.getChild( "configuration" );
    // RefineFinish builds its return value from this uaa, so it must be set before that operation
    // runs.
    configuration.setChild( "uaa", new StringElem( uaa ) );
    configuration.addChild( "_npantSupported", ( true == npantSupported ? BooleanElem.TRUE : BooleanElem.FALSE ) );
    configuration.addChild( "_httpSupported", ( true == httpSupported ? BooleanElem.TRUE : BooleanElem.FALSE ) );
    configuration.addChild( "_httpConfigSupported", ( true == httpConfigSupported ? BooleanElem.TRUE : BooleanElem.FALSE ) );
    configuration.addChild( "_ntpSupported", ( true == ntpSupported ? BooleanElem.TRUE : BooleanElem.FALSE ) );
    configuration.addChild( "_appleTalkAdvanced", ( true == appleTalkAdvanced ? BooleanElem.TRUE : BooleanElem.FALSE ) );
    configuration.addChild( "_powerBoxSupported", ( true == powerBoxSupported ? BooleanElem.TRUE : BooleanElem.FALSE ) );
    configuration.addChild( "_receiveOnlyFaxSupported", ( true == receiveOnlyFaxSupported ? BooleanElem.TRUE : BooleanElem.FALSE ) );
    configuration.addChild( "_faxSupported", ( true == faxSupported ? BooleanElem.TRUE : BooleanElem.FALSE ) );
    configuration.addChild( "_scsiSupported", ( true == scsiSupported ? BooleanElem.TRUE : BooleanElem.FALSE ) );
    configuration.addChild( "_scannerStatusSupported", ( true == scannerStatusSupported ? BooleanElem.TRUE : BooleanElem.FALSE ) );
    configuration.addChild( "_maconAttached", ( true == maconAttached ? BooleanElem.TRUE : BooleanElem.FALSE ) );
    configuration.addChild( "_xmlntSupported", ( true == xmlntSupported ? BooleanElem.TRUE : BooleanElem.FALSE ) );
    configuration.addChild( "_noNetworkNpaSupport", ( true == noNetworkNpaSupport ? BooleanElem.TRUE : BooleanElem.FALSE ) );

    // refine common attributes
    Element rc = ObjectStore.callMethod( self, "refine", parameters );

    // initialize fw/hw ids
    self.getChild( "familyId" );
    // These attributes are read only to initialize them; a device lacking flashFileId, or
    // enhancedFlashFileId on a Macon attached device, is not an error.
    try { self.getChild( "flashFileId" ); } catch( ObjectStoreException ose ) {}
    try { if( true == maconAttached ) { self.getChild( "enhancedFlashFileId" ); } } catch( ObjectStoreException ose ) {}

    return rc;
  }
}
