/*
 * Shows one device on a map as a label with an icon and, optionally, its name, and keeps it
 * current from the conduit. The constructor registers as observer of nameChange, deviceStatus and
 * bidiStatus and requests first values, which FirstValuesListener turns into the icon and passes
 * on to event. event updates the name, severity and status fields on the caller's thread and
 * queues visible changes with invokeLater; paint then frames the icon by severity. The position is
 * kept centred on an icon point: setIconLocation, getIconLocation and showLabel convert between
 * that point and the top-left corner. shutDown removes the three observers.
 */
package com.dranotia.clientui.folder.map;

import com.dranotia.clientui.AddObserverAdapter;
import com.dranotia.clientui.DataListener;
import com.dranotia.clientui.EventListener;
import com.dranotia.clientui.GetDataException;
import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.RemoveObserverAdapter;
import com.dranotia.clientui.device.printer.StatusPanel;
import com.dranotia.util.ConfigResourceManager;
import com.dranotia.util.ImageLoader;
import com.dranotia.util.LabelResource;
import com.dranotia.util.LabelResourceManager;

import core.Element;
import core.ListElem;
import core.ObjectStoreException;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.IOException;
import java.util.Hashtable;
import java.util.MissingResourceException;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

class DeviceRenderer extends JLabel implements EventListener
{
	/**
	 * Icon cache shared by all renderers, keyed by familyId or category; loadIcon fills each key
	 * once.
	 */
	static Hashtable             _icons                      = new Hashtable(10);

	static final String          SEVERITY_ERROR              = "Error";
	static final String          SEVERITY_WARNING            = "Warning";
	static final String          SEVERITY_OTHER              = "Other";
	static final String          SEVERITY_READY              = "Ready";
	/**
	 * Half of these sizes is the offset from corner to icon centre: 50,30 with a label, 20,20
	 * without.
	 */
	static final int             PREFERREDWIDTH_WITHLABEL    = 100;
	static final int             PREFERREDHEIGHT_WITHLABEL   = 60;
	static final int             PREFERREDWIDTH_WITHOUTLABEL = 40;
	static final int             PREFERREDHEIGHT_WITHOUTLABEL =
		PREFERREDWIDTH_WITHOUTLABEL;

	/**
	 * Scratch rectangles shared by all renderers and overwritten on each paint, so they hold
	 * nothing between calls.
	 */
	static Rectangle             iconRectangle               = new Rectangle();
	static Rectangle             textRectangle               = new Rectangle();
	static Rectangle             viewRectangle               = new Rectangle();
	static Insets                viewInsets                  = new Insets(0, 0, 0, 0);

	static LabelResource         _labels                     = LabelResourceManager.getLabelResource("Label");
	final static String          STATUS_UNKNOWN              = _labels.getString("Unknown");

	OutputConduit                _conduit;

	String                       _device;
	/**
	 * While the category is PrintServer the tooltip has no Status line.
	 */
	String                       _category                   = "PrintServer";
	String                       _name                       = _labels.getString("Loading...");
	String                       _model                      = _labels.getString("Unknown");
	String                       _severity                   = SEVERITY_READY;
	String                       _status                     = STATUS_UNKNOWN;

	/**
	 * Once true, setLocation is ignored and only superSetLocation moves the renderer.
	 */
	boolean                      _placed                     = false;
	boolean                      _showLabel;

	/**
	 * True only while bidiStatus is "bidiActive"; setEnabled ANDs its argument with this.
	 */
	boolean                      _active                     = false;

