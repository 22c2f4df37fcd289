/*
 * Builds a Swing operator panel for one printer: a grid holding an LCD view requested from the
 * output conduit, menu navigation buttons, Go and Stop buttons, and a power indicator. Each button
 * passes a fixed name such as "MenuLeft" or "Go" to onButtonPress. The indicator follows
 * "panelData" events: when the first LED's state is "Blink" it shows the busy icon, otherwise the
 * power-on icon, and the change is applied on the Swing event thread. The icons are loaded once
 * per class, initialize registers for events and then applies the current data, and shutDown
 * undoes both.
 */
package com.dranotia.clientui.device.printer.oppanel;

import com.dranotia.clientui.EventListener;
import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.OutputConduitException;
import com.dranotia.clientui.RemoveObserverAdapter;
import com.dranotia.clientui.VisualProxy;
import com.dranotia.util.ImageLoader;
import com.dranotia.util.MVPLabel;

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

public class OptraT2Line extends BaseOpPanel implements EventListener {
  static final String PATH = "/graphics/oppanel/optrat/";

  static ImageIcon _powerOn;
  static ImageIcon _powerBusy;
  static ImageIcon _bulb;

  // Menu UI
  static ImageIcon _menuLeft;
  static ImageIcon _leftPressed;
  static ImageIcon _leftRollover;

  static ImageIcon _menuRight;
  static ImageIcon _rightPressed;
  static ImageIcon _rightRollover;

  static ImageIcon _menuSelect;
  static ImageIcon _selectPressed;
  static ImageIcon _selectRollover;

  static ImageIcon _menuReturn;
  static ImageIcon _returnPressed;
  static ImageIcon _returnRollover;

  // Go/Stop Buttons
  static ImageIcon _menuGo;
  static ImageIcon _goPressed;
  static ImageIcon _goRollover;

  static ImageIcon _menuStop;
  static ImageIcon _stopPressed;
  static ImageIcon _stopRollover;

  static {
    try {
      String file = "/graphics/oppanel/optras/PowerOn.gif";
      _powerOn = new ImageIcon(ImageLoader.getImage(file));
      file = "/graphics/oppanel/optras/PowerBusy.gif";
      _powerBusy = new ImageIcon(ImageLoader.getImage(file));
      file = "/graphics/oppanel/optras/Bulb.gif";
      _bulb = new ImageIcon(ImageLoader.getImage(file));

      file = "/graphics/oppanel/optras/MenuGo.gif";
      _menuGo = new ImageIcon(ImageLoader.getImage(file));
      file = "/graphics/oppanel/optras/GoPressed.gif";
      _goPressed = new ImageIcon(ImageLoader.getImage(file));
      file = "/graphics/oppanel/optras/GoRollover.gif";
      _goRollover = new ImageIcon(ImageLoader.getImage(file));

      file = "/graphics/oppanel/optras/MenuStop.gif";
      _menuStop = new ImageIcon(ImageLoader.getImage(file));
      file = "/graphics/oppanel/optras/StopPressed.gif";
      _stopPressed = new ImageIcon(ImageLoader.getImage(file));
      file = "/graphics/oppanel/optras/StopRollover.gif";
      _stopRollover = new ImageIcon(ImageLoader.getImage(file));

      file = PATH + "MenuLeft.gif";
      _menuLeft = new ImageIcon(ImageLoader.getImage(file));
      file = PATH + "LeftPressed.gif";
      _leftPressed = new ImageIcon(ImageLoader.getImage(file));
      file = PATH + "LeftRollover.gif";
      _leftRollover = new ImageIcon(ImageLoader.getImage(file));

      file = PATH + "MenuRight.gif";
      _menuRight = new ImageIcon(ImageLoader.getImage(file));
      file = PATH + "RightPressed.gif";
      _rightPressed = new ImageIcon(ImageLoader.getImage(file));
      file = PATH + "RightRollover.gif";
      _rightRollover = new ImageIcon(ImageLoader.getImage(file));

      file = PATH + "MenuSelect.gif";
      _menuSelect = new ImageIcon(ImageLoader.getImage(file));
      file = PATH + "SelectPressed.gif";
      _selectPressed = new ImageIcon(ImageLoader.getImage(file));
      file = PATH + "SelectRollover.gif";
      _selectRollover = new ImageIcon(ImageLoader.getImage(file));

      file = PATH + "MenuReturn.gif";
      _menuReturn = new ImageIcon(ImageLoader.getImage(file));
      file = PATH + "ReturnPressed.gif";
      _returnPressed = new ImageIcon(ImageLoader.getImage(file));
      file = PATH + "ReturnRollover.gif";
      _returnRollover = new ImageIcon(ImageLoader.getImage(file));
    }
    catch( IOException e ) {
      System.err.println("Error loading OptraT2Line images: " + e.getMessage());
    }
  }

