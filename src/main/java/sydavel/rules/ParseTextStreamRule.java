/*
 * Rule that parses each argument's text in order with one SydaVel bound, through ObjectStore, to
 * the shared classes and globals elements, and then returns NullElem.
 */
package sydavel.rules;

import core.Element;
import core.ListElem;
import core.NullElem;
import core.OperationElem;

import sydavel.parser.SydaVel;

import java.io.ByteArrayInputStream;
import java.util.Enumeration;

import logging.Severity;
import logging.log;

//------------------------------------------------------------------------------
//                        CLASS ParseTextStreamRule
//------------------------------------------------------------------------------
public class ParseTextStreamRule extends OperationElem {

  /**
   * Created with the rule object and reused by every eval, so the classes and globals elements are
   * fetched from ObjectStore only once per rule instance.
   */
  private SydaVel _sydaVel = new SydaVel();

  public Element eval( Element parent, ListElem args ) {
    String data = null;
    try {
      Enumeration dataToParse = args.getChildren();
      // An exception stops the remaining arguments, and data then holds the text that failed.
      while( dataToParse.hasMoreElements() ) {
        data = ((Element) dataToParse.nextElement()).stringValue();
        _sydaVel.parseStream( "<selected text>", 
                 new ByteArrayInputStream( data.getBytes() )); 
        log.write( "sydavel", Severity.INFORMATION,
                 "SydaVel ParseTextStreamRule: Parsed- "
                 + "\"" + data + "\"" );
      }
    } catch( Exception exc ) {
      log.write( "sydavel", Severity.ERROR,
                 "SydaVel ParseTextStreamRule: Error in parsing- "
                 + "\"" + data + "\"  *** " + exc.toString() + " ***");
    }

    return NullElem.getInstance();
  }
}
