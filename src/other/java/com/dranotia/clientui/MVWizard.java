package com.dranotia.clientui;

import com.dranotia.clientui.messages.CursorManager;
import com.dranotia.util.MVPButton;
import com.dranotia.util.MVPContextHelpButton;
import com.dranotia.util.MVPDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

/**
 * Creates an MVPDialog to wrap any VisualProxy. Creates a Title (from the
 * VisualProxy), Cancel, Previous, Next, Finish and an optional Help button
 * on the resulting UI.
 *
 */
public class MVWizard extends MVPDialog implements MVEventSource
{

	/**
	 * The conduit supplies the cursor manager, the data calls and the finishWizard call.
	 */
	OutputConduit    _conduit;
	VisualProxy      _proxy;
	MVEventHandler   _handler = new MVEventHandler();
	MVPButton        _cancelButton;
	MVPButton        _nextButton;
	MVPButton        _previousButton;
	MVPButton        _finishButton;
	Component        _parentProxy;
	/**
	 * Set only after Finish passed validation; finishPressed reports it.
	 */
	boolean          _finishPressed = false;
	/**
	 * True while Finish is validating the data; dispose does nothing during that time.
	 */
	boolean          _synchronizing = false;
	Hashtable        _extraInfo;
	Color            _lineBorder;
	Vector           _wizardListener = new Vector();

	/**
	 * This method is called when the MVWizard is about to be destroyed.
	 */
	public void dispose()
	{
		// Disposing only a visible dialog that is not validating, so repeated calls shut the proxy
		// down once and an early close cannot cut validation short.
		if(isVisible() && !_synchronizing)
		{
			super.dispose();
			_proxy.shutDown();
			CursorManager.getCursorManager(_conduit.getConduitName()).removeComponent(this);
		}
	}

	/**
	 * Processes events sent from the VisualProxy.  If the event is handled and
	 * consumed by the wizard, return true.  Events 9 and 10 update the
	 * state of the navigation buttons.
	 *
	 * @param source an object with major intelligence about the event
	 * @param value  a String value derived from the event
	 * @param type   the event type
	 *
	 * @return True if the event should be consumed by the wizard. False if
	 *         the event should be propagated out to any parent event handling objects.
	 *
	 */
	public boolean eventOccurred(Object source, Object value, int type)
	{
		 // The navigation buttons change only for events that a registered handler accepted.
		 if (_handler.eventOccurred(source, value, type))
		 {
			  if (type == 10 || type == 9)
			  {
					// The value is matched as text: "Back" anywhere turns Previous on and "Next"
					// turns Next on. The "Enabled" client property saves that state so onFinish
					// can restore it.
					boolean enablePrevious = ((String)value).indexOf("Back") != -1;
					_previousButton.setEnabled(enablePrevious);
					_previousButton.putClientProperty("Enabled", new Boolean(enablePrevious));

					boolean enableNext = ((String)value).indexOf("Next") != -1;
					_nextButton.setEnabled(enableNext);
					_nextButton.putClientProperty("Enabled", new Boolean(enableNext));

					// Finish is enabled only by event 10; event 9 turns it off.
					_finishButton.setEnabled(type == 10);
			  }

			  return true;
		 }

		 return false;
	}

	/**
	 * Returns true if Finish was pressed and the wizard was
	 * able to validate all data.
	 *
	 * @return True if the finish button was pressed. False otherwise.
	 */
	public boolean finishPressed()
	{
		 return _finishPressed;
	}

   public void pack() {
		super.pack();
		Dimension dim = getSize();

		Dimension ss = Toolkit.getDefaultToolkit().getScreenSize();
		// The dialog may take at most 90% of the screen width and 97% of its height.
		ss.width = (int)(ss.width * .9);
		ss.height = (int)(ss.height * .97);

		if(dim.width > ss.width || dim.height > ss.height)
			 setSize((dim.width > ss.width) ? ss.width : dim.width,
					   (dim.height > ss.height) ? ss.height : dim.height);

		// The dialog is centered on its parent using its size from before any clamping, and kept
		// at least 20 pixels from the top-left corner.
		Rectangle pb = getParent().getBounds();
		Point loc = new Point(pb.x + pb.width / 2 - dim.width / 2,
									 pb.y + pb.height / 2 - dim.height / 2);
		setLocation((loc.x > 20) ? loc.x : 20,
					   (loc.y > 20) ? loc.y : 20);

		// A dialog built for a parent proxy is centered on the reduced screen area instead.
		if(_parentProxy != null)
		{
			 setLocation(
				  (int)((ss.width - dim.width) / 2),
				  (int)((ss.height - dim.height) / 2));
		}
	}

