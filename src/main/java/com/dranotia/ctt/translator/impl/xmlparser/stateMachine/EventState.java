package com.dranotia.ctt.translator.impl.xmlparser.stateMachine;

import com.dranotia.ctt.translator.impl.xmlparser.XmlCompiler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/** Represents the "event" state in the pushdown automaton.
  */
final class EventState extends NonTerminalState {
	/** Handle the start of an XML element.
	  * @param context an object that the state machine will insert data into as it parses the document.
	  * @param elementName the name of the XML element.
	  * @param attributes attributes if any of the XML element.
	  * @throws SAXException If an error occurs.
	  */
	public void handleStartElement(Object context, String elementName, Attributes attributes) throws SAXException {
		XmlCompiler compiler = (XmlCompiler) context;
		// The first attribute, whatever its name, is taken as the child name; an element with no
		// attributes yields null here.
		String value = attributes.getValue(0);
		compiler.setChildName(value);
		// A child named "data" holds a nested value, and every other child is read as a string.
		if ("data".equals(value)) {
			//response
			compiler.getPda().changeState(StateFactory.getInstance().getState(StateCodes.RESPONSE_STATE));
		} else {
			// any other child is read as a string value
			compiler.currentElementName = "StringElem";
			compiler.getPda().changeState(StateFactory.getInstance().getState(StateCodes.TERMINAL_STATE));
		}
	}

	/** Handle the end of an XML element.
	  * @param context an object that the state machine will insert data into as it parses the document.
	  * @param elementName the name of the XML element.
	  * @throws SAXException If an error occurs.
	  */
	public void handleEndElement(Object context, String elementName) throws SAXException {
		XmlCompiler compiler = (XmlCompiler) context;
		// Closing the method pops the state and the map pushed by InitialState; any other closing
		// tag is ignored.
		if ("method".equals(elementName)) {
			compiler.getPda().restoreState();
			compiler.getPreviousElements().pop();
		}
	}
}
