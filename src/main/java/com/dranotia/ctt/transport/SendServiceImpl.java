/*
 * Sends management data to a device in one of two ways. sendData makes one TransportChannel send
 * per entry of the device's space-separated receive-timeout list, stops at the first complete
 * response, and turns the final status into a return value or a TransportException. The two LST
 * methods get an LST context and call sendMessage, which tags the payload with a short request id,
 * registers a DecoratedResponse in requestQueue and waits. The daemon reader thread started in the
 * constructor matches each received packet's id against requestQueue, stores the reply and
 * notifies the waiter. A missing reply deletes the context and raises CommunicationException.
 */
package com.dranotia.ctt.transport;

import com.dranotia.ctt.transportImpl.NpaManagementDataImpl;
import com.dranotia.ctt.transportImpl.TransportChannel;
import com.dranotia.ctt.transportImpl.TransportChannelFactoryImpl;
import com.dranotia.ctt.transportImpl.XmlManagementData;
import com.dranotia.ctt.util.Format;
import com.dranotia.lst.CommunicationException;
import com.dranotia.lst.LSTConstant;
import com.dranotia.lst.LSTService;
import com.dranotia.lst.context.LSTContext;
import com.dranotia.lst.context.LSTContextStore;
import com.dranotia.lst.context.LSTParameters;
import com.dranotia.lst.transport.PacketData;
import com.dranotia.lst.util.DeficientProtocolWrappedMessage;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Sends management data to devices through transport channels or the LST service.
 */
public class SendServiceImpl implements SendService {

	private static final Logger LOGGER = Logger.getLogger(SendServiceImpl.class);

	private LSTService lstService = LSTService.getInstance();

	private LSTContextStore lstContextStore = LSTContextStore.getInstance();

	/**
	 * Incremented under a lock so concurrent senders draw distinct ids; the short also
	 * wraps past 32767 to negative values.
	 */
	private volatile short nextRequestId = 0;

	/**
	 * Maps request id to the pending reply holder. An entry lives only from the put in sendMessage
	 * until that method's finally block, and the reader thread drops any reply whose id is not
	 * present.
	 */
	private final Map<Short, DecoratedResponse> requestQueue = new ConcurrentHashMap<Short, DecoratedResponse>();

	/**
	 * Created with each instance, so every SendServiceImpl owns one reader thread that runs for
	 * the life of the JVM.
	 */
	private final Thread lstServiceReader = new LstServiceReader();

	/**
	 * lstResponseTimeouts to be in mSec
	 */
	private String lstResponseTimeouts;

	/**
	 * Creates a new SendServiceImpl instance.
	 */
	public SendServiceImpl() {
		lstServiceReader.setName("SendService-LST Service Reader");
		// Daemon because run() loops forever; a non-daemon reader would keep the JVM from exiting.
		lstServiceReader.setDaemon(true);
		// Started before any setter runs; the loop reads the lstService field on each pass, so a
		// later setLstService changes which service it reads from.
		lstServiceReader.start();

	}

	/**
	 * Space-separated millisecond values read by sendMessage, e.g. "2000 5000"; while null,
	 * sendMessage checks for a reply once and does not wait.
	 */
	public void setLstResponseTimeouts(String lstResponseTimeouts) {
		this.lstResponseTimeouts = lstResponseTimeouts;
	}
	
