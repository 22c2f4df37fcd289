/*
 * Reads a RandomAccessFile line by line through an 8192-byte buffer, keeping its own logical file
 * pointer so a caller can seek back to a noted offset. seek reuses buffered bytes when it can, and
 * readLine calls fill whenever the buffer is used up.
 */
package beans;

import java.io.IOException;
import java.io.RandomAccessFile;

public class BufferedRandomAccessFile  {

	private RandomAccessFile _in;
	private byte[] _buffer;

	private long _filePointer;
	private long _bufferFilePointer;

	private int _noChars;
	private int _nextChar;

	private static int _defaultCharBufferSize = 8192;
	private boolean _ignoreNewLine = false;


	public BufferedRandomAccessFile(RandomAccessFile raf)   {
		_in = raf;
		_filePointer = 0;
		_buffer = new byte[_defaultCharBufferSize];
		_nextChar = 0;
		_noChars = 0;
	}

	public void close() throws java.io.IOException{
		_in.close();
		_buffer = null;
	}

	public long getFilePointer()  {
		return _filePointer;
	}

	/**
	 * Example: with 100 bytes buffered, _nextChar 40 and pointer 1040, seek(1010) moves _nextChar
	 * to 10, inside the buffer, so no I/O happens; a target outside resets the buffer and the next
	 * readLine refills from pos.
	 */
	public void seek(long pos) throws IOException {
		long diffToMove = pos - _filePointer;
		_nextChar += diffToMove;
		if (_nextChar >= 0 && _nextChar < _noChars) {
			_filePointer += diffToMove;
		}
		else  {
			_in.seek(pos);
			_filePointer = pos;
			_noChars = 0;
			_nextChar = 0;
			_buffer = new byte[_defaultCharBufferSize];
		}
	}


	private void fill() throws IOException  {
		_in.getFilePointer();
		_noChars = _in.read(_buffer,0,_buffer.length);
		if (_noChars > 0)
			_nextChar = 0;
	}

	public final String readLine() throws IOException  {

		// the bytes of the line, decoded at the end with the platform charset the log is written in
		java.io.ByteArrayOutputStream line = new java.io.ByteArrayOutputStream();
		boolean eol = false;

		while (!eol)   {
	  
			if(_nextChar >= _noChars )
				fill();
			// At end of file the pointer becomes -1; a last line without terminator is still
			// returned, and null only when no bytes were gathered.
			if (_noChars ==-1) {
				_filePointer = -1;
				if (line == null || line.size() <= 0)
					return null;
				else
					return line.toString();
			}
      
      
			int b = _buffer[_nextChar++] & 0xff;
			_filePointer++;
      
			switch (b)  {
				case '\n' : 
					if (_ignoreNewLine)
						_ignoreNewLine = false;
					else
						eol = true;
					break;
				// A \r ends the line and consumes a directly following \n; when the \r is the
				// buffer's last byte, _ignoreNewLine makes the first \n met afterwards be skipped.
				case '\r' : 
					eol = true;
					if (_nextChar < _noChars) {
						if (_buffer[_nextChar++] != '\n') {
							_nextChar--;
						}
						else
							_filePointer++;
					}
					else {
						_ignoreNewLine = true;
					}
					break;
				default: 
					line.write(b);
			}

		}
		return line.toString();
	}

}
