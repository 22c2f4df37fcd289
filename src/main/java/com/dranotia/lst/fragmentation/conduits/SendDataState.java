package com.dranotia.lst.fragmentation.conduits;

import com.dranotia.lst.LSTConstant;
import com.dranotia.lst.fragmentation.data.PacketControlInfo;
import com.dranotia.lst.fragmentation.data.RawData;

import conduits.Session;
import conduits.State;

import org.apache.log4j.Logger;

/**
 * This is the initial state of SendSession, the state that defines SendMessage behavior. The
 * sendData() method encapsulates the logic for the sending messenger.
 *
 */
public class SendDataState extends GenericState implements LSTConstant
{
    /**
     * The LOGGER
     */
    private final static Logger LOGGER = Logger.getLogger(SendDataState.class);

    private static final SendDataState _instance = new SendDataState();

    /** private constructor used to keep class from being created elsewhere */
    private SendDataState()
    {
    }

    /**
     * Manages the logic for sending messages. Retrieves the UDPData object from the message and
     * initializes the UDPData. Takes the first fragment in the list, sends the fragment to the UDP
     * Encoder, schedules a timeout if max retries haven't been reached and starts the timeout timer
     * for the session. Sets the state of the session to ReceiveAckState once the list of fragments
     * has been sent.
     * 
     * @param msg SendMessage
     */
    @Override
    public void sendData(SendMessage msg, Session s) throws Exception
    {
        if (LSTConstant.FRAGMENTATION_CONDUITS_LOGGING)
            LOGGER.debug("sendData() - in SendDataState->sendData");
        SendSession session = (SendSession) s;
        session.prepareMsg(msg);
        session.prepareSession();

        RawData data = (RawData) session.getUdpData();
        PacketControlInfo packetControlInfo = data.getNextRequestPacket();
        // A single fragment gets no retry timer. It is acknowledged upward at once, and the
        // session stays in this state.
        if (data.getNumberOfPackets() == 1)
        {
            session.sendData(packetControlInfo.getData());
            session.sendAck(msg);
        }
        else
        {
            // Every fragment is sent back to back, each with its own retry timer keyed by fragment
            // number. A false return from scheduleRetry is ignored here.
            while (packetControlInfo != null)
            {
                session.sendData(packetControlInfo.getData());
                session.scheduleRetry(packetControlInfo);
                packetControlInfo = ((RawData) session.getUdpData()).getNextRequestPacket();
            }
            TimeoutMessage timeoutMsg = new TimeoutMessage(TimeoutMessenger.getInstance());
            // The whole-message timer is in milliseconds; for example, a SEND_MESSAGE_TIMEOUT of 5
            // gives 5000. Because prepareSession cancelled any older timer, setTimeout does not
            // throw for an existing one.
            session.setTimeout(timeoutMsg, SEND_MESSAGE_TIMEOUT * 1000);
            session.setState(ReceiveAckState.getInstance());
        }
        // The original message always stops here; the fragments travel as new messages.
        msg.stop();
    }

    
    /**
     * Returns the singleton.
     * 
     */
    public static State getInstance()
    {
        return _instance;
    }
}
