package com.dranotia.lst.fragmentation.conduits;

import com.dranotia.lst.LSTConstant;
import com.dranotia.lst.conduits.LSTTimeout;
import com.dranotia.lst.fragmentation.data.AckData;
import com.dranotia.lst.fragmentation.data.UDPData;
import com.dranotia.lst.fragmentation.data.UDPDataFactory;

import conduits.Message;
import conduits.MessageTransporter;
import conduits.Session;
import conduits.Side;

import java.util.Hashtable;

import org.apache.log4j.Logger;

/**
 * This class stores the session information for the Session conduit. Each incoming request is
 * assigned a new ReceiveSession. The session stores a list of udpDatas for the session and contains
 * the logic for sending acks for the received packets.
 */
public class ReceiveSession extends Session
{
    /**
     * The LOGGER
     */
    private final static Logger LOGGER = Logger.getLogger(ReceiveSession.class);

    /**
     * UDPData is keyed by caller-chosen objects. Hashtable rejects null keys and values with a
     * NullPointerException.
     */
    private Hashtable _udpData = new Hashtable();

    /**
     * Pending timeouts are stored per key. resetSession clears only the data table, so timers stay
     * armed after a reset.
     */
    private Hashtable _timeouts= new Hashtable();

    /**
     * Constructor. Starts the session in ReceiveDataState.
     */
    public ReceiveSession()
    {
        super(ReceiveDataState.getInstance());
    }

    /**
     * Remove all UDPData entries from the session.
     */
    public void resetSession()
    {
        if (LSTConstant.FRAGMENTATION_CONDUITS_LOGGING)
            LOGGER.debug("resetSession() - in ReceiveSession->resetSession()");
        _udpData.clear();
    }

    /**
     * Returns the UDPData stored under the key.
     * 
     * @return UDPData
     */
    public UDPData getUdpData(Object key)
    {
        return (UDPData) _udpData.get(key);
    }

    /**
     * Stores a UDPData under the key.
     * 
     * @param data the UDPData
     */
    public void setUdpData(Object key, UDPData data)
    {
        _udpData.put(key, data);
    }

    /**
     * Remove the UDPData stored under the key.
     * 
     * @param key Object 
     */
    public void removeUdpData(Object key)
    {
        _udpData.remove(key);
    }

    /**
     * Sets a time out for a receive session based on the user-defined timer value.
     * 
     * @param msg Message
     */
    public void setTimeout(Object key, Message msg, long time) throws Exception
    {
        LSTTimeout timeout = new LSTTimeout(FragmentationVisitorScheduler.getInstance(), this, msg, time);
        // A second call with the same key overwrites the table entry without cancelling the
        // earlier timer, and that timer can no longer be cancelled by key.
        _timeouts.put(key, timeout);
        FragmentationConduitTimer.getInstance().schedule(timeout);
    }

    /**
     * Cancels previously set timeout
     */
    public void cancelTimeout(Object key)
    {
        LSTTimeout timeout = (LSTTimeout) _timeouts.get(key);
        if (null != timeout)
        {
            // A failed cancel means the timer has already fired and handed the timeout to the
            // scheduler, so it is pulled back from there instead.
            if (!FragmentationConduitTimer.getInstance().cancel(timeout))
            {
                FragmentationVisitorScheduler.getInstance().unschedule(timeout);
            }

            _timeouts.remove(key);
        }
    }

    /**
     * Clears previously set timeout from session, called when timeout is about to be executed
     */
    public void clearTimeout(Object key)
    {
        _timeouts.remove(key);
    }

    /**
     * Manages the logic for sending the Ack. Creates a new UDPData Object based on
     * the received Object, encapsulates the UDPData in a SendMessage and accepts the Message.
     * Initializes the Message with the FragmentationContext of the received message so UDP Encoder
     * will know the address to send the Ack.
     * 
     * @param rcvMessage ReceiveMessage
     */
    public void sendAck(ReceiveMessage rcvMessage)
    {
        if (LSTConstant.FRAGMENTATION_CONDUITS_LOGGING)
            LOGGER.debug("sendAck() - in ReceiveSession->sendAck()");
        try
        {
            // The ack echoes the received fragment number, last-packet flag and lengths, so the
            // sender can match it to the fragment it is acknowledging.
            UDPData udpAckData = UDPDataFactory.getInstance().createData(null, UDPDataFactory.ACK_DATA);
            UDPData udpData = rcvMessage.getUdpData();
            udpAckData.setFragmentNumber(udpData.getFragmentNumber());
            udpAckData.setIsLastPacket(udpData.isLastPacket());
            udpAckData.setDataLength(udpData.getDataLength());
            udpAckData.setTotalDataLength(udpData.getTotalDataLength());
            SendMessage msg = new SendMessage(SendMessenger.getInstance());
            msg.setFragmentContext(rcvMessage.getFragmentContext());
            msg.setUdpData(udpAckData);

            // An ack carries no payload, so the packet is built from an empty body.
            byte[] temp = new byte[0];
            // This cast relies on the factory returning AckData for type 1.
            byte[] packet = ((AckData) udpAckData).preparePacketData(rcvMessage.getGraphID(), temp, udpAckData
                    .getFragmentNumber(), udpAckData.getDataLength(), udpAckData.getTotalDataLength(), udpAckData
                    .isLastPacket());
            msg.setSendData(packet);
            MessageTransporter msgTransporter = new MessageTransporter(this, getSide(Side.B), msg);
            // The transporter runs synchronously on this thread and sends toward side B, the
            // bottom mux.
            msgTransporter.run();
        }
        catch (Exception e)
        {
            if (LSTConstant.FRAGMENTATION_CONDUITS_LOGGING)
                LOGGER.debug("sendAck() - Problem in ReceiveSession->sendAck()");
            LOGGER.error("sendAck(ReceiveMessage)", e);
        }

    }
}
