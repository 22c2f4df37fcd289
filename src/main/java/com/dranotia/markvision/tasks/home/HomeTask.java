/*
 * Builds a home panel with four customizable quadrants of task links, an optional device-count
 * line and a "How do I" question picker, all drawn from the conduit and the "MarkVision" config
 * resource. The constructor lays out the quadrants and the question picker; initialize must then
 * run to attach the TaskEnumerator, load or create the per-user quadrant data, check the Discovery
 * privilege and add the device-count line. Task add, remove and update notifications pass through
 * HomeTask to every quadrant, and each affected quadrant rebuilds its links on the Swing thread.
 * Clicks on task links reach actionPerformed, which launches by task id through the shared
 * TaskLauncher, and shutDown detaches the observers and the listener registered in initialize.
 */
package com.dranotia.markvision.tasks.home;

import com.dranotia.clientui.MVDialog;
import com.dranotia.clientui.MethodException;
import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.RemoveObserverAdapter;
import com.dranotia.clientui.RuleException;
import com.dranotia.clientui.VisualProxy;
import com.dranotia.markvision.taskprovision.Task;
import com.dranotia.markvision.taskprovision.TaskEnumerator;
import com.dranotia.markvision.taskprovision.TaskLaunchManager;
import com.dranotia.markvision.taskprovision.TaskLauncher;
import com.dranotia.markvision.taskprovision.TaskListener;
import com.dranotia.markvision.taskprovision.URLLauncher;
import com.dranotia.util.ConfigResource;
import com.dranotia.util.ConfigResourceManager;
import com.dranotia.util.ImageLoader;
import com.dranotia.util.LinkLabel;
import com.dranotia.util.ScrollablePanel;
import com.dranotia.util.WrappedFlowLayout;

import core.Element;
import core.ElementIterator;
import core.ListElem;
import core.MapElem;
import core.StringElem;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.MissingResourceException;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicComboBoxRenderer;

/**
 * The home task panel.
 *
 * Rules - GetPersistentData: Gets location where data is stored. GetFolders: Gets root folder of system.
 *
 * Methods - getData(String, String): Gets custom data from system. putData(String, String, Object): Puts
 * custom data on system. getPrivilege(String): User-specific privileges.
 */
public class HomeTask extends com.dranotia.clientui.MVPanel implements com.dranotia.clientui.EventListener, TaskListener, ActionListener
{
    /**
     * Fonts derived from the look-and-feel label font: for a 12-point label font, TITLE_FONT is
     * 13-point bold, BOLD_FONT 12-point bold and SMALL_FONT 11-point in the label's own style.
     */
    static Font TITLE_FONT = new Font( UIManager.getFont( "Label.font" ).getName(),
                                       Font.BOLD,
                                       UIManager.getFont( "Label.font" ).getSize() + 1 );
    static Font BOLD_FONT = new Font( UIManager.getFont( "Label.font" ).getName(),
                                      Font.BOLD,
                                      UIManager.getFont( "Label.font" ).getSize() );
    static Font SMALL_FONT = new Font( UIManager.getFont( "Label.font" ).getName(),
                                       UIManager.getFont( "Label.font" ).getStyle(),
                                       UIManager.getFont( "Label.font" ).getSize() - 1 );
    /**
     * Loaded once in the static block; if loading fails it stays null, and the constructor then
     * builds the FAQ JLabel with no icon.
     */
    static ImageIcon _icon = null;
    /**
     * Static, so every HomeTask shares one launcher, and each new instance's constructor reassigns
     * it.
     */
    static TaskLauncher _taskLauncher;
    /**
     * Config source for the Tasks.<id>.hometext and Tasks.<id>.howdoi keys, the DefaultHomeTasks
     * defaults and the HowDoILinks question list.
     */
    ConfigResource _mv = ConfigResourceManager.getConfigResource( "MarkVision" );
    String _persistentData;
    String _rootFolder;
    /**
     * The constructor's 2x2 GridLayout fills rows left to right, so index 0 is top-left, 1
     * top-right, 2 bottom-left and 3 bottom-right; children of the stored HomeTask data map onto
     * them in this same order.
     */
    Quadrant[] _quadrants = new Quadrant[]
    { new Quadrant(), new Quadrant(), new Quadrant(), new Quadrant() };
    /**
     * Created only in initialize when the Discovery check passes; otherwise it stays null.
     */
    JLabel _numberDevices;
    TaskEnumerator _enumerator;
    /**
     * Model entries are label keys rather than display text; the renderer turns them into text,
     * and onGo turns them into "URL." keys.
     */
    JComboBox _howDoIComboBox = new JComboBox();
    static
    {
        try
        {
            _icon = new ImageIcon( ImageLoader.getImage( "/graphics/faq.gif" ) );
        }
        catch( java.io.IOException e )
        {
            System.err.println( "Error loading FAQ icon: " + e.getMessage() );
        }
    }

