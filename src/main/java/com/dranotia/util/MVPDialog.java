/*
 * Subclasses get a single overridable close path, onDialogClose, for both the Escape key and the
 * window's close box, with cleanup in onShutdown before disposal. JDialog builds its root pane
 * through createRootPane while it is being constructed, so the Escape binding exists whichever
 * constructor runs. Each constructor then calls init to redirect the close box.
 */
package com.dranotia.util;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;

/**
 * The dialog twin of MVPFrame: Escape and the window's close box call onDialogClose(), which by
 * default runs onShutdown() and disposes the dialog.
 */
public class MVPDialog extends JDialog
{
	protected JRootPane createRootPane()
	{
		JRootPane rootPane = new JRootPane();
		// WHEN_IN_FOCUSED_WINDOW makes Escape act whichever child of the dialog holds focus, not
		// only when the root pane is focused.
		rootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "escPressed");
		rootPane.getActionMap().put("escPressed", new AbstractAction("escPressed")
		{
			public void actionPerformed(ActionEvent evt)
			{
				onDialogClose();
			}
		});
		return rootPane;
	}

	protected void onDialogClose()
	{
		onShutdown();
		dispose();
	}

	protected void onShutdown()
	{
	}

	void init()
	{
		// DO_NOTHING_ON_CLOSE keeps Swing from hiding the dialog by itself, so the close box goes
		// through onDialogClose and onShutdown runs before dispose.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
			{
				onDialogClose();
			}
		});
	}

	public MVPDialog()
	{
		super();
		init();
	}

	public MVPDialog(Frame owner)
	{
		super(owner);
		init();
	}

	public MVPDialog(Frame owner, String title)
	{
		super(owner, title);
		init();
	}

	public MVPDialog(Frame owner, String title, boolean modal)
	{
		super(owner, title, modal);
		init();
	}

	public MVPDialog(Dialog owner, String title, boolean modal)
	{
		super(owner, title, modal);
		init();
	}

	public MVPDialog(Window owner, String title)
	{
		super(owner, title);
		init();
	}

	public MVPDialog(Window owner, String title, boolean modal)
	{
		// JDialog's Window-owner constructor takes a modality type rather than a flag, so true
		// maps to application-modal and false to modeless.
		super(owner, title, modal ? ModalityType.APPLICATION_MODAL : ModalityType.MODELESS);
		init();
	}
}
