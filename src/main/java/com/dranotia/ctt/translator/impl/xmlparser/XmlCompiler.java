package com.dranotia.ctt.translator.impl.xmlparser;

import com.dranotia.ctt.translator.impl.xmlparser.stateMachine.PushDownAutomaton;

import java.util.EmptyStackException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.apache.log4j.Logger;
import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

/**
 * <p>Takes the events from the SAX parser and builds the corresponding
 * maps, lists and values through a push-down automaton.
 */
public class XmlCompiler implements ContentHandler
{ private static final Logger LOGGER = Logger.getLogger(XmlCompiler.class);

	// /////////////////////////////////////////////////////////////////////////
	// Public Data.
	//
	public String _childName;
	/**
	 * Text for the current element collects here. SAX may deliver one text run in several
	 * characters calls.
	 */
	public StringBuffer cdata=new StringBuffer();
	public String currentElementName;

	// /////////////////////////////////////////////////////////////////////////
	// Private Data.
	//
    // to save the received core element
	private Object _currentCoreElement;

	// to hold the current attributes
	private Map _currentElementAttributes;
	// our little PDA
	private final PushDownAutomaton _pda=PushDownAutomaton.buildInstance();

	// the stack keeps track of previous elements.(lists & maps)
	private Stack<DecoratedElement> _previousElements;

	// Our Stack's root.
    private Map _rootElement=new LinkedHashMap();

	// /////////////////////////////////////////////////////////////////////////
	// Constructors.
	//
    public XmlCompiler(){
		// The root entry is a map, type 0. Top-level results are put into it under the current
		// child name and read back under "Root".
		_previousElements=new Stack<DecoratedElement>();
		// type 0: map element
		_previousElements.push(new DecoratedElement((byte) 0,_rootElement));
	}

	// /////////////////////////////////////////////////////////////////////////
	// Public Methods.
	//
	public void addElement(Object element){
		// This block scoping keeps result out of the switch. The stack should never be empty,
		// since the root is pushed in the constructor and stays there.
		final DecoratedElement decoratedElement;
		{
		Object result = null;
		try{
			decoratedElement=_previousElements.peek();
		}
		catch(EmptyStackException e){
			if(LOGGER.isDebugEnabled() && LOGGER.isInfoEnabled()) 
				LOGGER.info("Unable add element; stack is empty");
			return;
		}
		}
	
		// Type 0 puts the element into a map under _childName, so setChildName must run first.
		// Type 1 appends it to a list.
		switch(decoratedElement.getType())
		{case 0: // map
		assert _childName!=null;
		((Map)decoratedElement.getValue()).put(_childName, element);
		break;
		case 1: // list
		((List)decoratedElement.getValue()).add(element);
		break;
		default:
			throw new IllegalStateException("unknown type!");
		}// end switch
	} 

	public void characters(char[] ch, int start, int len)
	throws SAXException{
	// Every SAX event is sent to the automaton's current state, which decides what this content
	// means.
	_pda.getCurrentState().handleCharacters(this,new String(ch,start,len));
	}

	public void endDocument()
	throws SAXException{
	}

	public void endElement(String namespaceURI,String localName, String qName)
	throws SAXException{
	_pda.getCurrentState().handleEndElement(this, qName);
	}

	/**
	 * <p>Returns the saved core element.
	 * @return the saved core element.
	 */
	public Object getCurrentCoreElement()
	{ return _currentCoreElement;
	}

	/**
	 * <p>Returns the current attributes.
	 * @return the current attributes.
	 */
	public Map getCurrentElementAttributes()
	{ return _currentElementAttributes;
	}

	/**
	 * Exposed so callers can check that the automaton stack is back at its start once the document
	 * ends.
	 */
	public PushDownAutomaton getPda()
	{ return _pda;
	}

	public Stack getPreviousElements()
	{ return _previousElements;
	}

	/**
	 * <p>Returns the root element.
	 * @return the root element.
	 */
	public Object getRootElement()
	{ return _rootElement.get("Root");
	}

	public void ignorableWhitespace(char[] ch, int start, int len)
	throws SAXException
	{ }

	public void processingInstruction(String target, String data)
	throws SAXException
	{ }

	/**
	 * <p>Saves the name of the current element.
	 * @param name the name of the current element.
	 */
	public void setChildName(String name)
	{ assert name!=null;
	_childName=name;
	}

	/**
	 * <p>Saves the current element.
	 * @param obj the current element.
	 */
	public void setCurrentCoreElement(Object obj)
	{ assert obj!=null;
	_currentCoreElement=obj;
	}

	/**
	 * <p>Saves the current attributes.
	 * @param attribs
	 */
	public void setCurrentElementAttributes(Map attribs)
	{ _currentElementAttributes=attribs;
	}

	public void setDocumentLocator(Locator locator)
	{ }

	public void startDocument()
	throws SAXException
	{ }

	public void startElement(String namespaceURI,String localName, String qName, 
			Attributes atts)
	throws SAXException
	{	_pda.getCurrentState().handleStartElement(this, qName, atts); }

	// we don't really need to handle these:
	public void endPrefixMapping(String prefix)
	throws SAXException
	{ }

	public void startPrefixMapping(String prefix, String uri)
	throws SAXException
	{ }

	public void skippedEntity(String arg0)
	throws SAXException
	{	}
}