    /**
     * The panel for each quadrant
     */
    class Quadrant extends JPanel implements TaskListener
    {
        JLabel _title = new JLabel();
        LinkLabel _customize = new LinkLabel( VisualProxy._labels.getString( "Customize" ) );
        ScrollablePanel _taskLinkPanel;
        /**
         * Holds task id strings in display order, taken from the "tasks" child of this quadrant's
         * data; ids are resolved to Task objects only when the quadrant is rebuilt.
         */
        Vector _quadrantTasks = new Vector( 5, 5 );

        /**
         * Add a new task.
         *
         * @param task The task added.
         */
        public void addTask( Task task )
        {
            // Rebuilds only when this quadrant lists the task id; the rebuild resolves every
            // listed id again, so a task that has just become available appears in its slot.
            if( _quadrantTasks.contains( task.getId() ) )
            {
                updateQuadrant();
            }
        }

        /**
         * Remove a task.
         *
         * @param task The task removed.
         */
        public void removeTask( Task task )
        {
            if( _quadrantTasks.contains( task.getId() ) )
            {
                updateQuadrant();
            }
        }

        /**
         * Cascades the state to the title, the Customize link and every icon button and link
         * currently in the task panel; links made in a later rebuild copy isEnabled() themselves.
         */
        public void setEnabled( boolean enabled )
        {
            super.setEnabled( enabled );
            _title.setEnabled( enabled );
            _customize.setEnabled( enabled );
            for( int i = 0; i < _taskLinkPanel.getComponentCount(); i++ )
            {
                _taskLinkPanel.getComponent( i ).setEnabled( enabled );
            }
        }

        /**
         * Update a task.
         *
         * @param task The task updated
         */
        public void updateTask( Task task )
        {
            if( _quadrantTasks.contains( task.getId() ) )
            {
                updateQuadrant();
            }
        }

        /**
         * Read by onCustomize to pass the current title to the customize dialog.
         */
        public String getTitle()
        {
            return _title.getText();
        }

        /**
         * Sets the task data.
         *
         * @param data The data
         */
        protected void setTaskData( final Element data )
        {
            // The title text is set on the Swing thread, while the id list below is refilled on
            // the calling thread before the rebuild is queued.
            SwingUtilities.invokeLater( new Runnable()
                                        {
                                            public void run()
                                            {
                                                _title.setText( data.getChild( "title" ).stringValue() );
                                            }
                                        } );
            _quadrantTasks.removeAllElements();

            // Expects data to hold a "title" string child and a "tasks" list child of id strings,
            // the same shape initialize builds for its defaults.
            ElementIterator iter = data.getChild( "tasks" ).iterator();
            while( iter.hasNext() )
            {
                _quadrantTasks.addElement( iter.next().stringValue() );
            }
            updateQuadrant();
        }

