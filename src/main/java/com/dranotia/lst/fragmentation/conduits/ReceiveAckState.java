package com.dranotia.lst.fragmentation.conduits;

import com.dranotia.lst.LSTConstant;
import com.dranotia.lst.fragmentation.data.PacketControlInfo;
import com.dranotia.lst.fragmentation.data.RawData;
import com.dranotia.lst.fragmentation.data.UDPDataFactory;

import conduits.Session;

import org.apache.log4j.Logger;

/**
 * The <code> ReceiveAckState</code> class is used for when the
 * <code>SendSession</code> is waiting for an Ack of a sent message. The
 * <code>rcvData</code> method checks to see which part of the message
 * was acked, and whether or not the entire message has been successfully
 * acked. If so, the session is set back to the <code>SendDataState</code>;
 * otherwise, another packet is sent based on what acks were received.
 *
 */
public class ReceiveAckState extends GenericState implements LSTConstant
{
    /** The Logger for this class */
	private static final Logger LOGGER = Logger.getLogger(ReceiveAckState.class);
	
	/** The instance of the ReceiveAckState. */
	private static final ReceiveAckState _instance = new ReceiveAckState();
    
    /**
     * Default Constructor.
     */
    private ReceiveAckState()
	{
		super();
	}

    /**
     * Returns the instance of the ReceiveAckState.
     *
     * @return the instance of the ReceiveAckState.
     */
    public static ReceiveAckState getInstance()
    {
        return _instance;
    }

    /**
     * Removes the packet from the queue of messages to be acked, based on the
     * passed-in message's fragmentNumber. If the entire message has now been
     * acked, changes the session back to sendDataState, sets the message's
     * udpData to show that the packet sent successfully, and forwards it on.
     * Otherwise, takes the next packet off the stack, sends that (schedules
     * retries), and then sets a timer for RECEIVE_PACKET_TIMEOUT
     * seconds to receive the next packet in the stack.
     *
     * @param message
     *            the ReceiveMessage that has the packet that was received
     * @param session
     *            the session that this packet belongs to
     *
     * @throws Exception
     *             thrown if anything goes wrong
     */
    public void rcvData(ReceiveMessage message, Session session)
        throws Exception
    {
    	if (LSTConstant.FRAGMENTATION_CONDUITS_LOGGING)
    	{
	    	LOGGER.debug("rcvData() - in ReceiveAckState->rcvData()");
    	}
    	
        SendSession sSession = (SendSession) session;

        //cancel any timeout that is running for the session
        sSession.cancelTimeout();
        //cancel the retries on this packet
        Short seqNum = new Short(message.getUdpData().getFragmentNumber());
        // Retries are keyed by fragment number boxed as Integer, and that key must match the key
        // used by scheduleRetry.
        sSession.cancelTimeout(new Integer(seqNum));
        RawData data = (RawData) sSession.getUdpData();
       	//removes the packet that was received from the list of packets to be sent
       	data.removeRequestPacket(seqNum.shortValue());
       		
       	//if all of the packets have been sent, then we are done
       	if (data.requestComplete())
       	{
       		//change data to represent successfully sent message
       		message.setUdpData(UDPDataFactory.getInstance().createData(null,
       				UDPDataFactory.ACK_DATA));

            //make a couple of preparations then move to SendDataState
            sSession.resetSession();
            // The state changes only after the reset, so the next send starts with a clean buffer.
            // The message is not stopped here, so the completed ack travels on to the adapter.
            sSession.setState(SendDataState.getInstance());
        }
       	//otherwise,  send the next packet not yet sent
        else
        {
         	// A null result means no packet is pending. Only the receive timer is set then, and
         	// the session waits for the remaining acks.
         	PacketControlInfo pci = data.getNextRequestPacket();
			
            //send the current request packet
            if (null != pci)
            {
            	// The next packet is sent when an ack arrives, so only one new fragment goes out
            	// per ack.
            	sSession.sendData(pci.getData());
			
            	//If we've reached the max number of retries or an error, we are done
            	if (!sSession.scheduleRetry(pci))
            	{   
            		//cancel the running timer
            		sSession.cancelTimeout();
            		//force a timeout right now
            		timeout(new TimeoutMessage(), sSession);
            	}
            }
            //setup a timer to receive the next packet
            sSession.setTimeout(new TimeoutMessage(TimeoutMessenger.getInstance()), 
            	LSTConstant.RECEIVE_PACKET_TIMEOUT * 1000);
            
        	//stop the message
        	message.stop();
        }

        
        
    }
    
    /**
     * Re-sends the packet requested by the message and schedules its next
     * retry. If this packet has reached the maximum number of retries, then
     * timeout() is called, which returns the session to SendDataState and
     * generates an error.
     *
     * @param message
     *            The TimeoutMessage that signifies that the last re-sent packet
     *            has expired and needs to be re-sent
     * @param session
     *            The current session
     *
     * @throws Exception
     *             thrown if it was not expecting this message
     */
    public void retryData(TimeoutMessage message, Session session)
            throws Exception
    {
    	// The timeout's user data must be the Integer fragment number; any other type causes a
    	// ClassCastException.
    	if (LSTConstant.FRAGMENTATION_CONDUITS_LOGGING)
    	{
	    	LOGGER.debug("retryData() - in ReceiveAckState->retryData()");
    	}
	    
        SendSession sSession = (SendSession) session;

        //clear the timeout out
        Object sequenceNumber = message.getUserData();
        // The timeout is cleared first so that scheduleRetry can register a new one under the same
        // key.
        sSession.clearTimeout(sequenceNumber);
 
        //get the appropriate packet from the list of packets to be sent
        int index = ((Integer)sequenceNumber).intValue();
        RawData udpData = (RawData) sSession.getUdpData();
        PacketControlInfo pci = udpData.getSpecifiedRequestPacket(index);
        
        //send the packet and schedule the next retry (timeout)
        if (null != pci) {
        	sSession.sendData(pci.getData());

        	//If we've reached the max number of retries then we are done
        	if (!sSession.scheduleRetry(pci)){   
        		//cancel the running timer
        		sSession.cancelTimeout();
        		//force a timeout right now
        		timeout(new TimeoutMessage(), sSession);
        	}
        }
    }

    /**
     * Called when a message (in this case a packet has timed out). Since the
     * session is waiting for a packet to be acked, this generates an error
     * message, resets the session, and returns the session to sendDataState.
     *
     * @param message the TimeoutMessage sent unchanged
     * @param session the <code>Session</code> associated with this message
     *
     * @throws Exception
     *             thrown if the error could not be generated
     */
    public void timeout(TimeoutMessage message, Session session)
            throws Exception
    {
    	// After the error the state is SendDataState, so late acks fall to the GenericState
    	// default that throws.
    	if (LSTConstant.FRAGMENTATION_CONDUITS_LOGGING)
    	{
	    	LOGGER.debug("timeout() - in ReceiveAckState->timeout()");
    	}
	    
        SendSession sSession = (SendSession) session;

        // tell send session to go back to send data state and generate an
        // error message saying that timeout occurred.
        sSession.setState(SendDataState.getInstance());
        // The error carries the session's graph ID back to the waiting LSTAdapter.send.
        sSession.generateError(ErrorMessage.TIMEOUT);
     
        // reset the fragmentation buffer
        sSession.resetSession();
    }
}
