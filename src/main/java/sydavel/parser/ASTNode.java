package sydavel.parser;

import antlr.CommonAST;

/**
 * The tree node the parser builds (setASTNodeType("sydavel.parser.ASTNode")); serializable, so a
 * parsed tree can be sent to remote listeners.
 */
public class ASTNode extends CommonAST {
}
