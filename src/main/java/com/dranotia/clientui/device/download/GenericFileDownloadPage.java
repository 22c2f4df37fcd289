/*
 * A two-step download page: a SequencePane with steps "FileSelection" (index 0) and
 * "DevicesSelection" (index 1) drives a CardLayout that flips between the DownloadStatusPanel card
 * "0" and the PrinterSelectionPanel card "1". eventOccurred keeps clean and complete flags from
 * the child panels and rebroadcasts clean or dirty, then complete or incomplete, with a Next, Back
 * or BackNext hint for navigation. The printer selection is saved as a string: onInitialize loads
 * it with getData and onSynchronize writes it back with putData. The constructor builds
 * sequencePane, cardPane and visualPanel, which eventOccurred and panelSelection use.
 */
package com.dranotia.clientui.device.download;

import com.dranotia.clientui.MVEventListener;
import com.dranotia.clientui.MVPanel;
import com.dranotia.clientui.MVWizard;
import com.dranotia.clientui.MethodException;
import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.OutputConduitException;
import com.dranotia.clientui.RuleException;
import com.dranotia.clientui.SynchronizationListener;
import com.dranotia.clientui.SynchronizationMonitor;
import com.dranotia.clientui.VisualProxy;
import com.dranotia.clientui.database.PrinterSelectionListener;
import com.dranotia.clientui.database.PrinterSelectionPanel;
import com.dranotia.util.SequencePane;
import com.dranotia.util.SequencePaneListener;

import core.BooleanElem;
import core.Element;
import core.ElementIterator;
import core.ListElem;
import core.MapElem;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

public class GenericFileDownloadPage extends MVPanel implements PrinterSelectionListener, DownloadStatusListener, SequencePaneListener
{
	JButton _downloadButton;
	String _persistentObject;
	VisualProxy _printerPanel;
	VisualProxy _DownloadStatusPanel;
	/**
	 * Holds "all", an empty string, or printer ids joined by ';'. onInitialize fills it and
	 * onSynchronize splits it back into a list.
	 */
	String _selectedPrinters = "";
	/**
	 * Passed unchanged to the printer selection panel under the "Capability" key.
	 */
	String Capability = "getAddresses.*.ipAddress\n.*\nEQUAL\nconnectedDevices.*.<name>.getAddresses.*.ipAddress\n.*\nEQUAL\nOR\n";
	ListElem files = new ListElem();
	String id;
	Element _downloadParameter;
	private MVWizard _wizard;
	SequencePane sequencePane;
	private CardLayout cardPane;
	private JPanel visualPanel;
	/**
	 * Set only in eventOccurred, where EVENT_CLEAN turns it on. It decides whether each call
	 * rebroadcasts clean or dirty.
	 */
	private boolean _bClean;
	private boolean _bComplete;
	/**
	 * Count of steps in the sequence pane; the last index (1) gets the "Back" hint.
	 */
	int _numberOfPanels = 2;

