package com.dranotia.ctt.translator.impl;

import com.dranotia.ctt.command.Command;
import com.dranotia.ctt.translator.Translator;
import com.dranotia.ctt.transport.ManagementData;
import com.dranotia.ctt.transport.SendServiceImpl;
import com.dranotia.ctt.transportImpl.NpaManagementDataImpl;
import com.dranotia.ctt.transportImpl.SendNpantDeviceData;
import com.dranotia.ctt.transportImpl.TcpipAddress;
import com.dranotia.ctt.util.Format;
import com.dranotia.ctt.util.io.NpaDataInputStream;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public final class Npa
{
  private static final Logger LOGGER = Logger.getLogger(Npa.class);
  private static final Integer NEGATIVE_ONE = new Integer(-1);

  /**
   * NPA request id.
   */
  public static final short NPA_REQUEST_ID = (short) 1878;

  /**
   * Map that stores values of device status text.
   */
  private static Map<String, String> deviceStatusTexData = null;

  /**
   * Parses an NPA container into a map keyed by property id; nested containers become nested maps.
   * Each call replaces the shared device status text map, so text from an earlier container is
   * dropped. A read failure or an unknown version yields an empty map, not an exception.
   */
  public static Map<Integer, Object> readContainer(final byte [] data) throws IOException
  {
    deviceStatusTexData = Collections.synchronizedMap(new HashMap<String, String>());

    if(LOGGER.isDebugEnabled())
    {
      // The logged flag is true when data is null; the message reads "data is null. It is true."
      // in that case.
      LOGGER.debug("data is null. It is  " + !(new Boolean(data != null)).booleanValue() + ".");
    }

    if(LOGGER.isDebugEnabled())
    {
      // This dereferences data before the null guard below, so a null array throws
      // NullPointerException here when debug logging is on.
      LOGGER.debug("data is empty.  It is  " +
                   !(new Boolean(data.length > 0)).booleanValue() + ".");
    }

    NpaDataInputStream npa;
    try
    {
      // IOExceptions from the stream are caught below, but IllegalArgumentException from an
      // unknown node type or width propagates to the caller.
      npa = new NpaDataInputStream(new ByteArrayInputStream(data));
      // The first two bytes hold the container version; only version 1 is understood.
      short version = npa.readShort();      // container version, parse it

      switch(version)
      {
        case 1:
          if(LOGGER.isDebugEnabled())
          {
            LOGGER.debug("Parsing a version 1 container.");
          }
          return parseContainerVersion1(npa);
        default:
          if(LOGGER.isEnabledFor(Level.ERROR))
          {
            LOGGER.error("Unknown container version: " + version);
          }
          break;
      }
    }
    catch(IOException ioe)
    {
      if(LOGGER.isEnabledFor(Level.ERROR))
      {
        LOGGER.error("Npa.readContainer()\ndata = \n" + Format.byteArrayToString(data), ioe);
      }
    }
    return new HashMap<Integer, Object>();
  }

  /**
   * Reads the version 1 header and fills the width array in the fixed order PID, PDT, CNE, CLD,
   * DLD that the node parser indexes by position.
   */
  private static Map<Integer, Object> parseContainerVersion1(final NpaDataInputStream npa)
          throws IOException
  {
    //  current containers are format 1, the following parses version 1 containers.

    // these will be the total number of bytes to use for object
    // properties when reading the containers...
    int[] sizes = new int[5];

    Map<String, Integer> header = parseInfoFromHeader(npa);

    // A missing header key gives a null Integer, and unboxing it throws; the catch turns that into
    // -1. Any field left at -1 makes readValue throw when that width is used.
    try
    {
      sizes[0] = (header.get("PID")).intValue();
    }
    catch(Exception e)
    {
      sizes[0] = -1;
    }

    try
    {
      sizes[1] = (header.get("PDT")).intValue();
    }
    catch(Exception e)
    {
      sizes[1] = -1;
    }

    try
    {
      sizes[2] = (header.get("CNE")).intValue();
    }
    catch(Exception e)
    {
      sizes[2] = -1;
    }

    try
    {
      sizes[3] = (header.get("CLD")).intValue();
    }
    catch(Exception e)
    {
      sizes[3] = -1;
    }

    try
    {
      sizes[4] = (header.get("DLD")).intValue();
    }
    catch(Exception e)
    {
      sizes[4] = -1;
    }

    return parseNodeVersion1(npa, sizes);
  }

  /**
   * Turns the textual header into a map keyed by prefix plus field name. With "{" and "," both
   * delimiters, a one-char token becomes the prefix for the fields after it. For example,
   * "P{ID:1,DT:1}" gives PID=1 and PDT=1.
   */
  private static Map<String, Integer> parseInfoFromHeader(final NpaDataInputStream npa)
          throws IOException
  {
    if(LOGGER.isDebugEnabled())
    {
      LOGGER.debug("npa is null.  It is " + !(new Boolean(npa != null)).booleanValue() + ".");
    }

    Map<String, Integer> headerInfo = new HashMap<String, Integer>();

    String str = npa.readContainerHeader(1);

    StringTokenizer tok = new StringTokenizer(str, "{,}");

    // some weird parsing, these are the tokens it expects
    //
    // PDT tells the datatype
    //   Integer
    //   Long
    //   String
    //   buffer
    // PID is the property_id
    // CLD is the container length size
    // CNE is the container number of elements
    // DLD is the data length size

    String pre = null;
    while(tok.hasMoreTokens())
    {
      String key = null;
      Integer value = null;
      String token = tok.nextToken();
      // Single-character tokens are prefixes, not fields, so a field name must be at least two
      // characters long.
      if(token.length() == 1)
      {
        pre = token;
      }
      else
      {
        // The outer tokenizer already splits on commas, so this inner loop always sees one field.
        StringTokenizer fieldTokens = new StringTokenizer(token, ",");
        while(fieldTokens.hasMoreTokens())
        {
          String tmp2 = fieldTokens.nextToken();
          int colon = tmp2.indexOf(":");
          if(colon >= 0)
          {
            key = tmp2.substring(0, colon);
            // A non-numeric value after the colon throws NumberFormatException out of this method.
            value = Integer.valueOf(tmp2.substring(colon + 1));
          }
          else
          {
            key = tmp2;
            // A field without a colon gets -1, which readValue rejects if it is later used as a
            // width.
            value = NEGATIVE_ONE;
          }

          if(LOGGER.isDebugEnabled())
          {
            LOGGER.debug("Header info: " + value + "[" + key + "]");
          }

          // If no prefix token has come yet, the key starts with the text "null".
          headerInfo.put(pre + key, value);
        }
        // value is the number of bytes needed to represent key
      }
    }

    if(LOGGER.isDebugEnabled())
    {
      LOGGER.debug("headerInfo is null. It is " +
            !(new Boolean(headerInfo != null)).booleanValue() + ".");
    }

    return headerInfo;
  }

  private static Map<Integer, Object> parseNodeVersion1(final NpaDataInputStream npa, final int[] sizes)
          throws IOException
  {

    Map<Integer, Object> map = new HashMap<Integer, Object>();

    for ( int i = 0; i < sizes.length; i++ )
    {
      if(LOGGER.isDebugEnabled())
      {
        LOGGER.debug("sizes[" + i + "]: " + sizes[i]);
      }
    }

    //  recursivly parses the containers
    recurseNodeVersion1(npa, map, sizes, "");

    return map;
  }

  /**
   * Reads one node and stores it in the given map under its object id. The dotted path, e.g.
   * ".5.2", is built from parent ids and keys the device status text map. Nodes must appear in
   * stream order, because each read advances the shared stream.
   */
  private static void recurseNodeVersion1(final NpaDataInputStream npa, final Map<Integer, Object> node,
                                  final int[] sizes, final String objName) throws IOException
  {
    int object = readValue(npa, sizes[0]);      // number of bytes used to describe
                                    // object.  == PID from header

    String currentObject = objName + "." + object;

    int type = readValue(npa, sizes[1]);      // number of bytes to represent
                                          // type of node.  == PDT from header

    if(LOGGER.isDebugEnabled())
    {
      LOGGER.debug("object: " + currentObject + ", type: " + type);
    }

    Object v = null;
    switch (type)
    {
      case 1:           // Number
        // The length field selects the encoding: 4 reads an unsigned int as a Long, 1 or 2 read an
        // Integer of that width, and anything else aborts the parse.
        int byteLength = readValue(npa, sizes[4]); // determines whether we are
                                               // using Int or Long,
                                               // == DLD from header

        switch(byteLength)
        {
          case 4:
            v = new Long(npa.readUnsignedInt());
            if(LOGGER.isDebugEnabled())
            {
              LOGGER.debug("object: " + currentObject + "long type (build element). " + v);
            }
            break;
          case 1:
          case 2:
            v = new Integer(readValue(npa, byteLength));
            if(LOGGER.isDebugEnabled())
            {
              LOGGER.debug("object: " + currentObject + "integer type (build element). " + v);
            }
            break;
          default:
            if(LOGGER.isEnabledFor(Level.ERROR))
            {
              LOGGER.error("object:  (build element). " +
                           "Invalid data type size for number: " + byteLength);
            }
            if(LOGGER.isEnabledFor(Level.ERROR))
            {
              LOGGER.error("This will happen when containers define a new number type\n which " +
                  "is not 1, 2, or 4 bytes long.  Add support for the \n new type if this " +
                  "ever happens. ");
            }
            throw new IllegalArgumentException("invalid number length" + byteLength);
        }
        break;
      case 2:   // String
        int length = readValue(npa, sizes[4]); // number of bytes to represent
                                           // type of node. == DLD from header
        v = new String(npa.readString(length));
        
        if(LOGGER.isDebugEnabled())
        {
          LOGGER.debug("object: " + currentObject + "string  (build element). " + v);
        }
        break;
      case 3:   // byte[]
        length = readValue(npa, sizes[4]);     // number of bytes to represent
                                           // type of node. == DLD from header

        byte [] b = new byte[length];
        npa.readFully(b);
        v = b;
        if(LOGGER.isDebugEnabled())
        {
          LOGGER.debug("object: " + currentObject + "byte array  (build element). " + Format.byteArrayToString((byte []) v));
        }
        break;
      case 0:
        // Type 0 is a nested container with this many children, each parsed recursively with the
        // same width array.
        int subNodeCount = readValue(npa, sizes[2]);  // build container
                                              // container number of elements
                                              // (amount of sub-nodes)
                                              // == CNE from header

        if(LOGGER.isDebugEnabled())
        {
          LOGGER.debug("object: " + currentObject + " has " + subNodeCount + " elements.");
        }

        // The container byte length is read only to advance the stream; children are parsed by
        // count, not by length.
        readValue(npa, sizes[3]); // bytes needed to represent # of bytes
                              // in container. == CLD from header

        Map<Integer, Object> userObject = new HashMap<Integer, Object>();

        // The child map is stored before its children are read, so it is filled in place.
        node.put(new Integer(object), userObject);

        for(int i = 0; i < subNodeCount; i++)
        {
          if(LOGGER.isDebugEnabled())
          {
            LOGGER.debug("object: " + currentObject + ", parsing node: " + (i + 1));
          }

          // recurse into sub nodes
          recurseNodeVersion1(npa, userObject, sizes, currentObject);
        }
        // Return here so the container is not overwritten by the null v at the end.
        return;         // this differs from the others
      default:
        if(LOGGER.isEnabledFor(Level.ERROR))
        {
          LOGGER.error("Unknown type: " + type);
        }
        throw new IllegalArgumentException("Unknown container type: " + type);
    }

    if(v instanceof String)
    {
      // Only string leaves go into the status text map, keyed by full path; duplicate paths keep
      // the last value.
      deviceStatusTexData.put(currentObject, (String)v);
      if(LOGGER.isDebugEnabled())
        LOGGER.debug("                                                         String value: " +
                     v + " with a key of " + new Integer(object));
    }
    node.put(new Integer(object), v);
  }

  /**
   * Reads an unsigned big-endian field of 1 or 2 bytes, so the range is 0..255 or 0..65535. Any
   * other width, including -1 for a missing header field, throws IllegalArgumentException.
   */
  private static int readValue(final NpaDataInputStream npa, final int byteLength) throws IOException
  {
    switch(byteLength)
    {
      case 1:
        return npa.readUnsignedByte();
      case 2:
        return npa.readUnsignedShort();
      default:
        throw new IllegalArgumentException("Unknown numOfBytes: " + byteLength);
    }
  }

  /**
   * Gets thread safe copy of the map that holds values of device status text.
   *
   * @return  device status text data.
   */
  public static Map<String, String> getDeviceStatusTextData()
  {
    // Returns a copy, so later parses do not change it. This throws NullPointerException if
    // readContainer has never run.
    return Collections.synchronizedMap(new HashMap<String, String>(deviceStatusTexData));
  }

  /**
   * Main function for test purpose.
   *
   * @param args  command line arguments
   */
  public static void main(final String [] args)
  {
    // This sends three fixed packets to the device named by the first argument (default
    // 203.0.113.10), hands the result of the second to the alert handler, and prints the texts
    // whose paths end in ".2.1.3" joined with colons. An empty result becomes "Ready".
    String host = args.length > 0 ? args[0] : "203.0.113.10";

    byte cmdPacket[] =
    {
      (byte)0xa5, (byte)0x00, (byte)0x0f, (byte)0x50, (byte)0xe0, (byte)0x73,
      (byte)0x07, (byte)0x08, (byte)0x00, (byte)0x00, (byte)0x0f, (byte)0x00,
      (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x01, (byte)0x00
    };

    byte cmdPacket2[] =
    {
      (byte)0xa5, (byte)0x00, (byte)0x04, (byte)0x50, (byte)0xe0, (byte)0x73,
      (byte)0x03, (byte)0x08, (byte)0x00, (byte)0x00, (byte)0x0f, (byte)0x00,
      (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00
    };

    byte cmdPacket3[] =
    {
      (byte)0xa5, (byte)0x00, (byte)0x0f, (byte)0x50, (byte)0xe0, (byte)0x73,
      (byte)0x07, (byte)0x08, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00,
      (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x01, (byte)0x00
    };


    sendCommand(host, cmdPacket);
    Command cmd = sendCommand(host, cmdPacket2);
    sendCommand(host, cmdPacket3);

    ExtendedAlertHandler eah = new ExtendedAlertHandler();

    try
    {
      eah.eval(cmd);
    }
    catch(Exception ioe)
    {
      if(LOGGER.isEnabledFor(Level.ERROR))
      {
        LOGGER.error("NPA Container parsing failed. ");
      }
    }

    List l = eah.getDeviceStatusTextData();
    String response = "";

    Iterator i = l.iterator();

    while (i.hasNext())
    {
      Map map = (Map)i.next();
      Iterator keys = map.keySet().iterator();

      while (keys.hasNext())
      {
        String k = (String)keys.next();
        if (k.endsWith(".2.1.3"))
        {
          response += (String)map.get(k) + ":";
        }
      }
    }

    if (response.endsWith(":"))
    {
      response = response.substring(0, response.length() - 1);
    }

    if (response.equals(""))
    {
      response = "Ready";
    }
    System.out.println(response);
  }

  private static Command sendCommand(final String address, final byte [] cmdpacket)
  {
    Command cmd = null;
    SendServiceImpl sender = null;
    Translator translator = new NpaTranslatorImpl();

    TcpipAddress tcpAddress;
    tcpAddress = new TcpipAddress(address);
    // The port is fixed at 9300 for NPA traffic.
    tcpAddress.setIPPortNumber(9300);
    SendNpantDeviceData deviceData = new SendNpantDeviceData("", tcpAddress, NPA_REQUEST_ID);
    // One try, waiting the NPANT receive timeout (transport.NPANT.timeout seconds); sendData
    // sends nothing without a list of tries.
    deviceData.setRcvTimeoutRetries(String.valueOf(deviceData.getRcvTimeout()));
    NpaManagementDataImpl data = new NpaManagementDataImpl(cmdpacket, deviceData);

    sender = new SendServiceImpl();
    ManagementData mdata = sender.sendData(data);
    cmd = translator.translateData(mdata);
    System.out.println(cmd.getCommand());
    for (Map.Entry<String, Object> attribute : cmd.getAttributes().entrySet())
    {
      Object value = attribute.getValue();
      System.out.println("  " + attribute.getKey() + " = "
                         + (value instanceof byte[] ? "\n" + Format.byteArrayToString((byte[]) value) : value));
    }

    return cmd;
  }
}
