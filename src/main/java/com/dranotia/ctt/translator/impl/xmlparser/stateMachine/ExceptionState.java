package com.dranotia.ctt.translator.impl.xmlparser.stateMachine;

import com.dranotia.ctt.translator.impl.xmlparser.XmlCompiler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/** Represents the "exception" state in the pushdown automaton.
  */
final class ExceptionState extends ChildValueState {
	
	/** Handle the start of an XML element.
	  * @param context an object that the state machine will insert data into as it parses the document.
	  * @param elementName the name of the XML element.
	  * @param attributes attributes if any of the XML element.
	  * @throws SAXException If an error occurs.
	  */
	public void handleStartElement(Object context, String elementName, Attributes attributes) throws SAXException {
		XmlCompiler compiler = (XmlCompiler)context;
		// The content is stored as an exception map, whatever the element name.
		compiler.currentElementName = "Exception";
		//push onto the stack
		compiler.getPda().changeState(StateFactory.getInstance().getState(StateCodes.TERMINAL_STATE));
	}

	/** Handle the end of an XML element.
	  * @param context an object that the state machine will insert data into as it parses the document.
	  * @param elementName the name of the XML element.
	  * @throws SAXException If an error occurs.
	  */
	public void handleEndElement(Object context, String elementName) throws SAXException {
		//pop the stack
		XmlCompiler xmlCompiler = (XmlCompiler)context;
		// This pops whatever state is under this one, so the exception element must close once to
		// return.
		xmlCompiler.getPda().restoreState();
	}
}
