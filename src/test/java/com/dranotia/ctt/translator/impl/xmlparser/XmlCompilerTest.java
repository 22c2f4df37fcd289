/*
 * Deserializes reply XML with XmlSerializerImpl and compares the toString of the resulting tree,
 * covering named map entries, lists, strings, integers, booleans, nulls and binary text, plus the
 * rejection of an unknown element type.
 */
package com.dranotia.ctt.translator.impl.xmlparser;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.xml.sax.SAXException;

public class XmlCompilerTest
{
  @Test
  public void compilesAReplyDocumentIntoMapsAndLists() throws SAXException
  {
    // The binary value has a line break inside it; the expected output shows it is ignored and the
    // bytes print as text.
    String reply = "<response><MapElem><e name=\"methodName\"><StringElem>getStatus</StringElem></e>"
        + "<e name=\"status\"><MapElem><e name=\"text\"><BinaryElem>UmVh\nZHk=</BinaryElem></e>"
        + "<e name=\"error\"><NullElem/></e></MapElem></e>"
        + "<e name=\"trays\"><ListElem><IntegerElem>1</IntegerElem><BooleanElem>true</BooleanElem></ListElem></e>"
        + "</MapElem></response>";
    assertEquals("{methodName=getStatus, status={text=Ready, error=null}, trays=[1, true]}",
        String.valueOf(new XmlSerializerImpl().deserialize(reply.getBytes())));
  }

  @Test(expected = SAXException.class)
  public void anUnknownElementTypeIsRejected() throws SAXException
  {
    // Foo is not a known element type, so deserializing must throw SAXException.
    new XmlSerializerImpl().deserialize("<response><MapElem><e name=\"a\"><Foo/></e></MapElem></response>".getBytes());
  }
}
