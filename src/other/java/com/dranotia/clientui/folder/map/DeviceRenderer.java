/*
 * Displays one device as a label whose enabled state, text, tooltip and error or warning frame
 * follow observer events from an OutputConduit. The constructor registers for the device's
 * "nameChange", "deviceStatus" and "bidiStatus" events and requests initial values; those answers
 * are passed through event, the same path as live notifications. event updates the fields, then
 * schedules text, tooltip and repaint on the Swing event thread. The location is tied to an icon
 * point offset by half the preferred size, and once placed, setLocation is ignored so only
 * superSetLocation moves the label. shutDown removes the three observers added by the constructor.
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
import com.dranotia.util.MVPFocusableLabel;

import core.Element;
import core.ListElem;
import core.ObjectStoreException;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.IOException;
import java.util.Hashtable;
import java.util.MissingResourceException;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;

class
DeviceRenderer extends MVPFocusableLabel implements EventListener
{
  /**
   * Severity values compared with the "severity" child of the device status; only Error and
   * Warning draw a frame.
   */
  static final String         SEVERITY_ERROR                    = "Error";

  static final String         SEVERITY_WARNING                  = "Warning";

  static final String         SEVERITY_OTHER                    = "Other";

  static final String         SEVERITY_READY                    = "Ready";

  /**
   * Preferred sizes picked by _showLabel; half of each gives the 50,30 and 20,20 icon offsets used
   * below.
   */
  static final int            PREFERREDWIDTH_WITHLABEL          = 100;

  static final int            PREFERREDHEIGHT_WITHLABEL         = 60;

  static final int            PREFERREDWIDTH_WITHOUTLABEL       = 40;

  static final int            PREFERREDHEIGHT_WITHOUTLABEL      = 40;

  /**
   * Scratch rectangles shared by every instance and reused by each paint call instead of
   * allocating new ones.
   */
  static Rectangle            iconRectangle                     = new Rectangle();

  static Rectangle            textRectangle                     = new Rectangle();

  static Rectangle            viewRectangle                     = new Rectangle();

  static Insets               viewInsets                        = new Insets(0, 0, 0, 0);

  /**
   * Icons cached per type by loadIcon, shared by all instances.
   */
  static Hashtable            _icons                            = new Hashtable(10);

  static LabelResource        _labels                           = LabelResourceManager.getLabelResource("Label");

  static final String         STATUS_UNKNOWN                    = _labels.getString("Unknown");

  OutputConduit               _conduit;

  String                      _device;

  /**
   * Starts as "PrintServer", which keeps the Status line out of the tooltip until another category
   * is set.
   */
  String                      _category                         = "PrintServer";

  String                      _name                             = _labels.getString("Loading...");

  String                      _model                            = _labels.getString("Unknown");

  String                      _severity                         = SEVERITY_READY;

  String                      _status                           = STATUS_UNKNOWN;

  /**
   * True once a location is fixed; setLocation then has no effect.
   */
  boolean                     _placed                           = false;

  boolean                     _showLabel;

  /**
   * True only while the latest bidiStatus value is "bidiActive"; setEnabled combines every request
   * with it.
   */
  boolean                     _active                           = false;


  /**
   * event
   *
   * @param device String
   * @param eventName String
   * @param value Element
   */
  public void
  event(String device, String eventName, Element value)
  {

    // Every event other than nameChange, bidiStatus included, also reaches the else branch below
    // and is read as a status list.
    if ( eventName.equals("bidiStatus") )
    {
      _active = value.stringValue().equals("bidiActive");

      SwingUtilities.invokeLater(new Runnable()
      {
        public void
        run()
        {
          // Passes through the overridden setEnabled, so the label ends up enabled exactly when
          // _active is true.
          setEnabled(_active);
        }

      });

      if ( _active )
      {
        // While active, fetches the current status; both the reply and a failure (as an empty
        // ListElem) re-enter event as "deviceStatus".
        _conduit.getData(_device + ".status.deviceStatus", new DataListener()
        {
          /* (non-Javadoc)
           *
           * @see com.dranotia.clientui.DataListener#dataRequestFailed(com.dranotia.clientui.GetDataException)
           */
          public void
          dataRequestFailed(GetDataException exception)
          {
            event(_device, "deviceStatus",new ListElem());
          }


          /* (non-Javadoc)
           *
           * @see com.dranotia.clientui.DataListener#dataUpdate(java.util.Hashtable)
           */
          public void
          dataUpdate(Hashtable data)
          {
            event(_device, "deviceStatus",(Element) data
                .get(_device + ".status.deviceStatus"));
          }

        });
      }
      else
      {
        SwingUtilities.invokeLater(new Runnable()
        {
          public void
          run()
          {
            // Resetting the category to the unknown label makes the tooltip include a Status line
            // showing unknown.
            _status = STATUS_UNKNOWN;
            _category = STATUS_UNKNOWN;
            setToolTipText();
            revalidate();
            repaint();
          }
        });
      }
    }
    if ( eventName.equals("nameChange") )
    {
      _name = value.stringValue();

      SwingUtilities.invokeLater(new Runnable()
      {
        public void
        run()
        {
          // Without a label the text stays empty; the name still reaches the accessible name and
          // tooltip.
          if ( _showLabel )
            setTextLiteral(_name);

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
        // Severity and status come from the first child of the status list.
        _severity = value.getChild(0).getChild("severity").stringValue();
        _status = StatusPanel.getStatus(value.getChild(0));

        SwingUtilities.invokeLater(new Runnable()
        {
          public void
          run()
          {
            setToolTipText();
            revalidate();
            repaint();
          }
        });
      }
      catch ( ObjectStoreException e )
      {
        // Clears the frame state but keeps the old _status and schedules no repaint.
        _severity = SEVERITY_READY;
      }
    }
  }


  /**
   * paint
   *
   * @param g Graphics
   */
  public void
  paint(Graphics g)
  {

    // The frame is drawn only for an enabled device with Error or Warning severity.
    if ( isEnabled()
        && ( _severity.equals(SEVERITY_ERROR) || _severity
            .equals(SEVERITY_WARNING) ) )
    {

      viewInsets = getInsets(viewInsets);

      viewRectangle.x = viewInsets.left;
      viewRectangle.y = viewInsets.top;
      viewRectangle.width = getWidth() - (viewInsets.left + viewInsets.right);
      viewRectangle.height = getHeight()
          - (viewInsets.top + viewInsets.bottom);
      iconRectangle.setBounds(0, 0, 0, 0);
      textRectangle.setBounds(0, 0, 0, 0);

      // Lays out icon and text the way the label draws them, filling iconRectangle with the icon's
      // position.
      SwingUtilities.layoutCompoundLabel(this, g.getFontMetrics(), getText(),
          getIcon(), getVerticalAlignment(), getHorizontalAlignment(),
          getVerticalTextPosition(), getHorizontalTextPosition(),
          viewRectangle, iconRectangle, textRectangle, getIconTextGap());

      Color oldColor = g.getColor();

      if ( _severity.equals(SEVERITY_ERROR) )
        g.setColor(Color.red);
      else
        g.setColor(Color.yellow);

      // Two outlines 1 and 2 pixels outside the icon form a two-pixel frame: an icon at (30,10)
      // sized 32x32 gives (29,9,34,34) and (28,8,36,36).
      g.drawRect(iconRectangle.x - 1, iconRectangle.y - 1,
          iconRectangle.width + 2, iconRectangle.height + 2);
      g.drawRect(iconRectangle.x - 2, iconRectangle.y - 2,
          iconRectangle.width + 4, iconRectangle.height + 4);
      g.setColor(oldColor);
    }
    super.paint(g);
  }


  /**
   * setEnabled
   *
   * @param enabled boolean
   */
  public void
  setEnabled(boolean enabled)
  {

    // Enabling is refused while the device is inactive, whatever the caller asks.
    super.setEnabled(enabled && _active);
  }


  /**
   * setLocation
   *
   * @param x int
   * @param y int
   */
  public void
  setLocation(int x, int y)
  {

    if ( !_placed )
      superSetLocation(x, y);
  }


  /**
   * toString
   *
   * @return String
   */
  public String
  toString()
  {

    return _name;
  }


  /**
   * getDevice
   *
   * @return String
   */
  protected String
  getDevice()
  {

    return _device;
  }


  /**
   * getIconLocation
   *
   * @return Point
   */
  protected Point
  getIconLocation()
  {

    Point location = getLocation();

    // The icon point is the centre of the preferred size: a label at (100,200) gives (150,230)
    // with text and (120,220) without.
    return new Point(location.x + ( _showLabel ? 50 : 20 ), location.y
        + ( _showLabel ? 30 : 20 ));
  }


  /**
   * isPlaced
   *
   * @return boolean
   */
  protected boolean
  isPlaced()
  {

    return _placed;
  }


  /**
   * setIconLocation
   *
   * @param location Point
   */
  protected void
  setIconLocation(Point location)
  {

    // Inverse of getIconLocation: icon point (150,230) with text places the label at (100,200).
    Point newLocation = new Point(location.x - ( _showLabel ? 50 : 20 ),
        location.y - ( _showLabel ? 30 : 20 ));

    superSetLocation(newLocation.x, newLocation.y);
  }


  /**
   * setPlaced
   *
   * @param placed boolean
   */
  protected void
  setPlaced(boolean placed)
  {

    _placed = placed;
  }


  /**
   * setToolTipText
   */
  protected void
  setToolTipText()
  {

    StringBuffer t = new StringBuffer("<html><font face=\"").append(
        getFont().getName()).append("\"><b>&nbsp ").append(
        _labels.getString("Name")).append(": </b><br>&nbsp&nbsp ").append(
        _name).append("<br><b>&nbsp ").append(_labels.getString("Model"))
        .append(": </b><br>&nbsp&nbsp ").append(_model);

    // Print servers show only name and model.
    if ( !_category.equals("PrintServer") )
    {
      t.append("<br><b>&nbsp ").append(_labels.getString("Status")).append(
          ": </b><br>&nbsp&nbsp ").append(_status);
    }
    t.append("</font></html>");
    setToolTipText(t.toString());
  }


  /**
   * showLabel
   *
   * @param show boolean
   */
  protected void
  showLabel(boolean show)
  {

    _showLabel = show;
    setTextLiteral(_showLabel ? _name : "");
    setPreferredSize(new Dimension(_showLabel
        ? PREFERREDWIDTH_WITHLABEL
        : PREFERREDWIDTH_WITHOUTLABEL,
        _showLabel ? PREFERREDHEIGHT_WITHLABEL : PREFERREDHEIGHT_WITHOUTLABEL));

    if ( _placed )
    {
      Point location = getLocation();

      // Moves by the difference between the two half-sizes so the icon point stays fixed: hiding
      // the text at (100,200) moves the label to (130,210), keeping the centre at (150,230).
      superSetLocation(location.x + ( _showLabel ? -30 : 30 ), location.y
          + ( show ? -10 : 10 ));
    }
    revalidate();
    repaint();
  }


  /**
   * shutDown
   */
  protected void
  shutDown()
  {

    // Mirrors the three registrations made in the constructor.
    RemoveObserverAdapter roa = new RemoveObserverAdapter();
    _conduit.removeObserver(_device, "nameChange", this, roa);
    _conduit.removeObserver(_device, "deviceStatus", this, roa);
    _conduit.removeObserver(_device, "bidiStatus", this, roa);
  }


  /**
   * superSetLocation
   *
   * @param x int
   * @param y int
   */
  protected void
  superSetLocation(int x, int y)
  {

    super.setLocation(x, y);
  }


  /**
   * loadIcon
   *
   * @param type String
   * @exception MissingResourceException
   * @exception IOException
   */
  static void
  loadIcon(String type) throws MissingResourceException, IOException
  {

    // Loads each type once from the configured "Map." entry; on an exception nothing is cached, so
    // a later call retries.
    if ( !_icons.containsKey(type) )
      _icons.put(type, new ImageIcon(ImageLoader.getImage(ConfigResourceManager
          .getConfigResource("Core").getValue("Map." + type))));
  }


  /**
   * DeviceRenderer
   *
   * @param device String
   * @param conduit OutputConduit
   * @param showLabel boolean
   * @param location Point
   */
  protected
  DeviceRenderer(String device, OutputConduit conduit, boolean showLabel,
      Point location)
  {

    _device = device;
    _conduit = conduit;
    _showLabel = showLabel;
    setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
    setPreferredSize(new Dimension(_showLabel
        ? PREFERREDWIDTH_WITHLABEL
        : PREFERREDWIDTH_WITHOUTLABEL,
        _showLabel ? PREFERREDHEIGHT_WITHLABEL : PREFERREDHEIGHT_WITHOUTLABEL));
    setHorizontalTextPosition(CENTER);
    setVerticalTextPosition(BOTTOM);
    setHorizontalAlignment(CENTER);
    setVerticalAlignment(BOTTOM);

    // The given location is the icon point, converted to the top-left corner, and the label is
    // marked placed.
    if ( location != null )
    {
      superSetLocation(location.x - ( _showLabel ? 50 : 20 ), location.y
          - ( _showLabel ? 30 : 20 ));
      _placed = true;
    }
    // Stays disabled until a bidiStatus of "bidiActive" arrives.
    setEnabled(false);

    AddObserverAdapter aoa = new AddObserverAdapter();
    _conduit.addObserver(_device, "nameChange", this, aoa);
    _conduit.addObserver(_device, "deviceStatus", this, aoa);
    _conduit.addObserver(_device, "bidiStatus", this, aoa);
    // One request fetches bidi status, category, family id, model name and name together.
    _conduit.getData(new String[]{_device + ".bidiStatus", _device + ".category",
        _device + ".familyId", _device + ".configuration.summary.modelName",
        _device + ".getName"}, new DataListener()
    {
      /* (non-Javadoc)
       *
       * @see com.dranotia.clientui.DataListener#dataRequestFailed(com.dranotia.clientui.GetDataException)
       */
      public void
      dataRequestFailed(GetDataException exception)
      {
        // A failed request is handled as a bidiStatus event with an empty ListElem.
        event(_device, "bidiStatus",new ListElem());
      }


      /* (non-Javadoc)
       *
       * @see com.dranotia.clientui.DataListener#dataUpdate(java.util.Hashtable)
       */
      public void
      dataUpdate(Hashtable data)
      {
      try
      {
       // The category is set before the bidiStatus event so that event's tooltip update sees it.
       _category = ((Element) data.get(_device +
       ".category")).stringValue();

       event(_device, "bidiStatus",((Element) data
       .get(_device + ".bidiStatus")));

       _model = ((Element) data
       .get(_device + ".configuration.summary.modelName")).stringValue();

       _name = ( (Element) data.get(_device +
       ".getName") ).stringValue();

       SwingUtilities.invokeLater(new Runnable()
       {
       public void
       run()
       {
       if ( _showLabel )
       setTextLiteral(_name);

       getAccessibleContext().setAccessibleName(_name);
       setToolTipText();
       repaint();
       }
       });
       }
       catch(Exception e)
       {
       // A missing or non-Element value lands here; fields set before the failure stay, while
       // category and name fall back.
       _category = "PrintServer";
       _name = _labels.getString("Unknown");
       }
       }
    });
  }
}
