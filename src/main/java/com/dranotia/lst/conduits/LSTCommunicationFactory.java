/*
 * Builds and tears down one conduit graph per LST context between two shared multiplexers. factor
 * wires a send path and a receive path, then hooks both into the top and bottom mux under the
 * message's context. releaseLstContext detaches that context from both. accept tells a visitor
 * which side it arrived from.
 */
package com.dranotia.lst.conduits;

import com.dranotia.lst.LSTConstant;
import com.dranotia.lst.context.LSTContext;

import conduits.ConduitFactory;
import conduits.Message;
import conduits.Mux;
import conduits.Side;
import conduits.Visitor;

import org.apache.log4j.Logger;

public class LSTCommunicationFactory extends ConduitFactory
{
                    
	private static final Logger LOGGER = Logger.getLogger(LSTCommunicationFactory.class);
	private Mux _topMux;
	private Mux _bottomMux;
	
	public LSTCommunicationFactory(Mux topMux, Mux bottomMux)
	{
		_topMux = topMux;
		_bottomMux = bottomMux;
	}

	public void accept(Visitor visitor)
		throws Exception
	{
		if (LSTConstant.CONDUITS_LOGGING)
		{
			LOGGER.debug("accept() - in LSTCommunicationFactory->accept()");
		}
		Side side;
		// A visitor arriving from the conduit attached on side A is told it is on side A; any
		// other previous conduit counts as side B.
		if (visitor.getPrevious() == getSide(Side.A))
		{
			side = Side.A;
		}
		else
		{
			side = Side.B;
		}
		visitor.atFactory(this, side);
	}

	public void factor(Message message)
	{
		if (LSTConstant.CONDUITS_LOGGING)
		{
			LOGGER.debug("factor() - in LSTCommunicationFactory->factor()");
		}
	
		IsSendDataAccessor isSendDataAccessor = new IsSendDataAccessor();
		Mux protocolDriverMux = new Mux(isSendDataAccessor);
		
		MessageAccessor messageAccessor = new MessageAccessor();	
		SendControlSession sendControlSession = new SendControlSession();
		
		Mux sendMessageDemux = new Mux("sendMessageDeMux", messageAccessor);
		Mux sendMessageMux = new Mux("sendMessageMux", messageAccessor);
		
		ReceiveGenericSession rcvGenericSession = new ReceiveGenericSession(ReceiveDataState.getInstance());
		
		//This part is to decrypt received data.
		CryptoSession encDecSession = new CryptoSession(DecryptDataState.getInstance());
		
		IsReceiveDataAccessor isReceiveDataAccessor = new IsReceiveDataAccessor();
		Mux receiveDataDeMux = new Mux("Receive data deMux", isReceiveDataAccessor);

		SendFactory sendFactory = new SendFactory(sendMessageDemux, sendMessageMux);
		// The send factory's window size comes from the context's transport settings. factor
		// therefore needs a message whose context is fully set up.
		sendFactory.setWindowSize(((ConduitsMessage)message).getLSTContext().getSecurityContext().getTransportContext().getWindowSize());
		
		try
		{     
			// Send path: top mux, protocol driver mux, send control session, send message demux,
			// then the send factory on side B0.
			_topMux.attach(((ConduitsMessage)message).getLSTContext(), protocolDriverMux);
			protocolDriverMux.attach(Side.A, _topMux);
			protocolDriverMux.attach(Boolean.TRUE, sendControlSession);
			sendControlSession.attach(Side.A, protocolDriverMux);
			sendControlSession.attach(Side.B, sendMessageDemux);
			sendMessageDemux.attach(Side.A, sendControlSession);
			sendMessageDemux.attach(Side.B0, sendFactory);
			sendFactory.attach(Side.A, sendMessageDemux);
			
			// Receive path: generic receive session, then decryption session, then receive data
			// demux. Raw data arriving from below goes to the decryption session; everything else
			// goes to the send message mux.
			protocolDriverMux.attach(Boolean.FALSE, rcvGenericSession);
			rcvGenericSession.attach(Side.A, protocolDriverMux);
			rcvGenericSession.attach(Side.B, encDecSession);
			encDecSession.attach(Side.A, rcvGenericSession);
			encDecSession.attach(Side.B, receiveDataDeMux);
			receiveDataDeMux.attach(Boolean.TRUE, encDecSession);
			sendMessageMux.attach(Side.A, receiveDataDeMux);
			receiveDataDeMux.attach(Boolean.FALSE, sendMessageMux);
			// The bottom mux looks up this context's receive demux, so data for the context enters
			// the graph at that demux.
			_bottomMux.attach(((ConduitsMessage)message).getLSTContext(), receiveDataDeMux);
			receiveDataDeMux.attach(Side.A, _bottomMux);
		}
		catch (Exception e)
		{
			if (LSTConstant.CONDUITS_LOGGING)
			{
				LOGGER.debug("factor() - problem in LSTCommunicationFactory->factor()");
			}
			LOGGER.error("factor() - problem in LSTCommunicationFactory->factor()", e);
			// Any attach failure is logged and rethrown unchecked. Attachments made before the
			// failure stay in place.
			throw new IllegalStateException("factor() - problem in LSTCommunicationFactory->factor()", e);
		}
	}
	
	public void releaseLstContext(LSTContext lstContext)
	{
		try 
		{
			// If detaching from the top mux throws, the bottom mux detach is skipped. The
			// exception is only logged at info level.
			_topMux.detach(lstContext);
			_bottomMux.detach(lstContext);
		} catch (Exception e)
		{
			LOGGER.info("(Probably Normal) Issue releasing context", e);
		}
	}
}
