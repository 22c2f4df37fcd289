package com.dranotia.ctt.transportImpl.conduits;

import com.dranotia.ctt.transport.AlertServiceListener;
import com.dranotia.ctt.transport.AsyncListener;
import com.dranotia.ctt.transport.DeviceData;
import com.dranotia.ctt.transport.ManagementData;
import com.dranotia.ctt.transport.ManagementDataFactoryImpl;
import com.dranotia.ctt.transport.NpantDeviceData;
import com.dranotia.ctt.transport.TransportAddress;
import com.dranotia.ctt.transport.TransportException;
import com.dranotia.ctt.transportImpl.TcpipAddress;
import com.dranotia.ctt.util.Convert;
import com.dranotia.ctt.util.Parameter;

import conduits.Adapter;
import conduits.Message;
import conduits.MessageTransporter;
import conduits.Side;
import conduits.VisitorScheduler;

import java.net.InetAddress;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;

import org.apache.log4j.Logger;

/**
 * This is the Driver to Transport interface.  It is an abstraction of creating each of the
 * conduit messengers and ensuring the messages are scheduled on the conduits via a Visitor Scheduler.
 * @see Adapter
 */
public class TransportAdapterImpl extends Adapter  {      

    //Variables: -------------------------------------------------------------
    private static final Logger LOGGER = Logger.getLogger(TransportAdapterImpl.class);
    /**
     * Keyed by a Short built from the graph ID; entries are added by send() and removed when the
     * response is returned or handed to the async listener.
     */
    private Hashtable _syncs = new Hashtable();          //graphID, Sync objects
    private AlertServiceListener _alertListener;    //Alert listener for any incoming alert.
    /**
     * Graph IDs returned by freeGraphID, reused first-in first-out before any new ID is issued.
     */
    private LinkedList _graphsAvailable = new LinkedList();
    /**
     * Next never-issued graph ID; it only grows, up to Short.MAX_VALUE.
     */
    private short _lastNewGraphID = 0;
    /**
     * Serializes the delayed secondary IPX sends so only one is waiting on a response at a time.
     */
    private java.lang.Object _secondaryIpxSync = new java.lang.Object();

    //Static Veriables: ------------------------------------------------------
    private static final HashMap _sendQueue = new HashMap();
    /**
     * Number of sends to local-subnet addresses now in flight; guarded by _localCountSync.
     */
    private static int _curLocalCount = 0;
    private static int _localIpNetworks[] = null;

    private final static java.lang.Object _localCountSync = new java.lang.Object();
    /**
     * A value of 0 turns local-count throttling off entirely (see _isLocalCountOff).
     */
    private final static int    _maxLocalCount      = Parameter.get("transport.IP.subnetCount", 32);
    private final static int    _localSubnetMask    = Convert.stringAddressToInt(Parameter.get("transport.IP.subnetMask", "255.255.255.0"));
    /**
     * Keys are address display strings; values are always null, so the map is used as a set of
     * addresses with a send in flight.
     */
    private final static HashMap _openLocalAddresses= new HashMap(_maxLocalCount+1);
    private final static boolean _isLocalCountOff   = _maxLocalCount == 0;

    /**
     * Static Initializer for class.
     */
    static
    {
        // Cache the networks of the local addresses once.
        try
        {
            InetAddress[] inetAddressList = InetAddress.getAllByName( InetAddress.getLocalHost().getHostAddress() );
            _localIpNetworks = new int[ inetAddressList.length ];
            for ( int i = 0; i < inetAddressList.length; i++ )
                _localIpNetworks[i] = Convert.stringAddressToInt(inetAddressList[i].getHostAddress()) & _localSubnetMask;
        }
        catch (Exception e) { _localIpNetworks = new int[0]; }
    }

