/*
 * Builds a fixed printer panel with a Go button, a lit LED, an unlit LED and a Reset button in a
 * single grid row. The LEDs are static images with no event handling, so they never change after
 * construction; only the two buttons act, each passing its name to onButtonPress.
 */
package com.dranotia.clientui.device.printer.oppanel;

import com.dranotia.clientui.OutputConduit;
import com.dranotia.util.ImageLoader;
import com.dranotia.util.MVPLabel;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;

//---------------------------------------------------------------------------
// Optra2Button -- simulator for a simple 2-button printer.
//---------------------------------------------------------------------------
public class Optra2Button extends BaseOpPanel
{
  static final   String      PATH          = "/graphics/oppanel/optrac40/";
  static         ImageIcon   _ledGreen;
  static         ImageIcon   _ledOff;
  static         ImageIcon   _menuButton;
  static         ImageIcon   _buttonPushed;
  static         ImageIcon   _buttonRollover;

  /**
   * Loads the shared images once per class; a failed load prints a message and leaves that image
   * and the ones after it null. The 2 in the message is concatenated as text, giving
   * "Optra2Button".
   */
  static
  {
    try
    {
      _ledGreen       = new ImageIcon ( ImageLoader.getImage (PATH + "lightgreen.gif"      ) ) ;
      _ledOff         = new ImageIcon ( ImageLoader.getImage (PATH + "lightoff.gif"        ) ) ;

      _menuButton     = new ImageIcon ( ImageLoader.getImage (PATH + "MenuButton.gif"      ) ) ;
      _buttonPushed   = new ImageIcon ( ImageLoader.getImage (PATH + "ButtonPushed.gif"    ) ) ;
      _buttonRollover = new ImageIcon ( ImageLoader.getImage (PATH + "ButtonRollover.gif"  ) ) ;
    }
    catch (IOException ex)
    {
      System.err.println ("Error loading Optra" + 2 + "Button images: " + ex.getMessage());
    }
  }

  //----------------------------------------
  // Panel construction.
  //----------------------------------------
  public Optra2Button (OutputConduit conduit, String printer)
  {
    super(conduit, printer);

    setLayout (new GridBagLayout ());
    setBorder (BorderFactory.createCompoundBorder (BorderFactory.createLineBorder (Color.gray, 2), BorderFactory.createEmptyBorder (10, 10, 10, 10)));
    setBackground (BACKGROUND);

    GridBagConstraints   lcon =  new GridBagConstraints ();
    lcon.fill                 =  GridBagConstraints.NONE;
    lcon.ipadx                =  0;
    lcon.ipady                =  0;
    lcon.weightx              =  0.0;
    lcon.weighty              =  0.0;
    lcon.gridwidth            =  1;
    lcon.gridheight           =  1;

    AbstractButton  but;
    MVPLabel        lab;

    // Go button
    but = new PanelButton (_menuButton, _buttonPushed, _buttonRollover, "OpPanelGo");
    but.addActionListener
    (
      new ActionListener ()
      {
        public void actionPerformed (ActionEvent ev)
        {
          onButtonPress ("Go");
        }
      }
    );
    // All four components share gridy 2 and take columns 1, 3, 5 and 7, so they run left to right
    // as Go, lit LED, unlit LED, Reset.
    lcon.gridx = 1;
    lcon.gridy = 2;
    add (but, lcon);

    // Lit LED
    lab = new MVPLabel (_ledGreen);
    lcon.gridx = 3;
    add (lab, lcon);

    // Unlit LED
    lab = new MVPLabel (_ledOff);
    lcon.gridx = 5;
    add (lab, lcon);

    // Reset button
    but = new PanelButton (_menuButton, _buttonPushed, _buttonRollover, "OpPanelReset");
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
    lcon.gridx = 7;
    add (but, lcon);
  }
}
