package com.dranotia.ctt.translator.impl.xmlparser.stateMachine;

import com.dranotia.ctt.translator.impl.xmlparser.XmlCompiler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/** Represents the "map" state in the pushdown automaton.
  */
final class MapState extends NonTerminalState {
	
	/** Handle the start of an XML element.
	  * @param context an object that the state machine will insert data into as it parses the document.
	  * @param elementName the name of the XML element.
	  * @param attributes attributes if any of the XML element.
	  * @throws SAXException If an error occurs.
	  */
	public void handleStartElement(Object context, String elementName, Attributes attributes) throws SAXException {
		XmlCompiler compiler = (XmlCompiler) context;
		// The first attribute names the map key, and the response state then reads the value under
		// that key.
		compiler.setChildName(attributes.getValue(0));
		compiler.getPda().changeState(StateFactory.getInstance().getState(StateCodes.RESPONSE_STATE));
	}

	/** Handle the end of an XML element.
	  * @param context an object that the state machine will insert data into as it parses the document.
	  * @param elementName the name of the XML element.
	  * @throws SAXException If an error occurs.
	  */
	public void handleEndElement(Object context, String elementName) throws SAXException {
		XmlCompiler compiler = (XmlCompiler) context;
		// Only the map's own closing tag pops it; the closing tags of entries are handled in the
		// states they pushed.
		if ("MapElem".equals(elementName)) {
			//pop the stacks
			compiler.getPda().restoreState();
			compiler.getPreviousElements().pop();
		}
	}
}
