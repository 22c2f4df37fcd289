package com.dranotia.ctt.alert;

import com.dranotia.ctt.transport.AlertServiceListener;
import com.dranotia.ctt.transport.AsyncResourceInfo;
import com.dranotia.ctt.transport.DeviceData;
import com.dranotia.ctt.transport.ManagementData;
import com.dranotia.ctt.transportImpl.TransportChannelFactoryImpl;

import java.util.LinkedList;

import org.apache.log4j.Logger;

/**
 * Used to receive alerts from all devices.
 */
public final class AlertService
{
    private static final Logger LOGGER = Logger.getLogger(AlertService.class);
    
    /**
     * Built eagerly on class load, so the dispatch thread starts and the factory listener is
     * registered as soon as the class is first used.
     */
    private static final AlertService    instance  =   new AlertService();

    public static AlertService getInstance()
    {
        return instance;
    }

    private final DispatchThread dispatchThread = new DispatchThread(); //seperate thread to dispatch alerts
    

    private final Object                         sync                    =    new Object();
    private volatile AlertServiceListener        alertListener;
    private final LinkedList<ManagementData>     alertsToDispatchQueue   =    new LinkedList<ManagementData>();

    /**
     * register listener and add TransportChannelFactory listener
     */    
    private AlertService()
    {
        // Registers an inner Listener with the factory, so alerts reach this service's queue
        // rather than the application directly.
        TransportChannelFactoryImpl.getInstance().registerListener(new Listener());
        // Daemon so the endless dispatch loop never keeps the JVM alive on its own.
        dispatchThread.setDaemon(true);
        dispatchThread.setName("AlertServiceDispacher");
        dispatchThread.start();
    }
    
    /**
     * Alerts are received on a separate thread owned by the Transport, the application can register a listener to get the alerts.
     * Note if the callback from handleAlert() blocks it will block all notifications including from other devices.
     * 
     * @param alertListener     A listener interface implemented by the application to receive alerts.
     * 
     * @see AlertServiceListener
     */
    public void registerListener(AlertServiceListener alertListener)
    {
        // Only one listener is kept; a later call replaces the earlier one. The field is written
        // without the sync lock while the dispatch thread reads it.
        this.alertListener=alertListener;
        if (LOGGER.isDebugEnabled())
        {
            LOGGER.debug("transport: AlertServiceListener registered with transport");
        }
    }
    
    /**
     * addDevice can be called more then once to register the same device for either a secure or an unsecure
     *  channel, or one of each.
     * @param data Detailed information about device to be polled for
     * alerts
     * @param secured Whether the channel should be secure or not
     */
    public void addDevice(DeviceData data, boolean secured)
    {
        // The secured flag selects which channel is created; calling once per flag value gives one
        // secure and one unsecure channel for the same device.
        TransportChannelFactoryImpl.getInstance().createAsyncChannel(data,secured);
        if (LOGGER.isDebugEnabled())
        {
            LOGGER.debug("transport: AlertService: device added <" + data + "> with " +(secured?"secured channel":"unsecured channel"));
        }
    }

    
    /**
     * Remove the device from alert service monitoring.
     * 
     * @param data
     * @param secured
     */
    public void removeDevice(DeviceData data, boolean secured)
    {
        // Removes only the channel matching the secured flag; a channel for the other flag value
        // stays registered.
        TransportChannelFactoryImpl.getInstance().removeAsyncChannel(data,secured);
        if (LOGGER.isDebugEnabled())
        {
            LOGGER.debug("transport: AlertService: device removed <" + data + "> with " +(secured?"lst channel":"unsecured channel"));
        }
    }
    
    /**
     * Used to get information about the current alert connection to a specific device.
     * 
     * @param data The device that you are querying for async channel information.
     * 
     * @return AsyncResourceInfo structure that contains the async resource information
     * 
     * @see AsyncResourceInfo
     */
    public AsyncResourceInfo getAsyncResourceInfo(DeviceData data)
    {
        return TransportChannelFactoryImpl.getInstance().getAsyncResourceInfo(data);
    }

    /**
     * Listener registered with the transport channel factory to get notified of alerts.
     */
    class Listener implements AlertServiceListener
    {
        public void handleAlert(ManagementData data)
        {
            queueAlert(data);
        }
    }


    /**
     * Queue an alert to dispatch to the listeners.
     * 
     * @param data
     */
    void queueAlert(ManagementData data)
    {
        // All access to the queue is guarded by sync, because producers run on transport threads
        // and the consumer runs on the dispatch thread.
        synchronized (sync)
        {
            alertsToDispatchQueue.addLast(data);
            // Wakes the dispatch thread waiting on sync; each call enqueues exactly one alert.
            sync.notifyAll();
        }
    }
    
    /**
     * Alerts can be received quicker then they can be dealt with.  This thread is used to dispatch
     * alerts to listeners as soon as they are received.  If more alerts have been received when one is dispatched
     * the next alert will be processed right away.
     */
    private class DispatchThread
    extends Thread
    {

        @Override
        public void run()
        {
            while(true)
            {
                ManagementData data;
                //wait till we get something to do
                synchronized(sync)
                {
                    // Loop rather than a single check so a spurious wakeup or an interrupt
                    // re-tests the queue instead of calling removeFirst on an empty list.
                    while(alertsToDispatchQueue.size()==0)
                    {
                        try
                        {
                            sync.wait();
                        }
                        catch (InterruptedException e)
                        {
                            // An interrupt is printed and the wait resumes, so interrupting this
                            // thread never stops it.
                            System.out.println(e);
                        }
                    }
                    // Taken while holding the lock; the listener call below runs outside it, so a
                    // slow listener does not block queueAlert, but it delays every later alert.
                    data=alertsToDispatchQueue.removeFirst();
                }
                // If no listener has been registered the alert is dropped and the thread carries on.
                AlertServiceListener listener = alertListener;
                if (listener != null)
                {
                    listener.handleAlert(data);
                }
            }
        }

    }

}
