/*
 * Walks the same grammar tree to find the nodes behind a given command name, pushing visited nodes
 * onto the translator's stack. The command string is consumed one dot-separated segment at a time
 * by findNextCommand. A named Begin, or an Attribute under an unnamed Begin, that equals the next
 * segment advances it. An integer state shared by all visits is compared with each Parse level, so
 * lowering it stops the sibling loops above, and a non-matching branch is popped off the stack at
 * its End node.
 */
package com.dranotia.ctt.translator.impl.npaparser;

import com.dranotia.ctt.translator.impl.NpaTranslatorImpl;

import java.util.Hashtable;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class NpaCommandVisitor implements NpaParserVisitor 
{
	private static final Logger logger = Logger.getLogger(NpaCommandVisitor.class);	

	/**
	 * Unconsumed remainder of the command and its next segment; both become "" once every segment
	 * is used.
	 */
	private String command;
	private String nextCommand;
	/**
	 * -1 ends everything, 0 is the start, 1 follows a miss or a finished branch, 2 means inside a
	 * Begin awaiting a match, and 3 means matched.
	 */
	private int state;
	/**
	 * False while inside a loop, so its children are walked without being pushed.
	 */
	private boolean pushNode = true;
	
	private Map<Object, Object> procedureTable = new Hashtable<>();
	
	private void Print(SimpleNode node)
	{
		if(logger.isDebugEnabled())
		{					
			logger.debug("method: Print, class: NpaCommandVisitor ---- >  " + node.toString());						
		}		
	}
	
	/**
	 * Splits off the first segment: "A.B.C" gives nextCommand "A" and command "B.C". With one
	 * segment left both become "", and StringTokenizer skips empty segments from doubled dots.
	 */
	private String findNextCommand()
	{
		String newCommand = "";
		String tempCommand = "";
		
		StringTokenizer tokenizer = new StringTokenizer(command, ".");
		
		if(tokenizer.hasMoreTokens())
		{
			newCommand = tokenizer.nextToken();
			
			if(tokenizer.hasMoreTokens())
			{
				tempCommand = tokenizer.nextToken();
				
				
				while(tokenizer.hasMoreTokens())
					tempCommand = tempCommand + "." + tokenizer.nextToken();
			}
		}
		
		command = tempCommand;
		nextCommand = newCommand;
		return newCommand;
	}
	
	private Object ProcessProcedures(SimpleNode node, Object data)
	{
		((NpaTranslatorImpl)data).stackPush(node);
		
		for(int i=0; i < node.jjtGetNumChildren(); i++)
		{
			SimpleNode child = (SimpleNode)node.jjtGetChild(i);
			
			if(child instanceof ASTProcedure)
			{
				ASTProcedure procedure = (ASTProcedure)child;
				
				procedureTable.put(procedure.getAttribute(), child);
			}
		}
		
		return data;
	}
	
	/**
	 * state is checked before every child, so a child that lowers it below level stops the rest; a
	 * NullPointerException is logged and ends the loop.
	 */
	private Object Parse(int level, SimpleNode node, Object data)
	{
		try
		{		
			for(int i=0; i < node.jjtGetNumChildren() && state >= level; i++)
			{
				SimpleNode child = (SimpleNode)node.jjtGetChild(i);
				child.jjtAccept(this,data);
			}
		}
		catch(NullPointerException e)
		{
			if(logger.isEnabledFor(Level.ERROR))
			{
				logger.error("The NullPointerException has been thrown durig parsing.", e);
			}		
		}
		
		return data;
	}
	
	public Object visit(SimpleNode node, Object data) 
	{
		Print(node);
		return data;
	}
	public Object visit(ASTStart node, Object data) 
	{	
		Print(node);
		
		command = ((NpaTranslatorImpl)data).getCommand().getCommand();
		
		if(logger.isDebugEnabled())
		{					
			logger.debug("method: Print, class: NpaCommandVisitor ---- >  COMMAND STRING " + command);
		}	
		
		findNextCommand();
		ProcessProcedures(node, data);
		
		state = 0;
		return Parse(state, node, data);
	}
	
	public Object visit(ASTProcedure node, Object data)
	{
		Print(node);
		
		if(pushNode)			
			((NpaTranslatorImpl)data).stackPush(node);
			
		state = 1;
		return Parse(state, node, data);	
	}
	
	public Object visit(ASTFunction node, Object data)
	{
		Print(node);
		
		if("PROCEDURE".equals(node.getType()))
		{		
			SimpleNode procedure = (SimpleNode)procedureTable.get(node.getAttribute());	
			return Parse(state, procedure, data);
		}
		
		return Parse(state, node, data);
	}
	
	public Object visit(ASTBlock node, Object data) 
	{	
		Print(node);
		
		if(pushNode)
			((NpaTranslatorImpl)data).stackPush(node);
			
		state = 1;
		return Parse(state, node, data);	
	}
	
	public Object visit(ASTLoop node, Object data) 
	{	
		Print(node);
		
		if(pushNode)
			((NpaTranslatorImpl)data).stackPush(node);
			
		// Saved and restored, so a loop nested inside another loop does not turn pushing back on
		// for the outer loop's children.
		boolean previousPushNode = pushNode;
		pushNode = false;
		Parse(2, node, data);
		pushNode = previousPushNode;
		
		return data;	
	}
	
	public Object visit(ASTBegin node, Object data) 
	{	
		Print(node);
		
		if(pushNode)
			((NpaTranslatorImpl)data).stackPush(node);
			
		state = 2;
		
		// A named Begin must equal the next segment: a hit sets 3 and consumes it, and a miss sets
		// 1 so Parse(2) skips the body. An unnamed Begin stays at 2 so a child Attribute can
		// decide.
		if(!node.getAttribute().equals(""))
		{
			if(nextCommand.equals(node.getAttribute()))
			{
				state = 3;
			
				findNextCommand();
			}
			else
				state = 1;
			
		}
		
		return Parse(2, node, data);	
	}
	
	public Object visit(ASTEnd node, Object data)
	{
		Print(node);
		
		if(pushNode)
			((NpaTranslatorImpl)data).stackPush(node);

		// For a branch that did not match, pops entries, including this End, until the most recent
		// Begin has been popped.
		if(state != 3)
		{	
			// unwind the stack back to the matching begin node
			do
			{
				Object priorNode = ((NpaTranslatorImpl)data).stackPop();
			
				if(priorNode instanceof ASTBegin)
					break;
			}while(true);
		}
		
		// -1 is below every level, so all pending Parse loops stop once the command is fully
		// consumed.
		if(nextCommand.equals(""))
			state = -1; // end processing
			
		else
			state = 1;
		
		return Parse(2, node, data);
	}
	
	public Object visit(ASTStatement node, Object data) 
	{
		Print(node);
		
		if(pushNode)
			((NpaTranslatorImpl)data).stackPush(node);
		
		return Parse(2, node, data);	
	}
	
	public Object visit(ASTSize node, Object data) 
	{
		Print(node);
		return Parse(2, node, data);	
	}
	
	public Object visit(ASTAttribute node, Object data) 
	{
		Print(node);
		
		// Only an Attribute met while state is 2, directly under an unnamed Begin, can consume a
		// segment.
		if(state == 2)
		{	
			if(nextCommand.equals(node.getAttribute()))
			{
				state = 3;
			
				findNextCommand();
			}
			else
				state = 1;
		}
		
		return Parse(2, node, data);	
	}
	public Object visit(ASTValidValue node, Object data)
	{
		Print(node);
		return Parse(2, node, data);	
	}
	
	public Object visit(ASTNpaBlock node, Object data)
	{
		Print(node);
		
		if(pushNode)
			((NpaTranslatorImpl)data).stackPush(node);
			
		// Only NPA_LOOP_1 and NPA_LOOP_2 suppress pushing for their children; other block types
		// push every child.
		if("NPA_LOOP_1".equals(node.getType()) || "NPA_LOOP_2".equals(node.getType()))
		{
			boolean previousPushNode = pushNode;
			pushNode = false;
			Parse(2, node, data);
			pushNode = previousPushNode;
			
			return data;
		}
		else
			return Parse(2, node, data);	
	}
	
	public Object visit(ASTNpaFunction node, Object data)
	{
		Print(node);		
		
		if(pushNode)
			((NpaTranslatorImpl)data).stackPush(node);
			
		return Parse(2, node, data);	
	}
}
