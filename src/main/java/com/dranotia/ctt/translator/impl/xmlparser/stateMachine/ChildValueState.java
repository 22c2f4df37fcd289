package com.dranotia.ctt.translator.impl.xmlparser.stateMachine;

import com.dranotia.ctt.translator.impl.xmlparser.DecoratedElement;
import com.dranotia.ctt.translator.impl.xmlparser.XmlCompiler;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/** Represents the "child-value" state in the pushdown automaton.
  */
class ChildValueState extends NonTerminalState {
	/** Logger for reporting problems */
	private static final Logger LOGGER = Logger.getLogger(ChildValueState.class);
	
	/** Handle the start of an XML element.
	  * @param context an object that the state machine will insert data into as it parses the document.
	  * @param elementName the name of the XML element.
	  * @param attributes attributes if any of the XML element.
	  * @throws SAXException If an error occurs.
	  */
	public void handleStartElement(Object context, String elementName, Attributes attributes) throws SAXException {
		assert context instanceof XmlCompiler;
		XmlCompiler compiler = (XmlCompiler)context;
		
		// Any value element other than a list or map is read by the terminal state, which needs
		// the element name to pick the type it builds.
		if(TerminalState.getSupportedTerminalStates().contains(elementName)) {
			compiler.currentElementName = elementName;
			if(attributes.getLength()>0) {
				XmlCompiler xmlCompiler = (XmlCompiler)context;
				// Attributes are collected here because the terminal state is entered without a
				// start event of its own; the slot must be empty, since the terminal state clears
				// it only after a compressed element.
				assert xmlCompiler.getCurrentElementAttributes()==null;
				Map qNameToAttribute = new LinkedHashMap();
				for(int i=0; i<attributes.getLength(); i++) {
					if (LOGGER.isDebugEnabled()) {
		        		LOGGER.debug("Loading Attribute: Loading Attribute: " + attributes.getQName(i) + "/" + attributes.getValue(i));
					}
					qNameToAttribute.put(attributes.getQName(i),attributes.getValue(i));
				}
				xmlCompiler.setCurrentElementAttributes(qNameToAttribute);
			}
			// The terminal state pops back to this state when the element closes.
			compiler.getPda().changeState(StateFactory.getInstance().getState(StateCodes.TERMINAL_STATE));
		}
		// Lists:
		else if("ListElem".equals(elementName)) {
			List rtnList = new LinkedList();

			compiler.addElement(rtnList);
			// The list is attached to its parent first, then pushed so that later values land
			// inside it; ListState pops it on the closing tag.
			compiler.getPreviousElements().push(
				new DecoratedElement((byte) 1, rtnList)
			);
			//push on return stack
			compiler.getPda().changeState(StateFactory.getInstance().getState(StateCodes.LIST_STATE));
		}
		// Maps:
		else if("MapElem".equals(elementName)) {
			//add a new map on the stack
			Map rtnMap = new LinkedHashMap();
			// The map is attached to its parent and then pushed as the target for its entries;
			// MapState pops it on the closing tag.
			compiler.addElement(rtnMap);
			compiler.getPreviousElements().push(
				new DecoratedElement((byte) 0, rtnMap)
			);

			//push on return stack
			compiler.getPda().changeState(StateFactory.getInstance().getState(StateCodes.MAP_STATE));
		} else {
			// Only terminal names, ListElem and MapElem are accepted as a child value.
			throw new SAXException("Unrecognized Element type: "+elementName);
		}
	}
	
	/** Handle the end of an XML element.
	  * @param context an object that the state machine will insert data into as it parses the document.
	  * @param elementName the name of the XML element.
	  * @throws SAXException If an error occurs.
	  */
	public void handleEndElement(Object context, String elementName) throws SAXException {
		// Do nothing. This is handled in Map, List, and TerminalState objects.
	}
}
