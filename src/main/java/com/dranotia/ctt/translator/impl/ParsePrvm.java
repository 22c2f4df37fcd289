package com.dranotia.ctt.translator.impl;

import com.dranotia.ctt.command.Command;
import com.dranotia.ctt.util.SettingConsts;
import com.dranotia.ctt.util.io.NpaDataInputStream;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Map;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class ParsePrvm
{
	private static final Logger LOGGER = Logger.getLogger(ParsePrvm.class);

	/**
	 * Parses the NPA printer NVRAM read command buffer and stores the
	 * parsed values in <code>parsedData</code> attribute of the command response
	 * 
	 * @param commandResCommand
	 *            The command object which holds the response
	 */
	public void parsePrvmRead(Command commandResCommand) throws Exception
	{
		// extract the NPA data from response data
		try
		{
			Map commandResAttributes = commandResCommand.getAttributes();
			byte[] data = (byte[]) commandResAttributes.get("data");
			if (data == null)
			{
				throw new NullPointerException(
						"The command response attributes does not contain data.");
			}
			NpaDataInputStream dis = new NpaDataInputStream(new ByteArrayInputStream(data));
			// parse the data until the stream runs out
			for (int i = 0;; i++)
			{
				// Every key of a record is prefixed with its index, e.g. "0.id", "1.errorFlag", so
				// records never overwrite each other.
				String prefix = i + ".";
				Integer id;
				commandResCommand.addElementToParsedData(prefix + "id",
						id = new Integer(dis.readShort() & 0xFFFF));
				// Only a zero error flag means a data block follows; when any bit is set the
				// record is just id plus flag and the next record starts at the next byte.
				parseErrorFlag(commandResCommand, dis, prefix + "errorFlag");
				// parse the result if an error has not occurred
				if (((Short) commandResCommand.getElementfromParsedData(prefix + "errorFlag"))
						.intValue() == 0)
				{
					// parse common elements
					commandResCommand.addElementToParsedData(prefix + "NVGroupID", new Long(dis
							.readInt()));
					byte type;
					switch (type = dis.readByte())
					{
					case 0: // string
						commandResCommand.addElementToParsedData(prefix + "commandType",
								SettingConsts.STRING_TYPE);
						parseVariableFlags(commandResCommand, dis, prefix + "variableFlags");
						// The sub-parsers get the index without the trailing dot and add their
						// own, so their keys become "0.maxLength", "0.value" and so on.
						parseStringRead(commandResCommand, dis, Integer.toString(i));
						break;
					case 1: // range/combo
						commandResCommand.addElementToParsedData(prefix + "commandType",
								SettingConsts.RANGE_COMBO_TYPE);
						parseVariableFlags(commandResCommand, dis, prefix + "variableFlags");
						// Range/combo and setting share one layout in a read response; only the
						// info response lays them out differently.
						parseRangeComboAndSettingRead(commandResCommand, dis, Integer.toString(i));
						break;
					case 2: // setting
						commandResCommand.addElementToParsedData(prefix + "commandType",
								SettingConsts.SETTING_TYPE);
						parseVariableFlags(commandResCommand, dis, prefix + "variableFlags");
						parseRangeComboAndSettingRead(commandResCommand, dis, Integer.toString(i));
						break;
					default:
						// should never occur
						if (LOGGER.isEnabledFor(Level.ERROR))
						{
							LOGGER.error("commands: > Unsupported NVRAM data type=" + type
									+ ", id=" + id);
						}
						// An unknown type aborts parsing, because the length of its block cannot
						// be known and the following bytes could not be aligned to a record.
						throw new IllegalArgumentException();
					}
				} // if
			} // for
		} // try
		catch (IOException ioe)
		{
			// end of data reached
		}
		catch (Exception e)
		{
			if (LOGGER.isEnabledFor(Level.ERROR))
			{
				LOGGER.error("commands: > Unable to parse the Printer NVRAM Read command response. ",
						e);
			}
			// Unlike the info and write parsers, read failures are rethrown to the caller after
			// logging.
			throw e;
		}
	} // parsePrvmRead()

	/**
	 * Parses the NPA Printer NVRAM Information command buffer and stores the parsed value
	 * 
	 * @param commandResCommand
	 *            The command object which holds the response
	 */
	public void parsePrvmInfo(Command commandResCommand)
	{
		// extract the NPA data from response data
		try
		{
			Map commandResAttributes = commandResCommand.getAttributes();
			byte[] data = (byte[]) commandResAttributes.get("data");
			if (data == null)
			{
				throw new NullPointerException(
						"The command response attributes do not contain data.");
			}
			NpaDataInputStream dis = new NpaDataInputStream(new ByteArrayInputStream(data));
			// parse the data until the stream runs out
			for (int i = 0;; i++)
			{
				String prefix = i + ".";
				Integer id;
				commandResCommand.addElementToParsedData(prefix + "id",
						id = new Integer(dis.readShort() & 0xFFFF));
				parseErrorFlag(commandResCommand, dis, prefix + "errorFlag");
				// parse the result if an error has not occurred
				if (((Short) commandResCommand.getElementfromParsedData(prefix + "errorFlag"))
						.intValue() == 0)
				{
					// parse common elements
					commandResCommand.addElementToParsedData(prefix + "variableDescription", dis
							.readUShortLPData());
					commandResCommand.addElementToParsedData(prefix + "NVGroupID", new Long(dis
							.readInt()));
					commandResCommand.addElementToParsedData(prefix + "groupDescription", dis
							.readUShortLPData());
					byte type;
					switch (type = dis.readByte())
					{
					case 0: // string
						commandResCommand.addElementToParsedData(prefix + "commandType",
								SettingConsts.STRING_TYPE);
						parseVariableFlags(commandResCommand, dis, prefix + "variableFlags");
						parseStringInfo(commandResCommand, dis, Integer.toString(i));
						break;
					case 1: // range/combo
						commandResCommand.addElementToParsedData(prefix + "commandType",
								SettingConsts.RANGE_COMBO_TYPE);
						parseVariableFlags(commandResCommand, dis, prefix + "variableFlags");
						parseRangeComboInfo(commandResCommand, dis, Integer.toString(i));
						break;
					case 2: // setting
						commandResCommand.addElementToParsedData(prefix + "commandType",
								SettingConsts.SETTING_TYPE);
						parseVariableFlags(commandResCommand, dis, prefix + "variableFlags");
						parseSettingInfo(commandResCommand, dis, Integer.toString(i));
						break;
					default:
						// should never occur
						if (LOGGER.isEnabledFor(Level.ERROR))
						{
							LOGGER.error("commands> :  Unsupported NVRAM data type = " + type
									+ ", id = " + id);
						}
						throw new IllegalArgumentException();
					}
				} // if
			} // for
		} // try
		catch (IOException ioe)
		{
			// end of data reached
		}
		catch (Exception e)
		{
			// Info parsing errors are only logged; whatever records were stored before the failure
			// stay in the parsed data.
			if (LOGGER.isEnabledFor(Level.WARN))
			{
				LOGGER.warn("commands  Unable to parse the Printer NVRAM Info command response.", e);
			}
		}
	} // parsePrvmInfo()

	/**
	 * Parses the NPA printer NVRAM write command buffer and stores the parsed value
	 * 
	 * @param commandResCommand
	 *            The command object which holds the response
	 */
	public void parsePrvmWrite(Command commandResCommand)
	{
		// extract the NPA data from response data
		try
		{
			Map commandResAttributes = commandResCommand.getAttributes();
			byte[] data = (byte[]) commandResAttributes.get("data");
			// There is no null check here; a missing "data" attribute makes the stream constructor
			// fail, and that is caught and logged below.
			NpaDataInputStream dis = new NpaDataInputStream(new ByteArrayInputStream(data));
			for (int i = 0;; i++)
			{
				String prefix = i + ".";
				commandResCommand.addElementToParsedData(prefix + "id", new Integer(dis.readShort()
						& 0xFFFF));
				parseErrorFlag(commandResCommand, dis, prefix + "errorFlag");
				// Bits 0, 2 and 3 (mask 0x0D) suppress the data block; a record with only bits 1
				// or 4 set still carries its length-prefixed data.
				if ((((Short) commandResCommand.getElementfromParsedData(prefix + "errorFlag"))
						.shortValue() & (1 << 0 | 1 << 2 | 1 << 3)) == 0)
				{
					commandResCommand.addElementToParsedData(prefix + "data", dis.readUShortLPData());
				}
			}
		} // try
		catch (IOException ioe)
		{
			// end of data reached
		}
		catch (Exception e)
		{
			if (LOGGER.isEnabledFor(Level.WARN))
			{
				LOGGER.warn("commands  Unable to parse the Printer NVRAM Write command response.",
						e);
			}
		}
	} // parsePrvmWrite()

	/**
	 * The 8-bit error flag is read and parsed into its subordinate bit fields. The resulting values
	 * in the tree are yes/no types as appropriate.
	 * 
	 * @param commandResCommand
	 *            The command object which holds the response
	 * @param dis
	 * @param prefix
	 * @throws IOException
	 */
	private void parseErrorFlag(Command commandResCommand, NpaDataInputStream dis, String prefix)
			throws IOException
	{
		byte errorFlag;
		// The flag is stored unsigned, 0..255; the bit tests below work on the raw byte, which is
		// fine because only bits 0 to 4 are examined.
		commandResCommand.addElementToParsedData(prefix, new Short((short) ((errorFlag = dis
				.readByte()) & 0xFF)));
		// Each bit gets its own YES/NO entry under the flag key, e.g. "0.errorFlag.invalidId", so
		// consumers need not mask the raw value.
		if ((errorFlag & 1 << 0) == 1 << 0)
			commandResCommand.addElementToParsedData(prefix + ".invalidId",
					SettingConsts.YES_TYPE);
		else
			commandResCommand.addElementToParsedData(prefix + ".invalidId", SettingConsts.NO_TYPE);
		if ((errorFlag & 1 << 1) == 1 << 1)
			commandResCommand.addElementToParsedData(prefix + ".dataError", SettingConsts.YES_TYPE);
		else
			commandResCommand.addElementToParsedData(prefix + ".dataError", SettingConsts.NO_TYPE);
		if ((errorFlag & 1 << 2) == 1 << 2)
			commandResCommand.addElementToParsedData(prefix + ".readOnly", SettingConsts.YES_TYPE);
		else
			commandResCommand.addElementToParsedData(prefix + ".readOnly", SettingConsts.NO_TYPE);
		if ((errorFlag & 1 << 3) == 1 << 3)
			commandResCommand.addElementToParsedData(prefix + ".offlineRequired",
					SettingConsts.YES_TYPE);
		else
			commandResCommand.addElementToParsedData(prefix + ".offlineRequired",
					SettingConsts.NO_TYPE);
		if ((errorFlag & 1 << 4) == 1 << 4)
			commandResCommand.addElementToParsedData(prefix + ".stringTooLong",
					SettingConsts.YES_TYPE);
		else
			commandResCommand.addElementToParsedData(prefix + ".stringTooLong",
					SettingConsts.NO_TYPE);
	} // parseErrorFlag()

	/**
	 * The 16-bit variable flag is read and parsed into its subordinate bit fields. The resulting
	 * values in the tree are yes/no types as appropriate.
	 * 
	 * @param commandResCommand
	 *            The command object which holds the response
	 * @param dis
	 * @param prefix
	 * @throws IOException
	 */
	private void parseVariableFlags(Command commandResCommand, NpaDataInputStream dis, String prefix)
			throws IOException
	{
		int variableFlags;
		// The value is stored masked to 0..65535, but the local keeps the sign-extended short; the
		// bit tests below use only low bits, so the sign does not matter.
		commandResCommand.addElementToParsedData(prefix, new Integer((variableFlags = dis
				.readShort()) & 0xFFFF));
		if ((variableFlags & 1 << 0) == 1 << 0)
			commandResCommand.addElementToParsedData(prefix + ".remoteOfflineRequired",
					SettingConsts.YES_TYPE);
		else
			commandResCommand.addElementToParsedData(prefix + ".remoteOfflineRequired",
					SettingConsts.NO_TYPE);
		if ((variableFlags & 1 << 1) == 1 << 1)
			commandResCommand.addElementToParsedData(prefix + ".writeWillResetPrinter",
					SettingConsts.YES_TYPE);
		else
			commandResCommand.addElementToParsedData(prefix + ".writeWillResetPrinter",
					SettingConsts.NO_TYPE);
		// Bits 2 and 3 are not mapped to entries; only the raw value records them.
		if ((variableFlags & 1 << 4) == 1 << 4)
			commandResCommand.addElementToParsedData(prefix + ".readOnly", SettingConsts.YES_TYPE);
		else
			commandResCommand.addElementToParsedData(prefix + ".readOnly", SettingConsts.NO_TYPE);
		if ((variableFlags & 1 << 5) == 1 << 5)
			commandResCommand.addElementToParsedData(prefix + ".noInfoReturned",
					SettingConsts.YES_TYPE);
		else
			commandResCommand.addElementToParsedData(prefix + ".noInfoReturned",
					SettingConsts.NO_TYPE);
		if ((variableFlags & 1 << 6) == 1 << 6)
			commandResCommand.addElementToParsedData(prefix + ".isBoolean", SettingConsts.YES_TYPE);
		else
			commandResCommand.addElementToParsedData(prefix + ".isBoolean", SettingConsts.NO_TYPE);
	} // parseVariableFlags()

	/**
	 * Parses the maximum string length and the string value read from the character buffer.
	 * 
	 * @param commandResCommand
	 *            The command object which holds the response
	 * @param dis
	 * @param prefix
	 * @throws IOException
	 */
	private void parseStringRead(Command commandResCommand, NpaDataInputStream dis, String prefix)
			throws IOException
	{
		commandResCommand.addElementToParsedData(prefix + ".maxLength", new Integer(dis.readShort()
				& 0xFFFF));
		commandResCommand.addElementToParsedData(prefix + ".value", dis.readUShortLPData());
	} // parseStringRead()

	/**
	 * Parses the data fields of a "range/combo" or "setting" variable.
	 * 
	 * @param commandResCommand
	 *            The command object which holds the response
	 * @param dis
	 * @param prefix
	 * @throws IOException
	 */
	private void parseRangeComboAndSettingRead(Command commandResCommand, NpaDataInputStream dis,
			String prefix) throws IOException
	{
		// Any size other than 1 or 2, including 0 or 4, is treated as a 32-bit value.
		switch (dis.readShort())
		{
		// size of the value:
		case 1: // 8bit
			commandResCommand.addElementToParsedData(prefix + ".dataSize", SettingConsts.BYTE_TYPE);
			// Read values are always stored unsigned, regardless of any signed flag, since the
			// read response carries no range flags.
			commandResCommand.addElementToParsedData(prefix + ".value", new Short((short) ((dis
					.readByte()) & 0xFF)));
			break;
		case 2: // 16bit
			commandResCommand.addElementToParsedData(prefix + ".dataSize", SettingConsts.WORD_TYPE);
			commandResCommand.addElementToParsedData(prefix + ".value", new Integer((dis
					.readShort()) & 0xFFFF));
			break;
		default: // 32bit
			commandResCommand.addElementToParsedData(prefix + ".dataSize",
					SettingConsts.DWORD_TYPE);
			commandResCommand.addElementToParsedData(prefix + ".value", new Long(dis
					.readUnsignedInt()));
			break;
		}
		// A text string follows the value for every size.
		commandResCommand.addElementToParsedData(prefix + ".text", dis.readUShortLPData());
	} // parseRangeComboAndSettingRead()

	/**
	 * Parses the range flags, for range and combo variables.
	 * 
	 * @param commandResCommand
	 *            The command object which holds the response
	 * @param dis
	 * @param prefix
	 * @throws IOException
	 */
	private void parseRangeFlags(Command commandResCommand, NpaDataInputStream dis, String prefix)
			throws IOException
	{
		byte rangeFlags;
		// Stored unsigned, 0..255. The ".isSigned" entry is later read back by parseRangeComboInfo
		// as a Boolean, so SettingConsts.YES_TYPE and NO_TYPE must be Boolean values for that cast
		// to succeed.
		commandResCommand.addElementToParsedData(prefix, new Short((short) ((rangeFlags = dis
				.readByte()) & 0xFF)));
		if ((rangeFlags & 1 << 0) == 1 << 0)
			commandResCommand.addElementToParsedData(prefix + ".isSigned", SettingConsts.YES_TYPE);
		else
			commandResCommand.addElementToParsedData(prefix + ".isSigned", SettingConsts.NO_TYPE);
		if ((rangeFlags & 1 << 1) == 1 << 1)
			commandResCommand.addElementToParsedData(prefix + ".defaultValueIsRange",
					SettingConsts.YES_TYPE);
		else
			commandResCommand.addElementToParsedData(prefix + ".defaultValueIsRange",
					SettingConsts.NO_TYPE);
		if ((rangeFlags & 1 << 2) == 1 << 2)
			commandResCommand.addElementToParsedData(prefix + ".factoryValueIsRange",
					SettingConsts.YES_TYPE);
		else
			commandResCommand.addElementToParsedData(prefix + ".factoryValueIsRange",
					SettingConsts.NO_TYPE);
	} // parseRangeFlags()

	/**
	 * Parses the string information block portion (giving maximum length and default value).
	 * 
	 * @param commandResCommand
	 *            The command object which holds the response
	 * @param dis
	 * @param prefix
	 * @throws IOException
	 */
	private void parseStringInfo(Command commandResCommand, NpaDataInputStream dis, String prefix)
			throws IOException
	{
		commandResCommand.addElementToParsedData(prefix + ".maxLength", new Integer(dis.readShort()
				& 0xFFFF));
		commandResCommand.addElementToParsedData(prefix + ".value", dis.readUShortLPData());
	} // parseStringInfo()

	/**
	 * Parses the information block portion of a "range" variable.
	 * 
	 * @param commandResCommand
	 *            The command object which holds the response
	 * @param dis
	 * @param prefix
	 * @throws IOException
	 */
	private void parseRangeComboInfo(Command commandResCommand, NpaDataInputStream dis, String prefix)
			throws IOException
	{
		parseRangeFlags(commandResCommand, dis, prefix + ".rangeFlags");
		// the following doesn't have its own tree node, it is a way of looking
		// up information in the tree:
		boolean isSigned = ((Boolean) commandResCommand.getElementfromParsedData(prefix
				+ ".rangeFlags" + ".isSigned")).booleanValue();
		// As in the read parser, any size other than 1 or 2 is handled as 32-bit.
		switch (dis.readShort())
		{
		// size of the range values:
		case 1: // 8bit
		{
			commandResCommand.addElementToParsedData(prefix + ".dataSize", SettingConsts.BYTE_TYPE);
			commandResCommand.addElementToParsedData(prefix + ".start", new Short(
					isSigned ? dis.readByte() : (short) dis.readUnsignedByte()));
			// In the signed case the byte is sign-extended, so 0xFF gives -1; unsigned, it gives
			// 255. The Short holds either without loss.
			commandResCommand.addElementToParsedData(prefix + ".end", new Short(
					isSigned ? dis.readByte() : (short) dis.readUnsignedByte()));
			commandResCommand.addElementToParsedData(prefix + ".increment", new Short(
					isSigned ? dis.readByte() : (short) dis.readUnsignedByte()));
			commandResCommand.addElementToParsedData(prefix + ".defaultValue", new Short(
					isSigned ? dis.readByte() : (short) dis.readUnsignedByte()));
			commandResCommand.addElementToParsedData(prefix + ".factoryValue", new Short(
					isSigned ? dis.readByte() : (short) dis.readUnsignedByte()));
			// combo:
			for (int j = 0, numCombo = dis.readShort(); j < numCombo; j++)
			{
				// Combo entries are keyed by prefix, entry index and field, e.g. "3.0.value" and
				// "3.0.text" for the first entry of record 3.
				commandResCommand
						.addElementToParsedData(prefix + "." + j + ".value", new Short(
								isSigned ? dis.readByte() : (short) dis.readUnsignedByte()));
				commandResCommand.addElementToParsedData(prefix + "." + j + ".text", dis
						.readUShortLPData());
			}
		}
			break;
		case 2: // 16bit
		{
			commandResCommand
					.addElementToParsedData(prefix + ".dataSize", SettingConsts.WORD_TYPE);
			commandResCommand.addElementToParsedData(prefix + ".start", new Integer(
					isSigned ? dis.readShort() : dis.readUnsignedShort()));
			commandResCommand.addElementToParsedData(prefix + ".end", new Integer(
					isSigned ? dis.readShort() : dis.readUnsignedShort()));
			commandResCommand.addElementToParsedData(prefix + ".increment", new Integer(
					isSigned ? dis.readShort() : dis.readUnsignedShort()));
			commandResCommand.addElementToParsedData(prefix + ".defaultValue", new Integer(
					isSigned ? dis.readShort() : dis.readUnsignedShort()));
			commandResCommand.addElementToParsedData(prefix + ".factoryValue", new Integer(
					isSigned ? dis.readShort() : dis.readUnsignedShort()));

			// combo:
			for (int j = 0, numCombo = dis.readShort(); j < numCombo; j++)
			{
				commandResCommand.addElementToParsedData(prefix + "." + j + ".value", new Integer(
						isSigned ? dis.readShort() : dis.readUnsignedShort()));
				commandResCommand.addElementToParsedData(prefix + "." + j + ".text", dis
						.readUShortLPData());
			}
		}
			break;
		default: // 32 bit
		{
			commandResCommand
					.addElementToParsedData(prefix + ".dataSize", SettingConsts.DWORD_TYPE);
			commandResCommand.addElementToParsedData(prefix + ".start", new Long(
					isSigned ? dis.readInt() : dis.readUnsignedInt()));
			commandResCommand.addElementToParsedData(prefix + ".end", new Long(
					isSigned ? dis.readInt() : dis.readUnsignedInt()));
			commandResCommand.addElementToParsedData(prefix + ".increment", new Long(
					isSigned ? dis.readInt() : dis.readUnsignedInt()));
			commandResCommand.addElementToParsedData(prefix + ".defaultValue", new Long(
					isSigned ? dis.readInt() : dis.readUnsignedInt()));
			commandResCommand.addElementToParsedData(prefix + ".factoryValue", new Long(
					isSigned ? dis.readInt() : dis.readUnsignedInt()));
			// combo:
			for (int j = 0, numCombo = dis.readShort(); j < numCombo; j++)
			{
				commandResCommand.addElementToParsedData(prefix + "." + j + ".value", new Long(
						isSigned ? dis.readInt() : dis.readUnsignedInt()));
				commandResCommand.addElementToParsedData(prefix + "." + j + ".text", dis
						.readUShortLPData());
			}
		}
			break;
		}
	} // parseRangeComboInfo()

	/**
	 * Parses the information block portion of a "setting" variable.
	 * 
	 * @param commandResCommand
	 *            The command object which holds the response
	 * @param dis
	 * @param prefix
	 * @throws IOException
	 */
	private void parseSettingInfo(Command commandResCommand, NpaDataInputStream dis, String prefix)
			throws IOException
	{
		short cacheDataSize;
		// Unlike range info, setting info has no range flags, so its values are always stored
		// unsigned.
		switch (cacheDataSize = dis.readShort())
		{
		// size of the setting values:
		case 1: // 8bit
		{
			// The two offsets come before the size entry and the value list, and are 16-bit
			// unsigned for every value size.
			commandResCommand.addElementToParsedData(prefix + ".defaultOffset",
					new Integer(dis.readShort() & 0xFFFF));
			commandResCommand.addElementToParsedData(prefix + ".factoryOffset", new Integer(dis
					.readShort()
					& 0xFFFF));
			commandResCommand.addElementToParsedData(prefix + ".dataSize", SettingConsts.BYTE_TYPE);
			// A signed count here too: 0x8000 or more reads as negative and no entries are read.
			for (int j = 0, numCombo = dis.readShort(); j < numCombo; j++)
			{
				commandResCommand.addElementToParsedData(prefix + "." + j + ".value", new Short(
						(short) ((dis.readByte()) & 0xFF)));
				commandResCommand.addElementToParsedData(prefix + "." + j + ".text", dis
						.readUShortLPData());
			}
		}
			break;
		case 2: // 16bit
		{
			commandResCommand.addElementToParsedData(prefix + ".defaultOffset",
					new Integer(dis.readShort() & 0xFFFF));
			commandResCommand.addElementToParsedData(prefix + ".factoryOffset", new Integer(dis
					.readShort()
					& 0xFFFF));
			commandResCommand
					.addElementToParsedData(prefix + ".dataSize", SettingConsts.WORD_TYPE);
			for (int j = 0, numCombo = dis.readShort(); j < numCombo; j++)
			{
				commandResCommand.addElementToParsedData(prefix + "." + j + ".value", new Integer(
						dis.readShort() & 0xFFFF));
				commandResCommand.addElementToParsedData(prefix + "." + j + ".text", dis
						.readUShortLPData());
			}
		}
			break;
		default: // 32 bit
		{
			commandResCommand.addElementToParsedData(prefix + ".defaultOffset",
					new Integer(dis.readShort() & 0xFFFF));
			commandResCommand.addElementToParsedData(prefix + ".factoryOffset", new Integer(dis
					.readShort()
					& 0xFFFF));
			commandResCommand
					.addElementToParsedData(prefix + ".dataSize", SettingConsts.DWORD_TYPE);
			for (int j = 0, numCombo = dis.readShort(); j < numCombo; j++)
			{
				commandResCommand.addElementToParsedData(prefix + "." + j + ".value", new Long(dis
						.readUnsignedInt()));
				commandResCommand.addElementToParsedData(prefix + "." + j + ".text", dis
						.readUShortLPData());
			}
		}
			break;
		} // switch
	} // parseSettingInfo()

}