	/**
	 * Registers an  handler to recieve a specific event.
	 *
	 * @param type
	 * @param handler
	 */
	public void registerForEvent(int type, MVEventListener handler)
	{
		 _handler.registerForEvent(type, handler);
	}

	/**
	 * Registers a MVWizardListener to be notified of this wizards' closing events
	 *
	 * @param l the listener
	 * @see MVWizardListener
	 */
	public void addMVWizardListener(MVWizardListener l)
	{
		 _wizardListener.addElement(l);
	}

	/**
	 * UnRegisters a MVWizardListener to be notified of this wizards' events
	 * @param l the listener
	 * @see MVWizardListener
	 */
	public void removeMVWizardListener(MVWizardListener l)
	{
		 _wizardListener.removeElement(l);
	}

	/**
	 * Repaints the parent, making sure any leftover pieces
	 * of this dialog are removed.
	 *
	 * @see java.awt.Component#show()
	 */
	public void show()
	{
		 super.show();

		 getParent().repaint();
	}

	/**
	 * UnRegisters an MVEventListener to recieve a specific event.
	 *
	 * @param type
	 * @param handler
	 */
	public void unregisterForEvent(int type, MVEventListener handler)
	{
		 _handler.unregisterForEvent(type, handler);
	}

	/**
	 * Disposes the wizard and notifies the listeners.
	 */
	protected void onCancel()
	{
		 dispose();
		 // Listeners are notified after disposal; callListener itself queues the calls on the
		 // event thread.
		 callListener();
	}


	/**
	 * The user has pressed the Finish button.  Attempt to apply any dirty
	 * data and close the dialog.
	 */
	protected void onFinish()
	{
		 // All buttons are turned off on the event thread so no second Finish or navigation starts
		 // during validation.
		 SwingUtilities.invokeLater(new Runnable()
		 {
			  public void run()
			  {
					_cancelButton.setEnabled(false);
					_finishButton.setEnabled(false);
					_nextButton.setEnabled(false);
					_previousButton.setEnabled(false);
			  }
		 }
		 );

		 // This flag makes dispose a no-op until validation ends.
		 _synchronizing = true;
		 _proxy.synchronize(
		 new Runnable()
		 {
			  public void run()
			  {
					// When validation fails, the errors are shown and the buttons are restored:
					// Next and Previous take back their saved state rather than simply turning on.
					if (_proxy.hasErrors())
					{
						 _editMaster.display(_proxy.getErrorList());
						 _synchronizing = false;

						 SwingUtilities.invokeLater(new Runnable()
						 {
							  public void run()
							  {
									_cancelButton.setEnabled(true);
									_finishButton.setEnabled(true);
									_nextButton.setEnabled(_nextButton.getClientProperty("Enabled").equals(Boolean.TRUE));
									_previousButton.setEnabled(_previousButton.getClientProperty("Enabled").equals(Boolean.TRUE));
							  }
						 }
						 );
						 return;
					}

					_finishPressed = true;
					// The wizard is finished through the conduit before the proxy shuts down.
					_conduit.finishWizard(_proxy, _extraInfo, false);
					cleanup();
					_proxy.shutDown();

			  }
		 }
		 );
	}

	/**
	 * Tells the proxy that the Next button has been pressed.
	 */
	protected void onNext()
	{
		 // Navigation goes to the proxy as event 0 with the direction as its value.
		 _proxy.eventOccurred(this, new String("Next"), 0);
	}

