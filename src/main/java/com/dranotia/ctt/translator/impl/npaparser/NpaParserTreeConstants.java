/*
 * Numbers each kind of tree node the parser builds from 0 to 13, and jjtNodeName holds each kind's
 * name at that number, so index 8 (JJTNPABLOCK) gives "NpaBlock".
 */
package com.dranotia.ctt.translator.impl.npaparser;

public interface NpaParserTreeConstants
{
  public int JJTSTART = 0;
  public int JJTVOID = 1;
  public int JJTPROCEDURE = 2;
  public int JJTBLOCK = 3;
  public int JJTBEGIN = 4;
  public int JJTEND = 5;
  public int JJTLOOP = 6;
  public int JJTFUNCTION = 7;
  public int JJTNPABLOCK = 8;
  public int JJTNPAFUNCTION = 9;
  public int JJTSTATEMENT = 10;
  public int JJTSIZE = 11;
  public int JJTATTRIBUTE = 12;
  public int JJTVALIDVALUE = 13;


  public String[] jjtNodeName = {
    "Start",
    "void",
    "Procedure",
    "Block",
    "Begin",
    "End",
    "Loop",
    "Function",
    "NpaBlock",
    "NpaFunction",
    "Statement",
    "Size",
    "Attribute",
    "ValidValue",
  };
}
