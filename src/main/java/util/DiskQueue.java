package util;

import core.Element;
import core.NoSuchElementException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

import logging.Severity;
import logging.log;

/**
Implements a general queue in which elements are stored persistently on disk,
one file per element.

<p>
 There is no real transaction support in this queue.  An element is removed
 through a cursor; the caller has to either delete it or put it back using
 that cursor.

<p>
 The disk queue can compress the stored elements and can store them as XML.
 Each combination of compress and xml has a single reader & writer.
 */
public class DiskQueue implements Queue {
  public int count() {
    synchronized (_sync) {
      return _size;
    }
  }

  private int sizeUsed() {
    // The distance from the read slot to the write slot around the ring. For example, _putFile 5
    // and _nextFile 99999998 give (5 - 99999998 + 100000000) % 100000000 = 7.
    return (_putFile - _nextFile + MAX_SIZE) % MAX_SIZE ;
  }

  private boolean isFull() {
    if (count() >= _maxSize) {
      return true ;
    }
    // Keeps at least MINIMUM_GAP free slots so the write slot never wraps onto unread files.
    if (sizeUsed() >= MAX_SIZE - MINIMUM_GAP) {
      return true ;
    }
    return false ;
  }

  private boolean isEmpty() {
    if (count() == 0) {
      return true ;
    }
    // _size says there are elements but the ring is empty, so _size is reset to match the ring.
    if (sizeUsed() == 0) {
      log.write(LoggingId, Severity.ERROR, "DiskQueue.isEmpty(): empty queue detected, resetting _size to 0");
      _size=0 ;
      return true ;
    }
    return false ;
  }

  private int incPutFile() {
    _putFile = (_putFile + 1) % MAX_SIZE ;
    return _putFile ;
  }

  private int incNextFile() {
    _nextFile = (_nextFile + 1) % MAX_SIZE ;
    return _nextFile ;
  }

  public void put(Element item) {
    synchronized (_sync) {
      if (isFull()) {
        log.write(LoggingId, Severity.ERROR, "DiskQueue(" + _dirName + ") full, data tossed.");
      } else {
        boolean advance = true ;
        // The file name is the slot number padded to 8 digits, for example 42 gives "00000042".
        File file = new File(_dirName + intToFilename(_putFile)) ;
        try {
          _readerWriter.write(file, _buffSize, item) ;
          _size++ ;
          _sync.notify() ;

        } catch (IOException error) {
          log.write(LoggingId, Severity.ERROR, "DiskQueue.put(): Error writing file: " + file + "\n" + error);
          /**
                  Advance only if a file we could not delete is left behind;
                  otherwise write over the same file next time
           */
          advance = file.exists() && !file.delete();

        } finally {
          if (advance) {
            incPutFile() ;
          }
        }
      }
    }
  }

  private Cursor doRemove() {
    while (! isEmpty()) {
      File file = new File(_dirName + intToFilename(_nextFile)) ;
      if (file.exists()) {
        try {
          // The cursor keeps the slot number so that putBack or delete can find the file later.
          return new DiskCursor(_readerWriter.read(file, _buffSize), _nextFile) ;
        } catch (IOException error) {
          log.write(LoggingId, Severity.ERROR, "DiskQueue.remove(): Error reading file: " + file + "\n" + error);
        } finally {
          // The slot is consumed and _size decremented even when the read fails. The unreadable
          // file stays on disk, and no cursor is returned for it.
          incNextFile() ;
          _size-- ;
        }
      } else {
        // A missing file is skipped without changing _size.
        incNextFile() ;
      }
    }
    return null ;
  }

  public Cursor remove() throws InterruptedException {
    synchronized (_sync) {
      while (true) {
        Cursor cursor = doRemove() ;
        if (cursor != null) {
          return cursor ;
        }
        // Woken by notify from put or putFile.
        _sync.wait() ;
      }
    }
  }

  public Cursor nonblockingRemove() throws NoSuchElementException {

    synchronized (_sync) {
      synchronized (_sync) {
        Cursor cursor = doRemove() ;
        if (cursor == null) {
          throw new NoSuchElementException("Queue is empty") ;
        }
        return cursor ;

      }
    }
  }

  private void putFile(int number) {
    synchronized (_sync) {
      File source = new File(_dirName + intToFilename(number)) ;
      File dest = new File(_dirName + intToFilename(_putFile)) ;
      // Putting back moves the file to the tail of the queue under a new number. Its old slot is
      // left empty and is later skipped by doRemove.
      if (source.renameTo(dest)) {
        incPutFile() ;
        _size++ ;
        _sync.notify() ;
      } else {
        log.write(LoggingId, Severity.ERROR, "DiskQueue.putFile(): Error renaming file from: " + source + " to: " + dest);
      }
    }
  }

