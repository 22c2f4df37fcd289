package com.dranotia.ctt.translator.impl.xmlparser.stateMachine;

import com.dranotia.ctt.translator.impl.xmlparser.XmlCompiler;

import org.xml.sax.SAXException;

/** Represents the "response" state in the pushdown automaton.
  */
final class ResponseState extends ChildValueState {
	/** Handle the end of an XML element.
	  * @param context an object that the state machine will insert data into as it parses the document.
	  * @param elementName the name of the XML element.
	  * @throws SAXException If an error occurs.
	  */
	public void handleEndElement(Object context, String elementName) throws SAXException {
		//pop the stack
		XmlCompiler xmlCompiler = (XmlCompiler) context; 
		// Each response entry is a single child value, so its closing tag pops one state.
		xmlCompiler.getPda().restoreState();
	}
}
