/*
 * Parses a definitions script into nested Java maps while building an ANTLR tree, with two tokens
 * of lookahead. grammerUnit is the entry rule. It reads either a braced list of named members or a
 * single assigned table. It then descends through table, innerclass, classItems, tableItems and
 * expression, turning each name = value into a map entry and storing results in mapsCollection.
 * objectAliases reads that same collection, or maps loaded from another script, to resolve alias
 * references. Callers supply tokens through a constructor or setLexer, call grammerUnit, then read
 * getMapsCollection; semantic actions run only while inputState.guessing is 0.
 */
package com.dranotia.ctt.sydavel.parser;

import antlr.ASTFactory;
import antlr.ASTPair;
import antlr.LLkParser;
import antlr.NoViableAltException;
import antlr.ParserSharedInputState;
import antlr.RecognitionException;
import antlr.TokenBuffer;
import antlr.TokenStream;
import antlr.TokenStreamException;
import antlr.collections.AST;
import antlr.collections.impl.ASTArray;
import antlr.collections.impl.BitSet;

import java.util.HashMap;
import java.util.Map;

/**
 * Implements the token type constants so rule code can name tokens such as LCURLY directly; every
 * rule leaves its subtree in the inherited returnAST for its caller to attach.
 */
public class SydaVelParser extends LLkParser implements SydaVelTokenTypes
{
    // Map of all the maps in the current grammar unit
    private Map mapsCollection = new HashMap();

    public SydaVelParser()
    {
        // Two tokens of lookahead, which table needs to tell [ ] from [ item ... ] by LA(2).
        super(2);
        tokenNames = _tokenNames;
        buildTokenTypeASTClassMap();
        astFactory = new ASTFactory(getTokenTypeToASTClassMap());
        // This constructor also creates a fresh mapsCollection.
        mapsCollection = new HashMap();
    }

    public void setLexer(SydaVelLexer lexer)
    {
        // Gives a parser made by the no-argument constructor its token source; rules read tokens
        // through LA and LT from this buffer, so it has to be set before grammerUnit runs.
        setTokenBuffer(new TokenBuffer(lexer));
    }

    /**
     * @return Returns the mapsCollection.
     */
    public Map getMapsCollection()
    {
        // Returns the live field, so entries added by later parsing on this parser appear in the
        // same map.
        return mapsCollection;
    }

/**
 * Each constructor installs the token names and a new AST factory; only the no-argument one also
 * replaces mapsCollection, the rest keep the map from the field initializer.
 */
protected SydaVelParser(TokenBuffer tokenBuf, int k) {
  super(tokenBuf,k);
  tokenNames = _tokenNames;
  buildTokenTypeASTClassMap();
  astFactory = new ASTFactory(getTokenTypeToASTClassMap());
}

public SydaVelParser(TokenBuffer tokenBuf) {
  this(tokenBuf,2);
}

protected SydaVelParser(TokenStream lexer, int k) {
  super(lexer,k);
  tokenNames = _tokenNames;
  buildTokenTypeASTClassMap();
  astFactory = new ASTFactory(getTokenTypeToASTClassMap());
}

public SydaVelParser(TokenStream lexer) {
  this(lexer,2);
}

public SydaVelParser(ParserSharedInputState state) {
  super(state,2);
  tokenNames = _tokenNames;
  buildTokenTypeASTClassMap();
  astFactory = new ASTFactory(getTokenTypeToASTClassMap());
}

	/**
	 * After a first member name, a brace opens a list of name = innerclass-or-table; entries, each
	 * stored in mapsCollection under its name. An ASSIGN instead reads one table whose entries are
	 * merged straight into mapsCollection, and the first name is not used as a key. The whole tree
	 * is finally wrapped under a DEFINITIONS node.
	 */
	public final void grammerUnit() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		AST grammerUnit_AST = null;
		AST tmp3_AST = null;
		AST tmp7_AST = null;
		
