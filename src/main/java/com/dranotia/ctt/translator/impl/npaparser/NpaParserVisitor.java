/*
 * Declares one visit method for each tree node class, plus a fallback taking SimpleNode, so an
 * implementation handles each node type separately; every method takes the node and a
 * caller-supplied data object and returns an Object.
 */
package com.dranotia.ctt.translator.impl.npaparser;

public interface NpaParserVisitor
{
  public Object visit(SimpleNode node, Object data);

  public Object visit(ASTStart node, Object data);
  public Object visit(ASTProcedure node, Object data);
  public Object visit(ASTBlock node, Object data);
  public Object visit(ASTBegin node, Object data);
  public Object visit(ASTEnd node, Object data);
  public Object visit(ASTLoop node, Object data);
  public Object visit(ASTFunction node, Object data);
  public Object visit(ASTNpaBlock node, Object data);
  public Object visit(ASTNpaFunction node, Object data);
  public Object visit(ASTStatement node, Object data);
  public Object visit(ASTSize node, Object data);
  public Object visit(ASTAttribute node, Object data);
  public Object visit(ASTValidValue node, Object data);
}
