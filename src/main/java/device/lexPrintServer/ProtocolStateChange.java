package device.lexPrintServer;

import core.Element;
import core.ElementIterator;
import core.ListElem;
import core.MapElem;
import core.NoSuchElementException;
import core.NullElem;
import core.ObjectElem;
import core.ObjectStore;
import core.ObjectStoreException;
import core.OperationElem;
import core.StringElem;

import device.discovery.rules.RemoveDevice;

import logging.Severity;

import util.ObjectModel;

/**
 * Turns a management protocol on or off for the device through a device variable; the protocol
 * name, the variable name and the default reset flag are set in the constructor.
 */
public class ProtocolStateChange extends OperationElem {
  String _protocol = null;
  String _variable = null;
  boolean _reset = true;

  public Element eval( Element context, ListElem args ) {
    Element device = ObjectModel.getDevice( context );
    String managementProtocolState = args.getChild( 0 ).stringValue();
    // normalize the case of "yes"/"no" to "Yes"/"No"
    if(managementProtocolState.toLowerCase().equals("yes")){
      managementProtocolState = "Yes";
    }
    else if(managementProtocolState.toLowerCase().equals("no")){
      managementProtocolState = "No";
    }
    // get the reset flag if present
    boolean reset = _reset;
    try {
      // A second argument, when given, overrides the reset flag set at construction.
      reset = args.getChild( 1 ).booleanValue();
    } catch ( NoSuchElementException e ) {}

    // Check to see if the variableName state is different
    Element state = ObjectStore.callMethod( device,
                         "getVariable",
                         ( new ListElem() ).add( _variable ) );

    String currentState;
    // If this is the first time this variable is being set then none will be returned
    try {
      currentState = state.getChild( _variable ).stringValue();
    } catch ( NoSuchElementException e ) {
      // A variable that has not been set yet reads as "none", so both "Yes" and "No" count as a
      // change.
      currentState = "none";
    }

    // Nothing is written and no reset happens when the value is already current.
    if ( !currentState.equals( managementProtocolState ) ) {
      if ( managementProtocolState.equals( "Yes" ) ) { // enable
        // Set the managementProtocolState pair to the passed in value
        ObjectStore.callMethod( device,
          "setVariable",
          ( new ListElem() ).add( _variable ).add( managementProtocolState ) );
        if ( reset == true ) {
          // Reading the "reset" child sets off the device reset.
          device.getChild( "reset" );
        }

      } else if ( managementProtocolState.equals( "No" ) ) { // disable
        String protocol = null;
        boolean disable = false;

        // Only TCP/IP and Netware map to a transport to tear down; any other protocol needs no
        // transport work and is simply switched off.
        if ( _protocol.equals( "TCP/IP" ) ) {
          protocol = "IP";
        } else if ( _protocol.equals( "Netware" ) ) {
          protocol = "IPX";
        } else {
          disable = true;
        }
        if ( !disable ) {
          // Check to see if the provided protocol is the current transportAddress
          disable = disableTransportProtocol( device, protocol );
        }

        // The variable is never set to "No" while the transport still carries the default with
        // nothing to take its place.
        if ( !disable ) {
          throw new ObjectStoreException( "Unable to disable the " + protocol +
                                          " transport protocol." );
        }

        // Set the managementProtocolState pair to the passed in value
        ObjectStore.callMethod(
          device,
          "setVariable",
          ( new ListElem() ).add( _variable ).add( managementProtocolState ) );
        if ( reset == true ) {
          device.getChild( "reset" );
        }
      } else {
        throw new ObjectStoreException( "Invalid value: " + managementProtocolState );
      }
    }

    return NullElem.getInstance();
  }

  /* Disables the provided protocol for the device. If the protocol is the current default transport,
   * the default is switched to another available transport; if none is available, nothing is changed.
   * Otherwise the addressObjects for the protocol are deleted from each connected secondary device
   * (deleteAddressObjectsFromSecondaryDevice from RemoveDevice), then from this device
   * (deleteAddressObjectsFromPrimaryDevice), and finally the TransportAddress for the protocol
   * is removed using the deleteTransportAddresses function from this rule.
   */
 
