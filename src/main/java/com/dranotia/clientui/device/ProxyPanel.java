package com.dranotia.clientui.device;

import com.dranotia.clientui.EventListener;
import com.dranotia.clientui.MVEventListener;
import com.dranotia.clientui.MVPanel;
import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.OutputConduitException;
import com.dranotia.clientui.RemoveObserverAdapter;
import com.dranotia.clientui.SynchronizationListener;
import com.dranotia.clientui.VisualProxy;

import core.Element;
import core.ListElem;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/**
 * One device's part of a multi-device page: a titled frame ("name (model)") that holds the task's
 * page for this device. The page is made only on activate(), once the device answers (bidiActive)
 * and passes the task's capability filter; until then the frame says why it is empty. The page's
 * messages are passed on to the listeners of this panel.
 */
public class ProxyPanel extends MVPanel implements EventListener, MVEventListener
{
  String _target;
  String _proxyName;
  String _capability;
  boolean _observeBidi;
  Hashtable _params;
  VisualProxy _proxy;
  boolean _activated = false;
  boolean _observing = false;

  /** Makes the device's page if not done yet; true when this call made it (or tried to). */
  public synchronized boolean activate()
  {
    // The method is synchronized and _activated is set before posting, so concurrent calls post
    // the setup only once.
    if (_activated)
      return false;
    _activated = true;
    _conduit.post(new Runnable()
    {
      public void run()
      {
        try
        {
          // _observing stays true after the device drops out, so a later activation adds no second
          // observer, and shutDown removes only an observer that was added.
          if (_observeBidi && !_observing)
          {
            _conduit.addObserver(_target, "bidiStatus", ProxyPanel.this);
            _observing = true;
          }
          // When the status is not bidiActive, the frame says so and _activated stays true until a
          // bidiActive event resets it.
          if (!_conduit.getData(_target + ".bidiStatus").stringValue().equals("bidiActive"))
          {
            show(new JLabel(VisualProxy._labels.getString("DeviceNotResponding")));
            return;
          }
          Element capable = _conduit.callRule("GetFilteredDevices", new ListElem().add(_capability).add(new ListElem().add(_target)));
          if (capable.getNumChildren() == 0)
          {
            show(new JLabel(VisualProxy._labels.getString("DeviceIncapableOfTask")));
            return;
          }
          Hashtable params = (Hashtable)_params.clone();
          params.put("Target", _target);
          _proxy = _conduit.requestVisualProxy(_proxyName, params);
          // This registers ids 2 to 8, 11 and 12, the same set MultiDeviceSingleProxyPage uses.
          for (int i = 2; i <= 12; i++)
            if (i < 9 || i > 10)
              _proxy.registerForEvent(i, ProxyPanel.this);
          show((Component)_proxy);
        }
        catch (OutputConduitException e)
        {
          show(new JLabel(VisualProxy._labels.getString("Error") + ": " + e.getMessage()));
        }
      }
    });
    return true;
  }

  void show(final Component content)
  {
    SwingUtilities.invokeLater(new Runnable()
    {
      public void run()
      {
        removeAll();
        add(content, BorderLayout.CENTER);
        revalidate();
        repaint();
      }
    });
  }

  /** A device that stops answering loses its page; it is made again when it answers. */
  public void event(String subjectId, String event, Element param)
  {
    if (event.equals("bidiStatus") && !param.stringValue().equals("bidiActive") && _proxy != null)
    {
      _proxy.shutDown();
      _proxy = null;
      _activated = false;
      show(new JLabel(VisualProxy._labels.getString("DeviceNotResponding")));
    }
    else if (event.equals("bidiStatus") && param.stringValue().equals("bidiActive") && _proxy == null)
    {
      // Clearing the flag lets activate() run again for a device that was shown as not responding
      // or incapable.
      _activated = false;
      activate();
    }
  }

  public void synchronize(SynchronizationListener listener)
  {
    // Without a page there is nothing to save, so success is reported at once.
    if (_proxy != null)
      _proxy.synchronize(listener);
    else
      listener.synchronizationSucceeded(this);
  }

  public void shutDown()
  {
    super.shutDown();
    if (_proxy != null)
      _proxy.shutDown();
    if (_observeBidi && _observing)
      _conduit.removeObserver(_target, "bidiStatus", this, new RemoveObserverAdapter());
  }

  public ProxyPanel(OutputConduit conduit, String target, String title, String proxyName, String capability, boolean observeBidi, Hashtable params)
  {
    super(conduit, true, false);
    _target = target;
    _proxyName = proxyName;
    _capability = capability;
    _observeBidi = observeBidi;
    _params = params;
    setLayout(new BorderLayout());
    setBackground(Color.white);
    setBorder(BorderFactory.createTitledBorder(title));
    add(new JLabel(VisualProxy._labels.getString("Waiting")), BorderLayout.CENTER);
  }
}
