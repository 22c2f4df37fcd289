package com.dranotia.lst.context;

import com.dranotia.lst.CommunicationException;
import com.dranotia.lst.LSTChannelFactory;
import com.dranotia.lst.LSTConstant;
import com.dranotia.lst.conduits.LSTConduitTimer;
import com.dranotia.lst.conduits.LSTVisitorScheduler;

import java.util.concurrent.atomic.AtomicInteger;

import org.apache.log4j.Logger;

/**
 * This class represents a channel for transmitting secure communication.
 */
public class LSTContext {

	private static final Logger LOGGER = Logger.getLogger(LSTContext.class);

	// True once setup() has created the security context.
	private boolean _setupCompleted = false;
	// Set when close() is called.
	private boolean _deleted = false;

	// The parameters for this LST context.
	private final LSTParameters _lstParameters;

	// Security related information
	private SecurityContext _lstSecurityContext;

	private LSTServerContext _lstServerContext;

	/**
	 * Numbering starts at 1 and getAndIncrement hands each caller a distinct number even when
	 * threads call at once.
	 */
	private AtomicInteger _messageNumber = new AtomicInteger(1);

	private SecurityContextStore _securityContextStore = SecurityContextStore.getInstance();

	/**
	 * The security context is appended twice and the server context never appears.
	 */
	public String toString() {
		StringBuilder returnString = new StringBuilder();
		returnString.append("Parameters:" + _lstParameters);
		returnString.append("\n");
		returnString
		.append("SecurityContext" + _lstSecurityContext);
		returnString.append("\n");
		returnString
		.append("SecurityContext" + _lstSecurityContext);
		returnString.append("\n");
		return returnString.toString();
	}
	
	public LSTContext(LSTParameters params) {
		_lstParameters = params;
	}
	
	/**
	 * @return true if the setup of this LST context has completed.
	 */
	public boolean setupCompleted(){
		return _setupCompleted;
	}
	
	/**
	 * Called by LSTContextStore in createLSTContext() method.
	 * 
	 * @throws CommunicationException
	 */
	public void setup() throws CommunicationException {		
		if (LSTConstant.CONTEXT_LOGGING){
			LOGGER.info("LSTContext.setup() - Params: " + _lstParameters);
		}
		
		assert _securityContextStore != null;
		
		// The store receives this context, so setup must run only once parameters are set; the
		// flag is set only when creation did not throw.
		_lstSecurityContext = _securityContextStore.createSecurityContext(LSTContext.this);
		_setupCompleted = true;
	}
	
	/**
	 * Marks this LST context as deleted and then releases it from the
	 * LST channel.
	 * 
	 * Called by the LSTContextStore which stores the LSTContext.
	 */
	void close() {
		// The flag is set before release, so isDeleted already reports true while the channel
		// releases this context.
		_deleted = true;
		// Release this context from the LST channel
		LSTChannelFactory.getInstance().getLSTChannel().release(this);
	}

	/**
	 * @return the LST context parameters for this LST context.
	 */
	public LSTParameters getLSTParameters() {
		return _lstParameters;
	}

	/**
	 * @return the security context for this LST context.
	 */
	public SecurityContext getSecurityContext() {
		return _lstSecurityContext;
	}

	/**
	 * @return the schedule for this LST context.
	 */
	public LSTVisitorScheduler getLSTScheduler() {
		return LSTVisitorScheduler.getInstance();
	}

	/**
	 * @return the timer for this LST context.
	 */
	public LSTConduitTimer getLSTTimer() {
		return LSTConduitTimer.getInstance();
	}
	
	/**
	 * 
	 * @return true once this context has been closed.
	 */
	public boolean isDeleted() {
		return _deleted;	
	}

	/**
	 * After Integer.MAX_VALUE the counter wraps to negative values.
	 */
	public int getNextMessageNumber() {
		return _messageNumber.getAndIncrement();
	}

	public void removeFromSecurityContext() {
		if (LSTConstant.CONTEXT_LOGGING){
			LOGGER.info("removeFromSecurityContext() - in LSTContext.removeFromSecurityContext()");
		}
		// Before setup, or after a failed setup, there is no security context to leave.
		if(_lstSecurityContext != null){
			_lstSecurityContext.removeLSTContext(this);
		}
	}
	
	public void setLSTServerContext(LSTServerContext lstServerContext){
		assert (lstServerContext != null);
		_lstServerContext = lstServerContext;
	}
	
	/**
	 * True only when a server context is attached and setup has completed; either one alone is not
	 * enough.
	 */
	public boolean isOnServer(){
		boolean isOnServer = false;
		if(_lstServerContext != null &&
				_setupCompleted){
			isOnServer = true;
		}
	
		return isOnServer;
	}

	/**
	 * Binds a context made by the negotiation server to the security context it negotiated.
	 */
	public void setSecurityContext(SecurityContext securityContext) {
		_lstSecurityContext = securityContext;
	}

	public void setSetupCompleted(boolean setupCompleted) {
		_setupCompleted = setupCompleted;
	}

	public LSTServerContext getLSTServerContext() {
		return _lstServerContext;
	}
	
	/**
	 * Returns null when there are no parameters or no token has been set.
	 */
	public String getSessionId() {
		String sessionId = null;
		if (_lstParameters != null) {
			sessionId = _lstParameters.getCaesarSessionToken();
		}
		return sessionId;
	}

}
