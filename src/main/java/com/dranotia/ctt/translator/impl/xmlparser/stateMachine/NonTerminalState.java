package com.dranotia.ctt.translator.impl.xmlparser.stateMachine;

import org.xml.sax.SAXException;

/** Represents the "non-terminal" state in the pushdown automaton.
  */
abstract class NonTerminalState implements State {
	/** Handle the CDATA in an XML element.
	  * @param context an object that the state machine will insert data into as it parses the document.
	  * @param cdata the CDATA in an XML element.
	  * @throws SAXException If an error occurs.
	  */
	public final void handleCharacters(Object context, String cdata) throws SAXException {
		// Do nothing (CDATA has no effect in the non-terminal states)
	}
}