  public static boolean disableTransportProtocol( Element device, String protocol ) {
    // getTransportAddress is called only so that a missing address throws and drops into the
    // catch, which counts as already disabled.
    try {
      ObjectStore.callMethod( device, "getTransportAddress" , 
                              new ListElem().add( protocol ) );

      // is the protocol that was passed in the default protocol?
      if ( true == CheckProtocolChange.isCurrentTransport( device, protocol ) ) { 

        // is another transport protocol available?
        if ( true == CheckProtocolChange.alternateTransportAvailable( device, protocol ) ) { 
          ObjectModel.logWithDevice( device, "device", Severity.INFORMATION, 
              "Removing the " + protocol + " default transport protocol." );
          switchDefaultTransports( device, protocol );
          // the transport protocol is disabled
          return true;
        } else {
          // Falls through and returns false, so the caller throws and the variable stays
          // unchanged.
          ObjectModel.logWithDevice( device, "device", Severity.ERROR,
              "Error disabling the " + protocol +
              " transport protocol, there is no alternate transport protocol available." );
        }
      }
      // protocol is NOT the default, it is safe to delete it and kill addressObjects
      else {
        Element requestInfo = new MapElem();
        requestInfo.addChild( "transportProtocol", new StringElem( protocol ) );
        requestInfo.addChild( "primaryDeviceReference",
                              new StringElem( ObjectStore.getName( device ) ) );
        // connectedsecondary device should be removed before the addressObjects on the primary
        deleteAddressObjectsFromConnectedSecondaryDevices( device, requestInfo );
        RemoveDevice.deleteAddressObjectsFromPrimaryDevice( device, requestInfo );
        deleteTransportAddresses( device, protocol );
        return true;
      }
    } catch ( NoSuchElementException e ) { // nothing to disable for this protocol
      return true;
    }  
    return false;
  }
  
  // This function gets the list of connected devices and removes the addressObjects described
  // by requestInfo from each of them
  private static void deleteAddressObjectsFromConnectedSecondaryDevices( Element device, Element requestInfo ) {
    // The return values of getName are discarded here and below.
    device.getName(); 
    Element connectedDevices = device.getChild( "connectedDevices" );
    // for each connected secondary device
    for (ElementIterator i = connectedDevices.iterator(); i.hasNext(); ) {    
      Element object = i.next();
      // Each connected entry holds only a name; the device object is looked up in the store by
      // that name.
      Element connectedDevice = ObjectStore.getObject( object.getChild( "name" ).stringValue() );
      // deletes from the associated device list using the requestInfo
      RemoveDevice.deleteAddressObjectsFromSecondaryDevice ( connectedDevice, requestInfo );
    }  
  }
  private static void deleteTransportAddresses( Element device, String protocol ){
    Element transportAddresses = device.getChild( "transportAddresses" );
    transportAddresses.removeChild( protocol );
  }
  /* Action Methods */
  public static void actionForConnectedSecondaryDevices( Element primaryDevice,
                                                         String protocol, String methodName ) {
    primaryDevice.getName();

    // for all the connected devices in the connected list
    // collect the connected devices
    Element connectedDevices = primaryDevice.getChild( "connectedDevices" );
    for( ElementIterator i = connectedDevices.iterator(); i.hasNext(); ) {
      Element connectedDeviceElement = i.next();
      Element connectedDevice = ObjectStore.getObject( connectedDeviceElement.getChild( "name" ).stringValue() );
      // the method is called without arguments
      connectedDevice.getChild( methodName );
    }
  }
  public static void actionForConnectedSecondaryDevices( Element primaryDevice, 
                                                         String protocol, String methodName, ListElem args ) {
    primaryDevice.getName();

    // for all the connected devices in the connected list
    // collect the connected devices
    Element connectedDevices = primaryDevice.getChild( "connectedDevices" );
    for( ElementIterator i = connectedDevices.iterator(); i.hasNext(); ) {
      Element connectedDeviceElement = i.next();
      Element connectedDevice = ObjectStore.getObject( connectedDeviceElement.getChild( "name" ).stringValue() );
      // Same as the overload above, but the method child is read with args.
      connectedDevice.getChild( methodName, args );
    }
  }

