package com.dranotia.lst;

import com.dranotia.lst.conduits.ApplicationAdapter;
import com.dranotia.lst.conduits.LSTCommunicationFactory;
import com.dranotia.lst.conduits.LSTContextAccessor;
import com.dranotia.lst.conduits.TransportProtocolAccessor;
import com.dranotia.lst.conduits.UDPAdapter;
import com.dranotia.lst.context.LSTContext;
import com.dranotia.lst.transport.UDPTransporter;

import conduits.Mux;
import conduits.Side;

import org.apache.log4j.Logger;

/**
 *
 * <P>
 * LSTChannelFactory is the singleton class to obtain the LST communication channel.
 * Applications will call getLSTChannel to obtain the encrypted
 * communication channel.
 * <BR><BR>
 *
 *
 */
public class LSTChannelFactory
{
    private static final Logger LOGGER = Logger.getLogger(LSTChannelFactory.class);

	/**
	 * The instance is built during class initialization, so the whole conduit graph is wired the
	 * first time this class is touched, not on the first getInstance call.
	 */
	private static final LSTChannelFactory _instance = new LSTChannelFactory();

	private ApplicationAdapter _appAdapter;
	private Mux _lstContextDeMux;
	private Mux _lstContextMux;
	private LSTContextAccessor _lstContextAccessor;
	private Mux _transportProtocolDeMux;
	private TransportProtocolAccessor _transportProtocolAccessor;
	private UDPAdapter _udpAdapter;
	private LSTCommunicationFactory _lstCommunicationFactory;

	private LSTChannelFactory()
	{
		if(LSTConstant.CONDUITS_LOGGING)
		{
		    LOGGER.debug("LSTChannelFactory() - in LSTChannelFactory->LSTChannelFactory()");
		}

		// Create ApplicationAdapter to handle communication between LST library and application
		_appAdapter = new ApplicationAdapter();

		// Create Mux at LST context side for downward data flow (from application to Transport Protocol)
		_lstContextAccessor = new LSTContextAccessor();
		// The same accessor backs both the downward DeMux and the upward Mux, so both look up LST
		// contexts the same way.
		_lstContextDeMux = new Mux(_lstContextAccessor);

		// Create Mux at LST context side for upward data flow (from Transport Protocol to application)
		_lstContextMux = new Mux(_lstContextAccessor);

		// Create LSTCommunicationFactory to handle data between TransportProtocol and LST Context
		_lstCommunicationFactory = new LSTCommunicationFactory(_lstContextDeMux, _lstContextMux);

		// Create Mux at TransportProtocol side for downward data flow (from LST Context to UDPAdapter)
		_transportProtocolAccessor = new TransportProtocolAccessor();
		_transportProtocolDeMux = new Mux(_transportProtocolAccessor);

		// Create an UDPAdapter to handle UDP packet
		_udpAdapter = UDPAdapter.getInstance();

		// Attach these conduits for communication protocol
		try
		{
			// Every link is attached from both ends; dropping either direction of a pair leaves
			// data able to flow only one way between those conduits.
			_appAdapter.attach(Side.A, _lstContextDeMux);

			_lstContextDeMux.attach(Side.A, _appAdapter);
			_lstContextDeMux.attach(Side.B0, _lstCommunicationFactory);

			_lstCommunicationFactory.attach(Side.A, _lstContextDeMux);

			_lstContextMux.attach(Side.B0, _lstCommunicationFactory);

			_lstCommunicationFactory.attach(Side.B, _lstContextMux);

			_lstContextMux.attach(Side.A, _transportProtocolDeMux);

			_transportProtocolDeMux.attach(Side.A, _lstContextMux);

			_udpAdapter.attach(Side.A, _transportProtocolDeMux);

			// The UDP adapter is keyed by the UDPTransporter instance rather than a Side, so the
			// transport protocol DeMux routes to it by transporter.
			_transportProtocolDeMux.attach(UDPTransporter.getInstance(), _udpAdapter);
		}
		catch(Exception e)
		{
			// A failed attach is only logged, and only when conduit logging is on; the factory is
			// still created and later sends can run over a partly wired graph.
			if(LSTConstant.CONDUITS_LOGGING)
			{
				LOGGER.debug("LSTChannelFactory() - Problem in LSTChannelFactory->LSTChannelFactory()");
			}
		}// end of attach conduits together for communication protocol
	}

	/**
	 * Get a new encrypted communication channel backed by the application adapter<BR>
	 * @return LSTChannel object
	 */
	public LSTChannel getLSTChannel( )
	{
		// Each call returns a new channel object, but all of them share this one application
		// adapter.
		return new LSTChannelImpl(_appAdapter);
	}

	/**
	 * Releases the context through the communication factory directly, bypassing the application
	 * adapter used by LSTChannel.release.
	 */
	public void releaseLstContext(LSTContext context)
	{
    	_lstCommunicationFactory.releaseLstContext(context);
	}

	/**
	 * Get LSTChannelFactory singleton
	 * @return LSTChannelFactory singleton
	 */
	public static LSTChannelFactory getInstance( )
	{
		return _instance;
	}
}
