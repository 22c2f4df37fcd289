package com.dranotia.ctt.translator.impl.npaparser;

/**
 * Base of the generated AST node classes (the grammar's NODE_CLASS): the names and values the
 * parser reads from Npa.ctl, with "" for a part the file leaves out.
 */
public class NpaNode extends SimpleNode
{
  String attribute = "";
  String type = "";
  String nodeValue = "";
  String mask = "";
  String subscript = "";

  public NpaNode(int id) { super(id); }

  public NpaNode(NpaParser p, int id) { super(p, id); }

  /** The name: of a procedure, command, variable, valid value or NPA field. */
  public String getAttribute() { return attribute; }

  /** The keyword: BYTE/WORD/DWORD for a size, PROCEDURE or NPA_... for a function or block. */
  public String getType() { return type; }

  /** The value assigned with "=", as written (number, {0x..} list, quoted string or name). */
  public String getValue() { return nodeValue; }

  /**
   * The bit mask to apply to the value, as written; "" when none is given, which ProcessNumber
   * reads as all bits.
   */
  public String getMask() { return mask; }

  /** The element count of a size; "1" when no [n] is given. */
  public String getSubscript() { return subscript; }
}
