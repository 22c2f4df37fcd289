package com.dranotia.clientui;

import core.Element;
import core.IntegerElem;
import core.MapElem;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicSplitPaneUI;

/**
* A selection-driven single instance container.
*
*/
public class MVSDIContainer extends MVContainer
{

	/** Dirty flag indicates if a change occurred in the child section
	*     since it was selected */
    protected boolean _dirty = false;

	 /** The horizontal split pane used to divide the parent and child panes */
    protected JSplitPane _split;

	/** The parent proxy name with the dots of the fully qualified path
	*    removed - used as the key of the stored split locations */
    protected String _parentName;

	 /** The split pane default location */
    private static final int DIVIDER_LOCATION = 190;

	/** The maximum preferred size of the child section */
    Dimension _childMaximumPreferredSize;

	/** A panel that contains either the childs proxy or the "No selection"
	 *    panel */
    JPanel _childPanel;


    /**
     * Processes events from MVEventSource(s), including data change events
     * as well as any events that we have registered to listen to in the
     * constructor.  Returns the result of the super class if the event was
     * not already handled.  This method will:
     * <p>
     * <ul>
     *   <li> Set the dirty flag on event 2 and reset it on event 3;
     *   <li> On event 0 or 1, prompt to apply the data of the current child
     *        if the dirty flag is set and shut that child down; and
     *   <li> On event 0 with a non-empty value, create the selected child.
     * </ul>
     *
     * @param source an object with major intelligence about the event
     * @param value  a String value derived from the event
     * @param eventType  one of the standard event type constants or
     *                   user defined constants
     * @return true if this event was handled in this step of the dispatching chain.
     *         false otherwise.
     */
    public boolean eventOccurred(Object source, Object value, int eventType)
    {
		// An event already processed on this pass through the handler chain is passed on
		// unhandled, so the recursive call below cannot process it twice.
		if (alreadyHandled(value, eventType))
			return false;

		switch (eventType)
		{
		case 0:
		case 1:
			try
			{
				// firstElement throws NoSuchElementException when no child has been created yet;
				// the catch below treats that as nothing to shut down.
				VisualProxy virtualChild=(VisualProxy)_children.firstElement();

				if (_dirty)
				{
					// ask the user whether to apply the pending changes
					new ApplyDialog(_conduit, virtualChild);

					// the changes are handled, so clear the dirty flag
					eventOccurred(this,new String(),3);
				}
				// The old child is shut down before a new one is created, so at most one child
				// instance is alive at a time.
				virtualChild.shutDown();
			}
			catch(NoSuchElementException nsee)
			{
				// no child exists
			}

			// Event 0 with an empty value and event 1 both leave no selection; event 1 only tears
			// the child down, and refresh re-sends the saved selection as event 1.
			if (eventType == 0 && !(value.equals("")))
			{
				// The selection is kept so refresh can pass it on again.
				_param = (String)value;
				createChild(_param);
			}
			else
				_param = null;
			break;

		case 2:
			// Event 2 marks the child as changed since it was selected; event 3 clears the mark,
			// and onChildCreated also clears it.
			_dirty=true;
			break;
		case 3:
			_dirty=false;
			break;
		}

       // The event always reaches the superclass, whether or not it was handled here.
       return super.eventOccurred(source, value, eventType);
    }



    /**
     * Refreshes the container and, if the child is to be refreshed, passes
     * the current selection on again.
     *
     * @param params the refresh parameters
     */
    public void refresh(Object params)
    {
        // Params must be a Hashtable; any other type fails the cast on the next line.
        super.refresh(params);
		// check to see if the section to be refreshed is the child
		if(((Hashtable)params).containsKey("Child"))
		{
			// The child size limit is read again because a refresh of the child section may change
			// it.
			_childMaximumPreferredSize = _conduit.getMaximumPreferredSize(_childProxyName);
			// only when a child is selected
			if(_param != null)
				eventOccurred(this,new String(_param),1);
		}
    }



