/*
 * Shows a printer operator panel of six LED labels and three buttons in a two-column grid, and
 * keeps the LEDs in step with the printer's "panelData" reports. initialize registers this panel
 * as the conduit observer for that event, then replays the current value through event so the LEDs
 * match the printer before any later notification arrives. event turns each report into six icons
 * and hands them to the Swing event thread, and shutDown removes the observer again. The three
 * button rows pass fixed names to onButtonPress.
 */
package com.dranotia.clientui.device.printer.oppanel;

import com.dranotia.clientui.EventListener;
import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.OutputConduitException;
import com.dranotia.clientui.RemoveObserverAdapter;
import com.dranotia.util.ImageLoader;
import com.dranotia.util.MVPLabel;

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
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

//---------------------------------------------------------------------------
// OptraE -- simulator for a printer panel with status LEDs and buttons.
//---------------------------------------------------------------------------
public class OptraE extends BaseOpPanel implements EventListener
{
  /**
   * LED images shared by every instance; they are loaded once in the static block below and picked
   * per LED state in event.
   */
  static         ImageIcon   _ledYellow;
  static         ImageIcon   _ledGreen;
  static         ImageIcon   _ledOff;
  static         ImageIcon   _ledBlink;

  static         ImageIcon   _menuButton;
  static         ImageIcon   _buttonPressed;
  static         ImageIcon   _buttonRollover;

  static final   String      PATH        = "/graphics/oppanel/optrae/";

  /**
   * Runs once when the class loads. If an image fails to load, the message is printed and that
   * image and every one after it in the list stay null, because the assignments stop at the
   * exception.
   */
  static
  {
    try
    {
      _ledYellow      = new ImageIcon ( ImageLoader.getImage (PATH + "lightyellow.gif"     ) ) ;
      _ledGreen       = new ImageIcon ( ImageLoader.getImage (PATH + "lightgreen.gif"      ) ) ;
      _ledOff         = new ImageIcon ( ImageLoader.getImage (PATH + "lightoff.gif"        ) ) ;
      _ledBlink       = new ImageIcon ( ImageLoader.getImage (PATH + "lightBlink.gif"      ) ) ;

      _menuButton     = new ImageIcon ( ImageLoader.getImage (PATH + "MenuButton.gif"      ) ) ;
      _buttonPressed  = new ImageIcon ( ImageLoader.getImage (PATH + "ButtonPressed.gif"   ) ) ;
      _buttonRollover = new ImageIcon ( ImageLoader.getImage (PATH + "ButtonRollover.gif"  ) ) ;
    }
    catch (IOException ex)
    {
      System.err.println ("Error loading Optra" + "E images: " + ex.getMessage());
    }
  }

  //----------------------------------------
  // Event handling.
  //----------------------------------------
  MVPLabel _ready;
  /**
   * LED labels created in the constructor and given new icons in event; event reads the LED states
   * in the same top-to-bottom order as these fields, starting with _ready.
   */
  MVPLabel _data;
  MVPLabel _loadPaper;
  MVPLabel _paperJam;
  MVPLabel _error;
  MVPLabel _pressButton;

