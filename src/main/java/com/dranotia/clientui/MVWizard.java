/*
 * A modal dialog that hosts a VisualProxy component above a right-aligned row of Cancel, Previous,
 * Next and Finish buttons, with an optional tips button. Each constructor stores the proxy and
 * conduit, then calls initialize, which builds the layout, registers the wizard for proxy event
 * types 0 to 13, refreshes the proxy and packs. Proxy events arrive in eventOccurred and go to the
 * local MVEventHandler first; for actions 9 and 10 the contents string decides which navigation
 * buttons are enabled. Finish asks the proxy to synchronize, and the _synchronizing flag keeps
 * dispose from closing the dialog until the listener reports back on the event thread.
 */
package com.dranotia.clientui;

import com.dranotia.clientui.messages.CursorManager;
import com.dranotia.util.LabelResource;
import com.dranotia.util.LabelResourceManager;
import com.dranotia.util.TipsButton;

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

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

public class MVWizard extends JDialog implements MVEventSource {
	OutputConduit _conduit;

	MVEventHandler _handler;

	VisualProxy _proxy;

	JButton _cancelButton;

	JButton _previousButton;

	JButton _nextButton;

	JButton _finishButton;

	Component _parentProxy;

	/** Colour of the line above the buttons (extraInfo "color"). */
	Color _lineColor = Color.gray;

	/**
	 * Becomes true only after a successful synchronization, so once the modal dialog closes,
	 * callers can tell Finish apart from Cancel or a window close.
	 */
	boolean _finishPressed = false;

	/**
	 * True from the start of synchronization until the listener answers; while it is set, dispose
	 * does nothing.
	 */
	boolean _synchronizing = false;

	public void dispose() {

		// Acting only while visible and not synchronizing means the proxy is shut down and the
		// cursor registration removed at most once per showing, and Cancel or a window close
		// cannot interrupt a synchronization.
		if (isVisible() && !_synchronizing) {
			super.dispose();
			_proxy.shutDown();
			CursorManager.getCursorManager(_conduit.getConduitName()).removeComponent(this);
		}
	}

	public boolean eventOccurred(Object eventSrc, Object contents, int action) {
		// Buttons change only when the handler accepts the event. In both actions the contents
		// string, which must be a String, is searched for "Back" and "Next". For example, "Back
		// Next" with action 9 enables Previous and Next and disables Finish, while action 10
		// enables Finish.
		if (_handler.eventOccurred(eventSrc, contents, action)) {
			if (action == 10 || action == 9) {
				boolean previousEnabled = ((String) contents).indexOf("Back") != -1;

				_previousButton.setEnabled(previousEnabled);
				// The requested state is stored as a client property so that a failed
				// synchronization can restore it after onFinish has disabled the buttons.
				_previousButton.putClientProperty("Enabled", new Boolean(previousEnabled));

				boolean nextEnabled = ((String) contents).indexOf("Next") != -1;

				_nextButton.setEnabled(nextEnabled);
				_nextButton.putClientProperty("Enabled", new Boolean(nextEnabled));

				_finishButton.setEnabled(action == 10);
			}
			return true;

		}
		else
			      return false;

	}

	public boolean finishPressed() {
		return _finishPressed;
	}

	public void pack() {

		super.pack();

		Dimension curSize = getSize();
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		// The size is capped at 90% of the screen; a 1920x1080 screen gives at most 1728x972.
		screenSize.width = (int) (screenSize.width * .9);
		screenSize.height = (int) (screenSize.height * .9);
		if (curSize.width > screenSize.width || curSize.height > screenSize.height)
			setSize(
				curSize.width > screenSize.width ? screenSize.width : curSize.width,
				curSize.height > screenSize.height ? screenSize.height : curSize.height);

		Rectangle parentBounds = getParent().getBounds();

		// The dialog is centred on the parent using the size before capping, then kept at least 20
		// pixels from the top and left. A parent at (0,0) sized 400x300 with a 600x500 dialog
		// gives (-100,-100), which becomes (20,20).
		Point curLocation =
			new Point(
				parentBounds.x + parentBounds.width / 2 - curSize.width / 2,
				parentBounds.y + parentBounds.height / 2 - curSize.height / 2);
		setLocation(curLocation.x > 20 ? curLocation.x : 20, curLocation.y > 20 ? curLocation.y : 20);

	}

	public void registerForEvent(int eventType, MVEventListener l) {
		_handler.registerForEvent(eventType, l);
	}

	public void show() {

		super.show();
		// The dialog is modal, so super.show blocks until it is hidden, and the parent repaints
		// only after the wizard closes.
		getParent().repaint();
	}

	public void unregisterForEvent(int eventType, MVEventListener l) {
		_handler.unregisterForEvent(eventType, l);
	}

	// event handlers
	protected void onFinish() {

		// disable the buttons while the proxy synchronizes
		_cancelButton.setEnabled(false);
		// Cancel is disabled as well, so the dialog cannot be closed partway through a
		// synchronization.
		_finishButton.setEnabled(false);
		_nextButton.setEnabled(false);
		_previousButton.setEnabled(false);

		_synchronizing = true;
		_proxy.synchronize(new SynchronizationListener() {
			// On failure, Cancel, Previous and Next return to the states stored in eventOccurred,
			// and Finish stays disabled until the proxy sends action 10 again.
			public void synchronizationFailed(VisualProxy proxy) {
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						_synchronizing = false;
						_cancelButton.setEnabled(true);
						_previousButton.setEnabled(((Boolean) _previousButton.getClientProperty("Enabled")).booleanValue());
						_nextButton.setEnabled(((Boolean) _nextButton.getClientProperty("Enabled")).booleanValue());
					}
				});
			}

