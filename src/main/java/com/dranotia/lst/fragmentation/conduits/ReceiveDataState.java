package com.dranotia.lst.fragmentation.conduits;

import com.dranotia.lst.LSTConstant;
import com.dranotia.lst.fragmentation.data.RawData;

import conduits.Session;

import org.apache.log4j.Logger;

/**
 * The <code>ReceiveDataState</code> class is the state used by the
 * <code>ReceiveSession</code> to handle receiving a message not in sequential
 * order. If a timeout occurs for the message, then the message is simply
 * dropped.
 *
 */
public class ReceiveDataState extends GenericState implements LSTConstant
{
	/** The Logger for this class */
	private static final Logger LOGGER = Logger.getLogger(ReceiveDataState.class);
	
    /** The instance of the ReceiveDataState. */
    private static final ReceiveDataState _instance = new ReceiveDataState();
    
    /**
     * Default Constructor.
     */
    private ReceiveDataState()
	{
		super();
	}
    
    /**
     * Searches the list of messages to see if another packet on this graphID
     * exists to assemble RawData. If so, the received packet is added to that
     * RawData; otherwise the received RawData is stored. Packets of multiple
     * part messages are acknowledged. If the RawData is finished then it is
     * set on the message and forwarded. Otherwise, the message is stopped and
     * a timer is set before dropping the rawData.
     *
     * @param message
     *            the ReceiveMessage
     * @param session
     *            the ReceiveSession
     * @throws Exception
     *             thrown if anything goes wrong
     */
    public void rcvData(ReceiveMessage message, Session session)
            throws Exception
    {
    	if (LSTConstant.FRAGMENTATION_CONDUITS_LOGGING)
    	{
	    	LOGGER.debug("rcvData() - in ReceiveDataState->rcvData");
    	}
    	
        ReceiveSession rSession = (ReceiveSession) session;

        //cancel the current timeout for receiving data
        rSession.cancelTimeout();

        //see that there is already a set of UDPData in process 
      	String graphID = message.getGraphID() + "";
      	// Partial messages are keyed by the graph ID as a String; the timeout's user data uses the
      	// same String.
      	RawData rawData = (RawData) rSession.getUdpData(graphID);
      
      	if (rawData == null) { //if this is new Raw Data add it to hashtable
			// The first fragment's RawData object becomes the accumulator for the whole message.
			rawData = (RawData) (message.getUdpData());
			rSession.setUdpData(graphID, rawData);
        }
     
        //add the new packet to the UDPData we're building  up
        rawData.addResponsePacket(message.getUdpData().getData(),
            message.getUdpData().getFragmentNumber(),
            message.getUdpData().isLastPacket());

        //ack this packet if it's a multiple part message
        if (!rawData.isSinglePacket()) {
            // Single-packet messages get no ack, so the sender must not wait for one.
            rSession.sendAck(message);
        }


        //if all of the packets have been received, we are done
		if (rawData.responseComplete()){
			// The completed RawData replaces the fragment data and is forwarded up to the adapter.
			message.setUdpData(rawData);
			//removes the rawData for this graphID from the hashtable
			rSession.removeUdpData(graphID);
        }
		//otherwise, stop the message and
        //setup a timer to receive the next packet
		else {
			//stop the message
			message.stop();
			// Each new fragment cancels the previous timer and sets a fresh one, so the limit
			// RECEIVE_MESSAGE_TIMEOUT seconds is counted from the latest fragment. For example, 5
			// gives 5000 ms.
			rSession.setTimeout(graphID, 
				new TimeoutMessage(TimeoutMessenger.getInstance(), graphID),
				 LSTConstant.RECEIVE_MESSAGE_TIMEOUT * 1000);
        }
    }

    /**
     * Called when a message has timed out. This will drop the rawData for the
     * associated graphID and clear the timeout.
     *
     * @param message
     *            the TimeoutMessage
     * @param session
     *            the ReceiveSession
     *
     * @throws Exception
     *             thrown if anything goes wrong
     */
    public void timeout(TimeoutMessage message, Session session)
            throws Exception
    {
    	if (LSTConstant.FRAGMENTATION_CONDUITS_LOGGING)
    	{
	    	LOGGER.debug("timeout() - in ReceiveDataState->timeout");
    	}
    	
        ReceiveSession rSession = (ReceiveSession) session;
        
        //get the userData from the timeout message and remove the corresponding RawData
        Object graphID = message.getUserData();
      	// Only the partial data is dropped; no error is reported to anyone.
      	rSession.removeUdpData(graphID);
      	
        //clear this timeout from the session
        rSession.clearTimeout(graphID);
    }
    
    /**
     * Returns the instance of the ReceiveDataState.
     *
     * @return the instance of the ReceiveDataState.
     */
    public static ReceiveDataState getInstance()
    {
        return _instance;
    }
}