  /**
   * Alerts are unregistered before addresses and transports are removed, and events are refreshed
   * afterwards so that they are set up again on the remaining transport.
   */
  private static void switchDefaultTransports( Element device, String protocol ) {

    actionForConnectedSecondaryDevices( device, protocol, "_unregisterAlerts" );
    device.getChild( "_unregisterAlerts" );
    /* delete the IP Address from element manager */
    if ( protocol.equals( "IP" ) ) {
      // For IP, the device's addresses are also removed through the RemoveAddresses rule.
      ObjectStore.callRule( "RemoveAddresses", ( new ListElem().add( ObjectStore.getName( device ) ) ) );
    }
    
    Element requestInfo = new MapElem();
    requestInfo.addChild( "transportProtocol", new StringElem( protocol ) );
    requestInfo.addChild( "primaryDeviceReference",
                          new StringElem( ObjectStore.getName( device ) ) );

    // connectedsecondary device should be removed before the addressObjects on the primary
    deleteAddressObjectsFromConnectedSecondaryDevices( device, requestInfo );
    RemoveDevice.deleteAddressObjectsFromPrimaryDevice( device, requestInfo );

    deleteTransportAddresses( device, protocol );

    actionForConnectedSecondaryDevices( device, protocol, "_refreshEvents", 
                                        ( new ListElem().add( false ) ) );
    device.getChild( "_refreshEvents", ( new ListElem().add( false ) ) );

    switchDiscoveryParameters( device, protocol );
  }

  private static void switchDiscoveryParameters( Element device, String protocol ) {
    Element addresses = device.getChild( "addresses" );
    String defaultAddress = null;
    try {
      // Searches until the first address whose management protocol is NPA; running off the end
      // throws, which ends the search with defaultAddress left null.
      for ( int i = 0; true; i++ ) {
        if ( addresses.getChild( i ).getChild( "managementProtocol"
                                               ).stringValue().equals( "NPA" ) ) {
          defaultAddress = addresses.getChild( i ).getChild( "transportProtocol"
                                                             ).stringValue();
          break;
        }
      }
    } catch (NoSuchElementException nsee) {    }

    // copy in the discovery parameters for this default address
    Element discObj = device.getChild( "_discoveryParametersBackup" );

    try {
      // The backup for the removed protocol is dropped first, so it can never be picked as the
      // fallback below.
      discObj.removeChild( protocol );
    } catch ( NoSuchElementException e ) {
    }

    // if there is no default or the default isn't in the list, just copy one in
    if ( null == defaultAddress ) {
      ElementIterator iter = discObj.iterator();
      // copy the first backup entry, if any
      if ( iter.hasNext() ) {
        // Clones the first remaining backup; when no backup is left, _discoveryParameters stays
        // unchanged.
        device.addChild( "_discoveryParameters",
                         new ObjectElem( iter.next().clone() ) );
      }
    } else {
      try {
        device.addChild( "_discoveryParameters",
                         new ObjectElem( discObj.getChild( defaultAddress ).objectValue() ) );
      } catch ( NoSuchElementException e ) {
        // copy the first backup entry, if any
        ElementIterator iter = discObj.iterator();
        if ( iter.hasNext() ) {
          device.addChild( "_discoveryParameters",
                           new ObjectElem( iter.next().clone() ) );
        }
      }
    }
  }

  /**
   * Arguments are protocol name, variable name and an optional reset flag. Any failure is
   * swallowed, leaving the fields null or the reset default true; a null _variable or _protocol
   * then makes eval fail later.
   */
  public ProtocolStateChange( ListElem args ) {
    try {
      _protocol = args.getChild( 0 ).stringValue();
      _variable = args.getChild( 1 ).stringValue();
      try {
        _reset = args.getChild( 2 ).booleanValue();
      } catch ( NoSuchElementException e ) {}
    } catch ( Exception e ) {}
  }
}
