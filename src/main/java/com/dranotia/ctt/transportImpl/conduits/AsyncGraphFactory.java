/*
 * Conduit factory that builds or removes a per-device pair of sessions between the top and bottom
 * muxes. Each pair is keyed by the address display string, a colon and the port number, the same
 * key DeviceAccessor derives for received messages. Every message is stopped after handling, so it
 * goes no further.
 */
package com.dranotia.ctt.transportImpl.conduits;

import com.dranotia.ctt.transport.DeviceData;

import conduits.ConduitFactory;
import conduits.Message;
import conduits.Mux;
import conduits.Side;
import conduits.Visitor;

public class AsyncGraphFactory extends ConduitFactory 
{
  Mux _topMux;
  Mux _bottomMux;

  public AsyncGraphFactory(Mux topMux, Mux bottomMux)
  {
    super();
    _topMux = topMux;
    _bottomMux = bottomMux;
  }
  
  public void accept(Visitor v) throws Exception 
  {
    v.atFactory(this, (v.getPrevious() == getSide(Side.A))?Side.A:Side.B);
  }

  public void factor(Message m)
  {
    if (m instanceof RemoveAsyncGraphMessage)
    {
      DeviceData devData = ((RemoveAsyncGraphMessage)m).getDeviceData();
      // Display string D and port 5000 give the key "D:5000"; creation builds the identical form,
      // so detach finds the entries.
      String id = new String(devData.getAddress().getDisplayString() + ":" + devData.getPortNumber());
     
      //detach the graph
      try
      {
        // If the top detach throws, the bottom one is skipped.
        _topMux.detach(id); 
        _bottomMux.detach(id);
      }
      catch (Exception e)
      {
         //TODO: log message
      }
    }
    else if (m instanceof CreateAsyncGraphMessage)
    {
      DeviceData devData = ((CreateAsyncGraphMessage)m).getDeviceData();
      AlertSession asess = new AlertSession(devData.getDeviceID());
      DevProtoSession dsess = new DevProtoSession();
      String id = new String(devData.getAddress().getDisplayString() + ":" + devData.getPortNumber());
     
      //link the alert and device protocol sessions between the muxes
      try
      {
        // The alert session sits above the device protocol session: its side B faces that session
        // and its side A faces the top mux.
        asess.attach(Side.B, dsess);
        dsess.attach(Side.A, asess);
        _topMux.attach(id, asess);
        asess.attach(Side.A, _topMux);
        _bottomMux.attach(id, dsess);
        dsess.attach(Side.B, _bottomMux);
      }
      catch (Exception e)
      {
         //TODO: log message
      }
    }
    m.stop();
  }
}
