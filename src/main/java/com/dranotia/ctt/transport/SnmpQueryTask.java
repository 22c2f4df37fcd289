/*
 * Base for one SNMP query against one target. A subclass's send() feeds the result either into
 * processTreeEvent, for a subtree walk, or into processResponseEvent, for a single request. These
 * fill bindings or responsePdu and set errorInformation on failure; callers read the getters after
 * send returns. processTreeEvent appends to bindings, so the list must be created before it is
 * called. getVariableBindings falls back to the response PDU when no walk list exists.
 */
package com.dranotia.ctt.transport;

import java.util.List;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.util.TreeEvent;

/**
 * 
 *         The purpose of SnmpQueryTask is to serve as a base for classes who
 *         need to use syncronous or asynchronous means to query a printer.
 */
public abstract class SnmpQueryTask {

	protected final PDU requestPdu;
	protected final CommunityTarget target;
	protected final boolean walkTheGroup;
	protected final SNMP4jSnmpWithThrottle snmp;
	/**
	 * Set by processResponseEvent and cleared again when the reply came from another address.
	 */
	protected PDU responsePdu;
	/**
	 * Filled by a walk, or taken lazily from responsePdu by getVariableBindings.
	 */
	protected List<VariableBinding> bindings;
	// Error text for callers: 'Timed out.', 'Recieved response from wrong IP
	// address.', the error status text of the response PDU, or the send error.
	protected String errorInformation;
	private static final Logger LOGGER = Logger.getLogger(SnmpQueryTask.class);

	/**
	 * Package-private, so only classes in this package can build a task.
	 */
	SnmpQueryTask(SNMP4jSnmpWithThrottle snmp, PDU requestPdu, CommunityTarget target, boolean walkTheGroup)
    {
        this.snmp = snmp;
        this.requestPdu = requestPdu;
        this.target = target;
        this.walkTheGroup = walkTheGroup;
    }

	public abstract void send();
	
	public void processTreeEvent(TreeEvent event)
	{
		// Status 0 is the success case; -1 is logged as a timeout. Any other error is only logged,
		// leaving errorInformation unchanged.
		if(0 == event.getStatus())
		{
			VariableBinding[] varBindings = event.getVariableBindings();
			if(null != varBindings)
			{
				//It is possible for a snmp printer to send back a null object that is not marked as an exception.
				for(VariableBinding varBinding : varBindings)
				{
					if(null != varBinding && !varBinding.isException())
					{
						// Skips null entries and exception values such as missing objects, so only
						// usable values reach the list.
						bindings.add(varBinding);
					}
				}
			}
		}
		else if(-1 == event.getStatus())
		{
			if(LOGGER.isEnabledFor(Level.WARN))
				LOGGER.warn("processTreeEvent(TreeEvent) - Problem occurred during SNMP Walk: The request timed-out : " +
						"target.address=" + target.getAddress() + "; target.version=" +
						target.getVersion() + "; target.community=" + target.getCommunity() + "; pdu=" + requestPdu);
			// Later events in the same walk are still processed, so the list can hold values while
			// this error text is set.
			errorInformation = "Timed out.";
		}
		else if(event.isError())
		{
			LOGGER.error("processTreeEvent(TreeEvent) - Problem occurred during SNMP Walk : " +
					"target.address=" + target.getAddress() + "; target.version=" +
					target.getVersion() + "; target.community=" + target.getCommunity() + "; errorMessage=" + event.getErrorMessage());
		}
	}
	
	public void processResponseEvent(ResponseEvent event)
	{
		responsePdu = event.getResponse();
		// The check applies only when the event names a peer address; a reply from another address
		// is discarded as if none had arrived.
		if(null != event.getPeerAddress() && !target.getAddress().equals(event.getPeerAddress()))
		{
			if (LOGGER.isInfoEnabled())
				LOGGER.info("processResponseEvent(ResponseEvent) - Received response from wrong IP address: " +
						"requested ipAddress = " + target.getAddress() + "; response ipAddress = " +
						event.getPeerAddress() + "; pdu=" + requestPdu);
			responsePdu = null;
			errorInformation = "Recieved response from wrong IP address.";
		}
		else if(null == responsePdu)
		{
			if(LOGGER.isEnabledFor(Level.WARN))
				LOGGER.warn("processResponseEvent(ResponseEvent) - A problem was encountered; the request timed-out : " +
						"target.address=" + target.getAddress() + "; target.version=" + target.getVersion() +
						"; target.community=" + target.getCommunity() + "; pdu=" + requestPdu);
			errorInformation = "Timed out.";
		}
		else if(0 == responsePdu.getErrorStatus())
		{
			if(LOGGER.isDebugEnabled())
				LOGGER.debug("processResponseEvent(ResponseEvent) - " +
						"Received a success response from the printer : " +
						"target.address=" + target.getAddress() + "; " +
						"target.version=" + target.getVersion() + "; " +
						"target.community=" + target.getCommunity() + "; " +
						"pdu=" + requestPdu + "; " +
						"responsePdu=" + responsePdu);
		}
		else
		{
			if(LOGGER.isEnabledFor(Level.WARN))
				LOGGER.warn("processResponseEvent(ResponseEvent) - A problem was encountered: " +
						"target.address=" + target.getAddress() + "; target.version=" + target.getVersion() +
						"; target.community=" + target.getCommunity() + "; pdu=" + event.getRequest() + "; responsePdu=" + responsePdu);
			// Nonzero error status: the response PDU is kept, and its error text is exposed to
			// callers.
			errorInformation = responsePdu.getErrorStatusText();
		}
	}

	/**
	 * @return the responsePdu
	 */
	public PDU getResponsePdu()
	{
		return responsePdu;
	}

	/**
	 * @return the variableBindings
	 */
	public List<VariableBinding> getVariableBindings() {
		// Cached after the first call, so a walk's list takes priority and a later responsePdu is
		// not consulted again.
		if (null == bindings && null != responsePdu)
		{
			bindings = responsePdu.getVariableBindings();
		}
		return bindings;
	}
	
	/**
	 * @return the error information, or null if there was none
	 */
	public String getErrorInformation()
	{
		return errorInformation;
	}
	
	@Override
	public String toString()
	{
		return target + ";" + requestPdu + ";" + walkTheGroup;
	}
}
