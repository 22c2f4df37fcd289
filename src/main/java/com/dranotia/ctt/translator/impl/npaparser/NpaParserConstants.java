package com.dranotia.ctt.translator.impl.npaparser;

/**
 * Token literal values and constants.
 */
public interface NpaParserConstants {

  /** End of File. */
  int EOF = 0;
  /** RegularExpression Id. */
  int SINGLE_LINE_COMMENT = 9;
  /** RegularExpression Id. */
  int MULTI_LINE_COMMENT = 10;
  /** RegularExpression Id. */
  int FORMAL_COMMENT = 11;
  /** RegularExpression Id. */
  int LCURLYBRACE = 13;
  /** RegularExpression Id. */
  int RCURLYBRACE = 14;
  /** RegularExpression Id. */
  int LSQUAREBRACKET = 15;
  /** RegularExpression Id. */
  int RSQUAREBRACKET = 16;
  /** RegularExpression Id. */
  int LPARENTHESIS = 17;
  /** RegularExpression Id. */
  int RPARENTHESIS = 18;
  /** RegularExpression Id. */
  int SEMICOLON = 19;
  /** RegularExpression Id. */
  int COMMA = 20;
  /** RegularExpression Id. */
  int ASSIGN = 21;
  /** RegularExpression Id. */
  int PROCEDURE = 22;
  /** RegularExpression Id. */
  int CLASS = 23;
  /** RegularExpression Id. */
  int BEGIN = 24;
  /** RegularExpression Id. */
  int END = 25;
  /** RegularExpression Id. */
  int LOOP_BEGIN = 26;
  /** RegularExpression Id. */
  int LOOP_END = 27;
  /** RegularExpression Id. */
  int BYTE = 28;
  /** RegularExpression Id. */
  int WORD = 29;
  /** RegularExpression Id. */
  int DWORD = 30;
  /** RegularExpression Id. */
  int MASK = 31;
  /** RegularExpression Id. */
  int NPA_LOOP = 32;
  /** RegularExpression Id. */
  int NPA_LOOP_1 = 33;
  /** RegularExpression Id. */
  int NPA_LOOP_2 = 34;
  /** RegularExpression Id. */
  int NPA_LOOP_END = 35;
  /** RegularExpression Id. */
  int NPA_BLOCK = 36;
  /** RegularExpression Id. */
  int NPA_BLOCK_2 = 37;
  /** RegularExpression Id. */
  int NPA_BLOCK_END = 38;
  /** RegularExpression Id. */
  int NPA_ASCII = 39;
  /** RegularExpression Id. */
  int NPA_ASCII_LONG = 40;
  /** RegularExpression Id. */
  int NPA_ASCIIZ = 41;
  /** RegularExpression Id. */
  int NPA_DATA = 42;
  /** RegularExpression Id. */
  int NPA_DATA_LONG = 43;
  /** RegularExpression Id. */
  int NPA_RAW = 44;
  /** RegularExpression Id. */
  int NAVM_DATA = 45;
  /** RegularExpression Id. */
  int NAVM_DATA_LONG = 46;
  /** RegularExpression Id. */
  int ATTRIBUTE = 47;
  /** RegularExpression Id. */
  int LETTER = 48;
  /** RegularExpression Id. */
  int VALUE = 49;
  /** RegularExpression Id. */
  int DECIMAL = 50;
  /** RegularExpression Id. */
  int HEXADECIMAL = 51;
  /** RegularExpression Id. */
  int DIGIT = 52;
  /** RegularExpression Id. */
  int BYTEARRAY = 53;
  /** RegularExpression Id. */
  int STRING = 54;

  /** Lexical state. */
  int DEFAULT = 0;
  /** Lexical state. */
  int IN_SINGLE_LINE_COMMENT = 1;
  /** Lexical state. */
  int IN_MULTI_LINE_COMMENT = 2;
  /** Lexical state. */
  int IN_FORMAL_COMMENT = 3;

  /** Literal token values. */
  String[] tokenImage = {
    "<EOF>",
    "\" \"",
    "\"\\t\"",
    "\"\\n\"",
    "\"\\r\"",
    "\"\\f\"",
    "\"//\"",
    "\"/*\"",
    "<token of kind 8>",
    "<SINGLE_LINE_COMMENT>",
    "\"*/\"",
    "\"*/\"",
    "<token of kind 12>",
    "\"{\"",
    "\"}\"",
    "\"[\"",
    "\"]\"",
    "\"(\"",
    "\")\"",
    "\";\"",
    "\",\"",
    "\"=\"",
    "\"PROCEDURE\"",
    "\"CLASS\"",
    "\"BEGIN\"",
    "\"END\"",
    "\"LOOP_BEGIN\"",
    "\"LOOP_END\"",
    "\"BYTE\"",
    "\"WORD\"",
    "\"DWORD\"",
    "\"MASK\"",
    "\"NPA_LOOP\"",
    "\"NPA_LOOP_1\"",
    "\"NPA_LOOP_2\"",
    "\"NPA_LOOP_END\"",
    "\"NPA_BLOCK\"",
    "\"NPA_BLOCK_2\"",
    "\"NPA_BLOCK_END\"",
    "\"NPA_ASCII\"",
    "\"NPA_ASCII_LONG\"",
    "\"NPA_ASCIIZ\"",
    "\"NPA_DATA\"",
    "\"NPA_DATA_LONG\"",
    "\"NPA_RAW\"",
    "\"NAVM_DATA\"",
    "\"NAVM_DATA_LONG\"",
    "<ATTRIBUTE>",
    "<LETTER>",
    "<VALUE>",
    "<DECIMAL>",
    "<HEXADECIMAL>",
    "<DIGIT>",
    "<BYTEARRAY>",
    "<STRING>",
  };

}
