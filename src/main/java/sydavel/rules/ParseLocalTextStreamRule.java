/*
 * Rule that parses each argument's text against a fresh MapElem serving as both the classes and
 * the globals element. It returns that map rather than working on the ObjectStore elements.
 */
package sydavel.rules;

import core.Element;
import core.ListElem;
import core.MapElem;
import core.OperationElem;

import sydavel.parser.SydaVel;

import java.io.ByteArrayInputStream;
import java.util.Enumeration;

import logging.Severity;
import logging.log;

//------------------------------------------------------------------------------
//                        CLASS ParseLocalTextStreamRule
//------------------------------------------------------------------------------
public class ParseLocalTextStreamRule extends OperationElem {

  public Element eval( Element parent, ListElem args ) {
    MapElem map = new MapElem();
    // The map and the parser are new on each call, so nothing carries over between evaluations.
    SydaVel sydaVel = new SydaVel( map, map );
    String data = null;
    try {
      Enumeration dataToParse = args.getChildren();
      // Arguments are parsed in order. An exception stops the rest, and data then holds the text
      // being handled. The name "<selected text>" makes parseStream quote that text in its own
      // error messages.
      while( dataToParse.hasMoreElements() ) {
        data = ((Element) dataToParse.nextElement()).stringValue();
        sydaVel.parseStream( "<selected text>", 
                 new ByteArrayInputStream( data.getBytes() ));
       log.write( "sydavel", Severity.INFORMATION,
                  "SydaVel ParseLocalTextStreamRule: Parsed- "
                  + "\"" + data + "\"" );
      }
    } catch( Exception exc ) {
      log.write( "sydavel", Severity.ERROR, 
                 "SydaVel ParseLocalTextStreamRule: Error in parsing- "
                 + "\"" + data + "\"  *** " + exc.toString() + " ***");
    }

    return map;
  }
}
