package com.dranotia.ctt.transportImpl;

import com.dranotia.ctt.transport.ManagementData;

    /** 
	 * This interface defines the methods necessary for a client
	 * to access the services of the transports API.
	 *  
	 *
	 */
public interface TransportChannel {

	/** 
	 * Render a service.
	 * 
	 * @param data  The ManagementData instance capture the data 
	 *              and communications information necessary 
	 *              to satify the device request/response 
	 *              exchange. Depeding on the type of data 
	 *              instance passed an async or sync exeution
	 *              is performed. This determinen is made 
     *              based on the fact that the data is of a 
	 *              specifc subclass of ManagementData
	 *              - AsyncManagementData or
	 *              - SyncManagementData.
	 *
	 * @return A ManagementData instance. On the successful
	 *         exit of the execute mechanism, the response
	 *         information supplied by the device is contained
	 *         within this returned data structure.
	 *
	 *         For AsyncManagementData, "no response" 
     *         indicates only a successful transmission. There
	 *         is no assurance that the command was successful
	 *         at the protocol level.
	 */
	
	ManagementData send( ManagementData data);	
}
