package com.dranotia.ctt.transportImpl;

import com.dranotia.ctt.transport.AlertServiceListener;
import com.dranotia.ctt.transport.AsyncListener;
import com.dranotia.ctt.transport.AsyncResourceInfo;
import com.dranotia.ctt.transport.DeviceData;
import com.dranotia.ctt.transport.ManagementData;
import com.dranotia.ctt.transport.TransportException;
import com.dranotia.ctt.transportImpl.conduits.AdapterFactory;
import com.dranotia.ctt.transportImpl.conduits.AsyncGraphFactory;
import com.dranotia.ctt.transportImpl.conduits.DevProtoSession;
import com.dranotia.ctt.transportImpl.conduits.DeviceAccessor;
import com.dranotia.ctt.transportImpl.conduits.GraphIDAccessor;
import com.dranotia.ctt.transportImpl.conduits.InstallAsyncAccessor;
import com.dranotia.ctt.transportImpl.conduits.IsAsyncAccessor;
import com.dranotia.ctt.transportImpl.conduits.IsSendCmdAccessor;
import com.dranotia.ctt.transportImpl.conduits.LogInvalidResponses;
import com.dranotia.ctt.transportImpl.conduits.LogUnwantedAlerts;
import com.dranotia.ctt.transportImpl.conduits.SyncSendFactory;
import com.dranotia.ctt.transportImpl.conduits.TransportAdapterImpl;
import com.dranotia.ctt.transportImpl.conduits.TransportProtoSelectAccessor;
import com.dranotia.ctt.transportImpl.conduits.UDPAdapter;

import conduits.Mux;
import conduits.Side;

import org.apache.log4j.Logger;

/**
 * Static factory for channel instances.
 * 
 */
public class TransportChannelFactoryImpl implements TransportChannelFactory
{
    /**
     * The logger for this class
     */
    Logger logger = Logger.getLogger(TransportChannelFactoryImpl.class);
    
    /**
     * Static instance (singleton) for this factory
     */
    private static TransportChannelFactoryImpl _instance = new TransportChannelFactoryImpl();
    
    /// /////////////////////////////////////////////////////////////////////
    //  Instance Data Members
    // /////////////////////////////////////////////////////////////////////

    private TransportAdapterImpl _transportAdapter = new TransportAdapterImpl(); 

    // conduits to support sync send/receives
    private Mux _isSendCmdDeMux;                  // sync or async (initial)
    /**
     * The same accessor feeds both the sync mux and demux, so both route on one graph ID.
     */
    private Mux _syncGraphIDMux;                  // get revReqId for internal rev 
    private Mux _syncGraphIDDeMux;                // underdog demux
    private Mux _isAsyncResponseMux;              // decide if underdog
    private TransportProtoSelectAccessor _protoSelectAcc;
    private Mux _protoSelectDeMux;                // protocol 
    private UDPAdapter _udpAdapter;
    private DeviceAccessor _deviceAcc;
    private GraphIDAccessor _syncGraphIDAcc;
    private IsAsyncAccessor _isAsyncResponseAcc;
    private IsSendCmdAccessor _isSendCmdAcc = new IsSendCmdAccessor();
    private SyncSendFactory _sendFactory;
    private AsyncGraphFactory _asyncFactory;

    // conduits to support underdog
    private Mux _asyncResponseMux;
    private Mux _asyncResponseDeMux;
    private InstallAsyncAccessor _asyncInstallAcc;
    private LogUnwantedAlerts _logUnwantedAlerts;
    private LogInvalidResponses _logInvalidResponses;
    private AdapterFactory _adapterFactory;
    
    

    /**
     * Gets the singleton instance.
     *
     * @return TransportChannelFactoryImpl - singleton instance
     */
    public static TransportChannelFactoryImpl getInstance()
    {
        return _instance;
    }

