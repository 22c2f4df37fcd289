package util;

import commands.MaconXmlSerializer;

import core.Element;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

import logging.Severity;
import logging.log;

import org.xml.sax.SAXException;

/**
 *
 * 	A class to permanently save Element objects to a file/stream
 * 	<p>
 * 	writeElement(&lt;elm&gt;, &lt;file&gt;);
 * 	elm = readElement(&lt;file&gt;);
 * 	<p>
 */
public class Persist {

	// Write an Element to a file
	public static void writeElement(Element elm, String name) throws IOException {
		// If the first open fails, the parent directories are created and the open is tried once
		// more. A second failure propagates the IOException to the caller.
		OutputStream stream;
		try {
			stream = new FileOutputStream(name);
		} catch(IOException ioe) {
			// create the missing parent directories and try again
			(new File((new File(name)).getParent())).mkdirs();
			stream = new FileOutputStream(name);
		}

		// The file stream is owned here and closed even when serialization throws.
		try {
			writeElement(elm, stream);
		} finally {
			stream.close();
		}
	}

	// Write an Element to a stream using Java serialization
	public static void writeElement(Element elm, OutputStream os) throws IOException {
		// The ObjectOutputStream is flushed but not closed, so the caller's stream stays open.
		// Each call writes its own stream header.
		ObjectOutputStream oos = new ObjectOutputStream(os);
		oos.writeObject(elm);
		oos.flush();
	}

	// Read an element from a file
	public static Element readElement(String name) throws IOException {
		InputStream is = new FileInputStream(name);
		try {
			return readElement(is);
		} finally {
			is.close();
		}
	}

	// Read an Element from a stream
	public static Element readElement(InputStream is) throws IOException {
		ObjectInputStream ois = new ObjectInputStream(is);
		try {
			// Exactly one object is read. If the stream holds something other than an Element, the
			// cast throws ClassCastException.
			return (Element)ois.readObject();
		} catch(ClassNotFoundException cnfe) {
			// Wrapped so callers handle only IOException. Only the message is kept, not the cause.
			throw new IOException(cnfe.getMessage());
		}
	}

	public static void main(String argv[]) {
		String name = null;
		try {
			name = argv[0];
		} catch (Exception e) {
			System.out.println("util.persist <.elm file>");
		}

		try {
			Persist.readElement(name).print(System.out, name + ":");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Serialize an element to XML in a file.
	 */
	public static void writeElementXml(Element elm, String name) throws IOException {
		OutputStream stream;
		try {
			stream = new FileOutputStream(name);
		} catch(IOException ioe) {
			// create the missing parent directories and try again
			(new File((new File(name)).getParent())).mkdirs();
			stream = new FileOutputStream(name);
		}

		try {
			writeElementXml(elm, stream);
		} finally {
			stream.close();
		}
	}

	public static void writeElementXml(Element elm, OutputStream os) throws IOException {
		try {
			MaconXmlSerializer xmlSerializer = new MaconXmlSerializer();
			String xml = xmlSerializer.serializeElement(elm);
			// The bytes use the platform default charset, so a reader must decode with the same
			// one.
			os.write(xml.getBytes());
			os.flush();
		} catch (SAXException e) {
			throw new IOException(e.getMessage());
		}
	}

	public static Element readElementXml(String name) throws IOException {
		InputStream is = new FileInputStream(name);
		try {
			return readElementXml(is);
		} finally {
			is.close();
		}
	}

	public static Element readElementXml(InputStream is) throws IOException {
		try {
			MaconXmlSerializer xmlSerializer = new MaconXmlSerializer();
			return xmlSerializer.deserialize(is);
		} catch (SAXException e) {
			// Logged here before the rethrow, because the wrapping IOException keeps only the
			// message.
			log.write("core.persist", Severity.WARNING, "Error reading element from XML", e);
			throw new IOException(e.getMessage());
		}
	}


}