        /**
         * Update the quadrant.
         */
        protected void updateQuadrant()
        {
            // The whole rebuild runs later on the Swing thread and reads _quadrantTasks and
            // _enumerator at that time, so initialize must have set _enumerator before any rebuild
            // runs.
            SwingUtilities.invokeLater( new Runnable()
                                        {

                                            public void run()
                                            {
                                                java.util.Vector tasks = new java.util.Vector( _quadrantTasks.size(), 1 );
                                                java.util.Enumeration en = _quadrantTasks.elements();
                                                while( en.hasMoreElements() )
                                                {
                                                    Task task = _enumerator.getTask( (String)en.nextElement() );
                                                    // Ids the enumerator does not know, or tasks that
                                                    // are not accessible, are dropped silently, so a
                                                    // quadrant can show fewer links than it lists ids.
                                                    if( task != null && task.isAccessible() )
                                                    {
                                                        tasks.addElement( task );
                                                    }
                                                }

                                                // Each rebuild clears the panel and adds one row per
                                                // task: the icon button in column 0 with no stretch,
                                                // and the link in column 1 filling the remaining
                                                // width.
                                                _taskLinkPanel.removeAll();
                                                GridBagConstraints con = new GridBagConstraints();
                                                con.anchor = GridBagConstraints.NORTHWEST;
                                                con.insets = new java.awt.Insets( 5, 5, 0, 0 );
                                                en = tasks.elements();
                                                for( con.gridy = 0; en.hasMoreElements(); ++con.gridy )
                                                {
                                                    Task task = (Task)en.nextElement();

                                                    con.gridx = 0;
                                                    con.weightx = 0;
                                                    // Only the last row gets vertical weight, so spare
                                                    // height collects below the list and the rows stay
                                                    // at the top; with three tasks, rows 0 and 1 get 0
                                                    // and row 2 gets 1.
                                                    con.weighty = en.hasMoreElements() ? 0 : 1;
                                                    con.fill = GridBagConstraints.NONE;

                                                    ImageIcon icon = task.getIcon();
                                                    JButton imageButton = new JButton( icon )
                                                    {
                                                        // Keeps keyboard focus traversal off the icon
                                                        // buttons.
                                                        public boolean isFocusTraversable()
                                                        {
                                                            return false;
                                                        }
                                                    };

                                                    // Form the button for the task.
                                                    imageButton.setBorder( null );
                                                    imageButton.setBorderPainted( false );
                                                    imageButton.setCursor( Cursor.getPredefinedCursor( Cursor.HAND_CURSOR ) );
                                                    // With its border removed, the button is sized
                                                    // exactly to the icon, so it shows only the image.
                                                    imageButton.setPreferredSize( new Dimension( icon.getIconWidth(), icon.getIconHeight() ) );
                                                    imageButton.setEnabled( isEnabled() );
                                                    imageButton.setBackground( getBackground() );
                                                    // The button and the link share the task id as their
                                                    // action command and HomeTask as their listener, so
                                                    // a click on either launches the same task.
                                                    imageButton.setActionCommand( task.getId() );
                                                    imageButton.addActionListener( HomeTask.this );

                                                    _taskLinkPanel.add( imageButton, con );
                                                    con.gridx = 1;
                                                    con.weightx = 1;
                                                    con.fill = GridBagConstraints.HORIZONTAL;
                                                    // Need to quote brackets.
                                                    String homeText;
                                                    try
                                                    {
                                                        // The config value is itself a label key; if either
                                                        // the config lookup or the label lookup throws
                                                        // MissingResourceException, the task title is used
                                                        // instead.
                                                        homeText = VisualProxy._labels.getString( _mv.getValue( "Tasks." + task.getId() + ".hometext" ) );
                                                    }
                                                    catch( MissingResourceException e )
                                                    {
                                                        String title = task.getTitle();
                                                        // The tokenizer returns each brace as its own token,
                                                        // so a title such as "Jobs {All}" becomes "Jobs
                                                        // \{All\}", with every brace prefixed by a backslash
                                                        // and all other text copied as is.
                                                        StringTokenizer tok = new StringTokenizer( title, "{}", true );
                                                        homeText = "";
                                                        while( tok.hasMoreTokens() )
                                                        {
                                                            String pattern = tok.nextToken();
                                                            if( pattern.equals( "{" ) )
                                                            {
                                                                homeText += "\\{";
                                                            }
                                                            else if( pattern.equals( "}" ) )
                                                            {
                                                                homeText += "\\}";
                                                            }
                                                            else
                                                            {
                                                                homeText += pattern;
                                                            }
                                                        }
                                                    }

                                                    LinkLabel link = new LinkLabel( homeText );
                                                    link.setEnabled( isEnabled() );
                                                    link.setBackground( getBackground() );
                                                    link.setActionCommand( task.getId() );
                                                    link.addActionListener( HomeTask.this );
                                                    _taskLinkPanel.add( link, con );
                                                }

                                                // Needed because components were removed and added
                                                // after layout; without these calls the panel would
                                                // keep showing the old rows.
                                                _taskLinkPanel.revalidate();
                                                _taskLinkPanel.repaint();
                                            }
                                        } );
        }

