/*
 * A SAX parser state that turns one terminal XML element into a core Element. handleCharacters
 * collects text in the compiler's cdata buffer. handleEndElement picks the Element type from
 * compiler.currentElementName and builds the value from that text. It then empties the buffer,
 * passes the result to compiler.addElement and pops the automaton back to the state it came from.
 */
package commands.pda;

import commands.XmlCompiler;

import core.BooleanElem;
import core.Element;
import core.IntegerElem;
import core.MapElem;
import core.NullElem;
import core.NumberElem;
import core.StringElem;

import logging.Severity;
import logging.log;

import org.xml.sax.AttributeList;
import org.xml.sax.SAXException;

/*
 * State for constructing terminal elements - i.e. elements with data
 */
final class TerminalState implements State
	{		
		/**
		 * Terminal elements carry only text, so a start tag seen in this state is ignored.
		 */
		public	void	handleStartElement( Object p, String nName, AttributeList atts) throws SAXException
			{						
			// No op
			}		// End of handleStartElement().
		
		public	void	handleEndElement( Object p, String nName) throws SAXException
			{
			XmlCompiler compiler		= (XmlCompiler)p;
			Element						el = null;
				
			try
				{
				/*
				 * First try to do the easy ones ....
			     */
				 
				if( "NullElem".equals( compiler.currentElementName) == true)
					{
					el = NullElem.getInstance();
					}
				else
					{
					String	val = compiler.cdata.toString();
					
					// The buffer is emptied before conversion, so the next terminal starts with no
					// text even if parsing fails. The NullElem branch above leaves the buffer
					// untouched.
					compiler.cdata.setLength( 0);
					
					if( "BooleanElem".equals( compiler.currentElementName) == true)
						{
						el = new BooleanElem( val);
						}
					else if( "DoubleElem".equals( compiler.currentElementName) == true)
						{
						el = new NumberElem( new Double( val));
						}
					else if( "IntegerElem".equals( compiler.currentElementName) == true)
						{
						el = new IntegerElem( new Integer( val));
						}
					else if( "StringElem".equals( compiler.currentElementName) == true)
						{
						el = new StringElem( val);
						}
					else if( "Exception".equals( compiler.currentElementName) == true)
						{
						// An Exception element becomes a map with isException set to TRUE and the
						// text stored under exceptionText, so the reply carries the error as data
						// instead of failing the parse.
						el = (new MapElem()).add( "isException", BooleanElem.TRUE).add( "exceptionText", val);
						log.write( "commands.pda", Severity.WARNING, "Response contained an exception: " + val);
						}
					else
						{
						throw new SAXException( "Unknown type: " + compiler.currentElementName);
						}
					}
				}
			catch( NumberFormatException nfx)
				{
				// Example: "12a" inside an IntegerElem becomes "Invalid Number for IntegerElem:"
				// plus the parser's message. Because this throws, the state is not restored and
				// the element is not added.
				throw new SAXException( "Invalid Number for " + compiler.currentElementName +":"+nfx.getMessage());
				}
			catch( SAXException saxx)
				{
				throw saxx;				// Pass it along ...	
				}
				
			compiler.currentElementName = null;
			compiler.addElement( el);	
			// Pops the state that was active before this terminal began. If nothing was pushed,
			// the current state is kept.
			compiler.getPda().restoreState();		
			}		// End of handleEndElement().
		
		public	void	handleCharacters( Object p, String characters) throws SAXException
			{
			XmlCompiler compiler = (XmlCompiler) p;
			compiler.cdata.append( characters);			
			}		// End of handleCharacters().						
	};		// End of TerminalState.
