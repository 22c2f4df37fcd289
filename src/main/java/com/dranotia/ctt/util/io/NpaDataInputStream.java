package com.dranotia.ctt.util.io;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

/** NpaDataInputStream
  **
 **/
public class NpaDataInputStream extends DataInputStream
{
  /** Display language flag
   **/
  private boolean _isDisplayLanguage; 

  /** NpaDataInputStream
    * @param in
    * @param isDisplayLanguage
   **/
  public NpaDataInputStream(InputStream in, boolean isDisplayLanguage)
  {
    super(in);
    this._isDisplayLanguage = isDisplayLanguage;
  }

  /** NpaDataInputStream
    * @param in
   **/
  public NpaDataInputStream(InputStream in)
  {
    super(in);
    this._isDisplayLanguage = false;
  }

  /** readLPString
    * @return
    * @throws IOException
   **/
  public String readLPString() throws IOException
  {
    // The length comes from a one-byte prefix, 0 to 255 bytes.
    return readString(readUnsignedByte());
  }

  /** readUShortLPString
    * @return
    * @throws IOException
   **/
  public String readUShortLPString() throws IOException
  {
    // The length comes from a two-byte big-endian prefix, 0 to 65535 bytes.
    return readString(readUnsignedShort());
  }

  /** readString
    * @param length
    * @return
    * @throws IOException
   **/
  public String readString(int length) throws IOException
  {
    byte[] buffer = new byte[length];
    String result;
    // All length bytes are always consumed, even past a NUL, so the stream stays aligned with the
    // next field.
    readFully(buffer);
    for (int i = 0; i < length; ++i)
    {
      // The text ends at the first NUL. For example, bytes "ab\0c" give "ab".
      if (buffer[i] == '\0')
      {
        length = i;
        break;
      }
    }
    
    String encoding = "UTF-8";
    
    try
    {
      result = new String(buffer, 0, length, encoding);
    }
    catch (UnsupportedEncodingException e)
    {
      // We won't ever get here.
      result = new String(buffer, 0, length);
    }

    return result;
  }

  /** readUnsignedInt
    * @return
    * @throws IOException
   **/
  public long readUnsignedInt() throws IOException
  {
    // The mask keeps the 32 bits unsigned; a raw int of -1 becomes 4294967295.
    return readInt() & 0xffffffffL;
  }


  /** readContainerHeader
    * @param mode
    * @return
    * @throws IOException
   **/
  public String readContainerHeader(int mode) throws IOException
  {
    switch (mode)
    {
      case 1:
      {
        if (!markSupported())
        {
          throw new IllegalArgumentException();
        }

        // The header ends after the third closing brace.
        mark(256);
        int c = 0;
        int len = 0;
        // The count includes the third '}' itself. reset then rewinds, so readString consumes the
        // header and leaves the stream just after it.
        while (c < 3)
        {
          int i = read();
          if (i < 0)
          {
            throw new EOFException();
          }
          if ((i) == '}')
          {
            c++;
          }
          len++;
        }
        reset();
        return readString(len);
      }
      // Only mode 1 is handled; any other mode throws.
      default:
        throw new IllegalArgumentException();
    }
  }

  /** readUShortLPData
    * @return
    * @throws IOException
   **/
  public byte[] readUShortLPData() throws IOException
  {
    byte[] data = new byte[readUnsignedShort()];
    readFully(data);
    return data;
  }
}
