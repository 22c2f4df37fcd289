/*
 * Delegates each SNMP operation to a wrapped SNMP4J Snmp instance and adds a blocking throttle
 * that polls two SendThrottle objects. Both throttles and the Snmp must be set through the setters
 * before throttle or any delegating method is called. Callers increment a throttle's request count
 * when they send and decrement it when the reply or walk finishes, which lets throttle's window
 * checks release waiting senders.
 */
package com.dranotia.ctt.transport;

import com.dranotia.ctt.util.SendThrottle;

import java.io.IOException;

import org.apache.log4j.Logger;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.Target;
import org.snmp4j.TimeoutModel;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.event.ResponseListener;

/**
 * Wrapper around the Snmp class that throttles outgoing requests.
 * 
 */
public class SNMP4jSnmpWithThrottleImpl implements SNMP4jSnmpWithThrottle
{
	private final static Logger LOGGER = Logger.getLogger(SNMP4jSnmpWithThrottleImpl.class);
	
	private Snmp snmp = null;
	
	private SendThrottle snmpSendThrottle;
	private SendThrottle snmpTreeUtilSendThrottle;
	
	public SNMP4jSnmpWithThrottleImpl()
	{
			
	}
	
	/**
	 * Throttle using the member variables, wrapper.
	 */
	public void throttle()
	{
		boolean throttle = true;
		
		// The caller blocks here, re-checking both windows after each sleep, until neither window
		// is exceeded.
		while (throttle) 
		{
			if (snmpSendThrottle.isWindowExceeded() || snmpTreeUtilSendThrottle.isWindowExceeded()) 
			{
				// X number of requests has been sent. Need to pause before another request can be sent.
				LOGGER.debug("throttle(): throttle window size exceeded. Sleeping for " + snmpSendThrottle.getSleepPeriod());
				sleep();
			} 
			else 
			{
				throttle = false;
			}
		} 
	}
	
	/**
	 * Sleep the throttle.
	 */
	private void sleep() 
	{
		try 
		{
			// The sleep length always comes from the send throttle, even when only the tree-walk
			// throttle's window is exceeded.
			Thread.sleep(snmpSendThrottle.getSleepPeriod());
		} 
		catch (InterruptedException e) 
		{
			// An interrupt only ends the current sleep, and throttle's loop then re-checks the
			// windows.
			LOGGER.debug("throttle() " + e.getStackTrace());
		}				
	}
	
	public void setSnmp(Snmp snmp)
	{
		// Rejecting null here means this setter never gives the delegating methods below a null
		// Snmp.
		if (snmp == null)
			throw new IllegalArgumentException("snmp cannot be null");
		this.snmp = snmp;
	}
	
    public Snmp getSnmp()
    {
    	return snmp;
    }    
    
    public void setTimeoutModel(TimeoutModel timeoutModel)
    {
    	snmp.setTimeoutModel(timeoutModel);
    }
    
    public void send(PDU pdu, Target target, Object userHandle, ResponseListener listener) throws IOException
    {
    	snmp.send(pdu, target, userHandle, listener);
    }
    
    public ResponseEvent send(PDU request, Target target) throws IOException
    {
    	return snmp.send(request, target);
    }
    
    public void cancel(PDU request, ResponseListener listener)
    {
    	snmp.cancel(request, listener);    	

    }
    
    public String toString()
    {
    	return snmp.toString();
    }

	public SendThrottle getSnmpSendThrottle()
	{
		return snmpSendThrottle;
	}

	public SendThrottle getSnmpTreeUtilSendThrottle()
	{
		return snmpTreeUtilSendThrottle;
	}
	
    
    /**
     * The single-request throttle, whose sleep period also sets the length of every pause in
     * throttle.
     */
    public void setSnmpSendThrottle(SendThrottle snmpSendThrottle)
	{
		this.snmpSendThrottle = snmpSendThrottle;
	}

	public void setSnmpTreeUtilSendThrottle(SendThrottle snmpTreeUtilSendThrottle)
	{
		this.snmpTreeUtilSendThrottle = snmpTreeUtilSendThrottle;
	}
}