        /**
         * Builds a title bar, with the title on the left and the small Customize link on the
         * right, above a white scrollable GridBag panel that updateQuadrant fills.
         */
        protected Quadrant()
        {
            super();

            // Lay out the title bar and the task link list.
            setBackground( Color.white );
            setLayout( new BorderLayout() );

            _title.setFont( TITLE_FONT );
            _customize.setFont( SMALL_FONT );
            // The Customize link passes this quadrant to onCustomize, which finds its index by
            // identity.
            _customize.addActionListener( new ActionListener()
                                          {
                                              public void actionPerformed( ActionEvent e )
                                              {
                                                  onCustomize( Quadrant.this );
                                              }
                                          } );

            JPanel panel = new JPanel();
            panel.setBorder( BorderFactory.createEmptyBorder( 5, 5, 5, 5 ) );
            panel.setLayout( new BorderLayout() );
            panel.add( _title, BorderLayout.CENTER );
            panel.add( _customize, BorderLayout.EAST );
            add( panel, BorderLayout.NORTH );

            _taskLinkPanel = new ScrollablePanel( true, false );
            _taskLinkPanel.setBackground( Color.white );
            _taskLinkPanel.setLayout( new GridBagLayout() );
            _taskLinkPanel.setBorder( BorderFactory.createEmptyBorder( 5, 5, 5, 5 ) );

            JScrollPane sPanel = new JScrollPane( _taskLinkPanel );
            sPanel.getViewport().setBackground( Color.white );
            sPanel.setBorder( null );
            add( sPanel, BorderLayout.CENTER );
        }
    }

    /**
     * Performs the proper action when a task button is clicked.
     *
     * @param event the event
     */
    public void actionPerformed( ActionEvent event )
    {
        // The command is a task id for quadrant links, or the literal "Discovery" from the
        // device-count link, and both go straight to the launcher.
        _taskLauncher.launchTask( event.getActionCommand() );
    }

    /**
     * Called for each existing task in initialize and later by the enumerator; tasks that are not
     * accessible are ignored both by the quadrants and by the question list.
     */
    public void addTask( Task task )
    {
        if( task.isAccessible() )
        {
            for( int i = 0; i < _quadrants.length; i++ )
            {
                _quadrants[ i ].addTask( task );
            }

            try
            {
                // A task may name an extra "How do I" label key; when it has none, the lookup
                // throws MissingResourceException and nothing is added.
                final String link = _mv.getValue( "Tasks." + task.getId() + ".howdoi" );
                // Appends the key to the combo model on the Swing thread, after the keys the
                // constructor loaded from HowDoILinks.
                SwingUtilities.invokeLater( new Runnable()
                                            {
                                                public void run()
                                                {
                                                    ( (DefaultComboBoxModel)_howDoIComboBox.getModel() ).addElement( link );
                                                    _howDoIComboBox.revalidate();
                                                    _howDoIComboBox.repaint();
                                                }
                                            } );

            }
            catch( MissingResourceException e )
            {
                // Nothing to add to 'How do I?" list
            }
        }
    }

    /**
     * Handles two kinds of data: a "MarkVision.HomeTask" event carries a list of quadrant maps,
     * and any other event, from the deviceCount observer, is taken as the device-count text.
     */
    public void event( final String src, String event, final Element data )
    {
        if( event.equals( "MarkVision.HomeTask" ) )
        {
            int index = 0;
            ElementIterator i = data.iterator();
            while( i.hasNext() )
            {
                // Children are applied in order to quadrants 0, 1, 2 and 3.
                _quadrants[ index++ ].setTaskData( i.next() );
            }
        }
        else
        {
            SwingUtilities.invokeLater( new Runnable()
                                        {
                                            public void run()
                                            {
                                                _numberDevices.setText( data.stringValue() );
                                            }
                                        } );
        }
    }

