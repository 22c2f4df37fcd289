/*
 * Label showing a device's status as a colored icon plus text. initialize registers for
 * deviceStatus events and also reads the status directly. Each result goes to event, which maps
 * the first entry's severity name to a level and an icon and records the sort string that toString
 * returns. Targets containing ';' show a not-configurable label instead.
 */
package com.dranotia.clientui.device.settings;

import com.dranotia.clientui.DataListener;
import com.dranotia.clientui.EventListener;
import com.dranotia.clientui.GetDataException;
import com.dranotia.clientui.MVEventListener;
import com.dranotia.clientui.MVLabel;
import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.OutputConduitException;
import com.dranotia.clientui.RemoveObserverAdapter;
import com.dranotia.clientui.VisualProxy;
import com.dranotia.clientui.device.printer.StatusPanel;
import com.dranotia.util.ImageLoader;

import core.Element;
import core.ElementIterator;
import core.ListElem;
import core.MapElem;
import core.ObjectStoreException;

import java.awt.Font;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;

public class StatusIconPanel extends MVLabel implements EventListener {
	/**
	 * These levels match those in _severityTable and lead the sort string, so text sorting puts
	 * Ready first and Unknown last.
	 */
	static final int SEVERITY_LEVEL_READY = 0;

	static final int SEVERITY_LEVEL_WARNING = 1;

	static final int SEVERITY_LEVEL_ERROR = 2;

	static final int SEVERITY_LEVEL_OTHER = 3;

	static final int SEVERITY_LEVEL_UNKNOWN = 4;

	static Hashtable _severityTable = new Hashtable(5);

	static Hashtable _icons = new Hashtable(5);

	String _target;

	String _category;

	int _severity = SEVERITY_LEVEL_UNKNOWN;

	String _status = "";

	static {
		// If an image fails to load, the icons after it are never put, and lookups for them return
		// null, leaving the label without an icon.
		try {
			_icons.put("Unknown", new ImageIcon(ImageLoader.getImage("/graphics/blue.gif")));
			_icons.put("Ready", new ImageIcon(ImageLoader.getImage("/graphics/green.gif")));
			_icons.put("Other", new ImageIcon(ImageLoader.getImage("/graphics/magenta.gif")));
			_icons.put("Warning", new ImageIcon(ImageLoader.getImage("/graphics/yellow.gif")));
			_icons.put("Error", new ImageIcon(ImageLoader.getImage("/graphics/red.gif")));
		} catch (IOException e) {
			System.err.println("Error loading StatusIconPanel icons: " + e.getMessage());
		}

		_severityTable.put("Unknown", new Integer(4));
		_severityTable.put("Ready", new Integer(0));
		_severityTable.put("Other", new Integer(3));
		_severityTable.put("Warning", new Integer(1));
		_severityTable.put("Error", new Integer(2));
	}

	String _sortString = "";

	/** {@inheritDoc} */
	public void event(String target, String contextPath, Element msg) {
		Vector status = new Vector();
		ElementIterator ei = msg.iterator();
		// An empty list leaves the current text, icon and severity unchanged and signals nothing.
		if (!ei.hasNext()) {
			return;
		}

		// Only the first status entry is shown.
		msg = ei.next();

		try {
			int severity = SEVERITY_LEVEL_UNKNOWN;
			String severityName = msg.getChild("severity").stringValue();
			// An unrecognized severity name keeps the Unknown level and, since _icons has no entry
			// for it, clears the icon.
			Object level = _severityTable.get(severityName);
			if (level != null) {
				severity = ((Integer) level).intValue();
			}
			setIcon((ImageIcon) _icons.get(severityName));
			_status = StatusPanel.getStatus(msg);
			setText(_status);
			_severity = severity;
			// For example, a Warning entry gives '1 ' followed by the status text.
			_sortString = Integer.toString(_severity) + " " + _status;
		} catch (ObjectStoreException e) {
			// Reading the entry failed, so the panel falls back to the Unknown state.
			_status = "Unknown";
			setText(_status);
			setIcon((ImageIcon) _icons.get(_status));
			_severity = SEVERITY_LEVEL_UNKNOWN;
			_sortString = Integer.toString(_severity) + " " + _status;

		}

		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				eventOccurred(StatusIconPanel.this, new String(), MVEventListener.EVENT_COMPLETE);
				revalidate();
				repaint();
			}
		});

	}

	public String getTitle() {
		return getText();
	}

	/** {@inheritDoc} */
	public void initialize() {

		if (_target.indexOf(";") == -1) {
			try {
				// Registers before the first read so that later changes arrive as events; the
				// direct read then shows the current state.
				_conduit.addObserver(_target, "deviceStatus", this);
				event(_target, "deviceStatus", _conduit.getData(_target + ".status.deviceStatus"));
			} catch (OutputConduitException e) {
				// A list holding one empty map gives event an entry to process, so the label is
				// still filled in when the read fails.
				event(_target, "deviceStatus", new ListElem().add(new MapElem()));
			}
			// Also requests the same status asynchronously; a failed request passes an empty list,
			// which event ignores.
			_conduit.getData(_target + ".status.deviceStatus", new DataListener() {
				@Override
				public void dataUpdate(Hashtable results) {
					event(_target, "deviceStatus", (Element) results.get(_target + ".status.deviceStatus"));
				}

				@Override
				public void dataRequestFailed(GetDataException e) {
					event(_target, "deviceStatus", new ListElem());
				}
			});
		} else {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					setText(VisualProxy._labels.getString("NotConfigurable"));
					setFont(ControlFactory.INDETERMINATE_FONT);
					eventOccurred(StatusIconPanel.this, new String(), MVEventListener.EVENT_COMPLETE);
				}
			});
		}
	}

	/** {@inheritDoc} */
	@Override
	public void setFont(Font font) {
		// Once the current font is italic, any new font keeps its name and size but is forced to
		// italic.
		if (getFont() != null && getFont().isItalic()) {
			font = new Font(font.getName(), Font.ITALIC, font.getSize());
		}
		super.setFont(font);
	}

	public String toString() {
		return _sortString;
	}

	/** {@inheritDoc} */
	public void shutDown() {
		_conduit.removeObserver(_target, "deviceStatus", this, new RemoveObserverAdapter());
	}

	public StatusIconPanel(OutputConduit conduit, Hashtable params) {
		super(conduit);
		_target = (String) params.get("Target");
		setVerticalAlignment(TOP);
	}
}