	public boolean eventOccurred(Object source, Object data, int eventID)
	{
		boolean bModifEvent = false;
		// Navigation: "Next" moves forward one step, and any other data moves back one step but
		// not below index 0. For example, at index 0 with "Back" the index stays 0.
		if (eventID == MVEventListener.EVENT_SELECTION)
		{
			int index = this.sequencePane.getSelectedIndex();
			if (data.equals("Next"))
			{
				index++;
				this.sequencePane.setSelectedIndex(index);
			} else
			{
				if (index > 0)
				{
					index--;
					this.sequencePane.setSelectedIndex(index);
				}
			}
			// panelSelection reads the pane's current index to pick a card, so it has to run after
			// the index is updated.
			panelSelection();

			this.sequencePane.setSelectedIndex(index);
			bModifEvent = true;
		} else
		{
			if ((eventID == MVEventListener.EVENT_CLEAN) || (eventID == MVEventListener.EVENT_COMPLETE) || (eventID == MVEventListener.EVENT_INCOMPLETE))
			{
				switch (eventID) {
				case MVEventListener.EVENT_CLEAN:
					this._bClean = true;
					break;
				case MVEventListener.EVENT_INCOMPLETE:
					this._bComplete = false;
					break;
				case MVEventListener.EVENT_COMPLETE:
					// A completion from the file step counts as complete by itself. Any other
					// completion is complete only when getCompleteEvent finds both table data and
					// a printer selection.
					if (data.equals("FileSelection"))
					{
						this._bComplete = true;
					} else if (getCompleteEvent())
					{
						this._bComplete = true;
					} else
					{
						this._bComplete = false;
					}
					break;
				}
				bModifEvent = true;
			}
		}
		// Every call, whatever its event, rebroadcasts clean or dirty and then complete or
		// incomplete to this panel's own listeners.
		if (this._bClean)
		{
			super.eventOccurred(this, new String(), MVEventListener.EVENT_CLEAN);
		} else
		{
			super.eventOccurred(this, new String(), MVEventListener.EVENT_DIRTY);
		}
		new String();
		String strMessage;
		// Button hint: index 0 gives "Next", index _numberOfPanels - 1 gives "Back", and anything
		// in between gives "BackNext". With two panels only the first two cases arise.
		if (this.sequencePane.getSelectedIndex() == 0)
		{
			strMessage = new String("Next");
		} else
		{
			if (this.sequencePane.getSelectedIndex() == this._numberOfPanels - 1)
			{
				strMessage = new String("Back");
			} else
			{
				strMessage = new String("BackNext");
			}
		}
		if (this._bComplete)
		{
			super.eventOccurred(this, strMessage, MVEventListener.EVENT_COMPLETE);
		} else
		{
			super.eventOccurred(this, strMessage, MVEventListener.EVENT_INCOMPLETE);
		}
		// Events not handled above, such as IDs 4 to 8 forwarded by the children, also go to the
		// superclass with their original source and data.
		if (!bModifEvent)
		{
			return super.eventOccurred(source, data, eventID);
		}
		return true;
	}

	public String getTitle()
	{
		return VisualProxy._labels.getString("GenericFileDownload");
	}

	public void initialize()
	{
		try
		{
			// Looks up the persistent-data object id only once, with the argument "global". A
			// RuleException leaves it null and skips super.initialize().
			if (this._persistentObject == null)
			{
				this._persistentObject = this._conduit.callRule("GetPersistentData", new ListElem().add("global")).stringValue();
			}
			super.initialize();
		} catch (RuleException e)
		{
		}
	}

	public void synchronize(SynchronizationListener listener)
	{
		((DownloadStatusPanel)this._DownloadStatusPanel).synchronize(listener);
	}

