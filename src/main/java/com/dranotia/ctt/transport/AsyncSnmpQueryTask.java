package com.dranotia.ctt.transport;

import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.event.ResponseListener;
import org.snmp4j.util.DefaultPDUFactory;
import org.snmp4j.util.TreeEvent;
import org.snmp4j.util.TreeListener;
import org.snmp4j.util.TreeUtils;

/**
 * Runs one SNMP request, or a subtree walk, on a pool thread and counts down the shared latch
 * exactly once when the request finishes.
 */
public final class AsyncSnmpQueryTask extends SnmpQueryTask implements Callable, ResponseListener, TreeListener
{
	private final static Logger LOGGER = Logger.getLogger(AsyncSnmpQueryTask.class);
	
    private final CountDownLatch latch;

	
    /**
     * The latch is owned by the caller, who waits on it; every task that is sent must count it
     * down once, or that caller waits forever.
     */
    public AsyncSnmpQueryTask(SNMP4jSnmpWithThrottle sjsnmp, PDU requestPdu, CommunityTarget target, CountDownLatch aSynchLatch, boolean walkTheGroup) 
	{
		super(sjsnmp, requestPdu, target, walkTheGroup);
		this.latch = aSynchLatch;
	}

	public Object call()
	{
		// Blocks here until both send throttles have room, so a burst of submitted tasks cannot
		// flood the network.
		snmp.throttle();
		send(); // send the request
		return null;
	}

	
	public void send()
	{
		try
		{
            // A walk gathers bindings through TreeUtils callbacks and is counted on the tree
            // throttle, while a single request is counted on the send throttle; each counter is
            // decremented in the matching callback.
            if (walkTheGroup)
            {
                // Bindings are reset so that data from an earlier run of the same task is not
                // mixed into this walk.
                bindings = new ArrayList(); // reset bindings
                snmp.getSnmpTreeUtilSendThrottle().incrementRequests();
                new TreeUtils(snmp.getSnmp(), new DefaultPDUFactory()).getSubtree(target, requestPdu.get(0).getOid(), null, this);
            }
            else
            {
                snmp.getSnmpSendThrottle().incrementRequests();
                snmp.send(requestPdu, target, null, this);
            }
		}
		catch(Exception e)
		{
			if(LOGGER.isEnabledFor(Level.ERROR))
			{
				LOGGER.error("send(PDU)" + " - " + e.getMessage());
			}
			errorInformation = "send(PDU) - " + e.getMessage();
			// No callback will arrive for a request that failed to start, so release its throttle
			// slot and the waiting caller here.
			if (walkTheGroup)
			{
				snmp.getSnmpTreeUtilSendThrottle().decrementRequests();
			}
			else
			{
				snmp.getSnmpSendThrottle().decrementRequests();
			}
			latch.countDown(); // signal that the request processing is complete.
		}
	}

	
	/**
	 * Cancelling the request lets SNMP4J drop the pending request and its retries once a response
	 * or timeout has been delivered.
	 */
	public void onResponse(ResponseEvent event)
	{
        try
        {
            // cancel the snmp send request.
            ((Snmp)event.getSource()).cancel(event.getRequest(), this);
            snmp.getSnmpSendThrottle().decrementRequests();          
            
            processResponseEvent(event);           
        }
        finally
        {
            // Runs in finally, so the waiting caller is released even if processing the response
            // throws.
            latch.countDown(); // signal that the request processing is complete.
        }
	}
	
    /**
     * Called once for each batch of varbinds in the walk; the data is kept as it arrives.
     */
    public boolean next(TreeEvent event) 
    {
        processTreeEvent(event);
        return true; // never return false as that would discard the data that has already been collected.
    }

    
    /**
     * Called once when the walk ends, whether it succeeded or failed, so this is where the tree
     * throttle slot is released and the latch is counted down.
     */
    public void finished(TreeEvent event) 
    {
        try
        {
            snmp.getSnmpTreeUtilSendThrottle().decrementRequests();
            if(event.isError())
            {
                LOGGER.error("finished(TreeEvent)" + " - Problem occurred during SNMP Walk :"
                        + " target.address=" + target.getAddress() + ";"
                        + " target.version=" + target.getVersion() + ";"
                        + " target.community=" + target.getCommunity() + ";"
                        + " errorMessage=" + event.getErrorMessage());
            }
        }
        finally
        {
            latch.countDown(); // signal that the request processing is complete.            
        }
    }   
}
