package com.dranotia.lst.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import util.Parameter;

/**
 * The DeficientProtocol class is responsible for wrapping of outbound packets and unwrapping of inbound
 * packets to conform to the DeficientProtocol standard.
 * <p>
 * The format of the general header is:
 * <table border="1">
 * 	<tr><th style="width: 25px"></th><th style="width: 55px">Bit 0</th><th style="width: 55px">Bit 1</th><th style="width: 55px">Bit 2</th><th style="width: 55px">Bit 3</th><th style="width: 55px">Bit 4</th><th style="width: 55px">Bit 5</th><th style="width: 55px">Bit 6</th><th style="width: 55px">Bit 7</th></tr>
 *	<tr><th>Byte 0</th><td colspan="8">Deficient Protocol header length (4 bytes)</td></tr>
 *	<tr><th>Byte 1</th><td colspan="8">Deficient Protocol header length (4 bytes)</td></tr>
 *	<tr><th>Byte 2</th><td colspan="8">Deficient Protocol header length (4 bytes)</td></tr>
 *	<tr><th>Byte 3</th><td colspan="8">Deficient Protocol header length (4 bytes)</td></tr>
 *	<tr><th>Byte 4</th><td colspan="8">DeficientProtocol version (1 byte)</td></tr>
 *	<tr><th>Byte 5</th><td colspan="8">Packet Type (1 byte)</td></tr>
 *	<tr><th>Byte 6</th><td colspan="8">Port (1 byte)</td></tr>
 *	<tr><th>Byte 7</th><td colspan="8">Reserved</td></tr>
 *	<tr><th>Byte 8</th><td colspan="8">Request Identifer (2 bytes)</td></tr>
 *	<tr><th>Byte 9</th><td colspan="8">Request Identifer (2 bytes)</td></tr>
 *	<tr><th>Byte 10</th><td colspan="8">Channel Identifer (2 bytes)</td></tr>
 *	<tr><th>Byte 11</th><td colspan="8">Channel Identifer (2 bytes)</td></tr>
 *	<tr><th>Byte 12</th><td colspan="8">Data length (4 bytes)</td></tr>
 *	<tr><th>Byte 13</th><td colspan="8">Data length (4 bytes)</td></tr>
 *	<tr><th>Byte 14</th><td colspan="8">Data length (4 bytes)</td></tr>
 *	<tr><th>Byte 15</th><td colspan="8">Data length (4 bytes)</td></tr>
 *	<tr><th>Byte 16</th><td colspan="8">Data Start</td></tr>
 *	<tr><th>...</th><td colspan="8">...</td></tr>
 *	<tr><th>Byte N</th><td colspan="8">Last byte of data (N = Data length + Byte 16)</td></tr>
 * </table>
 * <h4 id='payload'>Payload</h4>
 * The payload of a DeficientProtocol packet is the data passed to the {@link #setData(byte[] data)}
 * function.  The data in this case is another protocol.
 * <p>
 * <h4 id='constraints'>Constraints</h4>
 * The format of a DeficientProtocol packet imposes several constraints on the
 * length and format of the payload and other fields.  These constraints are:
 * <ol>
 * <li>the maximum payload size is limited to what can be represented by a signed int</li>
 * <li>a received payload must not be empty</li>
 * </ol>
 */
public final class DeficientProtocolWrappedMessage
{
   /**
    * This counts the header bytes after the length field. The fields written in getSendData always
    * take 12 bytes: version, type, port and reserved (4), request and channel id (4), and data
    * length (4). The value sent is this configured number, and setReceiveData rejects any other
    * value, so both ends must use the same parameter.
    */
   private static final int DEFICIENT_PROTOCOL_HEADER_LENGTH = Parameter.get("lst.transport.DeficientProtocolHeader.length", 12);
   /**
    * For example, a 5-byte payload produces a 12 + 4 + 5 = 21 byte packet when the parameter is
    * 12.
    */
   private static final int TOTAL_DP_HEADER_LENGTH = DEFICIENT_PROTOCOL_HEADER_LENGTH + 4; //DEFICIENT_PROTOCOL_HEADER_LENGTH + the header length field itself
   private static final byte RESERVED_BYTE = (byte)0;

