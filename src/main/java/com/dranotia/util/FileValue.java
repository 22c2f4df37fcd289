package com.dranotia.util;

import core.MapElem;
import core.StringElem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Hashtable;

/**
 * A file of the server's file store: its name (child "fileName") and, once read through
 * FileStore.IFileReader, its bytes and the attribute "result" ("success" when the whole file was
 * read).
 */
public class FileValue extends MapElem
{
  FileStore _fileStore;
  Hashtable _attributes = new Hashtable();
  /**
   * Starts empty, so getLength is 0 and writeToFile in mode 0 empties the target until bytes have
   * been read.
   */
  byte[] _data = new byte[0];

  public FileValue(FileStore fileStore)
  {
    _fileStore = fileStore;
  }

  public void setFileName(String fileName)
  {
    addChild("fileName", new StringElem(fileName));
  }

  public boolean hasAttribute(String name)
  {
    return _attributes.containsKey(name);
  }

  public String getAttribute(String name)
  {
    // Returns null for a name that was never set.
    return (String) _attributes.get(name);
  }

  /** The number of bytes read. */
  public int getLength()
  {
    return _data.length;
  }

  /** Writes the bytes read to file: mode 1 adds them to its end, 0 replaces its content. */
  public void writeToFile(File file, int mode) throws IOException
  {
    // Mode 1 opens the file for appending. Any other value, not only 0, truncates the file first.
    FileOutputStream out = new FileOutputStream(file, mode == 1);
    try
    {
      out.write(_data);
    }
    finally
    {
      out.close();
    }
  }
}
