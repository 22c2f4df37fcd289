/*
 * Shows a parent proxy beside a child area in a horizontal split pane, and swaps the child when
 * the parent reports a selection. Selecting a non-empty string shuts down the current child, after
 * an ApplyDialog if it has unsaved edits, and creates a child for that string; anything else shows
 * a placeholder sized to the child's maximum preferred size. The divider position is restored from
 * the conduit's local settings on a suitable resize and saved back on shutDown, under a key built
 * from the parent name without its dots.
 */
package com.dranotia.clientui;

import core.IntegerElem;
import core.MapElem;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;

public class MVSDIContainer extends MVContainer
{
  private static final int DIVIDER_LOCATION = 190;

  protected JSplitPane _split;

  protected String _parentName;

  protected boolean _dirty = false;

  Dimension _childMaximumPreferredSize;

  JPanel _childPanel;

  /**
   * Each param object is handled once per event number. Child changes are made before the
   * superclass sees the event; an empty _children list throws NoSuchElementException, which is
   * caught because there is then nothing to close.
   */
  public boolean eventOccurred(Object src, Object param, int eventID)
  {
    if (!alreadyHandled(param, eventID))
    {
      switch (eventID)
      {
      case MVEventListener.EVENT_DIRTY:
        _dirty = true;
        break;

      case MVEventListener.EVENT_CLEAN:
        _dirty = false;
        break;

      case MVEventListener.EVENT_SELECTION:
      case MVEventListener.EVENT_OPEN:
        try
        {
          VisualProxy controlled = (VisualProxy)_children.firstElement();

          if (_dirty)
          {
            // The ApplyDialog's answer is not read here. The dirty state is then cleared by
            // posting CLEAN to this container, and a new String passes the identity check, so the
            // CLEAN is never taken as a repeat.
            new ApplyDialog(_conduit, controlled);

            eventOccurred(this, new String(), MVEventListener.EVENT_CLEAN);
          }

          controlled.shutDown();
        }
        catch (NoSuchElementException nse)
        {
        }

        // An empty selection string or an OPEN event clears the remembered selection and shows the
        // "no selection" panel instead of creating a child (an OPEN target's child replaces it).
        if (eventID == MVEventListener.EVENT_SELECTION && !param.equals(""))
        {
          _param = (String)param;

          createChild((String)_param);
        }
        else
        {
          _param = null;
          onChildRemoved(null);
        }

        break;
      }

      return super.eventOccurred(src, param, eventID);
    }
    else
    {
      return false;
    }
  }

  /**
   * params must be a Hashtable. With a Child key, the placeholder size is re-read and the
   * remembered selection is sent as OPEN with a fresh String, which this class handles by closing
   * the child and clearing _param before the superclass sees it.
   */
  public void refresh(Object params)
  {
    super.refresh(params);

    if (((Hashtable)params).containsKey("Child"))
    {
      _childMaximumPreferredSize = _conduit.getMaximumPreferredSize(_childProxyName);

      if (_param != null)
      {
        eventOccurred(this, new String((String)_param), MVEventListener.EVENT_OPEN);
      }
    }
  }

  /**
   * Saves the divider only when it lies more than 10 pixels inside both insets, so a collapsed or
   * fully expanded position is not stored; e.g. a width of 800 with zero insets saves only
   * locations 11 to 789.
   */
  public void shutDown()
  {
    super.shutDown();

    int loc = _split.getDividerLocation();

    if (loc > _split.getInsets().left + 10 && loc < _split.getWidth() - _split.getInsets().right - 10)
    {
      MapElem m = new MapElem();

      m.addChild(new String("splitlocation"), new IntegerElem(loc));
      m.addChild(new String("lastsplitlocation"), new IntegerElem(_split.getLastDividerLocation()));

      Hashtable setter = new Hashtable(1);

      // The same key the constructor reads, e.g. parent "a.b.C" gives
      // "LocalSettings.MVSDIContainer.abC".
      setter.put(new String("LocalSettings.MVSDIContainer." + _parentName), m);

      _conduit.setData(setter, new SetDataAdapter());
    }
  }

  protected JComponent getNoSelectionPanel()
  {
    return new JPanel()
    {
      public Dimension getMinimumSize()
      {
        return getPreferredSize();
      }

      // Read on every call, so re-reading _childMaximumPreferredSize in refresh resizes existing
      // placeholders.
      public Dimension getPreferredSize()
      {
        return _childMaximumPreferredSize;
      }
    };
  }