   private short _channelId = 0;
   private byte[] _data = null;
   private byte _packetType = 0;
   private short _requestId = 0;
   private byte _port = 0;
   /**
    * The parameter is narrowed to a byte, so configured values above 127 wrap around, for example
    * 200 becomes -56.
    */
   private byte _wrapperVersion = (byte)Parameter.get("lst.transport.DeficientProtocolHeader.version", 1);

   /**
    * Retrieves the channel id.
    * 
    * @return the channel id.
    */
   public final short getChannelId()
   {
      return _channelId;
   }

   /**
    * Retrieves the data.  This method will return the <b>raw data</b> as set when {@link #setData(byte[] data)} was called.
    * If the data set represents is itself encapsulated with headers, such as an HTTP packet, it will be returned with
    * the headers intact and no processing will be performed on those headers.  The DeficientProtocol
    * class makes no attempt to process or decode the data payload.
    * 
    * @return the data of this DeficientProtocol packet.
    */
   public final byte[] getData()
   {
      assert _data != null;

      // A copy is returned so that callers cannot change the stored payload.
      byte[] dataCopy = new byte[_data.length];
      System.arraycopy(_data, 0, dataCopy, 0, _data.length);

      return dataCopy;
   }

   /**
    * Retrieves the packet type.
    * 
    * @return the packet type.
    */
   public final byte getPacketType()
   {
      return _packetType;
   }

   /**
    * Retrieves the port informtion.
    * 
    * @return the port.
    */
   public final byte getPort()
   {
      return _port;
   }

   /**
    * Retrieves the request id.
    * 
    * @return the request id.
    */
   public final short getRequestId()
   {
      return _requestId;
   }

   /**
    * Builds the packet to send: the DeficientProtocol header followed by the data
    * set with {@link #setData(byte[] data)}.
    * 
    * @return a byte array containing the header and the encapsulated data.
    * @throws IllegalStateException if no data has been set.
    */
   public byte[] getSendData()
   {
      if (_data == null)
         throw new IllegalStateException("data not set");
      byte[] data = getData();
      // The buffer is sized for the header plus the payload, so it does not need to grow.
      ByteArrayOutputStream bos = new ByteArrayOutputStream(data.length + TOTAL_DP_HEADER_LENGTH);
      DataOutputStream dos = new DataOutputStream(bos);
      try
      {
         // Fields are written big-endian in the order of the class-level table. setReceiveData
         // reads them back in the same order, so the two methods must change together.
         dos.writeInt(DEFICIENT_PROTOCOL_HEADER_LENGTH);
         dos.writeByte(getWrapperVersion());
         dos.writeByte(getPacketType());
         dos.writeByte(getPort());
         dos.writeByte(RESERVED_BYTE);
         dos.writeShort(getRequestId());
         dos.writeShort(getChannelId());
         // The payload length is written just before the payload bytes. An empty payload is
         // written here, but setReceiveData would reject it.
         dos.writeInt(data.length);
         dos.write(data);
      }
      catch (Exception ex)
      {
         // Writing to a ByteArrayOutputStream is not expected to fail. Any exception is rethrown
         // unchecked with only its message, and the cause is dropped.
         throw new RuntimeException("Unexpected exception writing header: " + ex.getMessage());
      }
      finally
      {
         try
         {
         	dos.close();
         }
         catch (IOException ex)
         {
        	 // ignore, this should not happen.
         }
      }
      return bos.toByteArray();
   }

   /**
    * Retrieves the wrapper version.
    * 
    * @return the wrapper version.
    */
   public final byte getWrapperVersion()
   {
      return _wrapperVersion;
   }

