/*
 * Shows one row per printer supply with its name, capacity, type and a fill-level bar, and keeps
 * the rows current from supply-status events. The constructor reads the target printer and builds
 * a four-column grid. initialize reads the status once to learn the supply ids, fetches each
 * supply's configuration to build its widgets, and records them in three tables keyed by id. It
 * then queues the grid layout on the Swing event thread, subscribes for updates and feeds the
 * current status through event. event finds widgets only through those tables, so only ids seen
 * during initialize get updated; shutDown removes the subscription.
 */
package com.dranotia.clientui.device.printer;

import com.dranotia.clientui.EventListener;
import com.dranotia.clientui.GetDataException;
import com.dranotia.clientui.MVPanel;
import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.OutputConduitException;
import com.dranotia.clientui.RemoveObserverAdapter;
import com.dranotia.clientui.VisualProxy;

import core.Element;
import core.ObjectStoreException;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.MissingResourceException;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;

public class TonerPanel extends MVPanel
				implements	EventListener	{

	/**
	 * Pale fill colours for the three coloured supplies; any other or missing colour uses dark
	 * gray.
	 */
	static Color	COLOR_YELLOW	= new Color(255, 255, 112);
	static Color	COLOR_CYAN		= new Color(112, 255, 255);
	static Color	COLOR_MAGENTA	= new Color(255,  112, 255);
	static Color	COLOR_DARKGRAY	= new Color(64, 64, 64);

	String	_printer;

	/**
	 * All three tables are keyed by supply id, filled in initialize and read on the event thread
	 * by event.
	 */
	Hashtable	_bars		= new Hashtable(8);
	Hashtable	_capacity	= new Hashtable(8);
	Hashtable	_types		= new Hashtable(8);
	JPanel		panel;

	/**
	 * Formats the capacity, localized type and percent text on the calling thread, then hands
	 * final copies to the event thread to update the widgets registered for that id.
	 */
	public void event(String object, String event, Element data) {
		Enumeration names = data.getChildNames();
		while (names.hasMoreElements()) {
			// Placeholder kept when the capacity or type child is missing.
			String	capText = "--";
			String	typeText = "--";
			String	pctText;
			int		level;
			final String	id = (String)names.nextElement();
			try {
				String	cap;
				cap = data.getChild(id).getChild("capacity").stringValue();
				// Groups digits, so a capacity of 12500 shows as 12,500 under an English locale.
				capText = MessageFormat.format("{0,number,###,###,###,###}", new Long(cap));
			} catch (ObjectStoreException e) {}
			try {
				typeText = data.getChild(id).getChild("type").stringValue();
				// Without a localized label the raw type string from the device is shown.
				typeText = VisualProxy._labels.getStringWithException(typeText);
			} catch (ObjectStoreException e) {
			} catch (MissingResourceException e) { }
			try {
				level = data.getChild(id).getChild("percentFull").intValue();
				pctText = MessageFormat.format(VisualProxy._labels.getString("XPercent"), new Integer(level));
			} catch (ObjectStoreException e) {
				level = 0;
				pctText = VisualProxy._labels.getString("Unknown");
			}
			final int level2 = level;
			final String	capText2 = capText;
			final String	typeText2 = typeText;
			final String	pctText2 = pctText;
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					JProgressBar	bar = (JProgressBar)_bars.get(id);
					// Null when the id had no widgets built in initialize, for example because its
					// configuration could not be read.
					if (bar != null) {
						bar.setValue(level2);
						bar.setString(pctText2);
						((JLabel)_capacity.get(id)).setText(capText2);
						((JLabel)_types.get(id)).setText(typeText2);
						revalidate();
						repaint();
					}
				}
			});
		}
	}

	public void initialize() {
		try {
			Vector			labels = new Vector(8, 8);
			final Vector	bars = new Vector(8, 8);
			final Vector	capacity = new Vector(8, 8);
			Vector			capColors = new Vector(8, 8);
			final Vector	types = new Vector(8, 8);
			JProgressBar	bar;
			// The children of the status node name the supplies; each id is then looked up under
			// the configuration tree.
			Element			prop = _conduit.getData(new StringBuffer().append(_printer).append(".status.supplyStatus").toString());
			// The look-and-feel defaults are saved so the per-supply overrides below can be put
			// back after the loop.
			Color			SELECTION_FOREGROUND = UIManager.getColor("ProgressBar.selectionForeground");
			Color			SELECTION_BACKGROUND = UIManager.getColor("ProgressBar.selectionBackground");
			Enumeration		names = prop.getChildNames();
			while (names.hasMoreElements()) {
				String	id = (String)names.nextElement();
				Element	supply;
				try {
					supply = _conduit.getData(new StringBuffer().append(_printer).append(".configuration.supplies.id.").append(id).toString());
				} catch (GetDataException e) {
					// A supply without readable configuration gets no row and no table entry.
					continue;
				}
				String	name = supply.getChild("name").stringValue();

				try {
					labels.addElement(new JLabel(VisualProxy._labels.getStringWithException(name)));
				} catch (MissingResourceException e) {
					labels.addElement(new JLabel(name));
				}
				JLabel	typeLabel = new JLabel("--");
				types.addElement(typeLabel);
				_types.put(id, typeLabel);
				JLabel	capacityLabel = new JLabel("--");
				capacity.addElement(capacityLabel);
				_capacity.put(id, capacityLabel);
				if (supply.hasChild("color")) {
					String	supplyColor = supply.getChild("color").stringValue();
					// Bar text is drawn black on the pale colours and white otherwise; the
					// defaults must be set before the bar is constructed, since the UI delegate
					// reads them at that point.
					if (supplyColor.equals("Yellow") ||
						supplyColor.equals("Cyan")	 ||
						supplyColor.equals("Magenta")) {
						UIManager.put("ProgressBar.selectionForeground", Color.black);
						UIManager.put("ProgressBar.selectionBackground", Color.black);
					} else {
						UIManager.put("ProgressBar.selectionForeground", Color.white);
						UIManager.put("ProgressBar.selectionBackground", Color.black);
					}
				} else {
					UIManager.put("ProgressBar.selectionForeground", Color.white);
					UIManager.put("ProgressBar.selectionBackground", Color.black);
				}
				bar = new JProgressBar(JProgressBar.HORIZONTAL, 0, 100);
				bar.setBorder(BorderFactory.createLineBorder(Color.gray));
				bar.setStringPainted(true);
				bar.setBackground(Color.white);
				bar.setFont(new Font("SansSerif", Font.BOLD, 11));
				bar.setString(VisualProxy._labels.getString("Unknown"));
				bar.setValue(0);
				bar.setEnabled(false);
				if (supply.hasChild("color")) {
					String	color = supply.getChild("color").stringValue();
					if (color.equals("Yellow")) {
						bar.setForeground(COLOR_YELLOW);
					} else if (color.equals("Cyan")) {
						bar.setForeground(COLOR_CYAN);
					} else if (color.equals("Magenta")) {
						bar.setForeground(COLOR_MAGENTA);
					} else {
						bar.setForeground(COLOR_DARKGRAY);
					}
				} else {
					bar.setForeground(COLOR_DARKGRAY);
				}
				// The parallel vectors keep insertion order so index i across them forms one row,
				// while the tables give lookup by id.
				bars.addElement(bar);
				_bars.put(id, bar);
			}
			// Restores the saved defaults so later progress bars elsewhere are unaffected.
			UIManager.put("ProgressBar.selectionForeground", SELECTION_FOREGROUND);
			UIManager.put("ProgressBar.selectionBackground", SELECTION_BACKGROUND);
			// Draws a single black line along the bottom edge, used under the column headers.
			final Border	border = new Border() {
						public void paintBorder(java.awt.Component c, java.awt.Graphics g, int x, int y, int width, int height) {
							java.awt.Color curr = g.getColor();
							g.setColor(Color.black);
							g.drawLine(x, y+height-1, (x+width)-1, y+height-1);
							g.setColor(curr);
						}
						public java.awt.Insets	getBorderInsets(java.awt.Component c) {
							return(new java.awt.Insets(0, 0, 1, 0));
						}
						public boolean	isBorderOpaque() {
							return(true);
						}
					};
			// Headers are added first so the four-column grid fills row by row beneath them.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					JComponent c = new JLabel(VisualProxy._labels.getString("Name"));
					((JLabel)c).setBorder(border);
					panel.add(c);
					c = new JLabel(VisualProxy._labels.getString("Capacity(Sheets)"));
					((JLabel)c).setBorder(border);
					panel.add(c);
					c = new JLabel(VisualProxy._labels.getString("Type"));
					((JLabel)c).setBorder(border);
					panel.add(c);
					c = new JLabel(VisualProxy._labels.getString("Percentage"));
					((JLabel)c).setBorder(border);
					panel.add(c);
					for (int i=0; i<labels.size(); i++) {
						panel.add((JLabel)labels.elementAt(i));
						panel.add((JLabel)capacity.elementAt(i));
						panel.add((JLabel)types.elementAt(i));
						panel.add((JProgressBar)bars.elementAt(i));
						// With no supplies this line never runs and the grid is not added.
						add(panel, BorderLayout.NORTH);
					}
					revalidate();
					repaint();
				}
			});


			// Subscribing before reading the current status means no update falls between the read
			// and the subscription.
			_conduit.addObserver(_printer, "supplyStatus", this);
			try {
				// The event call queues its updates after the layout runnable above, and
				// invokeLater keeps that order, so the widgets are already in place.
				event(_printer, "supplyStatus", _conduit.getData(new StringBuffer().append(_printer).append(".status.supplyStatus").toString()));
			} catch (GetDataException e2) { }
		} catch (OutputConduitException e) {
			// Queues an Unknown label into the grid in place of supply rows.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					panel.add(new JLabel(VisualProxy._labels.getString("Unknown")), BorderLayout.NORTH);
					revalidate();
					repaint();
				}
			});
		}
	}

	public void shutDown() {
		super.shutDown();
		// Mirrors the addObserver call in initialize with the same printer and event name.
		_conduit.removeObserver(_printer, "supplyStatus", this, new RemoveObserverAdapter());
	}

	public TonerPanel(OutputConduit conduit, Hashtable properties) {
		super(conduit);

		// Target is the prefix of every data path, as in the printer name followed by
		// ".status.supplyStatus".
		_printer = (String)properties.get("Target");
		setLayout(new BorderLayout());
		setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

		panel = new JPanel();
		// Zero rows lets the grid grow one row per four components, matching the header order.
		panel.setLayout(new GridLayout(0, 4, 10, 3));
		panel.setBackground(Color.white);
	}
}
