/*
 * Exercises the NPA command grammar: a generated parser turns text into a tree of AST nodes, and
 * each node keeps the typed values read from its statement. The tests read those values back and
 * check that a statement without a name is refused. They also run a command visitor that records
 * the visited node path on a translator. PrintCommandsVisitor.main is run with standard output
 * captured, and part of the tree it prints is matched.
 */
package com.dranotia.ctt.translator.impl.npaparser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import com.dranotia.ctt.command.impl.CommandImpl;
import com.dranotia.ctt.translator.impl.NpaTranslatorImpl;

import org.junit.Test;

public class NpaParserTest
{
  @Test
  public void printsTheCommandTreeOfNpaCtl()
  {
    // Standard output is swapped for a buffer so main's printout can be inspected; the finally
    // puts the original stream back even if main throws.
    PrintStream stdout = System.out;
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    System.setOut(new PrintStream(out, true));
    try { PrintCommandsVisitor.main(new String[0]); }
    finally { System.setOut(stdout); }
    String tree = out.toString();
    // Statement lines are indented six spaces and end with a space, and that exact spacing is part
    // of what is matched.
    assertTrue(tree, tree.contains("\nRequest\n      BYTE flags = 0x50 \n\nDranotiaExtension\n\nExtendedAlerts\n\nCurrentStatus\n"
        + "      BYTE bitfieldLength = 8 \n      BYTE bitfield[8] = {0x00,0x00,0x0F,0x00,0x00,0x00,0x00,0x00} \n"));
    // a procedure call prints the procedure's statements
    assertTrue(tree, tree.contains("\nGetCurrentFont\n      BYTE sourceId [ Resident, RemovableFontCard, Disk, Ram, Flash ]\n      WORD position \n"));
  }

  @Test
  public void nodesHoldWhatTheStatementSays() throws ParseException
  {
    // One BEGIN block holds a statement with a subscripted WORD size, a masked attribute with one
    // valid value and a masked sub-field, then an NPA block with one function.
    ASTStart start = parse("{ BEGIN A WORD[2] v = 0x12 MASK 0xF0 [On = 0x10] { low MASK 0x0F }; NPA_BLOCK(b) NPA_ASCII(s); NPA_BLOCK_END END }");
    // Child 0 of the start node is the block; its child 0 is the BEGIN node and its child 1 prints
    // as End.
    SimpleNode begin = (SimpleNode) start.jjtGetChild(0).jjtGetChild(0);
    ASTStatement statement = (ASTStatement) begin.jjtGetChild(0);
    ASTSize size = (ASTSize) statement.jjtGetChild(0);
    ASTAttribute v = (ASTAttribute) statement.jjtGetChild(1);
    ASTValidValue on = (ASTValidValue) v.jjtGetChild(0);
    ASTNpaBlock block = (ASTNpaBlock) begin.jjtGetChild(1);
    // The values come back as written, with hex kept as text such as 0x12, and the sub-field low
    // carries only its mask.
    assertEquals("A WORD 2 v 0x12 0xF0 On 0x10 low 0x0F NPA_BLOCK b NPA_ASCII s End",
        ((ASTBegin) begin).getAttribute() + " " + size.getType() + " " + size.getSubscript() + " " + v.getAttribute() + " "
        + v.getValue() + " " + v.getMask() + " " + on.getAttribute() + " " + on.getValue() + " "
        + ((ASTAttribute) statement.jjtGetChild(2)).getAttribute() + " " + ((ASTAttribute) statement.jjtGetChild(2)).getMask() + " "
        + block.getType() + " " + block.getAttribute() + " " + ((ASTNpaFunction) block.jjtGetChild(0)).getType() + " "
        + ((ASTNpaFunction) block.jjtGetChild(0)).getAttribute() + " " + start.jjtGetChild(0).jjtGetChild(1));
  }

  @Test(expected = ParseException.class)
  public void aStatementWithoutANameIsRejected() throws ParseException
  {
    // BYTE is followed directly by =, with no attribute name, so the parser must throw
    // ParseException.
    parse("{ BEGIN A BYTE = 1; END }");
  }

  @Test
  public void theCommandPathHoldsTheStartNodeOnce() throws ParseException
  {
    NpaTranslatorImpl translator = new NpaTranslatorImpl();
    translator.setCommand(new CommandImpl("A"));
    // Two procedures follow the block, yet the expected path holds Start once and no node from
    // either procedure.
    parse("{ BEGIN A BYTE v = 1; END } PROCEDURE P { BYTE p; } PROCEDURE Q { BYTE q; }").jjtAccept(new NpaCommandVisitor(), translator);
    assertEquals("[Start, Block, Begin, Statement, End]", String.valueOf(translator.getStack()));
  }

  private static ASTStart parse(String text) throws ParseException
  {
    // The text is read as bytes in the platform's default charset, which is enough for these ASCII
    // inputs.
    return new NpaParser(new ByteArrayInputStream(text.getBytes())).Start();
  }
}
