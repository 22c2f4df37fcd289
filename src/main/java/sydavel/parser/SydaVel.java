/*
 * Parses SydaVel source from a byte stream with one SydaVelParser bound to a classes element and a
 * globals element. It then hands the resulting AST and the raw text to every registered
 * RMISydaVelListener. The listener list is static, so a listener added once is notified by parses
 * on any SydaVel instance. parseStream logs lexer, parser and remote failures instead of throwing,
 * so a caller cannot tell whether parsing succeeded.
 */
package sydavel.parser;

import antlr.ANTLRException;

import core.Element;
import core.ObjectStore;
import core.StringElem;

import sydavel.rmi.RMISydaVelListener;

import java.io.ByteArrayInputStream;
import java.rmi.RemoteException;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import logging.Severity;
import logging.log;

import util.Debug;
import util.ResourceLoader;

public class SydaVel {
    private static Vector
      _sydaVelListeners = new java.util.Vector();
    private SydaVelParser _sydaVelParser;

    public void parseStream( String      streamName, 
			     ByteArrayInputStream stream ) 
    {	
	try                                                   {
	    // The parser is reused across calls, so a fresh lexer is attached each time before
	    // grammerUnit parses the whole stream.
	    _sydaVelParser.setLexer( new SydaVelLexer( stream ) );
	    _sydaVelParser.grammerUnit();
	    Enumeration listeners = enumerateListeners();
	    ASTNode tree = (ASTNode) _sydaVelParser.getAST();
	    // The text is read back only when at least one listener exists, because the lexer has
	    // already consumed the stream.
	    StringElem data = listeners.hasMoreElements() ? getStreamData( stream ) : null;
	    while( listeners.hasMoreElements() ) {
		RMISydaVelListener listener = 
		    (RMISydaVelListener) listeners.nextElement();
		try                                { 
		    listener.notify( streamName, data, tree );
		}
		catch( RemoteException e )         {
		    // A failing listener is logged and the loop goes on to the next one.
		    log.write( "sydavel",
			       Severity.ERROR,
			       "SydaVel: Problem parsing stream  *** " +
			       e.toString() + " ***" );
		    Debug.TRACE( "sydavel",
				 "SydaVel: Problem parsing stream  *** " +
				 e.toString() + " ***");
		}
 	    }
	}
	catch( SydaVelException exc )                      {
	    // For inline text the message quotes the text itself; for any other stream it quotes the
	    // stream name.
	    String streamData = streamName.equals( "<selected text>" ) ? 
		getStreamData( stream ).stringValue() : streamName;
	    log.write( "sydavel",
		       Severity.ERROR,
		       "SydaVel Lexer/Parser: Error in scanning/parsing- " +
		       "\"" + streamData + "\"  *** " + exc.toString() + " ***");
	    Debug.TRACE( "sydavel",
			 "SydaVel Lexer/Parser: Error in scanning/parsing- " +
			 "\"" + streamData + "\"  *** " + exc.toString() + " ***");
	}
	catch( ANTLRException exc )                          {
	    String streamData = streamName.equals( "<selected text>" ) ? 
		getStreamData( stream ).stringValue() : streamName;
	    log.write( "sydavel", 
		       Severity.ERROR, 
		       "SydaVel Parser: Recognition Error in parsing- " +
		       "\"" + streamData + "\"  *** " + exc.toString() + " ***");
	    Debug.TRACE( "sydavel",
			 "SydaVel Parser: Recognition Error in parsing- " +
			 "\"" + streamData + "\"  *** " + exc.toString() + " ***");
	}
    }

    private StringElem getStreamData( ByteArrayInputStream stream ) {
	// With no mark set, reset returns a ByteArrayInputStream to offset 0, so available then gives
	// the full length even after the lexer read all of it.
	stream.reset();               // reset back to beginning of stream

        byte input[] = new byte[ stream.available() ];
        int read = stream.read( input, 0, input.length );
	// an empty stream reports -1
	String data = new String( input, 0, Math.max( read, 0 ) );
	return new StringElem( data );
    }

    public static void addListener( RMISydaVelListener listener ) {
	synchronized( _sydaVelListeners ) {
	    _sydaVelListeners.addElement( listener );
	}
    }

    public static void removeListener( RMISydaVelListener listener ) {
	synchronized( _sydaVelListeners ) {
	    _sydaVelListeners.removeElement( listener );
	}
    }

    public static Enumeration enumerateListeners()
    {
	// The lock covers only creating the enumeration; callers iterate it after the lock is
	// released.
	synchronized( _sydaVelListeners ) {
	    return _sydaVelListeners.elements();
	}
    }

    /**
     * Properties default to the system properties. An optional file named by the
     * ObjectStore.properties system property can override them, and a missing or unreadable file
     * is ignored. The classes and globals elements are then fetched from ObjectStore at
     * "sys.class" and "globals" unless those properties name other locations.
     */
    public SydaVel() {
	Properties props = null;

	props = new Properties( System.getProperties() );
        String propertyFile = System.getProperty( "ObjectStore.properties" );
        try {
	    if( propertyFile != null ) {
		props.load( ResourceLoader.getResourceAsStream(propertyFile));
	    }
        } catch( Exception e ) {
            // ignore and press on
        }

        String classLocation = props.getProperty( "ObjectStore.classLocation",
                                                  "sys.class" );
        String globalsLocation = props.getProperty( "ObjectStore.globalsLocation",
                                                    "globals" );
       
        _sydaVelParser = new SydaVelParser( ObjectStore.getElement(classLocation ),
                                                  ObjectStore.getElement( globalsLocation ));
    }

    /**
     * Binds the parser to the given elements directly, without consulting ObjectStore or
     * properties.
     */
    public SydaVel( Element classesElement,
		       Element globalsElement )
    {
        _sydaVelParser = new SydaVelParser( classesElement, globalsElement );
    }
}
