/*
 * Parses SydaVel definition scripts with two-token lookahead and, during the parse, builds or
 * edits element trees under two shared roots, one for classes and one for global objects.
 * grammerUnit hands each top-level statement to classMember, objectMember or systemMethod, which
 * descend through assignment and expression into the value rules; these create elements through
 * Context objects wrapping the two roots. Every side effect runs only while inputState.guessing is
 * zero, so trial parses that pick between alternatives can rewind without touching the trees. Each
 * rule leaves its syntax tree in returnAST for its caller to attach. The (Element, Element)
 * constructor and setLexer must both run before grammerUnit.
 */
package sydavel.parser;

import antlr.ASTFactory;
import antlr.ASTPair;
import antlr.LLkParser;
import antlr.NoViableAltException;
import antlr.RecognitionException;
import antlr.Token;
import antlr.TokenBuffer;
import antlr.TokenStream;
import antlr.TokenStreamException;
import antlr.collections.impl.ASTArray;
import antlr.collections.impl.BitSet;

import core.AliasElem;
import core.BooleanElem;
import core.CompositeElem;
import core.Element;
import core.IntegerElem;
import core.ListElem;
import core.MetaCompositeElement;
import core.MetaElement;
import core.NullElem;
import core.NumberElem;
import core.OperationElem;
import core.SemaphoreElem;
import core.StringElem;
import core.TransientElem;

import sydavel.rmi.RMISydaVelListener;
import sydavel.rules.SystemRuleRegistration;

import java.lang.reflect.Constructor;
import java.rmi.RemoteException;
import java.util.Enumeration;

/**
 * Holds the class root, the object root and a Context over each as state shared by every rule;
 * lookahead depth is two tokens, and the static Class caches and token sets are shared by all
 * instances.
 */