  /**
   * Expects dVal to hold a "leds" child whose first six children are read in a fixed order: ready,
   * data, load paper, paper jam, error, press button. Each child's "state" text picks an icon:
   * "On" gives green, "Off" gives the unlit image, "Blink" gives the blinking image, and any other
   * text, including a different case such as "on", falls through to yellow. The printer and
   * evtName arguments are not read.
   */
  public void event (String printer, String evtName, Element dVal)
  {
    Element       elem;
    ImageIcon     readyIcon;
    ImageIcon     dataIcon;
    ImageIcon     loadPaperIcon;
    ImageIcon     paperJamIcon;
    ImageIcon     errorIcon;
    ImageIcon     pressButtonIcon;

    ElementIterator ite = dVal.getChild("leds").iterator();
    String state;
    elem  = ite.next();
    state = elem.getChild("state").stringValue();

    if      (state.equals("On"        )) readyIcon = _ledGreen;
    else if (state.equals("Off"        )) readyIcon = _ledOff;
    else if (state.equals("Blink"      )) readyIcon = _ledBlink;
    else                                  readyIcon = _ledYellow;

    elem  = ite.next();
    state = elem.getChild("state").stringValue();

    if      (state.equals("On"        )) dataIcon = _ledGreen;
    else if (state.equals("Off"        )) dataIcon = _ledOff;
    else if (state.equals("Blink"      )) dataIcon = _ledBlink;
    else                                  dataIcon = _ledYellow;

    elem  = ite.next();
    state = elem.getChild("state").stringValue();

    if      (state.equals("On"        )) loadPaperIcon = _ledGreen;
    else if (state.equals("Off"        )) loadPaperIcon = _ledOff;
    else if (state.equals("Blink"      )) loadPaperIcon = _ledBlink;
    else                                  loadPaperIcon = _ledYellow;

    elem  = ite.next();
    state = elem.getChild("state").stringValue();

    if      (state.equals("On"        )) paperJamIcon = _ledGreen;
    else if (state.equals("Off"        )) paperJamIcon = _ledOff;
    else if (state.equals("Blink"      )) paperJamIcon = _ledBlink;
    else                                  paperJamIcon = _ledYellow;

    elem  = ite.next();
    state = elem.getChild("state").stringValue();

    if      (state.equals("On"        )) errorIcon = _ledGreen;
    else if (state.equals("Off"        )) errorIcon = _ledOff;
    else if (state.equals("Blink"      )) errorIcon = _ledBlink;
    else                                  errorIcon = _ledYellow;

    elem  = ite.next();
    state = elem.getChild("state").stringValue();

    if      (state.equals("On"        )) pressButtonIcon = _ledGreen;
    else if (state.equals("Off"        )) pressButtonIcon = _ledOff;
    else if (state.equals("Blink"      )) pressButtonIcon = _ledBlink;
    else                                  pressButtonIcon = _ledYellow;

    // Final copies let the anonymous Runnable capture the chosen icons, since each local above is
    // assigned in several branches.
    final ImageIcon _ri = readyIcon;
    final ImageIcon _di = dataIcon;
    final ImageIcon _lpi = loadPaperIcon;
    final ImageIcon _pji = paperJamIcon;
    final ImageIcon _ei = errorIcon;
    final ImageIcon _pbi = pressButtonIcon;

    // The icons are applied inside invokeLater so the labels change only on the Swing event
    // dispatch thread, whatever thread delivered the event; revalidate and repaint then refresh
    // the panel once all six are set.
    Runnable doSetting =
      new Runnable()
      {
        public void run()
        {
          _ready.setIcon (_ri);
          _data.setIcon  (_di);
          _loadPaper.setIcon  (_lpi);
          _paperJam.setIcon  (_pji);
          _error.setIcon  (_ei);
          _pressButton.setIcon  (_pbi);
          revalidate();
          repaint();
        }
      };

    SwingUtilities.invokeLater (doSetting);
  }

  //----------------------------------------
  // Event initialization.
  //----------------------------------------
  public void initialize ()
  {
    // The observer is registered before the current value is fetched, so a change reported after
    // the fetch still reaches event. If either conduit call throws, the exception is dropped and
    // the LEDs keep whatever icons they already show.
    try
    {
      _conduit.addObserver (_printer, "panelData", this);
      event (_printer, "panelData", _conduit.getData (_printer + ".remoteOpPanel" + ".panelData" ));
    }
    catch (OutputConduitException ex)
    {}
  }

  public void shutDown()
  {
    super.shutDown();
    // Removes the same printer and "panelData" pairing that initialize registered.
    _conduit.removeObserver (_printer, "panelData", this, new RemoveObserverAdapter());
  }

