package com.dranotia.ctt.transport;

import com.dranotia.lst.CommunicationException;

/**
 * A SendService is a service which can send requests.
 *  
 */
public interface SendService
{
	/**
	 * Sends a request.
	 * @param mData ManagementData to be sent
	 * @return the response
	 */
	public ManagementData sendData(ManagementData mData) throws TransportException;
	
	/**
	 * Sends a request to the printer through the LST NPA service.
	 * @param mData ManagementData to be sent
	 * @return the response
	 */
	public ManagementData sendNPADataSecurelyByLSTService(ManagementData mData, String lstServerHost, String lstServerPort, String lstServerUser, String lstServerPasswd, String lstServerAuthType) throws CommunicationException;

	/**
	 * Sends a request to the printer through the LST Xml service.
	 * @param mData ManagementData to be sent
	 * @return the response
	 */
	public ManagementData sendXmlDataSecurelyByLSTService(ManagementData mData, String lstServerHost, String lstServerPort, String lstServerUser, String lstServerPasswd, String lstServerAuthType) throws CommunicationException;
	
	/**
	 * Sets timeout values for responses received through LST, given as a string.
	 */
	public void setLstResponseTimeouts(String lstResponseTimeouts);
}