	/**
	 * Every type but nameChange reaches the final else branch, bidiStatus included, where child 0
	 * of the element is read as a status entry; an ObjectStoreException there falls back to Ready.
	 */
	public void event(final String device, final String type, final Element object)
	{
		if (type.equals("bidiStatus"))
		{
			// Set before the queued setEnabled runs, so that call sees the new value.
			_active = object.stringValue().equals("bidiActive");
			SwingUtilities.invokeLater(new Runnable() {
				public void run()
				{
					setEnabled(_active);
				}
			});
			if (_active)
			{
				// When active, the current device status is fetched and fed back into event as
				// deviceStatus; a failed fetch passes an empty list instead.
				_conduit.getData(
					_device + ".status.deviceStatus",
					new DataListener() {
						public void dataRequestFailed(GetDataException e)
						{
							event(
								_device,
								"deviceStatus",
								new ListElem());
						}

						public void dataUpdate(Hashtable data)
						{
							event(_device, "deviceStatus", (Element) data
								.get(_device + ".status.deviceStatus"));
						}
					});
			}
			else
			{
				// Category also becomes Unknown, which is no longer PrintServer, so the tooltip
				// then shows Status: Unknown.
				SwingUtilities.invokeLater(new Runnable() {
					public void run()
					{
						_status = STATUS_UNKNOWN;
						_category = STATUS_UNKNOWN;
						setToolTipText();
						revalidate();
						repaint();
					}
				});
			}
		}
		if (type.equals("nameChange"))
		{
			_name = object.stringValue();
			SwingUtilities.invokeLater(new Runnable() {
				public void run()
				{
					// The text shows only with a label; the accessible name and tooltip are always
					// updated.
					if (_showLabel)
					{
						setText(_name);
					}
					getAccessibleContext().setAccessibleName(_name);
					setToolTipText();
					revalidate();
					repaint();
				}
			});
		}
		else
		{
			try
			{
				_severity = object.getChild(0).getChild("severity").stringValue();
				_status = StatusPanel.getStatus(object.getChild(0));
				SwingUtilities.invokeLater(new Runnable() {
					public void run()
					{
						setToolTipText();
						revalidate();
						repaint();
					}
				});
			}
			catch (ObjectStoreException e)
			{
				_severity = SEVERITY_READY;
			}
		}
	}

	/**
	 * Frames the icon only while enabled and at Error or Warning severity. The layout call repeats
	 * JLabel's placement to find iconRectangle; two rectangles 1 and 2 pixels outside it make the
	 * frame, e.g. an icon at (30,5) sized 40x40 gives (29,4,42,42) and (28,3,44,44). super.paint
	 * runs afterwards and draws the label over it.
	 */
	public void paint(Graphics g)
	{
		if (isEnabled() &&
			(_severity.equals(SEVERITY_ERROR) || _severity.equals(SEVERITY_WARNING)))
		{
			viewInsets = getInsets(viewInsets);

			viewRectangle.x = viewInsets.left;
			viewRectangle.y = viewInsets.top;
			viewRectangle.width = getWidth() -
				(viewInsets.left + viewInsets.right);
			viewRectangle.height = getHeight() -
				(viewInsets.top + viewInsets.bottom);

			iconRectangle.setBounds(0, 0, 0, 0);
			textRectangle.setBounds(0, 0, 0, 0);

			SwingUtilities.layoutCompoundLabel(
				this,
				g.getFontMetrics(),
				getText(),
				getIcon(),
				getVerticalAlignment(),
				getHorizontalAlignment(),
				getVerticalTextPosition(),
				getHorizontalTextPosition(),
				viewRectangle,
				iconRectangle,
				textRectangle,
				getIconTextGap());

			Color old = g.getColor();
			if (_severity.equals(SEVERITY_ERROR))
			{
				g.setColor(Color.red);
			}
			else
			{
				g.setColor(Color.yellow);
			}
			g.drawRect(
				iconRectangle.x - 1,
				iconRectangle.y - 1,
				(iconRectangle.width + 2),
				(iconRectangle.height + 2));
			g.drawRect(
				iconRectangle.x - 2,
				iconRectangle.y - 2,
				iconRectangle.width + 4,
				iconRectangle.height + 4);
			g.setColor(old);
		}
		super.paint(g);
	}