   /**
    * Sets the channel id.
    * 
    * @param channelId the channel id.
    */
   public final void setChannelId(short channelId)
   {
      _channelId = channelId;
   }

   /**
    * Sets the wrapper data.
    * This method allows the client to set the <b>data</b> value of this deficient protocol.
    * 
    * @param data the data.
    * @throws IllegalArgumentException if <b>data</b> is null.
    */
   public final void setData(byte[] data)
   {
      if (data == null)
         throw new IllegalArgumentException("data was null");

      // The caller's array is copied, so later changes to it do not affect this message.
      _data = new byte[data.length];
      System.arraycopy(data, 0, _data, 0, data.length);

      assert _data != null;
      assert _data.length == data.length;
   }

   /**
    * Sets the packet type.
    * 
    * @param packetType the packet type.
    */
   public final void setPacketType(byte packetType)
   {
      _packetType = packetType;
   }

   /**
    * Sets the port information.
    * 
    * @param port the port information.
    */
   public final void setPort(byte port)
   {
      _port = port;
   }

   /**
    * Transforms the given byte array into a DeficientProtocol packet.
    * <p>
    * 
    * @param receivedBytes the bytes received.
    * @throws IllegalArgumentException if the header length in the first 4 bytes differs from the configured one,
    *         the data length is not positive, or the bytes cannot be parsed
    * @throws NullPointerException if <b>receivedBytes</b> is null.
    */
   public final void setReceiveData(byte[] receivedBytes)
   {
      // Null is rejected explicitly before any stream is created, so this NullPointerException is
      // never wrapped by the catch below.
      if (receivedBytes == null)
         throw new NullPointerException("parameter was null");

      ByteArrayInputStream bis = new ByteArrayInputStream(receivedBytes);
      DataInputStream dis = new DataInputStream(bis);
      try
      {
         int dpHeaderLength = dis.readInt();
         if (dpHeaderLength != DEFICIENT_PROTOCOL_HEADER_LENGTH)
            throw new IllegalArgumentException("Wrong header length: " + dpHeaderLength);
         // Header fields are stored as they are read, so a packet that later fails validation
         // still overwrites version, type, port, request id and channel id. The previous data is
         // kept in that case.
         setWrapperVersion(dis.readByte());
         setPacketType(dis.readByte());
         setPort(dis.readByte());
        // The reserved byte is read only to advance the stream; its value is not checked.
        dis.readByte();  //reserved
         setRequestId(dis.readShort());
         setChannelId(dis.readShort());
         
         // A zero length is rejected here, as the class constraints require, and a negative length
         // would otherwise fail when the array is allocated. Both cases end up as
         // IllegalArgumentException through the catch below.
         int dataLength = dis.readInt();
         if (dataLength <= 0)
            throw new IllegalArgumentException("Invalid Data length: " + dataLength);
         
         byte[] data = new byte[dataLength];
         // readFully throws EOFException if fewer than dataLength bytes remain. Any bytes after
         // the payload are silently ignored.
         dis.readFully(data);
         setData(data);
      }
      catch (Exception ex)
      {
         // This also catches the IllegalArgumentException thrown above and wraps it again. Only
         // the message text is carried over, not the cause.
         throw new IllegalArgumentException("Unable to parse receive data " + ex.getMessage());
      }
      finally
      {
    	  try 
      	  {
    		  dis.close();
    	  }
    	  catch (IOException ex)
    	  {
    		  // ignore this, should not happen
    	  }
      }
      
   }

   /**
    * Sets the request id.
    * 
    * @param requestId the request id.
    */
   public final void setRequestId(short requestId)
   {
      _requestId = requestId;
   }

   /**
    * Sets the wrapper version.
    * 
    * @param wrapperVersion the wrapper version
    */
   public final void setWrapperVersion(byte wrapperVersion)
   {
      _wrapperVersion = wrapperVersion;
   }
}