			public void synchronizationSucceeded(VisualProxy proxy) {
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						_finishPressed = true;
						// The flag must be cleared before dispose runs, or the guard in dispose
						// would return without closing the dialog.
						_synchronizing = false;
						dispose();
					}
				});
			}
		});
	}

	protected void onNext() {
		// Navigation is only requested from the proxy; the buttons change only through events the
		// proxy later delivers to eventOccurred.
		_proxy.eventOccurred(this, new String("Next"), 0);
	}

	protected void onPrevious() {
		_proxy.eventOccurred(this, new String("Previous"), 0);
	}

	private void initialize(String tipsKey) {
		// This registration is removed in dispose.
		CursorManager.getCursorManager(_conduit.getConduitName()).addComponent(this);

		((JComponent) getContentPane()).setBorder(BorderFactory.createEmptyBorder(5, 5, 0, 5));
		setTitle(_proxy.getTitle());

		// lay it out
		JPanel pane = (JPanel) getContentPane();
		pane.setLayout(new java.awt.BorderLayout());

		// the main information panel
		JPanel contents = new JPanel();
		contents.setLayout(new java.awt.BorderLayout());
		contents.add((JComponent) _proxy);
		pane.add(contents, BorderLayout.CENTER);

		// the button panel
		JPanel buttonPane = new JPanel();
		buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
		// Create custom border with line at top.
		buttonPane.setBorder(new Border() {
			public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
				Color curColor = g.getColor();
				g.setColor(_lineColor);
				// A one-pixel line in _lineColor is drawn at y=1 inside the 4-pixel top inset, and
				// the graphics colour is restored afterwards.
				g.drawLine(x + 1, 1, width - 1, 1);
				g.setColor(curColor);
			}

			public Insets getBorderInsets(Component c) {
				return new Insets(4, 0, 0, 0);
			}

			public boolean isBorderOpaque() {
				return true;
			}
		});

		// get the class messages
		LabelResource messages = LabelResourceManager.getLabelResource("Label");

		// the cancel button
		_cancelButton = new JButton(messages.getString("Cancel"));
		_cancelButton.setRequestFocusEnabled(false);
		_cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		buttonPane.add(_cancelButton);

		// the previous button
		_previousButton = new JButton(messages.getString("Previous"));
		_previousButton.setEnabled(false);
		// The navigation buttons start disabled and stay that way until the proxy sends action 9
		// or 10.
		_previousButton.putClientProperty("Enabled", new Boolean(false));
		_previousButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onPrevious();
			}
		});
		buttonPane.add(_previousButton);

		// the next button
		_nextButton = new JButton(messages.getString("Next"));
		_nextButton.setEnabled(false);
		_nextButton.putClientProperty("Enabled", new Boolean(false));
		_nextButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onNext();
			}
		});
		buttonPane.add(_nextButton);


		_finishButton = new JButton(messages.getString("Finish"));
		_finishButton.setEnabled(false);
		_finishButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onFinish();
			}
		});
		buttonPane.add(_finishButton);

		// register for the changes we are interested in
		for (int i = 0; i < 14; ++i) {
			// Registration comes before refresh so that any events the refresh produces reach this
			// wizard and set the buttons.
			_proxy.registerForEvent(i, this);
		}

		// refresh the proxy
		_proxy.refresh();

		if (tipsKey != null)
			buttonPane.add(new TipsButton(tipsKey));

		pane.add(buttonPane, BorderLayout.SOUTH);

		// show it
		setModal(true);
		setResizable(false);
		// Closing the window is routed through dispose so that it obeys the synchronizing guard.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				dispose();
			}
		});
	
		pack();
	}

	public MVWizard(JFrame parentFrame, OutputConduit conduit, VisualProxy proxy, String tipsKey) {

		super(parentFrame);
		_handler = new MVEventHandler();

		_proxy = proxy;

		_conduit = conduit;

		initialize(tipsKey);
	}

	public MVWizard(JFrame parentFrame, OutputConduit conduit, VisualProxy proxy) {
		this(parentFrame, conduit, proxy, null);
	}

	public MVWizard(JDialog parentDialog, OutputConduit conduit, VisualProxy proxy, String tipsKey) {
		super(parentDialog);

		_handler = new MVEventHandler();

		_proxy = proxy;

		_conduit = conduit;

		initialize(tipsKey);
	}

	public MVWizard(JDialog parentDialog, OutputConduit conduit, VisualProxy proxy) {
		this(parentDialog, conduit, proxy, null);
	}

	/**
	 * There is no explicit super call, so the dialog has no given owner, and parentProxy must be a
	 * Component or the cast fails.
	 */
	public MVWizard(VisualProxy parentProxy, OutputConduit conduit, VisualProxy proxy, String tipsKey) {
		_handler = new MVEventHandler();
		_parentProxy = (Component) parentProxy;
		_proxy = proxy;
		_conduit = conduit;
		initialize(tipsKey);

	}

	/** extraInfo's "color" entry sets the colour of the line above the buttons. */
	public MVWizard(VisualProxy parentProxy, OutputConduit conduit, VisualProxy proxy, java.util.Hashtable extraInfo) {
		_handler = new MVEventHandler();
		_parentProxy = (Component) parentProxy;
		_proxy = proxy;
		_conduit = conduit;
		if (extraInfo != null && extraInfo.containsKey("color"))
			_lineColor = (Color) extraInfo.get("color");
		initialize(null);
	}

	public MVWizard(VisualProxy parentProxy, OutputConduit conduit, VisualProxy proxy) {
		// Casting null to String selects the tipsKey constructor rather than the Hashtable one,
		// which would otherwise make the call ambiguous.
		this(parentProxy, conduit, proxy, (String) null);

	}

}