    /**
     * Steps run in order: attach the enumerator, replay the known tasks, load or create the
     * quadrant data, then decide on the device-count line; any OutputConduitException jumps to the
     * catch block, which disables the panel.
     */
    public void initialize()
    {
        // Set up taskmonitor.
        _enumerator = TaskEnumerator.getInstance( _conduit );
        _enumerator.addListener( this );

        // Replaying the current tasks through addTask fills the question list with their howdoi
        // keys; the quadrants have no ids yet, so they do not rebuild here.
        Enumeration tasks = _enumerator.getTasks().elements();
        while( tasks.hasMoreElements() )
        {
            addTask( (Task)tasks.nextElement() );
        }

        try
        {
            // Get the persistent data.
            _persistentData = _conduit.callRule( "GetPersistentData", new ListElem().add( "user" ) ).stringValue();
            // Registered before the data is read, so later changes to the stored HomeTask data,
            // such as those made through the customize dialog, arrive through event.
            _conduit.addObserver( _persistentData, "MarkVision.HomeTask", this );

            // Get the tasks.
            try
            {
                // Reads the stored quadrant data and feeds it through event as if it had just been
                // published; a MethodException means no usable data was returned, and defaults are
                // built instead.
                event( _persistentData, "MarkVision.HomeTask", _conduit.callMethod( _persistentData, "getData", new ListElem().add( "MarkVision" ).add( "HomeTask" ) ) );
            }
            catch( MethodException e )
            {
                // Set default values according to resources
                ListElem data = new ListElem();

                try
                {
                    // Each key under DefaultHomeTasks names a quadrant with a ".title" label key
                    // and a ".tasks" key list; only the first four keys are read, one per
                    // quadrant.
                    Enumeration quad = _mv.getKeys( "DefaultHomeTasks" );
                    for( int i = 0; i < _quadrants.length; i++ )
                    {
                        String qNum = (String)quad.nextElement();
                        MapElem map = new MapElem();
                        map.addChild( "title", new StringElem( VisualProxy._labels.getString( _mv.getValue( "DefaultHomeTasks." + qNum + ".title" ) ) ) );
                        ListElem taskData = new ListElem();
                        Enumeration iter = _mv.getKeys( "DefaultHomeTasks." + qNum + ".tasks" );
                        while( iter.hasMoreElements() )
                        {
                            taskData.add( iter.nextElement() );
                        }
                        map.addChild( "tasks", taskData );
                        data.add( map );
                    }
                }
                catch( MissingResourceException mre )
                {
                    // Use empty values
                    for( int i = 0; i < _quadrants.length; i++ )
                    {
                        // Fallback when any default resource is missing: each quadrant gets an
                        // empty title and an empty task list.
                        MapElem map = new MapElem();
                        map.addChild( "title", new StringElem( "" ) );
                        map.addChild( "tasks", new ListElem() );
                        data.add( map );
                    }
                }
                // Saves the defaults under the same "MarkVision"/"HomeTask" keys that getData
                // reads.
                _conduit.callMethod( _persistentData, "putData", new ListElem().add( "MarkVision" ).add( "HomeTask" ).add( data ) );
            }

            // If the current user does not have "Discovery" privilege, skip the device count
            // get the MV user group for this user
            boolean privEnabled = true;
            // The device count is shown if the current user has the Discovery privilege or,
            // failing that, the user's first group has it; it is hidden when both checks fail or
            // the user has no groups, and shown when GetCurrentUser itself fails.
            try
            {
            	// try discovery
            	String user = _conduit.callRule( "GetCurrentUser" ).stringValue();
            	try
            	{
            		_conduit.callMethod( user, "getPrivilege", new ListElem().add( "Discovery" ) );
            	}
            	catch( MethodException me )
            	{
            		try
            		{
            			Element groups = _conduit.callMethod( user, "getGroups" );
            			if( groups.getNumChildren() > 0 )
            			{
            				// Only the first group returned is checked; privileges from any other
            				// group are not consulted.
            				_conduit.callMethod( groups.getChild( 0 ).stringValue(), "getPrivilege", new ListElem().add( "Discovery" ) );
            			}
            			else
            			{
            				// this user has no groups
            				privEnabled = false;
            			}
            		}
            		catch( MethodException me2 )
            		{
            			// user must lack this priv., skip it
            			privEnabled = false;
            		}
            	}
            }
            catch( RuleException re )
            {
            	// keep the privilege enabled
            }
            // When the check fails, the deviceCount observer is never registered and _rootFolder
            // and _numberDevices stay null.
            if( privEnabled )
            {
	            _rootFolder = _conduit.callRule( "GetFolders" ).stringValue();
	            // Registers for device-count changes, which event turns into new label text.
	            _conduit.addObserver( _rootFolder, "deviceCount", this );
	            _numberDevices = new JLabel( _conduit.callMethod( _rootFolder, "getDeviceCount" ).stringValue() );
	            _numberDevices.setFont( BOLD_FONT );
	
	            final JPanel panel = new JPanel();
	            panel.setLayout( new WrappedFlowLayout( FlowLayout.LEFT, 0, 0 ) );
	            panel.setBorder( BorderFactory.createEmptyBorder( 5, 5, 5, 5 ) );
	
	            // Form the text from the messages and add the number of devices.
	            String devicesOnServer = VisualProxy._labels.getString( "DevicesOnServer" );
	            // Splits the localized message around its "{0}" placeholder so the count can be
	            // its own bold label; for "There are {0} devices", index is 10, the prefix is
	            // "There are " and the suffix is " devices", since 21 - 10 - 3 = 8.
	            int index = devicesOnServer.indexOf( "{0}" );
	            // A placeholder at position 0 means there is no leading text, so no prefix label
	            // is added.
	            if( index > 0 )
	            {
	                panel.add( new JLabel( devicesOnServer.substring( 0, index ) ) );
	            }
	
	            panel.add( _numberDevices );
	
	            if( devicesOnServer.length() - index - "{0}".length() > 0 )
	            {
	                panel.add( new JLabel( devicesOnServer.substring( index + "{0}".length() ) ) );
	            }
	
	            // Its action command "Discovery" is handled by actionPerformed like any task id.
	            LinkLabel discoveryLink = new LinkLabel( VisualProxy._labels.getString( "UseDiscovery" ) );
	            discoveryLink.setBorder( BorderFactory.createEmptyBorder( 0, 5, 0, 0 ) );
	            discoveryLink.addActionListener( this );
	            discoveryLink.setActionCommand( "Discovery" );
	            panel.add( discoveryLink );
	
	            SwingUtilities.invokeLater( new Runnable()
	                                        {
	                                            public void run()
	                                            {
	                                                // Placed at NORTH, above the quadrants in CENTER and
	                                                // the question section in SOUTH; the panel is added
	                                                // on the Swing thread because initialize may run on
	                                                // another thread.
	                                                add( panel, BorderLayout.NORTH );
	                                                revalidate();
	                                                repaint();
	                                            }
	                                        } );
	
            }
        }
        catch( final com.dranotia.clientui.OutputConduitException e )
        {
            // Disable the panel if an error occurs.
            SwingUtilities.invokeLater( new Runnable()
                                        {
                                            public void run()
                                            {
                                                // Uses the overridden setEnabled, so every quadrant
                                                // and its links are disabled as well.
                                                setEnabled( false );
                                            }
                                        } );
        }
    }

