/*
 * Shows one visual proxy for a set of target devices, but first tracks which targets are
 * responding and which pass a capability rule. initialize fetches each target's name, marks every
 * target inactive, then replays each target's current bidi status through event. event moves
 * targets in and out of the inactive list and calls checkCapabilities once none are left.
 * checkCapabilities either builds the proxy through createProxy or lists the devices that failed;
 * onContinue lets the user go on with the remaining subset. _displayMode and the two device lists
 * are shared state that setNames reads to rebuild the status panel on the Swing thread.
 */
package com.dranotia.clientui.device;

import com.dranotia.clientui.MethodAdapter;
import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.OutputConduitException;
import com.dranotia.clientui.RemoveObserverAdapter;
import com.dranotia.clientui.RuleException;
import com.dranotia.clientui.SynchronizationListener;
import com.dranotia.clientui.SynchronizationMonitor;
import com.dranotia.clientui.VisualProxy;
import com.dranotia.util.SortedLinkedList;

import core.Element;
import core.ElementIterator;
import core.ListElem;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

  public class MultiDeviceSingleProxyPage extends DevicePage
  {
    /**
     * Values stored in _displayMode, which starts at DISPLAY_WAITING (0) and selects the status
     * text in setNames and the action taken by event and onContinue.
     */
    static final int DISPLAY_WAITING = 0;
    static final int DISPLAY_NOTRESPONDING = 1;
    static final int DISPLAY_INCAPABLEOFTASK = 2;
    static final int DISPLAY_PROXY = 3;

    int _displayMode = 0;
    JPanel _panel;
    JButton _refreshButton;
    JButton _continueButton;
    /**
     * Target ids whose last bidi status was anything other than "bidiActive"; initialize first
     * adds every target here.
     */
    LinkedList _inactiveDevices;
    /**
     * Active targets missing from the GetFilteredDevices result; checkCapabilities clears and
     * refills it, and event drops a target from it when that target goes inactive.
     */
    LinkedList _incapableDevices;
    /**
     * Maps each target id to the name returned by its getName call, so setNames can list devices
     * by name.
     */
    HashMap _names;
    /**
     * Stays null until createProxy runs.
     */
    VisualProxy _proxy;


    public MultiDeviceSingleProxyPage(OutputConduit conduit,
                                       Hashtable params)
    {
      super(conduit, params);

      _panel = new JPanel();
      _inactiveDevices = new LinkedList();
      _incapableDevices = new LinkedList();
      _names = new HashMap(20);

      setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
      _panel.setLayout(new GridBagLayout());
      _panel.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));

      JScrollPane scrollPane = new JScrollPane(_panel);
      scrollPane.setBorder(BorderFactory.createEmptyBorder());
      add(scrollPane, BorderLayout.CENTER);

      // The buttons are only created here; setNames decides whether each one is placed in the
      // panel for the current mode.
      _refreshButton = new JButton(VisualProxy._labels.getString("Refresh"));
      _refreshButton.addActionListener(
        new ActionListener()
        {
          public void actionPerformed(ActionEvent e)
          {
            onRefresh();
          }
        });

      _continueButton = new JButton(VisualProxy._labels.getString("Continue"));
      _continueButton.addActionListener(
        new ActionListener()
        {
          public void actionPerformed(ActionEvent e)
          {
            onContinue();
          }
        });
    }

    public void event(String subjectId, String event, Element param)
    {
      super.event(subjectId, event, param);
      // Only bidiStatus events are handled here; every other event goes to the superclass alone.
      if (event.equals("bidiStatus"))
      {
        // Any status value other than "bidiActive" counts as inactive.
        if (param.stringValue().equals("bidiActive"))
        {
          // The contains check turns a repeated active status for an already active target into a
          // no-op.
          if (_inactiveDevices.contains(subjectId))
          {
            _inactiveDevices.remove(subjectId);
            switch(_displayMode)
            {
              case DISPLAY_WAITING:
              case DISPLAY_NOTRESPONDING:
                // Example: with three targets and two inactive, one reporting active leaves one
                // inactive, so only the name list is redrawn; when the last one reports active the
                // capability check starts.
                if (_inactiveDevices.size() == 0)
                {
                  checkCapabilities();
                }
                else
                  setNames();

                break;
              // In incapable mode a device that comes back triggers a new check that now includes
              // it; in DISPLAY_PROXY mode no case matches and the existing proxy is kept.
              case DISPLAY_INCAPABLEOFTASK:
                checkCapabilities();
                break;
            }
          }
        }
        else
        {
          if (!_inactiveDevices.contains(subjectId))
          {
            _inactiveDevices.add(subjectId);
            // Removing the target from the incapable list keeps the two lists disjoint, which the
            // counts in createProxy and setNames rely on.
            _incapableDevices.remove(subjectId);
            switch(_displayMode)
            {
              case DISPLAY_PROXY:
                // Stop listening for events, then power down.
                _proxy.unregisterForEvent(2, this);
                _proxy.unregisterForEvent(3, this);
                // The ids unregistered here must match the ones createProxy registers: 2, 3, 4
                // through 8, 11 and 12.
                for (int i = 4; i <= 8; ++i)
                  _proxy.unregisterForEvent(i, this);
                _proxy.unregisterForEvent(11, this);
                _proxy.unregisterForEvent(12, this);

                _proxy.shutDown();

                // Sends the same eventOccurred code 3 that synchronize sends.
                eventOccurred(this, new String(), 3);
                // fall through
              case DISPLAY_INCAPABLEOFTASK:
                // Both the proxy view and the incapable view fall back to the not-responding view;
                // in waiting and not-responding modes the mode is kept and only setNames below
                // runs.
                _displayMode = DISPLAY_NOTRESPONDING;
                SwingUtilities.invokeLater(
                  new Runnable()
                  {
                    public void run()
                    {
                      // The scroll pane holding _panel is put back because createProxy or an error
                      // view may have replaced the page contents.
                      removeAll();
                      JScrollPane scrollPane = new JScrollPane(_panel);
                      scrollPane.setBorder(BorderFactory.createEmptyBorder());
                      add(scrollPane, BorderLayout.CENTER);
                      revalidate();
                      repaint();
                    }
                  });
            }
            setNames();
          }
        }
      }
    }

    public void initialize()
    {
      super.initialize();
      // With no targets nothing is requested and the page stays in waiting mode.
      if (_targets.size() > 0)
      {
        try
        {
          // All name requests go out in one getData call; each key is "<target>.getName", and the
          // same key is used to read the answer.
          Vector requests = new Vector(_targets.size(), 1);
          Enumeration targetList = _targets.elements();
          while(targetList.hasMoreElements())
          {
            String target = (String)targetList.nextElement();
            requests.addElement(target + ".getName");
          }

          Hashtable result = _conduit.getData(requests);
          targetList = _targets.elements();
          while(targetList.hasMoreElements())
          {
            String target = (String)targetList.nextElement();
            Element returnVal = (Element)result.get(target + ".getName");
            _names.put(target, returnVal.stringValue());
            // Every target starts inactive so that replaying its status below moves the active
            // ones out through event.
            _inactiveDevices.add(target);
          }
          setNames();
          // The observer is registered before the current status is read, so a change that arrives
          // during the read still reaches event.
          if (_observeBidi)
          {
            _conduit.addObserver(_targets, "bidiStatus", this);
          }

          requests = new Vector(_targets.size(), 1);
          targetList = _targets.elements();
          while(targetList.hasMoreElements())
          {
            String target = (String)targetList.nextElement();
            requests.addElement(target + ".bidiStatus");
          }

          result = _conduit.getData(requests);
          targetList = _targets.elements();
          while(targetList.hasMoreElements())
          {
            String target = (String)targetList.nextElement();
            Element returnVal = (Element)result.get(target + ".bidiStatus");
            // If all targets turn out active, the last replayed event empties the inactive list
            // and starts checkCapabilities while the mode is still waiting.
            event(target, "bidiStatus", returnVal);
          }

          // Any target still inactive after the replay switches the page to the not-responding
          // view with its Refresh and Continue buttons.
          if (_inactiveDevices.size() > 0)
          {
            _displayMode = DISPLAY_NOTRESPONDING;
            setNames();
          }
        }
        catch(OutputConduitException e)
        {
          // A failed data request replaces the whole page with a single error label.
          SwingUtilities.invokeLater(
            new Runnable()
            {
              public void run()
              {
                setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
                JComponent labelpanel =
                  new JLabel(VisualProxy._labels.getString("Error"));
                labelpanel.setBackground(Color.white);
                labelpanel.setOpaque(true);
                labelpanel.setBorder(BorderFactory.createCompoundBorder(
                  BorderFactory.createLineBorder(Color.darkGray),
                  BorderFactory.createEmptyBorder(10,10,10,10)));
                removeAll();
                add(labelpanel, BorderLayout.NORTH);
                revalidate();
                repaint();
              }
            });
        }
      }
    }

    public void shutDown()
    {
      super.shutDown();
      // When no proxy was ever created the call throws NullPointerException, which is swallowed so
      // the observer removal below still runs.
      try {_proxy.shutDown();} catch(NullPointerException npe) {}
      if (_observeBidi)
      {
        _conduit.removeObserver(_targets, "bidiStatus", this, new RemoveObserverAdapter());
      }
    }

    public void synchronize(SynchronizationListener listener)
    {
      // The monitor counts one pending call for the proxy when there is one; finalCall is made
      // either way, so a page without a proxy finishes at once.
      SynchronizationMonitor monitor = new SynchronizationMonitor(this, listener);

      if (_proxy != null)
      {
        monitor.incrementCalls();
        _proxy.synchronize(monitor);
      }
      monitor.finalCall();
      eventOccurred(this, new String(), 3);
    }

    protected void onContinue()
    {
      // From the not-responding view, Continue checks the capabilities of the active targets only;
      // from the incapable view it builds the proxy from targets in neither list.
      switch(_displayMode)
      {
        case DISPLAY_NOTRESPONDING:
          checkCapabilities();
          break;
        case DISPLAY_INCAPABLEOFTASK:
          createProxy();
          break;
      }
    }

    protected void onRefresh()
    {
      MethodAdapter callback = new MethodAdapter();
      // Only inactive targets are asked to refresh; the MethodAdapter callback is shared by all
      // calls, and any new status comes back through bidiStatus events.
      Iterator targets = _inactiveDevices.iterator();
      while(targets.hasNext())
      {
        String target = (String)targets.next();
        _conduit.callMethod(target, "refresh", callback);
      }
    }

    private void checkCapabilities()
    {
      // The rule call runs in a task given to the conduit's post, and every Swing change inside it
      // is handed back through invokeLater.
      _conduit.post(
        new Runnable()
        {
          public void run()
          {
            try
            {
              _incapableDevices.clear();
              ListElem devices = new ListElem();
              Enumeration targets = _targets.elements();
              while(targets.hasMoreElements())
              {
                String target = (String)targets.nextElement();
                if (!_inactiveDevices.contains(target))
                  devices.add(target);
              }

              ListElem params = new ListElem();
              params.add(_capability);
              params.add(devices);
              // The rule gets the capability and the list of active target ids, and its result's
              // children are read as the ids that fulfil it.
              Element fulfillingDevices = _conduit.callRule("GetFilteredDevices", params);

              // Example: 4 targets with 1 inactive gives 3 active; a result with 3 children counts
              // as all passing and the proxy is built at once, without filling the incapable list.
              if (fulfillingDevices.getNumChildren() == _targets.size() - _inactiveDevices.size())
              {
                createProxy();
                return;
              }
              else
              {
                _displayMode = DISPLAY_INCAPABLEOFTASK;
                SwingUtilities.invokeLater(
                  new Runnable()
                  {
                    public void run()
                    {
                      removeAll();
                      JScrollPane scrollPane = new JScrollPane(_panel);
                      scrollPane.setBorder(BorderFactory.createEmptyBorder());
                      add(scrollPane, BorderLayout.CENTER);
                      revalidate();
                      repaint();
                    }
                  });
              }

              // Each active target whose id is not among the result's children is recorded as
              // incapable.
              Enumeration targetList = _targets.elements();
              while(targetList.hasMoreElements())
              {
                String target = (String)targetList.nextElement();
                boolean found = false;
                if (!_inactiveDevices.contains(target))
                {
                  ElementIterator elements = fulfillingDevices.iterator();
                  while(elements.hasNext() && !found)
                  {
                    Element e = elements.next();
                    found = target.equals(e.stringValue());
                  }
                  if (!found)
                    _incapableDevices.add(target);
                }
              }

              // Because the mode is now DISPLAY_INCAPABLEOFTASK, setNames lists the incapable
              // devices and not the inactive ones.
              setNames();
            }
            catch(RuleException re)
            {
              SwingUtilities.invokeLater(
                new Runnable()
                {
                  public void run()
                  {
                    JComponent labelpanel =
                      new JLabel(VisualProxy._labels.getString("Error"));
                    labelpanel.setBackground(Color.white);
                    labelpanel.setOpaque(true);
                    labelpanel.setBorder(BorderFactory.createCompoundBorder(
                      BorderFactory.createLineBorder(Color.darkGray),
                      BorderFactory.createEmptyBorder(10,10,10,10)));
                    removeAll();
                    add(labelpanel, BorderLayout.NORTH);
                    revalidate();
                    repaint();
                  }
                });
            }
          }
        });
    }

    final void createProxy()
    {
      _displayMode = DISPLAY_PROXY;
      // Builds a ';'-separated list of targets that are active and capable, for example "a;c" when
      // b is inactive.
      String targets = "";
      Enumeration targetList = _targets.elements();
      while(targetList.hasMoreElements())
      {
        String target = (String)targetList.nextElement();
        if (!_inactiveDevices.contains(target) && !_incapableDevices.contains(target))
          targets += (targets.length() > 0 ? ";" : "") + target;
      }

      // The params are cloned so that setting Target does not change the shared _params table.
      Hashtable params = (Hashtable)_params.clone();
      params.put("Target", targets);
      _proxy = _conduit.requestVisualProxy(_proxyName, params);

      _proxy.registerForEvent(2, this);
      _proxy.registerForEvent(3, this);
      for (int i = 4; i <= 8; ++i)
        _proxy.registerForEvent(i, this);
      _proxy.registerForEvent(11, this);
      _proxy.registerForEvent(12, this);

      Border b1 = BorderFactory.createEmptyBorder(0,0,0,0);
      TitledBorder titledBorder;
      // When some targets are left out, the title reads as X of Y: X is the count of usable
      // targets, and the label key is "XofYDevices" for type "*" or "XofY" followed by the type
      // and "s" otherwise.
      if (_inactiveDevices.size() + _incapableDevices.size() > 0)
      {
        int total = _targets.size();
        titledBorder = BorderFactory.createTitledBorder(b1,
          MessageFormat.format(VisualProxy._labels.getString("XofY" + (_type.equals("*") ? "Devices" : _type + "s")),
                               String.valueOf(total - _inactiveDevices.size() - _incapableDevices.size()),
                               String.valueOf(total)),
          TitledBorder.LEFT,
          TitledBorder.ABOVE_TOP,
          new Font("SansSerif", Font.BOLD, 12));
      }
      else
        titledBorder = BorderFactory.createTitledBorder(b1,
          getTitle(),
          TitledBorder.LEFT,
          TitledBorder.ABOVE_TOP,
          new Font("SansSerif", Font.BOLD, 12));

      ((JComponent)_proxy).setBorder(titledBorder);
      // Declared final so the Runnable below can add it on the Swing thread.
      final JScrollPane pane = new JScrollPane((JComponent)_proxy);
      pane.setBorder(BorderFactory.createEmptyBorder());

      SwingUtilities.invokeLater(
        new Runnable()
        {
          public void run()
          {
            removeAll();
            add(pane, BorderLayout.CENTER);
            revalidate();
            repaint();
          }
        });
    }

    final void setNames()
    {
      final JLabel topLabel;
      // The top label text comes from the display mode; DISPLAY_PROXY gets an empty label.
      switch(_displayMode)
      {
        case DISPLAY_WAITING:
          topLabel = new JLabel(VisualProxy._labels.getString("WaitingForResponse"));
          break;
        case DISPLAY_NOTRESPONDING:
          topLabel = new JLabel(VisualProxy._labels.getString("DevicesNotResponding"));
          break;
        case DISPLAY_INCAPABLEOFTASK:
          topLabel = new JLabel(VisualProxy._labels.getString("DeviceIncapableOfTask"));
          break;
        default:
          topLabel = new JLabel("");
          break;
      }

      final SortedLinkedList sortedList = new SortedLinkedList();
      // With a single target no names are listed, only the top label.
      if (_targets.size() > 1)
      {
        // Names come from the incapable list in incapable mode and from the inactive list in all
        // other modes, and are kept sorted.
        LinkedList devices = _inactiveDevices;
        if (_displayMode == DISPLAY_INCAPABLEOFTASK)
          devices = _incapableDevices;
        Iterator names = devices.iterator();
        while(names.hasNext())
        {
          sortedList.add(_names.get(names.next()));
        }
      }

      final boolean addRefresh = _displayMode == DISPLAY_NOTRESPONDING;
      // Continue is offered only when at least one target is both active and capable, for example
      // 5 targets with 2 inactive and 1 incapable leaves 2.
      final boolean addContinue = ((_displayMode == DISPLAY_NOTRESPONDING) ||
        (_displayMode == DISPLAY_INCAPABLEOFTASK)) &&
        (_targets.size() - _inactiveDevices.size() - _incapableDevices.size() > 0);

      SwingUtilities.invokeLater(
        new Runnable()
        {
          public void run()
          {
            _panel.removeAll();
            GridBagConstraints constraints = new GridBagConstraints();
            constraints.anchor = GridBagConstraints.NORTHWEST;
            constraints.insets = new Insets(0, 0, 5, 0);
            constraints.weightx = 1;
            constraints.gridx = 0;
            constraints.gridy = 0;
            // With no names the top label takes all spare height, which keeps it at the top of the
            // panel.
            constraints.weighty = sortedList.size() == 0 ? 1 : 0;
            _panel.add(topLabel, constraints);
            constraints.insets = new Insets(0, 20, 0, 0);
            Iterator names = sortedList.iterator();
            constraints.gridy = 1;
            while(names.hasNext())
            {
              String name = (String)names.next();
              // Only the last name gets vertical weight, so spare space collects below the list.
              constraints.weighty = names.hasNext() ? 0 : 1;
              _panel.add(new JLabel(name), constraints);
              constraints.gridy++;
            }

            constraints.anchor = GridBagConstraints.NORTHEAST;
            constraints.insets = new Insets(0, 5, 0, 0);
            constraints.gridx = 1;
            constraints.gridy = 0;
            constraints.weighty = 0;
            if (addRefresh)
            {
              constraints.weightx = 1;
              _panel.add(_refreshButton, constraints);
              constraints.gridx++;
            }
            if (addContinue)
            {
              // Continue takes the horizontal weight only when it is in column 1, meaning Refresh
              // was not added; after Refresh it sits in column 2 with no weight.
              constraints.weightx = constraints.gridx == 1 ? 1 : 0;
              _panel.add(_continueButton, constraints);
            }

            _panel.revalidate();
            _panel.repaint();
          }
        });
    }

  }