	/**
	 * Tells the proxy that the Previous button has been pressed.
	 */
	protected void onPrevious()
	{
		 _proxy.eventOccurred(this, new String("Previous"), 0);
	}

	/**
	 * This builds the content, the button bar, the event hookup and the close handling, then sizes
	 * the dialog. It runs in every full constructor after the fields are set.
	 */
	private void initialize(String id)
	{
		 CursorManager.getCursorManager(_conduit.getConduitName()).addComponent(MVWizard.this);

		 JComponent comp;

		 // Set the border in the dialog
		 ((JComponent)getContentPane()).setBorder(BorderFactory.createEmptyBorder(5, 5, 0, 5));

		 setTitle(_proxy.getTitle());

		 // Set the layout and add the component
		 comp = (JPanel)getContentPane();
		 comp.setLayout(new BorderLayout());

		 // Create a component
		 comp = new JPanel();
		 comp.setLayout(new BorderLayout());
		 comp.add((JComponent)_proxy);

		 ((JPanel)getContentPane()).add(comp, BorderLayout.CENTER);

		 // Create a component
		 comp = new JPanel();
		 comp.setLayout(new FlowLayout(FlowLayout.RIGHT));

		 // Draw a separator line above the buttons
		 comp.setBorder(new Border()
		 {
			  public void paintBorder(Component c, Graphics g, int x, int y, int w, int h)
			  {
					Color currColor = g.getColor();

					if (_lineBorder != null)
					{
						 g.setColor(_lineBorder);
						 // A custom color draws a line 2 pixels thick; otherwise a 1-pixel gray
						 // line is drawn.
						 g.fillRect(x + 1, 1, w - 1, 2);
					}
					else
					{
						 g.setColor(Color.gray);
						 g.drawLine(x + 1, 1, w - 1, 1);
					}

					g.setColor(currColor);
			  }

			  public Insets getBorderInsets(Component c)
			  {
					// The 4-pixel top inset leaves room for the separator line.
					return new Insets(4, 0, 0, 0);
			  }

			  public boolean isBorderOpaque()
			  {
					return true;
			  }
		 });


		 // Create the cancel button and add a listener
		 _cancelButton = new MVPButton("Cancel", 2);
		 _cancelButton.setRequestFocusEnabled(false);
		 _cancelButton.addActionListener(new ActionListener()
		 {
			  public void actionPerformed(ActionEvent evt)
			  {
					onCancel();
			  }
		 });


		 // Setup the buttons at the bottom
		 comp.add(_cancelButton);

		 // Create the previous button and add a listener
		 _previousButton = new MVPButton("Previous");
		 _previousButton.setEnabled(false);
		 // The saved Previous state starts off, matching the button.
		 _previousButton.putClientProperty("Enabled", new Boolean(false));
		 _previousButton.addActionListener(new ActionListener()
		 {
			  public void actionPerformed(ActionEvent evt)
			  {
					onPrevious();
			  }
		 });
		 comp.add(_previousButton);

		 // Create the next button and add a listener
		 _nextButton = new MVPButton("Next", 1);
		 _nextButton.setEnabled(false);
		 _nextButton.putClientProperty("Enabled", new Boolean(false));
		 _nextButton.addActionListener(new ActionListener()
		 {
			  public void actionPerformed(ActionEvent evt)
			  {
					onNext();
			  }
		 });
		 comp.add(_nextButton);

		 // Create the finish button and add a listener
		 _finishButton = new MVPButton("Finish");
		 _finishButton.setEnabled(false);
		 _finishButton.addActionListener(new ActionListener()
		 {
			  public void actionPerformed(ActionEvent evt)
			  {
					onFinish();
			  }
		 });
		 comp.add(_finishButton);

		 // Register events for new sections
		 for(int i = 0; i < 15; i++)
			  _proxy.registerForEvent(i, MVWizard.this);

		 // The refresh comes after registration, so the events it raises can already set the
		 // buttons.
		 _proxy.refresh();

		 // Add a context help button if a help id was given
		 if (id != null)
			  comp.add(new MVPContextHelpButton(_conduit, id));

		 // Set the buttons on the bottom
		 ((JPanel)getContentPane()).add(comp, BorderLayout.SOUTH);

		 // Setup the dialog
		 setModal(true);
		 setResizable(false);
		 // Closing the window runs through the Cancel button instead of closing directly.
		 setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);

