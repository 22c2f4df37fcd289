/*
 * Message that carries one LST payload together with the LST context it belongs to, a message
 * number and a send flag. Send, receive and error messages all use it. getDataWithHeader builds
 * the wire form by putting a fixed header in front of the payload. The header is built from the
 * context's parameters, the payload's type and the message number.
 */
package com.dranotia.lst.conduits;

import com.dranotia.lst.LSTConstant;
import com.dranotia.lst.context.LSTContext;
import com.dranotia.lst.context.LSTParameters;
import com.dranotia.lst.data.LSTData;

import conduits.Message;
import conduits.Messenger;

import java.nio.ByteBuffer;

import org.apache.log4j.Logger;

public class ConduitsMessage extends Message implements LSTConstant
{
	private static final Logger LOGGER = Logger.getLogger(ConduitsMessage.class);
	private LSTData _lstData = null;
	private LSTContext _lstContext = null;
	/**
	 * Stays -1 until setMessageNumber is called. The number is written into the header, and
	 * ApplicationAdapter uses it to find the sender waiting for a reply.
	 */
	private int _messageNumber = -1;
	private boolean _isSendData;

	
	/**
	 * The conduits message class used for send and receive
	 *
	 */
	public ConduitsMessage()
	{
	}
	
	public ConduitsMessage(Messenger messenger)
	{
		super(messenger);
	}
	
	/**
	 * Constructor
	 * @param lstData
	 * @param lstContext
	 */
	public ConduitsMessage(LSTData lstData, LSTContext lstContext)
	{
		this._lstData = lstData;
		this._lstContext = lstContext;
	}
	
	/**
	 * Get the lstcontext
	 * @return LSTContext
	 */
	public LSTContext getLSTContext()
	{
		return _lstContext;
	}

	public void setLSTContext(LSTContext lstContext)
	{
		this._lstContext = lstContext;
	}
	
	public LSTData getLSTData()
	{
		return _lstData;
	}
	
	public void setLSTData(LSTData lstData)
	{
		this._lstData = lstData;
	}
	
	public int getMessageNumber()
	{
		return _messageNumber;
	}
	
	public void setMessageNumber(int number)
	{
		_messageNumber = number;
	}
	
	public boolean isSendData()
	{
		return _isSendData;
	}
	
	public void setIsSendData(boolean isSendData)
	{
		_isSendData = isSendData;
	}
	
	public byte[] getDataWithHeader()
	{
		if (CONDUITS_LOGGING)
		{
			LOGGER.debug("getDataWithHeader() - in ConduitsMessage->getDataWithHeader()");
		}
		byte b[] = _lstData.getData();
		
		// A null payload is treated as empty, so a message with no data still gets a full header.
		// For example, 10 bytes of data give an array of header length plus 10.
		if (null == b)
		{
			b = new byte[0];
		}
		
		byte[] header = getHeader();
		ByteBuffer bb = ByteBuffer.allocate(header.length + b.length);
		bb.put(header);
		bb.put(b);
		return bb.array();
	}

	private byte[] getHeader()
	{
		if (CONDUITS_LOGGING)
		{
			LOGGER.debug("getHeader() - in ConduitsMessage->getHeader()");
		}
		LSTParameters lstParams = _lstContext.getLSTParameters();
		
		int lstAppID = lstParams.getLSTAppID();
		int cipherID = lstParams.getSecurityParameters().getLSTCipher().getID();
		byte dataType = _lstData.getDataType();
		
		int temp = 0;  //used for 0 fill
		
		int payloadLength = 0;
		// Only raw data reports its length here. Any other type, such as the INVALID_CONTEXT_TYPE
		// used for expiration packets, writes 0.
		if (_lstData.getDataType() == RAW_DATA_TYPE)
		{
			byte[] ba = _lstData.getData();
			payloadLength = ba.length;
		}
		
		ByteBuffer bb = null;
		
		bb = ByteBuffer.allocate(HEADER_LENGTH);
		
		// The puts below write 24 bytes in ByteBuffer's default big-endian order. They are two
		// version bytes, two zero bytes, the app ID and cipher ID as ints, the type byte, three
		// zero bytes, then the message number and payload length as ints.
		bb.put(_lstContext.getLSTParameters().getLstMajorVersion());
		bb.put(_lstContext.getLSTParameters().getLstMinorVersion());
		
		bb.put((byte)temp);
		bb.put((byte)temp);
		bb.putInt(lstAppID);
		bb.putInt(cipherID);
		bb.put(dataType);
		bb.put((byte)temp); 
		bb.put((byte)temp);
		bb.put((byte)temp); //Fill remaining
		bb.putInt(_messageNumber);
		bb.putInt(payloadLength);
		
		return bb.array();
	}
}