  private void deleteFile(int number) {
    synchronized (_sync) {
      File file = new File(_dirName + intToFilename(number)) ;
      if (! file.delete()) {
        log.write(LoggingId, Severity.ERROR, "DiskQueue.deleteFile(): Error deleting file: " + file);
      }
    }
  }

  public void clear() {
    synchronized (_sync) {
      File files[] = new File(_dirName).listFiles() ;
      for (int i = 0; i < files.length; i++) {
        // This removes every file in the directory, not only the numbered queue files.
        files[i].delete() ;
      }
      _putFile = 0 ;
      _nextFile = 0 ;
      _size = 0 ;
    }
  }

  private String intToFilename(int value) {
    return Format.pad(String.valueOf(value), '0', FILE_NAME_DIGITS, true) ;
  }

  public void shutdown() {

  }

  public String toString() {
    return getClass().getName() + ": "
        + "_dirName=" + _dirName
        + " _buffSize=" + _buffSize
        + " _maxSize=" + _maxSize
        + " _readerWriter=" + _readerWriter
        ;
  }


// Construction -------------------------------------------------------------------------------- //
  private static ReaderWriter newReaderWriter(boolean isXml, boolean isCompressed) {
    if (isXml && isCompressed) {
      return new CompressXmlReaderWriter() ;
    }
    if ((! isXml) && isCompressed) {
      return new CompressObjectReaderWriter() ;
    }
    if (isXml && (! isCompressed)) {
      return new NoCompressXmlReaderWriter() ;
    }
    return new NoCompressObjectReaderWriter() ;
  }

  public static void dumpFile(String fileName, boolean isCompressed, boolean isXml) {
    try {
      System.out.println("Compress = " + isCompressed) ;
      System.out.println("Xml      = " + isXml) ;

      File file = new File(fileName) ;
      if (file.exists()) {
        ReaderWriter readerWriter = newReaderWriter(isXml, isCompressed) ;
        Element element = readerWriter.read(file, 1024) ;
        element.print(System.out, fileName) ;
      } else {
        System.out.println("File not found: " + fileName) ;
      }
    } catch (Exception error) {
      error.printStackTrace() ;
    }
  }

  /**
  Constructs a DiskQueue in the specified directory.


  @param dirName the empty directory to use.  The DiskQueue will create the directory, along with
  any missing parent directories, if this directory does not yet exist.

  @param maxSize the maximum size of the queue.  The size will be truncated to MINIMUM_GAP
  less than the maximum number of files.  This insures that there are always several empty spots in
  the queue so that it does not wrap around.

  @param buffSize size for file buffers, specified by caller.  This should be set based on the
  maximum size of messages to be passed through the queue; it is slightly more efficient if the
  buffer is sized to get messages read or written on a single pass.

  @param isCompressed if true the elements will be stored to disk using compression.

  @param isXml if true the elements will be stored to disk as XML.

  @throws IOException if there is a problem creating the disk queue.

 */
  public DiskQueue(String dirName, int maxSize, int buffSize, boolean isCompressed, boolean isXml)
      throws IOException {
    _dirName = dirName ;
    _maxSize = maxSize ;
    // Clamped so the MINIMUM_GAP reserve in isFull always holds.
    if (_maxSize > MAX_SIZE - MINIMUM_GAP) {
      _maxSize = MAX_SIZE - MINIMUM_GAP ;
    }
    _buffSize = buffSize ;
    if (_buffSize <= 0) {
      // Zero or negative buffer sizes fall back to 512.
      _buffSize = 512 ;
    }
    if (!_dirName.endsWith(File.separator)) {
      _dirName += File.separatorChar ;
    }

    File dir = new File(_dirName) ;
    if (!dir.exists() && !dir.mkdirs()) {
      throw new IOException("Error creating DiskQueue dirctory: " + dir) ;
    }
    String names[] = dir.list() ;
    int files[] = new int[names.length] ;
    _size = 0 ;
    for (int i = 0; i < files.length; i++) {
      try {
        // Only entries that parse as integers count. They are packed at the front of files, and
        // _size ends up as their count.
        files[_size] = Integer.parseInt(names[i]) ;
        _size++ ;
      } catch (NumberFormatException error) {  // not a queue file, skip it
      }
    }
    _putFile = 0 ;
    _nextFile = 0 ;
    if (_size > 0) {
      // Resume after the largest gap between the numbered files
      Arrays.sort(files, 0, _size) ;
      // Reading resumes after the widest gap between numbered files, treating the files as a ring.
      // For example, with a ring of 100 slots and files 2, 98, 99, the gaps are 96, 1 and 3. The widest
      // gap runs from 2 to 98, so _nextFile becomes 98 and _putFile becomes 3. A gap of 1 never
      // moves the pointers.
      int maxGap = 1 ;
      for (int i = 0; i < _size; i++) {
        int cursor    = files[i + 0] ;
        int nextFile  = files[(i + 1) % _size] ;
        int gap = (nextFile - cursor - 1 + MAX_SIZE) % MAX_SIZE + 1 ;
        if (gap > maxGap) {
          maxGap = gap ;
          _nextFile = nextFile ;
          _putFile = (cursor + 1) % MAX_SIZE ;
        }
      }
    }

    _readerWriter = newReaderWriter(isXml, isCompressed) ;
  }

// Fields -------------------------------------------------------------------------------------- //
  private final static String LoggingId = "objectModel.services.queue" ;

