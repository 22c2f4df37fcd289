package com.dranotia.ctt.translator.impl;

import com.dranotia.ctt.command.Command;
import com.dranotia.ctt.command.impl.CommandImpl;
import com.dranotia.ctt.translator.Translator;
import com.dranotia.ctt.translator.impl.npaparser.ASTStart;
import com.dranotia.ctt.translator.impl.npaparser.NpaBufferVisitor;
import com.dranotia.ctt.translator.impl.npaparser.NpaCommandVisitor;
import com.dranotia.ctt.translator.impl.npaparser.NpaParser;
import com.dranotia.ctt.translator.impl.npaparser.NpaStackVisitor;
import com.dranotia.ctt.translator.impl.npaparser.ParseException;
import com.dranotia.ctt.translator.impl.npaparser.SimpleNode;
import com.dranotia.ctt.transport.DeviceData;
import com.dranotia.ctt.transport.ManagementData;
import com.dranotia.ctt.transportImpl.NpaManagementDataImpl;
import com.dranotia.ctt.util.Format;
import com.dranotia.ctt.util.ResourceLoader;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Stack;
import java.util.Vector;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * This is an implementation of Translator.<br>
 * It translates ManagementData objects into Command objects and vice versa.
 */

public final class NpaTranslatorImpl
  implements Translator
{
  /**
   * The parser and its start node are static and shared by every instance. The command, data and
   * stack are per instance, so one translator must not be used from several threads at once.
   */
  private static final Logger LOGGER = Logger.getLogger(NpaTranslatorImpl.class);
  private static final String PARSERNAME = "Npa.ctl";
  private static NpaParser parser;
  private static ASTStart startNode;
  private static Object initMutex = new Object();

  private static final String DEFAULT_ENCODING = "Cp850";

  private Command command;
  private NpaManagementDataImpl data;

  private Stack<Object> stack = new Stack<Object>();

  /**
   * Every translator walks the same tree, so the control file is parsed once at class load.
   */
  static
  {
    initializeParser();
  }

  /**
   * Translates the command into an NpaManagementDataImpl object.
   *
   * @param  command       Command object to translate into ManagementData object
   * @param  deviceData    The device data
   * @return               ManagementData object
   * @see Translator#translateCommand(Command, DeviceData)
   */
  public ManagementData translateCommand(final Command command, final DeviceData deviceData)
  {
    if(command == null)
    {
      throw new NullPointerException("null 'command' object");
    }

    this.command = command;
    this.data = new NpaManagementDataImpl(deviceData);

    NpaCommandVisitor visitor = new NpaCommandVisitor();
    // The command visitor leaves its result on this translator's stack, and element 0 is taken as
    // the root for the second pass. The stack is never cleared, so a reused instance could see an
    // older entry at index 0.
    startNode.jjtAccept(visitor, this);

    Vector v = stackToVector();   // this is the return result from visitor.
    SimpleNode n = (SimpleNode) v.get(0);
    NpaStackVisitor stackVisitor = new NpaStackVisitor();
    n.jjtAccept(stackVisitor, this);


    /* All the data is now in the NpaManagementDataImpl object */

    return this.data;
  }

  /**
   * This method returns a handle to the Command object.
   *
   * @param data the <code>ManagementData</code> object to translate.
   * @return a reference to the new <code>Command</code> object.
   */
   public Command translateData(final ManagementData data)
   {
     if(data == null)
     {
       throw new NullPointerException("data was null");
     }

     // command is reset a second time below, so this first instance is replaced before any use.
     command = new CommandImpl();

     this.data = (NpaManagementDataImpl) data;

     if(LOGGER.isDebugEnabled())
     {
       LOGGER.debug("commands.data " + Format.byteArrayToString(this.data.getPacket()));
     }

     command = new CommandImpl();

     if(LOGGER.isDebugEnabled())
     {
       LOGGER.debug("commands.data " + Format.byteArrayToString(this.data.getPacket()));
     }

     NpaBufferVisitor visitor = new NpaBufferVisitor();

     // The buffer visitor fills command from the packet in this.data; it reads both through this
     // translator.
     startNode.jjtAccept(visitor, this);

     if(LOGGER.isDebugEnabled())
     {
       LOGGER.debug("translateData  >" + command.getCommand());
     }

     return command;
  }

  /**
   * Pushes an object onto the stack of this translator.
   *
   * @param item the object to be pushed onto this stack.
   * @return the <code>item</code> argument.
   * */
  public Object stackPush(final Object item)
  {
    return stack.push(item);
  }

  /**
   * Removes the object at the top of this stack and returns that
   * object as the value of this function.
   *
   * @return The object at the top of this stack (the last item
   * of the <tt>Vector</tt> object).
   * @see java.util.Stack#pop()
   */
  public Object stackPop()
  {
    return stack.pop();
  }

  /**
   * Tests if this stack is empty.
   *
   * @return <code>true</code> if and only if this stack contains
   * no items; <code>false</code> otherwise.
   * @see java.util.Stack#empty()
   */
  public boolean stackEmpty()
  {
    return stack.empty();
  }

  /**
   * Return the stack referenced by this object.
   *
   * @return The stack referenced by this object.
   * @see java.util.Stack
   */
  public Vector stackToVector()
  {
    // This returns the live stack itself, not a copy, so changes through the Vector affect the
    // stack.
    return stack;
  }

  /**
   * Sets the Command object for this object.
   *
   * @param aCommand Set this object's Command reference to this object.
   */
  public void setCommand(final Command aCommand)
  {
    if(aCommand == null)
    {
      throw new NullPointerException("null 'aCommand'");
    }

    this.command = aCommand;
  }

  /**
   * Returns a reference to the current Command object for this object.
   *
   * @return the current Command object for this object.
   */
  public Command getCommand()
  {
    return command;
  }

  /**
   * Returns a reference to the current ManagementData object for this object.
   *
   * @return the current ManagementData object for this object.
   */
  public NpaManagementDataImpl getData()
  {
    return data;
  }

  /**
   * Returns the default character encoding in use.
   *
   * @return the default character encoding being used.
   */
  public String getEncoding()
  {
    return DEFAULT_ENCODING;
  }

  /**
   * Returns a reference to the current Stack object for this object.
   *
   * @return the current Stack object for this object.
   */
  public Stack<Object> getStack()
  {
    assert stack != null;

    return stack;
  }

  /**
   * Converts a byte array to a String using the current encoding.
   *
   * @param source The array to convert.
   * @return A string representation of the given <code>source</code> byte array.
   */
  public String encodeString(final byte[] source)
  {
    if(source == null)
    {
      throw new NullPointerException("parameter was null");
    }

    try
    {
      // Cp850 is always used here and in encodeByteArray, so bytes and strings round-trip only for
      // characters in that code page.
      return new String(source, getEncoding());
    }
    catch(UnsupportedEncodingException uee)
    {
      throw new IllegalArgumentException("Unknown Encoding", uee);
    }
  }

  /**
   * Converts a string to a byte array using the current encoding.
   *
   * @param s the string to convert to a byte array.
   * @return a byte array representation of the string.
   */
  public byte[] encodeByteArray(final String s)
  {
    if(s == null)
    {
      throw new NullPointerException("string was 'null'");
    }

    try
    {
      return s.getBytes(getEncoding());
    }
    catch(UnsupportedEncodingException uee)
    {
      throw new IllegalArgumentException("Unknown Encoding", uee);
    }
  }

  /**
   * This method initializes the parser that will be used for reading the
   * Npa.ctl file.
   */
  public static void initializeParser()
  {
    // Errors are only logged. If the resource fails to load, parser stays null and the next call
    // throws NullPointerException. If parsing fails, startNode stays null and the translate
    // methods throw NullPointerException.
    try
    {
      InputStream is = ResourceLoader.getResourceAsStream(PARSERNAME);
      parser = new NpaParser(is);
    }
    catch (Exception e)
    {
      if(LOGGER.isEnabledFor(Level.ERROR))
      {
        LOGGER.error("File " + PARSERNAME + " not found. The application is terminated !");
      }
    }
    try
    {
      startNode = parser.Start();
    }
    catch (ParseException pe)
    {
      if(LOGGER.isEnabledFor(Level.ERROR))
      {
        LOGGER.error("The parsing error has occured during parser initializing.", pe);
      }
    }
  }
}
