/*
 * Parses the resource "Npa.ctl" once, when the class loads, and walks the resulting tree to print
 * command paths and their variable declarations to standard output. Visiting ASTStart first
 * records each direct ASTProcedure child in procedureTable by name, then visits all children. A
 * procedure body is walked only when an ASTFunction of type "PROCEDURE" names it. ASTBegin and
 * ASTEnd push and pop names on stackCommand, which buildCommand joins into command. foundCommand
 * decides whether the next statement supplies the command name or is printed as a declaration.
 */
package com.dranotia.ctt.translator.impl.npaparser;

import com.dranotia.ctt.util.ResourceLoader;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;
import java.util.Stack;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class PrintCommandsVisitor implements NpaParserVisitor 

{	private static final Logger logger = Logger.getLogger(PrintCommandsVisitor.class);
    /**
     * Name of the resource handed to ResourceLoader; the parser reads its input from this
     * resource.
     */
    private static final String PARSERNAME = "Npa.ctl";
 
    /**
     * Static, so the input is parsed once per class load and the resulting tree is shared by every
     * visitor instance.
     */
    private static NpaParser  parser;
    private static ASTStart   startNode;

    /**
     * Wraps System.out; because only writeNewLine flushes, text from writeString appears only when
     * the next newline is written.
     */
    private BufferedWriter    writer    = new BufferedWriter(new OutputStreamWriter( System.out ));
    private Stack<Object>     stackCommand = new Stack<Object>();
    /**
     * Dotted path of the stack contents, rebuilt on each push and pop: a stack of "A" then "B"
     * gives "A.B", and an empty stack gives "".
     */
    private String            command = "";
    private boolean           foundCommand = false;
    // procedure name -> procedure node
    private Map<Object, Object>				 procedureTable = new Hashtable<Object, Object>();

	/**
	 * Failing to open the resource ends the JVM, while a ParseException is only logged and class
	 * loading continues.
	 */
	static
	{	try
		{	InputStream rulesStream = ResourceLoader.getResourceAsStream(PARSERNAME);
			parser = new NpaParser(rulesStream);
		}
		catch (Exception e)
		{	if (logger.isDebugEnabled() && logger.isEnabledFor(Level.ERROR))
			{	logger.error("File "+PARSERNAME+" not found."); }
			System.exit(1);
		}
		try
		{	startNode = parser.Start();
		}
		catch(ParseException e)
		{	if (logger.isEnabledFor(Level.ERROR)) logger.error(" The exception has occurred  during parsing.  "+e); }
	} //end static

	private void writeString(String a_output){	try{	
		writer.write(a_output);
	}
	catch(IOException e){
		if (logger.isEnabledFor(Level.ERROR)) logger.error("Exception in PrintCommandsVisitor.writeString",e);
	}
	}

	private void writeNewLine()
	{	try
		{	writer.newLine();
			// Flushing here makes each finished line visible as soon as it ends.
			writer.flush();
		}
		catch(IOException e)
		{	if (logger.isEnabledFor(Level.ERROR)) logger.error("Exception in PrintCommandsVisitor.writeNewLine",e);    }
	}

	// joins the command stack with '.'
	private void buildCommand()
	{	command = "";
		// Stack's enumeration runs from the bottom, the first pushed name, to the top, so outer
		// names come first in the path.
		Enumeration<Object> e = stackCommand.elements();
		if (e.hasMoreElements())
		{	command = (String)e.nextElement();
			while (e.hasMoreElements())
			{	command = command+"."+(String)e.nextElement(); }
		}
	}

		/**
		 * The leading newline ends any pending line before the command name is printed on its own
		 * line.
		 */
		void addCommand(String a_node)
		{	
			stackCommand.push(a_node);
			buildCommand();
			writeNewLine();
			writeString(a_node);
			writeNewLine();
	}

		void removeCommand()
		{	 
		// An ASTEnd that meets an empty stack makes pop throw EmptyStackException.
		stackCommand.pop();
		buildCommand();
	}

		void processStatement(ASTStatement a_node, Object a_data)
		{	
	// Child 0 must be the ASTSize and child 1 the ASTAttribute, or the casts throw
	// ClassCastException.
	ASTSize     L_size = (ASTSize)a_node.jjtGetChild(0);
		ASTAttribute  L_varName = (ASTAttribute)a_node.jjtGetChild(1);
		// After an unnamed begin, the first statement's name becomes the command and nothing else
		// of it is printed.
		if (!foundCommand)
		{	
	addCommand(L_varName.getAttribute());
		foundCommand = true;
	} //end if (!foundCommand)
		else
		{	//write variable name
		writeString("      ");
		writeString(L_size.getType());
		writeString(" ");
		writeString(L_varName.getAttribute());
		// A subscript of "1" means a scalar. For type "int", name "n", subscript "4" and value
		// "0", the line reads "      int n[4] = 0 ".
		if (!("1".equals(L_size.getSubscript())))
		{	writeString("[");
		writeString(L_size.getSubscript());
		writeString("]");
	}
	if (!("".equals(L_varName.getValue())))
	{	writeString(" = ");
		writeString(L_varName.getValue());
	}
	writeString(" ");
	processValidValues(L_varName);
	writeNewLine();

	//write members of struct
	int subSize = a_node.jjtGetNumChildren();
	// Children from index 2 on are struct members, printed as "name.member" with an optional value
	// and valid-value list.
	for (int i=2; i < subSize; i++)
	{	ASTAttribute L_value = (ASTAttribute)a_node.jjtGetChild(i);
		writeString("            ");
		writeString(L_varName.getAttribute());
		writeString(".");
		writeString(L_value.getAttribute());
		if (!("".equals(L_value.getValue())))
		{	writeString(" = ");
			writeString(L_value.getValue());
		}
		writeString(" ");
		processValidValues(L_value);
		writeNewLine();
	} //end for i=2; i < subSize
} //end else
	} //end processStatement

		/**
		 * Prints the children's attributes as "[ a, b ]"; an attribute with no children prints
		 * nothing.
		 */
		void processValidValues( ASTAttribute a_node ){
		int size = a_node.jjtGetNumChildren();
		if( size > 0 ){
			ASTValidValue L_value = (ASTValidValue) a_node.jjtGetChild(0);
			writeString("[ ");
			writeString(L_value.getAttribute());
			for( int i = 1; i < size; i++ ){
				ASTValidValue L_child = (ASTValidValue) a_node.jjtGetChild(i);
				writeString(", ");
				writeString(L_child.getAttribute());
			}
			writeString(" ]");
		}
}

		Object ProcessProcedures(SimpleNode node, Object data)
		{	
			for (int i=0; i < node.jjtGetNumChildren(); i++)
		{	SimpleNode child = (SimpleNode)node.jjtGetChild(i);
		if (child instanceof ASTProcedure)
		{	procedureTable.put(((ASTProcedure)child).getAttribute(), child);  }
	} //end for
			return data;
	}

		Object visitNodes(SimpleNode node, Object data)
		{	
		    try
		    {	for (int i=0; i < node.jjtGetNumChildren(); i++)
		{	((SimpleNode)node.jjtGetChild(i)).jjtAccept(this, data);  }
		}
		catch(NullPointerException e)
		{	if (logger.isEnabledFor(Level.ERROR)) logger.error(e);    }

		return data;
	}

		public Object visit(SimpleNode a_node,Object a_data)
		{	return visitNodes(a_node, a_data); }

		public Object visit(ASTStart a_node,Object a_data)
		{	
			ProcessProcedures(a_node, a_data);
	return visitNodes(a_node, a_data); }

		/**
		 * Procedures reached directly print nothing; their bodies are walked only through a
		 * PROCEDURE call.
		 */
		public Object visit(ASTProcedure a_node,Object a_data)
		{	return a_data; }

		public Object visit(ASTFunction a_node,Object a_data)
		{	if ("PROCEDURE".equals(a_node.getType()))
		{	SimpleNode proc = (SimpleNode)procedureTable.get(a_node.getAttribute());
		return visitNodes(	proc, a_data);
	}
	else
		return visitNodes(a_node, a_data); 
	}

		public Object visit(ASTBlock a_node,Object a_data)
		{	return visitNodes(a_node, a_data); }

		public Object visit(ASTLoop a_node,Object a_data)
		{	return visitNodes(a_node, a_data); }

		public Object visit(ASTBegin a_node,Object a_data)
		{	
		// Each begin resets the flag, so an unnamed begin lets its first statement supply the
		// command name.
		foundCommand = false;
		if (!(a_node.getAttribute().equals("")))
		{	addCommand(a_node.getAttribute());
		foundCommand = true;
	}
	return visitNodes(a_node, a_data); 
	}

		public Object visit(ASTEnd a_node, Object a_data)
		{	removeCommand();
	return visitNodes(a_node, a_data); }

		public Object visit(ASTStatement a_node, Object a_data)
		{	
			// The statement is printed before its children are visited; the size, attribute and
			// valid-value visits print nothing.
			processStatement(a_node, a_data);
	return visitNodes(a_node, a_data); }

		public Object visit(ASTSize a_node, Object a_data)
		{	return visitNodes(a_node, a_data); }

		public Object visit(ASTAttribute a_node,Object a_data)
		{	return visitNodes(a_node, a_data); }

		public Object visit(ASTValidValue a_node,Object a_data)
		{	return visitNodes(a_node, a_data); }

		public Object visit(ASTNpaBlock a_node,Object a_data)
		{	//print definition to stdout
		writeString("      ");
		writeString(a_node	.getType());
		writeString(" ");
		writeString(a_node.getAttribute());
		writeNewLine();
	//end print definition
	return visitNodes(a_node, a_data); 
	}

		public Object visit(ASTNpaFunction a_node,Object a_data)
		{	//print definition to stdout
		writeString("      ");
		writeString(a_node.getType());
		writeString(" ");
		writeString(a_node.getAttribute());
		writeNewLine();
		//end print definition
		return visitNodes(a_node, a_data); 
		}

		public static void main(String []a_args)
		{	
			PrintCommandsVisitor ret_visitor = new PrintCommandsVisitor();
		// The static block has already parsed the input before main runs, so main only walks
		// startNode with null data.
		startNode.jjtAccept(ret_visitor,null);
	}
	}
