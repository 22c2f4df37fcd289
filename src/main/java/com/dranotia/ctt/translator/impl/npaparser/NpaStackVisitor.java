/*
 * Walks parsed NPA template nodes and writes a command's attribute values as binary data into the
 * translator's output buffer. The first node visited pulls a node list from the translator and
 * visits each in order; later ProcessStack calls descend into children only while an NPA_LOOP key
 * list is active. Statements and NPA functions look values up in the command under composed keys
 * (loop index, first attribute name, further names) and write numbers, byte arrays or encoded
 * strings, some with a length prefix. Loops repeat their children once per loop index found in the
 * command's keys. The data argument is cast to NpaTranslatorImpl throughout, which supplies the
 * command, the buffer and string encoding.
 */
package com.dranotia.ctt.translator.impl.npaparser;

import com.dranotia.ctt.command.Command;
import com.dranotia.ctt.translator.impl.NpaTranslatorImpl;
import com.dranotia.ctt.transportImpl.NpaManagementDataImpl;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * Visitor used to traverse the AST and do some operation on each node.
 */
public class NpaStackVisitor implements NpaParserVisitor
{
	private static final Logger logger = Logger.getLogger(NpaStackVisitor.class);

	/**
	 * Node list taken from the translator on the first ProcessStack call; it is never cleared, so
	 * later calls never reload it.
	 */
	private Vector  _fifo;
	/**
	 * Command keys not yet matched by a statement during an NPA_LOOP; null outside one, and also
	 * once every key has been matched.
	 */
	private Vector  _attributes;
	/**
	 * First attribute name since the last clearAttributeName; later names are appended to it.
	 */
	private String  _attribute;
	/**
	 * 0 outside loops; during a loop it runs 1..count, and keys get the prefix _loopCount-1.
	 */
	private int     _loopCount = 0;

	private void Print(SimpleNode node)
	{
		if (logger.isDebugEnabled()) logger.debug(node);
	}

	private void writeNumber(String type, int value, Object data)
	{
		NpaManagementDataImpl npaData = ((NpaTranslatorImpl)data).getData();

		try
		{
			// Only the low 8 or 16 bits are kept, e.g. 0x1234 as BYTE writes 0x34; any type other
			// than these three writes nothing, and write errors are swallowed.
			if (type.equals("BYTE"))       npaData.writeByte((byte)(value & 0xFF));
		    else if (type.equals("WORD"))  npaData.writeShort((short)(value & 0xFFFF));
		    else if (type.equals("DWORD")) npaData.writeInt(value & 0xFFFFFFFF);
		}
		catch (IOException e) { }
	}

	private void writeByteArray(byte[] array, Object data)
	{
		NpaManagementDataImpl npaData = ((NpaTranslatorImpl)data).getData();

		try { npaData.writeByteArray(array); }
		catch (IOException e) { }
	}

	void clearAttributeName()
	{
		_attribute = null;
	}

	String addAttributeName(String name)
	{
		String attribute;

		// With _loopCount 2, a first call with "a" returns "1.a", then "b" returns "1.a.b" and "c"
		// returns "1.a.c", since only the first name is kept.
		if (_attribute == null)
		{
			_attribute = name;
			attribute  = (_loopCount > 0) ? (_loopCount-1) + "." + name : name;
		}
		else
		{
			attribute  = (_loopCount > 0) ?
			             (_loopCount-1) + "." + _attribute + "." + name :
			             _attribute + "." + name;
		}
		return attribute;
	}

	int countCommandAttributes(Command command)
	{
		int          count = 0, index;

		// keys are prefixed with their loop index, e.g. "0.name"
		for (String name : command.getAttributes().keySet())
		{
			try
			{
				// A key without '.' makes substring throw and is skipped; a prefix that doesn't
				// decode counts as 0. Keys "0.x" and "2.y" give 3.
				if ((index = stringToInt(name.substring(0,name.indexOf('.')), 0)) >= count)
				{
					count = index + 1;
				}
			}
			catch (StringIndexOutOfBoundsException e) { }
		}
		return count;
	}

