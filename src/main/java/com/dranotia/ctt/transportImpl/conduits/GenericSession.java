/*
 * Session for one graph that starts in SendDataState and keeps the send and receive management
 * data plus timeouts keyed by caller ids. sendData schedules a SendMessage toward side B, and
 * generateError schedules an ErrorMessage toward side A, both on the VisitorScheduler.
 * scheduleRetry arms a RetryMessenger timeout per packet sequence number until the device's retry
 * limit is reached. resetSession drops both management data and cancels every timeout.
 */
package com.dranotia.ctt.transportImpl.conduits;

import com.dranotia.ctt.transport.ManagementData;
import com.dranotia.ctt.transport.PacketControlInfo;
import com.dranotia.ctt.transport.SendDeviceData;

import conduits.ConduitTimer;
import conduits.Message;
import conduits.MessageTransporter;
import conduits.Session;
import conduits.Side;
import conduits.Timeout;
import conduits.VisitorScheduler;

import java.util.Enumeration;
import java.util.Hashtable;

class GenericSession extends Session 
{
   private Hashtable _timeouts;
   short             _graphID;
   String            _deviceID;
   ManagementData    _rcvMdata;
   ManagementData    _sndMdata;
   String            _mgmtProtocol;

   public GenericSession(short graphID)
   {
      super(SendDataState.getInstance());

      // Must exist before resetSession runs, because that method walks this table.
      _timeouts = new Hashtable();
      resetSession();
      _graphID = graphID;
   }

   public void setDeviceID(String devID)
   {
      _deviceID = devID;
   }

   public String getDeviceID()
   {
      return _deviceID;
   }

   public void resetSession()
   {
      _rcvMdata = null;
      _sndMdata = null;

      cancelAllTimeouts();
   }

   public ManagementData getRcvManagementData()
   {
      return _rcvMdata;
   }

   public void setRcvManagementData(ManagementData mdata)
   {
      _rcvMdata = mdata;
   }

   public ManagementData getSndManagementData()
   {
      return _sndMdata;
   }

   public void setSndManagementData(ManagementData mdata)
   {
      _sndMdata = mdata;
   }

   public void setManagementProtocol(String mgmtProtocol)
   {
      _mgmtProtocol = mgmtProtocol;
   }

   public String getManagementProtocol()
   {
      return _mgmtProtocol;
   }

   /**
    * Reusing an id replaces the stored Timeout; the earlier one stays scheduled and can no longer
    * be cancelled by id.
    */
   public void setTimeout(Object id, Message msg, long timer) throws Exception
   {
      Timeout t = new Timeout(this, msg, timer);
      _timeouts.put(id, t);
      ConduitTimer.getInstance().schedule(t);
   }

   public void cancelTimeout(Object id) 
   {
      Timeout t = (Timeout)_timeouts.get(id);
      if (null != t)
      {
         if (!ConduitTimer.getInstance().cancel(t))
         {
            //unschedule if not in timer queue
            VisitorScheduler.getInstance().unschedule(t);
         }

         clearTimeout(id);
      }
   }
   
   /**
    * Cancels or unschedules each stored timeout, then clears the table in one step.
    */
   private void cancelAllTimeouts()
   {
      Enumeration timeouts = _timeouts.elements();
      while (timeouts.hasMoreElements())
      {
         Timeout t = (Timeout)timeouts.nextElement();
         if (!ConduitTimer.getInstance().cancel(t))
         {
            //unschedule if not in timer queue
            VisitorScheduler.getInstance().unschedule(t);
         }
      }
      
      _timeouts.clear();
   }
   
   /**
    * Removes only the table entry; the timeout itself is not cancelled.
    */
   public void clearTimeout(Object id)
   {
      _timeouts.remove(id);
   }

   /**
    * Failures are swallowed, so the caller gets no sign that the data was not sent.
    */
   public void sendData(byte[] data)
   {
      try
      {
         // Needs the send management data set; the message goes down toward side B at normal
         // priority.
         SendMessage sendMsg = new SendMessage(_sndMdata, _graphID);
         sendMsg.setMessenger(SendMessenger.getInstance());
         sendMsg.setSendData(data);
         MessageTransporter mt = new MessageTransporter(this, getSide(Side.B), sendMsg);
         VisitorScheduler.getInstance().schedule(mt, VisitorScheduler.NORMAL_PRIORITY);
      }
      catch (Exception e)
      {
         //TODO: log this error
      }
   }

   /**
    * Returns false when the retry limit is reached or anything throws, for example when the send
    * management data is missing. With a limit of 3, calls that see retry counts 0, 1 and 2
    * schedule a retry, and the fourth returns false.
    */
   public boolean scheduleRetry(PacketControlInfo packetInfo)
   {
      try
      {
         int currentRetry = packetInfo.getCurrentRetry();
         if (currentRetry < ((SendDeviceData)_sndMdata.getDeviceData()).getMaxNumberPacketRetries())
         {
            packetInfo.incrementCurrentRetry();
            // The delay is the send timeout times 1000 plus the retry count read before
            // incrementing.
            int timeout = currentRetry + (((SendDeviceData)_sndMdata.getDeviceData()).getSndTimeout() * 1000);
            TimeoutMessage timeoutMsg = new TimeoutMessage(RetryMessenger.getInstance(), new Integer(packetInfo.getSequenceNumber()));
            // The Integer sequence number serves as the timeout id, so cancelTimeout with an equal
            // Integer finds it.
            setTimeout(new Integer(packetInfo.getSequenceNumber()), timeoutMsg, timeout);
         }
         else
         {
            //max retries reached
            return false;
         }
      }
      catch (Exception e)
      {
         //retry could not be scheduled
         return false;
      }
      
      //retry scheduled
      return true;
   }
   
   public void generateError(String errorType)
   {
      try
      {
         // The error goes up toward side A with the receive management data at normal priority;
         // failures are dropped.
         ErrorMessage err = new ErrorMessage(_graphID, errorType);
         err.setMessenger(ReceiveMessenger.getInstance());
         err.setManagementData(_rcvMdata);
         MessageTransporter mt = new MessageTransporter(this, getSide(Side.A), err);
         VisitorScheduler.getInstance().schedule(mt, VisitorScheduler.NORMAL_PRIORITY);
      }
      catch (Exception e)
      {
         //TODO: log this error
      }

   }

}
