/*
 * Builds a printer panel that pairs an LCD display, supplied by the conduit as a visual proxy,
 * with four menu buttons down its right side and Ready and Return buttons along the bottom. The
 * proxy is requested in the constructor and kept in _LCD so shutDown can stop it after the base
 * panel shuts down. Each button passes its fixed name to onButtonPress; the panel holds no display
 * state of its own.
 */
package com.dranotia.clientui.device.printer.oppanel;

import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.VisualProxy;
import com.dranotia.util.ImageLoader;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JPanel;

//---------------------------------------------------------------------------
// Optra4Line -- simulator for a printer panel with a 4-line LCD.
//---------------------------------------------------------------------------
public class Optra4Line extends BaseOpPanel
{
  static final   String      PATH        = "/graphics/oppanel/optra4line/";
  static         ImageIcon   _menuSmall;
  static         ImageIcon   _smallPressed;
  static         ImageIcon   _smallRollover;
  static         ImageIcon   _menuLarge;
  static         ImageIcon   _largePressed;
  static         ImageIcon   _largeRollover;

  /**
   * Loaded once per class; the small and large button sets each have normal, pressed and rollover
   * images. An IOException stops the loads at that file and leaves the rest null.
   */
  static
  {
    try
    {
      _menuSmall      = new ImageIcon ( ImageLoader.getImage (PATH + "MenuSmall.gif"     ) ) ;
      _smallPressed   = new ImageIcon ( ImageLoader.getImage (PATH + "SmallPressed.gif"  ) ) ;
      _smallRollover  = new ImageIcon ( ImageLoader.getImage (PATH + "SmallRollover.gif" ) ) ;
      _menuLarge      = new ImageIcon ( ImageLoader.getImage (PATH + "MenuLarge.gif"     ) ) ;
      _largePressed   = new ImageIcon ( ImageLoader.getImage (PATH + "LargePressed.gif"  ) ) ;
      _largeRollover  = new ImageIcon ( ImageLoader.getImage (PATH + "LargeRollover.gif" ) ) ;
    }
    catch (IOException ex)
    {
      System.err.println ("Error loading Optra4Line images: " + ex.getMessage());
    }
  }

  VisualProxy       _LCD;
  /**
   * Shuts the base panel first, then the LCD proxy obtained in the constructor.
   */
  public void shutDown()
  {
    super.shutDown();
    _LCD.shutDown();
  }

  //----------------------------------------
  // Panel construction.
  //----------------------------------------
  public Optra4Line (OutputConduit conduit, String printer)
  {
    super(conduit, printer);

    setLayout (new BorderLayout ());
    setBorder (BorderFactory.createCompoundBorder (BorderFactory.createLineBorder (Color.gray, 2), BorderFactory.createEmptyBorder (10, 10, 10, 10)));
    // Uses a fixed dark grey of (20, 20, 20) instead of the BACKGROUND colour used by the other
    // two panels.
    setBackground (new Color (20, 20, 20));

    JPanel        panel1 =  new JPanel ();
    panel1.setLayout      (new BorderLayout ());

    // LCD display.
    _LCD = _conduit.requestVisualProxy ("clientui.device.printer.oppanel.OpPanelLCD", _printer);
    // The proxy is cast to JComponent to be placed, so requestVisualProxy must return a Swing
    // component here or the cast throws ClassCastException.
    panel1.add ((JComponent) _LCD, "Center");

    // Right-hand button array
    AbstractButton but;
    JPanel        panel2 =  new JPanel ();
    // Menu buttons stack top to bottom, alternating images as Menu1 small, Menu2 large, Menu3
    // small, Menu4 large; the 20-pixel left border keeps this column off the LCD.
    panel2.setLayout (new BoxLayout (panel2, BoxLayout.Y_AXIS));
    panel2.setBorder (BorderFactory.createEmptyBorder (2, 20, 2, 0));

    // Menu1 button
    but = new PanelButton (_menuSmall, _smallPressed, _smallRollover, "OpPanelMenu1");
    but.addActionListener
    (
      new ActionListener ()
      {
        public void actionPerformed (ActionEvent ev)
        {
          onButtonPress ("Menu1");
        }
      }
    );

    panel2.add (but);

    // Menu2 button
    but = new PanelButton (_menuLarge, _largePressed, _largeRollover, "OpPanelMenu2");
    but.addActionListener
    (
      new ActionListener ()
      {
        public void actionPerformed (ActionEvent ev)
        {
          onButtonPress ("Menu2");
        }
      }
    );

    panel2.add (but);

    // Menu3 button
    but = new PanelButton (_menuSmall, _smallPressed, _smallRollover, "OpPanelMenu3");
    but.addActionListener
    (
      new ActionListener ()
      {
        public void actionPerformed (ActionEvent ev)
        {
          onButtonPress ("Menu3");
        }
      }
    );

    panel2.add (but);

    // Menu4 button
    but = new PanelButton (_menuLarge, _largePressed, _largeRollover, "OpPanelMenu4");
    but.addActionListener
    (
      new ActionListener ()
      {
        public void actionPerformed (ActionEvent ev)
        {
          onButtonPress ("Menu4");
        }
      }
    );

    panel2.add (but);

    panel1.add (panel2, "East");
    add (panel1, "Center");

    // Bottom bar with Ready and Return buttons.
    JPanel        panel3 =  new JPanel ();
    panel3.setLayout (new BoxLayout (panel3, BoxLayout.X_AXIS));
    // Glue ahead of the two button boxes takes up the spare width, so Ready and Return sit at the
    // right, 20 pixels apart, with a 30-pixel strut after Return; the top border puts 20 pixels
    // between this bar and the LCD area.
    panel3.add (Box.createHorizontalGlue ());
    panel3.setBorder (BorderFactory.createEmptyBorder (20, 0, 0, 0));

    // Ready button
    Box   box = Box.createVerticalBox ();
    PanelButton rdy;
    rdy = new PanelButton (_menuSmall, _smallPressed, _smallRollover, "OpPanelReady");
    rdy.addActionListener
    (
      new ActionListener ()
      {
        public void actionPerformed (ActionEvent ev)
        {
          onButtonPress ("Ready");
        }
      }
    );

    // Button and label both use centre alignment so each label lines up under its button within
    // the vertical box.
    rdy.setAlignmentX (Component.CENTER_ALIGNMENT);
    box.add (rdy);

    JComponent  lab;
    lab = new PanelLabel ("Ready");
    lab.setAlignmentX (Component.CENTER_ALIGNMENT);
    box.add (lab);
    panel3.add (box);

    panel3.add (Box.createHorizontalStrut(20));

    // Return button
    box = Box.createVerticalBox ();
    PanelButton rtn;
    rtn = new PanelButton (_menuSmall, _smallPressed, _smallRollover, "OpPanelReturn");
    rtn.addActionListener
    (
      new ActionListener ()
      {
        public void actionPerformed (ActionEvent ev)
        {
          onButtonPress ("Return");
        }
      }
    );

    rtn.setAlignmentX (Component.CENTER_ALIGNMENT);
    box.add (rtn);

    lab = new PanelLabel ("Return");
    lab.setAlignmentX (Component.CENTER_ALIGNMENT);
    box.add (lab);
    panel3.add (box);

    panel3.add (Box.createHorizontalStrut(30));

    add (panel3, "South");
  }
}
