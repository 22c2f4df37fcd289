/*
 * Walks a parsed NPA grammar tree as a visitor and decodes the binary input held by the
 * NpaTranslatorImpl passed as data. It builds a dot-joined command name and sets named attributes
 * on the translator's command. A Size node reads the next value into the current int or byte
 * array, and the Attribute node after it either matches that value to pick a branch or records it
 * under a path built by addAttributeName. The flags _foundMatch and _continueProcessingNodes are
 * shared by all visits: the first chooses matching or recording, and the second lets ProcessNodes
 * skip the remaining siblings after a mismatch or when input runs out. visit(ASTStart) ends by
 * storing any unread bytes as a Generic command and setting the final command name.
 */
package com.dranotia.ctt.translator.impl.npaparser;

import com.dranotia.ctt.translator.impl.NpaTranslatorImpl;
import com.dranotia.ctt.transportImpl.NpaManagementDataImpl;

import java.io.IOException;
import java.util.Arrays;
import java.util.Hashtable;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class NpaBufferVisitor implements NpaParserVisitor
{
	private static final Logger logger = Logger.getLogger(NpaBufferVisitor.class);	

	/**
	 * Dot-joined command name grown by addCommandName; it stays null until the first segment is
	 * added.
	 */
	String _command;
	/**
	 * Loop branch name and path prefix, where null means none; getLoopName and getAttributeName
	 * turn null into "", so buildAttributeName skips them.
	 */
	String _loop;
	String _attribute;
	/**
	 * Value last read by a Size node: the int form for single-item reads, otherwise the byte
	 * array. A null array is what selects the int form elsewhere.
	 */
	int _currentIntValue;
	byte[] _currentByteArrayValue;
	/**
	 * Pass counters are 1-based while a loop or block runs and 0 outside it, so nonzero means
	 * "inside" and the counter minus one is the path index.
	 */
	int _loopCount = 0;
	int _npaBlockCount = 0;
	int _npaLoopCount = 0;
	/**
	 * When false, the next Attribute compares the current value to choose a branch; when true, it
	 * records the value as an attribute.
	 */
	boolean _foundMatch = false;
	/**
	 * Checked by ProcessNodes before each child; setting it false skips the remaining siblings of
	 * the node being processed.
	 */
	boolean _continueProcessingNodes = true;
	/**
	 * Procedure nodes keyed by attribute name, filled by ProcessProcedures and read by PROCEDURE
	 * function calls.
	 */
	Hashtable _procedureTable = new Hashtable();
		
	void Print(SimpleNode node)
	{
		if(logger.isDebugEnabled())
		{					
		}		
	}
	
	/**
	 * Reads one item of the given width. BYTE and WORD are widened without sign extension, so byte
	 * 0xFF gives 255, not -1. DWORD keeps the raw signed int, and any other type reads nothing and
	 * returns 0.
	 */
	int readNumber(String type, Object data) throws IOException
	{
		int value = 0;
		NpaTranslatorImpl impl = (NpaTranslatorImpl)data;
		NpaManagementDataImpl npaManagementDataImpl = impl.getData();
		
		if(type.equals("BYTE"))
		{
			value = (0x00 | npaManagementDataImpl.readByte()) & 0x00FF;
		}
		else
			if(type.equals("WORD"))
			{
				value = (0x0000 | npaManagementDataImpl.readShort()) & 0x0000FFFF;

			}
			else
				if(type.equals("DWORD"))
				{
					value = (0x00000000 | npaManagementDataImpl.readInt());

				}
				
	
		
		return value;
	}
	
	/**
	 * Appends with a dot separator, e.g. "A" then "B" gives "A.B".
	 */
	void addCommandName(String name)
	{
		if(_command == null)
			_command = name;
		else
			_command += "." + name;
	}
	
	void clearLoopName()
	{
		_loop = null;
	}
	
	String getLoopName()
	{
		if(_loop == null)
			return "";
		else
			return _loop;
	}	
	
	void addLoopName(String name)
	{
		if(_loop == null)
			_loop = name;
		else
			_loop += "." + name;
	}
	
	void clearAttributeName()
	{
		_attribute = null;
	}
	
	void setAttributeName(String name)
	{
		_attribute = name;
	}
	
	String getAttributeName()
	{
		if(_attribute == null)
			return "";
		else
			return _attribute;
	}	
	
	/**
	 * Joins the loop pass index, loop name, block pass index, current prefix and the given name,
	 * skipping empty parts. Example: _loopCount 2, _loop "L", _npaBlockCount 0, _attribute null
	 * and name "N" give "1.L.N". "N" then becomes the prefix, so a following call with "M" gives
	 * "1.L.N.M".
	 */
	String addAttributeName(String name)
	{
		StringBuffer pathBuffer = new StringBuffer(64);
		
		if (_loopCount > 0)
		{
			buildAttributeName(pathBuffer, String.valueOf(_loopCount - 1));			
		}
		
		buildAttributeName(pathBuffer, getLoopName());
		
		if (_npaBlockCount > 0)
		{
			buildAttributeName(pathBuffer, String.valueOf(_npaBlockCount - 1));			
		}
	
		buildAttributeName(pathBuffer, getAttributeName());
		buildAttributeName(pathBuffer, name);
		
		// Only the first name since the last clear becomes the prefix; later names extend the
		// returned path but do not replace it.
		if (_attribute == null)
			setAttributeName(name);
	
		return pathBuffer.toString();
	}
	
	/**
	 * Empty parts are ignored and a dot is added only when the buffer already holds text, so no
	 * leading or doubled dots appear.
	 */
	StringBuffer buildAttributeName(StringBuffer pathBuffer, String int_value)
	{
		if (int_value.length() > 0)
		{
			if (pathBuffer.length() > 0)
			{
				pathBuffer.append(".");
				pathBuffer.append(int_value);
			}
			else
			{
				pathBuffer.append(int_value);
			}
		}	
		return pathBuffer;
	}
			
	/**
	 * sValue is an item count for the given type. For BYTE, a count of 1 reads one unsigned byte
	 * into the int, and any other count reads that many raw bytes into the array. WORD and DWORD
	 * read count items and keep only the first one, with WORD unsigned.
	 */
	void setCurrentValue(String type, String sValue, Object data)
	{
		
		NpaTranslatorImpl impl = (NpaTranslatorImpl)data;
		NpaManagementDataImpl npaManagementDataImpl = impl.getData();
		
		// Cleared first, so an unparsable count leaves 0 and no array rather than the previous
		// node's value.
		_currentIntValue = 0;
		_currentByteArrayValue = null;
	
		try
		{
			int value = Integer.parseInt(sValue);
			
			if(type.equals("BYTE"))
			{
				if(value == 1)
				{
					_currentIntValue = (0x00 | npaManagementDataImpl.readByte()) & 0x00FF;
				}
				else
				{
					_currentByteArrayValue = new byte[value];		
									
					// If a read fails partway, the exception is swallowed below and the array
					// keeps its unread slots as 0.
					for(int i=0; i < value; i++)
						_currentByteArrayValue[i] = npaManagementDataImpl.readByte();					
				}
			}
			else
				if(type.equals("WORD"))
				{
						int tempValue = (0x0000 | npaManagementDataImpl.readShort()) & 0x0000FFFF;
					
						for(int i=1; i < value; i++)
							npaManagementDataImpl.readShort();
							
						_currentIntValue = tempValue;
				}
				else
					if(type.equals("DWORD"))
					{
							int tempValue = (0x00000000 | npaManagementDataImpl.readInt());
					
							for(int i=1; i < value; i++)
								npaManagementDataImpl.readInt();
								
							_currentIntValue = tempValue;
					}					
		}
		catch(NumberFormatException | IOException e)
		{										
		}
	}
	
	/**
	 * Pulls "size" hex items out of text such as "{0x01,0x02}" in order. An item that fails to
	 * decode becomes 0, bytes past the last "0x" item stay 0, and a missing closing brace makes
	 * substring throw.
	 */
	byte[] stringToByteArray(String value, int size)
	{
		byte[] byteData = new byte[size];
		
		int start = 0;
		int end;
		
		for(int i=0; i < size; i++)
		{
			int isLast = 0;
			
			start = value.indexOf("0x", start);
			if(start == -1)
				break;
			end = value.indexOf(',', start);
			
			if(end == -1)
			{
				end = value.indexOf('}', start);
			}
			
			try
			{
				isLast = Integer.decode(value.substring(start, end)).intValue();
			}
			catch(NumberFormatException e)
			{
				
			}
			
			byteData[i] = (byte)(isLast & 0x00ff);
			// Resumes at the separator so the next indexOf finds the following "0x" item.
			start = end;
		}
		return byteData;
	}
	
	/**
	 * Integer.decode accepts decimal, "0x" hex and leading-zero octal; an empty or undecodable
	 * string yields defValue.
	 */
	int stringToInt(String sInt, int defValue)
	{
		try
		{
			if(sInt.length() <= 0)
				return defValue;
	
			return Integer.decode(sInt).intValue();
		}
		catch(NumberFormatException e)
		{
			return defValue;
		}		
	}
		
	/**
	 * Compares the decoded test value with the masked current int, where an empty or bad mask
	 * means all bits. Example: current 0x1234, mask "0xFF" and test "0x34" give 0x34 == 0x34, a
	 * match. An undecodable test value never matches.
	 */
	boolean matchCurrentValue(String sTestValue, String sMask)
	{			
		boolean match = false;
		try
		{
			Integer testValue = Integer.decode(sTestValue);
			int testMask = stringToInt(sMask, 0xffffffff);
			
			if(testValue.intValue() == (_currentIntValue & testMask))
			{

					match = true;
			}
		}
		catch(NumberFormatException e)
		{
			
		}
		
		return match;
	}
	
	/**
	 * A byte-array value is compared whole with the node's hex list, cut to the same length. An
	 * int value is compared with the node's value, or with a ValidValue child's number when the
	 * node's value names that child.
	 */
	boolean matchCurrentValue(ASTAttribute node)
	{
		if(_currentByteArrayValue == null)
		{
			String value = findValidValue(node);
			
			if (value == null)
				value = node.getValue();
				
			return matchCurrentValue(value, node.getMask());
		}
		else
		{
			return Arrays.equals(_currentByteArrayValue, stringToByteArray(node.getValue(), _currentByteArrayValue.length));
		}
	}
	
	/**
	 * Returns the value of the first child whose attribute equals this node's value, or null;
	 * every child is cast to ASTValidValue.
	 */
	private String findValidValue(ASTAttribute node) 
	{
		for (int i=0; i<node.jjtGetNumChildren(); i++)
		{
			ASTValidValue child = (ASTValidValue)node.jjtGetChild(i);
			
			if (child.getAttribute().equals(node.getValue()))
			{
				if(logger.isDebugEnabled())
				{	
				}
				
				return child.getValue();
			}
		}
		return null;			
	}
	
	/**
	 * Reverse lookup: the first child whose decoded value equals value supplies the attribute
	 * text. Children that do not decode are skipped, and null means no match.
	 */
	String matchValidValue(ASTAttribute node, int value)
	{
		String attribute = null;
				
		for(int i=0; i < node.jjtGetNumChildren(); i++)
		{
			ASTValidValue child = (ASTValidValue)node.jjtGetChild(i);
			
			try
			{
				Integer checkValue = Integer.decode(child.getValue());
			
				if(checkValue.intValue() == value)
				{
					attribute = child.getAttribute();
									
					if(logger.isDebugEnabled())
					{	
					}
					break;
				}
			}
			catch(NumberFormatException e)
			{
				
			}
			
		}
		
		return attribute;
	}
	
	/**
	 * Only stores direct Procedure children by attribute name, with a later duplicate name
	 * replacing the earlier one; they run when a PROCEDURE function names them.
	 */
	Object ProcessProcedures(SimpleNode node, Object data)
	{
		for(int i=0; i < node.jjtGetNumChildren(); i++)
		{
			SimpleNode child = (SimpleNode)node.jjtGetChild(i);
			
			if(child instanceof ASTProcedure)
			{
			
				ASTProcedure procedure = (ASTProcedure)child;
				
				_procedureTable.put(procedure.getAttribute(), child);
			}
		}
		
		return data;
	}
	
	/**
	 * The flag is re-checked before each child, so a child that clears it stops its later
	 * siblings. A NullPointerException from any child is logged and ends this node's loop without
	 * propagating.
	 */
	Object ProcessNodes(int level, SimpleNode node, Object data)
	{
		try
		{				
			for(int i=0; i < node.jjtGetNumChildren() && _continueProcessingNodes; i++)
			{
				SimpleNode child = (SimpleNode)node.jjtGetChild(i);
				child.jjtAccept(this,data);
			}
		}
		catch(NullPointerException e)
		{
			if(logger.isEnabledFor(Level.ERROR))
			{
				logger.error(e);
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

		// Registering procedures first lets a PROCEDURE call find one declared after it in the
		// tree.
		ProcessProcedures(node, data);
		ProcessNodes(0, node, data);
		
		NpaTranslatorImpl impl = (NpaTranslatorImpl)data;
		NpaManagementDataImpl npaManagementDataImpl = impl.getData();
		
		//pass unparsed data as generic
		if (npaManagementDataImpl.isInputAvailable())
		{
			//add generic to command before setting it
			addCommandName("Generic");
			// Example: with _command "A" and bytes still unread, the name becomes "A.Generic" and
			// those bytes are stored under "data". If no segment was added before, the name is
			// just "Generic".
			byte[] remainingData = npaManagementDataImpl.readRemainingData();
			((NpaTranslatorImpl)data).getCommand().setAttribute("data", remainingData);
			
			if(logger.isDebugEnabled())
			{	
			}
		}
		
		((NpaTranslatorImpl)data).getCommand().setCommand(_command);
		
		return data;
	}
	
	public Object visit(ASTProcedure node, Object data)
	{
		Print(node);
		
		return data;
	}
	
	/**
	 * A PROCEDURE function runs the named procedure's children in place, sharing this visitor's
	 * state; other function types do nothing.
	 */
	public Object visit(ASTFunction node, Object data)
	{
		Print(node);
		
		if("PROCEDURE".equals(node.getType()))
		{
			SimpleNode procedure = (SimpleNode)_procedureTable.get(node.getAttribute());	
			return ProcessNodes(0, procedure, data);
		}
		
		return data;
	}
	
	public Object visit(ASTBlock node, Object data)
	{
		Print(node);

		// Reset before and after, so a mismatch inside the block stops only the block's own
		// children and not the block's siblings; afterwards it is cleared only when input has run
		// out.
		_continueProcessingNodes = true;
		
		ProcessNodes(1, node, data);
		
		_continueProcessingNodes = true;

		if(((NpaTranslatorImpl)data).getData().isInputAvailable() == false)
				_continueProcessingNodes = false;
	
		return data;
	}
	
	public Object visit(ASTLoop node, Object data)
	{
		Print(node);

		NpaTranslatorImpl impl = (NpaTranslatorImpl)data;
		NpaManagementDataImpl npaManagementDataImpl = impl.getData();
		
		// Repeats the children while input remains, for at most 255 passes, because _loopCount
		// runs from 1 up to 0xFF; recorded paths get indices 0 to 254.
		_loopCount = 1;
				
		while (npaManagementDataImpl.isInputAvailable() && _loopCount < 0x00000100)
		{
			_continueProcessingNodes = true;
			// Each pass starts in recording mode; a nested unnamed Begin switches back to
			// matching, and the matched name then goes to the loop name instead of the command.
			_foundMatch = true;
			ProcessNodes(1, node, data);
			
			// clear loop name to remove '.loopname'
			clearLoopName();
			_continueProcessingNodes = true;
			
			_loopCount += 1;
		}
		
		// Stops the loop's siblings, and _loopCount 0 drops the loop index from later paths.
		_continueProcessingNodes = false;
		_loopCount = 0;
		
		return data;
	}
	
	public Object visit(ASTBegin node, Object data)
	{
		Print(node);		
		
		NpaTranslatorImpl impl = (NpaTranslatorImpl)data;
		NpaManagementDataImpl npaManagementDataImpl = impl.getData();
		
		// if command is raw then this would exit this visitor
		if (node.getAttribute().equals("Request"))
		{
			// A Request begin halts further sibling processing without reading or marking input.
			_continueProcessingNodes = false;
			return data;
		}		
		
		// A named begin joins the command outright and its children record values; an unnamed one
		// leaves the choice to a child Attribute match.
		if(!node.getAttribute().equals(""))
		{
			if(logger.isDebugEnabled())
			{	
			}
			addCommandName(node.getAttribute());
			_foundMatch = true;
		}
		else
		{
			_foundMatch = false;
		}
		
		// Marked so that, when nothing matched, resetInput rewinds here and the next branch
		// re-reads the same bytes; a reset failure is ignored.
		npaManagementDataImpl.markInput(0x0000FFFF);
		ProcessNodes(1, node, data);
		
		try
		{
			if(!_foundMatch)
				npaManagementDataImpl.resetInput();
		}
		catch(IOException e)
		{
			
		}
				
		return data;
	}
	
	public Object visit(ASTEnd node, Object data)
	{
		Print(node);
		return data;
	}
	
	public Object visit(ASTStatement node, Object data)
	{
		Print(node);
		
		// Outside an NPA loop each statement starts a fresh path prefix; inside one, the prefix is
		// kept and cleared per pass by visit(ASTNpaBlock).
		if (_npaLoopCount == 0)
		{
			clearAttributeName();
		}
			
		ProcessNodes(1, node, data);
		
		if(((NpaTranslatorImpl)data).getData().isInputAvailable() == false)
			_continueProcessingNodes = false;
		
		return data;
	}
	
	public Object visit(ASTSize node, Object data)
	{
		Print(node);
		setCurrentValue(node.getType(), node.getSubscript(), data);
		return data;
	}
	
	public Object visit(ASTAttribute node, Object data)
	{
		Print(node);
		
		// Match mode: a hit names the branch, going to the loop name inside ASTLoop, the prefix
		// inside an NPA loop, or the command otherwise. A miss stops the remaining siblings and
		// leaves _foundMatch false, so the enclosing Begin rewinds its input.
		if(!_foundMatch)
		{
			if(matchCurrentValue(node))
			{
				if (_loopCount > 0)
				{	
					// set the loop name so we can assemble full string after processing loop
					addLoopName(node.getAttribute());
				}
				else
				{
					if (_npaLoopCount > 0)
					{
						// set the attribute name so we can assemble full string after processing loop
						setAttributeName(node.getAttribute());					
					}
					else
					{
						if(logger.isDebugEnabled())
						{	
						}
					
						if(logger.isDebugEnabled())
						{	
						}
					
						addCommandName(node.getAttribute());
					}
				}		
				
				_foundMatch = true;
			}
			else
			{				
				_continueProcessingNodes = false;
			}
		}
		else
		{	
			String path = addAttributeName(node.getAttribute());
			
			if(_currentByteArrayValue == null)
			{
				String value = node.getValue();
				int mask = stringToInt(node.getMask(), 0xffffffff);				
				// Example: current 0x1A5 with mask "0xFF" loads 0xA5 = 165. A ValidValue child
				// decoding to 165 supplies its attribute text; otherwise the node's own value is
				// stored, or "165" when that value is empty.
				int loadedValue = _currentIntValue & mask;
				
				String attributeName = matchValidValue(node, loadedValue);
					
				if(attributeName == null)
				{
					if ("".equals(value))
					{
						// no value set so just output same value		
						attributeName = Integer.toString(loadedValue);
					}				
					else
					{
						attributeName = value;
					}
				}
				
				((NpaTranslatorImpl)data).getCommand().setAttribute(path, attributeName);
				
				if(logger.isDebugEnabled())
				{	
				}
			}
			else
			{
				((NpaTranslatorImpl)data).getCommand().setAttribute(path, _currentByteArrayValue);					
				
				if(logger.isDebugEnabled())
				{	
				}
			}				
		}
	
		return data;
	}
	public Object visit(ASTValidValue node, Object data)
	{
		Print(node);
		return data;
	}
	
	public Object visit(ASTNpaBlock node, Object data)
	{
		Print(node);
		NpaTranslatorImpl impl = (NpaTranslatorImpl)data;
		NpaManagementDataImpl npaManagementDataImpl = impl.getData();
			
		if (_npaLoopCount == 0)
		{
			clearAttributeName();
		}		
		
		// NPA_LOOP variants repeat while input remains, for at most 255 passes; clearing the
		// prefix after each pass lets the first attribute of the next pass set it again.
		if("NPA_LOOP".equals(node.getType()) || "NPA_LOOP_1".equals(node.getType()) || "NPA_LOOP_2".equals(node.getType()))
		{
			_npaLoopCount = 1;
					
			while (npaManagementDataImpl.isInputAvailable() && _npaLoopCount < 0x00000100)
			{
				ProcessNodes(1, node, data);
				
				// clear attribute name to have .idxN. added to the beginning
				clearAttributeName();
				
				_npaLoopCount += 1;
			}
			
			_npaLoopCount = 0;
		}
		else if ("NPA_BLOCK".equals(node.getType()))
		{
			// The pass count is read from the input and stored under the block's path before any
			// pass runs.
			int loopCount = npaManagementDataImpl.readBlockCount();
			String attributeName = addAttributeName(node.getAttribute());
			((NpaTranslatorImpl)data).getCommand().setAttribute(attributeName, Integer.toString(loopCount));
			
			if(logger.isDebugEnabled())
			{	
			}
			
			// fake out idxN. counter
			_npaBlockCount = 1;
	
			// Passes run with _npaBlockCount from 1 to loopCount, so a count of 3 gives path
			// indices 0, 1 and 2. A count of 0 or less runs none, and the reset to 0 drops the
			// index from later paths.
			while (_npaBlockCount <= loopCount)
			{
				ProcessNodes(1, node, data);		
				_npaBlockCount += 1;
			}
			
			_npaBlockCount = 0;		
		}
		else if ("NPA_BLOCK_2".equals(node.getType()))
		{
			// Same as NPA_BLOCK, but the count comes from readBlock2Count.
			int loopCount = npaManagementDataImpl.readBlock2Count();
			String attributeName = addAttributeName(node.getAttribute());
			((NpaTranslatorImpl)data).getCommand().setAttribute(attributeName, Integer.toString(loopCount));
			
			if(logger.isDebugEnabled())
			{	
			}
			
			// fake out idxN. counter
			_npaBlockCount = 1;
			
			while (_npaBlockCount <= loopCount)
			{
				ProcessNodes(1, node, data);			
				_npaBlockCount += 1;
			}
			
			_npaBlockCount = 0;		
		}		
		
		if(npaManagementDataImpl.isInputAvailable() == false)
			_continueProcessingNodes = false;
		
		return data;
	}
	
	public Object visit(ASTNpaFunction node, Object data)
	{
		Print(node);
		
		if (_npaLoopCount == 0)
		{
			clearAttributeName();
		}
		
		NpaTranslatorImpl impl = (NpaTranslatorImpl)data;
		NpaManagementDataImpl npaManagementDataImpl = impl.getData();
		if(node.getType().equals("NPA_ASCII"))
		{
			// Each type builds the path before reading, then stores one value from its reader; the
			// ASCII types decode with the translator's encoding. An unrecognised type reads and
			// stores nothing.
			String path = addAttributeName(node.getAttribute());
			String value = npaManagementDataImpl.readAsciiData(((NpaTranslatorImpl)data).getEncoding());
			((NpaTranslatorImpl)data).getCommand().setAttribute(path, value);
			if(logger.isDebugEnabled())
			{	
			}
		}
		else if(node.getType().equals("NPA_ASCII_LONG"))
		{
			String path = addAttributeName(node.getAttribute());
			String value = npaManagementDataImpl.readAsciiDataLong(((NpaTranslatorImpl)data).getEncoding());
			((NpaTranslatorImpl)data).getCommand().setAttribute(path, value);
			if(logger.isDebugEnabled())
			{	
			}
		}
		else if(node.getType().equals("NPA_ASCIIZ"))
		{
			String path = addAttributeName(node.getAttribute());
			String value = npaManagementDataImpl.readAscii(256, ((NpaTranslatorImpl)data).getEncoding());
			((NpaTranslatorImpl)data).getCommand().setAttribute(path, value);
			if(logger.isDebugEnabled())
			{	
			}			
		}
		else if(node.getType().equals("NPA_DATA"))
		{
			String path = addAttributeName(node.getAttribute());
			byte[] value = npaManagementDataImpl.readByteData();
			((NpaTranslatorImpl)data).getCommand().setAttribute(path, value);
			if(logger.isDebugEnabled())
			{	
			}
		}
		else if(node.getType().equals("NPA_DATA_LONG"))
		{
			String path = addAttributeName(node.getAttribute());
			byte[] value = npaManagementDataImpl.readByteDataLong();
			((NpaTranslatorImpl)data).getCommand().setAttribute(path, value);
			if(logger.isDebugEnabled())
			{	
			}
		}
		else if(node.getType().equals("NPA_RAW"))
		{
			String path = addAttributeName(node.getAttribute());
			byte[] value = npaManagementDataImpl.readRemainingData();
			((NpaTranslatorImpl)data).getCommand().setAttribute(path, value);
			if(logger.isDebugEnabled())
			{	
			}
		}
		else if(node.getType().equals("NAVM_DATA"))
		{
			String path = addAttributeName(node.getAttribute());			
			byte[] value;
			// Marked so resetInput can rewind here if the length-prefixed read returns null.
			npaManagementDataImpl.markInput(0x00000003);
			
			value = npaManagementDataImpl.readByteData();		
			
			// fall back to a single byte when no length-prefixed data could be read
			if (null == value)
			{
				// If the rewind or the single-byte read fails, null is stored.
				try
				{
					npaManagementDataImpl.resetInput();
					value = new byte[1];
					value[0] = npaManagementDataImpl.readByte();
					
				}
				catch(IOException e) { value = null; }
			}
			
			((NpaTranslatorImpl)data).getCommand().setAttribute(path, value);
			
			if(logger.isDebugEnabled())
			{	
			}
		}
		else if(node.getType().equals("NAVM_DATA_LONG"))
		{
			String path = addAttributeName(node.getAttribute());			
			byte[] value;			
			// Same fallback as NAVM_DATA, using the long reader.
			npaManagementDataImpl.markInput(0x00000003);
			
			value = npaManagementDataImpl.readByteDataLong();		
			
			if (null == value)
			{
				try
				{
					npaManagementDataImpl.resetInput();
					value = new byte[1];
					value[0] = npaManagementDataImpl.readByte();
					
				}
				catch(IOException e) { value = null; }
			}
			
			((NpaTranslatorImpl)data).getCommand().setAttribute(path, value);
			
			if(logger.isDebugEnabled())
			{	
			}
		}
		
		if(npaManagementDataImpl.isInputAvailable() == false)
				_continueProcessingNodes = false;		
		
		return data;
	}
}
