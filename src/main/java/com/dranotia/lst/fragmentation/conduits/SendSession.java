package com.dranotia.lst.fragmentation.conduits;

import com.dranotia.lst.LSTConstant;
import com.dranotia.lst.conduits.LSTTimeout;
import com.dranotia.lst.conduits.LSTVisitorScheduler;
import com.dranotia.lst.fragmentation.FragmentationContext;
import com.dranotia.lst.fragmentation.FragmentationException;
import com.dranotia.lst.fragmentation.data.PacketControlInfo;
import com.dranotia.lst.fragmentation.data.RawData;
import com.dranotia.lst.fragmentation.data.UDPData;
import com.dranotia.lst.fragmentation.data.UDPDataFactory;

import conduits.Message;
import conduits.MessageTransporter;
import conduits.Session;
import conduits.Side;
import conduits.Timeout;

import java.util.Enumeration;
import java.util.Hashtable;

import org.apache.log4j.Logger;

/**
 * This class stores the session information for the Session conduit. The SendSession stores the
 * list of fragments to be sent, the FragmentationContext for the session, and contains the logic
 * for sending and resending the fragments.
 */
public class SendSession extends Session implements LSTConstant
{
    /**
     * The LOGGER
     */
    private final static Logger LOGGER = Logger.getLogger(SendSession.class);

    /** graph id of the session */
    private int _graphID;

    /** List of fragmentes to be sent */
    private UDPData _udpData;

    /** saved context data */
    private FragmentationContext _fragmentContext;

    /**
     * This single whole-message timer is kept apart from the per-fragment retry timers in
     * _timeouts.
     */
    private Timeout _timeout;

    private Hashtable _timeouts= new Hashtable();

    /** Resets members and stores the graph id for the session. */
    public SendSession(int graphID)
    {
        super(SendDataState.getInstance());
        // This runs in the constructor before _graphID is assigned, so it only clears the empty
        // fields; its cancel calls find nothing to do.
        resetSession();
        _graphID = graphID;
    }

    /**
     * Returns the UDPData for the Session
     * 
     * @return UDPData
     */
    public UDPData getUdpData()
    {
        return _udpData;
    }

    /**
     * Sets the private member to the passed in data
     * 
     * @param UDPData
     */
    public void setUdpData(UDPData data)
    {
        _udpData = data;
    }

    /** Sets the fragment context */
    public void setFragmentContext(FragmentationContext fragmentContext)
    {
        _fragmentContext = fragmentContext;
    }

    /**
     * Stores UDPData and FragmentationContext from incoming Message to the Session and initializes
     * the request fragments.
     * 
     * @param msg SendMessage
     */
    public void prepareMsg(SendMessage msg) throws FragmentationException
    {
        if (LSTConstant.FRAGMENTATION_CONDUITS_LOGGING)
            LOGGER.debug("prepareMsg() - in SendSession->prepareMsg()");
        // This must run before initializeRequest, which reads the context MTU. The udpData must be
        // a RawData, and a null context throws.
        setUdpData(msg.getUdpData());
        setFragmentContext(msg.getFragmentContext());

        ((RawData) _udpData).initializeRequest(_fragmentContext.getMtu(), _graphID);

    }

    /**
     * Cancels previously set timers.
     */
    public void prepareSession()
    {
        if (LSTConstant.FRAGMENTATION_CONDUITS_LOGGING)
            LOGGER.debug("prepareSession() - in SendSession->prepareSession()");
        // Both kinds of timer are cancelled so that a new request does not collide with the
        // session's earlier timers.
        cancelTimeout();
        cancelAllTimeouts();
    }

    /**
     * Remove data from session and cancel all timers.
     */
    public void resetSession()
    {
        if (LSTConstant.FRAGMENTATION_CONDUITS_LOGGING)
            LOGGER.debug("resetSession() - in SendSession->resetSession()");
        setUdpData(null);
        setFragmentContext(null);
        cancelTimeout();
        cancelAllTimeouts();
    }