    /**
     * Ignores tasks that are not accessible; the others are offered to every quadrant, and each
     * rebuilds only if it lists the id.
     */
    public void removeTask( Task task )
    {
        if( task.isAccessible() )
        {
            for( int i = 0; i < _quadrants.length; i++ )
            {
                _quadrants[ i ].removeTask( task );
            }
        }
    }

    /**
     * Cascades to all four quadrants, which in turn cascade to their task links.
     */
    public void setEnabled( boolean enabled )
    {
        super.setEnabled( enabled );
        for( int i = 0; i < _quadrants.length; i++ )
        {
            _quadrants[ i ].setEnabled( enabled );
        }
    }

    /**
     * Reverses the registrations made in initialize; a NullPointerException from any step, such as
     * _enumerator being null when initialize never ran, is swallowed and skips the removals after
     * it.
     */
    public void shutDown()
    {
        super.shutDown();
        try
        {
            RemoveObserverAdapter handler = new RemoveObserverAdapter();
            _conduit.removeObserver( _persistentData, "MarkVision.HomeTask", this, handler );
            _enumerator.removeListener( this );
            _conduit.removeObserver( _rootFolder, "deviceCount", this, handler );
        }
        catch( NullPointerException e )
        {
            // No need to worry.
        }
    }

    /**
     * Same filter and forwarding as removeTask, so only quadrants that list the task rebuild.
     */
    public void updateTask( Task task )
    {
        if( task.isAccessible() )
        {
            for( int i = 0; i < _quadrants.length; i++ )
            {
                _quadrants[ i ].updateTask( task );
            }
        }
    }

