package com.dranotia.ctt.transportImpl;

import com.dranotia.ctt.transport.DeviceData;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Hashtable;

/**
 * One byte buffer is used for both writing and reading. Reads rebuild the input from whatever has
 * been written; writes append to the output stream.
 */
public class NpaManagementDataImpl extends ManagementDataImpl
{    
    private ByteArrayInputStream _byteInputStream;
    private DataInputStream _dataInputStream;
    
    private ByteArrayOutputStream _byteOutputStream;
    private DataOutputStream _dataOutputStream;
    
    private String _mode;
    private Hashtable _NPAPacketList;
    private short _lastSequenceNumber;
    private boolean _lastPacketReceived;
    
    /*
     * The byte array should be suitable for sending to the device as a new NPA packet; i.e.
     * version must be 1
     * packet type must 0xA5
     * sequence number must be 0
     * the last packet flag must be set.
     */
    public NpaManagementDataImpl(byte[] byteArray, DeviceData devData)
    {
        _protocol = "NPA";
        _mode = "read";
        _buffer = byteArray;
        _byteInputStream = new ByteArrayInputStream(_buffer);
        _dataInputStream = new DataInputStream(_byteInputStream);
        // Copies the received bytes into the output stream, so later writes append after them.
        syncOutputWithInput();
        _deviceData = devData;
    }
    
    // For building a data object to send
    public NpaManagementDataImpl(DeviceData devData)
    {
        _protocol = "NPA";
        _mode = "write";
        _buffer = null;
        _byteOutputStream = new ByteArrayOutputStream();
        _dataOutputStream = new DataOutputStream(_byteOutputStream);
        // Starts with an empty buffer, so reads before any write hit end of stream.
        syncInputWithOutput();
        _deviceData = devData;
    }
    
    /**
     * Reads restart at the beginning of the rebuilt buffer, so any earlier read position or mark
     * is lost.
     */
    public void syncInputWithOutput()
    {
        // set buffer to contents of _byteOutputStream
        _buffer = _byteOutputStream.toByteArray();
        _byteInputStream = new ByteArrayInputStream(_buffer);
        _dataInputStream = new DataInputStream(_byteInputStream);
    }
    
    public void syncOutputWithInput()
    {
        // start a fresh output stream holding a copy of the current buffer
        _byteOutputStream = new ByteArrayOutputStream();
        _dataOutputStream = new DataOutputStream(_byteOutputStream);
        try
        {
            // Writing an empty or null buffer is allowed to fail here; the exception is swallowed
            // and the output stays empty.
            writeByteArray(_buffer);
        }
        catch (IOException e) { }
    }
    
    public void markInput(int readLimit)
    {
        _dataInputStream.mark(readLimit);
    }

    public void resetInput() throws IOException
    {
        _dataInputStream.reset();
    }
    
    public int inputAvailable() throws IOException
    {
        // NOTE: setReadMode re-syncs the input stream with the written data
        //       if the mode changes
        setReadMode();
        return _dataInputStream.available();
    }
    
    /**
     * The argument is ignored. The result counts all bytes written, including any copied in from
     * the constructor's array.
     */
    public int outputSize(byte dummy)
    {
    		return _dataOutputStream.size();
    }
    
    public byte readByte() throws IOException
    {
        // NOTE: setReadMode re-syncs the input stream with the written data
        //       if the mode changes
        setReadMode();
        return _dataInputStream.readByte();
    }
    
    public void writeByte(byte byteValue) throws IOException
    {
        setWriteMode();
        _dataOutputStream.writeByte(byteValue & 0xff);
    }
    
    public short readShort() throws IOException
    {
        // NOTE: setReadMode re-syncs the input stream with the written data
        //       if the mode changes
        setReadMode();
        return _dataInputStream.readShort();
    }
    
    public void writeShort(short shortValue) throws IOException
    {
        setWriteMode();
        _dataOutputStream.writeShort(shortValue & 0xffff);
    }
    
    public int readInt() throws IOException
    {
        // NOTE: setReadMode re-syncs the input stream with the written data
        //       if the mode changes
        setReadMode();
        return _dataInputStream.readInt();        
    }
    
    public void writeInt(int intValue) throws IOException
    {
        setWriteMode();
        // Masking with ~0 leaves the value unchanged.
        _dataOutputStream.writeInt(intValue & ~0);
    }
    
    /*
     * Good place to go from write mode to read 
     */
    public int readByteArray(byte[] byteArray) throws IOException
    {
        // NOTE: setReadMode re-syncs the input stream with the written data
        //       if the mode changes
        setReadMode();
        return _dataInputStream.read(byteArray);        
    }
    