	private boolean isStringByteArray(String value)
	{
		// True for "{0x01,0x02}"; braces without any "0x" do not count as a byte array.
		if (value.startsWith("{") && value.endsWith("}") && (value.indexOf("0x") != -1))
		{
			return true;
		}
		return false;
	}

	private int stringToByteArrayCount(String value)
	{
		int count = 0;

		// Counts every "0x" occurrence, so "{0x01,0x02}" gives 2.
		for (int index=value.indexOf("0x"); index != -1; index=value.indexOf("0x", index+1))
		{
			count += 1;
		}
		return count;
	}

	/**
	 * Parses up to count "0x.." items ended by ',' or '}'; an unparsable item becomes 0. With
	 * count 3 and "{0x1,0x2}", the third search finds no "0x" and the third byte stays 0.
	 */
	private byte[] stringToByteArray(String value, int count)
	{
		byte[]      values = new byte[count];
		int         value0, num, number, start = 0, index;

		for (index=0; index<count; index++)
		{
			number = 0;
			value0 = value.indexOf("0x", start);
			if (value0 == -1) break;
			// An item ends at the next ',' or, for the last item, at '}'.
			num    = value.indexOf(',', value0);

			if (num == -1)
			{
				num = value.indexOf('}', value0);
			}
			try
			{
				number = Integer.decode(value.substring(value0, num));
			}
			catch (NumberFormatException e) { }

			// Only the low 8 bits are kept, so "0x1FF" is stored as 0xFF.
			values[index] = (byte)(number & 0xFF);
			// The next search starts at this delimiter, past the item just read.
			start         = num;
		}
		return values;
	}

	/**
	 * Returns number when value doesn't decode: ("0x10", 0) gives 16 and ("abc", 7) gives 7.
	 */
	private int stringToInt(String value, int number)
	{
		Integer num = new Integer(number);

		try { num = Integer.decode(value); }
		catch (NumberFormatException e) { }

		return num.intValue();
	}

	private int findIntValidValue(ASTAttribute attribute, String value)
	{
		int    result = 0;

		// Every child of an attribute is taken to be an ASTValidValue; the first whose name equals
		// value wins, and 0 is returned when none does.
		for (int index=0; index<attribute.jjtGetNumChildren(); index++)
		{
			ASTValidValue validValue = (ASTValidValue)attribute.jjtGetChild(index);

			if (validValue.getAttribute().equals(value))
			{
				result = stringToInt(validValue.getValue(),0);
				break;
			}
		}
		return result;
	}

	private String getAttributeValue(Command command, ASTAttribute attribute)
	{
		String value;

		// addAttributeName also updates _attribute, so the order of calls decides the key; the
		// attribute's own value is the fallback when the command has none.
		value = (String)command.getAttribute(addAttributeName(attribute.getAttribute()));
		if (value == null) value = attribute.getValue();

		return value;
	}

	private void ProcessNumber(ASTStatement statement, ASTSize size, Object data)
	{
		Command    command;
		String     attributeValue;
		ASTAttribute attribute;
		int        number, value, mask, count;

		command = ((NpaTranslatorImpl)data).getCommand();
		clearAttributeName();
		// Child 0 is the size; children 1.. are attributes whose masked values are ORed, e.g. 0x3
		// with mask 0x0F and 0x50 with mask 0xF0 give 0x53.
		for (number=0,count=1; count<statement.jjtGetNumChildren(); count++)
		{
			attribute = (ASTAttribute)statement.jjtGetChild(count);
			attributeValue = getAttributeValue(command, attribute);
			try { value = Integer.decode(attributeValue); }
			catch (NumberFormatException e) { value = findIntValidValue(attribute, attributeValue); }
			// A mask that doesn't decode keeps all 32 bits.
			mask = stringToInt(attribute.getMask(), 0xFFFFFFFF);
			number |= value & mask;
		}
		writeNumber(size.getType(), number, data);
	}

