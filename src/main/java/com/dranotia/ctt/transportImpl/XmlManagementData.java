/*
 * Holds one XML request or response for a device exchange as bytes passed between an output stream
 * and an input stream. On the send side, serializeData writes the map as UTF-8 XML, and
 * initializeRequest cuts those bytes into sequence-numbered packets no longer than the device's
 * maximum packet length. On the receive side, addResponsePacket gathers packets by sequence number
 * and joins them into the output stream once all have arrived. deserialize then turns that output
 * into a map, using the copy that serializeData kept. A "read"/"write" mode flag decides when
 * _buffer and the input stream are rebuilt from the output stream.
 */
package com.dranotia.ctt.transportImpl;

import com.dranotia.ctt.translator.impl.xmlparser.XmlSerializerFactory;
import com.dranotia.ctt.transport.DeviceData;
import com.dranotia.ctt.transport.PacketControlInfo;
import com.dranotia.ctt.transport.PacketVector;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public final class XmlManagementData extends ManagementDataImpl
{
   private static final Logger LOGGER = Logger.getLogger(XmlManagementData.class);
   /**
    * Either "read" or "write"; only a switch from "write" to "read" copies the output bytes into
    * _buffer and a fresh input stream.
    */
   private String _mode;
   private ByteArrayInputStream _byteInputStream;
   private DataInputStream _dataInputStream;
   private ByteArrayOutputStream _byteOutputStream;
   private DataOutputStream _dataOutputStream;
   /**
    * Response packets keyed by the decimal string of their sequence number; null between
    * responses.
    */
   private Map<String, Object>_XMLPacketList;
   /**
    * Set once a packet flagged last arrives; with _lastSequenceNumber it tells how many packets
    * make a complete response.
    */
   private boolean _lastPacketReceived;   
   private short _lastSequenceNumber;
   protected PacketVector _packets;

   public XmlManagementData(DeviceData deviceData) // Constructor to be called in case of WRITE operation
   {
      _protocol = "XML";
      _mode = "write";
      _buffer = null;
      _byteOutputStream = new ByteArrayOutputStream();
      _dataOutputStream = new DataOutputStream(_byteOutputStream);
      // Turns the still empty output into an empty _buffer, so _buffer is not left null.
      syncInputWithOutput();
      _deviceData = deviceData;     
      _packets = new PacketVector(4);
   }

   public XmlManagementData(byte[] data, DeviceData deviceData)  // Constructor to be called in case of READ operation
   {
      _protocol = "XML";
      _mode = "read";
      _buffer = data;
      _byteInputStream = new ByteArrayInputStream(_buffer);
      _dataInputStream = new DataInputStream(_byteInputStream);
      // Because writeByteArray switches the mode, this constructor ends in "write" mode, and the
      // first read rebuilds the input stream from the same bytes.
      syncOutputWithInput();
      _deviceData = deviceData;
      _packets = new PacketVector(4);
   }


   public void initializeRequest(short transactionID) 
   {
      _packets.clear();     
      // toByteArray switches to read mode, so after serializeData this stream holds the serialized
      // XML.
      ByteArrayInputStream bais = new ByteArrayInputStream(toByteArray());
      int maxPacketLength = _deviceData.getMaxPacketLength();
      short sequenceNumber = 0;
      boolean lastPacket = false;
      _packets.setMaximumNumberOutstandingPackets(((SendXmlntDeviceData)_deviceData).getMaxNumberOutstandingPackets());
      try
      {
         int bytesRead;
		 byte[] buffer = new byte[maxPacketLength] ;
		 // Each pass reads up to maxPacketLength bytes; with a maximum of 100 and 250 bytes of
		 // data, packets 0 and 1 get 100 bytes and packet 2 gets the last 50 and is flagged last.
		 while(!lastPacket) {
   	       byte[] packetData = buffer;
   	       bytesRead = bais.read(buffer);
		   if (bytesRead == -1) 
		   {
		      // Reached only for empty data, which still yields one empty packet 0 flagged last.
		      lastPacket = true;
		      packetData = new byte[0];
		   }  
		   else if (bytesRead != maxPacketLength) 
		   {
		      // A short read means the data ran out inside this packet, so only the bytes read are
		      // copied.
		      lastPacket = true;
		      packetData = new byte[bytesRead];
		      System.arraycopy(buffer, 0, packetData, 0, bytesRead);
		   }
		   else if (bais.available() == 0) 
		   {
		      // Data ending exactly on a packet boundary, e.g. 200 bytes with a maximum of 100,
		      // ends with full packet 1 flagged last instead of an extra empty packet.
		      lastPacket = true;
		      packetData = buffer;
		   }

		   PacketControlInfo packet = new PacketControlInfo();
		   packet.setSequenceNumber(sequenceNumber);
		   packet.setCurrentRetry(0);
		   packet.setData(((SendXmlntDeviceData)_deviceData).prepareForSend(packetData, transactionID, sequenceNumber, lastPacket));
		   _packets.put(sequenceNumber, packet);
           sequenceNumber++;
         }
      }
      catch (IOException ioe)
      {
         if (LOGGER.isEnabledFor(Level.ERROR)) 
         {
            LOGGER.error("Problem initializing XML request.", ioe);
         }
         // A failed read leaves no packets rather than a partial request.
         _packets.clear();
      }
   }
      
      
   /**
    * outputData must be a LinkedHashMap because it is cast before cloning; the shallow copy is
    * what deserialize later passes to the serializer.
    */
   public void serializeData(Map<String, Object>outputData) throws Exception 
   { 
      // Create clone of output map
	  _userDefinedData = (LinkedHashMap<String, Object>)((LinkedHashMap<String, Object>)outputData).clone();
      String response = XmlSerializerFactory.getInstance().getSerializer(XmlSerializerFactory.MACON).serialize(outputData);
      if(LOGGER.isDebugEnabled())
          LOGGER.debug("String after serialization:" + response);
      
      setWriteMode();
      // Appends to whatever the output stream already holds; nothing resets it first.
      _dataOutputStream.write(response.getBytes("UTF-8"));
   }
 

   public Map<String, Object> deserialize() throws Exception 
   {
      if(LOGGER.isDebugEnabled())
          LOGGER.debug("String to be serialized:> Xml from device: " + _byteOutputStream);
      // Reads the output stream, not _buffer, so it sees the bytes from the read constructor or
      // from addResponsePacket.
      byte[] outputVect = _byteOutputStream.toByteArray();
      return (Map<String, Object>)XmlSerializerFactory.getInstance().getSerializer(XmlSerializerFactory.MACON).deserialize(outputVect,_userDefinedData);  
   }

   public PacketControlInfo getNextRequestPacket()
   {
      return (PacketControlInfo)_packets.next();
   }

   
   public PacketControlInfo getSpecifiedRequestPacket(int packetIndex)
   {
      return (PacketControlInfo)_packets.get(packetIndex);
   }

  
   public void removeRequestPacket(int index)
   {
      _packets.remove(index);
      // Emptying the packet vector is what marks the request complete.
      if (_packets.isEmpty())
      {
         _requestComplete = true;
      }
   } 
   
   public void syncInputWithOutput()
   {                
      _buffer = _byteOutputStream.toByteArray(); // update buffer from _byteOutputStream
      // A new input stream starts again at the first byte, so any earlier read position is lost.
      _byteInputStream = new ByteArrayInputStream(_buffer);
      _dataInputStream = new DataInputStream(_byteInputStream);      
   }
   
   public void syncOutputWithInput() // Only to be called for read mode
   {
      _byteOutputStream = new ByteArrayOutputStream();
      _dataOutputStream = new DataOutputStream(_byteOutputStream);
      try 
      {
         writeByteArray(_buffer); // update buffer in _byteOutputStream
      } 
      catch(IOException ioe) 
      {
         if(LOGGER.isEnabledFor(Level.ERROR)) 
         {
            LOGGER.error("Error writing data",ioe);           
         }
      }
   }
      
   public int inputAvailable() throws IOException 
   {
      setReadMode();
      return _dataInputStream.available();      
   }
   
   public byte readByte() throws IOException 
   {
      
      setReadMode();
      return _dataInputStream.readByte();
      
   }
      
   public void writeByteArray(byte[] byteArray) throws IOException 
   {       
      setWriteMode();  
      _dataOutputStream.write(byteArray);
   }
   
   private void setReadMode() 
   {
      // Staying in read mode keeps the input position; only the first read after a write resyncs.
      if("write".equals(_mode)) 
      {
         _mode = "read";  
         syncInputWithOutput();
      }
   }
   
   private void setWriteMode()  
   {  // Switches to write mode if currently reading
      if("read".equals(_mode)) 
      {     
         _mode = "write";  //set mode to 'write'
      }
   }
   
   /**
    * Returns every byte from the current input position to the end, or null if a read fails.
    */
   public byte[] readRemainingData()  
   {
      int numBytes;
      try 
      {
         numBytes = inputAvailable();

         byte[] unknownData = new byte[numBytes];
      
         for (int i = 0; i < numBytes; i++)
         {
            unknownData[i] = readByte();
         }     

         return unknownData;     

      } 
      catch (IOException e) 
      {
         return null;
      }
   }

   public byte[] getPacket() 
   {
      setReadMode(); 
      
      return _buffer;
   }
   
   public byte[] toByteArray() 
   {      
      return getPacket();
   }
   
   public boolean responseExpected() 
   {
      // Always true; the call also switches to read mode so _buffer reflects what was written.
      setReadMode();
      return true;
   }
   
   public void addResponsePacket(byte[] packet, short sequenceNumber, boolean lastPacket)
   {            
      // Cleared on every call, so it is true only after the call that completes a response.
      _responseComplete=false;
      if(lastPacket && sequenceNumber==0) //Only one packet
      {
         _responseComplete=true;
         try 
         {
            // A single-packet response replaces the whole output content.
            _byteOutputStream.reset();
            writeByteArray(packet); // update buffer in _byteOutputStream
         }
         catch(IOException ioe) 
         {
            if(LOGGER.isEnabledFor(Level.ERROR)) 
            {
               LOGGER.error("error writing byte array",ioe);
            }
         }
      }
      else
      {
         if(_XMLPacketList==null)
         {
        	 _XMLPacketList=new LinkedHashMap<String, Object>();
            _lastPacketReceived=false;
         }
         
         // A repeated sequence number overwrites its entry and does not raise the count.
         _XMLPacketList.put(new Short(sequenceNumber).toString(),packet);      
         if(lastPacket)
         {
            _lastPacketReceived=true;
            _lastSequenceNumber=sequenceNumber;
            // Complete when all numbers from 0 to the last are present, e.g. arrivals 0, 1, 2
            // (last) finish here with size 3.
            if(_XMLPacketList.size()==sequenceNumber+1)
            {
               _responseComplete=true;
            }
            
         }
         else
         {
            // Covers packets arriving after the last one: in the order 0, 2 (last), 1, packet 1
            // brings the size to 3 and completes the response.
            if(_lastPacketReceived)
            {
               if(_XMLPacketList.size()==_lastSequenceNumber+1)
               {  
                  _responseComplete=true;
               }
            }
         }
         if(_responseComplete)
         {            
            rePacketize();
            _XMLPacketList=null; // prepare instance variable for future use
         }

      }
   }
   
   /**
    * Joins the packets in the order 0, 1, 2 and so on, looking them up by the same string keys
    * addResponsePacket used, then replaces the output stream with the result.
    */
   private void rePacketize()
   {
      byte[] tmp;
      ByteArrayOutputStream baos=new ByteArrayOutputStream();
      for(short i=0;i<_XMLPacketList.size();i++)
      {
         tmp=(byte[])_XMLPacketList.get(new Short(i).toString());
         baos.write(tmp,0,tmp.length);
      }
      
      try 
      {
         _byteOutputStream.reset();
         writeByteArray(baos.toByteArray()); // update buffer in _byteOutputStream
      }
      catch(IOException ioe) 
      {
         if(LOGGER.isEnabledFor(Level.ERROR)) 
         {
            LOGGER.error("error writing byte array",ioe);
         }
      }      
      _XMLPacketList = null;
   }
}