    protected void onCustomize( Quadrant quadrant )
    {
        for( int i = 0; i < _quadrants.length; i++ )
        {
            // Matches by identity to find the quadrant's index, which is passed to the dialog as
            // "Index" along with the current "Title".
            if( _quadrants[ i ] == quadrant )
            {
                Hashtable parameters = new Hashtable( 2, 1 );
                parameters.put( "Index", new Integer( i ) );
                parameters.put( "Title", _quadrants[ i ].getTitle() );

                // The dialog gets the top-level JFrame as its owner when there is one, and no
                // owner otherwise.
                MVDialog dlg = new MVDialog( getTopLevelAncestor() instanceof javax.swing.JFrame ? (javax.swing.JFrame)getTopLevelAncestor() : null, _conduit, _conduit.requestVisualProxy( "markvision.tasks.home.CustomizePanel", parameters ) );
                // Registers this panel for dialog events 4 through 8, 11 and 12 before showing the
                // dialog.
                for( int ev = 4; ev <= 8; ev++ )
                {
                    dlg.registerForEvent( ev, this );
                }
                dlg.registerForEvent( 11, this );
                dlg.registerForEvent( 12, this );
                dlg.show();
                break;
            }
        }
    }

    /**
     * The text is a label key from the question list; the article address is looked up under
     * "URL." plus that key and opened through URLLauncher.
     */
    protected void onGo( String text )
    {
        URLLauncher launcher = new URLLauncher();
        launcher.launchURL( _conduit, VisualProxy._labels.getString( "URL." + text ), this );
    }

    /**
     * Builds only the static layout; nothing is read from the conduit until initialize runs.
     */
    public HomeTask( OutputConduit conduit )
    {
        super( conduit );

        // Overwrites the static launcher shared by all instances.
        _taskLauncher = TaskLaunchManager.getTaskLauncher();
        setBackground( Color.white );
        setLayout( new BorderLayout() );

        // Create the quadrants.
        JPanel qPanel = new JPanel();
        qPanel.setBackground( Color.white );
        // Two rows and two columns, with a 10-pixel horizontal gap and a 20-pixel vertical gap
        // between quadrants.
        qPanel.setLayout( new GridLayout( 2, 2, 10, 20 ) );
        qPanel.setBorder( BorderFactory.createEmptyBorder( 10, 10, 10, 10 ) );
        for( int i = 0; i < _quadrants.length; i++ )
        {
            qPanel.add( _quadrants[ i ] );
        }

        add( qPanel, BorderLayout.CENTER );

        // Add the How Do I.. section.
        JPanel dbPanel = new JPanel( new BorderLayout() );
        dbPanel.setBackground( Color.white );
        dbPanel.setBorder( BorderFactory.createEmptyBorder( 10, 10, 10, 10 ) );

        JLabel howDoI = new JLabel( VisualProxy._labels.getString( "FrequentlyAskedQuestions" ) + ":" );
        howDoI.setFont( BOLD_FONT );
        dbPanel.add( howDoI, BorderLayout.NORTH );

        JPanel howDoIPanel = new JPanel();
        howDoIPanel.setLayout( new WrappedFlowLayout( FlowLayout.LEFT ) );
        howDoIPanel.setBackground( Color.white );
        howDoIPanel.add( new JLabel( _icon ) );
        DefaultComboBoxModel idm = (DefaultComboBoxModel)_howDoIComboBox.getModel();
        // Seeds the question list with every key under HowDoILinks; addTask later appends
        // task-specific keys after these.
        for( Enumeration e = _mv.getKeys( "HowDoILinks" ); e.hasMoreElements(); )
        {
            idm.addElement( e.nextElement() );
        }
        _howDoIComboBox.setRenderer( new BasicComboBoxRenderer()
        {
            // Shows the localized text for the key while the model keeps the raw key, which onGo
            // needs to build its "URL." lookup.
            public Component getListCellRendererComponent( JList list, Object value, int index, boolean isSelected, boolean hasFocus )
            {
                super.getListCellRendererComponent( list, value, index, isSelected, hasFocus );
                if( value != null )
                {
                    setText( VisualProxy._labels.getString( value.toString() ) );
                }
                return this;
            }
        } );

        howDoIPanel.add( _howDoIComboBox );

        JButton goArticle = new JButton( VisualProxy._labels.getString( "Answer" ) );
        goArticle.addActionListener( new ActionListener()
        {
            public void actionPerformed( ActionEvent event )
            {
                // Passes the selected key, which is null when nothing is selected.
                onGo( (String) _howDoIComboBox.getSelectedItem() );
            }
        } );
        howDoIPanel.add( goArticle );

        dbPanel.add( howDoIPanel, BorderLayout.CENTER );
        add( dbPanel, BorderLayout.SOUTH );
    }
}