	private void ProcessString(ASTStatement statement, ASTSize size, Object data)
	{
		Command      command;
		ASTAttribute attribute;
		String       attributeValue;
		int          count;

		command = ((NpaTranslatorImpl)data).getCommand();
		clearAttributeName();
		for (count=1; count<statement.jjtGetNumChildren(); count++)
		{
			attribute      = (ASTAttribute)statement.jjtGetChild(count);
			attributeValue = getAttributeValue(command, attribute);
			// Each value is encoded by the translator and written with no length prefix.
			writeByteArray(((NpaTranslatorImpl)data).encodeByteArray(attributeValue), data);
		}
	}

	private void ProcessArray(ASTStatement statement, ASTSize size, Object data)
	{
		Command      command;
		ASTAttribute attribute;
		String       attributeValue;
		int          count;

		command = ((NpaTranslatorImpl)data).getCommand();
		clearAttributeName();
		for (count=1; count<statement.jjtGetNumChildren(); count++)
		{
			attribute      = (ASTAttribute)statement.jjtGetChild(count);
			attributeValue = getAttributeValue(command, attribute);
			// The subscript, which Integer.parseInt requires to be decimal, fixes how many bytes
			// each value yields: missing items become 0 and extra ones are dropped, so subscript 2
			// with "{0x1,0x2,0x3}" writes 01 02.
			writeByteArray(stringToByteArray(attributeValue,Integer.parseInt(size.getSubscript())), data);
		}
	}

	private void ProcessStatement(ASTStatement statement, Object data)
	{
		Command      command = ((NpaTranslatorImpl)data).getCommand();
		ASTSize      size = (ASTSize)statement.jjtGetChild(0);
		ASTAttribute attribute = (ASTAttribute)statement.jjtGetChild(1);

		// Clearing first makes child 1 set _attribute, so the key built here matches the one each
		// Process method builds after clearing again.
		clearAttributeName();

		// Inside an NPA_LOOP the statement is written only if its first attribute's plain name is
		// a still unmatched command key; outside one every statement passes.
		if (checkAttribute(attribute.getAttribute()) == true)
		{
			String attributeValue = getAttributeValue(command, attribute);

			// The first attribute's value picks the form: braces mean a byte array, double quotes
			// a string, anything else a number.
			if (attributeValue.startsWith("{") && attributeValue.endsWith("}"))
			{
				ProcessArray(statement, size, data);
			}
			else if (attributeValue.startsWith("\"") && attributeValue.endsWith("\""))
			{
				ProcessString(statement, size, data);
			}
			else
			{
				ProcessNumber(statement, size, data);
			}
		}
	}


	private void writeNpaAscii(String attribute, String size, Object data)
	{
		if (attribute != null)
		{
			byte[] array = ((NpaTranslatorImpl)data).encodeByteArray(attribute);

			// ZERO writes the bytes then a 0 terminator; otherwise the length comes first in the
			// given size and is truncated to it, so 300 bytes under BYTE give a length byte of 44.
			if (size.equals("ZERO"))
			{
				writeByteArray(array, data);
				writeNumber("BYTE", 0x00, data);
			}
			else
			{
				writeNumber(size, array.length, data);
				writeByteArray(array, data);
			}
		}
	}

	private void writeNpaData(Object value, String size, Object data)
	{
		if (value != null)
		{
			if (value instanceof String)
			{
				// A "{0x..}" string is written as its parsed bytes after the count of "0x" items,
				// so "{0x01,0x02}" with BYTE writes 02 01 02.
				if (isStringByteArray((String)value) == true)
				{
					int    count = stringToByteArrayCount((String)value);

					writeNumber(size, count, data);
					writeByteArray(stringToByteArray((String)value,count), data);
				}
				else
				{
					byte[] array = ((NpaTranslatorImpl)data).encodeByteArray((String)value);

					writeNumber(size, array.length, data);
					writeByteArray(array, data);
				}
			}
			else
			{
				// A value that isn't a String must be a byte[] for this cast to succeed.
				byte[] aVal = (byte[])value;
				writeNumber(size, aVal.length, data);
				writeByteArray(aVal, data);
			}
		}
	}

