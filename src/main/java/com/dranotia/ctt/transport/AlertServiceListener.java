package com.dranotia.ctt.transport;

import java.util.EventListener;

/**
 * Interface specification for classes that want to receive device alerts raised
 * while this object is listening as an alert service.
 * 
 *
 */
public interface AlertServiceListener extends EventListener
{
    /**
     * Called once for each device alert received while this object is registered as an alert
     * service listener.
     */
    public void handleAlert(ManagementData alert);
}
