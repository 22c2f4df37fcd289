/*
 * Extends DataInputStream with readers for this stream format: length-prefixed strings with one-
 * or two-byte lengths, fixed-length strings, length-prefixed raw bytes, unsigned 32-bit ints and
 * brace-delimited container headers. The string readers consume the full declared length, cut the
 * text at the first zero byte and decode it as UTF-8. The stream therefore stays aligned on the
 * next field even when zero padding follows the text.
 */
package com.dranotia.ctt.mvp.util.io;

import core.Element;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

public class NpaDataInputStream extends DataInputStream {

  private Element _device;
  private boolean _isDisplayLanguage;
    
  public NpaDataInputStream(InputStream in, Element control, boolean isDisplayLanguage)
  {
    super(in);
    _device = control;
    _isDisplayLanguage = isDisplayLanguage;
  }

  public NpaDataInputStream(InputStream in, Element control) {
    super(in);
    _device = control;
    _isDisplayLanguage = false;
  }

  /**
   * The one-byte prefix limits these strings to 255 bytes; for the bytes 03 61 00 62 all three
   * payload bytes are consumed and the result is "a".
   */
  public String readLPString() throws IOException
  {
    int len = readUnsignedByte();
    byte buf[] = new byte[len];
    int i;
    readFully(buf);

    for (i = 0; i < len; ++i) {
      if (buf[i] == 0) {
        len = i;
        break;
      }
    }

    String defaultCharset = "UTF-8";

	String val;
	try
	{
	  val = new String(buf, 0, len, defaultCharset);
	}
	catch (UnsupportedEncodingException ex)
	{
	  val = new String(buf, 0, len);
	}

    return val;
  }

  public String readUShortLPString() throws IOException
  {
    int len = readUnsignedShort();
    int ii;
    byte buf[] = new byte[len];
    readFully(buf);

    for (ii = 0; ii < len; ++ii)
      if (buf[ii] == 0)
      {
          len = ii;
          break;
      }

    String defaultCharset = "UTF-8";
    String val;

    try
      { val = new String(buf, 0, len, defaultCharset); }
    catch (UnsupportedEncodingException ex)
      { val = new String(buf, 0, len); }

    return val;
  }

  public long readUnsignedInt() throws IOException
  {
	  // Masking widens the signed int without sign extension, so -1 becomes 4294967295.
	  return ((long) readInt() & 0x0ffffffffL);
  }
 
  public String readContainerHeader(int headerSyntax) throws IOException
  {
	String result = "";

	switch (headerSyntax)
	{
	  case 1:
	  {
		// header ends after the third closing curly brace
		if (! markSupported())
  	      throw new IllegalArgumentException();
		
		// The header is scanned, then re-read from the mark, so it must end within the 256-byte
		// read limit; braces are counted, not nested, so "{a}{b}{c}rest" gives length 9, returns
		// "{a}{b}{c}" and leaves the stream at "rest".
		mark(256);
		int count = 0;
		int headerLength = 0;
		int ich;
		while (count < 3) {
		  ich = read();
		  if (ich < 0)
		    throw new EOFException();
	  	  headerLength++;
		  if ((char) ich == '}')
		  	count++;
		}
		reset();
		result = readString(headerLength);
	    break;
	  }
	  default:
	    throw new IllegalArgumentException();
	  }

	return result;
  }

  public String readString(int len) throws IOException
  {
    byte buf[] = new byte[len];
    int i;
    readFully(buf);

    for (i = 0; i < len; ++i)
      if (buf[i] == 0)
      {
          len = i;
          break;
      }

    String defaultCharset = "UTF-8";
    String val;
        
    try
      { val = new String(buf, 0, len, defaultCharset); }
    catch (UnsupportedEncodingException ex)
      { val = new String(buf, 0, len); }
	  
    return val;
  }

  /**
   * Unlike the string readers, the bytes come back untrimmed, zeros included.
   */
  public byte[] readUShortLPData() throws IOException
  {
    // length is a 2-byte integer
    int len = readUnsignedShort();
    byte[] result = new byte[len];
    readFully(result);
    return result;
  }
  
}//end class