  public OptraE (OutputConduit conduit, String printer)
  {
    super(conduit, printer);

    setLayout (new GridBagLayout ());
    setBorder (BorderFactory.createCompoundBorder (BorderFactory.createLineBorder (Color.gray, 2), BorderFactory.createEmptyBorder (10, 10, 10, 10)));
    setBackground (BACKGROUND);

    // One constraints object is reused for every cell: gridx switches between column 1 for LEDs
    // and buttons and column 2 for their text labels, while gridy steps by 2 for each row.
    GridBagConstraints   lcon =  new GridBagConstraints ();
    lcon.fill                 =  GridBagConstraints.NONE;
    lcon.ipadx                =  0;
    lcon.ipady                =  0;
    lcon.weightx              =  0.0;
    lcon.weighty              =  0.0;
    lcon.gridwidth            =  1;
    lcon.gridheight           =  1;

    JComponent  lab;

    // Ready starts green and every other LED starts unlit until the first event replaces them.
    _ready = new MVPLabel(_ledGreen, "OpPanelReadyData");
    lcon.gridx  = 1;
    lcon.gridy  = 2;
    add (_ready, lcon);

    lab = new PanelLabel(this, "Ready");
    lcon.gridx  = 2;
    add (lab, lcon);

    _data = new MVPLabel (_ledOff, "OpPanelData");
    lcon.gridx = 1;
    lcon.gridy += 2;
    add (_data, lcon);

    lab = new PanelLabel(this, ("Data"));
    lcon.gridx = 2;
    add (lab, lcon);

    _loadPaper = new MVPLabel (_ledOff, "OpPanelLoadPaper");
    lcon.gridx = 1;
    lcon.gridy += 2;
    add (_loadPaper, lcon);

    lab = new PanelLabel(this, ("LoadPaper"));
    lcon.gridx = 2;
    add (lab, lcon);

    _paperJam = new MVPLabel (_ledOff, "OpPanelPaperJam");
    lcon.gridx = 1;
    lcon.gridy += 2;
    add (_paperJam, lcon);

    lab = new PanelLabel(this, ("PaperJam"));
    lcon.gridx = 2;
    add (lab, lcon);

    _error = new MVPLabel (_ledOff, "OpPanelError");
    lcon.gridx = 1;
    lcon.gridy += 2;
    add (_error, lcon);

    lab = new PanelLabel(this, ("Error"));
    lcon.gridx = 2;
    add (lab, lcon);

    // Spacer row: gridx is still 2 from the Error label, so this blank label sits in the text
    // column at gridy 12. Rows with no components get no height in a GridBagLayout, so this label,
    // not the step of 2, is what separates the status LEDs (rows 2 to 10) from the press-button
    // LED at row 14.
    lab = new JLabel(" ");
    lcon.gridy += 2;
    add (lab,  lcon);

    _pressButton = new MVPLabel (_ledOff, "OpPanelPressButton");
    lcon.gridx = 1;
    lcon.gridy += 2;
    add (_pressButton, lcon);

    lab = new PanelLabel(this, ("PressButton"));
    lcon.gridx = 2;
    add (lab, lcon);

    AbstractButton but;

    // Continue, Detail and Reset buttons follow at gridy 16, 18 and 20; each reports its own fixed
    // name to onButtonPress.
    but = new PanelButton(this, _menuButton, _buttonPressed, _buttonRollover, "OpPanelContinue");
    but.addActionListener
    (
      new ActionListener ()
      {
        public void actionPerformed (ActionEvent ev)
        {
          onButtonPress ("Continue");
        }
      }
    );
    lcon.gridx = 1;
    lcon.gridy += 2;
    add (but, lcon);

    lab = new PanelLabel(this, ("Continue"));
    lcon.gridx = 2;
    add (lab, lcon);

    but = new PanelButton(this, _menuButton, _buttonPressed, _buttonRollover, "OpPanelDetail");
    but.addActionListener
    (
      new ActionListener ()
      {
        public void actionPerformed (ActionEvent ev)
        {
          onButtonPress ("Detail");
        }
      }
    );
    lcon.gridx = 1;
    lcon.gridy += 2;
    add (but, lcon);

    lab = new PanelLabel(this, ("Detail"));
    lcon.gridx = 2;
    add (lab, lcon);

    but = new PanelButton(this, _menuButton, _buttonPressed, _buttonRollover, "OpPanelReset");
    but.addActionListener
    (
      new ActionListener ()
      {
        public void actionPerformed (ActionEvent ev)
        {
          onButtonPress ("Reset");
        }
      }
    );
    lcon.gridx = 1;
    lcon.gridy += 2;
    add (but, lcon);

    lab = new PanelLabel(this, ("Reset"));
    lcon.gridx = 2;
    add (lab, lcon);
  }
}
