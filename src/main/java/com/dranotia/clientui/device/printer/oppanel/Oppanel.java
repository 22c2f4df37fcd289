/*
 * Hosts the operator panel chosen for a printer's family: initialize maps the printer's familyId
 * to a panel type name, requests that visual proxy from the conduit and, on the event thread,
 * places it top-left, with a lock icon beside it when the remote panel is locked. A failure along
 * the way shows a single label instead. shutDown passes on to the requested proxy.
 */
package com.dranotia.clientui.device.printer.oppanel;

import com.dranotia.clientui.MVPanel;
import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.VisualProxy;
import com.dranotia.util.ImageLoader;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.IOException;
import java.util.Hashtable;
import java.util.MissingResourceException;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

public class Oppanel extends MVPanel {

   String _printer;
   /**
    * Null until initialize obtains a proxy; shutDown swallows the resulting NullPointerException
    * when there is none.
    */
   VisualProxy _oppanel;

   public void initialize() {
      try {
         try {
            // get the type of oppanel to display
            // and request it
            String oppanelType = VisualProxy._core.getValue( 
               "Oppanel." + _conduit.getData( _printer + ".familyId" ).stringValue() );
            _oppanel = _conduit.requestVisualProxy( oppanelType, _printer );
         } catch( MissingResourceException re ) {
            _oppanel = _conduit.requestVisualProxy( 
               "clientui.device.printer.oppanel.GenericSNMP", _printer );
         }

         // is the operator panel locked?
         boolean isLocked = false;
         // Any failure reading the lock flag is treated as unlocked.
         try {
            isLocked = _conduit.getData( _printer + ".remoteOpPanel.isLocked" ).booleanValue();
         } catch( Exception e ) {};
            
         final boolean locked = isLocked;
         SwingUtilities.invokeLater( new Runnable() {
            public void run() {
               GridBagConstraints gbc = new GridBagConstraints();
               gbc.insets = new Insets( 10, 10, 10, 10 );
               gbc.anchor = GridBagConstraints.NORTHWEST;
               gbc.gridx = 0;
               gbc.gridy = 0;
               gbc.weighty = 1;
               // When locked, the extra horizontal space goes to the lock icon's column instead,
               // keeping the icon right next to the panel rather than at the far edge.
               gbc.weightx = locked ? 0 : 1;
               add( (JComponent)_oppanel, gbc );

               if( locked ) {
                  try {
                     JComponent lockView = new JLabel( new ImageIcon(
                        ImageLoader.getImage( "/graphics/storage/Lock.gif" )));
                     gbc.insets = new Insets( 10, 0, 10, 10 );
                     lockView.setToolTipText( VisualProxy._labels.getString( "LockedOperatorPanel" ) );
                     gbc.gridx = 1;
                     gbc.weightx = 1;
                     add( lockView, gbc );
                  } catch( IOException ioe ) {
                     System.err.println( "Error loading lock icon: " + ioe.getMessage() );
                  }
               }

               revalidate();
               repaint();
            }
         } );

      } catch( Exception e ) {
         SwingUtilities.invokeLater( new Runnable() {
            public void run() {
               GridBagConstraints gbc = new GridBagConstraints();
               gbc.anchor = GridBagConstraints.NORTHWEST;
               gbc.gridx = 0;
               gbc.gridy = 0;
               gbc.weightx = 1;
               gbc.weighty = 1;
               add( new JLabel( VisualProxy._labels.getString( "Unkown" ) ), gbc );

               revalidate();
               repaint();
            }
         } );
      }
   }

   public void shutDown() {
      try {
         _oppanel.shutDown();
      } catch( NullPointerException e ) {}
   }

   /**
    * The printer identifier comes from the "Target" entry of params.
    */
   public Oppanel( OutputConduit conduit, Hashtable params ) {
      super( conduit );

      // setup
      _printer = (String)params.get( "Target" );
      setLayout( new GridBagLayout() );
      setBackground( Color.white );
   }
}
