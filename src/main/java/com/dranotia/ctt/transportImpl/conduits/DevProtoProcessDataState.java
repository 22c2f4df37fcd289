/*
 * State shared by every DevProtoSession: received data that asks for an acknowledgement gets one,
 * while outgoing data is ignored.
 */
package com.dranotia.ctt.transportImpl.conduits;

import conduits.MessageTransporter;
import conduits.Session;
import conduits.State;

class DevProtoProcessDataState extends GenericState
{
   private static final DevProtoProcessDataState instance = new DevProtoProcessDataState();

   public void rcvData(ReceiveMessage msg, Session session) throws Exception
   {
      if (msg.getRcvDevData().shouldAck())
      {
         sendAck(session, msg);
      }
   }

   public void sendData(SendMessage msg, Session session) throws Exception
   {
      //do nothing
   }

   public static State getInstance()
   {
      return instance;
   }

   /**
    * Builds the ack from the received device data and runs the transporter at once, back to the
    * conduit the message came from; any failure is dropped and no ack goes out.
    */
   private void sendAck(Session session, ReceiveMessage rcvMsg)
   {
      try
      {
         SendMessage sndMsg = new SendMessage(SendMessenger.getInstance());
         sndMsg.setSendData(rcvMsg.getRcvDevData().getAckData());
         sndMsg.setAddress(rcvMsg.getRcvDevData().getAckAddress());

         MessageTransporter mt = new MessageTransporter(rcvMsg.getPreviousConduit(), rcvMsg.getPreviousConduit(), sndMsg);
         mt.run();
      }
      catch (Exception e)
      {
         //TODO: log this message
      }
   }
}