	protected void onInitialize() throws OutputConduitException
	{
		try
		{
			Element e = this._conduit.callMethod(this._persistentObject, "getData", new ListElem().add("MarkVision").add("PIPrinterSelectionPanel"));
			// When the saved "all" flag is false, each id under "printers" is kept only if calling
			// getName on it succeeds. Ids whose call throws are dropped without notice.
			if (!e.getChild("all").booleanValue())
			{
				this._selectedPrinters = "";
				ElementIterator ei = e.getChild("printers").iterator();
				while (ei.hasNext())
				{
					String printer = ei.next().stringValue();
					try
					{
						this._conduit.callMethod(printer, "getName");
						// The separator is added only after the first entry, so ids A and B give
						// "A;B".
						this._selectedPrinters = (this._selectedPrinters + (this._selectedPrinters.length() > 0 ? ";" : "") + printer);
					} catch (MethodException e1)
					{
					}
				}
			} else
			{
				this._selectedPrinters = "all";
			}

			// The printer panel refresh is posted to the Swing event thread because it touches
			// components.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					GenericFileDownloadPage.this._printerPanel.refresh(GenericFileDownloadPage.this._selectedPrinters);
				}
			});
		} catch (MethodException e) {
		}
	}

	protected void onSynchronize(SynchronizationMonitor monitor)
	{
		MapElem e = new MapElem();
		// Reverses onInitialize: "all" becomes all=true with no list, and "A;B" becomes all=false
		// with printers [A, B]. An empty selection gives all=false and an empty list.
		e.addChild("all", new BooleanElem(this._selectedPrinters.equals("all")));
		if (!this._selectedPrinters.equals("all"))
		{
			ListElem printers = new ListElem();
			StringTokenizer tokenizer = new StringTokenizer(this._selectedPrinters, ";");
			while (tokenizer.hasMoreTokens()) {
				printers.add(tokenizer.nextToken());
			}
			e.addChild("printers", printers);
		}
		// The monitor's call count is raised before the putData call that receives the same
		// monitor.
		monitor.incrementCalls();
		this._conduit.callMethod(this._persistentObject, "putData", new ListElem().add("MarkVision").add("PIPrinterSelectionPanel").add(e), monitor);
	}

	public void valueChanged(PrinterSelectionPanel source)
	{
		String selected = "";
		selected = ((PrinterSelectionPanel)this._printerPanel).getUpdatedList();
		// A non-empty selection is handed to the download panel, and an empty one marks the page
		// incomplete through eventOccurred.
		if (selected.length() > 0)
		{
			((DownloadStatusPanel)this._DownloadStatusPanel).postUpdatedList(selected);
		} else
		{
			eventOccurred(this, new String(), MVEventListener.EVENT_INCOMPLETE);
		}
	}

	public boolean printerSelectionIsComplete()
	{
		String selected = "";
		int cellCount = 0;
		boolean bSomething = false;
		selected = ((PrinterSelectionPanel)this._printerPanel).getUpdatedList();
		if (selected.length() > 0)
			bSomething = true;
		else
		{
			bSomething = false;
		}
		return bSomething;
	}

	public void valueChanged(DownloadStatusPanel source)
	{
		// Treated as a navigation event with empty-string data, which is not "Next", so
		// eventOccurred steps back one step when the index is above 0.
		eventOccurred(this, new String(), MVEventListener.EVENT_SELECTION);
	}

	public void panelSelection()
	{
		// Maps index 0 and 1 to the card names "0" and "1"; any other index leaves the current
		// card showing.
		switch (this.sequencePane.getSelectedIndex())
		{
		case 0:
			this.cardPane.show(this.visualPanel, "0");
			break;
		case 1:
			this.cardPane.show(this.visualPanel, "1");
			break;
		}
	}

	public void setButtonState(boolean state)
	{
	}

	public void setButtonIndex(int index)
	{
		panelSelection();
		// Data "Next" is not "FileSelection", so the complete branch of eventOccurred checks
		// getCompleteEvent again before it sets the flag.
		if (getCompleteEvent())
			eventOccurred(this, "Next", MVEventListener.EVENT_COMPLETE);
		else
			eventOccurred(this, "Next", MVEventListener.EVENT_INCOMPLETE);
	}

	public boolean getCompleteEvent()
	{
		int cellCount = 0;
		int i = 0;

		// Complete only when the download panel reports table data and at least one printer is
		// selected.
		boolean bTables = ((DownloadStatusPanel)this._DownloadStatusPanel).getTableData();
		boolean bPrinters = printerSelectionIsComplete();
		if ((bTables) && (bPrinters))
			return true;
		else
			return false;
	}

	public void shutDown()
	{
		this.sequencePane.removeSequencePaneListener(this);
		((DownloadStatusPanel)this._DownloadStatusPanel).removeDownloadsStatusListener(this);
		((PrinterSelectionPanel)this._printerPanel).removePrinterSelectionListener(this);
		((DownloadStatusPanel)this._DownloadStatusPanel).shutDown();
		((PrinterSelectionPanel)this._printerPanel).shutDown();
		super.shutDown();
	}

	public GenericFileDownloadPage(OutputConduit conduit)
	{
		super(conduit);

		setLayout(new BorderLayout(0, 0));
		JPanel centerPanel = new JPanel();

		// Starts at 675x375 and shrinks to fit 90% of the screen. If 90% of the width is at most
		// 695, the width becomes that value minus 20; if 90% of the height is at most 445, the
		// height becomes that value minus 70. For example, a 700-pixel-wide screen gives 630, so
		// the width becomes 610.
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		int maxWidth = (int)(screenSize.width * 0.9D);
		int maxHeight = (int)(screenSize.height * 0.9D);

		int width = 675;
		int height = 375;

		boolean bReduceW = false;
		boolean bReduceH = false;
		int sequencePaneHeight = 100;
		int widthReduction = 20;
		int heightReduction = 70;

		if (maxWidth <= width + widthReduction) {
			width = maxWidth - widthReduction;
			bReduceW = true;
		}

		if (maxHeight <= height + heightReduction) {
			height = maxHeight - heightReduction;
			bReduceH = true;
		}

		Dimension dsp = new Dimension(width, sequencePaneHeight);
		Dimension dim = new Dimension(width, height);

		// Each step is a table holding its index and label; "FileSelection" is also the data
		// string that eventOccurred treats as a complete file step.
		Vector v = new Vector();
		Hashtable h = new Hashtable();
		h.put("Index", new Integer(0));
		h.put("Label", "FileSelection");
		v.addElement(h);
		Hashtable h1 = new Hashtable();
		h1.put("Index", new Integer(1));
		h1.put("Label", "DevicesSelection");
		v.addElement(h1);
		this.sequencePane = new SequencePane(this._conduit, 2, v);
		this.sequencePane.addSequencePaneListener(this);
		this.sequencePane.setMinimumSize(dsp);
		this.sequencePane.setPreferredSize(dsp);

		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints constraints = new GridBagConstraints();
		centerPanel.setLayout(layout);

		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.gridwidth = 11;
		constraints.gridheight = 1;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		centerPanel.add(this.sequencePane, constraints);

		// The card area goes in the grid row directly below the sequence pane.
		constraints.gridy += 1;
		constraints.gridwidth = 11;
		constraints.gridheight = 5;

		this.cardPane = new CardLayout(10, 10);
		this.visualPanel = new JPanel(this.cardPane);


		this._DownloadStatusPanel = this._conduit.requestVisualProxy("clientui.device.download.DownloadStatusPanel");
		((DownloadStatusPanel)this._DownloadStatusPanel).addDownloadStatusListener(this);
		// The download panel sends event IDs 4 to 8 plus dirty, clean, complete and incomplete to
		// this page. The printer panel below sends the same range but only complete and
		// incomplete.
		for (int i = 4; i <= 8; ++i) {
			this._DownloadStatusPanel.registerForEvent(i, this);
		}
		this._DownloadStatusPanel.registerForEvent(MVEventListener.EVENT_DIRTY, this);
		this._DownloadStatusPanel.registerForEvent(MVEventListener.EVENT_CLEAN, this);
		this._DownloadStatusPanel.registerForEvent(MVEventListener.EVENT_COMPLETE, this);
		this._DownloadStatusPanel.registerForEvent(MVEventListener.EVENT_INCOMPLETE, this);
		

		HashMap ph = new HashMap(1);
		ph.put("Capability", this.Capability);
		ph.put("type", "Device");
		ph.put("SelectedHelp", "GFDSelectedDevices");

		this._printerPanel = this._conduit.requestVisualProxy("clientui.database.PrinterSelectionPanel", ph);
		((PrinterSelectionPanel)this._printerPanel).addPrinterSelectionListener(this);
		for (int i = 4; i <= 8; ++i) {
			this._printerPanel.registerForEvent(i, this);
		}
		this._printerPanel.registerForEvent(MVEventListener.EVENT_COMPLETE, this);
		this._printerPanel.registerForEvent(MVEventListener.EVENT_INCOMPLETE, this);

		// The card names "0" and "1" match what panelSelection shows for steps 0 and 1.
		this.visualPanel.add((JComponent)this._DownloadStatusPanel, "0");
		this.visualPanel.add((JComponent)this._printerPanel, "1");

		// Draws a frame of 5-pixel light-grey bars inside the panel's bounds. Because the insets
		// are zero, the frame takes no layout space and is drawn over the cards' area.
		this.visualPanel.setBorder(new Border() {
			public void paintBorder(Component c, Graphics g, int x, int y, int w, int h) {
				g.setColor(new Color(224, 224, 224));
				g.fillRect(x + 5, y + 5, w - 10, 5);
				g.fillRect(w - 5, y + 5, 5, h - 10);
				g.fillRect(x + 5, h - 10, w - 10, 5);
				g.fillRect(x + 5, y + 5, 5, h - 10);
			}

			public Insets getBorderInsets(Component c) {
				return new Insets(0, 0, 0, 0);
			}

			public boolean isBorderOpaque() {
				return true;
			}
		});

		if (0 == 0) {
			this.cardPane.show(this.visualPanel, "0");
		}

		// The card area spans 10 grid rows, fills both directions, and uses the width and height
		// computed above.
		constraints.gridheight = (5 + (2 + 3));
		constraints.fill = GridBagConstraints.BOTH;
		this.visualPanel.setMinimumSize(dim);
		this.visualPanel.setPreferredSize(dim);
		centerPanel.add(this.visualPanel, constraints);
		add(centerPanel, "Center");
	}
}
