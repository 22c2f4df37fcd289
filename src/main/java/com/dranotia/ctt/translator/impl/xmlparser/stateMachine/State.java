package com.dranotia.ctt.translator.impl.xmlparser.stateMachine;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/** Represents a generic state in the pushdown automaton.  This is an interface
  *  because the states need to share data.
  */
public interface State extends StateCodes {
	/** Handle the start of an XML element.
	  * @param context an object that the state machine will insert data into as it parses the document.
	  * @param elementName the name of the XML element.
	  * @param attributes the attributes on the XML element.
	  * @throws SAXException If an error occurs.
	  */
	void handleStartElement(Object context, String elementName, Attributes attributes) throws SAXException;

	/** Handle the end of an XML element.
	  * @param context an object that the state machine will insert data into as it parses the document.
	  * @param elementName the name of the XML element.
	  * @throws SAXException If an error occurs.
	  */
	void handleEndElement(Object context, String elementName) throws SAXException;

	/** Handle the CDATA in an XML element.
	  * @param context an object that the state machine will insert data into as it parses the document.
	  * @param cdata the CDATA in an XML element.
	  * @throws SAXException If an error occurs.
	  */
	void handleCharacters(Object context, String cdata) throws SAXException;
}
