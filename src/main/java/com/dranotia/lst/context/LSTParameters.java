package com.dranotia.lst.context;

import com.dranotia.lst.encryption.LSTCipher;
import com.dranotia.lst.encryption.LSTCipherFactory;
import com.dranotia.lst.transport.LSTTransporter;
import com.dranotia.lst.transport.LSTTransporterFactory;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This is a class defines the parameters to establish an LST channel.
 */
public class LSTParameters {

	//LST version number of the LSTParameters
	private byte _lstMajorVersion;
	private byte _lstMinorVersion;
	
	//This is the lstAppID used for application level security
	private  int _lstAppID;

	// This is the lstAppID used for the negotiation phase.
	// It combines all the lstAppID of the applications supported by
	// this node for it to connect to the other node.
	private int _lstAppIDForNegotiation;
	
	//The securityParams class that includes all the info for security to
	//work, either inside the client or the server side.
	private SecurityParameters _securityParameters = null;

	// The session token of this session.
	private String _caesarSessionToken;
	
	/** Constructor for an LSTParameter. The lstAppID is used as both the
	 * application ID and the application ID for negotiation.
	 * @param lstAppID                identifies the application level
	 *                                security.
	 * @param lstCipherID             identifies the cipher to be used
	 *                                for the LST session.
	 * @param lstTransporterID        identifies the transporter to be
	 *                                used for the LST session.
	 * @param remoteAddress           the remote address to send the packet.
	 *
	 * @throws ParameterException if a wrong parameter or the transporter ID
	 *   specified
	 */
	public LSTParameters(int lstAppID, int lstCipherID, int lstTransporterID, String remoteAddress)
	throws ParameterException {

		// One ID is used for both roles, so negotiation offers only this application.
		this(lstAppID, lstAppID, lstCipherID, lstTransporterID, remoteAddress);
	}

	/** Constructor for an LSTParameter. The lstAppID is used as both the
	 * application ID and the application ID for negotiation.
	 * @param lstAppID                identifies the application level
	 *                                security.
	 * @param lstCipherID             identifies the cipher to be used
	 *                                for the LST session.
	 * @param lstTransporterID        identifies the transporter to be
	 *                                used for the LST session.
	 * @param remoteAddress           the remote address to send the packet.
	 *
	 * @throws ParameterException if a wrong parameter or the transporter ID
	 *   specified
	 */
	public LSTParameters(int lstAppID, int lstCipherID, int lstTransporterID, InetAddress remoteAddress)
	throws ParameterException {

		this(lstAppID, lstAppID, lstCipherID, lstTransporterID, remoteAddress);
	}

	/** Constructor for an LSTParameter.
	 * 
	 * @param lstAppIDForNegotiation  identifies the application level
	 *                                security for discovery and cipher/connector negotiation.
	 * @param lstAppID                identifies the application level
	 *                                security.
	 * @param lstCipherID             identifies the cipher to be used
	 *                                for the LST session.
	 * @param lstTransporterID        identifies the transporter to be
	 *                                used for the LST session.
	 * @param remoteAddress           the remote address to send the packet.
	 * 
	 * @throws ParameterException if a wrong parameter or the transporter ID 
	 *   specified
	 */
	public LSTParameters(int lstAppIDForNegotiation, int lstAppID, int lstCipherID, 
			int lstTransporterID, String remoteAddress)
	throws ParameterException {

		// Any failure, including an unknown ID or an address that cannot be resolved, is rethrown
		// as ParameterException.
		try {
			this._lstAppID = lstAppID;
			this._lstAppIDForNegotiation = lstAppIDForNegotiation;
			//Get the concrete instances of LSTCipher and LSTTransporter
			LSTCipher lstCipher = LSTCipherFactory.getInstance().createCipher(lstCipherID);
			LSTTransporter lstTransporter = LSTTransporterFactory.getInstance().createTransporter(lstTransporterID);

			//Convert String remote address to InetAddress type
			InetAddress inetAddress = InetAddress.getByName(remoteAddress);
			_securityParameters = new SecurityParameters(lstCipher, lstTransporter, inetAddress);

		} catch (Exception e) {
			throw (new ParameterException("Wrong parameters: " + e));
		}
	}
		
