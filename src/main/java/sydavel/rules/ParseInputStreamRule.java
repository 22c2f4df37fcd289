/*
 * Rule that parses the text in its second argument under the stream name given in its first. It
 * uses a SydaVel built from ObjectStore when the rule object is created.
 */
package sydavel.rules;

import core.Element;
import core.ListElem;
import core.NullElem;
import core.OperationElem;

import sydavel.parser.SydaVel;

import java.io.ByteArrayInputStream;

import logging.Severity;
import logging.log;

//------------------------------------------------------------------------------
//                        CLASS ParseInputStreamRule
//------------------------------------------------------------------------------
public class ParseInputStreamRule extends OperationElem {

  private SydaVel _sydaVel = new SydaVel();

  public Element eval( Element parent, ListElem args ) {
    String streamName = null;
    String data = null;
    try {
      // Missing or unusable arguments end up in the catch below; if the second argument is at
      // fault, data is still null and the message quotes null. Parse errors themselves are logged
      // inside parseStream, not here.
      streamName = args.getChild( 0 ).stringValue();
      data = args.getChild( 1 ).stringValue();

      _sydaVel.parseStream( streamName,
                               new ByteArrayInputStream( data.getBytes() ));
 
      log.write( "sydavel", Severity.INFORMATION, 
                 "SydaVel ParseInputStreamRule: Parsed- "
                 + "\"" + data + "\"" );
    } catch( Exception exc ) {
      log.write( "sydavel", Severity.ERROR,
                 "SydaVel ParseInputStreamRule: Error in parsing- "
                 + "\"" + data + "\"  *** " + exc.toString() + " ***");
    }

    return NullElem.getInstance();
  }
}