	private void writeNpaRaw(Object value, Object data)
	{
		// Takes the same forms as writeNpaData but writes no length prefix.
		if (value != null)
		{
			if (value instanceof String)
			{
				if (isStringByteArray((String)value) == true)
				{
					int    count = stringToByteArrayCount((String)value);

					writeByteArray(stringToByteArray((String)value,count), data);
				}
				else
				{
					writeByteArray(((NpaTranslatorImpl)data).encodeByteArray((String)value), data);
				}
			}
			else
			{
				writeByteArray((byte[])value, data);
			}
		}
	}

	private void ProcessFunction(ASTNpaFunction function, Object data)
	{
		Command      command = ((NpaTranslatorImpl)data).getCommand();

		// Clearing makes the function's attribute the first name, so its key is the loop prefix
		// plus that name; functions have no default, so a missing key writes nothing, and a type
		// matching none of the six branches writes nothing.
		clearAttributeName();

		// NPA_ASCII( attr ): byte length prefix, then the encoded string
		if ("NPA_ASCII".equals(function.getType()))
		{
			writeNpaAscii((String)command.getAttribute(addAttributeName(function.getAttribute())), "BYTE", data);
		}
		// NPA_ASCII_LONG( attr ): word length prefix, then the encoded string
		else if ("NPA_ASCII_LONG".equals(function.getType()))
		{
			writeNpaAscii((String)command.getAttribute(addAttributeName(function.getAttribute())), "WORD", data);
		}
		// NPA_ASCIIZ( attr ): encoded string, then a zero byte
		else if ("NPA_ASCIIZ".equals(function.getType()))
		{
			writeNpaAscii((String)command.getAttribute(addAttributeName(function.getAttribute())),"ZERO", data);
		}
		// NPA_DATA( attr ): byte length prefix, then the data
		else if ("NPA_DATA".equals(function.getType()))
		{
			writeNpaData(command.getAttribute(addAttributeName(function.getAttribute())), "BYTE", data);
		}
		// NPA_DATA_LONG( attr ): word length prefix, then the data
		else if ("NPA_DATA_LONG".equals(function.getType()))
		{
			writeNpaData(command.getAttribute(addAttributeName(function.getAttribute())), "WORD", data);
		}
		// NPA_RAW( attr ): the data without a length prefix
		else if ("NPA_RAW".equals(function.getType()))
		{
			writeNpaRaw(command.getAttribute(addAttributeName(function.getAttribute())), data);
		}
	}

	private boolean checkAttribute(String name)
	{
		int index;

		if (_attributes == null) return true;

		// A found name is removed so it matches only once; when the last one goes the list becomes
		// null, which also stops ProcessStack from descending.
		if ((index = _attributes.indexOf(name)) != -1)
		{
			_attributes.removeElementAt(index);
			if (_attributes.isEmpty() == true)
			{
				_attributes = null;
			}
			return true;
		}
		return false;
	}

	@SuppressWarnings("unchecked")
	private void ProcessNpaLoop(ASTNpaBlock block, Object data, String size)
	{
		Command      command = ((NpaTranslatorImpl)data).getCommand();
		int          count = 0;

		// Every command key, with any prefix, joins the list, and the key count is written in the
		// given size before any statement.
		for (String name : command.getAttributes().keySet())
		{
			_attributes.addElement(name);
			count++;
		}
		writeNumber(size, count, data);
	}

	private void NewProcessNpaLoop(ASTNpaBlock block, Object data, String size)
	{
		Command      command = ((NpaTranslatorImpl)data).getCommand();
		int          child, count = countCommandAttributes(command);

		// The count is the highest loop index in the keys plus one, written before the passes;
		// each pass visits every child, so keys get prefixes 0 to count-1.
		writeNumber(size, count, data);
		for (_loopCount=1; _loopCount<=count; _loopCount++)
		{
			for (child=0; child<block.jjtGetNumChildren(); child++)
			{
				((SimpleNode)block.jjtGetChild(child)).jjtAccept(this, data);
			}
		}
		// Reset so keys built after the loop carry no prefix.
		_loopCount = 0;
	}

