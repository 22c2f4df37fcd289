/*
 * Reads a fixed set of adapter variables from the device in a single getVariable call and reshapes
 * them into a nested settings tree. eval builds the top-level rule, then a nested pserverMode map
 * and an rprinterMode map. It picks port names from the device's "ports" children so that banner
 * pages, polling rates and assigned servers line up with the ports the device reports. rule and
 * pserver are both WritableSettings bound to the same device, and the regex map carries the
 * validation patterns for the editable text fields. assignPortBannerValues is the only helper; it
 * turns indexed banner variables into a label for each port.
 */
package device.lexPrintServer;

import core.Element;
import core.LazyEvalElem;
import core.ListElem;
import core.MapElem;
import core.NoSuchElementException;
import core.NullElem;
import core.ObjectStore;
import core.StringElem;

import java.util.Enumeration;

import com.dranotia.ctt.util.Convert;
import util.ObjectModel;

/**
 * <p>Title: NetwareSettings</p>
 * <p>Description: Reads a print server's Netware parameter settings.</p>
 *
 */
public class NetwareSettings extends LazyEvalElem {

  /**
   * Only broadcastSearch and packetBurst are read inside try blocks; every other variable read
   * here has no guard, so a missing child lets getChild's exception leave eval.
   */
  public Element eval( Element context, ListElem args ) {
    // Variables of the network adapter to be read from the printer
    ListElem adapterNames = new ListElem();
    // Each key that eval reads from variables later appears in this list, so keep the two in step
    // when adding a lookup.
    adapterNames.add( "adapter.netwareLoginName" );
    adapterNames.add( "adapter.netwarePrintMode" );
    adapterNames.add( "adapter.netwareSystemSettings" );
    adapterNames.add( "adapter.netwareIpxFrameTypes" );
    adapterNames.add( "adapter.netwareInitSearchRate" );
    adapterNames.add( "adapter.netwareInitSearchCount" );
    adapterNames.add( "adapter.netwareFinalSearchRate" );
    adapterNames.add( "adapter.netwareNotifyLanguage" );
    adapterNames.add( "adapter.netwareFileServer1" );
    adapterNames.add( "adapter.netwareFileServer2" );
    adapterNames.add( "adapter.netwareFileServer3" );
    adapterNames.add( "adapter.netwareFileServer4" );
    adapterNames.add( "adapter.netwareFileServer5" );
    adapterNames.add( "adapter.netwareFileServer6" );
    adapterNames.add( "adapter.netwareFileServer7" );
    adapterNames.add( "adapter.netwareFileServer8" );
    adapterNames.add( "adapter.netwareFileServer9" );
    adapterNames.add( "adapter.netwareFileServer10" );
    adapterNames.add( "adapter.netwareFileServer11" );
    adapterNames.add( "adapter.netwareFileServer12" );
    adapterNames.add( "adapter.netwareFileServer13" );
    adapterNames.add( "adapter.netwareFileServer14" );
    adapterNames.add( "adapter.netwareFileServer15" );
    adapterNames.add( "adapter.netwareFileServer16" );
    adapterNames.add( "adapter.netwarePortEnabled" );
    adapterNames.add( "adapter.netwarePort0PollRate" );
    adapterNames.add( "adapter.netwarePort1PollRate" );
    adapterNames.add( "adapter.netwarePort2PollRate" );
    adapterNames.add( "adapter.netwarePort0BannerPage" );
    adapterNames.add( "adapter.netwarePort1BannerPage" );
    adapterNames.add( "adapter.netwarePort2BannerPage" );
    adapterNames.add( "adapter.netwareNdsTree" );
    adapterNames.add( "adapter.netwareNdsContext1" );
    adapterNames.add( "adapter.netwareNdsContext2" );

    Element device = ObjectModel.getDevice( context );
    // get the network adapter variables from the printer
    Element variables = ObjectStore.callMethod(
                       device, "getVariable", adapterNames );

    // familyId is read up front and is used only in the comparison that decides whether ndsTree is
    // reported.
    int familyId = device.getChild( "familyId" ).intValue();

    // changes to the rule (and to pserverMode below) are written back to the device
    Element rule = new WritableSettings( device );

    // Each syntactic pattern is a negated character class of forbidden characters with a trailing
    // *, so an empty value also matches. The ndsContext pattern leaves '=' out of the forbidden
    // set, and the file-server pattern leaves ',' out, because that field holds a comma-separated
    // list.
    Element regex = new MapElem();
    regex.addChild( "loginNameSyntacticRegex", 
                    new StringElem( "[^~*+|:\\\"<>?=\\[\\]\\\\;,/\\s]*" ) );
    regex.addChild( "ndsTreeSyntacticRegex", 
                    new StringElem( "[^~*+|:\\\"<>?=\\[\\]\\\\;,/\\s]*" ) );
    regex.addChild( "ndsContextSyntacticRegex", 
                    new StringElem( "[^~*+|:\\\"<>?\\[\\]\\\\;,/\\s]*" ) );
    regex.addChild( "assignedFileServersSyntacticRegex", 
                    new StringElem( "[^~*+|:\\\"<>?=\\[\\]\\\\;/\\s]*" ) );
    regex.addChild( "integratedPort1SyntacticRegex",
                    new StringElem( "[^~*+|:\\\"<>?=\\[\\]\\\\;,/\\s]*" ) );
    // These three fields carry NullElem in place of a semantic pattern; only the file-server field
    // has one.
    regex.addChild( "loginNameSemanticRegex", NullElem.getInstance() );
    regex.addChild( "ndsTreeSemanticRegex", NullElem.getInstance() );
    regex.addChild( "ndsContextSemanticRegex", NullElem.getInstance() );
    // The alternatives match a value that starts with a comma, one with an empty entry between two
    // commas, or one that runs past sixteen entries. Sixteen is the number of netwareFileServer
    // slots read into assignedFileServers below.
    regex.addChild( "assignedFileServersSemanticRegex", 
                    new StringElem(
                      "(,.*?)|(.*?,,.*?)|" +
                      "(.+?,.+?,.+?,.+?,.+?,.+?,.+?,.+?,.+?,.+?,.+?,.+?,.+?,.+?,.+?,.+?,)|" +
                      "(.+?,.+?,.+?,.+?,.+?,.+?,.+?,.+?,.+?,.+?,.+?,.+?,.+?,.+?,.+?,.+?,.+?)" ) );
    rule.addChild( "regex", regex );

    rule.addChild( "loginName",
      variables.getChild( "adapter.netwareLoginName" ) );

    rule.addChild( "printMode",
      variables.getChild( "adapter.netwarePrintMode" ) );

    // broadcastSearch may be missing from the netwareSystemSettings map
    try {
    // If broadcastSearch is absent, the catch leaves the key out of rule entirely rather than
    // storing a null.
    rule.addChild( "broadcastSearch",
      variables.getChild( "adapter.netwareSystemSettings"
                        ).getChild( "broadcastSearch" ) );
    } catch ( NoSuchElementException e ) {}

    rule.addChild( "broadcastSAPs",
      variables.getChild( "adapter.netwareSystemSettings"
                        ).getChild( "broadcastSAPs" ) );
    
    rule.addChild( "initSearchRate",
      variables.getChild( "adapter.netwareInitSearchRate" ) );
    
    rule.addChild( "initSearchCount",
      variables.getChild( "adapter.netwareInitSearchCount" ) );
    
    rule.addChild( "finalSearchRate",
      variables.getChild( "adapter.netwareFinalSearchRate" ) );

    rule.addChild( "portsEnabled",
      variables.getChild( "adapter.netwarePortEnabled" ) );

    // the ports of this device
    Element ports = device.getChild( "ports" );

    // Frame types are copied from the device's display labels into camel-case keys, and only the
    // four that belong to the reported network type are taken.
    Element frameTypes_in
      = variables.getChild( "adapter.netwareIpxFrameTypes" );
    Element frameTypes_out = new MapElem();
    // set the Frame Type according to the Network Type literal
    if ( context.getChild( "networkType"
           ).stringValue(
           ).equalsIgnoreCase( "Ethernet" ) ) {
      frameTypes_out.addChild( "ethernet8022", frameTypes_in.getChild( "Ethernet 802.2" ) );
      frameTypes_out.addChild( "ethernet8023", frameTypes_in.getChild( "Ethernet 802.3" ) );
      frameTypes_out.addChild( "ethernetType2", frameTypes_in.getChild( "Ethernet Type II" ) );
      frameTypes_out.addChild( "ethernetSnap", frameTypes_in.getChild( "Ethernet SNAP" ) );
    } else {
      frameTypes_out.addChild( "tokenRing", frameTypes_in.getChild( "Token Ring" ) );
      frameTypes_out.addChild( "tokenRingSrcRouted", frameTypes_in.getChild( "Token Ring Source Routed" ) );
      frameTypes_out.addChild( "tokenRingSnap", frameTypes_in.getChild( "Token Ring SNAP" ) );
      frameTypes_out.addChild( "tokenRingSnapSrcRouted", frameTypes_in.getChild( "Token Ring SNAP Source Routed" ) );
    }
    rule.addChild( "frameTypes", frameTypes_out );


    // pserver is a second WritableSettings on the same device, and it is nested under rule as
    // pserverMode near the end of eval.
    Element pserver = new WritableSettings( device );

    // the notify language is not reported for a single port device
    if ( !ports.hasChild( "integratedPort1" ) ) {
      // A device whose ports include integratedPort1 gets no notifyLanguage, and the same test
      // near the end also leaves out supportedLanguages.
      pserver.addChild( "notifyLanguage",
        variables.getChild( "adapter.netwareNotifyLanguage" ) );
    }

    // packetBurst may be missing from the netwareSystemSettings map
    try {
      // Like broadcastSearch, packetBurst is left out when the system settings map lacks it.
      pserver.addChild( "packetBurst",
        variables.getChild( "adapter.netwareSystemSettings"
                          ).getChild( "packetBurst" ) );
    } catch ( NoSuchElementException e ) {}

    pserver.addChild( "packetChecksums",
      variables.getChild( "adapter.netwareSystemSettings"
                        ).getChild( "packetChecksums" ) );

    pserver.addChild( "packetSigning",
      variables.getChild( "adapter.netwareSystemSettings"
                        ).getChild( "packetSigning" ) );

    // ndsTree is skipped only for this one familyId value and reported for every other family.
    if ( familyId != -16777083 ) {
      pserver.addChild( "ndsTree",
        variables.getChild( "adapter.netwareNdsTree" ) );
    }

    // The two context variables are raw byte arrays that are joined, context1 first, and decoded
    // as one string. For example, 6 bytes plus 4 bytes give a 10-byte array with context2 starting
    // at offset 6.
    byte[] ndsContext1 = ( byte[] )
      variables.getChild( "adapter.netwareNdsContext1" ).objectValue();

    byte[] ndsContext2 = ( byte[] )
      variables.getChild( "adapter.netwareNdsContext2" ).objectValue();

    byte[] ndsContext = new byte[ ndsContext1.length + ndsContext2.length ];

    System.arraycopy( ndsContext1, 0, ndsContext, 0, ndsContext1.length );
    System.arraycopy( ndsContext2, 0, ndsContext, ndsContext1.length,
                      ndsContext2.length );

    pserver.addChild( "ndsContext",
                      new StringElem(
                      Convert.unicodeByteArrayToString( ndsContext ) ) );

    // build a list of file servers to poll
    ListElem assignedFileServers_out = new ListElem();
    String server = "";
    // i runs from 0 to 15, so the keys netwareFileServer1 through netwareFileServer16 are read.
    // Empty slots are dropped and the rest keep slot order: slots "A", "", "B" give ["A","B"].
    for ( int i = 0; i <= 15; ++i ) {
      String netwareFileServer = "adapter.netwareFileServer" + ( i + 1 );
      server = variables.getChild( netwareFileServer ).stringValue();
      if ( server.length() > 0 ) {
        assignedFileServers_out.add( server );
      }
    }
    pserver.addChild( "assignedFileServers", assignedFileServers_out );

    // Now assemble the banner pages and the polling rates
    Element bannerPages = new MapElem();
    Element pollingRates = new MapElem();

    // The port layout is chosen by name. serialPort1 means three ports in the fixed order serial,
    // parallel1, parallel2, and integratedPort1 means one port. Otherwise the parallel ports are
    // picked by count. Index i in portNames pairs with the variable netwarePort<i>, so the order
    // of the names decides which variable each port reads.
    if ( ports.hasChild( "serialPort1" ) ) {
      ListElem portNames = new ListElem().add( "serialPort1" )
                                         .add( "parallelPort1" )
                                         .add( "parallelPort2" );

      // assign the banner values
      bannerPages = assignPortBannerValues( variables, portNames );

      // assign the polling rates
      pollingRates.addChild( portNames.getChild( 0 ).stringValue(),
        variables.getChild( "adapter.netwarePort0PollRate" ) );
      // With serialPort1 first, the serial port reads Port0PollRate and the two parallel ports
      // read Port1PollRate and Port2PollRate.
      pollingRates.addChild( portNames.getChild( 1 ).stringValue(),
        variables.getChild( "adapter.netwarePort1PollRate" ) );
      pollingRates.addChild( portNames.getChild( 2 ).stringValue(),
        variables.getChild( "adapter.netwarePort2PollRate" ) );
    } else if ( ports.hasChild( "integratedPort1" ) ) {
      // single port device
      ListElem portNames = new ListElem().add( "integratedPort1" );

      // assign the banner values
      bannerPages = assignPortBannerValues( variables, portNames );

      // assign the polling rates
      pollingRates.addChild( portNames.getChild( 0 ).stringValue(),
        variables.getChild( "adapter.netwarePort0PollRate" ) );
    } else {
      // count the parallel ports
      ListElem portNames;

      // anything other than two ports is treated as a single parallel port
      if ( device.getChild( "ports" ).getNumChildren() == 2 ) {
        // Exactly two children under ports gives two parallel ports; zero, one, three or more give
        // only parallelPort1.
        portNames = new ListElem().add( "parallelPort1" )
                                  .add( "parallelPort2" );
      } else {
        portNames = new ListElem().add( "parallelPort1" );
      }

      // assign the banner values
      bannerPages = assignPortBannerValues( variables, portNames );

      // assign the polling rates
      for ( int i = 0; i <= portNames.getNumChildren() - 1; ++i ) {
        // The key is built from the loop index, so parallelPort1 reads Port0PollRate and
        // parallelPort2 reads Port1PollRate, matching the banner indexes used in
        // assignPortBannerValues.
        pollingRates.addChild( portNames.getChild( i ).stringValue(),
            variables.getChild( "adapter.netwarePort" + i + "PollRate" ) );
      }
    }

    pserver.addChild( "bannerPages", bannerPages );
    pserver.addChild( "pollingRates", pollingRates );

    // rprinterMode
    Element rprinterMode_out = new MapElem();
    // Here each port gets the raw file-server variable at its position, not the filtered
    // assignedFileServers list. The serial layout maps serialPort1, parallelPort1 and
    // parallelPort2 to FileServer1, FileServer2 and FileServer3.
    Element assignedPrintServers_out = new MapElem();

    if ( ports.hasChild( "serialPort1" ) ) {
      assignedPrintServers_out.addChild( "serialPort1",
        variables.getChild( "adapter.netwareFileServer1" ) );

      assignedPrintServers_out.addChild( "parallelPort1",
        variables.getChild( "adapter.netwareFileServer2" ) );

      assignedPrintServers_out.addChild( "parallelPort2",
        variables.getChild( "adapter.netwareFileServer3" ) );
    } else if ( ports.hasChild( "integratedPort1" ) ) {
      // single port device
      assignedPrintServers_out.addChild( "integratedPort1",
        variables.getChild( "adapter.netwareFileServer1" ) );
    }

    else {
      assignedPrintServers_out.addChild( "parallelPort1",
        variables.getChild( "adapter.netwareFileServer1" ) );
      // Unlike the banner and polling code, which counts the children of ports, this adds the
      // second parallel port only when a child is named parallelPort2.
      if ( ports.hasChild( "parallelPort2" ) )
        assignedPrintServers_out.addChild( "parallelPort2",
          variables.getChild( "adapter.netwareFileServer2" ) );
    }

    rprinterMode_out.addChild( "assignedPrintServers", assignedPrintServers_out );


    rule.addChild( "pserverMode", pserver );
    rule.addChild( "rprinterMode", rprinterMode_out );

    // save only the netware port languages for this device
    if ( !ports.hasChild( "integratedPort1" ) ) {
      // The supported languages are copied as plain strings from the device's
      // _supportedNWNotifyLanguages children, in enumeration order.
      Element languages_in = device.getChild( "_supportedNWNotifyLanguages" );
      ListElem languages_out = new ListElem();
      Enumeration enumeration = languages_in.getChildren();
      while ( enumeration.hasMoreElements() ) {
        languages_out.add(
          ( ( Element ) enumeration.nextElement() ).stringValue() );
      }
      rule.addChild( "supportedLanguages", languages_out );
    }

    // rule holds regex, the top-level fields, frameTypes, pserverMode and rprinterMode, plus
    // supportedLanguages unless the device has integratedPort1.
    return rule;
  }

