/*
 * Shows a task as a wizard frame, with at most one open frame per task, kept in a static map that
 * activateTask fills and dispose empties. activateTask asks the conduit for the task's visual
 * proxy and places it in the content pane. It adds a help button at a configured anchor and a
 * Cancel/Previous/Next/Finish bar, then packs, which sizes, centers and later shows the frame.
 * Proxy events reach eventOccurred, which tracks the dirty and complete flags and enables the
 * buttons. Next and Previous send selection events back to the proxy. Finish synchronizes the
 * proxy and then disposes. dispose may raise an ApplyDialog, shuts the proxy down and unregisters
 * the frame.
 */
package com.dranotia.markvision.taskprovision;

import com.dranotia.clientui.ApplyDialog;
import com.dranotia.clientui.MVEventHandler;
import com.dranotia.clientui.MVEventListener;
import com.dranotia.clientui.MVEventSource;
import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.VisualProxy;
import com.dranotia.clientui.VisualProxyCallback;
import com.dranotia.clientui.VisualProxyListener;
import com.dranotia.clientui.messages.CursorManager;
import com.dranotia.util.ConfigResource;
import com.dranotia.util.ConfigResourceManager;
import com.dranotia.util.MVPButton;
import com.dranotia.util.MVPContextHelpButton;
import com.dranotia.util.MVPFrame;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.MissingResourceException;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.Timer;
import javax.swing.WindowConstants;
import javax.swing.border.Border;

public class WizardTaskProvider extends MVPFrame implements TaskProvider, MVEventListener, MVEventSource, VisualProxyListener {
	/**
	 * Maps each Task to the one WizardTaskProvider showing it, shared by all instances; dispose
	 * removes the entry, so the next activation of that task builds a fresh frame.
	 */
	static Hashtable _providers = new Hashtable(10);
	OutputConduit    _conduit;
	VisualProxy      _controlProxy;
	VisualProxy      _proxy;
	/**
	 * Set and cleared by dirty/clean events and cleared by Finish and frame close; together with
	 * _complete it decides whether dispose shows the apply dialog.
	 */
	boolean          _dirty    = false;
	boolean          _complete = true;
	MVPButton        _cancelButton = null;
    boolean          _screenRestricted = false;
	MVEventHandler   _handler  = new MVEventHandler();
	MVPButton        _previousButton;
	MVPButton        _nextButton;
	MVPButton        _finishButton;
	Component        _parentProxy;
	boolean          _finishPressed = false;
	boolean          _synchronizing = false;
	JFrame			 _parent;
	Hashtable 		 _extraInfo;
	Color 			 _lineBorder;

