/*
 * Builds a printer operator panel with an LCD view obtained from the conduit across the top. Below
 * it are menu navigation buttons with labels, and at the bottom a power indicator, a bulb image,
 * and Go and Stop buttons. The panel listens for "panelData" events. From each event it reads only
 * the first LED's state and switches the indicator between a busy image and a steady one on the
 * Swing event thread. initialize subscribes and pushes the current data through event once.
 * shutDown also shuts down the LCD view before removing the subscription.
 */
package com.dranotia.clientui.device.printer.oppanel;

import com.dranotia.clientui.EventListener;
import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.OutputConduitException;
import com.dranotia.clientui.RemoveObserverAdapter;
import com.dranotia.clientui.VisualProxy;
import com.dranotia.util.ImageLoader;

import core.Element;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/*************************************************************************/
public class
    OptraS2Line
  extends
    BaseOpPanel
  implements
    EventListener
{
  static final String
                PATH = "/graphics/oppanel/optras/";
  /**
   * These icons are shared by all instances and loaded once by the static block. Each button uses
   * a triple of normal, pressed and rollover images.
   */
  static ImageIcon
                _powerOn, _powerBusy, _bulb,
                _menuLeft, _leftPressed, _leftRollover,
                _menuRight, _rightPressed, _rightRollover,
                _menuSelect, _selectPressed, _selectRollover,
                _menuReturn, _returnPressed, _returnRollover,
                _menuGo, _goPressed, _goRollover,
                _menuStop, _stopPressed, _stopRollover;

  /**
   * The LCD view is obtained from the conduit in the constructor and cast to JComponent to be laid
   * out. shutDown shuts it down together with the panel.
   */
  VisualProxy
                _LCD;
  /**
   * This holds the power indicator, which is the only component that event changes.
   */
  JLabel
                _indicator;

  static
  {
    try
    {
      // All loads share one try block, so if one load throws, every icon after it stays null.
      _powerOn = new ImageIcon(ImageLoader.getImage(PATH + "PowerOn.gif"));
      _powerBusy = new ImageIcon(ImageLoader.getImage(PATH + "PowerBusy.gif"));
      _bulb = new ImageIcon(ImageLoader.getImage(PATH + "Bulb.gif"));

      _menuLeft = new ImageIcon(ImageLoader.getImage(PATH + "MenuLeft.gif"));
      _leftPressed = new ImageIcon(ImageLoader.getImage(PATH + "LeftPressed.gif"));
      _leftRollover = new ImageIcon(ImageLoader.getImage(PATH + "LeftRollover.gif"));
      _menuRight = new ImageIcon(ImageLoader.getImage(PATH + "MenuRight.gif"));
      _rightPressed = new ImageIcon(ImageLoader.getImage(PATH + "RightPressed.gif"));
      _rightRollover = new ImageIcon(ImageLoader.getImage(PATH + "RightRollover.gif"));
      _menuSelect = new ImageIcon(ImageLoader.getImage(PATH + "MenuSelect.gif"));
      _selectPressed = new ImageIcon(ImageLoader.getImage(PATH + "SelectPressed.gif"));
      _selectRollover = new ImageIcon(ImageLoader.getImage(PATH + "SelectRollover.gif"));
      _menuReturn = new ImageIcon(ImageLoader.getImage(PATH + "MenuReturn.gif"));
      _returnPressed = new ImageIcon(ImageLoader.getImage(PATH + "ReturnPressed.gif"));
      _returnRollover = new ImageIcon(ImageLoader.getImage(PATH + "ReturnRollover.gif"));
      _menuGo = new ImageIcon(ImageLoader.getImage(PATH + "MenuGo.gif"));
      _goPressed = new ImageIcon(ImageLoader.getImage(PATH + "GoPressed.gif"));
      _goRollover = new ImageIcon(ImageLoader.getImage(PATH + "GoRollover.gif"));
      _menuStop = new ImageIcon(ImageLoader.getImage(PATH + "MenuStop.gif"));
      _stopPressed = new ImageIcon(ImageLoader.getImage(PATH + "StopPressed.gif"));
      _stopRollover = new ImageIcon(ImageLoader.getImage(PATH + "StopRollover.gif"));
    }
    catch (IOException ex)
    {
      System.err.println("Error loading OptraS2Line images: " + ex.getMessage());
    }
  }

    //-----------------------------------------------
  public void
    event(
      String id,
      String eventName,
      Element event)
  {
    // Only child 0 of "leds" is read. A case-sensitive "Blink" selects the busy image, and any
    // other state, such as "On" or "Off", selects the steady power image.
    final boolean
                blinking = event.getChild("leds").getChild(0).getChild("state").stringValue().equals("Blink");

    SwingUtilities.invokeLater(
                    new Runnable()
                    {
                      public void
                        run()
                      {
                        // The new icon is applied on the event thread. The indicator is then
                        // invalidated and revalidated so its size is recomputed, and repainted.
                        _indicator.setIcon(blinking ? _powerBusy : _powerOn);
                        _indicator.invalidate();
                        _indicator.revalidate();
                        _indicator.repaint();
                      }
                    });
  }

  public void
    initialize()
  {
    try
    {
      // Subscribing before fetching the snapshot lets a change made between the two calls still
      // reach event. If an exception is thrown, it is ignored and the indicator keeps its
      // constructor icon.
      _conduit.addObserver(_printer, "panelData", this);

      event(_printer, "panelData", _conduit.getData(_printer + ".remoteOpPanel.panelData"));
    }
    catch(OutputConduitException e)
    {
    }
  }

  public void
    shutDown()
  {
    super.shutDown();

    // The LCD view was requested in the constructor, so it is shut down here along with the panel,
    // before the panel's own observer is removed.
    _LCD.shutDown();

    _conduit.removeObserver(_printer, "panelData", this, new RemoveObserverAdapter());
  }

  //-----------------------------------------------
  public
    OptraS2Line(
      final OutputConduit   conduit,
      String                printer)
  {
    super(conduit, printer);

    setLayout(new GridBagLayout());
    setBorder(
              BorderFactory.createCompoundBorder(
                      BorderFactory.createLineBorder(Color.gray, 2),
                      BorderFactory.createEmptyBorder(10, 10, 10, 10)));
    setBackground(BACKGROUND);

    GridBagConstraints
                c = new GridBagConstraints();
    // One constraints object is reused for every add. GridBagLayout keeps a copy at each add, so
    // settings such as gridwidth carry forward until they are changed again.
    c.fill = GridBagConstraints.NONE;
    c.ipadx = 0;
    c.ipady = 0;
    c.weightx = 0;
    c.weighty = 0;

    //---------------------------------------------
    // Top part of panel
    //---------------------------------------------
    _LCD = _conduit.requestVisualProxy("clientui.device.printer.oppanel.OpPanelLCD", _printer);
    // The LCD spans columns 1 to 6 in row 1, which sets the full width of the grid used below.
    c.gridx = 1;
    c.gridy = 1;
    c.gridwidth = 6;
    c.gridheight = 1;
    add((JComponent)_LCD, c);

    // A blank label in row 2, column 1, separates the LCD from the menu labels.
    c.gridy = 2;
    c.gridwidth = 1;
    JLabel
                l = new JLabel(" ");
    add(l, c);

    PanelLabel
                label = this.new PanelLabel(VisualProxy._labels.getString("Menu"));
    // "Menu" spans columns 1 and 2, above the left and right buttons. "Select" sits at column 4
    // and "Return" at column 6, above their buttons in row 4. Columns 3 and 5 stay empty in rows 3
    // and 4.
    c.gridx = 1;
    c.gridy = 3;
    c.gridwidth = 2;
    add(label, c);

    label = this.new PanelLabel(VisualProxy._labels.getString("Select"));
    c.gridx = 4;
    c.gridwidth = 1;
    add(label, c);

    label = this.new PanelLabel(VisualProxy._labels.getString("Return"));
    c.gridx = 6;
    add(label, c);

    AbstractButton
                menuButton = this.new PanelButton(_menuLeft, _leftPressed, _leftRollover);
    menuButton.addActionListener(
                    new ActionListener()
                    {
                      public void
                        actionPerformed(
                          ActionEvent   e)
                      {
                        onButtonPress("MenuLeft");
                      }
                    });
    c.gridx = 1;
    c.gridy = 4;
    add(menuButton, c);

    menuButton = this.new PanelButton(_menuRight, _rightPressed, _rightRollover);
    menuButton.addActionListener(
                    new ActionListener()
                    {
                      public void
                        actionPerformed(
                          ActionEvent   e)
                      {
                        onButtonPress("MenuRight");
                      }
                    });
    c.gridx = 2;
    add(menuButton, c);

    menuButton = this.new PanelButton(_menuSelect, _selectPressed, _selectRollover);
    menuButton.addActionListener(
                    new ActionListener()
                    {
                      public void
                        actionPerformed(
                          ActionEvent   e)
                      {
                        onButtonPress("Select");
                      }
                    });
    // Only the Select button asks for an extra 4-pixel left margin.
    menuButton.setMargin(new Insets(0, 4, 0, 0));
    c.gridx = 4;
    add(menuButton, c);

    menuButton = this.new PanelButton(_menuReturn, _returnPressed, _returnRollover);
    menuButton.addActionListener(
                    new ActionListener()
                    {
                      public void
                        actionPerformed(
                          ActionEvent   e)
                      {
                        onButtonPress("Return");
                      }
                    });
    c.gridx = 6;
    add(menuButton, c);

    //---------------------------------------------
    // Bottom part of panel
    //---------------------------------------------
    _indicator = new JLabel(_powerOn);
    // The indicator sits at column 1, row 6, with the bulb image directly below it in row 7.
    c.gridx = 1;
    c.gridy = 6;
    add(_indicator, c);

    c.gridy = 7;
    add(new JLabel(_bulb), c);

    menuButton = this.new PanelButton(_menuGo, _goPressed, _goRollover);
    menuButton.addActionListener(
                    new ActionListener()
                    {
                      public void
                        actionPerformed(
                          ActionEvent   e)
                      {
                        onButtonPress("Go");
                      }
                    });
    // The WEST anchor and the two-column width stay in effect for every later add. So Go spans
    // columns 3 and 4, Stop spans 5 and 6, and their labels line up beneath them in row 7.
    c.anchor = GridBagConstraints.WEST;
    c.gridx = 3;
    c.gridy = 6;
    c.gridwidth = 2;
    c.gridheight = 1;
    add(menuButton, c);

    menuButton = this.new PanelButton(_menuStop, _stopPressed, _stopRollover);
    menuButton.addActionListener(
                    new ActionListener()
                    {
                      public void
                        actionPerformed(
                          ActionEvent   e)
                      {
                        onButtonPress("Stop");
                      }
                    });
    c.gridx = 5;
    c.gridy = 6;
    add(menuButton, c);

    label = this.new PanelLabel(VisualProxy._labels.getString("Go"));
    c.gridx = 3;
    c.gridy = 7;
    // The horizontal padding shrinks by 7 pixels per character from a base of 39. "Go" (2
    // characters) gets 39 - 14 = 25, a 5-character text gets 4, and 6 or more characters would
    // give 39 - 42 = -3, which is clamped to 0.
    c.ipadx = 39 - 7 * label.getText().length();
    if (c.ipadx <= 0)
      c.ipadx = 0;
    add(label, c);

    label = this.new PanelLabel(VisualProxy._labels.getString("Stop"));
    c.gridx = 5;
    // ipadx must be recomputed here, because the Go label's value would otherwise carry over.
    // "Stop" gives 39 - 28 = 11.
    c.ipadx = 39 - 7 * label.getText().length();
    if (c.ipadx <= 0)
      c.ipadx = 0;
    add(label, c);
  }
}
/*************************************************************************/