    public void writeByteArray(byte[] buffer) throws IOException
    {
        setWriteMode();
        _dataOutputStream.write(buffer);
    }
    
    /*
     * When a read is requested, make sure the data stream is ready for reading
     */
    private void setReadMode()
    {
        // Switching to read mode is the only point that rebuilds the input, so the first read
        // after a run of writes sees them all and starts at offset 0.
        if ("write".equals(_mode))
        {
            _mode = "read";
            syncInputWithOutput();
        }
    }
    
    /*
     * When a write is requested, make sure the data stream is ready for writing
     */
    private void setWriteMode()
    {
        // Only the flag changes; the output stream is never reset, so writes keep appending.
        if ("read".equals(_mode))
        {
            _mode = "write";
        }
    }
    
    
    /*
     * Used to see if any data left or nothing more to read.
     */
    public boolean isInputAvailable()
    {
        try
        {
            return (this.inputAvailable() > 0);
        }
        catch (IOException e)
        {
            return false;
        }
    }
    
    public byte[] readRemainingData()
    {
        try
        {
            // On an empty stream this returns a zero-length array, not null.
            byte[] answer = new byte[inputAvailable()];
            readByteArray(answer);
            return answer;
        }
        catch (IOException e)
        {
            return null;
        }
    }
    
    private int readByteCount() throws IOException
    {
        return readByte() & 0xff;
    }
    
    // Reads a block prefixed by a one-byte length
    public byte[] readByteData()
    {
        byte[] answer = null;
        try
        {
            // The length byte is read as unsigned, so 0xFF gives 255 bytes, not -1.
            answer = new byte[readByteCount()];
            
            for (int i=0; i<answer.length; i++)
            {
                answer[i] = readByte();
            }
        }
        catch (IOException e)
        {
            return null;
        }
        
        return answer;
    }
    
    private int readWordCount() throws IOException
    {
        return readShort() & 0xffff;
    }
    
    // Reads a block prefixed by a two-byte length
    public byte[] readByteDataLong()
    {
        byte[] answer = null;
        try
        {
            answer = new byte[readWordCount()];
            
            for (int i=0; i<answer.length; i++)
            {
                answer[i] = readByte();
            }
        }
        catch (IOException e)
        {
            return null;
        }
        
        return answer;
    }
    
    /**
     * Always consumes min(byteCount, bytes available) bytes, even when a 0 terminator comes first,
     * so the next field starts where it should. With 8 bytes and "AB\0", 8 bytes are read and "AB"
     * is returned. Returns null on a read error.
     */
    public String readAscii(int byteCount, String codePage)
    {
        // assume 0 is the null terminator
        String answer = null;
        try
        {
            byte[] buffer = new byte[byteCount];
            byte b;
            
            // read characters from device, up to byteCount, until null is seen
            int i = 0;
            int readCount = 0;
            int expectedReadCount = inputAvailable();
            
            for (i=0; i<buffer.length && i<expectedReadCount; i++)
            {
                b = readByte();
                if( (b & 0xFF) == 0x00)
                    break;
                buffer[i] = b;
            }
            
            // read the rest of the string, without putting in in the buffer
            for (readCount = i+1; readCount<buffer.length && readCount<expectedReadCount; readCount++)
            {
                readByte();
            }
            
            try
            {
                answer = new String(buffer, 0, i, codePage);
            }
            catch (UnsupportedEncodingException e2)
            {
                // Falls back to the platform charset if the code page name is not supported.
                answer = new String(buffer, 0, i);
            }
        }
        catch (IOException e)
        {
        }
        
        return answer;
    }
    
    public String readAsciiData(String codePage)
    {
        String answer = null;
        try
        {
            answer = readAscii(readByteCount(), codePage);
        }
        catch (IOException e)
        {
        }
        
        return answer;
    }
    
    public String readAsciiDataLong(String codePage)
    {
        String answer = null;
        try
        {
            answer = readAscii(readWordCount(), codePage);
        }
        catch (IOException e)
        {
        }
        
        return answer;
    }
    
    /**
     * Returns 0 on end of stream, which looks the same as a real count of zero.
     */
    public int readBlockCount()
    {
        int answer = 0;
        try
        {
            answer = readByteCount();
        }
        catch (IOException e)
        {
            answer = 0;
        }
        
        return answer;
    }
    
