/*
 * Rule that, for each argument, finds every resource matching that name, reads each one fully into
 * memory and feeds the text to a single SydaVel. A failure on one resource is logged and the next
 * resource is tried. A resource lookup error skips to the next name. A name with no resources is
 * logged and raises NoSuchElementException.
 */
package sydavel.rules;

import core.Element;
import core.ListElem;
import core.NoSuchElementException;
import core.NullElem;
import core.OperationElem;

import sydavel.parser.SydaVel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Vector;

import logging.Severity;
import logging.log;

import util.ResourceLoader;

//------------------------------------------------------------------------------
//                        CLASS ParseFileStreamRule
//------------------------------------------------------------------------------
public class ParseFileStreamRule extends OperationElem {

  /**
   * Every resource matching each name is parsed, e.g. the same file on several classpath entries.
   * One shared SydaVel is used for the whole call.
   */
  public Element eval( Element parent, ListElem args ) {
    SydaVel sydaVel = new SydaVel();

    Enumeration fileNames = args.getChildren();
    while( fileNames.hasMoreElements() ) {
      String fileName = ((Element) fileNames.nextElement()).stringValue();

      try {
	Vector pending = new Vector();

	Enumeration urlEnum = ResourceLoader.getResources(fileName);
	while (urlEnum.hasMoreElements()) {
	  pending.add(urlEnum.nextElement());
	}

	if (pending.isEmpty()) {
	  log.write("sydavel", Severity.WARNING,
	      "SydaVel ParseFileStreamRule: file not found- "
	          + "\"" + fileName + "\"");
	  throw new NoSuchElementException("Sydavel file not found- " + fileName);
	}

	while (!pending.isEmpty()) {
	  // URLs are taken from the end of the list, so they are parsed in the reverse of the order
	  // getResources gave them.
	  URL url = (URL) pending.lastElement();
	  pending.remove(pending.size() - 1);

	  try {
	    StringBuffer fileContents;
	    int bytesRead = 0;
	    int totalBytes = 0;
	    byte[] data = new byte[4096];
	    ByteArrayOutputStream raw = new ByteArrayOutputStream();

	    fileContents = new StringBuffer(data.length);
	    InputStream in = url.openStream();
	    if (in == null) {
	      in = new FileInputStream(url.getFile());
	    }
	    while ((bytesRead = in.read(data, 0, data.length)) != -1) {
	      totalBytes += bytesRead;
	      // Doubling only grows the buffer's capacity as a size hint; the bytes themselves go to
	      // raw. For example, capacity goes from 4096 to 8192 once more than 4096 bytes have been
	      // read.
	      if (totalBytes > fileContents.capacity()) {
	        fileContents.ensureCapacity(2 * fileContents.capacity());
              }
              // Bytes are kept whole here and decoded once the stream is fully read.
              raw.write(data, 0, bytesRead);
            }
            fileContents.append(new String(raw.toByteArray()));
            in.close();
	    // The argument name, not the URL, is passed as the stream name, so parser errors are
	    // logged under that name. parseStream logs and swallows parse errors, so the Parsed
	    // message below is written even when parsing failed.
	    sydaVel.parseStream( fileName,
		new ByteArrayInputStream( fileContents.toString().getBytes() ));
	    log.write( "sydavel", Severity.INFORMATION,
		"SydaVel ParseFileStreamRule: Parsed- " + "\"" + url.getFile() + "\"" );
	  } catch( Exception exc ) {
	    log.write( "sydavel", Severity.ERROR,
	    "SydaVel ParseFileStreamRule: Error in parsing- " +
		"\"" + url.getFile() + "\"  *** " + exc.toString() + " ***");
	  }
        }
      } catch (IOException e) {
	// A failing getResources call is logged as a warning, and the loop goes on with the next name.
	log.write( "sydavel", Severity.WARNING,
	    "SydaVel ParseFileStreamRule: Resource error encountered- "
	        + "\"" + fileName + "\"  *** " + e.toString() + " ***" );
      }
    }
    return NullElem.getInstance();
  }
}
