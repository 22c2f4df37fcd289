package com.dranotia.ctt.translator.impl.xmlparser.stateMachine;

import com.dranotia.ctt.translator.impl.xmlparser.XmlCompiler;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import util.Base64;

/** Represents a "terminal" state in the pushdown automaton.
  */
final class TerminalState implements State {
	/**
	 * Element names read by TerminalState; ChildValueState uses this set to decide whether to
	 * enter it.
	 */
	public static final Set _SUPPORTED_TERMINAL_STATES;

	static {
		Set supportedStates = new HashSet();
		supportedStates.add("NullElem");
		supportedStates.add("BooleanElem");
		supportedStates.add("DoubleElem");
		supportedStates.add("IntegerElem");
		supportedStates.add("StringElem");
		supportedStates.add("BinaryElem");
		supportedStates.add("CompressedBinaryElem");
		_SUPPORTED_TERMINAL_STATES = Collections.unmodifiableSet(supportedStates);
	}
	
	public static Set getSupportedTerminalStates() {
		return _SUPPORTED_TERMINAL_STATES;
	}
	
	private Base64 base64 = new Base64();
	
	/** Handle the start of an XML element.
	  * @param context an object that the state machine will insert data into as it parses the document.
	  * @param elementName the name of the XML element.
	  * @param attributes attributes if any of the XML element.
	  * @throws SAXException If an error occurs.
	  */
	public void handleStartElement(Object context, String elementName, Attributes attributes) throws SAXException {
		// This runs only when a value element is reached without first passing through
		// ChildValueState, which has already stored the attributes.
		if(attributes.getLength()>0) {
			assert context instanceof XmlCompiler;
			XmlCompiler xmlCompiler = (XmlCompiler)context;
			assert xmlCompiler.getCurrentElementAttributes()==null;
			Map qNameToAttribute = new LinkedHashMap();
			for(int i=0; i<attributes.getLength(); i++) {
				qNameToAttribute.put(attributes.getQName(i),attributes.getValue(i));
			}
			xmlCompiler.setCurrentElementAttributes(qNameToAttribute);
		}
	}
	
	/** Handle the end of an XML element.
	  * @param context an object that the state machine will insert data into as it parses the document.
	  * @param elementName the name of the XML element.
	  * @throws SAXException If an error occurs.
	  */
	public void handleEndElement(Object context, String elementName) throws SAXException {
		XmlCompiler compiler = (XmlCompiler)context;
		Object addToPreviousParent = null;
		try {
			if ("NullElem".equals(compiler.currentElementName)) {
				addToPreviousParent = null;
			} else {
				// The buffer is emptied so that the next value starts with no text; NullElem
				// leaves it as it is.
				String cdata = compiler.cdata.toString();
				compiler.cdata.setLength(0);
				
				if ("BooleanElem".equals(compiler.currentElementName)) {
					// Boolean parsing never fails: anything other than "true", ignoring case,
					// gives false.
					addToPreviousParent = new Boolean(cdata);
				} else if ("DoubleElem".equals(compiler.currentElementName)) {
					addToPreviousParent = new Double(cdata);
				} else if ("IntegerElem".equals(compiler.currentElementName)) {
					// Malformed numbers throw NumberFormatException, which becomes the
					// SAXException below.
					addToPreviousParent = new Integer(cdata);
				} else if ("StringElem".equals(compiler.currentElementName)) {
					addToPreviousParent = new String(cdata);
				} else if ("BinaryElem".equals(compiler.currentElementName)) {
					// Text comes out as a String; bytes that are not valid text in the platform
					// charset come out as the raw byte array.
					byte[] bytes = base64.decode(cdata);
					String text = new String(bytes);
					addToPreviousParent = Arrays.equals(text.getBytes(), bytes) ? text : bytes;
				} else if ("CompressedBinaryElem".equals(compiler.currentElementName)) {
					Map qNameToAttribute = compiler.getCurrentElementAttributes();
					assert qNameToAttribute!=null;
					assert qNameToAttribute.containsKey("uncompressedSize");
					
					// We need to read in the block of data and uncompress it:
					byte[] compressedData = base64.decode(cdata);
					
					// For example, uncompressedSize "5000" with 120 compressed bytes gives an
					// initial capacity of min(5000, max(120, 32)) = 120, so a large declared size
					// does not allocate memory up front.
					int uncompressedSize = Integer.parseInt((String)qNameToAttribute.get("uncompressedSize"));
					if (uncompressedSize < 0) {
						throw new SAXException("Invalid uncompressedSize for CompressedBinaryElem: " + uncompressedSize);
					}
					ByteArrayOutputStream uncompressedStream = new ByteArrayOutputStream(Math.min(uncompressedSize, Math.max(compressedData.length, 32)));
					byte[] buffer = new byte[8192];
					Inflater decompresser = new Inflater();
					decompresser.setInput(compressedData,0,compressedData.length);
					try {
						while (uncompressedStream.size() < uncompressedSize && !decompresser.finished()) {
							// Each read is capped at the bytes still expected, so output never
							// exceeds the declared size.
							int count = decompresser.inflate(buffer, 0, Math.min(buffer.length, uncompressedSize - uncompressedStream.size()));
							// With no output and no input left, the data is truncated, and the
							// loop would otherwise spin forever.
							if (count == 0 && (decompresser.needsInput() || decompresser.needsDictionary())) {
								break;
							}
							uncompressedStream.write(buffer, 0, count);
						}
					} catch (DataFormatException dfe) {
						throw new SAXException("Error decompressing CompressedBinaryElem: " + dfe.getMessage());
					} finally {
						// end releases the inflater's native memory even when decompression fails.
						decompresser.end();
					}
					byte[] uncompressedData = uncompressedStream.toByteArray();
					// Both short and truncated data fail here; surplus compressed input beyond the
					// declared size is ignored.
					if (uncompressedData.length != uncompressedSize) {
						throw new SAXException("Error decompressing CompressedBinaryElem: expected " + uncompressedSize + " bytes but got " + uncompressedData.length);
					}
					addToPreviousParent = uncompressedData;
					// Clearing the attributes lets the next element pass the null assertion when
					// it stores its own.
					compiler.setCurrentElementAttributes(null);
				} else if ("Exception".equals(compiler.currentElementName)) {
					Map rtnMap = new LinkedHashMap();
					rtnMap.put("isException", new Boolean(true));
					rtnMap.put("exceptionText", cdata);
					addToPreviousParent = rtnMap;					
				} else {
					throw new SAXException("Unknown type: " + compiler.currentElementName);
				}
			}
		} catch (NumberFormatException nfe) {
			throw new SAXException("Invalid Number for " + compiler.currentElementName + ":" + nfe.getMessage());
		} catch (SAXException se) {
			throw se;
		}

		//mark that we are done
		compiler.currentElementName = null;

		// A NullElem adds a null to the current container.
		compiler.addElement(addToPreviousParent);
		
		//return to previous state on return stack
		compiler.getPda().restoreState();	
	}
	
	/** Handle the CDATA in an XML element.
	  * @param context an object that the state machine will insert data into as it parses the document.
	  * @param cdata the CDATA in an XML element.
	  * @throws SAXException If an error occurs.
	  */
	public void handleCharacters(Object context, String cdata) throws SAXException {
		((XmlCompiler)context).cdata.append(cdata);
	}

}