    //Public Methods: --------------------------------------------------------
    /**
     * Sends the Management Data to the Transport conduits.  The management Data is queued
     * and will be sent to the device. The graphID either refers to an existing 
     * graph (for data subsequently sent over the same channel as previous data)
     * or a new graph (obtained using TransportAdapterImpl.getNextGraph).
     * This method is synchronous so the response from the device is returned.
     * @param data Management Data to be sent.
     * @param graphID The graph channel to send on.
     * @return ManagementData for response to send()
     */
    public ManagementData send(ManagementData data, short graphID) throws TransportException
    {
        // A null listener makes the call block until the response arrives or the wait ends.
        return send(data, graphID, null);
    }
    
    /**
     * With a listener, a send that is not queued returns null at once and the response goes to the
     * listener from adapt(); without one, the call blocks up to 60 seconds.
     */
    public ManagementData send(ManagementData data, short graphID, AsyncListener listener) throws TransportException
    {
        Short graphIDKey = new Short(graphID);
        MySyncTimerObject syncTimer = new MySyncTimerObject(listener);
        // Registered before scheduling so adapt() can find the sync object when the response
        // arrives.
        _syncs.put(graphIDKey, syncTimer);

        // Secondary ipx messages are scheduled with a delay.
        if ( (data.getDeviceData().getProtocol().equals("LPAV0") || 
            data.getDeviceData().getProtocol().equals("NPAV0") ) && 
            data.asyncDataExpected() )
        {
            // Async listeners cannot be matched to secondary IPX replies here, so the graph is
            // released before throwing.
            if(listener != null){
                //For now this is only implemented for sync. 
                //To implement we need to keep a list of the async ipx addresses being used by the async listerners, 
                //then when they come in match them with the right listener.
                _syncs.remove(graphIDKey); //remove this as we can't handle it now
                freeGraphID(graphID);
                throw new TransportException("AsynListener not supported for LPAV0 and NPAV0 when async data expected.");
            }
            // Lock order is _secondaryIpxSync, then syncTimer; adapt() locks syncTimer alone to
            // notify.
            synchronized(_secondaryIpxSync)
            {
                synchronized(syncTimer)
                {
                    try
                    { 
                        SendMessage message = new SendMessage(data, graphID);
                        message.setMessenger(SendMessenger.getInstance());
                        VisitorScheduler.getInstance().schedule(
                                new MessageTransporter(this, getSide(Side.A), message), 
                                VisitorScheduler.NORMAL_PRIORITY );
                        // Called while holding syncTimer, so the notify in adapt() cannot happen
                        // between scheduling and this wait.
                        syncTimer.wait(60000);
                    }
                    catch(Exception e){}
                }
            }
        }
        else // Send packet immediately
        {
            // Need to keep track of the address of the request so that a single channel does not get hammered
            // with requests. 
            syncTimer.address = data.getDeviceData().getAddress();
            //check to see if we need to queue this send
            syncTimer.isLocalAddress = isAddressLocal(syncTimer.address);
            // Holding syncTimer across the send keeps a fast response from notifying before the
            // wait starts.
            synchronized(syncTimer)
            {
                // If the local-address limit is full for an async request, the data is parked and
                // sent later by sendQueue().
                if (sendAddress(syncTimer)) sendData(data, graphID);
                else queueData(data, graphID);
                if(syncTimer.listener != null){
                    // The local-address slot and graph ID are released later in adapt(), when the
                    // response arrives.
                    return null;
                }
                try{syncTimer.wait(60000);} catch(InterruptedException ie) {}
            }
            // Releases the slot taken in sendAddress(); this runs even when the wait timed out.
            if (syncTimer.isLocalAddress)
            {
                clearLocalAddress(syncTimer.address);
                sendQueue();
            }
        }

        // Null here means the 60 second wait ran out, or was interrupted, before any response
        // arrived.
        if ( null == syncTimer.returnData )
        {
            if(LOGGER.isInfoEnabled())LOGGER.info("Internal Error: no response, and no timeout <"+data.getDeviceID()+"/"+data.getDeviceData()+">");
            _syncs.remove(graphIDKey);
            freeGraphID(graphID);
            throw new TransportException("Internal Error: no response, and no timeout! <"+data.getDeviceID()+"/"+data.getDeviceData()+">");
        }
        // The sync entry and graph ID are released on both paths.
        _syncs.remove(graphIDKey);
        freeGraphID(graphID);
        return syncTimer.returnData;
     }

