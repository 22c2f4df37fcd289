package com.dranotia.clientui;

import static org.junit.Assert.assertEquals;

import core.Element;
import core.ListElem;

import java.awt.Dimension;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.Test;

/** The main window's device pane (an MVSDIContainer): Quick Find's status messages reach its listeners. */
public class MVContainerTest
{
  @Test
  public void parentStatusMessageReachesContainerListeners() throws Exception
  {
    OutputConduitAdapter conduit = new OutputConduitAdapter(null) {
      public Element callRule(String rule, ListElem params) throws RuleException { throw new RuleException(rule, params, null); }
      public Element getData(String path) throws GetDataException { throw new GetDataException(new Hashtable()); }
      public Dimension getMaximumPreferredSize(String name) { return new Dimension(1, 1); }
    };
    Hashtable init = new Hashtable();
    init.put("Parent", "clientui.device.find.FindByName");
    init.put("Child", "clientui.device.find.FindByName");
    MVSDIContainer container = new MVSDIContainer(conduit, init);
    final Vector heard = new Vector();
    container.registerForEvent(MVEventListener.EVENT_STATUSMESSAGE, new MVEventListener() {
      public boolean eventOccurred(Object src, Object param, int eventID) { return heard.add(param); }
    });
    ((MVPanel)container._parent).eventOccurred(container._parent, "Found 1 devices.", MVEventListener.EVENT_STATUSMESSAGE);
    assertEquals("[Found 1 devices.]", heard.toString());
  }
}