  /**
   * LCD view from the conduit. The constructor casts it to JComponent to place it in the grid, and
   * shutDown shuts it down.
   */
  VisualProxy _LCD;
  /**
   * Power icon whose image event swaps between _powerOn and _powerBusy.
   */
  MVPLabel _indicator;

  public void event(String printer, String name, final Element data) {
    // Walks leds, then its child at index 0, then state. Only the first LED decides the icon.
    Element state = data.getChild("leds");
    state = state.getChild(0);
    state = state.getChild("state");

    // The comparison is exact and case-sensitive. Any value other than "Blink", such as "On" or
    // "blink", selects the power-on icon.
    final boolean blinking = state.stringValue().equals("Blink");

    // Queues the icon change on the Swing event thread, whichever thread delivered the event.
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        _indicator.setIcon(blinking ? _powerBusy : _powerOn);
        _indicator.invalidate();
        _indicator.revalidate();
        _indicator.repaint();
      }
    });
  }

  public void initialize() {
    try {
      // Registers before reading the current data so that later changes still arrive. The direct
      // event call then sets the icon to the present state.
      _conduit.addObserver(_printer, "panelData", this);
      event(_printer, "panelData",
            _conduit.getData(_printer + ".remoteOpPanel.panelData"));
    }
    catch( OutputConduitException expected ) {
    }
  }

  public void shutDown() {
    super.shutDown();

    _LCD.shutDown();

    // Stops panelData events to this panel after the LCD proxy has been shut down.
    _conduit.removeObserver(_printer,
                            "panelData", this, new RemoveObserverAdapter());
  }

  public OptraT2Line(OutputConduit conduit, String printer) {
    super(conduit, printer);

    setLayout(new GridBagLayout());

    setBorder(BorderFactory.createCompoundBorder
              (BorderFactory.createLineBorder(Color.gray, 2),
               BorderFactory.createEmptyBorder(10, 10, 10, 10)));

    setBackground(BACKGROUND);

    // This constraints object is reused for every add. GridBagLayout keeps its own copy on each
    // add, but any field that is not reset carries over to later components.
    GridBagConstraints cnst = new GridBagConstraints();

    cnst.fill = GridBagConstraints.NONE;
    cnst.ipadx = 0;
    cnst.ipady = 0;
    cnst.weightx = 0d;
    cnst.weighty = 0d;

    _LCD = _conduit.requestVisualProxy
      ("clientui.device.printer.oppanel.OpPanelLCD", _printer);

    cnst.gridx = 1;
    cnst.gridy = 1;
    cnst.gridwidth = 6;
    cnst.gridheight = 1;

    // The cast throws ClassCastException if the proxy returned is not a Swing component. The LCD
    // spans six columns on row 1.
    add((JComponent)_LCD, cnst);

    // A blank label on row 2 spaces the LCD from the labels. gridwidth is reset to 1 here after
    // the LCD's span of 6.
    cnst.gridy = 2;
    cnst.gridwidth = 1;
    add(new JLabel(" "), cnst);

    // Line of descriptions for the Menu buttons.
    JLabel menu = new PanelLabel("1Menu2");
    cnst.gridx = 1;
    cnst.gridy = 3;
    // This label spans columns 1 and 2, above the left and right buttons on row 4. Columns 3 and 5
    // stay empty on rows 3 and 4.
    cnst.gridwidth = 2;
    add(menu, cnst);

    menu = new PanelLabel("Select3");
    cnst.gridx = 4;
    cnst.gridwidth = 1;
    add(menu, cnst);

    menu = new PanelLabel("Return4");
    cnst.gridx = 6;
    add(menu, cnst);

    // Menu buttons.
    AbstractButton menuButton =
      new PanelButton(_menuLeft, _leftPressed, _leftRollover, "OpPanelPrevious");

    menuButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        onButtonPress("MenuLeft");
      }
    });
    cnst.gridx = 1;
    cnst.gridy = 4;
    add(menuButton, cnst);

    menuButton =
      new PanelButton(_menuRight, _rightPressed, _rightRollover, "OpPanelNext");
    menuButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        onButtonPress("MenuRight");
      }
    });
    cnst.gridx = 2;
    add(menuButton, cnst);

    menuButton =
      new PanelButton(_menuSelect, _selectPressed, _selectRollover, "OpPanelSelect");
    menuButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        onButtonPress("Select");
      }
    });
    // Adds 4 pixels of left margin only to the Select button.
    menuButton.setMargin(new Insets(0, 4, 0, 0));
    cnst.gridx = 4;
    add(menuButton, cnst);

    menuButton =
      new PanelButton(_menuReturn, _returnPressed, _returnRollover, "OpPanelReturn");
    menuButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        onButtonPress("Return");
      }
    });
    cnst.gridx = 6;
    add(menuButton, cnst);

    // Bottom line w/ pictogram/indicator, etc.
    _indicator = new MVPLabel(_powerOn, "OpPanelPowerIcon");
    // Row 5 is never used. The indicator sits on row 6 and the bulb icon below it on row 7.
    cnst.gridx = 1;
    cnst.gridy = 6;
    add(_indicator, cnst);

    cnst.gridy = 7;
    add(new MVPLabel(_bulb, "OpPanelBulbIcon"), cnst);

    menuButton = new PanelButton(_menuGo, _goPressed, _goRollover, "OpPanelGo");
    menuButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        onButtonPress("Go");
      }
    });
    // WEST anchor and gridwidth 2 are set here and are never reset, so they carry over to the Stop
    // button and to both labels below.
    cnst.anchor = GridBagConstraints.WEST;
    cnst.gridx = 3;
    cnst.gridy = 6;
    cnst.gridwidth = 2;
    cnst.gridheight = 1;
    add(menuButton, cnst);

    menuButton = new PanelButton(_menuStop, _stopPressed, _stopRollover, "OpPanelStop");
    menuButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        onButtonPress("Stop");
      }
    });
    cnst.gridx = 5;
    cnst.gridy = 6;
    add(menuButton, cnst);

    // Pad short labels so they take up roughly the same width.
    JLabel goStop = new PanelLabel("Go5");
    cnst.gridx = 3;
    cnst.gridy = 7;
    // Pads the label toward 39 pixels at about 7 per character. "Go5" has 3 characters, so 39 - 21
    // gives an ipadx of 18.
    int width = 39 - (goStop.getText().length() * 7);
    cnst.ipadx = width > 0 ? width : 0;
    add(goStop, cnst);

    goStop = new PanelLabel("Stop6");
    cnst.gridx = 5;
    // "Stop6" has 5 characters, so 39 - 35 gives 4. Text of 6 or more characters would give a
    // negative value, which is clamped to 0.
    width = 39 - (goStop.getText().length() * 7);
    cnst.ipadx = width > 0 ? width : 0;
    add(goStop, cnst);
  }

}
