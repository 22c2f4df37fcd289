package com.dranotia.ctt.translator.impl.xmlparser.stateMachine;

import com.dranotia.ctt.translator.impl.xmlparser.XmlCompiler;

import org.xml.sax.SAXException;

/** Represents the "list" state in the pushdown automaton.
  */
final class ListState extends ChildValueState {
	/** Handle the end of an XML element.
	  * @param context an object that the state machine will insert data into as it parses the document.
	  * @param elementName the name of the XML element.
	  * @throws SAXException If an error occurs.
	  */
	public void handleEndElement(Object context, String elementName) throws SAXException {
		XmlCompiler compiler = (XmlCompiler) context;
		// Nested lists close through their own ListState, so each ListElem end pops exactly one
		// state and one element.
		if ("ListElem".equals(elementName)) {
			//pop the stacks
			compiler.getPda().restoreState();
			compiler.getPreviousElements().pop();
			
		}
	}
}
