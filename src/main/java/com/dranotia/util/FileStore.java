package com.dranotia.util;

import com.dranotia.clientui.MethodException;
import com.dranotia.clientui.OutputConduit;

import core.Element;
import core.ListElem;
import core.MapElem;
import core.ObjectElem;
import core.StringElem;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class FileStore
{
  OutputConduit _conduit;

  int _progress = 0;
  int _length = 0;

  boolean _finished = false;

  public FileStore(OutputConduit c)
  {
    _conduit = c;
  }

  public void putFile(File local, String remote)
    throws MethodException
  {
    try
    {
      FileInputStream fin = new FileInputStream(local);
      MapElem options = new MapElem();
      options.addChild("fileName", new StringElem(remote));
      Element ptrans = _conduit.callMethod("fileStore",
                             "startPutTransaction",
                             new ListElem().add(options));
      Element tid = ptrans.getChild("transactionId");
      // The server sets the chunk size, and each chunk after the first call is one putNext.
      int packetsize = ptrans.getChild("transferSize").intValue();
      long size = local.length();
      start();
      advanceProgress();
      // Progress steps are one for the start plus one per chunk. For example, 1000 bytes with a
      // packet size of 300 gives 4 chunks, rounded up, so 5 steps are counted against a length of
      // 4. When the file is smaller than one packet the length is 1; an empty file has no chunks.
      setLength((int) ((size + packetsize - 1) / packetsize));
      if (size == 0)
        _finished = true;
      for (long i = 0; i < size; i+= packetsize)
      {
        byte [] data = new byte[Math.min(packetsize, (int) (size-i))];
        // A single read is assumed to fill the chunk, and the count it returns is not checked.
        fin.read(data);
        options = new MapElem();
        options.addChild("transactionId", tid);
        options.addChild("data", new ObjectElem(data));
				_conduit.callMethod("fileStore",
                        "putNext",
                        new ListElem().add(options));
        advanceProgress();
      }
      fin.close();
    } catch(Exception e) {
      throw new MethodException(null, "putFile", null, null);
    }
  }

  /** Reads a file of the store: the FileValue it returns holds the bytes and the attribute result. */
  public interface IFileReader
  {
    FileValue read(FileValue file) throws IOException;
  }

  /**
   * A reader that takes the whole file in one read, in chunks of the server's transfer size
   * (startGetTransaction, then getNext until a chunk comes back short); result "success".
   */
  public IFileReader getFileReader()
  {
    return new IFileReader()
    {
      public FileValue read(FileValue file) throws IOException
      {
        try
        {
          MapElem options = new MapElem();
          options.addChild("fileName", new StringElem(file.getChild("fileName").stringValue()));
          Element gtrans = _conduit.callMethod("fileStore", "startGetTransaction", new ListElem().add(options));
          Element tid = gtrans.getChild("transactionId");
          int packetsize = gtrans.getChild("transferSize").intValue();
          ByteArrayOutputStream bytes = new ByteArrayOutputStream();
          byte[] data;
          do
          {
            options = new MapElem();
            options.addChild("transactionId", tid);
            data = (byte[]) _conduit.callMethod("fileStore", "getNext", new ListElem().add(options)).getChild("data").objectValue();
            bytes.write(data);
          }
          while (data.length == packetsize);
          FileValue result = new FileValue(FileStore.this);
          result.setFileName(file.getChild("fileName").stringValue());
          result._data = bytes.toByteArray();
          result._attributes.put("result", "success");
          return result;
        }
        catch (MethodException e)
        {
          throw new IOException("reading " + file.getChild("fileName").stringValue() + ": " + e.getMessage());
        }
      }
    };
  }

  /** Deletes a file of the store. */
  public void deleteFile(String remote) throws MethodException
  {
    _conduit.callMethod("fileStore", "deleteFile", new ListElem().add(remote));
  }

  public int getProgress()
  {
    return _progress;
  }

  public void start()
  {
    _progress = 0;
    _finished = false;
  }

  public boolean isFinished()
  {
    return _finished;
  }

  public void advanceProgress()
  {
    _progress++;
    // The task is finished only once progress passes the length. A length of 0 never finishes.
    if (_progress > _length && _length > 0)
      _finished = true;
  }

  public int length()
  {
    return _length;
  }

  private void setLength(int length)
  {
    _length = length;
  }

}