    /**
     * generate SendMessage and accept
     * 
     * @param data byte[]
     */
    public void sendData(byte[] data)
    {
        if (LSTConstant.FRAGMENTATION_CONDUITS_LOGGING)
            LOGGER.debug("sendData() - in SendSession->sendData()");
        try
        {
            // Each fragment message carries the session's whole UDPData and context. The data
            // argument is the fragment bytes.
            SendMessage msg = new SendMessage(_udpData, _fragmentContext, _graphID);
            msg.setMessenger(SendMessenger.getInstance());
            msg.setSendData(data);

            MessageTransporter messageTransporter = new MessageTransporter(this, getSide(Side.B), msg);

            // Deliver the message through the scheduler rather than directly.
            FragmentationVisitorScheduler.getInstance().schedule(messageTransporter, LSTVisitorScheduler.NORMAL_PRIORITY);
        }
        catch (Exception e)
        {
            if (LSTConstant.FRAGMENTATION_CONDUITS_LOGGING)
                LOGGER.debug("sendData() - Problem in SendSession->sendData()");
            LOGGER.error("sendData(byte[])", e);
        }
    }

    /**
     * Schedule the Retry timing for the message
     * 
     * @param packetControlInfo specified packet to be sent.
     * @return false if retries have reached maximum.
     */
    public boolean scheduleRetry(PacketControlInfo packetControlInfo)
    {
        if (LSTConstant.FRAGMENTATION_CONDUITS_LOGGING)
            LOGGER.debug("scheduleRetry() - in SendSession->scheduleRetry()");
        boolean status = true;
        try
        {
            int retryCount = packetControlInfo.getCurrentRetry();

            // Check to see if max number of retries has been reached. If not, schedule another retry.
            if (retryCount < MAX_PACKET_RETRY)
            {
                packetControlInfo.incrementCurrentRetry();
                // calculate timeout period
                int timerDuration = SEND_PACKET_TIMEOUT * 1000 + retryCount;

                TimeoutMessage timeoutMsg = new TimeoutMessage(RetryMessenger.getInstance(), new Integer(packetControlInfo.getFragmentNumber()));
                // The key is the fragment number, so rescheduling the same fragment overwrites the
                // entry without cancelling the earlier timer.
                setTimeout(new Integer(packetControlInfo.getFragmentNumber()), timeoutMsg, timerDuration);

            }
            else
            {
                status = false;
            }

        }
        catch (Exception e)
        {
            if (LSTConstant.FRAGMENTATION_CONDUITS_LOGGING)
                LOGGER.debug("scheduleRetry() - Problem in SendSession->scheduleRetry()");
            status = false;
        }
        return status;
    }

    /**
     * When the list of fragments have been sent and no retries have been scheduled, send an ack
     * ReceiveMessage up towards side A of the session.
     * 
     * @param sendMsg SendMessage
     */
    public void sendAck(SendMessage sendMsg)
    {
        if (LSTConstant.FRAGMENTATION_CONDUITS_LOGGING)
            LOGGER.debug("sendAck() - in SendSession->sendAck()");
        try
        {
            // This is an empty type-1 ack, sent up toward side A on this thread so the upper layer
            // sees completion.
            UDPData udpAckData = UDPDataFactory.getInstance().createData(null, UDPDataFactory.ACK_DATA);
            ReceiveMessage ackReceiveMsg = new ReceiveMessage(ReceiveMessenger.getInstance());
            ackReceiveMsg.setFragmentContext(sendMsg.getFragmentContext());
            ackReceiveMsg.setUdpData(udpAckData);
            ackReceiveMsg.setGraphID(sendMsg.getGraphID());
            MessageTransporter msgTransporter = new MessageTransporter(this, getSide(Side.A), ackReceiveMsg);
            msgTransporter.run();
        }
        catch (Exception e)
        {
            if (LSTConstant.FRAGMENTATION_CONDUITS_LOGGING)
                LOGGER.debug("sendAck() - Problem in ReceiveSession->sendAck()");
            LOGGER.error("sendAck(SendMessage)", e);
        }

    }

    /**
     * Sets a timeout for the session based on the user-defined timer value. Timing is handled by
     * FragmentationConduitTimer.
     * 
     * @param msg Message
     */
    public void setTimeout(Object key, Message msg, long time) throws Exception
    {
        LSTTimeout timeout = new LSTTimeout(FragmentationVisitorScheduler.getInstance(), this, msg, time);
        _timeouts.put(key, timeout);
        FragmentationConduitTimer.getInstance().schedule(timeout);
    }

