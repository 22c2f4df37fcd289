/*
 * Builds a printer operator panel that shows six LED images, each with a text label, and three
 * image buttons that pass a command name to onButtonPress. The panel listens for "panelData"
 * events from the conduit. Each event's "leds" children are read in a fixed order, turned into LED
 * icons, and applied to the labels on the Swing event thread. The constructor must run before
 * event, because it creates the labels that event updates. initialize subscribes and then pushes
 * the current data through event once, and shutDown removes that subscription.
 */
package com.dranotia.clientui.device.printer.oppanel;

import com.dranotia.clientui.EventListener;
import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.OutputConduitException;
import com.dranotia.clientui.RemoveObserverAdapter;
import com.dranotia.clientui.VisualProxy;
import com.dranotia.util.ImageLoader;

import core.Element;
import core.ElementIterator;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/************************************************************************/
public class
    OptraE
  extends
    BaseOpPanel
  implements
    EventListener
{
  /**
   * All instances share these icons, which the static block loads once. If one load throws, the
   * icons after it stay null, and a label given a null icon shows no image.
   */
  static ImageIcon
                _ledYellow, _ledGreen, _ledOff, _ledBlink,
                _menuButton, _buttonPressed, _buttonRollover;
  static final String
                PATH = "/graphics/oppanel/optrae/";

  /**
   * The constructor creates these LED labels, and event swaps their icons.
   */
  JLabel
                _ready,
                _data,
                _loadPaper,
                _paperJam,
                _error,
                _pressButton;

  static
  {
    try
    {
      // The loads run in sequence inside one try, so a failure here skips every later assignment
      // in the block.
      _ledYellow = new ImageIcon(ImageLoader.getImage(PATH + "lightyellow.gif"));
      _ledGreen = new ImageIcon(ImageLoader.getImage(PATH + "lightgreen.gif"));
      _ledOff = new ImageIcon(ImageLoader.getImage(PATH + "lightoff.gif"));
      _ledBlink = new ImageIcon(ImageLoader.getImage(PATH + "lightBlink.gif"));
      _menuButton = new ImageIcon(ImageLoader.getImage(PATH + "MenuButton.gif"));
      _buttonPressed = new ImageIcon(ImageLoader.getImage(PATH + "ButtonPressed.gif"));
      _buttonRollover = new ImageIcon(ImageLoader.getImage(PATH + "ButtonRollover.gif"));
    }
    catch (IOException ex)
    {
      System.err.println("Error loading OptraE images: " + ex.getMessage());
    }
  }

    //-----------------------------------------------
  public void
    event(
      String id,
      String eventName,
      Element event)
  {
    // The children are consumed by position, not by name: ready, data, load paper, paper jam,
    // error, then press button. The code assumes the "leds" element has at least six children in
    // that order.
    ElementIterator
                ei = event.getChild("leds").iterator();

    String      ready = ei.next().getChild("state").stringValue();
    // The state text is matched case-sensitively. "On" gives green, "Off" gives off and "Blink"
    // gives blink. Any other value, including "on" or an empty string, falls through to yellow.
    final ImageIcon
                readyLeD =
                          ready.equals("On") ? _ledGreen : ready.equals("Off") ? _ledOff : ready.equals("Blink") ? _ledBlink : _ledYellow;

    String      data = ei.next().getChild("state").stringValue();
    final ImageIcon
                dataLeD =
                          data.equals("On") ? _ledGreen : data.equals("Off") ? _ledOff : data.equals("Blink") ? _ledBlink : _ledYellow;

    String      loadPaper = ei.next().getChild("state").stringValue();
    final ImageIcon
                loadPaperLeD =
                          loadPaper.equals("On") ? _ledGreen : loadPaper.equals("Off") ? _ledOff : loadPaper.equals("Blink") ? _ledBlink : _ledYellow;

    String      paperJam = ei.next().getChild("state").stringValue();
    final ImageIcon
                paperJamLeD =
                          paperJam.equals("On") ? _ledGreen : paperJam.equals("Off") ? _ledOff : paperJam.equals("Blink") ? _ledBlink : _ledYellow;

    String      error = ei.next().getChild("state").stringValue();
    final ImageIcon
                errorLeD =
                          error.equals("On") ? _ledGreen : error.equals("Off") ? _ledOff : error.equals("Blink") ? _ledBlink : _ledYellow;

    String      pressButton = ei.next().getChild("state").stringValue();
    final ImageIcon
                pressButtonLeD =
                          pressButton.equals("On") ? _ledGreen : pressButton.equals("Off") ? _ledOff : pressButton.equals("Blink") ? _ledBlink : _ledYellow;

    // The icons are chosen on the calling thread, and only the label updates are deferred to the
    // event thread. That is why the chosen icons are held in final locals the Runnable can
    // capture.
    SwingUtilities.invokeLater(
                    new Runnable()
                    {
                      public void
                        run()
                      {
                        _ready.setIcon(readyLeD);
                        _data.setIcon(dataLeD);
                        _loadPaper.setIcon(loadPaperLeD);
                        _paperJam.setIcon(paperJamLeD);
                        _error.setIcon(errorLeD);
                        _pressButton.setIcon(pressButtonLeD);

                        // Revalidate and repaint are called on the whole panel, not on each label,
                        // so one layout pass covers all six icon changes.
                        revalidate();
                        repaint();
                      }
                    });
  }

  public void
    initialize()
  {
    // If an OutputConduitException is thrown, it is ignored and the labels keep their constructor
    // icons: ready green, the rest off.
    try
    {
      // Registering before fetching the snapshot means a change that arrives between these two
      // calls still reaches event.
      _conduit.addObserver(_printer, "panelData", this);

      // The data key is the printer name with a fixed suffix, so printer "P1" reads
      // "P1.remoteOpPanel.panelData".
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

    // This uses the same printer and event name that initialize registered with, so it removes
    // that same subscription.
    _conduit.removeObserver(_printer, "panelData", this, new RemoveObserverAdapter());
  }

  //-----------------------------------------------
  public
    OptraE(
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

    // One constraints object is reused for every add. GridBagLayout keeps its own copy at each
    // add, so later changes to c do not move components already placed.
    GridBagConstraints c = new GridBagConstraints();

    c.fill = GridBagConstraints.NONE;
    c.ipadx = 0;
    c.ipady = 0;
    c.weightx = 0;
    c.weighty = 0;
    c.gridwidth = 1;
    c.gridheight = 1;

    //---------------------------------------------
    _ready = new JLabel(_ledGreen);
    // Rows advance by two. Column 1 holds the LED or button and column 2 its label. Traced
    // through: Ready 2, Data 4, LoadPaper 6, PaperJam 8, Error 10, spacer 12, PressButton 14,
    // Continue 16, Detail 18, Reset 20.
    c.gridx = 1;
    c.gridy = 2;
    add(_ready, c);

    // The label text is looked up by key in VisualProxy._labels.
    PanelLabel
                label = this.new PanelLabel(VisualProxy._labels.getString("Ready"));
    c.gridx = 2;
    add(label, c);

    //---------------------------------------------
    _data = new JLabel(_ledOff);
    c.gridx = 1;
    c.gridy += 2;
    add(_data, c);

    label = this.new PanelLabel(VisualProxy._labels.getString("Data"));
    c.gridx = 2;
    add(label, c);

    //---------------------------------------------
    _loadPaper = new JLabel(_ledOff);
    c.gridx = 1;
    c.gridy += 2;
    add(_loadPaper, c);

    label = this.new PanelLabel(VisualProxy._labels.getString("LoadPaper"));
    c.gridx = 2;
    add(label, c);

    //---------------------------------------------
    _paperJam = new JLabel(_ledOff);
    c.gridx = 1;
    c.gridy += 2;
    add(_paperJam, c);

    label = this.new PanelLabel(VisualProxy._labels.getString("PaperJam"));
    c.gridx = 2;
    add(label, c);

    //---------------------------------------------
    _error = new JLabel(_ledOff);
    c.gridx = 1;
    c.gridy += 2;
    add(_error, c);

    label = this.new PanelLabel(VisualProxy._labels.getString("Error"));
    c.gridx = 2;
    add(label, c);

    //---------------------------------------------
    JLabel l = new JLabel(" ");
    // gridx is still 2 from the Error label, so this blank spacer sits in the label column at row
    // 12.
    c.gridy += 2;
    add(l, c);

    //---------------------------------------------
    _pressButton = new JLabel(_ledOff);
    c.gridx = 1;
    c.gridy += 2;
    add(_pressButton, c);

    label = this.new PanelLabel(VisualProxy._labels.getString("PressButton"));
    c.gridx = 2;
    add(label, c);

    //---------------------------------------------
    AbstractButton
                menuButton = this.new PanelButton(_menuButton, _buttonPressed, _buttonRollover);
    menuButton.addActionListener(
                    new ActionListener()
                    {
                      public void
                        actionPerformed(
                          ActionEvent   e)
                      {
                        // All three buttons use the same icon set and differ only in the command
                        // string they pass to onButtonPress.
                        onButtonPress("Continue");
                      }
                    });
    c.gridx = 1;
    c.gridy += 2;
    add(menuButton, c);

    label = this.new PanelLabel(VisualProxy._labels.getString("Continue"));
    c.gridx = 2;
    add(label, c);

    //---------------------------------------------
    menuButton = this.new PanelButton(_menuButton, _buttonPressed, _buttonRollover);
    menuButton.addActionListener(
                    new ActionListener()
                    {
                      public void
                        actionPerformed(
                          ActionEvent   e)
                      {
                        onButtonPress("Detail");
                      }
                    });
    c.gridx = 1;
    c.gridy += 2;
    add(menuButton, c);

    label = this.new PanelLabel(VisualProxy._labels.getString("Detail"));
    c.gridx = 2;
    add(label, c);

    //---------------------------------------------
    menuButton = this.new PanelButton(_menuButton, _buttonPressed, _buttonRollover);
    menuButton.addActionListener(
                    new ActionListener()
                    {
                      public void
                        actionPerformed(
                          ActionEvent   e)
                      {
                        onButtonPress("Reset");
                      }
                    });
    c.gridx = 1;
    c.gridy += 2;
    add(menuButton, c);

    label = this.new PanelLabel(VisualProxy._labels.getString("Reset"));
    c.gridx = 2;
    add(label, c);
  }
}
/************************************************************************/