     /**
      * Adapts an incoming conduits message.
      * If an alert message is received it is sent on to the AlertServiceListener.
      * Otherwise the sync is notified that a response has been received to a previous request.
      * @param message The response message to be adapted and sent to the Driver.
      */
     public void adapt(Message message)
     {
          //if it is an incoming alert, sent straight to alertListener for handling
        if (message instanceof ReceiveMessage)
        {
            ReceiveMessage rcvMsg = (ReceiveMessage)message;
            // Alerts skip the graph lookup, so _alertListener must be registered before any alert
            // arrives.
            if (rcvMsg.getRcvDevData().isAlert())
            {
                _alertListener.handleAlert(rcvMsg.getManagementData());
                return;
            }

            // After an LPAV0 or NPAV0 reply, a SHUTDOWN_RECEIVER command on the same graph closes
            // the secondary IPX channel.
            if (rcvMsg.getRcvDevData().getProtocol().equals("LPAV0") ||
               rcvMsg.getRcvDevData().getProtocol().equals("NPAV0") )
            {
                 try
                 {
                     // Shut off secondary ipx channel after the message has been received.
                     CommandMessage message2 = new CommandMessage(rcvMsg.getManagementData(), rcvMsg.getGraphID(), "SHUTDOWN_RECEIVER");
                     message2.setMessenger(CommandMessenger.getInstance());
                     message2.setIsSendCommand(true);
                     VisitorScheduler.getInstance().schedule(
                         new MessageTransporter(this, getSide(Side.A), message2),
                         VisitorScheduler.NORMAL_PRIORITY );
                 }
                 catch(Exception e){}
            }
        }

        //notify sync
        ConduitsMessage mesg = (ConduitsMessage)message;
        Short graphIDKey = new Short(mesg.getGraphID());
        // A late reply after the entry was removed yields null here and is dropped.
        MySyncTimerObject syncTimer = (MySyncTimerObject)_syncs.get(graphIDKey);
        if (syncTimer == null) return;
        if (syncTimer.listener != null)
        {
            // Frees the local slot before handing off, so queued sends to other addresses can go
            // out.
            if (syncTimer.isLocalAddress)
            {
                clearLocalAddress(syncTimer.address);
                sendQueue();
            }
            syncTimer.listener.handleResponse(mesg.getManagementData());
            _syncs.remove(graphIDKey);
            freeGraphID(mesg.getGraphID());
        }
        else
        {
            syncTimer.returnData = mesg.getManagementData();
            // The notify is done under the syncTimer lock, matching the waits in send().
            synchronized(syncTimer) {syncTimer.notifyAll();}
        }
    }

     /**
      * Creates an async channel over which the device can send async messages.
      * @param data The device data which contains the address of the remote device.
      */
     public void createAsyncChannel(DeviceData data)
     {
        try
        {
            CreateAsyncGraphMessage message = new CreateAsyncGraphMessage(data);
            message.setMessenger(CreateAsyncGraphMessenger.getInstance());
            VisitorScheduler.getInstance().schedule(
                new MessageTransporter(this, getSide(Side.A), message),
                VisitorScheduler.NORMAL_PRIORITY );
        }
        catch (Exception e)
        {
            //discard
            if(LOGGER.isInfoEnabled())LOGGER.info("Unable to create async channel in TransportAdapter for device: "+data);
        }

         if (data instanceof NpantDeviceData)
         {
             try
             {
                 // Byte layout kept exactly as sent; NPANT devices are registered for large
                 // packets with async data expected.
                 byte[] registerMultiportPKT = new byte[]{(byte)0xA5, 0x00, 0x05, 'P','\003', '\005', '\002', '\000'};
                 ManagementData req = ManagementDataFactoryImpl.getInstance().newManagementData(registerMultiportPKT, "NPA", data);
                 req.setAsyncDataExpected(true);
                 // Goes through the secondary IPX path, so this blocks for up to 60 seconds.
                 send(req, getNextGraph());
             }
             catch (Exception e)
             {
                 //discard
                 if(LOGGER.isInfoEnabled())LOGGER.info("Couldn't register for big packets", e);
             }
         }
    }

