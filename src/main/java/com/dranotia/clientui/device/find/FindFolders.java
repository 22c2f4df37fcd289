/*
 * Shows a folder tree above a filtered results view in a vertical split pane, and lists the
 * contents of whichever folder the tree reports. Tree event 0 refreshes the results directly,
 * passing the folder as the "Folder" parameter. Other tree events and the results' event 1 go
 * through this panel's own handling. shutDown saves the divider position to local settings, and
 * the constructor restores it on the first resize.
 */
package com.dranotia.clientui.device.find;

import com.dranotia.util.MVPLabel;
import com.dranotia.clientui.GetDataException;
import com.dranotia.clientui.MVEventListener;
import com.dranotia.clientui.MVPanel;
import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.SetDataAdapter;
import com.dranotia.clientui.VisualProxy;
import com.dranotia.util.ImageLoader;

import core.IntegerElem;
import core.MapElem;

import java.awt.BorderLayout;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.io.IOException;
import java.util.Hashtable;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.SwingConstants;

public class FindFolders extends MVPanel
{
   VisualProxy _tree;
   VisualProxy _findResults;
   JSplitPane _split;

   public boolean eventOccurred( Object source, Object data, int event ) {
      // An empty folder string reported by the results view is replaced with "NoFolder" before
      // listeners see it. Every event then takes the default path.
      if ( (event == 1 ) &&
           (source == _findResults ) && ! alreadyHandled( data, event ) 
           && ((String)data).length() == 0 )
         data = new String( "NoFolder" );
      return super.eventOccurred( source, data, event );
   }
               
   public void refresh( Object obj ) {
      _findResults.refresh( obj );
   }

   public void setEnabled( boolean enable ) {
      super.setEnabled( enable );
      _split.setEnabled( enable );
      ((JComponent)_tree).setEnabled( enable );
      ((JComponent)_findResults).setEnabled( enable );
   }

   public void shutDown( ) {
      super.shutDown( );
      _tree.shutDown();
      _findResults.shutDown();

      int splitLoc = _split.getDividerLocation();
      // The position is saved only if the divider sits more than 10 pixels inside both insets.
      // With zero insets and a 400-pixel height, positions 11 through 389 are saved; a collapsed
      // divider leaves the previously saved setting untouched.
      if ( splitLoc > _split.getInsets().top + 10 &&
           splitLoc < _split.getHeight() - _split.getInsets().bottom - 10 ) {
         MapElem map = new MapElem();
         map.addChild( "splitlocation", new IntegerElem( splitLoc ) );
         // The previous divider location is stored alongside the current one so the constructor
         // can restore it with setLastDividerLocation.
         map.addChild( "lastsplitlocation", new IntegerElem( _split.getLastDividerLocation() ) );
         Hashtable settings = new Hashtable( 1 );
         settings.put( "LocalSettings.FindFolders", map );
         _conduit.setData( settings, new SetDataAdapter() );
      }
   }

   public FindFolders( OutputConduit conduit, Hashtable params )
   {
      super( conduit );
      setLayout( new BorderLayout() );

      // split bar
      _split = new JSplitPane( JSplitPane.VERTICAL_SPLIT ) {
         public void setIgnoreRepaint( boolean b ) {
            super.setIgnoreRepaint( b );
            if ( getBottomComponent() != null ) getBottomComponent().setIgnoreRepaint( b );
         }
      };
      _split.setOneTouchExpandable( true );
      _split.setDividerSize( 8 );

      // tree
      Hashtable treeParams = new Hashtable( 3 );
      treeParams.put( "DeviceType", "None" );
      treeParams.put( "Selection", "Single" );
      treeParams.put( "BroadcastDelay", new Integer( 0 ) );
      _tree = _conduit.requestVisualProxy( "clientui.folder.tree.Tree", 
                                           treeParams );
      // Folder picks in the tree skip this panel's handler and refresh the results view straight
      // away, always returning true.
      _tree.registerForEvent( 0, 
                              new MVEventListener() {
         public boolean eventOccurred( Object src, Object data, int event ) {
            Hashtable params = new Hashtable( 1 );
            params.put( "Folder", data );
            _findResults.refresh( params );
            return true;
         }
      } );
      // Tree events 4 through 8, 11 and 12 reach this panel's eventOccurred, which passes them to
      // the default handling.
      for ( int i = 4; i <= 8; i++ )
            _tree.registerForEvent( i, this );
      _tree.registerForEvent( 11, this );
      _tree.registerForEvent( 12, this );
      _split.setTopComponent( new JScrollPane( (JComponent)_tree ) {
            public void setIgnoreRepaint( boolean b ) {
               super.setIgnoreRepaint( b );
               MVPanel.setIgnoreRepaint( this, b );
            }
         } );      

      // results table
      ImageIcon from;
      try { 
	 from = new ImageIcon( ImageLoader.getImage( "/graphics/foldercontents.gif" ) );
      }  catch( IOException e ) {
	 from = null;
	 System.err.println("Error loading folder contents icon: " + e.getMessage());

      }
     
      params.put( "Title", new MVPLabel( "FolderContents", 
				       from, SwingConstants.LEFT ) );
      // Unlike the device-type search, this results view is requested with filtering turned on.
      params.put( "Filtering", new Boolean( true ) );
      _findResults = 
         _conduit.requestVisualProxy( "clientui.device.find.FindResults", params );
      _findResults.registerForEvent( 1, this );
      _findResults.registerForEvent( 0, this );
      // The panel and the results view listen to each other for events 0 and 1.
      registerForEvent( 1, _findResults );
      registerForEvent( 0, _findResults );
      _split.setBottomComponent( (JComponent)_findResults );

      add( _split, BorderLayout.CENTER );

      try {
         MapElem map = (MapElem)_conduit.getData( "LocalSettings.FindFolders" );
         final int splitLoc = map.getChild( "splitlocation" ).intValue();  
         final int lastSplitLoc = map.getChild( "lastsplitlocation" ).intValue();  
         // Divider positions are applied only once the split pane is first sized. Setting them
         // before it has a size would not hold.
         _split.addComponentListener( new ComponentAdapter( ) {
            public void componentResized( ComponentEvent e ) {
               // The listener removes itself first, so only the first resize applies the saved
               // positions; later resizes leave the user's divider alone.
               _split.removeComponentListener( this );
               _split.setDividerLocation( splitLoc );
               _split.setLastDividerLocation( lastSplitLoc );
            }
         } );
      } catch( GetDataException e ) {
         // With no saved settings, the divider is placed at a quarter of the pane's height on the
         // first resize.
         _split.addComponentListener( new ComponentAdapter( ) {
            public void componentResized( ComponentEvent e ) {
               _split.removeComponentListener( this );
               _split.setDividerLocation( 0.25 );
            }
         } );
      }
   }
}
