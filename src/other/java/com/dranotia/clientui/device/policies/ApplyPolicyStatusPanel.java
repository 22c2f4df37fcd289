/*
 * Shows policy-apply tasks in a Swing table, one row per task, with the policy name, the number of
 * targets and a progress bar. On construction it copies the tasks it is given, asks the device
 * policy service through the conduit which tasks still exist, and adds the missing rows on the
 * Swing thread. It then subscribes to taskStatus and progress events. taskStatus events add rows
 * for new tasks or report completion to the parent proxy. Progress events go to the matching row
 * renderers and become failure and success messages for the parent. Server calls run through
 * conduit.post, table changes run through SwingUtilities.invokeLater, and shutDown drops both
 * subscriptions.
 */
package com.dranotia.clientui.device.policies;

import com.dranotia.clientui.AddObserverAdapter;
import com.dranotia.clientui.EventListener;
import com.dranotia.clientui.MethodException;
import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.RemoveObserverAdapter;
import com.dranotia.clientui.RuleException;
import com.dranotia.clientui.VisualProxy;
import com.dranotia.util.ConfigResource;
import com.dranotia.util.ConfigResourceManager;
import com.dranotia.util.LabelResource;
import com.dranotia.util.LabelResourceManager;
import com.dranotia.util.MVPTable;
import com.dranotia.util.ResourceBundleManager;
import com.dranotia.util.SortedTableModel;
import com.dranotia.util.SortedTableRenderer;

import core.Element;
import core.ElementIterator;
import core.IntegerElem;
import core.ListElem;
import core.MapElem;
import core.NoSuchElementException;
import core.NullElem;
import core.StringElem;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * The panel is itself the table: its model is a SortedTableModel built on this panel, and each row
 * is a RowRenderer that supplies the cell values.
 */