	/**
	 * Tries the send once per receive timeout until a complete response arrives. Example for XML
	 * with rcvTimeouts "5 10" and sndTimeouts "3 6": attempt one uses receive 10 and send 3,
	 * attempt two uses receive 20 and send 6. A non-numeric entry throws NumberFormatException,
	 * and for XML the send list needs at least as many entries as attempts made.
	 */
	public ManagementData sendData(ManagementData mdata) {
		String senderProtocol = "";
		String rcvTimeouts = "";
		String sndTimeouts = "";
		String rcvTimeout = "";
		String sndTimeout = "";
		String[] sndTimeoutArray = null;
		int rcvTimeoutPlusSndTimeout = 0;
		int i = 0;
				
		String deviceProtocol = "";
		ManagementData data = null;

		senderProtocol = mdata.getProtocol();

		if (LOGGER.isDebugEnabled())
			LOGGER.debug(" transportProtocol =" + senderProtocol);
		
		// When this is null no attempt is made, data stays null and the method ends with the
		// "Unspecified network error" TransportException.
		rcvTimeouts = mdata.getDeviceData().getRcvTimeoutRetries();

		if (LOGGER.isDebugEnabled())
			LOGGER.debug("SendServiceImpl - sendData rcvTimeouts =" + rcvTimeouts);
		if (senderProtocol.equals(TransportConsts.XML)) {
			sndTimeouts = mdata.getDeviceData().getSndTimeoutRetries();
			if (LOGGER.isDebugEnabled())
				LOGGER.debug("SendServiceImpl - sendData sndTimeouts =" + sndTimeouts);
			// Entries line up by position with the receive timeouts; the loop's counter i picks
			// the send timeout for each attempt.
			sndTimeoutArray = sndTimeouts.split(" ");
		} 
		
		 if (rcvTimeouts != null) {
			 String[]  rcvTimeoutArray = rcvTimeouts.split(" ");
				
			 for (String tempTimeout : rcvTimeoutArray) {
				 rcvTimeout = tempTimeout;
				 rcvTimeoutPlusSndTimeout = Integer.parseInt(rcvTimeout);
				 
				 if (LOGGER.isDebugEnabled())
					 LOGGER.debug("SendServiceImpl - SendData  rcvTimeout :" + rcvTimeoutPlusSndTimeout);

				 if(senderProtocol.equals(TransportConsts.XML)){
					 // XML doubles the receive timeout
					 rcvTimeoutPlusSndTimeout = rcvTimeoutPlusSndTimeout*2;
					 if (LOGGER.isDebugEnabled())
						 LOGGER.debug("SendServiceImpl - SendData  bumped up XmlNt rcvTimeout :" + rcvTimeoutPlusSndTimeout);
				 }
				 // This writes into the caller's device data, so after the call it holds the last
				 // attempt's timeout.
				 mdata.getDeviceData().setRcvTimeout(rcvTimeoutPlusSndTimeout);


				 if (senderProtocol.equals(TransportConsts.XML)) {
					 // XML also takes a send timeout for each attempt
				  	sndTimeout = sndTimeoutArray[i++];
					if (LOGGER.isDebugEnabled())
						LOGGER.debug("xml sndTimeout :" + sndTimeout);
					
					try {
						// A DeviceData that rejects send timeouts throws here; the error is logged
						// and the attempt goes ahead with the send timeout already set.
						mdata.getDeviceData().setSndTimeout(Integer.parseInt(sndTimeout));
					} catch (Exception e) {
						if (LOGGER.isEnabledFor(Level.ERROR))
							LOGGER.error("Exception while setting XML ObjectStore sndTimeout.");
					}
				}
				// A new channel is asked for on every attempt, so the factory sees the timeouts
				// just set.
				TransportChannel transportChannel = getTransportChannel(mdata);

				if (LOGGER.isDebugEnabled())
					LOGGER.debug("sendData(ManagementData) - Sending data : mdata.getDeviceData()="
							+ mdata.getDeviceData());

				mdata.setStatus("WAITING TO SEND");

				data = transportChannel.send(mdata);

				// Only a complete response ends the retries; a partial one goes on to the next
				// timeout, and the last attempt's result is what gets mapped below.
				if (data.getStatus().equals("RESPONSE COMPLETE")) {
					break;
				}
			}
		} else {
			if (LOGGER.isEnabledFor(Level.ERROR))
				LOGGER.error("RcvTimeouts/Retries parameter is null.");
		}
		
		if (null != data) {
			// Partial responses are accepted here, even though they do not stop the retry loop.
			if (data.getStatus().equals("RESPONSE COMPLETE")
					|| data.getStatus().equals("RESPONSE PARTIAL")) {
				return data;
			} else if (data.getStatus().equals("NO RESPONSE")) {
				if (LOGGER.isInfoEnabled())
					LOGGER.info("sendData(ManagementData) - No response received - timeout: " + mdata.getDeviceID()
							+ ": " + mdata.getDeviceData() + "\ncommand:\n");

				throw new TransportException("No response received - timeout: " + mdata.getDeviceID() + ": "
						+ mdata.getDeviceData());
			}
			else if (data.getStatus().equals("BAD RESPONSE")) {
				if (LOGGER.isInfoEnabled())
					LOGGER.info("sendData(ManagementData) - Bad response received - data unusable: "
							+ mdata.getDeviceID() + ": " + mdata.getDeviceData());

				throw new TransportException("Bad response received - data unusable: " + mdata.getDeviceID() + ": "
						+ mdata.getDeviceData());
			}
		} else {
			if (LOGGER.isInfoEnabled())
				LOGGER.info("sendData(ManagementData) - Unspecified network error: " + mdata.getDeviceID() + ": "
						+ mdata.getDeviceData());

			throw new TransportException("Unspecified network error: " + mdata.getDeviceID() + ": "
					+ mdata.getDeviceData());
		}

		// Reached only for a status other than the four named above; that data is returned
		// unchanged.
		return data;

	}

