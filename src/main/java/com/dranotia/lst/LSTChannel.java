package com.dranotia.lst;

import com.dranotia.lst.context.LSTContext;

/**
* 
* <P>
* LSTChannel is the interface for encrypted communication channel to
* provide methods to send or release an LST context.
* <BR>
* To obtain an LSTChannel, use LSTChannelFactory.getLSTChannel method.<BR>
* After obtaining the LSTChannel the application sends data on the existing
* encrypted channel.
* After finishing the communication the application must release the 
* LST context with the release method.
* <BR><BR>
* 
* @see com.dranotia.lst.LSTChannelFactory
*
*/
public interface LSTChannel
{
    /**
	 * Send data on the encrypted communication channel defined by <BR>
	 * the LST context<BR>
	 * @param data is the information to be sent
	 * @param context is the LST context.
	 * @param withNAK is a hint to LST layer to request a NAK after channel times out
	 * @throws CommunicationException if unable to send data on channel
	 */
	public abstract void send(byte[] data, LSTContext context, boolean withNAK) throws CommunicationException;
	
	/**
	 * Release the given LST context<BR>
	 * @param context is the LST context
	 */
	public abstract void release(LSTContext context);
}
