package com.dranotia.ctt.translator.impl.xmlparser.stateMachine;

import com.dranotia.ctt.translator.impl.xmlparser.DecoratedElement;
import com.dranotia.ctt.translator.impl.xmlparser.XmlCompiler;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/** Represents the initial state in the pushdown automaton.
  */
final class InitialState extends NonTerminalState {
	
	/** Handle the start of an XML element.
	  * @param context an object that the state machine will insert data into as it parses the document.
	  * @param elementName the name of the XML element.
	  * @param attributes attributes if any of the XML element.
	  * @throws SAXException If an error occurs.
	  */
	public void handleStartElement(Object context, String elementName, Attributes attributes) throws SAXException {
		XmlCompiler compiler = (XmlCompiler)context;
		// The root value is filed under the name "Root" unless a later state sets another child
		// name.
		compiler.setChildName("Root");
		if ("response".equals(elementName)) {
			//response
			compiler.getPda().changeState(StateFactory.getInstance().getState(StateCodes.RESPONSE_STATE));
		} else if ("exception".equals(elementName)) {
			//exception
			compiler.getPda().changeState(StateFactory.getInstance().getState(StateCodes.EXCEPTION_STATE));
		} else if ("method".equals(elementName)) {
			//event
			compiler.getPda().changeState(StateFactory.getInstance().getState(StateCodes.EVENT_STATE));
			
			//method
			//add a new map on the stack
			Map rtnMap = new LinkedHashMap();
			// The method map is attached to the root and pushed, so that event children become its
			// entries; EventState pops it when the method element closes.
			compiler.addElement(rtnMap);
			
			compiler.getPreviousElements().push(
					new DecoratedElement((byte) 0, rtnMap)
			);
		// A terminal type at the root:
		} else if ("BooleanElem".equals(elementName) 
				|| "DoubleElem".equals(elementName)
				|| "IntegerElem".equals(elementName) 
				|| "NullElem".equals(elementName) 
				|| "StringElem".equals(elementName)) {
			// In this case, we need to have the terminalState add this to the root:
			compiler.currentElementName = elementName;
			// BinaryElem and CompressedBinaryElem are not accepted at the root, although the
			// terminal state can read them.
			compiler.getPda().changeState(StateFactory.getInstance().getState(StateCodes.TERMINAL_STATE));
		// Lists:
		} else if ("ListElem".equals(elementName)) {
			List rtnList = new LinkedList();

			compiler.addElement(rtnList);
			compiler.getPreviousElements().push(
				new DecoratedElement((byte) 1, rtnList)
			);
			//push on return stack
			compiler.getPda().changeState(StateFactory.getInstance().getState(StateCodes.LIST_STATE));
		// Maps:
		} else if ("MapElem".equals(elementName)) {
			//add a new map on the stack
			Map rtnMap = new LinkedHashMap();
			compiler.addElement(rtnMap);
			compiler.getPreviousElements().push(
				new DecoratedElement((byte) 0, rtnMap)
			);

			//push on return stack
			compiler.getPda().changeState(StateFactory.getInstance().getState(StateCodes.MAP_STATE));			
		} else {
			// The message names only the wrapper tags, but bare value elements are also accepted.
			throw new SAXException("Documents must begin with <response>, <exception>, or <method> tags");
		}
	}
	
	/** Handle the end of an XML element.
	  * @param context an object that the state machine will insert data into as it parses the document.
	  * @param elementName the name of the XML element.
	  * @throws SAXException If an error occurs.
	  */
	public void handleEndElement(Object context, String elementName) throws SAXException {
		// Do nothing.
	}
}
