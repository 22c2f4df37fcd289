package com.dranotia.lst.fragmentation;

import com.dranotia.lst.LSTConstant;
import com.dranotia.lst.fragmentation.conduits.DeviceAccessor;
import com.dranotia.lst.fragmentation.conduits.GraphIDAccessor;
import com.dranotia.lst.fragmentation.conduits.IsReceiveDataAccessor;
import com.dranotia.lst.fragmentation.conduits.IsSendDataAccessor;
import com.dranotia.lst.fragmentation.conduits.LSTAdapter;
import com.dranotia.lst.fragmentation.conduits.ReceiveFactory;
import com.dranotia.lst.fragmentation.conduits.SendFactory;
import com.dranotia.lst.fragmentation.conduits.UDPAdapter;

import conduits.Mux;
import conduits.Side;

import org.apache.log4j.Logger;

/**
 * This class is used to create new instances of UDPChannels for client
 * applications.
 *
 * The UDPChannelFactory is a singleton intialized when the class is loaded.
 */
public class UDPChannelFactory
{
	private static final Logger LOGGER = Logger.getLogger(UDPChannelFactory.class);
	
    /* Singleton instance */
    private static final UDPChannelFactory _instance = new UDPChannelFactory();
    private LSTAdapter _lst;
    private Mux _lstFrags;
    private IsSendDataAccessor _lstFragsAcc;
    private Mux _fragsMux;
    private IsReceiveDataAccessor _fragsMuxAcc;
    private Mux _sendTopMux;
    private Mux _sendBottomMux;
    private GraphIDAccessor _graphIDAccessor;
    private Mux _receiveTopMux;
    private Mux _receiveBottomMux;
    private DeviceAccessor _deviceAccessor;
    private ReceiveFactory _fragRcv;
    private SendFactory _fragSend;
    private UDPAdapter _udpAdapt;

    /**
     * Constructor for the UDPChannelFactory
     */
    private UDPChannelFactory()
    {
    	if (LSTConstant.FRAGMENTATION_CONDUITS_LOGGING)
    	{
    		LOGGER.debug("UDPChannelFactory() - in UDPChannelFactory->UDPChannelFactory()");
    	}
    	// Every node is built before any attach call, because each attach pair needs both ends to
    	// exist.
    	_lst = new LSTAdapter();
    	_lstFragsAcc = new IsSendDataAccessor();
        // Its accessor always returns TRUE, so this mux routes every message to the node attached
        // under Boolean.TRUE.
        _lstFrags = new Mux("frag send data", _lstFragsAcc);
        _fragsMuxAcc = new IsReceiveDataAccessor();
        _fragsMux = new Mux("frag receive message", _fragsMuxAcc);
        _graphIDAccessor = new GraphIDAccessor();
        _sendTopMux = new Mux("frag send message graphID", _graphIDAccessor);
        // This mux shares the graphID accessor with the one above, so both key on the message's
        // graph ID.
        _sendBottomMux = new Mux("frag receive message graphID", _graphIDAccessor);
        _deviceAccessor = new DeviceAccessor();
        // Both receive muxes key on the sender's host address, so fragments from different devices
        // are kept apart.
        _receiveBottomMux = new Mux("frag receive message top mux", _deviceAccessor);
        _receiveTopMux = new Mux("frag receive message bottom mux", _deviceAccessor);
        _fragSend = new SendFactory(_sendTopMux, _sendBottomMux);
        _fragRcv = new ReceiveFactory(_receiveTopMux, _receiveBottomMux);
        _udpAdapt = UDPAdapter.getInstance();



        // Each link is attached in both directions, one call per side, so messages can travel up
        // and down the graph.
        try
        {
        	//Attach LST session to send side of conduit
        	_lst.attach(Side.A, _lstFrags);
        	_lstFrags.attach(Side.A, _lst);

        	//Attach symetric demux to send session side
        	_lstFrags.attach(Boolean.TRUE, _sendTopMux);
        	_sendTopMux.attach(Side.A, _lstFrags);

        	//Attach the send factory below the graphID demux
        	_sendTopMux.attach(Side.B0, _fragSend);
        	_fragSend.attach(Side.A, _sendTopMux);

        	//Attach symetric demux to receive session side
        	_lstFrags.attach(Boolean.FALSE, _receiveTopMux);
        	_receiveTopMux.attach(Side.A, _lstFrags);
        	// The FALSE branch carries messages whose data is not RawData, such as acks and
        	// errors, toward the send side.
        	_fragsMux.attach(Boolean.FALSE, _sendBottomMux);
        	_sendBottomMux.attach(Side.A, _fragsMux);

        	//Attach receive session side
        	_fragsMux.attach(Boolean.TRUE, _receiveBottomMux);
        	_receiveBottomMux.attach(Side.A, _fragsMux);

        	//Attach fragmeter classes on the side
        	_receiveBottomMux.attach(Side.B0, _fragRcv);
        	_fragRcv.attach(Side.B, _receiveBottomMux);

        	//Attach UDPAdapter side of conduit
        	_fragsMux.attach(Side.A, _udpAdapt);
        	_udpAdapt.attach(Side.A, _fragsMux);
        }
    	catch (Exception e)
    	{
    		// Any failure while wiring is only logged, and only when logging is on; the factory is
    		// still created, possibly with a partly connected graph.
    		if (LSTConstant.FRAGMENTATION_CONDUITS_LOGGING)
    		{
    			LOGGER.debug("UDPChannelFactory() - Problem in UDPChannelFactory->UDPChannelFactory()");
    		}
    	}
    }

    /**
     * Return the singleton instance.
     *
     * @return _instance the single physical instance of UDPChannelFactory
     */
    public static UDPChannelFactory getInstance()
    {
        // The instance is built during class initialisation, so the graph is wired once per class
        // loader.
        return _instance;
    }

    /**
     * Construct an available UDPChannel. The underlying UDPLSTService must be
     * active and serving to start up the LST.
     *
     * @return UDPChannel the client interface to the underlying LST
     * @throws FragmentationException
     *             Thrown if all fragmentation channels are in use
     */
    public UDPChannel getUDPChannel() throws FragmentationException
    {
        // Reserve a graph ID for the new channel
        int graphID = _lst.getNextGraph();

        // Build and return the UDPChannelImpl instance
        return new UDPChannelImpl(_lst, graphID);
    }
}
