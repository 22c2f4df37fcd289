/*
 * Shows a printer operator panel's display as green text plus optional status icons, driven by the
 * printer's panelData from the output conduit. initialize registers this view as an observer and
 * feeds the current value straight into event, which is also the callback for later changes;
 * shutDown removes the observer. event builds the text on the calling thread and passes every
 * component change to SwingUtilities.invokeLater, so the text area, icon area and inner panel are
 * only touched on the event dispatch thread. Two data shapes are handled: a fixed 16 by 2 virtual
 * layout, and a vendor layout with its own size, lines and icon names.
 */
package com.dranotia.clientui.device.printer.oppanel;

import com.dranotia.clientui.EventListener;
import com.dranotia.clientui.MVPanel;
import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.OutputConduitException;
import com.dranotia.clientui.RemoveObserverAdapter;
import com.dranotia.util.ImageLoader;

import core.Element;
import core.ElementIterator;
import core.ObjectStoreException;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagLayout;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

public class OpPanelLCD extends MVPanel implements EventListener {

   /**
    * Resource folder for the vendor icons; each icon name gets ".gif" appended.
    */
   static final String PATH = "/graphics/oppanel/";
   static final Font TEXT_FONT = new Font( "Monospaced", Font.PLAIN, 18 );
   
   /**
    * Starts at 2 rows and 18 columns; the vendor branch of event resizes it to the reported panel
    * size.
    */
   JTextArea _textArea = new JTextArea( 2, 18 );
   JPanel _iconArea = new JPanel();
   JPanel _panel = new JPanel();

   /**
    * Printer identifier, used as the observer key and as the prefix of the data path read in
    * initialize.
    */
   String _printer;
   Hashtable _params;
   /**
    * Display size recorded by the virtual branch of event; only _length is used, as the column
    * count for padding and wrapping.
    */
   int _height, _length;

   /**
    * The virtual branch returns early, so icons are only processed for vendor data.
    */
   public void event( String printer, String category, Element panelData ) {

      // standard compliant LCD
      if( panelData.hasChild( "virtual" ) ) {
         String text = "";

         // all virtual lcds are 16 columns and 2 rows
         _length = 16;
         _height = 2;

         for( Enumeration lines = panelData.getChild( "virtual" ).getChild( "lcd" ).getChildren();
            lines.hasMoreElements(); ) {

            // Each line's representation loses its first and last character and surrounding
            // spaces, then is padded with spaces to 16 columns; rows longer than 16 are kept
            // whole, so they spill into the next row when wrapped below.
            String line = ((Element)lines.nextElement()).getRepresentation();
            String row = line.substring( 1, line.length()-1 ).trim();
            while( row.length() < _length )
               row += " ";
            text += row;
         }

         // wrap the text at 16 characters since
         // it's going to the text area
         String representation = "";
         // Splits the joined rows back into 16-character lines separated by newlines, with none
         // after the last. Example: rows "READY" and "TRAY 1" give 32 characters; the first pass
         // takes 16 and adds a newline, and the remaining 16 no longer exceed the limit, so they
         // are appended as they are. Empty input gives an empty string.
         while( text.length() > _length ) {
            representation += text.substring( 0, _length );
            text = text.substring( _length );

            if( text.length() > 0 )
               representation += "\n";
         }
         final String displayString = representation + text;
         // The Runnable needs a final copy of the result; the green background shows that data has
         // arrived, replacing the light gray set in the constructor.
         SwingUtilities.invokeLater( new Runnable() {
            public void run() {
               _textArea.setText( displayString );
               _textArea.setBackground( Color.green );
               _iconArea.setBackground( Color.green );
               _panel.setBounds( 0, 0, 600, 300 );
               _panel.revalidate();
               _panel.repaint();
            }
         } );
         return;
      }

      // vendor specific

      // size and lines
      try {
         // A missing child here throws ObjectStoreException, which is swallowed, so the text area
         // keeps its previous contents and icon handling still runs.
         final int width = panelData.getChild( "panelWidth" ).intValue();
         final int height = panelData.getChild( "panelHeight" ).intValue();

         String text = "";
         for( ElementIterator ei = panelData.getChild( "lines" ).iterator(); 
            ei.hasNext(); ) {

            // Newlines go between lines but not after the last, so the text area shows exactly
            // height rows when the line count matches.
            text += ei.next().stringValue() +
               (ei.hasNext() ? "\n" : "");
         }

         // update the text area
         final String displayText = text;
         SwingUtilities.invokeLater( new Runnable() {
               public void run() {

                  _textArea.setColumns( width );
                  _textArea.setRows( height );
                  _textArea.setText( displayText );
                  _textArea.setBackground( Color.green );
                  _iconArea.setBackground( Color.green );
                  // Pinning minimum and maximum size to the preferred size, which follows the new
                  // row and column counts, stops the layout from stretching or shrinking the
                  // panel.
                  _panel.setMinimumSize( _panel.getPreferredSize() );
                  _panel.setMaximumSize( _panel.getPreferredSize() );
                  _panel.revalidate();
                  _panel.repaint();
               }
         } );
      } catch( ObjectStoreException ose ) {
      }

      // icons
      try {
         // Labels are built here and only handed to Swing once every image has loaded; one failing
         // image jumps to the IOException handler and none of the new icons are shown.
         Vector icons = new Vector( 2, 2 );
         for( ElementIterator ei = panelData.getChild( "icons" ).iterator(); ei.hasNext(); ) {
            String name = ei.next().stringValue();
            JLabel icon = new JLabel( new ImageIcon( ImageLoader.getImage( PATH + name + ".gif" )));
            icons.addElement( icon );
         }

         // With no icon names the icon area is left alone, so icons from an earlier event stay
         // visible.
         if( icons.size() > 0 ) {
            final Vector finalIcons = icons;
            SwingUtilities.invokeLater( new Runnable() {
               public void run() {

                  // Replaces, rather than adds to, the icons shown by a previous event.
                  _iconArea.removeAll();
                  for( Enumeration e = finalIcons.elements(); e.hasMoreElements(); )
                     _iconArea.add( (JLabel)e.nextElement() );

                  _textArea.setBackground( Color.green );
                  _iconArea.setBackground( Color.green );
                  _panel.setMinimumSize( _panel.getPreferredSize() );
                  _panel.setMaximumSize( _panel.getPreferredSize() );
                  _panel.revalidate();
                  _panel.repaint();
               }
            } );
         }

         return;

      } catch( IOException ioe ) {
         System.err.println( "Error loading OpPanelLCD icons: " + ioe.getMessage() );
      } catch( ObjectStoreException ose ) {
      }
   }