public class ApplyPolicyStatusPanel extends MVPTable
	implements EventListener
{
  
  /**
   * Returns the live map, not a copy, so callers see entries that event() and the startup query
   * add later.
   */
  public Hashtable getTasks(){
    return _tasks;
  }
  /**
   * Undoes the two addObserver calls at the end of the constructor, using the same service and
   * event names; until this runs, the conduit keeps calling event() on this panel.
   */
  public void shutDown()
  {
    RemoveObserverAdapter rObs = new RemoveObserverAdapter();
    _conduit.removeObserver( DEVICE_POLICY_SERVICE, "taskStatus", this, rObs );
    _conduit.removeObserver( DEVICE_POLICY_SERVICE, "progress", this, rObs );
  }

  public void event( String objName, String event, Element data )
  { 
    // Taken once and captured as final so the Swing-thread runnables below can reach the model.
    final SortedTableModel table = (SortedTableModel) getModel();
    
    // Task status message
    if ( event.equals( "taskStatus" ) )
    {
      // A taskStatus payload is a list: child 0 is the status word, child 1 the task id, and child
      // 2 a map holding policyName. Any other shape fails on these casts.
      ListElem taskMsg = (ListElem) data;
      final StringElem status = (StringElem) taskMsg.getChild(0);      
      final StringElem taskId =  (StringElem) taskMsg.getChild(1);
      MapElem userData = (MapElem) taskMsg.getChild(2);
      final String pName = ((StringElem)userData.getChild("policyName")).stringValue();
      
      // Check to see if this is a task complete status message
      if ( status.stringValue().equals( "complete" ) )
      {
        // The completion message is queued on the conduit after a 250 ms pause, but applyFinished
        // on the parent is called right away on this thread, so it runs before that message is
        // sent.
        _conduit.post( new Runnable()
		           {
			         public void run()
			         {
				       // Wait briefly before reporting completion
				       try { Thread.sleep( 250 ); } catch(InterruptedException e) { };
				       
				       _proxyParent.eventOccurred( _proxyParent,
						       _labels.getString( "FinishedApplyingPolicy" ) +
						       " : " + pName, 7 );
			         }
		           } );
	    ((ApplyDevicePolicies)_proxyParent).applyFinished();
      }
      
      // Make sure the task is not already in the table and add it
      else if ( !check( taskId ) )
      {
        // The task is recorded at once, so a second taskStatus event for the same id fails check()
        // even before its row exists.
        _tasks.put( taskId, pName );
        SwingUtilities.invokeLater( new Runnable()
		           {
			         public void run()
			         {
				         // The startup query can add the same task from the server list, so the
				         // model is checked again here on the Swing thread before a row is added.
				         if ( hasRow( table, taskId ) )
				           return;
				         RowRenderer row = new RowRenderer( _conduit, pName, taskId );
				         table.addRenderer( row );
			         }
		           } );
	  }

    }
    
    // Progress message, so first check which policy the progress is for
    if ( event.equals( "progress" ) )
    {      
      // A progress payload is a map: userData holds policyName and policyType, targetId names the
      // device, and results holds that target's outcome.
      final String policyName  = ((MapElem)((MapElem) data).getChild("userData")).getChild("policyName").stringValue(); 
      final String policyType  = ((MapElem)((MapElem) data).getChild("userData")).getChild("policyType").stringValue(); 
      final StringElem targetId = (StringElem) ((MapElem) data).getChild("targetId");
      final Element results = ((MapElem) data).getChild("results");
      
      // send the message off to the appropriate renderer
      SwingUtilities.invokeLater ( new Runnable()
              {
                public void run()
                {
                  // Rows are matched by policy name in column 0, so every row for that policy
                  // receives the event; RowRenderer.event then keeps only the one whose task id
                  // matches.
                  for ( int i = table.getRowCount() - 1; i >= 0 ; i-- )
                  {
                    SortedTableRenderer renderer = table.getRenderer( i );
                    String currentPolicy = (String)table.getValueAt( i, 0 );

                    if ( policyName.equals( currentPolicy ) )
                      ((RowRenderer)renderer).event( objName, event, data );
                  }
                }
              } );

      // Now determine if any events need to  be logged
      _conduit.post( new Runnable()
      {
        public void run()
        {
          String targetName;
          try
          {
            // The target's display name comes from a server call; if the call fails, the raw
            // target id is used in the messages instead.
            targetName = _conduit.callMethod( targetId.stringValue(), "getName" ).stringValue();
          }
          catch( MethodException e ) { targetName = targetId.stringValue(); }          
          
          // results holds a state string and a results map. Each key in that map names a failed
          // setting, except a key equal to state, which carries a general failure.
          MapElem result = (MapElem) results;
          String state = ((StringElem)result.getChild("state")).stringValue();
          MapElem resultMap = (MapElem) result.getChild("results");
          
          for ( Enumeration keys = resultMap.getChildNames(); keys.hasMoreElements(); )
          {
            String key = (String)keys.nextElement();  
            String msg;
            
            // a general failure
            if ( key.equals( state ) )
            {
              String fMsg = MessageFormat.format( _labels.getString( "PolicyFailed" ),
                                                  new Object[] {policyName, targetName } );
              StringElem error = (StringElem) resultMap.getChild(key);
              // The general-failure text is split at the first colon. word2 starts two characters
              // after it, which skips a colon followed by a space. For "Abc: Xyz", word1 is "Abc"
              // and word2 is "Xyz"; both are then looked up as label keys. A value without a colon
              // makes indexOf return -1, and substring throws.
              String word1 = error.stringValue().substring( 0, error.stringValue().indexOf( ":" ) );
              String word2 = error.stringValue().substring( error.stringValue().indexOf( ":" ) + 2
                                                            , error.stringValue().length() );
              msg = fMsg + " : " + _labels.getString( word1 ) + " ; " + _labels.getString( word2 );
            }
            
            // setting failures
            else
            {
              // The setting key is turned into a readable name for the policy type, and the map's
              // value is used as a label key for the reason.
              String settingName = PolicyTree.formatSettingName( policyType, key );
              String errMsg = MessageFormat.format( _labels.getString( "SettingFailed" ),        
                                                  new Object[] { settingName, targetName } );
              String word = ((StringElem)resultMap.getChild(key)).stringValue();

              msg = errMsg + " (" + _labels.getString( word ) + ")";
            }
              
            // Each failure goes to the parent as its own message with code 5.
            _proxyParent.eventOccurred( _proxyParent, msg, 5 );
              
          }
            
          // Log that the policy was successfully sent
          if ( !state.equals( "ERROR" ) )
          {
            // A success message with code 7 is sent for every state except "ERROR", even after
            // setting failures were logged above.
            String applied = MessageFormat.format( _labels.getString("AppliedPolicy"),
                                                   new Object[] { policyName, targetName } );
            _proxyParent.eventOccurred( _proxyParent, applied, 7 );
          }
        }
      });
    }
  }

  
  /**
   * check to see if a tasks has already been added
   * @param taskId
   * @return true if the task is already known
   */
  public boolean check(Object taskId)
  {
    // Relies on Hashtable.containsKey, so two ids match only if they are equal by
    // StringElem.equals.
    boolean found = false;

    if ( _tasks.containsKey( taskId ) )
      found = true;
    
    return found;
  }

  /*
   * Tells whether the table already has a row for the task. Call on the Swing thread.
   */
  private boolean hasRow( SortedTableModel table, StringElem taskId )
  {
    // Linear scan over the rows; the cast assumes that every renderer in the model is a
    // RowRenderer.
    for ( int i = 0; i < table.getRowCount(); i++ )
      if ( ((RowRenderer) table.getRenderer( i ))._taskId.equals( taskId ) )
        return true;
    return false;
  }
  
  /*
   * Renderer for the table
   */
  class RowRenderer implements EventListener, SortedTableRenderer
  {
    /**
     * Shown in column 0; the progress handler in the outer class matches rows on this value.
     */
    String _policy;
    /**
     * Shows "--" until the first matching progress event gives the target count.
     */
    String _deviceCount;
    /**
     * Horizontal bar from 0 to 100; its value is a percentage of targets completed.
     */
    JProgressBar _progress = new JProgressBar( 0, 0, 100 );
    OutputConduit _conduit;
    /**
     * Identifies the task this row belongs to; hasRow and event() compare against it.
     */
    StringElem _taskId;  
    
    RowRenderer( OutputConduit conduit, String policy, StringElem taskId )
    {
      _conduit = conduit;
      _taskId = taskId;
	    _policy = policy;
	    _deviceCount = "--";
      _progress.setValue( 0 );
      _progress.setBackground( Color.white );
      _progress.setBorder( BorderFactory.createEmptyBorder() );
      _progress.setBorderPainted( false );
      _progress.setStringPainted( true );
      _progress.setAlignmentX( (float) 0.5 );
      _progress.setFont( new Font( "SansSerif", Font.BOLD, 12 ) );
    }
   
    public Class getColumnClass( int column )
    {
      // String values are reported as JLabel class, while other values report their own class, so
      // the progress column reports JProgressBar.
      return (getValue( column ) instanceof String)? (new JLabel()).getClass(): getValue( column ).getClass();
    }
    
    public Object getValue( int column )
    {
      // Any column other than 0 or 1 returns the progress bar, so only indices 0 to 2 make sense.
      switch ( column )
      {
	 case COLUMN_POLICY_NAME:
	   return _policy;
	 case COLUMN_DEVICE_COUNT:
	   return _deviceCount;
	 default: // COLUMN_PROGRESS:
	   return _progress;
	}
    }
    public boolean isEditable( int column )
    { return false; }
    
    /**
     * Cells are read-only, so written values are ignored.
     */
    public void setValue( int column, Object value )
    { }
    
    public void event( String objName, String event, Element data )
    {
      // Progress events for other tasks with the same policy name end up here too and are dropped
      // by this task-id test.
      if ( event.equals( "progress" ) &&
           ((StringElem)((MapElem) data).getChild("taskId")).equals( _taskId ) )
               
      {
        final String policyName  = ((MapElem)((MapElem) data).getChild("userData")).getChild("policyName").stringValue();
        final IntegerElem completed = (IntegerElem) ((MapElem) data).getChild("numberCompleted");
        final IntegerElem targets = (IntegerElem) ((MapElem) data).getChild("numberOfTargets");
        // Percent is completed divided by targets as a float, times 100, then truncated: 3 of 8
        // gives 0.375, then 37.5, then 37. With zero targets the float division gives NaN or
        // infinity, which the cast turns into 0 or Integer.MAX_VALUE.
        final int percent = (int) ( ((float) ((IntegerElem) completed).intValue()
                                     / ((IntegerElem) targets).intValue()) * 100.0 );
        // The outer handler already calls this on the Swing thread; posting again defers the
        // update until that event finishes.
        SwingUtilities.invokeLater( new Runnable()
              {
                public void run()
                {
                  // Update any number that needs updating
                  _deviceCount = String.valueOf( targets.intValue() );
                  _progress.setValue( percent );
                  _progress.repaint();                 
                }
            } );
      }
    }   
    
    /**
     * Turns the percentage text back on and repaints the bar.
     */
    public void finishRow()
    {
      _progress.setStringPainted( true );
      _progress.repaint();
    }   
    
    public void shutDown(){}
  }
  
  /*
   * Constants
   */
  final static int COLUMN_POLICY_NAME = 0;
  /**
   * Column indices used by RowRenderer.getValue; NUM_COLUMNS sets how many TableColumns the
   * constructor builds.
   */
  final static int COLUMN_DEVICE_COUNT = 1;
  final static int COLUMN_PROGRESS = 2;
  final static int NUM_COLUMNS = 3;
  /**
   * Service name used for both observer subscriptions and their removal.
   */
  final static String DEVICE_POLICY_SERVICE = "devicePolicyService";
  
  /*
   * Static constants
   */
  public static ConfigResource _charac = ConfigResourceManager.getConfigResource( new String[] { "Characteristic", "Products" } );
  /**
   * Label lookup for the messages sent to the parent proxy; loaded once per class.
   */
  public static LabelResource _labels = LabelResourceManager.getLabelResource( "Label" );
  public static ConfigResource _core = ConfigResourceManager.getConfigResource( "Core" );
  
  /**
   * Instance variables
   */
  Hashtable _tasks;
  /**
   * Used for observer registration and for every server call, which runs as a posted runnable.
   */
  OutputConduit _conduit;
  /**
   * Receives the status messages, and on completion is cast to ApplyDevicePolicies for
   * applyFinished.
   */
  VisualProxy _proxyParent;
  boolean _isHighlighted;
 
  /**
   * Public constructor
   * @param conduit to server
   * @param proxy parent
   */
  public ApplyPolicyStatusPanel( OutputConduit conduit, VisualProxy proxy, Hashtable tasks, boolean isHighlighted )
  {
    _conduit = conduit;
    _proxyParent = proxy;
    // Initial capacity 5 and load factor 5, filled from the caller's map so that later changes
    // here do not reach it.
    _tasks = new Hashtable( 5, (float) 5 );
    _tasks.putAll( tasks );
    _isHighlighted = isHighlighted;
    
    // Headers come from a resource bundle, separate from the static _labels.
    ResourceBundle labels = ResourceBundleManager.getResourceBundle( "Label" );
    
    // Set the overall border of the panel
    setBorder( BorderFactory.createEmptyBorder( 10, 10, 10, 10 ) );
    
    // Set the border around table headers
    UIManager.put("Table.scrollPaneBorder", BorderFactory.createLineBorder( Color.black ) );
    
    // Create the names of the table headers and a model for the table
    String headers[] = {
          labels.getString("DevicePolicy"),
          labels.getString("NumberOfDevices"),
          labels.getString("Status"),
          labels.getString("Progress")
            };

    // The model is also installed as the selection model.
    final SortedTableModel table = new SortedTableModel( this );
    setModel( table );
    setSelectionModel( table );
        
    // Set some style for the table header
    getTableHeader().setBorder( BorderFactory.createRaisedBevelBorder() );
    setAutoResizeMode( JTable.AUTO_RESIZE_OFF );
    
    // sets the renderers for each column
    for ( int idx = 0; idx < NUM_COLUMNS; idx += 1 )
    {
      // Model index idx and width 150; the renderer is set just below, with no editor.
      TableColumn r = new TableColumn( idx, 150, null, null );
      r.setHeaderValue( headers[idx] );

      r.setCellRenderer( new DefaultTableCellRenderer(){
                         public Component getTableCellRendererComponent( JTable table,
                                 Object value,
                                 boolean isSelected,
                                 boolean hasFocus,
                                 int row,
                                 int column )
                         {
                           // The default renderer is still called first, so a plain String value
                           // gets its styled label back.
                           Component current = super.getTableCellRendererComponent( table, value, isSelected, hasFocus, row, column );
                           
                           if ( value instanceof JLabel )
                           {
                              // Labels and progress bars are returned as they are, replacing the
                              // default label; only their background follows the selection.
                              current = (JLabel)value;
                              ((JLabel)value).setBackground( isSelected? MVPTable._SELECTED_COLOR : MVPTable._GRID_COLOR );
                           }
                           
                           else if ( value instanceof JProgressBar )
                           {
                             current = (JProgressBar)value;
                             ((JProgressBar)value).setOpaque( true );
                             ((JProgressBar)value).setBackground( isSelected? MVPTable._SELECTED_COLOR
                                                                                                : Color.white);
                           }   
                           
                           else if ( value instanceof String )
                           {
                             ((JLabel)current).setText( (String)value );
                             ((JLabel)current).setToolTipText( (String)value );
                           }
                           
                           // Striping is applied to the default renderer itself, even when a label
                           // or progress bar is returned instead.
                           stripeRows( this, row );
                           
                           return current;
                         }
                        } );

      // Columns are added by hand with explicit model indices, not built from the model.
      addColumn( r );
    }

    // Set the sizes of the table cells  
    setRowHeight( Math.max( (new JProgressBar()).getPreferredSize().height + 2 ,
                            (new JLabel()).getPreferredSize().height ));
    
    // Query the server for what is/was running 
   _conduit.post( new Runnable()
    {
      public void run()
      {
        // Runs on the conduit thread so that the blocking server calls do not hold up the Swing
        // thread.
        Element result;
        try
        {
          result = _conduit.callRule( "CallService", (new ListElem()).add( "DevicePolicy" ).add( "Status" )
                                                                              .add( (new ListElem()).add( "getTasks" ) )
                                                                  );
        }
        catch ( RuleException e )
        { 
          System.out.println("Caught exception on RunningTasks() query");
          return;
        }
        
        // A NullElem answer ends the job here, before the server list is read.
        if ( result instanceof NullElem )
          return;
        
        // Figure out if any of current runnings still exist in server.
        ElementIterator activeTasks = ((MapElem) result).iterator();
        for ( ; activeTasks.hasNext(); )
        {
          MapElem taskInfo = (MapElem) activeTasks.next();
          // Empty task maps are skipped; only entries with content carry a taskId.
          if ( taskInfo.getNumChildren() > 0 )
          {
            StringElem taskId = (StringElem) taskInfo.getChild("taskId");
            
            // This is one of the previously running job, so check and update status
            try
            {
              // A second call for each task fetches its status, which carries the policy name in
              // userData.
              Element status = _conduit.callRule( "CallService", (new ListElem()).add( "DevicePolicy" )
                                                                                   .add( "Status" )
                                                                                   .add( (new ListElem())
                                                                                                        .add( "Get" )
                                                                                                        .add( taskId.stringValue() ) )
                                                );           
              String policyName;
            
              try
              {
                policyName =  ((MapElem)((ListElem) status).getChild( "userData" ))
                                .getChild( "policyName" ).stringValue();                
              }
              catch(NoSuchElementException e)
              { 
                System.out.println("Warning, Get Status result contains no policy name");
                // A task whose status has no policy name is skipped and gets no entry in _tasks.
                continue;
              }
            
              _tasks.put( taskId, policyName );
            }
            catch ( RuleException e )
            {
              // A failed status call for one task is logged, and the loop goes on with the next
              // task.
              System.out.println("Caught exception on Status(get) query");
            }
          }
        }
        
        // Make a table entry for each task
        final Hashtable known = (Hashtable) _tasks.clone();
        // The table is filled from a clone, a snapshot taken on this thread, while event() may
        // keep adding to _tasks.
        SwingUtilities.invokeLater( new Runnable()
        {
          public void run()
          {
        Enumeration taskIds = known.keys();
        // One row is added per known task, covering both the ones passed in and the ones found on
        // the server. This runs on the Swing thread, and tasks that already have a row are skipped.
        for( ; taskIds.hasMoreElements(); )
        {
          StringElem taskId = (StringElem)taskIds.nextElement();
          if ( hasRow( table, taskId ) )
            continue;
          String policyName = (String) known.get( taskId );
          
          RowRenderer row = new RowRenderer( _conduit, policyName, taskId );
          table.addRenderer( row );
        }
          }
        } );
         
      }
    } );   
    
    // Preferred visible area of 500 by 100 pixels when the table sits in a scroll pane.
    setPreferredScrollableViewportSize( new Dimension( 500, 100 ) );
    
    // Subscribe to the taskStatus event and progress events
    AddObserverAdapter addObs = new AddObserverAdapter();
    // Subscribing comes after the startup query is posted, so events and that query can race; both
    // paths check hasRow before adding a row.
    _conduit.addObserver( DEVICE_POLICY_SERVICE, "taskStatus", this, addObs );
    _conduit.addObserver( DEVICE_POLICY_SERVICE, "progress", this, addObs );
 }

} // end class ApplyPolicyStatusPanel