public class SydaVelParser extends LLkParser       implements SydaVelTokenTypes
 {

/**
 * Sets the factory's node type to ASTNode, which the ASTNode casts in every rule depend on, and
 * wraps each root in a Context so that qualified names and child creation go through it; no token
 * source is attached yet, so setLexer must follow before parsing.
 */
public SydaVelParser(Element classElements, Element objectElements) {
  super(2);
  tokenNames = _tokenNames;
  astFactory = new ASTFactory();
  setASTNodeType("sydavel.parser.ASTNode");
  _classElements = classElements;
  _objectElements = objectElements;
  _classContext = new Context(_classElements);
  _objectContext = new Context(_objectElements);
}

/**
 * This and the other token-source constructors leave both roots and both contexts null, so the
 * grammar actions that reach _classContext, _objectContext or the roots need the (Element,
 * Element) constructor instead.
 */
protected SydaVelParser(TokenBuffer tokenBuf, int k) {
  super(tokenBuf,k);
  tokenNames = _tokenNames;
}

public SydaVelParser(TokenBuffer tokenBuf) {
  this(tokenBuf,2);
}

protected SydaVelParser(TokenStream lexer, int k) {
  super(lexer,k);
  tokenNames = _tokenNames;
}

public SydaVelParser(TokenStream lexer) {
  this(lexer,2);
}

	/**
	 * The roots are kept beside their contexts: getClassElement and systemMethod read the roots
	 * directly, while definitions and deletions go through the contexts.
	 */
	private Element _classElements = null;
	private Element _objectElements = null;
	private Context _classContext = null;
	private Context _objectContext = null;

	public void setLexer(SydaVelLexer lex)
	{
		// Wraps the lexer in a fresh TokenBuffer, which becomes the input for every LA and LT call
		// in the rules; grammerUnit must not start before this.
		setTokenBuffer(new TokenBuffer(lex));	
	}
	
/**	 
Retrieve the class element registered under the specified class name.
@param script the name of a SydaVel class
@return the specified class element
*/
	
	private Element getClassElement (String script)
	{
		// The name passed in is the full dotted text built by identifier, so a nested class is
		// found only under its qualified key, the way classDefinition and innerclass store it.
		return _classElements.getChildForGUI(script);
	}

	public void writeElement (String objectName, Element element)
	{
		// Each listener gets its own ExternalizedElement carrying the same name and element; a
		// listener that throws RemoteException is skipped silently and the loop goes on, so one
		// unreachable listener does not stop delivery to the others.
		Enumeration listeners = SydaVel.enumerateListeners();
		while (listeners.hasMoreElements())
		{
			RMISydaVelListener listen = (RMISydaVelListener) listeners.nextElement();
			try
			{
				ExternalizedElement externalizedElement = new ExternalizedElement(objectName, element);
				listen.writeExternalizedElement(externalizedElement);		
			}
			catch (RemoteException e) {}
		}
	}

	
	/**
	Instantiates the OperationElem class that implements a native function.
	@param list  the list of arguments to the method
	@param methodName  the fully-qualified classname of the method derived from the
		SydaVel native function token
	*/
	
	private Element javaMethod (ListElem list, String methodName) throws SydaVelException
	{
		// Tries a public constructor taking the collected argument list first and falls back to a
		// no-argument constructor only when that one does not exist, so an operation class without
		// a ListElem constructor is built without its arguments.
		Class[] paramTypes;
		Object[] params; 

		try
		{
			// An unknown class name ends up in the generic catch below and is rethrown as a
			// SydaVelException with an empty message.
			Class methodClass = Class.forName(methodName);
			// First attempt to get the constructor that takes the argument list.
			paramTypes = new Class[1];
			params = new Object[1];
			// The Class objects are resolved once and cached in static fields, shared with the
			// rules that use the same cached-or-load pattern.
			paramTypes[0] = (listElemClass != null)?listElemClass:(listElemClass = classForName("core.ListElem")); 
			params[0] = list;
			// Only subclasses of OperationElem are instantiated; any other class skips this block
			// and reaches the throw after the try.
			if ((operationElemClass != null?operationElemClass:(operationElemClass = classForName("core.OperationElem"))).isAssignableFrom(methodClass))
			{
				// getConstructor finds only public constructors; if none takes a ListElem, the
				// NoSuchMethodException goes to the fallback below rather than to the generic
				// handler.
				Constructor paramsConstructor = methodClass.getConstructor(paramTypes);
				return (OperationElem) paramsConstructor.newInstance(params);
			}
		}
		catch (NoSuchMethodException e)
		{
			// Otherwise fall back to the no-arg constructor.
			try
			{
				// The class is loaded again by name here; any failure, including a missing public
				// no-argument constructor, becomes the exception below.
				Constructor constructor = Class.forName(methodName).getConstructor(new Class[0]);
				return (OperationElem) constructor.newInstance(new Object[0]);
			}
			catch (Exception e1)
			{
				throw new SydaVelException("NoSuchMethod Exception", e1);
			}
		}
		catch (Exception e)
		{
			// Covers instantiation and invocation failures of the ListElem constructor and failed
			// casts; Errors raised by classForName are not Exceptions and pass through this
			// handler.
			throw new SydaVelException("", e);
		}
		// Reached when the named class loads but is not an OperationElem, for example a plain Java
		// class named in a script.
		throw new SydaVelException("OperationElem is not assignable from " + methodName);
	}


	 
	/**
	 * Parses a whole script as a sequence of top-level statements until EOF, collecting each
	 * statement's tree as a sibling and finally wrapping them all under one DEFINITIONS node.
	 */
	final public void grammerUnit() throws RecognitionException, TokenStreamException {
		ASTNode grammerUnit_AST = null;
		ASTPair currentAST = new ASTPair();
		
		try {      // for error handling
			_loop3:
			do {
				// Statements starting with Root or root take the explicit path form, the startup
				// and shutdown keywords go to systemMethod, and anything else is settled by trial
				// parses in the default branch.
				switch ( LA(1)) {
				case 4: // "Root"
				case 5: // "root"
				{
					{
					switch ( LA(1)) {
					case 4:
					{
						ASTNode tmp1_AST = null;
						// Nodes are created only on a real parse; during trials
						// inputState.guessing is positive and only token matching happens.
						if ( inputState.guessing==0 ) {
							tmp1_AST = (ASTNode)astFactory.create(LT(1));
							astFactory.addASTChild(currentAST, tmp1_AST);
						}
						match(4);
						break;
					}
					case 5:
					{
						ASTNode tmp2_AST = null;
						if ( inputState.guessing==0 ) {
							tmp2_AST = (ASTNode)astFactory.create(LT(1));
							astFactory.addASTChild(currentAST, tmp2_AST);
						}
						match(5);
						break;
					}
					default:
					{
						throw new NoViableAltException(LT(1), getFilename());
					}
					}
					}
					ASTNode tmp3_AST = null;
					if ( inputState.guessing==0 ) {
						tmp3_AST = (ASTNode)astFactory.create(LT(1));
						astFactory.addASTChild(currentAST, tmp3_AST);
					}
					// After the Root prefix and a dot, "sys.class." leads to a class statement and
					// "globals." to an object statement; every prefix token is kept in the tree as
					// a sibling, while the short forms below have no prefix at all.
					match(DOT);
					{
					switch ( LA(1)) {
					case 7: // "sys"
					{
						ASTNode tmp4_AST = null;
						if ( inputState.guessing==0 ) {
							tmp4_AST = (ASTNode)astFactory.create(LT(1));
							astFactory.addASTChild(currentAST, tmp4_AST);
						}
						match(7);
						ASTNode tmp5_AST = null;
						if ( inputState.guessing==0 ) {
							tmp5_AST = (ASTNode)astFactory.create(LT(1));
							astFactory.addASTChild(currentAST, tmp5_AST);
						}
						match(DOT);
						ASTNode tmp6_AST = null;
						if ( inputState.guessing==0 ) {
							tmp6_AST = (ASTNode)astFactory.create(LT(1));
							astFactory.addASTChild(currentAST, tmp6_AST);
						}
						match(8); // "class"
						ASTNode tmp7_AST = null;
						if ( inputState.guessing==0 ) {
							tmp7_AST = (ASTNode)astFactory.create(LT(1));
							astFactory.addASTChild(currentAST, tmp7_AST);
						}
						match(DOT);
						// From here the class statement is parsed exactly as in the short form,
						// against the class root.
						classMember();
						if ( inputState.guessing==0 ) {
							astFactory.addASTChild(currentAST, returnAST);
						}
						break;
					}
					case 9: // "globals"
					{
						ASTNode tmp8_AST = null;
						if ( inputState.guessing==0 ) {
							tmp8_AST = (ASTNode)astFactory.create(LT(1));
							astFactory.addASTChild(currentAST, tmp8_AST);
						}
						match(9);
						ASTNode tmp9_AST = null;
						if ( inputState.guessing==0 ) {
							tmp9_AST = (ASTNode)astFactory.create(LT(1));
							astFactory.addASTChild(currentAST, tmp9_AST);
						}
						match(DOT);
						// Likewise the object statement is parsed from the global-object context,
						// as in the short form.
						objectMember();
						if ( inputState.guessing==0 ) {
							astFactory.addASTChild(currentAST, returnAST);
						}
						break;
					}
					default:
					{
						throw new NoViableAltException(LT(1), getFilename());
					}
					}
					}
					break;
				}
				case 13: // "atStartUp"
				case 16: // "atShutDown"
				{
					systemMethod();
					if ( inputState.guessing==0 ) {
						astFactory.addASTChild(currentAST, returnAST);
					}
					break;
				}
				default:
				{
					boolean synPredMatched9 = false;
					// Statements without a prefix: a trial run of classMember decides first; mark
					// and rewind restore the token position, and raising inputState.guessing stops
					// all element changes during the trial, so only the real second run below has
					// effects.
					if (((LA(1)==IDENT) && (_tokenSet_0.member(LA(2))))) {
						int _m9 = mark();
						synPredMatched9 = true;
						inputState.guessing++;
						try {
							{
							classMember();
							}
						}
						catch (RecognitionException pe) {
							synPredMatched9 = false;
						}
						rewind(_m9);
						inputState.guessing--;
					}
					if ( synPredMatched9 ) {
						classMember();
						if ( inputState.guessing==0 ) {
							astFactory.addASTChild(currentAST, returnAST);
						}
						break;
					}
					// Reached only when the class trial failed; objectMember gets the same
					// trial-then-real treatment, and an error during its trial just sets the flag
					// false.
					boolean synPredMatched12 = false;
					if (((_tokenSet_1.member(LA(1))) && (_tokenSet_2.member(LA(2))))) {
						int _m12 = mark();
						synPredMatched12 = true;
						inputState.guessing++;
						try {
							{
							objectMember();
							}
						}
						catch (RecognitionException pe) {
							synPredMatched12 = false;
						}
						rewind(_m12);
						inputState.guessing--;
					}
					if ( synPredMatched12 ) {
						objectMember();
						if ( inputState.guessing==0 ) {
							astFactory.addASTChild(currentAST, returnAST);
						}
						break;
					}
					// Neither statement form parsed, so the only token accepted is EOF; any other
					// token raises the error that the catch below turns into a line-numbered
					// message.
					ASTNode tmp10_AST = null;
					tmp10_AST = (ASTNode)astFactory.create(LT(1));
					match(EOF);
					if ( inputState.guessing==0 ) {
						ASTNode oldRoot = (ASTNode) currentAST.root;
						// Places the sibling list of statements under a new DEFINITIONS node; for
						// an empty script oldRoot is null and the result is a lone DEFINITIONS
						// node.
						grammerUnit_AST =  (ASTNode)astFactory.make( (new ASTArray(2)).add((ASTNode)astFactory.create(DEFINITIONS,"Definitions")).add(oldRoot));
						currentAST.root = grammerUnit_AST;
						currentAST.child = grammerUnit_AST!=null &&grammerUnit_AST.getFirstChild()!=null ?
							grammerUnit_AST.getFirstChild() : grammerUnit_AST;
						currentAST.advanceChildToEnd();
					}
					grammerUnit_AST = (ASTNode)currentAST.root;
					break _loop3;
				}
				}
			} while (true);
		}
		catch (RecognitionException ex) {
			// LT(1) is the lookahead when the error is caught, so the reported line is where
			// parsing stopped, which can be past the start of the bad statement. During a trial
			// the original exception is rethrown unchanged so the enclosing trial's catch treats
			// it as a failed match.
			if (inputState.guessing==0) {
				throw new RecognitionException("Line "+LT(1).getLine()+"- "+ex.getMessage());
			}
			throw ex;
		}
		returnAST = grammerUnit_AST;
	}
			
	public final void classMember() throws RecognitionException, TokenStreamException {
		ASTNode classMember_AST = null;
		ASTPair currentAST = new ASTPair();
		
		{
		// An IDENT followed by a token from _tokenSet_3 starts a class definition under the class
		// root; an IDENT followed by DOT or BNOT is a possibly dotted class name being deleted.
		if ((LA(1)==IDENT) && (_tokenSet_3.member(LA(2)))) {
			classDefinition(_classContext);
			if ( inputState.guessing==0 ) {
				astFactory.addASTChild(currentAST, returnAST);
			}
		}
		else if ((LA(1)==IDENT) && ((LA(2)==DOT || LA(2)==BNOT))) {
			classDeletion();
			if ( inputState.guessing==0 ) {
				astFactory.addASTChild(currentAST, returnAST);
			}
		}
		else {
			throw new NoViableAltException(LT(1), getFilename());
		}
		
		}
		classMember_AST = (ASTNode)currentAST.root;
		returnAST = classMember_AST;
	}
	
	public final void objectMember() throws RecognitionException, TokenStreamException {
		ASTNode objectMember_AST = null;
		ASTPair currentAST = new ASTPair();
		// The path walk starts at the global-object context; parentContextReference ends up as the
		// context holding the last name, and element as that last name.
		String element = null; Context parentContextReference = _objectContext;
		
		element=memberName();
		if ( inputState.guessing==0 ) {
			astFactory.addASTChild(currentAST, returnAST);
		}
		{
		_loop18:
		do {
			// Path segments continue while the next token can start another segment; a DOT between
			// segments is consumed but kept out of the tree, and a bracketed index such as [2] may
			// follow the previous name without a dot.
			if ((_tokenSet_4.member(LA(1)))) {
				switch ( LA(1)) {
				case DOT:
				{
					ASTNode tmp16_AST = null;
					if ( inputState.guessing==0 ) {
						tmp16_AST = (ASTNode)astFactory.create(LT(1));
					}
					match(DOT);
					break;
				}
				case LBRACK:
				case NUM_INT:
				case IDENT:
				case CHAR_LITERAL:
				case STRING_LITERAL:
				case NUM_HEX:
				case NUM_OCTAL:
				{
					break;
				}
				default:
				{
					throw new NoViableAltException(LT(1), getFilename());
				}
				}
				if ( inputState.guessing==0 ) {
					// Descends one level before reading the next name, looking the previous name
					// up with getChild. Example: "a.b[2] = 1;" moves into a, then into b, and
					// finally calls objectDefinition with b's context and the name "2".
					parentContextReference = parentContextReference.createContext(parentContextReference.getElement().getChild(element),element);
				}
				element=memberName();
				if ( inputState.guessing==0 ) {
					astFactory.addASTChild(currentAST, returnAST);
				}
			}
			else {
				break _loop18;
			}
			
		} while (true);
		}
		{
		// The token after the path chooses the action: SEMI or BNOT go to objectDeletion, ASSIGN
		// to objectDefinition.
		switch ( LA(1)) {
		case SEMI:
		case BNOT:
		{
			objectDeletion(parentContextReference, element);
			if ( inputState.guessing==0 ) {
				astFactory.addASTChild(currentAST, returnAST);
			}
			break;
		}
		case ASSIGN:
		{
			objectDefinition(parentContextReference, element);
			if ( inputState.guessing==0 ) {
				astFactory.addASTChild(currentAST, returnAST);
			}
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		}
		objectMember_AST = (ASTNode)currentAST.root;
		returnAST = objectMember_AST;
	}
	
	public final void systemMethod() throws RecognitionException, TokenStreamException {
		ASTNode systemMethod_AST = null;
		ASTPair currentAST = new ASTPair();
		// The keyword node becomes the root with the operation's tree as its child; COLON and SEMI
		// are matched but never enter the tree.
		Element element = null;
		
		{
		switch ( LA(1)) {
		case 13: // "atStartUp"
		{
			ASTNode tmp17_AST = null;
			if ( inputState.guessing==0 ) {
				tmp17_AST = (ASTNode)astFactory.create(LT(1));
				astFactory.makeASTRoot(currentAST, tmp17_AST);
			}
			match(13);
			ASTNode tmp18_AST = null;
			tmp18_AST = (ASTNode)astFactory.create(LT(1));
			match(COLON);
			// The operation and its argument expressions are built in the global-object context.
			element=method(_objectContext);
			if ( inputState.guessing==0 ) {
				astFactory.addASTChild(currentAST, returnAST);
			}
			ASTNode tmp19_AST = null;
			tmp19_AST = (ASTNode)astFactory.create(LT(1));
			match(SEMI);
			// Requires the object root to hold a child named SystemStartUp that implements
			// SystemRuleRegistration, and the parsed method to yield an OperationElem; a mismatch
			// in either raises ClassCastException, which this rule does not catch.
			if ( inputState.guessing==0 ) {
				((SystemRuleRegistration) _objectElements.getChildForGUI("SystemStartUp")).register((OperationElem) element);
			}
			break;
		}
		case 16: // "atShutDown"
		{
			ASTNode tmp20_AST = null;
			if ( inputState.guessing==0 ) {
				tmp20_AST = (ASTNode)astFactory.create(LT(1));
				astFactory.makeASTRoot(currentAST, tmp20_AST);
			}
			match(16);
			ASTNode tmp21_AST = null;
			tmp21_AST = (ASTNode)astFactory.create(LT(1));
			match(COLON);
			element=method(_objectContext);
			if ( inputState.guessing==0 ) {
				astFactory.addASTChild(currentAST, returnAST);
			}
			ASTNode tmp22_AST = null;
			tmp22_AST = (ASTNode)astFactory.create(LT(1));
			match(SEMI);
			// Same as startup but registered with the SystemShutDown child, so the shutdown
			// operation is built and registered while the script is parsed.
			if ( inputState.guessing==0 ) {
				((SystemRuleRegistration) _objectElements.getChildForGUI("SystemShutDown")).register((OperationElem) element);
			}
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		}
		systemMethod_AST = (ASTNode)currentAST.root;
		returnAST = systemMethod_AST;
	}
	
/** Define a class **/
	public final void classDefinition(Context parentContext) throws RecognitionException, TokenStreamException {
		// Accepts three heads: Name persistent, Name transient, or a bare Name followed by LCURLY
		// or extends. The first two ask for a CompositeElem wrapped in a persistent or transient
		// element, the bare form for a plain CompositeElem. The key is the qualified name from
		// parentContext.getQualifiedNameFor, but the element is created and stored through the
		// class root's context, so nested classes sit in the root under dotted keys.
		ASTNode classDefinition_AST = null;
		ASTPair currentAST = new ASTPair();
		ASTNode persistentName_AST = null;
		ASTNode transientName_AST = null;
		ASTNode className_AST = null;
		CompositeElem enclosure = null; Context childContext = null;
		
		try {      // for error handling
			{
			boolean synPredMatched26 = false;
			// The trial only confirms the IDENT persistent pair the lookahead already shows; as in
			// every trial, mark and rewind put the position back and no element is touched.
			if (((LA(1)==IDENT) && (LA(2)==19))) {
				int _m26 = mark();
				synPredMatched26 = true;
				inputState.guessing++;
				try {
					{
					match(IDENT);
					match(19); // "persistent"
					}
				}
				catch (RecognitionException pe) {
					synPredMatched26 = false;
				}
				rewind(_m26);
				inputState.guessing--;
			}
			if ( synPredMatched26 ) {
				Token persistentName = LT(1);
				if ( inputState.guessing==0 ) {
					persistentName_AST = (ASTNode)astFactory.create(persistentName);
					astFactory.makeASTRoot(currentAST, persistentName_AST);
				}
				match(IDENT);
				ASTNode tmp23_AST = null;
				tmp23_AST = (ASTNode)astFactory.create(LT(1));
				match(19);
				if ( inputState.guessing==0 ) {
					String qname = parentContext.getQualifiedNameFor(persistentName_AST.getText());
					childContext = _classContext
					.contextForElementOfType(qname, 
							(persistentElemClass != null?persistentElemClass:(persistentElemClass = classForName("core.PersistentElem"))), 
							(compositeElemClass != null?compositeElemClass:(compositeElemClass = classForName("core.CompositeElem"))));
							
				}
			}
			else {
				boolean synPredMatched28 = false;
				if (((LA(1)==IDENT) && (LA(2)==20))) {
					int _m28 = mark();
					synPredMatched28 = true;
					inputState.guessing++;
					try {
						{
						match(IDENT);
						match(20); // "transient"
						}
					}
					catch (RecognitionException pe) {
						synPredMatched28 = false;
					}
					rewind(_m28);
					inputState.guessing--;
				}
				if ( synPredMatched28 ) {
					Token transientName = LT(1);
					if ( inputState.guessing==0 ) {
						transientName_AST = (ASTNode)astFactory.create(transientName);
						astFactory.makeASTRoot(currentAST, transientName_AST);
					}
					match(IDENT);
					ASTNode tmp24_AST = null;
					tmp24_AST = (ASTNode)astFactory.create(LT(1));
					match(20);
					if ( inputState.guessing==0 ) {
						String qname = parentContext.getQualifiedNameFor(transientName_AST.getText());
						childContext = _classContext
						.contextForElementOfType(qname, 
								(transientElemClass != null?transientElemClass:(transientElemClass = classForName("core.TransientElem"))), 
								(compositeElemClass != null?compositeElemClass:(compositeElemClass = classForName("core.CompositeElem"))));
								
					}
				}
				else if ((LA(1)==IDENT) && ((LA(2)==LCURLY || LA(2)==23))) {
					Token className = LT(1);
					if ( inputState.guessing==0 ) {
						className_AST = (ASTNode)astFactory.create(className);
						astFactory.makeASTRoot(currentAST, className_AST);
					}
					match(IDENT);
					if ( inputState.guessing==0 ) {
						String qname = parentContext.getQualifiedNameFor(className_AST.getText());
						childContext = _classContext.contextForElementOfType(qname,compositeElemClass != null?compositeElemClass:(compositeElemClass = classForName("core.CompositeElem")));
					}
				}
				else {
					throw new NoViableAltException(LT(1), getFilename());
				}
			}
			}
			if ( inputState.guessing==0 ) {
				// The CompositeElem is unwrapped so that an extends clause can set its enclosure
				// even when it sits inside a persistent or transient wrapper.
				enclosure = (CompositeElem) childContext.getWrappedElement();
			}
			{
			switch ( LA(1)) {
			case 23: // "extends"
			{
				classExtension(enclosure);
				if ( inputState.guessing==0 ) {
					astFactory.addASTChild(currentAST, returnAST);
				}
				break;
			}
			case LCURLY:
			{
				break;
			}
			default:
			{
				throw new NoViableAltException(LT(1), getFilename());
			}
			}
			}
			ASTNode tmp26_AST = null;
			tmp26_AST = (ASTNode)astFactory.create(LT(1));
			match(LCURLY);
			// The body is parsed in the new class's own context, so its items become children of
			// this class and nested class names are qualified by it.
			classItems(childContext);
			if ( inputState.guessing==0 ) {
				astFactory.addASTChild(currentAST, returnAST);
			}
			ASTNode tmp27_AST = null;
			tmp27_AST = (ASTNode)astFactory.create(LT(1));
			match(RCURLY);
			if ( inputState.guessing==0 ) {
				// Only after the closing brace is the finished element stored in the class root
				// under its qualified name.
				_classContext.setChild(childContext.getQualifiedName(),childContext.getElement());
			}
			classDefinition_AST = (ASTNode)currentAST.root;
		}
		catch (RecognitionException ex) {
			// On a real parse the half-built class is removed from the class root and the
			// exception is not rethrown, so returnAST ends up null and the caller carries on from
			// the current token; during a trial the exception is rethrown so the trial fails.
			if (inputState.guessing==0) {
				_classContext.removeChild(childContext.getQualifiedName());
			}
			else {
			  throw ex;
			}
		}
		returnAST = classDefinition_AST;
	}
	
	public final void classDeletion() throws RecognitionException, TokenStreamException {
		ASTNode classDeletion_AST = null;
		ASTPair currentAST = new ASTPair();
		ASTNode classname = null;
		
		// identifier reads the whole dotted name, so a.b followed by BNOT removes the class stored
		// under the key a.b in the class root.
		identifier();
		if ( inputState.guessing==0 ) {
			classname=(ASTNode)returnAST;
			astFactory.addASTChild(currentAST, returnAST);
		}
		ASTNode tmp30_AST = null;
		tmp30_AST = (ASTNode)astFactory.create(LT(1));
		match(BNOT);
		if ( inputState.guessing==0 ) {
			_classContext.removeChild(classname.getText());
		}
		classDeletion_AST = (ASTNode)currentAST.root;
		returnAST = classDeletion_AST;
	}
	
	public final String  memberName() throws RecognitionException, TokenStreamException {
		String name = null;
		
		ASTNode memberName_AST = null;
		ASTPair currentAST = new ASTPair();
		
		{
		// Each form yields a plain String key: both [3] and 3 give "3", so a bracketed index and a
		// bare number address the same child.
		switch ( LA(1)) {
		case LBRACK:
		{
			ASTNode tmp40_AST = null;
			tmp40_AST = (ASTNode)astFactory.create(LT(1));
			match(LBRACK);
			Token index = LT(1);
			ASTNode index_AST = null;
			if ( inputState.guessing==0 ) {
				index_AST = (ASTNode)astFactory.create(index);
			}
			match(NUM_INT);
			ASTNode tmp42_AST = null;
			tmp42_AST = (ASTNode)astFactory.create(LT(1));
			match(RBRACK);
			if ( inputState.guessing==0 ) {
				name=index_AST.getText();
			}
			break;
		}
		case NUM_INT:
		{
			Token numint = LT(1);
			ASTNode numint_AST = null;
			if ( inputState.guessing==0 ) {
				numint_AST = (ASTNode)astFactory.create(numint);
			}
			match(NUM_INT);
			if ( inputState.guessing==0 ) {
				name=numint_AST.getText();
			}
			break;
		}
		case IDENT:
		{
			Token ident = LT(1);
			ASTNode ident_AST = null;
			if ( inputState.guessing==0 ) {
				ident_AST = (ASTNode)astFactory.create(ident);
			}
			match(IDENT);
			if ( inputState.guessing==0 ) {
				name=ident_AST.getText();
			}
			break;
		}
		case CHAR_LITERAL:
		{
			Token charLiteral = LT(1);
			ASTNode charLiteral_AST = null;
			if ( inputState.guessing==0 ) {
				charLiteral_AST = (ASTNode)astFactory.create(charLiteral);
			}
			match(CHAR_LITERAL);
			if ( inputState.guessing==0 ) {
				// Literal token text is used unchanged as the key, without the escape handling
				// that constant applies to string values.
				name=charLiteral_AST.getText();
			}
			break;
		}
		case STRING_LITERAL:
		{
			Token stringLiteral = LT(1);
			ASTNode stringLiteral_AST = null;
			if ( inputState.guessing==0 ) {
				stringLiteral_AST = (ASTNode)astFactory.create(stringLiteral);
			}
			match(STRING_LITERAL);
			if ( inputState.guessing==0 ) {
				name=stringLiteral_AST.getText();
			}
			break;
		}
		case NUM_HEX:
		{
			Token hex = LT(1);
			ASTNode hex_AST = null;
			if ( inputState.guessing==0 ) {
				hex_AST = (ASTNode)astFactory.create(hex);
			}
			match(NUM_HEX);
			if ( inputState.guessing==0 ) {
				// Drops the first two characters of the token text and reads the rest in base 16,
				// so a text such as 0x1F gives the key "31"; digits beyond the long range raise
				// NumberFormatException, which this rule does not catch.
				name=String.valueOf(Long.parseLong(hex_AST.getText().substring(2),16));
			}
			break;
		}
		case NUM_OCTAL:
		{
			Token octal = LT(1);
			ASTNode octal_AST = null;
			if ( inputState.guessing==0 ) {
				octal_AST = (ASTNode)astFactory.create(octal);
			}
			match(NUM_OCTAL);
			if ( inputState.guessing==0 ) {
				// Same as the hex case in base 8: the first two characters are dropped, so a text
				// whose remaining digits are 17 gives the key "15".
				name=String.valueOf(Long.parseLong(octal_AST.getText().substring(2),8));
			}
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		}
		// No node is ever added to currentAST in this rule, so returnAST is null and the callers'
		// addASTChild calls add nothing; only the returned name is used.
		memberName_AST = (ASTNode)currentAST.root;
		returnAST = memberName_AST;
		return name;
	}
	
	public final void objectDefinition(Context parentContext, String name) throws RecognitionException, TokenStreamException {
		ASTNode objectDefinition_AST = null;
		ASTPair currentAST = new ASTPair();
		ASTNode object = null;
		
		// assignment has already stored the element under name in parentContext by the time it
		// returns.
		Element element=assignment(parentContext, name);
		if ( inputState.guessing==0 ) {
			object=(ASTNode) returnAST;
		}
		ASTNode tmp46_AST = null;
		tmp46_AST = (ASTNode)astFactory.create(LT(1));
		match(SEMI);
		if ( inputState.guessing==0 ) {
			ASTNode oldRoot = (ASTNode) currentAST.root;
			// The statement's tree is an IDENT node carrying the parent's qualified name, with the
			// assignment tree as its child.
			objectDefinition_AST =  (ASTNode)astFactory.make( (new ASTArray(2)).add((ASTNode)astFactory.create(IDENT,parentContext.getQualifiedName())).add(object));
			
			// Meta elements are evaluated against the parent element right away.
			if (element instanceof MetaElement)
			{
				// Applies only to values that are MetaElement instances, such as those array and
				// semaphore return; they are evaluated once with the parent element and a null
				// second argument, after being stored.
				element.eval(parentContext.getElement(), null);
			}
			currentAST.root = objectDefinition_AST;
			currentAST.child = objectDefinition_AST!=null &&objectDefinition_AST.getFirstChild()!=null ?
				objectDefinition_AST.getFirstChild() : objectDefinition_AST;
			currentAST.advanceChildToEnd();
		}
		objectDefinition_AST = (ASTNode)currentAST.root;
		returnAST = objectDefinition_AST;
	}
	
	public final void objectDeletion(Context parentContext, String name) throws RecognitionException, TokenStreamException {
		ASTNode objectDeletion_AST = null;
		ASTPair currentAST = new ASTPair();
		
		{
		switch ( LA(1)) {
		case SEMI:
		{
			ASTNode tmp47_AST = null;
			tmp47_AST = (ASTNode)astFactory.create(LT(1));
			match(SEMI);
			if ( inputState.guessing==0 ) {
				// A bare path followed by SEMI publishes the current value under its last name to
				// every RMI listener, leaving the tree unchanged; BNOT below removes it instead.
				writeElement(name, parentContext.getElement().getChild(name));
			}
			break;
		}
		case BNOT:
		{
			ASTNode tmp48_AST = null;
			tmp48_AST = (ASTNode)astFactory.create(LT(1));
			match(BNOT);
			if ( inputState.guessing==0 ) {
				parentContext.removeChild(name);
			}
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		}
		objectDeletion_AST = (ASTNode)currentAST.root;
		returnAST = objectDeletion_AST;
	}
	
	public final Element  method(Context parentContext) throws RecognitionException, TokenStreamException {
		Element element = null;
		
		ASTNode method_AST = null;
		ASTPair currentAST = new ASTPair();
		// fid collects the dotted function name and list collects the evaluated arguments in
		// order.
		ASTNode fid = null, argid = null; ListElem list = new ListElem();
		
		identifier();
		if ( inputState.guessing==0 ) {
			fid=(ASTNode)returnAST;
			astFactory.addASTChild(currentAST, returnAST);
		}
		arguments(parentContext,list);
		if ( inputState.guessing==0 ) {
			argid=(ASTNode) returnAST; // Actually this is a list of arguments returned
		}
		if ( inputState.guessing==0 ) {
			// The argument tree is hung under the function-name node, and the dotted name is used
			// unchanged as the fully qualified Java class to instantiate; this runs only on a real
			// parse, so trial parses never load classes.
			fid.addChild(argid);
			element = javaMethod(list, fid.getText());
		}
		method_AST = (ASTNode)currentAST.root;
		returnAST = method_AST;
		return element;
	}
	
	public final Element  assignment(Context parentContext,String name) throws RecognitionException, TokenStreamException {
		Element element = null;
		
		ASTNode assignment_AST = null;
		ASTPair currentAST = new ASTPair();
		
		{
		ASTNode tmp50_AST = null;
		if ( inputState.guessing==0 ) {
			tmp50_AST = (ASTNode)astFactory.create(LT(1));
			// The ASSIGN token becomes the root of this rule's tree with the expression as its
			// only child.
			astFactory.makeASTRoot(currentAST, tmp50_AST);
		}
		match(ASSIGN);
		element=expression(parentContext, name);
		if ( inputState.guessing==0 ) {
			astFactory.addASTChild(currentAST, returnAST);
		}
		}
		if ( inputState.guessing==0 ) {
			// Runs after the whole expression has been parsed, so the value stored is the finished
			// element; during trials nothing is stored.
			parentContext.setChild(name,element);
		}
		assignment_AST = (ASTNode)currentAST.root;
		returnAST = assignment_AST;
		return element;
	}
	
	public final void identifier() throws RecognitionException, TokenStreamException {
		ASTNode identifier_AST = null;
		ASTPair currentAST = new ASTPair();
		ASTNode thisId_AST = null, dot_AST = null, thatId_AST = null; String id = null;
		
		Token thisId = LT(1);
		if ( inputState.guessing==0 ) {
			thisId_AST = (ASTNode)astFactory.create(thisId);
		}
		match(IDENT);
		if ( inputState.guessing==0 ) {
			// The name is built as text: each DOT and IDENT pair appends the dot token's text and
			// the next identifier, so a.b.c gives the single string a.b.c.
			id=thisId_AST.getText();
		}
		{
		_loop21:
		do {
			if ((LA(1)==DOT)) {
				Token dot = LT(1);
				if ( inputState.guessing==0 ) {
					dot_AST = (ASTNode)astFactory.create(dot);
				}
				match(DOT);
				Token thatId = LT(1);
				if ( inputState.guessing==0 ) {
					thatId_AST = (ASTNode)astFactory.create(thatId);
				}
				match(IDENT);
				if ( inputState.guessing==0 ) {
					id+=dot_AST.getText()+thatId_AST.getText();
				}
			}
			else {
				break _loop21;
			}
			
		} while (true);
		}
		if ( inputState.guessing==0 ) {
			ASTNode oldRoot = (ASTNode) currentAST.root;
			// The separate tokens are discarded and replaced by one IDENT node whose text is the
			// whole dotted name, which is what callers read with getText.
			identifier_AST =  (ASTNode)astFactory.make( (new ASTArray(1)).add((ASTNode)astFactory.create(IDENT,id)));
			currentAST.root = identifier_AST;
			currentAST.child = identifier_AST!=null &&identifier_AST.getFirstChild()!=null ?
				identifier_AST.getFirstChild() : identifier_AST;
			currentAST.advanceChildToEnd();
		}
		returnAST = identifier_AST;
	}
	
/** Class extension: a named base class or null **/
	public final void classExtension(CompositeElem trunk) throws RecognitionException, TokenStreamException {
		// The base named after extends is looked up in the class root at the moment this clause is
		// parsed, so it must already be stored there, meaning defined earlier in the script.
		ASTNode classExtension_AST = null;
		ASTPair currentAST = new ASTPair();
		ASTNode branch = null;
		
		{
		ASTNode tmp60_AST = null;
		if ( inputState.guessing==0 ) {
			tmp60_AST = (ASTNode)astFactory.create(LT(1));
			astFactory.makeASTRoot(currentAST, tmp60_AST);
		}
		match(23); // "extends"
		{
		switch ( LA(1)) {
		case IDENT:
		{
			identifier();
			if ( inputState.guessing==0 ) {
				branch=(ASTNode)returnAST;
				astFactory.addASTChild(currentAST, returnAST);
			}
			if ( inputState.guessing==0 ) {
				// During a trial trunk is null, because callers only unwrap the enclosure on a
				// real parse, which is why this call sits behind the guessing check.
				trunk.setEnclosure(getClassElement(branch.getText()));
			}
			break;
		}
		case 24: // "null"
		{
			ASTNode tmp61_AST = null;
			if ( inputState.guessing==0 ) {
				tmp61_AST = (ASTNode)astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, tmp61_AST);
			}
			match(24);
			if ( inputState.guessing==0 ) {
				trunk.setEnclosure(null);
			}
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		}
		}
		classExtension_AST = (ASTNode)currentAST.root;
		returnAST = classExtension_AST;
	}
	
	public final void classItems(Context parentContext) throws RecognitionException, TokenStreamException {
		ASTNode classItems_AST = null;
		ASTPair currentAST = new ASTPair();
		
		{
		_loop37:
		do {
			// Repeats while the two-token lookahead fits a nested class or an item; the first
			// token that fits neither ends the list, and the caller then requires RCURLY there.
			// Empty bodies are allowed.
			if ((LA(1)==IDENT) && (_tokenSet_3.member(LA(2)))) {
				classDefinition(parentContext);
				if ( inputState.guessing==0 ) {
					astFactory.addASTChild(currentAST, returnAST);
				}
			}
			else if ((_tokenSet_1.member(LA(1))) && (_tokenSet_2.member(LA(2)))) {
				classItem(parentContext);
				if ( inputState.guessing==0 ) {
					astFactory.addASTChild(currentAST, returnAST);
				}
			}
			else {
				break _loop37;
			}
			
		} while (true);
		}
		classItems_AST = (ASTNode)currentAST.root;
		returnAST = classItems_AST;
	}
	
	public final void  classItem(Context parentContext) throws RecognitionException, TokenStreamException {
		ASTNode classItem_AST = null;
		ASTPair currentAST = new ASTPair();
		// Same path walk as objectMember, but starting at the given class context instead of the
		// global objects.
		String element = null; Context parentContextReference = parentContext;
		
		element=memberName();
		if ( inputState.guessing==0 ) {
			astFactory.addASTChild(currentAST, returnAST);
		}
		{
		_loop42:
		do {
			if ((_tokenSet_4.member(LA(1)))) {
				switch ( LA(1)) {
				case DOT:
				{
					ASTNode tmp64_AST = null;
					if ( inputState.guessing==0 ) {
						tmp64_AST = (ASTNode)astFactory.create(LT(1));
					}
					match(DOT);
					break;
				}
				case LBRACK:
				case NUM_INT:
				case IDENT:
				case CHAR_LITERAL:
				case STRING_LITERAL:
				case NUM_HEX:
				case NUM_OCTAL:
				{
					break;
				}
				default:
				{
					throw new NoViableAltException(LT(1), getFilename());
				}
				}
				if ( inputState.guessing==0 ) {
					// Unlike objectMember, each step looks the previous name up with
					// getChildForGUI, the lookup getClassElement also uses.
					parentContextReference = parentContextReference.createContext(parentContextReference.getElement().getChildForGUI(element),element);
				}
				element=memberName();
				if ( inputState.guessing==0 ) {
					astFactory.addASTChild(currentAST, returnAST);
				}
			}
			else {
				break _loop42;
			}
			
		} while (true);
		}
		{
		switch ( LA(1)) {
		case SEMI:
		case BNOT:
		{
			classItemDeletion(parentContextReference, element);
			if ( inputState.guessing==0 ) {
				astFactory.addASTChild(currentAST, returnAST);
			}
			break;
		}
		case ASSIGN:
		{
			classItemAssignment(parentContextReference, element);
			if ( inputState.guessing==0 ) {
				astFactory.addASTChild(currentAST, returnAST);
			}
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		}
		classItem_AST = (ASTNode)currentAST.root;
		returnAST = classItem_AST;
	}
	
	public final void classItemDeletion(Context parentContext, String element) throws RecognitionException, TokenStreamException {
		ASTNode classItemDeletion_AST = null;
		ASTPair currentAST = new ASTPair();
		
		{
		switch ( LA(1)) {
		case SEMI:
		{
			ASTNode tmp68_AST = null;
			tmp68_AST = (ASTNode)astFactory.create(LT(1));
			match(SEMI);
			if ( inputState.guessing==0 ) {
				// A SEMI publishes the item's current value, found with getChildForGUI, to the RMI
				// listeners; BNOT removes it from the context.
				writeElement(element, parentContext.getElement().getChildForGUI(element));
			}
			break;
		}
		case BNOT:
		{
			ASTNode tmp69_AST = null;
			tmp69_AST = (ASTNode)astFactory.create(LT(1));
			match(BNOT);
			if ( inputState.guessing==0 ) {
				parentContext.removeChild(element);
			}
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		}
		classItemDeletion_AST = (ASTNode)currentAST.root;
		returnAST = classItemDeletion_AST;
	}
	
	public final void classItemAssignment(Context parentContext, String element) throws RecognitionException, TokenStreamException {
		ASTNode classItemAssignment_AST = null;
		ASTPair currentAST = new ASTPair();
		ASTNode assignment = null;;
		
		// The returned element is not kept, so unlike objectDefinition no MetaElement evaluation
		// happens for class items; the value is only stored by assignment.
		assignment(parentContext, element);
		if ( inputState.guessing==0 ) {
			assignment=(ASTNode)returnAST;
		}
		ASTNode tmp71_AST = null;
		tmp71_AST = (ASTNode)astFactory.create(LT(1));
		match(SEMI);
		if ( inputState.guessing==0 ) {
			ASTNode oldRoot = (ASTNode) currentAST.root;
			// Same tree shape as objectDefinition: an IDENT node with the parent's qualified name
			// above the assignment tree.
			classItemAssignment_AST =  (ASTNode)astFactory.make( (new ASTArray(2)).add((ASTNode)astFactory.create(IDENT,parentContext.getQualifiedName())).add(assignment));
			currentAST.root = classItemAssignment_AST;
			currentAST.child = classItemAssignment_AST!=null &&classItemAssignment_AST.getFirstChild()!=null ?
				classItemAssignment_AST.getFirstChild() : classItemAssignment_AST;
			currentAST.advanceChildToEnd();
		}
		classItemAssignment_AST = (ASTNode)currentAST.root;
		returnAST = classItemAssignment_AST;
	}
	
	public final Element  expression(Context parentContext, String name) throws RecognitionException, TokenStreamException {
		Element element = null;
		
		ASTNode expression_AST = null;
		ASTPair currentAST = new ASTPair();
		
		{
		// Constants, new and aliases are chosen from the first token alone; the remaining forms
		// need the default branch.
		switch ( LA(1)) {
		case NUM_INT:
		case 24: // "null"
		case CHAR_LITERAL:
		case STRING_LITERAL:
		case NUM_FLOAT:
		case 38: // "true"
		case 39: // "false"
		case NUM_HEX:
		case NUM_OCTAL:
		{
			element=constant();
			if ( inputState.guessing==0 ) {
				astFactory.addASTChild(currentAST, returnAST);
			}
			break;
		}
		case 33: // "new"
		{
			element=constructor(parentContext, name);
			if ( inputState.guessing==0 ) {
				astFactory.addASTChild(currentAST, returnAST);
			}
			break;
		}
		case 34: // "aliases"
		{
			element=objectAlias();
			if ( inputState.guessing==0 ) {
				astFactory.addASTChild(currentAST, returnAST);
			}
			break;
		}
		default:
		{
			boolean synPredMatched64 = false;
			// A table is tried first by a full trial parse, then an array, so when both could
			// begin with the same modifiers the first that parses completely wins; every context
			// change inside the trials is guarded, so they create nothing.
			if (((_tokenSet_5.member(LA(1))) && (_tokenSet_6.member(LA(2))))) {
				int _m64 = mark();
				synPredMatched64 = true;
				inputState.guessing++;
				try {
					{
					table(parentContext, name);
					}
				}
				catch (RecognitionException pe) {
					synPredMatched64 = false;
				}
				rewind(_m64);
				inputState.guessing--;
			}
			if ( synPredMatched64 ) {
				element=table(parentContext, name);
				if ( inputState.guessing==0 ) {
					astFactory.addASTChild(currentAST, returnAST);
				}
				break;
			}
			boolean synPredMatched66 = false;
			if (((_tokenSet_7.member(LA(1))) && (_tokenSet_8.member(LA(2))))) {
				int _m66 = mark();
				synPredMatched66 = true;
				inputState.guessing++;
				try {
					{
					array(parentContext, name);
					}
				}
				catch (RecognitionException pe) {
					synPredMatched66 = false;
				}
				rewind(_m66);
				inputState.guessing--;
			}
			if ( synPredMatched66 ) {
				element=array(parentContext, name);
				if ( inputState.guessing==0 ) {
					astFactory.addASTChild(currentAST, returnAST);
				}
				break;
			}
			// transient followed by Semaphore is chosen only here, after both the table and the
			// array trials have failed.
			if ((LA(1)==20) && (LA(2)==26)) { // "transient" "Semaphore"
				element=semaphore(parentContext, name);
				if ( inputState.guessing==0 ) {
					astFactory.addASTChild(currentAST, returnAST);
				}
				break;
			}
			// An IDENT followed by a token that can follow a class name is an inner class value;
			// an IDENT followed by DOT or LPAREN is a native operation call.
			if ((LA(1)==IDENT) && (_tokenSet_3.member(LA(2)))) {
				element=innerclass(parentContext, name);
				if ( inputState.guessing==0 ) {
					astFactory.addASTChild(currentAST, returnAST);
				}
				break;
			}
			if ((LA(1)==IDENT) && (LA(2)==DOT||LA(2)==LPAREN)) {
				element=method(parentContext);
				if ( inputState.guessing==0 ) {
					astFactory.addASTChild(currentAST, returnAST);
				}
				break;
			}
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		}
		expression_AST = (ASTNode)currentAST.root;
		returnAST = expression_AST;
		return element;
	}
	
	public final Element  table(Context parentContext,String name) throws RecognitionException, TokenStreamException {
		Element element = null;
		
		ASTNode table_AST = null;
		ASTPair currentAST = new ASTPair();
		// static_ records a leading static keyword and is passed on when the map is created;
		// context stays null during trials, since it is only set on a real parse.
		boolean static_ = false; Context context = null;
		
		{
		boolean synPredMatched86 = false;
		// persistent or static persistent asks for a MapElem wrapped in a persistent element,
		// transient or static transient for a transient one, and otherwise a plain MapElem.
		if (((LA(1)==19 || LA(1)==29) && (_tokenSet_9.member(LA(2))))) {
			int _m86 = mark();
			synPredMatched86 = true;
			inputState.guessing++;
			try {
				{
				switch ( LA(1)) {
				case 19: // "persistent"
				{
					break;
				}
				case 29: // "static"
				{
					match(29);
					break;
				}
				default:
				{
					throw new NoViableAltException(LT(1), getFilename());
				}
				}
				match(19);
				}
			}
			catch (RecognitionException pe) {
				synPredMatched86 = false;
			}
			rewind(_m86);
			inputState.guessing--;
		}
		if ( synPredMatched86 ) {
			{
			switch ( LA(1)) {
			case 19:
			{
				break;
			}
			case 29:
			{
				ASTNode tmp80_AST = null;
				tmp80_AST = (ASTNode)astFactory.create(LT(1));
				match(29);
				if ( inputState.guessing==0 ) {
					static_ = true;
				}
				break;
			}
			default:
			{
				throw new NoViableAltException(LT(1), getFilename());
			}
			}
			}
			ASTNode tmp81_AST = null;
			tmp81_AST = (ASTNode)astFactory.create(LT(1));
			match(19);
			if ( inputState.guessing==0 ) {
				context = parentContext.contextForElementOfType(name,(persistentElemClass != null?persistentElemClass:(persistentElemClass = classForName("core.PersistentElem"))),(mapElemClass != null?mapElemClass:(mapElemClass = classForName("core.MapElem"))),static_);
			}
		}
		else {
			boolean synPredMatched88 = false;
			if (((LA(1)==20 || LA(1)==29) && (_tokenSet_10.member(LA(2))))) {
				int _m88 = mark();
				synPredMatched88 = true;
				inputState.guessing++;
				try {
					{
					switch ( LA(1)) {
					case 20: // "transient"
					{
						break;
					}
					case 29: // "static"
					{
						match(29);
						break;
					}
					default:
					{
						throw new NoViableAltException(LT(1), getFilename());
					}
					}
					match(20);
					}
				}
				catch (RecognitionException pe) {
					synPredMatched88 = false;
				}
				rewind(_m88);
				inputState.guessing--;
			}
			if ( synPredMatched88 ) {
				{
				switch ( LA(1)) {
				case 20:
				{
					break;
				}
				case 29:
				{
					ASTNode tmp83_AST = null;
					tmp83_AST = (ASTNode)astFactory.create(LT(1));
					match(29);
					if ( inputState.guessing==0 ) {
						static_ = true;
					}
					break;
				}
				default:
				{
					throw new NoViableAltException(LT(1), getFilename());
				}
				}
				}
				ASTNode tmp84_AST = null;
				tmp84_AST = (ASTNode)astFactory.create(LT(1));
				match(20);
				if ( inputState.guessing==0 ) {
					context = parentContext.contextForElementOfType(name,(transientElemClass != null?transientElemClass:(transientElemClass = classForName("core.TransientElem"))),(mapElemClass != null?mapElemClass:(mapElemClass = classForName("core.MapElem"))),static_);
				}
			}
			else if ((_tokenSet_11.member(LA(1))) && (_tokenSet_12.member(LA(2)))) {
				{
				switch ( LA(1)) {
				case 29: // "static"
				{
					ASTNode tmp85_AST = null;
					tmp85_AST = (ASTNode)astFactory.create(LT(1));
					match(29);
					if ( inputState.guessing==0 ) {
						static_ = true;
					}
					break;
				}
				case LBRACK:
				case 30: // "Map"
				{
					break;
				}
				default:
				{
					throw new NoViableAltException(LT(1), getFilename());
				}
				}
				}
				if ( inputState.guessing==0 ) {
					// Neither persistent nor transient: a plain MapElem is requested, with static_
					// still passed along.
					context = parentContext.contextForElementOfType(name,(mapElemClass != null?mapElemClass:(mapElemClass = classForName("core.MapElem"))),static_);
				}
			}
			else {
				throw new NoViableAltException(LT(1), getFilename());
			}
		}
		}
		{
		// The Map keyword is optional, so Map [a = 1] and [a = 1] both describe a table.
		switch ( LA(1)) {
		case 30: // "Map"
		{
			ASTNode tmp87_AST = null;
			tmp87_AST = (ASTNode)astFactory.create(LT(1));
			match(30);
			break;
		}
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
		{
		// [ ] creates an empty table whose tree is a single void node; otherwise one or more name
		// = value pairs fill the new context.
		if ((LA(1)==LBRACK) && (LA(2)==RBRACK)) {
			ASTNode tmp88_AST = null;
			tmp88_AST = (ASTNode)astFactory.create(LT(1));
			match(LBRACK);
			ASTNode tmp89_AST = null;
			tmp89_AST = (ASTNode)astFactory.create(LT(1));
			match(RBRACK);
			if ( inputState.guessing==0 ) {
				ASTNode oldRoot = (ASTNode) currentAST.root;
				table_AST =  (ASTNode)astFactory.make( (new ASTArray(1)).add((ASTNode)astFactory.create(42,"void")));
				currentAST.root = table_AST;
				currentAST.child = table_AST!=null &&table_AST.getFirstChild()!=null ?
					table_AST.getFirstChild() : table_AST;
				currentAST.advanceChildToEnd();
			}
		}
		else if ((LA(1)==LBRACK) && (_tokenSet_1.member(LA(2)))) {
			ASTNode tmp90_AST = null;
			tmp90_AST = (ASTNode)astFactory.create(LT(1));
			match(LBRACK);
			tableItems(context);
			if ( inputState.guessing==0 ) {
				astFactory.addASTChild(currentAST, returnAST);
			}
			ASTNode tmp91_AST = null;
			tmp91_AST = (ASTNode)astFactory.create(LT(1));
			match(RBRACK);
		}
		else {
			throw new NoViableAltException(LT(1), getFilename());
		}
		
		}
		if ( inputState.guessing==0 ) {
			// The result is the new context's element, which assignment then stores again under
			// name in the parent.
			element = context.getElement();
		}
		table_AST = (ASTNode)currentAST.root;
		returnAST = table_AST;
		return element;
	}
		
	public final Element  array(Context parentContext, String name) throws RecognitionException, TokenStreamException {
		Element element = null;
		
		ASTNode array_AST = null;
		ASTPair currentAST = new ASTPair();
		// Modifiers and body are parsed like table, with List and curly braces in place of Map and
		// brackets.
		boolean static_ = false; Context context = null;
		
		{
		boolean synPredMatched95 = false;
		if (((LA(1)==19 || LA(1)==29) && (_tokenSet_13.member(LA(2))))) {
			int _m95 = mark();
			synPredMatched95 = true;
			inputState.guessing++;
			try {
				{
				switch ( LA(1)) {
				case 19: // "persistent"
				{
					break;
				}
				case 29: // "static"
				{
					match(29);
					break;
				}
				default:
				{
					throw new NoViableAltException(LT(1), getFilename());
				}
				}
				match(19);
				}
			}
			catch (RecognitionException pe) {
				synPredMatched95 = false;
			}
			rewind(_m95);
			inputState.guessing--;
		}
		if ( synPredMatched95 ) {
			{
			switch ( LA(1)) {
			case 19:
			{
				break;
			}
			case 29:
			{
				ASTNode tmp92_AST = null;
				tmp92_AST = (ASTNode)astFactory.create(LT(1));
				match(29);
				if ( inputState.guessing==0 ) {
					static_ = true;
				}
				break;
			}
			default:
			{
				throw new NoViableAltException(LT(1), getFilename());
			}
			}
			}
			ASTNode tmp93_AST = null;
			tmp93_AST = (ASTNode)astFactory.create(LT(1));
			match(19);
			if ( inputState.guessing==0 ) {
				// Unlike table, static_ is not passed to the context here; it only decides whether
				// the result is wrapped below.
				context = parentContext.contextForElementOfType(name,(persistentElemClass != null?persistentElemClass:(persistentElemClass = classForName("core.PersistentElem"))),(listElemClass != null?listElemClass:(listElemClass = classForName("core.ListElem"))));
			}
		}
		else {
			boolean synPredMatched97 = false;
			if (((LA(1)==20 || LA(1)==29) && (_tokenSet_14.member(LA(2))))) {
				int _m97 = mark();
				synPredMatched97 = true;
				inputState.guessing++;
				try {
					{
					switch ( LA(1)) {
					case 20: // "transient"
					{
						break;
					}
					case 29: // "static"
					{
						match(29);
						break;
					}
					default:
					{
						throw new NoViableAltException(LT(1), getFilename());
					}
					}
					match(20);
					}
				}
				catch (RecognitionException pe) {
					synPredMatched97 = false;
				}
				rewind(_m97);
				inputState.guessing--;
			}
			if ( synPredMatched97 ) {
				{
				switch ( LA(1)) {
				case 20:
				{
					break;
				}
				case 29:
				{
					ASTNode tmp96_AST = null;
					tmp96_AST = (ASTNode)astFactory.create(LT(1));
					match(29);
					if ( inputState.guessing==0 ) {
						static_ = true;
					}
					break;
				}
				default:
				{
					throw new NoViableAltException(LT(1), getFilename());
				}
				}
				}
				ASTNode tmp97_AST = null;
				tmp97_AST = (ASTNode)astFactory.create(LT(1));
				match(20);
				if ( inputState.guessing==0 ) {
					context = parentContext.contextForElementOfType(name,(transientElemClass != null?transientElemClass:(transientElemClass = classForName("core.TransientElem"))),(listElemClass != null?listElemClass:(listElemClass = classForName("core.ListElem"))));
				}
			}
			else if ((_tokenSet_15.member(LA(1))) && (_tokenSet_8.member(LA(2)))) {
				{
				switch ( LA(1)) {
				case 29: // "static"
				{
					ASTNode tmp99_AST = null;
					tmp99_AST = (ASTNode)astFactory.create(LT(1));
					match(29);
					if ( inputState.guessing==0 ) {
						static_ = true;
					}
					break;
				}
				case LCURLY:
				case 32: // "List"
				{
					break;
				}
				default:
				{
					throw new NoViableAltException(LT(1), getFilename());
				}
				}
				}
				if ( inputState.guessing==0 ) {
					context = parentContext.contextForElementOfType(name,(listElemClass != null?listElemClass:(listElemClass = classForName("core.ListElem"))));
				}
			}
			else {
				throw new NoViableAltException(LT(1), getFilename());
			}
		}
		}
		{
		switch ( LA(1)) {
		case LCURLY:
		{
			// Four bodies are accepted: {}, { items }, List [] and List [ items ]; the empty forms
			// give a void node as tree.
			if ((LA(1)==LCURLY) && (LA(2)==RCURLY)) {
				ASTNode tmp99_AST = null;
				tmp99_AST = (ASTNode)astFactory.create(LT(1));
				match(LCURLY);
				ASTNode tmp100_AST = null;
				tmp100_AST = (ASTNode)astFactory.create(LT(1));
				match(RCURLY);
				if ( inputState.guessing==0 ) {
					ASTNode oldRoot = (ASTNode) currentAST.root;
					array_AST =  (ASTNode)astFactory.make( (new ASTArray(1)).add((ASTNode)astFactory.create(42,"void")));
					currentAST.root = array_AST;
					currentAST.child = array_AST!=null &&array_AST.getFirstChild()!=null ?
						array_AST.getFirstChild() : array_AST;
					currentAST.advanceChildToEnd();
				}
				break;
			}
			if ((LA(1)==LCURLY) && (_tokenSet_16.member(LA(2)))) {
				ASTNode tmp101_AST = null;
				tmp101_AST = (ASTNode)astFactory.create(LT(1));
				match(LCURLY);
				// Items are numbered from the context's current child count; see arrayItems.
				arrayItems(context);
				if ( inputState.guessing==0 ) {
					astFactory.addASTChild(currentAST, returnAST);
				}
				ASTNode tmp102_AST = null;
				tmp102_AST = (ASTNode)astFactory.create(LT(1));
				match(RCURLY);
				break;
			}
			throw new NoViableAltException(LT(1), getFilename());
		}
		case 32: // "List"
		{
			ASTNode tmp103_AST = null;
			tmp103_AST = (ASTNode)astFactory.create(LT(1));
			match(32);
			if ((LA(1)==LBRACK) && (LA(2)==RBRACK)) {
				ASTNode tmp104_AST = null;
				tmp104_AST = (ASTNode)astFactory.create(LT(1));
				match(LBRACK);
				ASTNode tmp105_AST = null;
				tmp105_AST = (ASTNode)astFactory.create(LT(1));
				match(RBRACK);
				if ( inputState.guessing==0 ) {
					ASTNode oldRoot = (ASTNode) currentAST.root;
					array_AST =  (ASTNode)astFactory.make( (new ASTArray(1)).add((ASTNode)astFactory.create(42,"void")));
					currentAST.root = array_AST;
					currentAST.child = array_AST!=null &&array_AST.getFirstChild()!=null ?
						array_AST.getFirstChild() : array_AST;
					currentAST.advanceChildToEnd();
				}
				break;
			}
			if ((LA(1)==LBRACK) && (_tokenSet_16.member(LA(2)))) {
				ASTNode tmp106_AST = null;
				tmp106_AST = (ASTNode)astFactory.create(LT(1));
				match(LBRACK);
				arrayItems(context);
				if ( inputState.guessing==0 ) {
					astFactory.addASTChild(currentAST, returnAST);
				}
				ASTNode tmp107_AST = null;
				tmp107_AST = (ASTNode)astFactory.create(LT(1));
				match(RBRACK);
				break;
			}
			throw new NoViableAltException(LT(1), getFilename());
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		}
		if ( inputState.guessing==0 ) {
			element = context.getElement();
			
			// A non-static list is returned wrapped in a MetaElement named after its target, which
			// objectDefinition evaluates right away, while a static list is returned bare.
			if (!static_)
			{
				element = new MetaElement(element, name);
			}
		}
		array_AST = (ASTNode)currentAST.root;
		returnAST = array_AST;
		return element;
	}
		
	public final Element  semaphore(Context parentContext, String name) throws RecognitionException, TokenStreamException {
		Element element = null;
		
		ASTNode semaphore_AST = null;
		ASTPair currentAST = new ASTPair();
		SemaphoreElem semaphore = null; IntegerElem initialCount = null;
		
		ASTNode tmp108_AST = null;
		tmp108_AST = (ASTNode)astFactory.create(LT(1));
		match(20); // "transient"
		ASTNode tmp109_AST = null;
		tmp109_AST = (ASTNode)astFactory.create(LT(1));
		match(26); // "Semaphore"
		{
		// Semaphore() uses the no-argument SemaphoreElem constructor; Semaphore(n) passes the
		// integer constant, which may be decimal, hex or octal.
		if ((LA(1)==LPAREN) && (LA(2)==RPAREN)) {
			ASTNode tmp110_AST = null;
			tmp110_AST = (ASTNode)astFactory.create(LT(1));
			match(LPAREN);
			ASTNode tmp111_AST = null;
			tmp111_AST = (ASTNode)astFactory.create(LT(1));
			match(RPAREN);
			if ( inputState.guessing==0 ) {
				semaphore = new SemaphoreElem();
			}
		}
		else if ((LA(1)==LPAREN) && (_tokenSet_17.member(LA(2)))) {
			ASTNode tmp112_AST = null;
			tmp112_AST = (ASTNode)astFactory.create(LT(1));
			match(LPAREN);
			initialCount=constantInteger();
			if ( inputState.guessing==0 ) {
				astFactory.addASTChild(currentAST, returnAST);
			}
			ASTNode tmp113_AST = null;
			tmp113_AST = (ASTNode)astFactory.create(LT(1));
			match(RPAREN);
			if ( inputState.guessing==0 ) {
				semaphore = new SemaphoreElem(initialCount.intValue());
			}
		}
		else {
			throw new NoViableAltException(LT(1), getFilename());
		}
		
		}
		if ( inputState.guessing==0 ) {
			// The semaphore always goes into a TransientElem and then a MetaElement named after
			// its target.
			element = new MetaElement(new TransientElem(semaphore),name);
		}
		semaphore_AST = (ASTNode)currentAST.root;
		returnAST = semaphore_AST;
		return element;
	}
	
	public final Element  constructor(Context parentContext, String temp) throws RecognitionException, TokenStreamException {
		ASTNode constructor_AST = null;
		ASTPair currentAST = new ASTPair();
		// list collects the evaluated constructor arguments in order; temp is the name the new
		// value will be stored under.
		ASTNode id = null, args = null; ListElem list = new ListElem();
		MetaCompositeElement meta = null;
		
		ASTNode tmp114_AST = null;
		tmp114_AST = (ASTNode)astFactory.create(LT(1));
		// The new keyword is matched but kept out of the tree.
		match(33); // "new"
		identifier();
		if ( inputState.guessing==0 ) {
			id=(ASTNode)returnAST;
			astFactory.addASTChild(currentAST, returnAST);
		}
		arguments(parentContext, list);
		if ( inputState.guessing==0 ) {
			args=(ASTNode) returnAST; // Actually this is a list of arguments returned
		}
		if ( inputState.guessing==0 ) {
			ASTNode oldRoot = (ASTNode) currentAST.root;
			// The class-name node becomes the root with the argument tree as its child.
			constructor_AST =  (ASTNode)astFactory.make( (new ASTArray(2)).add(oldRoot).add(args));
			// The class is looked up by its dotted name in the class root at parse time, so it
			// must be defined earlier in the script; the MetaCompositeElement keeps the class, the
			// target name and the argument list.
			meta = new MetaCompositeElement(getClassElement(id.getText()),temp,list);
			currentAST.root = constructor_AST;
			currentAST.child = constructor_AST!=null &&constructor_AST.getFirstChild()!=null ?
				constructor_AST.getFirstChild() : constructor_AST;
			currentAST.advanceChildToEnd();
		}
		constructor_AST = (ASTNode)currentAST.root;
		returnAST = constructor_AST;
		return meta;
	}
	
	public final Element  innerclass(Context parentContext, String name) throws RecognitionException, TokenStreamException {
		ASTNode innerclass_AST = null;
		ASTPair currentAST = new ASTPair();
		ASTNode persistentName_AST = null;
		ASTNode transientName_AST = null;
		ASTNode className_AST = null;
		CompositeElem enclosure = null; Context childContext = null;
		// list is never filled in this rule, so an inner class value always gets an empty argument
		// list.
		ListElem list = new ListElem(); MetaCompositeElement meta = null;
		
		try {      // for error handling
			{
			boolean synPredMatched102 = false;
			if (((LA(1)==IDENT) && (LA(2)==19))) {
				int _m102 = mark();
				synPredMatched102 = true;
				inputState.guessing++;
				try {
					{
					match(IDENT);
					match(19); // "persistent"
					}
				}
				catch (RecognitionException pe) {
					synPredMatched102 = false;
				}
				rewind(_m102);
				inputState.guessing--;
			}
			if ( synPredMatched102 ) {
				Token persistentName = LT(1);
				if ( inputState.guessing==0 ) {
					persistentName_AST = (ASTNode)astFactory.create(persistentName);
					astFactory.makeASTRoot(currentAST, persistentName_AST);
				}
				match(IDENT);
				ASTNode tmp115_AST = null;
				tmp115_AST = (ASTNode)astFactory.create(LT(1));
				match(19);
				if ( inputState.guessing==0 ) {
					// The key is the parent's qualified name, a dot and the inner name, so inner
					// class Q written in a context whose qualified name is P is stored in the
					// class root as P.Q; classDefinition instead asks the context through
					// getQualifiedNameFor.
					String qname = parentContext.getQualifiedName()+"."+persistentName_AST.getText();
					childContext = _classContext
					.contextForElementOfType(qname, 
							(persistentElemClass != null?persistentElemClass:(persistentElemClass = classForName("core.PersistentElem"))), 
							(compositeElemClass != null?compositeElemClass:(compositeElemClass = classForName("core.CompositeElem"))));
					
				}
			}
			else {
				boolean synPredMatched104 = false;
				if (((LA(1)==IDENT) && (LA(2)==20))) {
					int _m104 = mark();
					synPredMatched104 = true;
					inputState.guessing++;
					try {
						{
						match(IDENT);
						match(20); // "transient"
						}
					}
					catch (RecognitionException pe) {
						synPredMatched104 = false;
					}
					rewind(_m104);
					inputState.guessing--;
				}
				if ( synPredMatched104 ) {
					Token transientName = LT(1);
					if ( inputState.guessing==0 ) {
						transientName_AST = (ASTNode)astFactory.create(transientName);
						astFactory.makeASTRoot(currentAST, transientName_AST);
					}
					match(IDENT);
					ASTNode tmp116_AST = null;
					tmp116_AST = (ASTNode)astFactory.create(LT(1));
					match(20);
					if ( inputState.guessing==0 ) {
						String qname = parentContext.getQualifiedName()+"."+transientName_AST.getText();
						childContext = _classContext
						.contextForElementOfType(qname, 
								(transientElemClass != null?transientElemClass:(transientElemClass = classForName("core.TransientElem"))), 
								(compositeElemClass != null?compositeElemClass:(compositeElemClass = classForName("core.CompositeElem"))));
						
					}
				}
				else if ((LA(1)==IDENT) && (LA(2)==LCURLY||LA(2)==23)) {
					Token className = LT(1);
					if ( inputState.guessing==0 ) {
						className_AST = (ASTNode)astFactory.create(className);
						astFactory.makeASTRoot(currentAST, className_AST);
					}
					match(IDENT);
					if ( inputState.guessing==0 ) {
						String qname = parentContext.getQualifiedName()+"."+className_AST.getText();
						childContext = _classContext.contextForElementOfType(qname,compositeElemClass != null?compositeElemClass:(compositeElemClass = classForName("core.CompositeElem")));
					}
				}
				else {
					throw new NoViableAltException(LT(1), getFilename());
				}
			}
			}
			if ( inputState.guessing==0 ) {
				enclosure = (CompositeElem) childContext.getWrappedElement();
			}
			{
			switch ( LA(1)) {
			case 23: // "extends"
			{
				classExtension(enclosure);
				if ( inputState.guessing==0 ) {
					astFactory.addASTChild(currentAST, returnAST);
				}
				break;
			}
			case LCURLY:
			{
				break;
			}
			default:
			{
				throw new NoViableAltException(LT(1), getFilename());
			}
			}
			}
			ASTNode tmp119_AST = null;
			tmp119_AST = (ASTNode)astFactory.create(LT(1));
			match(LCURLY);
			classItems(childContext);
			if ( inputState.guessing==0 ) {
				astFactory.addASTChild(currentAST, returnAST);
			}
			ASTNode tmp120_AST = null;
			tmp120_AST = (ASTNode)astFactory.create(LT(1));
			match(RCURLY);
			if ( inputState.guessing==0 ) {
				// As in classDefinition the class is stored in the class root only after its body
				// is complete, and the value handed to the assignment is a MetaCompositeElement
				// over it.
				_classContext.setChild(childContext.getQualifiedName(),childContext.getElement());
				meta = new MetaCompositeElement(childContext.getElement(), name,list);
			}
			innerclass_AST = (ASTNode)currentAST.root;
		}
		catch (RecognitionException ex) {
			// When a real parse fails the class entry is removed and meta stays null, so the value
			// returned to assignment, and stored under name, is null.
			if (inputState.guessing==0) {
				_classContext.removeChild(childContext.getQualifiedName());
			}
			else {
			  throw ex;
			}
		}
		returnAST = innerclass_AST;
		return meta;
	}
	
	public final Element  constant() throws RecognitionException, TokenStreamException {
		Element element = null;
		
		ASTNode constant_AST = null;
		ASTPair currentAST = new ASTPair();
		
		{
		switch ( LA(1)) {
		case NUM_INT:
		case NUM_HEX:
		case NUM_OCTAL:
		{
			// Integer constants share constantInteger, so hex and octal literals become
			// IntegerElem values just like decimal ones.
			element=constantInteger();
			if ( inputState.guessing==0 ) {
				astFactory.addASTChild(currentAST, returnAST);
			}
			break;
		}
		case 24: // "null"
		{
			ASTNode tmp131_AST = null;
			if ( inputState.guessing==0 ) {
				tmp131_AST = (ASTNode)astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, tmp131_AST);
			}
			match(24);
			if ( inputState.guessing==0 ) {
				// null and the boolean literals map to shared instances rather than new elements.
				element=NullElem.getInstance();
			}
			break;
		}
		case CHAR_LITERAL:
		{
			Token charLiteral = LT(1);
			ASTNode tmp127_AST = null;
			if ( inputState.guessing==0 ) {
				tmp127_AST = (ASTNode)astFactory.create(charLiteral);
				astFactory.addASTChild(currentAST, tmp127_AST);
			}
			match(CHAR_LITERAL);
			if ( inputState.guessing==0 ) {
				// Char and string literals both become StringElem values after escape handling, so
				// there is no separate character value.
				element=new StringElem(StringElem.fixEscapeChars(tmp127_AST.getText()));
			}
			break;
		}
		case STRING_LITERAL:
		{
			Token stringLiteral = LT(1);
			ASTNode tmp128_AST = null;
			if ( inputState.guessing==0 ) {
				tmp128_AST = (ASTNode)astFactory.create(stringLiteral);
				astFactory.addASTChild(currentAST, tmp128_AST);
			}
			match(STRING_LITERAL);
			if ( inputState.guessing==0 ) {
				element=new StringElem(StringElem.fixEscapeChars(tmp128_AST.getText()));
			}
			break;
		}
		case NUM_FLOAT:
		{
			Token cs = LT(1);
			ASTNode cs_AST = null;
			if ( inputState.guessing==0 ) {
				cs_AST = (ASTNode)astFactory.create(cs);
				astFactory.addASTChild(currentAST, cs_AST);
			}
			match(NUM_FLOAT);
			if ( inputState.guessing==0 ) {
				// The text is read with Float parsing, so the value has float precision and a
				// trailing f or d suffix is accepted; 0.1, for example, is stored as the nearest
				// float, not the nearest double.
				element=new NumberElem(new Float(cs_AST.getText()));
			}
			break;
		}
		case 38: // "true"
		{
			ASTNode tmp129_AST = null;
			if ( inputState.guessing==0 ) {
				tmp129_AST = (ASTNode)astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, tmp129_AST);
			}
			match(38);
			if ( inputState.guessing==0 ) {
				element=BooleanElem.TRUE;
			}
			break;
		}
		case 39: // "false"
		{
			ASTNode tmp130_AST = null;
			if ( inputState.guessing==0 ) {
				tmp130_AST = (ASTNode)astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, tmp130_AST);
			}
			match(39);
			if ( inputState.guessing==0 ) {
				element=BooleanElem.FALSE;
			}
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		}
		constant_AST = (ASTNode)currentAST.root;
		returnAST = constant_AST;
		return element;
	}
	
	public final Element  objectAlias() throws RecognitionException, TokenStreamException {
		ASTNode objectAlias_AST = null;
		ASTPair currentAST = new ASTPair();
		// The alias path is always resolved from the global-object context, even when the alias
		// appears inside a class body or a nested table.
		String id = null; Context parentContextReference = _objectContext;
		AliasElem alias = null;
		
		ASTNode tmp133_AST = null;
		if ( inputState.guessing==0 ) {
			tmp133_AST = (ASTNode)astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp133_AST);
		}
		match(34); // "aliases"
		id=memberName();
		if ( inputState.guessing==0 ) {
			astFactory.addASTChild(currentAST, returnAST);
		}
		{
		_loop115:
		do {
			if ((_tokenSet_4.member(LA(1)))) {
				switch ( LA(1)) {
				case DOT:
				{
					ASTNode tmp135_AST = null;
					if ( inputState.guessing==0 ) {
						tmp135_AST = (ASTNode)astFactory.create(LT(1));
					}
					match(DOT);
					break;
				}
				case LBRACK:
				case NUM_INT:
				case IDENT:
				case CHAR_LITERAL:
				case STRING_LITERAL:
				case NUM_HEX:
				case NUM_OCTAL:
				{
					break;
				}
				default:
				{
					throw new NoViableAltException(LT(1), getFilename());
				}
				}
				if ( inputState.guessing==0 ) {
					// Each step descends with getChild, exactly like objectMember.
					parentContextReference = parentContextReference.createContext(parentContextReference.getElement().getChild(id),id);
				}
				id=memberName();
				if ( inputState.guessing==0 ) {
					astFactory.addASTChild(currentAST, returnAST);
				}
			}
			else {
				break _loop115;
			}
			
		} while (true);
		}
		if ( inputState.guessing==0 ) {
			// The target is looked up once, at parse time, and the element found then is handed to
			// the AliasElem; the path text itself is not passed on.
			alias = new AliasElem(parentContextReference.getElement().getChild(id));
		}
		objectAlias_AST = (ASTNode)currentAST.root;
		returnAST = objectAlias_AST;
		return alias;
	}
	
	public final IntegerElem  constantInteger() throws RecognitionException, TokenStreamException {
		IntegerElem element = null;
		
		ASTNode constantInteger_AST = null;
		ASTPair currentAST = new ASTPair();
		int value = 0;
		
		{
		switch ( LA(1)) {
		case NUM_INT:
		{
			Token numint = LT(1);
			ASTNode tmp136_AST = null;
			if ( inputState.guessing==0 ) {
				tmp136_AST = (ASTNode)astFactory.create(numint);
				astFactory.addASTChild(currentAST, tmp136_AST);
			}
			match(NUM_INT);
			if ( inputState.guessing==0 ) {
				// Decimal text goes through Integer parsing, so a value outside the int range
				// throws NumberFormatException instead of wrapping.
				value = new Integer(tmp136_AST.getText()).intValue();
			}
			break;
		}
		case NUM_HEX:
		{
			Token hex = LT(1);
			ASTNode hex_AST = null;
			if ( inputState.guessing==0 ) {
				hex_AST = (ASTNode)astFactory.create(hex);
				astFactory.addASTChild(currentAST, hex_AST);
			}
			match(NUM_HEX);
			if ( inputState.guessing==0 ) {
				// Hex and octal text is parsed as a long and then cut to its low 32 bits, so
				// 0xFFFFFFFF gives 4294967295 and then -1, and 0x100000000 gives 0.
				value = Long.valueOf(hex_AST.getText().substring(2),16).intValue();
			}
			break;
		}
		case NUM_OCTAL:
		{
			Token octal = LT(1);
			ASTNode octal_AST = null;
			if ( inputState.guessing==0 ) {
				octal_AST = (ASTNode)astFactory.create(octal);
				astFactory.addASTChild(currentAST, octal_AST);
			}
			match(NUM_OCTAL);
			if ( inputState.guessing==0 ) {
				value = Long.valueOf(octal_AST.getText().substring(2),8).intValue();
			}
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		}
		if ( inputState.guessing==0 ) {
			element = new IntegerElem(value);
		}
		constantInteger_AST = (ASTNode)currentAST.root;
		returnAST = constantInteger_AST;
		return element;
	}
	
	public final void tableItems(Context parentContext) throws RecognitionException, TokenStreamException {
		ASTNode tableItems_AST = null;
		ASTPair currentAST = new ASTPair();
		
		// At least one item is required; empty tables are handled in table before this rule is
		// reached.
		tableItem(parentContext);
		if ( inputState.guessing==0 ) {
			astFactory.addASTChild(currentAST, returnAST);
		}
		{
		_loop129:
		do {
			if ((LA(1)==COMMA)) {
				ASTNode tmp137_AST = null;
				tmp137_AST = (ASTNode)astFactory.create(LT(1));
				match(COMMA);
				tableItem(parentContext);
				if ( inputState.guessing==0 ) {
					astFactory.addASTChild(currentAST, returnAST);
				}
			}
			else {
				break _loop129;
			}
			
		} while (true);
		}
		tableItems_AST = (ASTNode)currentAST.root;
		returnAST = tableItems_AST;
	}
	
	public final void tableItem(Context parentContext) throws RecognitionException, TokenStreamException {
		ASTNode tableItem_AST = null;
		ASTPair currentAST = new ASTPair();
		
		// A table entry is name = expression, with the same name forms as a path segment;
		// assignment stores the value in the table's context under that name.
		String name=memberName();
		if ( inputState.guessing==0 ) {
			astFactory.addASTChild(currentAST, returnAST);
		}
		assignment(parentContext,name);
		if ( inputState.guessing==0 ) {
			astFactory.addASTChild(currentAST, returnAST);
		}
		tableItem_AST = (ASTNode)currentAST.root;
		returnAST = tableItem_AST;
	}
	
	public final void arrayItems(Context parentContext) throws RecognitionException, TokenStreamException {
		ASTNode arrayItems_AST = null;
		ASTPair currentAST = new ASTPair();
		
		// Numbering continues after any children the list already has: with two children present,
		// new items go to 2, 3 and so on. During trials the context is null, and the zero fallback
		// lets the trial run without touching it.
		int count = parentContext == null ? 0 : parentContext.getNumberOfChildren();
		arrayItem(parentContext, count++);
		if ( inputState.guessing==0 ) {
			astFactory.addASTChild(currentAST, returnAST);
		}
		{
		_loop132:
		do {
			if ((LA(1)==COMMA)) {
				ASTNode tmp138_AST = null;
				tmp138_AST = (ASTNode)astFactory.create(LT(1));
				match(COMMA);
				arrayItem(parentContext, count++);
				if ( inputState.guessing==0 ) {
					astFactory.addASTChild(currentAST, returnAST);
				}
			}
			else {
				break _loop132;
			}
			
		} while (true);
		}
		arrayItems_AST = (ASTNode)currentAST.root;
		returnAST = arrayItems_AST;
	}
	
	public final void arrayItem(Context parentContext, int index) throws RecognitionException, TokenStreamException {
		ASTNode arrayItem_AST = null;
		ASTPair currentAST = new ASTPair();
		
		// The index doubles as the item's name, so a nested table or array inside a list is
		// created under the name "0", "1" and so on.
		Element element=expression(parentContext, String.valueOf(index));
		if ( inputState.guessing==0 ) {
			astFactory.addASTChild(currentAST, returnAST);
		}
		if ( inputState.guessing==0 ) {
			// Stored by index rather than by name; skipped during trials, when parentContext is
			// null.
			parentContext.setChild(index, element);
		}
		arrayItem_AST = (ASTNode)currentAST.root;
		returnAST = arrayItem_AST;
	}
	
	public final void arguments(Context parentContext, ListElem list) throws RecognitionException, TokenStreamException {
		ASTNode arguments_AST = null;
		ASTPair currentAST = new ASTPair();
		
		{
		// () gives a lone void node as tree and leaves list empty; otherwise the argument items
		// fill list.
		if ((LA(1)==LPAREN) && (LA(2)==RPAREN)) {
			ASTNode tmp139_AST = null;
			tmp139_AST = (ASTNode)astFactory.create(LT(1));
			match(LPAREN);
			ASTNode tmp140_AST = null;
			tmp140_AST = (ASTNode)astFactory.create(LT(1));
			match(RPAREN);
			if ( inputState.guessing==0 ) {
				ASTNode oldRoot = (ASTNode) currentAST.root;
				arguments_AST =  (ASTNode)astFactory.make( (new ASTArray(1)).add((ASTNode)astFactory.create(42,"void")));
				currentAST.root = arguments_AST;
				currentAST.child = arguments_AST!=null &&arguments_AST.getFirstChild()!=null ?
					arguments_AST.getFirstChild() : arguments_AST;
				currentAST.advanceChildToEnd();
			}
		}
		else if ((LA(1)==LPAREN) && (_tokenSet_16.member(LA(2)))) {
			ASTNode tmp142_AST = null;
			tmp142_AST = (ASTNode)astFactory.create(LT(1));
			match(LPAREN);
			argumentItems(parentContext, list);
			if ( inputState.guessing==0 ) {
				astFactory.addASTChild(currentAST, returnAST);
			}
			ASTNode tmp143_AST = null;
			tmp143_AST = (ASTNode)astFactory.create(LT(1));
			match(RPAREN);
		}
		else {
			throw new NoViableAltException(LT(1), getFilename());
		}
		
		}
		arguments_AST = (ASTNode)currentAST.root;
		returnAST = arguments_AST;
	}
	
	public final void argumentItems(Context parentContext, ListElem list) throws RecognitionException, TokenStreamException {
		ASTNode argumentItems_AST = null;
		ASTPair currentAST = new ASTPair();
		
		// Argument numbering always starts at zero, whatever list already holds.
		int count = 0;
		argumentItem(parentContext, list, count++);
		if ( inputState.guessing==0 ) {
			astFactory.addASTChild(currentAST, returnAST);
		}
		{
		_loop139:
		do {
			if ((LA(1)==COMMA)) {
				ASTNode tmp144_AST = null;
				tmp144_AST = (ASTNode)astFactory.create(LT(1));
				match(COMMA);
				argumentItem(parentContext, list, count++);
				if ( inputState.guessing==0 ) {
					astFactory.addASTChild(currentAST, returnAST);
				}
			}
			else {
				break _loop139;
			}
			
		} while (true);
		}
		argumentItems_AST = (ASTNode)currentAST.root;
		returnAST = argumentItems_AST;
	}
	
	public final void argumentItem(Context parentContext, ListElem list, int count) throws RecognitionException, TokenStreamException {
		ASTNode argumentsItem_AST = null;
		ASTPair currentAST = new ASTPair();
		
		// Each argument is evaluated in the caller's context with its position as name, then
		// placed in list at that position.
		Element element=expression(parentContext, String.valueOf(count));
		if ( inputState.guessing==0 ) {
			astFactory.addASTChild(currentAST, returnAST);
		}
		if ( inputState.guessing==0 ) {
			list.addChild(count++,element);
		}
		argumentsItem_AST = (ASTNode)currentAST.root;
		returnAST = argumentsItem_AST;
	}
	

	/**
	 * Filled lazily the first time a rule needs the class, through the cached-or-classForName
	 * expressions in the rules, and shared by all parser instances.
	 */
	private static Class listElemClass;
private static Class operationElemClass;
private static Class persistentElemClass;
private static Class compositeElemClass;
static Class classForName(String className)
{
	try
	{
		// Failures become NoClassDefFoundError, an Error, so the catch blocks for Exception in
		// javaMethod do not intercept them.
		return Class.forName(className);
	}
	catch (ClassNotFoundException e)
	{
		throw new NoClassDefFoundError(e.getMessage());
	}
}
private static Class transientElemClass;
private static Class mapElemClass;
	
	// Indexed by token type; keyword token types are written as plain numbers above.
	public static final String[] _tokenNames = {
		"<0>",
		"EOF",
		"<2>",
		"NULL_TREE_LOOKAHEAD",
		"\"Root\"",
		"\"root\"",
		"DOT",
		"\"sys\"",
		"\"class\"",
		"\"globals\"",
		"LBRACK",
		"NUM_INT",
		"RBRACK",
		"\"atStartUp\"",
		"COLON",
		"SEMI",
		"\"atShutDown\"",
		"BNOT",
		"IDENT",
		"\"persistent\"",
		"\"transient\"",
		"LCURLY",
		"RCURLY",
		"\"extends\"",
		"\"null\"",
		"ASSIGN",
		"\"Semaphore\"",
		"LPAREN",
		"RPAREN",
		"\"static\"",
		"\"Map\"",
		"COMMA",
		"\"List\"",
		"\"new\"",
		"\"aliases\"",
		"CHAR_LITERAL",
		"STRING_LITERAL",
		"NUM_FLOAT",
		"\"true\"",
		"\"false\"",
		"NUM_HEX",
		"NUM_OCTAL",
		"\"void\"",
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
	 * Each mk_tokenSet method returns the words of one lookahead set for BitSet, where bit n marks
	 * token type n as a member; the rules test these sets with member on LA(1) or LA(2).
	 */
	private static final long[] mk_tokenSet_0() {
		long[] data = { 12189760L, 0L};
		return data;
	}
	/**
	 * Built once when the class loads; the rules only read them.
	 */
	public static final BitSet _tokenSet_0 = new BitSet(mk_tokenSet_0());
	private static final long[] mk_tokenSet_1() {
		long[] data = { 3401614363648L, 0L};
		return data;
	}
	public static final BitSet _tokenSet_1 = new BitSet(mk_tokenSet_1());
	private static final long[] mk_tokenSet_2() {
		long[] data = { 3401648081984L, 0L};
		return data;
	}
	public static final BitSet _tokenSet_2 = new BitSet(mk_tokenSet_2());
	private static final long[] mk_tokenSet_3() {
		long[] data = { 12058624L, 0L};
		return data;
	}
	public static final BitSet _tokenSet_3 = new BitSet(mk_tokenSet_3());
	private static final long[] mk_tokenSet_4() {
		long[] data = { 3401614363712L, 0L};
		return data;
	}
	public static final BitSet _tokenSet_4 = new BitSet(mk_tokenSet_4());
	private static final long[] mk_tokenSet_5() {
		long[] data = { 1612186624L, 0L};
		return data;
	}
	public static final BitSet _tokenSet_5 = new BitSet(mk_tokenSet_5());
	private static final long[] mk_tokenSet_6() {
		long[] data = { 3402689682432L, 0L};
		return data;
	}
	public static final BitSet _tokenSet_6 = new BitSet(mk_tokenSet_6());
	private static final long[] mk_tokenSet_7() {
		long[] data = { 4835508224L, 0L};
		return data;
	}
	public static final BitSet _tokenSet_7 = new BitSet(mk_tokenSet_7());
	private static final long[] mk_tokenSet_8() {
		long[] data = { 4395387063296L, 0L};
		return data;
	}
	public static final BitSet _tokenSet_8 = new BitSet(mk_tokenSet_8());
	private static final long[] mk_tokenSet_9() {
		long[] data = { 1074267136L, 0L};
		return data;
	}
	public static final BitSet _tokenSet_9 = new BitSet(mk_tokenSet_9());
	private static final long[] mk_tokenSet_10() {
		long[] data = { 1074791424L, 0L};
		return data;
	}
	public static final BitSet _tokenSet_10 = new BitSet(mk_tokenSet_10());
	private static final long[] mk_tokenSet_11() {
		long[] data = { 1610613760L, 0L};
		return data;
	}
	public static final BitSet _tokenSet_11 = new BitSet(mk_tokenSet_11());
	private static final long[] mk_tokenSet_12() {
		long[] data = { 3402688109568L, 0L};
		return data;
	}
	public static final BitSet _tokenSet_12 = new BitSet(mk_tokenSet_12());
	private static final long[] mk_tokenSet_13() {
		long[] data = { 4297588736L, 0L};
		return data;
	}
	public static final BitSet _tokenSet_13 = new BitSet(mk_tokenSet_13());
	private static final long[] mk_tokenSet_14() {
		long[] data = { 4298113024L, 0L};
		return data;
	}
	public static final BitSet _tokenSet_14 = new BitSet(mk_tokenSet_14());
	private static final long[] mk_tokenSet_15() {
		long[] data = { 4833935360L, 0L};
		return data;
	}
	public static final BitSet _tokenSet_15 = new BitSet(mk_tokenSet_15());
	private static final long[] mk_tokenSet_16() {
		long[] data = { 4395382868992L, 0L};
		return data;
	}
	public static final BitSet _tokenSet_16 = new BitSet(mk_tokenSet_16());
	private static final long[] mk_tokenSet_17() {
		long[] data = { 3298534885376L, 0L};
		return data;
	}
	public static final BitSet _tokenSet_17 = new BitSet(mk_tokenSet_17());
	
	}