   public void initialize() {

     // add to be notified of changes to the data
     // and set what the data is now
     try {
        // The observer is registered before the current value is read, so a change arriving
        // between the two calls still reaches event. If the conduit fails, the panel stays blank
        // and light gray.
        _conduit.addObserver( _printer, "panelData", this );
        event( _printer, "panelData",
           _conduit.getData( _printer + ".remoteOpPanel.panelData" ));
     } catch( OutputConduitException oce ) {}
   }

   public void shutDown() {
      super.shutDown();

      // remove as observer of the data
      _conduit.removeObserver( _printer, "panelData", this, new RemoveObserverAdapter() );
   }

   /**
    * Builds the bevelled inner panel with text in the centre and icons on the right, and places it
    * in this view's GridBagLayout.
    */
   public OpPanelLCD( OutputConduit conduit, String printer ) {
      super( conduit );
      _printer = printer;

      // setup this view
      setLayout( new GridBagLayout() );

      // setup the text area
      _textArea.setFont( TEXT_FONT );
      _textArea.setEditable( false );
      _textArea.setBackground( Color.lightGray );

      // setup the icon area
      _iconArea.setBackground( Color.lightGray );

      // setup the panel
      _panel.setLayout( new BorderLayout() );
      _panel.setBorder( BorderFactory.createLoweredBevelBorder() );
      _panel.add( _textArea, BorderLayout.CENTER );
      _panel.add( _iconArea, BorderLayout.EAST );
      add( _panel );
   }

   /**
    * Takes the printer from the "Target" entry, then swaps the GridBagLayout set by the other
    * constructor for a left-aligned FlowLayout with no gaps, inside a 10 pixel white margin.
    */
   public OpPanelLCD( OutputConduit conduit, Hashtable params ) {
      this( conduit, (String)params.get( "Target" ) );
      _params = params;

      setLayout( new FlowLayout( FlowLayout.LEFT, 0, 0 ) );
      setBorder( BorderFactory.createEmptyBorder( 10, 10, 10, 10 ) );
      setBackground( Color.white );
   }
}
