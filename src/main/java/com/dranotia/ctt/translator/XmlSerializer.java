/*
 * Converts objects to XML text and bytes back into objects, reporting failures as SAXException.
 */
package com.dranotia.ctt.translator;

import org.xml.sax.SAXException;

public interface XmlSerializer {

    String serialize(Object object) throws SAXException;

    Object deserialize(byte[] line, Object template) throws SAXException;

}