  private Object _sync = new Object() ;

  private String _dirName ;
  private int _putFile ;
  private int _nextFile ;
  private int _size ;
  private int _buffSize ;

  private int FILE_NAME_DIGITS  = 8 ;
  private int MINIMUM_GAP       = 1000 ;
  private int MAX_SIZE          = (int) Math.pow(10, FILE_NAME_DIGITS) ;
  private int _maxSize ;

  private ReaderWriter _readerWriter ;

  // Reader & writer logic ------------------------------------------
  public interface ReaderWriter {
    public void write(File file, int buffSize, Element element)
        throws IOException ;
    public Element read(File file, int buffSize)
        throws IOException ;
  } ;

  private static class CompressXmlReaderWriter implements ReaderWriter {
    public void write(File file, int buffSize, Element element)
        throws IOException {
      OutputStream stream = new FileOutputStream(file);
      try {
        // The variable is reassigned so that close in the finally block closes the deflater, which
        // finishes the compressed data before the file closes.
        stream = new DeflaterOutputStream(stream, new Deflater(), buffSize);
        Persist.writeElementXml(element, stream);
      } finally {
        stream.close();
      }
    }

    public Element read(File file, int buffSize)
        throws IOException {
      InputStream stream = new FileInputStream(file);
      try {
        // Only the file stream is closed afterwards. Closing it is enough to release the file.
        InflaterInputStream decompress = new InflaterInputStream(stream, new Inflater(), buffSize);
        return Persist.readElementXml(decompress);
      } finally {
        stream.close();
      }
    }
  } ;

  private static class NoCompressXmlReaderWriter implements ReaderWriter {
    public void write(File file, int buffSize, Element element)
        throws IOException {
      OutputStream stream = new FileOutputStream(file);
      try {
        stream = new BufferedOutputStream(stream, buffSize);
        Persist.writeElementXml(element, stream);
      } finally {
        stream.close();
      }
    }

    public Element read(File file, int buffSize)
        throws IOException {
      InputStream stream = new FileInputStream(file);
      try {
        BufferedInputStream buffer = new BufferedInputStream(stream, buffSize);
        return Persist.readElementXml(buffer);
      } finally {
        stream.close();
      }
    }
  } ;

  private static class CompressObjectReaderWriter implements ReaderWriter {
    public void write(File file, int buffSize, Element element)
        throws IOException {
      OutputStream stream = new FileOutputStream(file);
      try {
        stream = new DeflaterOutputStream(stream, new Deflater(), buffSize);
        Persist.writeElement(element, stream);
      } finally {
        stream.close();
      }
    }

    public Element read(File file, int buffSize)
        throws IOException {
      InputStream stream = new FileInputStream(file);
      try {
        InflaterInputStream decompress = new InflaterInputStream(stream, new Inflater(), buffSize);
        return Persist.readElement(decompress);
      } finally {
        stream.close();
      }
    }
  } ;

  private static class NoCompressObjectReaderWriter implements ReaderWriter {
    public void write(File file, int buffSize, Element element)
        throws IOException {
      OutputStream stream = new FileOutputStream(file);
      try {
        stream = new BufferedOutputStream(stream, buffSize);
        Persist.writeElement(element, stream);
      } finally {
        stream.close();
      }
    }

    public Element read(File file, int buffSize)
        throws IOException {
      InputStream stream = new FileInputStream(file);
      try {
        BufferedInputStream buffer = new BufferedInputStream(stream, buffSize);
        return Persist.readElement(buffer);
      } finally {
        stream.close();
      }
    }
  } ;

  private class DiskCursor implements Cursor {

    public Element get() {
      return _element;
    }

    public void putBack() {
      synchronized (_sync) {
        // A null _element marks the cursor as used, so a second putBack or delete does nothing.
        if (_element != null) {
          putFile(_fileNumber);
          _element = null;
        }
      }
    }

    public void delete() {
      synchronized (_sync) {
        if (_element != null) {
          deleteFile(_fileNumber);
          _element = null;
        }
      }
    }

    private DiskCursor(Element element, int fileNumber) {
      _element = element;
      _fileNumber = fileNumber;
    }

    private Element _element;
    private int _fileNumber;
  }
}