		Map table = null;
		
		
		memberName();
		astFactory.addASTChild(currentAST, returnAST);
		{
		switch ( LA(1)) {
		case LCURLY:
		{
			match(LCURLY);
			{
			_loop6:
			do {
				// Another member follows only if the next token is in _tokenSet_0; otherwise the
				// loop ends and RCURLY is required.
				if ((_tokenSet_0.member(LA(1)))) {
					String id;
					id=memberName();
					astFactory.addASTChild(currentAST, returnAST);
					tmp3_AST = astFactory.create(LT(1));
					astFactory.makeASTRoot(currentAST, tmp3_AST);
					match(ASSIGN);
					Map member;
					{
					// IDENT starts an innerclass (name { ... }); static, Map or [ starts a table.
					switch ( LA(1)) {
					case IDENT:
					{
						member = innerclass();
						astFactory.addASTChild(currentAST, returnAST);
						break;
					}
					case LITERAL_static:
					case LITERAL_Map:
					case LBRACK:
					{
						member = table();
						astFactory.addASTChild(currentAST, returnAST);
						break;
					}
					default:
					{
						throw new NoViableAltException(LT(1), getFilename());
					}
					}
					}
					match(SEMI);
					if ( inputState.guessing==0 ) {
						// A later member with the same name replaces the earlier map.
						mapsCollection.put(id,member);
					}
				}
				else {
					break _loop6;
				}
				
			} while (true);
			}
			match(RCURLY);
			break;
		}
		case ASSIGN:
		{
			tmp7_AST = astFactory.create(LT(1));
			astFactory.makeASTRoot(currentAST, tmp7_AST);
			match(ASSIGN);
			table = table();
			astFactory.addASTChild(currentAST, returnAST);
			match(SEMI);
			if ( inputState.guessing==0 ) {
				// putAll copies each table entry up as a top-level member, so for x = [a = 1, b =
				// 2]; the collection gains keys a and b mapped to Integer 1 and 2, and no key x.
				mapsCollection.putAll(table);
			}
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		}
		// EOF must follow, so any token after the closing brace or SEMI makes the parse fail.
		match(EOF);
		if ( inputState.guessing==0 ) {
			grammerUnit_AST = currentAST.root;
			// Wraps whatever tree was built under a new DEFINITIONS root, then points currentAST
			// at that root's children so the wrapped tree becomes returnAST.
			grammerUnit_AST = astFactory.make( (new ASTArray(2)).add(astFactory.create(DEFINITIONS,"Definitions")).add(grammerUnit_AST));
			currentAST.root = grammerUnit_AST;
			currentAST.child = grammerUnit_AST!=null &&grammerUnit_AST.getFirstChild()!=null ?
				grammerUnit_AST.getFirstChild() : grammerUnit_AST;
			currentAST.advanceChildToEnd();
		}
		grammerUnit_AST = currentAST.root;
		returnAST = grammerUnit_AST;
	}
	
	/**
	 * Accepts one name token and returns its text as a key; hex and octal forms are turned into
	 * decimal strings and [n] yields the text of n. No node is added to currentAST, so returnAST
	 * ends null and names leave no mark in the tree.
	 */
	public final String  memberName() throws RecognitionException, TokenStreamException {
		String memberName=null;
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		AST memberName_AST = null;
		AST tmp10_AST = null;
		AST tmp11_AST = null;
		AST tmp12_AST = null;
		AST tmp13_AST = null;
		AST tmp14_AST = null;
		AST tmp15_AST = null;
		AST tmp16_AST = null;
		
		
		switch ( LA(1)) {
		case IDENT:
		{
			tmp10_AST = astFactory.create(LT(1));
			match(IDENT);
			if ( inputState.guessing==0 ) {
				memberName = tmp10_AST.getText();
			}
			memberName_AST = currentAST.root;
			break;
		}
		case STRING_LITERAL:
		{
			tmp11_AST = astFactory.create(LT(1));
			match(STRING_LITERAL);
			if ( inputState.guessing==0 ) {
				memberName = tmp11_AST.getText();
			}
			memberName_AST = currentAST.root;
			break;
		}
		case CHAR_LITERAL:
		{
			tmp12_AST = astFactory.create(LT(1));
			match(CHAR_LITERAL);
			if ( inputState.guessing==0 ) {
				memberName = tmp12_AST.getText();
			}
			memberName_AST = currentAST.root;
			break;
		}
		case NUM_INT:
		{
			tmp13_AST = astFactory.create(LT(1));
			match(NUM_INT);
			if ( inputState.guessing==0 ) {
				memberName = tmp13_AST.getText();
			}
			memberName_AST = currentAST.root;
			break;
		}
		case NUM_HEX:
		{
			tmp14_AST = astFactory.create(LT(1));
			match(NUM_HEX);
			if ( inputState.guessing==0 ) {
				// Drops the first two characters of the text and parses the rest in base 16, so if
				// the text is 0x1F the key becomes "31"; Long.parseLong throws
				// NumberFormatException for values beyond the long range.
				memberName = String.valueOf(Long.parseLong(tmp14_AST.getText().substring(2),16));
			}
			memberName_AST = currentAST.root;
			break;
		}
		case NUM_OCTAL:
		{
			tmp15_AST = astFactory.create(LT(1));
			match(NUM_OCTAL);
			if ( inputState.guessing==0 ) {
				// Same as the hex case but in base 8: text whose part after the first two
				// characters is 17 gives the key "15".
				memberName = String.valueOf(Long.parseLong(tmp15_AST.getText().substring(2),8));
			}
			memberName_AST = currentAST.root;
			break;
		}
		case LBRACK:
		{
			// indexed member name: [NUM_INT]
			match(LBRACK);
			// Only the NUM_INT text is kept, so [3] and a bare 3 give the same key "3".
			tmp16_AST = astFactory.create(LT(1));
			match(NUM_INT);
			match(RBRACK);
			if ( inputState.guessing==0 ) {
				memberName = tmp16_AST.getText();
			}
			memberName_AST = currentAST.root;
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		returnAST = memberName_AST;
		return memberName;
	}
	
	/**
	 * Reads an optional static, an optional Map keyword, then a bracketed list, and returns a new
	 * HashMap filled by tableItems, or left empty for [ ]. While guessing, the map is never
	 * created and null is returned.
	 */
	public final Map  table() throws RecognitionException, TokenStreamException {
		Map table;
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		AST table_AST = null;
		
		table = null;
		
		
		switch ( LA(1)) {
		case LITERAL_static:
		{
			match(LITERAL_static);
			break;
		}
		case LBRACK:
		case LITERAL_Map:
		{
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		if ( inputState.guessing==0 ) {
			table = new HashMap();
		}
		{
		switch ( LA(1)) {
		case LBRACK:
		{
			break;
		}
		case LITERAL_Map:
		{
			match(LITERAL_Map);
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		}
		{
		// LA(2) picks the branch: [ directly followed by ] is the empty table, which gets a lone
		// void node as its tree, while [ followed by a token in _tokenSet_0 starts items. Anything
		// else, such as Map not followed by [, is rejected.
		if ((LA(1)==LBRACK) && (LA(2)==RBRACK)) {
			match(LBRACK);
			match(RBRACK);
			if ( inputState.guessing==0 ) {
				table_AST = currentAST.root;
				table_AST = astFactory.make( (new ASTArray(1)).add(astFactory.create(LITERAL_void,"void")));
				currentAST.root = table_AST;
				currentAST.child = table_AST!=null &&table_AST.getFirstChild()!=null ?
					table_AST.getFirstChild() : table_AST;
				currentAST.advanceChildToEnd();
			}
		}
		else if ((LA(1)==LBRACK) && (_tokenSet_0.member(LA(2)))) {
			match(LBRACK);
			tableItems(table);
			astFactory.addASTChild(currentAST, returnAST);
			match(RBRACK);
		}
		else {
			throw new NoViableAltException(LT(1), getFilename());
		}
		
		}
		table_AST = currentAST.root;
		returnAST = table_AST;
		return table;
	}
	
	/**
	 * Matches IDENT { classItems } with the IDENT as tree root and returns the map of its items;
	 * the IDENT text is not used as a key here, since the caller stores the map under its own
	 * name.
	 */
	public final Map  innerclass() throws RecognitionException, TokenStreamException {
		Map innerclass;
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		AST innerclass_AST = null;
		AST tmp25_AST = null;
		
		Map classItems = new HashMap();
		
		
		tmp25_AST = astFactory.create(LT(1));
		astFactory.makeASTRoot(currentAST, tmp25_AST);
		match(IDENT);
		match(LCURLY);
		classItems(classItems);
		astFactory.addASTChild(currentAST, returnAST);
		match(RCURLY);
		innerclass = classItems;
		innerclass_AST = currentAST.root;
		returnAST = innerclass_AST;
		return innerclass;
	}
	
	public final void classItems(
		Map classItems
	) throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		AST classItems_AST = null;
		
		
		{
		// Keeps reading items while the next token is in _tokenSet_0, so an empty body { } gives
		// an empty map.
		_loop22:
		do {
			if ((_tokenSet_0.member(LA(1)))) {
				classItem(classItems);
				astFactory.addASTChild(currentAST, returnAST);
			}
			else {
				break _loop22;
			}
			
		} while (true);
		}
		classItems_AST = currentAST.root;
		returnAST = classItems_AST;
	}
	
	/**
	 * Reads a chain of names, then = value ;, and stores the value under the last name only. For
	 * a.b.c = 1; memberName returns a, b, c in turn, so the map gains c mapped to Integer 1, and a
	 * and b are dropped.
	 */
	public final void classItem(
		Map classItems
	) throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		AST classItem_AST = null;
		AST tmp32_AST = null;
		
		Object classItem = null;
		
		String name = memberName();
		astFactory.addASTChild(currentAST, returnAST);
		{
		_loop25:
		do {
			if ((_tokenSet_1.member(LA(1)))) {
				{
				// The DOT is optional: the switch accepts a DOT or goes straight on to a name
				// token, so a b = 1; is read the same as a.b = 1;.
				switch ( LA(1)) {
				case DOT:
				{
					tmp32_AST = astFactory.create(LT(1));
					match(DOT);
					break;
				}
				case IDENT:
				case CHAR_LITERAL:
				case STRING_LITERAL:
				case NUM_INT:
				case NUM_HEX:
				case NUM_OCTAL:
				case LBRACK:
				{
					break;
				}
				default:
				{
					throw new NoViableAltException(LT(1), getFilename());
				}
				}
				}
				name = memberName();
				astFactory.addASTChild(currentAST, returnAST);
			}
			else {
				break _loop25;
			}
			
		} while (true);
		}
		classItem=classItemAssignment();
		astFactory.addASTChild(currentAST, returnAST);
		if ( inputState.guessing==0 ) {
			classItems.put(name,classItem);
		}
		classItem_AST = currentAST.root;
		returnAST = classItem_AST;
	}
	
	/**
	 * Unlike a table item, which is separated by commas, a class item's assignment has to end in
	 * SEMI.
	 */
	public final Object  classItemAssignment() throws RecognitionException, TokenStreamException {
		Object classItemAssignment;
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		AST classItemAssignment_AST = null;
		
		classItemAssignment = assignment();
		match(SEMI);
		classItemAssignment_AST = currentAST.root;
		returnAST = classItemAssignment_AST;
		return classItemAssignment;
	}
	
	/**
	 * Matches ASSIGN as the tree root and returns the value of the expression after it; the caller
	 * decides which map the value goes into.
	 */
	public final Object  assignment() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		AST assignment_AST = null;
		AST tmp36_AST = null;
		
		Object assign = null;
		
		
		tmp36_AST = astFactory.create(LT(1));
		astFactory.makeASTRoot(currentAST, tmp36_AST);
		match(ASSIGN);
		assign=expression();
		astFactory.addASTChild(currentAST, returnAST);
		assignment_AST = currentAST.root;
		returnAST = assignment_AST;
		return assign;
	}
	
	/**
	 * Reads at least one item, then one more after each COMMA, all into the same table; a trailing
	 * comma before ] fails because tableItem then needs a name token.
	 */
	public final void tableItems(
		Map table
	) throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		AST tableItems_AST = null;
		
		tableItem(table);
		astFactory.addASTChild(currentAST, returnAST);
		{
		_loop17:
		do {
			if ((LA(1)==COMMA)) {
				match(COMMA);
				tableItem(table);
				astFactory.addASTChild(currentAST, returnAST);
			}
			else {
				break _loop17;
			}
			
		} while (true);
		}
		tableItems_AST = currentAST.root;
		returnAST = tableItems_AST;
	}
	
	/**
	 * A repeated name overwrites the earlier value, and a null constant is stored as a null value,
	 * which HashMap allows.
	 */
	public final void tableItem(
		Map table
	) throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		AST tableItem_AST = null;
		
		Object tableItem = null;
		
		String id = memberName();
		astFactory.addASTChild(currentAST, returnAST);
		tableItem=assignment();
		astFactory.addASTChild(currentAST, returnAST);
		if ( inputState.guessing==0 ) {
			table.put(id,tableItem);
		}
		tableItem_AST = currentAST.root;
		returnAST = tableItem_AST;
	}
	
	/**
	 * Chooses the value kind from the first token: static, Map or [ gives a nested table map,
	 * IDENT an innerclass map, a literal a constant object, and aliases a lookup result.
	 */
	public final Object  expression() throws RecognitionException, TokenStreamException {
		Object expression;
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		AST expression_AST = null;
		
		
		switch ( LA(1)) {
		case LITERAL_static:
		case LITERAL_Map:
		case LBRACK:
		{
			expression=table();
			astFactory.addASTChild(currentAST, returnAST);
			expression_AST = currentAST.root;
			break;
		}
		case IDENT:
		{
			expression=innerclass();
			astFactory.addASTChild(currentAST, returnAST);
			expression_AST = currentAST.root;
			break;
		}
		case NUM_INT:
		case CHAR_LITERAL:
		case STRING_LITERAL:
		case NUM_FLOAT:
		case LITERAL_true:
		case LITERAL_false:
		case LITERAL_null:
		case NUM_HEX:
		case NUM_OCTAL:
		{
			expression=constant();
			astFactory.addASTChild(currentAST, returnAST);
			expression_AST = currentAST.root;
			break;
		}
		case LITERAL_aliases:
		{
			expression=objectAliases();
			astFactory.addASTChild(currentAST, returnAST);
			expression_AST = currentAST.root;
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		returnAST = expression_AST;
		return expression;
	}
	
	/**
	 * Turns a literal into a Java value: integer forms go through constantInteger, string and char
	 * literals keep their token text, floats become Float, true and false the Boolean constants,
	 * and null becomes Java null.
	 */
	public final Object  constant() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		AST constant_AST = null;
		AST tmp46_AST = null;
		AST tmp47_AST = null;
		AST tmp48_AST = null;
		AST tmp49_AST = null;
		AST tmp50_AST = null;
		
		Object constant = null;
		
		
		switch ( LA(1)) {
		case NUM_INT:
		case NUM_HEX:
		case NUM_OCTAL:
		{
			constant=constantInteger();
			astFactory.addASTChild(currentAST, returnAST);
			constant_AST = currentAST.root;
			break;
		}
		case STRING_LITERAL:
		{
			tmp46_AST = astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp46_AST);
			match(STRING_LITERAL);
			if ( inputState.guessing==0 ) {
				constant = new String(tmp46_AST.getText());
			}
			constant_AST = currentAST.root;
			break;
		}
		case CHAR_LITERAL:
		{
			tmp47_AST = astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp47_AST);
			match(CHAR_LITERAL);
			if ( inputState.guessing==0 ) {
				constant = new String(tmp47_AST.getText());
			}
			constant_AST = currentAST.root;
			break;
		}
		case NUM_FLOAT:
		{
			tmp48_AST = astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp48_AST);
			match(NUM_FLOAT);
			if ( inputState.guessing==0 ) {
				constant = new Float(tmp48_AST.getText());
			}
			constant_AST = currentAST.root;
			break;
		}
		case LITERAL_true:
		{
			tmp49_AST = astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp49_AST);
			match(LITERAL_true);
			if ( inputState.guessing==0 ) {
				constant = Boolean.TRUE;
			}
			constant_AST = currentAST.root;
			break;
		}
		case LITERAL_false:
		{
			tmp50_AST = astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp50_AST);
			match(LITERAL_false);
			if ( inputState.guessing==0 ) {
				constant = Boolean.FALSE;
			}
			constant_AST = currentAST.root;
			break;
		}
		case LITERAL_null:
		{
			AST tmp51_AST = null;
			tmp51_AST = astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp51_AST);
			match(LITERAL_null);
			if ( inputState.guessing==0 ) {
				constant = null;
			}
			constant_AST = currentAST.root;
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		returnAST = constant_AST;
		return constant;
	}
	
	/**
	 * Each name after the first loads the script named by the previous name plus ".cs" and makes
	 * its maps the lookup table; the last name is then looked up there. For aliases a.b.c it loads
	 * a.cs, then b.cs, and returns the entry for c in b.cs's maps. With a single name, the entry
	 * comes from this parser's own mapsCollection.
	 */
	public final Object  objectAliases() throws RecognitionException, TokenStreamException {
		Object objectAliases = null;
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		AST objectAliases_AST = null;
		AST tmp52_AST = null;
		AST tmp54_AST = null;
		
		String language = null;
		Map maps = this.mapsCollection;
		
		
		tmp52_AST = astFactory.create(LT(1));
		astFactory.addASTChild(currentAST, tmp52_AST);
		match(LITERAL_aliases);
		{
		String id=memberName();
		astFactory.addASTChild(currentAST, returnAST);
		if ( inputState.guessing==0 ) {
			language = id;
		}
		{
		_loop32:
		do {
			if ((_tokenSet_1.member(LA(1)))) {
				{
				switch ( LA(1)) {
				case DOT:
				{
					tmp54_AST = astFactory.create(LT(1));
					match(DOT);
					break;
				}
				case IDENT:
				case CHAR_LITERAL:
				case STRING_LITERAL:
				case NUM_INT:
				case NUM_HEX:
				case NUM_OCTAL:
				case LBRACK:
				{
					break;
				}
				default:
				{
					throw new NoViableAltException(LT(1), getFilename());
				}
				}
				}
				// a qualified alias names another script whose maps are used for lookup
				if ( inputState.guessing==0 ) {
					maps = SydaVelFileLoader.loadSydaVel(language+".cs");
				}
				id=memberName();
				astFactory.addASTChild(currentAST, returnAST);
				if ( inputState.guessing==0 ) {
					language = id;
				}
			}
			else {
				break _loop32;
			}
			
		} while (true);
		}
		}
		if ( inputState.guessing==0 ) {
			objectAliases = maps.get(language);
		}
		objectAliases_AST = currentAST.root;
		returnAST = objectAliases_AST;
		return objectAliases;
	}
	
	/**
	 * NUM_INT text is parsed as a decimal int, which throws NumberFormatException above
	 * Integer.MAX_VALUE; hex and octal text is parsed as a long after its first two characters are
	 * dropped, then cut to an int.
	 */
	public final Integer  constantInteger() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		AST constantInteger_AST = null;
		AST tmp59_AST = null;
		AST tmp60_AST = null;
		AST tmp61_AST = null;
		
		Integer callConstant = null;
		
		
		switch ( LA(1)) {
		case NUM_INT:
		{
			tmp59_AST = astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp59_AST);
			match(NUM_INT);
			if ( inputState.guessing==0 ) {
				callConstant = new Integer(tmp59_AST.getText());
			}
			constantInteger_AST = currentAST.root;
			break;
		}
		case NUM_HEX:
		{
			tmp60_AST = astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp60_AST);
			match(NUM_HEX);
			if ( inputState.guessing==0 ) {
				// Only the low 32 bits survive intValue: if the text is 0xFFFFFFFF, the long
				// 4294967295 becomes -1.
				callConstant = new Integer(Long.valueOf(tmp60_AST.getText().substring(2),16).intValue());
			}
			constantInteger_AST = currentAST.root;
			break;
		}
		case NUM_OCTAL:
		{
			tmp61_AST = astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp61_AST);
			match(NUM_OCTAL);
			if ( inputState.guessing==0 ) {
				callConstant = new Integer(Long.valueOf(tmp61_AST.getText().substring(2),8).intValue());
			}
			constantInteger_AST = currentAST.root;
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		returnAST = constantInteger_AST;
		return callConstant;
	}
	
	
	/**
	 * Indexed by token type. Each position must match the constant of the same value in
	 * SydaVelTokenTypes.
	 */
	public static final String[] _tokenNames = {
		"<0>",
		"EOF",
		"<2>",
		"NULL_TREE_LOOKAHEAD",
		"LCURLY",
		"ASSIGN",
		"SEMI",
		"RCURLY",
		"IDENT",
		"DOT",
		"LBRACK",
		"NUM_INT",
		"RBRACK",
		"\"static\"",
		"\"Map\"",
		"COMMA",
		"\"aliases\"",
		"CHAR_LITERAL",
		"STRING_LITERAL",
		"NUM_FLOAT",
		"\"true\"",
		"\"false\"",
		"\"null\"",
		"NUM_HEX",
		"NUM_OCTAL",
		"\"void\"",
		"LPAREN",
		"RPAREN",
		"COLON",
		"BNOT",
		"WS",
		"SL_COMMENT",
		"ML_COMMENT",
		"ESC",
		"VOCAB",
		"HEX_DIGIT",
		"OCT_DIGIT",
		"EXPONENT",
		"FLOAT_SUFFIX",
		"DEFINITIONS"
	};
	
	/**
	 * Leaves tokenTypeToASTClassMap null, so each ASTFactory built in a constructor receives no
	 * per-token-type node classes.
	 */
	protected void buildTokenTypeASTClassMap() {
		tokenTypeToASTClassMap=null;
	};
	
	private static final long[] mk_tokenSet_0() {
		long[] data = { 25562368L, 0L};
		return data;
	}
	/**
	 * Lookahead set tested before memberName is called in the member and item loops and in table's
	 * LA(2) check.
	 */
	public static final BitSet _tokenSet_0 = new BitSet(mk_tokenSet_0());
	private static final long[] mk_tokenSet_1() {
		long[] data = { 25562880L, 0L};
		return data;
	}
	/**
	 * Lookahead set tested where a name chain in classItem or objectAliases may continue with a
	 * DOT or another name.
	 */
	public static final BitSet _tokenSet_1 = new BitSet(mk_tokenSet_1());
	
}
