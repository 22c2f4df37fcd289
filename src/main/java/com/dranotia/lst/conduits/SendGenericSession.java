/*
 * Session that holds one message's data, context and number, set through its setters, and emits
 * the message downward. sendData schedules a SendMessage toward side B. When the data type is
 * INVALID_CONTEXT_TYPE, it also sends an ACK upward toward side A. generateError sends an
 * ErrorMessage upward, and scheduleRetry arms a retry timeout whose delay grows with each attempt.
 * Only one timeout can be pending, tracked in _timeout, and timeouts and sends both use
 * _lstContext, so the context must be set first.
 */
package com.dranotia.lst.conduits;

import com.dranotia.lst.LSTConstant;
import com.dranotia.lst.context.LSTContext;
import com.dranotia.lst.data.LSTData;
import com.dranotia.lst.data.LSTDataFactory;

import conduits.Message;
import conduits.MessageTransporter;
import conduits.Session;
import conduits.Side;
import conduits.State;

import org.apache.log4j.Logger;

public class SendGenericSession extends Session implements LSTConstant
{
    private static final Logger LOGGER = Logger.getLogger(SendGenericSession.class);
    /**
     * Pending timeout, non-null from setTimeout until cancelTimeout, clearTimeout or resetSession.
     */
    private LSTTimeout _timeout;

    private LSTContext _lstContext;
    private LSTData _lstData;
    private int _messageNumber;
    /**
     * Retries scheduled so far. resetSession leaves it unchanged.
     */
    private int _currentRetry;

    public SendGenericSession(State state)
    {
        super(state);

        _currentRetry = 0;
    }

    public void sendData()
    {
        if(LSTConstant.CONDUITS_LOGGING) LOGGER.debug("sendData() - in SendGenericSession->sendData()");

        try
        {
            SendMessage sendMsg = new SendMessage(_lstData, _lstContext);
            sendMsg.setMessageNumber(_messageNumber);
            sendMsg.setMessenger(SendMessenger.getInstance());
            sendMsg.getLSTContext().getLSTScheduler().schedule(
                new MessageTransporter(this, getSide(Side.B), sendMsg), 
                LSTVisitorScheduler.NORMAL_PRIORITY);

            // Checked after the outgoing send is scheduled, so the ACK is scheduled second at the
            // same priority.
            if(_lstData.getDataType() == INVALID_CONTEXT_TYPE)
            {
                // ACK carries no payload, hence the null bytes.
                LSTData ackData = LSTDataFactory.getInstance().createData(null, ACK_DATA_TYPE);
                ReceiveMessage msg = new ReceiveMessage(ackData, _lstContext);
                msg.setMessageNumber(_messageNumber);
                msg.setMessenger(ReceiveMessenger.getInstance());
                msg.getLSTContext().getLSTScheduler().schedule(
                    new MessageTransporter(this, getSide(Side.A), msg), 
                    LSTVisitorScheduler.NORMAL_PRIORITY);
            }
        }
        catch(Exception e)
        {
          LOGGER.debug("sendData() - Error in SendGenericSession->sendData()");
        }
    }

    public void generateError(String error)
    {
        if(LSTConstant.CONDUITS_LOGGING) LOGGER.debug("generateError() - in SendGenericSession->generateError()");

        try
        {
            // Attaches this session's data and context so the error names the failing message. Any
            // scheduling exception is swallowed.
            ErrorMessage msg = new ErrorMessage(error);
            msg.setMessageNumber(_messageNumber);
            msg.setMessenger(ErrorMessenger.getInstance());
            msg.setLSTData(_lstData);
            msg.setLSTContext(_lstContext);
            msg.getLSTContext().getLSTScheduler().schedule(
                new MessageTransporter(this, getSide(Side.A), msg),
                LSTVisitorScheduler.NORMAL_PRIORITY);
        }
        catch(Exception e){}
    }

    public boolean scheduleRetry()
    {
        if(LSTConstant.CONDUITS_LOGGING) LOGGER.debug("scheduleRetry() - in SendGenericSession->scheduleRetry()");

        boolean success = true;

        try
        {
            // The first LST_MAXIMUM_RETRY calls arm a timeout, and every call after that returns
            // false.
            if(_currentRetry < LSTConstant.LST_MAXIMUM_RETRY)
            {
                incrementCurrentRetry();
                // Delay is LST_TIMEOUT times 1000 plus the retry count. With LST_TIMEOUT 5, the
                // second retry gives 5002.
                int time = ( LSTConstant.LST_TIMEOUT * 1000 ) + _currentRetry;
                Message psTimeoutMsg = new TimeoutMessage(RetryMessenger.getInstance());
                // Throws if a timeout is already pending, which makes this call return false even
                // though the retry was counted.
                setTimeout(psTimeoutMsg, time);
            }
            else
            {
                success = false;
            }
        }
        catch(Exception e)
        {
            success = false;
        }

        return success;
    }

    public void incrementCurrentRetry()
    {
        _currentRetry++;
    }

    public void setLSTContext(LSTContext lstContext)
    {
        _lstContext = lstContext;
    }

    public void setLSTData(LSTData lstData)
    {
        _lstData = lstData;
    }

    public void setMessageNumber(int messageNumber)
    {
        _messageNumber = messageNumber;
    }

    public int getMessageNumber()
    {
        return _messageNumber;
    }

    /**
     * Sets a timeout associated with this session.
     * A Session can only have one timeout associated with it at a time so
     * if setTimeout is called and another timeout is set an exception will
     * be thrown.
     * @param msg the message to send.
     * @param delay the delay before sending the message.
     * @exception java.lang.Exception if a timeout is already active.
     */
    public void setTimeout(Message msg, long delay) throws Exception {
        if (_timeout == null) {
            // Timeout is bound to the context's scheduler and this session, then registered with
            // the context's timer.
            _timeout = new LSTTimeout(_lstContext.getLSTScheduler(), this, msg, delay);
            _lstContext.getLSTTimer().schedule(_timeout);
        }
        else {
            throw new Exception("Session.setTimeout(): timeout != null");
        }
    }

    /**
     * Cancels any timeout set on this session.
     */
    @Override
    public void cancelTimeout() {
        if(LSTConstant.CONDUITS_LOGGING) LOGGER.debug("cancelTimeout() - in SendGenericSession->cancelTimeout()");

        if (_timeout != null) {
            // When the timer reports it cannot cancel, the timeout is unscheduled from the
            // scheduler instead.
            if (!_lstContext.getLSTTimer().cancel(_timeout)) {
                _lstContext.getLSTScheduler().unschedule(_timeout);
            }
            clearTimeout();
        }
    }

    /**
     * Clears the timeout. You won't normally need to call this when
     * handling a timeout using cancelTimeout() because clearTimeout is called
     * automatically.
     */
    public void clearTimeout() {
        _timeout = null;
    }

    public void resetSession()
    {
        if(LSTConstant.CONDUITS_LOGGING) LOGGER.debug("resetSession() - in SendGenericSession->resetSession()");

        // Drops references only. The message number and retry count survive.
        _timeout = null;
        _lstContext = null;
        _lstData = null;
    }
}