  // simple method to assign printer connection banner page values to an
  // Element
  private Element assignPortBannerValues( Element variables,
                                          ListElem port ) {
    // The map is keyed by port name and holds "Postscript Banner", "ASCII Banner" or "No Banner".
    // For index i it reads netwarePort<i>BannerPage and checks the PostScript flag only when
    // "Banner Page Enabled" is true. For example, port 0 enabled with the PostScript flag false
    // gives "ASCII Banner".
    Element element = new MapElem();
    for ( int i = 0; i <= port.getNumChildren() - 1; ++i ) {
      if ( variables.getChild( "adapter.netwarePort" + i + "BannerPage"
                                                ).getChild( "Banner Page Enabled"
                                                ).booleanValue() ) {
        if ( variables.getChild( "adapter.netwarePort" + i + "BannerPage"
                                                 ).getChild( "Postscript Banner Page"
                                                 ).booleanValue() ) {
          element.addChild(
                 port.getChild( i ).stringValue(),
                 new StringElem( "Postscript Banner" ) );
        } else {
          element.addChild(
                 port.getChild( i ).stringValue(),
                 new StringElem( "ASCII Banner" ) );
        }
      } else {
        element.addChild(
               port.getChild( i ).stringValue(),
               new StringElem( "No Banner" ) );
      }
    }

    return element;
  }
}
