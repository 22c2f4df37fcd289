/*
 * Session for one device that starts in RcvAlertState and keeps management data and scheduled
 * timeouts in two Hashtables keyed by caller-chosen ids. Timeouts are scheduled on the shared
 * ConduitTimer. cancelTimeout also removes a timeout from the visitor scheduler when the timer no
 * longer holds it.
 */
package com.dranotia.ctt.transportImpl.conduits;

import com.dranotia.ctt.transport.ManagementData;

import conduits.ConduitTimer;
import conduits.Message;
import conduits.Session;
import conduits.Timeout;
import conduits.VisitorScheduler;

import java.util.Hashtable;

class AlertSession extends Session 
{
   private short _graphID;
   private String _deviceID;
   private Hashtable _mdata;
   private Hashtable _timeouts;
   private String _mgmtProtocol;

   public AlertSession(String deviceID)
   {
      super(RcvAlertState.getInstance());
      
      _deviceID = deviceID;
      _mdata = new Hashtable();
      _timeouts = new Hashtable();
   }

   public String getDeviceID()
   {
      return _deviceID;
   }
   
   public void setDeviceID(String deviceID)
   {
      _deviceID = deviceID;
   }

   /**
    * Clears only the management data; timeouts stay scheduled.
    */
   public void resetSession()
   {
      _mdata.clear();
   }
   
   public ManagementData getRcvManagementData(Object id)
   {
      return (ManagementData)_mdata.get(id);
   }

   
   /**
    * Hashtable rejects null, so a null id or mdata throws NullPointerException.
    */
   public void setRcvManagementData(Object id, ManagementData mdata)
   {
      _mdata.put(id, mdata);
   }
   
   
   public void removeRcvManagementData(Object id)
   {
      _mdata.remove(id);
   }
   
   public void setManagementProtocol(String mgmtProtocol)
   {
      _mgmtProtocol=mgmtProtocol;
   }
   
   public String getManagementProtocol()
   {
      return _mgmtProtocol;
   }
   
   
   /**
    * Reusing an id replaces the stored Timeout, leaving the earlier one scheduled but no longer
    * reachable through cancelTimeout.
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

         _timeouts.remove(id);
      }
   }
   
   /**
    * Forgets the timeout without cancelling it, so it can still fire.
    */
   public void clearTimeout(Object id)
   {
      _timeouts.remove(id);
   }
}