    /**
     * Private constructor.
     */
    private TransportChannelFactoryImpl()
    {
        // connect conduits for normal send
        _isSendCmdDeMux = new Mux(_isSendCmdAcc);
        // Graph construction order matters: each Mux needs its accessor and each factory its muxes
        // before the attach calls below link them.
        _syncGraphIDAcc = new GraphIDAccessor();
        _syncGraphIDDeMux = new Mux(_syncGraphIDAcc);
        _syncGraphIDMux = new Mux(_syncGraphIDAcc);
        _sendFactory = new SyncSendFactory(_syncGraphIDDeMux, _syncGraphIDMux);

        // conduits for async sends 
        _asyncInstallAcc = new InstallAsyncAccessor();
        _asyncResponseDeMux = new Mux(_asyncInstallAcc);
        _deviceAcc = new DeviceAccessor();
        _asyncResponseMux = new Mux(_deviceAcc);
        _asyncFactory = new AsyncGraphFactory(_asyncResponseDeMux, _asyncResponseMux);  

        // conduit to log unwanted alerts
        _logUnwantedAlerts =  new LogUnwantedAlerts();

        // conduits for underdog
        _logInvalidResponses = new LogInvalidResponses();        
        _isAsyncResponseAcc = new IsAsyncAccessor();
        _isAsyncResponseMux = new Mux(_isAsyncResponseAcc);
        _protoSelectAcc = new TransportProtoSelectAccessor();
        _protoSelectDeMux = new Mux(_protoSelectAcc);
        
        // get the UDP adapter
        _udpAdapter = UDPAdapter.getInstance();

        _adapterFactory = new AdapterFactory(_protoSelectDeMux);

        // Every link is attached from both ends; leaving out either side of a pair breaks traffic
        // in that direction.
        try {

            // _transportAdapter -- init/init
            _transportAdapter.attach(Side.A, _isSendCmdDeMux);
            
            // _isSendCmdDeMux -- init/init
            _isSendCmdDeMux.attach(Side.A, _transportAdapter);
            
            // Synchronous send:
            // _isSendCmdDeMux==true, _syncGraphIDDeMux
            _isSendCmdDeMux.attach(new Boolean(true), _syncGraphIDDeMux);   

            // _syncGraphIDDeMux -- init/init
            _syncGraphIDDeMux.attach(Side.A, _isSendCmdDeMux);
                    
            // Asynchronous send:
            // _isSendCmdDeMux==false, _asyncResponseDeMux
            _isSendCmdDeMux.attach(new Boolean(false), _asyncResponseDeMux); 
            
             // _asyncResponseDeMux -- init/init
            _asyncResponseDeMux.attach(Side.A, _isSendCmdDeMux);
            
            // setup the synchronous operation chain
            _syncGraphIDDeMux.attach(Side.B0, _sendFactory);
            // Demux side B0 is the default branch, where the factory builds a new graph for a
            // graph ID not yet seen.
            _sendFactory.attach(Side.A, _syncGraphIDDeMux);
            
            // Non-async responses go back through the sync graph-ID mux to the waiting sender.
            _isAsyncResponseMux.attach(new Boolean(false), _syncGraphIDMux);
            _syncGraphIDMux.attach(Side.A, _isAsyncResponseMux);
            
            // Responses no sync graph claims end at B0 and are only logged.
            _syncGraphIDMux.attach(Side.B0, _logInvalidResponses);
            _logInvalidResponses.attach(Side.A, _syncGraphIDMux);
            
            // setup the asynchronous operation chain
            _isAsyncResponseMux.attach(new Boolean(true), _asyncResponseMux);
            _asyncResponseMux.attach(Side.A, _isAsyncResponseMux);
            
            _asyncResponseDeMux.attach(Side.B0, _asyncFactory);
            _asyncFactory.attach(Side.A, _asyncResponseDeMux);
    
            // setup protocol session for all async messages
            DevProtoSession session = new DevProtoSession();
            // Async responses with no installed graph go to one shared protocol session.
            _asyncResponseMux.attach(Side.B0, session);
            session.attach(Side.A, _asyncResponseMux);
            
            // send all unwanted alerts to the log
            session.attach(Side.B, _logUnwantedAlerts);
            _logUnwantedAlerts.attach(Side.A, session);
            
            // setup protocol demux for all sync responses
            _isAsyncResponseMux.attach(Side.A, _protoSelectDeMux);
            _protoSelectDeMux.attach(Side.A, _isAsyncResponseMux);
                  
            _protoSelectDeMux.attach(Side.B0, _adapterFactory);
            _adapterFactory.attach(Side.A, _protoSelectDeMux);

            // IP protocol goes through the UDP adapter
            _udpAdapter.attach(Side.A, _protoSelectDeMux);
            // Only "IP" is routed to the UDP adapter; other protocol names fall to the adapter
            // factory on B0.
            _protoSelectDeMux.attach("IP", _udpAdapter);          
            
        } catch (Exception e) {
            // A wiring failure is logged only at info level, and the singleton is still returned
            // partly linked.
            if (logger.isInfoEnabled()) 
            {
                // Sends through a partly linked graph may then fail without an obvious cause.
                logger.info("Unable to connect conduit graphs, conduit exception", e);
            }
        }
    }
    
