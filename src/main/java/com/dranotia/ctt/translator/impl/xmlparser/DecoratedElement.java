package com.dranotia.ctt.translator.impl.xmlparser;

/**
 * An element on the XML compiler's stack of open parents, tagged with what it is: type 0 a Map
 * (children go in by name), type 1 a List (children are appended).
 */
public class DecoratedElement
{
  /**
   * Any type other than 0 or 1 makes XmlCompiler.addElement throw IllegalStateException.
   */
  private final byte type;
  private final Object value;

  public DecoratedElement(byte type, Object value)
  {
    this.type = type;
    this.value = value;
  }

  public byte getType() { return type; }

  public Object getValue() { return value; }
}