  /**
   * Child swaps run on the Swing event thread via invokeLater; a 0x0 minimum lets the divider move
   * over the child.
   */
  protected void onChildCreated(VisualProxy child)
  {
    _dirty = false;

    final JComponent c = (JComponent)child;

    SwingUtilities.invokeLater(new Runnable()
    {
      public void run()
      {
        c.setMinimumSize(new Dimension(0, 0));

        _childPanel.removeAll();

        _childPanel.add(c, BorderLayout.CENTER);

        _childPanel.revalidate();
        _childPanel.repaint();
      }
    });
  }

  protected void onChildRemoved(VisualProxy child)
  {
    final JComponent c = getNoSelectionPanel();

    SwingUtilities.invokeLater(new Runnable()
    {
      public void run()
      {
        _childPanel.removeAll();

        _childPanel.add(c, BorderLayout.CENTER);

        _childPanel.revalidate();
        _childPanel.repaint();
      }
    });
  }

  public MVSDIContainer(OutputConduit conduit, Hashtable initializer)
  {
    this(conduit, (String)initializer.get("Parent"), initializer.get("ParentParams"), (String)initializer.get("Child"), (Hashtable)initializer.get("ChildParams"));
  }

  protected MVSDIContainer(OutputConduit conduit, String parentName, Object parentParams, String childName)
  {
    this(conduit, parentName, parentParams, childName, null);
  }

  protected MVSDIContainer(OutputConduit conduit, String parentName, Object parentParams, String childName, Hashtable childParams)
  {
    super(conduit, parentName, parentParams, childName, childParams);

    // _parent comes from the superclass constructor; only its SELECTION events are listened to
    // here.
    _parent.registerForEvent(MVEventListener.EVENT_SELECTION, this);

    setLayout(new BorderLayout());

    _childMaximumPreferredSize = _conduit.getMaximumPreferredSize(_childProxyName);
    if (_childMaximumPreferredSize.height == 0)
    {
      // Not measured yet: a placeholder child (its one-argument constructor) gives the size
      _conduit.requestVisualProxy(_childProxyName).shutDown();
      _childMaximumPreferredSize = _conduit.getMaximumPreferredSize(_childProxyName);
    }

    // This panel and the split pane both report a 0x0 minimum, so neither limits how far the
    // divider or the container can shrink.
    _childPanel = new JPanel()
    {
      public Dimension getMinimumSize()
      {
        return new Dimension(0, 0);
      }
    };

    _childPanel.setLayout(new BorderLayout());
    _childPanel.add(getNoSelectionPanel(), BorderLayout.CENTER);

    _split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, (JComponent)_parent, _childPanel)
    {
      public Dimension getMinimumSize()
      {
        return new Dimension(0, 0);
      }
    };

    _split.setOneTouchExpandable(true);
    _split.setDividerSize(8);
    _split.setDividerLocation(DIVIDER_LOCATION);

    add(_split, BorderLayout.CENTER);

    _parentName = "";

    // Drops every dot from the parent name, e.g. "x.y.Z" becomes "xyZ".
    StringTokenizer tokenizer = new StringTokenizer(parentName, ".");

    while (tokenizer.hasMoreTokens())
    {
      _parentName += tokenizer.nextToken();
    }

    try
    {
      // If getData throws GetDataException, the default location of 190 stays.
      MapElem m = (MapElem)_conduit.getData("LocalSettings.MVSDIContainer." + _parentName);

      final int initialSplitLocation = m.getChild("splitlocation").intValue();
      final int initialLastSplitLocation = m.getChild("lastsplitlocation").intValue();

      // Restore the saved divider once the split pane has been sized.
      _split.addComponentListener(new ComponentAdapter()
      {
        public void componentResized(ComponentEvent ce)
        {
          // Each resize retries until the saved location is more than 10 pixels short of the
          // bottom inset, e.g. below 590 for a height of 600 with zero insets; the listener then
          // removes itself.
          if (initialSplitLocation < _split.getHeight() - _split.getInsets().bottom - 10)
          {
            _split.setDividerLocation(initialSplitLocation);
            _split.setLastDividerLocation(initialLastSplitLocation);

            _split.removeComponentListener(this);
          }
        }
      });
    }
    catch (GetDataException gde)
    {
    }
  }

  protected MVSDIContainer(OutputConduit conduit, String parentName, String childName, Hashtable childParams)
  {
    this(conduit, parentName, null, childName, childParams);
  }

  protected MVSDIContainer(OutputConduit conduit, String parentName, String childName)
  {
    this(conduit, parentName, null, childName, null);
  }
}