    /**
     * Called to free open resources and get ready for dismissal.  Modified from super class to store the divider locations
	 * in the local settings as a MapElem of two IntegerElems (split location, last split location)
     */
    public void shutDown()
    {
        // The divider position is read after the superclass shuts down, so the split pane must
        // still report its layout here.
        super.shutDown();

        int location = _split.getDividerLocation();
        // The position is saved only when the divider lies more than 10 pixels inside both edges,
        // so a collapsed pane does not become the stored layout. Example: with a width of 600 and
        // no insets, only 11 to 589 is saved.
        if ((location > _split.getInsets().left + 10) && (location < (_split.getWidth() - _split.getInsets().right - 10))) {
           // set the data to be the split locations
           MapElem dataElem = new MapElem();
           dataElem.addChild("splitlocation", new IntegerElem(location));
           dataElem.addChild("lastsplitlocation", new IntegerElem(_split.getLastDividerLocation()));
           Hashtable prefsHash = new Hashtable(1);
           // The key holds the parent name with its dots removed, the same key the constructor
           // reads back.
           prefsHash.put((new StringBuffer("LocalSettings.MVSDIContainer.")).append(_parentName).toString(),dataElem);
           _conduit.setData(prefsHash, new SetDataAdapter());
        }
	}


	/**
	* creates the "No Selection" Panel
	*/
	protected JComponent getNoSelectionPanel() {
		return new JPanel() {
			{
				setLayout(new BorderLayout());
				setBackground(Color.gray);
				JPanel p = new JPanel();
				p.setLayout(new FlowLayout(FlowLayout.CENTER));
				p.setBackground(getBackground());
				JLabel l = new JLabel(MessagesKeys.s_mvcontainer.msg("NoSelection"));
				// The label uses the default font face at three times its size.
				l.setFont(new Font(l.getFont().getName(), Font.PLAIN, l.getFont().getSize() *3));
				l.setForeground(Color.white);
				p.add(l);
				add(p, BorderLayout.CENTER);
			}
		};
	}



