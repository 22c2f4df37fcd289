/*
 * Shows a chooser of device search kinds above a shared results view, inside a vertical split
 * pane. The constructor builds one search proxy per configured kind and maps each display label to
 * that proxy's class name. Picking a label swaps the matching proxy into the upper panel. When a
 * search proxy reports event 1, this panel passes it on and refreshes the results with the
 * reported folder. initialize restores the last chosen kind from per-user persistent data, and
 * shutDown writes the current kind back before shutting the proxies down.
 */
package com.dranotia.clientui.device.find;

import com.dranotia.util.MVPLabel;
import com.dranotia.clientui.MVEventSource;
import com.dranotia.clientui.MVPanel;
import com.dranotia.clientui.MethodAdapter;
import com.dranotia.clientui.MethodException;
import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.RuleException;
import com.dranotia.clientui.VisualProxy;
import com.dranotia.util.ImageLoader;
import com.dranotia.util.WrappedLabel;

import core.ListElem;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public class FindDevicesByType extends MVPanel 
{
   /**
    * Handle for per-user persistent data, set by initialize and used as the target of the getData
    * and putData calls.
    */
   String _persistentData;
   JComboBox _findType = new JComboBox();
   WrappedLabel _findTypeLabel;
   JPanel _findPanel = new JPanel();
   /**
    * Maps each display label in the combo box to a proxy class name; the same class name is the
    * key into _proxies.
    */
   Hashtable _findTypes = new Hashtable(5);
   String _defaultType = null;
   Hashtable _proxies = new Hashtable(10);
   VisualProxy _findResults;
   /**
    * While true, the next onTypeSelection swaps the panel without refreshing the proxy. It starts
    * true so that neither the constructor's default selection nor a restored selection starts a
    * search.
    */
   boolean _firstSelection = true;

   public boolean eventOccurred(Object source, Object data, int event) {
      // Hashtable.contains tests values, so this checks that the source is one of the search
      // proxies. Anything other than an unhandled event 1 from them takes the default handling.
      if ( ( event != 1 ) || ! _proxies.contains( source ) || 
                             alreadyHandled( data, event ) ) 
         return super.eventOccurred( source, data, event );
      else {
         // Listeners see "NoFolder" in place of an empty string. The results refresh below still
         // gets the raw data, so an empty folder reaches it as an empty string.
         super.eventOccurred( source, ((String)data).length() > 0 ? data : new String( "NoFolder" ), event );
         Hashtable params = new Hashtable( 1 );
         params.put( "Folder", data );
         _findResults.refresh( params );
         return true;
      }
   }

   public void initialize( ) {
      try{ 
         _persistentData = _conduit.callRule("GetPersistentData",new ListElem().add("user")).stringValue();
         try{
           // The saved value is a proxy class name. The loop looks for the label that maps to it,
           // because the combo box holds labels. If no label matches, the default selection stays.
           final String type = _conduit.callMethod(_persistentData,"getData",new ListElem().add("MarkVision").add("FindDevicesByType")).stringValue();
	   Enumeration types = _findTypes.keys();
	   while(types.hasMoreElements()){
             final String display = (String)types.nextElement();
	     if(_findTypes.get(display).equals(type)){
                // Resetting _firstSelection before selecting lets the restored choice show its
                // proxy without running a refresh.
                SwingUtilities.invokeLater( new Runnable(){
                 public void run(){
		  _firstSelection = true;
		  _findType.setSelectedItem(display);
                  ((JComponent)_proxies.get(type)).setEnabled(isEnabled());
		 }
		});
		break;
	     }
           }
         }catch(MethodException e){}
         
      }catch(RuleException e){
          // If the persistent data handle cannot be fetched, the whole panel is disabled on the
          // event thread.
          SwingUtilities.invokeLater( new Runnable(){
               public void run(){
		  setEnabled(false);
               }
         });
      }
   }
               
   public void refresh( Object obj ) {
      _findResults.refresh( obj );
   }

   public void setEnabled( boolean enable ) {
      super.setEnabled( enable );
      _findType.setEnabled( enable );
      _findTypeLabel.setEnabled( enable );
      ((JComponent)_findResults).setEnabled( enable );
      Enumeration proxies = _proxies.elements();
      while( proxies.hasMoreElements() )
         ((JComponent)proxies.nextElement()).setEnabled( enable );
   }

   public void shutDown( ) {
      try{
      // Stores the class name for the selected label, not the label itself, so initialize can
      // match it back. A NullPointerException during this save is swallowed so the shutdown steps
      // below still run.
      _conduit.callMethod(_persistentData,"putData",new ListElem().add("MarkVision").add("FindDevicesByType").add(_findTypes.get(
                                                                                                          _findType.getSelectedItem())),new MethodAdapter());
     }catch(NullPointerException e){}
      super.shutDown( );
      Enumeration proxies = _proxies.elements();
      while( proxies.hasMoreElements() )
         ((VisualProxy)proxies.nextElement()).shutDown();
      _findResults.shutDown();
   }
   

   protected void onTypeSelection( ) {

      String localeType = (String)_findTypes.get( _findType.getSelectedItem() );
      // Finds the proxy in two steps: selected label to class name through _findTypes, then class
      // name to proxy through _proxies.
      final VisualProxy proxy = (VisualProxy)_proxies.get( localeType );
      if ( System.getProperty( "os.name" ).startsWith( "Windows" ) ) {
         // on Windows, briefly give focus to a hidden text field before
         // the find panel contents are swapped
         JFrame f = new JFrame();
         JComponent focusHolder = new JTextField();
         f.getContentPane().add( focusHolder );
         f.setVisible( true );
         focusHolder.grabFocus();
         f.setVisible( false );
      }
      _findPanel.removeAll();
      _findPanel.add( (JComponent)proxy, BorderLayout.CENTER );
      _findPanel.revalidate();
      _findPanel.repaint();
      
      // The refresh is posted to the event queue, so it runs after this handler returns. The first
      // selection only clears the flag.
      if ( ! _firstSelection )
         SwingUtilities.invokeLater( new Runnable() {
            public void run( ) { proxy.refresh(); }
         } ); 
      else
         _firstSelection = false;
   }

   public FindDevicesByType( OutputConduit conduit, Hashtable params )
   {
      super( conduit );

      setLayout( new BorderLayout() );

      // split bar
      final JSplitPane splitter = new JSplitPane( JSplitPane.VERTICAL_SPLIT ) {
         public void setIgnoreRepaint( boolean b ) {
            super.setIgnoreRepaint( b );
            if ( getBottomComponent() != null ) getBottomComponent().setIgnoreRepaint( b );
         }
      };
      splitter.setOneTouchExpandable( true );
      splitter.setDividerSize( 8 );

      // find panel
      JPanel findPanel = new JPanel();
      findPanel.setLayout( new GridBagLayout() );
      findPanel.setBackground( Color.white );
      GridBagConstraints c = new GridBagConstraints();
      c.gridx = 0;
      c.weightx = 1.0;

      // subscribe to proxies
      DefaultComboBoxModel model = (DefaultComboBoxModel)_findType.getModel();
      // Each configured key gives a label from the resource labels and a class name from the entry
      // "FindDevicesByType.<key>". The first key's label becomes the default selection.
      for ( Enumeration keys = VisualProxy._core.getKeys( "FindDevicesByType" ); keys.hasMoreElements(); ) {
         String key = ( (String)keys.nextElement() );
         String label = VisualProxy._labels.getString( key );
         String className = VisualProxy._core.getValue( new StringBuffer( "FindDevicesByType." )
            .append( key ).toString() );
         if ( _defaultType == null )
            _defaultType = label;
         _findTypes.put( label, className );
         model.addElement( label );
         // Every search proxy is created here, though only the selected one is shown. This panel
         // listens to each of them for events 1, 4 through 8, 11 and 12.
         MVEventSource proxy = (MVEventSource)_conduit.requestVisualProxy( className );
         ( (JComponent)proxy ).setEnabled( this.isEnabled() );
         proxy.registerForEvent( 1, this );
         for ( int i = 4; i <= 8; i++ )
            proxy.registerForEvent( i, this );
         proxy.registerForEvent( 11, this );
         proxy.registerForEvent( 12, this );
         _proxies.put( className, proxy );
      }
      _findType.addActionListener( new ActionListener() {
            public void actionPerformed( ActionEvent evt ) {
               onTypeSelection();
            }
         } );
      _findTypeLabel = new WrappedLabel( VisualProxy._labels.getString( "SelectAFieldToSearch" ) );
      c.gridy = 0;
      c.weighty = 0;
      c.insets = new Insets( 10, 10, 5, 10 );
      c.anchor = GridBagConstraints.NORTHWEST;
      c.fill = GridBagConstraints.HORIZONTAL;
      findPanel.add( _findTypeLabel, c );
      c.gridy++;
      c.insets = new Insets( 0, 10, 5, 10 );
      findPanel.add( _findType, c );
      _findPanel.setLayout( new BorderLayout() );
      c.fill = GridBagConstraints.BOTH;
      c.gridy++;
      c.weighty = 1;
      c.insets = new Insets( 0, 0, 0, 0 );
      findPanel.add( _findPanel, c );

      splitter.setTopComponent( findPanel );

      // results table
      ImageIcon from;
      try { 
	 from = new ImageIcon( ImageLoader.getImage( "/graphics/findcontents.gif" ) );
      } catch( IOException e ) {
	 from = null;
	 System.err.println("Error loading find contents icon: " + e.getMessage());
      }
      // Adds the title to the caller's params table, which is then passed on to the results proxy.
      params.put( "Title", new MVPLabel( "FindResults", 
				       from, SwingConstants.LEFT ) );
      _findResults = 
         _conduit.requestVisualProxy( "clientui.device.find.FindResults", params );
      // The results view and this panel each listen to the other for events 0 and 1.
      _findResults.registerForEvent( 1, this );
      _findResults.registerForEvent( 0, this );
      registerForEvent( 1, _findResults );
      registerForEvent( 0, _findResults );
      splitter.setBottomComponent( (JComponent)_findResults );

      add( splitter, BorderLayout.CENTER );
      
      // Selecting the default fires the combo's action listener, so onTypeSelection places the
      // first proxy. Because _firstSelection is still true, no search runs.
      _findType.setSelectedItem( _defaultType );
   }
}
