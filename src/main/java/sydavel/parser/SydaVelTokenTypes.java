/*
 * Constants that the lexer stamps on tokens and the parser matches on; the LITERAL_ codes are
 * keywords, and the lexer builds its keyword table from the same name array, so the two always
 * agree.
 */
package sydavel.parser;

/**
 * Token type codes shared by SydaVelLexer and SydaVelParser. Each value is the index of its name
 * in SydaVelParser._tokenNames.
 */
public interface SydaVelTokenTypes {
	int EOF = 1;
	int NULL_TREE_LOOKAHEAD = 3;
	/**
	 * Root and root are separate keywords because the lexer's keyword lookup is case-sensitive.
	 */
	int LITERAL_Root = 4;
	int LITERAL_root = 5;
	int DOT = 6;
	int LITERAL_sys = 7;
	int LITERAL_class = 8;
	int LITERAL_globals = 9;
	int LBRACK = 10;
	int NUM_INT = 11;
	int RBRACK = 12;
	int LITERAL_atStartUp = 13;
	int COLON = 14;
	int SEMI = 15;
	int LITERAL_atShutDown = 16;
	int BNOT = 17;
	int IDENT = 18;
	int LITERAL_persistent = 19;
	int LITERAL_transient = 20;
	int LCURLY = 21;
	int RCURLY = 22;
	int LITERAL_extends = 23;
	int LITERAL_null = 24;
	int ASSIGN = 25;
	int LITERAL_Semaphore = 26;
	int LPAREN = 27;
	int RPAREN = 28;
	int LITERAL_static = 29;
	int LITERAL_Map = 30;
	int COMMA = 31;
	int LITERAL_List = 32;
	int LITERAL_new = 33;
	int LITERAL_aliases = 34;
	int CHAR_LITERAL = 35;
	int STRING_LITERAL = 36;
	int NUM_FLOAT = 37;
	int LITERAL_true = 38;
	int LITERAL_false = 39;
	int NUM_HEX = 40;
	int NUM_OCTAL = 41;
	int LITERAL_void = 42;
	/**
	 * SydaVelLexer skips white space and comments rather than returning tokens for them, and it
	 * keeps escapes, digits, exponents and suffixes inside the text of larger tokens.
	 */
	int WS = 43;
	int SL_COMMENT = 44;
	int ML_COMMENT = 45;
	int ESC = 46;
	int VOCAB = 47;
	int HEX_DIGIT = 48;
	int OCT_DIGIT = 49;
	int EXPONENT = 50;
	int FLOAT_SUFFIX = 51;
	int DEFINITIONS = 52;
}
