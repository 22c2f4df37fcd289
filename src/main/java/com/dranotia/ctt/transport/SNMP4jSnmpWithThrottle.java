/*
 * Contract for an SNMP4J Snmp wrapper that paces outgoing requests. Callers invoke throttle before
 * sending, and two SendThrottle counters, one for single requests and one for subtree walks, track
 * outstanding work.
 */
package com.dranotia.ctt.transport;

import com.dranotia.ctt.util.SendThrottle;

import java.io.IOException;

import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.Target;
import org.snmp4j.TimeoutModel;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.event.ResponseListener;

public interface SNMP4jSnmpWithThrottle
{
    
    /**
     * This method introduces a throttling mechanism so 
     * snmp users dont flood the network.
     */
	public void throttle();
    
    public SendThrottle getSnmpSendThrottle();
    
    public SendThrottle getSnmpTreeUtilSendThrottle();
    
    public void setSnmp(Snmp snmp);
	
    public Snmp getSnmp();
    
    public void setTimeoutModel(TimeoutModel timeoutModel);
    
    public void send(PDU pdu, Target target, Object userHandle, ResponseListener listener) throws IOException;
    
    /**
     * Synchronous variant that returns the ResponseEvent directly instead of calling a listener.
     */
    public ResponseEvent send(PDU pdu, Target target) throws IOException;
    
    public void cancel(PDU request, ResponseListener listener);
    
    public String toString();
}