	/**
	 * Outside calls cannot enable an inactive device, e.g. setEnabled(true) while _active is false
	 * leaves it disabled.
	 */
	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled && _active);
	}

	public void setLocation(int left, int top)
	{
		if (_placed == false)
		{
			superSetLocation(left, top);
		}
	}

	public String toString()
	{
		return _name;
	}

	protected String getDevice()
	{
		return _device;
	}

	/**
	 * Top-left plus half the preferred size, e.g. (200,100) with a label gives (250,130).
	 */
	protected Point getIconLocation()
	{
		Point location = getLocation();

		return new Point(
			location.x + (_showLabel
				? PREFERREDWIDTH_WITHLABEL / 2
				: PREFERREDWIDTH_WITHOUTLABEL / 2),
			location.y + (_showLabel
				? PREFERREDHEIGHT_WITHLABEL / 2
				: PREFERREDHEIGHT_WITHOUTLABEL / 2));
	}

	protected boolean isPlaced()
	{
		return _placed;
	}

	/**
	 * Inverse of getIconLocation: (250,130) with a label moves the corner to (200,100).
	 */
	protected void setIconLocation(Point location)
	{
		Point newloc = new Point(
			location.x - (_showLabel
				? PREFERREDWIDTH_WITHLABEL / 2
				: PREFERREDWIDTH_WITHOUTLABEL / 2),
			location.y - (_showLabel
				? PREFERREDHEIGHT_WITHLABEL / 2
				: PREFERREDHEIGHT_WITHOUTLABEL / 2));

		superSetLocation(newloc.x, newloc.y);
	}

	protected void setPlaced(boolean placed)
	{
		_placed = placed;
	}

	protected void setToolTipText()
	{
		Font font = getFont();

		String text = "<html>" +
			"<font face=\"" + font.getName() + "\">" +
			"<b>&nbsp " +
			_labels.getString("Name") + ": </b>" +
			"<br>" +
			"&nbsp&nbsp " + _name +
			"<br>" +
			"<b>&nbsp " +
			_labels.getString("Model") + ": </b>" +
			"<br>" +
			"&nbsp&nbsp " + _model;

		if (!_category.equals("PrintServer"))
		{
			text = text + "<br>" +
				"<b>&nbsp " +
				_labels.getString("Status") + ": </b>" +
				"<br>" +
				"&nbsp&nbsp " + _status;
		}
		text = text + "</font></html>";

		setToolTipText(text);
	}

	/**
	 * When placed, the corner shifts by half the size difference so the icon centre stays put: the
	 * sizes differ by 60 and 20, so showing the label moves it by (-30,-10) and hiding it by
	 * (30,10).
	 */
	protected void showLabel(boolean showLabel)
	{
		_showLabel = showLabel;

		setText(_showLabel ? _name : null);
		setPreferredSize(
			new Dimension(
				_showLabel
					? PREFERREDWIDTH_WITHLABEL
					: PREFERREDWIDTH_WITHOUTLABEL,
				_showLabel
					? PREFERREDHEIGHT_WITHLABEL
					: PREFERREDHEIGHT_WITHOUTLABEL));
		if (_placed)
		{
			Point location = getLocation();

			superSetLocation(location.x + (_showLabel
				? -(PREFERREDWIDTH_WITHLABEL - PREFERREDWIDTH_WITHOUTLABEL) / 2
				: (PREFERREDWIDTH_WITHLABEL - PREFERREDWIDTH_WITHOUTLABEL) / 2),
				location.y + (showLabel
					? -(PREFERREDHEIGHT_WITHLABEL - PREFERREDHEIGHT_WITHOUTLABEL) / 2
					: (PREFERREDHEIGHT_WITHLABEL - PREFERREDHEIGHT_WITHOUTLABEL) / 2));
		}
		revalidate();
		repaint();
	}

	/**
	 * Removes the same three observers the constructor added.
	 */
	protected void shutDown()
	{
		RemoveObserverAdapter callback = new RemoveObserverAdapter();

		_conduit.removeObserver(_device, "nameChange", this, callback);
		_conduit.removeObserver(_device, "deviceStatus", this, callback);
		_conduit.removeObserver(_device, "bidiStatus", this, callback);
	}

	protected void superSetLocation(int left, int top)
	{
		super.setLocation(left, top);
	}

	/**
	 * Throws when the Core config has no "Map.<id>" value or the image fails to load; nothing is
	 * cached then, so a later call tries again.
	 */
	static void loadIcon(String id) throws MissingResourceException, IOException
	{
		if (!_icons.containsKey(id))
		{
			_icons.put(
				id,
				new ImageIcon(ImageLoader.getImage(ConfigResourceManager
					.getConfigResource("Core").getValue("Map." + id))));
		}
	}

	/**
	 * A non-null location is the icon centre and marks the renderer placed; with null it stays
	 * unplaced and setLocation still moves it.
	 */
	protected DeviceRenderer(String device, OutputConduit conduit, boolean showLabel, Point location)
	{
		_device = device;
		_conduit = conduit;
		_showLabel = showLabel;

		setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		setPreferredSize(
			new Dimension(
				_showLabel
					? PREFERREDWIDTH_WITHLABEL
					: PREFERREDWIDTH_WITHOUTLABEL,
				_showLabel
					? PREFERREDHEIGHT_WITHLABEL
					: PREFERREDHEIGHT_WITHOUTLABEL));
		setHorizontalTextPosition(JLabel.CENTER);
		setVerticalTextPosition(JLabel.BOTTOM);
		setHorizontalAlignment(JLabel.CENTER);
		setVerticalAlignment(JLabel.BOTTOM);

		if (location != null)
		{
			superSetLocation(
				location.x - (_showLabel
					? PREFERREDWIDTH_WITHLABEL / 2
					: PREFERREDWIDTH_WITHOUTLABEL / 2),
				location.y - (_showLabel
					? PREFERREDHEIGHT_WITHLABEL / 2
					: PREFERREDHEIGHT_WITHOUTLABEL / 2));
			_placed = true;
		}

		// Starts disabled until a bidiStatus of bidiActive arrives.
		setEnabled(false);

		AddObserverAdapter callback = new AddObserverAdapter();

		_conduit.addObserver(_device, "nameChange", this, callback);
		_conduit.addObserver(_device, "deviceStatus", this, callback);
		_conduit.addObserver(_device, "bidiStatus", this, callback);

		OutputConduit conduit2 = _conduit;
		// getName is fed to event as nameChange and bidiStatus as bidiStatus; the rest fill fields
		// directly.
		String[] _data = new String[] {
			_device + ".bidiStatus",
			_device + ".category",
			_device + ".familyId",
			_device + ".configuration.summary.modelName",
			_device + ".getName" };

		conduit2.getData(_data, new FirstValuesListener(this));
	}

	/**
	 * Takes the renderer's first values (bidiStatus, category, familyId, model name, name): the icon
	 * is the Core "Map.&lt;familyId&gt;" picture, else "Map.&lt;category&gt;"; bidiStatus and the name go
	 * through the renderer's event handling. A failed request leaves the renderer as it is.
	 */
	static class FirstValuesListener
	  implements DataListener
	{
	  private final DeviceRenderer renderer;

	  public void dataRequestFailed(GetDataException e)
	  {
	  }

	  /**
	   * The icon falls back from familyId to category to none; the name is handled before
	   * bidiStatus, which, when active, triggers the deviceStatus fetch.
	   */
	  public void dataUpdate(Hashtable data)
	  {
	    String device = renderer._device;
	    renderer._category = ((Element)data.get(device + ".category")).stringValue();
	    renderer._model = ((Element)data.get(device + ".configuration.summary.modelName")).stringValue();
	    String familyId = ((Element)data.get(device + ".familyId")).stringValue();
	    String id = familyId;
	    try
	    {
	      DeviceRenderer.loadIcon(familyId);
	    }
	    catch (Exception e)
	    {
	      id = renderer._category;
	      try
	      {
	        DeviceRenderer.loadIcon(id);
	      }
	      catch (Exception e2)
	      {
	        id = null;
	      }
	    }
	    final ImageIcon icon = id == null ? null : (ImageIcon)DeviceRenderer._icons.get(id);
	    SwingUtilities.invokeLater(new Runnable() {
	      public void run()
	      {
	        renderer.setIcon(icon);
	      }
	    });
	    renderer.event(device, "nameChange", (Element)data.get(device + ".getName"));
	    renderer.event(device, "bidiStatus", (Element)data.get(device + ".bidiStatus"));
	  }

	  FirstValuesListener(DeviceRenderer r)
	  {
	    renderer = r;
	  }
	}
}