    /**
     * Cancels all previously set timeouts
     */
    private void cancelAllTimeouts()
    {
        if (LSTConstant.FRAGMENTATION_CONDUITS_LOGGING)
            LOGGER.debug("cancelAllTimeouts() - in SendSession->cancelAllTimeouts()");
         // Each timer is cancelled; one that has already fired is unscheduled from the visitor
         // scheduler. The table is cleared after the loop, since removing entries during
         // enumeration is avoided.
         for(Enumeration e = _timeouts.elements(); e.hasMoreElements();)
         {
             LSTTimeout timeout = (LSTTimeout)e.nextElement();
             if (!FragmentationConduitTimer.getInstance().cancel(timeout))
             {
                 FragmentationVisitorScheduler.getInstance().unschedule(timeout);
             }
         }
         _timeouts.clear();
    }

    /**
     * Sets the session timeout; fails if one is already set.
     */
    public void setTimeout(Message msg, long time) throws Exception
    {

        if (LSTConstant.FRAGMENTATION_CONDUITS_LOGGING)
            LOGGER.debug("setTimeout() - in SendSession->setTimeout()");
        // Only one whole-message timeout may be live at a time. Callers must cancel or clear it
        // before setting another.
        if (_timeout == null)
        {
            _timeout = new LSTTimeout(FragmentationVisitorScheduler.getInstance(), this, msg, time);
            FragmentationConduitTimer.getInstance().schedule(_timeout);
        }
        else
        {
            if (LSTConstant.FRAGMENTATION_CONDUITS_LOGGING)
                LOGGER.debug("setTimeout() - Problem in SendSession->setTimeout()");
            throw new Exception("Session.setTimeout(): timeout != null");
        }
    }

    /**
     * Cancels previously set timeout
     */
    @Override
    public void cancelTimeout()
    {
        if (LSTConstant.FRAGMENTATION_CONDUITS_LOGGING)
            LOGGER.debug("cancelTimeout() - in SendSession->cancelTimeout()");
        if (_timeout != null)
        {
            if (!FragmentationConduitTimer.getInstance().cancel(_timeout))
            {
                FragmentationVisitorScheduler.getInstance().unschedule(_timeout);
            }
            // The field is nulled even if the timer has already fired, so a later setTimeout
            // succeeds.
            clearTimeout();
        }
    }

    /**
     * Cancels previously set timeout
     */
    public void cancelTimeout(Object key)
    {
        if (LSTConstant.FRAGMENTATION_CONDUITS_LOGGING)
            LOGGER.debug("cancelTimeout() - in SendSession->cancelTimeout(key)");
        LSTTimeout timeout = (LSTTimeout) _timeouts.get(key);
        if (null != timeout)
        {
            if (!FragmentationConduitTimer.getInstance().cancel(timeout))
            {
                FragmentationVisitorScheduler.getInstance().unschedule(timeout);
            }
            clearTimeout(key);
        }

    }

    /**
     * Clears previously set timeout from session, called when timeout is about to be executed
     */
    public void clearTimeout()
    {
        _timeout = null;
    }

    /**
     * Clears previously set timeout from session, called when timeout is about to be executed
     */
    public void clearTimeout(Object key)
    {
        _timeouts.remove(key);
    }

    /**
     * Creates an ErrorMessage and ships it to the ErrorConduit to return to the source
     * 
     * @param errorText the text of the error
     */
    public void generateError(String errorText)
    {
        if (LSTConstant.FRAGMENTATION_CONDUITS_LOGGING)
            LOGGER.debug("generateError() - in SendSession->generateError()");
        try
        {
            // The error goes to side A through the scheduler. A failure is swallowed and logged
            // only at debug level.
            ErrorMessage error = new ErrorMessage(_graphID, errorText);
            error.setMessenger(ErrorMessenger.getInstance());
            error.setUdpData(_udpData);
            error.setFragmentContext(_fragmentContext);

            MessageTransporter messageTransporter = new MessageTransporter(this, getSide(Side.A), error);

            // Deliver the message through the scheduler rather than directly.
            FragmentationVisitorScheduler.getInstance().schedule(messageTransporter, LSTVisitorScheduler.NORMAL_PRIORITY);
        }
        catch (Exception e)
        {
            if (LSTConstant.FRAGMENTATION_CONDUITS_LOGGING)
                LOGGER.debug("generateError() - Problem in SendSession->generateError()");
        }
    }
}