    /**
     * Removes the async channel over which the device sends async messages.
     * @param data The device data which contains the address of the remote device.
     */
    public void removeAsyncChannel(DeviceData data)
    {
        try
        {
            RemoveAsyncGraphMessage message = new RemoveAsyncGraphMessage(data);
            message.setMessenger(RemoveAsyncGraphMessenger.getInstance());
            VisitorScheduler.getInstance().schedule(
                new MessageTransporter(this, getSide(Side.A), message),
                VisitorScheduler.NORMAL_PRIORITY );
        }
        catch (Exception e)
        {
            //discard
            LOGGER.info("Unable to remove async channel in TransportAdapter for device: " + data + " The localized message " + e.getLocalizedMessage() );
            LOGGER.warn("Unable to remove async channel in TransportAdapter for device: " + data + " The localized message " + e.getLocalizedMessage() + " stackTrace: " + e.getStackTrace() + "" + e.toString());
        }
    }

    /**
     * Register the AlertServiceListener with this class. When alerts are 
     * received they are passed to this Listener for handling.
     * @param alertListener Listener to handle the alert.
     */
    public void registerListener(AlertServiceListener alertListener)
    {
        _alertListener = alertListener;
    }

    /**
     * Get the next available graph that can be used for a conduits tranport send().
     * @return short of available graphID.
     * @throws TransportException If number of channels requested is greater than available channels.
     */
    public synchronized short getNextGraph() throws TransportException
    {
        // Freed IDs are reused before new ones are issued, so IDs stay small while traffic is
        // steady.
        if(_graphsAvailable.isEmpty())
        {
            if(_lastNewGraphID == Short.MAX_VALUE)
            {
                if(LOGGER.isInfoEnabled())LOGGER.info("Unable to allocate a new conduit graph! They're all in use");
                // This limit is reached only when every ID up to Short.MAX_VALUE has been issued
                // and none is free.
                throw new TransportException("All transport channels in use");
            }
            else
            {
                return _lastNewGraphID++;
            }
        }
        else
            return ((Short)_graphsAvailable.removeFirst()).shortValue();
    }

    /**
     * Free the graphID.
     * @param usedGraph The graph channel to be made available again.
     */
    public synchronized void freeGraphID(short usedGraph)
    {
        // No duplicate check; freeing an ID twice lets two sends share it later.
        _graphsAvailable.add(new Short(usedGraph));
    }

    //Private Methods: -------------------------------------------------------
    private void sendData(ManagementData data, short graphID)
    {
        try
        {
            SendMessage message = new SendMessage(data, graphID);
            message.setMessenger(SendMessenger.getInstance());
            VisitorScheduler.getInstance().schedule(
                new MessageTransporter(this, getSide(Side.A), message),
                VisitorScheduler.NORMAL_PRIORITY );
        }
        catch (Exception e)
        {
            //Discard.
        }
    }

    private void queueData(ManagementData data, short graphID)
    {
        synchronized( _sendQueue )
        {
            // Keyed by graph ID; a later put with the same ID replaces the earlier data.
            _sendQueue.put(new Short(graphID), data);
        }
    }

