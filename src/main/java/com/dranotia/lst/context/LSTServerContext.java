package com.dranotia.lst.context;

import com.dranotia.lst.LSTConstant;

import java.net.InetAddress;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * This class represents the context of an server application.
 */

public class LSTServerContext implements LSTConstant{

	// The ID of this server application
	private int _lstAppId;

	// To maintain the list of the connected LST context
    private Map _lstContextMap = new HashMap();

 /**
     * Creates an LST Server context for an application.
     *
     * @param appId the application ID.
     *
     * @throws ParameterException if the application ID is not supported.
     */
    public LSTServerContext(int appId) throws ParameterException {
    	// Only NPA, object store and ping IDs are accepted; any other ID, including a combined
    	// one, throws.
    	if (isAppIdSupported(appId)) {
    		_lstAppId = appId;
    	}
    	else {
        	// No space comes before "is" in this message.
        	throw (new ParameterException("Application with appId: " + appId +"is not supported."));
    	}
    }

	/**
	 * This will render true if the app ID is supported by this node.
	 * @param appId
	 * @return true if the app ID is supported by this node. otherwise, false.
	 */
	private boolean isAppIdSupported(int appId){
		boolean isSupported = false; 
		if(appId == NPA_APP_ID ||
				appId == OBJECTSTORE_APP_ID ||
				appId == PING_APP_ID){
				isSupported = true;
		}
		return isSupported;
	}
	
	public int getLstAppId() {
    	return _lstAppId;
    }

    public void removeLstContext(LSTContext lstContext) {
    	InetAddress ia = lstContext.getLSTParameters().getRemoteAddress();
    	// Entries match on the host address text, not on InetAddress equality; only the first
    	// match is removed, and break ends the loop before the iterator goes stale.
    	for (Iterator it = _lstContextMap.keySet().iterator(); it.hasNext(); ) {
    		InetAddress address = (InetAddress) it.next();
    		// A context with no remote address causes a NullPointerException here.
    		if (address.getHostAddress().equals(ia.getHostAddress())) {
    			_lstContextMap.remove(address);
    			break;
    		}
    	}
    }
    
    public void addLSTContext(LSTContext lstContext) {
    	InetAddress ia = lstContext.getLSTParameters().getRemoteAddress();
    	boolean flag = false;
    	for (Iterator it = _lstContextMap.keySet().iterator(); it.hasNext(); ) {
    		InetAddress address = (InetAddress) it.next();
    		// replace the old LSTContext that have the same remoteAddress
    		if (address.getHostAddress().equals(ia.getHostAddress())) {
    			// Puts on an existing key, so the map's structure does not change during
    			// iteration, and the original key is kept.
    			_lstContextMap.put(address, lstContext);
    			flag = true;
    			break;
    		}
    	}
    	if (!flag) {
    		_lstContextMap.put(ia, lstContext);
    	}
    }

}