    /**
     * TaskProvider method implementation
     */
    public Component activateTask(OutputConduit conduit, Task task, 
    							  javax.swing.JFrame parent, VisualProxy controlProxy) { 	
	
		_parent = parent;
		_controlProxy = controlProxy;
								  		
		// A task that already has a frame gets no new UI: the else branch restores and focuses the
		// existing frame and returns it, and this instance stays empty.
		if (!_providers.containsKey(task)) {
			_providers.put(task, this);
			_conduit = conduit;
			
			//show the wait cursor at the outer level while loading the task provider 
            _parent.setCursor(Cursor.WAIT_CURSOR);
            // Registered with the conduit's cursor manager here and removed again in dispose, so
            // the pair must stay balanced.
            CursorManager.getCursorManager(_conduit.getConduitName()).addComponent(this);
			
			_controlProxy.addListener(this);
			this.setTitle(task.getTitle());
			this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
			this.setIconImage(task.getIcon().getImage());
			JPanel content = (JPanel)this.getContentPane(); 
			content.setLayout(new BorderLayout());
				
			// add the wizard control proxy
			_proxy = getProxy(task);
			// The wizard proxy forwards event ids 4 through 8, plus busy and not-busy, to the
			// control proxy, so the outer control sees them without going through this frame.
			for (int i = 4; i <= 8; i++)
				_proxy.registerForEvent(i, _controlProxy);
			_proxy.registerForEvent(MVEventListener.EVENT_BUSY, _controlProxy);
			_proxy.registerForEvent(MVEventListener.EVENT_NOTBUSY, _controlProxy);
			content.add((JComponent)_proxy, BorderLayout.CENTER);
					
			// Integrate component drilldown & position
			Container anchor;
			ConfigResource 	config = ConfigResourceManager.getConfigResource("MarkVision");
			try {
				anchor = (Container)_proxy;
				// The value of Tasks.<id>.integrate is a dot-separated path of child indices
				// inside the proxy; for example "0.2" takes child 0 of the proxy, then child 2 of
				// that child, and the help button goes there. Without the key, a right-aligned
				// panel at the bottom becomes the anchor.
				StringTokenizer tokenizer = new StringTokenizer(config.getValue("Tasks."+task.getId()+".integrate"), ".");
				while (tokenizer.hasMoreTokens())
					anchor = (Container)anchor.getComponent(Integer.parseInt(tokenizer.nextToken()));
			} catch (MissingResourceException me) {
				// tack on tips and buttons
				Container root = new JPanel();
				root.setLayout(new FlowLayout(FlowLayout.RIGHT));
				content.add(root, BorderLayout.SOUTH);
				anchor = root;					
			}
			
			// Only these four events come to this frame; eventOccurred relies on them to keep the
			// dirty and complete flags and the button states.
			_proxy.registerForEvent(MVEventListener.EVENT_DIRTY, this);
			_proxy.registerForEvent(MVEventListener.EVENT_CLEAN, this);
			_proxy.registerForEvent(MVEventListener.EVENT_COMPLETE, this);
			_proxy.registerForEvent(MVEventListener.EVENT_INCOMPLETE, this);
						
			/* Append our button at last in the hierarchy */
			try {
				anchor.add(new MVPContextHelpButton(conduit, 
					config.getValue("Tasks."+task.getId()+".tips")));													


			} catch (MissingResourceException e) { }//MVPContextHelpButton is not present in the configuration
			this.pack();		

			// bring this frame forward when it is activated
			this.addWindowListener(new WindowAdapter() {

				// Acts only while this frame is still in the provider map, so a frame that has
				// already been disposed is neither restored nor refocused.
				public void windowActivated(WindowEvent e) {
					Enumeration keys = _providers.keys();
					while (keys.hasMoreElements()) {
						if (_providers.get(keys.nextElement()).equals (WizardTaskProvider.this)){
							WizardTaskProvider.super.setState(Frame.NORMAL);
							requestFocus();
							break;
						}
					}
				}
				
			});
			
			boolean resizable = false;
			try {
				// Boolean(String) is true only for "true", ignoring case; any other configured
				// value leaves the frame fixed-size.
				resizable = (new Boolean(config.getValue("Tasks."+task.getId()+".resizable"))).booleanValue();
			} catch (MissingResourceException e) { }//Not specified, use default
			this.setResizable(resizable);

            // make sure minimum window width is water-marked
            final Dimension prefSize = ((JComponent)_proxy).getPreferredSize();
            ((JComponent)_proxy).addContainerListener(new ContainerListener() {
                // Keeps the widest width seen as a floor. With a preferred width of 400, a proxy
                // shrunk to 350 is set back to 400, and one grown to 450 raises the floor to 450.
                public void componentAdded(ContainerEvent e) {
                    Dimension size = ((JComponent)_proxy).getSize();
                    if (size.width < prefSize.width)
                        ((JComponent)_proxy).setSize(prefSize.width, size.height);
                    else if (prefSize.width < size.width)
                        prefSize.width = size.width;
                }
                public void componentRemoved(ContainerEvent e) {}
            });

			((JComponent) this.getContentPane()).setBorder(BorderFactory.createEmptyBorder(5, 5, 0, 5));
			JPanel buttonBar = new JPanel();
            buttonBar.setLayout(new FlowLayout(FlowLayout.RIGHT));
            buttonBar.setBorder(new Border() {
                // Draws a separator along the top of the button bar: a 2-pixel band in _lineBorder
                // when one is set, otherwise a 1-pixel gray line. The 4-pixel top inset leaves
                // room for it.
                public void paintBorder( Component c, Graphics g, int x, int y, int width, int height ) {
                    Color    saveColor = g.getColor();
                    
                    // Changes in top border
                    if(_lineBorder != null) {
                      g.setColor(_lineBorder);
                      g.fillRect( x+1, 1, width-1, 2 );
                    }else{
                      g.setColor(java.awt.Color.gray);
                      g.drawLine( x+1, 1, width-1, 1 );
                    } 
                    
                    g.setColor(saveColor);
                }
                public Insets getBorderInsets(Component c) {
                    return((new Insets(4, 0, 0, 0)));
                }
                public boolean isBorderOpaque() { return(true); }
            });
			_cancelButton = new MVPButton("Cancel", 2);
			_cancelButton.setRequestFocusEnabled(false);
			_cancelButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Goes through this class's dispose, so unapplied complete changes still bring
					// up the apply dialog on cancel.
					dispose();
				}
			});
			buttonBar.add(_cancelButton);
			_previousButton = new MVPButton("Previous");
			_previousButton.setEnabled(false);  // Initially set disabled
			_previousButton.putClientProperty("Enabled", new Boolean(false));
			_previousButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					onPrevious();
				}
			});
			buttonBar.add(_previousButton);
			_nextButton = new MVPButton("Next", 1);
			_nextButton.setEnabled(true);
			_nextButton.putClientProperty("Enabled", new Boolean(false));
			_nextButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					onNext();
				}
			});
			buttonBar.add(_nextButton);
			_finishButton = new MVPButton("Finish");
			_finishButton.setEnabled(false);  // Initially set disabled
			_finishButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					onFinish();
				}
			});
			buttonBar.add(_finishButton);
			_proxy.refresh();
			content.add(buttonBar, BorderLayout.SOUTH);
			this.setResizable( false );
			this.pack();
		} else {
			WizardTaskProvider existing = (WizardTaskProvider)_providers.get(task);
			if (existing.getState() == Frame.ICONIFIED) {
				existing.setState(Frame.NORMAL);
			}
			existing.requestFocus();
			return existing;
		}
		// Returns this new frame; when an existing frame was brought forward, that frame is
		// returned instead.
		return this;
	}

	/**
	 * Dispose of this frame, removing references so GC may proceed.
	 * Displays the ApplyDialog first when there are unapplied changes.
	 */
	public void dispose() {
			
		_controlProxy.removeListener(this);
    	
    	// spawn apply dialog
		if (_dirty && _complete) {
			new ApplyDialog(_conduit, _proxy);
			_dirty = false;
		}
  	
    	_proxy.shutDown();
		
		
    	Enumeration keys = _providers.keys();
    	while (keys.hasMoreElements()) {
    		Task task = (Task) keys.nextElement();
    		if (_providers.get(task).equals(this)) {
    			_providers.remove(task);
    			break;
			}
    	}
    	//dispose of the cursor before disposing of this frame
        CursorManager.getCursorManager(_conduit.getConduitName()).removeComponent(this);
		super.dispose();
	}

    /**
     * MVEventListener implementation
     */
	public boolean eventOccurred(Object source, Object arg, int id) {
		// Flags and buttons change only when the handler reports the event as handled; otherwise
		// false is returned and nothing changes.
		if (_handler.eventOccurred(source, arg, id)) {
			// Events 2 and 3 set and clear _dirty, 10 and 9 set and clear _complete, for the
			// apply prompt of dispose.
			if (id == MVEventListener.EVENT_DIRTY || id == MVEventListener.EVENT_CLEAN)
				_dirty = (id == MVEventListener.EVENT_DIRTY);
			if (id == MVEventListener.EVENT_COMPLETE || id == MVEventListener.EVENT_INCOMPLETE) {
				_complete = (id == MVEventListener.EVENT_COMPLETE);
                boolean previousEnabled = false;
                boolean nextEnabled = false;
				// The event argument is read as a String naming the allowed moves. For example,
				// "Back Next" enables both buttons, and a string with neither disables both.
				previousEnabled = ((String)arg).indexOf("Back") != -1;
				_previousButton.setEnabled(previousEnabled);
				_previousButton.putClientProperty("Enabled", new Boolean(previousEnabled));
				nextEnabled = ((String)arg).indexOf("Next") != -1;
				_nextButton.setEnabled(nextEnabled);
				_nextButton.putClientProperty("Enabled", new Boolean(nextEnabled));
				// Finish is enabled only while the proxy reports its pages complete.
				_finishButton.setEnabled(id == MVEventListener.EVENT_COMPLETE);	
			}
			return true;
		}
		return false;
	}
  
    /**
     * Pack the window to cause layout.  Also performs a little sanity 
     * to stick to a limit of 90% screen and placement within screen space.
     */
	public void pack() {
		super.pack();
		Dimension size = this.getSize();
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		// Caps the frame at 90% of the screen. On a 1920x1080 screen the limit is 1728x972, so a
		// 1800x900 frame becomes 1728x900.
		screen.width = (int)(screen.width * 0.9); // we like a nice border
		screen.height = (int)(screen.height * 0.9); // we like a nice border
		if (size.width > screen.width || size.height > screen.height) {
			_screenRestricted = true; // for later reference
			this.setSize((size.width > screen.width) ? screen.width : size.width, 
          								 (size.height > screen.height) ? screen.height : size.height);
		}
		Rectangle bounds = _parent.getBounds();
		Point center = new Point(bounds.x + (bounds.width / 2) - (size.width / 2),
									                   bounds.y + (bounds.height / 2) - (size.height / 2));
		// Centers the frame over the parent but keeps it at least 20 pixels from the screen's top
		// and left. A 600-wide frame over a 400-wide parent at x=0 gives center.x = -100, which is
		// moved to 20.
		this.setLocation((center.x > 20)?center.x:20, (center.y > 20)?center.y:20);
		if (!this.isVisible()) {
          // The first showing waits 100 ms on a one-shot Swing timer and happens only once the
          // proxy is taller than 25 pixels. The timer also resets the parent's wait cursor set in
          // activateTask.
          if (((JComponent)_proxy).getSize().height > 25) {
		      Timer t = new Timer(100, new ActionListener() {
            public void actionPerformed(ActionEvent e) {						  
						  WizardTaskProvider.this.setVisible(true);
						  WizardTaskProvider.this._parent.setCursor(Cursor.DEFAULT_CURSOR);						  
					  }
				  });
          t.setRepeats(false);
          t.start();
        }
    }
}

    /**
     * VisualProxyListener implementation
     */
    public void visualProxyShutDown(VisualProxy proxy) {
        dispose();
    }

	protected VisualProxy getProxy(Task task) {
		ConfigResource config = ConfigResourceManager.getConfigResource("MarkVision");
		// The proxy is named by the Tasks.<id>.proxy setting and comes from _conduit, so _conduit
		// must be assigned before this is called.
		return _conduit.requestVisualProxy(config.getValue("Tasks."+task.getId()+".proxy"));
	}
		
	public boolean finishPressed() {
		return _finishPressed;
	}

	public void registerForEvent(int eventID, MVEventListener listener) {
		_handler.registerForEvent(eventID, listener);
	}

	public void unregisterForEvent(int eventID, MVEventListener listener) {
		_handler.unregisterForEvent(eventID, listener);
	}
	
	/**
	 * All buttons are disabled first, so no further navigation, cancel or second Finish can start
	 * while synchronization runs.
	 */
	protected void onFinish() {
		_cancelButton.setEnabled(false);
		_finishButton.setEnabled(false);
		_nextButton.setEnabled(false);
		_previousButton.setEnabled(false);
		_synchronizing = true;
		_proxy.synchronize(new VisualProxyCallback() {
			public void refreshFailed() {
			}
			
			// The frame closes only when synchronization succeeds, its changes applied so dispose
			// does not prompt for them; on a failed refresh it stays open with its buttons disabled.
			public void synchronizeComplete() {
				_synchronizing = false;
				_dirty = false;
				dispose();
			}
		});
	}
	
  protected void onNext() {
    // Navigation changes no button itself; the buttons change only when the proxy later sends
    // complete or incomplete events to eventOccurred.
    _proxy.eventOccurred(this, new String("Next"), MVEventListener.EVENT_SELECTION);
  }

  protected void onPrevious() {
    _proxy.eventOccurred(this, new String("Previous"), MVEventListener.EVENT_SELECTION);
  }

    protected void onFrameClose() {
			// Once activateTask has built the buttons, closing the window clears _dirty, so
			// dispose shows no apply dialog; Cancel keeps the flag and can still prompt.
			if (_cancelButton != null)
				_dirty = false;   
    		dispose();
    }
}