    private void sendQueue()
    {
        synchronized( _sendQueue )
        {
            // Sends in HashMap iteration order and stops at the first entry that still cannot get
            // a local slot.
            for(Iterator it = _sendQueue.keySet().iterator(); it.hasNext(); )
            {
                Short graphID = (Short)it.next();
                ManagementData data = (ManagementData)_sendQueue.get(graphID);

                // Expects each queued graph ID to still have its sync entry.
                MySyncTimerObject syncTimer = (MySyncTimerObject)_syncs.get(graphID);
                synchronized(syncTimer)
                {
                    if (sendAddress(syncTimer))
                    {
                        sendData(data, graphID);
                        it.remove();
                    }
                    else
                        break;
                }
            }
        }
    }

    /**
     * Per-request rendezvous: send() waits on it, and adapt() fills returnData and notifies, or
     * calls the listener.
     */
    private class MySyncTimerObject
    {
        public AsyncListener listener = null;
        public ManagementData returnData = null;
        public TransportAddress address = null;
        public boolean isLocalAddress = false;

        public MySyncTimerObject(AsyncListener listener)
        {
            this.listener = listener;
        }
    }


    /**
     * Check to see if this address matches any of the local address in the list of local networks.
     * @param inetAddress Checks an inet address (xxx.xxx.xxx.xxx) against the list of local addresses.
     * @return true if the address is a local address false other wise.
     */
    public synchronized static boolean isInetAddressLocal( String inetAddress )
    {
        // Compares networks under one mask; an empty network list, set when host lookup fails,
        // makes every address non-local.
        int address = Convert.stringAddressToInt( inetAddress );
        for ( int i = 0; i < _localIpNetworks.length; i++ )
        {
            if ( (address & _localSubnetMask) == _localIpNetworks[i])
                return true;
        }
        return false;
    }

    private boolean isAddressLocal(TransportAddress addr)
    {
        try
        {
            // Non-TCP/IP addresses fail the cast and are treated as non-local.
            if ( !_isLocalCountOff )
                return isInetAddressLocal( ((TcpipAddress)addr).getInetAddress().getHostAddress() );
            else
                return false;
        }
        catch (Exception ignored) { return false; }
    }

    private boolean isLocalAddressOpen(TransportAddress addr)
    {
        return _openLocalAddresses.containsKey(addr.getDisplayString());
    }

    private boolean exceededLocalCount()
    {
        return _curLocalCount >= _maxLocalCount;
    }

    /**
     * Blocks while the limit is reached, unless this address already has a send in flight; woken
     * by clearLocalAddress().
     */
    private void checkLocalAddress(TransportAddress addr)
    {
        synchronized(_localCountSync)
        {
            while ( exceededLocalCount() )
            {
                if ( !(isLocalAddressOpen(addr)) )
                {
                    if (exceededLocalCount())
                    {
                        // Waits on _localCountSync, which releases that lock, and the count is
                        // checked again after waking.
                        try {_localCountSync.wait();} catch (InterruptedException e) {}
                    }
                    else
                        break;
                }
                else
                    break;
            }
        }
    }

    private void countLocalAddress(TransportAddress addr)
    {
        synchronized(_localCountSync) 
        {
            // A second send to the same address overwrites the key, but the count still goes up by
            // one.
            _openLocalAddresses.put(addr.getDisplayString(), null);
            _curLocalCount++;
        }
    }

    private void clearLocalAddress(TransportAddress addr)
    {
        synchronized(_localCountSync) 
        {
            _openLocalAddresses.remove(addr.getDisplayString());
            _curLocalCount--;
            _localCountSync.notifyAll();
        }
    }

    /**
     * Returns false only for an async local request when the limit is reached; sync requests block
     * instead.
     */
    private boolean sendAddress(MySyncTimerObject sTObj)
    {
        boolean send = true;
        if (sTObj.isLocalAddress)
        {
            synchronized(_localCountSync)
            {
                if (exceededLocalCount())
                {
                    if (sTObj.listener != null)     //async request
                        send = false;
                    else
                    {
                        // Sync requests wait here until a slot frees, then take it.
                        checkLocalAddress(sTObj.address);
                        countLocalAddress(sTObj.address);
                    }
                }
                else
                    countLocalAddress(sTObj.address);
            }
        }

        return send;
    }

}
