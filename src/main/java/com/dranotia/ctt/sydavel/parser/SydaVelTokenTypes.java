package com.dranotia.ctt.sydavel.parser;

/**
 * Token type codes shared by the lexer and the parser. Each value is an index into
 * SydaVelParser._tokenNames, so the two must change together.
 */
public interface SydaVelTokenTypes {
	int EOF = 1;
	int NULL_TREE_LOOKAHEAD = 3;
	int LCURLY = 4;
	int ASSIGN = 5;
	int SEMI = 6;
	int RCURLY = 7;
	int IDENT = 8;
	int DOT = 9;
	int LBRACK = 10;
	int NUM_INT = 11;
	int RBRACK = 12;
	int LITERAL_static = 13;
	int LITERAL_Map = 14;
	int COMMA = 15;
	int LITERAL_aliases = 16;
	int CHAR_LITERAL = 17;
	int STRING_LITERAL = 18;
	int NUM_FLOAT = 19;
	int LITERAL_true = 20;
	int LITERAL_false = 21;
	int LITERAL_null = 22;
	int NUM_HEX = 23;
	int NUM_OCTAL = 24;
	int LITERAL_void = 25;
	int LPAREN = 26;
	int RPAREN = 27;
	int COLON = 28;
	int BNOT = 29;
	int WS = 30;
	int SL_COMMENT = 31;
	int ML_COMMENT = 32;
	int ESC = 33;
	int VOCAB = 34;
	int HEX_DIGIT = 35;
	int OCT_DIGIT = 36;
	int EXPONENT = 37;
	int FLOAT_SUFFIX = 38;
	/**
	 * DEFINITIONS is the type of the synthetic root node built by grammerUnit.
	 */
	int DEFINITIONS = 39;
}