	/**
	* Removes the current child panel and installs the new VisualProxy
	*/
	protected void onChildCreated(final VisualProxy child) {

		// A new child starts with no pending changes.
		_dirty=false;

		// The swap is queued on the Swing event thread because this callback may run on another
		// thread.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				((JComponent)child).setMinimumSize(new Dimension(0, 0));
				_childPanel.removeAll();
				_childPanel.add((JComponent)child, BorderLayout.CENTER);
				_childPanel.revalidate();
				_childPanel.repaint();
			}
		});
    }

	/**
	* Removes the child panel and adds in the "No Selection" panel
	*/
	protected void onChildRemoved(VisualProxy child) {

		// The panel is built here and only swapped in on the event thread.
		final JComponent component = getNoSelectionPanel();
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				_childPanel.removeAll();
				_childPanel.add(component, BorderLayout.CENTER);
				_childPanel.revalidate();
				_childPanel.repaint();
			}
		});
	}

    /**
     * Parses out the parameters and calls the full-blown constructor.
     */
    public MVSDIContainer(OutputConduit conduit, Hashtable params)
    {
        // Params must hold "Parent", "Child" and "ChildParams" entries of the types cast here; a
        // missing entry is passed on as null.
        this(conduit, (String)params.get("Parent"),
                      params.get("ParentParams"),
                      (String)params.get("Child"),
                      (Hashtable)params.get("ChildParams"));
    }



    /**
     * The full-blown constructor
     *
     * @param conduit the conduit this container is bound to
     * @param parentProxyName the proxy name of the parent (top) section
     * @param parentParams the parameters to pass to the parent proxy's constructor
     * @param childProxyName the proxy name of the initial child section
     * @param childParams the parameters to pass to the child proxy's constructor
     */
    protected MVSDIContainer(OutputConduit conduit, String parentProxyName, Object parentParams, String childProxyName, Hashtable childParams)
    {
        super(conduit, parentProxyName, parentParams, childProxyName, childParams);

        // Event 0 from the parent pane is the selection change that picks the child.
        _parent.registerForEvent(0, this);
        setLayout(new BorderLayout());

		_childMaximumPreferredSize = _conduit.getMaximumPreferredSize(_childProxyName);

       // Create a child panel
       _childPanel = new JPanel() {
	 		// The maximum size equals the preferred size, so layouts that honour it never stretch
	 		// the child panel beyond it.
	 		public Dimension getMaximumSize() {
				return getPreferredSize();
			}
       };

        _childPanel.setLayout(new BorderLayout());
        _childPanel.add(getNoSelectionPanel(), BorderLayout.CENTER);


        // put the parent proxy on the left and the child panel on the right
        _split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, (JComponent)_parent, _childPanel)
		{
			{
				//initialize the UI Delegate here
				this.setUI((BasicSplitPaneUI)UIManager.getUI(this));
				// The split pane has no border of its own.
				this.setBorder(null);
			}

			// The background and divider are painted in the window color before the normal paint,
			// so gaps show no other color.
			public void paint(Graphics g) {
				((BasicSplitPaneUI)getUI()).getDivider().setBackground(UIConstants.MV_WINDOW_BACKGROUND);
				g.setColor(UIConstants.MV_WINDOW_BACKGROUND);
				g.fillRect(0, 0, getWidth(), getHeight());
				super.paint(g);
			}
		};

        _split.setOneTouchExpandable(true);
        _split.setDividerSize(8);
        add(_split, BorderLayout.CENTER);

        // Dots are stripped from the parent name to build the settings key. Example: "a.b.C"
        // becomes "abC".
        _parentName ="";
        StringTokenizer tk = new StringTokenizer(parentProxyName,".");
        while (tk.hasMoreTokens())
            _parentName+=tk.nextToken();

        // Restore the stored divider locations, or use the default ones if none are stored
        try
        {
			// If no locations are stored, GetDataException sends setup to the default branch
			// below.
			Element mapElem = (MapElem)_conduit.getData((new StringBuffer("LocalSettings.MVSDIContainer.")).append(_parentName).toString());

            int splitLoc=((MapElem)mapElem).getChild("splitlocation").intValue();
            int lastLoc=((MapElem)mapElem).getChild("lastsplitlocation").intValue();

            _split.addComponentListener(
						new ComponentAdapter()
						{
							private Rectangle old_bounds;
							// The loaded values are copied into the listener so they can be
							// applied once the pane is first sized.
							private int _sLoc = splitLoc;
							private int _lLoc = lastLoc;

							public void componentShown(ComponentEvent e)
							{
								// The bounds are recorded at the first resize; later resizes
								// compare widths against them.
								old_bounds = ((JSplitPane)e.getSource()).getBounds();
								// set the divider locations to be the set location
								((JSplitPane)e.getSource()).setDividerLocation(_sLoc);
								((JSplitPane)e.getSource()).setLastDividerLocation(_lLoc);
							}

							public void componentResized(ComponentEvent e)
							{
								Rectangle new_bounds = ((JSplitPane)e.getSource()).getBounds();
								// The pane is never hidden and shown again, so the first resize
								// applies the stored locations. After a width change the stored
								// last location no longer fits, so it is reset to -1.
								if(old_bounds == null)
									componentShown(e);
								else if(old_bounds.width != new_bounds.width)
									((JSplitPane)e.getSource()).setLastDividerLocation(-1);
							}
						}
						);

        }
        catch (GetDataException ex)
        {
           // Adds a componentListener to set the initial divider location
           _split.addComponentListener(
					new ComponentAdapter()
					{
						public void componentShown(ComponentEvent e)
						{
							// set the divider locations to be the set location
							((JSplitPane)e.getSource()).setDividerLocation(150);
						}

						// With no stored layout the divider tracks 30% of the width, never less
						// than 150. Example: a width of 800 puts it at 240.
						public void componentResized(ComponentEvent e)
						{
							((JSplitPane)e.getSource()).setDividerLocation(
									Math.max(150, (int)(((JSplitPane)e.getSource()).getWidth() * 0.3)));
						}
					}
					);
        }
	}

	/**
	* Calls the full-blown constructor without child parameters
	*/
	protected MVSDIContainer(OutputConduit conduit, String parentProxyName, Object parentParams, String initialChildProxyName)
	{
		this(conduit, parentProxyName, parentParams, initialChildProxyName,null);
	}

	/**
	* Calls the full-blown constructor without parent parameters
	*/
	protected MVSDIContainer(OutputConduit conduit, String parentProxyName, String initialChildProxyName, Hashtable childParams)
	{
		this(conduit,parentProxyName, null,initialChildProxyName,childParams);
	}

	/**
	* Calls the full-blown constructor with neither parent nor child
	* parameters
	*/
	protected MVSDIContainer(OutputConduit conduit, String parentProxyName, String initialChildProxyName)
	{
		this(conduit, parentProxyName, null, initialChildProxyName,null);
	}
}