	/** Constructor for an LSTParameter.
	 * 
	 * @param lstAppIDForNegotiation  identifies the application level
	 *                                security for discovery and cipher/connector negotiation.
	 * @param lstAppID                identifies the application level
	 *                                security.
	 * @param lstCipherID             identifies the cipher to be used
	 *                                for the LST session.
	 * @param lstTransporterID        identifies the transporter to be
	 *                                used for the LST session.
	 * @param remoteAddress           the remote address to send the packet.
	 *
	 * @throws ParameterException if a wrong parameter or the transporter ID
	 *   specified
	 */
	public LSTParameters(int lstAppIDForNegotiation, int lstAppID, int lstCipherID, 
			int lstTransporterID, InetAddress remoteAddress) 
	throws ParameterException {

		try {
			this._lstAppID = lstAppID;
			this._lstAppIDForNegotiation = lstAppIDForNegotiation;
			//Get the concrete instances of LSTCipher and LSTTransporter
			LSTCipher lstCipher = LSTCipherFactory.getInstance().createCipher(lstCipherID);
			LSTTransporter lstTransporter = LSTTransporterFactory.getInstance().createTransporter(lstTransporterID);
	
			_securityParameters = new SecurityParameters(lstCipher, lstTransporter, remoteAddress);

		} catch (Exception e) {
			throw (new ParameterException("Wrong parameters: " + e));
		}
	}

	/**
	 * 
	 * @param lstAppID The LST Application ID for the LSTParameters
	 * @param securityParams The SecurityParameters for the LSTParameters
	 */
	public LSTParameters(int lstAppID, SecurityParameters securityParams) {
		// Passing no security parameters leaves equals and toString to throw a
		// NullPointerException.
		this._lstAppID = lstAppID;
		this._lstAppIDForNegotiation = lstAppID;
		this._securityParameters = securityParams;
	}

	/**
	 * Checks whether two LST parameters are equal.
	 * 
	 * @return true if the application ID and the security parameters are equal.
	 */
	public boolean equals(Object instance) {
		if (instance == this) {
			return true;
		}
			
		if (!(instance instanceof LSTParameters)) {
			return false;
		}
	
		LSTParameters lstParams = (LSTParameters) instance;
		// Equality ignores the negotiation ID, session token and version, so parameters that
		// differ only in those find the same stored context.
		if (_lstAppID != lstParams.getLSTAppID() ||
				!(_securityParameters.equals(lstParams.getSecurityParameters()))) {
			return false;
		}
		return true;
	}

	/**
	 * Generates the hash code of the LST parameters.
	 * 
	 * @return the hash code of this LST parameter.
	 */
	public int hashCode() {
		int hash = 17; 
		// Like equals, the hash uses only the app ID and security parameters, which keeps it
		// consistent for use as a map key.
		hash = 37 * hash + _lstAppID;
		if (_securityParameters != null) {
			hash = 37 * hash + _securityParameters.hashCode();
		}
		return hash;
	}

	/**
	 * @return the LST application ID
	 */
	public int getLSTAppID() {
		return _lstAppID;
	}
	
	/**
	 * Private so that the app ID, which is part of the key, is only changed on fresh copies before
	 * they are stored.
	 */
	private void setLSTAppID(int lstAppId){
		_lstAppID = lstAppId;
	}

	/**
     * @return the LST application ID for negotiation phase.
     */
    public int getLSTAppIDForNegotiation() {
        return _lstAppIDForNegotiation;
    }

	/**
	 * @return the LST security parameters
	 */
	public SecurityParameters getSecurityParameters() {
		return _securityParameters;
	}
	
	public InetAddress getRemoteAddress(){
		InetAddress remoteAddress = null;
		if(_securityParameters != null){
			remoteAddress = _securityParameters.getRemoteAddress();
		}
		return remoteAddress;
	}

	/**
	 * Sets the username and password parameters for the LST service.
	 * 
	 * @param username the username for the LST service.
	 * @param password the password for the LST service.
	 * 
	 * @deprecated 
	 */
	@Deprecated
	public void setAccessControlParameters(String username, String password)
		throws ParameterException {

		// The deprecated path sets pin and realm to empty strings.
		if (_securityParameters != null) {
			_securityParameters.setAccessControlParameters(username, password, "", "");
		}
		else {
			throw (new ParameterException("Wrong access control parameters"));
		}
	}

	/**
	 * Sets the username and password parameters for the LST service.
	 * 
	 * @param username the username to use for the LST service.
	 * @param password the password to use for the LST service.
	 * @param pinNumber the pinNumber to use for the LST service.
	 * @param realm the realm to use for the LST service.
	 * 
	 * @throws ParameterException if no security parameters are set.
	 */
	public void setAccessControlParameters(String username, String password,
			String pinNumber, String realm) throws ParameterException {

	if (_securityParameters != null) {
		_securityParameters.setAccessControlParameters(username, password, pinNumber, realm);
	}
	else{
		throw (new ParameterException("Wrong access control parameters"));
	}
	return;
	}
	
	/**
	 * Sets the username and password (and optionally the pin #, and
	 * realm) parameters of this object to the ones specified in the
	 * AccessControlParameters object.
	 * 
	 * @param accessControlParameters
	 */
	public void setAccessControlParameters(AccessControlParameters accessControlParameters) {
	// Unlike the other setters, no security parameters here gives a NullPointerException rather
	// than a ParameterException.
	if(accessControlParameters == null)
		throw new IllegalArgumentException(
				"null access control params!");
	_securityParameters.setAccessControlParameters(accessControlParameters);
	}