    public int readBlock2Count()
    {
        int answer = 0;
        try
        {
            answer = readWordCount();
        }
        catch (IOException e)
        {
            answer = 0;
        }
        
        return answer;
    }
    
    
    /*
     * This method is used to recompute the length header
     * of a composite NPA packet.
     * 
     */
    private void setPacketLength()
    {
        // setting the length of the packet
        try
        {
           // The length field excludes the 3-byte header: a 20-byte packet gets 17, written
           // big-endian in bytes 1-2. A buffer shorter than 3 bytes is left unchanged.
           int len = _buffer.length -3 ;
           _buffer[2] = (byte) (len & 0xff);
           _buffer[1] = (byte) (len >>> 8 & 0xff);
        }
        // catch exception
        catch (ArrayIndexOutOfBoundsException e)
        {   
        }
        	
    }
    
    /**
     * Read mode must come first so that _buffer holds every byte written before the length is
     * patched.
     */
    public byte[] getPacket()
    {
        setReadMode();
        setPacketLength();
        return _buffer;
    }
    
    public String getProtocol()
    {
        return _protocol;
    }
    
    public byte[] toByteArray()
    {
        return getPacket();
    }
    
    public boolean responseExpected()
    {
        setReadMode();
        // Bit 0x10 of byte 3 marks that a response is expected. This throws if the packet is
        // shorter than 4 bytes.
        return ((_buffer[3] & 0x10) == 0x10);
    }

    /**
     * Fragments may arrive in any order. The response is complete once the last fragment has
     * arrived and the stored count equals last sequence + 1. A duplicate sequence replaces the
     * earlier one and does not add to the count.
     */
    public void addResponsePacket(byte[] npaData, short seqNum, boolean lastPkt)
    {
        _responseComplete = false;
        
        //Response packet not fragmented
        if (lastPkt && (seqNum == 0))
        {
            _responseComplete = true;
            
            try
            {
                this.writeByteArray(npaData);
            }
            catch (IOException e) {}
            return;
        }
        
        if (_NPAPacketList == null)
        {
            _NPAPacketList = new Hashtable();
            _lastPacketReceived = false;
        }
        
        _NPAPacketList.put(new Short(seqNum), npaData);
        
        if (lastPkt)
        {
            _lastPacketReceived = true;
            _lastSequenceNumber = seqNum;
            if (_NPAPacketList.size() == (seqNum + 1))
            {
                _responseComplete = true;
            }
        }
        else if (_lastPacketReceived && (_NPAPacketList.size() == (_lastSequenceNumber + 1)))
        {
            _responseComplete = true;
        }
        
        if (_responseComplete)
        {
            rePacketize();
            _NPAPacketList = null;
        }
    }
    
    /**
     * Joins the fragment payloads in sequence order behind the header taken from fragment 0. If
     * fragment 0 is missing, the defaults 0xA5 and version 0 are used.
     */
    private void rePacketize()
    {
        byte packetType = (byte) 0xA5;
        byte version = 0;
        byte[] npaData;
        short packetLength = 0;      
        byte sequence = 0;
               
        npaData = (byte[]) _NPAPacketList.get(new Short((short) 0));
   
        ByteArrayOutputStream oStr = new ByteArrayOutputStream();
        
        if (npaData != null)
        {
            ByteArrayInputStream inStr = new ByteArrayInputStream(npaData);
            DataInputStream dataInStr = new DataInputStream(inStr);
            
            try
            {
                packetType = dataInStr.readByte();
                packetLength = dataInStr.readShort();
                
                version = dataInStr.readByte();
                // Clears flag 0x20, which marks a fragment that is not the last, so the joined
                // packet reads as a final one.
                version &= ~(0x20);
                
                sequence = dataInStr.readByte();
            }
            catch (IOException e) {}
        }
        
        packetLength = 0;
        
        // Assumes sequence numbers run 0..size-1. Fragments with gaps, or shorter than the 5-byte
        // header, are skipped.
        for (short i = 0; i <= _NPAPacketList.size() - 1; i++)
        {
            npaData = (byte[]) _NPAPacketList.get(new Short(i));
            if (npaData == null || npaData.length < 5)
            {
                continue;
            }
            oStr.write(npaData, 5, npaData.length - 5);
            packetLength += npaData.length - 5;
        }
        
        try
        {
            writeByte(packetType);
            // The 2 added bytes cover the version and sequence bytes that follow the length field.
            writeShort((short) (packetLength + 2));
            writeByte(version);
            
            writeByte(sequence);
            writeByteArray(oStr.toByteArray());
        }
        catch (IOException e) {}
        
        _NPAPacketList = null;
    }
}
