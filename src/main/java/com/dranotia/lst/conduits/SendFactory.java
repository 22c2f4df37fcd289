/*
 * Feeds outgoing messages into the stack through a send window and builds one channel per message.
 * factor copies each SendMessage onto a FIFO queue, and trySendMessageFromQueue takes the head
 * only while a window slot is free. Taking a message wires a CryptoSession and a
 * SendGenericSession between the two muxes, keyed by the message number. The message is then
 * scheduled toward side A. A RemoveMessage with that number detaches both entries and frees a
 * slot, which may release the next queued message. _currentWindow starts at 0, so nothing leaves
 * the queue until setWindowSize sets a positive size.
 */
package com.dranotia.lst.conduits;

import com.dranotia.lst.LSTConstant;

import conduits.ConduitFactory;
import conduits.Message;
import conduits.MessageTransporter;
import conduits.Mux;
import conduits.Side;
import conduits.Visitor;

import java.util.LinkedList;

import org.apache.log4j.Logger;

public final class SendFactory extends ConduitFactory {

    private static final Logger LOGGER = Logger.getLogger(SendFactory.class);
    /**
     * Copies waiting for a free window slot, taken oldest first.
     */
    private LinkedList<SendMessage> _sendMessageQueue =
            new LinkedList<SendMessage>();

    private Mux _topMux;
    private Mux _bottomMux;
    private int _windowSize;
    /**
     * Free window slots. Decremented per message sent and restored by RemoveMessage, but never
     * above _windowSize.
     */
    private int _currentWindow;

    public SendFactory(Mux tmux, Mux bmux)
    {
        if(LSTConstant.CONDUITS_LOGGING) LOGGER.debug("SendFactory() - in SendFactory->SendFactory()");

        _topMux = tmux;
        _bottomMux = bmux;
    }

    public void accept(Visitor visitor) throws Exception
    {
        if(LSTConstant.CONDUITS_LOGGING) LOGGER.debug("accept() - in SendFactory->accept()");

        // Reports A when the visitor came from the conduit on side A, and B in every other case.
        visitor.atFactory(this, 
            (visitor.getPrevious() == getSide(Side.A)) ? Side.A : Side.B);
    }

    public void factor(Message msg)
    {
        if(LSTConstant.CONDUITS_LOGGING) LOGGER.debug("factor() - in SendFactory->factor()");
        if(msg instanceof SendMessage)
        {
            if(LSTConstant.CONDUITS_LOGGING) LOGGER.debug("factor() - in SendFactory->factor()->msg is a SendMessage");

            // Queues a fresh copy carrying the same data, context and number, because the incoming
            // message is stopped at the end of factor.
            SendMessage sendMsg = new SendMessage(((SendMessage)msg).getLSTData(), ((SendMessage)msg).getLSTContext());
            sendMsg.setMessageNumber(((SendMessage)msg).getMessageNumber());
            _sendMessageQueue.add(sendMsg);
            trySendMessageFromQueue();
        }
        else if(msg instanceof RemoveMessage)
        {
            if(LSTConstant.CONDUITS_LOGGING) LOGGER.debug("factor() - in SendFactory->factor()->msg is a RemoveMessage");

            Integer messageKey = new Integer(((RemoveMessage)msg).getRemoveMessageNumber());

            try
            {
                _topMux.detach(messageKey);
                _bottomMux.detach(messageKey);

                // Caps the window at its configured size. With size 3 and all 3 slots free, a
                // further remove changes nothing and sends nothing.
                if(_currentWindow < _windowSize)
                {
                    _currentWindow++;
                    trySendMessageFromQueue();
                }
            }
            catch(Exception e)
            {
            	LOGGER.warn("factor(Message) - exception ignored", e);
            }
        }

        if(LSTConstant.CONDUITS_LOGGING) LOGGER.debug("factor() - in SendFactory->factor()->msg.stop()");

        // Every message is stopped here, including kinds that neither branch handles.
        msg.stop();
    }

    public synchronized void setWindowSize(int windowSize)
    {
        _windowSize = windowSize;
        // Marks every slot free, discarding any count of messages still outstanding.
        _currentWindow = windowSize;
    }

    private void createChannel(SendMessage msg)
    {
        if(LSTConstant.CONDUITS_LOGGING) LOGGER.debug("createChannel() - in SendFactory->createChannel()");

        CryptoSession cs = new CryptoSession(EncryptDataState.getInstance());
        SendGenericSession dgs = new SendGenericSession(SendDataState.getInstance());

        // Same key that a later RemoveMessage detaches from both muxes.
        Integer key = new Integer(msg.getMessageNumber());

        try
        {
            // top portion
            _topMux.attach(key, cs);

            // Chain runs top mux, CryptoSession, SendGenericSession, bottom mux, and each session
            // is linked to both neighbours.
            cs.attach(Side.A, _topMux);
            cs.attach(Side.B, dgs);

            dgs.attach(Side.A, cs);
            dgs.attach(Side.B, _bottomMux);  

            // bottom portion
            _bottomMux.attach(key, dgs);

        }
        catch(Exception e){}
    }

    private void trySendMessageFromQueue()
    {
        if(LSTConstant.CONDUITS_LOGGING) LOGGER.debug("trySendMessageFromQueue() - in SendFactory->trySendMessageFromQueue()");

        // Sends at most one message per call. With a window of 2 and three queued, two calls send
        // two and the third waits for a RemoveMessage.
        if((_currentWindow > 0) && (_sendMessageQueue.size() > 0))
        {
            if(LSTConstant.CONDUITS_LOGGING) LOGGER.debug("trySendMessageFromQueue() - in SendFactory->trySendMessageFromQueue()->[buildChannel]");

            SendMessage msg = _sendMessageQueue.removeFirst();
            createChannel(msg);

            try
            {
                msg.setMessenger(SendMessenger.getInstance());
                msg.getLSTContext().getLSTScheduler().schedule(
                    new MessageTransporter(this, getSide(Side.A), msg), 
                    LSTVisitorScheduler.NORMAL_PRIORITY);
                // Reached only if schedule returns normally. On failure the message is already off
                // the queue while the slot count stays unchanged.
                _currentWindow--;
            }
            catch(Exception e)
            {
                if(LSTConstant.CONDUITS_LOGGING) LOGGER.debug("trySendMessageFromQueue() - Problems in SendFactory->trySendMessageFromQueue()");
            }
        }
    }
}