	private void ProcessLoop(ASTLoop loop, Object data)
	{
		Command      command = ((NpaTranslatorImpl)data).getCommand();
		int          child, count = countCommandAttributes(command);

		// Same passes as NewProcessNpaLoop, but no count is written.
		for (_loopCount=1; _loopCount<=count; _loopCount++)
		{
			for (child=0; child<loop.jjtGetNumChildren(); child++)
			{
				((SimpleNode)loop.jjtGetChild(child)).jjtAccept(this, data);
			}
		}
		_loopCount = 0;
	}

	private Object ProcessStack(SimpleNode node, Object data)
	{
		Enumeration  keys;
		SimpleNode   child;

		// The first call, whichever node triggers it, loads the list and visits each node in its
		// order; the node argument is unused on this path.
		if (_fifo == null)
		{
			_fifo = ((NpaTranslatorImpl)data).stackToVector();

			for (keys=_fifo.elements(); keys.hasMoreElements(); )
			{
				((SimpleNode)keys.nextElement()).jjtAccept(this, data);
			}
		}
		else
		{
			// check for "NPA_LOOP" functions with attributes that match the command
			if (_attributes != null)
			{
				// Without the key list, no children are visited from here.
				for (int i=0; i<node.jjtGetNumChildren(); i++)
				{
					child = (SimpleNode)node.jjtGetChild(i);
					child.jjtAccept(this, data);
				}
			}
		}
		return data;
	}

	/**
	 * Fallback for plain nodes: logs and writes nothing.
	 */
	public Object visit(SimpleNode node, Object data)
	{
		Print(node);
		return data;
	}

	public Object visit(ASTStart node, Object data)
	{
		Print(node);
		return ProcessStack(node, data);
	}

	public Object visit(ASTProcedure node, Object data)
	{
		Print(node);
		return ProcessStack(node, data);
	}

	public Object visit(ASTFunction node, Object data)
	{
		Print(node);
		return ProcessStack(node, data);
	}

	public Object visit (ASTBlock node, Object data)
	{
		Print(node);
		return ProcessStack(node, data);
	}

	public Object visit (ASTLoop node, Object data)
	{
		Print(node);
		// Loops visit their own children and skip ProcessStack.
		ProcessLoop(node, data);
		return data;
	}

	public Object visit (ASTBegin node, Object data)
	{
		Print(node);
		return ProcessStack(node, data);
	}

	public Object visit (ASTEnd node, Object data)
	{
		Print(node);
		return ProcessStack(node, data);
	}

	public Object visit (ASTStatement node, Object data)
	{
		Print(node);
		// The statement is written before ProcessStack, which descends only inside an NPA_LOOP,
		// into size and attribute nodes that write nothing.
		ProcessStatement(node, data);
		return ProcessStack(node, data);
	}

	public Object visit (ASTSize node, Object data)
	{
		Print(node);
		return ProcessStack(node, data);
	}

	public Object visit (ASTAttribute node, Object data)
	{
		Print(node);
		return ProcessStack(node, data);
	}

	public Object visit(ASTValidValue node, Object data)
	{
		Print(node);
		return ProcessStack(node, data);
	}

	public Object visit(ASTNpaBlock node, Object data)
	{
		Print(node);

		if ("NPA_LOOP".equals(node.getType())) // NPA_LOOP
		{
			// The list exists only while counting and descending and is set back to null
			// afterwards, so later statements are not filtered.
			_attributes = new Vector();
			ProcessNpaLoop(node, data, "BYTE");
			ProcessStack(node, data);
			_attributes = null;
		}
		else if ("NPA_LOOP_1".equals(node.getType())) // NPA_LOOP_1
		{
			// NPA_LOOP_1 and NPA_LOOP_2 differ only in writing a BYTE or a WORD count.
			NewProcessNpaLoop(node, data, "BYTE");
		}
		else if ("NPA_LOOP_2".equals(node.getType())) // NPA_LOOP_2
		{
			NewProcessNpaLoop(node, data, "WORD");
		}
		// any other block type
		else
		{
			return ProcessStack(node, data);
		}
		return data;
	}

	public Object visit(ASTNpaFunction node, Object data)
	{
		Print(node);
		// The function writes its data first; ProcessStack then descends only inside an NPA_LOOP.
		ProcessFunction(node, data);
		return ProcessStack(node, data);
	}
}
