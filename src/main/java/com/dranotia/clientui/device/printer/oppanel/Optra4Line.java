/*
 * Draws a four-line operator panel: an embedded display proxy in the centre, four menu buttons
 * stacked to its right, and Ready and Return buttons with captions along the bottom right. Every
 * button reports its name through onButtonPress, and the display is a separate visual proxy
 * requested from the conduit for the same printer, so it follows the printer's panel data on its
 * own. shutDown stops both this panel and that display proxy.
 */
package com.dranotia.clientui.device.printer.oppanel;

import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.VisualProxy;
import com.dranotia.util.ImageLoader;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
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

// optra 4 line panel
public class Optra4Line extends BaseOpPanel {

   static final String PATH = "/graphics/oppanel/optra4line/";
   /**
    * Small and large button images with pressed and rollover variants, loaded once for the class
    * and shared by all instances.
    */
   static ImageIcon _menuSmall;
   static ImageIcon _smallPressed;
   static ImageIcon _smallRollover;
   static ImageIcon _menuLarge;
   static ImageIcon _largePressed;
   static ImageIcon _largeRollover;

   /**
    * Display proxy created in the constructor; shutDown calls into it, so it is set before
    * shutDown can run.
    */
   VisualProxy _LCD;

   static {
      // A failed load prints the error and skips the remaining assignments, leaving those icons
      // null.
      try {
         _menuSmall = new ImageIcon( ImageLoader.getImage( PATH + "MenuSmall.gif" ));
         _smallPressed = new ImageIcon( ImageLoader.getImage( PATH + "SmallPressed.gif" ));
         _smallRollover = new ImageIcon( ImageLoader.getImage( PATH + "SmallRollover.gif" ));
         _menuLarge = new ImageIcon( ImageLoader.getImage( PATH + "MenuLarge.gif" ));
         _largePressed = new ImageIcon( ImageLoader.getImage( PATH + "LargePressed.gif" ));
         _largeRollover = new ImageIcon( ImageLoader.getImage( PATH + "LargeRollover.gif" ));

      } catch( IOException ioe ) {
         System.err.println( "Error loading Optra4Line images: " + ioe.getMessage() );
      }
   }

   public void shutDown() {
      super.shutDown();
      // The display proxy was requested by this panel, so it is shut down along with it.
      _LCD.shutDown();
   }

   public Optra4Line( OutputConduit conduit, String printer ) {
      super( conduit, printer );

      // setup this panel
      setLayout( new BorderLayout() );
      setBorder( BorderFactory.createCompoundBorder(
         BorderFactory.createLineBorder( Color.gray, 2 ),
         BorderFactory.createEmptyBorder( 10, 10, 10, 10 ) ));
      // Near-black background behind the display and buttons.
      setBackground( new Color( 20, 20, 20 ) );

      // setup the text panel, including menus
      JPanel textPanel = new JPanel();
      textPanel.setLayout( new BorderLayout() );

      // setup the text panel
      _LCD = _conduit.requestVisualProxy( "clientui.device.printer.oppanel.OpPanelLCD", _printer );
      textPanel.add( (JComponent)_LCD, BorderLayout.CENTER );

      // setup the menu buttons
      JPanel menuPanel = new JPanel();
      // Menu buttons stack top to bottom, alternating small and large images as Menu1 to Menu4;
      // the 20 pixel left border separates them from the display.
      menuPanel.setLayout( new BoxLayout( menuPanel, BoxLayout.Y_AXIS ) );
      menuPanel.setBorder( BorderFactory.createEmptyBorder( 2, 20, 2, 0 ) );

      // setup the buttons
      // .. Menu1
      AbstractButton menu1Button = new PanelButton( this, _menuSmall, _smallPressed, _smallRollover );
      menu1Button.addActionListener( new ActionListener() {
         public void actionPerformed( ActionEvent ae ) {
            onButtonPress( "Menu1" );
         }
      });
      menuPanel.add( menu1Button );

      // .. Menu2
      AbstractButton menu2Button = new PanelButton( this, _menuLarge, _largePressed, _largeRollover );
      menu2Button.addActionListener( new ActionListener() {
         public void actionPerformed( ActionEvent ae ) {
            onButtonPress( "Menu2" );
         }
      });
      menuPanel.add( menu2Button );

      // .. Menu3
      AbstractButton menu3Button = new PanelButton( this, _menuSmall, _smallPressed, _smallRollover );
      menu3Button.addActionListener( new ActionListener() {
         public void actionPerformed( ActionEvent ae ) {
            onButtonPress( "Menu3" );
         }
      });
      menuPanel.add( menu3Button );

      // .. Menu4
      AbstractButton menu4Button = new PanelButton( this, _menuLarge, _largePressed, _largeRollover );
      menu4Button.addActionListener( new ActionListener() {
         public void actionPerformed( ActionEvent ae ) {
            onButtonPress( "Menu4" );
         }
      });
      menuPanel.add( menu4Button );

      textPanel.add( menuPanel, BorderLayout.EAST );
      add( textPanel, BorderLayout.CENTER );

      // setup the info panel
      JPanel infoPanel = new JPanel();
      infoPanel.setLayout( new BoxLayout( infoPanel, BoxLayout.X_AXIS ) );
      // The glue pushes the two button groups to the right edge; the 20 pixel strut separates them
      // and the 30 pixel strut keeps a margin on the right.
      infoPanel.add( Box.createHorizontalGlue() );
      infoPanel.setBorder( BorderFactory.createEmptyBorder( 20, 0, 0, 0 ) );
      {
         // Each group is a vertical box with the button over its caption, both centred by an
         // alignment of 0.5.
         Container panel = Box.createVerticalBox();
         AbstractButton readyButton = new PanelButton( this, _menuSmall, _smallPressed, _smallRollover );
         readyButton.addActionListener( new ActionListener() {
            public void actionPerformed( ActionEvent ae ) {
               onButtonPress( "Ready" );
            }
         } );
         readyButton.setAlignmentX( 0.5f );
         panel.add( readyButton );
         JComponent label = new PanelLabel( this, VisualProxy._labels.getString( "Ready" ) );
         label.setAlignmentX( 0.5f );
         panel.add( label );
         infoPanel.add( panel );
      }
      infoPanel.add( Box.createHorizontalStrut( 20 ));
      {
         Container panel = Box.createVerticalBox();
         AbstractButton cancelButton = new PanelButton( this, _menuSmall, _smallPressed, _smallRollover );
         cancelButton.addActionListener( new ActionListener() {
            public void actionPerformed( ActionEvent ae ) {
               // The button held in cancelButton reports "Return", matching its caption.
               onButtonPress( "Return" );
            }
         });
         cancelButton.setAlignmentX( 0.5f );
         panel.add( cancelButton );
         JComponent label = new PanelLabel( this, VisualProxy._labels.getString( "Return" ) );
         label.setAlignmentX( 0.5f );
         panel.add( label );
         infoPanel.add( panel );
      }
      infoPanel.add( Box.createHorizontalStrut( 30 ));

      add( infoPanel, BorderLayout.SOUTH );
   }
}
