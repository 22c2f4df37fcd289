package com.dranotia.ctt.transport;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.util.DefaultPDUFactory;
import org.snmp4j.util.TreeEvent;
import org.snmp4j.util.TreeUtils;

/**
 * 
 *  SyncSnmpQueryTask is simply a blocking call to get a 
 *  synchronous response from snmp4j.
 *  Be very concerned that your target devices are listening,
 *  as having this thread block will block your thread pool as a whole.
 * 
 */
public class SyncSnmpQueryTask extends SnmpQueryTask
{
    private static final Logger LOGGER = Logger.getLogger(SyncSnmpQueryTask.class);
    
    public SyncSnmpQueryTask(SNMP4jSnmpWithThrottle snmp, PDU requestPdu, CommunityTarget target, boolean walkTheGroup)
	{
        super(snmp, requestPdu, target, walkTheGroup);
    }

    /**
     * This call blocks, be very cautious with this!
     * 
     * Walks the subtree of the first requested OID when walkTheGroup is set,
     * otherwise sends the request PDU and processes the response event.
     */
	@Override
	public void send() {
		try {
			if (walkTheGroup) {
				// Created fresh on each walk so processTreeEvent has a list to append to.
				bindings = new ArrayList<VariableBinding>();
				TreeUtils treeUtils = new TreeUtils(snmp.getSnmp(), new DefaultPDUFactory());
				// Only the first OID of the request PDU is walked; further OIDs are ignored.
				List<TreeEvent> events = treeUtils.getSubtree(target, requestPdu.get(0).getOid());
				for (TreeEvent event : events) {
					this.processTreeEvent(event);
				}
			}
			else
			{
				ResponseEvent response = snmp.send(requestPdu, target);
				processResponseEvent(response);
			}
		} catch (Exception e) {
			if(LOGGER.isEnabledFor(Level.ERROR))
				LOGGER.error("send(PDU) - " + e.getMessage());
			errorInformation = "send(PDU) - " + e.getMessage();
		}
	}
}
