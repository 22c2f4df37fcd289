/*
 * Draws a two-button operator panel with a Go button, a Ready LED, an Operator LED and a Reset
 * button in one row, each button reporting its name through onButtonPress. The images are loaded
 * once for the class and shared by every instance.
 */
package com.dranotia.clientui.device.printer.oppanel;

import com.dranotia.clientui.OutputConduit;
import com.dranotia.util.ImageLoader;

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

// Optra 2 button panel
public class Optra2Button extends BaseOpPanel {

   static final String PATH = "/graphics/oppanel/optrac40/";

   // icons for displaying the panel
   static ImageIcon _ledGreen;
   static ImageIcon _ledOff;
   static ImageIcon _menuButton;
   static ImageIcon _buttonPushed;
   static ImageIcon _buttonRollover;

   protected JLabel _ledData;

   static {
      // If one image fails to load, the rest of the block is skipped, so that icon and every one
      // after it stay null.
      try {
         _ledGreen = new ImageIcon( ImageLoader.getImage( PATH + "lightgreen.gif" ));
         _ledOff = new ImageIcon( ImageLoader.getImage( PATH + "lightoff.gif" ));
         _menuButton = new ImageIcon( ImageLoader.getImage( PATH + "MenuButton.gif" ));
         _buttonPushed = new ImageIcon( ImageLoader.getImage( PATH + "ButtonPushed.gif" ));
         _buttonRollover = new ImageIcon( ImageLoader.getImage( PATH + "ButtonRollover.gif" ));

      } catch( IOException ioe ) {
         System.err.println( "Error loading Optra2Button images: " + ioe.getMessage() );
      }
   }

   public Optra2Button( OutputConduit conduit, String printer ) {
      super( conduit, printer );

      // setup this panel
      setLayout( new GridBagLayout() );
      setBorder( BorderFactory.createCompoundBorder(
         BorderFactory.createLineBorder( Color.gray, 2 ),
         BorderFactory.createEmptyBorder( 10, 10, 10, 10 ) ));
      setBackground( BACKGROUND );

      // setup for GridBagLayout
      GridBagConstraints gbc = new GridBagConstraints();
      // One constraints object is reused for all four components; only gridx changes, so
      // everything sits in row 2.
      gbc.fill = GridBagConstraints.NONE;
      gbc.ipadx = 0;
      gbc.ipady = 0;
      gbc.weightx = 0;
      gbc.weighty = 0;
      gbc.gridwidth = 1;
      gbc.gridheight = 1;

      // setup the GO button
      AbstractButton goButton = new PanelButton( this, _menuButton, 
         _buttonPushed, _buttonRollover );
      goButton.addActionListener( new ActionListener() {
         public void actionPerformed( ActionEvent ae ) {
            onButtonPress( "Go" );
         }
      } );
      // Columns 1, 3, 5 and 7 leave the even columns empty; GridBagLayout gives empty columns no
      // width, so these indices only set the left-to-right order.
      gbc.gridx = 1;
      gbc.gridy = 2;
      add( goButton, gbc );

      // setup the Ready LED
      JLabel ledReady = new JLabel( _ledGreen );
      gbc.gridx = 3;
      add( ledReady, gbc );

      // setup the Operator LED
      JLabel ledOperator = new JLabel( _ledOff );
      gbc.gridx = 5;
      add( ledOperator, gbc );

      // setup the RESET button
      AbstractButton resetButton = new PanelButton( this, _menuButton,
         _buttonPushed, _buttonRollover );
      resetButton.addActionListener( new ActionListener() {
         public void actionPerformed( ActionEvent ae ) {
            onButtonPress( "Reset" );
         }
      } );
      gbc.gridx = 7;
      add( resetButton, gbc );
   }
}