    /**
     * Register a listener for alerts 
     *
     * @param listener AlertServiceListener to register
     */
    public void registerListener(AlertServiceListener listener)
    {
        _transportAdapter.registerListener(listener);
    }

    /**
     * Returns a new TransportChannel for this instance
     *
     * @param data ManagementData to use
     * @return the new TransportChannel instance
     */
    public TransportChannel newTransportChannel(ManagementData data)
    throws TransportException
    {
        return newTransportChannel(data, null);
    }

    /**
     * Returns a new TransportChannel for this instance
     *
     * @param data ManagementData to use
     * @param listener AsyncListener to use
     * @return the new TransportChannel instance
     */
    public TransportChannel newTransportChannel(ManagementData data, 
                                                AsyncListener listener)
    throws TransportException
    {
        // NPA, XML and LPA all share the single adapter, and each call takes a fresh graph ID from
        // it.
        short connGraphId = 0;
        TransportAdapterImpl adapter = null;
        if( data.getProtocol().equals("NPA") )
        {
            connGraphId = _transportAdapter.getNextGraph();
            adapter = _transportAdapter;
        }
        else if( data.getProtocol().equals("XML") ) 
        {
            connGraphId = _transportAdapter.getNextGraph();
            adapter = _transportAdapter;
        }
        else if( data.getProtocol().equals("LPA") ) 
        {
            connGraphId = _transportAdapter.getNextGraph();
            adapter = _transportAdapter;
        }
        else
        {
            // unknown DeviceData object type, throw exception or log
            if (logger.isInfoEnabled()) 
            {
                logger.info("Unable to create transport channel, proto <" 
                		 + data.getProtocol() );
            }
            // Protocol names are matched by exact, case-sensitive equals, and a null protocol
            // throws NullPointerException before this point.
            throw new TransportException("No transport adapter available to " +
                    "transport the data.");
        }
        
        return new TransportChannelImpl(adapter, connGraphId, listener);
    }
    
	/**
	 * Create an asynchronous channel.  This does nothing in the case of
	 * a synchronous channel.
	 * @param dData The specific type of DeviceData object.
	 */
	public void createAsyncChannel( DeviceData dData, boolean synchronous )
	{
        if( !synchronous )
        {
            _transportAdapter.createAsyncChannel(dData);
        }
    }

	/**
	 * Remove an asynchronous channel.  This does nothing in the case of
	 * a synchronous channel.
	 * @param dData The specific type of DeviceData object.
	 */
	public void removeAsyncChannel( DeviceData dData, boolean synchronous )
	{
        if( !synchronous )
        {
            _transportAdapter.removeAsyncChannel(dData);
        }
	}
	
	/**
	 * Get the AsyncResourceInfo object that contains the proper resource
	 * (e.g., Socket or COM port).
	 * @param dData The specific type of DeviceData object.
	 */
	public AsyncResourceInfo getAsyncResourceInfo(DeviceData dData)
	{
	    // Every device shares the single UDP adapter's async socket, whatever dData is.
	    return new UdpAsyncResourceInfo(_udpAdapter.getAsyncSocket());
	}
}