	/**
	 * Sends an NPA payload over LST and wraps the raw reply bytes in NpaManagementDataImpl; a null
	 * reply after all tries raises CommunicationException.
	 */
	public ManagementData sendNPADataSecurelyByLSTService(ManagementData mgmtData, String address, String username,
			String password, String realm, String realmToken) throws CommunicationException {

		byte[] replyDgram = null;

		// With one try the loop body runs once; raising this gives further passes, each asking the
		// store for a context again after the failed one was deleted.
		int triesLeft = 1;

		do {
			LSTContext npalstContext = getNPALSTContext(address, username, password, realm, realmToken);

			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("LST Context: " + npalstContext);
				LOGGER.debug("Send data  : \n" + Format.byteArrayToString(mgmtData.toByteArray()));
			}

			replyDgram = sendMessage(lstService, mgmtData.toByteArray(), npalstContext);

			if (null == replyDgram) {
				if (LOGGER.isDebugEnabled())
					LOGGER.debug("No response from " + address + ", deleting context.");

				// Removes the context that produced no reply from the store before the next try or
				// the exception.
				lstContextStore.deleteLSTContext(npalstContext);
			}

			triesLeft--;

		} while (null == replyDgram && triesLeft > 0);

		if (replyDgram == null) {
			throw new CommunicationException("No response from: " + address);
		}

		if (LOGGER.isDebugEnabled())
			LOGGER.debug("Npa Reply from device: \n" + Format.byteArrayToString(replyDgram));