		 addWindowListener(new WindowAdapter()
		 {
			  public void windowClosing(WindowEvent evt)
			  {
					onDialogClose();
			  }
		 });

		 pack();
	}


	/**
	 * Called when the window is closed; acts as if the Cancel button
	 * were pressed.
	 *
	 */
	protected void onDialogClose()
	{
		// A close request goes through Cancel's action listener.
		_cancelButton.doClick();
	}


	/**
	 * Notifies all MVWizardListeners that this dialog is about to close
	 *
	 */
	protected void callListener()
	{
		 SwingUtilities.invokeLater(new Runnable()
		 {
			  public void run()
			  {
					// Each listener is told that this wizard is closing.
					Enumeration e = _wizardListener.elements();
					while(e.hasMoreElements())
						 ((MVWizardListener)e.nextElement()).wizardClosing(MVWizard.this);
			  }
		 }
		 );
	}

	/**
	 * Creates a modal MVWizard inside a dialog to display the section
	 * given by proxy.
	 * <p>   In a modal dialog, the mouse and keyboard input is restricted to the dialog.   Actions
	 *       in other windows in the application will not occur until the dialog is exited.
	 *
	 * @param f  The frame to display on top of
	 * @param conduit The conduit that gives the connection
	 * @param proxy  The proxy to display
	 *
	 */
	public MVWizard(JFrame f, OutputConduit conduit, VisualProxy proxy)
	{
		  this(f, conduit, proxy, (String)null, (Hashtable)null);
	}



	/**
	 * Creates a modal MVWizard inside a dialog to display the section
	 * given by proxy.
	 * <p>   In a modal dialog, the mouse and keyboard input is restricted to the dialog.   Actions
	 *       in other windows in the application will not occur until the dialog is exited.
	 *
	 * @param f  The frame to display on top of
	 * @param conduit The conduit that gives the connection
	 * @param proxy  The proxy to display
	 * @param id     The string area id for context help
	 *
	 */
	public MVWizard(JFrame f, OutputConduit conduit, VisualProxy proxy, String id)
	{
		this(f, conduit, proxy, id, (Hashtable)null);
	}



	/**
	 * Creates a modal MVWizard inside a dialog to display the section
	 * given by proxy.
	 * <P>
	 * In a modal dialog, the mouse and keyboard input is restricted to the
	 * dialog.   Actions in other windows in the application will not occur
	 * until the dialog is exited.
	 *
	 * @param f  The frame to display on top of
	 * @param conduit The conduit that gives the connection
	 * @param proxy  The proxy to display
	 * @param extraInfo extra information; its "color" entry sets the color of the line above the buttons
	 */
	public MVWizard(JFrame f, OutputConduit conduit, VisualProxy proxy, Hashtable extraInfo)
	{
		this(f, conduit, proxy, null, extraInfo);
	}



	/**
	 * Creates a modal MVWizard inside a dialog to display the section
	 * given by proxy.
	 *
	 *  <P>
	 *  In a modal dialog, the mouse and keyboard input is restricted to the
	 *  dialog.   Actions in other windows in the application will not occur
	 *  until the dialog is exited.
	 *
	 * @param f  The frame to display on top of
	 * @param conduit The conduit that gives the connection
	 * @param proxy  The proxy to display
	 * @param id     The string area id for context help
	 * @param extraInfo mainly used for the lineBorder
	 */
	public MVWizard(JFrame f, OutputConduit conduit, VisualProxy proxy, String id, Hashtable extraInfo)
	{
		super(f);

		_proxy = proxy;
		_conduit = conduit;
		_extraInfo = extraInfo;

		// The line color is read only when "color" is present.
		if (_extraInfo != null && _extraInfo.containsKey("color"))
			 _lineBorder = (Color)_extraInfo.get("color");

		initialize(id);

	}



	/**
	 * Creates a modal MVWizard inside a dialog to display the section
	 * given by proxy.
	 * <p>   In a modal dialog, the mouse and keyboard input is restricted to the dialog.   Actions
	 *       in other windows in the application will not occur until the dialog is exited.
	 *
	 * @param dialog  The dialog to display on top of
	 * @param conduit The conduit that gives the connection
	 * @param proxy  The proxy to display
	 * @param extraInfo extra information; its "color" entry sets the color of the line above the buttons
	 */
	public MVWizard(JDialog dialog, OutputConduit conduit, VisualProxy proxy, Hashtable extraInfo)
	{
		this(dialog, conduit, proxy, (String)null, extraInfo);
	}

	/**
	 * Creates a modal MVWizard inside a dialog to display the section
	 * given by proxy.
	 * <p>   In a modal dialog, the mouse and keyboard input is restricted to the dialog.   Actions
	 *       in other windows in the application will not occur until the dialog is exited.
	 *
	 * @param dialog  The dialog to display on top of
	 * @param conduit The conduit that gives the connection
	 * @param proxy  The proxy to display
	 * @param id     The string area id for context help
	 * @param extraInfo extra information; its "color" entry sets the color of the line above the buttons
	 */
	public MVWizard(JDialog dialog, OutputConduit conduit, VisualProxy proxy, String id, Hashtable extraInfo)
	{
		super(dialog);

		_proxy = proxy;
		_conduit = conduit;
		_extraInfo = extraInfo;
		if (_extraInfo != null && _extraInfo.containsKey("color"))
			 _lineBorder = (Color)_extraInfo.get("color");

		initialize(id);
   }
   
	/**
	 * Creates a modal MVWizard inside a dialog to display the section
	 * given by proxy.
	 * <p>   In a modal dialog, the mouse and keyboard input is restricted to the dialog.   Actions
	 *       in other windows in the application will not occur until the dialog is exited.
	 *
	 * @param dialog  The dialog to display on top of
	 * @param conduit The conduit that gives the connection
	 * @param proxy  The proxy to display
	 * @param id     The string area id for context help
	 */
	public MVWizard(JDialog dialog, OutputConduit conduit, VisualProxy proxy, String id)
	{
		this(dialog, conduit, proxy, id, (Hashtable)null);
	}



	/**
	 * Creates a modal MVWizard inside a dialog to display the section
	 * given by proxy.
	 * <p>   In a modal dialog, the mouse and keyboard input is restricted to the dialog.   Actions
	 *       in other windows in the application will not occur until the dialog is exited.
	 *
	 * @param parentProxy  The parentProxy to display on top of
	 * @param conduit The conduit that gives the connection
	 * @param proxy  The proxy to display
	 * @param extraInfo used for lineborder color
	 */
	public MVWizard(VisualProxy parentProxy, OutputConduit conduit, VisualProxy proxy, Hashtable extraInfo)
	{
		this(parentProxy, conduit, proxy, null, extraInfo);
	}

	/**
	 * Creates a modal MVWizard inside a dialog to display the section
	 * given by proxy.
	 * <p>   In a modal dialog, the mouse and keyboard input is restricted to the dialog.   Actions
	 *       in other windows in the application will not occur until the dialog is exited.
	 *
	 * @param parentProxy  The parentProxy to display on top of
	 * @param conduit The conduit that gives the connection
	 * @param proxy  The proxy to display
	 * @param id     The string area id for context help
	 * @param extraInfo used for lineborder color
	 */
	public MVWizard(VisualProxy parentProxy, OutputConduit conduit, VisualProxy proxy, String id, Hashtable extraInfo)
	{
		// No owner window is passed to the superclass; the parent proxy is kept so pack centers
		// the dialog on the screen.
		_parentProxy = (Component)parentProxy;
		_proxy = proxy;
		_conduit = conduit;
		_extraInfo = extraInfo;
		// Unlike the other constructors, this one does not check for the "color" key; a missing
		// entry leaves the line color null.
		if (_extraInfo != null)
			 _lineBorder = (Color)_extraInfo.get("color");
		initialize(id);
	}

}