	/**
	 * Generates a string representation of this object.
	 * 
	 * @return a string representation of this object.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer(); 

		sb.append("LSTContext - \n");
		sb.append("<Application ID:" + _lstAppID + ">\n");
		// The session token is printed in plain text and is null until it has been set.
		sb.append("<Session Token:" + _caesarSessionToken + ">\n");
		sb.append(_securityParameters.toString());
		return sb.toString();
	}
	
	/**
	 * @param params the LST parameters to split by application ID
	 * @return an list of LSTParameters for the other applications.
	 */
	public static List getLSTParametersForOtherApps(LSTParameters params){
		// Returns the other application IDs as copies; the caller's ID is left out.
		List lstParams = new ArrayList();

		//Only split out when there may be another app
		int lstAppIDs = params.getLSTAppIDForNegotiation();
		List listAllAppIDs = getAllAppIDs(lstAppIDs);
		int thisAppID = params.getLSTAppID();
		for(Iterator iter = listAllAppIDs.iterator(); iter.hasNext();){
		    // The list holds single-bit values, so the copies get an ID such as 4, not a bit
		    // position.
		    int appID = ((Integer)iter.next()).intValue();
		    if(thisAppID != appID){
			    //create a LSTParameters object based on the one passed in.    
			    LSTParameters newParams = getDeepCopy(params);	      
	    	    //set the lstAppID
	    	    newParams.setLSTAppID(appID);
	    	    //add it to the list
	    	    lstParams.add(newParams);
		    }
		}
		return lstParams;
	}
	
	/**
	 * Return a deep copy of the given LSTParameters.
	 * If it failed to get the copy, return null.
	 * @param params the LST parameters to copy
	 * @return a deep copy of the given LSTParameters.
	 */
	private static LSTParameters getDeepCopy(LSTParameters params){
	
		LSTParameters copyParams = null;
		
		//Fill in the object.
		int lstAppIDForNegotiation = params.getLSTAppIDForNegotiation();
		int lstAppID = params.getLSTAppID();              
	
		//These are easily confused but are different object/conection concepts 
		int lstCipherID = params.getSecurityParameters().getLSTCipher().getID();
		int lstTransporterID = params.getSecurityParameters().getLSTTransporter().getID();
		InetAddress remoteAddress = params.getRemoteAddress();
		
		try {
			copyParams = new LSTParameters(lstAppIDForNegotiation, lstAppID, lstCipherID, lstTransporterID, remoteAddress);
			AccessControlParameters credentials = params.getSecurityParameters().getAccessControlParameters();
			// Copies the credentials so that a later change to the original's credentials does not
			// reach the copies.
			AccessControlParameters cloneCredentials = credentials.clone();
			copyParams.getSecurityParameters().setAccessControlParameters(cloneCredentials);
		} catch (ParameterException e) {
			//should never get this exception since the parameters for copyParams are from the current LSTParameters object.
		}

		return copyParams;
	}

	/*
	 * @param lstAppIDs a int in which the bits represent the multiple lstAppIDs supported in this
	 * direction.
	 * @return a list containing the list of all the lstAppID's supported
	 */
	private static List getAllAppIDs(int lstAppIDs){
		List list = new ArrayList();               
	    // Each bit is tested before the shift, from bit 0 up: 0b1011 gives [1, 2, 8].
	    int appID = 0x1;
		// The bound compares signed ints, so a negative mask yields an empty list.
		while(appID <= lstAppIDs){
          //Always only break out the one bit that we are processing
          int current = (lstAppIDs & appID);
          if(current != 0){
              // Stores the bit value itself, for example 8, not its index.
              list.add(Integer.valueOf(current));
          } 
         //prepare for the next loop
          appID <<= 1;
		}
	
		return list;
	}

	/**
	 * @return the caesarSessionToken
	 */
	public final String getCaesarSessionToken() {
		return _caesarSessionToken;
	}

	/**
	 * @param caesarSessionToken the caesarSessionToken to set
	 */
	public final void setCaesarSessionToken(String caesarSessionToken) {
		this._caesarSessionToken = caesarSessionToken;
	}

	/**
	 * @return the lstMajorVersion
	 */
	public byte getLstMajorVersion() {
		return _lstMajorVersion;
	}

	/**
	 * @param lstMajorVersion the lstMajorVersion to set
	 */
	public void setLstMajorVersion(byte lstMajorVersion) {
		this._lstMajorVersion = lstMajorVersion;
	}

	/**
	 * @return the lstMinorVersion
	 */
	public byte getLstMinorVersion() {
		return _lstMinorVersion;
	}

	/**
	 * @param lstMinorVersion the lstMinorVersion to set
	 */
	public void setLstMinorVersion(byte lstMinorVersion) {
		this._lstMinorVersion = lstMinorVersion;
	}

}