		return new NpaManagementDataImpl(replyDgram, null);
	}

	/**
	 * Same flow as the NPA method, but uses the object-store application id and wraps the reply in
	 * XmlManagementData; the debug line decodes the reply with the platform charset.
	 */
	public ManagementData sendXmlDataSecurelyByLSTService(ManagementData mgmtData, String address, String username,
			String password, String realm, String realmToken) throws CommunicationException {

		byte[] replyDgram = null;

		int triesLeft = 1;

		do {

			LSTContext xmlLSTContext = getXmlLSTContext(address, username, password, realm, realmToken);

			if (LOGGER.isDebugEnabled())
				LOGGER.debug("LST Context: " + xmlLSTContext);

			replyDgram = sendMessage(lstService, mgmtData.toByteArray(), xmlLSTContext);

			if (null == replyDgram) {
				if (LOGGER.isDebugEnabled())
					LOGGER.debug("No response from " + address + " deleting context.");
				lstContextStore.deleteLSTContext(xmlLSTContext);
			}

			triesLeft--;

		} while (null == replyDgram && triesLeft > 0);

		if (replyDgram == null) {
			throw new CommunicationException("No response from: " + address);
		}

		if (LOGGER.isDebugEnabled())
			LOGGER.debug("XML Reply from device: " + new String(replyDgram));

		return new XmlManagementData(replyDgram, null);
	}

	/**
	 * Returns the LSTService.
	 * @return lstService LSTService
	 */
	public LSTService getLstService() {
		return lstService;
	}

	/**
	 * Sets the LSTService.
	 * @param lstService LSTService
	 */
	public void setLstService(LSTService lstService) {
		this.lstService = lstService;
	}

	/**
	 * Returns an appropriate TransportChannel for handling the transmission.
	 * @param mdata ManagementData
	 * @return TransportChannel
	 */
	protected TransportChannel getTransportChannel(ManagementData mdata) {
		return TransportChannelFactoryImpl.getInstance().newTransportChannel(mdata);
	}

	protected LSTContext getNPALSTContext(String address, String username, String password, String realm,
			String realmToken) throws CommunicationException {

		// NPA and XML contexts differ only in the destination application id passed here.
		return getLSTContext(address, LSTConstant.NPA_APP_ID, username, password, realm, realmToken);
	}

	protected LSTContext getXmlLSTContext(String address, String username, String password, String realm,
			String realmToken) throws CommunicationException {

		return getLSTContext(address, LSTConstant.OBJECTSTORE_APP_ID, username, password, realm,
				realmToken);
	}

	protected LSTContext getLSTContext(LSTParameters parameters) throws CommunicationException {

		return lstContextStore.createLSTContext(parameters);
	}

	/**
	 * Returns the reply bytes for drmsg, or null when nothing arrives within the last configured
	 * timeout or when lstResponseTimeouts is null. The request id links this call to the reply the
	 * reader thread finds.
	 */
	protected byte[] sendMessage(LSTService lstService, byte[] drmsg, LSTContext lstContext)
			throws CommunicationException {

		byte[] replyBytes = null;

		short requestId;
		// The lock makes the read-and-increment atomic, which volatile alone does not, so two
		// concurrent callers never draw the same id.
		synchronized (requestQueue) {
			requestId = nextRequestId++;
		}

		long startTime;

		long now;

		String lstTimeoutsInSecs = "";

		DecoratedResponse response = new DecoratedResponse();
		// Registered before sending so a fast reply finds its entry; if it were registered after
		// the send, the reader could drop that reply as having no pending request.
		requestQueue.put(requestId, response);
		if (LOGGER.isDebugEnabled())
			LOGGER.debug("Opening LST request: " + requestId);
		try {
			DeficientProtocolWrappedMessage helper = new DeficientProtocolWrappedMessage();

			helper.setData(drmsg);
			helper.setRequestId(requestId);
			lstService.send(helper.getSendData(), lstContext);

			startTime = System.currentTimeMillis();
			now = startTime;
			// Picks up a reply that may already have arrived before any waiting starts.
			replyBytes = response.getResponse();

			// lstTimeouts parameter set to use in Milliseconds.

			if (LOGGER.isDebugEnabled())
				LOGGER.debug("lstTimeoutsInSecs :" + lstTimeoutsInSecs);
			// Every timeout is measured from the same startTime, so the values act as growing
			// deadlines. With "2000 5000", the first pass waits until 2000 ms after the send, and
			// the second until 5000 ms, which is only 3000 ms more. A value not above the one
			// before adds no wait.
			long lstResponseTimeoutLoop = 0;
			if (lstResponseTimeouts != null) {
				String[] lstResponseTimeoutArray = lstResponseTimeouts.split(" ");
				for (String tempTimeout : lstResponseTimeoutArray) {

					lstResponseTimeoutLoop = Long.parseLong(tempTimeout);
					if (LOGGER.isDebugEnabled())
						LOGGER.debug("SendServiceImpl - lstResponseTimeout: " + lstResponseTimeoutLoop);
					while (replyBytes == null && ((now - startTime) < lstResponseTimeoutLoop)) {
						synchronized (response) {
							try {
								if (LOGGER.isDebugEnabled())
									LOGGER.debug("thread waiting on id: " + requestId);
								// The wait can return early on the reader's notify or spuriously;
								// the loop re-reads the clock and the response before deciding to
								// wait again.
								TimeUnit.MILLISECONDS.timedWait(response, lstResponseTimeoutLoop);
							} catch (InterruptedException ie) {
								if (LOGGER.isInfoEnabled()) {
									LOGGER.info("interrupted wait on request " + requestId, ie);
								}
							}
						}
						now = System.currentTimeMillis();
						replyBytes = response.getResponse();
					}
					if (null != replyBytes)
						break;
				}
			} else {
				if (LOGGER.isInfoEnabled())
					LOGGER.info(" lstTimeouts Parameter is null");
			}
			if ((replyBytes == null) && LOGGER.isDebugEnabled()) {
				LOGGER.debug(" SendMessage - replyBytes is null. Response timed out");
			}
		} finally {
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("removing LST request: " + requestId);
			}
			// Runs on every exit, including a send failure, so a reply arriving after this is
			// dropped by the reader instead of stored.
			requestQueue.remove(requestId);
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("\tqueue size: " + requestQueue.size());
			}
		}

		return replyBytes;
	}

	/**
	 * Turns millisecond values into whole seconds by integer division, e.g. "1500 2999 30000"
	 * gives "1 2 30". An empty or non-numeric entry, or one beyond int range, throws
	 * NumberFormatException.
	 */
	public String convertLstResponseTimeoutsToSecs(String eachLstTimeouts) {
		String finalLstTimeoutInSecs = "";
		long timeoutInSecs = 0;
		// Convert the Timeouts from Milliseconds to Seconds
		String[] lstTimeoutArray = eachLstTimeouts.split(" ");
		for (String lstTimeout : lstTimeoutArray) {
			timeoutInSecs = Integer.parseInt(lstTimeout) / 1000;
			finalLstTimeoutInSecs = finalLstTimeoutInSecs.concat(Long.toString(timeoutInSecs));
			finalLstTimeoutInSecs = finalLstTimeoutInSecs.concat(" ");
		}
		return finalLstTimeoutInSecs.trim();
	}

	/**
	 * A null user name falls back to the LST admin name.
	 * @param user
	 * @return the user name to use
	 */
	private String getUsername(String user) {
		String username = user;
		if (username == null) {
			username = LSTConstant.ADMIN_NAME;
		}
		return username;
	}

	/**
	 * Creates an LSTContext to use.
	 * @param address device address
	 * @param appId destination application id
	 * @return the created LSTContext
	 */
	private LSTContext getLSTContext(String address, int appId, String username, String password, String realm,
			String realmAccessToken) throws CommunicationException {
		// These asserts run only when assertions are enabled; otherwise null input passes straight
		// into LSTParameters.
		assert address != null;
		assert appId >= 0;
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("getLSTContext - address:" + address + " appId:" + appId + " username:" + username + " Pwd:"
					+ "****");
		}
		LSTContext context = null;
		// The first argument is the same for both callers; only appId differs between NPA and XML.
		LSTParameters params = new LSTParameters(LSTConstant.OS_NPA_APP_ID, appId, 2, 2, address);
		params.setAccessControlParameters(getUsername(username), password, realm, realmAccessToken);
		context = getLSTContext(params);
		assert context != null;
		return context;
	}

	/**
	 * Runs for as long as the JVM does. It takes each packet from the LST service, reads the
	 * request id from its wrapper, and hands the payload to the matching waiter. Null packets are
	 * skipped.
	 */
	private final class LstServiceReader extends Thread {
		@Override
		public void run() {
			while (true) {
				PacketData pd = lstService.receive();
				if (LOGGER.isDebugEnabled()) {
					LOGGER.debug("Received LST data: " + pd);
				}
				if (pd != null) {
					try {
					DeficientProtocolWrappedMessage helper = new DeficientProtocolWrappedMessage();
					helper.setReceiveData(pd.getData());
					short requestId = helper.getRequestId();
					DecoratedResponse response = requestQueue.get(requestId);
					if (response != null) {
						if (LOGGER.isDebugEnabled()) {
							LOGGER.debug("found pending request for id: " + requestId);
						}
						// Stores a copy of the payload, then notifies while holding the response
						// lock, as notify requires. A single notify is enough because only the
						// sendMessage call that registered the id waits on this object.
						response.setResponse(helper.getData());
						synchronized (response) {
							response.notify();
						}
					} else {
						if (LOGGER.isDebugEnabled()) {
							LOGGER.debug("No pending request for id: " + requestId);
						}
					}
					} catch (RuntimeException e) {
						if (LOGGER.isEnabledFor(Level.ERROR))
							LOGGER.error("Unable to process received LST data: " + pd, e);
					}
				}
			}

		}
	}

	/**
	 * Holds one reply shared by the reader thread and one waiter. Both accessors are synchronized
	 * and copy the array, so the two threads never share the same array; null from getResponse
	 * means no reply yet.
	 */
	private static final class DecoratedResponse {
		private byte[] response = null;

		public synchronized void setResponse(byte[] response) {
			if (response == null) {
				throw new IllegalArgumentException("Response was null!");
			}
			this.response = new byte[response.length];
			System.arraycopy(response, 0, this.response, 0, response.length);
		}

		public synchronized byte[] getResponse() {
			byte[] result = null;
			if (this.response != null) {
				result = new byte[this.response.length];
				System.arraycopy(this.response, 0, result, 0, this.response.length);
			}
			return result;
		}
	}
}
