package device.lexPrintServer;

import core.Element;
import core.ListElem;
import core.MapElem;
import core.ObjectElem;
import core.ObjectStore;
import core.StringElem;

import java.util.Arrays;

import com.dranotia.ctt.util.Convert;

/**
 * A map of NetwareSettings whose changes go back to the print server: a child set (the client's
 * setData on configuration.netwareSettings.&lt;name&gt;) is written to the adapter variable it
 * was read from, "adapter.netware" + the name with a capital first letter; the NDS context is
 * split over its two variables and the assigned file servers fill the sixteen slots in order.
 */
class WritableSettings extends MapElem {
  private final Element _device;

  WritableSettings( Element device ) {
    _device = device;
  }

  public Element setChild( String name, Element value ) {
    Element old = super.setChild( name, value );
    if ( name.equals( "ndsContext" ) ) {
      // The context is encoded into 510 bytes: bytes 0 to 254 go to the first variable and bytes
      // 255 to 509 to the second.
      byte[] context = Convert.stringToUnicodeByteArray( value.stringValue(), 255 * 2 );
      write( "adapter.netwareNdsContext1", new ObjectElem( Arrays.copyOfRange( context, 0, 255 ) ) );
      write( "adapter.netwareNdsContext2", new ObjectElem( Arrays.copyOfRange( context, 255, 510 ) ) );
    } else if ( name.equals( "assignedFileServers" ) ) {
      // Entries past the sixteenth are not written, and unused slots are written as empty strings.
      for ( int i = 0; i < 16; i++ ) {
        write( "adapter.netwareFileServer" + ( i + 1 ),
               new StringElem( i < value.getNumChildren() ? value.getChild( i ).stringValue() : "" ) );
      }
    } else {
      // For example, "frameType" is written to "adapter.netwareFrameType"; an empty name throws
      // from charAt.
      write( "adapter.netware" + Character.toUpperCase( name.charAt( 0 ) ) + name.substring( 1 ), value );
    }
    return old;
  }

  private void write( String variable, Element value ) {
    ObjectStore.callMethod( _device, "setVariable", new ListElem().add( variable ).add( value ) );
  }
}
